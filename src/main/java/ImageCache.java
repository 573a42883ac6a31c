import javax.microedition.lcdui.Image;

/**
 * Loads the images under the classpath root. Nothing is kept, so an image the canvas drops can be
 * collected.
 */
public final class ImageCache {

	// Returns the image /name.png, or null when there is none.
	public Image load(String name) {
		try {
			return Image.createImage("/" + name + ".png");
		} catch (Exception e) {
			return null;
		}
	}
}
