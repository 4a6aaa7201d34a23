import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class MathUtil {

	private static final Random random = new Random();

	/** A whole number from min to max, both included. */
	public static int random(int min, int max) {
		return min + (random.nextInt() >>> 1) % (max - min + 1);
	}

	/** Boxes are {left, top, right, bottom}; touching edges do not count. */
	public static boolean intersects(int[] a, int[] b) {
		return a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
	}

	public static int distance(int dx, int dy) {
		return (int) Math.sqrt((double) dx * dx + (double) dy * dy);
	}

	/**
	 * Frames rect {id, x, y, w, h} with an outer line in outer; doubled adds a second line in
	 * inner just inside it.
	 */
	public static void drawFrame(Graphics g, int[] rect, int outer, int inner, boolean doubled) {
		g.setColor(outer);
		g.drawRect(rect[1], rect[2], rect[3] - 1, rect[4] - 1);
		if (doubled) {
			g.setColor(inner);
			g.drawRect(rect[1] + 1, rect[2] + 1, rect[3] - 3, rect[4] - 3);
		}
	}
}
