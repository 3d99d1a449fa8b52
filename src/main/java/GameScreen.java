/*
 * Runs one timed round on a grid of cells laid out by TileLayout: the arrow game actions move a
 * cursor, and a fire press is checked against savedPos, which leads either to a match animation or
 * to a projectile that fills a row of bullet slots. loadStage must be stepped through all its
 * offsets, and the layer and frame-overlay setters called, before startGame or showResult, because
 * update and render use those players without null checks. update is the per-tick driver: phase 2
 * runs a four-step blink countdown, phase 0 waits for the start, and every other phase is handed
 * to updatePhase, where subState and stepIndex form a small state machine. render reads the same
 * fields to choose what to draw. startTime, measured against a 60 second limit, is shared by both.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen {
	/**
	 * When true, a fire press takes the match path wherever the cursor is.
	 */
	private boolean skipAllowed = false; 
	private boolean soundEnabled;
	private int keyCode;
	private int gameAction;
	private boolean keyPending;
	/**
	 * Incremented on each match and compared with MainCanvas.levelQuotas by evaluatePass; shown in
	 * the HUD as two padded digits.
	 */
	private short attemptCount;
	/**
	 * Number of filled bullet slots, from 0 to 5: each miss adds one, and reaching 5 switches to
	 * subState 3, which removes one per finished shot animation.
	 */
	private short remainingCount;
	private short stageIndex;
	private short worldIndex;
	private boolean passed;
	/**
	 * cursorCol is the first grid index, moved by UP/DOWN and bounded by TileLayout.getRows;
	 * cursorRow is the second, moved by LEFT/RIGHT and bounded by getCols.
	 */
	private short cursorRow;
	private short cursorCol;
	/**
	 * 0 waiting to start, 1 playing, 2 blink countdown from showResult, 3 time-up or result; any
	 * value other than 0 and 2 is driven by updatePhase.
	 */
	private short phase;
	/**
	 * 0 idle, 1 match animation, 2 miss projectile, 3 shot animations, 4 time up, 5 win or lose;
	 * stepIndex is the step inside it and is set back to 0 on every change.
	 */
	private short subState;
	private short stepIndex;
	private boolean timedMode;
	/**
	 * [0] is compared with cursorCol and [1] with cursorRow when fire is pressed.
	 */
	private short[] savedPos;
	/**
	 * Origin of the 60 second round and of advanceAnim's frame choice; also reused as the timer
	 * for the blink countdown and the result delays.
	 */
	private long startTime;
	/**
	 * Start of the 3 second timed-mode wait before phase 1.
	 */
	private long lastCheckTime;
	private short levelId;
	private Image background = null;
	private AnimationPlayer numberFont;
	private short titleIndex = 0;
	private short  subtitleIndex = 1;
	private short  titleFrame = 4;
	private short  bulletFrame = 10;
	private AnimationPlayer overlay; 
	private short overlayFrame;
	private AnimationPlayer countdownLabel;
	private short countdownFrame;
	private short countdownX;
	private short countdownY;
	private AnimationPlayer frameOverlay;					// Frame overlay
	private short  offsetX;
	private short  offsetY;
	/**
	 * layers[0] is always drawn; when layers[1] is set, layers[0] is advanced each tick and
	 * layers[1] is the one timed by advanceAnim.
	 */
	private AnimationPlayer layers[];
	/**
	 * Slot 0 holds sprites drawn over the grid rectangle and slots 1 to 4 hold those of grid cells
	 * 0 to 3; each slot has room for 24 sprites, and adding a 25th throws.
	 */
	private short layerCounts[];
	private Sprite layerSprites[][];
	private AnimationPlayer pointerSprite;
	private AnimationPlayer backgroundTile;
	private AnimationPlayer foregroundTile;
	private AnimationPlayer projectileSprite;
	private AnimationPlayer aimSprite;
	private AnimationPlayer  shotAnimA;
	private AnimationPlayer  shotAnimB;
	private AnimationPlayer currentShot;
	private AnimationPlayer titleBanner;
	private AnimationPlayer playerSprite;
	private AnimationPlayer crowdSprite;
	private boolean showingCrowd;
	private AnimationPlayer indicatorSprite;
	private AnimationPlayer timeUpBanner;
	private AnimationPlayer winAnim;
	private AnimationPlayer loseAnim;
	private AnimationPlayer resultSprite;
	private short blinkCount;
	private AnimationPlayer blinkSprite;
	private boolean blinkVisible;
	private boolean blinkPending;
	private boolean blinkOn;
	/**
	 * Set when pausing, so resumeTimer can shift both timers by the time spent paused.
	 */
	private long pausedAt;
	/**
	 * Next whole second at which updatePhase checks for the warning sound.
	 */
	private short lastSecond ;
	/**
	 * Makes the next drawTiles pass repaint the cached cell images; cleared after that pass.
	 */
	private boolean needsRedraw;
	/**
	 * When true, cells are drawn from LevelScreen.buffers instead of painting every sprite each
	 * frame.
	 */
	private boolean directDraw;
    /**
     * Prebuilt border strips shared by all instances: [0] is a horizontal strip as wide as the
     * screen, [1] a vertical strip as tall as the area between the bars.
     */
    private static Image[] bgBuffers = {null, null};
    private static Image[] tileBuffers = {null, null};
    /**
     * Must be set before loadBackground or loadTileBackground, which size the vertical strips as
     * screen height minus both bars.
     */
    public static short topBarHeight;
    public static short bottomBarHeight;
	/**
	 * Allocates only the arrays and blink defaults; every AnimationPlayer stays null until
	 * loadStage and the setters fill it.
	 */
	public GameScreen()
	{
		layers = new AnimationPlayer[2];
		layers[0] = null;
		layers[1] = null;
		savedPos = new short[2];
		savedPos[0] = 0;
		savedPos[1] = 0;
		lastSecond = 1;
		blinkVisible = true;
		blinkPending = true;
		blinkOn = false;
		needsRedraw = true;
		layerCounts = new short[5];
		layerSprites = new Sprite[5][24];		
	}		
	// Loads one resource per call; step is counted from base
	public void loadStage(int step, int base)
	{
		// Offsets 0 to 17 each load one item and any other step does nothing; all 18 must have run
		// before update or render.
		int stage = base + 0;
		if (stage == step)
		{
			try {
				this.background = Image.createImage("/TempComBg.png");
			} catch (IOException e) {
				// On failure background stays null, and drawBackground reads its height.
				e.printStackTrace();
			}
		} else if (base + 1 == step) {
			this.numberFont = MainCanvas.animLoader.buildSprite(12);
		} else if (base + 2 == step) {
			loadBackground();			
		} else if (base + 3 == step) {
			this.pointerSprite = MainCanvas.animLoader.buildSprite(13);
		} else if (base + 4 == step) {
			loadTileBackground();
		} else if (base + 5 == step) {
			this.aimSprite = MainCanvas.animLoader.buildSprite(16);
			// Non-looping players come to an end, so isFinished can close their steps in
			// updatePhase.
			this.aimSprite.setLooping(false);
		} else if (base + 6 == step) {
			this.projectileSprite = MainCanvas.animLoader.buildSprite(15);
			this.projectileSprite.setLooping(false);
		} else if (base + 7 == step) {
			this.shotAnimA = MainCanvas.animLoader.buildSprite(42);
			this.shotAnimA.setLooping(false);
		} else if (base + 8 == step) {
			this.shotAnimB = MainCanvas.animLoader.buildSprite(43);
			this.shotAnimB.setLooping(false);
		} else if (base + 9 == step) {
			this.titleBanner = MainCanvas.animLoader.buildSprite(67);
		} else if (base + 10 == step) {
			this.playerSprite = MainCanvas.animLoader.buildSprite(14);
		} else if (base + 11 == step) {
			this.crowdSprite = MainCanvas.animLoader.buildSprite(44);
		} else if (base + 12 == step) {
			this.indicatorSprite = MainCanvas.animLoader.buildSprite(45);
			this.indicatorSprite.setLooping(false);
		} else if (base + 13 == step) {
			this.timeUpBanner = MainCanvas.animLoader.buildSprite(185);
		} else if (base + 14 == step) {
			this.winAnim = MainCanvas.animLoader.buildSprite(172);
			this.winAnim.setLooping(false);
		} else if (base + 15 == step) {
			this.loseAnim = MainCanvas.animLoader.buildSprite(173);
			this.loseAnim.setLooping(false);
		} else if (base + 16 == step) {
			this.resultSprite = MainCanvas.animLoader.buildSprite(179);
		} else if (base + 17 == step) {
			this.blinkSprite = MainCanvas.animLoader.buildSprite(184);
			this.blinkSprite.setLooping(false);
		}
	}
	/**
	 * Holds one press for the next update call; a second press before that overwrites it.
	 */
	public void setKeyInput(int keyCode, int gameAction) {
		this.keyCode = keyCode;
		this.gameAction = gameAction;
		this.keyPending = true;
	}	
	public void clearKeyInput(int action, int value) {
		keyCode = 0;
		gameAction = 0;
		keyPending = false;		
	}	
	public int update()
	{
		// This key code pauses: the pause time is recorded and 3 is returned, with nothing else
		// handled this tick.
		if (keyPending && -6 == keyCode)
		{
			keyPending = false;
			pausedAt = System.currentTimeMillis();
			return 3;
		}
		// Cursor moves and fire are read only while playing and idle, so presses made during
		// animations are dropped.
		if (keyPending && 1 == this.phase && 0 == this.subState)
		{				
			switch (this.gameAction)
			{
			// UP and DOWN move the first grid index and LEFT and RIGHT the second, each clamped to
			// the grid.
			case Canvas.UP:
				if (this.cursorCol > 0)
				this.cursorCol --;
				break;
			case Canvas.LEFT:
				if (this.cursorRow > 0)
				this.cursorRow--;
				break;
			case Canvas.RIGHT:
				if (this.cursorRow < TileLayout.getCols(this.levelId) - 1)
				this.cursorRow++;
				break;
			case Canvas.DOWN:
				if (this.cursorCol < TileLayout.getRows(this.levelId) - 1)
				this.cursorCol++;
				break;
			case Canvas.FIRE:
			{				
				// Matching the saved cell goes to subState 1, any other cell to 2.
				if (this.savedPos[0] == this.cursorCol && this.savedPos[1] == this.cursorRow)
				{
					this.subState = 1;
				} else {
					this.subState = 2;
				}			
				if (this.skipAllowed)
				{
					this.subState = 1;
				}
				this.stepIndex = 0;
				break;	
			}
			default:
					break;
			}
		}		
		// A pending press is consumed every tick, whether it was handled or not.
		if (keyPending)
		{
			keyPending = false;
		}
		if (2 == this.phase) 
		{
			// Blink cycle: 700 ms after a step the sprite hides, and once 1000 ms have passed the
			// next frame shows, so frames 0 to 3 each last about a second; on the fourth cycle the
			// timers restart and phase returns to 0.
			if (System.currentTimeMillis() - startTime > 1000 && this.blinkOn)
			{	
				this.blinkVisible = true;
				if (this.blinkCount < 2)
				SoundManager.playEffect(2);
				// Counts 0 and 1 play effect 2, and count 2 plays effect 0.
				if (2 == this.blinkCount)
					SoundManager.playEffect(0);
				if (3 == this.blinkCount)
				{
					this.lastSecond = 1;
					resetTimer();   
					this.phase = 0;
				}
				else
				{
					this.blinkSprite.setFrame(this.blinkCount + 1);
				}
				this.blinkCount++;
				this.blinkPending = true;
				this.blinkOn = false;
				startTime = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - startTime > 700 && this.blinkPending)
			{
				this.blinkVisible = false;
				this.blinkPending = false;
				this.blinkOn = true;
			}
			this.resultSprite.advance();
		} else if (0 != this.phase){
			// Its return value goes straight back to the caller.
			int updatePhase = updatePhase();     
			return updatePhase;
		} else if (this.timedMode)
		{
			long timeDiff = System.currentTimeMillis() - lastCheckTime;			
			if (timeDiff > 3000)
			{
				this.needsRedraw = true;
				this.startTime += 3000;
				this.phase = 1;
			} 
		} else 
		{
			// Untimed mode starts play on the first tick.
			this.phase = 1;
		}
		return 1;
	}
	private int updatePhase()
	{
		// Seconds are counted from startTime; at each new whole second, seconds 51 to 60 play the
		// warning sound. For example, at 52.3 s lastSecond goes from 52 to 53.
		long delta = System.currentTimeMillis() - startTime;	        
		int seconds = (int) (delta / 1000);
		if (seconds >= this.lastSecond)
		{
			if (50 < lastSecond && lastSecond < 61)
			{
				playSound(3);
			}
			else if (lastSecond < 51)
			{
			}
			this.lastSecond = (short) (seconds + 1);     		
		}
		switch (this.subState)
		{
		case 0:
			{
				// If 60 s pass with no fire press, the round times out into phase 3, subState 4.
				long elapsed = (System.currentTimeMillis() - startTime);
				if (elapsed >= 60 * 1000)
				{
					this.phase = 3;
					this.stepIndex = 0;
					this.subState = 4;
					SoundManager.playEffect(16);
				}
				else
				{
					advanceAnim();
				}
				break;
			}
		case 1:
			{
				switch (this.stepIndex)						
				{
				case 0:
					// Step 0 counts the match and restarts the aim and indicator animations.
					++this.attemptCount;
					this.showingCrowd = true;					
					this.aimSprite.setFrame(0);
					this.indicatorSprite.setFrame(0);
					this.stepIndex = 1;
					break;
				case 1:					
					// The attempt digits are hidden once the indicator finishes; the quota is
					// checked only after both animations have ended.
					if (!this.aimSprite.isFinished() || !this.indicatorSprite.isFinished())
					{
						this.aimSprite.advance();
						this.indicatorSprite.advance();
						if (indicatorSprite.isFinished())
						{
							showingCrowd = false;
						}
					} else {
						this.evaluatePass();
						if (this.passed)						
						{
							this.startTime = System.currentTimeMillis();
							this.phase = 3;
							this.stepIndex = 0;
							this.subState = 5;
							// A pass returns -1 and moves to the result; a fail returns 0 and
							// stays in this step, so later ticks return 0 again.
							return -1;
						}
						return 0;
					}
					break;
				}
				advanceAnim();
				break;
			}
		case 2:
			{
				switch (this.stepIndex)
				{
				case 0:
					this.projectileSprite.setFrame(0);
					this.stepIndex = 1;
					break;
				case 1:
					// Each finished projectile fills one more slot; the fifth switches to the shot
					// sequence and returns 1, while earlier ones return 0 and leave the state as
					// it is.
					if (this.projectileSprite.isFinished())
					{
						++this.remainingCount;
						if (5 == this.remainingCount)
						{
							this.stepIndex = 0;
							this.subState = 3;
							return 1;
						}
						return 0;
					} else {
						this.projectileSprite.advance();
					}
					break;
				}
				advanceAnim();
				break;
			}
		case 3:
			{					
				switch (this.stepIndex)
				{
				case 0:
					// A result of 0 picks shotAnimA and anything else shotAnimB, for the whole
					// sequence; each time it finishes a slot is emptied and it restarts, and 0 is
					// returned once all slots are empty.
					if (0 == MainCanvas.rng.randomInt(0, 1))
					{
						this.currentShot = this.shotAnimA;
					} else {
						this.currentShot = this.shotAnimB;
					}
					this.currentShot.setFrame(0);
					this.stepIndex = 1;
					break;
				case 1:
					if (this.currentShot.isFinished())
					{
						--this.remainingCount;
						if (0 == this.remainingCount)	
						{
							return 0;
						}
						this.currentShot.setFrame(0);
					} else {
						this.currentShot.advance();
					}
					break;
				}
				advanceAnim();
				break;
			}
		case 4:
			switch (this.stepIndex)
			{
			case 0:
				this.stepIndex = 1;
				break;
			case 1:
				{
					// Time-up waits 2500 ms past the minute, or 2000 ms with sound off, before
					// judging; with sound on the result therefore begins at 62.5 s.
					int delay = 2500;
					if (!SoundManager.isSoundEnabled())
					{
						delay = 2000;
					}
					if (System.currentTimeMillis() - startTime >= 60000 + delay)
					{
						this.evaluatePass();
						this.startTime = System.currentTimeMillis();
						this.stepIndex = 0;
						this.subState = 5;
					}
					break;
				}
			}
			break;
		case 5:
			{
				switch (this.stepIndex)
				{
				case 0:
					// Step 0 starts the win or lose animation and plays its sound once.
					if (passed)
					{
						this.winAnim.setFrame(0);
						SoundManager.playEffect(17);
					}else {
						this.loseAnim.setFrame(0);
						SoundManager.playEffect(18);
					}
					this.stepIndex = 1;
					break;
				case 1:
					if (passed)
					{
						// Returns 2 only when the animation has finished and at least 4000 ms, or
						// 3000 ms with sound off, have passed since the result began; music is
						// stopped first.
						int delay = 4000;
						if (!SoundManager.isSoundEnabled())
						{
							delay = 3000;
						}
						if (this.winAnim.isFinished() && System.currentTimeMillis() - startTime >= delay)
						{
							SoundManager.stopMusic(-1);
							return 2;
						} else {
							this.winAnim.advance();
						}
					} else {
						int delay = 4000;
						if (!SoundManager.isSoundEnabled())
						{
							delay = 3000;
						}
						if (this.loseAnim.isFinished() && System.currentTimeMillis() - startTime >= delay)
						{
							SoundManager.stopMusic(-1);
							return 2;
						} else {
							this.loseAnim.advance();
						}
					}
					break;
				}
				break;
			}
		}
		return 1;
	}
	private void evaluatePass()
	{
		// Passes once attemptCount reaches the quota for this world and stage; stageIndex must be
		// at least 1 because it is used as stageIndex - 1.
		if (this.attemptCount < MainCanvas.levelQuotas[this.worldIndex][this.stageIndex - 1])
		{
			this.passed = false;
		} else {
			this.passed = true;
		}
	}
	// Picks the frame of the active layer from the elapsed part of the minute
	private void advanceAnim()
	{
		AnimationPlayer layer = layers[0];
		if (this.layers[1] != null)
		{
			layers[0].advance();
			layer = layers[1];
		}
		// Each frame covers 60000 / frameCount ms: 12 frames give 5000 ms each, so 32 s selects
		// frame 6. Past the minute, the index is clamped to the last frame.
		int i = (int) ((System.currentTimeMillis() - startTime) / (60000 / layer.getFrameCount()));
		if (i > layer.getFrameCount() - 1)
		{
			i = layer.getFrameCount() - 1;
		}
		layer.setFrame(i);
	}
	public void render(Graphics graphics){
		// The screen is cleared to white and then drawn back to front: banner, title, overlays,
		// layers, HUD, then the panels for the current state.
		graphics.setColor(255, 255, 255);
		graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		this.titleBanner.draw(graphics, MainCanvas.screenWidth/2, TileLayout.originY + TileLayout.areaHeight/2);
		this.numberFont.setFrame(this.titleFrame);
		this.numberFont.draw(graphics, (MainCanvas.screenWidth - this.numberFont.getFrameX(this.titleFrame))/2, 0);
		if (this.overlay != null)
		{
			this.overlay.setFrame(this.overlayFrame);
			this.overlay.draw(graphics, 65 * (MainCanvas.screenWidth - this.numberFont.getFrameX(this.titleIndex)) / 100, MainCanvas.screenHeight/30);
		}
		if (this.countdownLabel != null)
		{
			this.countdownLabel.setFrame(this.countdownFrame);
			this.countdownLabel.draw(graphics, this.countdownX, this.countdownY);
		}
		// Layers and the frame overlay use the title's centred x so they line up with it.
		layers[0].draw(graphics, (MainCanvas.screenWidth - this.numberFont.getFrameX(this.titleFrame))/2, 0);
		if (layers[1] != null)
		{
			layers[1].draw(graphics, (MainCanvas.screenWidth - this.numberFont.getFrameX(this.titleFrame))/2, 0);
		}
		frameOverlay.draw(graphics, (MainCanvas.screenWidth - this.numberFont.getFrameX(this.titleFrame))/2, 0);
		this.numberFont.setFrame(this.subtitleIndex);
		this.numberFont.draw(graphics, (MainCanvas.screenWidth - this.numberFont.getFrameX(this.subtitleIndex))/2,  MainCanvas.screenHeight - this.numberFont.getFrameY(this.subtitleIndex));
		// The HUD level number is worldIndex * 5 + stageIndex; world 1, stage 3 shows 8.
		HudPainter.drawNumber(graphics, this.playerSprite, this.worldIndex * 5 + this.stageIndex, 1, 16 * MainCanvas.screenWidth / 100, 193 * MainCanvas.screenHeight / 200);
		if (2 != this.phase) {
			drawScene(graphics);
		}    
		// While the match animation runs, two indicator copies 2 pixels apart replace the
		// two-digit attempt count.
		if (this.showingCrowd)
		{
			for (int i = 0; i < 2; ++i)
			{
				indicatorSprite.draw(graphics, 30 * MainCanvas.screenWidth / 100 + i * (indicatorSprite.getFrameX(0) + 2), 96 * MainCanvas.screenHeight / 100);			
			}
		}		
		else
		{
			HudPainter.drawPaddedNumber(graphics, this.crowdSprite, this.attemptCount, 2, 30 * MainCanvas.screenWidth / 100, 96 * MainCanvas.screenHeight / 100, 2);
		}		
		// During the shot sequence, the moving shot sits at slot 5 - remainingCount and only slots
		// from there to 4 are drawn, so slots empty from the left.
		if (3 == this.subState && 1 == this.stepIndex)
		{
			this.currentShot.draw(graphics, 71 * MainCanvas.screenWidth / 100 + (5 - this.remainingCount) * (4 * numberFont.getFrameX(this.bulletFrame) / 3), 193 * MainCanvas.screenHeight / 200);
			this.numberFont.setFrame(this.bulletFrame);
			for (int i = 5 - this.remainingCount; i < 5; ++i)
			{
				this.numberFont.draw(graphics, 141 * MainCanvas.screenWidth / 200 + i * (4 * numberFont.getFrameX(this.bulletFrame) / 3), 196 * MainCanvas.screenHeight / 200);
			}
		} else {
			this.numberFont.setFrame(this.bulletFrame);
			// Slots start at 141/200 of the width and step by 4/3 of the bullet frame width; width
			// 240 and a 6 pixel frame give x = 169 + 8i.
			for (int i = 0; i < this.remainingCount; ++i)
			{
				this.numberFont.draw(graphics, 141 * MainCanvas.screenWidth / 200 + i * (4 * numberFont.getFrameX(this.bulletFrame) / 3), 196 * MainCanvas.screenHeight / 200);
			}
		}		
		if (4 == this.subState)
		{			
			// The time-up box is two thirds of the screen width by 100/320 of its height, each
			// rounded down to whole border tiles and centred; width 240 with 12 pixel tiles gives
			// 160, cut to 156, at x = 42.
			MainCanvas.clipRect[2] = MainCanvas.screenWidth * 160 / 240 / this.timeUpBanner.getFrameX(1)  * timeUpBanner.getFrameX(1);
			MainCanvas.clipRect[3] = MainCanvas.screenHeight * 100 / 320 / this.timeUpBanner.getFrameX(3)  * timeUpBanner.getFrameX(3);
			MainCanvas.clipRect[0] = (MainCanvas.screenWidth - MainCanvas.clipRect[2])/2;    
			MainCanvas.clipRect[1] = (MainCanvas.screenHeight - MainCanvas.clipRect[3])/2;    
			HudPainter.drawBorder(graphics, this.timeUpBanner, MainCanvas.clipRect, null);
			graphics.setClip(MainCanvas.clipRect[0], MainCanvas.clipRect[1], MainCanvas.clipRect[2], MainCanvas.clipRect[3]);    
			graphics.setColor(70, 78, 68);
			graphics.fillRect(MainCanvas.clipRect[0], MainCanvas.clipRect[1], MainCanvas.clipRect[2], MainCanvas.clipRect[3]);
			graphics.setColor(240, 210, 80);			
			// The text is drawn four times, offset one pixel diagonally each way, then once
			// centred in a darker colour on top, which gives it an outline.
			graphics.drawString("时间到！", MainCanvas.screenWidth/2 - graphics.getFont().stringWidth("时间到！") / 2 - 1, MainCanvas.screenHeight/2 - graphics.getFont().getHeight() / 2 - 1, 0);
			graphics.drawString("时间到！", MainCanvas.screenWidth/2 - graphics.getFont().stringWidth("时间到！") / 2 - 1, MainCanvas.screenHeight/2 - graphics.getFont().getHeight() / 2 + 1, 0);
			graphics.drawString("时间到！", MainCanvas.screenWidth/2 - graphics.getFont().stringWidth("时间到！") / 2 + 1, MainCanvas.screenHeight/2 - graphics.getFont().getHeight() / 2 - 1, 0);
			graphics.drawString("时间到！", MainCanvas.screenWidth/2 - graphics.getFont().stringWidth("时间到！") / 2 + 1, MainCanvas.screenHeight/2 - graphics.getFont().getHeight() / 2 + 1, 0);
			graphics.setColor(100, 20, 10);
			graphics.drawString("时间到！", MainCanvas.screenWidth/2 - graphics.getFont().stringWidth("时间到！") / 2, MainCanvas.screenHeight/2 - graphics.getFont().getHeight() / 2, 0);
		}		
		if (5 == this.subState)
		{
			if (this.passed)
			{
				this.winAnim.draw(graphics, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2);
			} else {
				this.loseAnim.draw(graphics, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2);
			}
		}		
		if (2 == this.phase)
		{
			this.resultSprite.draw(graphics, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2);	
			// The blink sprite is drawn over the result sprite only during the visible part of
			// each cycle.
			if (this.blinkVisible)
			{				
				this.blinkSprite.draw(graphics, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2);
			}
		}
	}
	private void drawScene(Graphics graphics) {
		// Timed mode shows only the grid rectangle while waiting and only the cells and cursor
		// while playing, and draws nothing here in phase 3; untimed mode draws all three every
		// frame.
		if (this.timedMode)
		{
			if (0 == phase) {
				drawGrid(graphics, false);    
			} else if (1 == this.phase) {
				drawTiles(graphics, false);
				drawSelection(graphics, false);
			}
		} else {
			drawGrid(graphics, true);
			drawTiles(graphics, true);
			drawSelection(graphics, true);
		}
	}
	private void drawGrid(Graphics graphics, boolean showGrid)
	{
		int[] tileRect = TileLayout.computeRect(this.levelId, showGrid);
		// A null rectangle from TileLayout skips the grid entirely.
		if (tileRect != null)
		{
			drawBackground(graphics, tileRect, false);
			HudPainter.drawBorder(graphics, backgroundTile, tileRect, bgBuffers); 
			drawLayerZero(graphics, tileRect);
		}
	}
	private void drawTiles(Graphics graphics, boolean showGrid)
	{
		int[][][] gridCells = TileLayout.computeGrid(this.levelId, showGrid);
		for (int i = 0; i < gridCells.length; ++i)
		{
			for (int j = 0; j < gridCells[i].length; ++j)
			{
				// Cell indices run row by row, so in a 2x2 grid cell [1][0] is index 2 and uses
				// sprite slot 3.
				drawLayer(graphics, gridCells[i][j], i * gridCells[i].length + j);
			}
		}
		// Cleared only after every cell is painted, so all cached images are refreshed in the same
		// pass.
		if (this.needsRedraw)
		{
			this.needsRedraw = false;
		}

	}
	private void drawSelection(Graphics graphics, boolean showGrid)
	{
		int[][][] gridCells = TileLayout.computeGrid(this.levelId, showGrid);
		for (int i = 0; i < gridCells.length; ++i)
		{
			for (int j = 0; j < gridCells[i].length; ++j)
			{
				// Every cell except the cursor's gets the background border; the cursor cell gets
				// the foreground border, with the pointer at its bottom edge.
				if (this.cursorCol != i || this.cursorRow != j) {
					HudPainter.drawBorder(graphics, backgroundTile, gridCells[i][j], bgBuffers);
				}
			}
		}
		pointerSprite.draw(graphics, gridCells[this.cursorCol][this.cursorRow][0], gridCells[this.cursorCol][this.cursorRow][1] + gridCells[this.cursorCol][this.cursorRow][3] );
		HudPainter.drawBorder(graphics, foregroundTile, gridCells[this.cursorCol][this.cursorRow], tileBuffers); 
		if (2 == this.subState)
		{
			{
				// Projectile flies from the selected cell towards the counter row
				int dX = gridCells[this.cursorCol][this.cursorRow][0] + gridCells[this.cursorCol][this.cursorRow][2] / 2;
				int dY = gridCells[this.cursorCol][this.cursorRow][1] + gridCells[this.cursorCol][this.cursorRow][3] / 2;
				// The target is the slot that the miss will fill, and each frame moves
				// 1/(frameCount - 1) of the way, so the last frame lands on it up to integer
				// rounding; the sprite needs at least two frames.
				int sX = 141 * MainCanvas.screenWidth / 200 + this.remainingCount * (4 * numberFont.getFrameX(this.bulletFrame) / 3);
				int sY = 196 * MainCanvas.screenHeight / 200;
				int dxX = (sX - dX) / (projectileSprite.getFrameCount() - 1);
				int dxY = (sY - dY) / (projectileSprite.getFrameCount() - 1);
				projectileSprite.draw(graphics, dX + projectileSprite.getCurrentFrame() * dxX, dY + projectileSprite.getCurrentFrame() * dxY);

			}
		} else if (1 == this.subState)
		{
			// The aim sprite is centred in the cursor cell using the size of its frame 0.
			this.aimSprite.draw(graphics, gridCells[this.cursorCol][this.cursorRow][0] +  (gridCells[this.cursorCol][this.cursorRow][2] - aimSprite.getFrameX(0) )/ 2,
					gridCells[this.cursorCol][this.cursorRow][1] + (gridCells[this.cursorCol][this.cursorRow][3] - aimSprite.getFrameY(0))  / 2);			
		}
	}
	private void drawLayerZero(Graphics graphics, int[] tileRect)
	{
		drawBackground(graphics, tileRect, false);
		// Sprites are drawn in the order they were added, so later additions appear on top.
		for (int i = 0; i < this.layerCounts[0]; ++i)
		{
			this.layerSprites[0][i].draw(graphics);
		}
	}
	private void drawLayer(Graphics graphics, int[] tileRect, int tileIndex)
	{
		// Redraw the cached tile image with sprite positions made relative to the tile
		if (this.needsRedraw && this.directDraw)
		{
			Graphics layerGraphics = LevelScreen.buffers[tileIndex].getGraphics();
			drawBackground(layerGraphics, tileRect, true);
			for (int i = 0; i < this.layerCounts[tileIndex + 1]; ++i)
			{
				// Positions are saved and restored around each draw, so the sprite keeps its
				// screen coordinates after being painted into the cell image.
				short oX = this.layerSprites[tileIndex + 1][i].posX;
				short oY = this.layerSprites[tileIndex + 1][i].posY;
				this.layerSprites[tileIndex + 1][i].posX = (short) (this.layerSprites[tileIndex + 1][i].posX - tileRect[0]);
				this.layerSprites[tileIndex + 1][i].posY = (short) (this.layerSprites[tileIndex + 1][i].posY - tileRect[1]);
				this.layerSprites[tileIndex + 1][i].draw(layerGraphics);    		
				this.layerSprites[tileIndex + 1][i].posX = oX;
				this.layerSprites[tileIndex + 1][i].posY = oY;
			}
		}
		// With directDraw, the cached image is drawn clipped to the cell; otherwise the background
		// and sprites are painted directly every frame.
		if (this.directDraw)
		{
			graphics.setClip(tileRect[0], tileRect[1], tileRect[2], tileRect[3]);
			graphics.drawImage(LevelScreen.buffers[tileIndex], tileRect[0], tileRect[1], 0);
		} else {
			drawBackground(graphics, tileRect, false);
			for (int i = 0; i < this.layerCounts[tileIndex + 1]; ++i)
			{
				this.layerSprites[tileIndex + 1][i].draw(graphics);    		
			}
		}
	}
	private void drawBackground(Graphics graphics, int [] rect, boolean inBuffer)
	{
		int angle = 0;
		// If the rectangle is taller than the image, the image is drawn rotated 90 degrees; in a
		// buffer it goes at the origin and on screen at the rectangle's corner, each clipped to
		// the rectangle's size.
		if (rect[3] > background.getHeight())
		{
			angle = DirectGraphics.ROTATE_90;
		}
		if (inBuffer)
		{
			graphics.setClip(0, 0, rect[2], rect[3]);
			DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
			directGraphics.drawImage(this.background, 0, 0, 0, angle);
		} else {
			graphics.setClip(rect[0], rect[1], rect[2], rect[3]);
			DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
			directGraphics.drawImage(this.background, rect[0], rect[1], 0, angle);
		}
	}
	public void showResult(boolean timedMode)
	{ 
		// Shares reset with startGame but enters phase 2 with the blink sprite at frame 0, so
		// update runs the countdown until phase returns to 0.
		reset(timedMode);
		this.phase = 2;
		SoundManager.playEffect(2);
		this.blinkVisible = true;
		this.blinkPending = true;
		this.blinkCount = 0;
		this.blinkSprite.setFrame(this.blinkCount);
		this.blinkOn = false;    	
		startTime = System.currentTimeMillis();
	}
	public void startGame(boolean timedMode)
	{
		reset(timedMode);
		this.phase = 0;
		// lastCheckTime starts the 3 second timed-mode wait; startTime is left unchanged here.
		if (this.timedMode)
		{
			lastCheckTime = System.currentTimeMillis();
		}
	}
	private void resetTimer()
	{
		if (this.timedMode)
		{
			lastCheckTime = System.currentTimeMillis();
		}
		startTime = System.currentTimeMillis();
	}
	private void reset(boolean timedMode)
	{
		// The cursor returns to cell [0][0] and the round to idle; attemptCount, remainingCount
		// and passed keep their values.
		this.needsRedraw = true;
		this.timedMode = timedMode;
		this.stepIndex = 0;
		this.subState = 0;
		this.cursorCol = 0;
		this.cursorRow = 0;
	}
	public void resetAnims()
	{
		layers[0].setFrame(0);
		if (this.layers[1] != null)
		{
			this.layers[1].setFrame(0);
		}
	}
	public int getLevelId() 
	{
		return this.levelId;
	}
	public void setLevelId(int levelID) 
	{
		this.levelId = (short) levelID;
	}
	public Image getBackground() {
		return background;
	}
	public void setOverlay(AnimationPlayer spr, int frame) {
		this.overlay = spr;
		this.overlayFrame = (short) frame;
	}
	public void clearLayers() {
		// Only the counts are reset; old sprite references stay in the arrays until later adds
		// overwrite them.
		for (int i = 0; i < this.layerCounts.length; ++i)
		{
			layerCounts[i] = 0;
		}
	}
	public void addSprites(Sprite[] sprites) {
		for (int i= 0; i < sprites.length; ++i)
		{
			// Goes to slot 1, the same slot as addSpriteToLayer with layer 0, which is grid cell
			// 0.
			this.layerSprites[1][this.layerCounts[1]++] = sprites[i];
		}
	}
	public void addSprite(Sprite sprite) {
		this.layerSprites[0][this.layerCounts[0]++] = sprite;
	}
	public void addSpriteToLayer(Sprite sprite, int layer) {
		// layer is a cell index, shifted by one because slot 0 belongs to the grid rectangle.
		this.layerSprites[layer + 1][this.layerCounts[layer + 1]++] = sprite;
	}
	public void addSpritesToLayer(Sprite[] spriteArray, int layer) {
		for (int j = 0; j < spriteArray.length; ++j)
		{
			this.layerSprites[layer + 1][this.layerCounts[layer + 1]++] = spriteArray[j];
		}		
	}
	public void setSavedPos(int row, int col) {
		// col is stored in [0], which is matched against cursorCol, and row in [1], which is
		// matched against cursorRow.
		this.savedPos[0] = (short) col;
		this.savedPos[1] = (short) row;
	}
	public void setSavedPosArray(int[] position) {
		this.savedPos[0] = (short) position[0];
		this.savedPos[1] = (short) position[1];
	}
	public void setWorldIndex(int worldNumber) {
		this.worldIndex = (short) worldNumber;
	}
	public void setStage(int stageNumber) {
		this.stageIndex = (short) stageNumber;
	}
	public boolean getPassed() {
		return this.passed;
	}
	public void setAttemptCount(int i) {
		this.attemptCount = (short) i;
	}
	public void setRemaining(int total) {
		this.remainingCount = (short) total;
	}
	public void setFrameOverlay(AnimationPlayer sprite) {
		this.frameOverlay = sprite;
		this.frameOverlay.setLooping(false);
	}
	public void setLayer0(AnimationPlayer spr) {
		this.layers[0] = spr;
		this.layers[0].setLooping(false);
		this.layers[1] = null;
	}
	public void setLayers(AnimationPlayer spr1, AnimationPlayer spr2) {
		this.layers[0] = spr1;
		this.layers[1] = spr2;
		// Only layers[1] is made non-looping; layers[0] keeps its setting and is advanced each
		// tick by advanceAnim.
		this.layers[1].setLooping(false);
	}
	public void resumeTimer() {
		// Shifts both timers by the paused span so elapsed time leaves it out; a 5000 ms pause
		// pushes the 60 s limit back 5000 ms. pausedAt must have been set first.
		startTime += (System.currentTimeMillis() - pausedAt);
		lastCheckTime += System.currentTimeMillis() - pausedAt;
	}
	public void setOffset(int x, int y) {
		this.offsetX = (short) x;
		this.offsetY = (short) y;
	}
	public void pauseTimer() {
		pausedAt = System.currentTimeMillis(); 		
	}
	public void setSoundEnabled(boolean enabled) {
		this.soundEnabled = enabled; 		
	}
	public void playSound(int i)
	{
		if (this.soundEnabled)
		{
			SoundManager.playEffect(i);
		}
	}
	public int getPhase() {
		return this.phase;
	}
	public int getSubState() {
		return this.subState;
	}
	public void setDirectDraw(boolean directDraw) {
		this.directDraw = directDraw;
	}

	public void loadBackground() {
		this.backgroundTile = MainCanvas.animLoader.buildSprite(10);
		// The horizontal strip's height and the vertical strip's width come from frames 1 and 3 of
		// the tile sprite.
		bgBuffers[0] = Image.createImage(MainCanvas.screenWidth, this.backgroundTile.getFrameY(1));
		bgBuffers[1] = Image.createImage(this.backgroundTile.getFrameX(3), MainCanvas.screenHeight - topBarHeight - bottomBarHeight);
		this.backgroundTile.setFrame(1);    		
		// Runs width / tileWidth + 1 times so a partial tile covers any remainder; 240 / 16 gives
		// 16 draws, the last of them past the edge.
		for (int i=0; i < bgBuffers[0].getWidth() / this.backgroundTile.getFrameX(1) + 1; ++i)
		{
			this.backgroundTile.draw(bgBuffers[0].getGraphics(), i * this.backgroundTile.getFrameX(1), 0);
		}
		this.backgroundTile.setFrame(3);    		
		for (int i=0; i < bgBuffers[1].getHeight() / this.backgroundTile.getFrameY(3) + 1; ++i)
		{
			this.backgroundTile.draw(bgBuffers[1].getGraphics(), 0, i * this.backgroundTile.getFrameY(3));
		}
	}
	public void loadTileBackground() {
		// Same layout as loadBackground, but filling tileBuffers with the border used for the
		// cursor cell.
		this.foregroundTile = MainCanvas.animLoader.buildSprite(11);
		tileBuffers[0] = Image.createImage(MainCanvas.screenWidth, this.foregroundTile.getFrameY(1));
		tileBuffers[1] = Image.createImage(this.foregroundTile.getFrameX(3), MainCanvas.screenHeight - topBarHeight - bottomBarHeight);
		this.foregroundTile.setFrame(1);    		
		for (int i=0; i < tileBuffers[0].getWidth() / this.foregroundTile.getFrameX(1) + 1; ++i)
		{
			this.foregroundTile.draw(tileBuffers[0].getGraphics(), i * this.foregroundTile.getFrameX(1), 0);
		}
		this.foregroundTile.setFrame(3);    		
		for (int i=0; i < tileBuffers[1].getHeight() / this.foregroundTile.getFrameY(3) + 1; ++i)
		{
			this.foregroundTile.draw(tileBuffers[1].getGraphics(), 0, i * this.foregroundTile.getFrameY(3));
		}
	}
}
