/*
 * Runs one screen of a grid puzzle through integer state codes: applyState runs an entry routine
 * when nextState changes, tick runs per-frame updates, paint draws, and keyPressed/handleKey route
 * input, all switching on the same codes (41, 45, 47, 48, 49, 52, 53). Seven pieces are picked
 * from a tray, moved and rotated over a 25x22 grid, then committed into placedBoard, where their
 * cell values add to the loaded board. A round is solved when all seven pieces are down and the
 * number of cells that sum to 6 equals targetCount. Between rounds, state 47 shows a two-choice
 * dialog and states 49 then 48/52 slide the panel out and back in, counted by frameCounter. Timing
 * uses System.currentTimeMillis against lastTick, checkStart and messageTime. Images, strings,
 * sound and animation players are read from the canvas, and menuIndex, pendingAction and bonus
 * fields are written back to it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {
    GameCanvas canvas;
    LevelLoader levelLoader;

    public int score;

    /**
     * Holds the state left at the last applyState. drawStartMenu and handleOptionKey compare it
     * with 45 to tell a dialog opened from the pause menu from one opened after a round.
     */
    protected int prevState;
    /**
     * The requested state. applyState runs an entry routine only when this differs from state, so
     * writing the current value again does nothing.
     */
    protected int nextState;
    protected int state;
    /**
     * The state to reach after the dialog or slide-out: animateOut copies it into nextState,
     * returnToGame checks it for 53, and handleOptionKey checks it for 52 before saving progress.
     */
    private int pendingState;
    public boolean messageVisible;
    /**
     * Step number of the stepped sequence in state 53, running 1 to 13, where step n shows
     * stageMessages[...][n-1]; in mode 5 a solved round also advances it.
     */
    private int stage;
    /**
     * Counts qualifying key presses within one step of handleStageKey and is cleared to 0 each
     * time the step advances.
     */
    private int stepCount;
    private String label;
    private Image buffer;
    private Graphics bufferGraphics;
    /**
     * Level grid as loaded; drawPlacedPieces draws cells holding 1 to 5 as tiles, and the fit
     * checks read it.
     */
    private byte[][] board;
    /**
     * Starts as a row-by-row copy of board and then has committed piece cells added or removed; a
     * covered cell that reaches 6 counts toward matchedCount.
     */
    private byte[][] placedBoard;
    /**
     * Static goal for matchedCount: once all seven pieces are placed, the round is solved only
     * when the two are equal.
     */
    public static int targetCount;
    private int matchedCount;

    /**
     * Set for six seconds after all seven pieces are down without a solution; while set, drawBoard
     * shows the scrolling time bar that starts at checkStart.
     */
    private boolean timerActive;

    private long checkStart;
    private boolean solved;

    /**
     * Index of the tray slot in use, 0 to 6; the key handlers wrap it in both directions.
     */
    private int selected;
    private String[] menuItems;
    private int menuCount;

    /**
     * Static, so every instance shares it; while set, tick in state 41 skips updateTimers and the
     * clock stops.
     */
    private static boolean paused = false;
    private int level;
    public int world;
    public int mode;
    /**
     * Turns a world and level into the global level number passed to loadBoard,
     * (world-1)*20+level.
     */
    private static int levelsPerWorld = 20;
    private Piece[] pieces;
    private final int pieceCount = 7;

    /**
     * 0 while the player chooses a slot in the tray, 1 while the chosen piece is being moved and
     * rotated on the grid.
     */
    private int phase;
    /**
     * Set by a key handler only after a fit check passes. The commit itself happens on the next
     * updateTimers call, which clears the flag.
     */
    private boolean placeRequested = false;
    private int placedCount;
    public int bestScore;
    /**
     * Clock in seconds: it counts up and stops at 5999 (99:59) in most modes, and counts down in
     * mode 2, where zero fails the round.
     */
    private int elapsed;
    public long messageTime;
    /**
     * Time of the last one-second clock step, or of the failure; updateTimers measures both the
     * second and the three-second failure pause from it.
     */
    private long lastTick;
    private boolean failed;
    /**
     * Cycles 0, 1, 2 once per tick in state 45; drawMenu grows the highlighted row by this many
     * pixels on each side.
     */
    private int menuPulse;
    public static final int BOARD_COLS = 25;
    public static final int BOARD_ROWS = 22;
    public static final int PIECE_MAX_W = 9;
    public static final int PIECE_MAX_H = 8;

    /**
     * Top-left pixel of each tray slot. Width comes from pieceWidths and height is fixed at 33
     * when drawBoard clips a slot.
     */
    private int[][] pieceScreenPos = {
        {  4, 169},
        { 40, 169},
        { 59, 174},
        { 77, 173},
        { 96, 174},
        {104, 174},
        {139, 169}
    };
    private int[] pieceWidths = {33,25,16,17,16,33,33};
    /**
     * X of the selector marker under each tray slot; it is drawn in a 7x10 clip at y 156.
     */
    private int[] pieceHintX = {27,46,64,82,100,120,141};
    /**
     * Grid column and row where the blinking highlight for each piece is drawn in state 53,
     * converted to pixels as 25+col*5 and 35+row*5.
     */
    private byte[][] pieceStart = {
        {6,13},{6,9},{18,8},{15,11},{15,8},{11,18},{10,9}
    };
    /**
     * Eight offsets picked by frameCounter%8 to wobble the selected tray piece; for example, frame
     * 9 gives index 1 and moves the image 1 left and 1 up.
     */
    private byte[][] directions = {
        {-2,0},{-1,-1},{0,-2},{1,-1},{2,0},{1,1},{0,2},{-1,1}
    };

    /**
     * Piece type for each slot. The type selects the row of pieceImages (type-1) and sets how many
     * rotation variants the rotate keys cycle through.
     */
    private int[] pieceKinds = {1,4,7,5,6,3,2};
    public static final int MODE_SOLO   = 0;
    public static final int MODE_TIMED  = 1;
    public static final int MODE_RACE   = 2;
    private int frameCounter;
    private int stepCounter;
    public final int KIND_EMPTY   = 0;
    public final int KIND_PLAYER  = 1;
    public final int KIND_BLOCK   = 2;

    public static final int TOP_LIMIT    = 152;
    public static final int BOTTOM_LIMIT = 132;
    public static int centerX            = 88;
    public static int centerY            = 88;
    private int hudX;
    private int panelY;
    public int[][] cellValues;
    public int[] palette = {0xFD3600, 0xFD4B1C, 0xFD5C31, 0xFD6F48, 0xFD7E5C, 0xFD9073};
    private int hudValue;
    /**
     * Indexed by mode-1, so mode must be 1 to 5. While the entry for the mode is true, the message
     * panel covers the board, updateTimers returns at once, and game keys only scroll or dismiss
     * the panel.
     */
    public boolean[] enabledPanels = {true, true, true, true, false};

    /**
     * Starts with state -1 and nextState 41, so the first applyState call always runs enterTitle.
     */
    public GameScreen(GameCanvas canvas) {
        this.canvas = canvas;
        this.prevState = -1;
        this.state = -1;
        this.nextState = 41;
        this.buffer = Image.createImage(176, 208);
        this.bufferGraphics = this.buffer.getGraphics();
        this.pieces = new Piece[pieceCount];
        // One Piece per tray slot, each built at the largest size of 9 columns by 8 rows.
        for (int i = 0; i < pieceCount; i++) {
            this.pieces[i] = new Piece(pieceKinds[i], PIECE_MAX_W, PIECE_MAX_H);
        }
        levelLoader = new LevelLoader(this);
    }

    /**
     * Drops the off-screen image and stops the five animation players, the same five that
     * drawPanels updates.
     */
    public void release() {
        this.buffer = null;
        for (int i = 0; i < 5; i++) {
            canvas.players[i].stop();
        }
    }

    public void applyState() {
        // Without this guard, each call would rerun the entry routine and reset the round or the
        // menu every frame.
        if (nextState == state) return;
        switch (nextState) {
            case 41 : enterTitle(); break;
            case 45 : enterMenu(); break;
            case 47 : resetMenu(); break;
            case 48 : retry(); break;
            case 49 : beginSplash(); break;
            case 52 : advanceLevel(); break;
            case 53 : checkTime(); break;
        }
        // These run after the entry routine, so any state value it set is replaced. For example,
        // enterTitle sets state to 0, so prevState ends up 0 and state ends up 41.
        prevState = state;
        state     = nextState;
    }

    public void tick() {
        frameCounter++;
        // Wraps to 0 so the counter never overflows; blink and wobble use only its low bits, and
        // the slide animations look only at its first 12 frames after an entry routine clears it.
        if (frameCounter > 65534) {
            frameCounter = 0;
        }
        switch (state) {
            case 41 : if (!paused) updateTimers(); break;
            case 45 : cycleMenu(); break;
            case 47 : doNothing(); break;
            case 48 : animateIntro(); break;
            case 49 : animateOut(); break;
            case 52 : animateNext(); break;
            case 53 : updateTimedStage(); break;
        }
    }

    public void paint(Graphics g) {
        switch (state) {
            case 41 :
            case 45 :
            case 47 :
            case 48 :
            case 49 :
            case 52 :
            case 53 :
                // Every known state draws the board first, with overlays picked by state on top;
                // the title overlay appears only while a timed-out round is failing.
                drawBoard(g);
                if (failed) drawTitle(g);
                if (state == 45) {
                    drawMenu(g);
                } else if (state == 47) {
                    drawStartMenu(g);
                } else if (state == 53) {
                    drawHint(g);
                }
                break;
        }
    }

    public void keyPressed(int key) {
        switch (state) {
            case 41 : handleGameKey(key);  break;
            case 45 : handleMenuKey(key);  break;
            case 47 : handleOptionKey(key); break;
            case 53 : handleStageKey(key);  break;
        }
    }

    /**
     * Only states 41 and 53 react, and in both the key value is ignored: the selected piece always
     * gets move(0).
     */
    public void handleKey(int key) {
        switch (state) {
            case 41 :
            case 53 : resetMove(key);  break;
        }
    }

    /**
     * Entry for state 41. It puts the panel at y 146, clears the stepped-stage counter, makes 41
     * the pending state and resets the round.
     */
    public void enterTitle() {
        canvas.setScreen(3);
        this.prevState = 0;
        this.state     = 0;
        this.frameCounter = 0;
        this.panelY    = 146;
        this.stage     = 0;
        this.pendingState = 41;
        this.resetRound();
        // The best score carries over only when the canvas reports a resumed game.
        if (!canvas.resumed) this.bestScore = 0;
        // When the panel is enabled for this mode, the intro message is shown and updateTimers
        // stays idle until a key dismisses it.
        if (enabledPanels[this.mode - 1]) {
            canvas.showMessage(Strings.introMessages[canvas.worldIndex - 1][this.mode - 1], 144, 100, 90);
        }
    }

    /**
     * Clears selection and placement counters and restarts the clock. Mode 2 starts a countdown of
     * FRAME_DELAYS[world-1] seconds; other modes count up from 0.
     */
    private void resetRound() {
        this.selected     = 0;
        this.phase        = 0;
        this.placedCount  = 0;
        this.solved       = false;
        this.paused       = false;
        this.stepCounter  = 0;
        if (this.mode == 2) {
            this.elapsed  = LevelData.FRAME_DELAYS[this.world - 1];
            this.hudValue = canvas.startValues[0];
        } else {
            this.elapsed  = 0;
        }
        // Taking the time here makes the first clock step come a full second after the reset.
        this.lastTick     = System.currentTimeMillis();
    }

    public void loadLevel(int level) {
        // Chooses one of ten backgrounds named back9 to back18; for example, a random value of
        // 1234 gives 1234%10+9 = 13, so "back13" is loaded.
        canvas.images[8] = GameCanvas.imageLoader.loadImage(new StringBuffer().append("back").append(Math.abs(GameCanvas.random.nextInt()) % 10 + 9).toString());
        for (int i = 0; i < this.pieceCount; i++) {
            // State 0 returns every piece to its tray slot.
            this.pieces[i].setState(0);
        }
        this.placedBoard = new byte[BOARD_ROWS][BOARD_COLS];
        // Mode 4 starts from an empty board, so level is left unchanged and both grids are all
        // zeros.
        if (this.mode == 4) {
            this.board = new byte[BOARD_ROWS][BOARD_COLS];
        } else {
            this.level = level;
            // For example, world 3 level 5 loads global level 45.
            this.board = this.levelLoader.loadBoard((this.world - 1) * levelsPerWorld + this.level);
            this.matchedCount = 0;
            for (int i = 0; i < BOARD_ROWS; i++) {
                // placedBoard starts equal to board; canPlace then spots cells already changed by
                // placed pieces where the two differ.
                System.arraycopy(this.board[i], 0, this.placedBoard[i], 0, BOARD_COLS);
            }
        }
    }

    /**
     * Starts animation player `type` at the selected piece's grid position plus its dx,dy offset,
     * at 5 pixels per cell from board origin (25,35); for example, col 4 and dx 1 give x 50.
     */
    private void drawPiece(int type) {
        canvas.players[type].startAnimation(LevelData.STAGE_IDS[type], 1,
            (this.pieces[this.selected].dx + this.pieces[this.selected].col) * 5 + 25,
            (this.pieces[this.selected].dy + this.pieces[this.selected].row) * 5 + 35);
    }

    private void startNextLevel() {
        if (this.mode == 1) {
            // Draws a global level from 1 to 200 and splits it; for example, 57 gives world
            // (56/20)+1 = 3 and level 56%20+1 = 17.
            this.level = Math.abs(GameCanvas.random.nextInt()) % 200 + 1;
            this.world = (this.level - 1) / 20 + 1;
            this.level = (this.level - 1) % 20 + 1;
        } else if (this.mode == 2) {
            // Mode 2 moves to the next world only after a solved round and never past world 10,
            // then draws a random level in that world.
            if (this.solved && this.world < 10) this.world++;
            this.level = Math.abs(GameCanvas.random.nextInt()) % 20 + 1;
        } else if (this.mode == 3) {
            // Mode 3 walks the levels in order and wraps from 20 back to 1.
            this.level = this.level % 20 + 1;
        }
        this.resetRound();
        this.loadLevel(this.level);
    }

    /**
     * Used by retry: a new random level from 1 to 20 in the current world.
     */
    private void startRandomLevel() {
        this.resetRound();
        this.loadLevel(Math.abs(GameCanvas.random.nextInt()) % 20 + 1);
    }

    private void updateTimers() {
        // While the mode's panel is shown, the clock, failure pause and pending commit all wait.
        if (enabledPanels[this.mode - 1]) return;

        if (this.failed) {
            // After a failure, three seconds pass from the moment the clock hit zero, then the
            // dialog opens with retry (48) pending.
            if (System.currentTimeMillis() - this.lastTick > 3000L) {
                this.failed      = false;
                this.pendingState = 48;
                this.nextState    = 47;
            }
            return;
        }
        // Hides the time bar six seconds after an unsolved full placement.
        if (this.timerActive && System.currentTimeMillis() - this.checkStart > 6000L) {
            this.timerActive = false;
        }
        // Moves the clock at most one second per call and then restarts the measurement from now,
        // so a late frame never adds more than one second.
        if (System.currentTimeMillis() - this.lastTick > 1000L) {
            if (this.mode != 2) {
                if (this.elapsed < 5999) this.elapsed++;
            } else if (this.elapsed > 0) {
                this.elapsed--;
            } else {
                // The countdown has reached zero: the music stops, the round fails, and lastTick
                // below starts the three-second pause.
                GameCanvas.sound.stopIfPlaying();
                this.failed     = true;
                canvas.showMessage(Strings.timeWarnings[canvas.worldIndex - 1], 70, 50, 40);
            }
            this.lastTick = System.currentTimeMillis();
        }
        if (this.placeRequested) {
            // commitPiece adds the cells and updates matchedCount before the piece is marked
            // placed (state 2) and selection returns to the tray.
            this.commitPiece();
            this.pieces[this.selected].setState(2);
            this.phase          = 0;
            this.placedCount++;
            this.placeRequested = false;
            this.drawPiece(1);
            // Mode 4 has no solution check, so placing pieces never ends the round.
            if (this.mode == 4) return;
            // The round is judged only when all seven pieces are placed.
            if (this.placedCount == 7) {
                if (this.matchedCount == targetCount) {
                    this.solved = true;
                    if (this.mode == 2) {
                        // Score grows by the seconds left times five times the world; for example,
                        // 40 seconds left in world 3 adds 600.
                        this.bestScore += this.elapsed * (5 * this.world);
                        if (this.world == 10) {
                            // After world 10 the canvas takes over with pendingAction 10 or 7,
                            // depending on canAdvanceWorld; any other world continues to the next
                            // level through the dialog.
                            if (canvas.canAdvanceWorld()) {
                                GameCanvas.pendingAction = 10;
                            } else {
                                GameCanvas.pendingAction = 7;
                            }
                        } else {
                            this.pendingState = 52;
                            this.nextState    = 47;
                        }
                    } else if (this.mode == 5) {
                        this.messageVisible = true;
                        this.messageTime    = System.currentTimeMillis();
                        this.stage++;
                    } else {
                        this.pendingState = 52;
                        // In other modes the next level (52) also waits behind the dialog (47).
                        this.nextState    = 47;
                    }
                    this.timerActive = false;
                    if (canvas.soundLevel > 0) {
                        GameCanvas.sound.setTrack(0);
                        GameCanvas.sound.play(1);
                    }
                } else {
                    // Full but wrong: the time bar starts, the round stays open, and the player
                    // can lift pieces and try again.
                    this.timerActive = true;
                    this.checkStart  = System.currentTimeMillis();
                }
            }
        }
    }

    /**
     * Draws in this order: background, board tiles, frame, time bar, highlight, HUD, tray, pieces
     * on the grid, animations, selector, then message panel, so later items cover earlier ones.
     */
    public void drawBoard(Graphics g) {
        g.drawImage(canvas.images[8], 0, 0, 20);
        // The board clip ends at panelY, so the visible board grows and shrinks as the panel
        // slides; at panelY 146 it is 111 pixels tall.
        g.setClip(25, 35, 125, this.panelY - 35);
        this.drawPlacedPieces(g);
        g.setClip(0, 0, 176, 208);
        g.drawImage(canvas.images[7], 9, 23, 20);
        if (this.timerActive) this.drawTimeBar(g);
        // frameCounter/2%2 switches every two frames, so the highlight shows for two frames and
        // hides for two.
        if (this.state == 53 && this.phase == 1 && this.frameCounter / 2 % 2 == 0) {
            g.drawImage(canvas.highlights[this.selected],
                25 + this.pieceStart[this.selected][0] * 5,
                35 + this.pieceStart[this.selected][1] * 5, 20);
        }
        drawHud(g);
        for (int i = 0; i < pieceCount; i++) {
            g.setClip(this.pieceScreenPos[i][0], this.pieceScreenPos[i][1], this.pieceWidths[i], 33);
            // A piece still in the tray is drawn in its slot; the selected one wobbles while
            // choosing. A piece in use or placed is drawn one slot-width further left, so the clip
            // shows the right-hand part of its strip image.
            if (this.pieces[i].state == 0) {
                if (this.phase == 0 && i == this.selected) {
                    g.setClip(this.pieceScreenPos[i][0] + this.directions[this.frameCounter % 8][0],
                              this.pieceScreenPos[i][1] + this.directions[this.frameCounter % 8][1],
                              this.pieceWidths[i], 33);
                    g.drawImage(canvas.images[i],
                        this.pieceScreenPos[i][0] + this.directions[this.frameCounter % 8][0],
                        this.pieceScreenPos[i][1] + this.directions[this.frameCounter % 8][1], 20);
                } else {
                    g.drawImage(canvas.images[i], this.pieceScreenPos[i][0], this.pieceScreenPos[i][1], 20);
                }
            } else {
                g.drawImage(canvas.images[i], this.pieceScreenPos[i][0] - this.pieceWidths[i],
                            this.pieceScreenPos[i][1], 20);
            }
        }
        g.setClip(25, 35, 125, this.panelY - 35);
        int activeIndex = -1;
        for (int i = 0; i < this.pieceCount; i++) {
            if (this.pieces[i].state == 2) {
                // Placed pieces are drawn at their grid cell, with the image chosen by type and
                // rotation variant.
                g.drawImage(canvas.pieceImages[this.pieces[i].type - 1][this.pieces[i].variant - 1],
                    25 + this.pieces[i].col * 5, 35 + this.pieces[i].row * 5, 20);
            } else if (this.pieces[i].state == 1) {
                activeIndex = i;
            }
        }
        // Only the last piece found in state 1 is drawn here. It is drawn after the placed ones,
        // one pixel right and up, so it sits on top.
        if (activeIndex != -1) {
            this.pieces[activeIndex].animate();
            g.drawImage(canvas.pieceImages[this.pieces[activeIndex].type - 1][this.pieces[activeIndex].variant - 1],
                25 + this.pieces[activeIndex].col * 5 + 1,
                35 + this.pieces[activeIndex].row * 5 - 1, 20);
        }
        drawPanels(g);
        this.drawSelector(g);
        this.drawMessage(g);
    }

    private void drawPanels(Graphics g) {
        for (int i = 0; i < 5; i++) {
            if (canvas.players[i].state != 0) {
                try {
                    canvas.players[i].update();
                    canvas.players[i].draw(g, 0, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void drawTimeBar(Graphics g) {
        g.setColor(3951969);
        g.fillRect(0, 30, 176, 15);
        g.setColor(16777215);
        // The title moves left 10 pixels for every 160 ms since checkStart; at 800 ms it sits at x
        // 126.
        g.drawString(Strings.timeTitles[canvas.worldIndex - 1], 176 - (int)(System.currentTimeMillis() - this.checkStart) / 160 * 10, 32, 20);
    }

    private void drawPlacedPieces(Graphics g) {
        // Walks the grid as one flat index, row = i/25 and col = i%25; cell values 1 to 5 select
        // tile images 9 to 13.
        for (int i = 0; i < BOARD_COLS * BOARD_ROWS; i++) {
            int row = i / BOARD_COLS;
            int col = i % BOARD_COLS;
            if (this.board[row][col] > 0 && this.board[row][col] < 6) {
                g.drawImage(canvas.images[9 + this.board[row][col] - 1],
                    25 + i % BOARD_COLS * 5, 35 + i / BOARD_COLS * 5, 20);
            }
        }
    }

    private void clampPiece() {
        // The offset is added around step() so the piece changes with dx,dy folded into col,row,
        // then the offset is taken back out.
        this.pieces[this.selected].col += this.pieces[this.selected].dx;
        this.pieces[this.selected].row += this.pieces[this.selected].dy;
        this.pieces[this.selected].step();
        this.pieces[this.selected].col -= this.pieces[this.selected].dx;
        this.pieces[this.selected].row -= this.pieces[this.selected].dy;
        // Moves the piece back inside the grid after its size may have changed; for example, col
        // 20 with 7 columns gives 27 > 25, so col drops by 2 to 18.
        if (this.pieces[this.selected].col + this.pieces[this.selected].cols > BOARD_COLS) {
            this.pieces[this.selected].col -= this.pieces[this.selected].col + this.pieces[this.selected].cols - BOARD_COLS;
        } else if (this.pieces[this.selected].col < 0) {
            this.pieces[this.selected].col = 0;
        }
        if (this.pieces[this.selected].row + this.pieces[this.selected].rows > BOARD_ROWS) {
            this.pieces[this.selected].row -= this.pieces[this.selected].row + this.pieces[this.selected].rows - BOARD_ROWS;
        } else if (this.pieces[this.selected].row < 0) {
            this.pieces[this.selected].row = 0;
        }
    }

    private void handleGameKey(int key) {
        // Once a round has failed or been solved, game keys are ignored except in mode 4.
        if ((this.failed || this.solved) && this.mode != 4) return;
        if (enabledPanels[this.mode - 1]) {
            // While the panel is shown, two pairs of codes go to the canvas and 5/9 hide the panel
            // for this mode; nothing else reaches the board.
            if (key == 8 || key == 18) {
                canvas.sendKey(key);
            } else if (key == 2 || key == 12) {
                canvas.sendKey(key);
            } else if (key == 5 || key == 9) {
                enabledPanels[this.mode - 1] = false;
            }
            return;
        }
        switch (key) {
            case 2 :
            case 12 :
                if (this.phase == 1) this.pieces[this.selected].move(2);
                break;
            case 4 :
            case 14 :
                if (this.phase == 0) {
                    this.selected--;
                    // Adding pieceCount before the modulo keeps the index positive: 0 becomes -1,
                    // then (6)%7 = 6.
                    this.selected = (this.selected + this.pieceCount) % this.pieceCount;
                } else {
                    this.pieces[this.selected].move(4);
                }
                break;
            case 5 :
            case 15 :
                if (this.phase == 0) {
                    // Picking a tray piece sets it back to full size. Picking a placed piece first
                    // removes its cells from placedBoard, which also fixes matchedCount and
                    // placedCount.
                    if (this.pieces[this.selected].state == 0) {
                        this.pieces[this.selected].resize(PIECE_MAX_W, PIECE_MAX_H);
                    } else if (this.pieces[this.selected].state == 2) {
                        this.removePiece(this.selected);
                        this.placedCount--;
                        this.drawPiece(0);
                    }
                    this.pieces[this.selected].setState(1);
                    this.phase = 1;
                } else if (this.mode != 4) {
                    // The fit check runs now, but commitPiece waits for the next updateTimers
                    // call, which sees placeRequested.
                    this.placeRequested = this.canPlace();
                } else {
                    this.placeRequested = this.canCombine();
                }
                break;
            case 6 :
            case 16 :
                if (this.phase == 0) {
                    this.selected++;
                    this.selected %= this.pieceCount;
                } else {
                    this.pieces[this.selected].move(6);
                }
                break;
            case 8 :
            case 18 :
                if (this.phase == 1) this.pieces[this.selected].move(8);
                break;
            case 9  :
                this.frameCounter = 0;
                this.nextState    = 45;
                break;
            case 11 :
                if (this.pieces[this.selected].state == 1) {
                    this.pieces[this.selected].variant--;
                    // Rotation variants wrap at 8 for types 1, 2, 4, 6 and 7, at 4 for type 3, and
                    // at 2 for type 5; here variant 1 steps back to the largest.
                    switch (this.pieces[this.selected].type) {
                        case 1 :
                        case 2 :
                            if (this.pieces[this.selected].variant < 1) this.pieces[this.selected].variant = 8; break;
                        case 3 :
                            if (this.pieces[this.selected].variant < 1) this.pieces[this.selected].variant = 4; break;
                        case 4 :
                            if (this.pieces[this.selected].variant < 1) this.pieces[this.selected].variant = 8; break;
                        case 5 :
                            if (this.pieces[this.selected].variant < 1) this.pieces[this.selected].variant = 2; break;
                        case 6 :
                        case 7 :
                            if (this.pieces[this.selected].variant < 1) this.pieces[this.selected].variant = 8; break;
                    }
                    // The shape's bounds may differ after rotation, so clampPiece pulls the piece
                    // back inside the grid before any fit check indexes the arrays.
                    this.clampPiece();
                    this.drawPiece(2);
                }
                break;
            case 13 :
                if (this.pieces[this.selected].state == 1) {
                    switch (this.pieces[this.selected].type) {
                        case 1 :
                        // For example, variant 8 % 8 + 1 goes back to 1, and for type 5, variant 2
                        // % 2 + 1 is 1.
                        case 2 : this.pieces[this.selected].variant = this.pieces[this.selected].variant % 8 + 1; break;
                        case 3 : this.pieces[this.selected].variant = this.pieces[this.selected].variant % 4 + 1; break;
                        case 4 : this.pieces[this.selected].variant = this.pieces[this.selected].variant % 8 + 1; break;
                        case 5 : this.pieces[this.selected].variant = this.pieces[this.selected].variant % 2 + 1; break;
                        case 6 :
                        case 7 : this.pieces[this.selected].variant = this.pieces[this.selected].variant % 8 + 1; break;
                    }
                    this.clampPiece();
                    this.drawPiece(2);
                }
                break;
            case 20 :
                if (this.pieces[this.selected].state == 1) {
                    // Drops the piece in use by putting a fresh Piece of the same kind in its
                    // slot, and selection goes back to the tray.
                    this.pieces[this.selected] = new Piece(this.pieceKinds[this.selected], PIECE_MAX_W, PIECE_MAX_H);
                    this.phase = 0;
                }
                break;
            case 21 :
                // Lifts every placed piece off placedBoard before each slot gets a fresh Piece, so
                // the grid and matchedCount end up back at the loaded level.
                for (int i = 0; i < this.pieceCount; i++) {
                    this.phase = 0;
                    if (this.pieces[i].state == 2) {
                        this.removePiece(i);
                        this.drawPiece(0);
                    }
                    this.pieces[i] = new Piece(this.pieceKinds[i], PIECE_MAX_W, PIECE_MAX_H);
                }
                this.placedCount = 0;
                break;
        }
    }

    private void resetMove(int key) {
        this.pieces[this.selected].move(0);
    }

    private void pause() {
        this.paused = true;
    }

    /**
     * Entry for state 53: it starts the stepped sequence at step 1 and sets 53 as pending, so
     * returnToGame comes back here after the menu.
     */
    private void checkTime() {
        this.stage        = 1;
        this.stepCount    = 0;
        canvas.showMessage(Strings.stageMessages[canvas.worldIndex - 1][0], 144, 60, 90);
        this.pendingState = 53;
    }

    private void updateTimedStage() {
        this.updateTimers();
        // Some steps move forward on events rather than keys: step 9 waits until one piece is
        // placed, step 10 waits six seconds, and step 13 leaves for state 49 four seconds after
        // messageTime.
        if (this.stage == 9) {
            if (this.placedCount == 1) {
                this.stage++;
                canvas.showMessage(Strings.stageMessages[canvas.worldIndex - 1][this.stage - 1], 144, 60, 90);
                this.messageVisible = true;
                this.messageTime    = System.currentTimeMillis();
            }
        } else if (this.stage == 10) {
            if (System.currentTimeMillis() - this.messageTime > 6000L) {
                this.stage++;
                canvas.showMessage(Strings.stageMessages[canvas.worldIndex - 1][this.stage - 1], 144, 60, 90);
            }
        } else if (this.stage == 13 && System.currentTimeMillis() - this.messageTime > 4000L) {
            this.nextState = 49;
        }
    }

    private void drawHint(Graphics g) {
        if (this.phase == 0) {
            // While choosing from the tray, the marker under the selected slot switches between
            // two images every two frames.
            g.setClip(this.pieceHintX[this.selected], 156, 7, 10);
            g.drawImage(this.frameCounter / 2 % 2 == 0 ? canvas.icons[1] : canvas.highlights[7],
                this.pieceHintX[this.selected], 156, 20);
        }
        g.setClip(0, 0, 176, 208);
        if (this.messageVisible) {
            canvas.drawBox(g, 16, 1, 145, 75, 6721680, 0);
            canvas.textBox.drawText(g, 18, 1, 16185078, -1, 0, 6, 0, 5, 2, false, true);
        }
    }

    private void handleStageKey(int key) {
        // After step 12 only the timed steps in updateTimedStage can move things on. Key 9 opens
        // the menu at any other step.
        if (this.stage > 12) return;
        if (key == 9) {
            this.frameCounter = 0;
            this.nextState    = 45;
            return;
        }
        switch (this.stage) {
            // Each step lets through only the keys it teaches. Moving to the next step shows
            // stageMessages[...][stage-1] for the new step.
            case 1  : if (key == 4 || key == 14 || key == 6 || key == 16) {
                    this.handleGameKey(key);
                    // Step 1 passes after two slot changes.
                    if (++this.stepCount == 2) {
                        this.stepCount = 0;
                        this.stage++;
                        canvas.showMessage(Strings.stageMessages[canvas.worldIndex - 1][this.stage - 1], 144, 60, 90);
                        this.messageVisible = true;
                    }
                } break;
            case 2  : if (key == 4 || key == 14 || key == 6 || key == 16) this.handleGameKey(key);
                if (key == 15 || key == 5) {
                    this.handleGameKey(key);
                    this.stage++;
                    canvas.showMessage(Strings.stageMessages[canvas.worldIndex - 1][this.stage - 1], 144, 60, 90);
                    this.messageVisible = true;
                } break;
            case 3  : if (key == 20) {
                    this.handleGameKey(key);
                    this.stage++;
                    canvas.showMessage(Strings.stageMessages[canvas.worldIndex - 1][this.stage - 1], 144, 60, 90);
                    this.messageVisible = true;
                } break;
            case 4  : if (key == 4 || key == 14 || key == 6 || key == 16) {
                    this.handleGameKey(key);
                } else if (key == 15 || key == 5) {
                    this.handleGameKey(key);
                    this.stage++;
                    canvas.showMessage(Strings.stageMessages[canvas.worldIndex - 1][this.stage - 1], 144, 60, 90);
                    this.messageVisible = true;
                } break;
            case 5  : switch (key) {
                    case 4 :
                    case 14 :
                    case 6 :
                    case 16 :
                    case 2 :
                    case 12 :
                    case 8 :
                    case 18 :
                        this.handleGameKey(key);
                        // Step 5 passes after four moves of the piece.
                        if (++this.stepCount == 4) {
                            this.stepCount = 0;
                            this.stage++;
                            canvas.showMessage(Strings.stageMessages[canvas.worldIndex - 1][this.stage - 1], 144, 60, 90);
                            this.messageVisible = true;
                        }
                } break;
            case 6  : if (key == 11 || key == 13) {
                    this.handleGameKey(key);
                    // Step 6 passes after four rotations in either direction.
                    if (++this.stepCount == 4) {
                        this.stepCount = 0;
                        this.stage++;
                        canvas.showMessage(Strings.stageMessages[canvas.worldIndex - 1][this.stage - 1], 144, 60, 90);
                        this.messageVisible = true;
                    }
                } break;
            case 7  : switch (key) {
                    case 4 :
                    case 14 :
                    case 6 :
                    case 16 :
                    case 2 :
                    case 12 :
                    case 8 :
                    case 18 :
                    case 11 :
                    case 13 :
                        this.handleGameKey(key);
                        break;
                    case 15 :
                    case 5 :
                        // The fit check runs here rather than in handleGameKey, and the step
                        // advances only if the piece fits; the commit still happens in
                        // updateTimers.
                        this.placeRequested = this.canPlace();
                        if (this.placeRequested) {
                            this.stage++;
                            canvas.showMessage(Strings.stageMessages[canvas.worldIndex - 1][this.stage - 1], 144, 60, 90);
                            this.messageVisible = true;
                        }
                } break;
            case 8  : if (key == 21) {
                    this.handleGameKey(key);
                    this.stage++;
                    canvas.showMessage(Strings.stageMessages[canvas.worldIndex - 1][this.stage - 1], 144, 60, 90);
                    this.messageVisible = true;
                } break;
            // Key 21 would clear the board, so it is held back while step 9 waits for a placed
            // piece.
            case 9  : if (key != 21) this.handleGameKey(key);
                break;
            case 10 : this.handleGameKey(key); break;
            case 11 : if (key == 21) {
                    this.handleGameKey(key);
                    this.stage++;
                    canvas.showMessage(Strings.stageMessages[canvas.worldIndex - 1][this.stage - 1], 144, 60, 90);
                    this.messageVisible = false;
                } break;
            case 12 : this.handleGameKey(key); break;
        }
    }

    private void handleMoveKey(int key) {
        this.resetMove(key);
    }

    /**
     * Counts 0, 1, 2 and back to 0, one step per tick.
     */
    private void cycleMenu() {
        if (this.menuPulse != 2) {
            this.menuPulse++;
        } else {
            this.menuPulse = 0;
        }
    }

    /**
     * Entry for state 45. It sets the static pause flag, rewinds the music when sound is on, and
     * loads this language's labels with the first item selected.
     */
    private void enterMenu() {
        this.pause();
        if (canvas.soundLevel > 0) GameCanvas.sound.rewind();
        canvas.clearScreen();
        canvas.setScreen(1);
        this.menuPulse  = 0;
        canvas.menuIndex = 1;
        this.menuItems  = Strings.menuLabels[canvas.worldIndex - 1];
        this.menuCount  = this.menuItems.length;
        this.frameCounter = 0;
        canvas.timer    = 100;
    }

    private void drawMenu(Graphics g) {
        int menuY = 31;
        drawHeader(g, menuY, 115);
        g.drawImage(canvas.icons[0], 40, menuY + 8, 20);
        for (int i = 0; i < this.menuCount; i++) {
            // Each item gets an 18-pixel row from y 47; for example, the second item is clipped
            // from y 65.
            g.setClip(43, menuY + 16 + i * 18, 100, 18);
            if (canvas.menuIndex == i + 1) {
                int colorIdx = 0;
                // The selected box grows by menuPulse on every side; at pulse 2 it starts at x 44
                // and is 94 wide.
                canvas.drawBox(g, 46 - this.menuPulse, menuY + 20 + i * 18 - this.menuPulse, 90 + this.menuPulse * 2, 13 + this.menuPulse * 2, 4504318, 16777215);
                g.drawRect(45 - this.menuPulse, menuY + 18 + i * 18 - this.menuPulse, 92 + this.menuPulse * 2, 13 + this.menuPulse * 2 + 3);
                g.setColor(0);
            } else {
                int colorIdx = 1;
                canvas.drawBox(g, 46, menuY + 20 + i * 18, 90, 13, 0, 10329760);
                g.drawRect(45, menuY + 18 + i * 18, 92, 16);
                g.setColor(16777215);
            }
            g.drawString(this.menuItems[i], 91, menuY + 22 + i * 18, 17);
        }
    }

    private void drawHeader(Graphics g, int y, int height) {
        // A band of the given height: a 4-pixel top border, a 3-pixel bottom border, black lines
        // inside them, and a fill of height-9 between.
        g.setClip(0, y, 176, height);
        g.setColor(4213338);
        g.fillRect(0, y, 176, 4);
        g.fillRect(0, y + height - 4, 176, 3);
        g.setColor(0);
        g.drawLine(0, y + 4, 176, y + 4);
        g.drawLine(0, y + height - 5, 176, y + height - 5);
        g.setColor(16691712);
        g.fillRect(0, y + 5, 176, height - 9);
    }

    private void returnToGame() {
        canvas.clearScreen();
        canvas.setScreen(3);
        this.paused = false;
        // state and nextState are set directly so applyState runs no entry routine, and the round
        // continues where it paused.
        if (this.pendingState == 53) {
            this.state = this.nextState = 53;
            canvas.showMessage(Strings.stageMessages[canvas.worldIndex - 1][this.stage - 1], 144, 60, 90);
        } else {
            this.state = this.nextState = 41;
        }
        // Restarting the clock measurement keeps the time spent in the menu from counting as a
        // second.
        this.lastTick = System.currentTimeMillis();
        if (canvas.soundLevel > 0) {
            GameCanvas.sound.setTrack(2);
            GameCanvas.sound.play(200);
        }
    }

    private void handleMenuKey(int key) {
        switch (key) {
            case 2 :
            case 12 :
                // Moves wrap around the list: up from item 1 goes to the last item, and down from
                // the last goes to 1.
                if (canvas.menuIndex > 1) {
                    canvas.menuIndex = (byte)((canvas.menuIndex - 1));
                } else {
                    canvas.menuIndex = (byte)this.menuCount;
                }
                break;
            case 5 :
            case 9 :
                switch (canvas.menuIndex) {
                    case 1 : this.returnToGame(); break;
                    // Choice 2 opens the dialog from the menu, so the dialog later sees prevState
                    // 45.
                    case 2 : this.nextState = 47; break;
                    // Setting state to -1 stops all handling here while the canvas carries out
                    // pendingAction 2 or 4.
                    case 3 : this.state = -1; GameCanvas.pendingAction = 2; break;
                    case 4 : this.state = -1; GameCanvas.pendingAction = 4; break;
                }
                break;
            case 8 :
            case 18 :
                if (canvas.menuIndex < this.menuCount) {
                    canvas.menuIndex = (byte)((canvas.menuIndex + 1));
                } else {
                    canvas.menuIndex = 1;
                }
                break;
        }
    }

    /**
     * Entry for state 47: the dialog always starts on the first choice.
     */
    private void resetMenu() {
        canvas.menuIndex = 1;
    }

    private void doNothing() {
    }

    private void drawStartMenu(Graphics g) {
        g.setClip(0, 0, 176, 208);
        int cx = 88;
        int cy = 90;
        if (this.prevState == 45) {
            g.drawImage(canvas.menuImages[0], cx, cy, 3);
            g.setColor(16777215);
            g.drawString(Strings.topTitles[canvas.worldIndex - 1], 88, cy - 10, 17);
            // Color is menuIndex%2 times white: choice 1 draws the left label white and the right
            // one black, and choice 2 swaps them.
            g.setColor((canvas.menuIndex % 2) * 16777215);
            g.drawString(Strings.leftTitles[canvas.worldIndex - 1], cx - 45, cy + 5, 20);
            g.setColor((canvas.menuIndex - 1) % 2 * 16777215);
            g.drawString(Strings.rightTitles[canvas.worldIndex - 1], cx + 25, cy + 5, 20);
        } else {
            g.drawImage(canvas.menuImages[0], 88, 90, 3);
            g.setColor((canvas.menuIndex % 2) * 16777215);
            g.drawString(Strings.leftLabels[canvas.worldIndex - 1], cx - 45, cy - 5, 20);
            g.setColor((canvas.menuIndex - 1) % 2 * 16777215);
            g.drawString(Strings.rightLabels[canvas.worldIndex - 1], cx + 30, cy - 5, 17);
        }
    }

    private void drawMessage(Graphics g) {
        if (enabledPanels[this.mode - 1]) {
            canvas.drawBackground(g, 16030512);
            canvas.textBox.drawText(g, 16, 59, 3750201, -1, canvas.textFont, canvas.lineHeight, canvas.lineCount, canvas.textSpacing, canvas.textWrap, false, false);
            canvas.drawOverlay(g);
        }
    }

    private void handleOptionKey(int key) {
        switch (key) {
            case 4 :
            case 14 :
                canvas.menuIndex = 1;
                break;
            case 5 :
            case 9 :
                // From the pause menu, choice 1 ends play (mode 2 saves the current world first)
                // and choice 2 goes back to the menu.
                if (this.prevState == 45) {
                    if (canvas.menuIndex == 1) {
                        if (this.mode == 2) canvas.saveProgress(this.world);
                        GameCanvas.playing       = false;
                        GameCanvas.pendingAction = -4;
                    } else {
                        this.nextState = this.prevState;
                    }
                } else {
                    // After a solved mode-2 round with the next level pending, the next world is
                    // saved before either choice. Choice 1 then slides out (49) toward the pending
                    // state.
                    if (this.pendingState == 52 && this.mode == 2) canvas.saveProgress(this.world + 1);
                    if (canvas.menuIndex == 1) {
                        this.nextState = 49;
                    } else {
                        GameCanvas.playing       = false;
                        GameCanvas.pendingAction = -4;
                    }
                }
                break;
            case 6 :
            case 16 :
                canvas.menuIndex = 2;
                break;
        }
    }

    /**
     * Entry for state 48: clearing frameCounter gives animateIntro its 12 frames, and a new random
     * level is loaded.
     */
    private void retry() {
        this.frameCounter = 0;
        this.startRandomLevel();
    }

    private void animateIntro() {
        // The panel moves 10 pixels a frame for 12 frames, 120 pixels in all, and then play
        // resumes in 41 without an entry routine.
        if (this.frameCounter < 12) {
            this.panelY += 10;
            canvas.players[3].setPosition(88, this.panelY + 5);
        } else {
            if (canvas.soundLevel > 0) {
                GameCanvas.sound.setTrack(2);
                GameCanvas.sound.play(200);
            }
            this.state = this.nextState = 41;
        }
    }

    private void drawTitle(Graphics g) {
        g.setClip(0, 0, 176, 208);
        g.drawImage(canvas.menuImages[1], 88, 84, 17);
        canvas.textBox.drawText(g, 60, 89, 12566463, -1, 0, 6, 0, 5, 2, false, false);
    }

    /**
     * Entry for state 49: it starts animation player 3 at the panel and restarts the frame count
     * for animateOut.
     */
    private void beginSplash() {
        canvas.clearScreen();
        canvas.setScreen(3);
        this.frameCounter = 0;
        canvas.players[3].startAnimation(LevelData.STAGE_IDS[3], 1, 88, this.panelY + 5);
    }

    private void animateOut() {
        // Raises the panel 120 pixels over 12 frames, for example from 146 to 26, so the slide-in
        // that follows brings it back to 146.
        if (this.frameCounter < 12) {
            this.panelY -= 10;
            canvas.players[3].setPosition(88, this.panelY + 3);
        } else if (this.frameCounter == 12) {
            if (this.mode == 3) {
                if (!this.collectBonus()) {
                    canvas.bonusFailed = true;
                } else {
                    canvas.bonusFailed = false;
                }
                GameCanvas.pendingAction = 6;
            } else if (this.mode == 5) {
                GameCanvas.pendingAction = -4;
            } else {
                this.nextState = this.pendingState;
            }
        }
    }

    /**
     * Entry for state 52: it picks and loads the next level by mode and starts player 4 for the
     * slide-in.
     */
    private void advanceLevel() {
        this.frameCounter = 0;
        this.startNextLevel();
        canvas.players[4].startAnimation(LevelData.STAGE_IDS[4], 1, 88, this.panelY + 5);
    }

    private void animateNext() {
        if (this.frameCounter < 12) {
            this.panelY += 10;
            canvas.players[4].setPosition(88, this.panelY + 5);
        } else {
            if (canvas.soundLevel > 0) {
                GameCanvas.sound.setTrack(2);
                GameCanvas.sound.play(200);
            }
            this.state = this.nextState = 41;
        }
    }

    // A piece cell fits where its value and the board value add up to 6.
    private boolean canPlace() {
        // Indexes assume row+rows and col+cols fit the grid, which clampPiece keeps true after
        // rotations. Example: board 4 with piece cell 2 passes; cell 3 would sum to 7 and fails.
        for (int r = 0; r < this.pieces[this.selected].rows; r++) {
            for (int c = 0; c < this.pieces[this.selected].cols; c++) {
                // A piece cell may not cover an empty board cell.
                if (this.pieces[this.selected].cells[r][c] != 0 && this.board[this.pieces[this.selected].row + r][this.pieces[this.selected].col + c] == 0) return false;
                if (this.board[this.pieces[this.selected].row + r][this.pieces[this.selected].col + c] > 1 && this.pieces[this.selected].cells[r][c] != 0 && this.pieces[this.selected].cells[r][c] + this.board[this.pieces[this.selected].row + r][this.pieces[this.selected].col + c] != 6) return false;
                // A cell that already reached 6 cannot be covered again.
                if (this.pieces[this.selected].cells[r][c] != 0 && this.placedBoard[this.pieces[this.selected].row + r][this.pieces[this.selected].col + c] == 6) return false;
                // Where another piece already changed the cell, the new cell must complete it to
                // exactly 6.
                if (this.board[this.pieces[this.selected].row + r][this.pieces[this.selected].col + c] != this.placedBoard[this.pieces[this.selected].row + r][this.pieces[this.selected].col + c] && this.pieces[this.selected].cells[r][c] != 0 && this.pieces[this.selected].cells[r][c] + this.placedBoard[this.pieces[this.selected].row + r][this.pieces[this.selected].col + c] != 6) return false;
            }
        }
        return true;
    }

    private boolean canCombine() {
        // Mode 4 rule on an empty board: no cell may cover a 5, and where a cell is already
        // nonzero, the sum must be exactly 5.
        for (int r = 0; r < this.pieces[this.selected].rows; r++) {
            for (int c = 0; c < this.pieces[this.selected].cols; c++) {
                if (this.pieces[this.selected].cells[r][c] != 0 && this.placedBoard[this.pieces[this.selected].row + r][this.pieces[this.selected].col + c] == 5) return false;
                if (this.placedBoard[this.pieces[this.selected].row + r][this.pieces[this.selected].col + c] != 0 && this.pieces[this.selected].cells[r][c] != 0 && this.pieces[this.selected].cells[r][c] + this.placedBoard[this.pieces[this.selected].row + r][this.pieces[this.selected].col + c] != 5) return false;
            }
        }
        return true;
    }

    private void removePiece(int index) {
        for (int r = 0; r < this.pieces[index].rows; r++) {
            for (int c = 0; c < this.pieces[index].cols; c++) {
                // The 6 is checked before subtracting, so matchedCount drops once for each matched
                // cell this piece covered, the reverse of commitPiece; row and col must still be
                // where the piece was committed.
                if (this.placedBoard[this.pieces[index].row + r][this.pieces[index].col + c] == 6 && this.pieces[index].cells[r][c] != 0) {
                    this.matchedCount--;
                }
                this.placedBoard[this.pieces[index].row + r][this.pieces[index].col + c] -= this.pieces[index].cells[r][c];
            }
        }
    }

    private void commitPiece() {
        for (int r = 0; r < this.pieces[this.selected].rows; r++) {
            for (int c = 0; c < this.pieces[this.selected].cols; c++) {
                // The 6 is checked after adding, so only cells completed by a nonzero piece cell
                // count as matched.
                this.placedBoard[this.pieces[this.selected].row + r][this.pieces[this.selected].col + c] += this.pieces[this.selected].cells[r][c];
                if (this.placedBoard[this.pieces[this.selected].row + r][this.pieces[this.selected].col + c] == 6 && this.pieces[this.selected].cells[r][c] != 0) {
                    this.matchedCount++;
                }
            }
        }
    }

    private void drawSelector(Graphics g) {
        g.setClip(this.pieceHintX[this.selected], 156, 7, 10);
        g.drawImage(canvas.icons[1], this.pieceHintX[this.selected], 156, 20);
    }

    public void setWorld(int world) {
        this.world = world;
    }

    private boolean collectBonus() {
        // Counts only in a world whose state is 1 and only once per level, tracked in levelFlags.
        if (canvas.worldStates[this.world - 1] == 1 && canvas.levelFlags[this.level - 1] != 1) {
            canvas.levelFlags[this.level - 1] = 1;
            canvas.bonusCount++;
            // Every tenth bonus closes this world (state 2), opens the next one below world 10,
            // clears the flags and returns true; any other bonus saves the score and returns
            // false.
            if (canvas.bonusCount % 10 == 0) {
                canvas.worldStates[this.world - 1] = 2;
                if (this.world < 10) canvas.worldStates[this.world] = 1;
                canvas.levelFlags = new byte[10];
                return true;
            } else {
                canvas.saveScore();
            }
        }
        return false;
    }

    private void drawHud(Graphics g) {
        TextRenderer.drawText(g, Strings.hudTitles[canvas.worldIndex - 1], 142, 1, 17, 16691712, 0);
        // In mode 2, under 30 seconds left, the clock box grows and shrinks by one pixel on
        // alternate frames.
        if (this.mode == 2 && this.elapsed < 30) {
            canvas.drawBox(g, -(this.frameCounter % 2) + 125, -(this.frameCounter % 2) + 14,
                            35 + (this.frameCounter % 2) * 2, 7 + (this.frameCounter % 2) * 2, 8158591, 16711680);
        } else {
            canvas.drawBox(g, 125, 14, 35, 7, 8158591, 0);
        }
        g.drawImage(canvas.icons[2], 8, this.panelY, 20);
        g.drawImage(canvas.icons[3], 157, this.panelY, 20);
        g.setColor(11927538);
        // nextInt can be negative, so the offsets range from -1 to 1 and from -2 to 2, which makes
        // the two lines jitter.
        int noise = (GameCanvas.random.nextInt() % 2);
        g.drawLine(19, this.panelY + 5 + noise, 156, this.panelY + 5 + noise);
        int noise2 = (GameCanvas.random.nextInt() % 3);
        g.drawLine(19, this.panelY + 5 + noise2, 156, this.panelY + 5 + noise2);
        drawClock(g);
        g.setClip(0, 0, 176, 208);
        if (this.mode != 4) {
            if (this.mode != 2) {
                TextRenderer.drawText(g, Strings.bottomLabels[canvas.worldIndex - 1], 20, 1, 20, 16691712, 0);
                canvas.drawBox(g, 18, 14, 35, 7, 8158591, 0);
            }
            if (this.mode != 1 && this.mode != 4) {
                TextRenderer.drawText(g, this.mode == 2 ? Strings.modeLabelsAlt[canvas.worldIndex - 1] : Strings.modeLabels[canvas.worldIndex - 1], 88, 1, 17, 16691712, 0);
                canvas.drawBox(g, 69, 14, 38, 7, 8158591, 0);
            }
            canvas.drawBox(g, 68, 195, 50, 12, 10478662, 0);
            this.drawWorldNumber(g);
            // Mode 2 shows an animated icon and hudValue in the left box; other modes show world
            // and level there.
            if (this.mode == 2) {
                canvas.drawBox(g, 18, 14, 35, 7, 16159378, 0);
                g.setClip(30, 4, 7, 7);
                g.drawImage(canvas.hintIcons[1], 30 - (this.frameCounter % 2) * 7, 4, 20);
                this.drawTiledImage(g, canvas.digits, 47, 15, this.hudValue, 5, 5, 0);
            } else {
                this.drawLevelNumber(g);
            }
        }
        // The middle box shows the bonus count in mode 3 and the score in mode 2.
        if (this.mode == 3) {
            g.setClip(69, 14, 38, 7);
            g.drawImage(canvas.hudImages[4], 96, 15, 20);
            this.drawTiledImage(g, canvas.digits, 93, 15, canvas.bonusCount, 5, 5, 1);
        } else if (this.mode == 2) {
            this.drawNumber(g, this.bestScore, 102, 15);
        }
    }

    private void drawClock(Graphics g) {
        g.setColor(16777215);
        // Two single white pixels form the colon between minutes and seconds.
        g.fillRect(142, 15, 1, 1);
        g.fillRect(142, 18, 1, 1);
        this.drawTiledImage(g, canvas.digits, 155, 15, this.elapsed % 60, 5, 5, 1);
        // Adds a leading zero to single-digit values; for example, elapsed 75 shows 01:15.
        if (this.elapsed % 60 < 10) this.drawTiledImage(g, canvas.digits, 150, 15, 0, 5, 5, 1);
        if (this.elapsed / 60 < 10) this.drawTiledImage(g, canvas.digits, 136, 15, 0, 5, 5, 1);
        this.drawTiledImage(g, canvas.digits, 141, 15, this.elapsed / 60, 5, 5, 1);
    }

    private void drawWorldNumber(Graphics g) {
        g.setColor(0);
        g.drawString(Strings.bottomLabels[canvas.worldIndex - 1], 88, 195, 17);
        g.drawString(String.valueOf(this.world), 105, 196, 20);
    }

    private void drawLevelNumber(Graphics g) {
        g.setClip(18, 14, 35, 7);
        g.setColor(16777215);
        // A short white line between the two numbers separates world and level.
        g.drawLine(33, 17, 37, 17);
        this.drawTiledImage(g, canvas.digits, 32, 15, this.world, 5, 5, 1);
        this.drawTiledImage(g, canvas.digits, 48, 15, this.level, 5, 5, 1);
    }

    private void drawNumber(Graphics g, int value, int x, int y) {
        this.drawTiledImage(g, canvas.digits, x, y, value, 5, 5, 1);
    }

    // Draws value right-aligned at x, one digit at a time, clipped out of a digit strip image.
    public void drawTiledImage(Graphics g, Image img, int x, int y, int value, int digitW, int digitH, int alignOffset) {
        int divisor = 1;
        // Zero gets its own case because the loop below would draw nothing for it; negative values
        // also fail the loop test, so nothing is drawn for them.
        if (value == 0) {
            g.setClip(x - digitW, y, digitW, digitH);
            g.drawImage(img, x - digitW, y - alignOffset * digitH, 20);
            return;
        }
        int offset = 0;
        while (value / divisor > 0) {
            g.setClip(x - (offset + 1) * digitW, y, digitW, digitH);
            // The strip is shifted left by digit*digitW so that digit shows through the clip, and
            // alignOffset picks the strip row. For example, 305 draws 5, then 0, then 3, each one
            // digitW further left.
            g.drawImage(img, x - (offset + 1) * digitW - value / divisor % 10 * digitW, y - alignOffset * digitH, 20);
            divisor *= 10;
            offset++;
        }
    }
}
