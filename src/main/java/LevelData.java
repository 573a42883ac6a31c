/**
 * Holds the game's shared constants: the negative key codes and the action numbers that
 * KeyMapping.keyToAction returns, frame, mode, layer, speed and state numbers, screen and resource
 * names as strings, and limits such as MAX_STAGE, CELL_SIZE and SCORE_LIMIT. Several names share a
 * value (ACTION_52 and ACTION_52_ALT are both 52, FRAME_5_ALT equals FRAME_5), so comparisons
 * cannot tell such pairs apart. FRAME_DELAYS lists ten values falling from 420 to 45.
 * LAST_PLAY_STATE is the only field not declared final and starts as {-1, -1}, while the final
 * arrays' elements can still be written.
 */
public final class LevelData {

	public static final byte KEY_DOWN = -2;
	public static final byte KEY_LEFT = -3;
	public static final byte KEY_RIGHT = -4;
	public static final byte KEY_FIRE = -5;
	public static final byte KEY_SOFT_RIGHT = -6;
	public static final byte KEY_SOFT_LEFT = -7;
	public static final byte KEY_UP = -1;
	public static final byte ACTION_0 = 0;
	public static final byte ACTION_1 = 1;
	public static final byte ACTION_2 = 2;
	public static final byte ACTION_3 = 3;
	public static final byte ACTION_4 = 4;
	public static final byte ACTION_5 = 5;
	public static final byte ACTION_6 = 6;
	public static final byte ACTION_7 = 7;
	public static final byte ACTION_8 = 8;
	public static final byte ACTION_9 = 9;
	public static final byte ACTION_10 = 10;
	public static final byte ACTION_11 = 11;
	public static final byte ACTION_12 = 12;
	public static final byte ACTION_13 = 13;
	public static final byte ACTION_41 = 41;
	public static final byte ACTION_42 = 42;
	public static final byte ACTION_43 = 43;
	public static final byte ACTION_44 = 44;
	public static final byte ACTION_45 = 45;
	public static final byte ACTION_46 = 46;
	public static final byte ACTION_47 = 47;
	public static final byte ACTION_48 = 48;
	public static final byte ACTION_49 = 49;
	public static final byte ACTION_52 = 52;
	public static final byte ACTION_52_ALT = 52;
	public static final byte ACTION_53 = 53;
	public static final byte FRAME_2 = 2;
	public static final byte FRAME_4 = 4;
	public static final byte FRAME_6 = 6;
	public static final byte FRAME_8 = 8;
	public static final byte FRAME_9 = 9;
	public static final byte FRAME_3 = 3;
	public static final byte FRAME_5 = 5;
	public static final byte FRAME_10 = 10;
	public static final byte FRAME_11 = 11;
	public static final byte FRAME_12 = 12;
	public static final byte FRAME_13 = 13;
	public static final byte FRAME_14 = 14;
	public static final byte FRAME_15 = 15;
	public static final byte FRAME_16 = 16;
	public static final byte FRAME_17 = 17;
	public static final byte FRAME_18 = 18;
	public static final byte FRAME_19 = 19;
	public static final byte FRAME_20 = 20;
	public static final byte FRAME_21 = 21;
	public static final byte FRAME_5_ALT = 5;
	public static final byte FRAME_1 = 1;
	public static final byte FRAME_2_ALT = 2;
	public static final int MODE_ONE = 1;
	public static final int MODE_TWO = 2;
	public static final int MODE_THREE = 3;
	public static final int MODE_ZERO = 0;
	public static final byte LAYER_ZERO = 0;
	public static final byte LAYER_ONE = 1;
	public static final byte LAYER_TWO = 2;
	public static final String PREPARE_SCREEN = "prepare";
	public static final String SOUND_PREPARE = "soundprepare";
	public static final String TITLE_SCREEN = "Title";
	public static final String END_SCREEN = "end";
	public static final String MENU_SCREEN = "menu";
	public static final String LEVEL_SCREEN = "level";
	public static final String BACK_RES = "back";
	public static final String NAME_BG_RES = "nameBG";
	public static final String DIALOG_RES = "dialog";
	public static final String SYMBOL_RES = "fuhao";
	public static final String UI_RES = "ui";
	public static final String SOUND_RES = "sound";
	public static final String LOADING_SCREEN = "loading";
	public static final String SCORE_RES = "score";
	public static final String NUMBER_RES = "number";
	public static final String CHARACTER_RES = "charactor";
	public static final String EFFECT_RES = "effect";
	public static final short[] STAGE_IDS = { 1, 2, 3, 4, 5 };
	public static final String[] EMPTY_NAMES = { "" };
	public static final int MAX_STAGE = 5;
	public static final byte DEFAULT_VOLUME = 70;
	public static final String TANGRAM_RES = "tangram";
	public static final int SPEED_ONE = 1;
	public static final int SPEED_TWO = 2;
	public static final int SPEED_THREE = 3;
	public static final int SPEED_FOUR = 4;
	public static final int FRAME_LIMIT = 60;
	public static final int COUNT_TWO = 2;
	public static final int SCREEN_LIMIT = 158;
	public static final int COUNT_BASE = 2;
	public static final byte REPEAT_COUNT = 5;
	public static final short STEP_ZERO = 0;
	public static final short STEP_ONE = 1;
	public static final short STEP_TWO = 2;
	public static final byte STATE_IDLE = 0;
	public static final byte STATE_ONE = 1;
	public static final byte STATE_TWO = 2;
	public static final byte STATE_THREE = 3;
	public static final byte STATE_FOUR = 4;
	public static final int MAX_LEVEL = 5;
	public static final int CELL_SIZE = 25;
	public static final int BORDER_SIZE = 35;
	public static final int SCORE_LIMIT = 100;
	public static final int TIMER_LIMIT = 13;
	public static final int[] FRAME_DELAYS = { 420, 360, 300, 240, 180, 135,
			105, 75, 60, 45 };

	public static int[] LAST_PLAY_STATE = { -1, -1 };

}
