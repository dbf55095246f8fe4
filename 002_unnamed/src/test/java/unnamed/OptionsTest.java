/*
 * Starts the MIDlet once and goes back to the main menu before every test, then presses keys as a
 * player would. The tests rely on the menu order New game, Continue, Options, Help. They check the
 * option boxes, help paging, the loading bar, and the return to the menu once the player's stat 31
 * reaches 0.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The main menu's Continue, Options, Help and the loading bar of New game, and the way back to it when the player falls. */
public class OptionsTest {
	static Game game;

	@BeforeClass
	public static void start() throws Exception {
		game = Phone.start();
	}

	@Before
	public void atTheMainMenu() {
		synchronized (game) {
			// Runs under the game's lock so the switch to the title screen does not interleave
			// with a frame.
			game.handleCommand("title");
		}
	}

	@Test
	public void continueWithNoSaveSaysSo() throws Exception {
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertEquals("main", game.root.strings[1]);
		assertEquals(Game.strings[1], game.root.findChild("title").getText());
		// State 1 is what these tests see at the main menu, and 0 once the world is running.
		assertEquals(1, Game.state);
	}

	@Test
	public void musicSwitchedOffIsNotStarted() throws Exception {
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertEquals("options", game.root.strings[1]);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		// In options, FIRE, then DOWN, then FIRE turns music off, and the choice is stored under
		// save key 40.
		assertFalse(game.music);
		assertEquals("kept with the save data", 0, Game.saveData.loadInts((byte) 40)[0]);
		Phone.press(Phone.SOFT_R);
		assertEquals("main", game.root.strings[1]);
		Phone.press(Phone.FIRE);
		for (int i = 0; i < 400 && Game.state != 0; i++)
			Thread.sleep(50);
		// After New game, channel 0 stays off and no music plays, while channel 1 is still on.
		assertFalse(Game.sound.channelEnabled[0]);
		assertFalse(Game.sound.musicPlaying);
		assertTrue(Game.sound.channelEnabled[1]);
	}

	@Test
	public void everyYesNoBoxShowsItsChoiceInAnotherColourThanItsBack() throws Exception {
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		String[] boxes = { "music", "sound", "vibrate" };
		for (int i = 0; i < boxes.length; i++) {
			Widget box = game.root.findChild(boxes[i]);
			Widget shown = box.children[box.props[12]];
			// values[8] is the colour ProgressItem fills with; here it must differ from values[4].
			assertTrue(boxes[i], shown.getText().length() > 0 && shown.values[8] != shown.values[4]);
		}
	}

	@Test
	public void keysOneAndThreeTurnTheHelpPages() throws Exception {
		for (int i = 0; i < 3; i++)
			Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		MenuList help = (MenuList) game.root;
		assertEquals("help1", help.getCurrent().strings[1]);
		Phone.press('3');
		assertEquals("help2", help.getCurrent().strings[1]);
		Phone.press('3');
		Phone.press('3');
		// The three pages wrap: two more presses of '3' go from help2 back to help1, and '1' from
		// help1 goes to help3.
		assertEquals("help1", help.getCurrent().strings[1]);
		Phone.press('1');
		assertEquals("help3", help.getCurrent().strings[1]);
		Phone.press(Phone.SOFT_R);
		assertEquals("main", game.root.strings[1]);
	}

	@Test
	public void newGameFillsTheLoadingBar() throws Exception {
		// FIRE is held by hand rather than through Phone.press, so the bar can be polled every
		// millisecond while the loading screen is up.
		Phone.display().keyPressed(Phone.FIRE);
		ProgressItem bar = null;
		for (int i = 0; i < 400 && bar == null; i++) {
			bar = (ProgressItem) game.root.findChild("bar");
			Thread.sleep(1);
		}
		Phone.display().keyReleased(Phone.FIRE);
		assertNotNull("the loading screen shows its bar", bar);
		for (int i = 0; i < 400 && Game.state != 0; i++)
			Thread.sleep(50);
		assertEquals(100, bar.percent);
	}

	@Test
	public void aDefeatedPlayerEndsInTheMainMenu() throws Exception {
		Phone.press(Phone.FIRE);
		for (int i = 0; i < 400 && Game.state != 0; i++)
			Thread.sleep(50);
		Game.player.setStat((byte) 31, 0);
		for (int i = 0; i < 100 && Game.state == 0; i++)
			Thread.sleep(50);
		// the frame that ends the world opens the main menu before it lets go of the game
		synchronized (game) {
			assertEquals("the death pose played", 5, Game.player.getStat((byte) 12));
			assertEquals(1, Game.state);
			assertEquals("main", game.root.strings[1]);
		}
	}
}
