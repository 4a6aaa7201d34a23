/*
 * Drives the title menus with key presses and checks them by counting colours in regions of the
 * drawn screen. Each test builds a fresh GameWorld and pushes screen 0, the main menu.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidletRunner.class)
public class TitleScreensTest {

	private GameWorld world;

	@Before
	public void start() {
		world = new GameWorld(new GameMidlet());
		MenuUi.pushScreen(0);
	}

	/** The selected item's name, white, at the bottom of the background. */
	private int[] name() {
		// The band is 120 × 24 pixels at (60, 285) on the 240 × 320 screen.
		return Keys.screen(world, 60, 285, 120, 24);
	}

	@Test
	public void mainMenuCyclesItsFiveItems() {
		int[] first = name();
		// Over 20 white pixels mean a name is drawn, and under 100 black ones over the whole
		// screen mean the background covers it.
		assertTrue(Keys.count(first, 0xffffff) > 20);
		assertTrue(Keys.count(Keys.screen(world, 0, 0, 240, 320), 0) < 100);
		Keys.press(Keys.RIGHT);
		assertFalse(Arrays.equals(first, name()));
		// Five steps right in all bring the first name back, so the list wraps.
		for (int i = 0; i < 4; i++) {
			Keys.press(Keys.RIGHT);
		}
		assertArrayEquals(first, name());
		Keys.press(Keys.LEFT);
		Keys.press(Keys.LEFT);
		Keys.press(Keys.OK);
		assertEquals(3, MenuUi.curScreen);
	}

	@Test
	public void helpShowsItsTextAndGoesBackToTheMenu() {
		Keys.press(Keys.RIGHT);
		Keys.press(Keys.RIGHT);
		Keys.press(Keys.OK);
		assertEquals(1, MenuUi.curScreen);
		assertTrue(Keys.count(Keys.screen(world, 20, 20, 200, 280), 0xffffff) > 500);
		Keys.press(Keys.BACK);
		assertEquals(0, MenuUi.curScreen);
	}

	@Test
	public void aboutShowsTheCreditsAndGoesBackToTheMenu() {
		Keys.press(Keys.LEFT);
		Keys.press(Keys.LEFT);
		Keys.press(Keys.OK);
		assertEquals(3, MenuUi.curScreen);
		assertTrue(Keys.count(Keys.screen(world, 20, 20, 200, 280), 0xffffff) > 200);
		Keys.press(Keys.BACK);
		assertEquals(0, MenuUi.curScreen);
	}

	@Test
	public void exitAsksThenBackCancelsAndOkEndsTheProgram() throws Exception {
		// One step left wraps to the last item, whose OK raises a white prompt at (40, 140).
		Keys.press(Keys.LEFT);
		Keys.press(Keys.OK);
		int asked = Keys.count(Keys.screen(world, 40, 140, 160, 24), 0xffffff);
		assertTrue(asked > 50);
		Keys.press(Keys.BACK);
		assertEquals(0, Keys.count(Keys.screen(world, 40, 140, 160, 24), 0xffffff));
		Keys.press(Keys.OK);
		// OK asks again, and the world's loop must keep running until a second OK confirms, then
		// end with curScreen -1.
		Thread loop = new Thread(world);
		loop.start();
		Thread.sleep(200);
		assertTrue(loop.isAlive());
		Input.keyPressed(Keys.OK);
		Input.keyReleased(Keys.OK);
		loop.join(2000);
		assertFalse(loop.isAlive());
		assertEquals(-1, MenuUi.curScreen);
	}
}
