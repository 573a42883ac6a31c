/**
 * Reads the target figures of the 200 levels, /levels/1.sce to /levels/200.sce, through MapLoader,
 * which also fills the fields below.
 */
public final class LevelLoader {
	public boolean sceneFound;
	public int pointCount;
	public int[][] points;
	private MapLoader mapLoader;

	public LevelLoader(PuzzleScreen screen) {
		this.mapLoader = new MapLoader(this);
	}

	// Returns the 22 x 25 board of level n, or null when it cannot be read.
	public byte[][] load(int n) {
		return mapLoader.loadLevel("/levels/" + n);
	}
}
