/*
 * Runs a 128 by 160 puzzle game as a state machine: integer state codes choose what each frame
 * sets up, updates and draws, and how queued keys are handled. run repeats processKeys, exitState,
 * initState, updateState and a synchronous repaint about every 80 ms. A state change is requested
 * by writing the static nextState; the same frame tears the old state down in exitState and builds
 * the new one in initState. Sound setting, high scores, a saved game and level progress live in
 * records 1 to 4 of the "tangram" store, and play itself is delegated to the static PuzzleScreen.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TangramCanvas
  extends Canvas
  implements Runnable
{
  private Main midlet;
  RecordStore recordStore;
  Display display;
  AnimationData effectData;
  /**
   * Font.getFont(32, 0, 8) is the monospace face, plain style, small size.
   */
  public Font smallFont = Font.getFont(32, 0, 8);
  /**
   * Five players built at loading step 7, each given the shared effectData and the static game.
   */
  public AnimationPlayer[] effects;
  public static Random random;
  public boolean running;
  public boolean paused;
  /**
   * Counts 0 to 2520 and then restarts at 0; blinking and bobbing effects read it through % 2, / 2
   * % 2 and & 7.
   */
  public static int frameCounter;
  /**
   * Shared by two screens: the logo screen counts it up to pick images, and the end screen counts
   * it down from 20.
   */
  public static int timer;
  private Image background;
  /**
   * State codes used by the switches: -2 logo, -3 loading, -4 main menu, 2 sound menu, 3 about, 4
   * help, 5 mode menu, 6 level select, 7 high scores, 8 press any key, 9 sound prompt, 10 name
   * entry, 11 game loading, -5 game, -6 exit prompt, -7 end.
   */
  public static int nextState;
  public static int prevState;
  public static int state;
  /**
   * hideNotify sets this to 52 and onDismissKey sets it back to 0; while it is 52 update, paint
   * and key handling are diverted.
   */
  private int transition;
  public static ImageCache images;
  public static PuzzleScreen game;
  public static SoundPlayer sound;
  public TextPager textBox;
  public boolean active;
  public Font largeFont;
  /**
   * Loading progress: stepIndex counts finished steps and progress holds stepIndex * 100 /
   * totalSteps as a percentage.
   */
  public int totalSteps;
  public int stepIndex;
  public int progress;
  /**
   * Pending key events for one frame, at most five, each stored as [1 for press or 2 for release,
   * mapped key code]; keyCount is the fill level and keyIndex the read position used by
   * processKeys.
   */
  private int keyIndex;
  private int keyCount;
  private int[][] keyQueue;
  public boolean exitYesSelected;
  private int yesWidth;
  private int noWidth;
  private int buttonHeight;
  public boolean soundOn;
  /**
   * 0 until the game is first entered, 1 while it runs normally, 2 once hideNotify has paused the
   * music; initGame skips starting music at 2, and onDismissKey resumes playback and sets it back
   * to 1.
   */
  public byte sessionState;
  /**
   * 0 means sound off and 1 to 5 are volume levels; it is the single byte stored in record 1.
   */
  public byte soundSetting;
  /**
   * Marks that a game session exists; initGame sets it, menus, level select, name entry and a
   * confirmed exit clear it, and releaseGameMemory and releaseGame do nothing while it is set.
   */
  public static boolean newGame;
  private static long lastFrameTime;
  private int menuCount;
  /**
   * Cursor shared by every screen and reset to 1 by initState; most screens count it from 1, while
   * the sound menu uses 0 to 5 and name entry uses it as the next character slot.
   */
  public byte selection;
  /**
   * Index into GameText.LETTERS of the letter currently offered at the name cursor.
   */
  private int charIndex;
  private String[] menuItems;
  /**
   * closing and opening drive the menu bar animation and the band slide; keys are ignored while
   * either runs in the main menu.
   */
  private boolean closing;
  private boolean opening;
  /**
   * Size of each menu item bar, grown to 80 by 9 while opening and shrunk while closing.
   */
  private int barWidth;
  private int barHeight;
  public boolean upKeyShown;
  public boolean leftKeyShown;
  public boolean rightKeyShown;
  /**
   * Height of the horizontal band drawn by drawBand, centred on y 80.
   */
  public int slideY;
  public boolean choosingLevel;
  /**
   * State of each of the ten worlds: 0 cannot be entered, 1 and 2 can, and a 2 is worth 10 points
   * when progress is loaded. Only the first world starts enterable.
   */
  public byte[] worldState = { 1, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
  public int pendingLevel;
  /**
   * Per-level flag inside a world; a 1 draws the extra marker in the level grid and is worth 1
   * point when progress is loaded. allLevelsDone is the all-ones row shown for a world in state 2.
   */
  public byte[] levelDone = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
  public byte[] allLevelsDone = { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };
  private byte[] selectedPieces;
  public int score;
  int cursor;
  public int target = -1;
  public int moveCount = 0;
  public int maxMoves = 0;
  public int moveMode = 0;
  public long lastPaintTime;
  public Image[] backImages;
  public Image[][] tileImages;
  public Image[] keyImages;
  public Image[] uiImages;
  public Image[] soundIcons;
  public Image[] levelImages;
  public Image spareImage;
  public Image numberImages;
  public Image[] charImages;
  public Image unusedImage;
  public Image[] menuImages;
  public Image[] scoreImages;
  private Image buttonImage;
  public Image[] dialogImages;
  private int slideX;
  private String playerName;
  private char[] nameChars;
  private boolean nameEntered;
  /**
   * Defaults used until loadHighScores finds record 2; insertHighScore relies on the scores
   * staying in descending order.
   */
  private String[] highScoreNames = { "admin", "admin", "admin", "admin", "admin" };
  public int[] highScores = { 5000, 4000, 3000, 2000, 1000 };
  /**
   * Nine RGB colours indexed by the drawing code: band edges, fills, menu bars and the flashing
   * score frame.
   */
  public static int[] palette = { 10329760, 12243929, 4213338, 
    16030512, 8710140, 51917, 16766756, 2749166,  14099478 };
  /**
   * Cycles 0, 1, 2 while a menu is idle and widens the highlighted item by that many pixels on
   * each side.
   */
  public byte blinkFrame;
  /**
   * Level number that loadGameAssets hands to game.loadLevel at step 4.
   */
  private int levelToLoad;
  /**
   * Set when the app was hidden during game loading, so the game opens behind the paused prompt.
   */
  private boolean wasHidden = false;
  /**
   * Index in the high score table that insertHighScore last filled; name entry writes the typed
   * name there.
   */
  private int lastRank;
  public static int lastKeyCode;
  
  /**
   * Starts at state -1 with nextState -2, so the first frame's initState enters the logo screen;
   * exitState has no case for -1. startLoop only sets flags, so frames advance only while run is
   * executing.
   */
  public TangramCanvas(Main midlet, Display display)
  {
    this.display = display;
    this.midlet = midlet;
    state = -1;
    nextState = -2;
    prevState = -1;
    this.keyCount = 0;
    // Five slots of two ints: event type and mapped key.
    this.keyQueue = new int[5][2];
    // Proportional face, plain style, small size.
    this.largeFont = Font.getFont(64, 0, 8);
    newGame = false;
    images = new ImageCache();
    this.textBox = new TextPager();
    random = new Random();
    this.recordStore = new RecordStore();
    this.selection = 1;
    setFullScreenMode(true);
    this.sessionState = 0;
    startLoop();
  }
  
  /**
   * Frees the game buffer and drops the static game only when newGame is false; during a session
   * nothing is released.
   */
  public void releaseGame()
  {
    if ((!newGame) && (game != null))
    {
      game.releaseBuffer();
      game = null;
    }
  }
  
  public void startLoop()
  {
    this.running = true;
    this.paused = false;
  }
  
  public void stopLoop()
  {
    this.running = false;
  }
  
  /**
   * Called when the canvas loses the screen. Frame processing stops at once and most states are
   * switched to the paused prompt, which stays up after showNotify until key 10 dismisses it.
   */
  protected void hideNotify()
  {
    this.paused = true;
    // Loading, game loading, the end screen and an already paused screen keep running unchanged on
    // return.
    if ((state != -3) && (state != 11) && 
      (state != 52) && (state != -7)) {
      this.transition = 52;
    }
    // Game loading gets the prompt later instead: loadGameAssets checks this flag when it enters
    // the game.
    if (state == 11) {
      this.wasHidden = true;
    }
    // sessionState 2 tells initGame not to restart the music and tells onDismissKey to resume it.
    if ((this.soundOn) && (sound != null))
    {
      sound.pause();
      this.sessionState = 2;
    }
  }
  
  /**
   * Only restarts frame processing; transition stays 52, so the paused prompt remains.
   */
  protected void showNotify()
  {
    this.paused = false;
  }
  
  /**
   * Frame loop; nothing happens while paused, but the loop keeps spinning until stopLoop clears
   * running.
   */
  public void run()
  {
    while (this.running) {
      if (!this.paused)
      {
        lastFrameTime = System.currentTimeMillis();
        
        // Keys are handled before the transition, so a key that sets nextState takes effect in
        // this same frame.
        processKeys();
        exitState();
        // If an init method throws, the lines that commit prevState and state are skipped, so next
        // frame exitState and initState run again for the same change.
        try
        {
          initState();
        }
        catch (Exception ex)
        {
          System.out.println("Init err ..." + nextState);
        }
        updateState();
        repaint();
        try
        {
          serviceRepaints();
        }
        catch (Exception ex)
        {
          System.out.println("serviceRepaints err ...");
        }
        // Busy-waits with yield until 80 ms have passed since the frame began, giving at most
        // about 12 frames per second; a frame that already took longer starts the next at once.
        while (System.currentTimeMillis() - lastFrameTime < 80L) {
          Thread.yield();
        }
      }
    }
  }
  
  /**
   * Runs only on a state change. The frame counter, selection and soft keys are reset before the
   * init method so that method can show its own soft keys or set selection differently; prevState
   * then keeps the state being left, which Back keys return to.
   */
  public void initState()
  {
    if (nextState == state) {
      return;
    }
    frameCounter = 0;
    this.selection = 1;
    hideSoftKeys();
    switch (nextState)
    {
    case -2: 
      resetLogoTimer();
      break;
    case -3: 
      initLoading();
      break;
    case -4: 
      initMenu();
      break;
    case 4: 
      initHelp();
      break;
    case 3: 
      initAbout();
      break;
    case 5: 
      initModeMenu();
      break;
    case 9: 
      initSoundPrompt();
      break;
    case 8: 
      initPressAnyKey();
      break;
    case -5: 
      initGame();
      break;
    case 10: 
      initNameInput();
      break;
    case 7: 
      initScore();
      break;
    case 6: 
      initLevelSelect();
      break;
    case 2: 
      initSoundMenu();
      break;
    case 11: 
      initGameLoading();
      break;
    case -6: 
      initExitPrompt();
      break;
    case -7: 
      initEnd();
    }
    prevState = state;
    state = nextState;
  }
  
  /**
   * Advances the frame counter every frame, even on the paused prompt, then runs the current
   * state's per-frame work.
   */
  public void updateState()
  {
    if (frameCounter < 2520) {
      frameCounter += 1;
    } else {
      frameCounter = 0;
    }
    // 52 marks the paused screen that waits for the left soft key
    if (this.transition == 52) {
      return;
    }
    switch (state)
    {
    case -2: 
      loadLogo();
      break;
    case -4: 
    case 5: 
      updateMenuAnim();
      break;
    case 2: 
      slideIn(80);
      break;
    case 4: 
    case 3: 
      slideIn(112);
      break;
    case -5: 
      updateGame();
      break;
    case 11: 
      loadGameAssets();
      break;
    case -3: 
      updateLoading();
      break;
    case -6: 
      tickExitPrompt();
      break;
    case -7: 
      updateEnd();
    }
  }
  
  /**
   * Draws the current state; while the paused prompt is up only the prompt is drawn, without soft
   * keys.
   */
  protected void paint(Graphics graphics)
  {
    // Every screen is laid out for 128 by 160 pixels.
    graphics.setClip(0, 0, 128, 160);
    graphics.setFont(Font.getFont(64, 0, 8));
    if (this.transition == 52)
    {
      drawPressLeft(graphics);
      return;
    }
    try
    {
      switch (state)
      {
      case -2: 
        drawLogoScreen(graphics);
        break;
      case -3: 
        drawLoadingBar(graphics);
        break;
      case -4: 
      case 5: 
      case 6: 
      case 8: 
      case 9: 
        graphics.setColor(0);
        graphics.fillRect(0, 0, 128, 160);
        // With no background these screens stop here, so not even the soft keys are drawn.
        if (this.background == null) {
          return;
        }
        // (128 - width) >> 1 centres the image, since the shift binds after the subtraction; a 100
        // pixel wide image lands at x 14. Anchor 20 is TOP | LEFT.
        graphics.drawImage(this.background, 128 - this.background.getWidth() >> 1, 
          160 - this.background.getHeight() >> 1, 20);
        if (state == 8) {
          drawPressAnyKey(graphics);
        } else if (state == 9) {
          drawYesNo(graphics);
        } else if (state == 6) {
          if (this.choosingLevel) {
            drawLevelDetail(graphics);
          } else {
            drawLevelSelect(graphics);
          }
        } else {
          drawMenu(graphics);
        }
        break;
      case 11: 
        drawLoading(graphics);
        break;
      case 2: 
        drawSoundMenu(graphics);
        break;
      case 3: 
      case 4: 
        drawTextPage(graphics);
        break;
      case 10: 
        drawNameInput(graphics);
        break;
      case 7: 
        drawScore(graphics);
        break;
      case -5: 
        drawGameScreen(graphics);
        break;
      case -6: 
        drawExitPrompt(graphics);
        break;
      case -7: 
        drawEnd(graphics);
      }
    }
    catch (Exception ex)
    {
      System.out.println("paint mode err:" + state);
    }
    // Reached even after a failed state drawing because the exception is caught above.
    drawSoftKeys(graphics);
    this.lastPaintTime = System.currentTimeMillis();
  }
  
  /**
   * 1 shows the left key, 2 the right key and any other value the up key.
   */
  public void showSoftKey(int softKey)
  {
    if (softKey == 1) {
      this.leftKeyShown = true;
    } else if (softKey == 2) {
      this.rightKeyShown = true;
    } else {
      this.upKeyShown = true;
    }
  }
  
  public void hideSoftKeys()
  {
    this.leftKeyShown = false;
    this.rightKeyShown = false;
    this.upKeyShown = false;
  }
  
  /**
   * Limits drawing to the bottom 12 pixel strip; keyImages[1] and [2] sit in its corners and
   * keyImages[0] bobs by one pixel on alternate frames.
   */
  public void drawSoftKeys(Graphics graphics)
  {
    if (this.transition == 52) {
      return;
    }
    graphics.setClip(0, 148, 128, 12);
    if (this.leftKeyShown) {
      graphics.drawImage(keyImages[1], 7, 148, 20);
    }
    if (this.rightKeyShown) {
      graphics.drawImage(keyImages[2], 110, 148, 20);
    }
    if (this.upKeyShown) {
      graphics.drawImage(keyImages[0], 6, 150 - frameCounter % 2, 20);
    }
  }
  
  /**
   * Runs before initState on a change and releases what the outgoing state loaded; states without
   * a case keep their images.
   */
  public void exitState()
  {
    if (nextState == state) {
      return;
    }
    switch (state)
    {
    case -5: 
      releaseGameMemory();
      break;
    case 6: 
      releaseLevelImages();
      break;
    case 10: 
      releaseNameBg();
      break;
    case 2: 
      releaseSoundImages();
      break;
    case 7: 
      releaseScore();
      break;
    case -6: 
      leaveExitPrompt();
      break;
    case -3: 
    case 11: 
      clearButton();
      break;
    case -7: 
      leaveEnd();
    }
  }
  
  /**
   * Stores a press with its KeyMapper code; a sixth event in one frame is dropped. The methods
   * share the lock with processKeys, so the queue cannot change while it is drained.
   */
  public synchronized void keyPressed(int keyCode)
  {
    lastKeyCode = keyCode;
    if (this.keyCount < 5)
    {
      this.keyQueue[this.keyCount][0] = 1;
      this.keyQueue[(this.keyCount++)][1] = KeyMapper.mapKeyCode(keyCode);
    }
  }
  
  /**
   * Same as keyPressed with event type 2; only the game state uses releases.
   */
  public synchronized void keyReleased(int keyCode)
  {
    if (this.keyCount < 5)
    {
      this.keyQueue[this.keyCount][0] = 2;
      this.keyQueue[(this.keyCount++)][1] = KeyMapper.mapKeyCode(keyCode);
    }
  }
  
  /**
   * Drains the queue once per frame and hands each press to the current state's handler. The queue
   * is emptied at the end in every state, so keys arriving in a state without a case are
   * discarded.
   */
  public synchronized void processKeys()
  {
    this.keyIndex = 0;
    // on the paused screen only key presses that resume the game are handled
    if (this.transition == 52) {
      // This loop leaves keyIndex at keyCount, so the state switch below finds nothing left to
      // deliver.
      while (this.keyIndex < this.keyCount) {
        if (this.keyQueue[this.keyIndex][0] == 1) {
          onDismissKey(this.keyQueue[(this.keyIndex++)][1]);
        } else {
          this.keyIndex += 1;
        }
      }
    }
    switch (state)
    {
    case 9: 
      while (this.keyIndex < this.keyCount) {
        if (this.keyQueue[this.keyIndex][0] == 1) {
          onSoundKey(this.keyQueue[(this.keyIndex++)][1]);
        } else {
          this.keyIndex += 1;
        }
      }
      break;
    case 6: 
      while (this.keyIndex < this.keyCount) {
        if (this.keyQueue[this.keyIndex][0] == 1) {
          onLevelSelectKey(this.keyQueue[(this.keyIndex++)][1]);
        } else {
          this.keyIndex += 1;
        }
      }
      break;
    case 3: 
    case 4: 
      while (this.keyIndex < this.keyCount) {
        if (this.keyQueue[this.keyIndex][0] == 1) {
          onPageKey(this.keyQueue[(this.keyIndex++)][1]);
        } else {
          this.keyIndex += 1;
        }
      }
      break;
    case 8: 
      while (this.keyIndex < this.keyCount) {
        if (this.keyQueue[this.keyIndex][0] == 1) {
          onPressAnyKey(this.keyQueue[(this.keyIndex++)][1]);
        } else {
          this.keyIndex += 1;
        }
      }
      break;
    case 2: 
      while (this.keyIndex < this.keyCount) {
        if (this.keyQueue[this.keyIndex][0] == 1) {
          onSettingKey(this.keyQueue[(this.keyIndex++)][1]);
        } else {
          this.keyIndex += 1;
        }
      }
      break;
    case -4: 
      while (this.keyIndex < this.keyCount) {
        if (this.keyQueue[this.keyIndex][0] == 1) {
          onMenuKey(this.keyQueue[(this.keyIndex++)][1]);
        } else {
          this.keyIndex += 1;
        }
      }
      break;
    case 5: 
      while (this.keyIndex < this.keyCount) {
        if (this.keyQueue[this.keyIndex][0] == 1) {
          onModeKey(this.keyQueue[(this.keyIndex++)][1]);
        } else {
          this.keyIndex += 1;
        }
      }
      break;
    case -2: 
      while (this.keyIndex < this.keyCount) {
        if (this.keyQueue[this.keyIndex][0] == 1) {
          onLogoKey(this.keyQueue[(this.keyIndex++)][1]);
        } else {
          this.keyIndex += 1;
        }
      }
      break;
    case -5: 
      // The game is the only state that passes releases on, to game.handleRelease.
      while (this.keyIndex < this.keyCount) {
        if (this.keyQueue[this.keyIndex][0] == 1) {
          sendKey(this.keyQueue[(this.keyIndex++)][1]);
        } else {
          forwardKeyUp(this.keyQueue[(this.keyIndex++)][1]);
        }
      }
      break;
    case -6: 
      while (this.keyIndex < this.keyCount) {
        if (this.keyQueue[this.keyIndex][0] == 1) {
          onExitKey(this.keyQueue[(this.keyIndex++)][1]);
        } else {
          this.keyIndex += 1;
        }
      }
      break;
    case 10: 
      while (this.keyIndex < this.keyCount) {
        if (this.keyQueue[this.keyIndex][0] == 1) {
          onNameKey(this.keyQueue[(this.keyIndex++)][1]);
        } else {
          this.keyIndex += 1;
        }
      }
      break;
    case 7: 
      while (this.keyIndex < this.keyCount) {
        if (this.keyQueue[this.keyIndex][0] == 1) {
          onBack(this.keyQueue[(this.keyIndex++)][1]);
        } else {
          this.keyIndex += 1;
        }
      }
    }
    this.keyCount = 0;
  }
  
  /**
   * Keys 4 or 14 choose yes, 6 or 16 choose no, and 10 or 5 confirm.
   */
  private void onSoundKey(int key)
  {
    switch (key)
    {
    case 4: 
    case 14: 
      this.selection = 1;
      break;
    case 6: 
    case 16: 
      this.selection = 2;
      break;
    case 10: 
    case 5: 
      // Yes switches sound on at volume 2; no stores 0 and rewinds the player. Either choice is
      // written to record 1 before the press-any-key screen.
      if (this.selection == 1)
      {
        this.soundOn = true;
        this.soundSetting = 2;
        sound.setVolume(this.soundSetting);
      }
      else
      {
        this.soundSetting = 0;
        this.soundOn = false;
        sound.rewind();
      }
      byte[] data = new byte[1];
      data[0] = this.soundSetting;
      this.recordStore.save("tangram", 1, data);
      
      nextState = 8;
    }
  }
  
  /**
   * Any mapped key except -100 opens the main menu.
   */
  private void onPressAnyKey(int key)
  {
    if (key == -100) {
      return;
    }
    nextState = -4;
  }
  
  /**
   * Scrolls the text pager one step per key press: cursor is the page shown, target the page being
   * moved toward, moveCount the steps taken out of maxMoves, and moveMode 0 moves forward and 2
   * backward. Reaching maxMoves commits target to cursor. With four pages, cursor 1, target 2 and
   * moveMode 0, five presses of 8 make cursor 2 and target 3. Key 3 returns to the previous state.
   */
  protected void onPageKey(int key)
  {
    switch (key)
    {
    case 2: 
    case 12: 
      // Moving backward stops at page 0 because cursor must be above 0.
      if (this.moveMode == 2)
      {
        if (this.cursor > 0)
        {
          this.moveCount += 1;
          if (this.moveCount == this.maxMoves)
          {
            this.cursor = this.target;
            this.moveCount = 0;
            this.target -= 1;
          }
        }
      }
      else if (this.moveMode == 0)
      {
        // Pressing back during a forward move first undoes its steps; at 0 or -1 the direction
        // flips to backward toward the previous page, counting the flip itself as one step when
        // starting from 0.
        this.moveCount -= 1;
        if (this.moveCount == 0)
        {
          this.moveMode = 2;
          this.moveCount = 0;
          // Adding pageCount - 1 before the modulo steps back one page without going negative:
          // cursor 2 of 4 gives (2 + 3) % 4 = 1.
          this.target = ((this.cursor + (this.textBox.getPageCount() - 1)) % this.textBox.getPageCount());
        }
        else if (this.moveCount == -1)
        {
          this.moveMode = 2;
          this.moveCount = 1;
          this.target = ((this.cursor + (this.textBox.getPageCount() - 1)) % this.textBox.getPageCount());
        }
      }
      break;
    case 8: 
    case 18: 
      if (this.moveMode == 0)
      {
        // Moving forward stops at the last page.
        if (this.cursor != this.textBox.getPageCount() - 1)
        {
          this.moveCount += 1;
          if (this.moveCount == this.maxMoves)
          {
            this.cursor = this.target;
            this.moveCount = 0;
            this.target = ((this.cursor + 1) % this.textBox.getPageCount());
            // A target that wraps to page 0 becomes -1, so the last page has no forward target.
            if (this.target == 0) {
              this.target = -1;
            }
          }
        }
      }
      else if ((this.moveMode == 2) && (this.textBox.getPageCount() > 1))
      {
        this.moveCount -= 1;
        if (this.moveCount == 0)
        {
          this.moveMode = 0;
          this.moveCount = 0;
          this.target = ((this.cursor + 1) % this.textBox.getPageCount());
          if (this.target == 0) {
            this.target = -1;
          }
        }
        else if (this.moveCount == -1)
        {
          this.moveMode = 0;
          this.moveCount = 1;
          this.target = ((this.cursor + 1) % this.textBox.getPageCount());
          if (this.target == 0) {
            this.target = -1;
          }
        }
      }
      break;
    case 3: 
      nextState = prevState;
    }
  }
  
  /**
   * Restarts the logo image counter used by loadLogo.
   */
  private void resetLogoTimer()
  {
    timer = 0;
  }
  
  /**
   * Every 16th frame loads the next logo image: timer 0 gives "Logo1", 16 gives "Logo2", 32 gives
   * "Logo3". The first name that images.load returns null for ends the logos and starts loading.
   */
  private void loadLogo()
  {
    if ((timer & 0xF) == 0)
    {
      this.background = images.load("Logo" + ((timer >> 4) + 1));
      if (this.background == null) {
        nextState = -3;
      }
    }
    timer += 1;
  }
  
  private void drawLogoScreen(Graphics graphics)
  {
    if (this.background == null) {
      return;
    }
    graphics.setColor(16777215);
    graphics.fillRect(0, 0, 128, 160);
    graphics.drawImage(this.background, 128 - this.background.getWidth() >> 1, 
      160 - this.background.getHeight() >> 1, 20);
  }
  
  /**
   * Any mapped key except -1 skips the logos.
   */
  private void onLogoKey(int key)
  {
    if (key == -1) {
      return;
    }
    nextState = -3;
  }
  
  /**
   * Loading takes 11 steps, one per frame.
   */
  private void initLoading()
  {
    this.totalSteps = 11;
    this.stepIndex = 0;
    this.progress = 0;
  }
  
  /**
   * Progress is rounded down: step 3 gives 300 / 11 = 27 percent and step 11 gives 100.
   */
  public void advanceLoading()
  {
    this.stepIndex += 1;
    this.progress = (this.stepIndex * 100 / this.totalSteps);
  }
  
  /**
   * Advances first, so stepIndex is already 1 on the first call; steps 4, 6, 10 and 11 load
   * nothing and only move the bar.
   */
  public void loadStep()
  {
    advanceLoading();
    switch (this.stepIndex)
    {
    // Step 1 must create game and effectData before step 5 initialises effectData and step 7
    // builds effects from both.
    case 1: 
      game = new PuzzleScreen(this);
      this.effectData = new AnimationData();
      
      byte[] data = recordStore.load("tangram", 1);
      // Without record 1 sound defaults to on at level 3, and that default is saved.
      if (data == null)
      {
        byte[] data1 = new byte[1];
        this.soundOn = true;
        this.soundSetting = 3;
        data1[0] = this.soundSetting;
        recordStore.save("tangram", 1, data1);
      }
      else
      {
        this.soundSetting = data[0];
        // Any stored value above 0 means sound on.
        if (this.soundSetting > 0) {
          this.soundOn = true;
        } else {
          this.soundOn = false;
        }
      }
      break;
    // Step 7 needs game and effectData from step 1 and effectData initialised at step 5.
    case 7: 
      this.effects = new AnimationPlayer[5];
      for (int i = 0; i < 5; i++) {
        this.effects[i] = new AnimationPlayer(this.effectData, game);
      }
      break;
    // High scores and level progress are read before any screen shows them.
    case 2: 
      loadHighScores();
      loadLevelData();
      break;
    case 5: 
      this.effectData.init(5, GameConfig.SMALL_INDEX_SEQUENCE);
      break;
    case 9: 
      // Step 9 creates the player that later states call; the sound prompt follows at step 11.
      sound = new SoundPlayer(1, 3);
      break;
    case 8: 
      this.keyImages = new Image[5];
      for (int i = 0; i < 5; i++) {
        this.keyImages[i] = images.load("fuhao" + i);
      }
      break;
    case 3: 
      this.charImages = new Image[2];
      this.numberImages = images.load("number");
      this.charImages[0] = images.load("charactor1");
      this.charImages[1] = images.load("charactor2");
    }
  }
  
  /**
   * Drops the menu images and background, stops the menu music by rewinding, and sets slideY to 80
   * so drawLoading shows the band fully open.
   */
  private void initGameLoading()
  {
    releaseMenuImages();
    sound.rewind();
    this.slideY = 80;
    this.cursor = 0;
    this.stepIndex = 0;
  }
  
  private void loadGameAssets()
  {
    // One case runs per frame. initGameLoading resets stepIndex to 0, so frame 0 does nothing and
    // step 5 enters the game.
    switch (this.stepIndex)
    {
    // The array has nine slots, but only indices 0 to 7 are loaded, from "back1" to "back8".
    case 1: 
      this.backImages = new Image[9];
      for (int i = 0; i < 8; i++) {
        this.backImages[i] = images.load("back" + (i + 1));
      }
      break;
    case 2: 
      // Rows 0, 1, 3, 5 and 6 get eight images each, row 2 gets four and row 4 gets two.
      this.tileImages = new Image[7][8];
      for (int i = 0; i < 8; i++)
      {
        this.tileImages[0][i] = images.load("4ban" + (i + 1));
        this.tileImages[1][i] = images.load("5ban" + (i + 1));
        this.tileImages[3][i] = images.load("3ban" + (i + 1));
        this.tileImages[5][i] = images.load("1ban" + (i + 1));
        this.tileImages[6][i] = images.load("2ban" + (i + 1));
        if (i < 4) {
          this.tileImages[2][i] = images.load("6ban" + (i + 1));
        }
        if (i < 2) {
          this.tileImages[4][i] = images.load("7ban" + (i + 1));
        }
      }
      break;
    // sessionState 1 lets initGame start the game music unless wasHidden switches to the paused
    // prompt with sessionState 2.
    case 5: 
      sessionState = 1;
      if (this.wasHidden)
      {
        this.transition = 52;
        this.sessionState = 2;
      }
      nextState = -5;
      break;
    case 3: 
      uiImages = new Image[9];
      for (int i = 0; i < 9; i++) {
        this.uiImages[i] = images.load("ui" + i);
      }
      break;
    case 4: 
      this.dialogImages = new Image[2];
      this.dialogImages[0] = images.load("dialog1");
      this.dialogImages[1] = images.load("dialog2");
      
      // levelToLoad was set by the menu that requested state 11.
      game.loadLevel(this.levelToLoad);
    }
    this.stepIndex += 1;
  }
  
  /**
   * Draws ten squares under "Loading"; each loading step lights two, since square i is filled once
   * i / 2 < stepIndex. At stepIndex 3, squares 0 to 5 are filled.
   */
  private void drawLoading(Graphics graphics)
  {
    drawBand(graphics, palette[3]);
    drawText(graphics, "Loading", 25, 60, 0);
    
    graphics.setClip(0, 0, 128, 160);
    for (int i = 0; i < 10; i++)
    {
      graphics.setColor(0);
      graphics.drawRect(10 + i * 11, 79, 7, 7);
      
      graphics.setColor(16777215);
      if (i / 2 < this.stepIndex) {
        graphics.setColor(palette[5]);
      }
      graphics.fillRect(11 + i * 11, 80, 6, 6);
    }
  }
  
  /**
   * Once all 11 steps are done the sound prompt is next.
   */
  private void updateLoading()
  {
    loadStep();
    if (this.stepIndex > 10) {
      nextState = 9;
    }
  }
  
  /**
   * Draws one vertical line per percent of progress inside a 104 pixel frame, so at 100 percent
   * the lines cover x 14 to 113.
   */
  private void drawLoadingBar(Graphics graphics)
  {
    graphics.setColor(0);
    graphics.fillRect(0, 0, 128, 160);
    
    graphics.setFont(this.largeFont);
    graphics.setColor(12303291);
    graphics.drawString("Loading", 64, 78, 33);
    
    graphics.setColor(16777215);
    graphics.drawRect(12, 82, 104, 12);
    for (int i = 0; i < this.progress; i++)
    {
      // The grey level falls and rises in a 64 pixel cycle: column 0 gives 64 + (32 << 2) = 192,
      // column 32 gives 64 and column 63 gives 188.
      int shade = 64 + (Math.abs(32 - (i & 0x3F)) << 2);
      graphics.setColor(shade, shade, shade);
      graphics.fillRect(14 + i, 84, 1, 9);
    }
  }
  
  private void initSoundPrompt()
  {
    this.background = images.load("prepare1");
    this.buttonImage = images.load("soundprepare");
  }
  
  /**
   * Called when loading or game loading ends, releasing the image held in buttonImage.
   */
  private void clearButton()
  {
    this.buttonImage = null;
  }
  
  /**
   * Music starts here only when a sound level above 0 was chosen.
   */
  private void initPressAnyKey()
  {
    if (this.soundSetting > 0) {
      sound.play(1, -1);
    }
    this.buttonImage = images.load("prepare2");
  }
  
  /**
   * Sets up the main menu: music, left soft key, bars opening from zero size, and the item labels
   * strip in buttonImage.
   */
  private void initMenu()
  {
    newGame = false;
    if (this.soundSetting > 0) {
      sound.play(1, -1);
    }
    showSoftKey(1);
    this.barWidth = 0;
    this.barHeight = 0;
    this.opening = true;
    this.choosingLevel = false;
    // Menu images are shared with the mode menu and loaded only when absent; releaseMenuImages
    // clears them when game loading begins.
    if (this.menuImages == null)
    {
      this.menuImages = new Image[6];
      for (int i = 0; i < 6; i++) {
        this.menuImages[i] = images.load("menu" + (i + 1));
      }
    }
    this.buttonImage = this.menuImages[4];
    this.menuItems = GameText.MAIN_MENU_ITEMS;
    
    this.slideX = 65;
    this.active = false;
    this.background = images.load("Title");
    this.menuCount = GameText.MAIN_MENU_ITEMS.length;
  }
  
  /**
   * Opening grows the bars and closing shrinks them; whichever flag is set moves one step per
   * frame.
   */
  private void updateMenuAnim()
  {
    updateBarOut();
    updateBarIn();
  }
  
  /**
   * Clears every menu image reference before game assets load, then asks for garbage collection.
   */
  private void releaseMenuImages()
  {
    this.background = null;
    this.menuImages = null;
    this.buttonImage = null;
    this.levelImages = null;
    System.gc();
  }
  
  /**
   * The text variant switches every two frames, and blinkFrame cycles 0, 1, 2 here as it does in
   * drawMenu.
   */
  private void drawPressAnyKey(Graphics graphics)
  {
    drawText(graphics, "press any key", 29, 128, frameCounter / 2 % 2);
    if (this.blinkFrame != 2) {
      this.blinkFrame = ((byte)(this.blinkFrame + 1));
    } else {
      this.blinkFrame = 0;
    }
  }
  
  /**
   * The highlighted word uses charImages variant 1: with selection 1, yes gets 1 % 2 = 1 and no
   * gets 2 % 2 = 0.
   */
  private void drawYesNo(Graphics graphics)
  {
    graphics.drawImage(this.buttonImage, 64, 70, 17);
    drawText(graphics, "yes", 29, 90, this.selection % 2);
    drawText(graphics, "no", 87, 90, (this.selection + 1) % 2);
  }
  
  /**
   * Shrinks bars by 10 in width and 2 in height per frame; when the height reaches 0 the closing
   * ends and the main menu and mode menu swap. From 80 by 9 the heights run 7, 5, 3, 1, 0, and the
   * next frame switches state.
   */
  private void updateBarOut()
  {
    if (this.closing)
    {
      if (this.barWidth > 0)
      {
        this.barWidth -= 10;
        this.barWidth = (this.barWidth > 0 ? this.barWidth : 0);
      }
      if (this.barHeight > 0)
      {
        this.barHeight -= 2;
        this.barHeight = (this.barHeight >= 0 ? this.barHeight : 0);
      }
      else
      {
        this.closing = false;
        if (state == -4) {
          nextState = 5;
        } else if (state == 5) {
          nextState = -4;
        }
      }
    }
  }
  
  /**
   * Grows bars by 16 in width and 1 in height per frame: from 0 the widths run 16, 32, 48, 64, 80,
   * and the next frame fixes them at 80 by 9 and ends the opening.
   */
  private void updateBarIn()
  {
    if (this.opening) {
      if (this.barWidth < 80)
      {
        this.barWidth += 16;
        this.barHeight += 1;
      }
      else
      {
        this.barWidth = 80;
        this.barHeight = 9;
        this.opening = false;
      }
    }
  }
  
  /**
   * Draws the menu frame, the cursor image beside the selected row and each item as a bordered bar
   * with its label; the selected bar is widened by blinkFrame and drawn in palette[1].
   */
  private void drawMenu(Graphics graphics)
  {
    graphics.setFont(this.smallFont);
    
    int menuX = 60;
    int menuY = 40;
    int rowHeight = 15;
    drawMenuLines(graphics, menuX, menuY);
    graphics.drawImage(this.menuImages[0], 0, menuY - 10, 20);
    graphics.drawImage(this.menuImages[1], 7, menuY - 10, 20);
    graphics.drawImage(this.menuImages[2], 9, menuY - 1 + (this.selection - 1) * rowHeight, 20);
    
    menuX -= 20;
    // While newGame is set the item bars are not drawn.
    if (!newGame)
    {
      for (int row = 0; row < this.menuItems.length; row++) {
        if ((row == this.selection - 1) && (!this.closing) && (!this.opening))
        {
          graphics.setClip(menuX - this.blinkFrame - 1, menuY - this.blinkFrame + row * rowHeight, this.barWidth + this.blinkFrame * 2 + 3, this.barHeight + this.blinkFrame * 2 + 4);
          
          drawBox(graphics, -this.blinkFrame + menuX, -this.blinkFrame + row * rowHeight + menuY + 2, this.barWidth + this.blinkFrame * 2, this.barHeight + this.blinkFrame * 2, palette[1], 16777215);
          
          graphics.drawRect(-this.blinkFrame + menuX - 1, -this.blinkFrame + row * rowHeight + menuY, this.barWidth + this.blinkFrame * 2 + 2, this.barHeight + this.blinkFrame * 2 + 3);
          
          // buttonImage holds the labels as a vertical strip of 5 pixel rows. The clip starts at
          // row * 15 + 44 and the image at row * 10 + 44, so row 2 shows image rows 10 to 14; the
          // clip widths and heights grow with barWidth and barHeight.
          graphics.setClip(40 + menuX - 1 - this.slideX / 2, row * rowHeight + menuY + 4, this.slideX - (80 - this.barWidth), 5 - (9 - this.barHeight));
          graphics.drawImage(this.buttonImage, 40 + menuX + this.slideX / 2, row * rowHeight - row * 5 + menuY + 4, 17);
        }
        else
        {
          graphics.setClip(menuX - 1, row * rowHeight + menuY, this.barWidth + 3, this.barHeight + 4);
          
          drawBox(graphics, menuX, row * rowHeight + menuY + 2, this.barWidth, this.barHeight, 0, palette[0]);
          
          graphics.drawRect(menuX - 1, row * rowHeight + menuY, this.barWidth + 2, this.barHeight + 3);
          
          graphics.setClip(40 + menuX - this.slideX / 2, row * rowHeight + menuY + 4, this.slideX - (80 - this.barWidth), 5 - (9 - this.barHeight));
          graphics.drawImage(this.buttonImage, 40 + menuX - this.slideX / 2, row * rowHeight - row * 5 + menuY + 4, 17);
        }
      }
    }
    // blinkFrame stays 0 while bars animate and cycles 0, 1, 2 otherwise.
    if ((this.closing) || (this.opening)) {
      this.blinkFrame = 0;
    } else if (this.blinkFrame != 2) {
      this.blinkFrame = ((byte)(this.blinkFrame + 1));
    } else {
      this.blinkFrame = 0;
    }
  }
  
  /**
   * Draws the connector lines down the left side with one small marker per item, 15 pixels apart.
   */
  private void drawMenuLines(Graphics graphics, int x, int y)
  {
    graphics.setColor(0);
    
    graphics.drawLine(x - 60, y - 3, x - 30, y - 3);
    graphics.drawLine(x - 30, y - 3, x - 30, y + 5 + (this.menuItems.length - 1) * 15);
    for (int row = 0; row < this.menuItems.length; row++)
    {
      drawCursorMark(graphics, x - 31, y + 5 + row * 15);
      graphics.setColor(0);
      graphics.drawLine(x - 28, y + 6 + row * 15, x - 23, y + 6 + row * 15);
    }
  }
  
  /**
   * A 4 by 4 black square with a white centre.
   */
  private void drawCursorMark(Graphics graphics, int x, int y)
  {
    graphics.setColor(0);
    graphics.drawRect(x, y, 3, 3);
    graphics.setColor(16777215);
    graphics.drawRect(x + 1, y + 1, 1, 1);
  }
  
  /**
   * Keys 2 or 12 and 8 or 18 move the selection with wrap-around, and 5, 10 or 15 act on it.
   */
  private void onMenuKey(int key)
  {
    if ((this.closing) || (this.opening)) {
      return;
    }
    switch (key)
    {
    case 2: 
    case 12: 
      this.blinkFrame = 0;
      if (this.selection > 1) {
        this.selection = ((byte)(this.selection - 1));
      } else {
        // Moving up from the first item wraps to the last, since menuCount is the item count.
        this.selection = ((byte)this.menuCount);
      }
      break;
    case 8: 
    case 18: 
      this.blinkFrame = 0;
      if (this.selection < this.menuCount) {
        this.selection = ((byte)(this.selection + 1));
      } else {
        this.selection = 1;
      }
      break;
    case 5: 
    case 10: 
    case 15: 
      // Item 1 starts the closing animation, which leads to the mode menu through updateBarOut.
      // While newGame is set, items 2 and 3 do nothing and items 4 and 5 open about and the exit
      // prompt instead of the sound menu and help.
      switch (this.selection)
      {
      case 1: 
        this.closing = true;
        break;
      case 2: 
        // Without record 3 nothing happens; otherwise the saved group and score are loaded and a
        // random level from 1 to 20 is played in mode 2.
        if ((newGame) || (!loadSavedGame())) {
          break;
        }
        System.out.println("loadGame :" + game.levelGroup);
        game.gameMode = 2;
        // Example: a random value of 47 gives 47 % 20 + 1 = 8.
        this.levelToLoad = ((Math.abs(random.nextInt()) % 20) + 1);
        this.active = true;
        nextState = 11;
        break;
      case 3: 
        if (newGame) {
          break;
        }
        nextState = 7;
        break;
      case 4: 
        if (newGame)
        {
          nextState = 3;
          break;
        }
        nextState = 2;
        break;
      case 5: 
        if (newGame)
        {
          nextState = -6;
          break;
        }
        nextState = 4;
        break;
      case 6: 
        nextState = 3;
        break;
      case 7: 
        nextState = -7;
      }
      break;
    }
  }
  
  /**
   * The sound menu starts on the stored level, so soundSetting 3 shows three filled bars.
   */
  public void initSoundMenu()
  {
    hideSoftKeys();
    showSoftKey(1);
    showSoftKey(2);
    this.selection = this.soundSetting;
    this.soundIcons = new Image[3];
    for (int i = 0; i < 3; i++) {
      this.soundIcons[i] = images.load("sound" + i);
    }
    this.slideY = 0;
    this.closing = false;
    this.opening = true;
  }
  
  private void releaseSoundImages()
  {
    this.soundIcons = null;
  }
  
  /**
   * Adds 16 per frame until slideY reaches target, then clears opening on the following frame: 80
   * takes five steps and 112 seven.
   */
  private void slideIn(int target)
  {
    if (this.opening) {
      if (this.slideY < target) {
        this.slideY += 16;
      } else {
        this.opening = false;
      }
    }
  }
  
  /**
   * Draws a full-width band of height slideY centred on y 80, with palette[2] edges, black inner
   * lines and the given fill. With slideY 80 it covers y 40 to 120.
   */
  public void drawBand(Graphics graphics, int color)
  {
    graphics.setClip(0, 80 - this.slideY / 2, 128, this.slideY);
    
    graphics.setColor(palette[2]);
    graphics.fillRect(0, 80 - this.slideY / 2, 128, 2);
    graphics.fillRect(0, 80 + this.slideY / 2 - 2, 128, 2);
    
    graphics.setColor(0);
    graphics.drawLine(0, 80 - this.slideY / 2 + 2, 128, 80 - this.slideY / 2 + 2);
    graphics.drawLine(0, 80 + this.slideY / 2 - 3, 128, 80 + this.slideY / 2 - 3);
    
    graphics.setColor(color);
    graphics.fillRect(0, 80 - this.slideY / 2 + 3, 128, this.slideY - 6);
    
    // Leaves the clip inset 5 pixels inside the band, so anything drawn after it in the same paint
    // stays inside: y 45 to 115 when slideY is 80.
    graphics.setClip(0, 80 - this.slideY / 2 + 5, 128, this.slideY - 10);
  }
  
  /**
   * Draws five bars rising 10 pixels higher each, from left to right, with the speaker icons
   * around them.
   */
  public void drawSoundMenu(Graphics graphics)
  {
    int left = 28;
    
    drawBand(graphics, palette[3]);
    for (int row = 0; row < 5; row++)
    {
      graphics.setColor(0);
      graphics.drawLine(left + row * 15, 
        80 + this.slideY / 2 - 25 - row * 10, 
        left + (row + 1) * 15, 
        80 + this.slideY / 2 - 25 - row * 10);
      if (row < 4) {
        graphics.drawLine(left + 15 + row * 15, 
          80 + this.slideY / 2 - 35 - row * 10, 
          left + 15 + row * 15, 
          80 + this.slideY / 2 - 25 - row * 10);
      }
      graphics.drawRect(left + 2 + row * 15, 
        80 + this.slideY / 2 - 23 - row * 10, 
        10, 8 + row * 10);
      
      graphics.setColor(palette[4]);
      // Bars below the selected level are filled, so level 0 leaves every bar empty.
      if (row < this.selection) {
        graphics.fillRect(left + 3 + row * 15, 
          80 + this.slideY / 2 - 22 - row * 10, 
          9, 7 + row * 10);
      }
    }
    graphics.setColor(0);
    graphics.drawImage(this.soundIcons[0], left - 5, 80 - this.slideY / 2 + 10, 20);
    graphics.drawImage(this.soundIcons[1], left - 15, 80 + this.slideY / 2 - 25, 20);
    graphics.drawImage(this.soundIcons[2], left + 80, 80 - this.slideY / 2 + 15, 20);
  }
  
  /**
   * Keys are ignored while the band slides in. Keys 4 or 14 and 6 or 16 move the level between 0
   * and 5, key 3 leaves unchanged, and confirming stores and applies the level.
   */
  protected void onSettingKey(int key)
  {
    if (this.opening) {
      return;
    }
    switch (key)
    {
    case 3: 
      nextState = prevState;
      break;
    case 4: 
    case 14: 
      if (this.selection > 0) {
        this.selection = ((byte)(this.selection - 1));
      }
      break;
    case 6: 
    case 16: 
      if (this.selection < 5) {
        this.selection = ((byte)(this.selection + 1));
      }
      break;
    case 10: 
    case 15: 
    case 5: 
      this.soundSetting = this.selection;
      if (this.soundSetting > 0)
      {
        this.soundOn = true;
        // A level above 0 becomes the volume and restarts the menu music; 0 rewinds the player
        // instead.
        sound.setVolume(this.soundSetting);
        sound.play(1, -1);
      }
      else
      {
        this.soundOn = false;
        sound.rewind();
      }
      byte[] data = new byte[1];
      data[0] = this.soundSetting;
      this.recordStore.save("tangram", 1, data);
      
      nextState = prevState;
    }
  }
  
  /**
   * Help and about share the page scrolling of onPageKey: five steps per page and a band that
   * slides open to 112.
   */
  public void initHelp()
  {
    showSoftKey(2);
    this.slideY = 0;
    this.opening = true;
    this.cursor = 0;
    this.target = 6;
    this.moveCount = 0;
    this.maxMoves = 5;
    this.moveMode = 2;
    this.textBox.setSize(96, 87);
    this.textBox.setText("Game introduction:/nTangram is a jigsaw puzzle in ancient history of china./n Tangram contains square, parallelogram and triangle./nSmall amount but can be combined to be many kinds of graphs, such as 0 to 9 that 10 numbers or Chinese Phonetic Alphabet as well as Geometry shape, animal and construction./nSuch simple Tangram but can be combined to get thousands of graphs./n/n/nOperation Introduction:/nSelect Tangram/n Left/4, Right/6/nconfirm/5/nMovement Arrow key:/n2,4,6,8/nLeft circumrotate/1,/n Right circumrotate/3,/n Put down/5/nPrevious action/*,/n Restart/#/nEnter:Left soft key/nReturn:Right soft key");
    
    this.textBox.setFont(Font.getFont(64, 0, 8));
  }
  
  public void initAbout()
  {
    showSoftKey(2);
    this.slideY = 0;
    this.opening = true;
    this.cursor = 0;
    this.target = 6;
    this.moveCount = 0;
    this.maxMoves = 5;
    this.moveMode = 2;
    this.textBox.setSize(96, 80);
    this.textBox.setText("Tangram/nVersion 1.0/n/nCopyright:/nACME GAMES/n/nInformation and Support:/nACME GAMES/nwww.acmegames.example/ninfo@acmegames.example/n(c)  2007 ACME GAMES");
    this.textBox.setFont(Font.getFont(64, 0, 8));
  }
  
  /**
   * Shows the play field behind the text while newGame is set, otherwise the title background and
   * menu.
   */
  public void drawTextPage(Graphics graphics)
  {
    int textX = 16;
    int textY = 33;
    if (newGame) {
      game.paintPlayField(graphics);
    } else {
      graphics.drawImage(this.background, 128 - this.background.getWidth() >> 1, 
        160 - this.background.getHeight() >> 1, 20);
      drawMenu(graphics);
    }
    drawBand(graphics, palette[3]);
    graphics.setColor(0);
    this.textBox.drawPage(graphics, textX, textY, 3750201, -1, this.cursor, this.target, this.moveCount, this.maxMoves, this.moveMode, false, false);
    drawHints(graphics);
  }
  
  /**
   * Draws a pulsing down hint while a later page exists or a move is partway, and an up hint while
   * an earlier page exists. With frameCounter & 7 equal to 4 nine lines fan out into a full
   * triangle, and at 0 only one line is drawn.
   */
  public void drawHints(Graphics graphics)
  {
    graphics.setColor(255, 200, 200);
    if ((this.cursor != this.textBox.getPageCount() - 1) || (this.moveCount != 0)) {
      for (int offset = Math.abs(4 - (frameCounter & 0x7)); offset < 9 - Math.abs(4 - (frameCounter & 0x7)); offset++) {
        graphics.drawLine(117, 120, 113 + offset, 114);
      }
    }
    if ((this.cursor != 0) || (this.moveCount != 0)) {
      for (int offset = Math.abs(4 - (frameCounter & 0x7)); offset < 9 - Math.abs(4 - (frameCounter & 0x7)); offset++) {
        graphics.drawLine(117, 34, 113 + offset, 40);
      }
    }
  }
  
  /**
   * The band is already fully open, as slideY starts at 80.
   */
  private void initScore()
  {
    hideSoftKeys();
    showSoftKey(1);
    showSoftKey(2);
    this.scoreImages = new Image[4];
    for (int i = 0; i < 4; i++) {
      this.scoreImages[i] = images.load("score" + i);
    }
    this.slideY = 80;
  }
  
  private void releaseScore()
  {
    this.scoreImages = null;
  }
  
  /**
   * Draws five ranks with their scores and names; the title frame colour, heading and rank icons
   * switch between two looks every two frames.
   */
  private void drawScore(Graphics graphics)
  {
    drawBand(graphics, palette[6]);
    graphics.setColor(0);
    graphics.drawRect(28, 51, 70, 9);
    graphics.setColor(palette[(7 + frameCounter / 2 % 2)]);
    graphics.fillRect(29, 52, 69, 8);
    graphics.drawImage(this.scoreImages[3], 8, 62, 20);
    graphics.setClip(32, 54, 64, 5);
    // The 5 pixel clip shows one half of a two-row image, moving it up by 0 or 5 pixels.
    graphics.drawImage(this.scoreImages[0], 32, 54 - frameCounter / 2 % 2 * 5, 20);
    for (int i = 0; i < 5; i++)
    {
      if (i < 3)
      {
        graphics.setClip(-1, 65 + i * 8, 7, 7);
        graphics.drawImage(this.scoreImages[1], -1 - frameCounter / 2 % 2 * 7, 65 - i * 7 + i * 8, 20);
      }
      game.drawNumberImage(graphics, this.numberImages, 19, 66 + i * 8, i + 1, 5, 5, 0);
      graphics.setClip(20, 66 + i * 8, 11, 5);
      graphics.drawImage(this.scoreImages[2], 20, 66 - i * 5 + i * 8, 20);
      game.drawNumberImage(graphics, this.numberImages, 73, 66 + i * 8, this.highScores[i], 5, 5, 0);
      drawText(graphics, this.highScoreNames[i], 88, 66 + i * 8, 0);
    }
  }
  
  /**
   * Keys 10 or 3 return to the main menu.
   */
  private void onBack(int key)
  {
    switch (key)
    {
    case 10: 
    case 3: 
      nextState = -4;
      break;
    }
  }
  
  /**
   * Starts the game music unless a pause left sessionState at 2, since onDismissKey resumes it
   * then. Only a new session resets the game to its first state and sets newGame.
   */
  private void initGame()
  {
    if ((this.soundSetting > 0) && (this.sessionState != 2)) {
      sound.play(2, -1);
    }
    if (newGame) {
      return;
    }
    game.currentState = 0;
    game.nextState = 41;
    game.enterState();
    newGame = true;
  }
  
  /**
   * Lets the game commit any pending state before updating it.
   */
  private void updateGame()
  {
    game.enterState();
    game.updateState();
  }
  
  private void drawGameScreen(Graphics graphics)
  {
    graphics.setClip(0, 0, 240, 320);
    game.paint(graphics);
  }
  
  /**
   * Game images are kept while newGame is set; onExitKey clears newGame first so leaving the game
   * through the exit prompt frees them.
   */
  private void releaseGameMemory()
  {
    if (newGame) {
      return;
    }
    if (game != null) {
      game.releaseBuffer();
    }
    this.backImages = null;
    this.tileImages = null;
    this.uiImages = null;
    this.dialogImages = null;
    System.gc();
  }
  
  private void sendKey(int key)
  {
    game.handleKey(key);
  }
  
  private void forwardKeyUp(int key)
  {
    game.handleRelease(key);
  }
  
  /**
   * Sets up the exit question and measures the yes and no words, with 2 pixels to spare, for the
   * highlight boxes.
   */
  public void initExitPrompt()
  {
    this.textBox.setSize(96, 90);
    this.textBox.setText("exit game{");
    this.textBox.setFont(this.largeFont);
    this.exitYesSelected = false;
    this.yesWidth = (this.largeFont.stringWidth("yes") + 2);
    this.noWidth = (this.largeFont.stringWidth("no") + 2);
    this.buttonHeight = (this.largeFont.getHeight() + 2);
  }
  
  public void tickExitPrompt() {}
  
  public void leaveExitPrompt() {}
  
  /**
   * The highlighted answer gets a filled box in the current colour and is drawn over it in black.
   */
  public void drawExitPrompt(Graphics graphics)
  {
    graphics.setColor(0);
    graphics.fillRect(0, 0, 128, 160);
    graphics.setFont(this.largeFont);
    this.textBox.drawPage(graphics, 16, 16, 16768895, -1, this.cursor, this.target, this.moveCount, this.maxMoves, this.moveMode, false, false);
    if (this.exitYesSelected)
    {
      graphics.fillRect(42 - (this.yesWidth >> 1), 106, this.yesWidth, this.buttonHeight);
      graphics.drawString("no", 85, 107, 17);
      graphics.setColor(0);
      graphics.drawString("yes", 42, 107, 17);
    }
    else
    {
      graphics.fillRect(85 - (this.noWidth >> 1), 106, this.noWidth, this.buttonHeight);
      graphics.drawString("yes", 42, 107, 17);
      graphics.setColor(0);
      graphics.drawString("no", 85, 107, 17);
    }
  }
  
  /**
   * Keys 4 or 6 toggle the answer and key 10 confirms it.
   */
  public void onExitKey(int key)
  {
    switch (key)
    {
    case 4: 
    case 6: 
      if (this.exitYesSelected) {
        this.exitYesSelected = false;
      } else {
        this.exitYesSelected = true;
      }
      break;
    case 10: 
      if (this.exitYesSelected)
      {
        newGame = false;
        releaseGameMemory();
        // Yes ends the session, frees the game images and moves playback to the start before the
        // main menu.
        sound.setPosition(0L);
        nextState = -4;
      }
      else
      {
        nextState = prevState;
      }
      break;
    }
  }
  
  /**
   * Progress is written to record 4 before the thank-you screen; the timer gives 20 frames, about
   * 1.6 s at 80 ms each.
   */
  private void initEnd()
  {
    sound.pause();
    saveLevelData();
    this.background = images.load("end");
    timer = 20;
  }
  
  /**
   * On the last tick the game is released, the loop is told to stop and the app is destroyed.
   */
  private void updateEnd()
  {
    if (timer > 0)
    {
      timer -= 1;
      if (timer == 0)
      {
        releaseGame();
        
        stopLoop();
        this.midlet.destroyApp(true);
      }
    }
  }
  
  private void drawEnd(Graphics graphics)
  {
    graphics.setColor(0);
    graphics.fillRect(0, 0, 128, 160);
    graphics.drawImage(this.background, 0, 0, 20);
    graphics.setFont(this.largeFont);
    graphics.setColor(16777215);
    graphics.drawString("Thank you!", 64, 75, 17);
  }
  
  private void leaveEnd() {}
  
  /**
   * Uses the same bars and images as the main menu, with menuImages[5] as the label strip.
   */
  private void initModeMenu()
  {
    newGame = false;
    showSoftKey(1);
    showSoftKey(2);
    this.barWidth = 0;
    this.barHeight = 0;
    this.opening = true;
    
    this.menuItems = GameText.MODE_ITEMS;
    if (this.menuImages == null)
    {
      this.menuImages = new Image[6];
      for (int i = 0; i < 6; i++) {
        this.menuImages[i] = images.load("menu" + (i + 1));
      }
    }
    this.buttonImage = this.menuImages[5];
    
    this.slideX = 73;
    if (this.soundSetting > 0) {
      sound.play(1, -1);
    }
  }
  
  /**
   * Keys 2 or 12 and 8 or 18 move with wrap-around, 5 or 10 start the chosen mode, and 3 closes
   * the bars back to the main menu.
   */
  private void onModeKey(int key)
  {
    switch (key)
    {
    case 2: 
    case 12: 
      if (this.selection > 1) {
        this.selection = ((byte)(this.selection - 1));
      } else {
        this.selection = ((byte)GameText.MODE_ITEMS.length);
      }
      break;
    case 8: 
    case 18: 
      if (this.selection < GameText.MODE_ITEMS.length) {
        this.selection = ((byte)(this.selection + 1));
      } else {
        this.selection = 1;
      }
      break;
    case 5: 
    case 10: 
      // Item 1 opens world and level selection in mode 3, item 2 plays a random level from 1 to 20
      // of group 1 in mode 2, item 3 picks both a group and a level from 1 to 10 in mode 1, and
      // item 4 starts mode 4 with the previous levelToLoad.
      switch (this.selection)
      {
      case 1: 
        game.gameMode = 3;
        nextState = 6;
        break;
      case 2: 
        game.gameMode = 2;
        game.setLevelGroup((byte)1);
        this.levelToLoad = ((Math.abs(random.nextInt()) % 20) + 1);
        nextState = 11;
        break;
      case 3: 
        game.gameMode = 1;
        // Example: a random value of -57 gives 57 % 10 + 1 = 8.
        game.setLevelGroup((byte)((Math.abs(random.nextInt()) % 10) + 1));
        this.levelToLoad = ((Math.abs(random.nextInt()) % 10) + 1);
        nextState = 11;
        break;
      case 4: 
        game.gameMode = 4;
        nextState = 11;
      }
      break;
    case 3: 
      this.closing = true;
    }
  }
  
  /**
   * Starts with an empty name and the cursor at slot 1.
   */
  private void initNameInput()
  {
    showSoftKey(1);
    this.playerName = "";
    this.selection = 1;
    this.charIndex = 0;
    newGame = false;
    this.buttonImage = images.load("nameBG");
  }
  
  private void releaseNameBg()
  {
    this.buttonImage = null;
  }
  
  /**
   * The black block marks the cursor slot, 6 pixels per slot; the offered letter is cut from
   * charImages[1] at charIndex * 5.
   */
  private void drawNameInput(Graphics graphics)
  {
    int left = 4;
    int top = 49;
    graphics.drawImage(this.buttonImage, left, top - 10, 20);
    
    graphics.setColor(0);
    graphics.fillRect(left + 44 + this.selection * 6, top + 31, 7, 8);
    
    drawText(graphics, "congratulate", left + 22, top + 2, 0);
    drawText(graphics, "input your name", left + 15, top + 20, 0);
    
    drawText(graphics, this.playerName, left + 50, top + 32, 1);
    graphics.setClip(left + 45 + this.selection * 6, top + 32, 5, 5);
    graphics.drawImage(this.charImages[1], left + 45 + this.selection * 6 - this.charIndex * 5, top + 32, 20);
  }
  
  /**
   * Keys 12 to 19 cycle the offered letter, 6 accepts it and moves on, 4 deletes back, and 5 or 10
   * finishes.
   */
  private void onNameKey(int key)
  {
    switch (key)
    {
    case 4: 
      // Going back also drops the stored letter: with "AB" and selection 3, the name becomes "A"
      // and selection 2. At slot 1 only the offered letter is reset.
      if (this.selection > 1)
      {
        this.selection = ((byte)(this.selection - 1));
        this.playerName = this.playerName.substring(0, this.selection - 1);
      }
      this.charIndex = 0;
      break;
    case 6: 
      if (this.selection < 5)
      {
        // At most four letters can be accepted this way, and finishing adds the fifth.
        this.playerName = (this.playerName + GameText.LETTERS[this.charIndex]);
        this.selection = ((byte)(this.playerName.length() + 1));
        this.charIndex = 0;
      }
      break;
    case 5: 
    case 10: 
      // Finishing appends the letter on offer, so the saved name is one letter longer than the
      // accepted part.
      this.playerName += GameText.LETTERS[this.charIndex];
      this.highScoreNames[this.lastRank] = this.playerName;
      saveHighScores();
      nextState = 7;
      break;
    // keypad digit keys cycle through the letters printed on them
    case 18: 
      // For key 18 the group starts at index 19 and has three letters: the value runs 19, 20, 21
      // and wraps, and a negative remainder from a letter in another group is raised to 19.
      this.charIndex = ((++this.charIndex - ((key - 12) * 3 + 1)) % 3 + (key - 12) * 3 + 1);
      if (this.charIndex < (key - 12) * 3 + 1) {
        this.charIndex = ((key - 12) * 3 + 1);
      }
      break;
    case 19: 
      this.charIndex = ((++this.charIndex - ((key - 12) * 3 + 1)) % 4 + (key - 12) * 3 + 1);
      if (this.charIndex < (key - 12) * 3 + 1) {
        this.charIndex = ((key - 12) * 3 + 1);
      }
      break;
    case 12: 
    case 13: 
    case 14: 
    case 15: 
    case 16: 
      // Keys 12 to 16 each cover three indices from (key - 12) * 3; the remainder uses the old
      // index, so key 13 from 0 gives 4 first, then 5, 3, 4.
      this.charIndex = ((++this.charIndex) % 3 + (key - 12) * 3);
      break;
    case 17: 
      // Key 17 covers four indices from 15: from index 0, (1 - 15) % 4 is -2, giving 13, which is
      // raised to 15; then 16, 17, 18 and back to 15.
      this.charIndex = ((++this.charIndex - (key - 12) * 3) % 4 + (key - 12) * 3);
      if (this.charIndex < (key - 12) * 3) {
        this.charIndex = ((key - 12) * 3);
      }
      break;
    }
  }
  
  /**
   * The only thing drawn while transition is 52.
   */
  private void drawPressLeft(Graphics graphics)
  {
    graphics.setColor(0);
    graphics.fillRect(0, 0, 128, 160);
    graphics.setColor(16777215);
    graphics.drawString("Press left soft key", 64, 80, 17);
  }
  
  /**
   * Only key 10 dismisses the paused prompt; other keys leave it up.
   */
  private void onDismissKey(int key)
  {
    if (key == 10)
    {
      // After an interruption during game loading, playback is pointed at track 2, the track
      // initGame starts for the game.
      if (this.wasHidden)
      {
        this.wasHidden = false;
        if (this.soundSetting > 0)
        {
          sound.playingState[0] = 2;
          sound.playingState[1] = -1;
        }
      }
      this.transition = 0;
      // Playback resumes only if a track was recorded in playingState and its second entry is not
      // 1; sessionState returns to 1 either way.
      if ((this.soundSetting > 0) && (this.sessionState == 2))
      {
        if ((sound.playingState[0] != -1) && 
          (sound.playingState[1] != 1)) {
          sound.play(sound.playingState[0], sound.playingState[1]);
        }
        this.sessionState = 1;
      }
    }
  }
  
  /**
   * Loads the eleven level screen images and keeps an existing title background.
   */
  private void initLevelSelect()
  {
    this.selection = 1;
    newGame = false;
    this.slideY = 80;
    showSoftKey(1);
    showSoftKey(2);
    
    this.levelImages = new Image[10];
    for (int i = 0; i < 10; i++) {
      this.levelImages[i] = images.load("level" + i);
    }
    if (this.background == null) {
      this.background = images.load("Title");
    }
    if (this.soundSetting > 0) {
      sound.play(1, -1);
    }
  }
  
  private void releaseLevelImages()
  {
    this.levelImages = null;
  }
  
  /**
   * Draws the ten-world grid, five per row and 23 pixels apart, with a yellow square behind the
   * selection: selection 7 puts it at x 31, y 93.
   */
  private void drawLevelSelect(Graphics graphics)
  {
    drawBand(graphics, palette[3]);
    
    graphics.drawImage(this.levelImages[0], 44, 48, 20);
    graphics.drawImage(this.keyImages[3], 54, 48, 20);
    
    graphics.setColor(16776960);
    graphics.fillRect(8 + (this.selection - 1) % 5 * 23, 70 + (this.selection - 1) / 5 * 23, 19, 19);
    
    graphics.drawImage(this.keyImages[4], 99, 57, 20);
    for (int i = 0; i < 10; i++) {
      // worldState 0, 1 and 2 select level images 1, 2 and 3.
      graphics.drawImage(this.levelImages[(this.worldState[i] + 1)], 10 + i % 5 * 23, 72 + i / 5 * 23, 20);
    }
    game.drawNumberImage(graphics, this.numberImages, 92, 48, this.selection, 5, 5, 0);
    drawText(graphics, "progress", 36, 57, 1);
    game.drawNumberImage(graphics, this.numberImages, 99, 57, this.score, 5, 5, 1);
  }
  
  /**
   * Draws the levels of the current world in a five-by-two grid; the selected cell flips between
   * two halves of levelImages[9] every two frames.
   */
  private void drawLevelDetail(Graphics graphics)
  {
    drawBand(graphics, palette[3]);
    
    graphics.drawImage(this.levelImages[0], 44, 48, 20);
    graphics.drawImage(this.keyImages[3], 54, 48, 20);
    
    graphics.setClip(1 + (this.selection - 1) % 5 * 24, 66 + (this.selection - 1) / 5 * 21, 23, 17);
    graphics.drawImage(this.levelImages[9], 1 + (this.selection - 1) % 5 * 24 - frameCounter / 2 % 2 * 23, 66 + (this.selection - 1) / 5 * 21, 20);
    byte[] data;
    // game.levelGroup is 1-based. A world with state 2 shows every level marked; otherwise each level
    // shows its bonus flag.
    if (this.worldState[(game.levelGroup - 1)] == 2) {
      data = this.allLevelsDone;
    } else {
      data = this.levelDone;
    }
    for (int i = 0; i < 10; i++)
    {
      graphics.setClip(1 + i % 5 * 24, 66 + i / 5 * 21, 23, 17);
      graphics.drawImage(this.levelImages[(6 + data[i])], 5 + i % 5 * 24, 70 + i / 5 * 21, 20);
      if (data[i] == 1) {
        graphics.drawImage(this.levelImages[8], 12 + i % 5 * 24, 77 + i / 5 * 21, 20);
      }
      // Levels 1 to 9 get a 0 drawn 5 pixels to the left of their number.
      if (i < 9) {
        game.drawNumberImage(graphics, this.numberImages, 13 + i % 5 * 24, 72 + i / 5 * 21, 0, 5, 5, 0);
      }
      game.drawNumberImage(graphics, this.numberImages, 18 + i % 5 * 24, 72 + i / 5 * 21, i + 1, 5, 5, 0);
    }
    game.drawNumberImage(graphics, this.numberImages, 92, 48, game.levelGroup, 5, 5, 0);
  }
  
  /**
   * Keys 4 or 14 and 6 or 16 step through 1 to 10 with wrap-around, 2 or 12 and 8 or 18 move
   * between the two rows, 5 or 10 choose, and 3 goes back.
   */
  private void onLevelSelectKey(int key)
  {
    switch (key)
    {
    case 4: 
    case 14: 
      if (this.selection > 1) {
        this.selection = ((byte)(this.selection - 1));
      } else {
        this.selection = 10;
      }
      break;
    case 6: 
    case 16: 
      if (this.selection < 10) {
        this.selection = ((byte)(this.selection + 1));
      } else {
        this.selection = 1;
      }
      break;
    case 2: 
    case 12: 
      if (this.selection > 5) {
        this.selection -= 5;
      }
      break;
    case 8: 
    case 18: 
      if (this.selection <= 5) {
        this.selection = ((byte)(this.selection + 5));
      }
      break;
    case 5: 
    case 10: 
      if (this.choosingLevel)
      {
        // The chosen level number becomes the level loadGameAssets loads.
        this.levelToLoad = this.selection;
        nextState = 11;
      }
      else if (this.worldState[(this.selection - 1)] != 0)
      {
        // A world can be entered only when its worldState is not 0. Selection then switches to
        // picking a level in that world.
        game.setLevelGroup(this.selection);
        this.choosingLevel = true;
        this.selection = 1;
        if (this.worldState[(this.selection - 1)] == 1) {
          this.selectedPieces = this.levelDone;
        }
      }
      break;
    // Backing out of a world returns to the world grid; backing out of the grid returns to the
    // mode menu.
    case 3: 
      if (this.choosingLevel)
      {
        this.choosingLevel = false;
        this.selection = 1;
      }
      else
      {
        nextState = 5;
      }
      break;
    }
  }
  
  /**
   * Draws lowercase text from a glyph strip with 5 pixel glyphs in alphabet order, placing
   * characters 6 pixels apart. For "yes" at x 29, 'y' is glyph 24, so the strip is drawn at 29 -
   * 120 and the 5 pixel clip shows only that glyph.
   */
  public void drawText(Graphics graphics, String text, int x, int y, int variant)
  {
    for (int i = 0; i < text.length(); i++)
    {
      graphics.setClip(x + i * 6, y, 5, 5);
      graphics.drawImage(this.charImages[variant], 
        x - (text.charAt(i) - 'a') * 5 + i * 6, y, 20);
    }
  }
  
  /**
   * The border starts one pixel above the fill and is one pixel taller.
   */
  public void drawBox(Graphics graphics, int x, int y, int width, int height, int fill, int border)
  {
    graphics.setColor(fill);
    graphics.fillRect(x, y, width, height);
    graphics.setColor(border);
    graphics.drawRect(x, y - 1, width, height + 1);
  }
  
  /**
   * Builds a 10 by 10 image from 100 copies of one ARGB value with alpha processing on and draws
   * it at 50, 50.
   */
  private void drawRgbBlock(Graphics graphics)
  {
    graphics.setClip(50, 50, 100, 100);
    
    int[] pixels = new int[100];
    for (int i = 0; i < 100; i++) {
      pixels[i] = -1436142797;
    }
    Image image = Image.createRGBImage(pixels, 10, 10, true);
    graphics.drawImage(image, 50, 50, 20);
  }
  
  /**
   * Record 3 holds two ints, the level and the game score, in the order loadSavedGame reads them.
   */
  public void saveLevel(int level)
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    try
    {
      out.writeInt(level);
      out.writeInt(game.score);
    }
    catch (IOException ex)
    {
      ex.printStackTrace();
    }
    this.recordStore.save("tangram", 3, bytes.toByteArray());
  }
  
  /**
   * Returns true whenever record 3 exists, even if reading it failed partway; the first int
   * becomes game.levelGroup.
   */
  public boolean loadSavedGame()
  {
    byte[] data = this.recordStore.load("tangram", 3);
    if (data != null)
    {
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
      try
      {
        game.levelGroup = in.readInt();
        game.score = in.readInt();
      }
      catch (IOException ex)
      {
        ex.printStackTrace();
      }
      return true;
    }
    return false;
  }
  
  /**
   * Record 2 holds five name and score pairs as UTF string and int, in table order.
   */
  public void saveHighScores()
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    try
    {
      for (int i = 0; i < 5; i++)
      {
        out.writeUTF(this.highScoreNames[i]);
        out.writeInt(this.highScores[i]);
      }
    }
    catch (IOException ex)
    {
      ex.printStackTrace();
    }
    this.recordStore.save("tangram", 2, bytes.toByteArray());
  }
  
  /**
   * If reading fails partway, entries already read keep their new values and the rest keep their
   * earlier ones.
   */
  public void loadHighScores()
  {
    byte[] data = this.recordStore.load("tangram", 2);
    if (data != null)
    {
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
      try
      {
        for (int i = 0; i < 5; i++)
        {
          this.highScoreNames[i] = in.readUTF();
          this.highScores[i] = in.readInt();
        }
      }
      catch (IOException ex)
      {
        ex.printStackTrace();
      }
    }
  }
  
  public void saveLevelData()
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    try
    {
      out.writeInt(this.score);
      for (int i = 0; i < 10; i++)
      {
        out.writeByte(this.worldState[i]);
        out.writeByte(this.levelDone[i]);
      }
    }
    catch (IOException ex)
    {
      ex.printStackTrace();
    }
    // Record 4 holds an int score, then the worldState and levelDone bytes for each of the ten
    // worlds.
    this.recordStore.save("tangram", 4, bytes.toByteArray());
  }
  
  /**
   * The stored score is skipped and rebuilt from the flags and added to the current score: two
   * worlds at state 2 and three levels done give 2 * 10 + 3 = 23.
   */
  public void loadLevelData()
  {
    byte[] data = this.recordStore.load("tangram", 4);
    if (data != null)
    {
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
      try
      {
        in.readInt();
        for (int i = 0; i < 10; i++)
        {
          this.worldState[i] = in.readByte();
          if (this.worldState[i] == 2) {
            this.score += 10;
          }
          this.levelDone[i] = in.readByte();
          if (this.levelDone[i] == 1) {
            this.score += 1;
          }
        }
      }
      catch (IOException ex)
      {
        ex.printStackTrace();
      }
    }
  }
  
  /**
   * Finds the first entry the game score beats, shifts the lower entries down one and places the
   * score there. With 5000 to 1000 and a score of 3500, rank 3 is found and the table becomes
   * 5000, 4000, 3500, 3000, 2000. Returns false when no entry is beaten.
   */
  public boolean insertHighScore()
  {
    int rank = 0;
    try
    {
      for (int i = 0; i < 5; i++)
      {
        int entry = this.highScores[i];
        // The comparison is strict, so equalling an entry does not place above it.
        if (game.score > entry)
        {
          rank = i + 1;
          break;
        }
      }
    }
    catch (Exception ex) {}
    if (rank != 0) {
      try
      {
        // shift lower entries down to make room at rank - 1
        for (int i = 4; i >= rank; i--)
        {
          // The name at the new slot stays a copy of the one below until name entry writes
          // highScoreNames[lastRank].
          this.highScoreNames[i] = this.highScoreNames[(i - 1)];
          this.highScores[i] = this.highScores[(i - 1)];
        }
        this.highScores[(rank - 1)] = game.score;
        this.lastRank = (rank - 1);
      }
      catch (Exception ex) {}
    } else {
      return false;
    }
    return true;
  }
}
