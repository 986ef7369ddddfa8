/*
 * The MIDlet. startApp creates the two canvases and the parts they share, once, and shows the
 * menu canvas in state 0. Both canvases reach each other and the shared parts through the fields
 * here, and the screen state lives in the static state, which they both read and set.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

public final class AirRacing extends MIDlet{

	static int state;
	Display display;
	Font font;
	/**
	 * The full-screen canvas size, under MainCanvas's names (width, height) and RaceCanvas's
	 * (screenWidth, screenHeight). They are set before RaceCanvas is built, as its constructor
	 * reads them.
	 */
	int width;
	int height;
	int screenWidth;
	int screenHeight;
	MainCanvas mainCanvas;
	RaceCanvas gameCanvas;
	TextRenderer textRenderer;
	/**
	 * RaceCanvas's name for textRenderer.
	 */
	TextRenderer writer;
	Store store;
	Clock clock;
	NameForm nameForm;
	SubmitForm submitForm;
	Sound sound;
	String record;
	String scoreSuffix;

	public void startApp(){
		if(display!=null){
			return;
		}
		display = Display.getDisplay(this);
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		textRenderer = new TextRenderer(font);
		writer = textRenderer;
		store = new Store();
		mainCanvas = new MainCanvas(this);
		// the local top-five tables, and the wager balance stored with them
		String table = Records.read("racescores");
		if(table!=null){
			mainCanvas.loadRaceScores(table);
		}
		table = Records.read("wagerscores");
		if(table!=null){
			mainCanvas.loadWagerScores(table);
		}
		width = mainCanvas.getWidth();
		height = mainCanvas.getHeight();
		screenWidth = width;
		screenHeight = height;
		gameCanvas = new RaceCanvas(this);
		nameForm = new NameForm(this);
		submitForm = new SubmitForm(this);
		sound = new Sound();
		// the pilots' wins, seconds and race count of earlier games
		record = Records.load();
		if(record!=null){
			gameCanvas.loadRecord(record);
		}
		clock = new Clock(this);
		state = 0;
		display.setCurrent(mainCanvas);
		clock.start();
	}

	public void pauseApp(){
	}

	public void destroyApp(boolean unconditional){
		clock.stop();
	}
}
