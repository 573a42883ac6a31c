/*
 * Loads a puzzle scene named name + ".sce": a byte grid sized by PuzzleScreen.boardRows and
 * boardCols, then a list of points stored in the owning LevelLoader. While reading the grid it
 * sets PuzzleScreen.solvedTarget to the count of nonzero cells. It marks owner.sceneFound by
 * whether the resource exists.
 */
import java.io.DataInputStream;
import java.io.InputStream;

public final class MapLoader {
	private LevelLoader owner;
	public int[][] positions;
	
	public MapLoader( LevelLoader owner) {
		this.owner = owner;
	}
	
	public byte[][] loadLevel( String name ) {
		try 
		{
			InputStream inputStream = getClass().getResourceAsStream( name + ".sce" );
			DataInputStream dataInputStream = new DataInputStream( inputStream );
			byte[][] grid = new byte[PuzzleScreen.boardRows][PuzzleScreen.boardCols];
			
			 // The check comes after wrapping, since the DataInputStream constructor does not read
			 // from its stream.
			 if (inputStream == null) {
				 
				owner.sceneFound = false;
				return null;
			
			 }
		    
		    owner.sceneFound = true;
		    // Two leading ints are skipped; the grid size comes from PuzzleScreen, so the file
		    // must hold exactly boardRows times boardCols bytes next.
		    dataInputStream.readInt();
		    dataInputStream.readInt();
		    
		    // solvedTarget ends as the count of nonzero cells in the grid.
		    PuzzleScreen.solvedTarget = 0;
		    
			for (int row = 0; row < PuzzleScreen.boardRows; row++) {
				for (int col = 0; col < PuzzleScreen.boardCols; col++) {
					grid[row][col] = dataInputStream.readByte();									
					if (grid[row][col] != 0) {
						PuzzleScreen.solvedTarget++;
					}
				}
			}
			owner.pointCount = dataInputStream.readShort(); 
			owner.points = new int[owner.pointCount][2];
			for (int i = 0; i < owner.pointCount; i++) {
				// Integer division drops the remainder before scaling: raw 100 gives 100 / 16 = 6,
				// then 6 * 4 + 14 = 38, and raw values 96 to 111 all give 38.
				owner.points[i][0] = (dataInputStream.readShort() / 16) * 4  + 14; 
				owner.points[i][1] = (dataInputStream.readShort() / 16) * 4 + 28;
			}
			inputStream.close();
			return grid;
		} 
		catch (Exception e) {
			// Any read failure returns null. By then sceneFound may already be true and
			// solvedTarget or points partly filled.
			e.printStackTrace();
		}
		
		return null;
	}
		
}
