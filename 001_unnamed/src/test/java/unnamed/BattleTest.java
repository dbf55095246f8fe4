/*
 * Runs combat inside one started game shared by all tests, through frames and keys that GameTest
 * supplies. The tests must run in a fixed order because each changes the shared world and the last
 * one ends the game.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * By name the order is aMiss, anEnemy, fire and then theWatch, so the goblin is killed only after
 * the two tests that still need it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest extends GameTest
{
	static Creature goblin;

	@BeforeClass
	public static void startWorld() throws Exception
	{
		newGame();
		goblin = Game.creatures[1];
	}

	/** Puts the goblin, standing still, one tile right of the player, who faces it. */
	static void faceGoblin()
	{
		// Holding the canvas lock keeps the frame loop from running update halfway through the
		// setup.
		synchronized(game)
		{
			goblin.controller.mode = 2;
			goblin.setAttr((byte) 25, Game.player.getAttr((byte) 25) + 16);
			goblin.setAttr((byte) 26, Game.player.getAttr((byte) 26));
			Game.player.setAttr((byte) 4, 3);
			Game.player.setAttr((byte) 6, 100);
		}
	}

	@Test
	public void fireHitsTheGoblinByTheFormulaAndKillsIt() throws Exception
	{
		faceGoblin();
		Creature p = Game.player;
		int hp = goblin.getAttr((byte) 31);
		int power = Game.power(p), def = goblin.getAttr((byte) 7), acc = p.getAttr((byte) 23) - goblin.getAttr((byte) 23);
		key(FIRE);
		frames(6);
		int lost = hp - goblin.getAttr((byte) 31);
		// The bounds are 90% and 110% of power × (100 − def + level difference²) / 100. With power
		// 20, defence 10 and difference 0 the product is 1800, so the loss must be between 16 and
		// 19.
		assertTrue("lost " + lost, lost >= power * (100 - def + acc * acc) * 9 / 1000);
		assertTrue("lost " + lost, lost <= power * (100 - def + acc * acc) * 11 / 1000);
		assertTrue(Game.messageLog.texts.contains("" + lost));

		// one experience point short of level 2
		int exp = Formulas.experienceNeeded(1) - 1, gold = p.getAttr((byte) 13), points = Talent.remainingPoints;
		p.setAttr((byte) 0, exp);
		// One hp left, so the next hit kills the goblin.
		goblin.setAttr((byte) 31, 1);
		// attack ignores FIRE until the pose is back to 0 or 1, so a few frames pass before the
		// second press.
		frames(4);
		key(FIRE);
		for(int i = 0; i < 80 && Game.creatures[1] != null; i++)
		{
			frames(1);
		}
		assertNull(Game.creatures[1]);
		assertEquals(16, goblin.getAttr((byte) 18) % 17);
		// With a need of 100 per level: 99 + 50 − 100 leaves 49 experience after the level-up.
		assertEquals(exp + Formulas.experienceNeeded(1) / 2 - Formulas.experienceNeeded(1), p.getAttr((byte) 0));
		assertEquals(2, p.getAttr((byte) 23));
		assertEquals(points + 1, Talent.remainingPoints);
		assertEquals(gold + goblin.getAttr((byte) 5), p.getAttr((byte) 13));
		assertNotNull(Creature.findItem(p.items, 6));
	}

	@Test
	public void aMissTakesNoHp() throws Exception
	{
		synchronized(game)
		{
			Creature p = Game.player;
			int hp = p.getAttr((byte) 31);
			goblin.setAttr((byte) 6, 0);
			// hit is called directly under the lock, so the accuracy change fully decides the
			// outcome.
			game.hit(goblin, p);
			assertEquals(hp, p.getAttr((byte) 31));
			assertTrue(Game.messageLog.texts.contains(Game.strings[204][1]));
			goblin.setAttr((byte) 6, 100);
			game.hit(goblin, p);
			assertTrue(p.getAttr((byte) 31) < hp);
			assertTrue(Game.map.focus.shaking);
		}
	}

	@Test
	public void anEnemyInReachAttacksByItsBrain() throws Exception
	{
		Creature p = Game.player;
		int hp = p.getAttr((byte) 31);
		synchronized(game)
		{
			goblin.setAttr((byte) 25, p.getAttr((byte) 25) + 16);
			goblin.setAttr((byte) 26, p.getAttr((byte) 26));
			goblin.setAttr((byte) 6, 100);
		}
		for(int i = 0; i < 100 && p.getAttr((byte) 31) >= hp; i++)
		{
			frames(1);
		}
		assertTrue(p.getAttr((byte) 31) < hp);
	}

	/** Runs last: it ends the game. */
	@Test
	public void theWatchRevivesOnceKeepingItsLootAndThePlayersDefeatEndsTheGame() throws Exception
	{
		Creature p = Game.player, watch = Game.creatures[2];
		Actor sprite = watch.sprite;
		int gold = p.getAttr((byte) 13);
		watch.setAttr((byte) 6, 100);
		defeat(2);
		assertSame(watch, Game.creatures[2]);
		// A revived creature gets a new sprite object but keeps its slot in the creature table.
		assertNotSame(sprite, watch.sprite);
		assertEquals(watch.getAttr((byte) 2), watch.getAttr((byte) 31));
		assertNull(Creature.findItem(watch.items, 5));
		// the watch is still in the world: it keeps its gems and gold, and the revive it used goes to nobody
		assertEquals(2, Creature.findItem(watch.items, 6).counter);
		assertEquals(gold, p.getAttr((byte) 13));
		assertNull(Creature.findItem(p.items, 5));
		fall(p, watch);
		waitState(0);
		// the frame that set state 0 shows the title screen before it lets go of the game
		synchronized(game)
		{
			// Read under the lock, so the title layout is checked only after the frame that ended
			// the game has finished.
			assertEquals("main", game.root.texts[1]);
		}
	}
}
