/**
 * Holds the game's shared constants as public static final fields, with no methods or state of its
 * own. They cover byte state codes, byte codes 40 to 52, level, mode, flag, kind, type and
 * direction numbers, resource base names, screen and layout numbers, and a table of per-level time
 * limits. Other classes read the fields directly; KeyMapper, for one, compares TangramCanvas.state
 * with STATE_NEG_FIVE. The primitive and String fields are compile-time constants, so their values
 * are copied into the classes that read them, and those classes must be recompiled when a value
 * changes.
 */
public final class GameConfig {
	/**
	 * The casts state the byte type explicitly; every value from -1 to -7 lies within the byte
	 * range of -128 to 127.
	 */
	public static final byte STATE_NEG_TWO = (byte)-2;
	public static final byte STATE_NEG_THREE = (byte)-3;
	public static final byte STATE_NEG_FOUR = (byte)-4;
	public static final byte STATE_NEG_FIVE = (byte)-5;
	public static final byte STATE_NEG_SIX = (byte)-6;
	public static final byte STATE_NEG_SEVEN = (byte)-7;
	public static final byte STATE_NEG_ONE = (byte)-1;
	/**
	 * The non-negative states are 0 and 2 through 11; this group has no constant for 1.
	 */
	public static final byte STATE_ZERO       = 0;
	public static final byte STATE_TWO       = 2;
	public static final byte STATE_THREE      = 3;
	public static final byte STATE_FOUR     = 4;
	public static final byte STATE_FIVE    = 5;
	public static final byte STATE_SIX        = 6;
	public static final byte STATE_SEVEN      = 7;
	public static final byte STATE_EIGHT         = 8;
	public static final byte STATE_NINE           = 9;
	public static final byte STATE_TEN         = 10;
	public static final byte STATE_ELEVEN      = 11;

	/**
	 * Codes 40 to 52 fit in a byte, so these literals need no cast.
	 */
	public static final byte CODE_FORTY = 40;
	public static final byte CODE_FORTY_ONE = 41;
	public static final byte CODE_FORTY_TWO = 42;
	public static final byte CODE_FORTY_THREE = 43;
	public static final byte CODE_FORTY_FOUR = 44;
	public static final byte CODE_FORTY_FIVE = 45;
	public static final byte CODE_FORTY_SIX = 46;
	public static final byte CODE_FORTY_SEVEN = 47;
	public static final byte CODE_FORTY_EIGHT = 48;
	public static final byte CODE_FORTY_NINE = 49;
	/**
	 * CODE_FIFTY_TWO and CODE_FIFTY_TWO_ALT both equal 52, so one switch cannot use both as case
	 * labels, and comparing a code with either gives the same result.
	 */
	public static final byte CODE_FIFTY_TWO = 52;  
	public static final byte CODE_FIFTY = 50;
	public static final byte CODE_FIFTY_ONE = 51;
	public static final byte CODE_FIFTY_TWO_ALT = 52;

	/**
	 * Level numbers 2 to 21 appear out of order here, and there are no level constants for 1, 7 or
	 * 9.
	 */
	public static final byte LEVEL_TWO = 2;
	public static final byte LEVEL_FOUR = 4;
	public static final byte LEVEL_SIX = 6;
	public static final byte LEVEL_EIGHT = 8;
	public static final byte LEVEL_TEN = 10;
	public static final byte LEVEL_THREE = 3;
	public static final byte LEVEL_FIVE = 5;
	public static final byte LEVEL_ELEVEN = 11;
	public static final byte LEVEL_TWELVE = 12;
	public static final byte LEVEL_THIRTEEN = 13;
	public static final byte LEVEL_FOURTEEN = 14;
	public static final byte LEVEL_FIFTEEN = 15;
	public static final byte LEVEL_SIXTEEN = 16;
	public static final byte LEVEL_SEVENTEEN = 17;
	public static final byte LEVEL_EIGHTEEN = 18;
	public static final byte LEVEL_NINETEEN = 19;
	public static final byte LEVEL_TWENTY = 20;
	public static final byte LEVEL_TWENTY_ONE = 21;

	public static final byte MODE_FIVE = 5;
	public static final byte MODE_ONE = 1;
	public static final byte MODE_TWO = 2;

	public static final int FLAG_ONE = 1;
	public static final int FLAG_TWO = 2;
	public static final int FLAG_THREE = 3;
	
	public static final int FLAG_ZERO = 0;
	public static final byte KIND_ZERO = 0;
	public static final byte KIND_ONE = 1;
	public static final byte KIND_TWO = 2;

	/**
	 * Resource base names; the trailing number on each line gives its position, 0 to 16, in this
	 * list.
	 */
	public static final String PREPARE_RESOURCE = "prepare"; // 0
	public static final String SOUND_PREPARE_RESOURCE = "soundprepare"; // 1
	public static final String TITLE_RESOURCE = "Title"; // 2
	public static final String END_RESOURCE = "end"; // 3
	public static final String MENU_RESOURCE = "menu"; // 4
	public static final String LEVEL_RESOURCE = "level"; // 5
	public static final String BACK_RESOURCE = "back"; // 6
	public static final String NAME_BG_RESOURCE = "nameBG"; // 7
	public static final String DIALOG_RESOURCE = "dialog"; // 8
	public static final String SYMBOL_RESOURCE = "fuhao"; // 9
	public static final String UI_RESOURCE = "ui"; // 10
	public static final String SOUND_RESOURCE = "sound"; // 11
	public static final String LOADING_RESOURCE = "loading"; // 12
	public static final String SCORE_RESOURCE = "score"; // 13
	public static final String NUMBER_RESOURCE = "number"; // 14
	public static final String CHARACTER_RESOURCE = "charactor"; // 15
	public static final String EFFECT_RESOURCE = "effect"; // 16

	public static final short[] SMALL_INDEX_SEQUENCE = new short[]{ 1, 2, 3, 4, 5 };

	/**
	 * Holds a single element, so its length is 1 and not 0.
	 */
	public static final String[] EMPTY_NAMES = new String[]{""};

	public static final int FIVE_COUNT = 5; 

	/**
	 * EIGHTY_LIMIT is a byte and EIGHTY below is an int, both with the value 80.
	 */
	public static final byte EIGHTY_LIMIT = (byte)80; 

	public static final String TANGRAM_RESOURCE = "tangram";

	public static final int SCREEN_MODE_ONE = 1;
	public static final int SCREEN_MODE_TWO = 2;
	public static final int SCREEN_MODE_THREE = 3; 
	public static final int SCREEN_MODE_FOUR = 4; 
	public static final int THIRTY_SIX = 36; 
	/**
	 * COUNT_TWO and COUNT_TWO_ALT are equal, and COUNT_FIVE is a byte with the same value as the
	 * int FIVE_COUNT.
	 */
	public static final int COUNT_TWO = 2; 
	public static final int ONE_HUNDRED_TEN = 110; 
	public static final int COUNT_TWO_ALT = 2; 
	public static final byte COUNT_FIVE = (byte)5; 

	public static final short TYPE_ZERO  = 0;
	public static final short TYPE_ONE  = 1;
	public static final short TYPE_TWO  = 2;
	/**
	 * Five direction values, 0 to 4, typed as bytes, while the TYPE values above are shorts.
	 */
	public static final byte DIRECTION_ZERO = 0;
	public static final byte DIRECTION_ONE = 1;
	public static final byte DIRECTION_TWO = 2;
	public static final byte DIRECTION_THREE = 3;
	public static final byte DIRECTION_FOUR = 4;
	public static final int FOUR_VALUE = 4; 

	/**
	 * FOURTEEN and TWENTY_EIGHT equal the x and y offsets that MapLoader adds as literals when it
	 * scales each point.
	 */
	public static final int FOURTEEN = 14;
	public static final int TWENTY_EIGHT = 28;
	public static final int EIGHTY = 80;
	public static final int NINE = 9;

	/**
	 * Ten values falling from 420 to 45; valid indexes are 0 to 9, and any other index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final int[] LEVEL_TIME_LIMITS = new int[]{
		420, 360, 300, 240, 180, 135, 105, 75, 60, 45
	};
}
