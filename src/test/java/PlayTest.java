/*
 * Drives whole games through GameDriver's simulated key presses and frames, checking the mode
 * menu, arcade level select, play, won and timed-out levels, and the pause menu. Each test starts
 * from the logo with no records, reaches the main menu through toMainMenu, then reads
 * TangramCanvas's static state, the PuzzleScreen from game(), and private fields through
 * reflection. solve supplies placements that fill the loaded figure, so a level can be won without
 * fixed coordinates.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PlayTest extends GameDriver {

	// Each mode menu entry sets its mode; the right soft key goes back to the main menu.
	@Test
	public void modeMenuStartsEachModeAndGoesBack() throws Exception {
		toMainMenu();
		chooseMode(1);
		assertEquals(6, TangramCanvas.state);
		// Mode menu entries and gameMode values differ: entry 1 (arcade) gives 3, entry 2 gives 2,
		// entry 3 gives 1, entry 4 gives 4.
		assertEquals(3, game().gameMode);
		press(RIGHT_SOFT);
		until(5, 3);
		frames(6);
		press(DOWN);
		press(FIRE);
		// Time challenge passes through state 11 first; toPlay then waits for play (-5).
		assertEquals(11, TangramCanvas.state);
		assertEquals(2, game().gameMode);
		assertEquals(1, game().levelGroup);
		toPlay();
		// gameMode 2 is even, so quitToMainMenu presses DOWN once to reach the main menu entry.
		quitToMainMenu();
		chooseMode(3);
		assertEquals(1, game().gameMode);
		toPlay();
		assertTrue(game().levelGroup >= 1 && game().levelGroup <= 10);
		quitToMainMenu();
		chooseMode(4);
		assertEquals(4, game().gameMode);
		toPlay();
		// Creation mode loads a board with no target cells.
		assertEquals(0, countCells((byte[][]) get(game(), "board")));
		quitToMainMenu();
		press(FIRE);
		until(5, 10);
		frames(6);
		press(RIGHT_SOFT);
		until(-4, 10);
	}

	/**
	 * Counts every non-zero cell, whole or half, over the 22 x 25 board.
	 */
	private static int countCells(byte[][] board) {
		int n = 0;
		for (int r = 0; r < 22; r++) {
			for (int c = 0; c < 25; c++) {
				n += board[r][c] != 0 ? 1 : 0;
			}
		}
		return n;
	}

	// Only open worlds enter; the chosen level of the world is loaded.
	@Test
	public void arcadeSelectEntersOnlyOpenWorldsAndStartsTheChosenLevel() throws Exception {
		toMainMenu();
		chooseMode(1);
		// With empty records world 2 is closed, so FIRE leaves choosingLevel false; world 1 opens.
		press(RIGHT);
		press(FIRE);
		assertFalse(canvas.choosingLevel);
		press(LEFT);
		press(FIRE);
		assertTrue(canvas.choosingLevel);
		assertEquals(1, game().levelGroup);
		press(DOWN);
		press(RIGHT);
		press(FIRE);
		toPlay();
		// assertArrayEquals compares the two boards row by row, so the loaded board must match
		// level 7's file.
		assertArrayEquals(new LevelLoader(null).load(7), (byte[][]) get(game(), "board"));
	}

	// The intro panel, taking, moving, turning and dropping pieces, * and #, the clock, and
	// the seventh fitting piece finishing the level.
	@Test
	public void playingALevelToItsEnd() throws Exception {
		toMainMenu();
		chooseMode(1);
		press(FIRE);
		press(FIRE);
		until(-5, 10);
		press(DOWN);
		press(FIRE);
		// The tray piece stays in state 0 until the next FIRE takes it (state 1).
		assertEquals(0, piece(0).state);
		press(FIRE);
		assertEquals(1, piece(0).state);
		assertEquals(8, piece(0).col);
		press(RIGHT);
		press(DOWN);
		assertEquals(9, piece(0).col);
		// Each single press moves exactly one cell: column 8 to 9, row 6 to 7.
		assertEquals(7, piece(0).row);
		press('3');
		assertEquals(2, piece(0).variant);
		// Star returns the held piece to the tray and resets it to variant 1.
		press(STAR);
		assertEquals(0, piece(0).state);
		assertEquals(1, piece(0).variant);
		int clock = ((Integer) get(game(), "timeLeft")).intValue();
		set(game(), "lastTickTime", Long.valueOf(System.currentTimeMillis() - 1001));
		frame();
		assertEquals(clock + 1, ((Integer) get(game(), "timeLeft")).intValue());
		int[][] moves = solve((byte[][]) get(game(), "board"));
		for (int i = 0; i < 6; i++) {
			place(i, moves[i][0], moves[i][1], moves[i][2]);
			assertEquals(2, piece(i).state);
		}
		// Pound returns every placed piece to the tray.
		press(POUND);
		for (int i = 0; i < 7; i++) {
			assertEquals(0, piece(i).state);
		}
		for (int i = 0; i < 7; i++) {
			place(i, moves[i][0], moves[i][1], moves[i][2]);
			// Play stays in 41 until the seventh fitting piece moves it to 47.
			assertEquals(i < 6 ? 41 : 47, game().currentState);
		}
	}

	// Continue after a won level, in random, time challenge and arcade mode.
	@Test
	public void continuingAfterAWonLevel() throws Exception {
		toMainMenu();
		chooseMode(3);
		toPlay();
		solveLevel();
		press(FIRE);
		frames(40);
		assertEquals(41, game().currentState);
		// Continue in random mode loads another level with no pieces placed.
		assertEquals(0, ((Integer) get(game(), "placedCount")).intValue());
		quitToMainMenu();
		chooseMode(2);
		toPlay();
		solveLevel();
		assertTrue(game().score > 0);
		press(FIRE);
		frames(40);
		assertEquals(2, game().levelGroup);
		assertEquals(41, game().currentState);
		// Continuing in time challenge saves the game at the next world.
		assertTrue(canvas.loadSavedGame());
		assertEquals(2, game().levelGroup);
		quitToMainMenu();
		chooseMode(1);
		press(FIRE);
		press(FIRE);
		toPlay();
		solveLevel();
		press(FIRE);
		until(6, 40);
		assertTrue(canvas.choosingLevel);
		assertEquals(1, canvas.levelDone[0]);
		assertEquals(1, canvas.score);
		// Record 4 byte 5 holds levelDone[0], as byte 11 holds levelDone[3] in MenuTest.
		assertEquals(1, new RecordStore().load("tangram", 4)[5]);
	}

	// Quit after a won level goes to the main menu.
	@Test
	public void quittingAfterAWonLevel() throws Exception {
		toMainMenu();
		chooseMode(3);
		toPlay();
		solveLevel();
		// Right selects the won panel's quit entry.
		press(RIGHT);
		press(FIRE);
		until(-4, 3);
	}

	// When time runs out the music stops; after 3 s continue starts another level.
	@Test
	public void timeRunningOutOffersANewLevel() throws Exception {
		toMainMenu();
		chooseMode(2);
		toPlay();
		set(game(), "timeLeft", Integer.valueOf(0));
		set(game(), "lastTickTime", Long.valueOf(System.currentTimeMillis() - 1001));
		frame();
		assertTrue(((Boolean) get(game(), "timedOut")).booleanValue());
		press(FIRE);
		// While timed out, FIRE does not take a piece.
		assertEquals(0, piece(0).state);
		set(game(), "lastTickTime", Long.valueOf(System.currentTimeMillis() - 3001));
		// Three seconds after timing out, the level ends in 47.
		frames(2);
		assertEquals(47, game().currentState);
		press(FIRE);
		frames(40);
		assertEquals(41, game().currentState);
		assertEquals(1, game().levelGroup);
		assertTrue(((Integer) get(game(), "timeLeft")).intValue() >= 419);
	}

	// The pause menu's entries in an odd mode (arcade) and an even one (time challenge).
	@Test
	public void pauseMenuEntries() throws Exception {
		toMainMenu();
		chooseMode(1);
		press(FIRE);
		press(FIRE);
		toPlay();
		press(LEFT_SOFT);
		// The left soft key opens the pause menu (45); its first entry resumes play (41).
		assertEquals(45, game().currentState);
		press(FIRE);
		assertEquals(41, game().currentState);
		press(LEFT_SOFT);
		press(DOWN, 3);
		press(FIRE);
		until(2, 2);
		frames(6);
		press(RIGHT_SOFT);
		// Options and help return to play, and one frame later the pause menu is back.
		until(-5, 2);
		frame();
		assertEquals(45, game().currentState);
		press(DOWN, 4);
		press(FIRE);
		until(4, 2);
		frames(8);
		press(RIGHT_SOFT);
		until(-5, 2);
		frame();
		assertEquals(45, game().currentState);
		press(DOWN);
		press(FIRE);
		until(6, 2);
		press(FIRE);
		toPlay();
		press(LEFT_SOFT);
		press(UP, 3);
		press(FIRE);
		assertEquals(47, game().currentState);
		press(RIGHT_SOFT);
		assertEquals(45, game().currentState);
		press(DOWN, 2);
		press(FIRE);
		press(FIRE);
		until(-4, 3);
		frames(8);
		chooseMode(2);
		toPlay();
		press(LEFT_SOFT);
		// The time challenge pause menu has four entries.
		assertEquals(4, ((String[]) get(game(), "menuItems")).length);
		press(DOWN);
		press(FIRE);
		press(FIRE);
		until(-4, 3);
		assertTrue(canvas.loadSavedGame());
		// Quitting time challenge from the pause menu saves the game at world 1.
		assertEquals(1, game().levelGroup);
	}
}
