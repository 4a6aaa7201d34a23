/*
 * Drives the in-game screens with key presses and checks MenuUi's fields, the player's attrs and
 * item counts, and painted pixels. Screens: 101 game menu, 102 character, 103 bag, 104 equipment
 * and items, 105 skills, 106 shop, -1 none open. Each test starts from a new game with the stock
 * below, from which the asserted prices and counts follow.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The in-game screens as the player reaches them. The starting stock: equipment 0 (x2, slot 0),
 * 1 (slot 1), 2 (slot 4); bag 3 (HP +200, x3), 4 (MP +100, x2, half price 30), 5 (a quest item);
 * money 1000, HP 800/1000.
 */
@RunWith(MidletRunner.class)
public class ScreensTest {

	private GameWorld world;

	private Player p;

	@Before
	public void start() {
		world = Keys.play();
		p = GameWorld.player;
	}

	/** From play: the game menu, then its entry n (0 equipment and items, 1 character, 2 skills). */
	private void openFromGameMenu(int n) {
		// The menu opens on entry 0, so n DOWN presses reach entry n.
		Keys.press(Keys.LEFT_SOFT);
		for (int i = 0; i < n; i++) {
			Keys.press(Keys.DOWN);
		}
		Keys.press(Keys.OK);
	}

	/** On screen 104, moves to the row of item key. */
	private void selectRow(int key) {
		// Column 4 holds the item key as text; after at most 10 RIGHTs the assert fails if the key
		// was not reached.
		for (int i = 0; i < 10 && Integer.parseInt(MenuUi.listRows[MenuUi.listIndex][4]) != key; i++) {
			Keys.press(Keys.RIGHT);
		}
		assertEquals(key, Integer.parseInt(MenuUi.listRows[MenuUi.listIndex][4]));
	}

	private int count(java.util.Hashtable items, int key) {
		// Keyed by the decimal string; data[2] is the count, 0 when the item is absent.
		Item item = (Item) items.get(String.valueOf(key));
		return item == null ? 0 : item.data[2];
	}

	@Test
	public void gameMenuMovesItsHighlightAndOpensItsScreens() {
		Keys.press(Keys.LEFT_SOFT);
		assertEquals(101, MenuUi.curScreen);
		// UP wraps from entry 0 to 2, and two DOWNs wrap through 0 to 1.
		Keys.press(Keys.UP);
		assertEquals(2, MenuUi.menuSel);
		Keys.press(Keys.DOWN);
		Keys.press(Keys.DOWN);
		assertEquals(1, MenuUi.menuSel);
		Keys.press(Keys.OK);
		assertEquals(102, MenuUi.curScreen);
		Keys.press(Keys.BACK);
		// Each return to the menu puts the highlight back on entry 0, so OK opens 104, and UP then
		// wraps to 105.
		Keys.press(Keys.OK);
		assertEquals(104, MenuUi.curScreen);
		Keys.press(Keys.BACK);
		Keys.press(Keys.UP);
		Keys.press(Keys.OK);
		assertEquals(105, MenuUi.curScreen);
		Keys.press(Keys.BACK);
		assertEquals(101, MenuUi.curScreen);
		Keys.press(Keys.BACK);
		assertEquals(-1, MenuUi.curScreen);
		assertEquals(4, GameWorld.mode);
	}

	@Test
	public void characterShowsFiguresAndTheEquippedIcons() {
		openFromGameMenu(1);
		// Layout rows are rectangles, [1] x, [2] y, [3] width, [4] height; row 10 is the weapon
		// box.
		int[][] rows = MenuUi.getLayoutRows(0x20100);
		int[] weapon = rows[10];
		assertTrue(Keys.count(Keys.screen(world, 120, 50, 100, 140), 0xffffff) > 100);
		int before = Keys.count(Keys.screen(world, weapon[1], weapon[2], weapon[3], weapon[4]), 0);
		Keys.press(Keys.BACK);
		Keys.press(Keys.OK);
		selectRow(0);
		Keys.press(Keys.OK);
		Keys.press(Keys.OK);
		assertEquals(0, p.attrs[20]);
		Keys.press(Keys.BACK);
		Keys.press(Keys.DOWN);
		Keys.press(Keys.OK);
		assertEquals(102, MenuUi.curScreen);
		// Equipping item 0 adds more than 20 dark pixels to the box as its icon is drawn.
		assertTrue(Keys.count(Keys.screen(world, weapon[1], weapon[2], weapon[3], weapon[4]), 0) > before + 20);
		Keys.press(Keys.BACK);
		assertEquals(101, MenuUi.curScreen);
	}

	@Test
	public void equipmentAndItemsUseAndSell() {
		openFromGameMenu(0);
		// One row per key 0 to 5.
		assertEquals(6, MenuUi.listRows.length);
		selectRow(0);
		Keys.press(Keys.OK);
		Keys.press(Keys.OK);
		assertEquals(0, p.attrs[20]);
		selectRow(0);
		// With one of the two copies worn, its row label ends in X1.
		assertEquals("木剑X1", MenuUi.listRows[MenuUi.listIndex][0]);
		selectRow(3);
		Keys.press(Keys.OK);
		Keys.press(Keys.OK);
		// Item 3 used: 3 - 1 = 2, and HP 800 + 200 = 1000.
		assertEquals(2, count(p.bagItems, 3));
		assertEquals(1000, p.attrs[4]);
		// Sell both of item 4: the quantity stays within 1..2.
		selectRow(4);
		// OK opens the options, DOWN picks selling, OK opens the quantity.
		Keys.press(Keys.OK);
		Keys.press(Keys.DOWN);
		Keys.press(Keys.OK);
		assertTrue(MenuUi.qtyOpen);
		Keys.press(Keys.LEFT);
		assertEquals(1, MenuUi.quantity);
		Keys.press(Keys.RIGHT);
		Keys.press(Keys.RIGHT);
		assertEquals(2, MenuUi.quantity);
		Keys.press(Keys.OK);
		// 2 x 30 = 60, so 1000 + 60 = 1060, and the emptied row is gone.
		assertEquals(1060, p.attrs[10]);
		assertEquals(0, count(p.bagItems, 4));
		assertEquals(5, MenuUi.listRows.length);
		// The next sale starts again at one, at that row's own half price.
		assertEquals(1, MenuUi.quantity);
		selectRow(1);
		Keys.press(Keys.OK);
		Keys.press(Keys.DOWN);
		Keys.press(Keys.OK);
		Keys.press(Keys.OK);
		// One of item 1 brings 40: 1060 + 40 = 1100.
		assertEquals(1100, p.attrs[10]);
		Keys.press(Keys.BACK);
		assertEquals(101, MenuUi.curScreen);
		// Seventeen kinds (skills 6-8 aside): the grid lists and draws its 16 slots, the cursor
		// wraps to the last.
		for (int k = 1; k <= 19; k++) {
			Item item = new Item(k, 1);
			if (k > 5 && k < 9) {
				continue;
			} else if (item.getType() == 0) {
				p.addEquip(item);
			} else {
				p.addItem(item);
			}
		}
		// Reopened with every slot filled, LEFT from 0 wraps to 15, and painting the screen must
		// not throw.
		Keys.press(Keys.OK);
		assertEquals(16, MenuUi.listRows.length);
		Keys.press(Keys.LEFT);
		assertEquals(15, MenuUi.listIndex);
		Keys.screen(world, 0, 0, 240, 320);
	}

	@Test
	public void skillsShowTheirStateAndWrap() {
		openFromGameMenu(2);
		assertEquals("已掌握", MenuUi.skillRows[0][1]);
		assertEquals("未学会", MenuUi.skillRows[2][1]);
		int[][] rows = MenuUi.getLayoutRows(0x20200);
		int[] third = rows[4];
		// Each row shows its state after the name: the text is wider than the name, inside the box.
		int[] row = Keys.screen(world, third[1], third[2], third[3], third[4]);
		// first and last are the outermost columns (i % width) holding a white pixel.
		int first = third[3], last = -1;
		for (int i = 0; i < row.length; i++) {
			if (Keys.count(new int[] { row[i] }, 0xffffff) > 0) {
				first = Math.min(first, i % third[3]);
				last = Math.max(last, i % third[3]);
			}
		}
		assertTrue(last - first > Font.getDefaultFont().stringWidth(MenuUi.skillRows[2][0]));
		assertTrue(first > 0 && last < third[3] - 1);
		// A pixel 2 px inside the box changes on UP and is restored by DOWN as the highlight
		// moves.
		int lit = Keys.screen(world, third[1] + 2, third[2] + 2, 1, 1)[0] & 0xffffff;
		Keys.press(Keys.UP);
		assertFalse(lit == (Keys.screen(world, third[1] + 2, third[2] + 2, 1, 1)[0] & 0xffffff));
		Keys.press(Keys.DOWN);
		assertEquals(lit, Keys.screen(world, third[1] + 2, third[2] + 2, 1, 1)[0] & 0xffffff);
		Keys.press(Keys.BACK);
		assertEquals(101, MenuUi.curScreen);
	}

	@Test
	public void bagUsesNormalItemsAndShowsQuestItems() {
		Keys.press(Keys.STAR);
		assertEquals(103, MenuUi.curScreen);
		// STAR opens the bag straight from play: two normal entries and one quest item.
		assertEquals(2, MenuUi.bagTexts[0].length);
		assertEquals(1, MenuUi.bagTexts[1].length);
		// bagStates[0][0] is tab 0's selection; DOWN moves it until the text starts with "3 ".
		while (!MenuUi.bagTexts[0][MenuUi.bagStates[0][0]][0].startsWith("3 ")) {
			Keys.press(Keys.DOWN);
		}
		Keys.press(Keys.OK);
		assertTrue(MenuUi.confirmShown);
		// OK asks, OK confirms: one item 3 is used, leaving 2.
		Keys.press(Keys.OK);
		assertFalse(MenuUi.confirmShown);
		assertEquals(2, count(p.bagItems, 3));
		Keys.press(Keys.RIGHT);
		Keys.press(Keys.OK);
		assertTrue(MenuUi.optionOpen);
		// The quest item's option box closes without using it, so its count stays 1.
		Keys.press(Keys.OK);
		assertFalse(MenuUi.optionOpen);
		assertEquals(1, count(p.bagItems, 5));
		// With the quest item used up, its tab shows 无道具.
		p.useItem(5);
		Keys.press(Keys.BACK);
		Keys.press(Keys.BACK);
		Keys.press(Keys.STAR);
		// The bag reopens on tab 1, now empty, with red text in its list window.
		assertEquals(1, MenuUi.tabIndex);
		assertEquals(0, MenuUi.bagTexts[1].length);
		int[] list = GameWorld.windows[GameWorld.listWindow];
		assertTrue(Keys.count(Keys.screen(world, 60, list[2], 120, 16), 0xff0000) > 20);
		Keys.press(Keys.BACK);
		assertEquals(101, MenuUi.curScreen);
	}

	@Test
	public void shopSellsByPriceTimesQuantityAndAsksForPaymentWhenShort() {
		Keys.hold(Keys.RIGHT, 12);
		// Twelve frames walking right reach the shopkeeper, and FIRE there opens the shop.
		Keys.press(Keys.FIRE);
		assertEquals(106, MenuUi.curScreen);
		Keys.press(Keys.OK);
		Keys.press(Keys.RIGHT);
		Keys.press(Keys.RIGHT);
		Keys.press(Keys.OK);
		// Quantity 3 of item 0 costs 300: 1000 - 300 = 700, and 2 + 3 = 5 owned; buyDone clears
		// within 51 frames.
		assertEquals(700, p.attrs[10]);
		assertEquals(5, count(p.equipItems, 0));
		assertTrue(MenuUi.buyDone);
		Keys.frames(51);
		assertFalse(MenuUi.buyDone);
		// The quantity stays open for more; back closes it.
		Keys.press(Keys.BACK);
		Keys.press(Keys.RIGHT);
		Keys.press(Keys.RIGHT);
		Keys.press(Keys.RIGHT);
		Keys.press(Keys.OK);
		Keys.press(Keys.OK);
		// One item 3 for 50: the bag goes 3 + 1 = 4 and money down to 650.
		assertEquals(4, count(p.bagItems, 3));
		Keys.press(Keys.BACK);
		Keys.press(Keys.BACK);
		// The last item costs 400: two are more than the 650 left.
		Keys.press(Keys.LEFT);
		Keys.press(Keys.LEFT);
		Keys.press(Keys.LEFT);
		Keys.press(Keys.LEFT);
		Keys.press(Keys.OK);
		Keys.press(Keys.RIGHT);
		Keys.press(Keys.OK);
		// Quantity 2 costs 800, more than 650, so the buy fails and gray pixels are drawn.
		assertTrue(MenuUi.buyFailed);
		assertEquals(650, p.attrs[10]);
		assertTrue(Keys.count(Keys.screen(world, 20, 130, 200, 40), 0x808080) > 20);
		// OK on the prompt changes nothing; only BACK clears it.
		Keys.press(Keys.OK);
		assertEquals(650, p.attrs[10]);
		assertTrue(MenuUi.buyFailed);
		Keys.press(Keys.BACK);
		assertFalse(MenuUi.buyFailed);
		Keys.press(Keys.BACK);
		Keys.press(Keys.BACK);
		assertEquals(-1, MenuUi.curScreen);
		assertEquals(6, GameWorld.mode);
	}

	@Test
	public void equipmentGoesToItsSlotAndItsWornCopyIsNotForSale() {
		// Each item goes to its own slot: 2 in attrs[24], 1 in attrs[21], 0 in attrs[20].
		p.equip(2);
		assertEquals(2, p.attrs[24]);
		p.equip(1);
		assertEquals(1, p.attrs[21]);
		p.equip(0);
		openFromGameMenu(0);
		selectRow(0);
		Keys.press(Keys.OK);
		Keys.press(Keys.DOWN);
		Keys.press(Keys.OK);
		Keys.press(Keys.RIGHT);
		// One copy of item 0 is worn, so the sale quantity stays at 1.
		assertEquals(1, MenuUi.quantity);
		Keys.press(Keys.OK);
		assertEquals(1, count(p.equipItems, 0));
		assertEquals(0, p.attrs[20]);
		// Sold at 50: 1000 + 50 = 1050; the worn copy stays, and no row lists key 0.
		assertEquals(1050, p.attrs[10]);
		for (int i = 0; i < MenuUi.listRows.length; i++) {
			assertFalse("0".equals(MenuUi.listRows[i][4]));
		}
		SmsPayment.setPaid(true);
		// With SmsPayment set to paid, startPayment(1) succeeds.
		assertTrue(GameWorld.startPayment(1));
	}
}
