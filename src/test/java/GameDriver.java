import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet once in MicroEmulator's headless device, stops its own frame loop, and drives
 * fresh canvases frame by frame: each frame runs what TangramCanvas.run runs, painting into an
 * off-screen image.
 */
abstract class GameDriver {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
	static final int STAR = 42, POUND = 35;
	private static MIDlet midlet;
	private static Display display;
	TangramCanvas canvas;
	private Image screen;

	static synchronized void boot() throws Exception {
		if (midlet != null) {
			return;
		}
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "Main" });
		for (int i = 0; i < 100 && !(display != null && display.getCurrent() instanceof TangramCanvas); i++) {
			Thread.sleep(50);
			midlet = MIDletBridge.getCurrentMIDlet();
			display = midlet == null ? null : Display.getDisplay(midlet);
		}
		((TangramCanvas) display.getCurrent()).stopLoop();
		Thread.sleep(300);
	}

	// Each test starts with no records.
	@Before
	public void clearRecords() throws Exception {
		boot();
		try {
			javax.microedition.rms.RecordStore.deleteRecordStore("tangram");
		} catch (Exception none) {
		}
	}

	// A new canvas as Main makes it: logo first.
	TangramCanvas start() throws Exception {
		boot();
		screen = Image.createImage(240, 320);
		canvas = new TangramCanvas((Main) midlet, display);
		return canvas;
	}

	void frame() {
		canvas.processKeys();
		canvas.exitState();
		canvas.initState();
		canvas.updateState();
		canvas.paint(screen.getGraphics());
	}

	void frames(int n) {
		for (int i = 0; i < n; i++) {
			frame();
		}
	}

	// A key pressed and released between two frames.
	void press(int keyCode) {
		canvas.keyPressed(keyCode);
		canvas.keyReleased(keyCode);
		frame();
	}

	void press(int keyCode, int times) {
		for (int i = 0; i < times; i++) {
			press(keyCode);
		}
	}

	// Runs frames until the canvas is in state, failing after max frames.
	void until(int state, int max) {
		for (int i = 0; i < max && TangramCanvas.state != state; i++) {
			frame();
		}
		org.junit.Assert.assertEquals(state, TangramCanvas.state);
	}

	// From the logo to the main menu, answering the sound prompt with yes.
	void toMainMenu() throws Exception {
		start();
		until(9, 60);
		press(FIRE);
		until(8, 3);
		press(FIRE);
		until(-4, 3);
		frames(8);
	}

	PuzzleScreen game() {
		return TangramCanvas.game;
	}

	static Object get(Object owner, String name) throws Exception {
		java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	static void set(Object owner, String name, Object value) throws Exception {
		java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(owner, value);
	}

	TangramPiece piece(int slot) throws Exception {
		return ((TangramPiece[]) get(game(), "pieces"))[slot];
	}

	// From the main menu: the mode menu's entry (1 arcade, 2 time challenge, 3 random, 4 creation).
	void chooseMode(int entry) {
		press(FIRE);
		until(5, 10);
		frames(6);
		press(DOWN, entry - 1);
		press(FIRE);
	}

	// From play through the pause menu's main menu entry, answered yes, to the main menu.
	void quitToMainMenu() {
		press(LEFT_SOFT);
		press(DOWN, game().gameMode % 2 == 1 ? 2 : 1);
		press(FIRE);
		press(FIRE);
		until(-4, 3);
		frames(8);
	}

	// Loads the level and closes the mode's intro panel.
	void toPlay() {
		until(-5, 10);
		press(FIRE);
	}

	static int variants(int kind) {
		return kind == 3 ? 4 : kind == 5 ? 2 : 8;
	}

	// Takes the piece of a tray slot, turns it to variant, moves it to col, row and drops it.
	void place(int slot, int variant, int col, int row) throws Exception {
		int selected = ((Integer) get(game(), "selectedPiece")).intValue();
		press(RIGHT, (slot - selected + 7) % 7);
		press(FIRE);
		int variants = variants(piece(slot).kind);
		press('3', (variant - piece(slot).variant + variants) % variants);
		press(LEFT, 25);
		press(UP, 22);
		press(RIGHT, col);
		press(DOWN, row);
		press(FIRE);
		frame();
	}

	// Places the seven tray pieces as moves give them ({variant, col, row} per slot).
	void placeAll(int[][] moves) throws Exception {
		for (int i = 0; i < 7; i++) {
			place(i, moves[i][0], moves[i][1], moves[i][2]);
		}
	}

	void solveLevel() throws Exception {
		placeAll(solve((byte[][]) get(game(), "board")));
	}

	// The tray slots' kinds, as PuzzleScreen lays them out.
	static final int[] KINDS = { 1, 4, 7, 5, 6, 3, 2 };

	// {variant, col, row} for each tray slot so that the seven pieces fill the board's figure.
	static int[][] solve(byte[][] board) {
		int[][] moves = new int[7][];
		return search(board, new byte[22][25], moves) ? moves : null;
	}

	// Covers the first cell of the figure still open with each piece left, in each variant and
	// each of its cells.
	private static boolean search(byte[][] board, byte[][] sum, int[][] moves) {
		int open = -1;
		for (int i = 0; i < 22 * 25 && open < 0; i++) {
			int b = board[i / 25][i % 25];
			if (b != 0 && sum[i / 25][i % 25] != (b == 1 ? 5 : 6 - b)) {
				open = i;
			}
		}
		if (open < 0) {
			return java.util.Arrays.asList(moves).indexOf(null) < 0;
		}
		for (int slot = 0; slot < 7; slot++) {
			if (moves[slot] != null) {
				continue;
			}
			TangramPiece piece = new TangramPiece(KINDS[slot], 0, 0);
			for (int v = 1; v <= variants(piece.kind); v++) {
				piece.variant = v;
				piece.update();
				for (int cell = 0; cell < piece.rows * piece.cols; cell++) {
					int row = open / 25 - cell / piece.cols;
					int col = open % 25 - cell % piece.cols;
					if (piece.cells[cell / piece.cols][cell % piece.cols] != 0 && row >= 0 && col >= 0
							&& row + piece.rows <= 22 && col + piece.cols <= 25 && fits(board, sum, piece, col, row)) {
						add(sum, piece, col, row, 1);
						moves[slot] = new int[] { v, col, row };
						if (search(board, sum, moves)) {
							return true;
						}
						moves[slot] = null;
						add(sum, piece, col, row, -1);
					}
				}
			}
		}
		return false;
	}

	private static boolean fits(byte[][] board, byte[][] sum, TangramPiece piece, int col, int row) {
		for (int r = 0; r < piece.rows; r++) {
			for (int c = 0; c < piece.cols; c++) {
				int v = piece.cells[r][c];
				int b = board[row + r][col + c];
				int s = sum[row + r][col + c];
				if (v != 0 && (b == 0 || (b > 1 && (v + b != 6 || s != 0)) || (b == 1 && s != 0 && s + v != 5))) {
					return false;
				}
			}
		}
		return true;
	}

	private static void add(byte[][] sum, TangramPiece piece, int col, int row, int sign) {
		for (int r = 0; r < piece.rows; r++) {
			for (int c = 0; c < piece.cols; c++) {
				sum[row + r][col + c] += sign * piece.cells[r][c];
			}
		}
	}
}
