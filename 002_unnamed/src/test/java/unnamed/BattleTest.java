/*
 * Runs one shared new game for every test, with the random source fixed at zero. Each test puts an
 * enemy beside the player, presses FIRE and checks HP, rewards and effects against GameFormulas
 * and the text panel. The tests change the same world in turn, so what one leaves behind, such as
 * a slain unit or a changed stat, is what the next one finds. Checks that would race the frame
 * loop hold the game's lock.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Random;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class BattleTest {
	static Game game;

	@BeforeClass
	public static void newGame() throws Exception {
		game = Phone.newGame();
		// no chance: every roll is 0, so every attack with a hit rate above 0 hits
		GameUtil.random = new Random() {
			public int nextInt() {
				return 0;
			}
		};
	}

	/** puts the enemy, its AI off, one tile right (or left) of the player, who faces it */
	static Unit standBeside(int id, int side) {
		synchronized (game) {
			Unit enemy = game.findUnit(id);
			enemy.ai = null;
			enemy.setStat((byte) 9, 0);
			// With side 1 the enemy's stat 25 is the player's plus 16, and with side -1 it is
			// minus 16; stat 26 is copied so both stand on the same line.
			enemy.setStat((byte) 25, Game.player.getStat((byte) 25) + 16 * side);
			enemy.setStat((byte) 26, Game.player.getStat((byte) 26));
			Game.player.setStat((byte) 4, side > 0 ? 3 : 2);
			return enemy;
		}
	}

	static void attack() throws Exception {
		// Waits up to 40 × 50 ms for the player's stat 12 to leave 3, then presses and sleeps so
		// the hit has landed before the caller reads stats.
		for (int i = 0; i < 40 && Game.player.getStat((byte) 12) == 3; i++)
			Thread.sleep(50);
		Phone.press(Phone.FIRE);
		Thread.sleep(300);
	}

	@Test
	public void thePlayerHitsASlimeByTheFormulaUntilItDiesAndLeaves() throws Exception {
		Unit slime = standBeside(1, 1);
		int hp = slime.getStat((byte) 31);
		// The expected damage comes from the same formula the fight uses: the attacker's stat 7,
		// the reduction from the slime's stat 14, and the difference in stat 23.
		int damage = GameFormulas.calcDamage(Game.player.getStat((byte) 7), GameFormulas.calcReduction(slime.getStat((byte) 14)),
				Game.player.getStat((byte) 23) - slime.getStat((byte) 23), 0, 0);
		assertTrue(damage > 0);
		attack();
		assertEquals(hp - damage, slime.getStat((byte) 31));
		assertTrue("the damage floats up", Game.textPanel.texts.contains(String.valueOf(damage)));

		int gold = Game.player.getStat((byte) 33), exp = Game.player.getStat((byte) 28);
		// Setting stat 31 to exactly one hit's damage makes the second attack bring it to 0.
		slime.setStat((byte) 31, damage);
		attack();
		assertEquals(0, slime.getStat((byte) 31));
		for (int i = 0; i < 60 && game.units.contains(slime); i++)
			Thread.sleep(50);
		// the frame that takes it out gives the rewards before it lets go of the game
		synchronized (game) {
			assertFalse("the dead slime left the world", game.units.contains(slime));
			assertEquals("its experience", exp + GameFormulas.calcExpForLevel(1, 0, 0), Game.player.getStat((byte) 28));
			assertEquals("its gold", gold + 15, Game.player.getStat((byte) 33));
			assertEquals("its jelly", 2, Unit.findInventoryItem(Game.player.inventory, 13).charges);
		}
	}

	@Test
	public void aMissLeavesTheHpAndShowsTheMissIcon() throws Exception {
		Unit slime = standBeside(2, -1);
		int hp = slime.getStat((byte) 31);
		// Stat 6 at 0 makes even the zero roll miss; it is set back to 95 after the attack so that
		// later tests hit again.
		Game.player.setStat((byte) 6, 0);
		attack();
		Game.player.setStat((byte) 6, 95);
		assertEquals(hp, slime.getStat((byte) 31));
		assertEquals("the miss icon", 4, ((int[]) Game.textPanel.effects.lastElement())[1]);
	}

	@Test
	public void aSlimeBesideThePlayerStrikesByItsAiAndItsAttackPoseRunsItsEffect() throws Exception {
		Unit slime = standBeside(2, 1);
		int hp = Game.player.getStat((byte) 2), attack = slime.getStat((byte) 7);
		synchronized (game) {
			// Stat 31 starts equal to stat 2, so any drop shows the slime's hit.
			Game.player.setStat((byte) 31, hp);
			// its AI back, which standBeside took
			slime.ai = Game.enemyAis[slime.typeId].copy();
			slime.ai.attach(slime);
		}
		// Polls for up to 5 s until the player's stat 31 has fallen and the slime's stat 7 has
		// changed.
		for (int i = 0; i < 100 && (Game.player.getStat((byte) 31) >= hp || slime.getStat((byte) 7) == attack); i++)
			Thread.sleep(50);
		assertTrue("the slime hurt the player", Game.player.getStat((byte) 31) < hp);
		assertEquals("its attack pose ran Slime Rage, attack +1", attack + 1, slime.getStat((byte) 7));
	}

	@Test
	public void theBatComesBackOnceThroughItsCharmThenLeaves() throws Exception {
		Unit bat = game.findUnit(3);
		bat.setStat((byte) 31, 0);
		for (int i = 0; i < 100 && bat.getStat((byte) 31) < 80; i++)
			Thread.sleep(50);
		assertTrue("the bat came back", game.units.contains(bat));
		assertEquals("with its HP", 80, bat.getStat((byte) 31));
		assertNull("its charm is spent", Unit.findItemByCategory(bat.getItems(), 14));
		bat.setStat((byte) 31, 0);
		for (int i = 0; i < 100 && game.units.contains(bat); i++)
			Thread.sleep(50);
		assertFalse("killed again, it leaves", game.units.contains(bat));
	}

	@Test
	public void theSymbolFontDrawsHpAndSp() {
		// Passes as long as drawing the mixed text throws nothing.
		FloatingTextPanel.drawFontText(Image.createImage(100, 20).getGraphics(), "HP+40/SP-5", 50, 10, 0, 1);
	}
}
