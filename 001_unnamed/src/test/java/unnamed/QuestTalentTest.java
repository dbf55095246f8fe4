/*
 * Checks quests and talents on a world that newGame starts once: accepting two quests from the
 * quests screen, finishing them by defeating creatures, and spending talent points whose
 * requirements are met or not. Tests share the world, so each first returns to it.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;

import org.junit.BeforeClass;
import org.junit.Test;

public class QuestTalentTest extends GameTest
{
	@BeforeClass
	public static void startWorld() throws Exception
	{
		newGame();
	}

	/**
	 * Sends back until state 3 is reached, closing any screen an earlier test left open.
	 */
	static void toWorld()
	{
		synchronized(game)
		{
			while(Game.state != 3)
			{
				game.runCommand("back");
			}
		}
	}

	@Test
	public void theHuntCompletesWhenTheSecondGoblinLeavesAndTheGemsWithItsLootOnce() throws Exception
	{
		toWorld();
		// Right soft key and two DOWNs reach the third menu entry, the quests screen.
		key(SOFT_R);
		key(DOWN);
		key(DOWN);
		key(FIRE);
		assertEquals("quests", game.root.texts[1]);
		assertTrue(game.root.findChild("info").getText().indexOf("Gem collector: Gem: 0/3") >= 0);
		key(FIRE);
		key(FIRE);
		Task hunt = Game.tasks[0];
		assertTrue(hunt.isActive());
		assertSame(hunt, Game.currentTask);
		assertTrue(game.root.findChild("info").getText().indexOf("Goblin: 0/2") >= 0);
		key(FIRE);
		key(DOWN);
		key(FIRE);
		Task gems = Game.tasks[1];
		assertTrue(gems.isActive());
		toWorld();
		Creature p = Game.player;
		int mp = Creature.findItem(p.items, 1).counter;
		// Gold expected once both goblins are gone: the player's gold plus byte attribute 5 of
		// creatures 1 and 2.
		int gold = p.getAttr((byte) 13) + Game.creatures[1].getAttr((byte) 5) + Game.creatures[2].getAttr((byte) 5);
		defeat(1);
		defeat(2);
		// the watch comes back with its revive: one goblin has left, and nothing of the watch's is handed over yet
		assertEquals("Goblin: 1/2", hunt.describeProgress());
		assertEquals("Gem: 1/3", gems.describeProgress());
		// Creature 2 came back once, so it must be defeated a second time before it leaves for
		// good.
		defeat(2);
		assertEquals(gold, p.getAttr((byte) 13));
		assertNull(Creature.findItem(p.items, 5));
		assertTrue(hunt.isDone());
		assertEquals("Goblin: 2/2", hunt.describeProgress());
		// The hunt's reward adds two to the stack of item 1.
		assertEquals(mp + 2, Creature.findItem(p.items, 1).counter);
		// the goblins' loot holds the three gems
		assertEquals("Gem: 3/3", gems.describeProgress());
		assertTrue(gems.isDone());
		assertNotNull(Creature.findItem(p.items, 4));
		// Finishing the gem quest raises an alert with string 44.
		assertTrue(current() instanceof Alert);
		assertEquals(Game.strings[44][1], ((Alert) current()).getString());
	}

	@Test
	public void aTalentPointRaisesTheAttackFormula() throws Exception
	{
		toWorld();
		int points = Talent.remainingPoints;
		assertTrue(points > 0);
		key(SOFT_R);
		for(int i = 0; i < 3; i++)
		{
			key(DOWN);
		}
		key(FIRE);
		assertEquals("talents", game.root.texts[1]);
		// Attack power at level 1 before the point is spent, to compare with after.
		int hp = Formulas.attackPower(1);
		key(FIRE);
		key(FIRE);
		assertEquals(1, Game.talents[0][0].level);
		assertEquals(points - 1, Talent.remainingPoints);
		assertEquals(5, Formulas.bonuses[Formulas.ATTACK_BONUS]);
		// A 5 percent attack bonus: a power of 200 becomes 200 * 105 / 100 = 210.
		assertEquals(hp * 105 / 100, Formulas.attackPower(1));
		// The player's attribute 2 is recomputed from the formula at its level, attribute 23.
		assertEquals(Formulas.attackPower(Game.player.getAttr((byte) 23)), Game.player.getAttr((byte) 2));
		// Spending the point also writes a save.
		assertTrue(game.hasSave());
	}

	@Test
	public void aTalentWhoseRequirementIsNotMetStays() throws Exception
	{
		synchronized(game)
		{
			game.runCommand("talents");
			Talent.remainingPoints = 1;
			// Index 5 is talents[1][1] (5 / 4 = 1, 5 % 4 = 1); its requirement fails, so neither
			// its level nor the point moves.
			game.upgrade(5);
			assertEquals(0, Game.talents[1][1].level);
			assertEquals(1, Talent.remainingPoints);
			assertTrue(game.root.findChild("info").getText().indexOf(Game.strings[211][1]) >= 0);
		}
	}

	@Test
	public void aTalentNeedingPointsInTheTreeStaysAndSaysTheTotal() throws Exception
	{
		synchronized(game)
		{
			game.runCommand("talents");
			Talent.remainingPoints = 1;
			Talent fury = Game.talents[2][0];
			byte[][] needs = fury.requirements;
			// Strike with 40 points in the tree fails; Guard, after it, is met
			fury.requirements = new byte[][] {{0, 0, 2, 40}, {1, 0, 0, 0}};
			// Index 8 is talents[2][0], the talent whose requirements were just replaced.
			game.upgrade(8);
			assertEquals(0, fury.level);
			// 40 points in the whole tree (index -1)
			fury.requirements = new byte[][] {{-1, 0, 0, 40}};
			game.upgrade(8);
			// The real requirements go back before the asserts, so a failure cannot leave them
			// changed for later tests.
			fury.requirements = needs;
			assertEquals(0, fury.level);
			assertEquals(1, Talent.remainingPoints);
			// The info text names the 40 points the tree would need.
			assertTrue(game.root.findChild("info").getText().indexOf("需要至少拥有^1FF00FF40技能点") >= 0);
		}
	}
}
