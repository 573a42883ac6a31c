/*
 * Translates device key codes into the game's action numbers from LevelData, with a small helper
 * that turns a mode into a 0 or 1 flag.
 */
import javax.microedition.lcdui.Canvas;

public final class KeyMapping {

	public static final int SCREEN_WIDTH = 176;
	public static final int SCREEN_HEIGHT = 208;
	public static final int MODE_NONE = 0;
	public static final int MODE_ONE_FLAG = 1;

	// Maps a device key code to a game action; -100 when the key is not used.
	public static int keyToAction(int keyCode) {

		switch (keyCode) {

		// Keys -20 and 20 act as ACTION_5 only while TangramCanvas.lastKeyCode holds the fire code
		// -5, otherwise as ACTION_9.
		case -20:
		case 20:

			if (TangramCanvas.lastKeyCode == -5) {
				return LevelData.ACTION_5;
			}
			return LevelData.ACTION_9;

		case -7:
		case 22:

			return LevelData.ACTION_3;

		case -6:
		case 21:

			return LevelData.ACTION_9;

		case -5:

			return LevelData.ACTION_5;

		case -4:

			return LevelData.ACTION_6;

		case -3:

			return LevelData.ACTION_4;

		case -2:

			return LevelData.ACTION_8;

		case -1:

			return LevelData.ACTION_2;

		case Canvas.KEY_POUND:

			return 21;

		case Canvas.KEY_STAR:

			return 20;

		case Canvas.KEY_NUM0:
		case Canvas.KEY_NUM1:
		case Canvas.KEY_NUM2:
		case Canvas.KEY_NUM3:
		case Canvas.KEY_NUM4:
		case Canvas.KEY_NUM5:
		case Canvas.KEY_NUM6:
		case Canvas.KEY_NUM7:
		case Canvas.KEY_NUM8:
		case Canvas.KEY_NUM9:

			// Digits become consecutive actions from ACTION_10, so KEY_NUM3 gives 10 + 3 = 13.
			return LevelData.ACTION_10 + (keyCode - Canvas.KEY_NUM0);

		default:

			return -100;

		}

	}

	/**
	 * Only MODE_ONE_FLAG yields 1.
	 */
	public static int toFlag(int mode) {
		if (mode == MODE_ONE_FLAG) {
			return 1;
		}
		return 0;
	}

}
