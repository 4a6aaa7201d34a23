import javax.microedition.lcdui.Graphics;

/**
 * Base of the player and every other sprite. Positions and speeds are pixels << 8; the position
 * is the sprite's feet. Flags name one of two words by their top bits (0x80000000 the first,
 * 0x40000000 the second); the other bits are the mask. Type params (getParam below 16399): 0 the
 * launch speed, 1 and 3 sight heights, 2 the starting vertical speed, 4 the attack of the
 * level's and spawned sprites.
 */
public abstract class Sprite {

	/** Shared scratch boxes {left, top, right, bottom} in world pixels. */
	public static final int[] boxA = new int[4], boxB = new int[4];

	private static final int[] boxC = new int[4], boxD = new int[4];

	/** Results of the last updatePhysics or walk. */
	public static boolean onGround, hitWall, hasFloor, floorAhead, inHazard, stopped;

	/** Where an area switch holds the camera, in pixels. */
	public static int cameraLockX, cameraLockY, cameraMinX, cameraMaxX;

	public static byte[] sharedData = new byte[0];

	static final int GRAVITY = 128, MAX_FALL = 2048, WALK_SPEED = 512;

	/** Level instance id, or -1 for a sprite spawned at run time. */
	public int id = -1;

	public int typeIndex, spriteSetIndex = -1, regionId = -1;

	public int state, timer, animation, frame, frameTime;

	private int flags, flags2;

	public int displayFlags;

	public boolean active;

	public int posX, posY, startX, startY, speedX, speedY;

	public int[] params = new int[10];

	public short[] attributes = new short[25];

	/** Left and right x offsets from the position, and in [1] the height above it. */
	public int[] bounds = new int[4];

	/** [0] is the damage of the last hit taken. */
	public int[] hitValues = new int[1];

	private short[] instanceParams;

	private boolean attackLanded;

	public abstract void updateState();

	public abstract void render(Graphics g);

	/** Puts a new sprite of typeIndex at (x, y) in pixels. */
	void place(int type, int x, int y) {
		typeIndex = type;
		spriteSetIndex = GameWorld.typeSets[type];
		posX = startX = x << 8;
		posY = startY = y << 8;
		speedY = getParam(2);
		if (spriteSetIndex >= 0 && SpriteSet.sets[spriteSetIndex].getBox(0, 0, 1, false, boxC)) {
			bounds[0] = boxC[0];
			bounds[1] = -boxC[1];
			bounds[2] = boxC[2];
		}
	}

	public boolean hasFlag(int flag) {
		return ((flag < 0 ? flags : flags2) & flag & 0x3fffffff) != 0;
	}

	public void setFlag(int flag) {
		if (flag < 0) {
			flags |= flag & 0x3fffffff;
		} else {
			flags2 |= flag & 0x3fffffff;
		}
	}

	public void clearFlag(int flag) {
		if (flag < 0) {
			flags &= ~(flag & 0x3fffffff);
		} else {
			flags2 &= ~(flag & 0x3fffffff);
		}
	}

	/** The next update is the first after activation (flag 0x40080000). */
	public void onActivate() {
		setFlag(0x40080000);
	}

	/** Held back until an area switch releases it, or more than 64 px left or right of the view. */
	public boolean isSuspended() {
		return hasFlag(0x80000002) || posX < GameWorld.viewBounds[0] - 64 << 8
				|| posX > GameWorld.viewBounds[2] + 64 << 8;
	}

	public boolean hasProperty(int property) {
		return (GameWorld.typeProps[typeIndex] & property) != 0;
	}

	public void setState(int s) {
		state = s;
		timer = 0;
	}

	public void setAnimation(int a) {
		animation = a;
		frame = 0;
		frameTime = 0;
		attackLanded = false;
		clearFlag(0x44000000);
	}

	/** Steps the animation; its end sets flag 0x44000000 and it starts over. */
	void advanceFrame() {
		if (spriteSetIndex < 0) {
			return;
		}
		SpriteSet set = SpriteSet.sets[spriteSetIndex];
		if (++frameTime >= set.ticks(animation, frame)) {
			frameTime = 0;
			if (++frame >= set.frameCount(animation)) {
				frame = 0;
				setFlag(0x44000000);
			}
		}
	}

	public short getParam(int id) {
		if (id >= 16399) {
			id -= 16399;
			return instanceParams != null && id < instanceParams.length ? instanceParams[id] : 0;
		}
		short[] p = GameWorld.typeParams[typeIndex];
		return id < p.length ? p[id] : 0;
	}

	// Physics

	/**
	 * Moves by the animation's motion, plus gravity for sprites with property 2, against the
	 * tiles; sets onGround, stopped (the motion was blocked), hasFloor, floorAhead and inHazard.
	 */
	public void updatePhysics() {
		short[] m = SpriteSet.sets[spriteSetIndex].motion[animation];
		hitWall = false;
		stopped = m[0] != 0 && !moveX(m[0] * getDirection() << 8);
		int dy = m[1] << 8;
		if (hasProperty(2)) {
			speedY = Math.min(speedY + GRAVITY, MAX_FALL);
			dy += speedY;
		}
		moveY(dy);
		probe();
	}

	/**
	 * Walks one step along the facing; false, without moving, once it is more than range px
	 * past its start on that side (range 0: no limit). Sets hitWall, hasFloor and floorAhead.
	 */
	public boolean walk(int range) {
		int dir = getDirection();
		if (range > 0 && (posX - startX) * dir > range << 8) {
			return false;
		}
		hitWall = false;
		moveX(dir * WALK_SPEED);
		probe();
		return true;
	}

	/** Stands still on the ground below. */
	public void settle() {
		speedX = 0;
		speedY = 0;
		snapToGround();
	}

	public void snapToGround() {
		int x = posX >> 8;
		for (int r = ((posY >> 8) + 15) >> 4; r < Mover.rows; r++) {
			if (Mover.isSolid(x, r << 4)) {
				posY = r << 12;
				return;
			}
		}
	}

	/** Puts the sprite at (x, y) in pixels. */
	public void moveTo(int x, int y) {
		posX = x << 8;
		posY = y << 8;
	}

	/** Moves along x unless the front edge would enter a solid tile; then sets hitWall. */
	boolean moveX(int dx) {
		if (!getWorldBox(1, boxC)) {
			posX += dx;
			return true;
		}
		int y = posY >> 8;
		int edge = ((posX + dx) >> 8) + (dx > 0 ? boxC[2] - 1 : boxC[0]);
		if (Mover.isSolid(edge, y + boxC[1]) || Mover.isSolid(edge, y + (boxC[1] + boxC[3]) / 2)
				|| Mover.isSolid(edge, y + boxC[3] - 1)) {
			hitWall = true;
			return false;
		}
		posX += dx;
		return true;
	}

	/** Moves along y, landing on (onGround) or bumping against solid tiles. */
	void moveY(int dy) {
		int x = posX >> 8, y0 = posY >> 8, y1 = (posY + dy) >> 8;
		onGround = false;
		if (dy >= 0) {
			for (int r = (y0 + 15) >> 4; r << 4 <= y1; r++) {
				if (Mover.isSolid(x, r << 4)) {
					posY = r << 12;
					speedY = 0;
					onGround = true;
					return;
				}
			}
		} else if (getWorldBox(1, boxC)) {
			int top = boxC[1];
			for (int r = (y0 + top - 1) >> 4; (r << 4) + 15 >= y1 + top; r--) {
				if (Mover.isSolid(x, r << 4)) {
					posY = (((r + 1) << 4) - top) << 8;
					speedY = 0;
					return;
				}
			}
		}
		posY += dy;
	}

	private void probe() {
		int x = posX >> 8, y = posY >> 8;
		hasFloor = Mover.isSolid(x, y);
		getWorldBox(1, boxC);
		floorAhead = Mover.isSolid(x + (getDirection() > 0 ? boxC[2] : boxC[0] - 1), y);
		inHazard = Mover.tileAt(x, y + (boxC[1] + boxC[3]) / 2) == Mover.HAZARD;
	}

	// Boxes

	/** Box kind 1 (body) or 2 (attack) of the frame, around the position, mirrored when facing left. */
	public boolean getWorldBox(int kind, int[] box) {
		if (spriteSetIndex < 0) {
			box[0] = box[1] = 0;
			box[2] = box[3] = -1;
			return false;
		}
		return SpriteSet.sets[spriteSetIndex].getBox(animation, frame, kind, hasFlag(0x80000001), box);
	}

	/** The same box in world pixels. */
	public boolean getBox(int kind, int[] box) {
		if (!getWorldBox(kind, box)) {
			return false;
		}
		int x = posX >> 8, y = posY >> 8;
		box[0] += x;
		box[1] += y;
		box[2] += x;
		box[3] += y;
		return true;
	}

	public static void getRegionBox(int regionId, int[] box) {
		GameWorld.getArea(regionId, box);
	}

	/** No solid tile on the line between two points in pixels, tested every 8 px. */
	public static boolean hasLineOfSight(int x0, int y0, int x1, int y1) {
		int steps = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0)) >> 3;
		for (int i = 1; i < steps; i++) {
			if (Mover.isSolid(x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps)) {
				return false;
			}
		}
		return true;
	}

	public boolean overlaps(Sprite s) {
		return getBox(1, boxC) && s.getBox(1, boxD) && MathUtil.intersects(boxC, boxD);
	}

	/** Like overlaps, but boxes that only meet at an edge count too. */
	public boolean touches(Sprite s) {
		if (!getBox(1, boxC) || !s.getBox(1, boxD)) {
			return false;
		}
		boxC[2]++;
		boxC[3]++;
		boxD[2]++;
		boxD[3]++;
		return MathUtil.intersects(boxC, boxD);
	}

	// Facing

	public int getDirection() {
		return hasFlag(0x80000001) ? -1 : 1;
	}

	public void setDirection(int dir) {
		if (dir < 0) {
			setFlag(0x80000001);
		} else {
			clearFlag(0x80000001);
		}
	}

	public void turnAround() {
		setDirection(-getDirection());
	}

	public boolean isFacing(Sprite s) {
		return s.posX < posX == getDirection() < 0;
	}

	public void faceTowards(Sprite s) {
		setDirection(s.posX < posX ? -1 : 1);
	}

	// The world's sprites

	/** A new sprite of type, with animation anim, at (x, y) in pixels, activated; it reads this one's level params. */
	public Sprite spawn(int type, int anim, boolean flipped, int x, int y) {
		Enemy s = new Enemy();
		s.place(type, x, y);
		s.attributes[1] = s.getParam(4);
		s.setInstanceParams(instanceParams);
		s.setDirection(flipped ? -1 : 1);
		s.setAnimation(anim);
		GameWorld.addSprite(s);
		s.onActivate();
		return s;
	}

	/** Sets it off along its facing at its type's speed. */
	public void launch() {
		speedX = getDirection() * getParam(0);
	}

	/**
	 * The level's sprite id, made if it is not live, put at (x, y) in pixels << 8; activate
	 * releases it and starts it anew.
	 */
	public static Sprite spawnById(int id, int x, int y, boolean activate) {
		Sprite s = GameWorld.findSprite(id);
		if (s == null) {
			s = GameWorld.createInstance(id);
		}
		s.posX = x;
		s.posY = y;
		if (activate) {
			s.clearFlag(0x80000002);
			s.onActivate();
		}
		return s;
	}

	/** The live sprite with level id, or null. */
	public Sprite findById(int id) {
		return GameWorld.findSprite(id);
	}

	/** The live sprite with level id; when none lives and create is set, it is made at its start. */
	public Sprite findLinked(int id, boolean create) {
		Sprite s = findById(id);
		if (s == null && create) {
			s = GameWorld.createInstance(id);
			s.onActivate();
		}
		return s;
	}

	void setInstanceParams(short[] p) {
		instanceParams = p;
	}

	/** Ends the sprite; the next update removes it (state 100). */
	public void destroy() {
		setState(100);
	}

	/** Takes the sprite out of the world; unless keepId, its level id no longer finds it. */
	public void remove(boolean keepId) {
		GameWorld.removeSprite(this);
		if (!keepId && id >= 0) {
			GameWorld.spriteSlots[id] = -1;
		}
	}

	// Combat

	/** The frame has an attack box and this animation has not hit yet. */
	public boolean isAttackFrame() {
		return !attackLanded && getWorldBox(2, boxC);
	}

	/** The attack box of this frame meets the target's body. */
	public boolean hitTest(Sprite target) {
		return getBox(2, boxC) && target.getBox(1, boxD) && MathUtil.intersects(boxC, boxD);
	}

	/**
	 * Attack attributes[1] against defence attributes[2], at least 1: the target's HP
	 * (attributes[4]) falls, it is flagged damaged and keeps the amount in hitValues[0]. An
	 * enemy also plays its hurt animation (2, knocked down, when hit from a jump) and shows the
	 * number.
	 */
	public void dealDamage(Sprite target) {
		int damage = Math.max(1, attributes[1] - target.attributes[2]);
		target.attributes[4] -= damage;
		target.hitValues[0] = damage;
		target.setFlag(0x40100000);
		if (target instanceof Enemy) {
			Enemy e = (Enemy) target;
			e.setAnimation(state == 5 || state == 6 ? 2 : 1);
			for (int i = 0; i < e.floatingTexts.length; i++) {
				if (e.floatingTexts[i][0] == 0) {
					e.floatingTexts[i][0] = 0xff0000;
					e.floatingTexts[i][1] = (e.posX >> 8) - GameWorld.cameraX;
					e.floatingTexts[i][2] = (e.posY >> 8) - GameWorld.cameraY;
					e.textAges[i] = 0;
					break;
				}
			}
		}
	}

	/** One hit per animation. */
	public void onAttackLanded() {
		attackLanded = true;
	}

	/** HP does not fall below 0. */
	public void updateStatus() {
		if (attributes[4] < 0) {
			attributes[4] = 0;
		}
	}

	/** Released by an area switch (flag 0x40000400): it turns to the player. */
	public void onHit() {
		clearFlag(0x40000400);
		faceTowards(GameWorld.player);
	}

	public int getTimeStep() {
		return 1;
	}

	/** The shopkeeper: reads its shop type into params[0]. */
	public void updateDefault() {
		if (hasFlag(0x40080000)) {
			clearFlag(0x40080000);
			params[0] = getParam(16399);
		}
	}

	/** With the overlay on, the nearest enemy on each side shows its name and HP, bottom at y. */
	public void drawOverlay(Graphics g, int x, int y) {
		Player p = GameWorld.player;
		if (GameWorld.showOverlay && (this == p.nearestLeft || this == p.nearestRight)) {
			g.setColor(0xffffff);
			g.drawString(SpriteSet.sets[spriteSetIndex].name + " " + attributes[4], x, y,
					Graphics.HCENTER | Graphics.BOTTOM);
		}
	}
}
