import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All game state lives in instance fields shared by paint and the key handlers; besides the canvas
 * callbacks, loadImages, releaseImages, resetRound, loadRecord and refresh are the entry points
 * visible outside the class.
 */
final class RaceCanvas extends FullCanvas{

	/**
	 * Builds the per-racer tables and copies the screen size from the midlet. Every per-racer
	 * table has six entries, except the smoke and puff arrays, which have twelve. No image is
	 * loaded here; images arrive through loadImages or one of the loading states in paint.
	 */
	public RaceCanvas(AirRacing midlet){
		String[] planeNames = {"Hunter", "Bull Dog", "Saturn", "Viking", "Air Wing", "Nemesis"};
		pilotNames = new String[]{"Malcom Speed", "Zack Ovlander", "Scott Spirit", "Sergei Ivanov", "Adam Ansell",
			"Johnny Midnight"};
		// The plane names here are placeholders for the table only: setupBets overwrites every
		// entry with an odds string such as "7/2" before state 22 first shows the betting table.
		oddsTexts = new String[]{"Hunter", "Bull Dog", "Saturn", "Viking", "Air Wing", "Nemesis"};
		// One row of captions per plane; the chooser draws row pilotIndex beside the same row of
		// pilotDetails.
		planeLabels = new String[][]{{"Plane 1:", "Length:", "Wing Span:", "Weight:", "Power:", "Top Speed:", "Roll Rate:"},
			{"Plane 2:", "Length:", "Wing Span:", "Weight:", "Power:", "Top Speed:", "Roll Rate:"},
			{"Plane 3:", "Length:", "Wing Span:", "Weight:", "Power:", "Top Speed:", "Roll Rate:"},
			{"Plane 4:", "Length:", "Wing Span:", "Weight:", "Power:", "Top Speed:", "Roll Rate:"},
			{"Plane 5:", "Length:", "Wing Span:", "Weight:", "Power:", "Top Speed:", "Roll Rate:"},
			{"Plane 6:", "Length:", "Wing Span:", "Weight:", "Power:", "Top Speed:", "Roll Rate:"}};
		// Column 0 of each row is the aircraft name, which the pilot history panel prints; the
		// remaining columns are spec values that line up with the captions in planeLabels.
		pilotDetails = new String[][]{{"Hunter", "6.70 m", "8.00 m", "550 kg", "340 HP", "407 km/h", "360 degrees/second"},
			{"Bull Dog", "6.30 m", "7.34 m", "530 kg", "340 HP", "426 km/h", "320 degrees/second"},
			{"Saturn", "7.10 m", "6.24 m", "590 kg", "365 HP", "445 km/h", "300 degrees/second"},
			{"Viking", "6.40 m", "7.08 m", "520 kg", "345 HP", "420 km/h", "335 degrees/second"},
			{"Air Wing", "6.60 m", "7.20 m", "545 kg", "335 HP", "430 km/h", "320 degrees/second"},
			{"Nemesis", "7.05 m", "8.10 m", "570 kg", "370 HP", "480 km/h", "290 degrees/second"}};
		finishXs = new int[]{0, 0, 0, 0, 0, 0};
		racerXs = new int[]{0, 0, 0, 0, 0, 0};
		// Fixed vertical lanes for the six race planes, 15 px apart; racerBob adds the bobbing on
		// top of these.
		racerYs = new int[]{10, 25, 40, 55, 70, 85};
		racerBob = new int[]{0, 0, 0, 0, 0, 0};
		bobDirections = new int[]{0, 0, 0, 0, 0, 0};
		oddsNumerators = new int[]{0, 0, 0, 0, 0, 0};
		oddsDenominators = new int[]{0, 0, 0, 0, 0, 0};
		stakes = new int[]{0, 0, 0, 0, 0, 0};
		returns = new int[]{0, 0, 0, 0, 0, 0};
		barOffsets = new int[]{0, 0, 0, 0, 0, 0};
		racerSpeeds = new int[]{0, 0, 0, 0, 0, 0};
		oddsRolls = new int[]{0, 0, 0, 0, 0, 0};
		slowRolls = new int[]{0, 0, 0, 0, 0, 0};
		previousSpeeds = new int[]{0, 0, 0, 0, 0, 0};
		speedChanges = new int[]{0, 0, 0, 0, 0, 0};
		// Twelve entries each; the trails read smokeFrames indices 0 to 10 for the stacked puffs,
		// and resetRound staggers the values so neighbouring puffs animate out of step.
		puffXs = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		puffYs = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		smokeFrames = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		// ranking[k] is the index of the racer in place k; it starts as the identity each betting
		// round and sortRanking permutes it at the finish.
		ranking = new int[]{0, 1, 2, 3, 4, 5};
		// Vertical shift applied to every element of the photo-finish picture so the scene sits
		// below the framed title area.
		finishOffsetY = 28;
		nameScroll = new int[]{0, 0, 0, 0, 0, 0};
		hintLine1 = "Select and press 0";
		hintLine2 = "to see Pilot history";
		// One shared generator drives the odds, racer speeds, bobbing, cloud drift, gate widths
		// and the flickering hundredths digits.
		random = new Random();
		game = midlet;
		width = midlet.screenWidth;
		height = midlet.screenHeight;
	}

	/**
	 * Reloads the image set for the current mode when the canvas is shown. The main canvas is
	 * asked to drop its images first; then images load only when state is 0, with menuMode 1
	 * getting the time-trial set and menuMode 2 the race set. In any other state nothing loads.
	 * Either way paused ends false, undoing the pause that releaseImages sets.
	 */
	public final void loadImages(){
		game.mainCanvas.releaseImages();
		// A failing createImage is printed and ends the whole block, so the images after it keep
		// whatever they held before.
		try{
		if(state == 0){
			switch(menuMode){
				case 1:
					backgroundImage = Image.createImage("/bg1.png");
					background2 = Image.createImage("/bg2.png");
					background3 = Image.createImage("/bg3.png");
					background4 = Image.createImage("/bg4.png");
					background5 = Image.createImage("/bg5.png");
					background6 = Image.createImage("/bg6.png");
					background7 = Image.createImage("/bg7.png");
					background8 = Image.createImage("/bg8.png");
					background9 = Image.createImage("/bg9.png");
					background10 = Image.createImage("/bg10.png");
					background11 = Image.createImage("/bg11.png");
					background12 = Image.createImage("/bg12.png");
					checkpointImage = Image.createImage("/checkpoint1.png");
					checkpointImage2 = Image.createImage("/checkpoint2.png");
					startBanner = Image.createImage("/start3.png");
					startImage = Image.createImage("/start.png");
					shadowDown = Image.createImage("/shadowd.png");
					shadowUp = Image.createImage("/shadowu.png");
					cloudImage = Image.createImage("/cloud.png");
					panelImage = Image.createImage("/panel1.png");
					// Eleven images per digit set: indices 0 to 9 are the digits and index 10 is
					// the separator that drawRaceTime and drawQualifyTime place between the
					// fields.
					this.digitImagesA = new Image[11];
	    			this.digitImagesB = new Image[11];

					for(int i = 0; i < digitImagesA.length; ++i){
						digitImagesA[i] = Image.createImage("/q" + i + ".png");
						digitImagesB[i] = Image.createImage("/t" + i + ".png");
					}

					// Sprite file names begin with pilotIndex, so the plane picked in the chooser
					// decides which sprites load; turnFrames holds the eight frames of the turn at
					// the bottom of the course.
					turnFrames = new Image[8];
					for(int i = 0; i < turnFrames.length; ++i){
						turnFrames[i] = Image.createImage("/" + pilotIndex + "planeb" + (i + 1) + ".png");
					}

					// Index 0 is the base lamp drawn on every play frame, index 1 lights after
					// passing a gate and index 2 after missing one.
					lightImages = new Image[3];
					for(int i = 0; i < lightImages.length; ++i){
						lightImages[i] = Image.createImage("/light" + i + ".png");
					}

					planeDownImage = Image.createImage("/" + pilotIndex +  "planed.png");
					planeUpImage = Image.createImage("/" + pilotIndex +  "planeu.png");
					planeDownLeft = new Image[2];
	    			planeDownRight = new Image[2];
	    			planeUpLeft = new Image[2];
	    			planeUpRight = new Image[2];
	    			// drawDownSmoke uses fireImages 0 to 4 for the boost flame of the downward
	    			// plane, and drawUpSmoke uses 5 to 9 for the upward plane.
	    			fireImages = new Image[10];
					smokeImages = new Image[6];

					for(int i = 0; i < fireImages.length; ++i){
						fireImages[i] = Image.createImage("/fire" + i + ".png");
					}

					for(int i = 0; i < smokeImages.length; ++i){
						smokeImages[i] = Image.createImage("/smoke" + i + ".png");
					}

					for(int i = 0; i < planeDownLeft.length; ++i){
						planeDownLeft[i] = Image.createImage("/" + pilotIndex + "planedl" + (i + 1) + ".png");
						planeDownRight[i] = Image.createImage("/" + pilotIndex + "planedr" + (i + 1) + ".png");
						planeUpLeft[i] = Image.createImage("/" + pilotIndex + "planeul" + (i + 1) + ".png");
						planeUpRight[i] = Image.createImage("/" + pilotIndex + "planeur" + (i + 1) + ".png");
					}
		    	break;
				case 2:
	    			// Race mode: six racer sprites, indexed like the other per-racer arrays.
	    			planeImages = new Image[6];
	    			// In race mode digitImagesB holds only four images, indexed by raceTime 0 to 3
	    			// during the countdown.
	    			digitImagesB = new Image[4];

					for(int i = 0; i < planeImages.length; ++i){
						planeImages[i] = Image.createImage("/p" + (i + 1) + "0.png");
					}

					for(int i = 0; i < digitImagesB.length; ++i){
						digitImagesB[i] = Image.createImage("/start" + i + ".png");
					}

					smokeImages = new Image[6];
					for(int i = 0; i < smokeImages.length; ++i){
						smokeImages[i] = Image.createImage("/smoke" + i + ".png");
					}

					backgroundImage = Image.createImage("/bbg1.png");
					background2 = Image.createImage("/bbg2.png");
					background3 = Image.createImage("/bbg3.png");
					background4 = Image.createImage("/bbg4.png");
					background5 = Image.createImage("/bbg5.png");
					startImage = Image.createImage("/start.png");
					arrowImage = Image.createImage("/arl.png");
					skyImage = Image.createImage("/sky.png");
					panelImage = Image.createImage("/panel2.png");
					cloud1Image = Image.createImage("/cloud1.png");
					cloud2Image = Image.createImage("/cloud2.png");
					cloud3Image = Image.createImage("/cloud3.png");
					checkpointImage = Image.createImage("/checkpoint3.png");
				break;
			}
		}}
		catch(Exception ex){System.out.println("Error in image loading" + ex);}

		paused=false;
	}

	/**
	 * Drops every image reference it lists, asks for garbage collection and sets paused, so paint
	 * shows only the PAUSED band until loadImages clears the flag.
	 */
	public final void releaseImages(){
		try{
			backgroundImage = null;
			background2 = null;
			background3 = null;
			background4 = null;
			background5 = null;
			background6 = null;
			background7 = null;
			background8 = null;
			startBanner = null;
			checkpointImage = null;
			checkpointImage2 = null;
			startImage = null;
			turnFrames = null;
			planeDownImage = null;
			planeDownLeft = null;
			planeDownRight = null;
			planeUpImage = null;
			planeUpLeft = null;
			planeUpRight = null;
			arrowImage = null;
			planeImages = null;
			smokeImages = null;
			fireImages = null;
			shadowDown = null;
			shadowUp = null;
			cloudImage = null;
			panelImage = null;
			this.digitImagesA = null;
			this.digitImagesB = null;
			skyImage = null;
			cloud1Image = null;
			cloud2Image = null;
			cloud3Image = null;
			lightImages = null;
			System.gc();
		}
		catch(Exception ex){System.out.println("Error in image loading" + ex);}
		paused = true;
	}

	/**
	 * The same clearing as releaseImages but without touching paused; the loading states in paint
	 * call it before loading the next image set.
	 */
	private void clearImages(){
		try{
			backgroundImage = null;
			background2 = null;
			background3 = null;
			background4 = null;
			background5 = null;
			background6 = null;
			background7 = null;
			background8 = null;
			startBanner = null;
			checkpointImage = null;
			checkpointImage2 = null;
			startImage = null;
			turnFrames = null;
			planeDownImage = null;
			planeDownLeft = null;
			planeDownRight = null;
			planeUpImage = null;
			planeUpLeft = null;
			planeUpRight = null;
			arrowImage = null;
			planeImages = null;
			smokeImages = null;
			fireImages = null;
			shadowDown = null;
			shadowUp = null;
			cloudImage = null;
			panelImage = null;
			this.digitImagesA = null;
			this.digitImagesB = null;
			skyImage = null;
			cloud1Image = null;
			cloud2Image = null;
			cloud3Image = null;
			lightImages = null;
			System.gc();
		}
		catch(Exception ex){System.out.println("Error in image loading" + ex);}
	}

	/**
	 * Every time the canvas becomes visible, the images for the current state are loaded again.
	 */
	public final void showNotify(){loadImages();}

	// checks whether the plane passes between the two pylons of a gate
	private static boolean planeHitsPylon(Image plane, Image pylon, int plX, int plY, int chX, int chY, int pylonGap){
		// Horizontally, a 4 px box starting 2 px left of plX must touch the span from chX to chX +
		// 2*pylonGap. Vertically, the plane's rows must overlap the pylon image's rows. Callers
		// pass chX as the left post + 2 and pylonGap as offset - 4. Example: with offset 20 the
		// span is 32 px wide, so plX may lie anywhere from chX - 2 to chX + 34.
		int planeHeight = plane.getHeight();
		int dx = pylonGap*2;
		int pylonHeight = pylon.getHeight();
		int noseX = plX - 2;
		return noseX + 4 >= chX && noseX<=chX + dx
&& chY + pylonHeight >= plY && plY +planeHeight >= chY;
	}

	/**
	 * Overlap test between an image-sized box at (planeX, planeY) and a screen-sized box at (imgX,
	 * imgY). The finish check passes imgY 0, and every lane plus bob lies inside the screen
	 * height, so only the horizontal part decides: a plane counts once its right edge reaches
	 * imgX.
	 */
	private boolean imageOverlaps(Image image, int planeX, int planeY, int imgX, int imgY){
		int imgWidth = image.getWidth();
		int imgHeight = image.getHeight();
		int canvasWidth = game.screenWidth;
		int canvasHeight = game.screenHeight;
		return planeX + imgWidth >= imgX && planeX<=imgX + canvasWidth
&& imgY + canvasHeight >= planeY && planeY +imgHeight >= imgY;
	}
		
	/**
	 * Each call both advances and draws the current screen. A loading state changes state within
	 * the call, so the new screen first appears on the following paint.
	 */
	public final void paint(Graphics g){
		if(!paused){
			// frameCounter runs 0 to 1000 and wraps; every tenth value bumps game.clock.ticks, so
			// that clock moves once per ten unpaused frames.
			if(frameCounter < 1000){frameCounter++;}else{frameCounter = 0;}
			if(frameCounter % 10 == 0){
				game.clock.ticks++;
			}
			
			g.setColor(0, 0, 0);
			// Clears a fixed 240 by 320 area whatever the actual screen size.
			g.fillRect(0, 0, 240, 320);

			switch(state){
				case 0:
					switch(menuMode){
					case 1:
							// The course background is a column of six image strips. Each strip is
							// a right-anchored and a left-anchored image meeting at width/2 -
							// scrollX, and the column repeats four times at gapBetweenPylons (676
							// px) intervals. A strip is drawn only while its top edge, after
							// subtracting scrollY, lies between -height and height.
							for(int i = 0; i < 4; i++){
								if(0-scrollY+i * gapBetweenPylons > -height && 0-scrollY+(i * gapBetweenPylons) < height){
									g.drawImage(backgroundImage, width / 2 - scrollX, 0-scrollY+(i * gapBetweenPylons), 24);
									g.drawImage(background2, width / 2 - scrollX, 0-scrollY+(i * gapBetweenPylons), 20);
								}
								if(backgroundImage.getHeight()-scrollY+(i * gapBetweenPylons) > -height && backgroundImage.getHeight()-scrollY+(i * gapBetweenPylons) < height){
									g.drawImage(background3, width / 2 - scrollX, backgroundImage.getHeight()-scrollY+(i * gapBetweenPylons), 24);
									g.drawImage(background4, width / 2 - scrollX, backgroundImage.getHeight()-scrollY+(i * gapBetweenPylons), 20);
								}
								if(backgroundImage.getHeight() + background3.getHeight()-scrollY+(i * gapBetweenPylons) > -height && backgroundImage.getHeight() + background3.getHeight()-scrollY+(i * gapBetweenPylons) < height){
									g.drawImage(background5, width / 2 - scrollX, backgroundImage.getHeight() + background3.getHeight()-scrollY+(i * gapBetweenPylons), 24);
									g.drawImage(this.background6, width / 2 - scrollX, backgroundImage.getHeight() + background3.getHeight()-scrollY+(i * gapBetweenPylons), 20);
								}
								if(backgroundImage.getHeight() + background3.getHeight() + background5.getHeight()-scrollY+(i * gapBetweenPylons) > -height && backgroundImage.getHeight() + background3.getHeight() + background5.getHeight()-scrollY+(i * gapBetweenPylons) < height){
									g.drawImage(background7, width / 2 - scrollX, backgroundImage.getHeight() + background3.getHeight() + background5.getHeight()-scrollY+(i * gapBetweenPylons), 24);
									g.drawImage(background8, width / 2 - scrollX, backgroundImage.getHeight() + background3.getHeight() + background5.getHeight()-scrollY+(i * gapBetweenPylons), 20);
								}
								if(backgroundImage.getHeight() + background3.getHeight() + background5.getHeight() + background7.getHeight()-scrollY+(i * gapBetweenPylons) > -height && backgroundImage.getHeight() + background3.getHeight() + background5.getHeight() + background7.getHeight()-scrollY+(i * gapBetweenPylons) < height){
									g.drawImage(background9, width / 2 - scrollX, backgroundImage.getHeight() + background3.getHeight() + background5.getHeight() + background7.getHeight()-scrollY+(i * gapBetweenPylons), 24);
									g.drawImage(background10, width / 2 - scrollX, backgroundImage.getHeight() + background3.getHeight() + background5.getHeight() + background7.getHeight()-scrollY+(i * gapBetweenPylons), 20);
								}
								if(backgroundImage.getHeight() + background3.getHeight() + background5.getHeight() + background7.getHeight() + background9.getHeight()-scrollY+(i * gapBetweenPylons) > -height && backgroundImage.getHeight() + background3.getHeight() + background5.getHeight() + background7.getHeight() + background9.getHeight()-scrollY+(i * gapBetweenPylons) < height){
									g.drawImage(background11, width / 2 - scrollX, backgroundImage.getHeight() + background3.getHeight() + background5.getHeight() + background7.getHeight() + background9.getHeight()-scrollY+(i * gapBetweenPylons), 24);
									g.drawImage(background12, width / 2 - scrollX, backgroundImage.getHeight() + background3.getHeight() + background5.getHeight() + background7.getHeight() + background9.getHeight()-scrollY+(i * gapBetweenPylons), 20);
								}
							}
							// Course x becomes screen x by subtracting scrollX and the course's
							// left margin (backgroundImage width minus half the screen). The gate
							// centre is 29 px further right. The left post is drawn left-anchored
							// offset px left of that centre, and the right post right-anchored
							// offset px to its right, so the two posts span 2*offset px.
							for(int i = 0; i < pylonXs.length; i++){
								if(pylonYs[i]-scrollY>0-checkpointImage.getHeight()&&pylonYs[i]-scrollY<height){
								g.drawImage(checkpointImage, pylonXs[i] - scrollX - (backgroundImage.getWidth() - width / 2),  pylonYs[i]-scrollY, 20);
								g.drawImage(checkpointImage2, pylonXs[i] - scrollX - (backgroundImage.getWidth() - width / 2) + 29 -pylonOffsets[i],  pylonYs[i]-scrollY-1, 20);
								g.drawImage(checkpointImage2, pylonXs[i] - scrollX - (backgroundImage.getWidth() - width / 2) + 29+pylonOffsets[i],  pylonYs[i]-scrollY-1, 24);
								}
							}
							
							// Start line: ten start tiles side by side from startLineX, drawn only
							// while startLineY is on screen.
							for(int i = 0; i < 10; ++i){
								if(startLineY - scrollY > 0 - startImage.getHeight() && startLineY - scrollY < height){
									g.drawImage(startImage, startLineX -scrollX - (backgroundImage.getWidth()-width / 2) + i * startImage.getWidth(), startLineY - scrollY, 20);
								}
							}

							for(int i = 0; i< cloudXs.length; ++i){
								if(cloudYs[i]-scrollY >- height && cloudYs[i]-scrollY < height){
									g.drawImage(cloudImage, cloudXs[i] - scrollX, cloudYs[i] - scrollY, 20);
									g.drawImage(cloudImage, cloudX2s[i] - scrollX, cloudY2s[i] - scrollY, 20);
								}

								// Once past the instruction and round boxes (phase above 0), each
								// cloud of both layers drifts right by 2 to 6 px per frame. A
								// cloud wraps to just off the left edge after passing the combined
								// width of the first two background images.
								if(phase > 0){
									cloudXs[i] = (cloudXs[i] < backgroundImage.getWidth() + background2.getWidth() ? cloudXs[i] + (2 + Math.abs(random.nextInt() % 5)) : -cloudImage.getWidth());
									cloudX2s[i] = (cloudX2s[i] < backgroundImage.getWidth() + background2.getWidth() ? cloudX2s[i] + (2 + Math.abs(random.nextInt() % 5)) : -cloudImage.getWidth());
								}
							}
						  // planeState picks the sprite and what happens next. 8 and 2 fly
						  // straight down and up. 84/86 and 24/26 are one-frame bank poses that
						  // lead to the held turns 844/866 and 244/266 while planeFlip is 1, or
						  // back to straight flight when it is 0. 100 is the turn at the bottom of
						  // the course.
						  switch(planeState){

							case 2:
								drawUpShadow(g);
								drawUpSmoke(g);
								g.drawImage(planeUpImage, planeX, planeYPos + verticalOffset, 17);
							break;

							case 8:
								drawDownShadow(g);
								drawDownSmoke(g);
								g.drawImage(planeDownImage, planeX, planeYPos + verticalOffset, 17);
							break;

							// A bank pose lasts one frame: after a key release planeFlip is 0 and
							// the plane straightens; with the key held planeFlip stays 1 and the
							// sliding turn begins.
							case 24:
								drawUpShadow(g);
								drawUpSmoke(g);
								g.drawImage(planeUpLeft[0], planeX, planeYPos + verticalOffset, 17);
								switch(planeFlip){
									case 0:
										planeState = 2;
									break;
									case 1:
										planeState = 244;
									break;
								}
							break;
							case 26:
								drawUpShadow(g);
								drawUpSmoke(g);
								g.drawImage(planeUpRight[0], planeX, planeYPos + verticalOffset, 17);
								switch(planeFlip){
									case 0:
										planeState = 2;
									break;
									case 1:
										planeState = 266;
									break;
								}
							break;
							case 84:
								drawDownShadow(g);
								drawDownSmoke(g);
								g.drawImage(planeDownLeft[0], planeX, planeYPos+verticalOffset, 17);
								switch(planeFlip){
									case 0:
										planeState = 8;
									break;
									case 1:
										planeState = 844;
									break;
								}
							break;

							case 86:
								drawDownShadow(g);
								drawDownSmoke(g);
								g.drawImage(planeDownRight[0], planeX, planeYPos+verticalOffset, 17);
								switch(planeFlip){
									case 0:
										planeState = 8;
									break;
									case 1:
										planeState = 866;
									break;
								}
							break;

							case 100:
								// turn-around animation at the end of the course
								if(planeFrame <= 7){
									g.drawImage(turnFrames[planeFrame], planeX, planeYPos + verticalOffset, 17);
								}

								// Frames 0 to 6 each advance by one per paint, and the first two
								// also push the plane 2 px down. After frame 7 has been shown, the
								// return leg starts at speed 4 with the flame and smoke reset.
								// planeState 24 with planeFlip 0 shows one bank frame and then
								// drops to the straight upward state 2.
								if(planeFrame < 7){
									if(planeFrame < 2){
										planeYPos += 2;
									}
									planeFrame++;
								}else{
									planeFlip = 0;
									fireState = 0;
									fireFrame = 0;
									smokeFrame = 0;
									speed = 4;
									phase = 4;
									planeState = 24;
								}
							break;

							// Held turns shift the plane or the view every frame through moveLeft
							// or moveRight until the key is released.
							case 244:
								drawUpShadow(g);
								drawUpSmoke(g);
								g.drawImage(planeUpLeft[1], planeX, planeYPos + verticalOffset, 17);
								moveLeft();
							break;

							case 266:
								drawUpShadow(g);
								drawUpSmoke(g);
								g.drawImage(planeUpRight[0], planeX, planeYPos + verticalOffset, 17);
								moveRight();
							break;

							case 844:
								drawDownShadow(g);
								drawDownSmoke(g);
								g.drawImage(planeDownLeft[1], planeX, planeYPos+verticalOffset, 17);
								moveLeft();
							break;

							case 866:
								drawDownShadow(g);
								drawDownSmoke(g);
								g.drawImage(planeDownRight[0], planeX, planeYPos+verticalOffset, 17);
								moveRight();
							break;
	    			}

					// Time-trial stages: -1 instructions, 0 round and qualifying box, 1 approach
					// to the start line, 2 downward run, 3 turn, 4 return run, 5 finish. Key 5
					// advances -1 and 0 by hand and ends 5 early.
					switch(phase){

					// The instruction box stays up until key 5 moves to phase 0.
					case -1:
						g.setColor(255, 255, 255);
						g.fillRect(5, 9, width - 10, 100);
						g.setColor(0,0,0);
						g.fillRect(7, 11, width - 14, 96);
						game.mainCanvas.textLines = new String[] { "Navigate through", "the pylons and", "complete the",
							"course in the", "minumum time.", "Press 5 for an", "extra burst of", "turbo speed."};
						game.mainCanvas.pageDraw(g, game.mainCanvas.textLines, width / 2, 17, 8, 10, 1);
					break;
					case 0:
						g.setColor(255, 255, 255);
						g.fillRect(5, 9, width - 10, 90);
						g.setColor(0,0,0);
						g.fillRect(7, 11, width - 14, 86);

						g.setColor(106,20,20);
						g.fillRect(7, 11, width - 14, 30);

						game.writer.setStyle(1);
						game.writer.draw(g, "Round " + round, game.screenWidth / 2, 23, 17);

						game.writer.setStyle(1);
						// Shows qualifyLimit seconds as minutes:seconds followed by a fixed 99.
						// Example: 75 gives 75/60 = 1 minute and 75 - 60 = 15 seconds, so
						// "01:15:99". 65 takes the zero-padding branch and gives "01:05:99", and 8
						// gives "00:08:99".
						if(qualifyLimit < 60){
							if(qualifyLimit < 10){
								game.writer.draw(g, "Qualifying Time", game.screenWidth / 2, 59, 17);
								game.writer.draw(g, "00:0" + qualifyLimit + ":" + "99", game.screenWidth / 2, 71, 17);
							}else{
								game.writer.draw(g, "Qualifying Time", game.screenWidth / 2, 59, 17);
								game.writer.draw(g, "00:" + qualifyLimit + ":" + "99", game.screenWidth / 2, 71, 17);
							}
						}else{
							if(qualifyLimit - ((qualifyLimit / 60) * 60) < 10){
								game.writer.draw(g, "Qualifying Time", game.screenWidth / 2, 59, 17);
								game.writer.draw(g, "0" + (qualifyLimit / 60) + ":0" + (qualifyLimit -  ((qualifyLimit / 60) * 60)) + ":" + "99", game.screenWidth / 2, 71, 17);
							}else{
								game.writer.draw(g, "Qualifying Time", game.screenWidth / 2, 59, 17);
								game.writer.draw(g, "0" + (qualifyLimit / 60) + ":" + (qualifyLimit -  ((qualifyLimit / 60) * 60)) + ":" + "99", game.screenWidth / 2, 71, 17);
							}
						}

					break;

					case 1:
						g.drawImage(startBanner, width / 2, (height / 2) - 15, 3);
						// The plane moves down the screen until it reaches the top quarter, after
						// which scrollY moves the course instead. Phase 2 starts once the next
						// step would reach the start line's screen position.
						if(((planeYPos + verticalOffset) + speed) < startLineY -  scrollY){
							if(((planeYPos + verticalOffset) + speed) < height / 4){
								planeYPos += speed;
							}else{
								scrollY += speed;
							}
						}else{
							phase = 2;
						}
					break;
					case 2:
						// The two hundredths digits are random on every running frame, so they
						// flicker rather than count.
						timeDigit1 = Math.abs(random.nextInt()%10);
						timeDigit2 = Math.abs(random.nextInt()%10);
						
						// Only gates on screen are hit-tested. A hit marks slot i as passed (1)
						// just once and lights the pass lamp; slots 0 to 24 belong to the downward
						// run.
						for(int i = 0; i < pylonXs.length; i++){
							if(pylonYs[i]-scrollY>0-checkpointImage.getHeight()&&pylonYs[i]-scrollY<height){
								hit = planeHitsPylon(planeDownImage, checkpointImage2, planeX, (planeYPos + verticalOffset), pylonXs[i] - scrollX - (backgroundImage.getWidth() - width / 2) + 29 -pylonOffsets[i]+2,  pylonYs[i]-scrollY-1, pylonOffsets[i]-4);
								if(hit && pylonPassed[i] ==0){
									pylonPassed[i]=1;
									mark = 0;
									markAt=1;
								}								
							}
							// a missed pylon costs 4 seconds
							if(pylonPassed[i] ==0&&(planeYPos + verticalOffset)>pylonYs[i]-scrollY-1+checkpointImage2.getHeight()){
								// An unjudged gate counts as missed once the plane's top is below
								// the gate's bottom edge; setting -1 means the penalty and the
								// miss lamp happen only once per gate.
								pylonPassed[i]=-1;
								mark = 0;
								markAt=-1;
								mistakes++;
								raceTime += 4;
							}
						}
						
						// Movement on the way down: the plane descends to the top quarter, then
						// the view scrolls until scrollY would pass 4*676 - height, the end of the
						// four background repeats. After that the plane moves down the screen
						// again. With pylonYs[24] = 2600 the run ends once the plane passes height
						// - 104 plus three pylon heights, which starts the turn (phase 3,
						// planeState 100).
						if(((planeYPos + verticalOffset) + speed) < height / 4){
								planeYPos += speed;
						}else{
							if(scrollY + speed < (gapBetweenPylons * 4) - height){
								scrollY += speed;
							}else{
								if((planeYPos + verticalOffset) < height - ((gapBetweenPylons * 4) - pylonYs[24])+checkpointImage.getHeight()*3){
									planeYPos += speed;
								}else{
									phase = 3;
									planeState = 100;
								}
							}
						}
					break;
					case 3:
						timeDigit1 = Math.abs(random.nextInt()%10);
						timeDigit2 = Math.abs(random.nextInt()%10);
					break;
					case 4:
						timeDigit1 = Math.abs(random.nextInt()%10);
						timeDigit2 = Math.abs(random.nextInt()%10);
						
						// The return run reuses the same 25 gates but records them in slot 49 - i,
						// so gate 0 maps to slot 49 and gate 24 to slot 25. Each gate is therefore
						// judged again on the way up.
						for(int i = 0; i < pylonXs.length; i++){
							if(pylonYs[i]-scrollY>0-checkpointImage.getHeight()&&pylonYs[i]-scrollY<height){
								hit = planeHitsPylon(planeUpImage, checkpointImage2, planeX, (planeYPos + verticalOffset), pylonXs[i] - scrollX - (backgroundImage.getWidth() - width / 2) + 29 -pylonOffsets[i]+2,  pylonYs[i]-scrollY-1, pylonOffsets[i]-4);
								if(hit && pylonPassed[49-i] ==0){
									pylonPassed[49-i]=1;
									mark = 0;
									markAt=1;
								}								
							}
							// Going up, an unjudged gate counts as missed once the plane's bottom
							// edge is above the gate's top, costing the same 4 units.
							if(pylonPassed[49-i] ==0&&((planeYPos + verticalOffset)+planeUpImage.getHeight())<pylonYs[i]-scrollY-1){
								pylonPassed[49-i]=-1;
								mark = 0;
								markAt=-1;
								mistakes++;
								raceTime += 4;
							}
						}

						// Mirror of the downward movement: the plane climbs to three quarters of
						// the height, the view then scrolls back to 0, and the plane climbs past
						// the start line, where phase 5 begins.
						if(((planeYPos + verticalOffset) + speed) > height * 3 / 4){
							planeYPos -= speed;
						}else{
							if(scrollY - speed > 0){
								scrollY -= speed;
							}else{
								if((planeYPos + verticalOffset) > startLineY + startImage.getHeight()){
									planeYPos -= speed;
								}else{
									planeYPos -= speed;
									phase = 5;
								}
							}
						}
					break;
					case 5:
						game.writer.setStyle(1);
						game.writer.draw(g, "Finished", game.screenWidth / 2, game.screenHeight / 2, 17);
						
						// The plane keeps climbing until it is fully off the top of the screen;
						// only then is the round scored and state 2011 set to load the scorecard.
						if((planeYPos + verticalOffset) + planeDownImage.getHeight() > 0){
							planeYPos -= speed;
						}else{
							
							// Score rule: (qualifyLimit - raceTime) * 1150 when within the limit.
							// Example: limit 60 and time 52 give 8 * 1150 = 9200, added to
							// totalScore. A time over the limit scores nothing.
							if(qualifyLimit >= raceTime){
								levelScore = (qualifyLimit - raceTime) * 1150;
								totalScore = levelScore + totalScore;
							}
							state = 2011;
						}
					break;

					}

					g.drawImage(lightImages[0], 0, 0, 20);

					// The clock and the pass/miss lamps run only in phases 2 to 4. raceTime gains
					// one unit every tenth frame, and animCounter wraps at 10000.
					if(phase < 2 || phase > 4){}else{
						if(animCounter <10000){animCounter++;}else{animCounter = 0;}
						if(animCounter%10==0){
							raceTime++;
						}
						
						// A lamp stays lit for 16 frames while mark counts 0 to 15; then markAt
						// returns to 0 and nothing extra is drawn.
						switch(markAt){
							case -1:
								g.drawImage(lightImages[2], 3, 1, 20);
								if(mark<15){
									mark++;
								}else{
									markAt=0;
									mark=0;
								}
							break;
							case 1:
								g.drawImage(lightImages[1], 13, 1, 20);
								if(mark<15){
									mark++;
								}else{
									markAt=0;
									mark=0;
								}
							break;
						}
					}
					
					// Panel anchored bottom-left at the screen's bottom edge; the running time
					// uses digitImagesB and the qualifying limit digitImagesA.
					g.drawImage(panelImage, 0, height, 36);
					drawRaceTime(g, 70, 148);
					drawQualifyTime(g, 0, 148);
					
				break;

				case 2:
					// Race scenery scrolls horizontally: the clouds by cloudScroll and the ground
					// layers by groundScroll + startScroll. In these loops a tile is drawn only
					// when its left edge lies within one screen width on either side.
					g.setColor(102, 204, 255);
					g.fillRect(0, 0, width, height);
					for(int i = 0; i < width/skyImage.getWidth() + 1; i++){
						g.drawImage(skyImage, 0 + (skyImage.getWidth() * i), 0, 20);
					}

					for(int i = 0; i < (raceLength / width) + 2; i++){
						if(0 + cloudScroll + (i *width) > -width && 0 + cloudScroll + (i *width) < width){
							g.drawImage(cloud3Image, 134 + cloudScroll + (i *width), 49, 20);
							g.drawImage(cloud2Image, 19 + cloudScroll + (i *width), 34, 20);
							g.drawImage(cloud3Image, 86 + cloudScroll + (i *width), 20, 20);
							g.drawImage(cloud1Image, 108 + cloudScroll + (i *width), 13, 20);
						}
					}

					for(int i = 0; i < (raceLength / background2.getWidth()) + 3; i++){
						if(0 + (groundScroll + startScroll) + (i *background2.getWidth()) > -width && 0 + (groundScroll + startScroll) + (i *background2.getWidth()) < width){
							g.drawImage(background2, 0 + (groundScroll + startScroll) + (i *background2.getWidth()), height - 30, 36);
						}
					}

					// A group of three ground images repeats every pylonPeriod (180) px; this loop
					// draws every repeat without an on-screen check.
					for(int i = 0; i < (raceLength / pylonPeriod) + 3; i++){
						g.drawImage(background3, 0 + (groundScroll + startScroll) + (i * pylonPeriod), height - 30, 36);
						g.drawImage(background4, 0 + (groundScroll + startScroll) + background3.getWidth() + 2 + (i * pylonPeriod), height - 30, 36);
						g.drawImage(background5, 0 + (groundScroll + startScroll) + background3.getWidth() + 2 + background4.getWidth() + 2 + (i * pylonPeriod), height - 30, 36);
					}

					for(int i = 0; i < (raceLength / backgroundImage.getWidth()) + 3; i++){
						if(0 + (groundScroll + startScroll) + (i * backgroundImage.getWidth()) > -width && 0 + (groundScroll + startScroll) + (i * backgroundImage.getWidth()) < width){
							g.drawImage(backgroundImage, 0 + (groundScroll + startScroll) + (i * backgroundImage.getWidth()), height - 20, 36);
						}
					}

					// Nine pylon pairs stand at each tenth of raceLength (250 px steps for 2500)
					// plus 138 px, and their two posts bob in opposite directions by pylonBob. The
					// tenth position draws a column of three start tiles at raceLength instead,
					// which is the finish line.
					for(int i = 0; i < 10; i++){
						if(i >= 0){
							if(i < 9){
		   						g.drawImage(checkpointImage, (raceLength / 10) * (i + 1) + groundScroll + startScroll - 5 + 138, (height - 37) - pylonBob, 20);
								g.drawImage(checkpointImage, (raceLength / 10) * (i + 1) + groundScroll + startScroll + 5 + 138, ((height - 37) + 4) + pylonBob, 20);
							}else{
								for(int j = 0; j < 3; j++){
									g.drawImage(startImage, raceLength + groundScroll + startScroll - (startImage.getWidth() / 2) + 138, height - 20 - 13 + (j * startImage.getHeight()), 20);
								}
							}
						}
					}

					// Race stages: -1 passes straight to 0, 0 is the countdown, 1 the race, 2 the
					// photo finish, 3 the ranking and 4 the payout; key 5 advances 2, 3 and 4.
					switch(phase){

					case -1:

						phase = 0;
					break;

					case 0:
						// During the countdown the planes stay at racerXs 0 and only bob.
						for(int i = 0; i < oddsNumerators.length; i++){
							g.drawImage(planeImages[i], racerXs[i], racerYs[i] + racerBob[i], 6);
						}

						// Each racer picks a new direction on every countdown frame: 1 rises
						// toward 3, 2 falls toward -3 and 0 holds.
						for(int i = 0; i < bobDirections.length; i++){
							bobDirections[i] = Math.abs(random.nextInt() % 3);
						}

						for(int i = 0; i < racerBob.length; i++){
							switch(bobDirections[i]){
								case 1:
									if(racerBob[i] < 3){
										racerBob[i]++;
									}
								break;
								case 2:
									if(racerBob[i] > -3){
										racerBob[i]--;
									}
								break;
							}
						}

						// pylonBob bounces between 0 and 2; on the frame that flips the direction
						// it does not move.
						switch(pylonBobDir){
							case 0:
								if(pylonBob < 2){
									pylonBob++;
								}else{
									pylonBobDir = 1;
								}
							break;

							case 1:
								if(pylonBob > 0){
									pylonBob--;
								}else{
									pylonBobDir = 0;
								}
							break;
						}

						// Each racer trails smoke puffs to its left, right-anchored behind the
						// plane, each showing its own entry of smokeFrames so the trail shimmers;
						// the nearest puff uses smokeFrame.
						for(int i = 0; i < planeImages.length; i++){
							g.drawImage(smokeImages[smokeFrames[0]], racerXs[i]-10 - 6, racerYs[i] + racerBob[i], 10);
							g.drawImage(smokeImages[smokeFrames[1]], racerXs[i]-10 - 12, racerYs[i] + racerBob[i], 10);
							g.drawImage(smokeImages[smokeFrames[2]], racerXs[i]-10 - 18, racerYs[i] + racerBob[i], 10);
							g.drawImage(smokeImages[smokeFrames[3]], racerXs[i]-10 - 24, racerYs[i] + racerBob[i], 10);
							g.drawImage(smokeImages[smokeFrames[4]], racerXs[i]-10 - 30, racerYs[i] + racerBob[i], 10);
							g.drawImage(smokeImages[smokeFrames[5]], racerXs[i]-10 - 36, racerYs[i] + racerBob[i], 10);
							g.drawImage(smokeImages[smokeFrames[6]], racerXs[i]-10 - 42, racerYs[i] + racerBob[i], 10);
							g.drawImage(smokeImages[smokeFrames[7]], racerXs[i]-10 - 48, racerYs[i] + racerBob[i], 10);
							g.drawImage(smokeImages[smokeFrames[8]], racerXs[i]-10 - 5, racerYs[i] + racerBob[i], 10);
							g.drawImage(smokeImages[smokeFrames[9]], racerXs[i]-10 - 60, racerYs[i] + racerBob[i], 10);
							g.drawImage(smokeImages[smokeFrames[10]], racerXs[i]-10 - 66, racerYs[i] + racerBob[i], 10);
							g.drawImage(smokeImages[smokeFrame], racerXs[i]-10, racerYs[i] + racerBob[i], 10);
						}

						// Every puff frame cycles 0 to 5; the offsets set by resetRound keep
						// neighbouring puffs out of step.
						for(int i = 0; i < smokeFrames.length; i++){
							if(smokeFrames[i] < 5){smokeFrames[i] = smokeFrames[i] + 1;}else{smokeFrames[i] = 0;}
						}

						if(smokeFrame < 5){smokeFrame++;}else{smokeFrame = 0;}
						if(animCounter <10000){animCounter++;}else{animCounter = 0;}
						// countdown before the start
						g.drawImage(digitImagesB[raceTime], width / 2, height / 2, 3);

						// assignStartSpeeds must run before phase 1. moveRacers adds racerSpeeds,
						// which is otherwise still 0.
						if(raceTime>=3){assignStartSpeeds(); phase = 1; animCounter = 0;}
						// raceTime acts as the countdown index here and rises every 15 frames
						// until 3. digitImagesB therefore shows images 0, 1, 2 and 3 in turn:
						// frame 45 reaches 3, and frame 46 draws image 3 once and starts the race.
						if(animCounter%15==0 && raceTime<3){raceTime++;}

						// An arrow marks every racer with a stake, drawn just right of its sprite.
						for(int i = 0; i < oddsNumerators.length; i++){
							if(stakes[i]>0){
								g.drawImage(arrowImage, racerXs[i]+planeImages[0].getWidth()+5, racerYs[i] + racerBob[i], 6);
							}
						}

						// The ground slides 3 px and the clouds 1 px per countdown frame. The
						// countdown lasts 46 frames, so startScroll ends at -138, which the +138
						// in the pylon and finish positions cancels.
						startScroll-=3;
						cloudScroll--;
					break;

					case 1:
						// finishState 0 is racing, 1 freezes the positions into finishXs, and 2
						// sorts them one pass per frame. From 1 on the planes stop, because
						// moveRacers runs only in state 0.
						switch(finishState){
							case 0:
								moveRacers(g);
								switch(pylonBobDir){
									case 0:
										if(pylonBob < 2){
											pylonBob++;
										}else{
											pylonBobDir = 1;
										}
									break;
		
									case 1:
										if(pylonBob > 0){
											pylonBob--;
										}else{
											pylonBobDir = 0;
										}
									break;
								}
		
								for(int i = 0; i < planeImages.length; i++){
									g.drawImage(smokeImages[smokeFrames[0]], racerXs[i]-10 - 6, racerYs[i] + racerBob[i], 10);
									g.drawImage(smokeImages[smokeFrames[1]], racerXs[i]-10 - 12, racerYs[i] + racerBob[i], 10);
									g.drawImage(smokeImages[smokeFrames[2]], racerXs[i]-10 - 18, racerYs[i] + racerBob[i], 10);
									g.drawImage(smokeImages[smokeFrames[3]], racerXs[i]-10 - 24, racerYs[i] + racerBob[i], 10);
									g.drawImage(smokeImages[smokeFrames[4]], racerXs[i]-10 - 30, racerYs[i] + racerBob[i], 10);
									g.drawImage(smokeImages[smokeFrames[5]], racerXs[i]-10 - 36, racerYs[i] + racerBob[i], 10);
									g.drawImage(smokeImages[smokeFrames[6]], racerXs[i]-10 - 42, racerYs[i] + racerBob[i], 10);
									g.drawImage(smokeImages[smokeFrames[7]], racerXs[i]-10 - 48, racerYs[i] + racerBob[i], 10);
									g.drawImage(smokeImages[smokeFrames[8]], racerXs[i]-10 - 5, racerYs[i] + racerBob[i], 10);
									g.drawImage(smokeImages[smokeFrames[9]], racerXs[i]-10 - 60, racerYs[i] + racerBob[i], 10);
									g.drawImage(smokeImages[smokeFrames[10]], racerXs[i]-10 - 66, racerYs[i] + racerBob[i], 10);
									g.drawImage(smokeImages[smokeFrame], racerXs[i]-10, racerYs[i] + racerBob[i], 10);
								}
		
								for(int i = 0; i < smokeFrames.length; i++){
									if(smokeFrames[i] < 5){smokeFrames[i] = smokeFrames[i] + 1;}else{smokeFrames[i] = 0;}
								}
		
								if(smokeFrame < 5){smokeFrame++;}else{smokeFrame = 0;}
								// the race ends when a plane reaches the finish line
								for(int i = 0; i < racerXs.length; i++){
									// The finish x is the left edge of the finish tiles plus one
									// tile width; planes are left-anchored, so racerXs is their
									// left edge.
									hit = imageOverlaps(planeImages[0], racerXs[i], racerYs[i] + racerBob[i], raceLength + groundScroll + startScroll + 138 + startImage.getWidth(), 0);
									if(hit){
										finishState = 1;
									}
								}
							break;

							case 1:
								// Copies every racer's x into finishXs, still indexed by racer,
								// and moves to sorting after the last one.
								for(int i = 0; i < ranking.length; i++){
									g.drawImage(planeImages[i], racerXs[i], racerYs[i] + racerBob[i], 6);

									finishXs[i] = racerXs[i];

									if(i == ranking.length - 1){
										finishState = 2;
									}
								}
								
								for(int i = 0; i < planeImages.length; i++){
									g.drawImage(smokeImages[smokeFrames[0]], racerXs[i]-10 - 6, racerYs[i] + racerBob[i], 10);
									g.drawImage(smokeImages[smokeFrames[1]], racerXs[i]-10 - 12, racerYs[i] + racerBob[i], 10);
									g.drawImage(smokeImages[smokeFrames[2]], racerXs[i]-10 - 18, racerYs[i] + racerBob[i], 10);
									g.drawImage(smokeImages[smokeFrames[3]], racerXs[i]-10 - 24, racerYs[i] + racerBob[i], 10);
									g.drawImage(smokeImages[smokeFrames[4]], racerXs[i]-10 - 30, racerYs[i] + racerBob[i], 10);
									g.drawImage(smokeImages[smokeFrames[5]], racerXs[i]-10 - 36, racerYs[i] + racerBob[i], 10);
									g.drawImage(smokeImages[smokeFrames[6]], racerXs[i]-10 - 42, racerYs[i] + racerBob[i], 10);
									g.drawImage(smokeImages[smokeFrames[7]], racerXs[i]-10 - 48, racerYs[i] + racerBob[i], 10);
									g.drawImage(smokeImages[smokeFrames[8]], racerXs[i]-10 - 5, racerYs[i] + racerBob[i], 10);
									g.drawImage(smokeImages[smokeFrames[9]], racerXs[i]-10 - 60, racerYs[i] + racerBob[i], 10);
									g.drawImage(smokeImages[smokeFrames[10]], racerXs[i]-10 - 66, racerYs[i] + racerBob[i], 10);
									g.drawImage(smokeImages[smokeFrame], racerXs[i]-10, racerYs[i] + racerBob[i], 10);
								}
							break;

							case 2:
								for(int i = 0; i < ranking.length; i++){
									g.drawImage(planeImages[i], racerXs[i], racerYs[i] + racerBob[i], 6);
								}
								
								for(int i = 0; i < planeImages.length; i++){
									g.drawImage(smokeImages[smokeFrames[0]], racerXs[i]-10 - 6, racerYs[i] + racerBob[i], 10);
									g.drawImage(smokeImages[smokeFrames[1]], racerXs[i]-10 - 12, racerYs[i] + racerBob[i], 10);
									g.drawImage(smokeImages[smokeFrames[2]], racerXs[i]-10 - 18, racerYs[i] + racerBob[i], 10);
									g.drawImage(smokeImages[smokeFrames[3]], racerXs[i]-10 - 24, racerYs[i] + racerBob[i], 10);
									g.drawImage(smokeImages[smokeFrames[4]], racerXs[i]-10 - 30, racerYs[i] + racerBob[i], 10);
									g.drawImage(smokeImages[smokeFrames[5]], racerXs[i]-10 - 36, racerYs[i] + racerBob[i], 10);
									g.drawImage(smokeImages[smokeFrames[6]], racerXs[i]-10 - 42, racerYs[i] + racerBob[i], 10);
									g.drawImage(smokeImages[smokeFrames[7]], racerXs[i]-10 - 48, racerYs[i] + racerBob[i], 10);
									g.drawImage(smokeImages[smokeFrames[8]], racerXs[i]-10 - 5, racerYs[i] + racerBob[i], 10);
									g.drawImage(smokeImages[smokeFrames[9]], racerXs[i]-10 - 60, racerYs[i] + racerBob[i], 10);
									g.drawImage(smokeImages[smokeFrames[10]], racerXs[i]-10 - 66, racerYs[i] + racerBob[i], 10);
									g.drawImage(smokeImages[smokeFrame], racerXs[i]-10, racerYs[i] + racerBob[i], 10);
								}
								// Called once per frame until a pass makes no swap; that pass sets
								// phase 2.
								sortRanking();
							break;
						}
					break;

					case 2:
						drawPhotoFinish(g);
					break;
					}
					
					// The progress panel is skipped during the photo finish.
					if(phase != 2){
						g.drawImage(panelImage, 0, height, 36);
						
						g.setColor(0, 0, 0);
						g.drawLine(4, (height - 24) + 12 - 9, 4, (height - 24) + 12 + 9);
						g.drawLine(16, (height - 24) + 12 - 9, 16, (height - 24) + 12 + 9);
						g.drawLine(28, (height - 24) + 12 - 9, 28, (height - 24) + 12 + 9);
						g.drawLine(40, (height - 24) + 12 - 9, 40, (height - 24) + 12 + 9);
						g.drawLine(52, (height - 24) + 12 - 9, 52, (height - 24) + 12 + 9);
						g.drawLine(64, (height - 24) + 12 - 9, 64, (height - 24) + 12 + 9);
						g.drawLine(76, (height - 24) + 12 - 9, 76, (height - 24) + 12 + 9);
						g.drawLine(88, (height - 24) + 12 - 9, 88, (height - 24) + 12 + 9);
						g.drawLine(100, (height - 24) + 12 - 9, 100, (height - 24) + 12 + 9);
						g.drawLine(112, (height - 24) + 12 - 9, 112, (height - 24) + 12 + 9);
						g.drawLine(124, (height - 24) + 12 - 9, 124, (height - 24) + 12 + 9);

						g.setColor(0,0,0);
						g.drawLine(4, (height - 24) + 12 - 6, 124, (height - 24) + 12 - 6);
						g.drawLine(4, (height - 24) + 12 - 3, 124, (height - 24) + 12 - 3);
						g.drawLine(4, (height - 24) + 12 + 3, 124, (height - 24) + 12 + 3);
						g.drawLine(4, (height - 24) + 12 + 6, 124, (height - 24) + 12 + 6);
						g.drawLine(4, (height - 24) + 12, 124, (height - 24) + 12);

						g.setColor(255, 51, 0);
						// Dot x is 5, plus the ground travelled scaled to a 120 px bar, plus the
						// racer's own barOffsets. Example: once groundScroll reaches -1250, the
						// shared part is 1250*120/2500 = 60 px.
						g.fillRect(5 - ((groundScroll * 120) / raceLength) + barOffsets[0], (height - 24) + 12 - 9, 3, 3);
						g.setColor(51, 51, 153);
						g.fillRect(5 - ((groundScroll * 120) / raceLength) + barOffsets[1], (height - 24) + 12 - 6, 3, 3);
						g.setColor(0, 0, 0);
						g.fillRect(5 - ((groundScroll * 120) / raceLength) + barOffsets[2], (height - 24) + 12 - 3, 3, 3);
						g.setColor(51, 204, 4);
						g.fillRect(5 - ((groundScroll * 120) / raceLength) + barOffsets[3], (height - 24) + 12, 3, 3);
						g.setColor(255, 0, 204);
						g.fillRect(5 - ((groundScroll * 120) / raceLength) + barOffsets[4], (height - 24) + 12 + 3, 3, 3);
						g.setColor(255, 204, 0);
						g.fillRect(5 - ((groundScroll * 120) / raceLength) + barOffsets[5], (height - 24) + 12 + 6, 3, 3);
					}

					// In phases 3 and 4 the race switch above draws nothing, so these tables sit
					// over the scenery and the progress panel.
					switch(phase){
						case 3:
							g.setColor(255, 255, 255);
							g.fillRect(2, 0, width - 4, 127);

							g.setColor(106,20,20);
							g.fillRect(3, 1, width - 6, 29);
							g.setColor(109, 109, 109);
							g.fillRect(3, 30, width - 6, 16);
							g.setColor(0,0,0);
							g.fillRect(3, 46, width - 6, 16);
							g.setColor(109, 109, 109);
							g.fillRect(3, 62, width - 6, 16);
							g.setColor(0,0,0);
							g.fillRect(3, 78, width - 6, 16);
							g.setColor(109, 109, 109);
							g.fillRect(3, 94, width - 6, 16);
							g.setColor(0,0,0);
							g.fillRect(3, 110, width - 6, 16);

							g.setFont(game.font);
							game.writer.setStyle(1);
							game.writer.draw(g, "RANKING", width / 2, 13, 17);

							// Row k names the racer in place k+1 with its 1-based number and marks
							// it with an arrow if it carries a stake.
							for(int i = 0; i < ranking.length; i++){
								game.writer.setStyle(1);
								game.writer.draw(g, "" + (i + 1) + ": " + "No" + (ranking[i] + 1) + " " + pilotNames[ranking[i]], 5, 30 + (i * 16) + 4, 20);

								if(stakes[ranking[i]]>0){
									g.drawImage(arrowImage, width-4, 30 + (i * 16) + 4, 24);
								}
							}
						break;

						case 4:
							g.setColor(255, 255, 255);
							g.fillRect(2, 0, width - 4, 95);

							g.setColor(106,20,20);
							g.fillRect(3, 1, width - 6, 29);
							g.setColor(109, 109, 109);
							g.fillRect(3, 30, width - 6, 16);
							g.setColor(0,0,0);
							g.fillRect(3, 46, width - 6, 16);
							g.setColor(109, 109, 109);
							g.fillRect(3, 62, width - 6, 16);
							g.setColor(0,0,0);
							g.fillRect(3, 78, width - 6, 16);

							g.setFont(game.font);
							game.writer.setStyle(1);
							game.writer.draw(g, "RESULT", width / 2, 13, 17);
							game.writer.setStyle(1);
							// The stake and return shown are the winner's; returns already include
							// the stake, and both are 0 for an unstaked winner.
							game.writer.draw(g, "Winner is No" + (ranking[0] + 1), width / 2, 34, 17);
							game.writer.draw(g, "Name: " + pilotNames[ranking[0]], width / 2, 50, 17);
							game.writer.draw(g, "Your stake: " + stakes[ranking[0]], width / 2, 66, 17);
							game.writer.draw(g, "Your Return: " + returns[ranking[0]], width / 2, 82, 17);
						break;
					}

				break;
				}
			break;

			case 1:
				// Time is raceTime minus the 4-unit penalty per miss, Penalty is mistakes*4 and
				// Total is raceTime. Example: raceTime 70 with 2 misses shows 01:02, 00:08:00 and
				// 01:10. The two times end with the random hundredths left from the last running
				// frame.
				g.drawImage(backgroundImage, 0, 0, 20);
				game.writer.setStyle(1);
				game.writer.draw(g, "SCORECARD", game.screenWidth / 2, 15, 17);

				game.writer.setStyle(1);
				game.writer.draw(g, "Time:", (game.screenWidth / 2) - 55, 35, 20);
				if((raceTime - (mistakes * 4))<60){
					if((raceTime - (mistakes * 4))<10){
						game.writer.draw(g, "00:0" + (raceTime - (mistakes * 4))+":" + timeDigit1+""+timeDigit2, (game.screenWidth / 2) + 10, 35, 20);
					}else{
						game.writer.draw(g, "00:" +(raceTime - (mistakes * 4))+":" + timeDigit1+""+timeDigit2, (game.screenWidth / 2) + 10, 35, 20);
					}
				}else{
					if((raceTime - (mistakes * 4)) - ((raceTime - (mistakes * 4))/60*60)<10){
						game.writer.draw(g, "0" + (raceTime - (mistakes * 4))/60+":0"+ ((raceTime - (mistakes * 4))-((raceTime - (mistakes * 4))/60*60))+":" + timeDigit1+""+timeDigit2, (game.screenWidth / 2) + 10, 35, 20);
					}else{
						game.writer.draw(g, "0" + (raceTime - (mistakes * 4))/60+":"+ ((raceTime - (mistakes * 4))-((raceTime - (mistakes * 4))/60*60))+":" + timeDigit1+""+timeDigit2, (game.screenWidth / 2) + 10, 35, 20);
					}
				}
				game.writer.draw(g, "Missed:", (game.screenWidth / 2) - 55, 45, 20);
				game.writer.draw(g, ""+mistakes, (game.screenWidth / 2) + 10, 45, 20);
				game.writer.draw(g, "Penalty:", (game.screenWidth / 2) - 55, 55, 20);
				if(mistakes*4<60){
					if(mistakes*4<10){
						game.writer.draw(g, "00:0"+(mistakes*4)+":"+"00", (game.screenWidth / 2) + 10, 55, 20);
					}else{
						game.writer.draw(g, "00:"+(mistakes*4)+":"+"00", (game.screenWidth / 2) + 10, 55, 20);
					}
				}else{
					if(mistakes*4-(mistakes*4/60*60)<10){
						game.writer.draw(g, "0"+(mistakes*4/60)+":0"+(mistakes*4-(mistakes*4/60*60))+":"+"00", (game.screenWidth / 2) + 10, 55, 20);
					}else{
						game.writer.draw(g, "0"+(mistakes*4/60)+":"+(mistakes*4-(mistakes*4/60*60))+":"+"00", (game.screenWidth / 2) + 10, 55, 20);
					}
				}
				game.writer.draw(g, "Total Time:",(game.screenWidth / 2) - 55, 65, 20);
				if(raceTime<60){
					if(raceTime<10){
						game.writer.draw(g, "00:0"+raceTime+":" + timeDigit1+""+timeDigit2, (game.screenWidth / 2) + 10, 65, 20);
					}else{
						game.writer.draw(g, "00:"+raceTime+":" + timeDigit1+""+timeDigit2, (game.screenWidth / 2) + 10, 65, 20);
					}
				}else{
					if(raceTime-(raceTime/60*60)<10){
						game.writer.draw(g, "0"+(raceTime/60)+":0"+(raceTime-(raceTime/60*60))+":" + timeDigit1+""+timeDigit2, (game.screenWidth / 2) + 10, 65, 20);
					}else{
						game.writer.draw(g, "0"+(raceTime/60)+":"+(raceTime-(raceTime/60*60))+":" + timeDigit1+""+timeDigit2, (game.screenWidth / 2) + 10, 65, 20);
					}
				}
				game.writer.draw(g, "Level Score:",(game.screenWidth / 2) - 55, 75, 20);
				game.writer.draw(g, ""+levelScore, (game.screenWidth / 2) + 10, 75, 20);
				game.writer.draw(g, "Total Score:",(game.screenWidth / 2) - 55, 85, 20);
				game.writer.draw(g, ""+totalScore, (game.screenWidth / 2) + 10, 85, 20);

				game.writer.setStyle(2);
				// Qualifying compares the total including penalties; it is the same test that
				// scored the round and that key 5 uses to choose the next round.
				if(qualifyLimit >= raceTime){
					game.writer.draw(g, "You have qualified", width / 2, 100, 17);
					game.writer.draw(g, "for the next round", width / 2, 110, 17);
				}else{
					game.writer.draw(g, "You are disqualified.", width / 2, 100, 17);
					game.writer.draw(g, "Game Over", width / 2, 110, 17);
				}
			break;

			// Loading step for the menus, run inside paint: mode 1 loads the chooser art and moves
			// to 221, and mode 2 resets the whole betting round and moves to 222.
			case 22:
				clearImages();

				switch(menuMode){
					case 1:
		    			try{
	    					backgroundImage = Image.createImage("/menubg.png");
	    					// Three chooser sprites, so pilotIndex cycles 0 to 2 in the chooser.
	    					planeImages = new Image[3];
	    					for(int i = 0; i < planeImages.length; ++i){
		    					planeImages[i] = Image.createImage("/sp" + i + ".png");
		    				}
		    			}
		    			catch(Exception ex){System.out.println("Error in image loading" + ex);}

		    			for(int i = 0; i < nameScroll.length; ++i){nameScroll[i] = 0;}
		    			state = 221;
					break;
					case 2:
						clearImages();

						// Clears every per-racer array and restores ranking to the identity before
						// new odds are drawn.
						for(int i = 0; i < stakes.length; ++i){stakes[i] = 0; returns[i] = 0; oddsNumerators[i] = 0; oddsDenominators[i] = 0; racerXs[i] = 0; bobDirections[i] = 0; racerBob[i] = 0; finishXs[i] = 0; barOffsets[i] = 0; racerSpeeds[i] = 0; oddsRolls[i] = 0; slowRolls[i] = 0; previousSpeeds[i] = 0; ranking[i] = i;}

						totalStake = 0;
						maxReturn = 0;
						noticeRising = 1;
						noticeOffset = 0;
						noticeTimer = 0;
						hintClosing = false;

						resetRound();

						setupBets();

						// The balance carries over from game.mainCanvas.lastScore when that is
						// above 10. Otherwise both are set to 500, and betPanelState 0 shows the
						// intro text until key 5 is pressed.
						if(game.mainCanvas.lastScore > 10){
							if(totalScore != game.mainCanvas.lastScore){
								totalScore = game.mainCanvas.lastScore;
							}
						}else{
							game.mainCanvas.lastScore = 500;
							totalScore =500;
							betPanelState = 0;
						}

						state = 222;
					break;
				}
			break;

			case 221:
				g.setColor(0, 0, 0);
				g.fillRect(0, 0, width, height);
				g.setColor(102, 102, 102);
				g.fillRect(0, 15, width, 38);
				g.setColor(255, 255, 255);
				g.fillRect(0, height - 10, width, 10);
				game.writer.setStyle(1);
				game.writer.draw(g, "CHOOSE RACER", game.screenWidth / 2, 0, 17);

				// slide animation towards the next racer
				switch(chooseState){
					case 0:
						g.drawImage(planeImages[pilotIndex], 11, 15, 20);
					break;
					// Frames 1 to 4 slide the current sprite right by a quarter of the width per
					// frame, while the next sprite (pilotIndex + 1, wrapping after 2) follows from
					// one screen to the left. At frame 4 pilotIndex advances and the slide stops.
					case 1:
						g.drawImage(planeImages[pilotIndex], 11 + width / 4, 15, 20);
						g.drawImage(planeImages[pilotIndex < 2 ? pilotIndex + 1 : 0], 11 + width / 4 - width, 15, 20);
						chooseState = 2;
					break;
					case 2:
						g.drawImage(planeImages[pilotIndex], 11 + width / 2, 15, 20);
						g.drawImage(planeImages[pilotIndex < 2 ? pilotIndex + 1 : 0], 11 + width / 2 - width, 15, 20);
						chooseState = 3;
					break;
					case 3:
						g.drawImage(planeImages[pilotIndex], 11 + width * 3 / 4, 15, 20);
						g.drawImage(planeImages[pilotIndex < 2 ? pilotIndex + 1 : 0], 11 + width * 3 / 4 - width, 15, 20);
						chooseState = 4;
					break;
					case 4:
						g.drawImage(planeImages[pilotIndex], 11 + width, 15, 20);
						g.drawImage(planeImages[pilotIndex < 2 ? pilotIndex + 1 : 0], 11 + width - width, 15, 20);
						if(pilotIndex < 2){pilotIndex++;}else{pilotIndex = 0;}
						chooseState = 0;
					break;
				}

				game.writer.setStyle(1);
				// The loop bound is planeLabels.length, which is the row count (6), so columns 0
				// to 5 of the selected row are drawn, 9 px apart, with captions right-aligned and
				// values left-aligned at the centre.
				for(int i = 0; i < planeLabels.length; i++){
					game.writer.draw(g, planeLabels[pilotIndex][i], game.screenWidth / 2 - 2, 60 + 9 * i, 24);
					game.writer.draw(g, pilotDetails[pilotIndex][i], game.screenWidth / 2 + 2, 60 + 9 * i, 20);
				}
				game.writer.setStyle(0);
				game.writer.draw(g, "Select(*)", 2, height, 36);
				game.writer.draw(g, "Next(#)", width - 2, height, 40);
			break;

			// Betting table layout: a balance header, three columns whose headings depend on
			// sortMode, one 10 px row per pilot starting at y 35, then the totals and soft-key
			// labels.
			case 222:
				g.setFont(game.font);
				g.setColor(168, 168, 168);
				g.fillRect(0, 0, width, height);

				g.setColor(255, 255, 255);
				g.fillRect(1, 2, width - 2, 12);
				game.writer.setStyle(0);
				game.writer.draw(g, "Balance: $" + totalScore, width - 3, 4, 24);

				g.setColor(0, 0, 0);
				g.fillRect(1, 18, width - 2, 12);

				g.setColor(0, 0, 0);
				g.fillRect(1, 33, width - 2, height - 5);

				g.setColor(255, 255, 234);
				g.fillRect(2, 35, width - 4, height - 34);

				g.setColor(255,255,255);
				// sortMode 0 shows Name, Odds and Stake; sortMode 1 drops the name and adds
				// Return. Keys 4 and 6 toggle it.
				if(sortMode == 0){game.writer.setStyle(1); game.writer.draw(g, "Name", 15, 20, 20); game.writer.draw(g, "Odds", 52, 20, 20); game.writer.draw(g, "Stake", 88, 20, 20);}else{game.writer.setStyle(1); game.writer.draw(g, "Odds", 15, 20, 20); game.writer.draw(g, "Stake", 52, 20, 20); game.writer.draw(g, "Return", 88, 20, 20);}

				game.writer.setStyle(1);
				game.writer.draw(g, "<", 0, 20, 20);
				game.writer.draw(g, ">", width, 20, 24);

				g.setColor(242,248,241);
				g.fillRect(11, 35, 40, 60);

				// Colour swatches per row, in the same order and colours as the dots on the race
				// progress bar.
				g.setColor(255, 51, 0);
				g.fillRect(2, 34, 9, 10);
				g.setColor(51, 51, 153);
				g.fillRect(2, 44, 9, 10);
				g.setColor(0, 0, 0);
				g.fillRect(2, 54, 9, 10);
				g.setColor(51, 204, 4);
				g.fillRect(2, 64, 9, 10);
				g.setColor(255, 0, 204);
				g.fillRect(2, 74, 9, 10);
				g.setColor(255, 204, 0);
				g.fillRect(2, 84, 9, 10);

				g.setColor(0,0,0);
				// Browse mode: the selected row gets a highlight bar, and in sortMode 0 a name
				// that scrolls inside the clipped name column.
				if(!stakeMode){
					for(int i = 0; i < pilotNames.length; i++){
						if(i==sel){
							g.setColor(0, 211, 255);
							g.fillRect(11, 35 + (i * 10), width - 13, 9);
							g.setColor(255, 255, 255);
							game.writer.setStyle(1);
							game.writer.draw(g, "" + (i + 1), 3, 36 + (i * 10), 20);
							g.setColor(0, 0, 0);
							game.writer.setStyle(0);
							if(sortMode == 0){
								// the selected pilot's name scrolls inside its column
								g.setClip(12, 36, 40, 60);
								game.writer.draw(g, pilotNames[i], 52-nameScroll[i], 36 + (i * 10), 20);
								// Each pilot has its own scroll length (55 to 75 px) before the
								// name jumps back to x 52; any key that moves the selection resets
								// every scroll to 0.
								switch(i){
									case 0:
										if(nameScroll[i]<60){nameScroll[i]++;}
										else{
											nameScroll[i]=0;
										}
									break;
									case 1:
										if(nameScroll[i]<65){nameScroll[i]++;}
										else{
											nameScroll[i]=0;
										}
									break;
									case 2:
										if(nameScroll[i]<60){nameScroll[i]++;}
									else{
											nameScroll[i]=0;
										}
									break;
									case 3:
										if(nameScroll[i]<65){nameScroll[i]++;}
										else{
											nameScroll[i]=0;
										}
									break;
									case 4:
										if(nameScroll[i]<55){nameScroll[i]++;}
										else{
											nameScroll[i]=0;
										}
									break;
									case 5:
										if(nameScroll[i]<75){nameScroll[i]++;}
										else{
											nameScroll[i]=0;
										}
									break;
								}
								// The clip returns to the fixed 240 by 320 area after each clipped
								// name so the other columns draw in full.
								g.setClip(0, 0, 240, 320);
								game.writer.draw(g, "" + oddsTexts[i], 53, 36 + (i * 10), 20);
								game.writer.draw(g, "" + stakes[i], 90, 36 + (i * 10), 20);
							}else{
								game.writer.draw(g, oddsTexts[i], 12, 36 + (i * 10), 20);
								game.writer.draw(g, "" + stakes[i], 53, 36 + (i * 10), 20);
								game.writer.draw(g, "" + returns[i], 90, 36 + (i * 10), 20);
							}
						}else{
							g.setColor(255, 255, 255);
							game.writer.setStyle(1);
							game.writer.draw(g, "" + (i + 1), 3, 36 + (i * 10), 20);
							g.setColor(0, 0, 0);
							game.writer.setStyle(0);
							if(sortMode == 0){
								g.setClip(12, 36, 40, 60);
								game.writer.draw(g, pilotNames[i], 12, 36 + (i * 10), 20);
								g.setClip(0, 0, 240, 320);
								game.writer.draw(g, "" + oddsTexts[i], 53, 36 + (i * 10), 20);
								game.writer.draw(g, "" + stakes[i], 90, 36 + (i * 10), 20);
							}else{
								game.writer.draw(g, oddsTexts[i], 12, 36 + (i * 10), 20);
								game.writer.draw(g, "" + stakes[i], 53, 36 + (i * 10), 20);
								game.writer.draw(g, "" + returns[i], 90, 36 + (i * 10), 20);
							}
						}

						g.fillRect(2, 44 + (i * 10), width - 4, 1);
					}
				}else{
					// Stake mode: the selected row's stake cell is boxed in green. A marker
					// appears above it while the balance is positive and below it while the stake
					// is positive, which are the cases where keys 2 and 8 change the stake.
					for(int i = 0; i < pilotNames.length; i++){
						if(i==sel){
							g.setColor(0, 211, 255);
							g.fillRect(11, 35 + (i * 10), width - 13, 9);
							g.setColor(255, 255, 255);
							game.writer.setStyle(1);
							game.writer.draw(g, "" + (i + 1), 3, 36 + (i * 10), 20);
							if(sortMode == 0){
								g.setColor(0, 211, 255);
								g.fillRect(11, 35 + (i * 10), width - 13, 9);
								g.setColor(0, 255, 0);
								g.fillRect(89, 35 + (i * 10), 37, 9);

								g.setColor(0, 0, 0);
								game.writer.setStyle(0);
								g.setClip(12, 36, 40, 60);
								game.writer.draw(g, pilotNames[i], 12, 36 + (i * 10), 20);
								g.setClip(0, 0, 240, 320);
								game.writer.draw(g, "" + oddsTexts[i], 53, 36 + (i * 10), 20);
								game.writer.draw(g, "" + stakes[i], 90, 36 + (i * 10), 20);
								if(stakes[i]>0){
									game.writer.setStyle(0);
									game.writer.draw(g, "}", 121, 40 + (i * 10), 17);
								}

								if(totalScore>0){
									game.writer.setStyle(0);
									game.writer.draw(g, "{", 121, 32 + (i * 10), 17);
								}
							}else{
								g.setColor(0, 211, 255);
								g.fillRect(11, 35 + (i * 10), width - 13, 9);
								g.setColor(0, 255, 0);
								g.fillRect(51, 35 + (i * 10), 37, 9);
								g.setColor(0, 0, 0);
								game.writer.setStyle(0);
								game.writer.draw(g, oddsTexts[i], 12, 36 + (i * 10), 20);
								game.writer.draw(g, "" + stakes[i], 53, 36 + (i * 10), 20);
								game.writer.draw(g, "" + returns[i], 90, 36 + (i * 10), 20);

								if(stakes[i]>0){
									game.writer.setStyle(0);
									game.writer.draw(g, "}", 83, 40 + (i * 10), 17);
								}

								if(totalScore>0){
									game.writer.setStyle(0);
									game.writer.draw(g, "{", 83, 32 + (i * 10), 17);
								}
							}
						}else{
							g.setColor(255, 255, 255);
							game.writer.setStyle(1);
							game.writer.draw(g, "" + (i + 1), 3, 36 + (i * 10), 20);
							g.setColor(0, 0, 0);
							game.writer.setStyle(0);
							if(sortMode == 0){
								g.setClip(12, 36, 40, 60);
								game.writer.draw(g, pilotNames[i], 12, 36 + (i * 10), 20);
								g.setClip(0, 0, 240, 320);
								game.writer.draw(g, "" + oddsTexts[i], 53, 36 + (i * 10), 20);
								game.writer.draw(g, "" + stakes[i], 90, 36 + (i * 10), 20);
							}else{
								game.writer.draw(g, oddsTexts[i], 12, 36 + (i * 10), 20);
								game.writer.draw(g, "" + stakes[i], 53, 36 + (i * 10), 20);
								game.writer.draw(g, "" + returns[i], 90, 36 + (i * 10), 20);
							}
						}
						g.fillRect(2, 44 + (i * 10), width - 4, 1);
					}
				}

				g.setColor(0,0,0);
				g.fillRect(51, 34, 1, 61);
				g.fillRect(88, 34, 1, 61);

				g.setColor(11, 90, 36);
				game.writer.setStyle(0);
				game.writer.draw(g, "Total Stake", 2, 97, 20);
				game.writer.draw(g, "Max Return", width / 2, 97, 20);
				game.writer.draw(g, "$" + totalStake, 2, 107, 20);
				game.writer.draw(g, "$" + maxReturn, width / 2, 107, 20);

				g.setColor(0,0,0);
				g.fillRect(0, height - 10, width, height);
				game.writer.setStyle(1);
				game.writer.draw(g, "Bet(#)", width - 2, height, 40);
				game.writer.draw(g, "Save(*)", 2, height, 36);

				// With the panel active, the overlays stack in a fixed order: minimum-bet box,
				// affirm box, pilot history, and the hint strip on top.
				if(betPanelState == 1){
					if(minBetNotice > 0){
						drawMinBetBox(g);
					}

					if(affirmNotice > 0){
						drawAffirmBox(g);
					}

					if(historyPanel > 0){
						drawPilotPanel(g);
					}

					if(hintStrip > 0){
						drawNoticeStrip(g);
					}
				}else{
					g.setColor(255,255,255);
					g.fillRect(2, 4, width - 4, 120);
					g.setColor(0,0,0);
					g.fillRect(3, 6, width - 6, 116);

					game.mainCanvas.textLines = new String[] { "Race for glory and", "reward at the Air", "Racing championships.",
						"Study the pilots,", "their history and the", "odds to bet on the",
						"winners and collect", "more virtual cash", "than any other punter.", "Watch out, here come", "the planes" };
					game.mainCanvas.pageDraw(g, game.mainCanvas.textLines, width / 2, 9, 11, 10, 1);
				}

			break;

			// Loads the scorecard background and switches to state 1 in the same call.
			case 2011:
				clearImages();

				try{
	    			backgroundImage = Image.createImage("/menubg.png");
	    		}
	    		catch(Exception ex){System.out.println("Error in image loading" + ex);}
				state = 1;
			break;

			// Loads the time-trial set for the chosen plane, scatters the second cloud layer
			// again, resets the round and enters play at phase -1; play is first drawn on the
			// following paint.
			case 2210:
					clearImages();

	    			try{
    					backgroundImage = Image.createImage("/bg1.png");
						background2 = Image.createImage("/bg2.png");
						background3 = Image.createImage("/bg3.png");
						background4 = Image.createImage("/bg4.png");
						background5 = Image.createImage("/bg5.png");
						this.background6 = Image.createImage("/bg6.png");
						background7 = Image.createImage("/bg7.png");
						background8 = Image.createImage("/bg8.png");
						background8 = Image.createImage("/bg8.png");
						background9 = Image.createImage("/bg9.png");
						background10 = Image.createImage("/bg10.png");
						background11 = Image.createImage("/bg11.png");
						background12 = Image.createImage("/bg12.png");
						startBanner = Image.createImage("/start3.png");
						checkpointImage = Image.createImage("/checkpoint1.png");
						checkpointImage2 = Image.createImage("/checkpoint2.png");
						startImage = Image.createImage("/start.png");
						shadowDown = Image.createImage("/shadowd.png");
						shadowUp = Image.createImage("/shadowu.png");
						cloudImage = Image.createImage("/cloud.png");
						panelImage = Image.createImage("/panel1.png");
						this.digitImagesA = new Image[11];
		    			this.digitImagesB = new Image[11];

						for(int i = 0; i < digitImagesA.length; ++i){
							digitImagesA[i] = Image.createImage("/q" + i + ".png");
							digitImagesB[i] = Image.createImage("/t" + i + ".png");
						}

						turnFrames = new Image[8];
						for(int i = 0; i < turnFrames.length; ++i){
							turnFrames[i] = Image.createImage("/" + pilotIndex + "planeb" + (i + 1) + ".png");
						}

						lightImages = new Image[3];
						for(int i = 0; i < lightImages.length; ++i){
							lightImages[i] = Image.createImage("/light" + i + ".png");
						}

						planeDownImage = Image.createImage("/" + pilotIndex +  "planed.png");
						planeUpImage = Image.createImage("/" + pilotIndex +  "planeu.png");
						planeDownLeft = new Image[2];
		    			planeDownRight = new Image[2];
		    			planeUpLeft = new Image[2];
		    			planeUpRight = new Image[2];
		    			fireImages = new Image[10];
						smokeImages = new Image[6];

						for(int i = 0; i < fireImages.length; ++i){
							fireImages[i] = Image.createImage("/fire" + i + ".png");
						}

						for(int i = 0; i < smokeImages.length; ++i){
							smokeImages[i] = Image.createImage("/smoke" + i + ".png");
						}

						for(int i = 0; i < planeDownLeft.length; ++i){
							planeDownLeft[i] = Image.createImage("/" + pilotIndex + "planedl" + (i + 1) + ".png");
							planeDownRight[i] = Image.createImage("/" + pilotIndex + "planedr" + (i + 1) + ".png");
							planeUpLeft[i] = Image.createImage("/" + pilotIndex + "planeul" + (i + 1) + ".png");
							planeUpRight[i] = Image.createImage("/" + pilotIndex + "planeur" + (i + 1) + ".png");
						}
	    		}
	    		catch(Exception ex){System.out.println("Error in image loading" + ex);}


	    		// Clouds restart 40 px left of their base x, and the second layer gets a random x
	    		// from 0 to 282. Its y lies halfway to the next cloud row, except for the last two
	    		// entries, which get a random y from 0 to 2703 inside the four course repeats.
	    		for(int i = 0; i < cloudXs.length; ++i){
					cloudXs[i] = cloudBaseXs[i] - 40;
					cloudX2s[i] = Math.abs(random.nextInt() % 283);

					cloudY2s[i] = (i < cloudXs.length - 1 - 1 ? cloudYs[i] + ((cloudYs[i + 1] - cloudYs[i]) / 2) : Math.abs(random.nextInt() % (gapBetweenPylons * 4)));
				}

				resetRound();
				state = 0;
			break;

			// Loads the race set and starts play at phase -1.
			case 2220:
					clearImages();

	    			try{
	    				planeImages = new Image[6];
	    				digitImagesB = new Image[4];

						for(int i = 0; i < planeImages.length; ++i){
							planeImages[i] = Image.createImage("/p" + (i + 1) + "0.png");
						}

						for(int i = 0; i < digitImagesB.length; ++i){
							digitImagesB[i] = Image.createImage("/start" + i + ".png");
						}

						smokeImages = new Image[6];
						for(int i = 0; i < smokeImages.length; ++i){
							smokeImages[i] = Image.createImage("/smoke" + i + ".png");
						}

						backgroundImage = Image.createImage("/bbg1.png");
						background2 = Image.createImage("/bbg2.png");
						background3 = Image.createImage("/bbg3.png");
						background4 = Image.createImage("/bbg4.png");
						background5 = Image.createImage("/bbg5.png");
						startImage = Image.createImage("/start.png");
						arrowImage = Image.createImage("/arl.png");
						skyImage = Image.createImage("/sky.png");
						panelImage = Image.createImage("/panel2.png");
						cloud1Image = Image.createImage("/cloud1.png");
						cloud2Image = Image.createImage("/cloud2.png");
						cloud3Image = Image.createImage("/cloud3.png");
						checkpointImage = Image.createImage("/checkpoint3.png");
	    		}
	    		catch(Exception ex){System.out.println("Error in image loading" + ex);}

				resetRound();
				state = 0;
			break;
		}
	}else{
		g.setColor(0, 0, 0);
		g.fillRect(0, (height / 2) - 15, width, 15);
		game.writer.setStyle(1);
		game.writer.draw(g, "PAUSED", game.screenWidth / 2, (game.screenHeight / 2) - 15 + 4, 17);
	}

		// After every frame, paused or not, anything right of x 128 or below y 128 (within these
		// rectangles) is painted black, leaving only the top-left 128 by 128 area visible.
		g.setColor(0, 0, 0);
		g.fillRect(0, 128, 176, 100);
		g.fillRect(128, 0, 100, 208);
	}

	/**
	 * Presses only change fields, and the next paint acts on them. Each negative key code is
	 * handled together with a digit, # or * key, and most branches do nothing while paused.
	 */
	public final void keyPressed(int keyCode){
		switch(keyCode){
			case -7:
			case KEY_POUND:
				// Key # toggles pause during play and starts the chooser slide when idle. On the
				// betting table it starts the race when something is staked, toggles the
				// minimum-bet box when nothing is, or toggles the affirm box while still in stake
				// mode.
				switch(state){
					case 0:
						// Repaints at once so the pause band shows; # again resumes, and
						// loadImages also clears the flag when the canvas is shown.
						paused = !paused;
						repaint();
					break;
					case 221:
						if(chooseState == 0){chooseState = 1;}
					break;
					case 222:
						if(betPanelState == 1){
							if(!stakeMode && totalStake > 0){
								// Stakes were already taken from totalScore as they were placed,
								// so lastScore keeps the balance left after betting.
								game.mainCanvas.lastScore = totalScore;
								game.sound.play();
								state = 2220;
							}else if(!stakeMode && totalStake == 0){
								if(minBetNotice == 1){minBetNotice = 0;}else{minBetNotice = 1;}
							}

							// While stakes are being edited, the race cannot start: the affirm box
							// toggles instead and the stake total is not yet summed.
							if(stakeMode){
								if(affirmNotice == 1){affirmNotice = 0;}else{affirmNotice = 1;}
							}

							if(historyPanel == 1){historyPanel = 0;}
						}
					break;
				}
			break;

			// Key * leaves play for the main canvas, confirms the chosen plane in the chooser, or
			// hands the betting screen to restartRace.
			case -6:
			case KEY_STAR:
				if(!paused){
					switch(state){
						case 0:
							AirRacing.state = 15;
							game.display.setCurrent(game.mainCanvas);
						break;
						case 221:
							if(chooseState == 0){
								state = 2210;
							}
						break;
						case 222:
							if(betPanelState == 1 && minBetNotice == 0){
								restartRace();
							}
						break;
					}
				}
			break;

			// Key 5 steps the current mode's phase, boosts the time-trial plane, leaves the
			// scorecard, or drives stake mode on the betting table.
			case -5:
			case KEY_NUM5:
				if(!paused){
					switch(state){
						case 0:
							switch(menuMode){

							case 1:
								switch(phase){
								case -1:
									phase = 0;
								break;
								case 0:
									phase = 1;
								break;
								case 2:
									// Boost: the plane shifts 3 px in its direction of travel and
									// speed doubles from 4 to 8 until the key is released.
									verticalOffset = 3;
									speed *= 2;
								break;
								case 4:
									verticalOffset = -3;
									speed *= 2;
								break;
								case 5:
									if(qualifyLimit >= raceTime){
										levelScore = (qualifyLimit - raceTime) * 1150;
										totalScore = levelScore + totalScore;
									}
									state = 2011;
								break;}
							break;

							case 2:
								switch(phase){

									case -1:
										phase = 0;
									break;

									case 2:
										phase  = 3;
									break;

									case 3:
										// Confirming the ranking records the race: raceCount
										// grows, the winner gains a win and the runner-up a second
										// place.
										raceCount++;

										winsWon[ranking[0]] = winsWon[ranking[0]] + 1;
										secondsWon[ranking[1]] = secondsWon[ranking[1]] + 1;

										phase = 4;
									break;

									case 4:
										// Payout adds the winner's return, stake included, to the
										// balance; an unstaked winner adds 0. Example: 20 on odds
										// 7/2 returns 7*20/2 + 20 = 90.
										totalScore+=returns[ranking[0]];
										game.mainCanvas.lastScore = totalScore;

									    saveRecord();

										// A balance above 10 leads to another betting round
										// through state 22; otherwise control returns to the menu.
										if(totalScore>10){resetRound(); state = 22;}else{returnToMenu();}
									break;
								}
							break;
						}
						break;

						case 1:
							// A qualifying round raises the round number, cuts the limit by 5 and
							// reloads the course; a failed one goes to goToResults.
							if(raceTime <= qualifyLimit){
								round++;

								qualifyLimit -= 5;

								state = 2210;
							}else{
								goToResults();
							}
						break;

						case 222:
							if(betPanelState == 1){
								for(int i = 0; i < nameScroll.length; ++i){nameScroll[i] = 0;}
								// With no box open, key 5 toggles stake mode. On leaving it, all
								// six stakes are totalled and the return is recomputed for the
								// selected row only. With a box open, the key closes the
								// minimum-bet and affirm boxes instead.
								if(minBetNotice == 0 && affirmNotice == 0 && historyPanel == 0){
									if(!stakeMode){
										stakeMode = true;
									}else{
										totalStake = stakes[0] + stakes[1] + stakes[2] + stakes[3] + stakes[4] + stakes[5];
										updateReturn();
										stakeMode = false;
									}
								}else{
									minBetNotice = 0;
									affirmNotice = 0;
								}
							}else{
								betPanelState = 1;
							}
						break;
					}
				}
			break;

			case -4:
			case KEY_NUM6:
				if(!paused){
					switch(state){
						case 0:
							switch(phase){
								case 2:
									// A right turn starts only from straight flight (planeFlip 0),
									// picking the downward or upward bank pose for the current
									// leg.
									if(planeFlip == 0){
										planeFlip = 1;

										planeState = 86;
									}
								break;
								case 4:
									if(planeFlip == 0){
										planeFlip = 1;

										planeState = 26;
									}
								break;
							}
						break;
						case 222:
							if(betPanelState == 1){
								if(sortMode == 0){sortMode = 1;}else{sortMode = 0;}
							}
						break;
					}
				}
			break;

			case -3:
			case KEY_NUM4:
				if(!paused){
					switch(state){
						case 0:
							switch(menuMode){
								case 1:
									switch(phase){
										case 2:
											if(planeFlip == 0){
												planeFlip = 1;

												planeState = 84;
											}
										break;
										case 4:
											if(planeFlip == 0){
												planeFlip = 1;

												planeState = 24;
											}
										break;
									}
								break;
							}
						break;
						case 222:
							if(betPanelState == 1){
								if(sortMode == 0){sortMode = 1;}else{sortMode = 0;}
							}
						break;
					}
				}
			break;

			case -2:
			case KEY_NUM8:
				if(!paused){
					switch(state){
						case 222:
							if(betPanelState == 1 && minBetNotice == 0 && affirmNotice == 0 && historyPanel == 0){
								for(int i = 0; i < nameScroll.length; ++i){nameScroll[i] = 0;}
								if(!stakeMode){
									// Selection moves down and wraps from the last pilot to 0.
									sel = sel >= pilotNames.length - 1 ? 0 : sel + 1;
								}else{
									// In stake mode key 8 moves 10 from the selected stake back to
									// the balance, only while that stake is above 0.
									if(stakeMode && stakes[sel] > 0){
										totalScore+=10;
										stakes[sel] -= 10;
									}
								}
							}
						break;
					}
				}
			break;

			case -1:
			case KEY_NUM2:
				if(!paused){
					switch(state){
						case 222:
							if(betPanelState == 1 && minBetNotice == 0 && affirmNotice == 0 && historyPanel == 0){
								for(int i = 0; i < nameScroll.length; ++i){nameScroll[i] = 0;}
								if(!stakeMode){
									// Selection moves up and wraps from 0 to the last row (0 + 5).
									sel = sel <= 0 ? sel + (pilotNames.length - 1) : sel - 1;
								}else{
									// Key 2 moves 10 from the balance into the selected stake
									// while the balance is above 0.
									if(stakeMode && totalScore > 0){
										totalScore-=10;
										stakes[sel] += 10;
									}
								}
							}
						break;
					}
				}
			break;

			// Key 0 opens or closes the pilot history panel and restarts its text scroll; unlike
			// the other keys it is not blocked by pause.
			case KEY_NUM0:
				switch(state){
					case 222:
						if(betPanelState == 1){
							historyScroll = 0;
							for(int i = 0; i < nameScroll.length; ++i){nameScroll[i] = 0;}
							if(historyPanel == 0){historyPanel = 1;}else{historyPanel = 0;}
						}
					break;
				}
			break;
		}
	}

	/**
	 * Releasing 5 ends the boost, and releasing 4 or 6 clears planeFlip and shows one more bank
	 * frame, after which the plane flies straight.
	 */
	public final void keyReleased(int keyCode){
		switch(keyCode){
			case -5:
			case KEY_NUM5:
				if(!paused){
					switch(state){
						case 0:
							switch(menuMode){
								case 1:
									switch(phase){
										case 2:
										case 4:
											// Returning to offset 0 is also what makes the flame
											// play backwards and hand over to smoke.
											verticalOffset = 0;
											speed = 4;
										break;
									}
								break;
							}
						break;
					}
				}
			break;

			case -4:
			case KEY_NUM6:
				if(!paused){
					switch(state){
						case 0:
							switch(phase){
								case 2:
									if(planeFlip == 1){
										planeFlip = 0;

										planeState = 86;
									}
								break;
								case 4:
									if(planeFlip == 1){
										planeFlip = 0;

										planeState = 26;
									}
								break;
							}
						break;
					}
				}
			break;

			case -3:
			case KEY_NUM4:
				if(!paused){
					switch(state){
						case 0:
							switch(phase){
								case 2:
									if(planeFlip == 1){
										planeFlip = 0;

										planeState = 84;
									}
								break;
								case 4:
									if(planeFlip == 1){
										planeFlip = 0;

										planeState = 24;
									}
								break;
							}
						break;
					}
				}
			break;
		}
	}
		
	/**
	 * Used after a payout that leaves the balance at 10 or below.
	 */
	private void returnToMenu(){				
		AirRacing.state = 17;
	    game.display.setCurrent(game.mainCanvas);
	}
	
	/**
	 * Reached from the betting table's * key once the panel is active and no minimum-bet box is
	 * open.
	 */
	private void restartRace(){		
		AirRacing.state = 18;
	    game.display.setCurrent(game.mainCanvas);
	}

	/**
	 * Draws raceTime as MM:SS:hh from digitImagesB, with 9 px per digit and 3 px gaps around the
	 * separator images at +18 and +39. Example: raceTime 75 gives minutes 1 and seconds 15, drawn
	 * as 0 1, 1 5, then timeDigit1 and timeDigit2.
	 */
	private void drawRaceTime(Graphics g, int x1, int y1){
		int minutes = raceTime / 60;
		int seconds = raceTime - (minutes * 60);

		g.drawImage(digitImagesB[10], x1 + 9 + 9, y1 + 1, 20);
		g.drawImage(digitImagesB[10], x1 + 9+ 9 + 3 + 9 + 9, y1 +1, 20);
		if(minutes < 10){
			g.drawImage(digitImagesB[0], x1, y1, 20);
			g.drawImage(digitImagesB[minutes], x1 + 9, y1, 20);
		}else{
			g.drawImage(digitImagesB[minutes / 10], x1, y1, 20);
			g.drawImage(digitImagesB[minutes - ((minutes / 10) * 10)], x1 + 9, y1, 20);
		}

		if(seconds < 10){
			g.drawImage(digitImagesB[0], x1 + 9 + 9 + 3, y1, 20);
			g.drawImage(digitImagesB[seconds], x1 + 9 + 9 + 3 + 9, y1, 20);
		}else{
			g.drawImage(digitImagesB[seconds / 10], x1 + 9 + 9 + 3, y1, 20);
			g.drawImage(digitImagesB[seconds - ((seconds / 10) * 10)], x1 + 9 + 9 + 3 + 9, y1, 20);
		}

		g.drawImage(digitImagesB[timeDigit1], x1 + 9 + 9 + 3 + 9 + 9 + 3, y1, 20);
		g.drawImage(digitImagesB[timeDigit2], x1 + 9 + 9 + 3 + 9 + 9 + 3 + 9, y1, 20);
	}

	/**
	 * Same layout as drawRaceTime, but with digitImagesA, qualifyLimit and a fixed 9 9 in the
	 * hundredths places.
	 */
	private void drawQualifyTime(Graphics g, int x1, int y1){
		int minutes = qualifyLimit / 60;
		int seconds = qualifyLimit - (minutes * 60);

		g.drawImage(digitImagesA[10], x1 + 9 + 9, y1 + 1, 20);
		g.drawImage(digitImagesA[10], x1 + 9+ 9 + 3 + 9 + 9, y1 +1, 20);
		if(minutes < 10){
			g.drawImage(digitImagesA[0], x1, y1, 20);
			g.drawImage(digitImagesA[minutes], x1 + 9, y1, 20);
		}else{
			g.drawImage(digitImagesA[minutes / 10], x1, y1, 20);
			g.drawImage(digitImagesA[minutes - ((minutes / 10) * 10)], x1 + 9, y1, 20);
		}

		if(seconds < 10){
			g.drawImage(digitImagesA[0], x1 + 9 + 9 + 3, y1, 20);
			g.drawImage(digitImagesA[seconds], x1 + 9 + 9 + 3 + 9, y1, 20);
		}else{
			g.drawImage(digitImagesA[seconds / 10], x1 + 9 + 9 + 3, y1, 20);
			g.drawImage(digitImagesA[seconds - ((seconds / 10) * 10)], x1 + 9 + 9 + 3 + 9, y1, 20);
		}

		g.drawImage(digitImagesA[9], x1 + 9 + 9 + 3 + 9 + 9 + 3, y1, 20);
		g.drawImage(digitImagesA[9], x1 + 9 + 9 + 3 + 9 + 9 + 3 + 9, y1, 20);
	}

	
	/**
	 * Called when key 5 is pressed on a scorecard that did not qualify.
	 */
	private void goToResults(){
		AirRacing.state = 16;
	    game.display.setCurrent(game.mainCanvas);
	}

	/**
	 * The view pans first: while the plane is at or left of centre and scrollX can drop by
	 * turnStep without passing width/2 minus the background width, only scrollX moves. At that
	 * limit the plane itself moves, unless its centre would come within half a plane width of the
	 * left edge. Right of centre the plane simply moves left.
	 */
	private void moveLeft(){
		if(planeX<=width/2){
			if(scrollX - turnStep > width/2-backgroundImage.getWidth()){
				scrollX-=turnStep;
				return;
			}
			if(planeX - turnStep <= planeDownImage.getWidth()/2){
				return;
			}
		}
		planeX -= turnStep;
	}

	/**
	 * Mirror of moveLeft: panning stops at the background width minus width/2, and the plane stops
	 * half a plane width from the right edge.
	 */
	private void moveRight(){
		if(planeX>=width/2){
			if(scrollX + turnStep < backgroundImage.getWidth()-width/2){
				scrollX+=turnStep;
				return;
			}
			if(planeX + turnStep >= width-planeDownImage.getWidth()/2){
				return;
			}
		}
		planeX += turnStep;
	}
	
	/**
	 * Redraws the race scene as frozen at the finish, shifted down by finishOffsetY, with the
	 * planes placed by the sorted finishXs and ranking, then frames it with white and black
	 * borders and a title.
	 */
	private void drawPhotoFinish(Graphics g) {
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, width, height);

		for(int i = 0; i < (width/skyImage.getWidth()) + 1; i++){
			g.drawImage(skyImage, 0 + (skyImage.getWidth() * i), 0+finishOffsetY, 20);
		}

		for(int i = 0; i < (raceLength / width) + 3; i++){
			if(0 + cloudScroll + (i *width) > -width && 0 + cloudScroll + (i *width) < width){
				g.drawImage(cloud3Image, 134 + cloudScroll + (i *width), 49+finishOffsetY, 20);
				g.drawImage(cloud2Image, 19 + cloudScroll + (i *width), 34+finishOffsetY, 20);
				g.drawImage(cloud3Image, 86 + cloudScroll + (i *width), 20+finishOffsetY, 20);
				g.drawImage(cloud1Image, 108 + cloudScroll + (i *width), 13+finishOffsetY, 20);
			}
		}

		for(int i = 0; i < (raceLength / background2.getWidth()) + 3; i++){
			if(0 + (groundScroll + startScroll) + (i *background2.getWidth()) > -width && 0 + (groundScroll + startScroll) + (i *background2.getWidth()) < width){
				g.drawImage(background2, 0 + (groundScroll + startScroll) + (i *background2.getWidth()), height - 30+finishOffsetY, 36);
			}
		}

		for(int i = 0; i < (raceLength / pylonPeriod) + 3; i++){
			g.drawImage(background3, 0 + (groundScroll + startScroll) + (i * pylonPeriod), height - 30+finishOffsetY, 36);
			g.drawImage(background4, 0 + (groundScroll + startScroll) + background3.getWidth() + 2 + (i * pylonPeriod), height - 30+finishOffsetY, 36);
			g.drawImage(background5, 0 + (groundScroll + startScroll) + background3.getWidth() + 2 + background4.getWidth() + 2 + (i * pylonPeriod), height - 30+finishOffsetY, 36);
		}

		for(int i = 0; i < (raceLength / backgroundImage.getWidth()) + 3; i++){
			if(0 + (groundScroll + startScroll) + (i * backgroundImage.getWidth()) > -width && 0 + (groundScroll + startScroll) + (i * backgroundImage.getWidth()) < width){
				g.drawImage(backgroundImage, 0 + (groundScroll + startScroll) + (i * backgroundImage.getWidth()), height - 20+finishOffsetY, 36);
			}
		}

		for(int i = 0; i < 10; i++){
			if(i >= 0){
				if(i < 9){
   					g.drawImage(checkpointImage, (raceLength / 10) * (i + 1) + groundScroll + startScroll - 5 + 138, (height - 37) - pylonBob+finishOffsetY, 20);
					g.drawImage(checkpointImage, (raceLength / 10) * (i + 1) + groundScroll + startScroll + 5 + 138, ((height - 37) + 4) + pylonBob+finishOffsetY, 20);
				}else{
					// Here the finish line is a column of start tiles running the whole screen
					// height rather than the three tiles of the live race.
					for(int j = 0; j < (height / startImage.getHeight()); j++){
						g.drawImage(startImage, raceLength + groundScroll + startScroll - (startImage.getWidth() / 2) + 138, 0 + (j * startImage.getHeight()), 20);
					}
				}

			}
		}

		// After sortRanking both arrays are in finishing order, so entry i pairs the x of place i
		// with that racer's sprite and lane.
		for(int i = 0; i < ranking.length; i++){
			g.drawImage(planeImages[ranking[i]], finishXs[i], racerYs[ranking[i]] + racerBob[ranking[i]] + finishOffsetY, 6);

			g.drawImage(smokeImages[smokeFrames[0]], finishXs[i]-10 - 6, racerYs[ranking[i]] + racerBob[ranking[i]] + finishOffsetY, 10);
			g.drawImage(smokeImages[smokeFrames[1]], finishXs[i]-10 - 12, racerYs[ranking[i]] + racerBob[ranking[i]] + finishOffsetY, 10);
			g.drawImage(smokeImages[smokeFrames[2]], finishXs[i]-10 - 18, racerYs[ranking[i]] + racerBob[ranking[i]] + finishOffsetY, 10);
			g.drawImage(smokeImages[smokeFrames[3]], finishXs[i]-10 - 24, racerYs[ranking[i]] + racerBob[ranking[i]] + finishOffsetY, 10);
			g.drawImage(smokeImages[smokeFrames[4]], finishXs[i]-10 - 30, racerYs[ranking[i]] + racerBob[ranking[i]] + finishOffsetY, 10);
			g.drawImage(smokeImages[smokeFrames[5]], finishXs[i]-10 - 36, racerYs[ranking[i]] + racerBob[ranking[i]] + finishOffsetY, 10);
			g.drawImage(smokeImages[smokeFrames[6]], finishXs[i]-10 - 42, racerYs[ranking[i]] + racerBob[ranking[i]] + finishOffsetY, 10);
			g.drawImage(smokeImages[smokeFrames[7]], finishXs[i]-10 - 48, racerYs[ranking[i]] + racerBob[ranking[i]] + finishOffsetY, 10);
			g.drawImage(smokeImages[smokeFrames[8]], finishXs[i]-10 - 5, racerYs[ranking[i]] + racerBob[ranking[i]] + finishOffsetY, 10);
			g.drawImage(smokeImages[smokeFrames[9]], finishXs[i]-10 - 60, racerYs[ranking[i]] + racerBob[ranking[i]] + finishOffsetY, 10);
			g.drawImage(smokeImages[smokeFrames[10]], finishXs[i]-10 - 66, racerYs[ranking[i]] + racerBob[ranking[i]] + finishOffsetY, 10);
			g.drawImage(smokeImages[smokeFrame], finishXs[i]-10, racerYs[ranking[i]] + racerBob[ranking[i]] + finishOffsetY, 10);
		}

		g.setColor(255, 255, 255);
		g.fillRect(0, 0, width, 25);
		g.fillRect(0, height - 5, 176, 5);
		g.fillRect(0, 0, 7, height);
		g.fillRect(width - 7, 0, 7, height);

		g.setColor(255, 255, 255);
		g.fillRect(4, 4, width - 8, 15);

		g.setColor(0, 0, 0);
		g.fillRect(0, height - 2, width, 2);
		g.fillRect(0, 0, 2, height);
		g.fillRect(width - 2, 0, 2, height);

		g.setColor(0,0,0);
		g.fillRect(7, 7, width - 14, 23); 
		g.fillRect(7, 7, 2, height - 7 - 4);
		g.fillRect(width - 14 + 7 - 2, 7, 2, height - 7 - 4);
		g.fillRect(7, 7 + height - 7 - 4 - 2, width - 14, 2);

		game.writer.setStyle(1);
		game.writer.draw(g, "PHOTO FINISH ", game.screenWidth / 2, 15, 17);
	}

	/**
	 * Panel for the selected pilot: name, aircraft name from pilotDetails column 0, a history text
	 * scrolling through a 24 px window, and a box with that pilot's wins and second places plus
	 * the overall race count.
	 */
	private void drawPilotPanel(Graphics g){
		g.setColor(0, 0, 0);
		g.fillRect(3, (height - 128) / 2, width - 5, 120);

		g.setColor(106,20,20);
		g.fillRect(5, (height - 128) / 2 + 2, width - 10, 116);

		g.setColor(255, 255, 234);
		g.fillRect(5, (height - 128) / 2 + 2 + 15, width - 10, 101);

		g.setColor(255,255,255);
		game.writer.setStyle(1);
		game.writer.draw(g, pilotNames[sel], game.screenWidth / 2, (height - 128) / 2 + 2 + 3, 17);

		game.writer.setStyle(0);
		game.writer.draw(g, "Aircraft: " + pilotDetails[sel][0], 7, (height - 128) / 2 + 2 + 15 + 2, 20);

		g.setFont(game.font);
		game.writer.setStyle(0);

		// the history text scrolls upwards inside the clip area
		g.setClip(0, (height - 128) / 2 + 2 + 15 + 2 + 10, game.screenWidth, (height - 128) / 2 + 55 - 2 - ((height - 128) / 2 + 2 + 15 + 2 + 10));
		switch(sel){
			case 0:
				game.writer.draw(g, "Speed had a promising", game.screenWidth / 2, (height - 128) / 2 + 55 + historyScroll, 17);
				game.writer.draw(g, "start to his rookie", game.screenWidth / 2, (height - 128) / 2 + 55 + 10 + historyScroll, 17);
				game.writer.draw(g, "season, grabbing a", game.screenWidth / 2, (height - 128) / 2 + 55 + 20 + historyScroll, 17);
				game.writer.draw(g, "sensational fourth", game.screenWidth / 2, (height - 128) / 2 + 55 + 30 + historyScroll, 17);
				game.writer.draw(g, "place in his second", game.screenWidth / 2, (height - 128) / 2 + 55 + 40 + historyScroll, 17);
				game.writer.draw(g, "race in Budapest and", game.screenWidth / 2, (height - 128) / 2 + 55 + 50 + historyScroll, 17);
				game.writer.draw(g, "taking 10th place in", game.screenWidth / 2, (height - 128) / 2 + 55 + 60 + historyScroll, 17);
				game.writer.draw(g, "the overall standings.", game.screenWidth / 2, (height - 128) / 2 + 55 + 70 + historyScroll, 17);
				game.writer.draw(g, "But the young American", game.screenWidth / 2, (height - 128) / 2 + 55 + 80 + historyScroll, 17);
				game.writer.draw(g, "has often failed to", game.screenWidth / 2, (height - 128) / 2 + 55 + 90 + historyScroll, 17);
				game.writer.draw(g, "duplicate his strong", game.screenWidth / 2, (height - 128) / 2 + 55 + 100 + historyScroll, 17);
				game.writer.draw(g, "performances on", game.screenWidth / 2, (height - 128) / 2 + 55 + 110 + historyScroll, 17);
				game.writer.draw(g, "race day.", game.screenWidth / 2, (height - 128) / 2 + 55 + 120 + historyScroll, 17);

				// The text rises 1 px per frame and restarts once it has moved 10 px per line plus
				// the window's top offset. Example: with height 128 the window top is 29, so the
				// 13-line text restarts on reaching -159.
				if(historyScroll > -130 - ((height - 128) / 2 + 2 + 15 + 2 + 10)){
					historyScroll--;
				}else{
					historyScroll = 0;
				}
			break;

			case 1:
				game.writer.draw(g, "Arguably, one of the", game.screenWidth / 2, (height - 128) / 2 + 55 + historyScroll, 17);
				game.writer.draw(g, "most famous pilots of", game.screenWidth / 2, (height - 128) / 2 + 55 + 10 + historyScroll, 17);
				game.writer.draw(g, "his generation, Zack", game.screenWidth / 2, (height - 128) / 2 + 55 + 20 + historyScroll, 17);
				game.writer.draw(g, "has won many awards", game.screenWidth / 2, (height - 128) / 2 + 55 + 30 + historyScroll, 17);
				game.writer.draw(g, "in flying - but one", game.screenWidth / 2, (height - 128) / 2 + 55 + 40 + historyScroll, 17);
				game.writer.draw(g, "still eludes him:", game.screenWidth / 2, (height - 128) / 2 + 55 + 50 + historyScroll, 17);
				game.writer.draw(g, "The Air Race", game.screenWidth / 2, (height - 128) / 2 + 55 + 60 + historyScroll, 17);
				game.writer.draw(g, "World Series.", game.screenWidth / 2, (height - 128) / 2 + 55 + 70 + historyScroll, 17);

				if(historyScroll > -80 - ((height - 128) / 2 + 2 + 15 + 2 + 10)){
					historyScroll--;
				}else{
					historyScroll = 0;
				}
			break;

			case 2:
				game.writer.draw(g, "Winner of the last", game.screenWidth / 2, (height - 128) / 2 + 55 + historyScroll, 17);
				game.writer.draw(g, "season, Scott has", game.screenWidth / 2, (height - 128) / 2 + 55 + 10 + historyScroll, 17);
				game.writer.draw(g, "started this year", game.screenWidth / 2, (height - 128) / 2 + 55 + 20 + historyScroll, 17);
				game.writer.draw(g, "with impressive wins", game.screenWidth / 2, (height - 128) / 2 + 55 + 30 + historyScroll, 17);
				game.writer.draw(g, "in Rio, Rotterdam", game.screenWidth / 2, (height - 128) / 2 + 55 + 40 + historyScroll, 17);
				game.writer.draw(g, "and San Diego.", game.screenWidth / 2, (height - 128) / 2 + 55 + 50 + historyScroll, 17);
				game.writer.draw(g, "Piloting one of", game.screenWidth / 2, (height - 128) / 2 + 55 + 60 + historyScroll, 17);
				game.writer.draw(g, "the heaviest", game.screenWidth / 2, (height - 128) / 2 + 55 + 70 + historyScroll, 17);
				game.writer.draw(g, "planes, Scott shows", game.screenWidth / 2, (height - 128) / 2 + 55 + 80 + historyScroll, 17);
				game.writer.draw(g, "true spirit behind", game.screenWidth / 2, (height - 128) / 2 + 55 + 90 + historyScroll, 17);
				game.writer.draw(g, "the throttle", game.screenWidth / 2, (height - 128) / 2 + 55 + 100 + historyScroll, 17);

				if(historyScroll > -110 - ((height - 128) / 2 + 2 + 15 + 2 + 10)){
					historyScroll--;
				}else{
					historyScroll = 0;
				}
			break;

			case 3:
				game.writer.draw(g, "Sergei has struggled", game.screenWidth / 2, (height - 128) / 2 + 55 + historyScroll, 17);
				game.writer.draw(g, "with the Viking in", game.screenWidth / 2, (height - 128) / 2 + 55 + 10 + historyScroll, 17);
				game.writer.draw(g, "windy conditions,", game.screenWidth / 2, (height - 128) / 2 + 55 + 20 + historyScroll, 17);
				game.writer.draw(g, "but on a calm day,", game.screenWidth / 2, (height - 128) / 2 + 55 + 30 + historyScroll, 17);
				game.writer.draw(g, "his performance", game.screenWidth / 2, (height - 128) / 2 + 55 + 40 + historyScroll, 17);
				game.writer.draw(g, "cannot be touched", game.screenWidth / 2, (height - 128) / 2 + 55 + 50 + historyScroll, 17);
				game.writer.draw(g, "and has been so", game.screenWidth / 2, (height - 128) / 2 + 55 + 60 + historyScroll, 17);
				game.writer.draw(g, "capably demonstrated", game.screenWidth / 2, (height - 128) / 2 + 55 + 70 + historyScroll, 17);
				game.writer.draw(g, "in the past.", game.screenWidth / 2, (height - 128) / 2 + 55 + 80 + historyScroll, 17);

				if(historyScroll > -90 - ((height - 128) / 2 + 2 + 15 + 2 + 10)){
					historyScroll--;
				}else{
					historyScroll = 0;
				}
			break;

			case 4:
				game.writer.draw(g, "Adam Ansell had a", game.screenWidth / 2, (height - 128) / 2 + 55 + historyScroll, 17);
				game.writer.draw(g, "roller-coaster ride", game.screenWidth / 2, (height - 128) / 2 + 55 + 10 + historyScroll, 17);
				game.writer.draw(g, "e last season,", game.screenWidth / 2, (height - 128) / 2 + 55 + 20 + historyScroll, 17);
				game.writer.draw(g, "winning in spectacular", game.screenWidth / 2, (height - 128) / 2 + 55 + 30 + historyScroll, 17);
				game.writer.draw(g, "fashion in Bahrain but", game.screenWidth / 2, (height - 128) / 2 + 55 + 40 + historyScroll, 17);
				game.writer.draw(g, "finishing last in", game.screenWidth / 2, (height - 128) / 2 + 55 + 50 + historyScroll, 17);
				game.writer.draw(g, "London and crashing", game.screenWidth / 2, (height - 128) / 2 + 55 + 60 + historyScroll, 17);
				game.writer.draw(g, "so heavily into a", game.screenWidth / 2, (height - 128) / 2 + 55 + 70 + historyScroll, 17);
				game.writer.draw(g, "pylon at San Diego", game.screenWidth / 2, (height - 128) / 2 + 55 + 80 + historyScroll, 17);
				game.writer.draw(g, "that he was forced", game.screenWidth / 2, (height - 128) / 2 + 55 + 90 + historyScroll, 17);
				game.writer.draw(g, "to retire from", game.screenWidth / 2, (height - 128) / 2 + 55 + 100 + historyScroll, 17);
				game.writer.draw(g, "that race", game.screenWidth / 2, (height - 128) / 2 + 55 + 110 + historyScroll, 17);

				if(historyScroll > -120 - ((height - 128) / 2 + 2 + 15 + 2 + 10)){
					historyScroll--;
				}else{
					historyScroll = 0;
				}	
			break;

			case 5:
				game.writer.draw(g, "Johnny Midnight, one", game.screenWidth / 2, (height - 128) / 2 + 55 + historyScroll, 17);
				game.writer.draw(g, "of the rising stars", game.screenWidth / 2, (height - 128) / 2 + 55 + 10 + historyScroll, 17);
				game.writer.draw(g, "of the world circuit", game.screenWidth / 2, (height - 128) / 2 + 55 + 20 + historyScroll, 17);
				game.writer.draw(g, "is also the reigning", game.screenWidth / 2, (height - 128) / 2 + 55 + 30 + historyScroll, 17);
				game.writer.draw(g, "World Poker champion,", game.screenWidth / 2, (height - 128) / 2 + 55 + 40 + historyScroll, 17);
				game.writer.draw(g, "highlighting his", game.screenWidth / 2, (height - 128) / 2 + 55 + 50 + historyScroll, 17);
				game.writer.draw(g, "varied interests and", game.screenWidth / 2, (height - 128) / 2 + 55 + 60 + historyScroll, 17);
				game.writer.draw(g, "talents. Johnny brings", game.screenWidth / 2, (height - 128) / 2 + 55 + 70 + historyScroll, 17);
				game.writer.draw(g, "the attitude to Air", game.screenWidth / 2, (height - 128) / 2 + 55 + 80 + historyScroll, 17);
				game.writer.draw(g, "Racing as he does to", game.screenWidth / 2, (height - 128) / 2 + 55 + 90 + historyScroll, 17);
				game.writer.draw(g, "the poker table. He", game.screenWidth / 2, (height - 128) / 2 + 55 + 100 + historyScroll, 17);
				game.writer.draw(g, "gambles and wins.", game.screenWidth / 2, (height - 128) / 2 + 55 + 110 + historyScroll, 17);

				if(historyScroll > -120 - ((height - 128) / 2 + 2 + 15 + 2 + 10)){
					historyScroll--;
				}else{
					historyScroll = 0;
				}
			break;
		}

		// Restores the full 240 by 320 clip before drawing the stats box.
		g.setClip(0, 0, 240, 320);

		g.setColor(0,0,0);
		g.fillRect(15, (height - 128) / 2 + 55, width - 30, 47);
		g.setColor(92,92,92);
		g.fillRect(17, (height - 128) / 2 + 55 + 17, width - 34, 13);
		g.setColor(255, 255, 255);
		g.drawLine(17, (height - 128) / 2 + 55 + 17 - 1, width - 18, (height - 128) / 2 + 55 + 17 - 1);
		g.drawLine(17, (height - 128) / 2 + 55 + 17 + 13, width - 18, (height - 128) / 2 + 55 + 17 + 13);
		game.writer.setStyle(1);
		game.writer.draw(g, "Wins : " + winsWon[sel], 25, (height - 128) / 2 + 55 + 5, 20);
		game.writer.draw(g, "Seconds : " + secondsWon[sel], 25, (height - 128) / 2 + 55 + 17 - 1+4, 20);
		game.writer.draw(g, "Races : " + raceCount, 25, (height - 128) / 2 + 55 + 17 + 13 + 5, 20);

		game.writer.setStyle(0);
		game.writer.draw(g, "Press 0 to close", game.screenWidth/2, (height - 128) / 2 + 50 + 55, 17);
	}

	// hint strip slides up from the bottom, waits, then slides back down
	private void drawNoticeStrip(Graphics g){
		// The strip rises 2 px per frame to 30 (15 frames), then holds while noticeTimer counts to
		// 16 and sets hintClosing. On that same frame the closing block starts sliding it down 2
		// px per frame. Reaching 0 clears hintStrip, so the strip stays hidden until resetRound
		// sets it again.
		if(noticeRising == 1){
			if(noticeOffset < 30){
				noticeOffset += 2;
			}

			g.setColor(0, 0, 0);
			g.fillRect(0, height - noticeOffset, width, 30);

			game.writer.setStyle(1);
			game.writer.draw(g, hintLine1, game.screenWidth/2, height + 5 - noticeOffset, 17);
			game.writer.draw(g, hintLine2, game.screenWidth/2, height + 15 - noticeOffset, 17);

			if(noticeOffset == 30){
				if(noticeTimer <= 15){
					noticeTimer++;
				}

				if(noticeTimer == 16){
					noticeRising = 0;
					hintClosing = true;
				}
			}
		}

		if(noticeRising == 0 && hintClosing){
			noticeTimer = 0;

			if(noticeOffset > 0){
				noticeOffset -= 2;

				g.setColor(0, 0, 0);
				g.fillRect(0, height - noticeOffset, width, 30);

				game.writer.setStyle(1);
				game.writer.draw(g, hintLine1, game.screenWidth/2, height + 5 - noticeOffset, 17);
				game.writer.draw(g, hintLine2, game.screenWidth/2, height + 15 - noticeOffset, 17);
			}

			if(noticeOffset == 0){
				hintClosing = false;
				hintStrip = 0;
				noticeRising = 1;
			}
		}
	}

	/**
	 * Shown when # is pressed with nothing staked; another # or key 5 closes it.
	 */
	private void drawMinBetBox(Graphics g){
		g.setColor(0, 0, 0);
		g.fillRect(4, 13, width - 4*2, 100 + 4);

		g.setColor(92,92,92);
		g.fillRect(4 + 2, 13 + 2, width - 4*3, 100);

		g.setColor(255, 255, 234);
		g.fillRect(6, 30, width - 12, 100 - 15);

		g.setColor(255,255,255);
		game.writer.setStyle(1);
		game.writer.draw(g, "MINIMUM BET LIMIT", game.screenWidth / 2, 19, 17);

		g.setColor(0, 0, 0);
		game.writer.setStyle(0);
		game.writer.draw(g, "Insufficient bet", game.screenWidth / 2, 30 + 8, 17);
		game.writer.draw(g, "amount. Your bet", game.screenWidth / 2, 30 + 18, 17);
		game.writer.draw(g, "must be greater", game.screenWidth / 2, 30 + 28, 17);
		game.writer.draw(g, "than the minimum", game.screenWidth / 2, 30 + 38, 17);
		game.writer.draw(g, "bet amount of 10", game.screenWidth / 2, 30 + 48, 17);
	}

	/**
	 * Shown when # is pressed while still in stake mode; another # or key 5 closes it.
	 */
	private void drawAffirmBox(Graphics g){
		g.setColor(0, 0, 0);
		g.fillRect(4, 13, width - 4*2, 100 + 4);

		g.setColor(92,92,92);
		g.fillRect(4 + 2, 13 + 2, width - 4*3, 100);

		g.setColor(255, 255, 234);
		g.fillRect(6, 30, width - 12, 100 - 15);

		g.setColor(255,255,255);
		game.writer.setStyle(1);
		game.writer.draw(g, "AFFIRM YOUR BET", game.screenWidth / 2, 19, 17);

		g.setColor(0, 0, 0);
		game.writer.setStyle(0);
		game.writer.draw(g, "Please affirm", game.screenWidth / 2, 30 + 20, 17);
		game.writer.draw(g, "your bet first.", game.screenWidth / 2, 30 + 30, 17);
	}

	// initial racer speeds, favourites by their odds
	private void assignStartSpeeds(){
		for(int i = 0; i < oddsNumerators.length; ++i){
			// The roll runs 0 to numerator-1 and counts as fast when below the denominator, so a
			// racer starts at speed 4 with chance denominator/numerator and otherwise at 3 or 2
			// with equal chance. Example: odds 7/2 start fast on rolls 0 and 1, a 2 in 7 chance,
			// and 2/1 starts fast half the time.
			oddsRolls[i] = Math.abs(random.nextInt() % oddsNumerators[i]);

			if(oddsRolls[i] >= 0 && oddsRolls[i] <= oddsDenominators[i] - 1){
				racerSpeeds[i] = 4;
			}else{
				slowRolls[i] = Math.abs(random.nextInt() % 2);

				switch(slowRolls[i]){
					case 0:
						racerSpeeds[i] = 3;
					break;
					case 1:
						racerSpeeds[i] = 2;
					break;
				}
			}

		}
	}

	// one bubble sort pass over the finishing positions; done when nothing swaps
	private void sortRanking(){

	   // Sorts finishXs in descending order and applies every swap to ranking as well; equal x
	   // values keep their order because only a strictly smaller value is swapped. Six entries
	   // need at most five swapping passes, so phase 2 arrives within six frames.
	   if(0 < finishXs.length){
		swapCount = 0;

	   	for(int i = 0; i < finishXs.length - 0 - 1; i++){
	   		if(finishXs[i] < finishXs[i + 1]){
			    swapX = finishXs[i];
			    swapIndex = ranking[i];

	   			finishXs[i] = finishXs[i + 1];
			    ranking[i] = ranking[i + 1];

			    finishXs[i + 1] = swapX;
			    ranking[i + 1] = swapIndex;

			   	swapCount++;
	   		}
	   	}

		  if(swapCount == 0){
			phase = 2;
		  }
	   }
	}

	/**
	 * The return is stake * numerator / denominator in integer division, plus the stake, or 0 with
	 * no stake. Example: 10 on 9/4 gives 90/4 = 22, plus 10 makes 32. Only row sel is recomputed
	 * before the maximum is refreshed.
	 */
	private void updateReturn(){
		if(stakes[sel] > 0){
			returns[sel] = oddsNumerators[sel] * stakes[sel] / oddsDenominators[sel] + stakes[sel];
		}else{
			returns[sel] = 0;
		}

		updateMaxReturn();
	}

	/**
	 * Stores and returns the largest single return among the six rows.
	 */
	private int updateMaxReturn(){
		maxReturn = returns[0];

	   	for(int i = 0; i < returns.length; i++){
	   		if(returns[i] > maxReturn){
				maxReturn = returns[i];
	   		}
	   	}

	   	return maxReturn;
	}

	/**
	 * Draws fresh odds for all six pilots in order (setOdds5 may draw one earlier pilot again) and
	 * then formats them for the table.
	 */
	private void setupBets(){
		setOdds0();

		setOdds1();

		setOdds2();

		setOdds3();

		setOdds4();

		setOdds5();

		buildOddsText();
	}

	/**
	 * 2/1, 3/1 or 4/1, equally likely.
	 */
	private void setOdds0(){
		odds0Roll = Math.abs(random.nextInt() % 3);

		switch(odds0Roll){
			case 0:
				oddsNumerators[0] = 2;
			break;

			case 1:
				oddsNumerators[0] = 3;
			break;

			case 2:
				oddsNumerators[0] = 4;
			break;

			default:
				return;
		}

		oddsDenominators[0] = 1;
	}

	/**
	 * 3/2, 4/2, 5/2 or 7/2, equally likely.
	 */
	private void setOdds1(){
		odds1Roll = Math.abs(random.nextInt() % 4);

		switch(odds1Roll){
			case 0:
				oddsNumerators[1] = 3;
			break;

			case 1:
				oddsNumerators[1] = 4;
			break;

			case 2:
				oddsNumerators[1] = 5;
			break;

			case 3:
				oddsNumerators[1] = 7;
			break;

			default:
				return;
		}

		oddsDenominators[1] = 2;
	}

	/**
	 * The roll runs 0 to 19: roll 0 gives 3/1 and any other roll r gives (r+1)/1, so numerators
	 * run 2 to 20 with 3 twice as likely as the rest.
	 */
	private void setOdds2(){
		odds2Roll = Math.abs(random.nextInt() % 20);

		if(odds2Roll != 0){oddsNumerators[2] = (odds2Roll + 1);}else{oddsNumerators[2] = 3;}
		oddsDenominators[2] = 1;
	}

	/**
	 * The roll runs 0 to 18 and always yields an odd numerator over 2: even rolls above 1 add one
	 * (2 becomes 3, 18 becomes 19), odd rolls above 1 stay as they are, 0 maps to 5 and 1 maps to
	 * 9.
	 */
	private void setOdds3(){
		odds3Roll = Math.abs(random.nextInt() % 19);

		if(odds3Roll > 1){
			if(odds3Roll % 2 == 0){
				oddsNumerators[3] = odds3Roll + 1;
			}else{
				oddsNumerators[3] = odds3Roll;
			}
		}else if(odds3Roll == 0){
			oddsNumerators[3] = 5;
		}else{
			if(odds3Roll != 1){
				return;
			}
			oddsNumerators[3] = 9;
		}
		oddsDenominators[3] = 2;
	}

	/**
	 * Picks quarter or fifth odds with equal chance, then draws the matching numerator.
	 */
	private void setOdds4(){
		odds4Kind = Math.abs(random.nextInt() % 2);

		switch(odds4Kind){
			case 0:
				oddsDenominators[4] = 4;
				setOdds4Over4();
			break;

			case 1:
				oddsDenominators[4] = 5;
				setOdds4Over5();
			break;
		}
	}

	// the sixth pilot copies the odds type of one of the others
	private void setOdds5(){
		odds5Kind = Math.abs(random.nextInt() % 6);

		// For kinds 0 to 3 the chosen pilot's own generator runs again, so that pilot gets new
		// odds and index 5 ends with the same pair. Kinds 4 and 5 draw numerator 4 again from the
		// quarter or fifth table and give index 5 that numerator over 4 or 5; denominator 4 is
		// left as it was.
		switch(odds5Kind){
			case 0:
				setOdds0();
				oddsNumerators[5] = oddsNumerators[0];
				oddsDenominators[5] = 1;
			break;
			case 1:
				setOdds1();
				oddsNumerators[5] = oddsNumerators[1];
				oddsDenominators[5] = 2;
			break;
			case 2:
				setOdds2();
				oddsNumerators[5] = oddsNumerators[2];
				oddsDenominators[5] = 1;
			break;
			case 3:
				setOdds3();
				oddsNumerators[5] = oddsNumerators[3];
				oddsDenominators[5] = oddsDenominators[1];
			break;
			case 4:
				setOdds4Over4();
				oddsDenominators[5] = 4;
				oddsNumerators[5] = oddsNumerators[4];
			break;
			case 5:
				setOdds4Over5();
				oddsDenominators[5] = 5;
				oddsNumerators[5] = oddsNumerators[4];
			break;
		}
	}

	/**
	 * Numerators 6, 7 and the odd values 9 to 19, each with chance 1 in 8, all over 4.
	 */
	private void setOdds4Over4(){
		odds4Roll = Math.abs(random.nextInt() % 8);

		switch(odds4Roll){
			case 0:
				oddsNumerators[4] = 6;
			break;

			case 1:
				oddsNumerators[4] = 7;
			break;

			case 2:
				oddsNumerators[4] = 9;
			break;

			case 3:
				oddsNumerators[4] = 11;
			break;

			case 4:
				oddsNumerators[4] = 13;
			break;

			case 5:
				oddsNumerators[4] = 15;
			break;

			case 6:
				oddsNumerators[4] = 17;
			break;

			case 7:
				oddsNumerators[4] = 19;
			break;
		}
	}

	/**
	 * The roll runs 0 to 18. Rolls 6 to 18 other than 10 and 15 are used as they are, and the rest
	 * map to 11 to 19 skipping 15. The numerator is therefore never a multiple of 5, and the
	 * fraction over 5 never reduces to whole odds.
	 */
	private void setOdds4Over5(){
		odds4Roll = Math.abs(random.nextInt() % 19);

		if(odds4Roll > 5 && odds4Roll != 10 && odds4Roll != 15){
			oddsNumerators[4] = odds4Roll;
		}else{
			switch(odds4Roll){
				case 0:
					oddsNumerators[4] = 11;
				break;

				case 1:
					oddsNumerators[4] = 12;
				break;

				case 2:
					oddsNumerators[4] = 13;
				break;

				case 3:
					oddsNumerators[4] = 14;
				break;

				case 4:
					oddsNumerators[4] = 16;
				break;

				case 5:
					oddsNumerators[4] = 17;
				break;

				case 10:
					oddsNumerators[4] = 18;
				break;

				case 15:
					oddsNumerators[4] = 19;
				break;
			}
		}
	}

	/**
	 * Formats each pair as numerator/denominator, such as "7/2", without reducing, so 4/2 stays
	 * 4/2.
	 */
	private void buildOddsText(){
		oddsTexts[0] = oddsNumerators[0] + "/" + oddsDenominators[0];
		oddsTexts[1] = oddsNumerators[1] + "/" + oddsDenominators[1];
		oddsTexts[2] = oddsNumerators[2] + "/" + oddsDenominators[2];
		oddsTexts[3] = oddsNumerators[3] + "/" + oddsDenominators[3];
		oddsTexts[4] = oddsNumerators[4] + "/" + oddsDenominators[4];
		oddsTexts[5] = oddsNumerators[5] + "/" + oddsDenominators[5];
	}

	/**
	 * The shadow sits 18 px below the plane's top and 20 px right of its left edge; the plane is
	 * centre-anchored at planeX, hence the half-width subtraction.
	 */
	private void drawDownShadow(Graphics g){
		g.drawImage(shadowDown, planeX + 20 - (planeDownImage.getWidth()/2), (planeYPos + verticalOffset) + 18, 20);
	}

	private void drawUpShadow(Graphics g){
		g.drawImage(shadowUp, planeX + 20 - (planeUpImage.getWidth()/2), (planeYPos + verticalOffset) + 18, 20);
	}
	
	// smoke trail when cruising, exhaust fire while boosting
	private void drawDownSmoke(Graphics g){
		// Without boost, fireState 0 draws eleven puffs stacked above the plane at 6 px steps.
		// Each loop pass advances only smokeFrames[i], so one call steps every entry once.
		// fireState 1, after a boost, plays the flame backwards from fireFrame down to 0 before
		// smoke resumes.
		if(verticalOffset == 0){
			switch(fireState){
				case 0:
					for(int i = 0; i < smokeFrames.length; i++){
						g.drawImage(smokeImages[smokeFrames[0]], planeX, (planeYPos + verticalOffset) - 1 - 66, 33);
						g.drawImage(smokeImages[smokeFrames[1]], planeX, (planeYPos + verticalOffset) - 1 - 60, 33);
						g.drawImage(smokeImages[smokeFrames[2]], planeX, (planeYPos + verticalOffset) - 1 - 54, 33);
						g.drawImage(smokeImages[smokeFrames[3]], planeX, (planeYPos + verticalOffset) - 1 - 48, 33);
						g.drawImage(smokeImages[smokeFrames[4]], planeX, (planeYPos + verticalOffset) - 1 - 42, 33);
						g.drawImage(smokeImages[smokeFrames[5]], planeX, (planeYPos + verticalOffset) - 1 - 36, 33);
						g.drawImage(smokeImages[smokeFrames[6]], planeX, (planeYPos + verticalOffset) - 1 - 30, 33);
						g.drawImage(smokeImages[smokeFrames[7]], planeX, (planeYPos + verticalOffset) - 1 - 24, 33);
						g.drawImage(smokeImages[smokeFrames[8]], planeX, (planeYPos + verticalOffset) - 1 - 18, 33);
						g.drawImage(smokeImages[smokeFrames[9]], planeX, (planeYPos + verticalOffset) - 1 - 12, 33);
						g.drawImage(smokeImages[smokeFrames[10]], planeX, (planeYPos + verticalOffset) - 1 - 6, 33);

						if(smokeFrames[i] < 5){smokeFrames[i] = smokeFrames[i] + 1;}else{smokeFrames[i] = 0;}
					}

					g.drawImage(smokeImages[smokeFrame], planeX, (planeYPos + verticalOffset) - 1, 33);

					if(smokeFrame < 5){smokeFrame++;}else{smokeFrame = 0;}
				break;

				case 1:
					g.drawImage(fireImages[fireFrame], planeX, (planeYPos + verticalOffset) - 1, 33);

					if(fireFrame > 0){fireFrame--;}else{smokeFrame = 0; fireState = 0;}
				break;
			}
		}else{
			// With boost held the flame grows through frames 0 to 4, then fireState 1 alternates
			// frames 3 and 4 on animCounter parity. Example: releasing after the flame is full
			// leaves fireFrame at 4, which counts down 4, 3, 2, 1, 0 before smoke returns.
			switch(fireState){
				case 0:
					g.drawImage(fireImages[fireFrame], planeX, (planeYPos + verticalOffset) - 1, 33);

					if(fireFrame < 4){fireFrame++;}else{fireState = 1;}
				break;

				case 1:
					if(animCounter % 2 == 0){
						g.drawImage(fireImages[3], planeX, (planeYPos + verticalOffset) - 1, 33);
					}else{
						g.drawImage(fireImages[4], planeX, (planeYPos + verticalOffset) - 1, 33);
					}
				break;
			}
		}
	}

	/**
	 * Upward counterpart of drawDownSmoke: the puffs and flame hang below the plane, offset by its
	 * height, and the flame uses fireImages 5 to 9 through fireFrame + 5.
	 */
	private void drawUpSmoke(Graphics g){
		if(verticalOffset == 0){
			switch(fireState){
				case 0:
					for(int i = 0; i < smokeFrames.length; i++){
						g.drawImage(smokeImages[smokeFrames[0]], planeX, (planeYPos + verticalOffset) + 1 + planeUpImage.getHeight() + 66, 33);
						g.drawImage(smokeImages[smokeFrames[1]], planeX, (planeYPos + verticalOffset) + 1 + planeUpImage.getHeight() + 60, 33);
						g.drawImage(smokeImages[smokeFrames[2]], planeX, (planeYPos + verticalOffset) + 1 + planeUpImage.getHeight() + 54, 33);
						g.drawImage(smokeImages[smokeFrames[3]], planeX, (planeYPos + verticalOffset) + 1 + planeUpImage.getHeight() + 48, 33);
						g.drawImage(smokeImages[smokeFrames[4]], planeX, (planeYPos + verticalOffset) + 1 + planeUpImage.getHeight() + 42, 33);
						g.drawImage(smokeImages[smokeFrames[5]], planeX, (planeYPos + verticalOffset) + 1 + planeUpImage.getHeight() + 36, 33);
						g.drawImage(smokeImages[smokeFrames[6]], planeX, (planeYPos + verticalOffset) + 1 + planeUpImage.getHeight() + 30, 33);
						g.drawImage(smokeImages[smokeFrames[7]], planeX, (planeYPos + verticalOffset) + 1 + planeUpImage.getHeight() + 24, 33);
						g.drawImage(smokeImages[smokeFrames[8]], planeX, (planeYPos + verticalOffset) + 1 + planeUpImage.getHeight() + 18, 33);
						g.drawImage(smokeImages[smokeFrames[9]], planeX, (planeYPos + verticalOffset) + 1 + planeUpImage.getHeight() + 12, 33);
						g.drawImage(smokeImages[smokeFrames[10]], planeX, (planeYPos + verticalOffset) + 1 + planeUpImage.getHeight() + 6, 33);

						if(smokeFrames[i] < 5){smokeFrames[i] = smokeFrames[i] + 1;}else{smokeFrames[i] = 0;}
					}

					g.drawImage(smokeImages[smokeFrame], planeX, (planeYPos + verticalOffset) + 1 + planeUpImage.getHeight(), 17);

					if(smokeFrame < 5){smokeFrame++;}else{smokeFrame = 0;}
				break;

				case 1:
					g.drawImage(fireImages[fireFrame + 5], planeX, (planeYPos + verticalOffset) + 1 + planeUpImage.getHeight(), 17);

					if(fireFrame > 0){fireFrame--;}else{smokeFrame = 0; fireState = 0;}
				break;
			}
		}else{
			switch(fireState){
				case 0:
					g.drawImage(fireImages[fireFrame + 5], planeX, (planeYPos + verticalOffset) + 1 + planeUpImage.getHeight(), 17);

					if(fireFrame < 4){fireFrame++;}else{fireState = 1;}
				break;

				case 1:
					if(animCounter % 2 == 0){
						g.drawImage(fireImages[8], planeX, (planeYPos + verticalOffset) + 1 + planeUpImage.getHeight(), 17);
					}else{
						g.drawImage(fireImages[9], planeX, (planeYPos + verticalOffset) + 1 + planeUpImage.getHeight(), 17);
					}
				break;
			}
		}
	}

	/**
	 * Advances the race by one frame. The ground moves 8 px and the clouds 3 px left, speeds are
	 * drawn again every 20 frames and bob directions every 15. The racers are then moved and drawn
	 * with their stake arrows, and their progress-bar offsets are updated.
	 */
	private void moveRacers(Graphics g){

		groundScroll-=8;
		cloudScroll-=3;

		// The speed step sizes stored in speedChanges are what the racers fall back by once the
		// leader passes mid screen.
		if(animCounter%20==0){
			for(int i = 0; i < previousSpeeds.length; ++i){
				previousSpeeds[i] = racerSpeeds[i];

				assignSpeeds();

				speedChanges[i] = Math.abs(previousSpeeds[i] - racerSpeeds[i]);
			}
		}

		findLeaderX();

		if(animCounter%15==0){
			for(int i = 0; i < bobDirections.length; i++){
				bobDirections[i] = Math.abs(random.nextInt() % 3);
			}
		}

		// In the race the bob range is -5 to 5, wider than the countdown's -3 to 3.
		for(int i = 0; i < racerBob.length; i++){
			switch(bobDirections[i]){
				case 1:
					if(racerBob[i] < 5){
						racerBob[i]++;
					}
				break;
				case 2:
					if(racerBob[i] > -5){
						racerBob[i]--;
					}
				break;
			}
		}

		// once the leader passes mid screen the racers move back by their speed change
		if(leaderX <= width / 2){
			// Before the leader reaches mid screen, each racer advances by its speed, 2 to 5 px
			// per frame. Example: a racer whose last step went from 3 to 5 later drops back 2 px
			// per frame, and one whose speed did not change stays put while the ground keeps
			// scrolling.
			switch(racersMoving){
				case 1:
					for(int i = 0; i < oddsNumerators.length; ++i){
							racerXs[i] = racerXs[i] + racerSpeeds[i];

							g.drawImage(planeImages[i], racerXs[i], racerYs[i] + racerBob[i], 6);
					}
				break;
			}
		}else{
			switch(racersMoving){
				case 1:
					for(int i = 0; i < oddsNumerators.length; ++i){
							speedChanges[i] = Math.abs(previousSpeeds[i] - racerSpeeds[i]);

							racerXs[i] = racerXs[i] - speedChanges[i];

							g.drawImage(planeImages[i], racerXs[i], racerYs[i] + racerBob[i], 6);
					}
				break;
			}
		}

		for(int i = 0; i < oddsNumerators.length; ++i){
			if(stakes[i]>0){
				g.drawImage(arrowImage, racerXs[i]+planeImages[0].getWidth()+5, racerYs[i] + racerBob[i], 6);
			}
			// The bar offset scales racer x to the screen width over raceLength. Example: x 64 on
			// a 128 px wide screen gives 64*128/2500 = 3, plus 2 makes 5.
			barOffsets[i] = ((racerXs[i] * width) / raceLength) + 2;
		}

	}

	/**
	 * Draws every racer's speed again with the same odds test as the start, with an outcome that
	 * depends on the current speed, so a speed changes by at most 2 per draw.
	 */
	private void assignSpeeds(){
		for(int i = 0; i < oddsNumerators.length; ++i){
			// This uses the same odds-based roll as assignStartSpeeds. Speed may step up to 5
			// only from 4 or 5, and the slow branch keeps speed within 3..4. A racer therefore
			// never jumps straight from 2 to 5.
			oddsRolls[i] = Math.abs(random.nextInt() % oddsNumerators[i]);

			if(oddsRolls[i] >= 0 && oddsRolls[i] <= oddsDenominators[i] - 1){
				if(racerSpeeds[i] == 4 || racerSpeeds[i] == 5){
					racerSpeeds[i] = 5;
				}else{
					racerSpeeds[i] = 4;
				}
			}else{
				slowRolls[i] = Math.abs(random.nextInt() % 2);

				switch(slowRolls[i]){
					case 0:
						if(racerSpeeds[i] == 4 || racerSpeeds[i] == 3){
							racerSpeeds[i] = 4;
						}else{
							racerSpeeds[i] = 3;
						}
					break;

					case 1:
						if(racerSpeeds[i] == 4 || racerSpeeds[i] == 3 || racerSpeeds[i] == 2){
							racerSpeeds[i] = 3;
						}else{
							racerSpeeds[i] = 4;
						}
					break;
				}
			}

		}
	}

	/**
	 * Largest racer x, stored in leaderX as well as returned; moveRacers reads the field.
	 */
	private int findLeaderX(){
		leaderX = racerXs[0];

	   	for(int i = 0; i < racerXs.length; i++){
	   		if(racerXs[i] > leaderX){
				leaderX = racerXs[i];
	   		}
	   	}

	   	return leaderX;
	}

	/**
	 * Resets the per-round fields for both modes and restarts at phase -1. Odds, stakes, balance,
	 * round number and qualifyLimit are left as they are.
	 */
	public final void resetRound(){
		phase = -1;
		animCounter = 0;
		speed = 4;
		planeX = width / 2;
		planeYPos = 0;
		planeFlip = 0;
		planeState = 8;
		turnStep = 3;
		planeFrame = 0;
		raceTime = 0;
		racersMoving = 1;
		groundScroll = 0;
		cloudScroll = 0;
		timeDigit1 = 0;
		timeDigit2 = 0;
		pylonBob = 0;
		pylonBobDir = 0;
		startScroll = 0;
		sortMode = 0;
		scrollX = 0;
		scrollY = 0;
		leaderX = 0;
		verticalOffset = 0;
		fireState = 0;
		fireFrame = 0;
		smokeFrame = 0;
		finishState = 0;
		hintStrip = 1;
		levelScore = 0;
		historyScroll = 0;
		chooseState = 0;
		mistakes = 0;
		markAt = 0;
		mark = 0;
		for(int i = 0; i < pylonOffsets.length; i++){
			// Each gate's half-width offset is drawn again between 16 and 26 px, so the gate
			// widths change every round.
			pylonOffsets[i] = 16 + Math.abs(random.nextInt() % 11);
		}

		// All 50 slots, 25 per leg, return to unjudged.
		for(int i = 0; i < pylonPassed.length; i++){
			pylonPassed[i] = 0;
		}

		for(int i = 0; i < puffXs.length; ++i){
			puffXs[i] = 0;
			puffYs[i] = -height;
			// smokeFrames becomes 0 to 5 twice over, which staggers the puffs along each trail.
			smokeFrames[i] = (i <= 5 ? i : i - 6);
		}
		
	}

	/**
	 * Parses the text built by saveRecord: six pairs of second-place and win counts separated by @
	 * / * ~ ^ ( ) ! # % & $ in that order, with raceCount after the first 'v'. Each field is
	 * located by the first occurrence of its delimiter. On a parse error the stack trace is
	 * printed, and the fields already read keep their new values.
	 */
	final void loadRecord(String d){
		try{
			secondsWon[0] = Integer.parseInt(d.substring(0, d.indexOf('@')));
			winsWon[0] = Integer.parseInt(d.substring(d.indexOf('@') + 1, d.indexOf('/')));
			secondsWon[1] = Integer.parseInt(d.substring(d.indexOf('/') + 1, d.indexOf('*')));
			winsWon[1] = Integer.parseInt(d.substring(d.indexOf('*') + 1, d.indexOf('~')));
			secondsWon[2] = Integer.parseInt(d.substring(d.indexOf('~') + 1, d.indexOf('^')));
			winsWon[2] = Integer.parseInt(d.substring(d.indexOf('^') + 1, d.indexOf('(')));
			secondsWon[3] = Integer.parseInt(d.substring(d.indexOf('(') + 1, d.indexOf(')')));
			winsWon[3] = Integer.parseInt(d.substring(d.indexOf(')') + 1, d.indexOf('!')));
			secondsWon[4] = Integer.parseInt(d.substring(d.indexOf('!') + 1, d.indexOf('#')));
			winsWon[4] = Integer.parseInt(d.substring(d.indexOf('#') + 1, d.indexOf('%')));
			secondsWon[5] = Integer.parseInt(d.substring(d.indexOf('%') + 1, d.indexOf('&')));
			winsWon[5] = Integer.parseInt(d.substring(d.indexOf('&') + 1, d.indexOf('$')));
			raceCount = Integer.parseInt(d.substring(d.indexOf('v') + 1, d.length()));
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	private void saveRecord(){
		// Example: all counts 0 and raceCount 3 give "0@0/0*0~0^0(0)0!0#0%0&0$::::::lv3".
		recordText = secondsWon[0] + "@" + winsWon[0] + "/" + secondsWon[1] + "*" + winsWon[1] + "~" + secondsWon[2] + "^" + winsWon[2] + "(" + secondsWon[3] + ")" + winsWon[3] + "!" + secondsWon[4] + "#" + winsWon[4] + "%" + secondsWon[5] + "&" + winsWon[5] + "$" + "::::::lv" + raceCount;

		// The stored text is read back through Records.load into game.record and parsed again, so
		// the counts in memory match what was read back.
		Records.save(recordText);
		game.record = Records.load();

		loadRecord(game.record);

		System.out.println(game.record);
	}

	/**
	 * Every paint call advances the game, so each serviced repaint of this fixed 240 by 320 area
	 * is one game frame.
	 */
	public final void refresh(){
		repaint(0, 0, 240, 320);
	}
	
	/**
	 * The midlet supplies the screen size, the main canvas, the text writer, the font, the clock
	 * and the sound used here.
	 */
	AirRacing game;
	int width;
	int height;

	/**
	 * levelScore is the last time-trial round's score; totalScore is the running score in the
	 * trial and the cash balance on the betting table.
	 */
	int levelScore;
	int totalScore;
	/**
	 * Frame counter that wraps at 10000; resetRound and the race start reset it, and the clock,
	 * countdown, speed draws and flame flicker all key off it.
	 */
	int animCounter;
	int frameCounter;
	/**
	 * Time-trial round number shown in the round box, raised by one per passed round.
	 */
	int round;
	/**
	 * Screen code read by paint and the key handlers: 0 play, 1 scorecard, 221 chooser, 222
	 * betting table; 22, 2011, 2210 and 2220 are loading steps.
	 */
	int state;
	/**
	 * Time-trial clock in units of ten play frames, penalties included; in race mode it is the
	 * countdown index 0 to 3.
	 */
	int raceTime;
	/**
	 * 1 selects the time trial and 2 the betting race.
	 */
	int menuMode;
	/**
	 * Stage within the current mode, starting at -1 after resetRound.
	 */
	int phase;
	/**
	 * Set by releaseImages and cleared by loadImages, as well as toggled by # during play.
	 */
	boolean paused;

	/**
	 * Image fields are shared between the modes and reassigned by each loading step; which ones
	 * are non-null depends on the set loaded last.
	 */
	Image backgroundImage;
	Image background2;
	Image background3;
	Image background4;
	Image background5;
	Image background6;
	Image background7;
	Image background8;
	Image background9;
	Image background10;
	Image background11;
	Image background12;
	Image checkpointImage;
	Image checkpointImage2;
	Image startImage;
	Image[] turnFrames;
	Image planeDownImage;
	Image[] planeDownLeft;
	Image[] planeDownRight;
	Image planeUpImage;
	Image[] planeUpLeft;
	Image[] planeUpRight;
	Image startBanner;
	Image arrowImage;
	Image[] planeImages;
	Image[] smokeImages;
	Image[] fireImages;
	Image shadowDown;
	Image shadowUp;
	Image cloudImage;
	Image panelImage;
	Image[] digitImagesA;
	Image[] digitImagesB;
	Image skyImage;
	Image cloud1Image;
	Image cloud2Image;
	Image cloud3Image;
	Image[] lightImages;

	/**
	 * Time-trial camera: scrollY is how far down the course the view has moved, scrollX the
	 * sideways pan from held turns.
	 */
	int scrollX;
	int scrollY;
	/**
	 * Chosen plane, 0 to 2, used as the prefix of the plane sprite file names.
	 */
	int pilotIndex;
	/**
	 * The plane's on-screen centre x and top y; it is drawn at planeYPos + verticalOffset.
	 */
	int planeX;
	int planeYPos;
	/**
	 * Vertical pixels per frame in the time trial: 4 normally, 8 while boosting.
	 */
	int speed;
	/**
	 * Plane sprite and behaviour code; see the planeState switch in paint.
	 */
	int planeState;
	/**
	 * 1 while a turn key is held; the bank poses read it to choose between turning and
	 * straightening.
	 */
	int planeFlip;
	/**
	 * Horizontal pixels per frame for held turns, set to 3 by resetRound.
	 */
	int turnStep;
	int planeFrame;
	/**
	 * Course position of the start line; it ends the approach in phase 1 and the return run in
	 * phase 4.
	 */
	int startLineX = 69;
	int startLineY = 50;
	/**
	 * Qualifying time for the current round in clock units; each passed round lowers it by 5.
	 */
	int qualifyLimit;
	/**
	 * Vertical repeat of the course background; four repeats make the course length that bounds
	 * the scrolling.
	 */
	int gapBetweenPylons = 676;
	/**
	 * Race length in pixels; the pylons stand at its tenths and the progress bar scales by it.
	 */
	int raceLength = 2500;
	int pylonPeriod = 180;
	/**
	 * Extra y shift of the plane: 3 during a downward boost, -3 upward, 0 otherwise; the smoke
	 * methods read it as the boost flag.
	 */
	int verticalOffset;
	/**
	 * 0 while the flame grows or smoke shows, 1 while the flame is full or fading, together with
	 * fireFrame as the flame frame.
	 */
	int fireState;
	int fireFrame;
	int smokeFrame;
	/**
	 * Random hundredths shown after the running time.
	 */
	int timeDigit1;
	int timeDigit2;
	/**
	 * 0 is idle; 1 to 4 are the frames of the chooser slide.
	 */
	int chooseState;
	/**
	 * Gates missed this round; each one has already added 4 to raceTime.
	 */
	int mistakes;
	/**
	 * -1 shows the miss lamp, 1 the pass lamp, 0 neither; mark counts the frames the lamp has
	 * shown.
	 */
	int markAt;
	int mark;
	/**
	 * 0 shows the betting intro text; 1 makes the table and its overlays live.
	 */
	int betPanelState;

	/**
	 * Course positions of the 25 gates; x is in course coordinates and paint shifts it to the
	 * screen.
	 */
	int[] pylonXs = {52, 32, 118, 118, 60, 90, 85, 56, 38, 115, 90, 45, 75, 82, 45, 45, 118, 90, 45, 80, 82, 42, 110, 98, 53};
	int[] pylonYs = {130, 205, 306, 384, 510, 615, 720, 810, 895, 988, 1105, 1200, 1300, 1400, 1500, 1585, 1668, 1780, 1880,
			1955, 2076, 2207, 2335, 2450, 2600};
	/**
	 * Half-widths of the gates, drawn again by resetRound.
	 */
	int[] pylonOffsets = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	/**
	 * Per-gate result per leg: 0 not yet judged, 1 passed, -1 missed; slots 0 to 24 are the
	 * downward leg and 25 to 49 the return.
	 */
	int[] pylonPassed = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	/**
	 * Per-pilot counts of second places and wins, saved by saveRecord and restored by loadRecord.
	 */
	int[] secondsWon = {0, 0, 0, 0, 0, 0};
	int[] winsWon = {0, 0, 0, 0, 0, 0};
	/**
	 * Two layers of time-trial clouds; cloudBaseXs keeps the starting x values used when the
	 * course is reloaded.
	 */
	int[] cloudXs = {60, 203, 24, 90, 20, 80, 16, 66, 132, 24, 86, 24, 108, 72, 36, 120};
	int[] cloudX2s = {60, 203, 24, 90, 20, 80, 16, 66, 132, 24, 86, 24, 108, 72, 36, 120};
	int[] cloudYs = {120, 151, 288, 492, 695, 727, 900, 950, 1130, 1325, 1548, 1872, 2142, 2178, 2394, 2570};
	int[] cloudY2s = {120, 151, 288, 492, 695, 727, 900, 950, 1130, 1325, 1548, 1872, 2142, 2178, 2394, 2570};
	int[] cloudBaseXs = {60, 203, 24, 90, 20, 80, 16, 66, 132, 24, 86, 24, 108, 72, 36, 120};

	String[] pilotNames;
	String[] oddsTexts;
	String[][] planeLabels;
	String[][] pilotDetails;

	int[] finishXs;
	int[] racerXs;
	int[] racerYs;
	int[] racerBob;
	int[] bobDirections;
	/**
	 * Odds per pilot as numerator over denominator; both the returns and the racer speed draws use
	 * them.
	 */
	int[] oddsNumerators;
	int[] oddsDenominators;
	/**
	 * Amount staked on each pilot, in steps of 10, already deducted from totalScore.
	 */
	int[] stakes;
	/**
	 * Payout per pilot including the stake, recomputed when stake mode is left.
	 */
	int[] returns;
	/**
	 * Per-racer position on the progress bar, relative to the shared ground travel.
	 */
	int[] barOffsets;
	/**
	 * Pixels per frame for each racer, 2 to 5.
	 */
	int[] racerSpeeds;
	int[] oddsRolls;
	int[] slowRolls;
	int[] previousSpeeds;
	int[] speedChanges;
	int[] puffXs;
	int[] puffYs;
	int[] smokeFrames;
	int[] ranking;

	/**
	 * Horizontal scroll of the race ground: startScroll moves 3 px per countdown frame and
	 * groundScroll 8 px per race frame, both decreasing as the scene moves left.
	 */
	int startScroll;
	int groundScroll;
	int cloudScroll;
	int odds4Kind;
	int odds5Kind;
	int odds0Roll;
	int odds1Roll;
	int odds2Roll;
	int odds3Roll;
	int odds4Roll;
	/**
	 * Hint-strip state: the rising flag, the visible height in pixels and the hold timer.
	 */
	int noticeRising;
	int noticeOffset;
	int noticeTimer;
	/**
	 * resetRound sets it to 1, the only value for which moveRacers moves and draws the racers.
	 */
	int racersMoving;
	int leaderX;
	int finishOffsetY;
	int historyScroll;
	int pylonBob;
	int pylonBobDir;
	/**
	 * Per-pilot scroll of the selected name on the betting table.
	 */
	int[] nameScroll;
	/**
	 * Selected row on the betting table, 0 to 5.
	 */
	int sel;
	int totalStake;
	int maxReturn;
	int finishState;
	/**
	 * Overlay flags on the betting table; 1 means shown.
	 */
	int minBetNotice;
	int affirmNotice;
	int historyPanel;
	/**
	 * 1 until the hint strip has finished sliding back down.
	 */
	int hintStrip;
	/**
	 * Total races run, shown in the history panel and saved with the counts.
	 */
	int raceCount;
	String hintLine1;
	String hintLine2;
	String recordText;
	Random random;
	boolean hit;
	/**
	 * True while keys 2 and 8 change the selected stake instead of moving the selection.
	 */
	boolean stakeMode;
	boolean hintClosing;
	/**
	 * Scratch values for sortRanking; swapCount tells whether a pass swapped anything.
	 */
	int swapX;
	int swapCount;
	int swapIndex;
	int sortMode;
}
