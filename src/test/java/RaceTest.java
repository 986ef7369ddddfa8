/*
 * Both tests share one booted game: a ends on the end-of-game prompt and b begins there. fly plays
 * like a player, reading the canvas's own fields each frame to choose keys. held tracks the one
 * steering key that is down, so at most one of 4 and 6 is held, while 5, the turbo, is pressed and
 * released apart from it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Race mode, played through the real canvases: the racer choice, the qualifying rounds and the
 * pause menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RaceTest{

	static AirRacing midlet;
	static RaceCanvas race;

	@BeforeClass
	public static void boot(){
		midlet = Phone.boot();
		race = midlet.gameCanvas;
		Phone.toMenu();
	}

	/**
	 * From Start Game on the main menu: 5 opens the mode choice, state 20, and 5 there picks race
	 * mode; the wait ends on the racer choice, race state 221.
	 */
	static void startRace(RaceCanvas race){
		Phone.press(Canvas.KEY_NUM5);
		Phone.until(() -> AirRacing.state==20, 30);
		Phone.press(Canvas.KEY_NUM5);
		Phone.until(() -> race.state==221, 3);
	}

	static int held;

	static void hold(int key){
		if(held!=key){
			if(held!=0){
				Phone.release(held);
			}
			if(key!=0){
				Phone.hold(key);
			}
			held = key;
		}
	}

	/**
	 * Flies the course to the scorecard: with turbo and steering for the next gate when steer is
	 * set, straight down and back otherwise.
	 */
	static void fly(RaceCanvas race, boolean steer){
		Phone.until(() -> race.phase==2, 100);
		if(steer){
			Phone.hold(Canvas.KEY_NUM5);
		}
		// Race state 0 is the race itself; the loop stops when the scorecard, state 1, replaces
		// it, or after 4000 frames.
		for(int frame=0; race.state==0 && frame<4000; frame++){
			if(steer && (race.phase==2 || race.phase==4)){
				int gate = -1;
				for(int i=0; i<25; i++){
					// Because && binds before ||, phase 2 keeps the first i whose pylonPassed[i]
					// is 0, while phase 4 keeps the last i whose pylonPassed[49-i] is 0; gate
					// stays -1 when none is left.
					if(race.phase==2 && gate==-1 && race.pylonPassed[i]==0 || race.phase==4 && race.pylonPassed[49-i]==0){
						gate = i;
					}
				}
				// Turns the pylon's x into a screen x: pylonXs 300, scrollX 40, a 256-wide
				// background and width 128 give 300 - 40 - (256 - 64) + 27 = 95. With no gate
				// left, the plane keeps its course.
				int target = gate==-1? race.planeX : race.pylonXs[gate] - race.scrollX - (race.backgroundImage.getWidth() - race.width / 2) + 27;
				// Within 2 pixels either side of the target both steering keys are released.
				hold(target>race.planeX+2? Canvas.KEY_NUM6 : target<race.planeX-2? Canvas.KEY_NUM4 : 0);
			}
			// Once phase 3 moves the plane vertically, every key is let go until phase 4 begins,
			// and then the turbo is held again.
			if(steer && race.phase==3 && race.verticalOffset!=0){
				hold(0);
				Phone.release(Canvas.KEY_NUM5);
				Phone.until(() -> race.phase==4, 20);
				Phone.hold(Canvas.KEY_NUM5);
			}
			Phone.frames(1);
		}
		hold(0);
		Phone.release(Canvas.KEY_NUM5);
		Phone.until(() -> race.state==1, 3);
	}

	@Test
	public void a_qualifiedRoundsTightenTheLimitUntilADisqualificationEndsTheGame(){
		startRace(race);
		Phone.press(Canvas.KEY_POUND);
		Phone.until(() -> race.chooseState==0, 10);
		assertEquals("# slides to the next plane", 1, race.pilotIndex);
		Phone.press(Canvas.KEY_STAR);
		Phone.until(() -> race.state==0, 3);
		assertEquals("the instructions box", -1, race.phase);
		Phone.press(Canvas.KEY_NUM5);
		assertEquals("the round card", 0, race.phase);
		assertEquals(1, race.round);
		assertEquals("the limit MainCanvas sets", 120, race.qualifyLimit);
		Phone.press(Canvas.KEY_NUM5);

		fly(race, true);
		assertTrue("time " + race.raceTime + ", missed " + race.mistakes, race.raceTime<=120);
		// For example, a raceTime of 100 under the limit of 120 gives (120 - 100) * 1150 = 23000.
		assertEquals((120 - race.raceTime) * 1150, race.levelScore);
		assertEquals(race.levelScore, race.totalScore);
		int firstScore = race.totalScore;

		Phone.press(Canvas.KEY_NUM5);
		Phone.until(() -> race.state==0, 3);
		assertEquals(2, race.round);
		// The second round's limit is expected to be 5 tighter than the first.
		assertEquals(115, race.qualifyLimit);
		Phone.press(Canvas.KEY_NUM5, Canvas.KEY_NUM5);

		fly(race, false);
		assertTrue("a missed gate adds 4 s", race.mistakes>0);
		// Flying straight misses gates, each adding 4 s, which takes the time past 115 and
		// disqualifies the round.
		assertTrue(race.raceTime>115);
		assertEquals("no level score when disqualified", 0, race.levelScore);
		assertEquals(firstScore, race.totalScore);

		Phone.press(Canvas.KEY_NUM5);
		Phone.until(() -> AirRacing.state==13, 3);
		assertEquals("Play Again", midlet.mainCanvas.mainMenuItems[0]);
	}

	@Test
	public void b_pauseMenuContinuesMainMenusStartsAnewAndExits(){
		Phone.press(Canvas.KEY_POUND);
		assertEquals(2, AirRacing.state);
		startRace(race);
		// * picks the racer, then the first 5 closes the instructions box and the second closes
		// the round card.
		Phone.press(Canvas.KEY_STAR, Canvas.KEY_NUM5, Canvas.KEY_NUM5);
		Phone.until(() -> race.phase==2, 100);
		Phone.frames(20);

		Phone.press(Canvas.KEY_POUND);
		int scrollY = race.scrollY;
		Phone.frames(10);
		assertTrue("# pauses", race.paused);
		assertEquals(scrollY, race.scrollY);
		Phone.press(Canvas.KEY_POUND);
		assertFalse(race.paused);

		Phone.press(Canvas.KEY_STAR);
		Phone.until(() -> AirRacing.state==100, 3);
		scrollY = race.scrollY;
		Phone.press(Canvas.KEY_NUM5);
		Phone.until(() -> Phone.current()==race, 3);
		assertEquals("Continue returns to the same race", 2, race.phase);
		assertTrue(race.scrollY>=scrollY);

		Phone.press(Canvas.KEY_STAR);
		Phone.until(() -> AirRacing.state==100, 3);
		scrollY = race.scrollY;
		// The third item of the pause menu leads to the main menu, whose first item then reads
		// Continue and resumes the same race.
		Phone.press(Canvas.KEY_NUM8, Canvas.KEY_NUM8, Canvas.KEY_NUM5);
		assertEquals(2, AirRacing.state);
		assertEquals("Continue", midlet.mainCanvas.mainMenuItems[0]);
		Phone.press(Canvas.KEY_NUM5);
		Phone.until(() -> Phone.current()==race, 3);
		assertEquals(0, race.state);
		assertEquals(2, race.phase);
		assertTrue(race.scrollY>=scrollY);

		Phone.press(Canvas.KEY_STAR);
		Phone.until(() -> AirRacing.state==100, 3);
		Phone.press(Canvas.KEY_NUM8, Canvas.KEY_NUM5);
		assertEquals("New Game shows the splash", 88888, AirRacing.state);
		Phone.until(() -> AirRacing.state==20, 30);
		Phone.press(Canvas.KEY_NUM5);
		Phone.until(() -> race.state==221, 3);
		Phone.press(Canvas.KEY_STAR);
		Phone.until(() -> race.state==0, 3);

		Phone.press(Canvas.KEY_STAR);
		Phone.until(() -> AirRacing.state==100, 3);
		// 2 from the first item of the pause menu reaches Exit.
		Phone.press(Canvas.KEY_NUM2, Canvas.KEY_NUM5);
		assertTrue("Exit closes the game", Phone.closed());
	}
}
