import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * The player's sprite, moved by the keys. States: 0 on the ground, 2 attacking, 5 jumping, 6
 * falling, 8 hurt, 20 hanging from a grab zone. Animations: 0 stand, 1 walk, 2 attack, 3 jump,
 * 4 fall, 5 hurt, 6 hang, 7 attack in the air. attrs (= attributes): 0 bonus attack percent,
 * 1 attack, 2 defence, 3 agility, 4/5 HP and its max, 6/7 MP and its max, 9/8 stamina and its
 * max, 10 money, 11 exp for the next level, 14 exp, 19 level, 20-24 equipped item keys or -1.
 */
public final class Player extends Sprite {

	private static final int RUN_SPEED = 1024, JUMP_SPEED = 1792, HANG_SPEED = 512;

	/** Set by an area switch that waits for its enemies: the player stays inside the view. */
	public static boolean cameraLocked;

	public short[] attrs = attributes;

	public Hashtable equipItems = new Hashtable(), bagItems = new Hashtable();

	public Item[] skills;

	/** The nearest enemy on each side, claimed anew every frame. */
	public Sprite nearestLeft, nearestRight;

	/** Written by area switches: locks in bits 24-27, offsets in bits 8-11 and 0-3. */
	public int cameraFlags;

	/** Set by a grab zone: its animation, facing, position and edges (pixels << 8). */
	public boolean grabbed;

	public int grabAnimation, grabDirection, grabX, grabY, grabLeft, grabTop, grabRight;

	/** Frames after letting go in which a grab is ignored. */
	private int grabRelease;

	/** The block the player stands on, or null. */
	private Sprite platform;

	private boolean standing;

	public Player() {
		short[] start = { 10, 40, 10, 12, 800, 1000, 60, 200, 100, 100, 1000, 100, 0, 0, 0, 0, 0, 0, 0, 1,
				-1, -1, -1, -1, -1 };
		System.arraycopy(start, 0, attrs, 0, start.length);
		equipItems.put("0", new Item(0, 2));
		equipItems.put("1", new Item(1, 1));
		equipItems.put("2", new Item(2, 1));
		bagItems.put("3", new Item(3, 3));
		bagItems.put("4", new Item(4, 2));
		bagItems.put("5", new Item(5, 1));
		skills = new Item[] { new Item(6, 1), new Item(7, 1), new Item(8, 0) };
	}

	public void updateState() {
		if (hasFlag(0x40800000)) {
			clearFlag(0x40800000);
			leaveGrab();
			setState(8);
			setAnimation(5);
		}
		clearFlag(0x40100000);
		if (grabbed && state != 20) {
			if (grabRelease > 0) {
				grabbed = false;
			} else {
				setState(20);
				setAnimation(6);
				speedY = 0;
				if (grabAnimation == 3) {
					setDirection(grabDirection);
				}
			}
		}
		if (grabRelease > 0) {
			grabRelease--;
		}
		if (state == 20) {
			hang();
		} else {
			move();
		}
		if (cameraLocked) {
			posX = Math.max(GameWorld.cameraX + 8 << 8, Math.min(posX, GameWorld.cameraX + 232 << 8));
		}
	}

	private void move() {
		int dir = Input.isDown(4) ? -1 : Input.isDown(8) ? 1 : 0;
		if (state == 8) {
			moveX(-getDirection() * WALK_SPEED);
			if (hasFlag(0x44000000)) {
				setState(6);
				setAnimation(4);
			}
		} else if (state != 2 && dir != 0) {
			setDirection(dir);
			moveX(dir * RUN_SPEED);
		}
		if (Input.isPressed(1) && standing && (state == 0 || state == 2)) {
			speedY = -JUMP_SPEED;
			setState(5);
			setAnimation(3);
		}
		if (Input.isPressed(4096) && state != 8 && !talk()) {
			if (state == 0) {
				setState(2);
				setAnimation(2);
			} else if (state == 5 || state == 6) {
				setAnimation(7);
			}
		}
		if (isAttackFrame()) {
			attack();
		}
		updatePhysics();
		if (platform != null && speedY >= 0) {
			platform.getBox(1, boxA);
			posY = boxA[1] << 8;
			speedY = 0;
			onGround = true;
		}
		standing = onGround;
		if (state == 2) {
			if (hasFlag(0x44000000)) {
				setState(0);
				setAnimation(0);
			}
		} else if (state != 8) {
			if (!onGround && state != 5 && state != 6 || state == 5 && speedY > 0) {
				setState(6);
				if (animation != 7) {
					setAnimation(4);
				}
			} else if (onGround && state != 0 || state == 0 && animation != (dir == 0 ? 0 : 1)) {
				setState(0);
				setAnimation(dir == 0 ? 0 : 1);
			} else if (animation == 7 && hasFlag(0x44000000)) {
				setAnimation(state == 5 ? 3 : 4);
			}
		}
	}

	/** Hanging: left/right move along the zone, down lets go, up climbs a ledge or jumps off. */
	private void hang() {
		getWorldBox(1, boxA);
		posY = grabTop - (boxA[1] << 8);
		if (Input.isDown(4)) {
			posX = Math.max(grabLeft, posX - HANG_SPEED);
		} else if (Input.isDown(8)) {
			posX = Math.min(grabRight, posX + HANG_SPEED);
		}
		if (Input.isPressed(2)) {
			leaveGrab();
			setState(6);
			setAnimation(4);
		} else if (Input.isPressed(1)) {
			leaveGrab();
			if (grabAnimation == 3) {
				posX = grabX;
				posY = grabY + 256;
				setState(0);
				setAnimation(0);
			} else {
				speedY = -JUMP_SPEED;
				setState(5);
				setAnimation(3);
			}
		}
	}

	private void leaveGrab() {
		if (grabbed) {
			grabbed = false;
			grabRelease = 20;
		}
	}

	/** Fire beside the shopkeeper (a type 2 sprite) opens its shop. */
	private boolean talk() {
		for (int i = GameWorld.firstSprite; i >= 0; i = GameWorld.nextSprite[i]) {
			Sprite s = GameWorld.sprites[i];
			if (GameWorld.typeTable[s.typeIndex] == 2 && touches(s)) {
				GameWorld.shopType = (byte) s.params[0];
				MenuUi.pushScreen(106);
				return true;
			}
		}
		return false;
	}

	/** The attack frame hits every live enemy (HP above 0) that its box meets. */
	private void attack() {
		boolean hit = false;
		for (int i = GameWorld.firstSprite; i >= 0; i = GameWorld.nextSprite[i]) {
			Sprite s = GameWorld.sprites[i];
			if (s.attributes[4] > 0 && !s.isSuspended() && hitTest(s)) {
				dealDamage(s);
				hit = true;
			}
		}
		if (hit) {
			onAttackLanded();
		}
	}

	/** Mode 1: the player stands on s; mode 2: no longer on it. */
	public void setPlatform(int mode, Sprite s) {
		if (mode == 1) {
			platform = s;
		} else if (platform == s) {
			platform = null;
		}
	}

	/** The player's feet are within margin px of the top of box (relative to x, y in pixels << 8). */
	public boolean isWithin(int x, int y, int[] box, int margin) {
		int fx = posX - x >> 8, fy = posY - y >> 8;
		return fx >= box[0] && fx < box[2] && Math.abs(fy - box[1]) <= margin;
	}

	public void render(Graphics g) {
		SpriteSet.sets[spriteSetIndex].draw(g, animation, frame, (posX >> 8) - GameWorld.cameraX,
				(posY >> 8) - GameWorld.cameraY, hasFlag(0x80000001));
	}

	// Rewards and the inventory

	/** Experience; reaching attrs[11] raises the level and the next need by half. */
	public void addScore(int exp) {
		attrs[14] += exp;
		while (attrs[14] >= attrs[11]) {
			attrs[14] -= attrs[11];
			attrs[19]++;
			attrs[11] += attrs[11] / 2;
		}
	}

	public static void addBonus(int money) {
		GameWorld.player.addMoney(money);
	}

	public void addMoney(int money) {
		attrs[10] += money;
	}

	public Item getEquip(int key) {
		return (Item) equipItems.get(String.valueOf(key));
	}

	/** Wears the equipment in its slot, attrs[20 + slot]. */
	public void equip(int key) {
		attrs[20 + (getEquip(key).data[3] & 0xf)] = (short) key;
	}

	/** Applies a bag item (HP or MP up to its max) and takes one. */
	public void useItem(int key) {
		Item item = (Item) bagItems.get(String.valueOf(key));
		if (item.data[0] == 1) {
			attrs[4] = (short) Math.min(attrs[4] + item.data[1], attrs[5]);
		} else if (item.data[0] == 2) {
			attrs[6] = (short) Math.min(attrs[6] + item.data[1], attrs[7]);
		}
		take(bagItems, key, 1);
	}

	public void sellEquip(int key, int count) {
		take(equipItems, key, count);
	}

	public void sellItem(int key, int count) {
		take(bagItems, key, count);
	}

	public void addEquip(Item item) {
		give(equipItems, item);
	}

	public void addItem(Item item) {
		give(bagItems, item);
	}

	private static void take(Hashtable items, int key, int count) {
		Item item = (Item) items.get(String.valueOf(key));
		item.data[2] -= count;
		if (item.data[2] <= 0) {
			items.remove(String.valueOf(key));
		}
	}

	private static void give(Hashtable items, Item item) {
		Item own = (Item) items.get(String.valueOf(item.key));
		if (own == null) {
			own = new Item(item.key, 0);
			items.put(String.valueOf(item.key), own);
		}
		own.data[2]++;
	}
}
