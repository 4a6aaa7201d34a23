/**
 * The level's tile map, 16 px tiles: -1 empty, 0 solid, 1 hazard. Outside the map, the sides and
 * the bottom are solid and the sky is empty.
 */
public final class Mover {

	public static final int EMPTY = -1, SOLID = 0, HAZARD = 1;

	static byte[] tiles = new byte[0];

	static int cols, rows;

	/** The tile under a point given in pixels << 8. */
	public static int getTileAt(int x, int y) {
		return tileAt(x >> 8, y >> 8);
	}

	static int tileAt(int px, int py) {
		if (py < 0) {
			return EMPTY;
		}
		int c = px >> 4, r = py >> 4;
		if (c < 0 || c >= cols || r >= rows) {
			return SOLID;
		}
		return tiles[r * cols + c];
	}

	static boolean isSolid(int px, int py) {
		return tileAt(px, py) == SOLID;
	}

	/** Makes every tile under box (world pixels) solid or empty. */
	public static void setSolid(int[] box, boolean solid) {
		for (int r = Math.max(0, box[1] >> 4); r <= (box[3] - 1) >> 4 && r < rows; r++) {
			for (int c = Math.max(0, box[0] >> 4); c <= (box[2] - 1) >> 4 && c < cols; c++) {
				tiles[r * cols + c] = (byte) (solid ? SOLID : EMPTY);
			}
		}
	}
}
