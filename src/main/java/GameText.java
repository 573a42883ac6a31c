/**
 * Holds the English text the game shows: menu item lists, the letters a to z, short prompts and
 * labels, and long help, mode and credits texts. The long texts mark line breaks with the two
 * characters "/n" rather than a newline. TextPager.setText reads "/n" as a line break and "/p" as
 * a page break, and draws a slash followed by anything else as a plain slash. Trailing numbers in
 * the arrays give each item's index.
 */
public final class GameText {
	/**
	 * Seven entries, indexes 0 to 6.
	 */
	public static final String[] MAIN_MENU_ITEMS = new String[]{
		"start game", // 0
		"continue", // 1
		"score board", // 2
		"option", // 3
		"help", // 4
		"about", // 5
		"exit" // 6
	};

	/**
	 * Several labels begin with a space, which is part of the string and widens it when measured
	 * or centred.
	 */
	public static final String[] PAUSE_MENU_ITEMS = new String[]{
		"resume mission", // 0
		"reelect level", // 1
		" main menu", // 2
		" option", // 3
		" help" // 4
	};

	public static final String[] IN_GAME_MENU_ITEMS = new String[]{
		"resume mission", // 0
		"main menu", // 1
		"option", // 2
		"help" // 3
	};

	/**
	 * The order here is arcade, time, random, creation, while MODE_DESCRIPTIONS runs random, time,
	 * arcade, creation, so the same index does not pick the matching description for arcade or
	 * random.
	 */
	public static final String[] MODE_ITEMS = new String[]{
		"arcade mode", // 0
		"time challenge", // 1
		"random", // 2
		"creation mode" // 3
	};

	/**
	 * Twenty-six entries in alphabet order, so a letter's index is its offset from a; for example,
	 * d is at 3.
	 */
	public static final String[] LETTERS = new String[]{
		"a",
		"b",
		"c",
		"d",
		"e",
		"f",
		"g",
		"h",
		"i",
		"j",
		"k",
		"l",
		"m",
		"n",
		"o",
		"p",
		"q",
		"r",
		"s",
		"t",
		"u",
		"v",
		"w",
		"x",
		"y",
		"z"
	};

	public static final String PRESS_LEFT_SOFT_KEY_HINT = "Press left soft key";
	public static final String PRESS_ANY_KEY_HINT = "press any key";
	public static final String LOADING_TEXT = "Loading";
	public static final String EXIT_GAME_PROMPT = "exit game{";
	public static final String YES_LABEL = "yes";
	public static final String NO_LABEL = "no";
	public static final String CONTINUE_LABEL = "continue";
	public static final String QUIT_LABEL = "quit";
	public static final String NAME_PROMPT = "input your name";
	public static final String THANK_YOU_TEXT = "Thank you!";
	public static final String LABEL_TEXT_A = "\u00c8\u00b7\u00b6\u00a8";
	public static final String LABEL_TEXT_B = "\u00b7\u00b5\u00bb\u00d8";
	public static final String LABEL_TEXT_C = "\u00b2\u00cb\u00b5\u00a5";
	public static final String PROGRESS_LABEL = "progress";
	public static final String CONGRATULATE_TEXT = "congratulate";

	/**
	 * Two "/n" tokens in a row give an empty line. In "Left/4" the slash is followed by 4, not n
	 * or p, so TextPager keeps it as a visible slash.
	 */
	public static final String HELP_INTRO_TEXT = "Game introduction:/n"
			+ "Tangram is a jigsaw puzzle in ancient history of china./n"
			+ " Tangram contains square, parallelogram and triangle./n"
			+ "Small amount but can be combined to be many kinds of graphs, such as 0 to 9 that 10 numbers or Chinese Phonetic Alphabet as well as Geometry shape, animal and construction./n"
			+ "Such simple Tangram but can be combined to get thousands of graphs./n" + "/n" + "/n"
			+ "Operation Introduction:/n" + "Select Tangram/n" + " Left/4, Right/6/n" + "confirm/5/n"
			+ "Movement Arrow key:/n" + "2,4,6,8/n" + "Left circumrotate/1,/n" + " Right circumrotate/3,/n" + "Put down/5/n"
			+ "Previous action/*,/n" + " Restart/#/n" + "Enter:Left soft key/n" + "Return:Right soft key";

	public static final String[] MODE_DESCRIPTIONS = new String[]{
			"Random mode:/n" + "Player is allowed to choose one from all 200 grapes.",
			"Time challenge mode:/n"
					+ "There are ten levels which random choose a sub-level for which only 8 minuts allowed to complete in this mode./n"
					+ "Time will count down once game starts, and if time over then game will be restarted. /n"
					+ "Exit the playing game will be asked to continue last game or not./n"
					+ "After all levels are completed, player name will be recorded to the rank.",
			"Arcade mode:/n"
					+ "There are ten levels which contains ten sub-levels each in this mode./n"
					+ "Player is allowed to random choose sub-level, only all sub-levels have been completed then can go to next level to continue the challenge.",
			"Creativity mode:/n"
					+ "No limitation in this mode, player is allowed to put the tangram randomly to create own designed graphs."
	};

	/**
	 * A single string laid out as lines by its "/n" tokens; "/n/n" gives a blank line between
	 * sections.
	 */
	public static final String CREDITS_TEXT = "Tangram/n" 
		+ "Version 1.0/n" 
		+ "/n"
		+ "Copyright:/n" 
		+ "EXAMPLE GAMES/n" 
		+ "/n" 
		+ "Information and Support:/n"
		+ "EXAMPLE GAMES/n" 
		+ "www.examplegames.example/n" 
		+ "support@examplegames.example/n"
		+ "(c)  2007 EXAMPLE GAMES";
}
