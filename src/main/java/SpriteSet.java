import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * The looks of one kind of sprite, read from /bin/sprites.bin: per animation a colour, a motion
 * {vx, vy} in px per tick (vx along the facing) and its frames. A frame is {ticks, body box,
 * attack box}, boxes {left, top, right, bottom} around the sprite's position (its feet), facing
 * right; an attack box with left == right is none. Frames are drawn as plain placeholders: the
 * body filled in the animation's colour, the set's name on it if it is 16 px high or more, the
 * attack box outlined.
 */
public final class SpriteSet {

	public static SpriteSet[] sets;

	String name;

	private int[] colors;

	short[][] motion;

	private short[][][] frames;

	static void load() {
		try {
			DataInputStream in = new DataInputStream(GameWorld.class.getResourceAsStream("/bin/sprites.bin"));
			sets = new SpriteSet[in.readShort()];
			for (int i = 0; i < sets.length; i++) {
				SpriteSet s = sets[i] = new SpriteSet();
				s.name = in.readUTF();
				int anims = in.readShort();
				s.colors = new int[anims];
				s.motion = new short[anims][2];
				s.frames = new short[anims][][];
				for (int a = 0; a < anims; a++) {
					s.colors[a] = in.readInt();
					s.motion[a][0] = in.readShort();
					s.motion[a][1] = in.readShort();
					s.frames[a] = new short[in.readShort()][9];
					for (int f = 0; f < s.frames[a].length; f++) {
						for (int k = 0; k < 9; k++) {
							s.frames[a][f][k] = in.readShort();
						}
					}
				}
			}
			in.close();
		} catch (Exception e) {
			System.out.println("SpriteSet.load()");
		}
	}

	int frameCount(int anim) {
		return frames[anim].length;
	}

	int ticks(int anim, int frame) {
		return frames[anim][frame][0];
	}

	/** Box kind 1 (body) or 2 (attack) relative to the position; false and an empty box if none. */
	boolean getBox(int anim, int frame, int kind, boolean flip, int[] box) {
		short[] f = frames[anim][frame];
		int k = kind == 2 ? 5 : 1;
		if (f[k] == f[k + 2]) {
			box[0] = box[1] = 0;
			box[2] = box[3] = -1;
			return false;
		}
		box[0] = flip ? -f[k + 2] : f[k];
		box[1] = f[k + 1];
		box[2] = flip ? -f[k] : f[k + 2];
		box[3] = f[k + 3];
		return true;
	}

	private static final int[] box = new int[4];

	public void draw(Graphics g, int anim, int frame, int x, int y, boolean flip) {
		if (getBox(anim, frame, 1, flip, box)) {
			g.setColor(colors[anim]);
			g.fillRect(x + box[0], y + box[1], box[2] - box[0], box[3] - box[1]);
			g.setColor(0);
			g.drawRect(x + box[0], y + box[1], box[2] - box[0] - 1, box[3] - box[1] - 1);
			if (box[3] - box[1] >= 16) {
				g.drawString(name, x + (box[0] + box[2]) / 2, y + box[1] + 1, Graphics.HCENTER | Graphics.TOP);
			}
		}
		if (getBox(anim, frame, 2, flip, box)) {
			g.setColor(0xffff00);
			g.drawRect(x + box[0], y + box[1], box[2] - box[0] - 1, box[3] - box[1] - 1);
		}
	}
}
