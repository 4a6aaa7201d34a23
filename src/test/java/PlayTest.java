/*
 * Starts a game from the main menu and checks a jump, a walk into the pit, the HUD, and that
 * leaving a menu resumes the same player where it stood.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidletRunner.class)
public class PlayTest {

	@Test
	public void newGameWalksJumpsLandsAndResumesAfterHelp() {
		GameWorld world = new GameWorld(new GameMidlet());
		MenuUi.pushScreen(0);
		Keys.press(Keys.OK);
		assertEquals(-1, MenuUi.curScreen);
		Player p = GameWorld.player;
		Keys.frames(20);
		assertEquals(0, p.state);
		int y = p.posY;
		Keys.press(Keys.UP);
		Keys.frames(5);
		assertTrue(p.posY < y);
		Keys.frames(40);
		// Landed again, exactly on the starting fixed-point y.
		assertEquals(y, p.posY);
		Keys.hold(Keys.RIGHT, 120);
		// Into the pit at tiles 15-16, stopped by its right wall at x 272.
		assertEquals(304, p.posY >> 8);
		assertTrue((p.posX >> 8) > 250 && (p.posX >> 8) <= 264);
		assertTrue(GameWorld.cameraX > 100);
		// More than 30 white pixels in the top 20 rows show the HUD.
		int[] hud = Keys.screen(world, 0, 0, 240, 20);
		assertTrue(Keys.count(hud, 0xffffff) > 30);
		int x = p.posX;
		Keys.press(Keys.BACK);
		assertEquals(1, MenuUi.curScreen);
		Keys.press(Keys.BACK);
		Keys.press(Keys.RIGHT);
		Keys.press(Keys.OK);
		assertEquals(-1, MenuUi.curScreen);
		assertSame(p, GameWorld.player);
		assertEquals(x, p.posX);
		// Fewer than 1000 near-black pixels: the resumed game is drawn, not a blank screen.
		assertFalse(Keys.count(Keys.screen(world, 0, 0, 240, 320), 0) > 1000);
	}
}
