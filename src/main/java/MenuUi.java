/*
 * Runs the game's menu screens as a stack of integer screen ids: pushScreen and popScreen maintain
 * the stack, enterScreen resets a screen when it is pushed, runCurrent routes input only to the
 * top screen, and drawAll paints every stacked screen from the bottom up. Layout geometry and
 * images are read once in the static initializer from two binary resources. Rectangle frames are
 * flattened into layoutCache, where each screen looks up its background, slot and text boxes by
 * fixed row index. Each screen keeps its cursor and modal flags in static fields, and the
 * scrolling descriptions share scrollPos. The inventory, sell, skill and buy screens turn player
 * data into String rows, then parse numbers back out of those rows when the player acts.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuUi {
	
	/**
	 * Indexed by the image id read from the image resource, so ids there must be below 15;
	 * drawLayoutSprites picks an image by the first value of a uiFrames row.
	 */
	public static Image[] uiImages = new Image[15];

	//ui界面数据
	public static short[][] uiFrames;

	/**
	 * Indexed [i][j][k]; each innermost array is a run of (uiFrames index, dx, dy) triples, with
	 * offsets measured from the parent rectangle's centre. A uiFrames row whose first value is
	 * negative is a rectangle with width and height at [4] and [5]. Otherwise [0] is a uiImages
	 * index, [1] to [4] the source region and an optional [5] the transform.
	 */
	public static short[][][][] uiLayouts;

	/**
	 * Maps String.valueOf((i << 16) | (j << 8) | k) to that layout's rectangles as {first frame
	 * value, x, y, w, h} in screen coordinates. Layouts with no rectangle entries get no key.
	 */
	private static Hashtable layoutCache;

	/**
	 * Same {tag, x, y, w, h} shape as the cached rows: the full 240x320 screen, whose centre (120,
	 * 160) is also the origin buildLayoutCache adds to rectangle offsets.
	 */
	private static final int[] screenRect = { 0, 0, 0, 240, 320 };

	// 当前在最顶层的页面
	static int curScreen = -1;

	// 页面栈
	private static int[] screenStack = new int[15];

	// 最顶页面的索引
	private static int stackTop = -1;

	/**
	 * Used by the bag, sell, skill and buy screens (rebuildBagLists, rebuildList,
	 * rebuildSkillList, updateBuy), so setPlayer has to run before any of them is entered; the
	 * status screen and refreshSlots read GameWorld.player instead.
	 */
	private static Player player;

	static {
		// Static blocks and field initializers run in textual order, so this block sees uiImages
		// already allocated but runs before the later static blocks. Unused stack slots hold -1,
		// the same value curScreen uses for no screen.
		for (int i = screenStack.length - 1; i >= 0; i--) {
			screenStack[i] = -1;
		}
		loadUiData();
		loadImages();
		// buildLayoutCache reads both uiFrames and uiLayouts, so it must follow loadUiData; if
		// loading stopped before uiFrames was allocated, this call throws during class
		// initialisation.
		buildLayoutCache();
	}

	public static void setPlayer(Player player) {
		MenuUi.player = player;
	}

	/**
	 * Only the top screen handles input each tick; screens lower in the stack are drawn by drawAll
	 * but not updated.
	 */
	public static void runCurrent() {
		updateScreen(curScreen);
	}

	public static void drawAll(Graphics g) {
		// Bottom to top, so the top screen paints last and overlays the ones beneath it.
		for (int i = 0; i <= stackTop; ++i) {
			renderScreen(g, screenStack[i]);
		}
	}

	/**
	 * If target is already on the stack, every screen above it is dropped and it becomes the top
	 * again; otherwise it is pushed. Either way enterScreen resets it. Example: with stack [101,
	 * 104], pushScreen(101) leaves [101]. The stack holds at most 15 entries.
	 */
	public static void pushScreen(int target) {
		// 确认此次操作是否是向栈底删除元素
		boolean isPos = false;
		for (int i = 0; i <= stackTop; i++) {
			if (screenStack[i] == target) {
				isPos = true;
				stackTop = i;
				curScreen = screenStack[stackTop];
				break;
			}
		}
		if (!isPos) {
			curScreen = target;
			screenStack[++stackTop] = curScreen;
		}
		enterScreen(curScreen);
	}

	/**
	 * Removes the top without calling enterScreen on the screen revealed, so that screen keeps its
	 * old state. Callers pair popScreen with pushScreen to replace the top, e.g. [0] becomes [1]
	 * when help is chosen. Popping an empty stack leaves stackTop and curScreen at -1.
	 */
	private static void popScreen() {
		stackTop--;

		// 进入新的顶层页面
		if (stackTop >= 0) {
			curScreen = screenStack[stackTop];
		} else {
			curScreen = -1;
			if (stackTop < -1) {
				// 修正，小于-1时强制置为-1
				stackTop = -1;
			}
		}
	}

	private static final void updateMainMenu() {
		// While the exit prompt is up it takes all input: code 20480 removes the menu and quits,
		// code 8192 closes the prompt, and no menu navigation runs.
		if (exitConfirm) {
			if (Input.isPressed(20480)) {
				popScreen();
				GameWorld.quit();
				return;
			}
			if (Input.isPressed(8192)) {
				exitConfirm = false;
			}
			return;
		}
		// mainMenuState is horizontal, so codes 4 and 8 move through the five entries; -1 means
		// the selection was confirmed.
		switch (navigateKeys(mainMenuState)) {
		case -1:
			switch (mainMenuState[0]) {
			// Starting a new game falls through to case 1, so both new game and continue end by
			// removing the main menu screen.
			case 0:
				GameWorld.newGame();
			case 1:
				popScreen();
				break;

			// Replaces the main menu with help (screen 1) or about (screen 3); both come back with
			// pushScreen(0).
			case 2:
				popScreen();
				pushScreen(1);
				break;
			case 3:
				popScreen();
				pushScreen(3);
				break;
			// Only raises the prompt; the quit happens on the next confirm handled above.
			case 4:
				exitConfirm = true;

			}
			break;

		case -2:

			break;

		}
	}

	//画主菜单
	private static final void drawMainMenu(Graphics g) {
		
		// Only the selected entry's name is drawn, centred on the bottom line at y 307, over
		// background image 9.
		g.drawImage(uiImages[9], 120, 160, g.HCENTER | g.VCENTER);
		g.setColor(0xffffff);
		
		g.drawString(mainMenuItems[mainMenuState[0]], 120, 307, g.BOTTOM | g.HCENTER);
		

		if (exitConfirm) {
			// 退出游戏按钮文字色彩
			g.setColor(0xffffff);
			g.drawString("退出游戏吗？", 120, 160, g.BASELINE | g.HCENTER);
		}
	}

	private static final String[] pendingNames = { "xx", "yy" };

	private static byte[] pendingState = new byte[3];

	static {
		resetSlot(pendingState, pendingNames.length, 0);
	}

	private static final String[] mainMenuItems = { "新游戏", "继续", "帮助",
			"关于", "退出" };

	private static byte[] mainMenuState = new byte[3];

	static {
		resetSlot(mainMenuState, mainMenuItems.length, 0);
	}

	private static boolean exitConfirm;

	/**
	 * Text area as {tag, x, y, w, h}, passed as the rect argument of drawWrappedText for help and
	 * about.
	 */
	public static int[] textBox = { -1, 20, 20, 200, 280 };

	/**
	 * Vertical text offset shared by every scrolling description (help, about, sell, skill, buy);
	 * each screen's entry method resets it and its draw method decrements it once per frame.
	 */
	private static int scrollPos;

	private static final void resetScrollHelp() {
		scrollPos = textBox[4];
	}

	/**
	 * Code 8192 returns to the main menu by replacing this screen with screen 0; enterScreen(0)
	 * does nothing, so mainMenuState keeps its cursor.
	 */
	private static final void updateHelp() {
		if (Input.isPressed(8192)) {
			popScreen();
			pushScreen(0);
		}
	}
	//画帮助菜单
	private static final void drawHelp(Graphics g) {
		// Scrolls 3 pixels per frame. textBox is the box {-1, 20, 20, 200, 280}, so
		// restarting at offset 280 puts the first line at y = 300, the bottom of the box.
		g.setColor(0xFFFFFF);
		scrollPos -= 3;
		
		int range = drawWrappedText(
				g,
				"\u3000\u3000\u3000主菜单操作&方向键：移动选项&左软键：确定&右软键：返回&\u3000\u3000\u3000战斗菜单操作&方向键：移动选项&左软键：确定&右软键：返回&0键查看怪物血和名称&#键关闭打开快捷面板与小地图&\u3000\u3000\u3000游戏操作&2,4,6,8键及方向键：&四方向移动&5键及中间键：攻击和对话&1、3、7、9、*键快捷补药及施放技能&左软键：游戏菜单&右软键：游戏帮助&",
				scrollPos, textBox, g.LEFT | g.TOP);

		// drawWrappedText returns the height of all lines drawn, so once the text has moved up by
		// more than that height it starts again from the bottom. Example: with a range of 300 it
		// restarts on the first scrollPos below -300.
		if (-scrollPos > range) {
			scrollPos = textBox[4];
		}
	}
	
	private static final void resetScrollAbout() {
		scrollPos = textBox[4];
	}
	
	private static final void updateAbout() {
		if (Input.isPressed(8192)) {
			popScreen();
			pushScreen(0);
		}
	}
	//画关于菜单
	private static final void drawAbout(Graphics g) {
		
		g.setColor(0xFFFFFF);
		scrollPos -= 3;
	// Like drawHelp, but anchored HCENTER|BASELINE, so each line is centred in textBox and
	// layoutAnchor adds Metrics.baselineOffset to the middle of the row.
	int range = drawWrappedText(
			g,
			"示例工作室&www.studio.example&000-00000000&help@studio.example&制作人员&策划：张三&程序：李四　王五　赵六&美术：孙七&测试：周八",
			scrollPos, textBox, g.HCENTER | g.BASELINE);

	if (-scrollPos > range) {
		scrollPos = textBox[4];
	}
}
	/**
	 * Public entry for drawing one layout as a panel: row 0 is filled and framed by
	 * MathUtil.drawFrame, then the layout's image frames are drawn around the screen centre.
	 */
	public static final void drawStatus(Graphics g, int id) {
		int[][] arr = getLayoutRows(id);
		int[] rect = arr[0];
		g.setColor(0x1d4d5b);
		g.fillRect(rect[1], rect[2], rect[3], rect[4]);
		MathUtil.drawFrame(g, rect, 0x922, 0x184262, true);
		drawLayout(g, id);
	}

	
	/**
	 * The returned arrays are the cached ones themselves, so a caller that changes a row changes
	 * it for every later draw.
	 */
	public static final int[][] getLayoutRows(int id) {
		return getLayout(id);
	}
	private static int[][] getLayout(int id) {
		// Hashtable.get gives null for a key that has no cached rectangles.
		return (int[][]) layoutCache.get(String.valueOf(id));
	}


	/**
	 * Flattens every layout into screen rectangles once at start-up. Only uiFrames rows with a
	 * negative first value count as rectangles; image frames are left to drawLayoutSprites, which
	 * reads uiLayouts directly on every draw.
	 */
	private static void buildLayoutCache() {
		layoutCache = new Hashtable();
		Hashtable subImgRects = new Hashtable();
		// read rectangle data
		for ( int i = 0; i < uiFrames.length; i++ ) {
			if (uiFrames[i][0] < 0) {
				subImgRects.put(String.valueOf(i), uiFrames[i]);
			}
		}
		// With no rectangle frames at all the cache stays empty and every getLayout returns null.
		if (subImgRects.size() == 0) {
			return;
		}
		// read sprite custom data
		for ( int i = 0; i < uiLayouts.length; i++ ) {
			for ( int j = 0; j < uiLayouts[i].length; j++ ) {
				for ( int k = 0; k < uiLayouts[i][j].length; k++ ) {
					Vector temps = new Vector();
					// Each entry is a (frame index, dx, dy) triple.
					int subImgCount = uiLayouts[i][j][k].length / 3;
					if (subImgCount == 0) {
						subImgCount = 1;
					}
					for ( int m = 0; m < subImgCount; m++ ) {
						String subImgID = String.valueOf(uiLayouts[i][j][k][m * 3]);
						if (subImgRects.containsKey(subImgID)) {
							short[] data = (short[]) subImgRects.get(subImgID);
							int[] temp = new int[5];
							temp[0] = data[0];
							// Offsets go from the rectangle's centre to the screen centre: a frame
							// 40 wide and 20 high at (10, -5) gets x = 10 - 20 + 120 = 110 and y =
							// -5 - 10 + 160 = 145.
							temp[1] = uiLayouts[i][j][k][m * 3 + 1] - (data[4] >> 1) + 120;
							temp[2] = uiLayouts[i][j][k][m * 3 + 2] - (data[5] >> 1) + 160;
							temp[3] = data[4];
							temp[4] = data[5];
							temps.addElement(temp);
						}
					}
					// Rows keep their triple order, which is why the screens address them by fixed
					// index (row 0 as background, row 20 as description box and so on).
					if (temps.size() != 0) {
						int[][] result = new int[temps.size()][5];
						int idx = 0;
						for ( int n = 0; n < result.length; n++ ) {
							result[n] = (int[]) temps.elementAt(idx++);
						}
						// j and k each need to fit in 8 bits for the key to match how
						// drawLayoutSprites unpacks ids with & 0xFF.
						layoutCache.put(String.valueOf((i << 16) | (j << 8) | k), result);
					}
				}
			}
		}
	}

	/**
	 * Draws a layout's image frames relative to parent's centre; rectangle frames are skipped here
	 * because screens fill their cached rectangles themselves.
	 */
	private static void drawLayoutSprites(Graphics g, int id, int[] parent) {
		// find the ID
		int id0 = (id >> 16) & 0xFF;
		int id1 = (id >> 8) & 0xFF;
		int id2 = (id >> 0) & 0xFF;
		int baseX = parent[1] + (parent[3] >> 1);
		int baseY = parent[2] + (parent[4] >> 1);
		short[] temp = uiLayouts[id0][id1][id2];
		short[] data;
		for ( int i = 0, k = temp.length; i < k; ) {
			int idx = temp[i++];
			data = uiFrames[idx];
			// Rectangle entry: skip its dx and dy so the loop stays on triple boundaries.
			if (data[0] < 0) {
				i++;
				i++;
				continue;
			}
			short trans = 0;
			if (data.length > 5) {
				trans = data[5];
			}
			int destX = temp[i++];
			int destY = temp[i++];
			// A missing image is only logged; the draw call still runs with it.
			if (uiImages[data[0]] == null) {
				System.out.println("UI image=null! subImgID=" + idx);
				System.out.println("\tid=" + id0 + "  state=" + id1 + "  frameID="
						+ id2);
			}
			// Frames are centred on the offset point: with parent screenRect the base is (120,
			// 160), so a 30x10 frame at (5, 0) has its top-left at (110, 155).
			GameWorld
					.drawRegion(g, uiImages[data[0]], data[1], data[2],
							data[3], data[4],
							baseX + destX - (data[3] >> 1), baseY + destY
									- (data[4] >> 1), g.LEFT | g.TOP, trans);
		}
	}

	private static void drawLayout(Graphics g, int id) {
		drawLayoutSprites(g, id, screenRect);
	}

	/**
	 * Turns a rectangle {tag, x, y, w, h} and an anchor pair into the point drawString needs for
	 * that anchor; e.g. x 20 and w 200 with HCENTER|TOP give x 120. Anchor pairs not listed leave
	 * the point at (0, 0).
	 */
	private static int[] layoutAnchor(int[] dest, int align) {
		int[] anchor = new int[2];
		switch (align) {
		case (Graphics.LEFT | Graphics.TOP):
			anchor[0] = dest[1];
			anchor[1] = dest[2];
			break;
		case (Graphics.LEFT | Graphics.BOTTOM):
			anchor[0] = dest[1];
			anchor[1] = dest[2] + dest[4];
			break;
		case (Graphics.RIGHT | Graphics.BOTTOM):
			anchor[0] = dest[1] + dest[3];
			anchor[1] = dest[2] + dest[4];
			break;
		case (Graphics.HCENTER | Graphics.BOTTOM):
			anchor[0] = dest[1] + (dest[3] >> 1);
			anchor[1] = dest[2] + dest[4];
			break;
		case (Graphics.HCENTER | Graphics.VCENTER):
			anchor[0] = dest[1] + (dest[3] >> 1);
			anchor[1] = dest[2] + (dest[4] >> 1);
			break;
		case (Graphics.HCENTER | Graphics.TOP):
			anchor[0] = dest[1] + (dest[3] >> 1);
			anchor[1] = dest[2];
			break;
		case (Graphics.LEFT | Graphics.VCENTER):
			anchor[0] = dest[1];
			anchor[1] = dest[2] + (dest[4] >> 1);
			break;
		case (Graphics.RIGHT | Graphics.VCENTER):
			anchor[0] = dest[1] + dest[3];
			anchor[1] = dest[2] + (dest[4] >> 1);
			break;
		case (Graphics.RIGHT | Graphics.TOP):
			anchor[0] = dest[1] + dest[3];
			anchor[1] = dest[2];
			break;
		case (Graphics.HCENTER | Graphics.BASELINE):
			anchor[0] = dest[1] + (dest[3] >> 1);
			// BASELINE is placed at the vertical middle of the row plus Metrics.baselineOffset.
			anchor[1] = dest[2] + (dest[4] >> 1) + Metrics.baselineOffset;
			break;
		}
		return anchor;
	}
	

// '&' 为换行符；文字超出区域时才按 offset 滚动，返回已绘制的总高度
private static int drawWrappedText(Graphics g, String str, int offset,
		int[] rect, int align) {
	String line = null;
	int w = 0;
	int x = rect[1];
	int y = rect[2];
	int width = rect[3];
	int total = 0;
	int h = rect[4];
	int start = 0;
	// Scrolling is turned on only when a rough area estimate, charWidth x length x lineHeight,
	// exceeds the box's w x h. If charWidth were 12 and lineHeight 16, a 300-character string in a
	// 200x280 box gives 57600 > 56000 and scrolls. Without scrolling the offset is ignored, though
	// callers still decrement and reset it.
	int auto_wrap = Metrics.charWidth * str.length() * Metrics.lineHeight > h * width ? 1 : 0;

	for (int i = 0; i < str.length(); i++) {
		// Widths come from the current font, not Metrics.charWidth; the '&' itself is counted, but
		// the sum is cleared when it ends the line.
		w += g.getFont().charWidth(str.charAt(i));
		if (str.charAt(i) == '&') {
			line = str.substring(start, i);
			start = i + 1;
			w = 0;
		} else if (w > width) {
			i--;
			line = str.substring(start, i + 1);
			w = 0;
			start = i + 1;
		} else if (i == str.length() - 1) {
			line = str.substring(start, i + 1);
			w = 0;
		}

		if (line != null) {
			if (auto_wrap == 0) {
				// Each line is clipped to the box so scrolled lines outside it are hidden, then
				// the clip goes back to the full 240x320 screen.
				g.setClip(rect[1], rect[2], rect[3], rect[4]);
				// The anchor is computed on a one-line row at the current y, lineHeight + 2 tall,
				// so align positions the text within that row.
				int[] point = layoutAnchor(new int[] { -1, x, y,
						rect[3], Metrics.lineHeight + 2 }, align);
				g.drawString(line, point[0],
						point[1], align);
				y += Metrics.lineHeight;
				total += Metrics.lineHeight;
				line = null;
				g.setClip(0, 0, 240, 320);
			} else {
				g.setClip(rect[1], rect[2], rect[3], rect[4]);
				int[] point = layoutAnchor(new int[] { -1, x, y,
						rect[3], Metrics.lineHeight + 2 }, align);
				g.drawString(line, point[0],
						point[1] + offset, align);
				// Scrolling rows are two pixels taller than fixed ones, and total uses the same
				// step so callers can tell when the text has scrolled fully away.
				y += (Metrics.lineHeight + 2);
				total += (Metrics.lineHeight + 2);
				line = null;
				g.setClip(0, 0, 240, 320);
			}
		}
	}

	return total;
}

	/**
	 * Per-screen setup run by pushScreen; screen 0 and ids not listed need none.
	 */
	private static void enterScreen(int ui) {
		switch (ui) {

		case 0:
			break;

		case 1:
			resetScrollHelp();
			break;
		case 3:
			resetScrollAbout();
			break;
		case 101:
			openGameMenu();
			break;

		case 102:
			refreshSlots();

			break;
		case 103:
			initBagMenu();

			break;
		case 104:
			openListMenu();
			break;
		case 105:
			openSkillMenu();
			break;
		case 106:
			openBuyMenu();

		}
	}

	/**
	 * Screen ids map to update methods: 0 main menu, 1 help, 3 about, 101 game menu, 102 status,
	 * 103 bag, 104 sell list, 105 skills, 106 buy. Unknown ids do nothing.
	 */
	private static void updateScreen(int ui) {
		switch (ui) {

		case 0:
			updateMainMenu();
			break;

		case 1:
			updateHelp();
			break;
		case 3:
			updateAbout();
			break;
		case 101:

			updateGameMenu();

			break;
		case 102:

			updateProperty();
			break;

		case 103:

			updateBagMenu();
			break;
		case 104:

			updateListMenu();
			break;
		case 105:

			updateSkillMenu();
			break;
		case 106:

			updateBuy();
			break;
		}
	}

	/**
	 * Same id mapping as updateScreen; several draw methods also advance scrollPos, so drawing
	 * changes state too.
	 */
	private static void renderScreen(Graphics g, int ui) {
		switch (ui) {

		case 0:
			drawMainMenu(g);
			break;

		case 1:

			drawHelp(g);

			break;
		case 3:
			drawAbout(g);
			break;
		case 101:
			drawGameMenu(g);

			break;
		case 102:
			drawProperty(g);

			break;

		case 103:
			drawBagMenu(g);

			break;
		case 104:
			drawListMenu(g);
			break;
		case 105:
			drawSkillMenu(g);
			break;
		case 106:
			drawBuyMenu(g);
		}
	}

	/**
	 * Reads big-endian shorts: a frame count, then each frame as a length and that many values;
	 * then the layout tree, each level prefixed by its length, down to the (frame, dx, dy) runs.
	 * Any exception is caught and only a message printed, leaving the arrays as far as they got.
	 */
	private static void loadUiData() {
		try {
			DataInputStream in = new DataInputStream(
                    new String().getClass().getResourceAsStream("/bin/uidata_n73.bin")
                    );

			uiFrames = new short[in.readShort()][];
			for ( int i = 0; i < uiFrames.length; ++i ) {
				uiFrames[i] = new short[in.readShort()];
				for ( int j = 0; j < uiFrames[i].length; ++j ) {
					uiFrames[i][j] = in.readShort();
				}
			}
			uiLayouts = new short[in.readShort()][][][];
			for ( int i = 0; i < uiLayouts.length; ++i ) {
				uiLayouts[i] = new short[in.readShort()][][];
				for ( int j = 0; j < uiLayouts[i].length; ++j ) {
					uiLayouts[i][j] = new short[in.readShort()][];
					for ( int k = 0; k < uiLayouts[i][j].length; ++k ) {
						uiLayouts[i][j][k] = new short[in.readShort()];
						for ( int m = 0; m < uiLayouts[i][j][k].length; ++m ) {
							uiLayouts[i][j][k][m] = in.readShort();
						}
					}
				}
			}
			in.close();
		} catch ( Exception e ) {
			System.out.println("readDataInfo()");
		}
	}

	/**
	 * Format: a short table size, a short entry count, then per entry a short image id, an int
	 * byte length and the encoded image bytes. A bad image is logged and skipped so the rest still
	 * load; a stream error ends loading with only a message.
	 */
	private static void loadImages() {
		DataInputStream dis = null;
		try {
			dis = new DataInputStream(new String().getClass()
                                                    .getResourceAsStream("/bin/uires.bin"));

			byte[][] imgTable = new byte[dis.readShort()][];
			int count = dis.readShort();
			for ( int i = 0; i < count; ++i ) {
				short imgID = dis.readShort();
				byte[] temp = new byte[dis.readInt()];
				dis.readFully(temp);
				// The id indexes both the local table and uiImages, so it must be below both the
				// table size and 15.
				imgTable[imgID] = temp;
				try {
					uiImages[imgID] = Image.createImage(
							imgTable[imgID], 0, imgTable[imgID].length);
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}
			dis.close();
		} catch ( Exception e ) {
			System.out.println("readPicInfo()");
		}
	}

	// /////////////////////////////////////////////////////////

	// Equipment

	private static int slotA, slotB, slotC, slotAIcon, slotBIcon, slotCIcon;

	/**
	 * Sell-list popups: subOpen shows the use/sell choice with subIndex 0 or 1, and qtyOpen shows
	 * the sell quantity prompt on top of it.
	 */
	public static boolean subOpen, qtyOpen;

	/**
	 * quantity starts at 1 and is put back to 1 after each sale or cancel.
	 */
	public static int subIndex, quantity = 1;

	// Layout IDs
	private static final int SELL_LIST = 0x20000;

	/**
	 * Packed layoutCache keys: 0x20400 is uiLayouts[2][4][0].
	 */
	private static final int POPUP_BOX = 0x20400;

	private static final int POPUP_LIST = 0x10100;

	private static final int STATUS_LAYER = 0x20100;

	private static final int BUYLIST = 0x10000;

	private static final int BUY_SUCCESSBOX = 0x10200;

    /**
     * listRows: [0] name with count, [1] sale price, [2] description, [3] icon, [4] item key, [5]
     * type (0 goes to the equip calls, 1 to the item calls), [6] count. buyRows: [0] name, [1]
     * price, [2] description, [3] icon, [4] the item's data[3] as text. skillRows: [0] name, [1]
     * learned label, [2] description.
     */
    public static String[][] listRows, buyRows,skillRows;

	private static final int OI_NORM_ITEM = 0; // normal items

	private static final String[] useSellNames = { "使用", "出售" };

	private static final String[] itemKindNames = { "普通物品", "任务道具" };

	private static final String[] useCancelNames = { "使用", "取消" };

	private static final String[] okCancelNames = { "确定", "取消" };

	/**
	 * Cursor into listRows; becomes -1 when rebuildList clamps it on an empty list.
	 */
	public static int listIndex;

	/**
	 * One paged-cursor state per bag tab, laid out as described above initPage.
	 */
	public static byte[][] bagStates = new byte[2][7];

	/**
	 * Per tab rows from rebuildBagLists: [0] key, a space and the name; [1] count text; [2]
	 * description.
	 */
	public static String[][][] bagTexts = new String[itemKindNames.length][][];

	// Common

	public static boolean confirmShown, optionOpen;

	/**
	 * Bag tab shown, copied from tabState[0] each update; tab 0 is the only one whose dialog can
	 * use an item. confirmShown and optionOpen are the dialog flags for tab 0 and for the other
	 * tab.
	 */
	public static byte tabIndex;

	/**
	 * The 3-byte states use resetSlot's {cursor, option count, orientation}; the 7-byte ones use
	 * initPage's layout.
	 */
	public static byte[] skillFrames = new byte[7], rowState = new byte[7],
			tabState = new byte[3], dialogState = new byte[3],
			skillState = new byte[3], buyState = new byte[3];

	static {
		// Each bag tab starts empty with three rows per page; rebuildBagLists later fits the
		// paging to the real lists.
		for (int i = 0; i < itemKindNames.length; i++) {
			initPage(bagStates[i], 0, 3, (byte) -1, (byte) 2);
		}
		resetSlot(tabState, itemKindNames.length, 0);
		// Two horizontal options for the bag dialogs, matching the two-entry name arrays drawn for
		// them.
		resetSlot(dialogState, 2, 0);
		initPage(skillFrames, 0, 6, (byte) -1, (byte) 2);
		resetSlot(skillState, 2, 0);
		initPage(rowState, 0, 4, (byte) -1, (byte) 2);
		resetSlot(buyState, 2, 0);
	}

	/**
	 * baseY keeps the scroll start of the list, skill and buy descriptions so a cursor move can
	 * restart the text; skillIndex is the selected row of skillRows.
	 */
	private static int baseY, firstSkillRow, skillIndex;


	// /////////////////////////////////////////////////////////
	// Game menu
	// /////////////////////////////////////////////////////////

	public static final String[] subMenuNames = { "装备道具", "人物属性", "技能菜单" };

	/**
	 * Selected game-menu entry, wrapped within subMenuNames by updateGameMenu.
	 */
	public static int menuSel = 0;

	public static byte[] subMenuState = new byte[3];

	static {
		resetSlot(subMenuState, subMenuNames.length, 1);
	}

	// Layout IDs for the game menu
	private static final int SM_GRID_MENU = 0x20600;

	private static final int SM_SUB_MENU = 0x20200;

	/**
	 * Each entry into the game menu starts on the first entry.
	 */
	private static final void openGameMenu() {
		menuSel = 0;
	}

	private static final void drawGameMenu(Graphics g) {


		// Row 0 is the panel background and rows 1 to 3 the entry cells; the selected cell gets
		// the lighter colour before the layout's images go on top.
		int[][] layouts = getLayout(SM_GRID_MENU);
		int[] dir = layouts[0];
		g.setColor(0x68, 0x2C, 0x2C);
		g.fillRect(dir[1], dir[2], dir[3], dir[4]);

		for (int i = 0; i < subMenuNames.length; i++) {
			dir = layouts[i + 1];
			g.setColor(0x68, 0x2C, 0x2C);
			if (menuSel == i) {
				g.setColor(0x94, 0x78, 0x78);
			}
			g.fillRect(dir[1], dir[2], dir[3], dir[4]);
		}
		drawLayout(g, SM_GRID_MENU);
	}

	/**
	 * Draws the visible page: start is page x rows-per-page and end adds pageLength, so page 1 of
	 * a three-row list covers indices 3 to 5. Each row's y uses its position within the page.
	 */
	private static void drawItemRows(Graphics g, byte[] state,
			String[][] texts, int layer) {

		int start = state[1] * state[3];
		int end = start + pageLength(state);
		for (int i = start; i < end; i++) {
			if (i == cursorIndex(state)) {
				g.setColor(0xff0000);

			} else {
				g.setColor(0x84f68c);
			}
			int xBase = GameWorld.windows[layer][1];
			int yBase = GameWorld.windows[layer][2];

			// For an empty list updateSlot zeroes the page count, so pageLength falls back to rows
			// per page and the loop still runs once to show the placeholder.
			if (texts.length <= 0) {
				g.drawString("无道具 ", 120,
						yBase + ((i % state[3])*Metrics.lineHeight), g.TOP|g.HCENTER);
				return;
			}

			// The name column drops the leading key; the count text is placed after it at
			// Metrics.charWidth per character.
			g.drawString(stripLeadingInt(texts[i][0]), xBase , yBase
					+ ((i % state[3])*Metrics.lineHeight), g.TOP | g.LEFT);
			g.drawString(texts[i][1], xBase + ((Metrics.charWidth)*stripLeadingInt(texts[i][0]).length()), yBase
					+ (i % state[3])*Metrics.lineHeight, g.TOP | g.LEFT);
		}
	}

	/**
	 * Draws every option, the one at state[0] in red. Vertical states (state[2] 1) stack centred
	 * options lineHeight apart; other states lay them in a row, at the window top when horizontal
	 * or on its last text line otherwise.
	 */
	private static void drawOptionRows(Graphics g, byte[] state,
			String[] names, int layer, boolean horizontal) {

		for (int i = 0; i < names.length; i++) {
			if (i == state[0]) {
				g.setColor(0xff0000);
			} else {
				g.setColor(0x84f68c);
			}
			int xBase = GameWorld.windows[layer][1];
			int yBase = GameWorld.windows[layer][2];
			int w = GameWorld.windows[layer][3];
			int h = GameWorld.windows[layer][4];
			// Each option is offset by its own text width times its index, so equal-length names
			// space evenly: two 2-character names at charWidth 12 sit at xBase + 2 and xBase + 26.
			int width = Metrics.charWidth * names[i].length();
			if (state[2] == 1) {
				g.drawString(names[i], xBase+(w/2), yBase
						+ (horizontal ? 0 : h) + ( i  * Metrics.lineHeight), g.HCENTER
						| g.TOP);
			} else {
				//左软键和右软键绘制位置
				g.drawString(names[i], xBase + width * i + 2, yBase
						+ (horizontal ? 0 : (h-Metrics.lineHeight)), g.LEFT
						| g.TOP);
			}
		}
	}

	/**
	 * Wraps the selected row's description to the window width with GameWorld.wrapText and draws
	 * one line per lineHeight; an empty list draws nothing.
	 */
	private static void drawItemDesc(Graphics g, byte[] state,
			String[][] texts, int layer) {

		final int index = cursorIndex(state);
		if(texts.length <= 0){}else{
		String[] result = GameWorld.wrapText(texts[index][2], Metrics.font, GameWorld.windows[layer][3]);
		g.setColor(0x84f68c);
		int xBase = GameWorld.windows[layer][1];
		int yBase = GameWorld.windows[layer][2];
		if (texts.length > 0) {
			for (int i = 0; i < result.length; i++) {
				g.drawString(result[i], xBase, yBase + i * Metrics.lineHeight, g.TOP
						| g.LEFT);
			}
			return;
		}
		g.drawString("无描述 ", 120,
				yBase * Metrics.lineHeight, g.TOP
						| g.HCENTER);
		}
	}

	/**
	 * Codes 2 and 1 step forward and back with wrap; code 20480 replaces this screen with the
	 * chosen sub-screen; code 8192 removes it and hands control back with GameWorld.setState(4).
	 */
	private static final void updateGameMenu() {
		if (Input.isPressed(2)) {
			menuSel++;
			if (menuSel >= subMenuNames.length) {
				menuSel = 0;
			}
		}
		if (Input.isPressed(1)) {
			menuSel--;
			if (menuSel < 0) {
				menuSel = subMenuNames.length - 1;
			}
		}
		if (Input.isPressed(20480)) {
			switch (menuSel) {
			case 0:
				popScreen();
				pushScreen(104);
				break;
			case 1:
				popScreen();
				pushScreen(102);
				break;
			case 2:
				popScreen();
				pushScreen(105);
				break;
			case 3:
				popScreen();
				pushScreen(131840);
				break;
			}
		}
		if (Input.isPressed(8192)) {
			popScreen();
			GameWorld.setState(4);
		}
	}

	/**
	 * attrs[20], [21] and [24] hold equipped keys, or -1 for none. The slot*Icon fields hold icon
	 * numbers, which are drawn as icon - 1.
	 */
	private static final void refreshSlots() {
		slotA = GameWorld.player.attrs[20];
		slotB = GameWorld.player.attrs[21];
		slotC = GameWorld.player.attrs[24];
		if (slotA != -1) {
			slotAIcon = GameWorld.player.getEquip(slotA).getIcon();
		}
		if (slotB != -1) {
			slotBIcon = GameWorld.player.getEquip(slotB).getIcon();
		}
		if (slotC != -1) {
			slotCIcon = GameWorld.player.getEquip(slotC).getIcon();
		}
	}

	private static final void updateProperty() {
		if (Input.isPressed(8192)) {
			popScreen();
			pushScreen(101);
		}
	}

	/**
	 * Rows 0 and 1 are backgrounds, 2 to 9 value fields given each row's right edge as x, 10 to 12
	 * the three equipment slots and 13 a fixed icon. Values come straight from attrs indices.
	 */
	private static final void drawProperty(Graphics g) {
		int[][] layouts = getLayout(STATUS_LAYER);
		int[] dir = layouts[0];
		g.setColor(0);
		g.fillRect(dir[1], dir[2], dir[3], dir[4]);

		dir = layouts[1];
		g.setColor(104, 44, 44);
		g.fillRect(dir[1], dir[2], dir[3], dir[4]);

		drawLayout(g, STATUS_LAYER);

		short[] attrs = GameWorld.player.attrs;
		dir = layouts[2];
		GameWorld.drawDigits(g, String.valueOf(attrs[19]), GameWorld.numberFont,
				dir[1] + dir[3], dir[2], 5, 8);
		dir = layouts[3];
		GameWorld.drawDigits(g, attrs[14] + "/" + attrs[11], GameWorld.numberFont,
				dir[1] + dir[3], dir[2], 5, 8);
		dir = layouts[4];
		GameWorld.drawDigits(g, attrs[4] + "/" + attrs[5], GameWorld.numberFont,
				dir[1] + dir[3], dir[2], 5, 8);
		dir = layouts[5];
		GameWorld.drawDigits(g, attrs[6] + "/" + attrs[7], GameWorld.numberFont,
				dir[1] + dir[3], dir[2], 5, 8);
		dir = layouts[6];
		GameWorld.drawDigits(g, attrs[9] + "/" + attrs[8], GameWorld.numberFont,
				dir[1] + dir[3], dir[2], 5, 8);
		dir = layouts[7];
		// Shows attrs[1] plus attrs[0] percent of it, truncated: attrs[1] 50 and attrs[0] 20 give
		// "50+10".
		GameWorld.drawDigits(g, attrs[1] + "+" + (attrs[0] * attrs[1] / 100),
				GameWorld.numberFont, dir[1] + dir[3], dir[2], 5, 8);
		dir = layouts[8];
		GameWorld.drawDigits(g, String.valueOf(attrs[2]), GameWorld.numberFont,
				dir[1] + dir[3], dir[2], 5, 8);
		dir = layouts[9];
		GameWorld.drawDigits(g, String.valueOf(attrs[3]), GameWorld.numberFont,
				dir[1] + dir[3], dir[2], 5, 8);

		dir = layouts[10];
		// Empty slots (-1) are left blank.
		if (slotA != -1) {
			GameWorld.drawIcon(g, slotAIcon - 1, dir[1] + dir[3] / 2, dir[2] + dir[4] / 2);
		}
		dir = layouts[11];
		if (slotB != -1) {
			GameWorld.drawIcon(g, slotBIcon - 1, dir[1] + dir[3] / 2, dir[2] + dir[4] / 2);
		}
		dir = layouts[12];
		if (slotC != -1) {
			GameWorld.drawIcon(g, slotCIcon - 1, dir[1] + dir[3] / 2, dir[2] + dir[4] / 2);
		}
		dir = layouts[13];
		GameWorld.drawIcon(g, 0, dir[1] + dir[3] / 2, dir[2] + dir[4] / 2);
	}

	/**
	 * Buy-screen modal flags, checked by updateBuy in the order failed, done, open; the first one
	 * set takes the input.
	 */
	public static boolean buyOpen, buyFailed, buyDone;

	/**
	 * selIndex is the selected shop slot, buyQty the count being bought.
	 */
	public static int selIndex, buyQty = 1;

	/**
	 * Counts updates while the purchase message is shown.
	 */
	public static int timerTicks;

	/**
	 * Starts on the first slot; the description scroll starts at the height of BUYLIST row 20, and
	 * baseY keeps that value for cursor moves.
	 */
	private static void openListMenu() {
		listIndex = 0;

		int[][] layouts = getLayout(BUYLIST);
		int[] dir = layouts[20];
		scrollPos = dir[4];
		baseY = scrollPos;
		rebuildList();
	}

	private static void updateListMenu() {
		// The quantity prompt takes all input: codes 4 and 8 move quantity within 1 and the row's
		// count [6]; confirm credits money and sells; cancel drops the prompt.
		if (qtyOpen) {
			if (Input.isPressed(4)) {
				if (quantity > 1) 
					quantity--;
			}
			if (Input.isPressed(8)) {
				if (quantity < Integer.parseInt(listRows[listIndex][6]))
					quantity++;
			}
			if (Input.isPressed(20480)) {
				qtyOpen = false;

				// Money grows by the row's sale price times quantity: price 25 and quantity 3 add
				// 75. The row's type picks the sale call, and the list is rebuilt so counts and
				// slots match the inventory.
				player.attrs[10] += (Integer
						.parseInt(listRows[listIndex][1]))
						* quantity;

				if (Integer.parseInt(listRows[listIndex][5]) == 0) {
					player.sellEquip(Integer.parseInt(listRows[listIndex][4]),
							quantity);
					rebuildList();
				} else if (Integer.parseInt(listRows[listIndex][5]) == 1) {
					player.sellItem(Integer.parseInt(listRows[listIndex][4]),
							quantity);
					rebuildList();
				}
				quantity = 1;
			}
			if (Input.isPressed(8192)) {
				qtyOpen = false;
				quantity = 1;
			}

			return;
		}

		if (subOpen) {

			// With two choices, either code toggles between use (0) and sell (1).
			if (Input.isPressed(2) || Input.isPressed(1)) {
				subIndex = subIndex == 1 ? 0 : 1;
			}

			if (Input.isPressed(20480)) {
				subOpen = false;
				switch (subIndex) {
				// Use: type 0 rows are equipped, type 1 rows used; both rebuild the list since
				// counts change.
				case 0:
					if (Integer.parseInt(listRows[listIndex][5]) == 0) {
						player.equip(Integer.parseInt(listRows[listIndex][4]));
						rebuildList();
						subOpen = false;
					}

					else if (Integer.parseInt(listRows[listIndex][5]) == 1) {
						player.useItem(Integer.parseInt(listRows[listIndex][4]));
						rebuildList();
						confirmShown = false;
					}
					break;
				case 1:

					// subOpen is already cleared, so cancelling the quantity prompt goes straight
					// back to the grid.
					qtyOpen = true;

					break;
				}
			}
			if (Input.isPressed(8192)) {
				subOpen = false;

			}

			return;
		}

		// Cursor moves only run on a non-empty list, since listIndex is -1 otherwise; the back
		// code below still works.
		if (listRows.length != 0) {
			if (Input.isPressed(2) || Input.isPressed(1)) {
				// Vertical codes switch between the two rows of eight slots. Indices 0-7 move down
				// 8 when that slot exists, and indices above 7 move up 8. Every cursor move
				// restarts the description scroll.
				if (listIndex < 8) {

					if (listIndex + 8 < listRows.length) {
						listIndex += 8;
					}
				}

				else if (listIndex > 7) {

					listIndex -= 8;
				}
				scrollPos = baseY;
			}
			// Codes 4 and 8 step through every row in order, wrapping at both ends: with 5 rows, 0
			// goes to 4 and 4 goes to 0.
			if (Input.isPressed(4)) {

				if (listIndex == 0) {

					listIndex = listRows.length - 1;
				} else {

					listIndex--;
				}
				scrollPos = baseY;
			}

			if (Input.isPressed(8)) {

				if (listIndex == listRows.length - 1) {
					listIndex = 0;
				} else {
					listIndex++;
				}
				scrollPos = baseY;
			}

			if (Input.isPressed(20480)) {

				// Opens the use/sell popup with use selected.
				subOpen = true;
				subIndex = 0;
			}

		}

		if (Input.isPressed(8192)) {
			popScreen();
			pushScreen(101);
		}
	}


	/**
	 * Shop stock from Item.listForShop; buy rows are built from it in the same order, so selIndex
	 * indexes both.
	 */
	private static Item[] itemList;

	private static void drawListMenu(Graphics g) {


		// Layout rows: 0 to 2 background panels, 3 to 18 the sixteen item slots, 19 the name, 20
		// the description box, 21 price and 22 money. Sixteen slot rows is why rebuildList keeps
		// at most 16 rows.
		int[][] layouts = getLayout(SELL_LIST);
		int[] dir = layouts[0];
		g.setColor(180, 103, 56);
		g.fillRect(dir[1], dir[2], dir[3], dir[4]);

		dir = layouts[1];
		g.setColor(68, 52, 63);
		g.fillRect(dir[1], dir[2], dir[3], dir[4]);

		dir = layouts[2];
		g.setColor(113, 159, 95);
		g.fillRect(dir[1], dir[2], dir[3], dir[4]);

		drawLayout(g, SELL_LIST);

		g.setColor(0xffffff);
		if (listRows.length != 0) {
			dir = layouts[19];
			// name
			g.drawString(listRows[listIndex][0], dir[1] + dir[3] / 2, dir[2]
					+ dir[4], g.HCENTER | g.BOTTOM);

			// desc
			dir = layouts[20];
			g.setColor(0xffffff);
			// --scrollPos moves the description up one pixel per frame, slower than help and
			// about.
			int range = drawWrappedText(g, listRows[listIndex][2], --scrollPos,
					dir, g.LEFT | g.TOP);

			if (-scrollPos > range) {
				scrollPos = dir[4];
			}
			// The price shown is the sale price times the current quantity, so it changes live
			// while the quantity prompt is open.
			dir = layouts[21];
			// price
			GameWorld.drawDigits(
					g,
					String.valueOf(Integer.parseInt(listRows[listIndex][1])
							* quantity), GameWorld.numberFont, dir[1] + dir[3],
					dir[2], 5, 8);

			for (int i = 0; i < listRows.length; i++) {
				dir = layouts[3 + i];
				GameWorld.drawIcon(g, Integer
						.parseInt(listRows[i][3]) - 1, dir[1]
						+ dir[3] / 2, dir[2] + dir[4] / 2);
			}

			dir = layouts[3 + listIndex];

			// Animated cursor frame around the selected slot; it leaves the clip narrowed, which
			// is why the money row resets it first.
			drawTiledBorder(g, dir[1], dir[2], dir[3], GameWorld.cursorImage);

		}

		// money
		dir = layouts[22];
		g.setClip(0, 0, 240, 320);

		GameWorld.drawDigits(g, String
				.valueOf(GameWorld.player.attrs[10]),
				GameWorld.numberFont, dir[1] + dir[3], dir[2], 5, 8);

		// draw subMenu
		if (subOpen) {
			// Popups are drawn after the grid so they cover it.
			g.setClip(0, 0, 240, 320);
			int[][] popup = getLayout(POPUP_BOX);
			dir = popup[0];
			g.setColor(180, 103, 56);
			g.fillRect(dir[1], dir[2], dir[3], dir[4]);

			for (int i = 0; i < useSellNames.length; i++) {
				dir = popup[1 + i];
				g.setColor(180, 103, 56);

				// Draw "under cursor" effect
				if (subIndex == i) {
					g.setColor(0x94, 0x78, 0x78);
				}
				g.fillRect(dir[1], dir[2], dir[3], dir[4]);
				g.setColor(0xFFFFFF);
				g.drawString(useSellNames[i], dir[1] + dir[3] / 2, dir[2]
						+ dir[4], g.HCENTER | g.BOTTOM);

			}
			drawLayout(g, POPUP_BOX);
		}

		// draw quantity
		if (qtyOpen) {
			g.setClip(0, 0, 240, 320);
			int[][] popup = getLayout(POPUP_LIST);
			dir = popup[0];

			g.setColor(180, 103, 56);
			g.fillRect(dir[1], dir[2], dir[3], dir[4]);
			drawLayout(g, POPUP_LIST);

			g.setColor(0xffffff);
			dir = popup[1];
			g.drawString("出售数量", dir[1] + dir[3] / 2, dir[2] + dir[4],
					g.HCENTER | g.BOTTOM);

			dir = popup[2];
			GameWorld.drawDigits(g, "" + quantity, GameWorld.numberFont, dir[1] + dir[3] / 2,
					dir[2], 5, 8);

			// Labels popup rows 3 and 4 with the digits 4 and 6, the codes' counterparts used
			// above for changing quantity.
			dir = popup[3];
			GameWorld
					.drawDigits(g, "4", GameWorld.numberFont, dir[1]
							+ dir[3], dir[2], 5, 8);

			dir = popup[4];
			GameWorld
					.drawDigits(g, "6", GameWorld.numberFont, dir[1]
							+ dir[3], dir[2], 5, 8);

		}

	}


	/**
	 * Builds sell-list rows from equipment, then bag items. Hashtable enumeration order is not
	 * defined, so slot order can change between rebuilds; listIndex is clamped afterwards, not
	 * kept on the same item.
	 */
	private static void rebuildList() {
		Enumeration myKey;

		Vector v = new Vector();
		myKey = player.equipItems.keys();

		Item e;
		int num = 0;
		while (myKey.hasMoreElements()) {
			String key = (String) myKey.nextElement();
			e = (Item) player.equipItems.get(key);
			num = e.data[2];

			// 已装备的物品少计一件
			if (Integer.parseInt(key) != player.attrs[20]
					&& Integer.parseInt(key) != player.attrs[21]
					&& Integer.parseInt(key) != player.attrs[22]
					&& Integer.parseInt(key) != player.attrs[23]
					&& Integer.parseInt(key) != player.attrs[24]
					|| --num != 0) {
				Vector vv = new Vector();
				vv.addElement(e.getName() + "X" + String.valueOf(num));
				// Sale price is half the item price by integer division: price 15 sells for 7.
				vv.addElement(String.valueOf(e
						.getPrice() / 2));
				vv.addElement(e.getDescription());
				vv
						.addElement(String.valueOf(e
								.getIcon()));
				vv.addElement(key);
				vv
						.addElement(String.valueOf(e.getType()));
				vv.addElement(String.valueOf(num));
				v.addElement(vv);
			}
		}
		
			Enumeration enu2 = player.bagItems.keys();
			while (enu2.hasMoreElements())

			{
				String key2 = (String) enu2.nextElement();
				Item item = (Item) player.bagItems.get(key2);
				Vector vv2 = new Vector();
				vv2.addElement(item.getName() + "X"
						+ String.valueOf(item.data[2]));
				vv2.addElement(String.valueOf(item
						.getPrice() / 2));
				vv2.addElement(item.getDescription());
				vv2.addElement(String.valueOf(item
						.getIcon()));
				vv2.addElement(key2);
				vv2.addElement(String.valueOf(item.getType()));
				vv2.addElement(String.valueOf(item.data[2]));
				v.addElement(vv2);
			}


		// The grid shows 16 slots; rows past them are left out.
		if (v.size() > 16) {
			v.setSize(16);
		}
		listRows = vectorToRows(v);
		// Keeps the cursor on a real row after items disappear; an empty list gives -1.
		if (listIndex >= listRows.length) {
			listIndex = listRows.length - 1;
		}

		// Runs after every rebuild, including the one at screen entry.
		GameWorld.onInventoryChanged();
	}

	/**
	 * The bag screen uses GameWorld windows: a tab panel and a list area inside it; the dialog
	 * window is created on demand.
	 */
	private static final void initBagMenu() {
		GameWorld.tabWindow = GameWorld.createWindow(40, 53, 160, 213, 1,
				GameWorld.panelSkin, 3);
		GameWorld.listWindow = GameWorld.createWindow(48, 106, 144, 80, 1,
				GameWorld.panelSkin, 3);
		rebuildBagLists();
	}

	private static final void updateBagMenu() {
		// Use prompt for tab 0: confirming choice 0 uses the item and falls through to case 1, so
		// both choices close the dialog; cancel closes it too. Each path resets the dialog cursor
		// for next time.
		if (confirmShown) {
			switch (navigateKeys(dialogState)) {
			case -1:
				switch (dialogState[0]) {
				case 0: {
					// confirmShown is only set on tab 0, so reading bagTexts[0] with the current
					// tab's cursor refers to the same row. The row label starts with the bag key,
					// which parseLeadingInt returns.
					int index = parseLeadingInt(bagTexts[0][cursorIndex(bagStates[tabIndex])][0]);
					player.useItem(index);
					rebuildBagLists();
				}
				// 使用后继续关闭对话框
				case 1:
					confirmShown = false;
					GameWorld.closeWindow(GameWorld.dialogWindow);
					resetCursorRow(dialogState);
					break;
				}
				return;
			case -2:
				GameWorld.closeWindow(GameWorld.dialogWindow);
				confirmShown = false;
				resetCursorRow(dialogState);
			}
			return;
		}
		// Dialog for the other tab: both choices and cancel only close it.
		if (optionOpen) {
			switch (navigateKeys(dialogState)) {
			case -1:
				switch (dialogState[0]) {
				case 0:
					optionOpen = false;
					GameWorld.closeWindow(GameWorld.dialogWindow);
					resetCursorRow(dialogState);
					return;
				case 1:
					optionOpen = false;
					GameWorld.closeWindow(GameWorld.dialogWindow);
					resetCursorRow(dialogState);
					break;
				}
				return;
			case -2:
				resetCursorRow(dialogState);
				GameWorld.closeWindow(GameWorld.dialogWindow);
				optionOpen = false;
				break;
			}
			return;
		}
		// Tabs are horizontal, so codes 4 and 8 switch tab; the paged list of that tab then reads
		// codes 2 and 1 and the confirm and cancel codes.
		navigateKeys(tabState);

		// -1 - option confirmed
		// -2 - canceled
		// 0 - no action
		tabIndex = tabState[0];
		switch (navigate(bagStates[tabIndex])) {
		case -1:
			// Empty tabs open nothing; otherwise a dialog window is created, and the flag picked
			// by tab decides its options and what confirm does.
			if (bagTexts[tabIndex].length > 0) {
				GameWorld.dialogWindow = GameWorld
						.createWindow(24, 80, 192, 80, 1,
								GameWorld.dialogSkin, 3);
				if (tabIndex == OI_NORM_ITEM) {
					confirmShown = true;
				} else {
					optionOpen = true;
				}
			}
			break;
		// Leaving clears all GameWorld windows before returning to the game menu.
		case -2:
			popScreen();
			GameWorld.clearWindows();
			pushScreen(101);
			break;
		}
	}

	private static final void drawBagMenu(Graphics g) {

		// Draw order sets layering: tabs, then the list, then the dialog when open; the dialog
		// shows the same description under either flag, with use/cancel or ok/cancel.
		GameWorld.drawWindow(g, GameWorld.tabWindow);
		drawOptionRows(g, tabState, itemKindNames, GameWorld.tabWindow, true);

		GameWorld.drawWindow(g, GameWorld.listWindow);
		drawItemRows(g, bagStates[tabIndex], bagTexts[tabIndex],
				GameWorld.listWindow);

		if (confirmShown) {
			GameWorld.drawWindow(g, GameWorld.dialogWindow);
			drawItemDesc(g, bagStates[tabIndex], bagTexts[tabIndex],
					GameWorld.dialogWindow);
			drawOptionRows(g, dialogState, useCancelNames, GameWorld.dialogWindow,
					false);
		} else if (optionOpen) {
			GameWorld.drawWindow(g, GameWorld.dialogWindow);
			drawItemDesc(g, bagStates[tabIndex], bagTexts[tabIndex],
					GameWorld.dialogWindow);
			drawOptionRows(g, dialogState, okCancelNames, GameWorld.dialogWindow,
					false);
		}
	}

	/**
	 * Splits the bag into the two tabs by getKind 0 and 1; other kinds are not listed. updateSlot
	 * then fits each tab's paging to its new length so the cursor stays in range.
	 */
	private static final void rebuildBagLists() {

		Enumeration myKey;

		Vector v = new Vector();
		Vector v1 = new Vector();
		myKey = player.bagItems.keys();
		while (myKey.hasMoreElements()) {
			String key = (String) myKey.nextElement();
			Item e = (Item) player.bagItems.get(key);
			Vector vv = new Vector();
			// The key leads the label so parseLeadingInt can recover it when the item is used and
			// stripLeadingInt can hide it when drawn.
			vv.addElement(key + " " + e.getName());
			vv.addElement(" X " + String.valueOf(e.data[2]));
			vv.addElement(e.getDescription());
			int type = e.getKind();
			if (type == 0)
				v.addElement(vv);
			else if (type == 1)
				v1.addElement(vv);
		}

		bagTexts[0] = vectorToRows(v);
		bagTexts[1] = vectorToRows(v1);

		updateSlot(bagStates[0], bagTexts[0].length);
		updateSlot(bagStates[1], bagTexts[1].length);
	}

	// /////////////////////////////////////////////////////////
	// Skills, buy item
	// /////////////////////////////////////////////////////////

	private static final void openSkillMenu() {
		itemList = Item
				.listForShop(currentShopType());

		// The description box is row 5 of the SM_SUB_MENU layout; its height is the scroll start
		// kept in baseY.
		int[][] layouts = getLayout(SM_SUB_MENU);
		int[] dir = layouts[5];

		scrollPos = dir[4];
		baseY = scrollPos;
		rebuildSkillList();
	}

	private static void rebuildSkillList() {
		Vector v = new Vector();
		// One row per player skill; data[2] of 0 marks it not learned.
		Item[] data = player.skills;
		for (int i = 0; i < data.length; i++) {
			Vector vv = new Vector();
			vv.addElement(" " + data[i].getName());
			if (data[i].data[2] == 0) {
				vv.addElement("未学会");
			} else {
				vv.addElement("已掌握");
			}
			vv.addElement(data[i].getDescription());
			v.addElement(vv);
		}

		skillRows = vectorToRows(v);

	}

	/**
	 * skillIndex wraps within skillRows, and each move restarts the description scroll.
	 */
	private static final void updateSkillMenu() {
		if (Input.isPressed(2)) {

			skillIndex++;
			if (skillIndex == skillRows.length) {
				skillIndex = 0;
			}
			scrollPos = baseY;
		}

		if (Input.isPressed(1)) {

			skillIndex--;
			if (skillIndex < 0) {
				skillIndex = skillRows.length - 1;
			}
			scrollPos = baseY;
		}
		if (Input.isPressed(8192)) {
			popScreen();
			pushScreen(101);
		}
	}

	private static final void drawSkillMenu(Graphics g) {
		

		// Rows 0 and 1 are black backgrounds, 2 to 4 three skill cells highlighted by skillIndex,
		// and 5 the description box, filled before the text is scrolled over it.
		int[][] layouts = getLayout(SM_SUB_MENU);
		int[] dir = layouts[0];// 背景
		int x = dir[1];
		int y = dir[2];
		int w = dir[3];
		int h = dir[4];
		g.setColor(0);
		g.fillRect(x, y, w, h);

		dir = layouts[1];// 背景

		g.setColor(0);
		g.fillRect(dir[1], dir[2], dir[3], dir[4]);

		drawLayout(g, SM_SUB_MENU);

		for (int i = 0; i < 3; i++) {
			dir = layouts[2 + i];
			g.setColor(0x68, 0x2C, 0x2C);
			if (skillIndex == i) {
				g.setColor(0x94, 0x78, 0x78);
			}
			g.fillRect(dir[1], dir[2], dir[3], dir[4]);
		}

		// Labels use rows 2 + i, the same cells as the highlights.
		for (int i = firstSkillRow; i < skillRows.length; i++) {
			dir = layouts[2 + i];
			g.setColor(0xffffff);
			g.drawString(skillRows[i][0] + " " + skillRows[i][1], dir[1] + dir[3] / 2, dir[2]
					+ dir[4], g.HCENTER | g.BOTTOM);
		}
		dir = layouts[5];
		int range;
		g.setColor( 0x68, 0x2c, 0x2c);
		g.fillRect(dir[1], dir[2], dir[3], dir[4]);
		g.setColor(0xffffff );

		range = drawWrappedText(g, skillRows[skillIndex][2], --scrollPos, dir, g.LEFT | g.TOP);

	    if (-scrollPos > range) {
				scrollPos = dir[4];
			}
	}

	private static byte currentShopType() {
		return GameWorld.shopType;
	}

	/**
	 * Rows are rebuilt on each entry so prices and stock follow the current shop type.
	 */
	private static final void openBuyMenu() {
		itemList = Item
				.listForShop(currentShopType());

		selIndex = 0;
		rebuildBuyList();

		int[][] layouts = getLayout(BUYLIST);
		int[] dir = layouts[20];
		scrollPos = dir[4];
		baseY = scrollPos;
	}

	private static void rebuildBuyList() {
		Vector v = new Vector();
		for (int i = 0; i < itemList.length; i++) {
			// data[3] is stored as text; updateBuy reads its bits 12 to 15 as the item type.
			String label = String.valueOf(itemList[i].data[3]);
			Vector vv = new Vector();
			vv.addElement(itemList[i].getName());
			vv.addElement(String.valueOf(itemList[i]
					.getPrice()));
			vv.addElement(itemList[i].getDescription());
			vv
					.addElement(String.valueOf(itemList[i].getIcon()));
			vv.addElement(label);
			v.addElement(vv);

		}

		buyRows = vectorToRows(v);

	}

	private static final void updateBuy() {
		// Not enough money: confirm calls GameWorld.startPayment(1) and adds 500 money when it
		// returns true; cancel closes the message and returns to the quantity prompt.
		if (buyFailed) {
			if (Input.isPressed(20480)) {
				if (GameWorld.startPayment(1)) {
					GameWorld.player.addMoney(500);
				}
			}
			if (Input.isPressed(8192)) {
				buyFailed = false;
			}
			return;
		}
		if (buyDone) {
			// Closes on the 51st update or on either code, and resets the quantity to 1.
			if (++timerTicks > 50 || Input.isPressed(20480) || Input.isPressed(8192)) {
				buyDone = false;
				buyQty = 1;
				timerTicks = 0;
			}
			return;
		}
		if (buyOpen) {
			if (Input.isPressed(4) && buyQty > 1) {
				buyQty--;
			}
			if (Input.isPressed(8)) {
					buyQty++;
			}
			if (Input.isPressed(20480)) {
				buyOpen = true;

				// toPay is the balance after paying: 100 money, price 30 and quantity 4 give -20,
				// so the failure message shows and nothing changes.
				int toPay = player.attrs[10]
				                                    - (Integer
						.parseInt(buyRows[selIndex][1]))
				* buyQty;

		        int itemType;
				if (toPay < 0) {
					buyFailed = true;
				} else {
					player.attrs[10] = (short) toPay;
					// Type is bits 12 to 15 of the label: 0x1005 (4101) gives 1, so the item is
					// added with addItem once per unit.
					itemType = (Integer
							.parseInt(buyRows[selIndex][4]) >> 12) & 0xf ;
					if(itemType==0){
						for (int i = 0; i < buyQty; i++) {
							player.addEquip(itemList[selIndex]);
						}
					}else if (itemType ==1){
						for (int i = 0; i < buyQty; i++) {
							player.addItem(itemList[selIndex]);
						}
					}


					// buyOpen stays set, so after the success message closes the quantity prompt
					// shows again with quantity 1.
					buyDone = true;
					GameWorld.onInventoryChanged();
				}

			}
			if (Input.isPressed(8192)) {
				buyOpen = false;
				buyQty = 1;
			}

			return;
		}

		// Vertical codes jump between the rows of eight: 0 to 6 add 8 and 8 to 14 subtract 8; slot
		// 7 does not move.
		if (Input.isPressed(2) || Input.isPressed(1)) {
			if (selIndex < 7) {

				selIndex += 8;
			} else if (selIndex > 7) {
				selIndex -= 8;

			}

			scrollPos = baseY;
		}
		// Fifteen slots, 0 to 14, wrap at both ends.
		if (Input.isPressed(4)) {

			if (selIndex == 0) {
				selIndex = 14;
			} else
				selIndex--;
			scrollPos = baseY;
		}

		if (Input.isPressed(8)) {

			if (selIndex == 14) {
				selIndex = 0;
			} else {
				selIndex++;
			}
			 scrollPos = baseY;
		}

		if (Input.isPressed(20480)) {

			buyOpen = true;
			buyQty = 1;

		}
		// Leaving hands control back with GameWorld.setState(6).
		if (Input.isPressed(8192)) {
			popScreen();
			GameWorld.setState(6);
		}

	}

	private static final void drawBuyMenu(Graphics g) {
		

		// Same layout rows as the sell list, drawn in fixed order, with the quantity popup,
		// failure message and success box layered last.
		int[][] layouts = getLayout(BUYLIST);
		int[] dir = layouts[0];
		g.setColor(180, 103, 56);
		g.fillRect(dir[1], dir[2], dir[3], dir[4]);

		dir = layouts[1];
		g.setColor(68, 52, 63);
		g.fillRect(dir[1], dir[2], dir[3], dir[4]);

		dir = layouts[2];
		g.setColor(113, 159, 95);
		g.fillRect(dir[1], dir[2], dir[3], dir[4]);

		drawLayout(g, BUYLIST);
		g.setColor(0xffffff);
		dir = layouts[19];
		// name
		g.drawString(buyRows[selIndex][0], dir[1] + dir[3] / 2, dir[2]
				+ dir[4], g.HCENTER | g.BOTTOM);

		// desc
		dir = layouts[20];
		g.setColor(0xffffff);
		int range;
		range = drawWrappedText(g, buyRows[selIndex][2],
				--scrollPos, dir, g.LEFT | g.TOP);

		if (-scrollPos > range) {
			scrollPos = dir[4];
		}

		dir = layouts[21];
		// price

		GameWorld.drawDigits(g, String
				.valueOf(Integer.parseInt(buyRows[selIndex][1])
						* buyQty), GameWorld.numberFont, dir[1] + dir[3],
				dir[2], 5, 8);

		dir = layouts[22];
		// own
		GameWorld
				.drawDigits(g, String.valueOf(GameWorld.player.attrs[10]),
						GameWorld.numberFont, dir[1] + dir[3], dir[2], 5,
						8);

		// Draws fifteen slot icons from buyRows[0] to [14], so the shop list needs at least 15
		// entries.
		for (int i = 0; i < 15; i++) {
			dir = layouts[3 + i];
			GameWorld.drawIcon(g, Integer
					.parseInt(buyRows[i][3]) - 1, dir[1]
					+ dir[3] / 2, dir[2] + dir[4] / 2);
		}

		dir = layouts[3 + selIndex];

		drawTiledBorder(g, dir[1], dir[2], dir[3], GameWorld.cursorImage);
		if (buyOpen) {
			g.setClip(0, 0, 240, 320);
			int[][] popup = getLayout(POPUP_LIST);
			dir = popup[0];

			g.setColor(180, 103, 56);
			g.fillRect(dir[1], dir[2], dir[3], dir[4]);
			drawLayout(g, POPUP_LIST);

			g.setColor(0xffffff);
			dir = popup[1];
			g.drawString("购买数量", dir[1] + dir[3] / 2, dir[2] + dir[4],
					g.HCENTER | g.BOTTOM);

			dir = popup[2];
			GameWorld.drawDigits(g, "" + buyQty, GameWorld.numberFont,
					dir[1] + dir[3] / 2, dir[2], 5, 8);

			dir = popup[3];
			GameWorld
					.drawDigits(g, "4", GameWorld.numberFont, dir[1]
							+ dir[3], dir[2], 5, 8);

			dir = popup[4];
			GameWorld
					.drawDigits(g, "6", GameWorld.numberFont, dir[1]
							+ dir[3], dir[2], 5, 8);

		}
		// Failure view: a mask, a panel, GameWorld.message and soft key labels for the payment
		// choice.
		if (buyFailed) {
			GameWorld.drawMask(g, 0);
			GameWorld.drawPanel(g, g.LEFT | g.TOP);
			GameWorld.drawMessage(GameWorld.message, 120, 160, 0x808080, 0,
					g.HCENTER | g.BOTTOM);
			GameWorld.setSoftKeys("确定", "取消");
		}
		if (buyDone) {

			// The success text sits on the bottom edge of row 1.
			int[][] arr = getLayout(BUY_SUCCESSBOX);
			g.setClip(0, 0, 240, 320);
			int[] rect = arr[0];
			g.setColor(104, 44, 44);
			g.fillRect(rect[1], rect[2], rect[3], rect[4]);

			rect = arr[1];
			g.setColor(104, 44, 44);
			g.fillRect(rect[1], rect[2], rect[3], rect[4]);

			drawLayout(g, BUY_SUCCESSBOX);
			g.setColor(0xffffff);
			g.drawString("购买成功", rect[1] + rect[3] / 2, rect[2] + rect[4],
					g.HCENTER | g.BOTTOM);

		}
	}

	private static String[] vectorToStrings(Vector vector) {
		String[] strings = new String[vector.size()];
		for (int i = 0; i < strings.length; i++) {
			strings[i] = (String) vector.elementAt(i);
		}
		return strings;
	}

	/**
	 * Each element must itself be a Vector of Strings; the outer vector is emptied afterwards, so
	 * it holds no rows once converted.
	 */
	private static String[][] vectorToRows(Vector v) {
		String[][] strs = new String[v.size()][];
		for (int i = 0; i < strs.length; i++) {
			strs[i] = vectorToStrings((Vector) v.elementAt(i));
		}
		v.removeAllElements();
		return strs;
	}

	/**
	 * Returns the number before the first space: "12 Sword" gives 12. A non-number is logged and
	 * gives 0; a string with no space makes substring throw StringIndexOutOfBoundsException, which
	 * propagates.
	 */
	private static int parseLeadingInt(String str) {
		try {
			String substring = str.substring(0, str.indexOf(" "));
			return Integer.parseInt(substring, 10);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return 0;
	}

	private static String stripLeadingInt(String str) {
		// strips the leading id and the space after it
		try {
			// With no space indexOf gives -1, so the whole string comes back; a null string lands
			// in the catch and gives the placeholder name.
			str = str.substring(str.indexOf(" ") + 1);
		} catch (Exception e) {
			e.printStackTrace();
			return "无名称";
		}
		return str;
	}

	// state: [0] 页内光标, [1] 当前页, [2] 总页数, [3] 每页行数, [4] 末页行数
	private static void initPage(byte[] state, int count, int pageSize,
			byte marker, byte gap) {
		// Pages round up and the last page holds the remainder, or a full page when count divides
		// evenly: count 7 with 3 per page gives 3 pages and 1 on the last; 6 gives 2 and 3; 0
		// gives 0 and 0.
		state[0] = 0;
		state[1] = 0;
		byte pages = (byte) (count / pageSize);
		if (count % pageSize != 0) {
			pages++;
		}
		state[2] = pages;
		state[3] = (byte) pageSize;
		byte last = (byte) (count % pageSize);
		if (count != 0 && count % pageSize == 0) {
			last = state[3];
		}
		state[4] = last;
		state[5] = marker;
		state[6] = gap;
	}

	/**
	 * Refits a paged state to a new count while keeping the cursor on a valid row. Example with 3
	 * rows per page, 7 items and the cursor on index 6: dropping to 6 items moves the cursor to
	 * row 2 and the page to 1, with 3 last-page rows, leaving index 5, the new last item.
	 */
	private static void updateSlot(byte[] state, int count) {
		if (count == 0) {
			state[0] = 0;
			state[1] = 0;
			state[2] = 0;
			state[4] = 0;
			return;
		}
		byte oldPages = state[2];
		// Shrinking while on the last row of the last page steps the cursor back a row, wrapping
		// to the page's final row when it was on row 0; the page is corrected just after.
		if (state[1] == state[2] - 1
				&& count < (state[2] - 1) * state[3] + state[4]
				&& state[0] == state[4] - 1) {
			state[0] = --state[0] < 0 ? (byte) (state[3] - 1) : state[0];
		}
		byte pages = (byte) (count / state[3]);
		if (count % state[3] != 0) {
			pages++;
		}
		state[2] = pages;
		if (pages < oldPages && count < (oldPages - 1) * state[3] + state[4]) {
			state[1] = --state[1] < 0 ? (byte) 0 : state[1];
		}
		byte last = (byte) (count % state[3]);
		if (count % state[3] == 0) {
			last = state[3];
		}
		state[4] = last;
		// (state[2] - 1) * state[3] + state[4] equals count here, so a cursor index above count
		// resets paging to the first row.
		if (cursorIndex(state) > (state[2] - 1) * state[3] + state[4]) {
			initPage(state, count, state[3], state[5], state[6]);
		}
	}

	/**
	 * Code 2 advances and code 1 goes back through a paged list, crossing pages and wrapping at
	 * both ends; confirm (-1) and cancel (-2) are only checked when neither moved. Example: 7
	 * items, 3 per page, at index 6 (page 2, row 0), code 2 goes to page 0 row 0. A list with 0
	 * pages ignores moves.
	 */
	private static int navigate(byte[] state) {
		if (Input.isPressed(2)) {
			if (state[2] <= 0) {
				return 0;
			}
			state[0]++;
			if (state[0] > pageLength(state) - 1) {
				state[0] = 0;
				state[1]++;
				if (state[1] > state[2] - 1) {
					state[1] = 0;
				}
			}
		} else if (Input.isPressed(1)) {
			if (state[2] <= 0) {
				return 0;
			}
			state[0]--;
			if (state[0] < 0) {
				state[1]--;
				if (state[1] < 0) {
					state[1] = (byte) (state[2] - 1);
					// Wrapping back from the first page lands on the last row of the last page,
					// which may be shorter than the others.
					state[0] = (byte) (state[4] - 1);
				} else {
					state[0] = (byte) (state[3] - 1);
				}
			}
		} else {
			if (Input.isPressed(20480)) {
				return -1;
			}
			if (Input.isPressed(8192)) {
				return -2;
			}
		}
		return 0;
	}

	// state: [0] 光标, [1] 选项数, [2] 方向（0 横向，1 纵向）
	private static int navigateKeys(byte[] state) {
		// Orientation 0 moves with codes 4 and 8, orientation 1 with codes 1 and 2, wrapping over
		// state[1] options: with 5 options, going back from 0 gives 4. Confirm wins over cancel
		// when both codes are pressed.
		int result = 0;
		if (state[2] == 0 && Input.isPressed(4) || state[2] == 1 && Input.isPressed(1)) {
			state[0] = --state[0] < 0 ? (byte) (state[1] - 1) : state[0];
		}
		if (state[2] == 0 && Input.isPressed(8) || state[2] == 1 && Input.isPressed(2)) {
			state[0] = ++state[0] > state[1] - 1 ? (byte) 0 : state[0];
		}
		if (Input.isPressed(20480)) {
			result = -1;
		} else if (Input.isPressed(8192)) {
			result = -2;
		}
		return result;
	}

	/**
	 * With zero pages no page matches the last, so the full page size is returned.
	 */
	private static byte pageLength(byte[] state) {
		if (state[1] == (state[2] - 1)) {
			return state[4];
		} else {
			return state[3];
		}
	}

	/**
	 * Absolute row of the cursor: page 2 of 3-row pages at row 1 is 7. Held in a byte, so it is
	 * only correct up to 127.
	 */
	private static byte cursorIndex(byte[] state) {
		return (byte) (state[1] * state[3] + state[0]);
	}

	/**
	 * count becomes the option count in state[1] and orientation goes to state[2]. E.g.
	 * resetSlot(mainMenuState, 5, 0) gives five horizontal options.
	 */
	private static void resetSlot(byte[] state, int count, int orientation) {
		state[0] = 0;
		state[1] = (byte) count;
		state[2] = (byte) orientation;
	}

	private static void resetCursorRow(byte[] state) {
		state[0] = 0;
	}

	// /////////////////////////////////////////////////////////
	// Utilities
	// /////////////////////////////////////////////////////////

	public static int clipX, clipXPrev, clipIx, clipY, clipYPrev, clipIy;

	/**
	 * Draws an animated one-pixel frame size pixels square from image pad at (x, y). Each side is
	 * a rotated copy of pad, drawn through the Nokia DirectGraphics extension and clipped to a
	 * one-pixel strip whose extent depends on clipIx and clipIy. Those advance by one pixel per
	 * call and wrap at the far edge, and the clip fields are static state shared between calls.
	 */
	private static void drawTiledBorder(Graphics g, int x, int y, int size,
			Image pad) {
		clipX = x;
		clipY = y;
		// Only a new position restarts the sweep, so repeated calls for the same slot keep
		// animating.
		if (clipXPrev != clipX || clipYPrev != clipY) {
			clipXPrev = clipX;
			clipYPrev = clipY;
			clipIx = clipXPrev;
			clipIy = clipYPrev;
		}
		// Left
		g.setClip(clipX, clipIy, 1, size);
		g.drawImage(pad, clipX, clipY, 0);
		// Top
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		// The top strip runs from x with width x + size - clipIx, so it shrinks as clipIx moves
		// right.
		g.setClip(clipX, clipY, clipX + size - clipIx, 1);
		dg.drawImage(pad, clipX, clipY, 0,
				DirectGraphics.ROTATE_270);
		// Bottom
		g.setClip(clipIx, clipY + size, size, 1);
		dg.drawImage(pad, clipX, clipY + size, 0,
				DirectGraphics.ROTATE_90);
		// Right
		g.setClip(clipX + size, clipY, 1, clipY + size - clipIy);
		dg.drawImage(pad, clipX + size, clipY, 0,
				DirectGraphics.ROTATE_180);

		// Advance one pixel per frame; past x + size or y + size the sweep starts over.
		if (++clipIx > clipX + size)
			clipIx = clipX;
		if (++clipIy > clipY + size)
			clipIy = clipY;
	}

}
