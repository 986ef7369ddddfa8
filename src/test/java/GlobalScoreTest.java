/*
 * Runs in name order on one booted game, so each test starts from the screen, menu selection and
 * server setting that the test before it left. Every HTTP request of the game goes through the JVM
 * proxy properties, so proxy() alone decides which local server answers: ScoreServer until test c,
 * and answering after it. submitBalance plays a wager game to its end and submits the balance, and
 * fetch walks the main menu to the Global Scorecard list that the assertions read.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.OutputStream;

import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpServer;

/**
 * Score submission and the Global Scorecard against the stand-in score server, which the game
 * reaches through the JVM's proxy setting; and the list rules against a server that answers a
 * given body.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GlobalScoreTest{

	static AirRacing midlet;
	static MainCanvas menu;
	static HttpServer scoreServer;
	static HttpServer answering;
	/**
	 * The body that answering sends for any path; each test from c on sets it before calling
	 * fetch.
	 */
	static String answer;

	@BeforeClass
	public static void boot() throws Exception{
		scoreServer = ScoreServer.start(0);
		answering = HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		answering.createContext("/", exchange -> {
			byte[] body = answer.getBytes("ISO-8859-1");
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		answering.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		proxy(scoreServer);
		midlet = Phone.boot();
		menu = midlet.mainCanvas;
		Phone.toMenu();
	}

	@AfterClass
	public static void stop(){
		scoreServer.stop(0);
		answering.stop(0);
	}

	static void proxy(HttpServer server){
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
	}

	/** Leaves the bet panel with the given balance and submits it under the name. */
	static void submitBalance(String name, int stake){
		// An extra 5 is pressed only while betPanelState is 0, so the keys that follow start from
		// the same panel step either way.
		Phone.until(() -> midlet.gameCanvas.state==222, 3);
		if(midlet.gameCanvas.betPanelState==0){
			Phone.press(Canvas.KEY_NUM5);
		}
		Phone.press(Canvas.KEY_NUM5);
		// One 2 for every 10 of stake, rounding up: a stake of 100 gives ten presses and a stake
		// of 10 gives one. Test a expects 400 after Ann's 100 and then 390 after Bob's 10, so each
		// game here lowers the balance by its stake.
		for(int i=0; i<stake; i+=10){
			Phone.press(Canvas.KEY_NUM2);
		}
		Phone.press(Canvas.KEY_NUM5, Canvas.KEY_STAR);
		Phone.until(() -> AirRacing.state==13, 3);
		Phone.press(Canvas.KEY_STAR);
		Phone.onPhone(() -> {
			midlet.nameForm.nameField.setString(name);
			midlet.nameForm.commandAction(midlet.nameForm.okCommand, midlet.nameForm);
		});
		Phone.until(() -> AirRacing.state==99999, 3);
		Phone.press(Canvas.KEY_NUM5);
		Phone.until(() -> Phone.current()==midlet.submitForm, 3);
		// Submit makes its HTTP request on the calling thread, so this call waits for the server's
		// answer before the menu check below.
		Phone.onPhone(() -> midlet.submitForm.commandAction(midlet.submitForm.submitCommand, midlet.submitForm));
		Phone.until(() -> AirRacing.state==2 && Phone.current()==menu, 3);
	}

	/** Global Scorecard, Continue, then the mode's list. */
	static void fetch(int mode){
		while(menu.mainMenuSel!=3){
			Phone.press(Canvas.KEY_NUM8);
		}
		Phone.press(Canvas.KEY_NUM5, Canvas.KEY_STAR);
		for(int i=0; i<mode; i++){
			Phone.press(Canvas.KEY_NUM8);
		}
		Phone.press(Canvas.KEY_NUM5);
	}

	@Test
	public void a_submittedScoresListHighestFirstAndScroll(){
		Phone.press(Canvas.KEY_NUM5, Canvas.KEY_NUM8, Canvas.KEY_NUM5);
		submitBalance("Ann", 100);
		Phone.press(Canvas.KEY_NUM5);
		submitBalance("Bob", 10);
		fetch(1);
		assertEquals(255, AirRacing.state);
		assertArrayEquals(new String[]{"Ann 400", "Bob 390"}, menu.remoteScores);
		Phone.press(Canvas.KEY_NUM8);
		assertEquals("two entries do not scroll", 0, menu.scrollOffset);
		Phone.press(Canvas.KEY_NUM5);
		assertEquals(2, AirRacing.state);
	}

	@Test
	public void b_poundOnTheNoticeGoesBackToTheMenu(){
		// fetch left the selection on item 3, so 5 here opens the Global Scorecard notice again,
		// in state 23.
		Phone.press(Canvas.KEY_NUM5);
		assertEquals(23, AirRacing.state);
		Phone.press(Canvas.KEY_POUND);
		assertEquals(2, AirRacing.state);
	}

	@Test
	public void c_aSingleEntryIsShown(){
		proxy(answering);
		// Entries end with ~~ and the count follows {, so one entry with a count of 1 is expected
		// to show as one row.
		answer = "Cy 10~~{1";
		fetch(0);
		assertEquals(255, AirRacing.state);
		assertArrayEquals(new String[]{"Cy 10"}, menu.remoteScores);
		Phone.press(Canvas.KEY_NUM5);
	}

	@Test
	public void d_theLastOfSevenScrollsIntoTheFifthRow(){
		answer = "e0~~e1~~e2~~e3~~e4~~e5~~e6~~{7";
		fetch(0);
		for(int i=0; i<5; i++){
			Phone.press(Canvas.KEY_NUM8);
		}
		// Five rows show offset to offset+4, so seven entries allow an offset of at most 7 - 5 =
		// 2, and three presses up bring it back to 0.
		assertEquals("rows show offset to offset+4", 2, menu.scrollOffset);
		Phone.press(Canvas.KEY_NUM2, Canvas.KEY_NUM2, Canvas.KEY_NUM2);
		assertEquals(0, menu.scrollOffset);
		Phone.press(Canvas.KEY_NUM5);
	}

	@Test
	public void e_aCountBeyondTheEntriesOrNoCountReturnsToTheMainMenu(){
		// A count of 5 with only two entries, and then no count at all, are each expected to fall
		// back to the main menu and keep test d's list.
		answer = "A~~B~~{5";
		fetch(0);
		assertEquals(2, AirRacing.state);
		answer = "A~~B~~";
		fetch(0);
		assertEquals(2, AirRacing.state);
		assertArrayEquals("the last list stays", new String[]{"e0", "e1", "e2", "e3", "e4", "e5", "e6"}, menu.remoteScores);
	}

	@Test
	public void f_withTheServerStoppedTheChoiceReturnsToTheMainMenu(){
		// With answering stopped the proxied request fails, and the choice is expected to end on
		// the main menu.
		answering.stop(0);
		fetch(0);
		assertEquals(2, AirRacing.state);
	}
}
