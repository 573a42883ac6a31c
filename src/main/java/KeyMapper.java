/**
 * Translates device key codes into the game's key values, and holds the 128 by 160 screen size
 * that TextPager restores as its clip when it finishes drawing.
 */
public final class KeyMapper {
	public static final int SCREEN_WIDTH = 128;
	public static final int SCREEN_HEIGHT = 160;
		
	public static final int FLAG_OFF = 0;
	public static final int FLAG_ON = 1;
	
	// Maps device key codes to the game's key values, -100 when unmapped
	public static int mapKeyCode(int keyCode) {
		int keyValue = -100;
		
		switch (keyCode) {
		case 22:
		case -7:
			keyValue = 3;
			break;

		case 20:
		case -20:
			// The result depends on global state: 5 while TangramCanvas.state is STATE_NEG_FIVE,
			// else 10.
			keyValue = TangramCanvas.state == GameConfig.STATE_NEG_FIVE ? 5 : 10;
			break;

		case 21:
		case -6:
			keyValue = 10;
			break;

		case -1:
			keyValue = 2;
			break;

		case 49: // 1
		case 50: // 2
		case 51: // 3 
		case 52: // 4 
		case 53: // 5
		case 54: // 6 
		case 55: // 7 
		case 56: // 8
		case 57: // 9
			// Digits 1 to 9 become 11 to 19; key 5 (code 53) gives 11 + 4 = 15.
			keyValue = 11 + (keyCode - 49);
			break;

		case 42: // *
			keyValue = 20;
			break;

		case 35: // #
			keyValue = 21;
			break;

		case -5: 
			keyValue = 5;
			break;
			
		case -2:
			keyValue = 8;
			break;
			
		case -3:
			keyValue = 4;
			break;
			
		case -4:
			keyValue = 6;
			break;
		}
		
		return keyValue;
	}
	
	public static int toFlag( int isOn ) {
		// Any input other than 1 maps to 0; for example, 2 gives 0.
		return isOn == FLAG_ON ? FLAG_ON : FLAG_OFF;
	}
}
