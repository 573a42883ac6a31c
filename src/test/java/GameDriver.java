import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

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
}
