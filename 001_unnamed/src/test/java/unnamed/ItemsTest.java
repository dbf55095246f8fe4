/*
 * Checks the inventory rules on a world that newGame starts once for the class: a potion used from
 * the items screen, armour equipped once and again, the level a sword needs, a stack's limit, a
 * full bag and an item that heals over time. All tests share one player and bag, so each starts
 * from what the earlier ones left. The direct calls hold the game's monitor while they change the
 * world and check it.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class ItemsTest extends GameTest
{
	@BeforeClass
	public static void startWorld() throws Exception
	{
		newGame();
	}

	static String last()
	{
		return Game.messageLog.lastMessage;
	}

	@Test
	public void potionFromTheItemsScreenHeals() throws Exception
	{
		Creature p = Game.player;
		// HP starts at 100 so the potion's effect shows as exactly 150 below.
		p.setAttr((byte) 31, 100);
		// The right soft key and one DOWN reach the second entry of the in-game menu, which FIRE
		// opens as the items screen.
		key(SOFT_R);
		key(DOWN);
		key(FIRE);
		assertEquals("items", game.root.texts[1]);
		TileGrid grid = (TileGrid) game.root.findChild("grid");
		assertEquals("HP Potion", grid.cellTexts[0]);
		key(FIRE);
		key(FIRE);
		assertEquals(150, p.getAttr((byte) 31));
		// The stack of item 0 held three before, so one use leaves two.
		assertEquals(2, Creature.findItem(p.items, 0).counter);
		assertEquals("HP Potion" + Game.strings[112][1], last());
		assertTrue(game.root.findChild("info").getText().indexOf(last()) >= 0);
		// the armour is equipped and its bonus shows
		key(FIRE);
		key(RIGHT);
		key(RIGHT);
		key(RIGHT);
		key(FIRE);
		// Equipment slot 1 now holds item 3, and byte attribute 7 carries its 15.
		assertEquals(3, p.slots[1]);
		assertEquals(15, p.getAttr((byte) 7));
		assertTrue(game.root.findChild("info").getText().indexOf("DEF15") >= 0);
		// equipped again, its bonus does not add up
		key(FIRE);
		key(FIRE);
		assertTrue(last().startsWith("Armour"));
		assertEquals(15, p.getAttr((byte) 7));
	}

	@Test
	public void theSwordNeedsLevelThree() throws Exception
	{
		synchronized(game)
		{
			game.showUi("/Bin/ui_items.bin");
			// Item 2 is refused at the player's level: slot 0 stays empty (-1) and attribute 14
			// stays 0.
			game.useItem(2);
			assertEquals(-1, Game.player.slots[0]);
			assertEquals(0, Game.player.getAttr((byte) 14));
			assertEquals(Game.strings[114][1], last());
		}
	}

	@Test
	public void aStackStopsAtItsLimit() throws Exception
	{
		synchronized(game)
		{
			Trigger potions = Trigger.copyOf(Game.triggerTemplates[1]);
			// Twenty copies offered to a stack whose limit is nine: the stack ends at 9 and the
			// message says so.
			potions.counter = 20;
			Game.player.addItem(potions, 0);
			assertEquals(9, Creature.findItem(Game.player.items, 1).counter);
			assertTrue(last().startsWith(Game.strings[118][1]));
		}
	}

	@Test
	public void aFullBagTakesNothingMore() throws Exception
	{
		synchronized(game)
		{
			Creature p = Game.player;
			Trigger[] saved = p.items;
			Trigger[] bag = new Trigger[60];
			for(int i = 0; i < bag.length; i++)
			{
				// Each copy gets its own id from 100 up, so none of them stacks with the item
				// offered below.
				bag[i] = Trigger.copyOf(Game.triggerTemplates[3]);
				bag[i].id = (short) (100 + i);
			}
			p.items = bag;
			p.addItem(Game.triggerTemplates[0], 0);
			assertEquals(60, p.items.length);
			assertEquals(Game.strings[121][1], last());
			// The real bag goes back so later tests find their items.
			p.items = saved;
		}
	}

	@Test
	public void aTimedItemHealsWhileItIsHeldThenWearsOff() throws Exception
	{
		Trigger regen = Trigger.copyOf(Game.triggerTemplates[4]);
		regen.counter = 3;
		Creature p = Game.player;
		synchronized(game)
		{
			// Closes whatever screen an earlier test left open, since the timed item only works
			// while the world runs.
			while(Game.state != 3)
			{
				game.runCommand("back");
			}
			for(int i = 1; i < Game.creatures.length; i++)
			{
				// Attribute 6 is zeroed on every other creature, as defeat raises it to make a hit
				// land, so only the item changes the player's HP.
				Game.creatures[i].setAttr((byte) 6, 0);
			}
			p.setAttr((byte) 31, 50);
			p.addItem(regen, 2);
		}
		// Six frames (about 360 ms): the three charges are spent, HP goes 50 to 53, and the item
		// is gone from the bag.
		frames(6);
		assertNull(Creature.findItem(p.items, 4));
		assertTrue(last().endsWith(regen.message + Game.strings[124][1]));
		assertEquals(53, p.getAttr((byte) 31));
		// Four more frames leave HP at 53: the healing stopped with the item.
		frames(4);
		assertEquals(53, p.getAttr((byte) 31));
	}
}
