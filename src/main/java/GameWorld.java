import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The full-screen canvas and the game loop: while a MenuUi screen is open it runs that screen,
 * otherwise play (mode 4 or 6; 7 is the level cleared). Holds the level (/bin/level1.bin,
 * level2.bin), its live sprites and the drawing helpers the screens use.
 */
public final class GameWorld extends Canvas implements Runnable {

	private static GameMidlet midlet;

	private static boolean running;

	public static int mode;

	private static int nextMode = -1, modeTimer;

	public static Player player;

	// The level

	public static Sprite[] sprites;

	public static int[] nextSprite;

	public static int firstSprite = -1;

	/** Level instance id to its slot in sprites, or -1. */
	public static int[] spriteSlots;

	/** Per type index: behaviour type, sprite set, properties and params. */
	public static short[] typeTable, typeSets, typeProps;

	public static short[][] typeParams;

	private static int[][] areas;

	private static short[][] instances;

	private static short[][] instanceParams;

	private static int level, startX, startY;

	private static boolean goalReached;

	public static int cameraX, cameraY;

	/** The view {left, top, right, bottom} in world pixels. */
	public static int[] viewBounds = new int[4];

	public static boolean bossActive;

	public static int bossHealth, bossMaxHealth;

	/** The '0' key's HP overlay. */
	public static boolean showOverlay;

	private static long shakeUntil;

	// Screens

	public static byte shopType;

	public static int[][] windows = new int[8][];

	public static int tabWindow, listWindow, dialogWindow;

	public static int panelSkin = 0x2c3c68, dialogSkin = 0x303050;

	public static Image numberFont = MenuUi.uiImages[1], smallFont = MenuUi.uiImages[2],
			largeFont = MenuUi.uiImages[3], cursorImage = MenuUi.uiImages[5];

	public static String message = "金钱不足！确定：短信购买500金";

	private static String shownMessage, leftSoftKey, rightSoftKey;

	private static int[] messageAt = new int[5];

	private static final String GLYPHS = "0123456789/+-";

	private static final int HUD = 0x30000;

	GameWorld(GameMidlet m) {
		midlet = m;
		setFullScreenMode(true);
		SpriteSet.load();
	}

	public void run() {
		running = true;
		while (running) {
			long start = System.currentTimeMillis();
			Input.latch();
			update();
			repaint();
			serviceRepaints();
			try {
				Thread.sleep(Math.max(5, 50 - (System.currentTimeMillis() - start)));
			} catch (InterruptedException e) {
			}
		}
	}

	protected void keyPressed(int keyCode) {
		Input.keyPressed(Input.bitsFor(keyCode, getGameAction(keyCode)));
	}

	protected void keyReleased(int keyCode) {
		Input.keyReleased(Input.bitsFor(keyCode, getGameAction(keyCode)));
	}

	public static void quit() {
		running = false;
		midlet.notifyDestroyed();
	}

	/** One frame: the open screen, or play. */
	static void update() {
		if (MenuUi.curScreen != -1) {
			MenuUi.runCurrent();
			return;
		}
		if (player == null) {
			newGame();
		}
		if (mode == 7) {
			if (++modeTimer > 40) {
				endRun();
			}
			return;
		}
		if (Input.isPressed(16384)) {
			MenuUi.pushScreen(101);
			return;
		}
		if (Input.isPressed(8192)) {
			MenuUi.pushScreen(1);
			return;
		}
		if (Input.isPressed(16)) {
			MenuUi.pushScreen(103);
			return;
		}
		if (Input.isPressed(32)) {
			showOverlay = !showOverlay;
		}
		player.nearestLeft = null;
		player.nearestRight = null;
		player.updateState();
		for (int i = firstSprite; i >= 0;) {
			int next = nextSprite[i];
			sprites[i].updateState();
			i = next;
		}
		player.advanceFrame();
		for (int i = firstSprite; i >= 0; i = nextSprite[i]) {
			sprites[i].advanceFrame();
		}
		if (nextMode >= 0) {
			mode = nextMode;
			nextMode = -1;
			modeTimer = 0;
		}
		if (player.attrs[4] <= 0) {
			endRun();
		} else if (goalReached) {
			loadLevel(level + 1);
		} else {
			updateCamera();
		}
	}

	/** MenuUi's 新游戏: level 1 with a new player. */
	static void newGame() {
		player = new Player();
		MenuUi.setPlayer(player);
		loadLevel(1);
	}

	/** The run is over: back to the main menu. */
	private static void endRun() {
		player = null;
		MenuUi.pushScreen(0);
	}

	public static void setState(int m) {
		mode = m;
	}

	/** Takes effect after this frame's sprites have run. */
	public static void changeState(int m) {
		nextMode = m;
	}

	public static void reachGoal() {
		goalReached = true;
	}

	/** Effect 3 shakes the view for ms milliseconds. */
	public static void startEffect(int effect, int ms) {
		if (effect == 3) {
			shakeUntil = System.currentTimeMillis() + ms;
		}
	}

	public static boolean startPayment(int units) {
		return SmsPayment.charge(units);
	}

	/** Unequips any slot whose item has left the inventory. */
	public static void onInventoryChanged() {
		for (int i = 20; i <= 24; i++) {
			if (player.attrs[i] != -1 && player.getEquip(player.attrs[i]) == null) {
				player.attrs[i] = -1;
			}
		}
	}

	// The level and its sprites

	/**
	 * Format: cols, rows, the tiles (bytes), the player's start (px), the areas (4 shorts each),
	 * the types (behaviour, sprite set, properties, params) and the sprite instances (type, x, y,
	 * animation, flags (int), area, params).
	 */
	static void loadLevel(int n) {
		try {
			DataInputStream in = new DataInputStream(GameWorld.class.getResourceAsStream("/bin/level" + n + ".bin"));
			Mover.cols = in.readShort();
			Mover.rows = in.readShort();
			Mover.tiles = new byte[Mover.cols * Mover.rows];
			in.readFully(Mover.tiles);
			startX = in.readShort();
			startY = in.readShort();
			areas = new int[in.readShort()][4];
			for (int i = 0; i < areas.length; i++) {
				for (int k = 0; k < 4; k++) {
					areas[i][k] = in.readShort();
				}
			}
			int types = in.readShort();
			typeTable = new short[types];
			typeSets = new short[types];
			typeProps = new short[types];
			typeParams = new short[types][];
			for (int i = 0; i < types; i++) {
				typeTable[i] = in.readShort();
				typeSets[i] = in.readShort();
				typeProps[i] = in.readShort();
				typeParams[i] = readShorts(in);
			}
			instances = new short[in.readShort()][];
			instanceParams = new short[instances.length][];
			for (int i = 0; i < instances.length; i++) {
				instances[i] = new short[] { in.readShort(), in.readShort(), in.readShort(), in.readShort(),
						in.readShort(), in.readShort(), in.readShort() };
				instanceParams[i] = readShorts(in);
			}
			in.close();
		} catch (Exception e) {
			System.out.println("loadLevel(" + n + ")");
		}
		level = n;
		goalReached = false;
		mode = 4;
		bossActive = false;
		Enemy.triggered = false;
		Enemy.released = false;
		sprites = new Sprite[64];
		nextSprite = new int[64];
		firstSprite = -1;
		spriteSlots = new int[instances.length];
		for (int i = 0; i < instances.length; i++) {
			spriteSlots[i] = -1;
		}
		for (int i = 0; i < instances.length; i++) {
			createInstance(i).onActivate();
		}
		player.place(0, startX, startY);
		player.setState(6);
		player.setAnimation(4);
		player.cameraFlags = 0;
		player.grabbed = false;
		player.setPlatform(1, null);
		Player.cameraLocked = false;
		updateCamera();
	}

	private static short[] readShorts(DataInputStream in) throws java.io.IOException {
		short[] a = new short[in.readShort()];
		for (int i = 0; i < a.length; i++) {
			a[i] = in.readShort();
		}
		return a;
	}

	/** The level's sprite id as the level places it. */
	static Sprite createInstance(int id) {
		short[] d = instances[id];
		Enemy e = new Enemy();
		e.id = id;
		e.place(d[0], d[1], d[2]);
		e.attributes[1] = e.getParam(4);
		e.setAnimation(d[3]);
		e.setFlag(d[4] << 16 | d[5] & 0xffff);
		e.regionId = d[6];
		e.setInstanceParams(instanceParams[id]);
		addSprite(e);
		return e;
	}

	static Sprite findSprite(int id) {
		return id >= 0 && id < spriteSlots.length && spriteSlots[id] >= 0 ? sprites[spriteSlots[id]] : null;
	}

	/** Links s at the end of the live chain. */
	static void addSprite(Sprite s) {
		int slot = 0;
		while (sprites[slot] != null) {
			slot++;
		}
		sprites[slot] = s;
		nextSprite[slot] = -1;
		if (firstSprite < 0) {
			firstSprite = slot;
		} else {
			int i = firstSprite;
			while (nextSprite[i] >= 0) {
				i = nextSprite[i];
			}
			nextSprite[i] = slot;
		}
		if (s.id >= 0) {
			spriteSlots[s.id] = slot;
		}
	}

	static void removeSprite(Sprite s) {
		for (int i = firstSprite, prev = -1; i >= 0; prev = i, i = nextSprite[i]) {
			if (sprites[i] == s) {
				if (prev < 0) {
					firstSprite = nextSprite[i];
				} else {
					nextSprite[prev] = nextSprite[i];
				}
				sprites[i] = null;
				return;
			}
		}
	}

	public static void getArea(int id, int[] box) {
		System.arraycopy(areas[id], 0, box, 0, 4);
	}

	/**
	 * Follows the player within the map. Area switches' camera flags: 0x01000000 holds x at
	 * cameraLockX, 0x08000000 holds y at cameraLockY, 0x02000000 holds y and keeps x within
	 * cameraMinX..cameraMaxX; bits 8-11 and 0-3 move the view right and down by whole tiles.
	 */
	static void updateCamera() {
		int f = player.cameraFlags;
		int x = (player.posX >> 8) - 120 + ((f >> 8) & 0xf) * 16;
		int y = (player.posY >> 8) - 200 + (f & 0xf) * 16;
		if ((f & 0x02000000) != 0) {
			x = Math.max(Sprite.cameraMinX, Math.min(x, Sprite.cameraMaxX - 240));
			y = Sprite.cameraLockY - 160;
		}
		if ((f & 0x01000000) != 0) {
			x = Sprite.cameraLockX - 120;
		}
		if ((f & 0x08000000) != 0) {
			y = Sprite.cameraLockY - 160;
		}
		cameraX = Math.max(0, Math.min(x, Mover.cols * 16 - 240));
		cameraY = Math.max(0, Math.min(y, Mover.rows * 16 - 320));
		viewBounds[0] = cameraX;
		viewBounds[1] = cameraY;
		viewBounds[2] = cameraX + 240;
		viewBounds[3] = cameraY + 320;
	}

	// Drawing

	protected void paint(Graphics g) {
		g.setClip(0, 0, 240, 320);
		if (player != null && (MenuUi.curScreen == -1 || MenuUi.curScreen > 100)) {
			drawPlay(g);
		} else {
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
		}
		MenuUi.drawAll(g);
		g.setClip(0, 0, 240, 320);
		if (shownMessage != null) {
			g.setColor(messageAt[3]);
			g.drawString(shownMessage, messageAt[0] + 1, messageAt[1] + 1, messageAt[4]);
			g.setColor(messageAt[2]);
			g.drawString(shownMessage, messageAt[0], messageAt[1], messageAt[4]);
			shownMessage = null;
		}
		if (leftSoftKey != null) {
			g.setColor(0xffffff);
			g.drawString(leftSoftKey, 2, 318, Graphics.LEFT | Graphics.BOTTOM);
			g.drawString(rightSoftKey, 238, 318, Graphics.RIGHT | Graphics.BOTTOM);
			leftSoftKey = null;
		}
	}

	private static void drawPlay(Graphics g) {
		int dx = 0, dy = 0;
		if (System.currentTimeMillis() < shakeUntil) {
			dx = MathUtil.random(-3, 3);
			dy = MathUtil.random(-3, 3);
		}
		g.translate(dx, dy);
		g.setColor(0x6890c0);
		g.fillRect(-3, -3, 246, 326);
		for (int r = cameraY >> 4; r <= (cameraY + 319) >> 4 && r < Mover.rows; r++) {
			for (int c = cameraX >> 4; c <= (cameraX + 239) >> 4 && c < Mover.cols; c++) {
				int t = Mover.tiles[r * Mover.cols + c];
				if (t != Mover.EMPTY) {
					g.setColor(t == Mover.HAZARD ? 0xc03020 : 0x7a5230);
					g.fillRect((c << 4) - cameraX, (r << 4) - cameraY, 16, 16);
					g.setColor(0x4a3018);
					g.drawRect((c << 4) - cameraX, (r << 4) - cameraY, 15, 15);
				}
			}
		}
		for (int i = firstSprite; i >= 0; i = nextSprite[i]) {
			Sprite s = sprites[i];
			if (!s.isSuspended() && s.state != 100) {
				s.render(g);
			}
		}
		player.render(g);
		g.translate(-dx, -dy);
		g.setClip(0, 0, 240, 320);
		MenuUi.drawStatus(g, HUD);
		int[][] rows = MenuUi.getLayoutRows(HUD);
		drawDigits(g, player.attrs[4] + "/" + player.attrs[5], numberFont, rows[1][1] + rows[1][3], rows[1][2], 5, 8);
		drawDigits(g, player.attrs[6] + "/" + player.attrs[7], numberFont, rows[2][1] + rows[2][3], rows[2][2], 5, 8);
		if (bossActive) {
			g.setColor(0x400000);
			g.fillRect(20, 300, 200, 8);
			g.setColor(0xe02020);
			g.fillRect(20, 300, 200 * Math.max(0, bossHealth) / Math.max(1, bossMaxHealth), 8);
		}
		if (mode == 7) {
			drawPanel(g, Graphics.LEFT | Graphics.TOP);
			g.setColor(0xffffff);
			g.drawString("过关", 120, 160, Graphics.HCENTER | Graphics.BOTTOM);
		}
	}

	public static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int x, int y, int anchor,
			int transform) {
		if (img != null) {
			g.drawRegion(img, sx, sy, w, h, transform, x, y, anchor);
		}
	}

	/** Digits (and / + -) of a w x h glyph strip, right-aligned at x. */
	public static void drawDigits(Graphics g, String s, Image font, int x, int y, int w, int h) {
		drawGlyphs(g, s, font, x - s.length() * w, y, w, h);
	}

	/** The same, centred on x. */
	public static void drawText(Graphics g, String s, Image font, int x, int y, int w, int h) {
		drawGlyphs(g, s, font, x - s.length() * w / 2, y, w, h);
	}

	private static void drawGlyphs(Graphics g, String s, Image font, int x, int y, int w, int h) {
		for (int i = 0; i < s.length(); i++) {
			int k = GLYPHS.indexOf(s.charAt(i));
			if (k >= 0) {
				drawRegion(g, font, k * w, 0, w, h, x + i * w, y, Graphics.LEFT | Graphics.TOP, 0);
			}
		}
	}

	/** Icon index of the 16 x 16 icon sheet, centred on (x, y). */
	public static void drawIcon(Graphics g, int index, int x, int y) {
		drawRegion(g, MenuUi.uiImages[4], index * 16, 0, 16, 16, x, y, Graphics.HCENTER | Graphics.VCENTER, 0);
	}

	/** Splits text into lines no wider than width. */
	public static String[] wrapText(String text, Font font, int width) {
		java.util.Vector lines = new java.util.Vector();
		int start = 0;
		for (int i = 1; i <= text.length(); i++) {
			if (i == text.length() || font.substringWidth(text, start, i + 1 - start) > width) {
				lines.addElement(text.substring(start, i));
				start = i;
			}
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/** Dims the whole screen: color on every other line. */
	public static void drawMask(Graphics g, int color) {
		g.setColor(color);
		for (int y = 0; y < 320; y += 2) {
			g.drawLine(0, y, 239, y);
		}
	}

	/** The message panel (uiImages[6]) with the given anchor at (20, 130). */
	public static void drawPanel(Graphics g, int anchor) {
		g.drawImage(MenuUi.uiImages[6], 20, 130, anchor);
	}

	/** Shows text over every screen at the end of this frame, with a shadow one pixel off. */
	public static void drawMessage(String text, int x, int y, int color, int shadow, int anchor) {
		shownMessage = text;
		messageAt = new int[] { x, y, color, shadow, anchor };
	}

	/** Soft key labels at the bottom corners for this frame. */
	public static void setSoftKeys(String left, String right) {
		leftSoftKey = left;
		rightSoftKey = right;
	}

	// Windows: {skin, x, y, w, h (the inside), frame, padding}

	public static int createWindow(int x, int y, int w, int h, int frame, int skin, int padding) {
		int i = 0;
		while (i < windows.length - 1 && windows[i] != null) {
			i++;
		}
		windows[i] = new int[] { skin, x + padding, y + padding, w - 2 * padding, h - 2 * padding, frame, padding };
		return i;
	}

	public static void drawWindow(Graphics g, int i) {
		int[] w = windows[i];
		int p = w[6];
		g.setColor(w[0]);
		g.fillRect(w[1] - p, w[2] - p, w[3] + 2 * p, w[4] + 2 * p);
		g.setColor(0xd0c090);
		for (int k = 0; k < w[5]; k++) {
			g.drawRect(w[1] - p + k, w[2] - p + k, w[3] + 2 * (p - k) - 1, w[4] + 2 * (p - k) - 1);
		}
	}

	public static void closeWindow(int i) {
		windows[i] = null;
	}

	public static void clearWindows() {
		for (int i = 0; i < windows.length; i++) {
			windows[i] = null;
		}
	}
}
