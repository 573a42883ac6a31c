/**
 * One of the seven pieces on the 25 x 22 board. Kinds 1 and 2 are the large triangles, 3 the
 * parallelogram, 4 the medium triangle, 5 the square, 6 and 7 the small triangles. Each variant is
 * the previous one turned 45 degrees clockwise; on this grid the turned shape is the nearest one
 * the grid holds. Cell values: 0 empty, 5 whole, and half cells cut along a diagonal with the right
 * angle at top-left 4, top-right 3, bottom-left 2, bottom-right 1.
 */
public final class TangramPiece {
	// For each kind, variant 1 and variant 2; later variants are these turned by quarter turns.
	private static final byte[][][][] SHAPES = {
		{ { { 0, 0, 0, 1, 2, 0, 0, 0 }, { 0, 0, 1, 5, 5, 2, 0, 0 }, { 0, 1, 5, 5, 5, 5, 2, 0 }, { 1, 5, 5, 5, 5, 5, 5, 2 } },
		  { { 3, 5, 5, 5, 5, 5 }, { 0, 3, 5, 5, 5, 5 }, { 0, 0, 3, 5, 5, 5 }, { 0, 0, 0, 3, 5, 5 }, { 0, 0, 0, 0, 3, 5 }, { 0, 0, 0, 0, 0, 3 } } },
		{ { { 0, 0, 0, 1, 2, 0, 0, 0 }, { 0, 0, 1, 5, 5, 2, 0, 0 }, { 0, 1, 5, 5, 5, 5, 2, 0 }, { 1, 5, 5, 5, 5, 5, 5, 2 } },
		  { { 3, 5, 5, 5, 5, 5 }, { 0, 3, 5, 5, 5, 5 }, { 0, 0, 3, 5, 5, 5 }, { 0, 0, 0, 3, 5, 5 }, { 0, 0, 0, 0, 3, 5 }, { 0, 0, 0, 0, 0, 3 } } },
		{ { { 3, 5, 5, 5, 2, 0 }, { 0, 3, 5, 5, 5, 2 } },
		  { { 2, 0, 0 }, { 5, 2, 0 }, { 5, 5, 2 }, { 3, 5, 5 }, { 0, 3, 5 }, { 0, 0, 3 } } },
		{ { { 0, 0, 1, 2, 0, 0 }, { 0, 1, 5, 5, 2, 0 }, { 1, 5, 5, 5, 5, 2 } },
		  { { 3, 5, 5, 5 }, { 0, 3, 5, 5 }, { 0, 0, 3, 5 }, { 0, 0, 0, 3 } } },
		{ { { 5, 5, 5 }, { 5, 5, 5 }, { 5, 5, 5 } },
		  { { 0, 1, 2, 0 }, { 1, 5, 5, 2 }, { 3, 5, 5, 4 }, { 0, 3, 4, 0 } } },
		{ { { 0, 1, 2, 0 }, { 1, 5, 5, 2 } },
		  { { 3, 5, 5 }, { 0, 3, 5 }, { 0, 0, 3 } } },
		{ { { 0, 1, 2, 0 }, { 1, 5, 5, 2 } },
		  { { 3, 5, 5 }, { 0, 3, 5 }, { 0, 0, 3 } } } };
	// A half cell after a quarter turn clockwise, indexed by its value.
	private static final byte[] TURNED = { 0, 2, 4, 1, 3, 5 };
	// Frames a held direction key waits before the piece keeps moving.
	private static final int HOLD_PAUSE = 3;

	public int kind;
	public int variant;
	public int state;
	public int col;
	public int row;
	public int cols;
	public int rows;
	public int dx;
	public int dy;
	public byte[][] cells;
	private int direction;
	private int heldFrames;

	public TangramPiece(int kind, int col, int row) {
		this.kind = kind;
		this.variant = 1;
		this.state = 0;
		moveTo(col, row);
	}

	public void setState(int state) {
		this.state = state;
	}

	public void moveTo(int col, int row) {
		this.col = col;
		this.row = row;
		update();
	}

	// 2 up, 4 left, 6 right, 8 down: one cell now, more while held; 0 stops.
	public void act(int direction) {
		this.direction = direction;
		this.heldFrames = 0;
		step();
	}

	// Called every frame for the held piece.
	public void continueMove() {
		if (direction != 0 && ++heldFrames > HOLD_PAUSE) {
			step();
		}
	}

	private void step() {
		if (direction == 2 && row > 0) {
			row--;
		} else if (direction == 8 && row + rows < PuzzleScreen.boardRows) {
			row++;
		} else if (direction == 4 && col > 0) {
			col--;
		} else if (direction == 6 && col + cols < PuzzleScreen.boardCols) {
			col++;
		}
	}

	public void update() {
		byte[][] shape = SHAPES[kind - 1][(variant - 1) % 2];
		for (int turn = (variant - 1) / 2; turn > 0; turn--) {
			byte[][] turned = new byte[shape[0].length][shape.length];
			for (int r = 0; r < turned.length; r++) {
				for (int c = 0; c < shape.length; c++) {
					turned[r][c] = TURNED[shape[shape.length - 1 - c][r]];
				}
			}
			shape = turned;
		}
		this.cells = shape;
		this.rows = shape.length;
		this.cols = shape[0].length;
		this.dx = cols / 2;
		this.dy = rows / 2;
	}
}
