/*
 * Each test starts where the one before it stopped, on the same booted game and record stores, so
 * the key counts rest on the selection the previous test left: b brings it back to 0, c leaves it
 * on 1, d on 4, e on 2, and f goes up to Start Game. f plays seven starts through to the trial
 * screen and has to stay last.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The menus of a first start, through the MIDlet in the emulator. The methods run in name order
 * on one game, from the loading bar to the trial screen's exit.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest{

	static AirRacing midlet;

	@BeforeClass
	public static void boot(){
		midlet = Phone.boot();
	}

	@Test
	public void a_loadingBarThenSplashAndIntroLeadToTheMainMenu(){
		Phone.until(() -> AirRacing.state==8888, 30);
		Phone.frames(1);
		// One frame after state 8888 the centre pixel of the 128x128 screen is expected in the
		// splash colour.
		assertEquals("the splash shows", 0xFFC800, Phone.pixel(64, 64));
		Phone.until(() -> AirRacing.state==1, 30);
		Phone.press(Canvas.KEY_NUM5);
		Phone.until(() -> AirRacing.state==2, 3);
		assertEquals("Start Game", midlet.mainCanvas.mainMenuItems[0]);
	}

	@Test
	public void b_menuSelectionWrapsBothWays(){
		Phone.press(Canvas.KEY_NUM2);
		// Up from item 0 wraps to 5 and down from 5 wraps back to 0, which makes six items.
		assertEquals(5, midlet.mainCanvas.mainMenuSel);
		Phone.press(Canvas.KEY_NUM8);
		assertEquals(0, midlet.mainCanvas.mainMenuSel);
	}

	@Test
	public void c_instructionsShowBothModesPageByPage(){
		Phone.press(Canvas.KEY_NUM8, Canvas.KEY_NUM5, Canvas.KEY_NUM5);
		assertEquals(210, AirRacing.state);
		assertEquals("Use the mobile", midlet.mainCanvas.textLines[0]);
		Phone.press(Canvas.KEY_NUM8, Canvas.KEY_NUM8);
		// Pages count from 1: the first 8 reaches page 2 and the second leaves it there.
		assertEquals("the last page holds", 2, midlet.mainCanvas.page);
		Phone.press(Canvas.KEY_NUM5, Canvas.KEY_NUM5, Canvas.KEY_NUM8, Canvas.KEY_NUM5);
		assertEquals(211, AirRacing.state);
		assertEquals("You start with", midlet.mainCanvas.textLines[0]);
		Phone.press(Canvas.KEY_NUM5);
		assertEquals(2, AirRacing.state);
	}

	@Test
	public void d_aboutShowsTwoPages(){
		Phone.press(Canvas.KEY_NUM8, Canvas.KEY_NUM8, Canvas.KEY_NUM8, Canvas.KEY_NUM5);
		assertEquals(24, AirRacing.state);
		// About also counts its pages from 1, so a single 8 reaches the second and last page.
		assertEquals(2, midlet.mainCanvas.pageCount);
		Phone.press(Canvas.KEY_NUM8);
		assertEquals(2, midlet.mainCanvas.page);
		Phone.press(Canvas.KEY_NUM5);
		assertEquals(2, AirRacing.state);
	}

	@Test
	public void e_topScoreListsBothTables(){
		Phone.press(Canvas.KEY_NUM2, Canvas.KEY_NUM2, Canvas.KEY_NUM5, Canvas.KEY_NUM5);
		assertEquals(230, AirRacing.state);
		assertEquals("race table", 0, midlet.mainCanvas.subMenuSel);
		Phone.press(Canvas.KEY_NUM5, Canvas.KEY_NUM5, Canvas.KEY_NUM8, Canvas.KEY_NUM5);
		assertEquals(230, AirRacing.state);
		assertEquals("wager table", 1, midlet.mainCanvas.subMenuSel);
		Phone.press(Canvas.KEY_NUM5);
		assertEquals(2, AirRacing.state);
	}

	@Test
	public void f_eachStartCountsATrialPlayAndTheEighthShowsTheTrialScreen(){
		Phone.press(Canvas.KEY_NUM2, Canvas.KEY_NUM2, Canvas.KEY_NUM5);
		assertEquals(20, AirRacing.state);
		// Each start through Start Game is expected to add one to playCount: play 1 sees 1 and
		// play 7 sees 7.
		for(int play=1; play<=7; play++){
			Phone.press(Canvas.KEY_NUM5);
			Phone.until(() -> Phone.current()==midlet.gameCanvas, 3);
			assertEquals(play, midlet.store.playCount);
			// choose the racer, then leave through the pause menu's New Game
			Phone.until(() -> midlet.gameCanvas.state==221, 3);
			// * on the racer choice picks the racer and a second * opens the pause menu, state
			// 100; 8 and 5 there choose New Game, which passes through the splash back to the mode
			// choice.
			Phone.press(Canvas.KEY_STAR);
			Phone.until(() -> midlet.gameCanvas.state==0, 3);
			Phone.press(Canvas.KEY_STAR);
			Phone.until(() -> AirRacing.state==100, 3);
			Phone.press(Canvas.KEY_NUM8, Canvas.KEY_NUM5);
			Phone.until(() -> AirRacing.state==20, 30);
		}
		Phone.press(Canvas.KEY_NUM5);
		// The eighth start shows the trial screen in place of a race and leaves playCount at 7.
		assertEquals(7777, AirRacing.state);
		assertEquals(7, midlet.store.playCount);
		Phone.press(Canvas.KEY_NUM5, Canvas.KEY_NUM8, Canvas.KEY_NUM5);
		assertEquals("the activation boxes stay inert", 7777, AirRacing.state);
		Phone.press(Canvas.KEY_NUM8, Canvas.KEY_NUM5);
		assertTrue("Thoat closes the game", Phone.closed());
	}
}
