/*
 * Runs in name order on one booted game, each test building on the last. a ends a race game and
 * files its score through the name form and the country list, b loses 10 of a wager balance, and c
 * and d force game ends through endGame to see where scores rank. e restarts the emulator over the
 * same record stores and checks that the tables are read back.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * After a game: the submit prompt, the name form, the country list and the local top-five
 * tables, which a restart reads back.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScoreTest{

	static AirRacing midlet;
	static MainCanvas menu;

	@BeforeClass
	public static void boot(){
		midlet = Phone.boot();
		menu = midlet.mainCanvas;
		Phone.toMenu();
	}

	@Test
	public void a_aRaceScoreIsKeptUnderTheNameFromTheFormAndTheCountryList(){
		RaceCanvas race = midlet.gameCanvas;
		// The same two rounds as RaceTest a, without sliding to another plane: the steered first
		// round qualifies and the straight second one is disqualified, ending the game with the
		// first round's score.
		RaceTest.startRace(race);
		Phone.press(Canvas.KEY_STAR);
		Phone.until(() -> race.state==0, 3);
		Phone.press(Canvas.KEY_NUM5, Canvas.KEY_NUM5);
		RaceTest.fly(race, true);
		Phone.press(Canvas.KEY_NUM5);
		Phone.until(() -> race.state==0, 3);
		Phone.press(Canvas.KEY_NUM5, Canvas.KEY_NUM5);
		RaceTest.fly(race, false);
		Phone.press(Canvas.KEY_NUM5);
		Phone.until(() -> AirRacing.state==13, 3);
		int score = race.totalScore;
		assertTrue(score>0);

		// * answers yes on the submit prompt and opens the name form.
		Phone.press(Canvas.KEY_STAR);
		Phone.until(() -> Phone.current()==midlet.nameForm, 3);
		Phone.onPhone(() -> {
			midlet.nameForm.nameField.setString("Ann");
			midlet.nameForm.emailField.setString("ann@example.org");
			midlet.nameForm.commandAction(midlet.nameForm.okCommand, midlet.nameForm);
		});
		Phone.until(() -> Phone.current()==menu, 3);
		assertEquals("the country list", 99999, AirRacing.state);
		Phone.press(Canvas.KEY_NUM4, Canvas.KEY_NUM8, Canvas.KEY_NUM5);
		assertEquals("Zimbabwe", midlet.nameForm.country);
		// By the time the country is chosen, the new score has moved from slot 5 to the top of the
		// race table under the name from the form.
		assertEquals("Ann", menu.raceNames[0]);
		assertEquals(score, menu.raceScores[0]);
		Phone.until(() -> Phone.current()==midlet.submitForm, 3);
		assertEquals("" + score, midlet.submitForm.scoreItem.getText());
		// Back sends no request and still returns to the main menu in state 2.
		Phone.onPhone(() -> midlet.submitForm.commandAction(midlet.submitForm.backCommand, midlet.submitForm));
		Phone.until(() -> Phone.current()==menu, 3);
		assertEquals(2, AirRacing.state);
	}

	@Test
	public void b_noKeepsTheWagerBalanceInTheWagerTable(){
		Phone.press(Canvas.KEY_NUM5);
		Phone.until(() -> AirRacing.state==20, 30);
		Phone.press(Canvas.KEY_NUM8, Canvas.KEY_NUM5);
		Phone.until(() -> midlet.gameCanvas.state==222, 3);
		// The single 2 stakes 10, and 490 is the balance expected after that game.
		Phone.press(Canvas.KEY_NUM5, Canvas.KEY_NUM5, Canvas.KEY_NUM2, Canvas.KEY_NUM5, Canvas.KEY_STAR);
		Phone.until(() -> AirRacing.state==13, 3);
		Phone.press(Canvas.KEY_POUND);
		assertEquals(2, AirRacing.state);
		assertEquals(490, menu.wagerScores[0]);
		assertEquals(490, menu.lastScore);
	}

	/**
	 * Writes the end-of-game fields on the phone thread, between frames, then declines submission
	 * with #; the tests below expect the score filed in that mode's table under nameForm.name.
	 */
	static void endGame(int mode, int score){
		Phone.onPhone(() -> {
			midlet.gameCanvas.menuMode = mode;
			midlet.gameCanvas.totalScore = score;
			AirRacing.state = 13;
		});
		Phone.press(Canvas.KEY_POUND);
	}

	@Test
	public void c_aTieRanksTheNewScoreAboveTheOld(){
		Phone.onPhone(() -> {
			menu.raceNames = new String[]{"A", "B", "C", "D", "E", "F"};
			menu.raceScores = new int[]{50, 40, 30, 20, 10, 0};
			midlet.nameForm.name = "New";
		});
		// The new 30 replaces F in slot 5, and order() moves it up past 10, 20 and the tied 30,
		// stopping under 40.
		endGame(1, 30);
		assertArrayEquals(new String[]{"A", "B", "New", "C", "D", "E"}, menu.raceNames);
		assertArrayEquals(new int[]{50, 40, 30, 30, 20, 10}, menu.raceScores);
		assertEquals("the race table keeps the wager table's suffix", "[490]", midlet.scoreSuffix);
	}

	@Test
	public void d_aScoreBelowAllFiveLeavesTheTopFive(){
		// 5 is below slot 4's 20, so it stays in slot 5 and the top five are unchanged; the wager
		// score of 300 climbs past the zeros to sit under 490.
		endGame(1, 5);
		assertArrayEquals(new String[]{"A", "B", "New", "C", "D"}, Arrays.copyOf(menu.raceNames, 5));
		assertArrayEquals(new int[]{50, 40, 30, 30, 20}, Arrays.copyOf(menu.raceScores, 5));
		endGame(2, 300);
		assertArrayEquals(new int[]{490, 300, 0, 0, 0}, Arrays.copyOf(menu.wagerScores, 5));
		assertEquals(300, menu.lastScore);
	}

	@Test
	public void e_theTablesAndTheBalanceAreReadBackAfterARestart() throws Exception{
		String[] names = Arrays.copyOf(menu.raceNames, 5);
		int[] scores = Arrays.copyOf(menu.raceScores, 5);
		int[] wager = Arrays.copyOf(menu.wagerScores, 5);
		// From item 0 of the main menu, 2 wraps to the last item, Exit.
		Phone.press(Canvas.KEY_NUM2, Canvas.KEY_NUM5);
		assertTrue("Exit closes the game", Phone.closed());

		midlet = Phone.restart();
		menu = midlet.mainCanvas;
		// The tables are checked before toMenu, as startApp reads them back while the game boots.
		assertArrayEquals(names, Arrays.copyOf(menu.raceNames, 5));
		assertArrayEquals(scores, Arrays.copyOf(menu.raceScores, 5));
		assertArrayEquals(wager, Arrays.copyOf(menu.wagerScores, 5));
		assertEquals(300, menu.lastScore);
		Phone.toMenu();
		Phone.press(Canvas.KEY_NUM5, Canvas.KEY_NUM8, Canvas.KEY_NUM5);
		Phone.until(() -> midlet.gameCanvas.state==222, 3);
		assertEquals("the wager game goes on with its balance", 300, midlet.gameCanvas.totalScore);
	}
}
