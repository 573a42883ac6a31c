import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.media.Player;

import org.junit.Test;

public class MenuTest extends GameDriver {

	static void saveGame(int world, int score) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(world);
		out.writeInt(score);
		new RecordStore().save("tangram", 3, bytes.toByteArray());
	}

	// Seven entries, up and down wrap, keys wait for the bars; start game opens the mode menu.
	@Test
	public void mainMenuWrapsAndOpensTheModeMenu() throws Exception {
		start();
		until(9, 60);
		press(FIRE);
		press(FIRE);
		press(DOWN);
		assertEquals(1, canvas.selection);
		frames(6);
		press(UP);
		assertEquals(7, canvas.selection);
		press(DOWN);
		assertEquals(1, canvas.selection);
		press(FIRE);
		until(5, 10);
	}

	// Continue starts the time challenge at the saved world and score, and does nothing
	// without a saved game.
	@Test
	public void continueStartsTheSavedGame() throws Exception {
		toMainMenu();
		press(DOWN);
		press(FIRE);
		frames(3);
		assertEquals(-4, TangramCanvas.state);
		saveGame(4, 250);
		press(FIRE);
		toPlay();
		assertEquals(2, game().gameMode);
		assertEquals(4, game().levelGroup);
		assertEquals(250, game().score);
	}

	// The score board shows record 2; either soft key goes back.
	@Test
	public void scoreBoardShowsTheSavedScores() throws Exception {
		toMainMenu();
		canvas.highScores[0] = 9000;
		canvas.saveHighScores();
		toMainMenu();
		assertEquals(9000, canvas.highScores[0]);
		press(DOWN, 2);
		press(FIRE);
		until(7, 2);
		press(LEFT_SOFT);
		until(-4, 2);
		frames(8);
		press(DOWN, 2);
		press(FIRE);
		until(7, 2);
		press(RIGHT_SOFT);
		until(-4, 2);
	}

	// The volume is chosen with left and right, saved in record 1 by fire.
	@Test
	public void optionSavesTheVolume() throws Exception {
		toMainMenu();
		press(DOWN, 3);
		press(FIRE);
		until(2, 2);
		frames(6);
		assertEquals(2, canvas.selection);
		press(RIGHT, 5);
		assertEquals(5, canvas.selection);
		press(FIRE);
		until(-4, 2);
		assertEquals(5, new RecordStore().load("tangram", 1)[0]);
		frames(8);
		press(DOWN, 3);
		press(FIRE);
		until(2, 2);
		frames(6);
		press(LEFT, 6);
		press(RIGHT_SOFT);
		until(-4, 2);
		assertEquals(5, canvas.soundSetting);
	}

	// Help and about page with 2 and 8 and go back with the right soft key.
	@Test
	public void helpAndAboutPageAndGoBack() throws Exception {
		toMainMenu();
		press(DOWN, 4);
		press(FIRE);
		until(4, 2);
		frames(8);
		assertTrue(canvas.textBox.getPageCount() > 1);
		press(DOWN, 5);
		assertEquals(1, canvas.cursor);
		press(UP, 5);
		assertEquals(0, canvas.cursor);
		press(RIGHT_SOFT);
		until(-4, 2);
		frames(8);
		press(DOWN, 5);
		press(FIRE);
		until(3, 2);
		press(RIGHT_SOFT);
		until(-4, 2);
	}

	// After a new high score in world 10, digits cycle letters, 6 adds, 4 removes, fire
	// saves the name in record 2 and opens the score board.
	@Test
	public void nameEntryAfterANewHighScore() throws Exception {
		saveGame(10, 4500);
		toMainMenu();
		press(DOWN);
		press(FIRE);
		toPlay();
		solveLevel();
		until(10, 2);
		press('2', 2);
		press(RIGHT);
		press('3');
		press(RIGHT);
		press(LEFT);
		press('9', 5);
		press(FIRE);
		until(7, 2);
		int score = game().score;
		assertTrue(score > 5000);
		toMainMenu();
		assertArrayEquals(new int[] { score, 5000, 4000, 3000, 2000 }, canvas.highScores);
		assertEquals("cw", ((String[]) get(canvas, "highScoreNames"))[0]);
	}

	// Exit shows the end screen, saves record 4 and ends the MIDlet after 20 frames.
	@Test
	public void exitSavesProgressAndEnds() throws Exception {
		toMainMenu();
		canvas.levelDone[3] = 1;
		press(UP);
		press(FIRE);
		until(-7, 2);
		assertEquals(1, new RecordStore().load("tangram", 4)[11]);
		frames(18);
		assertTrue(canvas.running);
		frame();
		assertFalse(canvas.running);
	}

	// Hiding the canvas shows "Press left soft key"; only that key brings the screen back.
	@Test
	public void interruptionWaitsForTheLeftSoftKey() throws Exception {
		toMainMenu();
		chooseMode(4);
		toPlay();
		canvas.hideNotify();
		canvas.showNotify();
		assertEquals(2, canvas.sessionState);
		press(FIRE);
		assertEquals(0, piece(0).state);
		press(LEFT_SOFT);
		assertEquals(1, canvas.sessionState);
		press(FIRE);
		assertEquals(1, piece(0).state);
	}

	// A tie keeps the older entry; a higher score takes its rank and pushes the rest down.
	@Test
	public void highScoreInsertion() throws Exception {
		toMainMenu();
		game().score = 3000;
		assertTrue(canvas.insertHighScore());
		assertArrayEquals(new int[] { 5000, 4000, 3000, 3000, 2000 }, canvas.highScores);
		assertEquals(3, ((Integer) get(canvas, "lastRank")).intValue());
		game().score = 6000;
		assertTrue(canvas.insertHighScore());
		assertArrayEquals(new int[] { 6000, 5000, 4000, 3000, 3000 }, canvas.highScores);
		game().score = 3000;
		assertFalse(canvas.insertHighScore());
	}

	// Keys 2 to 6 and 8 cycle three letters, 7 and 9 four; 7 to 9 start at their first letter.
	@Test
	public void nameEntryLetterCycling() throws Exception {
		toMainMenu();
		TangramCanvas.nextState = 10;
		frame();
		int[][] keys = { { '2', 1, 2, 0 }, { '3', 4, 5, 3 }, { '7', 15, 16, 17, 18, 15 }, { '8', 19, 20, 21, 19 },
				{ '9', 22, 23, 24, 25, 22 }, { '6', 14, 12, 13 } };
		for (int k = 0; k < keys.length; k++) {
			for (int i = 1; i < keys[k].length; i++) {
				press(keys[k][0]);
				assertEquals((char) keys[k][0] + " press " + i, keys[k][i], ((Integer) get(canvas, "charIndex")).intValue());
			}
		}
	}

	// Records that hold nothing read as null.
	@Test
	public void emptyRecordsReadAsNull() throws Exception {
		RecordStore records = new RecordStore();
		assertNull(records.load("tangram", 3));
		records.save("tangram", 3, new byte[] { 7 });
		assertNull(records.load("tangram", 2));
		assertEquals(7, records.load("tangram", 3)[0]);
	}

	// "/n" ends a line, "/p" a page, a lone "/" is text, and a word wider than a line is split.
	@Test
	public void textPagerBreaks() throws Exception {
		boot();
		TextPager pager = new TextPager();
		Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		pager.setFont(font);
		pager.setSize(60, 200);
		int line = font.getHeight() + 2;
		pager.setText("ab/ncd");
		assertEquals(1, pager.getPageCount());
		assertEquals(2 * line, pager.getPageHeight(0));
		pager.setText("ab/pcd/n");
		assertEquals(2, pager.getPageCount());
		assertEquals(line, pager.getPageHeight(1));
		pager.setText("a/b");
		assertEquals(line, pager.getPageHeight(0));
		pager.setText("abcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstuvwxyz");
		assertTrue(pager.getPageHeight(0) >= 3 * line);
		pager.setSize(60, 2 * line + 2);
		assertTrue(pager.getPageCount() >= 2);
		pager.setText("");
		assertEquals(1, pager.getPageCount());
	}

	// Releasing the sound player closes every player it made.
	@Test
	public void soundPlayerReleaseClosesItsPlayers() throws Exception {
		boot();
		SoundPlayer sound = new SoundPlayer(1, 3);
		Player[] players = (Player[]) get(sound, "players");
		sound.release();
		for (int i = 0; i < players.length; i++) {
			assertEquals(Player.CLOSED, players[i].getState());
		}
	}

	// 20 and -20 fire in the game state and are the left soft key elsewhere; unmapped keys give -100.
	@Test
	public void keyMapping() {
		TangramCanvas.state = -5;
		assertEquals(5, KeyMapper.mapKeyCode(-20));
		TangramCanvas.state = -4;
		assertEquals(10, KeyMapper.mapKeyCode(20));
		assertEquals(10, KeyMapper.mapKeyCode(-6));
		assertEquals(3, KeyMapper.mapKeyCode(-7));
		assertEquals(19, KeyMapper.mapKeyCode('9'));
		assertEquals(-100, KeyMapper.mapKeyCode('0'));
		assertEquals(-100, KeyMapper.mapKeyCode(-8));
	}
}
