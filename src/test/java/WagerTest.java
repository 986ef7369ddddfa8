/*
 * These tests play wager mode through key presses on one booted midlet and its race canvas, kept
 * in static fields. Name-ascending order makes them run a, b, bb, c, d, and each starts from
 * whatever state the previous one left. Two helpers carry the play: one stakes on a pilot and the
 * other runs a race to its result. Test c restarts the midlet and reads the saved record back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Wager mode, played through the real canvases: bets, the race, the payout and the pilots'
 * record, which a restart reads back.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WagerTest{

	/**
	 * Shared by every test; the restart test reassigns both fields to the new instance.
	 */
	static AirRacing midlet;
	static RaceCanvas race;

	@BeforeClass
	public static void boot(){
		midlet = Phone.boot();
		race = midlet.gameCanvas;
		Phone.toMenu();
		// The same key sequence that d uses to re-enter wager mode from the menu; the bet panel is
		// state 222.
		Phone.press(Canvas.KEY_NUM5, Canvas.KEY_NUM8, Canvas.KEY_NUM5);
		Phone.until(() -> race.state==222, 3);
	}

	/**
	 * Moves the selection down with 8 until it reaches the pilot, then opens it with 5. It presses
	 * 2 once per started 10 units and confirms with 5. An amount of 25 gives i = 0, 10, 20, so
	 * three presses.
	 */
	static void stake(int pilot, int amount){
		while(race.sel!=pilot){
			Phone.press(Canvas.KEY_NUM8);
		}
		Phone.press(Canvas.KEY_NUM5);
		for(int i=0; i<amount; i+=10){
			Phone.press(Canvas.KEY_NUM2);
		}
		Phone.press(Canvas.KEY_NUM5);
	}

	/** Runs the race from the bet to the next bet panel, or to the menu canvas. */
	static int winner(){
		// Pound starts the race, and the two 5 presses step from phase 2 to the result phase 4.
		// The first-place pilot is read before the last 5 leaves the result.
		Phone.press(Canvas.KEY_POUND);
		Phone.until(() -> race.phase==2, 2000);
		Phone.press(Canvas.KEY_NUM5, Canvas.KEY_NUM5);
		assertEquals("RESULT", 4, race.phase);
		int winner = race.ranking[0];
		Phone.press(Canvas.KEY_NUM5);
		return winner;
	}

	@Test
	public void a_aBetIsRacedAndTheWinnerPaysOddsTimesStakePlusStake(){
		assertEquals("the intro panel", 0, race.betPanelState);
		assertEquals(500, race.totalScore);
		Phone.press(Canvas.KEY_NUM5);
		Phone.press(Canvas.KEY_NUM8, Canvas.KEY_NUM0);
		assertEquals("the history panel", 1, race.historyPanel);
		Phone.frames(3);
		Phone.press(Canvas.KEY_NUM0);
		assertEquals(0, race.historyPanel);

		// This sequence leaves a stake of 20 on pilot 1, taken straight from the 500 balance.
		Phone.press(Canvas.KEY_NUM5, Canvas.KEY_NUM2, Canvas.KEY_NUM2, Canvas.KEY_NUM2, Canvas.KEY_NUM8, Canvas.KEY_NUM5);
		assertEquals(20, race.stakes[1]);
		assertEquals(480, race.totalScore);
		assertEquals(20, race.totalStake);
		// Integer division truncates. With odds 3/2, 3*20/2 + 20 = 50.
		int payout = race.oddsNumerators[1] * 20 / race.oddsDenominators[1] + 20;
		assertEquals(payout, race.returns[1]);
		assertEquals(payout, race.maxReturn);
		Phone.press(Canvas.KEY_NUM6);
		assertEquals("the columns switch", 1, race.sortMode);

		int winner = winner();
		Phone.until(() -> race.state==222, 3);
		// The payout is added only when pilot 1 won; otherwise the 20 staked is lost.
		assertEquals(480 + (winner==1? payout : 0), race.totalScore);
		assertEquals(race.totalScore, midlet.mainCanvas.lastScore);
		assertEquals(1, race.winsWon[winner]);
		assertEquals(1, race.raceCount);
		assertNotNull(Records.load());
	}

	@Test
	public void b_aBetNeedsAStakeAndAnAffirmedStake(){
		Phone.press(Canvas.KEY_POUND);
		assertEquals("MINIMUM BET LIMIT", 1, race.minBetNotice);
		Phone.press(Canvas.KEY_NUM5);
		assertEquals(0, race.minBetNotice);
		Phone.press(Canvas.KEY_NUM5, Canvas.KEY_NUM2, Canvas.KEY_POUND);
		assertEquals("AFFIRM YOUR BET", 1, race.affirmNotice);
		assertEquals(222, race.state);
		Phone.press(Canvas.KEY_NUM5);
		assertEquals(0, race.affirmNotice);
		assertTrue(race.stakeMode);
		Phone.press(Canvas.KEY_NUM8, Canvas.KEY_NUM5);
		assertFalse(race.stakeMode);
	}

	@Test
	public void bb_theSixthPilotsHistoryScrollsToItsLastLine(){
		while(race.sel!=5){
			Phone.press(Canvas.KEY_NUM8);
		}
		Phone.press(Canvas.KEY_NUM0);
		// Waits until the sixth pilot's history has scrolled to -149.
		Phone.until(() -> race.historyScroll==-120 - 29, 200);
		Phone.press(Canvas.KEY_NUM0);
	}

	@Test
	public void c_theRecordIsReadBackAfterARestart() throws Exception{
		// Cloned so the comparison after the restart uses the values from before it.
		int[] wins = race.winsWon.clone();
		int[] seconds = race.secondsWon.clone();
		Phone.press(Canvas.KEY_STAR);
		Phone.until(() -> AirRacing.state==13, 3);
		Phone.press(Canvas.KEY_POUND);
		assertEquals("Continue", midlet.mainCanvas.mainMenuItems[0]);
		Phone.press(Canvas.KEY_NUM5);
		Phone.until(() -> Phone.current()==race, 3);
		assertEquals("Continue returns to the bet panel", 222, race.state);
		Phone.press(Canvas.KEY_STAR);
		Phone.until(() -> AirRacing.state==13, 3);
		// After pound opens the menu, 2 and 5 quit, which closes the midlet.
		Phone.press(Canvas.KEY_POUND, Canvas.KEY_NUM2, Canvas.KEY_NUM5);
		assertTrue(Phone.closed());

		midlet = Phone.restart();
		race = midlet.gameCanvas;
		assertEquals(1, race.raceCount);
		assertEquals(java.util.Arrays.toString(wins), java.util.Arrays.toString(race.winsWon));
		assertEquals(java.util.Arrays.toString(seconds), java.util.Arrays.toString(race.secondsWon));
	}

	@Test
	public void d_aBalanceOfTenOrLessEndsInGameOver(){
		Phone.toMenu();
		Phone.press(Canvas.KEY_NUM5, Canvas.KEY_NUM8, Canvas.KEY_NUM5);
		Phone.until(() -> race.state==222, 3);
		if(race.betPanelState==0){
			Phone.press(Canvas.KEY_NUM5);
		}
		// Bets the whole balance on pilot 0 each race until the race canvas stops being current,
		// for at most 20 races.
		for(int races=0; Phone.current()==race && races<20; races++){
			stake(0, race.totalScore);
			winner();
			Phone.frames(2);
		}
		// State 9 is the game-over screen; pressing 5 there moves to state 13.
		Phone.until(() -> AirRacing.state==9, 3);
		Phone.press(Canvas.KEY_NUM5);
		assertEquals("5 opens the submit prompt", 13, AirRacing.state);
	}
}
