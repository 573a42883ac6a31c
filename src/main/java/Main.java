import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet {

	private Display display;
	private Main midlet = null;
	private GameCanvas canvas;

	public Main() {
		midlet = this;
	}

	protected void destroyApp(boolean arg0) {
		midlet.notifyDestroyed();
	}

	protected void pauseApp() {
	}

	protected void startApp() {
		// startApp runs again after every resume; the null check keeps the first canvas instead of
		// building and showing a new one.
		if (canvas == null) {
			display = Display.getDisplay(midlet);
			canvas = new GameCanvas(midlet, display);
			display.setCurrent(canvas);
		}
	}

}
