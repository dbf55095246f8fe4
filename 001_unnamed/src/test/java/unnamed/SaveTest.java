/*
 * Checks the save slot: Continue with no save, then a save of a changed world that a new game
 * overwrites in memory and Continue restores. Name order runs a_ first, before b_ writes any save.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest extends GameTest
{
	@Test
	public void a_continueWithoutASaveSaysSo() throws Exception
	{
		start();
		key(DOWN);
		key(FIRE);
		assertTrue(current() instanceof Alert);
		assertEquals(Game.strings[215][1], ((Alert) current()).getString());
		// Continue with no save stays on the title screen, state 0, with no player built.
		assertEquals(0, Game.state);
		assertNull(Game.player);
	}

	@Test
	public void b_saveThenContinueRestoresThePlayer() throws Exception
	{
		synchronized(game)
		{
			game.runCommand("new");
		}
		waitState(3);
		hold(RIGHT, 10);
		Creature p = Game.player;
		synchronized(game)
		{
			// Each change here, in HP, bag, the creature list, equipment, talents and the active
			// quest, is checked after Continue.
			p.setAttr((byte) 31, 123);
			p.removeItemById((short) 0, 2);
			Game.creatures[1] = null;
			game.runCommand("hudR");
			game.runCommand("talents");
			game.upgrade(0);
			game.runCommand("back");
			game.runCommand("quests");
			game.runCommand("list:");
			game.runCommand("back");
			game.runCommand("items");
			game.runCommand("grid3");
			game.runCommand("back");
			game.runCommand("back");
		}
		int x = p.getAttr((byte) 25), hp = p.getAttr((byte) 31);
		// Right soft key and four DOWNs reach the fifth menu entry, which saves and shows an
		// alert.
		key(SOFT_R);
		for(int i = 0; i < 4; i++)
		{
			key(DOWN);
		}
		key(FIRE);
		assertTrue(current() instanceof Alert);
		assertTrue(game.hasSave());
		// the keys still work once the alert is gone: Title, then New game
		key(DOWN);
		key(DOWN);
		key(FIRE);
		assertEquals("main", game.root.texts[1]);
		key(FIRE);
		waitState(3);
		// The new game put the player back to the left of where the save was made.
		assertTrue(Game.player.getAttr((byte) 25) < x);
		synchronized(game)
		{
			game.runCommand("title");
			game.runCommand("continue");
		}
		waitState(3);
		p = Game.player;
		// Every change made before saving comes back after Continue.
		assertEquals(x, p.getAttr((byte) 25));
		assertEquals(hp, p.getAttr((byte) 31));
		assertEquals(1, Creature.findItem(p.items, 0).counter);
		assertNull(Game.creatures[1]);
		assertNotNull(Game.creatures[2]);
		assertEquals(3, p.slots[1]);
		assertEquals(15, p.getAttr((byte) 7));
		assertSame(Game.tasks[0], Game.currentTask);
		assertTrue(Game.tasks[0].isActive());
		assertEquals(1, Game.talents[0][0].level);
		assertEquals(5, Formulas.bonuses[Formulas.ATTACK_BONUS]);
		assertEquals(Formulas.attackPower(p.getAttr((byte) 23)), p.getAttr((byte) 2));
	}
}
