/*
 * Drives one running game through key presses, taps and direct handleCommand calls, then checks
 * quests, talents, save and continue, and the text screen against the static Game state. All tests
 * share one Game built once in newGame, and inTheWorld waits before each test until state is 0 and
 * the hud is root. Tests that open a screen therefore end by backing out to the world. Blocks that
 * change game state by hand hold the game's monitor.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Quests, talents, save and continue, text entry: each from the world and back to it. */
public class ProgressTest {
	/**
	 * Static so the BeforeClass method can build it once for every test.
	 */
	static Game game;

	@BeforeClass
	public static void newGame() throws Exception {
		game = Phone.newGame();
	}

	@Before
	public void inTheWorld() throws Exception {
		// Polls up to 400 times at 50 ms, about 20 seconds, and never fails on its own; a test
		// that starts elsewhere fails on its asserts instead.
		for (int i = 0; i < 400 && (Game.state != 0 || game.root != game.hud); i++)
			Thread.sleep(50);
	}

	static int count(int id) {
		// Returns the charges of the player's item with that id, or 0 when none is held, so counts
		// can be compared before and after a reward.
		EventTrigger item = Unit.findInventoryItem(Game.player.inventory, id);
		return item == null ? 0 : item.charges;
	}

	/** from the world: the menu, then down to entry n and fire */
	static void menu(int n) throws Exception {
		Phone.press(Phone.SOFT_R);
		// Entries the tests use: 2 opens the quest list, 3 talents, 4 saves, 5 the text screen, 6
		// the main menu.
		for (int i = 0; i < n; i++)
			Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
	}

	@Test
	public void theSlimeQuestCompletesWhenTwoSlimesDie() throws Exception {
		int potions = count(1);
		Unit a = game.findUnit(1), b = game.findUnit(2);
		// Setting stat 31 to 0 on units 1 and 2; the loop then waits up to 5 s for both to leave
		// game.units.
		a.setStat((byte) 31, 0);
		b.setStat((byte) 31, 0);
		for (int i = 0; i < 100 && (game.units.contains(a) || game.units.contains(b)); i++)
			Thread.sleep(50);
		synchronized (game) {
			assertTrue("quest complete", Game.quests[0].isFinished());
			assertEquals(2, Game.quests[0].count);
			assertEquals("its reward", potions + 2, count(1));
			ItemList log = Game.textPanel.messageList;
			assertEquals(Game.strings[44], log.children[0].getText());
			assertEquals(Game.strings[224], log.children[1].getText());
		}
	}

	@Test
	public void aTalentPointRaisesTheFormulaAndTheStat() throws Exception {
		Talent.skillPoints = 1;
		// Max HP before the point is spent, to compare with the 10 percent raise below.
		int hp = GameFormulas.calcMaxHp(Game.player.getStat((byte) 23));
		menu(3);
		assertEquals("talents", game.root.strings[1]);
		// After the talents screen opens, FIRE, RIGHT, RIGHT and FIRE take the talent at row 0,
		// column 2.
		Phone.press(Phone.FIRE);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		assertEquals("Vitality", Game.talents[0][2].name);
		assertEquals(1, Game.talents[0][2].level);
		assertEquals(0, Talent.skillPoints);
		assertEquals(10, GameFormulas.modifiers[GameFormulas.INDEX_DEFENSE]);
		// For a max of 125 before, 125 * 110 / 100 = 137 is expected after.
		assertEquals(hp * 110 / 100, GameFormulas.calcMaxHp(Game.player.getStat((byte) 23)));
		// Stat 2 must be lifted to the new max as well.
		assertEquals(GameFormulas.calcMaxHp(Game.player.getStat((byte) 23)), Game.player.getStat((byte) 2));
		// Record 38 at index 2 matches Vitality's column in row 0.
		assertEquals("the level is kept", 1, Game.saveData.loadInts((byte) 38)[2]);
		// Two SOFT_R presses close the grid and the menu, back to the world.
		Phone.press(Phone.SOFT_R);
		Phone.press(Phone.SOFT_R);
	}

	@Test
	public void aTalentWhoseRequirementIsNotMetStaysDown() throws Exception {
		Talent.skillPoints = 1;
		synchronized (game) {
			// hudR opens the menu, talents the grid, and grid4 fires cell 4, which is row 1,
			// column 0 since cells run i / 4, i % 4.
			game.handleCommand("hudR");
			game.handleCommand("talents");
			game.handleCommand("grid4");
		}
		assertEquals("Keen Eye", Game.talents[1][0].name);
		assertEquals(0, Game.talents[1][0].level);
		assertEquals(1, Talent.skillPoints);
		// The refusal leaves the point unspent and the info text ends with strings[8] and a comma.
		assertTrue(game.root.findChild("info").getText().endsWith(Game.strings[8] + ","));
		synchronized (game) {
			// Sorcery asks for Swiftness 2 and 5 levels in the tree; a second, met requirement
			// does not lift the total's
			Talent sorcery = Game.talents[2][2];
			sorcery.requirements = new byte[][] { sorcery.requirements[0], { 0, 0, 0, 0 } };
			// With all 16 levels zeroed and Swiftness set to 2, the tree total is 2, below the 5
			// needed, so only the total requirement fails.
			for (int i = 0; i < 16; i++)
				Game.talents[i / 4][i % 4].level = 0;
			Game.talents[0][1].level = 2;
			// grid10 is row 2, column 2: 10 / 4 = 2 and 10 % 4 = 2.
			game.handleCommand("grid10");
			Game.talents[0][1].level = 0;
		}
		assertEquals("Sorcery", Game.talents[2][2].name);
		assertEquals(0, Game.talents[2][2].level);
		Phone.press(Phone.SOFT_R);
		Phone.press(Phone.SOFT_R);
	}

	@Test
	public void greedSaysTheTotalItNeedsInTheTreeAndIsTakenOnceThereIsIt() throws Exception {
		Talent.skillPoints = 1;
		// Clears Vitality and Heavy Blow, which other tests may have raised, so the tree total
		// starts low.
		Game.talents[0][2].level = Game.talents[3][0].level = 0;
		menu(3);
		Phone.press(Phone.FIRE);
		// DOWN then three RIGHT moves reach row 1, column 3.
		Phone.press(Phone.DOWN);
		for (int i = 0; i < 3; i++)
			Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		assertEquals("Greed", Game.talents[1][3].name);
		String info = game.root.findChild("info").getText();
		// The info must contain that markup after its first character and end as a refusal does.
		assertTrue(info, info.indexOf("^1FF00FF3") > 0 && info.endsWith(Game.strings[8] + ","));
		assertEquals(0, Game.talents[1][3].level);
		// Three levels here meet the tree total; the two FIRE presses then take Greed, and the
		// level is cleared again.
		Game.talents[0][0].level = 3;
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		Game.talents[0][0].level = 0;
		assertEquals(1, Game.talents[1][3].level);
		assertEquals(0, Talent.skillPoints);
		Phone.press(Phone.SOFT_R);
		Phone.press(Phone.SOFT_R);
		assertSame("keys still work", game.hud, game.root);
	}

	@Test
	public void aFlagTalentIsKeptInTheSaveRecords() throws Exception {
		Talent.skillPoints = 1;
		synchronized (game) {
			// Heavy Blow asks for Power 5 and 10 levels in the tree
			Game.talents[0][0].level = Game.talents[0][1].level = 5;
			game.handleCommand("hudR");
			game.handleCommand("talents");
			// grid12 is row 3, column 0.
			game.handleCommand("grid12");
			Game.talents[0][0].level = Game.talents[0][1].level = 0;
		}
		assertEquals("Heavy Blow", Game.talents[3][0].name);
		assertEquals(1, Game.talents[3][0].level);
		// The flag is read at index 6 - INDEX_DAMAGE_BASE of record 29.
		assertEquals("its flag", 1, Game.saveData.loadInts((byte) 29)[6 - GameFormulas.INDEX_DAMAGE_BASE]);
		Phone.press(Phone.SOFT_R);
		Phone.press(Phone.SOFT_R);
	}

	@Test
	public void aTapBelowTheQuestsKeepsTheQuestTapped() throws Exception {
		menu(2);
		ItemList list = (ItemList) game.root.findChild("list");
		// The tap is 10 px in from the list's left; the first lands 1.5 rows down, for a top of 40
		// and rows of 20 at y 70, and the second 4 px above the list's bottom.
		int x = list.values[0] + 10, row = list.children[0].values[3];
		int[] ys = { list.values[1] + row * 3 / 2, list.values[1] + list.values[3] - 4 };
		for (int i = 0; i < ys.length; i++) {
			Phone.display().pointerPressed(x, ys[i]);
			Phone.display().pointerReleased(x, ys[i]);
			Thread.sleep(100);
			// props[12] must stay 1 after both taps, so a tap past the entries keeps the second
			// quest selected.
			assertEquals("the second quest", 1, list.props[12]);
		}
		Phone.press(Phone.SOFT_R);
		Phone.press(Phone.SOFT_R);
	}

	@Test
	public void saveThenContinueRestoresThePlayer() throws Exception {
		synchronized (game) {
			// Marked values for stats 33 and 25 are saved; 33 is then cleared so only a real load
			// brings 777 back.
			Game.player.setStat((byte) 33, 777);
			Game.player.setStat((byte) 25, 200);
		}
		menu(4);
		assertEquals("the save message", Game.strings[2], Phone.lastMessage());
		Phone.press(Phone.SOFT_R);
		Game.player.setStat((byte) 33, 0);
		// Units alive at save time; continue must bring back the same number.
		int alive = game.units.size();
		menu(6);
		assertEquals("main", game.root.strings[1]);
		Unit before = Game.player;
		// From the main menu, DOWN then FIRE picks the second entry, which loads the save.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		inTheWorld();
		// A new player object shows the values came from the save and not the old unit.
		assertNotSame(before, Game.player);
		assertEquals(777, Game.player.getStat((byte) 33));
		assertEquals(200, Game.player.getStat((byte) 25));
		assertEquals(alive, game.units.size());
	}

	/** from the world: the text screen, a tap on its field, the text typed there and OK, then OK on the screen */
	static void enterVolume(String text) throws Exception {
		menu(5);
		assertEquals("text", game.root.strings[1]);
		// a tap on the field opens the editor
		Widget field = game.root.findChild("number");
		// Aims at the field's centre: a field at 20,60 sized 100 by 20 gets the tap at 70,70.
		int x = field.values[0] + field.values[2] / 2, y = field.values[1] + field.values[3] / 2;
		Phone.display().pointerPressed(x, y);
		Phone.display().pointerReleased(x, y);
		Thread.sleep(200);
		EditScreen edit = (EditScreen) Phone.display().getCurrent();
		// OK is a private field of the editor, read by reflection so commandAction can be fired
		// directly.
		java.lang.reflect.Field ok = EditScreen.class.getDeclaredField("ok");
		ok.setAccessible(true);
		synchronized (game) {
			edit.setString(text);
			edit.commandAction((Command) ok.get(edit), edit);
		}
		Thread.sleep(100);
		// After OK the game canvas must be current again, with the text in the field.
		assertSame(game, Phone.display().getCurrent());
		assertEquals(text, game.root.findChild("number").getText());
		// DOWN and FIRE confirm the screen, which returns to the menu.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertEquals("menu", game.root.strings[1]);
		Phone.press(Phone.SOFT_R);
	}

	@Test
	public void textEnteredReachesTheField() throws Exception {
		enterVolume("55");
		assertEquals("the number is the volume", 55, game.volume);
	}

	@Test
	public void anEmptyVolumeEntryLeavesTheVolume() throws Exception {
		int volume = game.volume;
		enterVolume("");
		// An empty entry must leave the volume unchanged.
		assertEquals(volume, game.volume);
	}
}
