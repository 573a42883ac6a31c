/*
 * Drives one on-screen effect at a time through the byte state: 0 is idle, 1 and 2 glide toward a
 * fixed point, 3 floats a text upward, and 4 plays a frame sequence from the shared AnimationData.
 * A start method sets the state and its counters, then update is called once per tick and draw
 * with the current scroll offset. Each of these modes sets state back to 0 itself when it ends.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class AnimationPlayer {

	private final byte kind = 2;
	public byte state;
	private byte stepTotal;
	private String text;
	private int x;
	private int y;
	private int color;
	PuzzleScreen screen;
	/**
	 * Ticks left in a text or move effect, counted down from stepTotal (6 for text, 5 for moves).
	 */
	private byte remaining;
	private AnimationData animData;
	private int typeIndex;
	private int animLength;
	private short frameCounter;
	private int maxFrames;
	private short currentFrame;
	private int startX;
	private int startY;

	public AnimationPlayer(AnimationData data, PuzzleScreen screen) {

		this.screen = screen;
		this.state = 0;
		this.animData = data;

	}

	public void showText(String text, int x, int y, int color, boolean bold) {

		this.state = 3;
		this.text = text;
		this.x = x;
		this.y = y;
		this.color = color;
		this.stepTotal = 6;
		this.remaining = stepTotal;

	}

	public void setPosition(int x, int y) {

		this.x = x;
		this.y = y;

	}

	public void startAnimation(short animId, int speed, int x, int y) {

		this.state = 4;
		this.typeIndex = animData.indexOf(animId);
		System.out.println(typeIndex + "animation typeIndex reset:" + speed);
		this.animLength = animData.lengthOf(typeIndex, speed);
		this.maxFrames = animData.frameCount(typeIndex, animLength);
		this.frameCounter = 0;
		this.currentFrame = 0;
		this.x = x;
		this.y = y;

	}

	public void stop() {

		this.state = 0;
		this.frameCounter = 0;
		this.currentFrame = 0;

	}

	public void startMove(short direction, int x, int y) {

		switch (direction) {
		case 1:
			this.state = 1;
			break;
		case 2:
			this.state = 2;
			break;
		}

		this.frameCounter = 0;
		this.currentFrame = 0;
		this.x = x;
		this.y = y;
		this.startX = x;
		this.startY = y;
		stepTotal = 5;
		remaining = stepTotal;
	}

	public void update() {

		if (state == 3) {
			if (remaining == 0) {
				this.state = 0;
			} else {
				y -= 2;
				remaining--;
			}

		} else if (state == 4) {

			frameCounter++;
			currentFrame = animData.frameAt(typeIndex, animLength, frameCounter);
			if (currentFrame >= maxFrames - 1) {
				this.state = 0;
			}

		} else {
			// A move lasts 5 ticks: remaining falls 4, 3, 2, 1, giving progress (stepTotal -
			// remaining) of 1 to 4 quarters, and reaching 0 goes idle without another step.
			remaining--;
			if (remaining == 0) {
				this.state = 0;
			} else if (state == 2) {
				// step from the start point towards (68, 18)
				this.x = startX + ((stepTotal - remaining) * (68 - startX) >> 2);
				// The shift divides the whole product by 4, so with startY 82 the offset is k *
				// -64 >> 2: k=1 gives 66 and k=4 lands exactly on 18; negative products round
				// toward negative infinity.
				this.y = startY + ((stepTotal - remaining) * (18 - startY) >> 2);
			} else if (state == 1) {
				// step from the start point towards (166, 18)
				this.x = startX + ((stepTotal - remaining) * (166 - startX) >> 2);
				this.y = startY + ((stepTotal - remaining) * (18 - startY) >> 2);
			}

		}

	}

	public void draw(Graphics g, int offsetX, int offsetY) {

		if (state == 3) {

			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
					Font.SIZE_SMALL));
			g.setClip(0, 0, 176, 208);
			TextPager.drawOutlinedString(g, text, x - offsetX, y - offsetY,
					Graphics.HCENTER | Graphics.BOTTOM, 0xffffff, color);

		} else if (state == 4) {

			// At (0,0) the frame is drawn in screen coordinates without the scroll offset; any
			// other position is shifted by it.
			if (x == 0 && y == 0) {
				animData.drawFrame(g, x, y, typeIndex, animLength, currentFrame);
			} else {
				animData.drawFrame(g, x - offsetX, y - offsetY, typeIndex,
						animLength, currentFrame);
			}

		}

	}

}
