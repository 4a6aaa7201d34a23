/*
 * Drives level 1's mechanisms and level 2's boss frame by frame and checks the camera, sprite
 * suspension, tile changes and player states they cause. Tests place the player directly and
 * refill its HP, so only the mechanism under test decides the outcome; the last test calls
 * updateCamera on hand-set flags and bounds.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Level 1's mechanisms (ids: 12, 13 the arena's lancers, 14 its switch, 15 the plate, 16 the
 * sleeping lancer, 17 the bridge, 18 the block on it, 19 the bar, 20 the ledge) and level 2's
 * boss (ids: 0 the boss, 1 and 2 its helpers, 3 the swordsman it summons).
 */
@RunWith(MidletRunner.class)
public class MechanismsTest {

	private Player p;

	@Before
	public void start() {
		Keys.play();
		p = GameWorld.player;
	}

	/** Kills it the way a crushing block does. */
	private static void kill(Sprite s) {
		// Zero HP plus flag 0x40100000, the flag dealDamage sets on a hit.
		s.attributes[4] = 0;
		s.setFlag(0x40100000);
	}

	@Test
	public void theArenaLocksTheCameraBringsItsLancersAndFreesIt() {
		Sprite a = p.findById(12), b = p.findById(13);
		assertTrue(a.isSuspended() && b.isSuspended());
		// Entering at 1150 wakes both lancers within 3 frames and locks the view's left edge at
		// 1120.
		p.moveTo(1150, 272);
		Keys.frames(3);
		assertFalse(a.isSuspended() || b.isSuspended());
		assertEquals(1120, GameWorld.cameraX);
		assertTrue(Player.cameraLocked);
		Keys.hold(Keys.LEFT, 20);
		// Walking left stops at 1128, 8 px inside the locked view.
		assertEquals(1128, p.posX >> 8);
		assertEquals(1120, GameWorld.cameraX);
		Keys.frames(20);
		assertTrue(a.state != 12 || b.state != 12);
		// Walking away from the player, they turn back before they leave the view's margin.
		a.setDirection(1);
		b.setDirection(1);
		for (int i = 0; i < 400; i++) {
			Keys.frames(1);
			assertFalse(a.isSuspended() || b.isSuspended());
		}
		// Held at either edge, holding towards it and attacking, a lancer attacking from beyond.
		for (int side = 1; side >= -1; side -= 2) {
			// The edges 1352 and 1128 lie 8 px inside the view 1120-1360; lancer b waits 58 px
			// beyond the edge, facing in.
			int edge = 1240 + side * 112, key = side > 0 ? Keys.RIGHT : Keys.LEFT;
			b.moveTo(edge + side * 58, 272);
			b.setDirection(-side);
			Input.keyPressed(key);
			for (int i = 0; i < 600; i++) {
				// edge << 8 is that pixel in fixed point, and HP is reset to attrs[5] every frame.
				p.posX = edge << 8;
				p.attrs[4] = p.attrs[5];
				Keys.press(Keys.FIRE);
				assertFalse(a.isSuspended() || b.isSuspended());
			}
			Input.keyReleased(key);
		}
		// Both killed by the player's attacks: it walks up to one and strikes until it falls.
		p.moveTo(1240, 272);
		// Attacks when within 36 px and facing the target, otherwise steps one frame towards it.
		for (int i = 0; i < 3000 && (a.attributes[4] > 0 || b.attributes[4] > 0); i++) {
			Sprite t = a.attributes[4] > 0 ? a : b;
			p.attrs[4] = p.attrs[5];
			int dx = (t.posX - p.posX) >> 8;
			if (Math.abs(dx) < 36 && p.isFacing(t)) {
				Keys.press(Keys.FIRE);
			} else {
				Keys.hold(dx < 0 ? Keys.LEFT : Keys.RIGHT, 1);
			}
			assertFalse(a.isSuspended() || b.isSuspended());
		}
		Keys.frames(40);
		// With both dead, switch 14 is gone and the flags are clear, so the view follows 120 px
		// left of the player.
		assertNull(p.findById(14));
		assertEquals(0, p.cameraFlags);
		Keys.hold(Keys.RIGHT, 20);
		assertTrue(GameWorld.cameraX != 1120);
		assertEquals((p.posX >> 8) - 120, GameWorld.cameraX);
	}

	@Test
	public void theBlockCarriesThePlayerTheBridgeDropsItAndComesBack() {
		p.moveTo(1512, 230);
		Keys.frames(10);
		// Dropped at (1512, 230), the player rides the block at y 248.
		assertEquals(248, p.posY >> 8);
		Sprite bridge = p.findById(17), block = p.findById(18), plate = p.findById(15);
		assertEquals(1, bridge.animation);
		// Waits for the bridge tile at (1512, 280) to vanish (-1), which leaves the player in
		// state 6.
		for (int i = 0; i < 30 && Mover.getTileAt(1512 << 8, 280 << 8) != -1; i++) {
			Keys.frames(1);
		}
		assertEquals(6, p.state);
		for (int i = 0; i < 40 && p.findById(16) != null; i++) {
			p.moveTo(1420, 272);
			Keys.frames(1);
		}
		assertNull(p.findById(16));
		Keys.frames(5);
		// With lancer 16 gone, the block rests at y 304 and the plate shows animation 9.
		assertEquals(304, block.posY >> 8);
		assertEquals(9, plate.animation);
		for (int i = 0; i < 100 && bridge.state != 0; i++) {
			p.moveTo(1420, 272);
			Keys.frames(1);
		}
		// Back in state 0, the bridge sits at y 272 and its tile reads 0 again.
		assertEquals(272, bridge.posY >> 8);
		assertEquals(0, Mover.getTileAt(1512 << 8, 280 << 8));
		// The goal taken standing on the block: level 2 starts on its own ground.
		p.moveTo(block.posX >> 8, 276);
		for (int i = 0; i < 10 && Mover.cols != 21; i++) {
			Keys.frames(1);
		}
		assertEquals(21, Mover.cols);
		Keys.frames(10);
		assertEquals(288, p.posY >> 8);
	}

	@Test
	public void grabZonesHoldThePlayerWhoMovesAlongLetsGoOrClimbs() {
		p.moveTo(1650, 250);
		Keys.frames(3);
		// Caught at (1650, 250), the player hangs in state 20 at y 232; holding right slides it to
		// 1744 at the same height.
		assertEquals(20, p.state);
		assertEquals(232, p.posY >> 8);
		Keys.hold(Keys.RIGHT, 120);
		assertEquals(1744, p.posX >> 8);
		assertEquals(232, p.posY >> 8);
		Keys.press(Keys.DOWN);
		Keys.frames(5);
		// DOWN lets go: state 6, falling.
		assertEquals(6, p.state);
		assertTrue((p.posY >> 8) > 232);
		Keys.frames(20);
		assertTrue(p.state != 20);
		// The ledge at the slab's left end, caught in a jump.
		p.moveTo(1784, 240);
		p.setState(5);
		Keys.frames(3);
		assertEquals(20, p.state);
		Keys.press(Keys.UP);
		// UP climbs from the ledge onto (1800, 208), where it stands in state 0 five frames later.
		assertEquals(1800, p.posX >> 8);
		assertEquals(208, p.posY >> 8);
		Keys.frames(5);
		assertEquals(0, p.state);
		assertEquals(208, p.posY >> 8);
	}

	@Test
	public void theBossSummonsReleasesItsHelpersAndItsDeathClearsTheLevel() {
		GameWorld.loadLevel(2);
		Enemy boss = (Enemy) p.findById(0);
		Sprite swordsman = p.findById(3);
		Keys.frames(2);
		assertTrue(GameWorld.bossActive);
		// With level 2 loaded directly the maximum is 240 and one hit leaves 200, so the player's
		// hit is worth 40 here.
		assertEquals(240, GameWorld.bossMaxHealth);
		p.dealDamage(boss);
		Keys.frames(1);
		assertEquals(200, GameWorld.bossHealth);
		assertEquals(0xff0000, boss.floatingTexts[0][0]);
		Keys.frames(8);
		assertEquals(0, boss.floatingTexts[0][0]);
		boss.attributes[4] = 110;
		boolean helped = false;
		// Boss HP is held at or under 110; the player swaps between x 40 and 300 every 100 frames,
		// and helped notes any helper in state 1.
		for (int i = 0; i < 4000 && swordsman.isSuspended(); i++) {
			boss.attributes[4] = (short) Math.min(boss.attributes[4], 110);
			p.moveTo(i / 100 % 2 == 0 ? 40 : 300, 304);
			p.attrs[4] = 1000;
			Keys.frames(1);
			for (int k = 1; k <= 2; k++) {
				helped |= p.findById(k).state == 1;
			}
		}
		assertFalse(swordsman.isSuspended());
		assertEquals(152, swordsman.posX >> 8);
		// The summoned swordsman stands at 152; the boss stays in state 6 for 30 frames and leaves
		// it within 60 once the swordsman is killed.
		assertEquals(6, boss.state);
		Keys.frames(30);
		assertEquals(6, boss.state);
		kill(swordsman);
		for (int i = 0; i < 60 && boss.state == 6; i++) {
			Keys.frames(1);
		}
		assertTrue(boss.state != 6);
		for (int i = 0; i < 4000 && !helped; i++) {
			p.moveTo(i / 100 % 2 == 0 ? 40 : 300, 304);
			p.attrs[4] = 1000;
			Keys.frames(1);
			for (int k = 1; k <= 2; k++) {
				helped |= p.findById(k).state == 1;
			}
		}
		assertTrue(helped);
		// Killed at 1 HP, the boss brings mode 7 within 30 frames and the menu 41 frames after.
		boss.attributes[4] = 1;
		p.dealDamage(boss);
		Keys.frames(30);
		assertEquals(7, GameWorld.mode);
		Keys.frames(41);
		assertEquals(0, MenuUi.curScreen);
	}

	@Test
	public void cameraFlagsMoveOrHoldTheView() {
		p.moveTo(800, 272);
		p.cameraFlags = 0x302;
		GameWorld.updateCamera();
		// Flags 0x302 put the left edge at 728 for the player at 800.
		assertEquals(728, GameWorld.cameraX);
		p.cameraFlags = 0x01000000;
		Sprite.cameraLockX = 900;
		GameWorld.updateCamera();
		// Lock flag: 900 - 120 = 780, centred on cameraLockX.
		assertEquals(780, GameWorld.cameraX);
		p.cameraFlags = 0x02000000;
		Sprite.cameraMinX = 400;
		Sprite.cameraMaxX = 700;
		GameWorld.updateCamera();
		// Bounds flag: the right edge stops at cameraMaxX, 700 - 240 = 460.
		assertEquals(460, GameWorld.cameraX);
	}
}
