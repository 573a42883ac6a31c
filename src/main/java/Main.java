import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet {

	private Display display;
	private Main midlet = null;
	private TangramCanvas canvas;

	public Main() {
		midlet = this;
	}

	protected void destroyApp(boolean arg0) {
		midlet.notifyDestroyed();
	}

	protected void pauseApp() {
	}

	protected void startApp() {
		// startApp runs again after every resume; the null check keeps the first canvas and its
		// frame loop instead of building and starting new ones.
		if (canvas == null) {
			display = Display.getDisplay(midlet);
			canvas = new TangramCanvas(midlet, display);
			display.setCurrent(canvas);
			new Thread(canvas).start();
		}
	}

}
