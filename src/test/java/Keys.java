import javax.microedition.lcdui.Image;

/** Drives the game as its loop does: a key is pressed and released, then one frame runs. */
final class Keys {

	static final int UP = 1, DOWN = 2, LEFT = 4, RIGHT = 8, FIRE = 4096, OK = 20480, BACK = 8192,
			LEFT_SOFT = 16384, STAR = 16, ZERO = 32;

	/** The canvas with a new game in play, the player landed at its start. */
	static GameWorld play() {
		GameWorld world = new GameWorld(new GameMidlet());
		GameWorld.newGame();
		frames(20);
		return world;
	}

	static void press(int bits) {
		Input.keyPressed(bits);
		Input.keyReleased(bits);
		frames(1);
	}

	/** Holds the keys down for n frames. */
	static void hold(int bits, int n) {
		Input.keyPressed(bits);
		frames(n);
		Input.keyReleased(bits);
	}

	static void frames(int n) {
		for (int i = 0; i < n; i++) {
			Input.latch();
			GameWorld.update();
		}
	}

	/** The screen as the canvas paints it, pixels of the rectangle (x, y, w, h). */
	static int[] screen(GameWorld world, int x, int y, int w, int h) {
		Image img = Image.createImage(240, 320);
		world.paint(img.getGraphics());
		int[] rgb = new int[w * h];
		img.getRGB(rgb, 0, w, x, y, w, h);
		return rgb;
	}

	/** How many pixels are within 0x40 of color in each channel (text is drawn smoothed). */
	static int count(int[] rgb, int color) {
		int n = 0;
		for (int i = 0; i < rgb.length; i++) {
			int k = 0;
			while (k < 24 && Math.abs((rgb[i] >> k & 0xff) - (color >> k & 0xff)) < 0x40) {
				k += 8;
			}
			n += k == 24 ? 1 : 0;
		}
		return n;
	}
}
