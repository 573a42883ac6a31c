import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class RulesTest extends GameDriver {

	// Puts a target figure on the board of the level in play.
	void setBoard(byte[][] board) throws Exception {
		byte[][] placed = new byte[22][25];
		int target = 0;
		for (int r = 0; r < 22; r++) {
			System.arraycopy(board[r], 0, placed[r], 0, 25);
			for (int c = 0; c < 25; c++) {
				target += board[r][c] != 0 ? 1 : 0;
			}
		}
		set(game(), "board", board);
		set(game(), "placedBoard", placed);
		set(game(), "solvedCells", Integer.valueOf(0));
		PuzzleScreen.solvedTarget = target;
	}

	// Adds the cells a piece of kind and variant covers at col, row to a target figure.
	static byte[][] figure(byte[][] board, int kind, int variant, int col, int row) {
		TangramPiece piece = new TangramPiece(kind, col, row);
		piece.variant = variant;
		piece.update();
		for (int r = 0; r < piece.rows; r++) {
			for (int c = 0; c < piece.cols; c++) {
				int v = piece.cells[r][c];
				if (v != 0) {
					board[row + r][col + c] = (byte) (v == 5 || board[row + r][col + c] != 0 ? 1 : 6 - v);
				}
			}
		}
		return board;
	}

	int solved() throws Exception {
		return ((Integer) get(game(), "solvedCells")).intValue();
	}

	// A small triangle (slot 4, kind 6) at 8, 6 covers (6,9) 1, (6,10) 2, (7,8) 1, (7,9) 5,
	// (7,10) 5, (7,11) 2. Slot 2 holds the other small triangle (kind 7).
	@Test
	public void dropChecksOnTheTargetFigure() throws Exception {
		toMainMenu();
		chooseMode(3);
		toPlay();
		byte[][] board = figure(new byte[22][25], 6, 1, 8, 6);
		board[7][11] = 0;
		setBoard(board);
		place(4, 1, 8, 6);
		assertEquals("outside the figure", 1, piece(4).state);
		press(STAR);
		board = figure(new byte[22][25], 6, 1, 8, 6);
		board[6][9] = 4;
		setBoard(board);
		place(4, 1, 8, 6);
		assertEquals("wrong half", 1, piece(4).state);
		press(STAR);
		setBoard(figure(new byte[22][25], 6, 1, 8, 6));
		place(4, 1, 8, 6);
		assertEquals(2, piece(4).state);
		assertEquals(6, solved());
		place(2, 1, 8, 6);
		assertEquals("full cells", 1, piece(2).state);
		press(STAR);
		press(RIGHT, 2);
		press(FIRE);
		assertEquals(1, piece(4).state);
		assertEquals(0, solved());
		assertEquals(0, ((Integer) get(game(), "placedCount")).intValue());
		press(STAR);
		setBoard(figure(figure(new byte[22][25], 6, 1, 8, 6), 7, 1, 10, 5));
		place(4, 1, 8, 6);
		place(2, 1, 10, 5);
		assertEquals("second half that does not complete the cell", 1, piece(2).state);
	}

	// Creation mode: a cell takes pieces only up to a whole cell, from two halves that make it.
	@Test
	public void creationModeDropsSumToFiveAndNeverFinish() throws Exception {
		toMainMenu();
		chooseMode(4);
		toPlay();
		place(4, 1, 8, 6);
		assertEquals(2, piece(4).state);
		place(2, 1, 8, 6);
		assertEquals(1, piece(2).state);
		press(STAR);
		place(2, 1, 10, 5);
		assertEquals(1, piece(2).state);
		press(STAR);
		place(2, 5, 10, 6);
		assertEquals(2, piece(2).state);
		press(POUND);
		placeAll(solve(new LevelLoader(null).load(1)));
		assertEquals(7, ((Integer) get(game(), "placedCount")).intValue());
		frames(2);
		assertEquals(41, game().currentState);
	}

	// Seven pieces down do not finish a level while a cell of the figure is left over.
	@Test
	public void levelEndsOnlyWhenEveryCellMatches() throws Exception {
		toMainMenu();
		chooseMode(3);
		toPlay();
		byte[][] board = (byte[][]) get(game(), "board");
		int[][] moves = solve(board);
		board[0][0] = 1;
		setBoard(board);
		for (int i = 0; i < 7; i++) {
			place(i, moves[i][0], moves[i][1], moves[i][2]);
			assertEquals(2, piece(i).state);
		}
		frames(2);
		assertEquals(41, game().currentState);
	}

	// Key 3 turns a held piece up, key 1 down; the variant wraps at its kind's count.
	@Test
	public void variantsWrapPerKind() throws Exception {
		toMainMenu();
		chooseMode(4);
		toPlay();
		int[] slots = { 0, 5, 3 };
		int[] counts = { 8, 4, 2 };
		for (int i = 0; i < 3; i++) {
			press(RIGHT, (slots[i] - ((Integer) get(game(), "selectedPiece")).intValue() + 7) % 7);
			press(FIRE);
			press('1');
			assertEquals(counts[i], piece(slots[i]).variant);
			press('3');
			assertEquals(1, piece(slots[i]).variant);
			press('3', counts[i] - 1);
			assertEquals(counts[i], piece(slots[i]).variant);
			press(STAR);
		}
	}

	// A held piece moves one cell a press, keeps moving while the key is held, and stays on the
	// 25 x 22 board, also when turned at its edge.
	@Test
	public void heldPieceStaysOnTheBoard() throws Exception {
		toMainMenu();
		chooseMode(4);
		toPlay();
		press(FIRE);
		TangramPiece piece = piece(0);
		canvas.keyPressed(RIGHT);
		frames(8);
		assertTrue(piece.col > 10);
		canvas.keyReleased(RIGHT);
		frame();
		int col = piece.col;
		frames(5);
		assertEquals(col, piece.col);
		press(RIGHT, 30);
		press(DOWN, 30);
		assertEquals(25, piece.col + piece.cols);
		assertEquals(22, piece.row + piece.rows);
		press('3');
		assertTrue(piece.col + piece.cols <= 25);
		assertEquals(22, piece.row + piece.rows);
		press(LEFT, 30);
		press(UP, 30);
		assertEquals(0, piece.col);
		assertEquals(0, piece.row);
	}

	// Time challenge: seconds left x 5 x world are added to the score carried from the saved game.
	@Test
	public void timeBonusCountsSecondsLeftTimesFiveTimesTheWorld() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(3);
		out.writeInt(100);
		new RecordStore().save("tangram", 3, bytes.toByteArray());
		toMainMenu();
		press(DOWN);
		press(FIRE);
		toPlay();
		assertEquals(3, game().levelGroup);
		solveLevel();
		assertEquals(47, game().currentState);
		assertEquals(100 + ((Integer) get(game(), "timeLeft")).intValue() * 5 * 3, game().score);
	}

	// Arcade: the tenth level counted in a world closes it and opens the next, saved in record 4;
	// the score is rebuilt from the flags read back from record 4.
	@Test
	public void tenthLevelOpensTheNextWorld() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(0);
		for (int i = 0; i < 10; i++) {
			out.writeByte(i == 0 ? 1 : 0);
			out.writeByte(i < 9 ? 1 : 0);
		}
		new RecordStore().save("tangram", 4, bytes.toByteArray());
		toMainMenu();
		assertEquals(9, canvas.score);
		chooseMode(1);
		press(FIRE);
		press(LEFT);
		press(FIRE);
		toPlay();
		solveLevel();
		press(FIRE);
		until(6, 40);
		assertFalse(canvas.choosingLevel);
		assertEquals(10, canvas.score);
		assertEquals(2, canvas.worldState[0]);
		assertEquals(1, canvas.worldState[1]);
		assertEquals(0, canvas.levelDone[8]);
		byte[] saved = new RecordStore().load("tangram", 4);
		assertEquals(2, saved[4]);
		assertEquals(1, saved[6]);
	}

	// Each of the 200 levels loads, and the seven pieces fill its figure.
	@Test
	public void everyLevelCanBeSolved() throws Exception {
		boot();
		LevelLoader loader = new LevelLoader(null);
		for (int n = 1; n <= 200; n++) {
			assertNotNull("level " + n, solve(loader.load(n)));
			assertTrue(loader.sceneFound);
		}
	}
}
