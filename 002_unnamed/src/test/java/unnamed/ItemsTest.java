/*
 * Drives a shared new game's inventory through the menus, the number keys and direct Unit calls.
 * It reads charges and the newest message to check healing, stack limits, a full bag and refused
 * items. All tests act on one player, so each reads its counts before changing anything.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class ItemsTest {
	static Game game;
	static Unit player;

	@BeforeClass
	public static void newGame() throws Exception {
		game = Phone.newGame();
		player = Game.player;
	}

	static int count(int id) {
		EventTrigger item = Unit.findInventoryItem(player.inventory, id);
		// An item that is not in the inventory counts as zero charges.
		return item == null ? 0 : item.charges;
	}

	@Test
	public void aPotionFromTheInventoryHeals() throws Exception {
		player.setStat((byte) 31, 100);
		int potions = count(1);
		Phone.press(Phone.SOFT_R);
		assertEquals("menu", game.root.strings[1]);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertEquals("items", game.root.strings[1]);
		GridPanel grid = (GridPanel) game.root.findChild("grid");
		assertEquals("HP Potion " + potions, grid.descriptions[0]);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		// One potion taken at 100 brings stat 31 to 150.
		assertEquals(150, player.getStat((byte) 31));
		assertEquals(potions - 1, count(1));
		assertTrue(game.root.findChild("info").getText().indexOf("HP Potion" + Game.strings[112]) >= 0);
		Phone.press(Phone.SOFT_R);
		Phone.press(Phone.SOFT_R);
		assertSame(game.hud, game.root);
	}

	@Test
	public void keyOneSpendsTheHealBooksChargesUntilItIsUsedUp() throws Exception {
		// Waits up to 20 s for the HUD to be the root again, so the key presses start from the
		// world screen.
		for (int i = 0; i < 400 && game.root != game.hud; i++)
			Thread.sleep(50);
		for (int n = count(12); n > 0; n--) {
			player.setStat((byte) 31, 100);
			Phone.press('1');
			assertEquals("it heals", 140, player.getStat((byte) 31));
			assertEquals("a charge is spent", n - 1, count(12));
		}
		assertEquals("[^9FF0000Heal Book" + Game.strings[124], Game.textPanel.lastText);
	}

	@Test
	public void aStackStopsAtItsLimit() {
		// Nine charges are offered, but the stack ends at 5.
		player.addItem(EventTrigger.withCharges(Game.items[2], (short) 9), 1);
		assertEquals("MP potions stack to 5", 5, count(2));
		assertEquals(Game.strings[118] + "MP Potion" + Game.strings[119], Phone.lastMessage());
	}

	@Test
	public void aFullBagTakesNothing() {
		int rows = player.inventory.length;
		// A cap of 9 makes the bag full for this add; the cap is set back to 16 straight after.
		game.maxItems = 9;
		player.addItem(EventTrigger.withCharges(Game.items[10], (short) 1), 1);
		game.maxItems = 16;
		assertEquals(rows, player.inventory.length);
		assertEquals(Game.strings[121], Phone.lastMessage());
	}

	@Test
	public void anItemAboveThePlayersLevelIsNotEquipped() {
		int weapon = player.slots[1];
		assertEquals(-1, player.useItem(4, true));
		assertEquals(weapon, player.slots[1]);
		assertEquals(Game.strings[114], Phone.lastMessage());
	}

	@Test
	public void anItemForNoSlotIsNotUsed() {
		int[] slots = player.slots.clone();
		assertEquals(0, player.useItem(12, true));
		assertArrayEquals(slots, player.slots);
		assertEquals(Game.strings[117], Phone.lastMessage());
	}
}
