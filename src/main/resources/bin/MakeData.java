import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.util.Vector;

import javax.imageio.ImageIO;

/**
 * Writes the game's data files, in the formats their loaders read, with placeholder art:
 * uidata_n73.bin and uires.bin (MenuUi), items.bin (Item), sprites.bin (SpriteSet),
 * level1.bin and level2.bin (GameWorld.loadLevel). Run with the JDK from the project root:
 * java src/main/resources/bin/MakeData.java src/main/resources/bin
 */
public class MakeData {

	static String dir;

	static DataOutputStream out(String name) throws Exception {
		return new DataOutputStream(new FileOutputStream(dir + "/" + name));
	}

	public static void main(String[] args) throws Exception {
		dir = args[0];
		ui();
		items();
		sprites();
		level1();
		level2();
	}

	// ---------------------------------------------------------------- UI

	static final String[] LABELS = { "购买", "出售", "价格", "金钱", "人物属性", "等级", "经验", "生命", "魔法", "体力", "攻击",
			"防御", "敏捷", "武器", "防具", "饰品", "技能菜单", "装备道具", "物品" };

	static Vector frames = new Vector();

	static int frame(int... v) {
		for (int i = 0; i < frames.size(); i++) {
			if (java.util.Arrays.equals((short[]) frames.elementAt(i), toShorts(v))) {
				return i;
			}
		}
		frames.addElement(toShorts(v));
		return frames.size() - 1;
	}

	static short[] toShorts(int[] v) {
		short[] s = new short[v.length];
		for (int i = 0; i < v.length; i++) {
			s[i] = (short) v[i];
		}
		return s;
	}

	/** A layout rectangle with its top-left at (x, y): (frame, dx, dy) from the screen centre. */
	static int[] R(int x, int y, int w, int h) {
		return new int[] { frame(-1, 0, 0, 0, w, h), x + w / 2 - 120, y + h / 2 - 160 };
	}

	/** A label image (64 x 16 cell of image 0) with its top-left at (x, y). */
	static int[] L(String text, int x, int y) {
		int k = java.util.Arrays.asList(LABELS).indexOf(text);
		return new int[] { frame(0, 0, k * 16, 64, 16), x + 32 - 120, y + 8 - 160 };
	}

	static short[] layout(int[]... parts) {
		Vector v = new Vector();
		for (int i = 0; i < parts.length; i++) {
			v.addElement(parts[i]);
		}
		return layout(v);
	}

	static short[] layout(Vector parts) {
		short[] s = new short[parts.size() * 3];
		for (int i = 0; i < s.length; i++) {
			s[i] = (short) ((int[]) parts.elementAt(i / 3))[i % 3];
		}
		return s;
	}

	/** The 23 rectangles of the buy and sell grids, with a title. */
	static short[] grid(String title) {
		Vector p = new Vector();
		p.addElement(R(10, 30, 220, 260));
		p.addElement(R(16, 56, 208, 66));
		p.addElement(R(16, 128, 208, 150));
		for (int i = 0; i < 16; i++) {
			p.addElement(R(21 + 25 * (i % 8), 61 + 30 * (i / 8), 24, 24));
		}
		p.addElement(R(16, 128, 208, 20));
		p.addElement(R(20, 152, 200, 70));
		p.addElement(R(130, 230, 90, 12));
		p.addElement(R(130, 250, 90, 12));
		p.addElement(L(title, 16, 34));
		p.addElement(L("价格", 16, 228));
		p.addElement(L("金钱", 16, 248));
		return layout(p);
	}

	static void ui() throws Exception {
		short[] none = layout(L("物品", 0, 0));
		Vector status = new Vector();
		status.addElement(R(10, 20, 220, 280));
		status.addElement(R(16, 44, 208, 250));
		String[] names = { "等级", "经验", "生命", "魔法", "体力", "攻击", "防御", "敏捷" };
		for (int i = 0; i < 8; i++) {
			status.addElement(R(24, 50 + 18 * i, 192, 14));
		}
		for (int i = 0; i < 3; i++) {
			status.addElement(R(34 + 66 * i, 204, 40, 40));
		}
		status.addElement(R(196, 22, 20, 20));
		status.addElement(L("人物属性", 16, 24));
		for (int i = 0; i < 8; i++) {
			status.addElement(L(names[i], 20, 49 + 18 * i));
		}
		for (int i = 0; i < 3; i++) {
			status.addElement(L(new String[] { "武器", "防具", "饰品" }[i], 22 + 66 * i, 250));
		}
		short[][][][] layouts = {
				{ { none } },
				{ { grid("购买") },
						{ layout(R(60, 120, 120, 80), R(60, 124, 120, 20), R(100, 160, 40, 10), R(64, 160, 20, 10),
								R(156, 160, 20, 10)) },
						{ layout(R(50, 130, 140, 50), R(56, 136, 128, 38)) } },
				{ { grid("出售") }, { layout(status) },
						{ layout(R(10, 30, 220, 260), R(16, 56, 208, 228), R(30, 64, 180, 24), R(30, 94, 180, 24),
								R(30, 124, 180, 24), R(24, 160, 192, 110), L("技能菜单", 16, 34)) },
						{ none },
						{ layout(R(150, 230, 70, 60), R(156, 236, 58, 22), R(156, 262, 58, 22)) },
						{ none },
						{ layout(R(40, 90, 160, 140), R(50, 100, 140, 32), R(50, 140, 140, 32), R(50, 180, 140, 32),
								L("装备道具", 88, 108), L("人物属性", 88, 148), L("技能菜单", 88, 188)) } },
				{ { layout(R(0, 0, 240, 20), R(36, 6, 80, 8), R(156, 6, 80, 8), L("生命", -12, 2),
						L("魔法", 108, 2)) } } };
		DataOutputStream o = out("uidata_n73.bin");
		o.writeShort(frames.size());
		for (int i = 0; i < frames.size(); i++) {
			writeShorts(o, (short[]) frames.elementAt(i));
		}
		o.writeShort(layouts.length);
		for (int i = 0; i < layouts.length; i++) {
			o.writeShort(layouts[i].length);
			for (int j = 0; j < layouts[i].length; j++) {
				o.writeShort(layouts[i][j].length);
				for (int k = 0; k < layouts[i][j].length; k++) {
					writeShorts(o, layouts[i][j][k]);
				}
			}
		}
		o.close();

		BufferedImage[] img = new BufferedImage[15];
		img[0] = image(64, 16 * LABELS.length);
		Graphics2D g = g(img[0]);
		for (int i = 0; i < LABELS.length; i++) {
			text(g, LABELS[i], 32, 16 * i + 13, 13, new Color(0xffe0a0));
		}
		img[1] = glyphs(5, 8, 1, new Color(0xffffff));
		img[2] = glyphs(8, 12, 2, new Color(0xff4040));
		img[3] = glyphs(10, 15, 3, new Color(0x40ff40));
		img[4] = image(16 * 21, 16);
		g = g(img[4]);
		for (int i = 0; i < 21; i++) {
			g.setColor(Color.getHSBColor(i / 21f, 0.6f, 0.9f));
			g.fillRoundRect(16 * i + 1, 1, 14, 14, 4, 4);
			if (i == 0) {
				text(g, "我", 8, 12, 10, Color.black);
			} else {
				digits(img[4], String.valueOf(i + 1), 16 * i + 2, 4, 2, Color.black);
			}
		}
		img[5] = image(24, 24);
		for (int y = 0; y < 24; y++) {
			for (int x = 0; x < 24; x++) {
				img[5].setRGB(x, y, (x + y) / 4 % 2 == 0 ? 0xffffff00 : 0xffff3000);
			}
		}
		img[6] = image(200, 60);
		g = g(img[6]);
		g.setColor(new Color(0x202840));
		g.fillRect(0, 0, 200, 60);
		g.setColor(new Color(0xd0c090));
		g.drawRect(1, 1, 197, 57);
		img[9] = image(240, 320);
		g = g(img[9]);
		for (int y = 0; y < 320; y++) {
			g.setColor(new Color(20, 30 + y / 4, 80 + y / 3));
			g.drawLine(0, y, 239, y);
		}
		text(g, "标题画面", 120, 120, 32, new Color(0xffe0a0));
		DataOutputStream r = out("uires.bin");
		r.writeShort(15);
		int count = 0;
		for (int i = 0; i < img.length; i++) {
			count += img[i] == null ? 0 : 1;
		}
		r.writeShort(count);
		for (int i = 0; i < img.length; i++) {
			if (img[i] != null) {
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(img[i], "png", png);
				r.writeShort(i);
				r.writeInt(png.size());
				r.write(png.toByteArray());
			}
		}
		r.close();
	}

	/** The length, then the values. */
	static void writeShorts(DataOutputStream o, short[] s) throws Exception {
		o.writeShort(s.length);
		for (int i = 0; i < s.length; i++) {
			o.writeShort(s[i]);
		}
	}

	static BufferedImage image(int w, int h) {
		return new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
	}

	static Graphics2D g(BufferedImage b) {
		Graphics2D g = b.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		return g;
	}

	static void text(Graphics2D g, String s, int cx, int baseline, int size, Color c) {
		g.setFont(new Font("Droid Sans Fallback", Font.PLAIN, size));
		g.setColor(c);
		g.drawString(s, cx - g.getFontMetrics().stringWidth(s) / 2, baseline);
	}

	/** 3 x 5 pixel glyphs of "0123456789/+-", rows as bits. */
	static final int[][] GLYPHS = { { 7, 5, 5, 5, 7 }, { 2, 6, 2, 2, 7 }, { 7, 1, 7, 4, 7 }, { 7, 1, 7, 1, 7 },
			{ 5, 5, 7, 1, 1 }, { 7, 4, 7, 1, 7 }, { 7, 4, 7, 5, 7 }, { 7, 1, 1, 1, 1 }, { 7, 5, 7, 5, 7 },
			{ 7, 5, 7, 1, 7 }, { 1, 1, 2, 4, 4 }, { 0, 2, 7, 2, 0 }, { 0, 0, 7, 0, 0 } };

	static BufferedImage glyphs(int w, int h, int scale, Color c) {
		BufferedImage b = image(w * GLYPHS.length, h);
		for (int k = 0; k < GLYPHS.length; k++) {
			digits(b, "0123456789/+-".substring(k, k + 1), k * w + 1, 0, scale, c);
		}
		return b;
	}

	/** Draws s with the 3 x 5 glyphs at (x, y), each pixel scale x scale, 4 pixels apart. */
	static void digits(BufferedImage b, String s, int x, int y, int scale, Color c) {
		for (int i = 0; i < s.length(); i++) {
			int[] glyph = GLYPHS["0123456789/+-".indexOf(s.charAt(i))];
			for (int row = 0; row < 5; row++) {
				for (int col = 0; col < 3; col++) {
					if ((glyph[row] >> (2 - col) & 1) != 0) {
						for (int d = 0; d < scale * scale; d++) {
							b.setRGB(x + (4 * i + col) * scale + d % scale, y + row * scale + d / scale, c.getRGB());
						}
					}
				}
			}
		}
	}

	// ---------------------------------------------------------------- Items

	static void items() throws Exception {
		String[][] texts = { { "木剑", "普通的木制长剑，新手常用。" },
				{ "布衣", "粗布缝制的衣服，聊胜于无。" },
				{ "护身符", "庙里求来的护身符。" },
				{ "小还丹", "恢复200点生命。" },
				{ "回气散", "恢复100点魔法。" },
				{ "信件", "一封要交给村长的信，不能丢弃。" },
				{ "剑气", "挥剑时放出一道剑气，伤及远处的敌人。" },
				{ "疾风步", "身法轻灵，移动更快。" },
				{ "回春术", "以魔法慢慢恢复生命。" },
				{ "铁剑", "铁匠打造的长剑。" },
				{ "皮甲", "兽皮制成的护甲。" },
				{ "玉佩", "温润的玉佩。" },
				{ "大还丹", "恢复500点生命。" },
				{ "聚气丹", "恢复200点魔法。" },
				{ "金创药", "恢复100点生命。" },
				{ "钢剑", "百炼精钢所铸。" },
				{ "锁子甲", "铁环相扣的护甲。" },
				{ "金项链", "闪闪发光的项链。" },
				{ "仙草", "恢复1000点生命。" },
				{ "灵芝", "恢复300点魔法。" } };
		// price, icon, kind, effect, amount, type
		int[][] values = { { 100, 2, 0, 0, 0, 0x0000 },
				{ 80, 3, 0, 0, 0, 0x0001 },
				{ 150, 4, 0, 0, 0, 0x0004 },
				{ 50, 5, 0, 1, 200, 0x1000 },
				{ 60, 6, 0, 2, 100, 0x1000 },
				{ 0, 7, 1, 0, 0, 0x1000 },
				{ 0, 8, 0, 0, 0, 0 },
				{ 0, 9, 0, 0, 0, 0 },
				{ 0, 10, 0, 0, 0, 0 },
				{ 200, 11, 0, 0, 0, 0x0000 },
				{ 180, 12, 0, 0, 0, 0x0001 },
				{ 300, 13, 0, 0, 0, 0x0004 },
				{ 150, 14, 0, 1, 500, 0x1000 },
				{ 120, 15, 0, 2, 200, 0x1000 },
				{ 30, 16, 0, 1, 100, 0x1000 },
				{ 500, 17, 0, 0, 0, 0x0000 },
				{ 450, 18, 0, 0, 0, 0x0001 },
				{ 600, 19, 0, 0, 0, 0x0004 },
				{ 400, 20, 0, 1, 1000, 0x1000 },
				{ 250, 21, 0, 2, 300, 0x1000 } };
		int[][] shops = { { 0, 1, 2, 3, 4, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18 },
				{ 3, 4, 12, 13, 14, 18, 19, 9, 10, 11, 15, 16, 17, 0, 1 } };
		DataOutputStream o = out("items.bin");
		o.writeShort(texts.length);
		for (int i = 0; i < texts.length; i++) {
			o.writeUTF(texts[i][0]);
			o.writeUTF(texts[i][1]);
			for (int k = 0; k < 6; k++) {
				o.writeShort(values[i][k]);
			}
		}
		o.writeShort(shops.length);
		for (int i = 0; i < shops.length; i++) {
			writeShorts(o, toShorts(shops[i]));
		}
		o.close();
	}

	// ---------------------------------------------------------------- Sprites

	static DataOutputStream sprites;

	static int setCount;

	static ByteArrayOutputStream setBytes = new ByteArrayOutputStream();

	static int[][] anims;

	/** Starts a set of n animations, each one frame of 6 ticks with the given body. */
	static void set(String name, int n, int color, int... body) {
		flushSet();
		setName = name;
		anims = new int[n][];
		for (int a = 0; a < n; a++) {
			anim(a, color, 0, 0, 1, 6, body, null);
		}
	}

	static String setName;

	/** Animation a: frames of ticks each; the attack box (or null) on every frame but the first. */
	static void anim(int a, int color, int vx, int vy, int count, int ticks, int[] body, int[] attack) {
		int[] v = new int[4 + 9 * count];
		v[0] = color;
		v[1] = vx;
		v[2] = vy;
		v[3] = count;
		for (int f = 0; f < count; f++) {
			v[4 + 9 * f] = ticks;
			for (int k = 0; k < 4; k++) {
				v[5 + 9 * f + k] = body[k];
				v[9 + 9 * f + k] = attack != null && (f > 0 || count == 1) ? attack[k] : 0;
			}
		}
		anims[a] = v;
	}

	static void flushSet() {
		if (anims == null) {
			return;
		}
		try {
			DataOutputStream o = new DataOutputStream(setBytes);
			o.writeUTF(setName);
			o.writeShort(anims.length);
			for (int a = 0; a < anims.length; a++) {
				o.writeInt(anims[a][0]);
				for (int k = 1; k < anims[a].length; k++) {
					o.writeShort(anims[a][k]);
				}
			}
			setCount++;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		anims = null;
	}

	static int[] box(int l, int t, int r, int b) {
		return new int[] { l, t, r, b };
	}

	static void sprites() throws Exception {
		int[] man = box(-8, -32, 8, 0);
		// 0 player
		set("主角", 8, 0x3070e0, man);
		anim(1, 0x4080f0, 0, 0, 2, 4, man, null);
		anim(2, 0x3070e0, 0, 0, 3, 2, man, box(6, -28, 34, -6));
		anim(7, 0x3070e0, 0, 0, 3, 2, man, box(4, -32, 34, 4));
		anim(5, 0xff6060, 0, 0, 2, 4, man, null);
		// 1 shopkeeper
		set("商人", 1, 0x40c080, man);
		// 2 bandit (type 14): 5 walk, 6 back off, 7 strike, 8 throw, 9 fall, 12 die, 14 its shot
		set("山贼", 15, 0xa06030, man);
		fighter(0xa06030, 9, 12);
		anim(7, 0xe08040, 0, 0, 3, 3, man, box(4, -28, 26, -8));
		anim(8, 0xe0a040, 0, 0, 4, 4, man, null);
		anim(14, 0xffd040, 0, 0, 2, 3, box(-4, -28, 4, -20), box(-4, -28, 4, -20));
		// 3 swordsman (type 29): 7 strike, 8 lunge, 9 close slam, 10 get up, 11 fall, 12 rise, 13 die
		set("刀客", 14, 0x904090, man);
		fighter(0x904090, 11, 13);
		anim(7, 0xc060c0, 0, 0, 3, 3, man, box(4, -28, 28, -8));
		anim(8, 0xc060c0, 2, 0, 4, 3, man, box(4, -20, 30, -4));
		anim(9, 0xff60ff, 0, 0, 3, 4, man, box(-24, -16, 24, 0));
		// 4 lancer (types 13, 25, 46): 7 thrust, 8 long thrust, 9 get up, 10 fall, 11 rise, 12 die
		set("枪兵", 13, 0x407090, man);
		fighter(0x407090, 10, 12);
		anim(7, 0x60a0d0, 0, 0, 3, 3, man, box(4, -24, 30, -12));
		anim(8, 0x60a0d0, 0, 0, 4, 3, man, box(4, -24, 44, -14));
		// 5 shooter (type 17): 1 and 5 shoot, 2 and 6 its flying shot, 3 and 7 the shot bursts
		set("弓手", 8, 0x608030, man);
		int[] shot = box(-4, -24, 4, -18);
		for (int a = 0; a < 8; a += 4) {
			anim(a + 1, 0x80b040, 0, 0, 3, 4, man, null);
			anim(a + 2, 0xffff80, 4, 0, 1, 6, shot, shot);
			anim(a + 3, 0xffffff, 0, 0, 3, 2, shot, null);
		}
		// 6 toggle (type 16): 1 the spikes are out
		set("地刺", 2, 0x808080, box(-12, -4, 12, 0));
		anim(1, 0xd0d0d0, 0, 0, 3, 4, box(-12, -16, 12, 0), box(-12, -16, 12, 0));
		// 7 patrol (type 19): 0 waits, 1 falls, 2 shatters
		set("落石", 3, 0x707060, box(-8, -16, 8, 0));
		anim(1, 0x909080, 0, 5, 1, 6, box(-8, -16, 8, 0), box(-8, -16, 8, 0));
		anim(2, 0xb0b0a0, 0, 0, 3, 3, box(-10, -8, 10, 0), null);
		// 8 heal pickups (type 11): 0, 2, 4 lie; 1, 3, 5 are taken
		set("药", 6, 0xff8080, box(-6, -12, 6, 0));
		for (int a = 0; a < 6; a += 2) {
			anim(a, 0xff4040 + a * 0x2000, 0, 0, 1, 6, box(-5 - a, -10 - a, 5 + a, 0), null);
			anim(a + 1, 0xffffff, 0, 0, 3, 2, box(-8, -16, 8, 0), null);
		}
		// 9 MP pickup (type 45)
		set("气", 1, 0x4080ff, box(-6, -12, 6, 0));
		// 10 trap (type 9): 8 a plate, 9 the goal, 10 ends the level
		set("机关", 11, 0x806040, box(-8, -4, 8, 0));
		anim(9, 0xffff00, 0, 0, 2, 6, box(-10, -40, 10, 0), null);
		// 11 block (type 3): 0 rests, 1 lands, 2 falls, 3 breaks
		set("石块", 4, 0x909090, box(-12, -24, 12, 0));
		// 12 grab zone (type 4): 0 and 4 bars, 3 a ledge
		set("横杆", 5, 0xc0a060, box(-64, 0, 64, 3));
		anim(3, 0xc0a060, 0, 0, 1, 6, box(-8, 0, 8, 3), null);
		// 13 collapsing floor (type 18): 0 whole, 1 shakes, 2 falls, 3 comes back
		set("浮桥", 4, 0xa08050, box(-24, 0, 24, 16));
		anim(1, 0xd0a070, 0, 0, 2, 2, box(-24, 0, 24, 16), null);
		anim(2, 0x705030, 0, 0, 1, 6, box(-24, 0, 24, 16), null);
		anim(3, 0xa08050, 0, 0, 4, 4, box(-24, 0, 24, 16), null);
		// 14 boss (type 31): 1, 2 hurt, 4 rests, 5 dies, 6 vanishes, 7 appears, 8-10 cast, 11 summons, 12 heals, 13 waits
		int[] boss = box(-14, -40, 14, 0);
		set("魔王", 14, 0x602020, boss);
		anim(0, 0x602020, 0, 0, 4, 5, boss, null);
		anim(1, 0xff2020, 0, 0, 2, 3, boss, null);
		anim(2, 0xff2020, 0, 0, 3, 3, boss, null);
		anim(4, 0x602020, 0, 0, 3, 5, boss, null);
		anim(5, 0x200000, 0, 0, 6, 4, boss, null);
		anim(6, 0x301010, 0, 0, 3, 3, box(-6, -20, 6, 0), null);
		anim(7, 0x803030, 0, 0, 3, 3, boss, null);
		for (int a = 8; a <= 12; a++) {
			anim(a, 0x9040a0 + (a - 8) * 0x1800, 0, 0, 4, 4, boss, null);
		}
		// 15 helper (type 50): 1 a low beam, 2 a pillar of fire, 3 a burst
		set("护法", 4, 0x505080, man);
		anim(1, 0x8080ff, 0, 0, 4, 3, man, box(8, -12, 150, 0));
		anim(2, 0x8080ff, 0, 0, 4, 3, man, box(40, -120, 80, 0));
		anim(3, 0x8080ff, 0, 0, 4, 3, man, box(-70, -70, 70, 0));
		flushSet();
		DataOutputStream o = out("sprites.bin");
		o.writeShort(setCount);
		o.write(setBytes.toByteArray());
		o.close();
	}

	/** The animations that the bandit, swordsman and lancer share: 1, 2 hurt, 5 walk, 6 back off, fall and die. */
	static void fighter(int color, int fall, int die) {
		int[] man = box(-8, -32, 8, 0);
		anim(1, 0xff6060, 0, 0, 2, 3, man, null);
		anim(2, 0xff3030, 0, 0, 4, 3, box(-16, -12, 16, 0), null);
		anim(5, color, 0, 0, 2, 4, man, null);
		anim(6, color, -1, 0, 3, 4, man, null);
		anim(fall, color, 0, 0, 1, 6, man, null);
		anim(die, 0x404040, 0, 0, 4, 4, box(-16, -8, 16, 0), null);
	}

	// ---------------------------------------------------------------- Levels

	static final int EMPTY = -1, SOLID = 0;

	static int cols, rows;

	static byte[] tiles;

	static Vector areas = new Vector();

	static Vector instances = new Vector();

	static void map(int c, int r) {
		cols = c;
		rows = r;
		tiles = new byte[c * r];
		java.util.Arrays.fill(tiles, (byte) EMPTY);
		areas.removeAllElements();
		instances.removeAllElements();
	}

	static void fill(int c0, int r0, int c1, int r1, int t) {
		for (int r = r0; r <= r1; r++) {
			for (int c = c0; c <= c1; c++) {
				tiles[r * cols + c] = (byte) t;
			}
		}
	}

	static int area(int l, int t, int r, int b) {
		areas.addElement(new int[] { l, t, r, b });
		return areas.size() - 1;
	}

	/** Adds a sprite instance; flags is the first flag word's bits (1 facing left, 2 held back). */
	static int put(int type, int x, int y, int anim, int flags, int area, int... params) {
		short[] s = new short[7 + params.length + 1];
		s[0] = (short) type;
		s[1] = (short) x;
		s[2] = (short) y;
		s[3] = (short) anim;
		s[4] = (short) (flags == 0 ? 0 : 0x8000);
		s[5] = (short) flags;
		s[6] = (short) area;
		s[7] = (short) params.length;
		for (int i = 0; i < params.length; i++) {
			s[8 + i] = (short) params[i];
		}
		instances.addElement(s);
		return instances.size() - 1;
	}

	/** Type index = behaviour type; each with its sprite set, properties (2: gravity), then its params. */
	static void writeLevel(String name, int startX, int startY) throws Exception {
		int[][] types = new int[51][];
		for (int i = 0; i < types.length; i++) {
			types[i] = new int[] { -1, 0 };
		}
		types[0] = new int[] { 0, 2, 0, -8, 0, -24 };
		types[2] = new int[] { 1, 0 };
		types[3] = new int[] { 11, 2 };
		types[4] = new int[] { 12, 0 };
		types[9] = new int[] { 10, 0 };
		types[11] = new int[] { 8, 0 };
		types[13] = new int[] { 4, 2 };
		types[14] = new int[] { 2, 2, 768, 0, -512, 0, 40 };
		types[16] = new int[] { 6, 0 };
		types[17] = new int[] { 5, 0, 0, 0, 0, 0, 30 };
		types[18] = new int[] { 13, 0, 0, 0, 768 };
		types[19] = new int[] { 7, 0, 0, 0, 0, 0, 60 };
		types[29] = new int[] { 3, 2 };
		types[31] = new int[] { 14, 0 };
		types[45] = new int[] { 9, 0 };
		types[50] = new int[] { 15, 0 };
		DataOutputStream o = out(name);
		o.writeShort(cols);
		o.writeShort(rows);
		o.write(tiles);
		o.writeShort(startX);
		o.writeShort(startY);
		o.writeShort(areas.size());
		for (int i = 0; i < areas.size(); i++) {
			for (int k = 0; k < 4; k++) {
				o.writeShort(((int[]) areas.elementAt(i))[k]);
			}
		}
		o.writeShort(types.length);
		for (int i = 0; i < types.length; i++) {
			o.writeShort(i);
			o.writeShort(types[i][0]);
			o.writeShort(types[i][1]);
			o.writeShort(types[i].length - 2);
			for (int k = 2; k < types[i].length; k++) {
				o.writeShort(types[i][k]);
			}
		}
		o.writeShort(instances.size());
		for (int i = 0; i < instances.size(); i++) {
			short[] v = (short[]) instances.elementAt(i);
			for (int k = 0; k < v.length; k++) {
				o.writeShort(v[k]);
			}
		}
		o.close();
	}

	/** Tile column c's centre and a row's top, in pixels. */
	static int cx(int c) {
		return c * 16 + 8;
	}

	static int top(int r) {
		return r * 16;
	}

	static void level1() throws Exception {
		map(120, 20);
		fill(0, 17, 119, 19, SOLID);
		// The start: the shopkeeper (shop 0), heal pickups +500/+100/+1000 and the MP pickup.
		put(2, cx(6), top(17), 0, 0, -1, 0);
		put(11, cx(9), top(17), 0, 0, -1);
		put(11, cx(10), top(17), 2, 0, -1);
		put(11, cx(11), top(17), 4, 0, -1);
		put(45, cx(12), top(17), 0, 0, -1);
		// The bandit walks to the wall, turns, and falls into the pit; attack, mode, HP, range, sight,
		// -, -, exp, defence.
		fill(15, 17, 16, 18, EMPTY);
		fill(26, 16, 26, 16, SOLID);
		put(14, cx(21), top(17), 0, 0, -1, 40, 0, 80, 0, 60, 0, 10, 30, 5);
		// The swordsman and the lancer wait until the player is near: attack, mode, HP, range, far, close,
		// rest, -, exp, defence, wake range.
		put(29, cx(33), top(17), 0, 1, -1, 50, 1, 120, 48, 70, 30, 12, 10, 40, 5, 80);
		put(13, cx(41), top(17), 0, 1, -1, 40, 1, 100, 48, 60, 24, 12, 10, 30, 5, 80);
		// The shooter's shots stop at the block before it.
		put(3, cx(47), top(17), 0, 0, -1, 0, 0);
		put(17, cx(52), top(17), 0, 1, -1, 30, 0);
		// The spikes: period, attack. The falling rock under its ceiling: wait.
		put(16, cx(58), top(17), 0, 0, -1, 20, 60);
		fill(63, 4, 65, 4, SOLID);
		put(19, cx(64), top(6), 0, 0, -1, 30);
		// The arena: entering locks the camera and releases two lancers; killing them frees it.
		// They walk 64 px each way from their start and thrust from 48 px (within the long thrust's
		// reach), so even backing off from a player at the view's edge they stay within its
		// 64 px margin.
		int a = area(1120, 0, 1360, 320);
		int e1 = put(13, cx(80), top(17), 0, 3, -1, 40, 1, 60, 64, 48, 24, 12, 10, 30, 5, 300);
		int e2 = put(13, cx(83), top(17), 0, 3, -1, 40, 1, 60, 64, 48, 24, 12, 10, 30, 5, 300);
		put(8, cx(77), top(17), 0, 0, a, 1, 1, 0, 0, 1, e1, e2, -1, -1);
		// The bridge collapses under the block, which crushes the sleeping lancer and presses the
		// plate: the plate becomes a goal.
		fill(91, 17, 97, 18, EMPTY);
		fill(93, 17, 95, 17, SOLID);
		int plate = put(9, cx(93), top(19), 8, 0, -1);
		int sleeper = put(13, cx(95), top(19), 0, 0, -1, 40, 1, 60, 48, 60, 24, 12, 10, 30, 5, 0);
		put(18, cx(94), top(17), 0, 0, area(1488, 224, 1536, 272), 20);
		put(3, cx(94), top(17), 0, 0, -1, plate, sleeper);
		// The bar over the wide pit.
		fill(101, 17, 108, 18, EMPTY);
		put(4, 105 * 16, 200, 0, 0, area(1616, 200, 1744, 232));
		// The slab: its ledge leads up to the way out (trap 10); the tunnel under it to the goal.
		fill(112, 13, 119, 13, SOLID);
		put(4, cx(112), 208, 3, 0, area(1776, 208, 1792, 232));
		int out = put(9, cx(118), top(13), 10, 2, -1);
		put(8, cx(116), top(13), 0, 0, area(1840, 0, 1920, 208), 0, 0, 0, 0, 0, out, -1, -1, -1);
		put(9, cx(117), top(17), 9, 0, -1);
		writeLevel("level1.bin", cx(2), top(17));
	}

	static void level2() throws Exception {
		map(21, 20);
		fill(0, 19, 20, 19, SOLID);
		fill(1, 18, 3, 18, SOLID);
		fill(17, 18, 19, 18, SOLID);
		// Perches under the high slots, out of the player's reach.
		fill(4, 14, 6, 14, SOLID);
		fill(13, 14, 15, 14, SOLID);
		// The boss (HP, the id it summons), its helpers (-, attack) and the held back swordsman.
		put(31, cx(9), cx(18), 0, 0, -1, 240, 3);
		put(50, cx(1), top(18), 0, 0, -1, 0, 30);
		put(50, cx(19), top(18), 0, 1, -1, 0, 30);
		put(29, cx(9), top(19), 0, 2, -1, 50, 1, 80, 64, 70, 30, 12, 10, 40, 5, 300);
		writeLevel("level2.bin", cx(3), top(18));
	}
}
