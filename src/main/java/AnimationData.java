import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The effects AnimationPlayer plays. Effect id is drawn from image effect<id>, a strip of square
 * frames side by side. An effect started with speed s shows each frame for s updates,
 * counted from the first update after the start.
 */
public final class AnimationData {
	private short[] ids;
	private Image[] strips;
	private int[] frames;

	public void init(int count, short[] ids) {
		this.ids = ids;
		this.strips = new Image[count];
		this.frames = new int[count];
		for (int i = 0; i < count; i++) {
			strips[i] = TangramCanvas.images.load(GameConfig.EFFECT_RESOURCE + ids[i]);
			frames[i] = strips[i] == null ? 1 : strips[i].getWidth() / strips[i].getHeight();
		}
	}

	public int indexOf(short id) {
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] == id) {
				return i;
			}
		}
		return -1;
	}

	// Updates the whole effect lasts.
	public int lengthOf(int index, int speed) {
		return frames[index] * speed;
	}

	// One past the last frame: the effect ends when frameAt reaches it.
	public int frameCount(int index, int length) {
		return frames[index] + 1;
	}

	public short frameAt(int index, int length, short counter) {
		return (short) ((counter - 1) * frames[index] / length);
	}

	// Draws the frame centred on x, y.
	public void drawFrame(Graphics g, int x, int y, int index, int length, short frame) {
		if (strips[index] == null) {
			return;
		}
		int size = strips[index].getHeight();
		g.setClip(x - size / 2, y - size / 2, size, size);
		g.drawImage(strips[index], x - size / 2 - frame * size, y - size / 2, Graphics.TOP | Graphics.LEFT);
	}
}
