/*
 * Runs a four-athlete track and field competition on a full-screen canvas. The constructor shows
 * the canvas and starts a thread into startGame, which loads shared assets and runs the main menu;
 * choosing to play calls runCompetition. runCompetition picks nations and loads sprites, then for
 * each event calls setupEvent, repeats runAttempt for each turn, awards medals and shows the
 * standings. Each runAttempt frame scrolls the background, calls updateRace (updateRunner for
 * input or AI speed, moveAthlete for motion and drawing, recordAttempt for marks) and drawHud,
 * until isAttemptFinished holds. All state lives in public per-athlete arrays indexed by slots 1
 * to 4, with track positions in 1/128 pixel units.
 */
package EldeRio;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameScreen;

/**
 * MIDlet whose run method, executed on gameThread, holds the whole game loop; GameScreen reads and
 * writes the public fields below directly.
 */
public class MainPRG extends MIDlet implements Runnable {	
/**
 * Top of the HUD strip below the track. scrollBackground uses it as a drawing cursor while
 * stacking layers and resets it to viewHeight minus a quarter at the end, which drawHud relies on.
 */
public int trackY = 0;
/**
 * Built with this as its Runnable, so starting it runs run() and therefore startGame on a separate
 * thread.
 */
public Thread gameThread = new Thread(this);
public String soundExtension = "";
public String mimeType = "";
public boolean soundPlayed = false;
public boolean easyMode = false;
public boolean abortRequested = false;
/**
 * Sizes the particle arrays; drawDustCloud updates indices 0 to athleteCount - 1, unlike the
 * athlete arrays, which use slots 1 to 4.
 */
public int athleteCount = 5;
public int idleCounter = 0;
public int[] particleWobble = new int[athleteCount];
public int[] particleWobbleStep = new int[athleteCount];
public int[] particleX = new int[athleteCount];
public int[] particleY = new int[athleteCount];
public int[] particleVx = new int[athleteCount];
public int[] particleVy = new int[athleteCount];
/**
 * Event ids run from 1 to 10 and index recordMark, recordHolderId and stringTable[15 + id].
 */
public int event100m = 1;
public int eventLongJump = 2;
public int eventShot = 3;
public int eventHighJump = 4;
public int event400m = 5;
public int eventHurdles = 6;
public int eventDiscus = 7;
public int eventPoleVault = 8;
public int eventJavelin = 9;
public int event1500m = 10;
/**
 * Used both as the array size for the record tables (so ids 1 to 10 are valid indices) and, in
 * selectedEvent, as the choice that plays every event in turn.
 */
public int eventTotal = 11;
public String athletePicPath = "/pics/athlete/";
public String accPicPath = "/pics/acc/";
/**
 * Running events store milliseconds, shown through formatTime; the others store hundredths of a
 * metre, shown through formatMeters. For example 9790 prints as "0:09:79" and 895 as "8.95".
 */
public int[] recordMark = new int[eventTotal];
public int[] recordHolderId = new int[eventTotal];
public boolean hudVisible = false;
public boolean hasExtraSprite = false;
public boolean playerOnly = false;
public boolean fieldEvent = false;
public boolean runningEvent = false;
public boolean higherIsBetter = false;
public boolean showOpponents = false;
/**
 * baseSpeed, paceFactor, finishSlack, animFrames, animBase and dragShift are overwritten by
 * setupEvent for each event, so these initial values apply only before the first event.
 */
public int baseSpeed = 8;
public int paceFactor = 50;
public int speedBonus = 50;
public int finishSlack = 500;
public int animFrames = 9;
public int animBase = 10;
/**
 * Right-shift applied to speed when advancing distanceRun and stride timing, so the throw events
 * (2 or 3) move their athletes four or eight times slower for the same speed value.
 */
public int dragShift = 0;
public long frameStartMillis = 0L;
public int aimAngle = 0;
public int lineX1 = 0;
public int lineY1 = 0;
public int lineX2 = 0;
public int lineY2 = 0;
public int currentSlot = 0;
/**
 * Added to paceFactor by setupEvent to form speedBonus, the per-frame speed that computer athletes
 * gain.
 */
public int adjustment = 9;
public int firstEvent = 0;
public int lastEvent = 0;
public int currentEvent = 0;
public int currentAttempt = 0;
public int maxAttempts = 0;
public boolean swaying = false;
public int swayOffset = 0;
public int swaySpeed = 0;
public int barHeight = 0;
public int barStepLow = 0;
public int barStepMid = 0;
public int barStepHigh = 0;
/**
 * Count of launches allowed per attempt; setupEvent sets 999 for races (never reached) and 1 for
 * field events, where attemptsTried >= attemptLimit means the athlete has used the take-off.
 */
public int attemptLimit = 1;
public int laneIndex = 3;

public Display display;
public GameScreen gameCanvas;
public String[] hudTexts = new String[10];
public boolean[] menuItemEnabled = new boolean[10];
public int menuSize = 2;
public int menuSelection = 1;
public int raceLength = 0;
public int playerCount = 1;
public int selectedEvent = 1;
/**
 * Starts at eventTotal; runCompetition sets it to the current event before setupEvent reads it.
 */
public int eventType = eventTotal;
public int skyOffset = 0;
public int hillOffset = 0;
public int trackOffset = 0;
public int stadiumOffset = 0;
public int crowdOffset = 0;
public int layerWidthA = 0;
public int layerWidthB = 0;
public int layerWidthC = 0;
/**
 * Inverse of placement or rankPosition: rankOrder[rank] is the slot holding that rank, filled by
 * the three rank methods.
 */
public int[] rankOrder = new int[5];
public int pickIndex = 1;
public long elapsedMillis = 0L;
public int frameTick = 0;
public int finishWaitFrames = 0;
public int raceTick = 0;
public boolean startSignalPlayed = false;
public int racePhase = 0; // 0 before the start, 1 running, 2 finished, 3 closed
public int finishCounter = 0;
public int[] firstPlaceCount = new int[5];
public int[] secondPlaceCount = new int[5];
public int[] thirdPlaceCount = new int[5];
public int[] kitTint = new int[5];
public int[] skinTone = new int[5];
public int[] attemptUsed = new int[5];
public int[] attemptsMade = new int[5];
public int[] athleteDone = new int[5];
public int[] barCleared = new int[5];
public int[] rankPosition = new int[5];
public int[] bestMark = new int[5];
public int[] launchVelocityX = new int[5];
public int[] launchVelocityY = new int[5];
public int[] currentMark = new int[5];
public int[] markerX = new int[5];
/**
 * Per athlete and hurdle, 0 or 1; drawHurdleRow adds it to image 31 so a struck hurdle switches to
 * image 32. Hurdles 1 to 6 are used, initAthlete clears 1 to 10.
 */
public int[][] hurdleHit = new int[5][11];
public int[] totalScore = new int[5];
public int[] spriteX = new int[5];
public int[] groundY = new int[5];
public int[] worldX = new int[5];
public int[] worldY = new int[5];
public int[] extraPoints = new int[5];
public int[] isComputer = new int[5];
public int[] strideBoost = new int[5];
public int[] distanceRun = new int[5];
public int[] animFrame = new int[5];
public int[] placement = new int[5];
public int[] speed = new int[5];
public int[] strideTimer = new int[5];
public int[] aiTimer = new int[5];
public int[] fatigue = new int[5];
public int[] verticalOffset = new int[5];
public int[] attemptsTried = new int[5];
public int[] verticalVelocity = new int[5];
public int[] athleteId = new int[5];
/**
 * Pixel offsets indexed by image number rather than athlete; each athlete owns a block of 35
 * images starting at (slot - 1) * 35, so slot 4 reaches image 139.
 */
public int[] spriteOffsetX = new int[256];
public int[] spriteOffsetY = new int[256];
public boolean[] hasStarted = new boolean[5];
public boolean[] hasLanded = new boolean[5];
public boolean[] attemptFinished = new boolean[5];
public int[] pendingBonus = new int[5];
public int cameraX = 0;
public boolean wasPaused = false;
public boolean inMainMenu = false;

/**
 * Field initializers run before this body, so gameCanvas is still null here and the block creates
 * the canvas, shows it full screen and starts the game thread.
 */
public MainPRG()
{
	if(gameCanvas == null)
	{
		gameCanvas = new GameScreen(this);
		display = Display.getDisplay(this);
		display.setCurrent(gameCanvas);
		gameCanvas.setFullScreenMode(true);
		gameThread.start(); 			
	}
}
/**
 * Pausing ends the MIDlet instead of suspending it.
 */
public void pauseApp()
{
	notifyDestroyed();
}
/**
 * Reattaches the canvas created in the constructor; display is already set by then.
 */
public void startApp()
{
	display.setCurrent(gameCanvas);
	gameCanvas.setFullScreenMode(true);
} 
public void destroyApp(boolean unconditional) 
{
	notifyDestroyed();
}
public void run()
{
	startGame();
}
/**
 * Updates one athlete's speed for a frame. On the ground (or in throws at any height) speed first
 * loses an eighth plus one unit of its sign, e.g. 800 becomes 800 - (100 + 1) = 699, and loses
 * about half more once the attempt is used. Computer athletes, other lanes and the demo follow a
 * timer-driven pace; the controlled athlete reacts to keys. updateAttemptDone is then refreshed.
 */
public final void updateRunner(int athlete, int target) {
	if (verticalOffset[athlete] >= 0 | (eventType == eventDiscus | eventType == eventShot)) {
		speed[athlete] -= (speed[athlete] >> 3) + GameScreen.sign(speed[athlete]);
		if (attemptUsed[athlete] == 1)
			speed[athlete] -= (speed[athlete] >> 1) + GameScreen.sign(speed[athlete]);
	}
	// computer athletes, the demo mode and the other lanes run on their own
	if (isComputer[athlete] == 1 | !gameCanvas.fullVersion | athlete != target) {
		aiTimer[athlete]++;
		if (aiTimer[athlete] > 20) {
			// Addition binds tighter than the shift, so this is (baseSpeed + currentAttempt +
			// random) doubled; with baseSpeed 3, attempt 1 and a random 2 the boost is 12. It is
			// redrawn every 21 frames.
			strideBoost[athlete] = baseSpeed + (currentAttempt + gameCanvas.randomRange(6)) << 1;
			aiTimer[athlete] = 0;
		}
		if (!hasLanded[athlete]) {
			if (racePhase == 1 & (verticalOffset[athlete] >= 0 | (eventType == eventDiscus | eventType == eventShot)))
				speed[athlete] += strideBoost[athlete] + speedBonus;
			// Computer take-off point moves 125 units further per placement; in the long jump
			// (raceLength 25000, finishSlack 1500) placement 2 launches past 23750. In races
			// launchAthlete only counts a try, since verticalOffset jumps are limited to field
			// events and hurdles.
			if (distanceRun[athlete] > raceLength - finishSlack + 125 * placement[athlete])
				launchAthlete(athlete);
		}
	} else if (!hasLanded[athlete] & racePhase == 1) {
		// Key 2 or up acts as the take-off or release key; key 1 or right pumps speed through
		// addFatigue.
		boolean jumpKey = gameCanvas.isKeyHeld(GameScreen.KEY_NUM2) | gameCanvas.isUpPressed();
		boolean boostKey = gameCanvas.isKeyHeld(GameScreen.KEY_NUM1) | gameCanvas.isRightPressed();
		if (verticalOffset[athlete] >= 0 | (eventType == eventDiscus | eventType == eventShot)) {
			if (jumpKey) {
				// In field events the release press also adds one last burst of speed before
				// launchAthlete reads it; in hurdles the key only jumps.
				if (eventType == eventShot | eventType == eventDiscus
					| eventType == eventJavelin | eventType == eventLongJump
					| eventType == eventHighJump | eventType == eventPoleVault)
					addFatigue(athlete);
				launchAthlete(athlete);
			} else if (boostKey) {
				addFatigue(athlete);
			} else {
				// With no key held, fatigue halves each frame, so the speed gain from the next
				// press recovers quickly.
				fatigue[athlete] -= fatigue[athlete] >> 1;
			}
		}
	}
	updateAttemptDone(athlete);
}
/**
 * Each press raises fatigue by 20 up to 700, and during the race adds 85 plus randomRange(10)
 * minus fatigue / 32 to speed; at fatigue 320 the fixed part is 85 - 10 = 75, at the 700 cap it is
 * 85 - 21 = 64.
 */
public final void addFatigue(int athlete) {
	fatigue[athlete] += 20;
	if (fatigue[athlete] > 700)
		fatigue[athlete] = 700;
	if (racePhase == 1)
		speed[athlete] += gameCanvas.randomRange(10) + 85 - (fatigue[athlete] >> 5);
}
/**
 * Camera target for scrollBackground. Slot 0 is used by showResults to pan toward the finish. For
 * single-athlete events the target leads the athlete by (viewWidth << 5) + viewWidth, e.g. 5632 +
 * 176 = 5808 units on a 176 pixel screen; once a throw sets worldX the camera follows the
 * implement instead, trailing it by the same amount.
 */
public final long getTrackPosition(int athlete) {
	if (athlete == 0)
		return raceLength;
	if (playerOnly) {
		if (eventType == eventJavelin | eventType == eventDiscus
				| eventType == eventShot) {
			if (worldX[athlete] == 0)
				return distanceRun[athlete] + (gameCanvas.viewWidth << 5) + gameCanvas.viewWidth;
			return worldX[athlete] - (gameCanvas.viewWidth << 5) - gameCanvas.viewWidth;
		}
		return distanceRun[athlete] + (gameCanvas.viewWidth << 5) + gameCanvas.viewWidth;
	}
	return distanceRun[athlete] + (gameCanvas.viewWidth << 4);
}
/**
 * Start sequence driven by raceTick, which grows by randomRange(3) + 3 per frame: image 7 and the
 * start sound from 60, image 8 from 150, image 7 again from 160, and the race begins at 170. A
 * fast-forward jumps raceTick to 171 so the next call starts the race.
 */
public final void updateRaceClock() {
	if ((raceTick >= 60) & (raceTick < 150)) {
		gameCanvas.drawImage(7, gameCanvas.viewWidth - gameCanvas.getImageWidth(7) - 2, 5, 0);
		if (!startSignalPlayed) {
			if (!abortRequested)
				gameCanvas.playSfx(3, gameCanvas.volume, 1);
			// Set even when the sound is skipped, so a fast-forward cannot replay the signal
			// later.
			startSignalPlayed = true;
		}
	}
	if ((raceTick >= 150) & (raceTick < 160))
		gameCanvas.drawImage(8, gameCanvas.viewWidth - gameCanvas.getImageWidth(7) - 2, 5, 0);
	if ((raceTick >= 160) & (raceTick < 170))
		gameCanvas.drawImage(7, gameCanvas.viewWidth - gameCanvas.getImageWidth(7) - 2, 5, 0);
	if (raceTick >= 170)
		racePhase = 1;
	if (abortRequested) {
		raceTick = 171;
		return;
	}
	raceTick += gameCanvas.randomRange(3) + 3;
}
public final void drawDistanceMarkers(int baseY) {
	boolean markerDrawn = false;
	// The knocked bar bounces: swayOffset falls by swaySpeed each frame and, on passing below
	// zero, the speed reverses at half strength. This runs before the canDraw check so the sway
	// keeps moving during fast-forward.
	if (swaying) {
		swayOffset -= swaySpeed;
		if (swayOffset < 0) {
			swaySpeed = -(swaySpeed >> 1);
		} else
			swaySpeed++;
	}
	if (!gameCanvas.canDraw)
		return;
	gameCanvas.canvasGraphics.setColor(230, 225, 225);
	if ((eventType != eventShot & eventType != eventDiscus)
			&& cameraX < 40000) {
		// World units become screen pixels via >> 7 relative to the camera. The delta, a sixteenth
		// of the distance from screen centre, slants the line with perspective.
		int startX = -(cameraX >> 7) + gameCanvas.centerX;
		int startDelta = startX - gameCanvas.centerX >> 4;
		gameCanvas.drawShape(0, startX + 2, baseY - 36 + 18, startX + 2 + startDelta, baseY - 5);
		gameCanvas.drawText(0, startX + startDelta, baseY, gameCanvas.stringTable[2], 0);
		markerDrawn = true;
	}
	// Only one of start, finish or halfway marker is drawn per frame, in that priority, through
	// markerDrawn.
	if (!markerDrawn && (eventType == event100m | eventType == event400m
			| eventType == event1500m | eventType == eventHurdles)
			&& cameraX > raceLength - 40000) {
		int endX = -(cameraX - raceLength >> 7) + gameCanvas.centerX;
		int endDelta = endX - gameCanvas.centerX >> 4;
		gameCanvas.drawShape(0, endX, baseY - 36 + 18, endX + endDelta, baseY - 5);
		gameCanvas.drawText(0, endX + endDelta, baseY, gameCanvas.stringTable[3], 0);
		markerDrawn = true;
	}
	if (!markerDrawn
			&& (eventType == event100m | eventType == event400m | eventType == event1500m)
			&& (cameraX < raceLength - 25000 & cameraX > 25000)) {
		int middleX = -(crowdOffset >> 7) + gameCanvas.centerX;
		int middleDelta = middleX - gameCanvas.centerX >> 4;
		gameCanvas.drawShape(0, middleX, baseY - 18, middleX + middleDelta, baseY - 5);
		// Integer division drops to whole 50000-unit steps before scaling, so cameraX 120000
		// labels "200".
		gameCanvas.drawText(0, middleX + middleDelta, baseY, "" + (cameraX / 50000 * 100), 0);
	}
	// Take-off board or throwing line at raceLength; the coloured pit or field is filled from 9
	// pixels past it to the right edge, clipped to start at 0 once that point scrolls off the
	// left.
	int finishX = -(cameraX - raceLength >> 7) + gameCanvas.centerX - 3;
	if (eventType == eventLongJump | eventType == eventJavelin
			| eventType == eventDiscus | eventType == eventShot) {
		if (eventType == eventDiscus | eventType == eventJavelin)
			gameCanvas.canvasGraphics.setColor(80, 150, 50);
		else
			gameCanvas.canvasGraphics.setColor(230, 190, 150);
		if (gameCanvas.viewWidth - (finishX + 9) > 0) {
			if (finishX + 9 > 0)
				gameCanvas.drawShape(2, finishX + 9, baseY - 17, gameCanvas.viewWidth
						- (finishX + 9), 16);
			else
				gameCanvas.drawShape(2, 0, baseY - 17, gameCanvas.viewWidth, 16);
		}
		gameCanvas.canvasGraphics.setColor(230, 190, 190);
		gameCanvas.drawShape(0, finishX + 5, baseY - 18, finishX + 5, baseY - 1);
	}
	// High jump and pole vault draw the mat in layered rectangles, the upright, and the bar whose
	// far end drops by half of swayOffset while it sways.
	if (eventType == eventHighJump | eventType == eventPoleVault) {
		int barX = -(cameraX - raceLength >> 7) + gameCanvas.centerX - 6;
		gameCanvas.canvasGraphics.setColor(120, 120, 190);
		gameCanvas.drawShape(2, barX + 1, baseY - 17, 22, 5);
		gameCanvas.drawShape(2, barX + 2, baseY - 13, 22, 6);
		gameCanvas.drawShape(2, barX + 3, baseY - 8, 60, 6);
		gameCanvas.canvasGraphics.setColor(150, 150, 230);
		gameCanvas.drawShape(2, barX + 1, baseY - 23, 60, 5);
		gameCanvas.drawShape(2, barX + 2, baseY - 18, 60, 5);
		gameCanvas.drawShape(2, barX + 3, baseY - 13, 60, 5);
		gameCanvas.canvasGraphics.setColor(255, 255, 255);
		gameCanvas.drawShape(0, barX + 0, baseY - 68, barX + 0, baseY - 18);
		gameCanvas.canvasGraphics.setColor(230, 190, 190);
		gameCanvas.drawShape(0, barX - 6, baseY - 18, barX - 4, baseY - 1);
		gameCanvas.canvasGraphics.setColor(255, 0, 0);
		gameCanvas.drawShape(0, barX, baseY - (swayOffset >> 1) - 20, barX + 4, baseY - (swayOffset >> 1) - 7);
		if (eventType == eventPoleVault) {
			gameCanvas.canvasGraphics.setColor(50, 35, 35);
			gameCanvas.drawShape(0, barX - 1, baseY - 12, barX, baseY - 11);
		}
	}
}
/**
 * Called after the athletes are drawn so this upright covers them, while drawDistanceMarkers draws
 * the rest of the bar behind them.
 */
public final void drawBarUpright(int baseY) {
	if (!gameCanvas.canDraw)
		return;
	if (eventType == eventHighJump | eventType == eventPoleVault) {
		int barX = -(cameraX - raceLength >> 7) + gameCanvas.centerX - 6;
		gameCanvas.canvasGraphics.setColor(255, 255, 255);
		gameCanvas.drawShape(0, barX + 5, baseY - 62, barX + 5, baseY - 4);
	}
}
/**
 * Draws six hurdles spaced raceLength / 8 apart, the first at 1.5 spacings: with raceLength 68500
 * the first sits at 4281 + 8562 = 12843 world units. Each hurdle also stores its screen x in
 * markerX for this athlete and, when collide is set, tests the athlete against it.
 */
public final void drawHurdleRow(int athlete, int lane, int baseY, boolean collide) {
	// Each lane shifts the row by 4 pixels; lane 5 sits on baseY and lower lanes move up.
	int rowY = baseY + (lane - 5 << 2);
	int spacing = raceLength >> 3;
	int hurdleX = (spacing >> 1) - cameraX;
	for (int hurdle = 1; hurdle <= 6; hurdle++) {
		hurdleX += spacing;
		markerX[athlete] = (hurdleX >> 7) + gameCanvas.centerX - athlete * 7;
		int image = 31 + hurdleHit[athlete][hurdle];
		if (markerX[athlete] + (gameCanvas.getImageWidth(image) >> 1) > 0
				& markerX[athlete] < gameCanvas.viewWidth + (gameCanvas.getImageWidth(image) >> 1)) {
			gameCanvas.drawImage(image, markerX[athlete], rowY, gameCanvas.bottomLeftAnchor);
			// Computer athletes jump automatically when within 10 plus a random margin of a
			// visible hurdle while on the ground, using the same velocity as a player hurdle jump.
			if (isComputer[athlete] == 1
					&& (GameScreen.abs(spriteX[athlete] - (markerX[athlete] - 10)) < 10 + gameCanvas.randomRange(5)
							& verticalOffset[athlete] >= 0)) {
				verticalVelocity[athlete] = -25;
				verticalOffset[athlete] = -1;
			}
			// A grounded athlete within 5 pixels hits the hurdle: speed halves and the hurdle is
			// marked knocked for the rest of the attempt.
			if (GameScreen.abs(spriteX[athlete] - (markerX[athlete] - 10)) < 5 & verticalOffset[athlete] >= 0 & collide) {
				speed[athlete] = speed[athlete] >> 1;
				hurdleHit[athlete][hurdle] = 1;
			}
		}
	}
}
/**
 * The pole for the pole vault: before take-off from the athlete's hands, afterwards from the pole
 * plant point to the athlete. In the air the angle is clamped at 280.
 */
public final void drawPole(int athlete) {
	gameCanvas.canvasGraphics.setColor(255, 250, 190);
	// While grounded and not yet launched the pole is carried; after launch it runs from the plant
	// point in worldX and worldY to the athlete.
	if (verticalOffset[athlete] >= 0 & attemptsTried[athlete] < attemptLimit) {
		lineX1 = spriteX[athlete] - 10;
		lineY1 = groundY[athlete] - 12 + (verticalOffset[athlete] >> 4);
		lineX2 = spriteX[athlete] + 37;
		lineY2 = groundY[athlete] - 18;
		// The segment is normalised to length 128 so angleTowards gets a unit direction in fixed
		// point.
		int lineLength = GameScreen.sqrt((lineX1 - lineX2) * (lineX1 - lineX2)
				+ (lineY1 - lineY2) * (lineY1 - lineY2));
		aimAngle = gameCanvas.angleTowards((lineX2 - lineX1 << 7) / lineLength, (lineY2 - lineY1 << 7)
				/ lineLength);
	} else {
		lineX1 = worldX[athlete] - cameraX >> 7;
		lineY1 = worldY[athlete] >> 7;
		lineX2 = spriteX[athlete] + 3;
		lineY2 = groundY[athlete] - 15 + (verticalOffset[athlete] >> 4);
		int lineLength = GameScreen.sqrt((lineX1 - lineX2) * (lineX1 - lineX2)
				+ (lineY1 - lineY2) * (lineY1 - lineY2));
		aimAngle = gameCanvas.angleTowards((lineX2 - lineX1 << 7) / lineLength, (lineY2 - lineY1 << 7)
				/ lineLength);
		if (aimAngle > 280)
			aimAngle = 280;
	}
	gameCanvas.drawShape(0, lineX1, lineY1, lineX1 + gameCanvas.cos(aimAngle) * 2 / 5, lineY1
			+ gameCanvas.sin(aimAngle) * 2 / 5);
	// The second, darker line is the pole's shadow along the athlete's ground line.
	gameCanvas.canvasGraphics.setColor(150, 110, 60);
	gameCanvas.drawShape(0, lineX1, groundY[athlete], lineX1
			+ gameCanvas.cos(aimAngle) * 2 / 5, groundY[athlete]);
}
/**
 * Before release (launchVelocityX 0) the javelin is held at fixed offsets from the sprite. After
 * release its position advances a quarter of the velocity per frame with 45 added to the downward
 * velocity, and the flight stops once the tip would cross groundY; hasLanded then ends the attempt
 * through updateAttemptDone.
 */
public final void drawJavelin(int athlete) {
	if (launchVelocityX[athlete] == 0) {
		lineX1 = spriteX[athlete] - 10;
		lineY1 = groundY[athlete] - 21
				+ (verticalOffset[athlete] >> 4);
		lineX2 = spriteX[athlete] + 37;
		lineY2 = groundY[athlete] - 25;
	} else {
		if ((worldY[athlete] >> 7) + (launchVelocityY[athlete] >> 8) >= groundY[athlete] + 1) {
			hasLanded[athlete] = true;
		} else {
			worldX[athlete] += launchVelocityX[athlete] >> 2;
			worldY[athlete] += launchVelocityY[athlete] >> 2;
			launchVelocityY[athlete] += 45;
		}
		lineX1 = worldX[athlete] - cameraX >> 7;
		lineY1 = worldY[athlete] >> 7;
		// The far end sits 21 pixels ahead and drops by vy >> 8, so the shaft tilts with the
		// flight direction.
		lineX2 = lineX1 + 21;
		lineY2 = lineY1 + (launchVelocityY[athlete] >> 8);
		// When the tip is below ground the whole shaft is lifted so the tip rests exactly on the
		// ground line.
		if (lineY1 + (launchVelocityY[athlete] >> 8) >= groundY[athlete] + 1) {
			lineY1 = groundY[athlete] - (launchVelocityY[athlete] >> 8) + 1;
			lineY2 = lineY1 + (launchVelocityY[athlete] >> 8);
		}
	}
	int lineLength = GameScreen.sqrt((lineX1 - lineX2) * (lineX1 - lineX2)
		+ (lineY1 - lineY2) * (lineY1 - lineY2));
	aimAngle = gameCanvas.angleTowards((lineX2 - lineX1 << 7) / lineLength, (lineY2 - lineY1 << 7)
		/ lineLength);
	gameCanvas.pushClip();
	// Clipping at groundY + 1 hides any part below the ground line.
	gameCanvas.canvasGraphics.setClip(0, 0, gameCanvas.viewWidth, groundY[athlete] + 1);
	gameCanvas.canvasGraphics.setColor(255, 250, 190);
	gameCanvas.drawShape(0, lineX1, lineY1, lineX1 + (gameCanvas.cos(aimAngle) << 1)
		/ 9, lineY1 + (gameCanvas.sin(aimAngle) << 1)
		/ 9);
	// A segment with equal ends, drawing a single darker point at the tip.
	gameCanvas.canvasGraphics.setColor(100, 100, 100);
	gameCanvas.drawShape(0, lineX1 + (gameCanvas.cos(aimAngle) << 1)
		/ 9, lineY1 + (gameCanvas.sin(aimAngle) << 1)
		/ 9, lineX1 + (gameCanvas.cos(aimAngle) << 1)
		/ 9, lineY1 + (gameCanvas.sin(aimAngle) << 1)
		/ 9);
	gameCanvas.canvasGraphics.setColor(60, 90, 60);
	gameCanvas.drawShape(0, lineX1, groundY[athlete], lineX1
		+ (gameCanvas.cos(aimAngle) << 1) / 9,
		groundY[athlete]);
	gameCanvas.popClip();
}
/**
 * Shot and discus appear only after launchAthlete sets worldX. Each frame moves half the velocity,
 * adding 150 to the downward velocity for the shot and 45 for the discus, until worldY reaches the
 * ground and hasLanded is set.
 */
public final void drawDiscus(int athlete) {
	if (worldX[athlete] != 0) {
		if (launchVelocityX[athlete] == 0) {
			lineX1 = spriteX[athlete] - 10;
			lineY1 = groundY[athlete] - 21
					+ (verticalOffset[athlete] >> 4);
		} else {
			if (worldY[athlete] >> 7 >= groundY[athlete] + 1) {
				hasLanded[athlete] = true;
			} else {
				worldX[athlete] += launchVelocityX[athlete] >> 1;
				worldY[athlete] += launchVelocityY[athlete] >> 1;
				if (eventType == eventShot) 
					launchVelocityY[athlete] += 150;
				else if (eventType == eventDiscus)
					launchVelocityY[athlete] += 45;
			}
			lineX1 = worldX[athlete] - cameraX >> 7;
			lineY1 = worldY[athlete] >> 7;
			// Keeps the implement image resting on the ground rather than sinking below it.
			if (lineY1 >= groundY[athlete])
				lineY1 = groundY[athlete];
		}
		if (gameCanvas.canDraw) {
			gameCanvas.pushClip();
			gameCanvas.canvasGraphics.setClip(0, 0, gameCanvas.viewWidth, groundY[athlete] + 1);
			gameCanvas.canvasGraphics.setColor(45, 105, 45);
			gameCanvas.drawShape(0, lineX1 - 3, groundY[athlete], lineX1 + 3,
					groundY[athlete]);
			gameCanvas.drawImage(31, lineX1, lineY1 - 1, 0);
			gameCanvas.popClip();
		}
	}
}
public final void scrollBackground(int athlete, int smoothing) {
	// The camera closes a fraction 1/smoothing of the gap each frame: from 0 toward 30000 with
	// smoothing 3 it moves to 10000, then 16666. It runs before the canDraw check so the camera
	// keeps following during fast-forward.
	cameraX = (int) (cameraX + (getTrackPosition(athlete) - cameraX) / smoothing);
	if (!gameCanvas.canDraw)
		return;
	// layer widths and offsets are kept in 1/128 pixel units
	layerWidthA = gameCanvas.getImageWidth(160) << 7;
	layerWidthB = gameCanvas.getImageWidth(161) << 7;
	layerWidthC = gameCanvas.getImageWidth(162) << 7;
	// mod wraps the scroll into one tile width and subtracting the width shifts it back one tile,
	// so the three copies drawn at -1, 0 and +1 tiles cover the screen. The track layer scrolls at
	// half camera speed.
	trackOffset = GameScreen.mod(cameraX >> 1, layerWidthB) - layerWidthB;
	// Only in easyMode do the layers scroll at different rates (quarter, half and full speed);
	// otherwise they all share the track offset.
	if (easyMode) {
		skyOffset = GameScreen.mod(cameraX >> 2, layerWidthA) - layerWidthA;
		hillOffset = GameScreen.mod(cameraX >> 1, layerWidthA) - layerWidthA;
		stadiumOffset = GameScreen.mod(cameraX, layerWidthC) - layerWidthC;
	} else {
		skyOffset = trackOffset;
		hillOffset = trackOffset;
		stadiumOffset = trackOffset;
	}
	// A 50000-unit cycle for the halfway marker, offset by 10000.
	crowdOffset = GameScreen.mod(cameraX, 50000) - 10000;
	trackY = gameCanvas.viewHeight - (gameCanvas.viewHeight >> 2);
	int nearX = -trackOffset - layerWidthB >> 7;
	// trackY moves upward as each layer is stacked above the previous one.
	trackY -= gameCanvas.getImageHeight(162);
	for (int tile = -1; tile <= 1; tile++) {
		if (nearX < gameCanvas.viewWidth & nearX > -gameCanvas.getImageWidth(162))
			gameCanvas.drawImage(162, nearX, trackY, 0);
		nearX += gameCanvas.getImageWidth(162);
	}
	int stadiumX = -stadiumOffset - layerWidthC >> 7;
	trackY -= gameCanvas.getImageHeight(161);
	for (int tile = -1; tile <= 1; tile++) {
		if (stadiumX < gameCanvas.viewWidth & stadiumX > -gameCanvas.getImageWidth(161))
			gameCanvas.drawImage(161, stadiumX, trackY, 0);
		stadiumX += gameCanvas.getImageWidth(161);
	}
	int stripes = 0;
	// At most 1 + 2 * roundCorners sky stripes (3 with roundCorners 1), stacked upward with 3 px of
	// overlap until the top of the screen is reached.
	int maxStripes = 1 + (gameCanvas.roundCorners << 1);
	while (trackY > 0 & stripes < maxStripes) {
		stripes++;
		trackY -= gameCanvas.getImageHeight(160) - 3;
	}
	// Remembers the top of the sky stack; the loop below walks back down from it.
	int topY = trackY;
	for (int stripe = 1; stripe <= stripes; stripe++) {
		// Each stripe is shifted by a further 384 units so stacked stripes do not line up.
		int layerX = hillOffset + (stripe + 3 << 7) * 3;
		// Above the first stripe the rest of the screen is filled with flat sky colour, plus two
		// horizon lines in easyMode.
		if (stripe == 1 & trackY > 0) {
			gameCanvas.canvasGraphics.setColor(150, 150, 255);
			gameCanvas.drawShape(2, 0, 0, gameCanvas.viewWidth, trackY + 4);
			if (easyMode) {
				gameCanvas.canvasGraphics.setColor(190, 190, 190);
				gameCanvas.drawShape(2, 0, trackY - 2, gameCanvas.viewWidth, 4);
				gameCanvas.canvasGraphics.setColor(150, 150, 150);
				gameCanvas.drawShape(2, 0, trackY - 3, gameCanvas.viewWidth, 1);
			}
		}
		int stripeX = -layerX - layerWidthA >> 7;
		for (int tile = -1; tile <= 1; tile++) {
			if (stripeX < gameCanvas.viewWidth & stripeX > -gameCanvas.getImageWidth(160))
				gameCanvas.drawImage(160, stripeX, trackY, 0);
			stripeX += gameCanvas.getImageWidth(160);
		}
		trackY += gameCanvas.getImageHeight(160) - 3;
	}
	trackY = topY;
	// If the stack reaches the top, no poles are drawn; otherwise 30 pixel poles stand on the top
	// stripe, one per tile.
	if (trackY < 0)
		trackY = 0;
	else {
		gameCanvas.canvasGraphics.setColor(100, 100, 100);
		int poleX = -skyOffset - layerWidthA >> 7;
		for (int tile = -1; tile <= 1; tile++) {
			if (poleX < gameCanvas.viewWidth & poleX > 0)
				gameCanvas.drawShape(2, poleX, trackY - 30, 1, 30);
			poleX += gameCanvas.getImageWidth(160);
		}
	}
	trackY = gameCanvas.viewHeight - (gameCanvas.viewHeight >> 2);
}
/**
 * Draws the bottom panel: energy bars while racing, name and record before and after, ranking and
 * record updates when finished, then the time, attempt count or bar height.
 */
public final void drawHud(int athlete) {
	if (!gameCanvas.canDraw)
		return;
	gameCanvas.fillColor = GameScreen.rgb(50, 50, 50);
	gameCanvas.borderColor = GameScreen.rgb(250, 250, 250);
	gameCanvas.drawPanel(0, trackY - 1, gameCanvas.viewWidth - 1, gameCanvas.viewHeight - trackY, 8, 8);
	int y = gameCanvas.viewHeight - gameCanvas.fontHalfHeight - 2;
	int y2 = gameCanvas.viewHeight - (gameCanvas.viewHeight >> 2) + gameCanvas.fontHalfHeight;
	// Extra labels appear only in easyMode on screens taller than 100 pixels.
	hudVisible = gameCanvas.centerY > 50 & easyMode;
	if (racePhase == 1) {
		if (playerOnly)
			drawEnergyBars(athlete, 3, athlete);
		else {
			currentSlot = 1;
			while (currentSlot <= 4) {
				drawEnergyBars(currentSlot, 5 - currentSlot, athlete);
				currentSlot++;
			}
		}
	}
	if (racePhase == 0 | hudVisible) {
		if (isComputer[athlete] == 1) {
			gameCanvas.canvasGraphics.setColor(255, 190, 0);
			gameCanvas.drawText(0, 2, y2, athlete
					+ gameCanvas.stringTable[36], 1);
		} else {
			gameCanvas.canvasGraphics.setColor(255, 255, 255);
			gameCanvas.drawText(0, 2, y2, athlete
					+ gameCanvas.stringTable[28], 1);
		}
	}
	gameCanvas.canvasGraphics.setColor(255, 255, 255);
	if (racePhase != 1) {
		if (racePhase == 0 & hudVisible | racePhase == 2) {
			// Alternates every 5 frames between the record mark and the record holder's name and
			// icon.
			if (frameTick % 10 < 5) {
				if (eventType == event100m | eventType == event400m | eventType == event1500m
							| eventType == eventHurdles) {
					gameCanvas.drawText(0, 5, y, formatTime(recordMark[eventType], 3),
							1);
				} else {
					gameCanvas.drawText(0, 5, y, formatMeters(recordMark[eventType]), 1);
				}
			} else {
				gameCanvas.drawText(0, 22, y, gameCanvas.stringTable[40
						+ recordHolderId[eventType]], 1);
				gameCanvas.drawIcon(recordHolderId[eventType], 4, gameCanvas.viewHeight - 15, 0);
			}
		}
		if (frameTick % 6 < 3
				& (racePhase == 0 | hudVisible)) {
			gameCanvas.drawText(0, gameCanvas.viewWidth - 2, y2 + gameCanvas.fontHalfHeight + 5,
					gameCanvas.stringTable[15 + eventType], -1);
		}
		if (racePhase == 2) {
			if (eventType == eventLongJump
					| eventType == eventHighJump | eventType == eventPoleVault
					| eventType == eventJavelin | eventType == eventDiscus
					| eventType == eventShot) {
				// Jumps and throws rank with higher marks winning; races rank lower times first.
				rankByMark(true);
			} else {
				rankByMark(false);
			}
			for (int j = 1; j <= 4; j++) {
				if (higherIsBetter) {
					if (currentMark[j] > bestMark[j])
						bestMark[j] = currentMark[j];
					// A mark that beats the stored record updates it and the holder to this
					// athlete's nation id; the comparison uses currentMark while bestMark supplies
					// the stored value.
					if (currentMark[j] > recordMark[eventType]) {
						recordMark[eventType] = bestMark[j];
						recordHolderId[eventType] = athleteId[j];
					}
				} else {
					if (currentMark[j] < bestMark[j])
						bestMark[j] = currentMark[j];
					if (currentMark[j] < recordMark[eventType]) {
						recordMark[eventType] = bestMark[j];
						recordHolderId[eventType] = athleteId[j];
					}
				}
			}
		} else if (eventType == event100m | eventType == event400m | eventType == event1500m
					| eventType == eventHurdles) {
			// Before the start and after closing, running events rank by distance covered so the
			// scoreboard order follows the track.
			rankByDistance();
		}

		drawScoreboard(athlete, false, 0, (gameCanvas.centerY >> 1) + (gameCanvas.centerY >> 2));
	} else {
		if (racePhase != 0 & hudVisible | racePhase != 1) {
			gameCanvas.drawText(0, gameCanvas.viewWidth - 2, y2 + gameCanvas.fontHalfHeight + 5,
					gameCanvas.stringTable[15 + eventType], -1);
		}
	}
	if (eventType == event100m
			| eventType == event400m | eventType == event1500m
			| eventType == eventHurdles) {
		if (racePhase == 1 | hudVisible) {
			if (hudVisible) {
				gameCanvas.drawText(0, gameCanvas.viewWidth - 2, y,
						gameCanvas.stringTable[29] + " "
								+ formatTime(elapsedTime(0), 3), -1);
			} else {
				gameCanvas.drawText(0, gameCanvas.viewWidth - 2, y,
						formatTime(elapsedTime(0), 3), -1);
			}
		}
	} else {
		if (eventType == eventLongJump
				| eventType == eventHighJump | eventType == eventPoleVault
				| eventType == eventJavelin | eventType == eventDiscus
				| eventType == eventShot) {
			// While the attempt is in play the current mark, attempt count and bar height are
			// shown; once it is used, a fixed string replaces them.
			if (attemptUsed[athlete] == 0) {
				if (currentMark[athlete] != 0
						& (eventType == eventLongJump | eventType == eventJavelin
								| eventType == eventDiscus | eventType == eventShot)) {
					gameCanvas.drawText(0, gameCanvas.viewWidth - 2, y, formatMeters(currentMark[athlete]) + " m.", -1);
				}
				if (racePhase == 1 && (!hasLanded[athlete] & worldX[athlete] == 0)) {
					if (hudVisible) {
						gameCanvas.drawText(0, gameCanvas.viewWidth - 2, y,
								gameCanvas.stringTable[32] + " : "
										+ currentAttempt + "/" + maxAttempts, -1);
					} else {
						gameCanvas.drawText(0, gameCanvas.viewWidth - 2, y, currentAttempt + "/" + maxAttempts, -1);
					}
				}
				if (eventType == eventHighJump
						| eventType == eventPoleVault) {
					gameCanvas.drawText(0, gameCanvas.viewWidth - 2,
							2 + gameCanvas.fontHalfHeight, formatMeters(barHeight) + " m.", -1);
				}
			} else {
				gameCanvas.drawText(0, gameCanvas.viewWidth - 2, y,
						gameCanvas.stringTable[31], -1);
			}
		}
	}
}
/**
 * Bar row is viewHeight - 20 + step * 4. Speed and fatigue are drawn over each other at 1/16
 * scale, so speed 800 gives 50 pixels and the fatigue cap of 700 gives 43; the active athlete gets
 * brighter colours and an overlay image.
 */
public final void drawEnergyBars(int athlete, int step, int player) {
	int barY = gameCanvas.viewHeight - 20 + (step << 2);
	if (athlete == player)
		gameCanvas.canvasGraphics.setColor(0, 160, 150);
	else
		gameCanvas.canvasGraphics.setColor(0, 140, 130);
	gameCanvas.drawShape(2, 5, barY, speed[athlete] >> 4, 2);
	if (athlete == player)
		gameCanvas.canvasGraphics.setColor(190, 0, 0);
	else
		gameCanvas.canvasGraphics.setColor(155, 0, 0);
	gameCanvas.drawShape(2, 5, barY, fatigue[athlete] >> 4, 2);
	if (athlete == player)
		gameCanvas.drawImage(6, 5, barY, 0);
}
public final void launchAthlete(int athlete) {
	// Counted on every call, including those that launch nothing; updateAttemptDone and
	// moveAthlete compare this count with attemptLimit.
	attemptsTried[athlete]++;
	if (verticalOffset[athlete] >= 0) {
		if (eventType == eventHurdles) {
			if (!abortRequested)
				gameCanvas.playSfx(2, gameCanvas.volume, 1);
			verticalVelocity[athlete] = -25;
			verticalOffset[athlete] = -1;
		}
		if (eventType == eventLongJump) {
			if (!abortRequested)
				gameCanvas.playSfx(2, gameCanvas.volume, 1);
			verticalVelocity[athlete] = -43;
			verticalOffset[athlete] = -1;
		}
		if (eventType == eventHighJump) {
			if (!abortRequested)
				gameCanvas.playSfx(2, gameCanvas.volume, 1);
			// Take-off speed feeds the jump quadratically: speed 1000 gives -14 - 100 = -114, and
			// horizontal speed then halves.
			verticalVelocity[athlete] = -14 - speed[athlete] * speed[athlete] / 10000;
			verticalOffset[athlete] = -2;
			speed[athlete] = speed[athlete] >> 1;
		}
		if (eventType == eventPoleVault) {
			if (!abortRequested)
				gameCanvas.playSfx(2, gameCanvas.volume, 1);
			// The pole vault gains twice as much, speed 1000 giving -12 - 200 = -212, keeps two
			// thirds of the speed, and fixes the pole plant point ahead of the athlete.
			verticalVelocity[athlete] = -12 - speed[athlete] * speed[athlete] / 5000;
			verticalOffset[athlete] = -2;
			speed[athlete] = (speed[athlete] << 1) / 3;
			worldX[athlete] = distanceRun[athlete] + (gameCanvas.centerX << 7) + 6400;
			worldY[athlete] = groundY[athlete] - 2 << 7;
			// The plant point is capped 256 units before the bar position so the pole cannot be
			// planted past the bar.
			if (worldX[athlete] > raceLength + (gameCanvas.centerX << 7) - 256)
				worldX[athlete] = raceLength + (gameCanvas.centerX << 7) - 256;
		}
	}
	// Only the first release of a throw sets launch velocity and ends a fast-forward, so its
	// flight shows. Later presses find launchVelocityX non-zero and do nothing. Races and jumps
	// release nothing, and keep a fast-forward.
	if (launchVelocityX[athlete] == 0 & (eventType == eventJavelin
			| eventType == eventDiscus | eventType == eventShot)) {
		abortRequested = false;
		if (eventType == eventJavelin) {
			if (!abortRequested)
				gameCanvas.playSfx(2, gameCanvas.volume, 1);
			// About 9.75 times speed forward and 2.5 times speed plus 40 upward: speed 400 gives
			// vx 3200 + 400 + 200 + 100 = 3900 and vy -1040.
			launchVelocityX[athlete] = (speed[athlete] << 3)
					+ speed[athlete] + (speed[athlete] >> 1) + (speed[athlete] >> 2);
			launchVelocityY[athlete] = -speed[athlete] - speed[athlete]
					- (speed[athlete] >> 1) - 40;
			worldX[athlete] = distanceRun[athlete] + (gameCanvas.centerX << 7) - 1280;
			worldY[athlete] = groundY[athlete] - 20 << 7;
			verticalOffset[athlete] = -1;
			verticalVelocity[athlete] = -5;
			speed[athlete] = speed[athlete] >> 1;
		}
		if (eventType == eventDiscus) {
			if (!abortRequested)
				gameCanvas.playSfx(2, gameCanvas.volume, 1);
			// About 5.5 times speed forward, with upward velocity reduced by 36: speed 400 gives
			// vx 2200 and vy -400 - 200 - 100 + 36 = -664.
			launchVelocityX[athlete] = (speed[athlete] << 2) + speed[athlete]
					+ (speed[athlete] >> 1);
			launchVelocityY[athlete] = -speed[athlete]
					- (speed[athlete] >> 1) - (speed[athlete] >> 2) + 36;
			worldX[athlete] = distanceRun[athlete] + (gameCanvas.centerX << 7) - 1280;
			worldY[athlete] = groundY[athlete] - 20 << 7;
			verticalOffset[athlete] = -1;
			verticalVelocity[athlete] = -5;
			speed[athlete] = speed[athlete] >> 1;
		}
		if (eventType == eventShot) {
			if (!abortRequested)
				gameCanvas.playSfx(2, gameCanvas.volume, 1);
			// Three times speed plus 80 forward and twice speed plus 50 upward: speed 400 gives vx
			// 1280 and vy -850; worldX starts without the 1280 set-back the other throws use.
			launchVelocityX[athlete] = speed[athlete] + (speed[athlete] << 1) + 80;
			launchVelocityY[athlete] = -speed[athlete] - speed[athlete] - 50;
			worldX[athlete] = distanceRun[athlete] + (gameCanvas.centerX << 7);
			worldY[athlete] = groundY[athlete] - 20 << 7;
			verticalOffset[athlete] = -1;
			verticalVelocity[athlete] = -5;
			speed[athlete] = speed[athlete] >> 1;
		}
	}
}
/**
 * Picks the airborne pose from vertical velocity: 9 while rising fast, 10 near the top, 11 while
 * falling. With animBase 10 these are images 19 to 21, the event poses loaded by loadEventSprites.
 * Throws switch to frame 6, image 25 with animBase 19, once released.
 */
public final void chooseAnimFrame(int athlete) {
	if (eventType == eventHurdles) {
		animFrame[athlete] = 11;
		if (verticalVelocity[athlete] < -10)
			animFrame[athlete] = 9;
		else if (verticalVelocity[athlete] < 5)
			animFrame[athlete] = 10;
	}
	if (eventType == eventLongJump | eventType == eventHighJump
			| eventType == eventPoleVault | eventType == eventJavelin) {
		animFrame[athlete] = 11;
		if (verticalVelocity[athlete] < -20)
			animFrame[athlete] = 9;
		else if (verticalVelocity[athlete] < 10)
			animFrame[athlete] = 10;
	}
	if ((eventType == eventDiscus | eventType == eventShot)
			&& worldX[athlete] != 0) {
		animFrame[athlete] = 6;
	}
}
/**
 * Particles start at -10 so the first updateParticle call finds them off screen and respawns them
 * at its given point.
 */
public final void resetParticle(int index) {
	particleVx[index] = 2 + gameCanvas.randomRange(3);
	particleVy[index] = 2 + gameCanvas.randomRange(3);
	particleX[index] = -10;
	particleY[index] = -10;
	particleWobbleStep[index] = 2;
	particleWobble[index] = gameCanvas.randomRange(5) - 2;
}
/**
 * Moves a particle up and left, swings its wobble between about -2 and 4 in steps of 2, respawns
 * it at (x, y) with new random speeds once it leaves the top or left edge, and draws two short
 * strokes meeting at its position.
 */
public final void updateParticle(int index, int x, int y) {
	particleX[index] -= particleVx[index];
	particleY[index] -= particleVy[index];
	particleWobble[index] += particleWobbleStep[index];
	if (GameScreen.abs(particleWobble[index]) > 2)
		particleWobbleStep[index] = -particleWobbleStep[index];
	if (particleX[index] < 0 | particleY[index] < 0) {
		particleX[index] = x;
		particleY[index] = y;
		particleVx[index] = 3 + gameCanvas.randomRange(3);
		particleVy[index] = 2 + gameCanvas.randomRange(3);
	}
	gameCanvas.canvasGraphics.setColor(255, 255, 255);
	gameCanvas.drawShape(0, particleX[index], particleY[index], particleX[index] - 2, particleY[index]
			- particleWobble[index]);
	gameCanvas.drawShape(0, particleX[index], particleY[index], particleX[index] + 2, particleY[index]
			- particleWobble[index]);
}
public final void drawDustCloud(int baseY) {
	// Image 24 is fixed relative to raceLength; the flickering image 22 or 23 above it is chosen
	// at random each frame.
	if (gameCanvas.canDraw)
		gameCanvas.drawImage(24, (-cameraX + raceLength >> 7)
					+ (gameCanvas.centerX >> 1) + (gameCanvas.centerX >> 2), baseY - 20, 0);
	gameCanvas.pushClip();
	int flameImage = 22 + gameCanvas.randomRange(2);
	int startX = (-cameraX + raceLength >> 7)
					+ (gameCanvas.centerX >> 1) + (gameCanvas.centerX >> 2)
					- gameCanvas.randomRange(gameCanvas.getImageWidth(flameImage) >> 2) + gameCanvas.getImageWidth(flameImage) - 7;
	int startY = baseY - 16 - gameCanvas.getImageHeight(flameImage) + 10;
	// The clip top drops by a random amount up to idleCounter, so the flicker height varies more
	// as idleCounter grows to 20.
	int jitter = 10 - gameCanvas.randomRange(idleCounter);
	gameCanvas.canvasGraphics.setClip((gameCanvas.viewWidth >> 3) - 2, startY + jitter
					- (gameCanvas.getImageHeight(flameImage) >> 1), gameCanvas.viewWidth
					- (gameCanvas.viewWidth >> 2) + 2, gameCanvas.getImageHeight(flameImage) - jitter);
	gameCanvas.drawImage(flameImage, startX, startY + jitter, 0);
	gameCanvas.popClip();
	// Once the drawing is far enough left, idleCounter counts 20 frames before the particles start
	// moving.
	if (startX < gameCanvas.viewWidth - (gameCanvas.centerX >> 1)) {
		if (idleCounter < 20) {
			idleCounter++;
			return;
		}
		for (int j = 0; j < athleteCount; j++) {
			updateParticle(j, startX + gameCanvas.centerX, gameCanvas.centerY
					+ (gameCanvas.centerY >> 1));
		}
	}
}
public final void moveAthlete(int athlete, int playerSlot, int lane) {
	// Each slot's images start 35 apart: slot 2's run frames are images 45 to 53 (animBase 10 +
	// frame + 35).
	int spriteBase = (athlete - 1) * 35;
	if (speed[athlete] > 10 | verticalOffset[athlete] < 0) {
		// Shift binds after addition, so this is speed >> (6 + dragShift): speed 640 with
		// dragShift 0 adds 10 + 1 = 11, passing the stride threshold of 4 every frame.
		strideTimer[athlete] += (speed[athlete] >> 6 + dragShift) + GameScreen.sign(speed[athlete]);
		if (verticalOffset[athlete] < 0) {
			// Airborne motion: the offset integrates velocity, snaps to 0 on landing, and gravity
			// is 20 for throws, 5 for the long jump and 10 otherwise.
			verticalOffset[athlete] += verticalVelocity[athlete];
			if (verticalOffset[athlete] > 0)
				verticalOffset[athlete] = 0;
			if (eventType == eventDiscus | eventType == eventShot)
				verticalVelocity[athlete] += 20;
			else if (eventType == eventLongJump)
				verticalVelocity[athlete] += 5;
			else
				verticalVelocity[athlete] += 10;
			chooseAnimFrame(athlete);
		} else {
			verticalOffset[athlete] = 0;
			// Grounded and still allowed to launch: frames advance once strideTimer exceeds 4,
			// wrapping at animFrames; throw athletes hop slightly on each frame.
			if (attemptsTried[athlete] < attemptLimit) {
				if (strideTimer[athlete] > 4) {
					if (eventType == eventDiscus | eventType == eventShot) {
						verticalOffset[athlete] = -5;
						verticalVelocity[athlete] = -10;
					}
					strideTimer[athlete] = 0;
					animFrame[athlete]++;
					if (animFrame[athlete] >= animFrames)
						animFrame[athlete] = 0;
				}
			} else {
				// After take-off is used, ground speed halves each frame and stops below 2.
				speed[athlete] = speed[athlete] >> 1;
				if (speed[athlete] < 2)
					speed[athlete] = 0;
			}
		}
	} else if ((!fieldEvent & racePhase != 1 | racePhase == 0) & runningEvent) {
		// Idle loop: strideTimer cycles 0 to 19 and 14 - |t - 9| / 4 gives frames 12 to 14 (t 9
		// gives 14, t 0 or 19 gives 12), the wait images 22 to 24 of the slot.
		if (strideTimer[athlete]++ > 18)
			strideTimer[athlete] = 0;
		animFrame[athlete] = 14 - (GameScreen.abs(strideTimer[athlete] - 9) >> 2);
	}
	int basePoseIndex = animBase + animFrame[athlete] + spriteBase;
	// Once a throw is released the athlete stops advancing and only the implement moves.
	if (launchVelocityX[athlete] == 0)
		distanceRun[athlete] += speed[athlete] >> dragShift;
	// Screen x is (distanceRun - cameraX) >> 7 from centre, minus half the pose width so the
	// sprite is centred.
	spriteX[athlete] = (-cameraX + distanceRun[athlete] >> 7)
			+ gameCanvas.centerX - (gameCanvas.getImageWidth(basePoseIndex) >> 1);
	// Each lane is 4 pixels lower than the previous, measured from just above the HUD strip.
	groundY[athlete] = gameCanvas.viewHeight - 24 + (lane << 2)
			- (gameCanvas.viewHeight >> 2);
	if (gameCanvas.canDraw) {
		gameCanvas.drawImage(150, spriteX[athlete], groundY[athlete], 0);
		// the player's own athlete blinks until the start
		if ((frameTick % 6 < 3 | racePhase != 0) & athlete == playerSlot
				| athlete != playerSlot) {
			int poseIndex = animBase + animFrame[athlete] + spriteBase;
			int topY = groundY[athlete] - gameCanvas.getImageHeight(poseIndex)
					+ (verticalOffset[athlete] >> 4);
			gameCanvas.pushClip();
			// For the first nine frames the extra image (index 25 of the block) is drawn first and
			// the clip is set below it, so the body pose shows only beneath it.
			if (hasExtraSprite & (animFrame[athlete] >= 0 & animFrame[athlete] <= 8)) {
				int spriteIndex = 25 + spriteBase;
				gameCanvas.drawImage(
						spriteIndex,
						spriteX[athlete]
								+ (gameCanvas.getImageWidth(poseIndex) - gameCanvas
										.getImageWidth(spriteIndex) >> 1)
								+ spriteOffsetX[spriteIndex],
						topY + spriteOffsetY[spriteIndex], 0);
				gameCanvas.canvasGraphics.setClip(0, topY
						+ gameCanvas.getImageHeight(spriteIndex), gameCanvas.viewWidth + 5,
						gameCanvas.viewHeight
								- (topY + gameCanvas.getImageHeight(spriteIndex)));
			}
			gameCanvas.drawImage(poseIndex,
					spriteX[athlete] + spriteOffsetX[poseIndex], topY
							+ spriteOffsetY[poseIndex], 0);
			gameCanvas.popClip();
		}
	}
	if (eventType == eventHurdles) {
		drawHurdleRow(athlete, lane, gameCanvas.viewHeight
				- (gameCanvas.viewHeight >> 2), true);
	}
	if (eventType == eventPoleVault) {
		drawPole(athlete);
	}
	if (eventType == eventJavelin)
		drawJavelin(athlete);
	if (eventType == eventDiscus | eventType == eventShot)
		drawDiscus(athlete);
	// Marks and finish checks run after drawing, using this frame's positions.
	recordAttempt(athlete, playerSlot);
}

/**
 * Clears competition totals and marks the slot as computer; runCompetition then sets isComputer to
 * 0 for human slots.
 */
public final void resetAthlete(int athlete) {

	pendingBonus[athlete] = 0;
	isComputer[athlete] = 1;
	extraPoints[athlete] = 0;
	athleteDone[athlete] = 0;
	firstPlaceCount[athlete] = 0;
	secondPlaceCount[athlete] = 0;
	thirdPlaceCount[athlete] = 0;
	totalScore[athlete] = 0;
}
public final void initRecords() {
	// Running records are milliseconds and field records hundredths of a metre, matching
	// formatTime and formatMeters; holder ids index stringTable[40 + id] and the icons.
	recordMark[event100m] = 9790;
	recordHolderId[event100m] = 1;
	recordMark[event400m] = 43180;
	recordHolderId[event400m] = 1;
	recordMark[event1500m] = 64111;
	recordHolderId[event1500m] = 5;
	recordMark[eventHurdles] = 12910;
	recordHolderId[eventHurdles] = 16;
	recordMark[eventLongJump] = 895;
	recordHolderId[eventLongJump] = 1;
	recordMark[eventHighJump] = 245;
	recordHolderId[eventHighJump] = 29;
	recordMark[eventPoleVault] = 614;
	recordHolderId[eventPoleVault] = 26;
	recordMark[eventShot] = 2312;
	recordHolderId[eventShot] = 1;
	recordMark[eventDiscus] = 7408;
	recordHolderId[eventDiscus] = 11;
	recordMark[eventJavelin] = 9848;
	recordHolderId[eventJavelin] = 25;
}

public final void initAthlete(int athlete) {

	for (int i = 1; i <= 10; i++)
		hurdleHit[athlete][i] = 0;
	// Random timers keep the computer athletes' pace changes and stride animations out of step.
	aiTimer[athlete] = gameCanvas.randomRange(100);
	speed[athlete] = 0;
	// Staggers starts 100 units apart behind zero: slot 1 at -1300, slot 4 at -1000.
	distanceRun[athlete] = athlete * 100 - 1400;
	fatigue[athlete] = 0;
	worldX[athlete] = 0;
	worldY[athlete] = 0;
	attemptUsed[athlete] = 0;
	launchVelocityX[athlete] = 0;
	launchVelocityY[athlete] = 0;
	verticalOffset[athlete] = 0;
	attemptsTried[athlete] = 0;
	verticalVelocity[athlete] = 0;
	animFrame[athlete] = 3;
	rankPosition[athlete] = athlete;
	strideTimer[athlete] = gameCanvas.randomRange(18);
	hasStarted[athlete] = false;
	hasLanded[athlete] = false;
	attemptFinished[athlete] = false;
}
/**
 * Scrolls the wrapped text upward one pixel per frame. topLine is the top line, starting at -5 so
 * the text enters from below, and pixelOffset is the pixel offset within a line. It ends after the
 * last lines pass, or on '#' or select. The visible line count has a minimum of 3.
 */
public final void showScrollingText(String text, int alignment) {
	boolean finished = false;
	String lines[] = new String[100];
	gameCanvas.runTransition(1, 0, 0, 0, "");
	gameCanvas.clearAllKeys();
	gameCanvas.startTimer();
	// Wraps the text to viewWidth - 12 into lines; lineCount on the canvas then bounds the loop
	// below.
	gameCanvas.readText(text, -1, -1, lines, 0, gameCanvas.viewWidth - 12);
	int topLine = -5;
	int pixelOffset = 0;
	// Leftover height after whole lines, bumped by one line when under 30: with viewHeight 208 and
	// fontHeight 14, 208 % 14 = 12 becomes 26 and (208 - 26) / 15 gives 12 visible lines.
	int margin = gameCanvas.viewHeight % gameCanvas.fontHeight;
	if (margin < 30)
		margin += gameCanvas.fontHeight;
	gameCanvas.clearScreen();
	while (!finished) {
		drawBackground();
		drawTitleBar(gameCanvas.stringTable[9]);
		int visibleLines = (gameCanvas.viewHeight - margin)
				/ (gameCanvas.fontHeight + 1);
		hudVisible = visibleLines > 2 & easyMode;
		if (visibleLines < 3)
			visibleLines = 3;
		gameCanvas.canvasGraphics.setColor(55, 55, 55);
		gameCanvas.pushClip();
		gameCanvas.canvasGraphics.setClip(2, gameCanvas.fontHeight + 4,
				gameCanvas.viewWidth - 4, gameCanvas.viewHeight
						- (gameCanvas.fontHeight + 4) - 5);
		int y = 10;
		for (int line = topLine; line < topLine + visibleLines + 2; line++) {
			if (line >= 0 & line < gameCanvas.lineCount) {
				if (alignment == 1)
					gameCanvas.drawText(0, 8, y - pixelOffset, lines[line], 1);
				else
					gameCanvas.drawText(0, gameCanvas.centerX, y - pixelOffset, lines[line], 0);
			}
			y += gameCanvas.fontHeight + 2;
		}
		pixelOffset++;
		if (pixelOffset > gameCanvas.fontHeight + 1) {
			pixelOffset = 0;
			topLine++;
			if (topLine >= gameCanvas.lineCount - visibleLines + 4)
				finished = true;
		}
		gameCanvas.popClip();
		if (gameCanvas.isDownPressed()) {
			// Down jumps near the end of the current line's scroll and advances a line while more
			// text remains; up resets the offset and steps back.
			pixelOffset = 13;
			if (topLine < gameCanvas.lineCount - visibleLines)
				topLine++;
		}
		if (gameCanvas.isUpPressed()) {
			pixelOffset = 0;
			if (topLine > 0)
				topLine--;
		}
		if (hudVisible) {
			gameCanvas.drawText(0, gameCanvas.viewWidth - 5, gameCanvas.viewHeight
					- 6 - 5, gameCanvas.stringTable[33], -1);
		}
		if (gameCanvas.isKeyHeld(GameScreen.KEY_POUND) | gameCanvas.isSelectPressed()) {
			finished = true;
			gameCanvas.clearAllKeys();
		}
		throttleFrame();
		gameCanvas.sync(gameCanvas.frameDelay);
	}
	gameCanvas.clearAllKeys();
	gameCanvas.runTransition(1, 0, 0, 0, "");
}
/**
 * When the canvas reports it was hidden, sound stops, the thread waits half a second and the pause
 * message is shown before the frame is flushed.
 */
public final void throttleFrame() {
	try {
		if (gameCanvas.wasHidden) {
			gameCanvas.stopSound();
			Thread.sleep(500L);
			gameCanvas.showMessage(gameCanvas.pauseText, 42);
			wasPaused = true;
		}
	} catch (InterruptedException e) {
	}
	gameCanvas.flush();
}
public final void drawScoreboard(int athlete, boolean showMedals, int blinkLeader, int middleY) {
	if (!gameCanvas.canDraw)
		return;
	int rowHeight;
	// Row height is a third of centerY clamped to 11 to 20: centerY 104 gives 34, clamped to 20.
	if ((rowHeight = gameCanvas.centerY / 3) > 20) {
		rowHeight = 20;
	} else if (rowHeight < 11) {
		rowHeight = 11;
	}
	if (showMedals) {
		// The medal header sits half the five-row block above middleY, with three coin shapes at
		// three, two and one quarter of centerX from the right edge.
		int boxY = middleY - (rowHeight * 5 >> 1) + gameCanvas.fontHalfHeight;
		gameCanvas.fillColor = GameScreen.rgb(80, 80, 80);
		gameCanvas.borderColor = GameScreen.rgb(250, 250, 250);
		gameCanvas.drawPanel(4, boxY, gameCanvas.viewWidth - 8, rowHeight * 5, 8, 8);
		gameCanvas.canvasGraphics.setColor(150, 100, 0);
		gameCanvas.drawRoundShape(3, gameCanvas.viewWidth - 4 - (gameCanvas.centerX * 3 >> 2), boxY, 8, 8, 10, 10);
		gameCanvas.canvasGraphics.setColor(255, 190, 0);
		gameCanvas.drawRoundShape(4, gameCanvas.viewWidth - 5 - (gameCanvas.centerX * 3 >> 2), boxY, 8, 8, 8, 8);
		gameCanvas.canvasGraphics.setColor(150, 150, 150);
		gameCanvas.drawRoundShape(3, gameCanvas.viewWidth - 4 - (gameCanvas.centerX << 1 >> 2), boxY, 8, 8, 10, 10);
		gameCanvas.canvasGraphics.setColor(180, 180, 180);
		gameCanvas.drawRoundShape(4, gameCanvas.viewWidth - 5 - (gameCanvas.centerX << 1 >> 2), boxY, 8, 8, 8, 8);
		gameCanvas.canvasGraphics.setColor(100, 50, 0);
		gameCanvas.drawRoundShape(3, gameCanvas.viewWidth - 4 - (gameCanvas.centerX >> 2), boxY, 8, 8, 10, 10);
		gameCanvas.canvasGraphics.setColor(150, 100, 0);
		gameCanvas.drawRoundShape(4, gameCanvas.viewWidth - 5 - (gameCanvas.centerX >> 2), boxY, 8, 8, 8, 8);
	}
	gameCanvas.canvasGraphics.setColor(255, 255, 255);
	for (int row = 1; row <= 4; row++) {
		int who = rankOrder[row];
		// Rows are placed by the athlete's placement rather than the loop index, so they stay
		// correct while rankOrder and placement agree.
		int rowY = placement[who] * rowHeight + middleY - (rowHeight * 5 >> 1) + gameCanvas.fontHalfHeight;
		gameCanvas.drawIcon(athleteId[who], 6, rowY - 5, 0);
		gameCanvas.canvasGraphics.setColor(255, 255, 255);
		// The controlled athlete's row is outlined, and in the standings the leader's row blinks
		// every 5 frames; the crowd sound plays once per attempt, guarded by soundPlayed.
		if (who == athlete | blinkLeader == 1 & row == 1 & frameTick % 10 >= 5) {
			gameCanvas.drawRoundShape(3, 3, rowY - gameCanvas.fontHalfHeight - 2, gameCanvas.viewWidth - 6,
					gameCanvas.fontHeight + 2, 8, 8);
			if ((!abortRequested & !soundPlayed & racePhase == 2) && row == 1) {
				gameCanvas.playSfx(4, gameCanvas.volume, 1);
				soundPlayed = true;
			}
		}
		// Names alternate with marks every 10 frames unless the extra labels are on. White marks a
		// human still to compete, yellow a computer athlete, grey anyone finished or hidden.
		if (hudVisible | (frameTick % 20 >= 10 | racePhase == 0)) {
			if (attemptsMade[who] < maxAttempts & athleteDone[who] == 0
					& !(isComputer[who] == 0 & who != athlete & !showMedals & showOpponents)) {
				if (isComputer[who] == 0)
					gameCanvas.canvasGraphics.setColor(255, 255, 255);
				else
					gameCanvas.canvasGraphics.setColor(255, 255, 0);
			} else {
				gameCanvas.canvasGraphics.setColor(170, 170, 170);
			}
			if (hudVisible) {
				gameCanvas.drawText(0, 25, rowY, placement[who] + " " + gameCanvas.stringTable[40 + athleteId[who]], 1);
			} else {
				gameCanvas.drawText(0, 25, rowY, gameCanvas.stringTable[40 + athleteId[who]], 1);
			}
			gameCanvas.canvasGraphics.setColor(255, 255, 255);
		}
		if ((hudVisible | frameTick % 20 < 10) && racePhase == 2) {
			if (eventType == event100m | eventType == event400m | eventType == event1500m
					| eventType == eventHurdles) {
				gameCanvas.drawText(0, gameCanvas.viewWidth - 5, rowY, formatTime(bestMark[who], 3), -1);
			} else {
				gameCanvas.drawText(0, gameCanvas.viewWidth - 5, rowY, formatMeters(bestMark[who]), -1);
			}
		}
		if (showMedals) {
			gameCanvas.drawText(0, gameCanvas.viewWidth - (gameCanvas.centerX * 3 >> 2), rowY, "" + firstPlaceCount[who], 0);
			gameCanvas.drawText(0, gameCanvas.viewWidth - (gameCanvas.centerX * 2 >> 2), rowY, "" + secondPlaceCount[who], 0);
			gameCanvas.drawText(0, gameCanvas.viewWidth - (gameCanvas.centerX * 1 >> 2), rowY, "" + thirdPlaceCount[who], 0);
		}
	}
}
/**
 * Nation picker for one human slot: up and down cycle pickIndex through 1 to spriteCount with
 * wrap-around, select returns it and the pound key returns -1, which makes runCompetition abandon.
 */
public final int selectNumberedSlot(int player) {
	boolean finished = false;
	pickIndex = 1;
	gameCanvas.startTimer();
	gameCanvas.canDraw = true;
	gameCanvas.globeX = 0;
	gameCanvas.globeY = 0;
	int result = 0;
	gameCanvas.softKeyAnim = 0;
	gameCanvas.clearScreen();
	while (!finished) {
		drawBackground();
		drawTitleBar(player + gameCanvas.stringTable[28] + ": "
				+ gameCanvas.stringTable[27]);
		gameCanvas.fillColor = GameScreen.rgb(245, 245, 245);
		gameCanvas.borderColor = GameScreen.rgb(100, 70, 70);
		// The globe box starts a quarter in from the edges at half size, then is adjusted so image
		// 2 fits and it stays between y 15 and the bottom edge.
		int boxX = (gameCanvas.viewWidth >> 2) - 2;
		int boxY = (gameCanvas.viewHeight >> 2) - 2;
		int boxW = gameCanvas.centerX + 4;
		int boxH = gameCanvas.centerY + 4;
		if (boxX > gameCanvas.centerX - (gameCanvas.getImageWidth(2) >> 1) - 1)
			boxX = gameCanvas.centerX - (gameCanvas.getImageWidth(2) >> 1) - 1;
		if (boxY > (gameCanvas.viewHeight - 16 >> 1) + 16
				- (gameCanvas.getImageHeight(2) >> 1) - 1)
			boxY = (gameCanvas.viewHeight - 16 >> 1) + 16
					- (gameCanvas.getImageHeight(2) >> 1) - 1;
		if (boxW < gameCanvas.getImageWidth(2) + 2)
			boxW = gameCanvas.getImageWidth(2) + 2;
		if (boxH < gameCanvas.getImageHeight(2) + 2)
			boxH = gameCanvas.getImageHeight(2) + 2;
		if (boxY < 15) {
			boxH -= 15 - boxY;
			boxY = 15;
		}
		if (boxY + boxH > gameCanvas.viewHeight - 2)
			boxH = gameCanvas.viewHeight - 2 - boxY;
		gameCanvas.canvasGraphics.setColor(gameCanvas.fillColor);
		gameCanvas.drawRoundShape(4, boxX, boxY, boxW, boxH, 8, 8);
		gameCanvas.pushClip();
		gameCanvas.canvasGraphics.setClip(boxX + 1, boxY + 1, boxW - 1, boxH - 1);
		gameCanvas.drawGlobe(boxX + (boxW >> 1), boxY
				+ (boxH >> 1), gameCanvas.spriteWidth[pickIndex], gameCanvas.spriteHeight[pickIndex], true);
		gameCanvas.popClip();
		gameCanvas.canvasGraphics.setColor(gameCanvas.borderColor);
		gameCanvas.drawRoundShape(3, boxX, boxY, boxW, boxH, 8, 8);
		gameCanvas.fillColor = GameScreen.rgb(50, 50, 50);
		gameCanvas.borderColor = GameScreen.rgb(100, 70, 70);
		gameCanvas.canvasGraphics.setColor(gameCanvas.fillColor);
		gameCanvas.drawRoundShape(4, 5, gameCanvas.viewHeight - gameCanvas.fontHeight
				- 5, gameCanvas.viewWidth - 10, gameCanvas.fontHeight, 8, 8);
		gameCanvas.drawIcon(pickIndex, 7, gameCanvas.viewHeight - gameCanvas.fontHalfHeight
				- 10, 0);
		gameCanvas.canvasGraphics.setColor(255, 255, 255);
		gameCanvas.drawText(0, 26, gameCanvas.viewHeight - gameCanvas.fontHalfHeight - 4,
				gameCanvas.stringTable[pickIndex + 40], 1);
		frameTick++;
		if (frameTick > 1000)
			frameTick = 0;
		if (frameTick % 6 < 3)
			gameCanvas.drawImage(9, gameCanvas.centerX, gameCanvas.viewHeight - 28, 0);
		gameCanvas.drawMenuPanel(gameCanvas.stringTable[76], -1,
				GameScreen.rgb(255, 255, 255), GameScreen.rgb(0, 0, 0), true);
		if (gameCanvas.isUpPressed()) {
			gameCanvas.releaseUp();
			pickIndex--;
			if (pickIndex < 1)
				pickIndex = gameCanvas.spriteCount;
		}
		if (gameCanvas.isDownPressed()) {
			gameCanvas.releaseDown();
			pickIndex++;
			if (pickIndex > gameCanvas.spriteCount)
				pickIndex = 1;
		}
		if (gameCanvas.isSelectPressed()) {
			gameCanvas.canDraw = true;
			finished = true;
			result = pickIndex;
		}
		if (gameCanvas.isKeyHeld(GameScreen.KEY_POUND)) {
			gameCanvas.canDraw = true;
			finished = true;
			result = -1;
		}
		throttleFrame();
		gameCanvas.sync(gameCanvas.frameDelay);
	}
	gameCanvas.clearAllKeys();
	gameCanvas.runTransition(1, 0, 0, 0, "");
	return result;
}
public final int showResults(int event, boolean opening) {
	// Only ids up to 10 are real events; the opening screen is called with 12 and skips markers
	// and record panel.
	boolean flag = event <= 10;
	boolean finished = false;
	gameCanvas.startTimer();
	gameCanvas.canDraw = true;
	int result = 0;
	// Starts at half the course; scrollBackground with slot 0 then eases toward raceLength by a
	// twentieth of the gap each frame.
	cameraX = raceLength >> 1;
	gameCanvas.softKeyAnim = 0;
	gameCanvas.clearScreen();
	while (!finished) {
		drawBackground();
		if (opening)
			drawTitleBar(gameCanvas.stringTable[1]);
		else {
			if (frameTick % 30 < 5)
				drawTitleBar(gameCanvas.stringTable[72]);
			else
				drawTitleBar(gameCanvas.stringTable[15 + event]);

		}
		gameCanvas.fillColor = GameScreen.rgb(255, 255, 255);
		gameCanvas.borderColor = GameScreen.rgb(100, 70, 70);
		gameCanvas.drawPanel((gameCanvas.viewWidth >> 3) - 2, (gameCanvas.viewHeight >> 2) - 2,
				gameCanvas.viewWidth - (gameCanvas.viewWidth >> 2) + 2, gameCanvas.centerY + 2, 8, 8);
		gameCanvas.pushClip();
		gameCanvas.canvasGraphics.setClip((gameCanvas.viewWidth >> 3) - 1, (gameCanvas.viewHeight >> 2) - 1
				, gameCanvas.viewWidth - (gameCanvas.viewWidth >> 2) + 1, gameCanvas.centerY + 1);
		scrollBackground(0, 20);
		if (flag) {
			drawDistanceMarkers(gameCanvas.viewHeight - (gameCanvas.viewHeight >> 2) - 4);
			drawBarUpright(gameCanvas.viewHeight - (gameCanvas.viewHeight >> 2) - 4);
		}
		if (opening)
			drawDustCloud(gameCanvas.viewHeight - (gameCanvas.viewHeight >> 2) - 4 - 12);
		if (eventType == this.eventHurdles & !opening) {
			currentSlot = 1;
			while (currentSlot <= 4) {
				// Overwritten inside drawHurdleRow, which stores each hurdle's screen x; collide
				// is false here so no speeds change.
				markerX[currentSlot] = cameraX;
				drawHurdleRow(currentSlot, 5 - currentSlot,
						(gameCanvas.viewHeight >> 2) + gameCanvas.centerY, false);
				currentSlot++;
			}

		}
		gameCanvas.popClip();
		gameCanvas.fillColor = GameScreen.rgb(50, 50, 50);
		gameCanvas.borderColor = GameScreen.rgb(100, 70, 70);
		gameCanvas.canvasGraphics.setColor(gameCanvas.fillColor);
		gameCanvas.drawRoundShape(4, 5, gameCanvas.viewHeight - gameCanvas.fontHeight - 5, gameCanvas.viewWidth - 10, gameCanvas.fontHeight,
				4, 4);
		if (flag)
			gameCanvas.drawIcon(recordHolderId[event], 7, gameCanvas.viewHeight
					- gameCanvas.fontHalfHeight - 10, 0);
		gameCanvas.canvasGraphics.setColor(255, 255, 255);
		if (flag) {
			gameCanvas.canvasGraphics.setColor(gameCanvas.fillColor);
			gameCanvas.drawRoundShape(4, 5, gameCanvas.viewHeight
					- (gameCanvas.fontHeight << 1) - 12, gameCanvas.viewWidth - 10,
					gameCanvas.fontHeight + 2, 4, 4);
			gameCanvas.canvasGraphics.setColor(255, 255, 255);
			gameCanvas.drawText(0, gameCanvas.centerX, gameCanvas.viewHeight
					- gameCanvas.fontHalfHeight - gameCanvas.fontHeight - 11,
					gameCanvas.stringTable[34], 0);
			gameCanvas.drawText(0, 26, gameCanvas.viewHeight - gameCanvas.fontHalfHeight
					- 4, gameCanvas.stringTable[recordHolderId[event] + 40], 1);
			if (event == event100m | event == event400m
					| event == event1500m | event == this.eventHurdles) {
				gameCanvas.drawText(0, gameCanvas.viewWidth - 8, gameCanvas.viewHeight
						- gameCanvas.fontHalfHeight - 4, formatTime(
						recordMark[event], 3), -1);
			} else
				gameCanvas.drawText(0, gameCanvas.viewWidth - 8, gameCanvas.viewHeight
						- gameCanvas.fontHalfHeight - 4, formatMeters(recordMark[event]) + "m."
						, -1);
		}
		if (opening)
			gameCanvas.drawText(0, 10, gameCanvas.viewHeight
					- gameCanvas.fontHalfHeight - 4, gameCanvas.stringTable[39]
					, 1);
		frameTick++;
		if (frameTick > 1000)
			frameTick = 0;
		gameCanvas.drawMenuPanel(gameCanvas.stringTable[77], -1,
				GameScreen.rgb(255, 255, 255), GameScreen.rgb(0, 0, 0), true);
		if (gameCanvas.isSelectPressed()) {
			finished = true;
			gameCanvas.canDraw = true;
			result = 1;
		}
		if (gameCanvas.isKeyHeld(GameScreen.KEY_POUND)) {
			finished = true;
			gameCanvas.canDraw = true;
			result = -1;
		}
		throttleFrame();
		gameCanvas.sync(gameCanvas.frameDelay);
	}
	cameraX = 0;
	gameCanvas.clearAllKeys();
	gameCanvas.runTransition(1, 0, 0, 0, "");
	return result;
}
public final void updateRace(int athlete) {
	drawDistanceMarkers(gameCanvas.viewHeight - (gameCanvas.viewHeight >> 2) - 4);
	if (playerOnly) {
		updateRunner(athlete, athlete);
		moveAthlete(athlete, athlete, laneIndex);
	} else {
		// Every runner gets its speed update before any moves, so all four act on the same frame
		// state.
		updateRunner(1, athlete);
		updateRunner(2, athlete);
		updateRunner(3, athlete);
		updateRunner(4, athlete);
		currentSlot = 4;
		// Slot 4 is drawn first in lane 1 and slot 1 last in lane 4, lowest on screen, so nearer
		// lanes overlap farther ones.
		while (currentSlot >= 1) {
			moveAthlete(currentSlot, athlete, 5 - currentSlot);
			currentSlot--;
		}
	}
	drawBarUpright(gameCanvas.viewHeight - (gameCanvas.viewHeight >> 2) - 4);
	// The start sequence runs only until racePhase becomes 1.
	if (racePhase < 1)
		updateRaceClock();
}
/**
 * Resets to 100 m defaults, then overrides for the chosen event. Field events set playerOnly so
 * athletes compete one at a time, with attemptLimit 1 and higherIsBetter marks.
 */
public final void setupEvent() {
	raceLength = 50000;
	attemptLimit = 999;
	laneIndex = 3;
	playerOnly = false;
	hasExtraSprite = false;
	higherIsBetter = false;
	fieldEvent = false;
	runningEvent = true;
	showOpponents = true;
	animFrames = 9;
	animBase = 10;
	dragShift = 0;
	baseSpeed = 3;
	paceFactor = 50;
	finishSlack = 500;
	if (eventType == event100m) {
		baseSpeed = 3;
		raceLength = 50000;
	}
	if (eventType == eventLongJump) {
		baseSpeed = 5;
		finishSlack = 1500;
		attemptLimit = 1;
		raceLength = 25000;
		higherIsBetter = true;
		playerOnly = true;
		fieldEvent = true;
		showOpponents = false;
	}
	if (eventType == eventShot) {
		attemptLimit = 1;
		raceLength = 2500;
		finishSlack = 1000;
		baseSpeed = 4;
		paceFactor = 49;
		higherIsBetter = true;
		playerOnly = true;
		fieldEvent = true;
		runningEvent = false;
		showOpponents = false;
		animFrames = 2;
		animBase = 19;
		dragShift = 3;
	}
	if (eventType == eventHighJump) {
		barHeight = 220;
		barStepLow = 200;
		barStepMid = 230;
		// The bar starts at 220 and its step shrinks at 200, 230 and five below the record (240
		// with the stored 245).
		barStepHigh = recordMark[eventType] - 5;
		baseSpeed = 3;
		finishSlack = 2200;
		attemptLimit = 1;
		raceLength = 25000;
		laneIndex = 2;
		higherIsBetter = true;
		playerOnly = true;
		fieldEvent = true;
		runningEvent = false;
		showOpponents = false;
	}
	if (eventType == event400m) {
		baseSpeed = 2;
		paceFactor = 51;
		raceLength = 234000;
	}
	if (eventType == eventHurdles) {
		baseSpeed = 3;
		raceLength = 68500;
		// Outside easyMode the hurdles become a one-athlete event with a single attempt in
		// runCompetition.
		if (!easyMode)
			playerOnly = true;
	}
	if (eventType == eventDiscus) {
		attemptLimit = 1;
		raceLength = 2500;
		baseSpeed = 2;
		paceFactor = 53;
		finishSlack = 1000;
		higherIsBetter = true;
		playerOnly = true;
		fieldEvent = true;
		runningEvent = false;
		showOpponents = false;
		animFrames = 4;
		animBase = 19;
		dragShift = 2;
	}
	if (eventType == eventPoleVault) {
		barHeight = 550;
		barStepLow = 570;
		barStepMid = 600;
		barStepHigh = recordMark[eventType] - 5;
		baseSpeed = 3;
		paceFactor = 51;
		finishSlack = 5000;
		attemptLimit = 1;
		laneIndex = 2;
		raceLength = 25000;
		hasExtraSprite = true;
		higherIsBetter = true;
		playerOnly = true;
		fieldEvent = true;
		runningEvent = false;
		showOpponents = false;
	}
	if (eventType == eventJavelin) {
		attemptLimit = 1;
		raceLength = 25000;
		finishSlack = 1500;
		paceFactor = 50;
		baseSpeed = 3;
		hasExtraSprite = true;
		higherIsBetter = true;
		playerOnly = true;
		fieldEvent = true;
		runningEvent = false;
		showOpponents = false;
	}
	if (eventType == event1500m) {
		baseSpeed = 2;
		paceFactor = 51;
		raceLength = 351000;
	}
	// With paceFactor 50 and adjustment 9 computer athletes gain 59 speed per frame plus their
	// strideBoost.
	speedBonus = paceFactor + adjustment;
}
public final void loadEventSprites(int athlete) {
	int spriteBase = (athlete - 1) * 35;
	// The palette for this slot's skin and kit must be set before loading, because usePalette
	// loads these images through it.
	applyPalette(athlete);
	for (int index = spriteBase; index < spriteBase + 35; index++) {
		spriteOffsetX[index] = 0;
		spriteOffsetY[index] = 0;
	}
	gameCanvas.usePalette = true;
	// Wait poses go to block images 22 to 24, the frames 12 to 14 of the idle loop with animBase
	// 10.
	gameCanvas.loadImage(22 + spriteBase, athletePicPath + "wait_01");
	gameCanvas.loadImage(23 + spriteBase, athletePicPath + "wait_02");
	gameCanvas.loadImage(24 + spriteBase, athletePicPath + "wait_03");
	gameCanvas.usePalette = false;
	// Event poses fill images 19 to 21, which chooseAnimFrame reaches as airborne frames 9 to 11;
	// throws instead use animBase 19, so their frames 0 to 3 and 6 map to 19 to 22 and 25.
	if (eventType == eventLongJump) {
		gameCanvas.usePalette = true;
		gameCanvas.loadImage(19 + spriteBase, athletePicPath + "hurdle_01");
		gameCanvas.loadImage(20 + spriteBase, athletePicPath + "jump_01");
		gameCanvas.loadImage(21 + spriteBase, athletePicPath + "jump_02");
		gameCanvas.usePalette = false;
		spriteOffsetY[19 + spriteBase] = 0;
		spriteOffsetY[20 + spriteBase] = -1;
		spriteOffsetY[21 + spriteBase] = 0;
	}
	if (eventType == eventShot) {
		gameCanvas.usePalette = true;
		gameCanvas.loadImage(19 + spriteBase, athletePicPath + "shot_01");
		gameCanvas.loadImage(20 + spriteBase, athletePicPath + "shot_02");
		gameCanvas.loadImage(21 + spriteBase, athletePicPath + "shot_01");
		gameCanvas.loadImage(22 + spriteBase, athletePicPath + "shot_02");
		gameCanvas.loadImage(25 + spriteBase, athletePicPath + "shot_03");
		gameCanvas.usePalette = false;
		spriteOffsetX[19 + spriteBase] = 0;
		spriteOffsetX[20 + spriteBase] = 0;
		spriteOffsetX[21 + spriteBase] = 0;
		spriteOffsetX[22 + spriteBase] = 0;
		spriteOffsetY[19 + spriteBase] = 0;
		spriteOffsetY[20 + spriteBase] = -1;
		spriteOffsetY[21 + spriteBase] = 0;
		spriteOffsetY[22 + spriteBase] = -1;
	}
	if (eventType == eventHighJump) {
		gameCanvas.usePalette = true;
		gameCanvas.loadImage(19 + spriteBase, athletePicPath + "hjump_01");
		gameCanvas.loadImage(20 + spriteBase, athletePicPath + "hjump_02");
		gameCanvas.loadImage(21 + spriteBase, athletePicPath + "hjump_03");
		gameCanvas.usePalette = false;
		spriteOffsetY[19 + spriteBase] = 0;
		spriteOffsetY[20 + spriteBase] = 0;
		spriteOffsetY[21 + spriteBase] = 0;
	}
	if (eventType == this.eventHurdles) {
		gameCanvas.usePalette = true;
		gameCanvas.loadImage(19 + spriteBase, athletePicPath + "hurdle_01");
		gameCanvas.loadImage(20 + spriteBase, athletePicPath + "hurdle_02");
		gameCanvas.loadImage(21 + spriteBase, athletePicPath + "hurdle_02");
		gameCanvas.usePalette = false;
		spriteOffsetY[19 + spriteBase] = -1;
		spriteOffsetY[20 + spriteBase] = -8;
		spriteOffsetY[21 + spriteBase] = -8;
	}
	if (eventType == eventDiscus) {
		gameCanvas.usePalette = true;
		gameCanvas.loadImage(19 + spriteBase, athletePicPath + "discus_01");
		gameCanvas.loadImage(20 + spriteBase, athletePicPath + "discus_02");
		gameCanvas.loadImage(21 + spriteBase, athletePicPath + "discus_03");
		gameCanvas.loadImage(22 + spriteBase, athletePicPath + "discus_04");
		gameCanvas.loadImage(25 + spriteBase, athletePicPath + "discus_05");
		gameCanvas.usePalette = false;
		spriteOffsetX[19 + spriteBase] = 0;
		spriteOffsetX[20 + spriteBase] = 0;
		spriteOffsetX[21 + spriteBase] = 0;
		spriteOffsetX[22 + spriteBase] = 0;
		spriteOffsetY[19 + spriteBase] = 0;
		spriteOffsetY[20 + spriteBase] = -1;
		spriteOffsetY[21 + spriteBase] = 0;
		spriteOffsetY[22 + spriteBase] = -1;
	}
	if (eventType == eventPoleVault) {
		gameCanvas.usePalette = true;
		gameCanvas.loadImage(19 + spriteBase, athletePicPath + "pole_01");
		gameCanvas.loadImage(20 + spriteBase, athletePicPath + "pole_02");
		gameCanvas.loadImage(21 + spriteBase, athletePicPath + "hjump_03");
		gameCanvas.loadImage(25 + spriteBase, athletePicPath + "pole_00");
		gameCanvas.usePalette = false;
		spriteOffsetY[19 + spriteBase] = 0;
		spriteOffsetY[20 + spriteBase] = 0;
		spriteOffsetY[21 + spriteBase] = 0;
	}
	if (eventType == eventJavelin) {
		gameCanvas.usePalette = true;
		gameCanvas.loadImage(19 + spriteBase, athletePicPath + "javel_02");
		gameCanvas.loadImage(20 + spriteBase, athletePicPath + "javel_02");
		gameCanvas.loadImage(21 + spriteBase, athletePicPath + "javel_02");
		gameCanvas.loadImage(25 + spriteBase, athletePicPath + "javel_01");
		gameCanvas.usePalette = false;
		spriteOffsetY[19 + spriteBase] = 0;
		spriteOffsetY[20 + spriteBase] = 0;
		spriteOffsetY[21 + spriteBase] = 0;
		spriteOffsetX[25 + spriteBase] = -2;
	}
}
/**
 * Image 31 is the implement or upright hurdle, and 32 the knocked hurdle used by drawHurdleRow.
 */
public final void loadEventProps() {
	if (eventType == eventShot) {
		gameCanvas.loadImage(31, athletePicPath + "peso");
	}
	if (eventType == eventHurdles) {
		gameCanvas.loadImage(31, athletePicPath + "hurdle");
		gameCanvas.loadImage(32, athletePicPath + "hurdled");
	}
	if (eventType == eventDiscus) {
		gameCanvas.loadImage(31, athletePicPath + "discus");
	}
}
/**
 * Run frames go to images 10 to 18 of the block in reverse file order.
 */
public final void loadAthleteSprites(int athlete) {
	int spriteBase = (athlete - 1) * 35;
	gameCanvas.usePalette = true;
	applyPalette(athlete);
	gameCanvas.loadImage(10 + spriteBase, athletePicPath + "athlete_09");
	gameCanvas.loadImage(11 + spriteBase, athletePicPath + "athlete_08");
	gameCanvas.loadImage(12 + spriteBase, athletePicPath + "athlete_07");
	gameCanvas.loadImage(13 + spriteBase, athletePicPath + "athlete_06");
	gameCanvas.loadImage(14 + spriteBase, athletePicPath + "athlete_05");
	gameCanvas.loadImage(15 + spriteBase, athletePicPath + "athlete_04");
	gameCanvas.loadImage(16 + spriteBase, athletePicPath + "athlete_03");
	gameCanvas.loadImage(17 + spriteBase, athletePicPath + "athlete_02");
	gameCanvas.loadImage(18 + spriteBase, athletePicPath + "athlete_01");
	gameCanvas.usePalette = false;
}
/**
 * Runs one attempt for the given slot (in races, the whole race). It returns -1 when the pound key
 * quits, otherwise 0.
 */
public final int runAttempt(int athlete) {
	currentSlot = 1;
	while (currentSlot <= 4) {
		initAthlete(currentSlot);
		currentSlot++;
	}
	finishCounter = 1;
	// The sway starts from a tenth of the bar height but stays idle until recordAttempt sets
	// swaying.
	swayOffset = barHeight / 10;
	swaySpeed = 0;
	swaying = false;
	cameraX = raceLength / 10;
	elapsedMillis = 0L;
	finishWaitFrames = 0;
	raceTick = 0;
	startSignalPlayed = false;
	racePhase = 0;
	int result = 0;
	boolean finished = false;
	gameCanvas.startTimer();
	abortRequested = false;
	gameCanvas.softKeyAnim = 0;
	while (!finished) {
		frameTick++;
		if (frameTick > 1000)
			frameTick = 0;
		scrollBackground(athlete, 3);
		gameCanvas.pushClip();
		gameCanvas.canvasGraphics.setClip(0, 0, gameCanvas.viewWidth, gameCanvas.viewHeight - (gameCanvas.viewHeight >> 2));
		updateRace(athlete);
		gameCanvas.popClip();
		drawHud(athlete);
		// After the finish the loop runs up to 100 more frames, or until select, so results can be
		// seen; the fast-forward is cleared so those frames draw.
		if (isAttemptFinished(athlete)) {
			racePhase = 2;
			abortRequested = false;
			finishWaitFrames++;
			if (finishWaitFrames > 100 | gameCanvas.isSelectPressed()) {
				gameCanvas.releaseSelect();
				racePhase = 3;
				finished = true;
			}
		}
		if (frameTick % 6 < 3 & !gameCanvas.fullVersion) {
			gameCanvas.drawText(0, gameCanvas.centerX, gameCanvas.centerY, gameCanvas.stringTable[75], 0);
		}
		// select fast-forwards the attempt without drawing
		if (gameCanvas.isSelectPressed()) {
			abortRequested = true;
			gameCanvas.clearAllKeys();
		}
		if (gameCanvas.isKeyHeld(GameScreen.KEY_POUND)) {
			result = -1;
			finished = true;
			gameCanvas.clearAllKeys();
		}
		if (gameCanvas.isKeyHeld(GameScreen.KEY_STAR)) {
			gameCanvas.clearAllKeys();
			gameCanvas.wasHidden = true;
		}
		// The race clock advances a fixed 103 ms per frame, independent of real frame time;
		// elapsedTime adds wall time since frameStartMillis only for display.
		if (racePhase == 1)
			elapsedMillis += 103L;
		gameCanvas.drawMenuPanel(gameCanvas.stringTable[77], -1,
				GameScreen.rgb(255, 255, 255), GameScreen.rgb(0, 0, 0), true);
		frameStartMillis = System.currentTimeMillis();
		// During a fast-forward frames skip the pause check and frame sync, and canDraw is cleared
		// so drawing calls return early.
		if (!abortRequested) {
			throttleFrame();
			gameCanvas.sync(gameCanvas.frameDelay);
		} else {
			gameCanvas.canDraw = false;
		}
	}
	return result;
}
public final void recordAttempt(int athlete, int playerSlot) {
	// A finish is reached at 250 units before raceLength or after 90 seconds of race clock,
	// whichever comes first.
	if (distanceRun[athlete] > raceLength - 250 | elapsedMillis > 90000L) {
		if (!hasLanded[athlete]) {
			hasLanded[athlete] = true;
			// finishCounter starts at 1 each attempt, so placement is the crossing order.
			placement[athlete] = finishCounter;
			if (eventType == event100m
					| eventType == event400m | eventType == event1500m
					| eventType == eventHurdles) {
				if (finishCounter == 1 && (!abortRequested & !soundPlayed & racePhase == 2)) {
					gameCanvas.playSfx(4, gameCanvas.volume, 1);
					soundPlayed = true;
				}
				// Computer athletes and the controlled slot get their time, offset by 25 ms per
				// slot to separate ties; other human slots get 99999. bestMark keeps the lowest
				// time.
				if (isComputer[athlete] == 1 | athlete == playerSlot) {
					currentMark[athlete] = (int) elapsedTime(athlete * 25);
					if (currentMark[athlete] <= bestMark[athlete])
						bestMark[athlete] = currentMark[athlete];
				} else {
					currentMark[athlete] = 99999;
					if (currentMark[athlete] <= bestMark[athlete])
						bestMark[athlete] = currentMark[athlete];
				}
			}
			// Reaching the board without being airborne uses the attempt with no mark.
			if (eventType == eventLongJump && attemptUsed[athlete] == 0 && verticalOffset[athlete] == 0) {
				attemptUsed[athlete] = 1;
				attemptsMade[athlete]++;
			}
			if ((eventType == eventShot | eventType == eventDiscus
					| eventType == eventJavelin) && attemptUsed[athlete] == 0) {
				attemptUsed[athlete] = 1;
				attemptsMade[athlete]++;
				currentMark[athlete] = 0;
			}
			// Crossing the bar lower than barHeight is a failed attempt, and a grounded athlete
			// knocks the bar into sway.
			if ((eventType == eventHighJump
					| eventType == eventPoleVault) && attemptUsed[athlete] == 0
					&& -(5 * verticalOffset[athlete] / 3) < barHeight) {
				attemptUsed[athlete] = 1;
				attemptsMade[athlete]++;
				if (verticalOffset[athlete] <= 0)
					swaying = true;
			}
			finishCounter++;
		}
		if (attemptUsed[athlete] == 0) {
			if (eventType == eventLongJump && verticalOffset[athlete] < 0) {
				// Distance past the board at 10 / 128 hundredths per unit: distanceRun 36520 with
				// raceLength 25000 gives 11520 * 10 >> 7 = 900, shown as 9.00.
				currentMark[athlete] = 10 * (-raceLength + distanceRun[athlete]) >> 7;
			}
			if ((eventType == eventHighJump
					| eventType == eventPoleVault) && -(5 * verticalOffset[athlete] / 3) >= barHeight) {
				// Height in hundredths of a metre. verticalOffset -150 gives -(5 * -150 / 3) =
				// 250. A height at or above the bar is capped to the bar and flags it cleared, so
				// that athlete sits out the rest of this round.
				currentMark[athlete] = -(5 * verticalOffset[athlete] / 3);
				if (currentMark[athlete] >= barHeight) {
					currentMark[athlete] = barHeight;
					barCleared[athlete] = 1;
				}
			}
		}
	} else {
		// Jumpers whose single take-off is used and who are back on the ground have used the
		// attempt even before reaching the finish.
		if ((eventType == eventLongJump
				| eventType == eventHighJump | eventType == eventPoleVault)
				&& attemptUsed[athlete] == 0
				&& (attemptsTried[athlete] >= attemptLimit & verticalOffset[athlete] >= 0)) {
			attemptUsed[athlete] = 1;
			attemptsMade[athlete]++;
		}
		if ((eventType == eventJavelin | eventType == eventDiscus
				| eventType == eventShot)
				&& -(10 * raceLength >> 7) + (10 * worldX[athlete] >> 7) - 200 > 0) {
			// Throw distance from the implement's world x with a 200 offset: worldX 60000 and
			// raceLength 2500 give 4687 - 195 - 200 = 4292, shown as 42.92; only positive values
			// are kept.
			currentMark[athlete] = -(10 * raceLength >> 7) + (10 * worldX[athlete] >> 7) - 200;
		}
	}
}
/**
 * Draws randomRange(spriteCount) + 1 repeatedly until it differs from every lower slot's
 * athleteId, so computer nations never repeat earlier picks.
 */
public final int pickComputerNation(int slot) {
	int nation = 0;
	boolean unique = false;
	while (!unique) {
		nation = gameCanvas.randomRange(gameCanvas.spriteCount) + 1;
		unique = true;
		currentSlot = 1;
		while (currentSlot < slot) {
			unique &= athleteId[currentSlot] != nation;
			currentSlot++;
		}
	}
	return nation;
}
/**
 * Runs a whole competition and returns -1 on every path; a -1 from a picker or results screen
 * abandons it early.
 */
public final int runCompetition() {
	int attemptResult = 0;
	currentSlot = 1;
	while (currentSlot <= 4) {
		resetAthlete(currentSlot);
		currentSlot++;
	}
	gameCanvas.showProgress = false;
	gameCanvas.loadImage(1, "/pics/acc/planisfero");
	gameCanvas.loadImage(2, "/pics/acc/planimask");
	for (int slot = 1; slot <= 4; slot++) {
		if (slot <= playerCount) {
			athleteId[slot] = selectNumberedSlot(slot);
			isComputer[slot] = 0;
		} else {
			athleteId[slot] = pickComputerNation(slot);
			isComputer[slot] = 1;
		}
		// Human picks can return -1, which ends the competition before any sprites load.
		if (athleteId[slot] == -1)
			return -1;
	}
	// The globe images are needed only for the pickers and are released before the athlete sprites
	// load.
	gameCanvas.images[1] = null;
	gameCanvas.images[2] = null;
	System.gc();
	gameCanvas.loadTotal = 4;
	gameCanvas.loadProgress = 0;
	for (int slot = 1; slot <= 4; slot++) {
		pickAthleteLook(slot);
		loadAthleteSprites(slot);
		gameCanvas.drawProgress();
	}
	raceLength = 50000;
	for (int particle = 0; particle < athleteCount; particle++)
		resetParticle(particle);
	idleCounter = 0;
	gameCanvas.loadImage(22, accPicPath + "flame_01");
	gameCanvas.loadImage(23, accPicPath + "flame_02");
	gameCanvas.loadImage(24, accPicPath + "torch");
	if (showResults(12, true) == -1)
		return -1;
	currentEvent = firstEvent;
	while (currentEvent <= lastEvent) {
		gameCanvas.stopSound();
		eventType = currentEvent;
		setupEvent();
		loadEventProps();
		// Field events give each athlete three attempts, or one in hurdles outside easyMode; races
		// run once.
		if (playerOnly) {
			maxAttempts = 3;
			if (!easyMode & eventType == this.eventHurdles)
				maxAttempts = 1;
		} else {
			maxAttempts = 1;
		}
		boolean allDone = false;
		attemptResult = 0;
		gameCanvas.loadTotal = 4;
		gameCanvas.loadProgress = 0;
		for (int slot = 1; slot <= 4; slot++) {
			loadEventSprites(slot);
			gameCanvas.drawProgress();
			placement[slot] = slot;
			attemptsMade[slot] = 0;
			athleteDone[slot] = 0;
			if (higherIsBetter)
				bestMark[slot] = 0;
			else
				bestMark[slot] = 999999;
		}
		if (showResults(currentEvent, false) == -1)
			return -1;
		rankByScore();
		// Rounds repeat until every competitor is done. Each round resets marks and attempts; in
		// field events each of the four slots takes its turns in sequence, in races one race runs
		// per human player.
		while (!allDone & attemptResult == 0) {
			for (int slot = 1; slot <= 4; slot++) {
				attemptsMade[slot] = 0;
				barCleared[slot] = 0;
				attemptUsed[slot] = 0;
				if (higherIsBetter)
					currentMark[slot] = 0;
				else
					currentMark[slot] = 999999;
			}
			int competitors;
			if (playerOnly)
				competitors = 4;
			else
				competitors = playerCount;
			currentAttempt = 1;
			while (currentAttempt <= maxAttempts) {
				for (int turn = 1; turn <= competitors; turn++) {
					if (athleteDone[turn] == 0 & barCleared[turn] == 0 & attemptsMade[turn] < maxAttempts) {
						attemptUsed[turn] = 0;
						hasLanded[turn] = false;
						if (higherIsBetter)
							currentMark[turn] = 0;
						else
							currentMark[turn] = 999999;
						soundPlayed = false;
						// Quitting pushes both loop counters to their ends so the increments
						// finish the round at once.
						if ((attemptResult = runAttempt(turn)) == -1) {
							currentAttempt = maxAttempts;
							turn = competitors;
						}
					}
				}
				currentAttempt++;
			}
			allDone = true;
			for (int turn = 1; turn <= competitors; turn++) {
				// Race athletes, single-round events and anyone out of attempts are done; high
				// jump and pole vault athletes who cleared the bar return for another round.
				if (attemptsMade[turn] >= maxAttempts | showOpponents)
					athleteDone[turn] = 1;
				if (eventType == eventLongJump | eventType == eventShot | eventType == eventJavelin
						| eventType == eventDiscus)
					athleteDone[turn] = 1;
				allDone &= athleteDone[turn] == 1;
			}
			// the bar rises in smaller steps as it nears the record
			if (barHeight >= barStepHigh)
				barHeight++;
			else if (barHeight >= barStepMid)
				barHeight += 5;
			else if (barHeight >= barStepLow)
				barHeight += 10;
			else
				barHeight += 15;
		}
		for (int slot = 1; slot <= 4; slot++) {
			attemptsMade[slot] = 0;
			athleteDone[slot] = 0;
		}
		// Medals are given from the final rankOrder; rankByScore then orders the standings by
		// total score.
		awardMedals();
		rankByScore();
		gameCanvas.stopSound();
		gameCanvas.stopSound();
		gameCanvas.stopSound();
		gameCanvas.playSfx(1, gameCanvas.volume, 100);
		// The standings are skipped after a quit; mode 0 after each event, mode 1 after the last.
		if (attemptResult != -1)
			showStandings(0);
		currentEvent++;
	}
	if (attemptResult != -1)
		showStandings(1);
	for (int image = 10; image <= 24; image++)
		gameCanvas.images[image] = null;
	return -1;
}
public final int showStandings(int mode) {
	boolean finished = false;
	gameCanvas.runTransition(1, 0, 0, 0, "");
	gameCanvas.startTimer();
	gameCanvas.canDraw = true;
	int result = 0;
	gameCanvas.clearScreen();
	while (!finished) {
		trackY = 7 + (gameCanvas.viewHeight >> 3);
		hudVisible = gameCanvas.viewHeight > 100 & easyMode;
		drawBackground();
		if (hudVisible) {
			if (mode == 0)
				drawTitleBar(gameCanvas.stringTable[8] + ": " + gameCanvas.stringTable[15 + eventType]);
			else if (mode == 1)
				drawTitleBar(gameCanvas.stringTable[35]);
			else if (mode == 2)
				drawTitleBar(gameCanvas.stringTable[72] + ": " + gameCanvas.stringTable[15 + eventType]);
		}
		// Slot 0 matches no athlete, so no row is outlined; mode 1 makes the leader's row blink.
		drawScoreboard(0, true, mode, gameCanvas.centerY);
		if (mode != 1 & hudVisible) {
			gameCanvas.fillColor = GameScreen.rgb(50, 50, 50);
			gameCanvas.borderColor = GameScreen.rgb(100, 70, 70);
			gameCanvas.canvasGraphics.setColor(gameCanvas.fillColor);
			gameCanvas.drawRoundShape(4, 5, gameCanvas.viewHeight - gameCanvas.fontHeight - 5,
					gameCanvas.viewWidth - 10, gameCanvas.fontHeight, 8, 8);
			gameCanvas.drawIcon(recordHolderId[eventType], 7, gameCanvas.viewHeight - gameCanvas.fontHalfHeight - 10, 0);
			gameCanvas.canvasGraphics.setColor(255, 255, 255);
			gameCanvas.drawText(0, 25, gameCanvas.viewHeight - gameCanvas.fontHalfHeight - 4,
					gameCanvas.stringTable[recordHolderId[eventType] + 40], 1);
			if (eventType == event100m | eventType == event400m | eventType == event1500m
					| eventType == this.eventHurdles) {
				gameCanvas.drawText(0, gameCanvas.viewWidth - 8, gameCanvas.viewHeight - gameCanvas.fontHalfHeight - 4,
						formatTime(recordMark[eventType], 3), -1);
			} else {
				gameCanvas.drawText(0, gameCanvas.viewWidth - 8, gameCanvas.viewHeight - gameCanvas.fontHalfHeight - 4,
						formatMeters(recordMark[eventType]) + "m.", -1);
			}
		}
		frameTick++;
		if (frameTick > 1000)
			frameTick = 0;
		if (gameCanvas.isSelectPressed()) {
			finished = true;
			gameCanvas.canDraw = true;
			result = 1;
		}
		if (gameCanvas.isKeyHeld(GameScreen.KEY_POUND)) {
			finished = true;
			gameCanvas.canDraw = true;
			result = -1;
		}
		gameCanvas.drawMenuPanel("Ok", -1, GameScreen.rgb(255, 255, 255), GameScreen.rgb(0, 0, 0), true);
		throttleFrame();
		gameCanvas.sync(gameCanvas.frameDelay);
	}
	cameraX = 0;
	gameCanvas.clearAllKeys();
	gameCanvas.runTransition(1, 0, 0, 0, "");
	return result;
}
/**
 * Equal best marks share the same medal. The 10000, 100 and 1 weights make totalScore order by
 * golds, then silvers, then bronzes, as long as each count stays below 100.
 */
public final void awardMedals() {
	for (int athlete = 1; athlete <= 4; athlete++) {
		if (bestMark[athlete] == bestMark[rankOrder[1]]) {
			firstPlaceCount[athlete]++;
			totalScore[athlete] += 10000;
		} else if (bestMark[athlete] == bestMark[rankOrder[2]]) {
			secondPlaceCount[athlete]++;
			totalScore[athlete] += 100;
		} else if (bestMark[athlete] == bestMark[rankOrder[3]]) {
			thirdPlaceCount[athlete]++;
			totalScore[athlete]++;
		}
	}
}
public final void updateAttemptDone(int athlete) {
	if (eventType == event100m | eventType == event400m | eventType == event1500m
			| eventType == this.eventHurdles) {
		attemptFinished[athlete] = hasLanded[athlete];
	}
	if (eventType == eventHighJump | eventType == eventLongJump | eventType == eventPoleVault) {
		// & binds before |: a jumper is finished on the ground after using the take-off or
		// landing, or as soon as the attempt is marked used.
		attemptFinished[athlete] = verticalOffset[athlete] == 0
				& (attemptsTried[athlete] >= attemptLimit | hasLanded[athlete]) | attemptUsed[athlete] == 1;
	}
	if (eventType == eventJavelin | eventType == eventDiscus | eventType == eventShot) {
		attemptFinished[athlete] = hasLanded[athlete];
	}
}
public final boolean isAttemptFinished(int athlete) {
	if (playerOnly)
		return attemptFinished[athlete];
	// In races all four must finish.
	return attemptFinished[1] & attemptFinished[2] & attemptFinished[3] & attemptFinished[4];
}
public final void startGame() {
	gameCanvas.setFullScreenMode(true);
	// Waits about one second in ten 100 ms sleeps before setting up the screen.
	for (int i = 0; i < 10; i++) {
		Thread.yield();
		try {
			Thread.sleep(100L);
		} catch (InterruptedException e) {
		}
	}
	gameCanvas.setupScreen();
	gameCanvas.roundCorners = 1;
	// 125 - 25 * 1 = 100 with roundCorners 1.
	gameCanvas.frameDelay = 125 - 25 * gameCanvas.roundCorners;
	easyMode = gameCanvas.roundCorners == 1;
	gameCanvas.initTrigTables();
	gameCanvas.initSpriteSizes();
	gameCanvas.clearAllKeys();
	gameCanvas.selectLanguage(gameCanvas.language);
	gameCanvas.runTransition(1, 0, 0, 0, "");
	initRecords();
	gameCanvas.loadTotal = 9;
	gameCanvas.loadProgress = 0;
	gameCanvas.showProgress = false;
	gameCanvas.loadImage(3, accPicPath + "microforum");
	gameCanvas.showProgress = true;
	gameCanvas.loadImage(6, accPicPath + "griglia");
	gameCanvas.loadImage(7, accPicPath + "start_01");
	gameCanvas.loadImage(8, accPicPath + "start_02");
	gameCanvas.loadImage(9, accPicPath + "arrows");
	gameCanvas.loadImage(150, athletePicPath + "ombra");
	gameCanvas.loadImage(160, "/pics/fondo_01/fondo_01");
	gameCanvas.loadImage(161, "/pics/fondo_01/fondo_02");
	gameCanvas.loadImage(162, "/pics/fondo_01/fondo_03");
	soundExtension = ".mid";
	mimeType = "audio/midi";
	gameCanvas.loadSound(1, "/sound/music" + soundExtension);
	gameCanvas.loadSound(2, "/sound/jump" + soundExtension);
	gameCanvas.loadSound(3, "/sound/start" + soundExtension);
	gameCanvas.loadSound(4, "/sound/people" + soundExtension);
	gameCanvas.showProgress = false;
	gameCanvas.initProfile("016");
	// & binds before |, so this is true | (false & isRegistered()): always true, with isRegistered
	// still called because the operators do not short-circuit.
	gameCanvas.fullVersion = true | false & gameCanvas.isRegistered();
	if (!gameCanvas.fullVersion)
		gameCanvas.showActivationCodeDialog();
	gameCanvas.runTransition(1, 0, 0, 0, "");
	gameCanvas.startTimer();
	playerCount = 1;
	selectedEvent = eventTotal;
	gameCanvas.pauseText = gameCanvas.stringTable[13];
	// Returns only when the menu's quit entry is chosen; the MIDlet then ends itself.
	showMainMenu();
	gameCanvas.stopSound();
	gameCanvas.stopSound();
	gameCanvas.stopSound();
	gameCanvas.runTransition(1, 255, 255, 255, "");
	notifyDestroyed();
}
/**
 * Rank is one plus the number of athletes further along, with ties going to the lower slot;
 * distances 500, 900, 900, 100 give ranks 3, 1, 2, 4 and rankOrder 2, 3, 1, 4.
 */
public final void rankByDistance() {
	for (int i = 1; i <= 4; i++)
		rankPosition[i] = 1;
	for (int i = 1; i <= 4; i++) {
		for (int other = 1; other <= 4; other++) {
			if (distanceRun[i] < distanceRun[other])
				rankPosition[i]++;
			if (distanceRun[i] == distanceRun[other] & i > other)
				rankPosition[i]++;
		}
	}
	for (int i = 1; i <= 4; i++)
		rankOrder[rankPosition[i]] = i;
}
/**
 * Same counting as rankByDistance on bestMark, with the comparison reversed when lower marks win;
 * it writes placement, which the scoreboard rows use.
 */
public final void rankByMark(boolean higherWins) {
	for (int i = 1; i <= 4; i++)
		placement[i] = 1;
	for (int i = 1; i <= 4; i++) {
		for (int other = 1; other <= 4; other++) {
			if (higherWins & bestMark[i] < bestMark[other] | !higherWins & bestMark[i] > bestMark[other])
				placement[i]++;
			if (bestMark[i] == bestMark[other] & i > other)
				placement[i]++;
		}
	}
	for (int i = 1; i <= 4; i++)
		rankOrder[placement[i]] = i;
}
/**
 * Same counting on totalScore into placement and rankOrder, used for standings and medal awards.
 */
public final void rankByScore() {
	for (int i = 1; i <= 4; i++)
		placement[i] = 1;
	for (int i = 1; i <= 4; i++) {
		for (int other = 1; other <= 4; other++) {
			if (totalScore[i] < totalScore[other])
				placement[i]++;
			if (totalScore[i] == totalScore[other] & i > other)
				placement[i]++;
		}
	}
	for (int i = 1; i <= 4; i++)
		rankOrder[placement[i]] = i;
}

/**
 * Splits hundredths into metres and a two-digit remainder: 895 gives "8.95", 2312 gives "23.12", 7
 * gives "0.07".
 */
public static String formatMeters(int value) {
	int metres = value / 100;
	int centimetres = value - metres * 100;
	if (centimetres > 9)
		return metres + "." + centimetres;
	else
		return metres + ".0" + centimetres;
}
/**
 * During the race adds time since the frame began so the display runs smoothly between 103 ms
 * steps; otherwise returns the stored total without the offset.
 */
public final long elapsedTime(int offset) {
	if (racePhase == 1) {
		return elapsedMillis + (System.currentTimeMillis() - frameStartMillis)
				+ offset;
	} else
		return elapsedMillis;
}
/**
 * Milliseconds to minutes, seconds and hundredths: 64111 gives 1 minute, 4 seconds, 11 hundredths.
 * Mode 3 gives "1:04:11", mode 2 "04:11", mode 1 "11".
 */
public static String formatTime(long value, int mode) {
	long wholeMinutes = value / 60000L;
	long remainder = value - wholeMinutes * 60000L;
	long wholeSeconds = remainder / 1000L;
	long wholeHundredths = (remainder - wholeSeconds * 1000L) / 10L;
	String minutes = "" + wholeMinutes;
	String seconds;
	if (wholeSeconds < 10L)
		seconds = "0" + wholeSeconds;
	else
		seconds = "" + wholeSeconds;
	String hundredths;
	if (wholeHundredths < 10L)
		hundredths = "0" + wholeHundredths;
	else
		hundredths = "" + wholeHundredths;
	if (mode == 2)
		return seconds + ":" + hundredths;
	if (mode == 1)
		return hundredths;
	else
		return minutes + ":" + seconds + ":" + hundredths;
}
public final void drawTitleBar(String title) {
	gameCanvas.canvasGraphics.setColor(85, 115, 180);
	gameCanvas.drawShape(2, 1, 1, gameCanvas.viewWidth - 2, gameCanvas.fontHeight + 2);
	gameCanvas.canvasGraphics.setColor(255, 255, 255);
	gameCanvas.drawText(0, 4, gameCanvas.fontHalfHeight + 3, title, 1);
	gameCanvas.drawShape(0, 1, gameCanvas.fontHeight + 2, gameCanvas.viewWidth - 2, gameCanvas.fontHeight
			+ 2);
}
public final void drawBackground() {
	gameCanvas.fillColor = GameScreen.rgb(255, 255, 255);
	gameCanvas.borderColor = GameScreen.rgb(155, 155, 155);
	gameCanvas.drawPanel(0, 0, gameCanvas.viewWidth - 1, gameCanvas.viewHeight - 1, 8, 8);
}
/**
 * Main menu loop. The event range is rebuilt every pass: selecting eventTotal means events 1 to
 * 10. Volume steps by 16 and wraps past 100 to 0: 50, 66, 82, 98, 0, 16. The arrow count is
 * volume >> 4.
 */
public final void showMainMenu() {
	boolean quit = false;
	inMainMenu = true;
	menuSelection = 1;
	gameCanvas.volume = 50;
	gameCanvas.playSfx(1, gameCanvas.volume, 100);
	gameCanvas.canDraw = true;
	gameCanvas.clearScreen();
	gameCanvas.canvasGraphics.setColor(255, 255, 255);
	while (!quit) {
		gameCanvas.loadImage(3, accPicPath + "loading");
		// hudTexts entries follow menu item numbers, which runMenu returns and the choice checks
		// below test.
		hudTexts[1] = gameCanvas.stringTable[5] + "";
		hudTexts[2] = gameCanvas.stringTable[7] + ":" + playerCount;
		if (gameCanvas.fullVersion)
			hudTexts[3] = gameCanvas.stringTable[8] + ":" + gameCanvas.stringTable[15 + selectedEvent];
		else
			hudTexts[3] = gameCanvas.stringTable[73];
		hudTexts[4] = gameCanvas.stringTable[9] + "";
		hudTexts[5] = gameCanvas.stringTable[15] + "";
		hudTexts[6] = gameCanvas.stringTable[14] + " ";
		if (gameCanvas.volume > 0) {
			for (int step = 0; step < gameCanvas.volume >> 4; step++)
				hudTexts[6] = hudTexts[6] + ">";
		} else {
			hudTexts[6] = hudTexts[6] + "X";
		}
		hudTexts[7] = gameCanvas.stringTable[10] + "";
		menuItemEnabled[1] = true;
		menuItemEnabled[2] = true;
		menuItemEnabled[3] = true;
		menuItemEnabled[4] = true;
		menuItemEnabled[5] = true;
		menuItemEnabled[6] = true;
		menuItemEnabled[7] = true;
		menuSize = 7;
		if (selectedEvent == eventTotal) {
			firstEvent = 1;
			lastEvent = 10;
		} else {
			firstEvent = selectedEvent;
			lastEvent = selectedEvent;
		}
		int choice;
		if ((choice = runMenu(gameCanvas.stringTable[1])) == 1) {
			gameCanvas.runTransition(1, 0, 0, 0, "");
			// Without the full version a random single event runs with zero human players.
			if (!gameCanvas.fullVersion) {
				playerCount = 0;
				firstEvent = 1 + gameCanvas.randomRange(10);
				lastEvent = firstEvent;
			}
			inMainMenu = false;
			runCompetition();
			gameCanvas.playSfx(1, gameCanvas.volume, 100);
			inMainMenu = true;
		}
		if (choice == 2 & gameCanvas.fullVersion) {
			playerCount++;
			// Player count cycles 1 to 4; the event choice cycles 1 to 11, where 11 plays all
			// events.
			if (playerCount > 4)
				playerCount = 1;
		}
		if (choice == 3) {
			if (gameCanvas.fullVersion) {
				selectedEvent++;
				if (selectedEvent > eventTotal)
					selectedEvent = 1;
			} else {
				gameCanvas.doRegistration();
				gameCanvas.fullVersion = gameCanvas.isRegistered();
				gameCanvas.clearAllKeys();
				gameCanvas.startTimer();
				gameCanvas.canDraw = true;
			}
		}
		if (choice == 4)
			showScrollingText("/help0" + gameCanvas.language + ".txt", 1);
		if (choice == 5)
			showScrollingText("/about0" + gameCanvas.language + ".txt", 0);
		if (choice == 6) {
			gameCanvas.volume += 16;
			if (gameCanvas.volume > 100)
				gameCanvas.volume = 0;
			if (gameCanvas.volume == 0)
				gameCanvas.stopSound();
			else
				gameCanvas.playSfx(1, gameCanvas.volume, 100);
		}
		if (choice == 7)
			quit = true;
	}
}
/**
 * Returns the selected entry number; the loop has no other exit. Up or left and down or right move
 * with wrap-around and skip entries whose menuItemEnabled flag is false.
 */
public final int runMenu(String title) {
	if (menuSelection < 1)
		menuSelection = menuSize;
	if (menuSelection > menuSize)
		menuSelection = 1;
	gameCanvas.softKeyAnim = 0;
	gameCanvas.startTimer();
	gameCanvas.canDraw = true;
	gameCanvas.clearScreen();
	while (true) {
		frameTick++;
		if (frameTick > 1000)
			frameTick = 0;
		// Centre the logo only when it fits between the title bar and the bottom panel; otherwise
		// it hangs from below the title bar and is clipped.
		hudVisible = gameCanvas.viewHeight - (gameCanvas.fontHeight + 3 << 1) > gameCanvas.getImageHeight(3);
		drawBackground();
		drawTitleBar(title);
		gameCanvas.pushClip();
		if (hudVisible) {
			gameCanvas.canvasGraphics.setClip(0, gameCanvas.centerY - (gameCanvas.getImageHeight(3) >> 1),
					gameCanvas.viewWidth, gameCanvas.getImageHeight(3));
			gameCanvas.drawImage(3, gameCanvas.centerX, gameCanvas.centerY, gameCanvas.centerAnchor);
		} else {
			gameCanvas.canvasGraphics.setClip(0, gameCanvas.fontHeight + 3, gameCanvas.viewWidth,
					gameCanvas.viewHeight - (gameCanvas.fontHeight + 3 << 1));
			gameCanvas.drawImage(3, gameCanvas.centerX, gameCanvas.fontHeight + 3, gameCanvas.topCenterAnchor);
		}
		gameCanvas.popClip();
		gameCanvas.fillColor = GameScreen.rgb(50, 50, 50);
		gameCanvas.borderColor = GameScreen.rgb(250, 250, 250);
		gameCanvas.drawPanel(5, gameCanvas.viewHeight - 10 - gameCanvas.fontHeight, gameCanvas.viewWidth - 10,
				2 + gameCanvas.fontHeight, 8, 8);
		gameCanvas.canvasGraphics.setColor(255, 255, 255);
		gameCanvas.drawText(0, gameCanvas.centerX, gameCanvas.viewHeight - 8 - gameCanvas.fontHalfHeight,
				hudTexts[menuSelection], 0);
		if (frameTick % 6 < 3)
			gameCanvas.drawImage(9, gameCanvas.centerX, gameCanvas.viewHeight - 8 - gameCanvas.fontHalfHeight - 1,
					gameCanvas.centerAnchor);
		if (gameCanvas.isUpPressed() | gameCanvas.isLeftPressed()) {
			gameCanvas.canDraw = true;
			gameCanvas.releaseUp();
			gameCanvas.releaseLeft();
			menuSelection--;
			if (menuSelection < 1)
				menuSelection = menuSize;
			while (!menuItemEnabled[menuSelection]) {
				menuSelection--;
				if (menuSelection < 1)
					menuSelection = menuSize;
			}
		}
		if (gameCanvas.isDownPressed() | gameCanvas.isRightPressed()) {
			gameCanvas.canDraw = true;
			gameCanvas.releaseDown();
			gameCanvas.releaseRight();
			menuSelection++;
			if (menuSelection > menuSize)
				menuSelection = 1;
			while (!menuItemEnabled[menuSelection]) {
				menuSelection++;
				if (menuSelection > menuSize)
					menuSelection = 1;
			}
		}
		if (gameCanvas.isSelectPressed()) {
			gameCanvas.canDraw = true;
			gameCanvas.releaseSelect();
			return menuSelection;
		}
		gameCanvas.drawMenuPanel(gameCanvas.stringTable[76], -1,
				GameScreen.rgb(255, 255, 255), GameScreen.rgb(0, 0, 0), true);
		throttleFrame();
		gameCanvas.sync(gameCanvas.frameDelay);
	}
}
public final void pickAthleteLook(int athlete) {
	int nation = athleteId[athlete];
	int tries = 0;
	boolean distinct = false;
	// retry a few times so that no two athletes share a skin tone
	while (tries < 3 & !distinct) {
		// Each nation gives a fixed kit tint and draws a skin tone from its own range,
		// randomRange(n) plus a base.
		if (nation == 1) {
			kitTint[athlete] = 2;
			skinTone[athlete] = gameCanvas.randomRange(4) + 0;
		}
		if (nation == 2) {
			kitTint[athlete] = 2;
			skinTone[athlete] = gameCanvas.randomRange(2) + 1;
		}
		if (nation == 3) {
			kitTint[athlete] = 6;
			skinTone[athlete] = gameCanvas.randomRange(2) + 1;
		}
		if (nation == 4) {
			kitTint[athlete] = 3;
			skinTone[athlete] = gameCanvas.randomRange(2) + 1;
		}
		if (nation == 5) {
			kitTint[athlete] = 4;
			skinTone[athlete] = gameCanvas.randomRange(2) + 2;
		}
		if (nation == 6) {
			kitTint[athlete] = 0;
			skinTone[athlete] = gameCanvas.randomRange(2) + 2;
		}
		if (nation == 7) {
			kitTint[athlete] = 0;
			skinTone[athlete] = gameCanvas.randomRange(1) + 2;
		}
		if (nation == 8) {
			kitTint[athlete] = 1;
			skinTone[athlete] = gameCanvas.randomRange(2) + 2;
		}
		if (nation == 9) {
			kitTint[athlete] = 0;
			skinTone[athlete] = gameCanvas.randomRange(2) + 2;
		}
		if (nation == 10) {
			kitTint[athlete] = 2;
			skinTone[athlete] = gameCanvas.randomRange(2) + 2;
		}
		if (nation == 11) {
			kitTint[athlete] = 6;
			skinTone[athlete] = gameCanvas.randomRange(2) + 2;
		}
		if (nation == 12) {
			kitTint[athlete] = 6;
			skinTone[athlete] = gameCanvas.randomRange(2) + 2;
		}
		if (nation == 13) {
			kitTint[athlete] = 5;
			skinTone[athlete] = gameCanvas.randomRange(3) + 1;
		}
		if (nation == 14) {
			kitTint[athlete] = 0;
			skinTone[athlete] = gameCanvas.randomRange(2) + 2;
		}
		if (nation == 15) {
			kitTint[athlete] = 0;
			skinTone[athlete] = gameCanvas.randomRange(2) + 2;
		}
		if (nation == 16) {
			kitTint[athlete] = 1;
			skinTone[athlete] = gameCanvas.randomRange(3) + 2;
		}
		if (nation == 17) {
			kitTint[athlete] = 5;
			skinTone[athlete] = gameCanvas.randomRange(2) + 1;
		}
		if (nation == 18) {
			kitTint[athlete] = 0;
			skinTone[athlete] = gameCanvas.randomRange(3) + 1;
		}
		if (nation == 19) {
			kitTint[athlete] = 6;
			skinTone[athlete] = gameCanvas.randomRange(4) + 0;
		}
		if (nation == 20) {
			kitTint[athlete] = 0;
			skinTone[athlete] = gameCanvas.randomRange(4) + 0;
		}
		if (nation == 21) {
			kitTint[athlete] = 1;
			skinTone[athlete] = gameCanvas.randomRange(2) + 2;
		}
		if (nation == 22) {
			kitTint[athlete] = 2;
			skinTone[athlete] = gameCanvas.randomRange(4) + 0;
		}
		if (nation == 23) {
			kitTint[athlete] = 1;
			skinTone[athlete] = gameCanvas.randomRange(3) + 0;
		}
		if (nation == 24) {
			kitTint[athlete] = 3;
			skinTone[athlete] = gameCanvas.randomRange(4) + 0;
		}
		if (nation == 25) {
			kitTint[athlete] = 4;
			skinTone[athlete] = gameCanvas.randomRange(2) + 2;
		}
		if (nation == 26) {
			kitTint[athlete] = 0;
			skinTone[athlete] = gameCanvas.randomRange(2) + 2;
		}
		if (nation == 27) {
			kitTint[athlete] = 4;
			skinTone[athlete] = gameCanvas.randomRange(2) + 1;
		}
		if (nation == 28) {
			kitTint[athlete] = 1;
			skinTone[athlete] = gameCanvas.randomRange(2) + 1;
		}
		if (nation == 29) {
			kitTint[athlete] = 1;
			skinTone[athlete] = gameCanvas.randomRange(4) + 0;
		}
		tries++;
		// Only lower slots are compared; after three tries the last draw is kept even if it
		// repeats.
		distinct = true;
		for (int other = 1; other < athlete; other++)
			distinct &= skinTone[athlete] != skinTone[other];
	}
}
public final void applyPalette(int athlete) {
	// Skin tones 0 to 3 select the palette file that usePalette loads apply.
	if (skinTone[athlete] == 0)
		gameCanvas.loadPalette(athletePicPath + "black.pal");
	if (skinTone[athlete] == 1)
		gameCanvas.loadPalette(athletePicPath + "normal.pal");
	if (skinTone[athlete] == 2)
		gameCanvas.loadPalette(athletePicPath + "white.pal");
	if (skinTone[athlete] == 3)
		gameCanvas.loadPalette(athletePicPath + "yellow.pal");
	int red = 0;
	int green = 0;
	int blue = 0;
	// Kit tints 0 to 6 give the base colour; tint 3 is (180, 170, 0) with a shade of (230, 220,
	// 50). The byte cast keeps the low eight bits, so values above 127 are stored as negative
	// bytes.
	if (kitTint[athlete] == 0)
		red = 160;
	if (kitTint[athlete] == 1)
		green = 180;
	if (kitTint[athlete] == 2)
		blue = 180;
	if (kitTint[athlete] == 3) {
		red = 180;
		green = 170;
	}
	if (kitTint[athlete] == 4) {
		red = 180;
		blue = 180;
	}
	if (kitTint[athlete] == 5) {
		blue = 180;
		green = 170;
	}
	if (kitTint[athlete] == 6) {
		red = 180;
		green = 180;
		blue = 180;
	}
	// palette entries 39-44 hold the kit colour and its lighter shade
	gameCanvas.palette[39] = (byte) red;
	gameCanvas.palette[40] = (byte) green;
	gameCanvas.palette[41] = (byte) blue;
	gameCanvas.palette[42] = (byte) (red + 50);
	gameCanvas.palette[43] = (byte) (green + 50);
	gameCanvas.palette[44] = (byte) (blue + 50);
}
}
