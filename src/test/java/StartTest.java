import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest extends GameDriver {

	// Logo, loading bar, sound prompt, press any key, main menu.
	@Test
	public void startsThroughLogoLoadingAndPromptsToTheMainMenu() throws Exception {
		start();
		frame();
		assertEquals(-2, TangramCanvas.state);
		frames(15);
		assertEquals(-2, TangramCanvas.state);
		frames(2);
		assertEquals(-3, TangramCanvas.state);
		frames(11);
		assertEquals(100, canvas.progress);
		frame();
		assertEquals(9, TangramCanvas.state);
		assertNotNull(TangramCanvas.game);
		assertNotNull(TangramCanvas.sound);
		press(FIRE);
		assertEquals(8, TangramCanvas.state);
		press(FIRE);
		assertEquals(-4, TangramCanvas.state);
	}

	// The sound choice is kept in record 1 and read back at the next start.
	@Test
	public void soundChoiceIsSavedAndReadBackAtTheNextStart() throws Exception {
		start();
		until(9, 60);
		press(RIGHT);
		press(LEFT_SOFT);
		assertEquals(8, TangramCanvas.state);
		assertEquals(0, new RecordStore().load("tangram", 1)[0]);
		start();
		until(9, 60);
		assertEquals(0, canvas.soundSetting);
		assertFalse(canvas.soundOn);
		press(LEFT);
		press(FIRE);
		start();
		until(9, 60);
		assertEquals(2, canvas.soundSetting);
		assertTrue(canvas.soundOn);
	}
}
