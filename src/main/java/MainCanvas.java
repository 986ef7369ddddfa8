/*
 * Drives every menu and information screen of the racing game on a full-screen canvas, using the
 * shared static AirRacing.state as a state machine. paint draws the screen for the current state.
 * For transition states it also does the setup work and moves the state on, so those steps take
 * effect on the next repaint. keyPressed and handleSelect change the state and the selection
 * indexes that paint then reads. Race and wager top-five tables are parallel name and score arrays
 * with a spare sixth slot, filled from delimited strings, while fetchGlobalScores downloads a
 * global list over HTTP and parseScores splits it for the scrollable screen.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The screen state lives in the static AirRacing.state rather than in this object, so the canvas
 * and the key handlers must agree on its numeric values.
 */
public final class MainCanvas extends FullCanvas{

	AirRacing midlet;
	/**
	 * Set from the game's score when a wager result is saved, and from the bracketed number read
	 * by loadWagerScores.
	 */
	int lastScore;
	/**
	 * Recomputed by every pageDraw call as the number of pages the current text needs.
	 */
	int pageCount;
	/**
	 * Selected row in the two-item mode lists, 0 for race and 1 for wager. It also picks which
	 * table state 230 shows and which game number fetchGlobalScores requests. Painting the main
	 * menu resets it to 0.
	 */
	int subMenuSel;
	Image loadingImage;
	Image introImage;
	Image menuBackground;
	/**
	 * One-based page of the paged text screens. Values of 0 or above the page count are clamped by
	 * pageDraw on the next paint, and handleSelect resets it to 0 on every selection.
	 */
	public int page;
	/**
	 * Grows by 5 per paint on the loading and splash screens and doubles as the loading bar width
	 * in pixels. At 120 it resets and the screen advances, so it never passes 120 and stays inside
	 * the byte range.
	 */
	byte progress;
	boolean keysLocked;
	/**
	 * Set when the star key opens a form from state 11 or 13. After a country is chosen it decides
	 * whether the submit form follows.
	 */
	boolean formDisplayed;
	/**
	 * True while a game is suspended behind the pause menu. It makes state 20 return to the game
	 * instead of showing the mode list.
	 */
	boolean paused;
	String raceNames[];
	/**
	 * Race-mode scores in slots 0-4. Slot 5 holds the latest result before it is saved, and state
	 * 230 lists only the first five.
	 */
	int raceScores[];
	String wagerNames[];
	/**
	 * Same layout as raceScores, used for wager mode.
	 */
	int wagerScores[];
	String mainMenuItems[];
	String pauseMenuItems[];
	String modeItems[];
	String textLines[];
	int mainMenuSel;
	int pauseMenuSel;
	/**
	 * 0 while menus are shown and 2 once the game canvas is made current. Only the state 230 table
	 * checks it.
	 */
	int displayMode;
	String letters[];
	/**
	 * One row per initial letter a-z, in the same order as letters, so letterIndex selects both.
	 * Every row ends with "other", so no row is empty and countryIndex 0 is always valid.
	 */
	String countries[][];
	/**
	 * Index into letters and countries, kept in 0..25 by the left and right keys with wrap-around.
	 */
	int letterIndex;
	int countryIndex;
	/**
	 * Highlighted box on screen 7777, cycling through 0..2.
	 */
	int trackIndex;
	/**
	 * Entry count announced by the server after '{'. It sizes remoteScores and bounds scrolling.
	 */
	int scoreCount;
	String remoteScores[];
	String playerName;
	String playerEmail;
	private String data;
	private String url;
	HttpConnection connection;
	/**
	 * Index of the first remote entry shown on screen 255. handleSelect resets it to 0.
	 */
	int scrollOffset;

    /**
     * Fills the menu texts, the country table and placeholder score tables, then loads the two
     * images needed before the menu background exists. A missing image only prints a stack trace
     * and leaves that field null.
     */
    public MainCanvas(AirRacing midlet)
    {
        // Six entries per table match the six name/score pairs that loadRaceScores and
        // loadWagerScores parse.
        raceNames = new String[]
                 {
                    "A", "B", "C", "D", "E", "F"
                };

        raceScores = new int[]
                 {
                    0, 0, 0, 
                    0, 0, 0
                };
        
        wagerNames = new String[]
                 {
                    "A", "B", "C", "D", "E", "F"
                };

        wagerScores = new int[]
                 {
                    0, 0, 0, 
                    0, 0, 0
                };

        // Item 0 is rewritten to "Continue" or "Play Again" by paint's transition states.
        // handleSelect branches on that exact text, so the labels here and there must match.
        mainMenuItems = new String[]{
        	"Start Game", 
            "Instructions", 
            "Top Score",
            "Global Scorecard", 
            "About Kestrelsoft", 
            "Exit"
            };        
        
        pauseMenuItems = new String[] { "Continue", "New Game", "Main Menu", "Exit" };
        modeItems = new String[] { "Race mode", "Wager mode"};

        letters = new String[] { "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z" };

        this.midlet = midlet;
        countries = new String[][] {
       			{ "Algeria", "Argentina", "Armenia", "Australia", "Austria", "Azerbaijan", "other" }, 
       			{ "Bahrain", "Bangladesh", "Belgium", "Bolivia", "Bosnia", "Botswana", "Brazil", "Brunei", "Bulgaria", "other" }, 
       			{ "Cambodia", "Canada", "Chile", "China", "Colombia", "Croatia", "Cuba", "Cyprus", "Czech Republic", "other" }, 
       			{ "Denmark", "other" }, 
       			{ "Ecuador", "Egypt", "Estonia", "Ethiopia", "other" }, 
       			{ "Finland", "France", "other" }, 
       			{ "Germany", "Ghana", "Greece", "other" }, 
       			{ "Hong Kong", "Hungary", "other" }, 
       			{ "India", "Indonesia", "Iran", "Ireland", "Israel", "Italy", "other" }, 
       			{ "Jamaica", "Japan", "Jordan", "other" }, 
       			{ "Kazakhstan", "Kenya", "Kuwait", "other" }, 
       			{ "Latvia", "Lebanon", "Libya", "Lithuania", "other" }, 
       			{ "Macao", "Macedonia", "Malaysia", "Mauritius", "Mexico", "Morocco", "other" }, 
       			{ "Namibia", "Nepal", "Netherlands", "New Zealand", "Nigeria", "Norway","other" }, 
       			{ "Oman", "other" }, 
       			{ "Pakistan", "Paraguay", "Peru", "Philippines", "Poland", "Portugal", "other" }, 
       			{ "Qatar", "other" }, 
       			{ "Romania", "Russia", "other" }, 
       			{ "Saudi Arabia", "Serbia", "Singapore", "Slovakia", "Slovenia", "South Africa", "Spain", "Sri Lanka", "Sweden", "Switzerland", "Syria", "other" }, 
       			{ "Taiwan", "Tanzania", "Thailand", "Turkey", "other" }, 
       			{ "Uganda", "Ukraine", "United Arab Emirates", "United Kingdom", "United States", "Uruguay", "other" }, 
       			{ "Venezuela", "Vietnam", "other" }, 
       			{ "other" },
       			{ "other" },
       			{ "Yemen", "other" }, 
       			{ "Zambia", "Zimbabwe", "other" }
       	};

        try
        {
            loadingImage = Image.createImage("/loading.png");
            introImage = Image.createImage("/intro.png");
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }
	
	/**
	 * Drops this canvas's three images and requests garbage collection to free memory. Any state
	 * that draws one of these images needs it reloaded first.
	 */
	public final void releaseImages(){
		loadingImage = null;
		introImage = null;
		menuBackground = null;
		System.gc();
	}
	
	/**
	 * Frees the game canvas's images before decoding the menu background, so both image sets are
	 * not held at once. Callers that also call releaseImages must call it before this method, or
	 * the freshly loaded background is dropped again.
	 */
	private void loadMenuBackground(){		
		midlet.gameCanvas.releaseImages();
		try
		{
			menuBackground = Image.createImage("/menubg.png");
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}				
	}
	
	/**
	 * Clears a fixed 250x320 area, draws the screen for AirRacing.state, then blacks out two
	 * strips at the end. Several cases do more than draw: they switch displays, load images and
	 * change the state, so a repaint is what moves the program through them.
	 */
	public final void paint(Graphics graphics)
	{
	    graphics.setFont(midlet.font);
		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, 0, 250, 320);

		switch(AirRacing.state){
		case 0:
			// loading screen with progress bar
	    	graphics.setColor(0x00FFFFFF);
		    graphics.fillRect(0, 0, midlet.width, midlet.height);
	    	graphics.drawImage(loadingImage, midlet.width/2, midlet.height/2, Graphics.HCENTER|Graphics.VCENTER);
			graphics.setColor(0x00FFFFFF);
		    graphics.fillRect(midlet.width/2-60, midlet.height-10, 120, 8);
		    graphics.setColor(0x00FF0000);
		    // Starting at 0, it takes 24 paints (24 x 5 = 120) to fill the 120-pixel bar and leave
		    // this screen.
		    progress += 5;
		    graphics.fillRect(midlet.width/2-60, midlet.height-10, progress, 8);
		    graphics.setColor(0x00000000);
			graphics.drawRect(midlet.width/2-60, midlet.height-10, 120, 8);
	    	
		    if(progress>=120){
		    	progress=0;
		    	// store.splashMode chooses whether the splash screen 8888 comes between loading and
		    	// the intro. Any other value leaves the state at 0, and the bar starts again from
		    	// zero.
		    	switch(midlet.store.splashMode){
		    	case 0:
		    		AirRacing.state=1;
		    		break;
		    	case 1:
		    		AirRacing.state=8888;
		    		break;
		    	}
		    }
		    break;

		case 1:
	    	// The intro stays until a select key, which handleSelect turns into state 11112.
	    	graphics.drawImage(introImage, 0, 0, Graphics.LEFT|Graphics.TOP);	    	
	    	break;

		case 2:
			// main menu
	    	if(subMenuSel!=0){
	    		// Resetting here makes each submenu opened from the main menu start on its first
	    		// item.
	    		subMenuSel = 0;
	    	}
	    	graphics.drawImage(menuBackground, 0, 0, Graphics.LEFT|Graphics.TOP);
       	    for(int i=0; i<mainMenuItems.length;i++){
       	    	if(i!=mainMenuSel){
       	    		midlet.textRenderer.setStyle(1);
       	    	}else{
       	    		midlet.textRenderer.setStyle(2);      	    		
       	    	}
       	    	// Rows start at y 20 and are 15 pixels apart, so the six items end at y 95.
       	    	midlet.textRenderer.drawString(graphics, mainMenuItems[i], midlet.width/2, 20 + i*15, Graphics.HCENTER|Graphics.TOP);
       	    }
       	    break;

		case 9:
			graphics.drawImage(menuBackground, midlet.width/2, midlet.height/2, Graphics.HCENTER|Graphics.VCENTER);	    	
			midlet.textRenderer.setStyle(1);
			midlet.textRenderer.drawString(graphics, "Game Over", midlet.width/2, midlet.height/2, Graphics.HCENTER|Graphics.TOP);
			break;

		case 10:
		case 13:
			// ask whether to submit the score
			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, 0, midlet.width, midlet.height);			  	    	
			graphics.drawImage(menuBackground, midlet.width/2, midlet.height/2, Graphics.HCENTER|Graphics.VCENTER);	    	
			// States 10 and 13 share this prompt. The star and pound keys answer it in keyPressed.
			textLines = new String[] {
	       			"Submit your",
	       			"score to compete",
	       			"with gamers all",
	       			"round the globe.",
	       			"(This feature",
	       			"will depend on",
	       			"carrier networks",
	       			"and handset",
	       			"compatibility.)"
	       	};
			// Nine lines at nine per page make a single page, so pageDraw draws no arrows.
			pageDraw(graphics, textLines, midlet.width/2, 15, 9, 10, 1);
		    midlet.textRenderer.setStyle(1);
		    // Anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT, which puts the two labels in the
		    // bottom corners.
		    midlet.textRenderer.drawString(graphics, "Yes(*)", 2, midlet.height, 36);
		  	midlet.textRenderer.drawString(graphics, "No(#)", midlet.width-2, midlet.height, 40);
		  	break;

		case 15:
			// Entered when a game is paused. It reloads the menu background, relabels the first
			// main-menu item "Continue" and opens the pause menu with its first item selected.
			drawLoading(graphics);
			loadMenuBackground();
			mainMenuItems[0] = "Continue";
			paused = true;
			pauseMenuSel = 0;
			AirRacing.state = 100;
			displayMode = 0;
			midlet.display.setCurrent(midlet.mainCanvas);
			break;

		case 16:
			drawLoading(graphics);
			// End-of-game transitions 16, 18 and 19 differ only in the first menu label. All of
			// them swap the game images for the menu background and go to the submit prompt 13.
			releaseImages();
			loadMenuBackground();
			mainMenuItems[0] = "Play Again";
			AirRacing.state = 13;
			displayMode = 0;
			midlet.display.setCurrent(midlet.mainCanvas);
			break;

		case 17:
			releaseImages();
			loadMenuBackground();
			// This case leads to the game-over screen 9, from which key 5 moves on to the submit
			// prompt.
			drawLoading(graphics);
			mainMenuItems[0] = "Play Again";
			displayMode = 0;
			AirRacing.state = 9;
			midlet.display.setCurrent(midlet.mainCanvas);
			break;

		case 18:
			drawLoading(graphics);
			releaseImages();
			loadMenuBackground();
			mainMenuItems[0] = "Continue";
			displayMode = 0;
			AirRacing.state = 13;
			midlet.display.setCurrent(midlet.mainCanvas);
			break;

		case 19:
			drawLoading(graphics);
			releaseImages();
			loadMenuBackground();
			mainMenuItems[0] = "Play Again";
			displayMode = 0;
			AirRacing.state = 13;
			midlet.display.setCurrent(midlet.mainCanvas);
			break;

		case 20:
			// game mode selection; a paused game goes straight back to the game
			if(!paused){
				graphics.drawImage(menuBackground, 0, 0, Graphics.LEFT|Graphics.TOP);
		    	for(int i=0; i<modeItems.length;i++){
		    		if(i!=subMenuSel){
		    			midlet.textRenderer.setStyle(1);
		    		}else{
		    			midlet.textRenderer.setStyle(2);      	    		
		    		}
		    		graphics.setColor(60, 60, 60);
		    		// Each option gets a grey box 18 pixels high that starts 5 pixels above its
		    		// text, and options are 35 pixels apart.
		    		graphics.fillRect(30, 40 + i*35 - 5, midlet.width-60, 18);
		    		midlet.textRenderer.drawString(graphics, modeItems[i], midlet.width/2, 40 + i*35, Graphics.HCENTER|Graphics.TOP);
		    	}
			}else{
				// A paused game returns to play without a new mode choice. displayMode 2 marks the
				// game canvas as current.
				displayMode = 2;
				midlet.display.setCurrent(midlet.gameCanvas);
			}
			break;

		case 21:
			graphics.drawImage(menuBackground, 0, 0, Graphics.LEFT|Graphics.TOP);
	  	    midlet.textRenderer.setStyle(1);
		    midlet.textRenderer.drawString(graphics, "Instructions", midlet.width/2, 15, Graphics.HCENTER|Graphics.TOP);
	    	// Choosing a row here leads to state 210 + subMenuSel, the matching instruction text.
	    	for(int i=0; i<modeItems.length;i++){
	    		if(i!=subMenuSel){
	    			midlet.textRenderer.setStyle(1);
	    		}else{
	    			midlet.textRenderer.setStyle(2);      	    		
	    		}
	    		midlet.textRenderer.drawString(graphics, modeItems[i], midlet.width/2, 45 + i*20, Graphics.HCENTER|Graphics.TOP);
	    	}
	    	break;

		case 22:
			graphics.drawImage(menuBackground, 0, 0, Graphics.LEFT|Graphics.TOP);
	  	    midlet.textRenderer.setStyle(1);
		    midlet.textRenderer.drawString(graphics, "Top Score", midlet.width/2, 15, Graphics.HCENTER|Graphics.TOP);
	    	// Selecting here moves to 230, which shows the table picked by subMenuSel.
	    	for(int i=0; i<modeItems.length;i++){
	    		if(i!=subMenuSel){
	    			midlet.textRenderer.setStyle(1);
	    		}else{
	    			midlet.textRenderer.setStyle(2);      	    		
	    		}
	    		midlet.textRenderer.drawString(graphics, modeItems[i], midlet.width/2, 45 + i*20, Graphics.HCENTER|Graphics.TOP);
	    	}
	    	break;

		case 23:
			graphics.drawImage(menuBackground, 0, 0, Graphics.LEFT|Graphics.TOP);	    	
	  	    midlet.textRenderer.setStyle(1);
		    midlet.textRenderer.drawString(graphics, "Global Scorecard", midlet.width/2, 15, Graphics.HCENTER|Graphics.TOP);
		    textLines = new String[] {
	       			"Retrieval of",
	       			"Global Scorecard",
	       			"will depend on",
	       			"carrier networks",
	       			"and handset",
	       			"compatibility"
	       	};
		    // Six lines on a six-line page make a single page with no arrows.
		    pageDraw(graphics, textLines, midlet.width/2, 35, 6, 10, 1);
		    midlet.textRenderer.setStyle(1);
		    midlet.textRenderer.drawString(graphics, "Continue(*)", 2, midlet.height, 36);
		  	midlet.textRenderer.drawString(graphics, "Back(#)", midlet.width-2, midlet.height, 40);
		  	break;

		case 24:
			graphics.drawImage(menuBackground, 0, 0, Graphics.LEFT|Graphics.TOP);	    	
	  	    midlet.textRenderer.setStyle(1);
		    midlet.textRenderer.drawString(graphics, "About Kestrelsoft", midlet.width/2, 15, Graphics.HCENTER|Graphics.TOP);
		    textLines = new String[] {
	       			"Did you know that",
	       			"Fugu is a fatal",
	       			"delicacy? Now",
	       			"experience the",
	       			"same heart pounding",
	       			"but yet deliciously",
	       			"prepared menu of",
	       			"games @ www.",
	       			"kestrelsoft.example.",
	       			"What are you",
	       			"waiting for?",
	       			"Get Hooked!"
	       	};
		    // Twelve lines at six per page make two pages, turned with keys 2 and 8.
		    pageDraw(graphics, textLines, midlet.width/2, 40, 6, 10, 1);
		    break;

		case 25:
			// The exit path: store.refresh() runs before destroyApp and notifyDestroyed end the
			// MIDlet.
			midlet.store.refresh();
			midlet.destroyApp(false);
			midlet.notifyDestroyed();	    	
			break;

		case 100:
			// pause menu
			graphics.drawImage(menuBackground, 0, 0, Graphics.LEFT|Graphics.TOP);
       	    // Item order matches the pauseMenuSel cases in handleSelect: 0 resumes, 1 starts a new
       	    // game, 2 opens the main menu and 3 exits.
       	    for(int i=0; i<pauseMenuItems.length;i++){
       	    	if(i!=pauseMenuSel){
       	    		midlet.textRenderer.setStyle(1);
       	    	}else{
       	    		midlet.textRenderer.setStyle(2);      	    		
       	    	}
       	    	midlet.textRenderer.drawString(graphics, pauseMenuItems[i], midlet.width/2, 55 + i*20, Graphics.HCENTER|Graphics.TOP);
       	    }
       	    break;

		case 210:
			graphics.drawImage(menuBackground, 0, 0, Graphics.LEFT|Graphics.TOP);
	  	    midlet.textRenderer.setStyle(1);
		    midlet.textRenderer.drawString(graphics, modeItems[0], midlet.width/2, 15, Graphics.HCENTER|Graphics.TOP);
		    textLines = new String[] {
	       			"Use the mobile",
	       			"keypad (4&6) to",
	       			"control your plane.",
	       			"Press 5 for an",
	       			"burst of turbo",
	       			"speed. Navigate",
	       			"through the pylons",
	       			"and complete the",
	       			"course in the",
	       			"minumum time.",
	       			"For each pylon ",
	       			"missed, you get",
	       			"a time penalty",
	       			"of 4 seconds."
	       	};
		    // Fourteen lines at seven per page give two pages.
		    pageDraw(graphics, textLines, midlet.width/2, 35, 7, 10, 1);
		    break;

		case 211:
			graphics.drawImage(menuBackground, 0, 0, Graphics.LEFT|Graphics.TOP);
	  	    midlet.textRenderer.setStyle(1);
		    midlet.textRenderer.drawString(graphics, modeItems[1], midlet.width/2, 15, Graphics.HCENTER|Graphics.TOP);
		    textLines = new String[] {
	       			"You start with",
	       			"$500 cash and can",
	       			"place bets in $10",
	       			"increments. Select",
	       			"and press '0' to",
	       			"study the pilots",
	       			"and their past",
	       			"performance. The",
	       			"odds of winning",
	       			"change with each",
	       			"race and as with",
	       			"Air Racing, winning",
	       			"is always a mixture",
	       			"of skill and luck."
	       	};
		    // Fourteen lines at seven per page give two pages.
		    pageDraw(graphics, textLines, midlet.width/2, 35, 7, 10, 1);
		    break;

		case 230:
			// local top scores of the selected mode
			if(displayMode==0){
				graphics.drawImage(menuBackground, 0, 0, Graphics.LEFT|Graphics.TOP);	    	
				int rowY = 45;
	  	    	midlet.textRenderer.setStyle(1);
			    midlet.textRenderer.drawString(graphics, "Top Score", midlet.width/2, 15, Graphics.HCENTER|Graphics.TOP);
		  	    midlet.textRenderer.setStyle(1);
			    midlet.textRenderer.drawString(graphics, "Top5", 20, 35, 20);
			    midlet.textRenderer.drawString(graphics, "Score", 65, 35, 20);
		    	// raceScores.length-1 is 5, so only ranks 1-5 are listed and the spare slot 5
		    	// stays hidden. Both tables share that length.
		    	for(int i=0; i<raceScores.length-1; i++){
		    		midlet.textRenderer.drawString(graphics, "" + (i + 1), 20, rowY, 20);
				    switch(subMenuSel){
				    case 0:
				  	    // subMenuSel 0 shows race scores and 1 shows wager scores. Names are not
				  	    // drawn.
				  	    midlet.textRenderer.drawString(graphics, "" + raceScores[i], 65, rowY, 20);
				    	break;
				    case 1:
				  	    midlet.textRenderer.drawString(graphics, "" + wagerScores[i], 65, rowY, 20);
				    	break;
				    }
		    	    graphics.setColor(0x00FFFFFF);
		    	    graphics.drawLine(10, rowY-2, midlet.width-10, rowY-2);		    	   
		    		rowY +=10;
		    	}
			}
			break;

		case 240:
			graphics.drawImage(menuBackground, 0, 0, Graphics.LEFT|Graphics.TOP);	    	
	  	    midlet.textRenderer.setStyle(1);
		    midlet.textRenderer.drawString(graphics, "Global Scorecard", midlet.width/2, 15, Graphics.HCENTER|Graphics.TOP);
	    	// Selecting a mode here calls fetchGlobalScores, which sends subMenuSel+1 as the game
	    	// number.
	    	for(int i=0; i<modeItems.length;i++){
	    		if(i!=subMenuSel){
	    			midlet.textRenderer.setStyle(1);
	    		}else{
	    			midlet.textRenderer.setStyle(2);      	    		
	    		}
	    		midlet.textRenderer.drawString(graphics, modeItems[i], midlet.width/2, 45 + i*20, Graphics.HCENTER|Graphics.TOP);
	    	}
	    	break;

		case 255:
			// scores fetched from the server, five lines at a time
		{
			graphics.drawImage(menuBackground, 0, 0, Graphics.LEFT|Graphics.TOP);
			int rowY = 45;
			midlet.textRenderer.setStyle(1);
			midlet.textRenderer.drawString(graphics, "Global Scorecard", midlet.width/2, 15, Graphics.HCENTER|Graphics.TOP);
	    	// Shows at most five entries starting at scrollOffset and stops early at the end of
	    	// the array. For example, 7 entries with offset 4 show indices 4-6.
	    	for(int i=0; i<5 && i + scrollOffset < remoteScores.length; i++){
	    		midlet.textRenderer.drawString(graphics, "" + remoteScores[i + scrollOffset], midlet.width/2, rowY, Graphics.HCENTER|Graphics.TOP);
	    	    graphics.setColor(0x00FFFFFF);
	    	    graphics.drawLine(10, rowY-2+10, midlet.width-10, rowY-2+10);
	    		rowY +=10;
	    	}
	    	if(scrollOffset>0){
	    		midlet.textRenderer.drawString(graphics, "{", midlet.width/2, midlet.height-12, Graphics.HCENTER|Graphics.BOTTOM);
	    	}
	    	// This uses the same bound as the key handler's scrolling, scoreCount-5, so the marker
	    	// disappears exactly when scrolling down stops.
	    	if(scrollOffset<scoreCount-5){
	    		midlet.textRenderer.drawString(graphics, "}", midlet.width/2, midlet.height-12, Graphics.HCENTER|Graphics.TOP);
	    	}
	    	break;
		}

		case 910:
			graphics.drawImage(menuBackground, 0, 0, Graphics.LEFT|Graphics.TOP);
			// Selecting on this screen leads to the submit prompt 13.
			GameScreen.drawText(graphics, "scorecard", midlet.width/2, 100, 20, 0, GameScreen.normalFont);
			break;

		case 999:
			drawLoading(graphics);
			break;

		case 7777:
			// trial expired screen
			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, 0, 240, 320);			  	    	
			graphics.setColor(0x00FF0000);
	    	// The red fill marks the box chosen by trackIndex: 0 and 1 are the two 60-pixel boxes,
	    	// and 2 is the 20-pixel box at y 170.
	    	switch(trackIndex){
	    	case 0:
	    		graphics.fillRect(5, 10, midlet.width-10, 60);
	    		break;
	    	case 1:
	    		graphics.fillRect(5, 90, midlet.width-10, 60);
	    		break;
	    	case 2:
	    		graphics.fillRect(5, 170, midlet.width-10, 20);
	    		break;	    	
	    	}
	    	
		    midlet.textRenderer.setStyle(1);
		    midlet.textRenderer.drawString(graphics, "Thoi gian su dung da het,", midlet.width/2, 25, Graphics.HCENTER|Graphics.TOP);
		    midlet.textRenderer.drawString(graphics, "de choi tiep hay bam vao", midlet.width/2, 35, Graphics.HCENTER|Graphics.TOP);
		    midlet.textRenderer.drawString(graphics, "day de gui tin nhan kich,", midlet.width/2, 45, Graphics.HCENTER|Graphics.TOP);
		    midlet.textRenderer.drawString(graphics, "hoat.", midlet.width/2, 55, Graphics.HCENTER|Graphics.TOP);
		    midlet.textRenderer.drawString(graphics, "Nhap ma so vao day de tiep", midlet.width/2, 115, Graphics.HCENTER|Graphics.TOP);
		    midlet.textRenderer.drawString(graphics, "tuc choi", midlet.width/2, 125, Graphics.HCENTER|Graphics.TOP);
		    midlet.textRenderer.drawString(graphics, "Thoat", midlet.width/2, 175, Graphics.HCENTER|Graphics.TOP);
			  	    
			// The white outlines are drawn last, so every box keeps its border over the red fill.
			graphics.setColor(0x00FFFFFF);
			graphics.drawRect(5, 10, midlet.width-10, 60);
			graphics.drawRect(5, 90, midlet.width-10, 60);
			graphics.drawRect(5, 170, midlet.width-10, 20);
			break;

		case 7778:
			// start a race mode game
			midlet.gameCanvas.round = 1;
			midlet.gameCanvas.totalScore = 0;
			midlet.gameCanvas.qualifyLimit = 120;
			midlet.gameCanvas.menuMode = 1;
			midlet.gameCanvas.resetRound();
			midlet.gameCanvas.state = 22;
			displayMode = 2;
			midlet.display.setCurrent(midlet.gameCanvas);
			break;

		case 7779:
			// start a wager mode game
			midlet.gameCanvas.round = 1;
			midlet.gameCanvas.totalScore = 0;
			midlet.gameCanvas.menuMode = 2;
			midlet.gameCanvas.resetRound();
			midlet.gameCanvas.state = 22;
			displayMode = 2;
			midlet.display.setCurrent(midlet.gameCanvas);
			break;

		case 8888:
	    	graphics.setColor(0x00FFFFFF);
		    graphics.fillRect(0, 0, midlet.width, midlet.height);
			// Uses the same timing as the loading bar, 24 paints, but draws no bar. Afterwards
			// store.splashCount is incremented and the intro follows.
			graphics.drawImage(midlet.store.splashImage, midlet.width/2, midlet.height/2, Graphics.HCENTER|Graphics.VCENTER);
	    	progress += 5;
	    	if(progress>=120){
	    		progress=0;
	    		AirRacing.state=1;
	    		midlet.store.splashCount++;
	    	}
	    	break;

		case 9999:
			// Leads to the scorecard screen 910 after swapping the game images for the menu
			// background.
			drawLoading(graphics);
			releaseImages();
			loadMenuBackground();
			mainMenuItems[0] = "Play Again";
			displayMode = 0;
			AirRacing.state = 910;
			midlet.display.setCurrent(midlet.mainCanvas);
			break;

		case 11112:
			// Runs after the intro: it drops the intro images, loads the menu background and opens
			// the main menu.
			progress = 0;
			releaseImages();
			loadMenuBackground();
			AirRacing.state = 2;
			break;

		case 88888:
	    	graphics.setColor(0x00FFFFFF);
		    graphics.fillRect(0, 0, midlet.width, midlet.height);
			// This splash is shown before a new game when store.splashMode is 1, and it ends in
			// mode selection (20) instead of the intro.
			graphics.drawImage(midlet.store.splashImage, midlet.width/2, midlet.height/2, Graphics.HCENTER|Graphics.VCENTER);
	    	progress += 5;
	    	if(progress>=120){
	    		progress=0;
	    		AirRacing.state=20;
	    		midlet.store.splashCount++;
	    	}
	    	break;

		case 99999:
			// country selection: a row of initial letters and a list of countries
		    GameScreen.drawText(graphics, "your country", midlet.width/2, 5, 20, 0, GameScreen.highlightFont);
		    GameScreen.drawText(graphics, "{", 5, 17, 20, 0, GameScreen.highlightFont);
		    GameScreen.drawText(graphics, "}", midlet.width-4, 17, 20, 0, GameScreen.highlightFont);
		    // Eleven letters fit the row at x = 13 + 10*i. Up to letterIndex 10 the window shows
		    // a-k with the selection highlighted in place. Beyond that the window slides so the
		    // selection sits in the last slot; for example, letterIndex 15 shows letters 5-15 with
		    // index 15 highlighted.
		    for(int i=0; i<11; i++){
		    	if(letterIndex<11){
		    		if(i==letterIndex){
				    	GameScreen.drawText(graphics, letters[i], 13+i*10, 17, 20, 0, GameScreen.highlightFont);
		    		}else{
		    			GameScreen.drawText(graphics, letters[i], 13+i*10, 17, 20, 0, GameScreen.normalFont);
		    		}    		
		    	}else{
		    		if(i==10){
				    	GameScreen.drawText(graphics, letters[i+(letterIndex-10)], 13+i*10, 17, 20, 0, GameScreen.highlightFont);
		    		}else{
		    			GameScreen.drawText(graphics, letters[i+(letterIndex-10)], 13+i*10, 17, 20, 0, GameScreen.normalFont);
		    		}    		    		
		    	}
		    }
		    
		    // Rows of five or fewer countries are listed whole, and longer rows show five at a
		    // time. While countryIndex is below 5 the first five appear; otherwise the window ends
		    // at the selection. For example, countryIndex 8 shows entries 4-8 with entry 8
		    // highlighted.
		    if(countries[letterIndex].length<=5){
		    	for(int i=0; i<countries[letterIndex].length; i++){
		    		if(i==countryIndex){
		    			GameScreen.drawText(graphics, countries[letterIndex][i], midlet.width/2, 37+i*10, 20, 0, GameScreen.highlightFont);
		    		}else{
		    			GameScreen.drawText(graphics, countries[letterIndex][i], midlet.width/2, 37+i*10, 20, 0, GameScreen.normalFont);
		    		}		    	
		    	}
		    }else{
		    	for(int i=0; i<5; i++){
		    		if(countryIndex<5){
		    			if(i==countryIndex){
		    				GameScreen.drawText(graphics, countries[letterIndex][i], midlet.width/2, 37+i*10, 20, 0, GameScreen.highlightFont);
		    			}else{
		    				GameScreen.drawText(graphics, countries[letterIndex][i], midlet.width/2, 37+i*10, 20, 0, GameScreen.normalFont);
		    			}
		    		}else{
		    			if(i==4){
		    				GameScreen.drawText(graphics, countries[letterIndex][i + (countryIndex-4)], midlet.width/2, 37+i*10, 20, 0, GameScreen.highlightFont);
		    			}else{
		    				GameScreen.drawText(graphics, countries[letterIndex][i + (countryIndex-4)], midlet.width/2, 37+i*10, 20, 0, GameScreen.normalFont);
		    			}
		    		}
		    	}	    	
			    // Scroll markers are drawn only for the windowed lists.
			    midlet.textRenderer.drawString(graphics, "}", midlet.width/2, 85, Graphics.HCENTER|Graphics.TOP);
			    midlet.textRenderer.drawString(graphics, "{", midlet.width/2, 30, Graphics.HCENTER|Graphics.TOP);		    	  
		    }
		    break;

		default:
			break;
		}

		// Black strips starting at y 128 (176 wide) and at x 128 (208 high) are painted over
		// whatever the state drew, leaving only the top-left 128x128 area visible.
		graphics.setColor(0x000000);
	    graphics.fillRect(0, 128, 176, 100);
	    graphics.fillRect(128, 0, 100, 208);
	}	
	
    /**
     * Lets other classes request a repaint, which is also what advances the transition states
     * inside paint.
     */
    public final void refresh()
    {
        repaint();
    }
    
    /**
     * Maps each key pair, a FullCanvas arrow or soft-key code plus its number key, to an action
     * for the current state. Menu selection indexes wrap at both ends, and the select keys mostly
     * defer to handleSelect.
     */
    public final void keyPressed(int i)
    {
        switch(i)
        {
        // -7 is the FullCanvas right soft key. Together with pound it means back on the scorecard
        // notice and "No" on the submit prompt.
        case -7:
        case KEY_POUND:
        	if(AirRacing.state==23){
        		AirRacing.state = 2;
        		return;
        	}
        	// Declining submission still records the result. formDisplayed is cleared and the
        	// score goes into spare slot 5 of the table for the game's mode before returning to
        	// the main menu.
        	if(AirRacing.state==13){
        		formDisplayed = false;
    	    	switch(midlet.gameCanvas.menuMode){
    	    	case 1:
    				// Slot 5 is filled first, and the >= tests let a tie with any of the first
    				// five count. For example, with 50, 40, 30, 20, 10 a score of 10 qualifies and
    				// gets the player's name before saveRaceScore runs.
    				raceScores[5]=midlet.gameCanvas.totalScore;
    				if(midlet.gameCanvas.totalScore >= raceScores[0] 
    						|| midlet.gameCanvas.totalScore >= raceScores[1] 
    				        || midlet.gameCanvas.totalScore >= raceScores[2] 
    				        || midlet.gameCanvas.totalScore >= raceScores[3] 
    				        || midlet.gameCanvas.totalScore >= raceScores[4]){
    					midlet.mainCanvas.raceScores[5] = midlet.gameCanvas.totalScore;
    					midlet.mainCanvas.raceNames[5] = midlet.nameForm.name;
    					midlet.nameForm.saveRaceScore();
    				}
    				break;
    	    	case 2:
    				// Wager results are compared the same way, but lastScore is set and
    				// saveWagerScore runs whether or not the score qualified.
    				wagerScores[5]=midlet.gameCanvas.totalScore;
    				if(midlet.gameCanvas.totalScore >= wagerScores[0] 
    						|| midlet.gameCanvas.totalScore >= wagerScores[1] 
    				        || midlet.gameCanvas.totalScore >= wagerScores[2] 
    				        || midlet.gameCanvas.totalScore >= wagerScores[3] 
    				        || midlet.gameCanvas.totalScore >= wagerScores[4]){
    					midlet.mainCanvas.wagerScores[5] = midlet.gameCanvas.totalScore;
    					midlet.mainCanvas.wagerNames[5] = midlet.nameForm.name;
    				}
    				lastScore = midlet.gameCanvas.totalScore;
    				midlet.nameForm.saveWagerScore();
    				break;				
    	    	}
    	    	AirRacing.state = 2;
    	    	midlet.display.setCurrent(midlet.mainCanvas);
        	}
            break;
            
        // -6 is the FullCanvas left soft key. Together with star it means "Yes" or continue.
        case -6:
        case KEY_STAR:
        	if(AirRacing.state==11){
        		formDisplayed = true;
        		midlet.display.setCurrent(midlet.submitForm);
        	}else if(AirRacing.state==13){
        		formDisplayed = true;
        		midlet.display.setCurrent(midlet.nameForm);
        	}
        	// States 7, 10, 11 and 13 never reach handleSelect from this key, so opening the forms
        	// above is the only effect there.
        	if(AirRacing.state!=10 && AirRacing.state!=7 && AirRacing.state!=13 && AirRacing.state!=11){
        		handleSelect();
        	}
            break;

        // -5 is the centre key. Key 5 is ignored in the same prompt states, and on the game-over
        // screen 9 it moves on to the submit prompt.
        case -5:
        case KEY_NUM5:
        	if(!keysLocked){
        		if(AirRacing.state!=10 && AirRacing.state!=7 && AirRacing.state!=13 && AirRacing.state!=11
        				&& AirRacing.state!=9){
        			handleSelect();
        		}else if(AirRacing.state==9){
        			AirRacing.state = 13;
        			midlet.display.setCurrent(midlet.mainCanvas);
        		}
        	}
            break;

        case -4:
        case KEY_NUM6:
    		if(!keysLocked && AirRacing.state==99999){            	
        		// Wraps from z (25) back to a (0). The country list restarts at its first entry
        		// because rows differ in length.
        		letterIndex = letterIndex>=25? 0 : letterIndex+1;
        		countryIndex = 0;
            }
            break;  
            
        case -3:
        case KEY_NUM4:
            if(!keysLocked && AirRacing.state==99999){            	
        		// Index 0 wraps to 25, and because the countries row changes, countryIndex is
        		// reset.
        		letterIndex = letterIndex<=0? letterIndex+25 : letterIndex-1;
        		countryIndex = 0;
            }
            break;  
            
	    case -2:
	    case KEY_NUM8:
	    	if(!keysLocked){
	    		if(AirRacing.state==2){
	    			// Wraps from the last item to 0; with six items, 5 goes to 0.
	    			mainMenuSel= mainMenuSel>=mainMenuItems.length-1? 0 : mainMenuSel+1;        	        		
	    		}else if(AirRacing.state==21
	    				|| AirRacing.state==20
	    				|| AirRacing.state==22
	    				|| AirRacing.state==240){
	    			subMenuSel= subMenuSel>=modeItems.length-1? 0 : subMenuSel+1;        	        		
	    		}else if(AirRacing.state==100){	    					    		
	    			pauseMenuSel= pauseMenuSel>=pauseMenuItems.length-1? 0 : pauseMenuSel+1;  
	    		}else if(AirRacing.state==255){	    					    		
	    			// Scrolling stops once the offset reaches scoreCount-5, where the fifth row
	    			// shows the last entry.
	    			if(scrollOffset<scoreCount-5){
	    				scrollOffset++;
	    			}
	    		}else if(AirRacing.state==99999){	    					    		
	    			// Bounded by the current letter's row length, so any letter change must reset
	    			// countryIndex first, as the left and right keys do.
	    			countryIndex = countryIndex>=(countries[letterIndex].length-1)? 0 : countryIndex+1;        	        		
	    		}else if(AirRacing.state==7777){		    		
		    		if(trackIndex<2){
		    			trackIndex++;
		    		}else{
		    			trackIndex = 0;
		    		}
	    		}else if(AirRacing.state==210
	    				|| AirRacing.state==211
	    				|| AirRacing.state==212
	    				|| AirRacing.state==213
	    				|| AirRacing.state==214
	    				|| AirRacing.state==24){		    		
	    			// page is not bounded here; pageDraw clamps it on the next paint.
	    			page++;
	    		}
	    	}
       	    break;
        
        case -1:
        case KEY_NUM2:
        	if(!keysLocked){
        		if(AirRacing.state==2){
        			// Adding length-1 to 0 wraps to the last item, so 0 becomes 5 for the six
        			// main-menu items.
        			mainMenuSel= mainMenuSel<=0? mainMenuSel+(mainMenuItems.length-1) : mainMenuSel-1;    		    		
        		}else if(AirRacing.state==21
        				|| AirRacing.state==20
        				|| AirRacing.state==22
        				|| AirRacing.state==240){
        			subMenuSel= subMenuSel<=0? subMenuSel+(modeItems.length-1) : subMenuSel-1;    		
        		}else if(AirRacing.state==100){
        			pauseMenuSel= pauseMenuSel<=0? pauseMenuSel+(pauseMenuItems.length-1) : pauseMenuSel-1;    		
        		}else if(AirRacing.state==99999){            	
        			countryIndex = countryIndex<=0? countryIndex+(countries[letterIndex].length-1) : countryIndex-1;       	        		
        		}else if(AirRacing.state==255){	    					    		
        			if(scrollOffset>0){
        				scrollOffset--;
        			}
        		}else if(AirRacing.state==7777){		    		
        			if(trackIndex>0){
        				trackIndex--;
        			}else{
        				trackIndex = 2;
        			}
        		}else if(AirRacing.state==210
        				|| AirRacing.state==211
        				|| AirRacing.state==212
        				|| AirRacing.state==213
        				|| AirRacing.state==214
        				|| AirRacing.state==24){		    		
        			// Values below 1 are clamped back to 1 by pageDraw.
        			page--;
        		}
        	}
            break; 
	          
        default:
            break;
        }
    }
	    
	/**
	 * Performs the select action for the current state, mostly by choosing the next state, and
	 * several targets are transition states that paint carries out. Every call ends by resetting
	 * scrollOffset and page, so paged text and the score list always open at their start.
	 */
	private void handleSelect(){
		// All text and list screens return to the main menu on select.
		if(AirRacing.state==24
				|| AirRacing.state==210
				|| AirRacing.state==211
                || AirRacing.state==212
                || AirRacing.state==213
                || AirRacing.state==214
                || AirRacing.state==255
		    ){
			AirRacing.state = 2;
		}else if(AirRacing.state==1){
			AirRacing.state = 11112;
		}else if(AirRacing.state==21){
			// Gives 210 for race instructions and 211 for wager instructions.
			AirRacing.state = 210 + subMenuSel;
			subMenuSel = 0;
		}else if(AirRacing.state==22){
			AirRacing.state = 230;
		}else if(AirRacing.state==230){
			subMenuSel = 0;
			AirRacing.state = 2;
		}else if(AirRacing.state==2){
			if(mainMenuSel>0){
				// menu entries 1..5 map to states 21..25
				AirRacing.state = mainMenuSel + 20;
			}else{
				// What item 0 does depends on its current label, set by paint's transition states.
				// The three tests are separate ifs, but only one label can match at a time.
				if(mainMenuItems[0].equals("Play Again")){
					paused = false;
					// A new game goes through the splash 88888 when store.splashMode is 1, and
					// otherwise straight to mode selection.
					if(midlet.store.splashMode==1){
						AirRacing.state = 88888;
					}else{
						AirRacing.state = 20;
						midlet.display.setCurrent(midlet.mainCanvas);
					}
				}
				if(mainMenuItems[0].equals("Start Game")){
					AirRacing.state = 20;
					midlet.display.setCurrent(midlet.mainCanvas);
				}
				if(mainMenuItems[0].equals("Continue")){
					// State 999 only draws the loading text on this canvas while the game canvas
					// takes over.
					AirRacing.state = 999;
					midlet.gameCanvas.loadImages();
					displayMode = 2;
					midlet.display.setCurrent(midlet.gameCanvas);
				}
			}
		}else if(AirRacing.state==20){
			// Activated copies start the chosen mode directly. Otherwise plays are counted while
			// playCount is 0..6, and the eighth attempt shows screen 7777.
			if(midlet.store.activated!=0){
				switch(subMenuSel){
				case 0:
					AirRacing.state = 7778;
					break;
				case 1:
					AirRacing.state = 7779;
					break;
				}
				midlet.display.setCurrent(midlet.mainCanvas);
			}else if(midlet.store.playCount<7){
				// trial plays left
				midlet.store.playCount++;
				midlet.store.refresh();
				switch(subMenuSel){
				case 0:
					AirRacing.state = 7778;
					break;
				case 1:
					AirRacing.state = 7779;
					break;
				}
			}else{
				AirRacing.state = 7777;
				midlet.display.setCurrent(midlet.mainCanvas);
			}
		}else if(AirRacing.state==23){
			AirRacing.state = 240;
		}else if(AirRacing.state==240){
			// The request runs inside this call. A parsed list switches to state 255, and a failed
			// request returns to state 2.
			fetchGlobalScores();
		}else if(AirRacing.state==100){
    		switch(pauseMenuSel){
	        case 0:
	        	AirRacing.state = 999;
	        	displayMode = 2;
	        	midlet.display.setCurrent(midlet.gameCanvas);
	        	break; 
	        case 1:
	        	paused = false;
	        	// Uses the same splash choice as "Play Again" in the main menu.
	        	AirRacing.state = midlet.store.splashMode==1? 88888 : 20;
	        	midlet.display.setCurrent(midlet.mainCanvas);
	        	break;
	        case 2:
	        	AirRacing.state = 2;
	        	midlet.display.setCurrent(midlet.mainCanvas);
	        	break;
	        case 3:
	        	// State 25 closes the application on the next paint.
	        	AirRacing.state = 25;
	        	break; 
            default:
            	break;
			}
		}else if(AirRacing.state==7777){
			// Only the third box, Thoat, answers select: it leaves like the menu's Exit. The
			// activation boxes have nothing behind them.
			if(trackIndex==2){
				AirRacing.state = 25;
			}
		}else if(AirRacing.state==910){
			AirRacing.state = 13;
			midlet.display.setCurrent(midlet.mainCanvas);
		}else if(AirRacing.state==99999){
	    	// The chosen country is stored on the name form first. Then the same per-mode save as
	    	// the pound key in state 13 runs.
	    	midlet.nameForm.country=countries[letterIndex][countryIndex];
	    	switch(midlet.gameCanvas.menuMode){
	    	case 1:
				raceScores[5]=midlet.gameCanvas.totalScore;
				if(midlet.gameCanvas.totalScore >= raceScores[0] 
						|| midlet.gameCanvas.totalScore >= raceScores[1] 
				        || midlet.gameCanvas.totalScore >= raceScores[2] 
				        || midlet.gameCanvas.totalScore >= raceScores[3] 
				        || midlet.gameCanvas.totalScore >= raceScores[4]){
					midlet.mainCanvas.raceScores[5] = midlet.gameCanvas.totalScore;
					midlet.mainCanvas.raceNames[5] = midlet.nameForm.name;
					midlet.nameForm.saveRaceScore();
				}
				break;
	    	case 2:
				wagerScores[5]=midlet.gameCanvas.totalScore;
				if(midlet.gameCanvas.totalScore >= wagerScores[0] 
						|| midlet.gameCanvas.totalScore >= wagerScores[1] 
				        || midlet.gameCanvas.totalScore >= wagerScores[2] 
				        || midlet.gameCanvas.totalScore >= wagerScores[3] 
				        || midlet.gameCanvas.totalScore >= wagerScores[4]){
					midlet.mainCanvas.wagerScores[5] = midlet.gameCanvas.totalScore;
					midlet.mainCanvas.wagerNames[5] = midlet.nameForm.name;
				}
				lastScore = midlet.gameCanvas.totalScore;
				midlet.nameForm.saveWagerScore();
				break;				
	    	}
	    	
			// If the player got here through a form opened by the star key, the submit form
			// follows with the score and name; otherwise the main menu is shown.
			if(formDisplayed){
				AirRacing.state = 11;
			    midlet.submitForm.setScore(midlet.gameCanvas.totalScore, midlet.nameForm.name);
			    midlet.display.setCurrent(midlet.submitForm);	       			
			}else{
				AirRacing.state = 2;
				midlet.display.setCurrent(midlet.mainCanvas);
			}
    	}

    	scrollOffset=0;	
    	page=0;	
	}
	
	/**
	 * Blanks the screen and writes the loading text near the bottom with the font set at the start
	 * of paint. It draws no image, so it works while images are being swapped.
	 */
	private void drawLoading(Graphics gc){
		gc.setColor(0, 0, 0);
		gc.fillRect(0, 0, midlet.width, midlet.height);
		
	    gc.setColor(0x00FFFFFF);
	    gc.drawString("LOADING...", midlet.width/2, midlet.height-18, Graphics.HCENTER|Graphics.TOP);		
	}

	/**
	 * Draws one page of lineCount lines centred at x from y downwards, choosing the page from the
	 * shared one-based page field, then draws the page-turn markers. It also clamps page into
	 * 1..pageCount, which is what makes the unbounded key changes valid.
	 */
	public final void pageDraw(Graphics graphics, String strings[], int x, int y, int lineCount, int lineSpacing, int style){
	    
		//Define the total no. of pages
	    if (strings.length%lineCount == 0){
	    	// This is ceiling division: 14 lines at 7 per page give 2 pages, and 12 lines at 7 per
	    	// page also give 2.
	    	pageCount = strings.length/lineCount;
	    }else{
	    	pageCount = strings.length/lineCount+1;
	    }
	    
		//Set the limit of page no.
	    if(page<1)
	    	page=1;
	    
	    if(page>pageCount)
	    	page=pageCount;

		//Set the first line and the line after the last one of the page.
	    int firstPage = 0;
	    int lastPage = 0;
	    // For page 2 at 7 lines per page this covers indices 7 to 13, with lastPage exclusive.
	    firstPage = page*lineCount-lineCount;
	    lastPage = page*lineCount;

	    midlet.textRenderer.setStyle(style);
	    for(int i=firstPage; i<lastPage; i++){
	    	midlet.textRenderer.drawString(graphics, strings[i], x, y+(i-firstPage)*lineSpacing, Graphics.HCENTER|Graphics.TOP);
	    	if(i==strings.length-1){
	    		// Setting i to 100 ends the loop after the last string when the final page is
	    		// short. For 10 lines at 6 per page, page 2 stops after index 9 instead of reading
	    		// index 10. This holds while lastPage is at most 101.
	    		i=100;
	    	}
	    }
	    
		//Decide the ending of the text
	    if(page==1 && pageCount!=1){	    	
	    	// On the first of several pages only the "}" marker below the line is drawn, on the
	    	// last page only "{" above it, and on middle pages both. A single page gets no
	    	// markers.
	    	midlet.textRenderer.drawString(graphics, "}", midlet.width/2, midlet.height-12, Graphics.HCENTER|Graphics.TOP);
	    }else if(page==pageCount && pageCount!=1){
	    	midlet.textRenderer.drawString(graphics, "{", midlet.width/2, midlet.height-12, Graphics.HCENTER|Graphics.BOTTOM);
	    }else{
	    	if(pageCount<=1){
	    		return;
	    	}
	    	midlet.textRenderer.drawString(graphics, "}", midlet.width/2, midlet.height-12, Graphics.HCENTER|Graphics.TOP);
	    	midlet.textRenderer.drawString(graphics, "{", midlet.width/2, midlet.height-12, Graphics.HCENTER|Graphics.BOTTOM);
	    }
    }
	
	/**
	 * Parses six race-mode name/score pairs from one delimited string:
	 * name0@score0/name1*score1~name2^score2(name3)score3!name4#score4%name5&score5, optionally
	 * followed by $ and a suffix. For example, "Ann@50/Bob*40~Cy^30(Di)20!Ed#10%Fa&5" gives
	 * raceNames[0]="Ann" and raceScores[0]=50, through to a slot 5 score of 5. Every delimiter
	 * is found with indexOf, so a delimiter inside a name shifts all later fields. A parse error
	 * stops at that field, leaving earlier slots updated, and only prints a stack trace.
	 */
	void loadRaceScores(String score){
		
		try{
	           raceNames[0] = score.substring(0,score.indexOf('@'));
	           raceScores[0] = Integer.parseInt(score.substring(score.indexOf('@')+1,score.indexOf('/')));
	    	   
	           raceNames[1] = score.substring(score.indexOf('/')+1,score.indexOf('*'));
	           raceScores[1] = Integer.parseInt(score.substring(score.indexOf('*')+1,score.indexOf('~')));

	           raceNames[2] = score.substring(score.indexOf('~')+1,score.indexOf('^'));
	           raceScores[2] = Integer.parseInt(score.substring(score.indexOf('^')+1,score.indexOf('(')));

	           raceNames[3] = score.substring(score.indexOf('(')+1,score.indexOf(')'));
	           raceScores[3] = Integer.parseInt(score.substring(score.indexOf(')')+1,score.indexOf('!')));

	           raceNames[4] = score.substring(score.indexOf('!')+1,score.indexOf('#'));
	           raceScores[4] = Integer.parseInt(score.substring(score.indexOf('#')+1,score.indexOf('%')));

	           raceNames[5] = score.substring(score.indexOf('%')+1,score.indexOf('&'));
	           // With a '$' present, score 5 ends before it and the rest of the string becomes
	           // midlet.scoreSuffix.
	           if(score.indexOf("$")!=-1)
	           {
	        	   raceScores[5] = Integer.parseInt(score.substring(score.indexOf('&')+1,score.indexOf('$')));
	           		midlet.scoreSuffix = score.substring(score.indexOf('$')+1,score.length());
	           
	           }else{
		           raceScores[5] = Integer.parseInt(score.substring(score.indexOf('&')+1,score.length()));
		           
	           }

		} catch (Exception e) {
		    e.printStackTrace();
		}
	}

	/**
	 * Uses the same format and partial-update behaviour as loadRaceScores, but fills the wager
	 * tables and also reads lastScore from between '[' and ']'.
	 */
	void loadWagerScores(String score){
		
		try{
	           wagerNames[0] = score.substring(0,score.indexOf('@'));
	           wagerScores[0] = Integer.parseInt(score.substring(score.indexOf('@')+1,score.indexOf('/')));
	    	   
	           wagerNames[1] = score.substring(score.indexOf('/')+1,score.indexOf('*'));
	           wagerScores[1] = Integer.parseInt(score.substring(score.indexOf('*')+1,score.indexOf('~')));

	           wagerNames[2] = score.substring(score.indexOf('~')+1,score.indexOf('^'));
	           wagerScores[2] = Integer.parseInt(score.substring(score.indexOf('^')+1,score.indexOf('(')));

	           wagerNames[3] = score.substring(score.indexOf('(')+1,score.indexOf(')'));
	           wagerScores[3] = Integer.parseInt(score.substring(score.indexOf(')')+1,score.indexOf('!')));

	           wagerNames[4] = score.substring(score.indexOf('!')+1,score.indexOf('#'));
	           wagerScores[4] = Integer.parseInt(score.substring(score.indexOf('#')+1,score.indexOf('%')));

	           wagerNames[5] = score.substring(score.indexOf('%')+1,score.indexOf('&'));
	           if(score.indexOf("$")!=-1)
	           {
	               wagerScores[5] = Integer.parseInt(score.substring(score.indexOf('&')+1,score.indexOf('$')));
	               midlet.scoreSuffix = score.substring(score.indexOf('$')+1,score.length());
	           
	           }else{
	        	   wagerScores[5] = Integer.parseInt(score.substring(score.indexOf('&')+1,score.length()));
		           
	           }

	           // If the brackets are missing, substring fails here, after all six pairs and the
	           // suffix are already stored.
	           lastScore = Integer.parseInt(score.substring(score.indexOf('[')+1,score.indexOf(']')));

		} catch (Exception e) {
		    e.printStackTrace();
		}
	}
	
	/**
	 * Requests the global list for the selected mode over HTTP, passing the name and email from
	 * the name form as encoded query parameters. It reads the whole body into data and hands it to
	 * parseScores. The work runs on the calling thread, so the key handler waits for the network.
	 * Any error returns to the main menu, and the connection is closed either way.
	 */
	private void fetchGlobalScores()
	{                       		    
        InputStream is = null;
        try{        			        
            // A null or unset detail becomes an empty parameter.
            playerName = midlet.nameForm.details[0]!=null && midlet.nameForm.details[0]!=""? midlet.nameForm.details[0] : "";
            playerEmail = midlet.nameForm.details[1]!=null && midlet.nameForm.details[1]!=""? midlet.nameForm.details[1] : "";

        	// data is cleared first because parseScores consumes it while splitting.
        	data="";

            // Appends 1 for race or 2 for wager to the game parameter.
            url = "http://www.kestrelsoft.example/backend/globalhighscore1.asp?game=AirRacing" +
            	(subMenuSel+1) + 
	            "&name="+urlEncode(playerName)+
	            "&email="+urlEncode(playerEmail);
            
            connection = (HttpConnection)Connector.open(url);
            is = connection.openInputStream();

            // getLength returns -1 when the server sends no length. In that case the loop reads
            // until end of stream; otherwise it stops after length bytes.
            int length = (int)connection.getLength();
            connection.getResponseCode();
            
            int ch;
            int read = 0;
            while ((length <= 0 || read < length) && (ch = is.read()) != -1) {
               // Each byte is taken as one char, which matches single-byte text.
               data = data + (char)ch;
               read++;
            }
            
            parseScores();            

        }catch(Exception e){      
            // On failure the main menu is shown instead of the scorecard.
            AirRacing.state = 2;
        	e.printStackTrace();
            
        }finally{
        	try{	
        		// connection is cleared so the next fetch starts fresh, and a failure while
        		// closing is only printed.
        		if(is!=null){
        			is.close();
        		}
        		connection.close();
        		connection=null;
            	System.gc();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
	}

	// Percent-encodes a value for use in a URL query string.
	static String urlEncode(String text){
		// Encodes the UTF-8 bytes, falling back to the platform default encoding if UTF-8 is not
		// supported.
		byte[] bytes;
		try{
			bytes = text.getBytes("UTF-8");
		}catch(Exception e){
			bytes = text.getBytes();
		}
		String hex = "0123456789ABCDEF";
		StringBuffer buffer = new StringBuffer();
		for(int i=0; i<bytes.length; i++){
			// Masking with 0xFF turns negative byte values into 128..255, so both hex lookups get
			// a valid nibble.
			int ch = bytes[i] & 0xFF;
			// Letters, digits and - _ . ~ pass unchanged, and every other byte becomes %XX in
			// upper-case hex. For example, a space gives %20 and "é" (UTF-8 C3 A9) gives %C3%A9.
			if((ch>='a' && ch<='z') || (ch>='A' && ch<='Z') || (ch>='0' && ch<='9')
					|| ch=='-' || ch=='_' || ch=='.' || ch=='~'){
				buffer.append((char)ch);
			}else{
				buffer.append('%');
				buffer.append(hex.charAt(ch >> 4));
				buffer.append(hex.charAt(ch & 0x0F));
			}
		}
		return buffer.toString();
	}

	// Splits the server response into "~~"-separated entries; the count follows '{'.
	private void parseScores(){
		try{	
			// The count is everything after the first '{', so a body ending in "{3" gives 3.
			// Anything non-numeric there throws and returns to the main menu.
			scoreCount=Integer.parseInt(data.substring(data.indexOf('{')+1, data.length()));
			int entries = 0;
			// Counts the separators so the announced count can be checked before the array is
			// sized.
			for(int p = data.indexOf("~~"); p != -1; p = data.indexOf("~~", p+2)){
				entries++;
			}
			// A count from 1 up to the number of separators is accepted. Outside that range the
			// error is caught below, and remoteScores keeps its old contents.
			if(scoreCount < 1 || scoreCount > entries){
				throw new IllegalArgumentException("score count " + scoreCount);
			}
			remoteScores = new String[scoreCount];
			int y=0;
			
            // Each pass stores the text before the next "~~" in slot y and cuts it off together
            // with its separator. y stops at the last slot, so extra entries overwrite it. For
            // "A~~B~~C~~{3", A goes to 0, B to 1 and C to 2, leaving "{3".
            while(data.indexOf("~~")!=-1){
                remoteScores[y] = data.substring(0,data.indexOf("~~"));                        
                data = data.substring(data.indexOf("~~")+2);
               	if(y<scoreCount-1){
    	            y++;
            	}
            }
            // The count is at most the number of separators, so every slot is stored and the
            // list screen opens, for a single entry too.
            AirRacing.state = 255;
            midlet.display.setCurrent(midlet.mainCanvas);

		}catch(Exception e){
			// As with a failed fetch, the main menu is shown instead of the scorecard.
			AirRacing.state = 2;
			e.printStackTrace();
        }
	}
}
