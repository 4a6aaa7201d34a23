/*
 * Checks sprite rules on level 1: flags split into two words by their top bits, the flag an
 * animation's end sets, the linked sprite list, and ground, wall and ledge physics. Each test
 * starts play and reaches sprites through the world's player.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The rules the world rests on, on level 1's ground (tile row 17 at y 272, a pit at tiles 15-16). */
@RunWith(MidletRunner.class)
public class SpriteRulesTest {

	private Player p;

	@Before
	public void start() {
		Keys.play();
		p = GameWorld.player;
	}

	@Test
	public void flagsNameOneOfTwoWordsByTheirTopBits() {
		Enemy e = new Enemy();
		// 0x80000001 and 0x40000001 share their low bits but differ in the top bits, so they are
		// separate flags; the first gives direction -1, the second 1.
		e.setFlag(0x80000001);
		assertTrue(e.hasFlag(0x80000001));
		assertFalse(e.hasFlag(0x40000001));
		assertEquals(-1, e.getDirection());
		e.setFlag(0x40000001);
		e.clearFlag(0x80000001);
		assertTrue(e.hasFlag(0x40000001));
		assertEquals(1, e.getDirection());
		e.setState(3);
		e.timer = 9;
		// Changing state from 3 to 4 resets the timer from 9 to 0.
		e.setState(4);
		assertEquals(0, e.timer);
	}

	@Test
	public void anAnimationEndSetsItsFlagUntilTheNextAnimation() {
		// The shooter's animation 1: three frames of four ticks.
		Sprite s = p.spawn(17, 1, false, 100, 272);
		// Three frames of four ticks make 12 advances, so the flag is still clear after 11, and
		// the 12th sets it and wraps frame to 0.
		for (int i = 0; i < 11; i++) {
			s.advanceFrame();
		}
		assertFalse(s.hasFlag(0x44000000));
		s.advanceFrame();
		assertTrue(s.hasFlag(0x44000000));
		assertEquals(0, s.frame);
		s.setAnimation(2);
		assertFalse(s.hasFlag(0x44000000));
	}

	@Test
	public void spritesJoinTheListAndADestroyedOneLeavesItOnTheNextUpdate() {
		Sprite shop = p.findById(0);
		assertSame(shop, GameWorld.sprites[GameWorld.firstSprite]);
		Sprite s = p.spawn(45, 0, false, 600, 272);
		// A negative nextSprite ends the chain, so the new sprite sits at its tail.
		int last = GameWorld.firstSprite;
		while (GameWorld.nextSprite[last] >= 0) {
			last = GameWorld.nextSprite[last];
		}
		assertSame(s, GameWorld.sprites[last]);
		shop.destroy();
		// The destroyed sprite leaves the list only once a frame runs.
		Keys.frames(1);
		assertNull(p.findById(0));
		assertTrue(GameWorld.sprites[GameWorld.firstSprite] != shop);
		Sprite again = p.findLinked(0, true);
		assertTrue(again != shop);
		assertSame(again, p.findById(0));
	}

	@Test
	public void physicsLandsWalksIntoWallsAndOffLedges() {
		Sprite s = p.spawn(13, 0, false, 100, 200);
		for (int i = 0; i < 30 && !Sprite.onGround; i++) {
			s.updatePhysics();
		}
		assertTrue(Sprite.onGround);
		// posY keeps 8 fraction bits, so >> 8 gives pixels; 272 is tile row 17 times 16.
		assertEquals(272, s.posY >> 8);
		// The one-tile wall at tile 26.
		s.moveTo(400, 272);
		for (int i = 0; i < 10; i++) {
			s.walk(0);
		}
		assertTrue(Sprite.hitWall);
		// Tile 26 starts at x 416, so the walker is held short of it.
		assertTrue((s.posX >> 8) < 416);
		s.setAnimation(6);
		s.updatePhysics();
		assertFalse(Sprite.stopped);
		s.turnAround();
		for (int i = 0; i < 5; i++) {
			s.updatePhysics();
		}
		assertTrue(Sprite.stopped);
		// Towards the pit: the floor ahead ends before the floor below.
		s.moveTo(290, 272);
		s.setDirection(-1);
		s.walk(0);
		assertTrue(Sprite.hasFloor && Sprite.floorAhead);
		while (Sprite.floorAhead) {
			s.walk(0);
		}
		assertTrue(Sprite.hasFloor);
		while (Sprite.hasFloor) {
			s.walk(0);
		}
		assertTrue((s.posX >> 8) < 272);
		// Beyond its range from the start (x 100) a walker goes no further that way.
		s.turnAround();
		assertFalse(s.walk(100));
		assertTrue(s.walk(200));
	}
}
