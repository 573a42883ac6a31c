/*
 * Runs the tangram play screen as a small state machine: enterState runs an entry step when
 * nextState differs from currentState, updateState runs the per-frame step of currentState, paint
 * draws it, and handleKey and handleRelease route input by currentState. During play (41) the
 * player takes one of seven pieces from the tray, moves and turns it, and drops it; the drop is
 * checked against board, the level's target cells, and then added into placedBoard, where each
 * covered cell that sums to 6 counts toward solvedCells. A level is done when all seven pieces are
 * placed and solvedCells equals solvedTarget. From play the screen passes through the pause menu
 * (45), a two-choice dialog (47) and a closing footer slide (49), then loads a level behind the
 * closed footer (48 or 52) and slides it open back into 41. Mode 4 skips the target checks and
 * never completes, and the screen is left by setting TangramCanvas.nextState.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All state is per instance except paused, solvedTarget, centerX, centerY, levelsPerGroup and
 * slideFrames, which are static and so shared by every PuzzleScreen.
 */
public final class PuzzleScreen {

    TangramCanvas canvas;
    LevelLoader loader;
    public int hintCount;
    /**
     * previousState is the state that was left when enterState last changed state. While
     * currentState is 47, paintDialog and handleDialogKey read it to tell a dialog opened from the
     * pause menu (45) from the others.
     */
    protected int previousState;
    /**
     * The requested state. It takes effect only at the next enterState, so setting it in a key
     * handler or frame step changes nothing until then.
     */
    protected int nextState;
    protected int currentState;
    /**
     * Where the game goes after the dialog and the closing slide: updateClosingSlide copies it
     * into nextState, and handleDialogKey checks it for 52 to save progress in mode 2.
     */
    private int returnState;
    private Image buffer;
    private Graphics bufferGraphics;
    /**
     * Target shape of the current level, boardRows x boardCols (22 x 25). Cell codes run 0 to 5: 0
     * empty, 1 a full square and 2 to 5 the four half-square triangles that drawBoardCells draws.
     */
    private byte[][] board;
    /**
     * Begins as a row-by-row copy of board (all zero in mode 4), and the cells of each dropped
     * piece are added onto it. A covered cell that reaches 6 is counted in solvedCells, and
     * removePiece subtracts the same values again.
     */
    private byte[][] placedBoard;
    /**
     * Index 0 to 6 into pieces and into the per-slot tray arrays. Left and right wrap it with (n +
     * 7) % 7.
     */
    private int selectedPiece;
    /**
     * menuItems and menuCount are filled by initPauseMenu from one of two GameText tables and read
     * by paintPauseMenu and the up and down wrap in handlePauseMenuKey.
     */
    private String[] menuItems;
    private int menuCount;
    private byte unused;

    private final byte typeA;
    private final byte typeB;
    private final byte typeC;

    /**
     * Set by pausePlay when the pause menu opens, cleared by resumePlay and resetVars. While it is
     * set, updateState skips updatePlay, so neither the clock nor a pending drop advances.
     */
    private static boolean paused = false;
    private int levelNumber;
    public int levelGroup;
    /**
     * 1 to 4, used directly as modeShown[gameMode - 1]. Mode 2 counts time down and scores, mode 3
     * records finished levels, and mode 4 places pieces freely with no target.
     */
    public int gameMode;    //游戏模式
    /**
     * A level id is (levelGroup - 1) * levelsPerGroup + levelNumber, so group 3, level 5 loads id
     * 45.
     */
    private static int levelsPerGroup = 20;

    private TangramPiece[] pieces;
    private final int pieceTotal;

    /**
     * 0 while the arrow keys move the tray selection, 1 while they drive the selected piece.
     * Picking up sets it to 1; a drop, key 20 and key 21 set it back to 0.
     */
    private int holding;
    /**
     * Set by the drop key only when canPlace or canPlaceFree approved the spot. updatePlay applies
     * the drop and clears it, so a drop lands on the next play frame.
     */
    private boolean placeRequested;
    /**
     * Pieces currently on the board. Reaching 7 is half of the completion check; picking a placed
     * piece up again lowers it.
     */
    private int placedCount;
    /**
     * Never assigned in this class. updatePlay compares solvedCells with it after each drop.
     */
    public static int solvedTarget;
    /**
     * Covered cells that currently sum to 6 in placedBoard. placePiece and removePiece keep it in
     * step with placedBoard.
     */
    private int solvedCells;

    private boolean levelComplete;
    public int score;
    /**
     * Seconds shown as minutes and seconds. Mode 2 counts down from the group's limit; the other
     * modes count up and stop at 5999, which paintTime shows as 99:59 (5999 / 60 = 99, 5999 % 60 =
     * 59).
     */
    private int timeLeft;
    public int levelTime;

    /**
     * Time of the last one-second tick. resetVars and resumePlay restart it so a fresh level or
     * the time spent in the pause menu does not count as elapsed.
     */
    private long lastTickTime;

    /**
     * Set when the mode 2 clock reaches zero. It stops play keys, draws the time-up image and,
     * after 3 s, opens the dialog with returnState 48.
     */
    private boolean timedOut;
    private int menuPulse;
    public static final int boardCols = 25;
    public static final int boardRows = 22;
    public static final int gridStep = 8;
    public static final int gridPad = 6;

    private int[][] pieceOrigins;
    private int[] pieceWidths;
    private int[] columnX;
    /**
     * Eight (dx, dy) steps around a small circle, indexed by frameCounter % 8, that wobble the
     * icon of the selected tray slot.
     */
    private byte[][] nudgeOffsets;
    /**
     * Kind of the piece in each tray slot. Slot 1 holds kind 4, for example, and its tile images
     * come from tileImages[3].
     */
    private int[] pieceKinds;

    public static final int stateNone = 0;
    public static final int stateOne = 1;
    public static final int stateTwo = 2;

    private int frameCounter;
    private int moveCount;

    public final int indexA;
    public final int indexB;
    public final int indexC;
    private Vector unusedList;
    public static final int widthPx = 152;
    public static final int heightPx = 132;
    public static int centerX = 120;
    public static int centerY = 88;

    private int spareI;
    /**
     * Top y of the footer bar. At 230 the board clip is 230 - 63 = 167 px tall; the slides move it
     * by 13 px a frame to close or open the board.
     */
    private int footerY;
    /**
     * Number of frames a footer slide lasts. It must agree with the 13 px step in the three slide
     * methods so footerY returns to 230.
     */
    private static int slideFrames = 15;
    public int[][] grid;
    public int[] colors;

    /**
     * Shown in the mode 2 HUD. resetVars copies it from canvas.highScores[0].
     */
    private int bestScore;
    /**
     * One flag per mode, true while that mode's description page is still showing. Only the
     * constructor sets them true and only the confirm key in handlePlayKey clears them, so each
     * mode shows its page once per PuzzleScreen. While a flag is set, updatePlay does nothing.
     */
    private boolean[] modeShown;

    /**
     * The tray arrays are per piece slot: icon position, icon width, cursor x and piece kind.
     * nextState starts at 41 and both state fields at -1, so the first enterState runs startRound.
     */
    public PuzzleScreen(TangramCanvas canvas) {
        this.typeA = 1;
        this.typeB = 2;
        this.typeC = 3;
        this.pieceTotal = 7;
        this.placeRequested = false;

        // 各拼块图标的左、上位置
        this.pieceOrigins = new int[][]{{9, 260}, {56, 260}, {75, 265}, {105, 265}, {134, 265}, {148, 265}, {192, 260}};

        // 各图标的横宽
        this.pieceWidths = new int[]{40, 30, 20, 20, 20, 40, 40};

        // x of the tray cursor under each slot, read by paintTrayCursor.
        this.columnX = new int[]{29, 58, 83, 112, 140, 167, 204};

        this.nudgeOffsets = new byte[][]{{-2, 0}, {-1, -1}, {0, -2}, {1, -1}, {2, 0}, {1, 1}, {0, 2}, {-1, 1}};

        // 种类 1-7
        this.pieceKinds = new int[]{1, 4, 7, 5, 6, 3, 2};

        this.indexA = 0;
        this.indexB = 1;
        this.indexC = 2;

        this.colors = new int[]{16594432, 16599836, 16604209, 16609096, 16612956, 16617587};

        this.modeShown = new boolean[]{true, true, true, true};

        this.canvas = canvas;
        this.previousState = -1;
        this.currentState = -1;
        this.nextState = 41;
        this.buffer = Image.createImage(240, 320);
        this.bufferGraphics = this.buffer.getGraphics();
        this.pieces = new TangramPiece[7];

        // Each slot gets a fresh piece of kind pieceKinds[i] with the arguments (8, 6). Keys 20
        // and 21 rebuild a slot with the same call to return a piece to the tray.
        int i = 0;
        while (i < 7) {
            this.pieces[i] = new TangramPiece(this.pieceKinds[i], 8, 6);
            ++i;
        }

        this.unusedList = new Vector();
        // The loader gets this screen, and loadLevel reads each level's board from it.
        this.loader = new LevelLoader(this);
    }

    public void releaseBuffer()
    {
        buffer = null;
    }

    /**
     * Runs the entry step of nextState once, and only when it differs from the current state, then
     * records the previous state. Code that must force a re-entry sets currentState to -1 first.
     */
    public void enterState() {
        if (this.nextState == this.currentState) {
            return;
        }

        // Only the entry step of the new state runs here. The per-frame work of that state starts
        // at the next updateState.
        switch (this.nextState) {
            case 40:
                this.idleState();
                break;
            case 41:
                // startRound sets currentState to 0, so after this switch previousState reads 0.
                this.startRound();
                break;
            case 45:
                this.initPauseMenu();
                break;
            case 47:
                this.resetMenuIndex();
                break;
            case 48:
                this.restartLevel();
                break;
            case 49:
                this.initClosingSlide();
                break;
            case 50:
                this.initEnding();
                break;
            case 51:
                this.initExit();
                break;
            case 52:
                this.initNextLevel();
            default:
                break;
        }

        // This pair runs after the entry step, so previousState ends up as the state being left,
        // except after startRound, which has already set currentState to 0.
        this.previousState = this.currentState;
        this.currentState = this.nextState;
    }

    /**
     * Per-frame step. frameCounter is advanced before the state step runs, so a step that reset it
     * to 0 on entry first sees 1. Steps that set nextState only request a change for the next
     * enterState.
     */
    public void updateState() {
        ++this.frameCounter;

        // Wraps the frame counter so it never overflows. Animations use it only modulo small
        // numbers or against slideFrames.
        if (this.frameCounter > 65534) {
            this.frameCounter = 0;
        }

        switch (this.currentState) {
            case 40:
                this.goToPlay();
                break;
            case 41:
                // While the pause flag is set, the play step is skipped whole, so neither the
                // clock nor a pending drop moves on.
                if (paused) {
                    break;
                }

                this.updatePlay();
                break;
            case 45:
                this.pulseMenuOption();
                break;
            case 47:
                this.tickNone();
                break;
            case 48:
                this.updateRestartOpening();
                break;
            case 49:
                this.updateClosingSlide();
                break;
            case 50:
                this.requestEnding();
                break;
            case 51:
                this.exitToMenu();
                break;
            case 52:
                this.updateNextLevelOpening();
            default:
                break;
        }
    }

    /**
     * Draws by currentState. The play states and the states built on top of them (45, 47, 48, 49
     * and 52) share paintPlayField; the pause menu or the dialog is drawn over it, and the time-up
     * image comes before either so they cover it.
     */
    public void paint(Graphics graphics) {
        switch (this.currentState) {
            case 40:
                this.paintBlack(graphics);
                break;
            case 41:
            case 45:
            case 47:
            case 48:
            case 49:
            case 52:
                this.paintPlayField(graphics);
                if (this.timedOut) {
                    this.paintTimeUp(graphics);
                }

                if (this.currentState == 45) {
                    this.paintPauseMenu(graphics);
                    break;
                }

                if (this.currentState == 47) {
                    this.paintDialog(graphics);
                    break;
                }

                break;
            case 50:
                this.paintEnding(graphics);
                break;
            case 51:
                this.paintExit(graphics);
            default:
                break;
        }
    }

    /**
     * Only states 41, 45, 47, 50 and 51 react to keys, so input is ignored during the slide states
     * 48, 49 and 52.
     */
    public void handleKey(int key) {
        switch (this.currentState) {
            case 41:
                this.handlePlayKey(key);
                break;
            case 45:
                this.handlePauseMenuKey(key);
                break;
            case 47:
                this.handleDialogKey(key);
                break;
            case 50:
                this.handleEndingKey(key);
                break;
            case 51:
                this.handleExitKey(key);
            default:
                break;
        }
    }

    /**
     * A release during play stops the selected piece's movement through act(0), the same call key
     * 10 makes before pausing.
     */
    public void handleRelease(int key) {
        switch (this.currentState) {
            case 41:
                this.stopPieceMove();
                break;
            case 45:
                this.handlePauseMenuRelease(key);
                break;
            case 50:
                this.handleEndingRelease(key);
                break;
            case 51:
                this.handleExitRelease(key);
            default:
                break;
        }
    }

    /**
     * Entry of state 41, which resets the round. The score survives only when canvas.active
     * is set. gameMode must be 1 to 4, because gameMode - 1 indexes modeShown and the title table.
     */
    public void startRound()
    {
        this.canvas.showSoftKey(3);
        this.previousState = 0;
        this.currentState = 0;
        this.frameCounter = 0;
        this.footerY = 230;
        this.resetVars();

        if (!this.canvas.active) {
            this.score = 0;
        }

        // While this mode's description is pending, the canvas text box is sized and given the
        // mode's text. drawOverlay draws it until handlePlayKey clears the flag.
        if (this.modeShown[this.gameMode - 1]) {
            this.canvas.slideY = 100;
            this.canvas.cursor = 0;
            this.canvas.target = 1;
            this.canvas.moveCount = 0;
            this.canvas.maxMoves = 5;
            this.canvas.moveMode = 2;
            this.canvas.textBox.setSize(208, 90);
            this.canvas.textBox.setText(GameText.MODE_DESCRIPTIONS[this.gameMode - 1]);
        }
    }

    /**
     * Only mode 2 counts down, from GameConfig.LEVEL_TIME_LIMITS by group, so levelGroup must be 1
     * to 10. The other modes count up from 0. The tick clock restarts so the first second is full.
     */
    private void resetVars() {
        this.selectedPiece = 0;
        this.holding = 0;
        System.out.println("init variable putNum == 0");
        this.placedCount = 0;
        paused = false;
        this.moveCount = 0;
        this.levelComplete = false;
        if (this.gameMode == 2) {
            this.levelTime = GameConfig.LEVEL_TIME_LIMITS[this.levelGroup - 1];
            this.timeLeft = this.levelTime;
            this.bestScore = this.canvas.highScores[0];
        } else {
            this.timeLeft = 0;
        }

        this.lastTickTime = System.currentTimeMillis();
    }

    /**
     * Picks a random background, puts all seven pieces back in state 0 and builds both boards. In
     * mode 4 both boards stay all zero and n is not used. Otherwise the level id is (levelGroup -
     * 1) * 20 + n, and placedBoard starts as a copy of board, so the values of dropped pieces add
     * onto the target's own codes.
     */
    public void loadLevel(int n) {
        // 背景图 back9 - back18
        this.canvas.backImages[8] =
                TangramCanvas.images.load("back" +
                        (Math.abs(TangramCanvas.random.nextInt()) % 10 + 9));

        int j;
        for (j = 0; j < 7; ++j) {
            this.pieces[j].setState(0);
        }

        // A new array every load, so nothing from the previous level remains on the board.
        placedBoard = new byte[boardRows][boardCols];

        if (this.gameMode == 4) {
            this.board = new byte[boardRows][boardCols];
        } else {
            this.levelNumber = n;    //关卡编号
            this.board = this.loader.load((this.levelGroup - 1) * levelsPerGroup + this.levelNumber);
            this.solvedCells = 0;

            for (j = 0; j < boardRows; ++j) {
                // Copied one row at a time because a two-dimensional array is an array of row
                // arrays. Copying the outer array would share the rows between board and
                // placedBoard.
                System.arraycopy(this.board[j], 0, this.placedBoard[j], 0, boardCols);
            }
        }
    }

    /**
     * Starts effect n at the selected piece's screen position: the board origin (32, 63) plus 7 px
     * per cell of col + dx and row + dy. With col 4, dx 1, row 2 and dy 0 this gives (67, 77).
     * Index 0 is used on pick-up, 1 on drop and 2 on a turn.
     */
    private void startEffect(int n) {
        this.canvas.effects[n].startAnimation(GameConfig.SMALL_INDEX_SEQUENCE[n], 1,
                (pieces[selectedPiece].dx + pieces[selectedPiece].col) * 7 + 32,
                (pieces[selectedPiece].dy + pieces[selectedPiece].row) * 7 + 63);
    }

    /**
     * Chooses the next level by mode. Mode 1 draws 1 to 200 and splits it into group and number:
     * 47 gives group (46 / 20) + 1 = 3 and number 46 % 20 + 1 = 7. Mode 2 moves up one group, to
     * at most 10, and draws a number. Mode 3 steps to the next number and wraps 20 to 1. Mode 4
     * keeps both.
     */
    private void loadNextLevel() {
        System.out.println("game pass ========= " + gameMode);

        if (gameMode == 1) {
            levelNumber = Math.abs(TangramCanvas.random.nextInt()) % 200 + 1;
            levelGroup = (levelNumber - 1) / 20 + 1;
            levelNumber = (levelNumber - 1) % 20 + 1;  //标准,随机
        } else if (gameMode == 2) {
            if (levelGroup < 10) {
                levelGroup++;
            }
            levelNumber = Math.abs(TangramCanvas.random.nextInt()) % 20 + 1;
        } else if (gameMode == 3) {
            levelNumber = levelNumber % 20 + 1;   //挑战
        }

        // Must follow the group change, because in mode 2 resetVars reads the time limit of
        // levelGroup.
        this.resetVars();

        this.loadLevel(this.levelNumber);
    }

    /**
     * Loads a random level 1 to 20 of the current group, which is the entry step of the restart
     * state 48.
     */
    private void startRandomLevel() {
        this.resetVars();
        this.loadLevel(Math.abs(TangramCanvas.random.nextInt()) % 20 + 1);
    }

    /**
     * Play frame: waits while the mode page shows, then handles the time-up pause, the one-second
     * clock, a pending drop and the completion check, in that order.
     */
    private void updatePlay() {
        if (modeShown[gameMode - 1]) {
            return;
        }

        // After time runs out the field stays frozen for 3 s, measured from the last tick. The
        // dialog then opens with returnState 48, so confirming restarts in the same group.
        if (timedOut) {
            if (System.currentTimeMillis() - lastTickTime > 3000L) {
                timedOut = false;
                this.returnState = 48;
                this.nextState = 47;
            }
            return;
        }

        // At most one second is counted per frame, and the reference time moves to now after each
        // count.
        if (System.currentTimeMillis() - lastTickTime > 1000L) {   //时间计数

            if (gameMode != 2) {
                if (timeLeft < 5999) {
                    timeLeft++;
                }
            } else if (timeLeft > 0) {
                timeLeft--;
            } else {  //时间耗尽
                // The clock reached zero. Sound pauses and timedOut sends the following frames
                // into the branch above.
                TangramCanvas.sound.pause();
                timedOut = true;
            }
            lastTickTime = System.currentTimeMillis();
        }

        // The drop is applied here, not in the key handler, after canPlace or canPlaceFree has
        // approved it.
        if (placeRequested) {
            placePiece();
            pieces[selectedPiece].setState(2);
            holding = 0;
            ++placedCount;
            placeRequested = false;
            startEffect(1);
            // Free mode returns before the completion check, so a round in mode 4 never completes.
            if (gameMode == 4) {
                return;
            }

            // Completion needs all seven pieces down and exactly solvedTarget covered cells at 6.
            // Count alone is not enough, since pieces can sit on wrong target cells.
            if (placedCount == 7 && solvedCells == solvedTarget) {  //拼图完成
                levelComplete = true;

                if (gameMode == 2) {
                    // Remaining seconds times 5 per group. 40 s left in group 3 adds 40 * 15 =
                    // 600.
                    score += timeLeft * (5 * levelGroup);
                    // Clearing group 10 leaves this screen through the canvas. nextState depends
                    // on what canvas.insertHighScore returns.
                    if (levelGroup == 10) {
                        if (canvas.insertHighScore()) {
                            TangramCanvas.nextState = 10;
                        } else {
                            TangramCanvas.nextState = 7;
                        }
                    } else {
                        returnState = 52;
                        nextState = 47;
                    }
                } else {
                    returnState = 52;
                    nextState = 47;
                }

                if (canvas.soundSetting > 0) {
                    TangramCanvas.sound.play(0, 1);
                }
            }
        }
    }

    /**
     * Draws the background, then the board cells clipped above the footer, then the frame image,
     * HUD, tray icons, placed pieces, the moving piece, effects, the tray cursor and the mode
     * page. Later items cover earlier ones.
     */
    public void paintPlayField(Graphics graphics)
    {
        graphics.drawImage(this.canvas.backImages[8], 0, 0, 20);
        // The clip height follows footerY, so the footer slides cover and uncover the board and
        // the pieces on it.
        graphics.setClip(32, 63, 175, this.footerY - 63);
        this.drawBoardCells(graphics);
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(this.canvas.backImages[7], 10, 30, 20);
        graphics.setColor(13421772);
        this.paintHud(graphics);

        int i;
        for (i = 0; i < 7; ++i) {
            // Each tray icon is clipped to its own slot, pieceWidths[i] wide and 40 px tall.
            graphics.setClip(this.pieceOrigins[i][0], this.pieceOrigins[i][1], this.pieceWidths[i], 40);

            if (this.pieces[i].state == 0) {
                if (this.holding == 0 && i == this.selectedPiece) {
                    graphics.setClip(this.pieceOrigins[i][0] + this.nudgeOffsets[this.frameCounter % 8][0], this.pieceOrigins[i][1] + this.nudgeOffsets[this.frameCounter % 8][1], this.pieceWidths[i], 40);
                    graphics.drawImage(this.canvas.backImages[i], this.pieceOrigins[i][0] + this.nudgeOffsets[this.frameCounter % 8][0], this.pieceOrigins[i][1] + this.nudgeOffsets[this.frameCounter % 8][1], 20);
                } else {
                    graphics.drawImage(this.canvas.backImages[i], this.pieceOrigins[i][0], this.pieceOrigins[i][1], 20);
                }
            } else {
                // For a piece out of the tray, the image is drawn one slot width further left, so
                // the clip shows the image's next slot-width of columns instead of the first.
                graphics.drawImage(this.canvas.backImages[i], this.pieceOrigins[i][0] - this.pieceWidths[i], this.pieceOrigins[i][1], 20);
            }
        }

        graphics.setClip(32, 63, 175, this.footerY - 63);
        // i now holds the index of the piece in state 1, the one being moved, or -1 if none. If
        // several were in state 1, the last one wins.
        i = -1;

        int j;
        for (j = 0; j < 7; ++j) {
            if (this.pieces[j].state == 2) {
                // Tile images are indexed by kind - 1 and variant - 1, so kind must be 1 to 7 and
                // variant must start at 1.
                graphics.drawImage(this.canvas.tileImages[this.pieces[j].kind - 1][this.pieces[j].variant - 1], 32 + this.pieces[j].col * 7, 63 + this.pieces[j].row * 7, 20);
            } else if (this.pieces[j].state == 1) {
                i = j;
            }
        }

        if (i != -1) {
            // continueMove is called from paint, so the held piece moves one step per painted
            // frame.
            this.pieces[i].continueMove();
            // The moving piece is drawn 1 px right and 1 px up from its cell so it stands out from
            // placed ones.
            graphics.drawImage(this.canvas.tileImages[this.pieces[i].kind - 1][this.pieces[i].variant - 1], 32 + this.pieces[i].col * 7 + 1, 63 + this.pieces[i].row * 7 - 1, 20);
        }

        this.paintEffects(graphics);
        this.paintTrayCursor(graphics);
        this.drawOverlay(graphics);
    }

    /**
     * Updates and draws each of the five canvas effects whose state is not 0. An exception in one
     * effect is caught and printed, so the others and the rest of the frame still draw.
     */
    private void paintEffects(Graphics graphics) {
        for (int i = 0; i < 5; ++i) {
            if (this.canvas.effects[i].state != 0) {
                try {
                    this.canvas.effects[i].update();
                    this.canvas.effects[i].draw(graphics, 0, 0);
                } catch (Exception ex) {
                    System.out.println("tangramEffect err!");
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Each cell is a 7 px square at (32 + c * 7, 63 + r * 7). Code 1 fills it, and codes 2 to 5
     * fill the triangle at the top-left, top-right, bottom-left and bottom-right corner. Cell (2,
     * 3), for example, spans x 53 to 60 and y 77 to 84.
     */
    private void drawBoardCells(Graphics graphics) {
        graphics.setColor(0);

        for (int r = 0; r < boardRows; r++) {
            for (int c = 0; c < boardCols; c++) {
                switch (this.board[r][c]) {
                    case 0:
                        break;
                    case 1:
                        graphics.fillRect(32 + c * 7, 63 + r * 7, 7, 7);
                        break;
                    case 2:
                        graphics.fillTriangle(32 + c * 7, 63 + r * 7,
                                32 + (c + 1) * 7, 63 + r * 7,
                                32 + c * 7, 63 + (r + 1) * 7);
                        break;
                    case 3:
                        graphics.fillTriangle(32 + c * 7, 63 + r * 7,
                                32 + (c + 1) * 7, 63 + r * 7,
                                32 + (c + 1) * 7, 63 + (r + 1) * 7);
                        break;
                    case 4:
                        graphics.fillTriangle(32 + c * 7, 63 + r * 7,
                                32 + c * 7, 63 + (r + 1) * 7,
                                32 + (c + 1) * 7, 63 + (r + 1) * 7);
                        break;
                    case 5:
                        graphics.fillTriangle(32 + (c + 1) * 7, 63 + r * 7,
                                32 + (c + 1) * 7, 63 + (r + 1) * 7,
                                32 + c * 7, 63 + (r + 1) * 7);
                }
            }
        }
    }

    private void drawRule(Graphics graphics, int n, int x1, int y1, int x2, int y2)
    {
        graphics.drawLine(x1, y1, x2, y2);
    }

    /**
     * Lets the selected piece take its new variant and then keeps it on the board. update runs
     * with dx and dy folded into col and row, and they are taken out afterwards, so only update
     * sees the combined position. The bounds checks use cols and rows as they are after update:
     * col 20 with cols 7 passes 25 by 2 and becomes 18.
     */
    private void clampSelected()
    {
        pieces[selectedPiece].col += pieces[selectedPiece].dx;
        pieces[selectedPiece].row += pieces[selectedPiece].dy;
        pieces[selectedPiece].update();
        pieces[selectedPiece].col -= pieces[selectedPiece].dx;
        pieces[selectedPiece].row -= pieces[selectedPiece].dy;

        if (pieces[selectedPiece].col + pieces[selectedPiece].cols > boardCols) {
            pieces[selectedPiece].col -= (pieces[selectedPiece].col + pieces[selectedPiece].cols - boardCols);
        } else if (pieces[selectedPiece].col < 0) {
            pieces[selectedPiece].col = 0;
        }

        if (pieces[selectedPiece].row + pieces[selectedPiece].rows > boardRows) {
            pieces[selectedPiece].row -= (pieces[selectedPiece].row + pieces[selectedPiece].rows - boardRows);
        } else if (pieces[selectedPiece].row < 0) {
            pieces[selectedPiece].row = 0;
        }
    }

    /**
     * Play keys. Nothing reacts after time-up or completion, except in free mode. While the mode
     * page shows, keys 8 and 2 page the text and 5 or 10 dismisses it.
     */
    private void handlePlayKey(int key) {
        if ((timedOut || levelComplete) && gameMode != 4) {
            return;
        }

        if (modeShown[gameMode - 1]) {
            if (key == 8) {
                canvas.onPageKey(key);
            } else if (key == 2) {
                canvas.onPageKey(key);
            } else if (key == 5 || key == 10) {
                modeShown[gameMode - 1] = false;
            }

            return;
        }

        // Each action answers to two key codes, such as 2 and 12 for up. Up and down act only on a
        // held piece.
        switch (key) {
            case 2:
            case 12:   //上
                if (holding == 1) {
                    this.pieces[this.selectedPiece].act(2);
                }
                break;
            case 4:
            case 14:   //左
            {
                // With nothing held this moves the tray selection: from slot 0 it gives (-1 + 7) %
                // 7 = 6.
                if (holding == 0) {
                    selectedPiece--;//上一个
                    selectedPiece = (this.selectedPiece + 7) % 7;
                } else {
                    pieces[selectedPiece].act(4);
                }
            }
            break;
            case 5:
            case 15: {
                // The drop is only checked here. The board changes in the next play frame through
                // placeRequested.
                if (holding != 0) { //放下
                    if (gameMode != 4) {
                        placeRequested = canPlace();
                    } else {
                        placeRequested = canPlaceFree();
                    }
                } else { //选取
                    // A tray piece starts from (8, 6). A placed piece is first taken out of
                    // placedBoard while it still has its placed row and col, and placedCount drops
                    // so completion needs it back.
                    if (this.pieces[this.selectedPiece].state == 0) { //无位置
                        this.pieces[this.selectedPiece].moveTo(8,6);
                    } else if (this.pieces[this.selectedPiece].state == 2) { //在拼图区域
                        removePiece(this.selectedPiece);
                        placedCount--;
                        this.startEffect(0);
                    }
                    pieces[this.selectedPiece].setState(1);
                    this.holding = 1;
                }
                break;
            }
            case 6:
            case 16: {
                if (holding == 0) {
                    this.selectedPiece++;
                    this.selectedPiece = (this.selectedPiece + 7) % 7;
                } else {
                    this.pieces[this.selectedPiece].act(6);
                }
                break;
            }
            case 8:
            case 18:
            {
                if (this.holding == 1) {   //手持物
                    pieces[this.selectedPiece].act(8);
                }
                break;
            }
            // Stops the piece's motion and requests the pause menu. frameCounter restarts for the
            // menu.
            case 10: {
                pieces[this.selectedPiece].act(0);
                frameCounter = 0;
                nextState = 45;
                break;
            }
            // Turns the held piece back one variant and wraps below 1 to the kind's count: 8 for
            // kinds 1, 2, 4, 6 and 7, 4 for kind 3 and 2 for kind 5. Kind 3 at variant 1 goes to 0
            // and then 4.
            case 11:  //减变形
            {
                if (pieces[this.selectedPiece].state == 1) {  //只对选中的
                    --this.pieces[this.selectedPiece].variant;
                    switch (this.pieces[this.selectedPiece].kind) {
                        case 1:
                        case 2:       //  1-8
                        {
                            if (this.pieces[this.selectedPiece].variant < 1) {
                                this.pieces[this.selectedPiece].variant = 8;
                            }
                            break;
                        }
                        case 3: {  //1-4
                            if (this.pieces[this.selectedPiece].variant < 1) {
                                this.pieces[this.selectedPiece].variant = 4;
                            }
                            break;
                        }
                        case 4: //1-8
                        {
                            if (this.pieces[this.selectedPiece].variant < 1) {
                                this.pieces[selectedPiece].variant = 8;
                            }
                            break;
                        }
                        case 5: {  //1-2
                            if (this.pieces[this.selectedPiece].variant < 1) {
                                this.pieces[this.selectedPiece].variant = 2;
                            }
                            break;
                        }
                        case 6:  //1-8
                        {
                            if (this.pieces[this.selectedPiece].variant < 1) {
                                this.pieces[this.selectedPiece].variant = 8;
                            }
                            break;
                        }
                        case 7: {
                            if (this.pieces[this.selectedPiece].variant < 1) {
                                this.pieces[this.selectedPiece].variant = 8;
                            }
                            break;
                        }
                    }

                    this.clampSelected();
                    startEffect(2);
                }
                break;
            }
            // Turns forward with variant % count + 1, so 8 of 8 becomes 1 and 2 of 2 becomes 1.
            // The counts must match the decrement case above and the tile image arrays.
            case 13: {  //加变形
                if (pieces[selectedPiece].state == 1) {
                    switch (this.pieces[this.selectedPiece].kind) {
                        case 1:
                        case 2:
                        {
                            this.pieces[this.selectedPiece].variant = this.pieces[this.selectedPiece].variant % 8 + 1;
                            break;
                        }
                        case 3: {
                            this.pieces[this.selectedPiece].variant = this.pieces[this.selectedPiece].variant % 4 + 1;
                            break;
                        }
                        case 4: {
                            this.pieces[this.selectedPiece].variant = this.pieces[this.selectedPiece].variant % 8 + 1;
                            break;
                        }
                        case 5: {
                            this.pieces[this.selectedPiece].variant = this.pieces[this.selectedPiece].variant % 2 + 1;
                            break;
                        }
                        case 6:  //1-8
                        {
                            this.pieces[this.selectedPiece].variant = this.pieces[this.selectedPiece].variant % 8 + 1;
                            break;
                        }
                        case 7: {
                            this.pieces[this.selectedPiece].variant = this.pieces[this.selectedPiece].variant % 8 + 1;
                            break;
                        }
                    }

                    this.clampSelected();
                    startEffect(2);
                }
                break;
            }
            // Sends the held piece back to the tray as a new piece. It was taken out of
            // placedBoard when picked up, so there is nothing to undo there.
            case 20: {
                if (pieces[selectedPiece].state == 1) {
                    pieces[selectedPiece] = new TangramPiece(this.pieceKinds[this.selectedPiece], 8, 6);
                    this.holding = 0;
                }
                break;
            }
            case 21:    // 重置所有方块
            {
                // Placed pieces are taken out of placedBoard before they are replaced, which keeps
                // solvedCells consistent.
                for (int i = 0; i < 7; ++i) {
                    if (pieces[i].state == 2) {
                        removePiece(i);
                        startEffect(0);
                    }
                    pieces[i] = new TangramPiece(this.pieceKinds[i], 8, 6);
                }
                this.holding = 0;
                this.placedCount = 0;
                break;
            }
        }
    }

    /**
     * Called on key release during play and halts whatever act direction the selected piece was
     * given.
     */
    public void stopPieceMove()
    {
        pieces[selectedPiece].act(0);
    }

    private void pausePlay()
    {
        paused = true;
    }

    /**
     * Each frame in the pause menu steps menuPulse through 0, 1, 2, 0 and so on, which pulses
     * the highlighted box.
     */
    private void pulseMenuOption()
    {
        if (this.menuPulse != 2) {
            ++this.menuPulse;
        } else {
            this.menuPulse = 0;
        }
    }

    /**
     * Entry of the pause menu. Odd modes get PAUSE_MENU_ITEMS and even modes get
     * IN_GAME_MENU_ITEMS. selection is 1-based.
     */
    private void initPauseMenu()
    {
        this.pausePlay();

        // Sound is paused only when enabled; resumePlay restarts it under the same test.
        if (this.canvas.soundSetting > 0) {
            TangramCanvas.sound.pause();
        }
        this.canvas.hideSoftKeys();
        this.canvas.showSoftKey(1);
        this.canvas.showSoftKey(2);
        this.menuPulse = 0;
        this.canvas.selection = 1;
        if (this.gameMode % 2 == 1) {
            this.menuCount = GameText.PAUSE_MENU_ITEMS.length;
            this.menuItems = GameText.PAUSE_MENU_ITEMS;
        } else {
            this.menuCount = GameText.IN_GAME_MENU_ITEMS.length;
            this.menuItems = GameText.IN_GAME_MENU_ITEMS;
        }

        this.frameCounter = 0;
        this.canvas.slideY = 100;
    }

    /**
     * The local centerX (80) shadows the static field and is used as the top y of the band.
     * Entries are 20 px apart, starting with the clip at y 105.
     */
    private void paintPauseMenu(Graphics graphics) {
        int centerX = 80;
        this.paintBand(graphics, centerX, 150);
        graphics.drawImage(this.canvas.uiImages[0], 72, centerX + 15, 20);

        for (int i = 0; i < this.menuCount; ++i) {
            graphics.setClip(75, centerX + 25 + i * 20, 100, 18);

            int textStyle;
            if (this.canvas.selection == i + 1) {
                textStyle = 0;
                // The selected entry's box grows by menuPulse on every side.
                this.canvas.drawBox(graphics, 78 - this.menuPulse, centerX + 29 + i * 20 - this.menuPulse, 90 + this.menuPulse * 2, 9 + this.menuPulse * 2, 4504318, 16777215);
                graphics.drawRect(77 - this.menuPulse, centerX + 27 + i * 20 - this.menuPulse, 92 + this.menuPulse * 2, 9 + this.menuPulse * 2 + 3);
            } else {
                textStyle = 1;
                this.canvas.drawBox(graphics, 78, centerX + 29 + i * 20, 90, 9, 0, 10329760);
                graphics.drawRect(77, centerX + 27 + i * 20, 92, 12);
            }

            // Centres by an estimated 5 px per character: an 8-character item gives ((240 - 40) >>
            // 1) - 3 = 97. The shift binds after the subtraction.
            this.canvas.drawText(graphics, this.menuItems[i], (240 - this.menuItems[i].length() * 5 >> 1) - 3, centerX + 31 + i * 20, textStyle);
        }
    }

    /**
     * Draws a full-width band from y down, height px tall, with 4 px and 3 px edges and a
     * black line inside each.
     */
    private void paintBand(Graphics graphics, int y, int height) {
        graphics.setClip(0, y, 240, height);
        graphics.setColor(4213338);
        graphics.fillRect(0, y, 240, 4);
        graphics.fillRect(0, y + height - 4, 240, 3);
        graphics.setColor(0);
        graphics.drawLine(0, y + 4, 240, y + 4);
        graphics.drawLine(0, y + height - 5, 240, y + height - 5);
        graphics.setColor(16691712);
        graphics.fillRect(0, y + 5, 240, height - 9);
    }

    /**
     * Sets all three state fields to 41 at once, so the next enterState sees no change and does
     * not run startRound. The level and the pieces are kept. Restarting the tick clock keeps the
     * menu time off the clock.
     */
    private void resumePlay()
    {
        this.canvas.hideSoftKeys();
        this.canvas.showSoftKey(3);
        paused = false;
        this.previousState = 41;
        this.currentState = 41;
        this.nextState = 41;
        this.lastTickTime = System.currentTimeMillis();

        if (this.canvas.soundSetting > 0) {
            TangramCanvas.sound.play(2, -1);
        }
    }

    /**
     * Up and down wrap between 1 and menuCount, and key 3 resumes. Before handing over to another
     * canvas state, currentState is set to -1 so a later enterState runs the state 41 entry
     * again.
     */
    private void handlePauseMenuKey(int n)
    {
        switch (n) {
            case 2:
            case 12: {
                if (this.canvas.selection > 1) {
                    --this.canvas.selection;
                } else {
                    this.canvas.selection = (byte) this.menuCount;
                }
                return;
            }
            case 3: {
                this.resumePlay();
                return;
            }
            case 5:
            case 10:
            case 15: {
                if (this.gameMode % 2 == 1) {
                    switch (this.canvas.selection) {
                        case 1: {
                            this.resumePlay();
                            return;
                        }
                        // The second odd-mode entry sends mode 1 through the closing slide to a
                        // new level (52) and mode 3 to canvas state 6.
                        case 2: {
                            if (this.gameMode == 1) {
                                this.returnState = 52;
                                this.nextState = 49;
                                return;
                            }

                            if (this.gameMode != 3) {
                                this.nextState = 47;
                                return;
                            }

                            TangramCanvas.nextState = 6;
                            return;
                        }
                        // Entry 3 opens the dialog with previousState 45, so it shows the exit
                        // question.
                        case 3: {
                            this.nextState = 47;
                            return;
                        }
                        case 4: {
                            this.currentState = -1;
                            TangramCanvas.nextState = 2;
                            return;
                        }
                        case 5: {
                            this.currentState = -1;
                            TangramCanvas.nextState = 4;
                            return;
                        }
                    }
                } else {
                    switch (this.canvas.selection) {
                        case 1: {
                            this.resumePlay();
                            return;
                        }
                        case 2: {
                            this.nextState = 47;
                            return;
                        }
                        case 3: {
                            this.currentState = -1;
                            TangramCanvas.nextState = 2;
                            return;
                        }
                        case 4: {
                            this.currentState = -1;
                            TangramCanvas.nextState = 4;
                            return;
                        }
                    }
                }
                return;
            }
            case 8:
            case 18: {
                if (this.canvas.selection < this.menuCount) {
                    ++this.canvas.selection;
                    return;
                }
                this.canvas.selection = 1;
                return;
            }
        }
    }

    private void handlePauseMenuRelease(int key)
    {
    }

    private void resetMenuIndex()
    {
        this.canvas.selection = 1;
    }

    private void tickNone()
    {
    }

    /**
     * Picks the dialog from previousState. The two labels always get opposite text styles:
     * selection 1 gives them 1 and 0, selection 2 gives 0 and 1.
     */
    private void paintDialog(Graphics graphics)
    {
        graphics.setClip(0, 0, 240, 320);
        int rectX = 120;
        int rectY = 118;

        if (previousState == 45) {
            graphics.drawImage(canvas.dialogImages[0], rectX, rectY, 3);
            canvas.drawText(graphics, "exit game{", rectX - 53, rectY - 10, 1);
            canvas.drawText(graphics, "yes", rectX - 45, rectY + 5, this.canvas.selection % 2);
            canvas.drawText(graphics, "no", rectX + 25, rectY + 5, (this.canvas.selection - 1) % 2);

        } else if (previousState == 48) {
            graphics.drawImage(canvas.dialogImages[1], 120, 118, 3);
            canvas.drawText(graphics, "continue", rectX - 45, rectY + 5, this.canvas.selection % 2);
            canvas.drawText(graphics, "quit", rectX + 25, rectY + 5, (this.canvas.selection - 1) % 2);

        } else {
            graphics.drawImage(canvas.dialogImages[0], 120, 118, 3);
            canvas.drawText(graphics, "continue", rectX - 45, rectY - 5, this.canvas.selection % 2);
            canvas.drawText(graphics, "quit", rectX + 25, rectY - 5, (this.canvas.selection - 1) % 2);
        }
    }

    private void drawOverlay(Graphics graphics)
    {
        if (this.modeShown[this.gameMode - 1]) {
            this.canvas.drawBand(graphics, 16030512);
            this.canvas.textBox.drawPage(graphics, 16, 110, 3750201, -1, this.canvas.cursor, this.canvas.target, this.canvas.moveCount, this.canvas.maxMoves, this.canvas.moveMode, false, false);
            this.canvas.drawHints(graphics);
        }
    }

    /**
     * Keys 4/14 and 6/16 pick choice 1 or 2 and confirm acts on it. Key 3 goes back only when the
     * dialog came from the pause menu.
     */
    private void handleDialogKey(int key)
    {
        switch (key) {
            case 3:
            {
                if (previousState == 45) {
                    nextState = previousState;
                }
                break;
            }
            case 4:
            case 14: {
                canvas.selection = 1;
                break;
            }
            case 5:
            case 10: {
                // From the pause menu, choice 1 leaves the game by canvas state -4, saving the
                // current group in mode 2; choice 2 returns to the menu.
                if (previousState == 45) {
                    if (canvas.selection == 1) {
                        if (gameMode == 2) {
                            canvas.saveLevel(levelGroup);
                        }
                        TangramCanvas.newGame = false;
                        TangramCanvas.nextState = -4;
                        return;
                    } else {
                        nextState = previousState;
                    }
                } else {
                    // After a completed mode 2 level, the group saved is levelGroup + 1, the group
                    // the next level will use once loadNextLevel raises it.
                    if (returnState == 52 && gameMode == 2) {
                        canvas.saveLevel(levelGroup + 1);
                    }

                    // Choice 1 runs the closing slide, which then goes to returnState (48 restart
                    // or 52 next level). Choice 2 leaves by canvas state -4.
                    if (this.canvas.selection == 1) {
                        nextState = 49;
                    } else {
                        TangramCanvas.newGame = false;
                        TangramCanvas.nextState = -4;
                    }
                }
                break;
            }
            case 6:
            case 16: {
                canvas.selection = 2;
                break;
            }
        }
    }

    /**
     * Entry of state 48. It loads a random level of the same group while the footer is closed.
     */
    private void restartLevel()
    {
        this.frameCounter = 0;
        this.startRandomLevel();
    }

    /**
     * Runs after restartLevel has loaded a level behind the closed footer. It lowers the footer 13
     * px per frame back to 230. It then sets both state fields to 41 directly, so enterState does
     * not rerun startRound and the new level is kept.
     */
    private void updateRestartOpening()
    {
        if (this.frameCounter == 1) {
        }

        if (this.frameCounter < slideFrames) {
            this.footerY += 13;
            this.canvas.effects[3].setPosition(120, this.footerY + 5);
        } else {
            if (this.canvas.soundSetting > 0) {
                TangramCanvas.sound.play(2, -1);
            }

            this.currentState = 41;
            this.nextState = 41;
        }
    }

    private void paintTimeUp(Graphics graphics)
    {
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(this.canvas.dialogImages[1], 120, 140, 17);
    }

    private void idleState()
    {
    }

    /**
     * State 40 requests play on its first frame, so the next enterState runs startRound.
     */
    private void goToPlay()
    {
        this.nextState = 41;
    }

    private void paintBlack(Graphics graphics)
    {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
    }

    /**
     * Entry of state 49. The play soft key stays up, and effect 3 starts at the footer and rides
     * it while it rises.
     */
    private void initClosingSlide()
    {
        this.canvas.hideSoftKeys();
        this.canvas.showSoftKey(3);
        this.frameCounter = 0;
        this.canvas.effects[3].startAnimation(GameConfig.SMALL_INDEX_SEQUENCE[3], 1, 120, this.footerY + 5);
    }

    /**
     * Per-frame step of state 49. frameCounter is reset on entry and incremented before this
     * runs, so the footer rises 13 px on each of frames 1 to 14 (230 becomes 48) and closes the
     * board clip. It moves on at frame 15. updateRestartOpening and updateNextLevelOpening lower
     * it by the same 14 x 13 = 182 px. The step size and slideFrames must match in all three so
     * that footerY returns to 230.
     */
    private void updateClosingSlide()
    {
        if (this.frameCounter < slideFrames) {
            this.footerY -= 13;
            this.canvas.effects[3].setPosition(120, this.footerY + 3);
        } else if (this.frameCounter == slideFrames) {
            // In mode 3 the closing slide ends the screen instead of following returnState.
            if (this.gameMode == 3) {

                // Mode 3 records the finished level and hands over to canvas state 6.
                // choosingLevel is true when this level did not close a group.
                if (!this.markLevelDone()) {
                    this.canvas.choosingLevel = true;
                } else {
                    this.canvas.choosingLevel = false;
                }
                TangramCanvas.nextState = 6;
                return;
            }

            this.nextState = this.returnState;
        }
    }

    /**
     * Entry of state 52. It loads the next level behind the closed footer and starts effect 4,
     * which follows the footer as it opens.
     */
    private void initNextLevel()
    {
        this.frameCounter = 0;
        this.loadNextLevel();
        this.canvas.effects[4].startAnimation(GameConfig.SMALL_INDEX_SEQUENCE[4], 1, 120, this.footerY + 5);
    }

    /**
     * Same opening slide as updateRestartOpening, for the level that initNextLevel loaded.
     */
    private void updateNextLevelOpening()
    {
        if (this.frameCounter < slideFrames) {
            this.footerY += 13;
            this.canvas.effects[4].setPosition(120, this.footerY + 5);
        } else {
            if (this.canvas.soundSetting > 0) {
                TangramCanvas.sound.play(2, -1);
            }

            this.currentState = 41;
            this.nextState = 41;
        }
    }

    private void handleSpareA(int n)
    {
    }

    private void handleSpareB(int n)
    {
    }

    private void initEnding()
    {
    }

    /**
     * State 50 moves straight on to 51, which hands control back to the canvas.
     */
    private void requestEnding()
    {
        this.nextState = 51;
    }

    private void paintEnding(Graphics graphics)
    {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
    }

    private void handleEndingKey(int n)
    {
    }

    private void handleEndingRelease(int n)
    {
    }

    private void initExit()
    {
    }

    /**
     * Runs every frame in state 51, setting canvas state 0 each time.
     */
    private void exitToMenu()
    {
        TangramCanvas.newGame = false;
        TangramCanvas.nextState = 0;
    }

    private void paintExit(Graphics graphics)
    {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
    }

    private void handleExitKey(int n)
    {
    }

    private void handleExitRelease(int n)
    {
    }

    /**
     * Checks every covered cell of the held piece against the target. The piece needs a target
     * cell under each of its cells. On a triangle target the piece cell plus the target must be 6.
     * A cell already at 6 is full. A cell already changed by another piece must reach 6 with this
     * one. For example, target 3, nothing placed and piece cell 3 pass, and the drop makes 6. The
     * piece must lie inside the 22 x 25 board, or the indexing throws.
     */
    private boolean canPlace()
    {
        for (int r = 0; r < pieces[selectedPiece].rows; r++) {
            for (int c = 0; c < pieces[selectedPiece].cols; c++) {
                if (this.pieces[this.selectedPiece].cells[r][c] != 0 && this.board[this.pieces[this.selectedPiece].row + r][this.pieces[this.selectedPiece].col + c] == 0) {
                    return false;
                }
                if (this.board[this.pieces[this.selectedPiece].row + r][this.pieces[this.selectedPiece].col + c] > 1 && this.pieces[this.selectedPiece].cells[r][c] != 0 && this.pieces[this.selectedPiece].cells[r][c] + this.board[this.pieces[this.selectedPiece].row + r][this.pieces[this.selectedPiece].col + c] != 6) {
                    return false;
                }
                if (this.pieces[this.selectedPiece].cells[r][c] != 0 && this.placedBoard[this.pieces[this.selectedPiece].row + r][this.pieces[this.selectedPiece].col + c] == 6) {
                    return false;
                }
                if (this.board[this.pieces[this.selectedPiece].row + r][this.pieces[this.selectedPiece].col + c] != this.placedBoard[this.pieces[this.selectedPiece].row + r][this.pieces[this.selectedPiece].col + c] && this.pieces[this.selectedPiece].cells[r][c] != 0 && this.pieces[this.selectedPiece].cells[r][c] + this.placedBoard[this.pieces[this.selectedPiece].row + r][this.pieces[this.selectedPiece].col + c] != 6) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Free-mode check on placedBoard alone: a cell at 5 is full, and a nonzero cell accepts a
     * piece only if the two values sum to 5. 2 with a piece cell 3 passes and makes 5, which then
     * blocks further pieces there.
     */
    private boolean canPlaceFree()
    {
        for (int r = 0; r < pieces[selectedPiece].rows; r++) {
            for (int c = 0; c < pieces[selectedPiece].cols; c++) {
                if (this.pieces[this.selectedPiece].cells[r][c] != 0 && this.placedBoard[this.pieces[this.selectedPiece].row + r][this.pieces[this.selectedPiece].col + c] == 5) {
                    return false;
                }
                if (this.placedBoard[this.pieces[this.selectedPiece].row + r][this.pieces[this.selectedPiece].col + c] != 0 && this.pieces[this.selectedPiece].cells[r][c] != 0 && this.pieces[this.selectedPiece].cells[r][c] + this.placedBoard[this.pieces[this.selectedPiece].row + r][this.pieces[this.selectedPiece].col + c] != 5) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Reverses placePiece for piece n by subtracting its cells from placedBoard. The test for 6
     * must come before the subtraction, so solvedCells drops by exactly what placePiece added.
     * Call this while the piece still has the row and col it was placed at.
     */
    private void removePiece(int n)
    {
        for (int r = 0; r < this.pieces[n].rows; r++) {
            for (int c = 0; c < this.pieces[n].cols; c++) {
                if (this.placedBoard[this.pieces[n].row + r][this.pieces[n].col + c] == 6 && this.pieces[n].cells[r][c] != 0) {
                    --this.solvedCells;
                }
                this.placedBoard[this.pieces[n].row + r][this.pieces[n].col + c] -= this.pieces[n].cells[r][c];
            }
        }
    }

    /**
     * Adds the held piece into placedBoard. Each covered cell that reaches exactly 6 adds one to
     * solvedCells, which the completion check compares with solvedTarget.
     */
    private void placePiece()
    {
        for (int r = 0; r < this.pieces[this.selectedPiece].rows; r++) {
            for (int c = 0; c < this.pieces[this.selectedPiece].cols; c++) {
                this.placedBoard[this.pieces[this.selectedPiece].row + r][this.pieces[this.selectedPiece].col + c] += this.pieces[this.selectedPiece].cells[r][c];
                if (this.placedBoard[this.pieces[this.selectedPiece].row + r][this.pieces[this.selectedPiece].col + c] == 6 && this.pieces[this.selectedPiece].cells[r][c] != 0) {
                    ++this.solvedCells;
                }
            }
        }
    }

    /**
     * Draws the cursor image in a 7 x 10 clip under the selected slot's columnX.
     */
    private void paintTrayCursor(Graphics graphics)
    {
        graphics.setClip(this.columnX[this.selectedPiece], 244, 7, 10);
        graphics.drawImage(this.canvas.uiImages[1], this.columnX[this.selectedPiece], 244, 20);
    }

    public void setLevelGroup(byte group) {
        this.levelGroup = group;
    }

    /**
     * Marks the current level done in an open group (worldState 1), the first time only, and
     * counts it in canvas.score. Every 10th count closes the group (value 2), opens the next group
     * up to group 10 and clears levelDone. Returns true only when a group was closed by this call.
     */
    private boolean markLevelDone()
    {
        if (this.canvas.worldState[this.levelGroup - 1] == 1 && this.canvas.levelDone[this.levelNumber - 1] != 1) {
            this.canvas.levelDone[this.levelNumber - 1] = 1;
            ++this.canvas.score;
            // Every tenth counted level closes the group: when canvas.score goes from 9 to 10, the
            // group is closed.
            if (this.canvas.score % 10 == 0) {
                this.canvas.worldState[this.levelGroup - 1] = 2;
                if (this.levelGroup < 10) {
                    this.canvas.worldState[this.levelGroup] = 1;
                }

                this.canvas.levelDone = new byte[10];
                this.canvas.saveLevelData();
                return true;
            }
            this.canvas.saveLevelData();
        }
        return false;
    }

    /**
     * Draws the image twice, x px apart, shifted up by frameCounter % x, so a strip of height x
     * loops. With x = 20 at frame 27 the copies sit at n1 - 7 and n1 + 13.
     */
    private void drawScrollingImage(Graphics graphics, Image image, int n, int n1, int x) {
        int y = n1 - this.frameCounter % x;
        graphics.drawImage(image, n, y, 20);
        graphics.drawImage(image, n, y + x, 20);
    }

    private void paintHud(Graphics graphics)
    {
        graphics.drawImage(this.canvas.uiImages[5], 188, 5, 20);
        if (this.gameMode == 2 && this.timeLeft < 30) {
            // Under 30 s in mode 2, odd frames grow the timer box by 1 px on every side, which
            // makes it flicker.
            this.canvas.drawBox(graphics, -(this.frameCounter % 2) + 185, -(this.frameCounter % 2) + 14, 35 + this.frameCounter % 2 * 2, 7 + this.frameCounter % 2 * 2, 8158591, 16711680);
        } else {
            this.canvas.drawBox(graphics, 185, 14, 35, 7, 8158591, 0);
        }
        graphics.drawImage(this.canvas.uiImages[2], 9, this.footerY, 20);
        graphics.drawImage(this.canvas.uiImages[3], 220, this.footerY, 20);
        graphics.setColor(11927538);
        // nextInt can be negative, so % 2 gives -1 to 1 and % 3 gives -2 to 2. The two footer
        // lines shake by that much each frame.
        int jitter = TangramCanvas.random.nextInt() % 2;
        graphics.drawLine(21, this.footerY + 5 + jitter, 220, this.footerY + 5 + jitter);
        jitter = TangramCanvas.random.nextInt() % 3;
        graphics.drawLine(21, this.footerY + 5 + jitter, 220, this.footerY + 5 + jitter);
        this.paintTime(graphics);
        graphics.setClip(0, 0, 240, 320);

        if (this.gameMode != 4) {
            if (this.gameMode == 2) {
                graphics.drawImage(this.canvas.uiImages[4], 12, 6, 20);
                this.canvas.drawBox(graphics, 18, 14, 35, 7, 16159378, 0);
            } else {
                graphics.drawImage(this.canvas.keyImages[3], 22, 6, 20);
                this.canvas.drawBox(graphics, 18, 14, 35, 7, 8158591, 0);
            }

            if (this.gameMode != 1) {
                // Mode 2 uses uiImages[6] and mode 3 uiImages[7], from 6 + gameMode / 3.
                graphics.drawImage(this.canvas.uiImages[6 + this.gameMode / 3], 120, 5, 17);
                this.canvas.drawBox(graphics, 101, 14, 38, 7, 8158591, 0);  //得分框
            }

            this.canvas.drawBox(graphics, 100, 300, 40, 7, 10478662, 0);
            graphics.drawImage(this.canvas.keyImages[3], 102, 301, 20);

            if (this.gameMode == 2) {
                graphics.setClip(10, 14, 7, 7);
                // The marker image is shifted by 0 or 7 px inside a 7 px clip, switching every 3
                // frames between two frames side by side.
                graphics.drawImage(canvas.uiImages[8], 10 - this.frameCounter / 3 % 2 * 7, 14, 20);
                this.drawNumberImage(graphics, this.canvas.numberImages, 47, 15, this.bestScore, 5, 5, 0);
            } else {
                this.paintLevelInfo(graphics);
            }
            paintGroupDigits(graphics);
        }

        if (this.gameMode == 3) {
            graphics.setClip(101, 14, 38, 7);
            graphics.drawImage(this.canvas.keyImages[4], 128, 15, 20);
            // Mode 3 shows canvas.score, the number of levels recorded by markLevelDone, and mode
            // 2 shows this round's score.
            this.drawNumberImage(graphics, this.canvas.numberImages, 125, 15, this.canvas.score, 5, 5, 1);
        } else if (this.gameMode == 2) {
            drawDigits(graphics, this.score, 134, 15);   //得分
        }
    }

    // 显示用时 分:秒
    private void paintTime(Graphics graphics)
    {
        int x = 198;
        graphics.setColor(16777215);
        graphics.fillRect(x + 6, 15, 1, 1);
        graphics.fillRect(x + 6, 18, 1, 1);
        // Seconds end at x + 19 and minutes at x + 5, with a zero drawn in front of any value
        // under 10. 125 s shows as 02 and 05, with the two dots at x + 6 between them.
        this.drawNumberImage(graphics, this.canvas.numberImages, x + 19, 15, this.timeLeft % 60, 5, 5, 1);
        if (this.timeLeft % 60 < 10) {
            this.drawNumberImage(graphics, this.canvas.numberImages, x + 14, 15, 0, 5, 5, 1);
        }
        if (this.timeLeft / 60 < 10) {
            this.drawNumberImage(graphics, this.canvas.numberImages, x, 15, 0, 5, 5, 1);
        }
        this.drawNumberImage(graphics, this.canvas.numberImages, x + 5, 15, this.timeLeft / 60, 5, 5, 1);
    }

    private void paintLevelInfo(Graphics graphics)
    {
        graphics.setClip(18, 14, 35, 7);
        graphics.setColor(16777215);
        graphics.drawLine(33, 17, 37, 17);
        // Shows group and level as two numbers with a short line between them.
        this.drawNumberImage(graphics, this.canvas.numberImages, 32, 15, this.levelGroup, 5, 5, 1);  //关卡
        this.drawNumberImage(graphics, this.canvas.numberImages, 48, 15, this.levelNumber, 5, 5, 1);
    }

    private void paintGroupDigits(Graphics graphics)
    {
        this.drawNumberImage(graphics, this.canvas.numberImages, 140, 301, this.levelGroup, 5, 5, 0);
    }

    private void drawDigits(Graphics graphics, int value, int x, int y) {
        this.drawNumberImage(graphics, this.canvas.numberImages, x, y, value, 5, 5, 1);
    }

    // 从右往左逐位绘制数字，数字图按位切片
    public void drawNumberImage(Graphics graphics, Image numberImage, int x, int y, int value, int digitWidth, int digitHeight, int row)
    {
        // Draws value right-aligned so its last digit ends at x. Each digit is digitWidth wide and
        // digitHeight tall, and row picks the row of the digit strip.
        int digit;
        int place = 1;

        // The loop below draws nothing for 0, so a single zero digit is drawn here. Negative
        // values also fail the loop test and draw nothing.
        if (value == 0) {
            graphics.setClip(x - digitWidth, y, digitWidth, digitHeight);
            graphics.drawImage(numberImage, x - digitWidth, y - row * digitHeight, 20);
            return;
        }

        for (digit = 0; value / place > 0; ++digit) {
            graphics.setClip(x - (digit + 1) * digitWidth, y, digitWidth, digitHeight);
            // Shifting the strip left by the digit value times digitWidth puts that digit's slice
            // inside the clip. For 305 with digitWidth = 5, the 5 lands at x-5, the 0 at x-10 and
            // the 3 at x-15.
            graphics.drawImage(numberImage, x - (digit + 1) * digitWidth - value / place % 10 * digitWidth, y - row * digitHeight, 20);
            place *= 10;
        }
    }
}
