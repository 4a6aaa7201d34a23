/*
 * Plays level 1 frame by frame and checks combat on its numbered sprites: hits and damage text,
 * enemy behaviour, hazards, pickups, the goal, the exit, the HP overlay, and the damage and score
 * rules called directly. Most tests hold the player in place by setting its position again every
 * frame, so the enemies' own timing decides the outcome; posX >> 8 turns a fixed-point position
 * into pixels.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Combat and level 1's sprites. Its ids: 0 shopkeeper, 1-3 heal pickups, 4 MP pickup, 5 bandit,
 * 6 swordsman, 7 lancer, 8 block, 9 shooter, 10 spikes, 11 falling rock, 23 the goal.
 */
@RunWith(MidletRunner.class)
public class CombatTest {

	private GameWorld world;

	private Player p;

	@Before
	public void start() {
		world = Keys.play();
		p = GameWorld.player;
	}

	private Enemy enemy(int id) {
		return (Enemy) p.findById(id);
	}

	/** Runs frames with the player kept at x (pixels) on the ground, until done or n frames. */
	private int stay(int x, int n, Sprite watched, int state) {
		// Every call here passes null as watched, so the loop always runs all n frames and returns
		// n; y 272 is the ground.
		for (int i = 0; i < n; i++) {
			p.moveTo(x, 272);
			Keys.frames(1);
			if (watched != null && watched.state == state) {
				return i;
			}
		}
		return n;
	}

	@Test
	public void hitsShowDamageKillsRewardAndEnemyHitsHurt() {
		Enemy b = enemy(6);
		stay(500, 40, null, 0);
		p.setDirection(1);
		// Stands 20 px left of the swordsman, facing it, and presses fire only in state 0,
		// stopping at the first hit.
		for (int i = 0; i < 40 && b.attributes[4] == 120; i++) {
			p.moveTo((b.posX >> 8) - 20, 272);
			Keys.press(p.state == 0 ? Keys.FIRE : 0);
		}
		// One hit: 120 - 85 = 35, the hit value recorded, shown in red.
		assertEquals(85, b.attributes[4]);
		assertEquals(35, b.hitValues[0]);
		assertEquals(0xff0000, b.floatingTexts[0][0]);
		assertTrue(b.animation == 1 || b.animation == 2);
		for (int i = 0; i < 400 && p.findById(6) != null; i++) {
			p.moveTo((b.posX >> 8) - 20, 272);
			p.setDirection(1);
			Keys.press(p.state == 0 ? Keys.FIRE : 0);
		}
		assertNull(p.findById(6));
		// The kill pays out, with attrs[14] at 40 and attrs[10] at 1000 + 5, while the swordsman's
		// blows have cut attrs[4] below its starting 800.
		assertEquals(40, p.attrs[14]);
		assertEquals(1005, p.attrs[10]);
		assertTrue(p.attrs[4] < 800);
		// At HP 0 the run ends at the main menu.
		p.attrs[4] = 1;
		// Beside the lancer (id 7) with 1 HP, the loop ends once a hit clears GameWorld.player.
		for (int i = 0; i < 300 && GameWorld.player != null; i++) {
			p.moveTo((enemy(7).posX >> 8) - 20, 272);
			Keys.frames(1);
		}
		assertNull(GameWorld.player);
		assertEquals(0, MenuUi.curScreen);
	}

	@Test
	public void banditTurnsAtTheWallFallsOffTheLedgeAndDies() {
		// The player hangs in the air above the pit, out of its sight.
		Enemy a = enemy(5);
		assertEquals(1, a.getDirection());
		for (int i = 0; i < 300 && a.state != 7; i++) {
			p.moveTo(250, 150);
			Keys.frames(1);
		}
		// It turned at the wall and fell into state 7; 100 more frames remove it.
		assertEquals(-1, a.getDirection());
		assertEquals(7, a.state);
		for (int i = 0; i < 100; i++) {
			p.moveTo(250, 150);
			Keys.frames(1);
		}
		assertNull(p.findById(5));
	}

	@Test
	public void banditThrowsALaunchedShotThatHurts() {
		Sprite shot = null;
		for (int i = 0; i < 600 && shot == null; i++) {
			stay(400, 1, null, 0);
			for (int k = GameWorld.firstSprite; k >= 0; k = GameWorld.nextSprite[k]) {
				Sprite s = GameWorld.sprites[k];
				if (s.typeIndex == 14 && s.animation == 14 && s.id < 0) {
					shot = s;
				}
			}
		}
		assertTrue(shot.speedX > 0);
		assertEquals(40, shot.attributes[1]);
	}

	@Test
	public void swordsmanAndLancerWaitUntilThePlayerIsNearThenAttack() {
		Enemy b = enemy(6);
		// At 420 the swordsman stays waiting in state 12; at 470 it leaves that state and its
		// blows cost HP.
		stay(420, 30, null, 0);
		assertEquals(12, b.state);
		int hp = p.attrs[4];
		stay(470, 200, null, 0);
		assertTrue(b.state != 12);
		assertTrue(p.attrs[4] < hp);
		Enemy c = enemy(7);
		stay((c.posX >> 8) - 150, 3, null, 0);
		assertEquals(12, c.state);
		hp = p.attrs[4];
		stay((c.posX >> 8) - 50, 200, null, 0);
		assertTrue(c.state != 12);
		assertTrue(p.attrs[4] < hp);
	}

	@Test
	public void shooterShotsStopAtTheBlockAndHitThePlayer() {
		int hp = p.attrs[4];
		int shots = 0;
		for (int i = 0; i < 200; i++) {
			stay(735, 1, null, 0);
			for (int k = GameWorld.firstSprite; k >= 0; k = GameWorld.nextSprite[k]) {
				Sprite s = GameWorld.sprites[k];
				// Counts the frames in which a typeIndex 17 sprite is on animation 7, frame 0,
				// frameTime 1.
				shots += s.typeIndex == 17 && s.animation == 7 && s.frame == 0 && s.frameTime == 1 ? 1 : 0;
			}
		}
		assertTrue(shots > 0);
		// At 735 shots are seen, yet HP is unchanged; at 800 it drops by a multiple of 20.
		assertEquals(hp, p.attrs[4]);
		stay(800, 100, null, 0);
		assertTrue(p.attrs[4] < hp);
		assertEquals(0, (hp - p.attrs[4]) % 20);
	}

	@Test
	public void spikesHurtOnTheirTimerAndTheRockFallsAndComesBack() {
		int hp = p.attrs[4];
		// On the spikes at 936, 50 HP is lost within 40 frames and 50 more in the next 32.
		stay(936, 40, null, 0);
		assertEquals(hp - 50, p.attrs[4]);
		stay(936, 32, null, 0);
		assertEquals(hp - 100, p.attrs[4]);
		// The rock falls (animation 1), shatters on the ground (2) and hangs again at y 96.
		Enemy rock = enemy(11);
		for (int i = 0; i < 80 && rock.animation != 1; i++) {
			stay(1000, 1, null, 0);
		}
		for (int i = 0; i < 60 && rock.animation != 2; i++) {
			stay(1000, 1, null, 0);
		}
		assertTrue((rock.posY >> 8) > 260);
		stay(1000, 20, null, 0);
		assertEquals(96, rock.posY >> 8);
		assertEquals(0, rock.animation);
		hp = p.attrs[4];
		stay(1032, 60, null, 0);
		assertEquals(hp - 50, p.attrs[4]);
	}

	@Test
	public void pickupsHealUpToTheMaxFillMpAndTheGoalLoadsLevel2() {
		// HP starts at 800 and the first pickup lifts it only to 1000, so healing stops at the
		// maximum.
		stay(152, 3, null, 0);
		assertEquals(1000, p.attrs[4]);
		p.attrs[4] = 300;
		stay(166, 3, null, 0);
		// From 300 the second pickup gives 400; the third refills to 1000, and the one at 202
		// brings attrs[6] to 200.
		assertEquals(400, p.attrs[4]);
		stay(186, 3, null, 0);
		assertEquals(1000, p.attrs[4]);
		stay(202, 3, null, 0);
		assertEquals(200, p.attrs[6]);
		Keys.frames(10);
		assertNull(p.findById(1));
		// Touching the goal loads level 2 (21 columns), and its boss is active one frame later.
		stay(p.findById(23).posX >> 8, 2, null, 0);
		assertEquals(21, Mover.cols);
		Keys.frames(1);
		assertTrue(GameWorld.bossActive);
	}

	@Test
	public void theWayOutClearsTheLevelAndReturnsToTheMenu() {
		Sprite out = p.findById(21);
		assertTrue(out.isSuspended());
		// Placed at (1880, 208), the exit starts mode 7 within 4 frames; the menu follows 41
		// frames later.
		p.moveTo(1880, 208);
		Keys.frames(4);
		assertEquals(7, GameWorld.mode);
		Keys.frames(41);
		assertEquals(0, MenuUi.curScreen);
		assertNull(GameWorld.player);
	}

	@Test
	public void zeroShowsAndHidesTheNearestEnemysHp() {
		stay(420, 3, null, 0);
		// Toggling ZERO shows the nearest enemy's HP as more than 20 extra white pixels in the
		// strip from y 180.
		assertTrue(p.nearestRight == enemy(6));
		int[] above = Keys.screen(world, 0, 180, 240, 60);
		Keys.press(Keys.ZERO);
		assertTrue(GameWorld.showOverlay);
		int shown = Keys.count(Keys.screen(world, 0, 180, 240, 60), 0xffffff);
		assertTrue(shown > Keys.count(above, 0xffffff) + 20);
		Keys.press(Keys.ZERO);
		assertFalse(GameWorld.showOverlay);
	}

	@Test
	public void damageRuleCapsRewardsAndLevels() {
		Enemy b = enemy(6);
		b.attributes[1] = 3;
		// Called directly, an attack of 3 costs just 1 HP (800 to 799) and sets flag 0x40100000.
		b.dealDamage(p);
		assertEquals(799, p.attrs[4]);
		assertEquals(1, p.hitValues[0]);
		assertTrue(p.hasFlag(0x40100000));
		b.attributes[4] = 10;
		p.dealDamage(b);
		b.updateStatus();
		assertEquals(0, b.attributes[4]);
		// 90 points raise attrs[19] to 1 and 30 more raise it to 2, leaving attrs[14] at 20 and
		// attrs[11] at 150.
		p.addScore(90);
		assertEquals(1, p.attrs[19]);
		p.addScore(30);
		assertEquals(2, p.attrs[19]);
		assertEquals(20, p.attrs[14]);
		assertEquals(150, p.attrs[11]);
		Player.addBonus(5);
		assertEquals(1005, p.attrs[10]);
	}
}
