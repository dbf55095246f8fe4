/*
 * Checks the running world on one game that newGame starts once: walking, the camera and a wall, a
 * wisp on its path signalling a quest, the in-game menu by key and by tap, and swipe steering.
 * Tests share the player's position and the menu state, and each returns to the world.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class WorldTest extends GameTest
{
	@BeforeClass
	public static void startWorld() throws Exception
	{
		newGame();
		// After a new game the HUD is the root that paints over the world.
		assertSame(game.hud, game.root);
	}

	@Test
	public void playerWalksCameraFollowsWallStops() throws Exception
	{
		Creature p = Game.player;
		int x = p.getAttr((byte) 25), y = p.getAttr((byte) 26);
		int camX = Game.map.focus.position[0];
		display().keyPressed(RIGHT);
		frames(10);
		// While walking, attribute 18 is 3 * 17 + 1 = 52; once the key is up it drops to 3 * 17 =
		// 51.
		assertEquals(3 * 17 + 1, p.getAttr((byte) 18));
		frames(20);
		display().keyReleased(RIGHT);
		frames(3);
		assertEquals(3 * 17, p.getAttr((byte) 18));
		assertTrue(p.getAttr((byte) 25) > x + 20);
		assertEquals(y, p.getAttr((byte) 26));
		assertTrue(Game.map.focus.position[0] > camX);
		// The camera centres on the player: with x 200 and a focus 240 wide, its left edge is 200
		// - 120 = 80.
		assertEquals(p.getAttr((byte) 25) - Game.map.focus.width / 2, Game.map.focus.position[0]);
		// the wall at column 18 stops the feet box
		hold(RIGHT, 80);
		// The feet box's right side, x + 6, ends inside column 17: above 17 * 16 = 272 and at most
		// 18 * 16 = 288.
		assertTrue(p.getAttr((byte) 25) + 6 <= 18 * 16);
		assertTrue(p.getAttr((byte) 25) + 6 > 17 * 16);
	}

	@Test
	public void wispWalksToItsFirstTargetThenSignalsTheQuestWaitingForIt() throws Exception
	{
		Creature wisp = Game.creatures[3];
		// The centre of tile (20, 15): 20 * 16 + 8 = 328 and 15 * 16 + 8 = 248.
		int tx = 20 * 16 + 8, ty = 15 * 16 + 8;
		int d0 = GameUtils.distance(wisp.getAttr((byte) 25), wisp.getAttr((byte) 26), tx, ty);
		frames(20);
		int d1 = GameUtils.distance(wisp.getAttr((byte) 25), wisp.getAttr((byte) 26), tx, ty);
		assertTrue(d1 < d0);
		assertEquals(0, wisp.controller.stepIndex);
		// Waits up to 100 frames for the wisp to reach the target and move to its next step.
		for(int i = 0; i < 100 && wisp.controller.stepIndex == 0; i++)
		{
			frames(1);
		}
		assertTrue(wisp.controller.stepIndex >= 1);
		// back home, the wisp signals (step type 9): the quest that waits for it is done and gives its gem
		Task signal = Game.tasks[2];
		assertTrue(signal.isActive());
		for(int i = 0; i < 250 && !signal.isDone(); i++)
		{
			frames(1);
		}
		assertTrue(signal.isDone());
		assertNotNull(Creature.findItem(Game.player.items, 6));
	}

	@Test
	public void rightSoftKeyOpensMenuBackAndTitle() throws Exception
	{
		key(SOFT_R);
		assertEquals(2, Game.state);
		assertEquals("menu", game.root.texts[1]);
		key(FIRE);
		assertEquals(3, Game.state);
		assertSame(game.hud, game.root);
		key(SOFT_R);
		key(UP);
		// One UP from the first entry selects title.
		assertEquals("title", game.root.children[game.root.findIndex(game.root.byteAttrs[12])].texts[2]);
		key(FIRE);
		assertEquals(0, Game.state);
		assertEquals("main", game.root.texts[1]);
		key(FIRE);
		waitState(3);
	}

	/** Taps the middle of a button of the form on screen, wherever the form stands. */
	static void tap(String name) throws Exception
	{
		MenuItem f = game.root, b = f.findChild(name);
		// The middle of the button in screen coordinates: a form at (20, 40) and a 100 by 20
		// button at (10, 30) give (20 + 10 + 50, 40 + 30 + 10) = (80, 80).
		display().pointerReleased(f.intAttrs[0] + b.intAttrs[0] + b.intAttrs[2] / 2, f.intAttrs[1] + b.intAttrs[1] + b.intAttrs[3] / 2);
		frames(2);
	}

	@Test
	public void aTapOnAnInGameMenuButtonOpensItsScreenAndBackClosesTheMenu() throws Exception
	{
		key(SOFT_R);
		String[] screens = {"items", "quests", "talents", "text"};
		for(int i = 0; i < screens.length; i++)
		{
			tap(screens[i]);
			assertEquals(screens[i], game.root.texts[1]);
			tap("back");
			assertEquals("menu", game.root.texts[1]);
		}
		tap("back");
		assertEquals(3, Game.state);
		assertSame(game.hud, game.root);
	}

	@Test
	public void aSwipeWalksUntilTheFingerLiftsAndATapOnTheCornerOpensTheMenu() throws Exception
	{
		Creature p = Game.player;
		int x = p.getAttr((byte) 25);
		for(int i = 0; i < 5; i++)
		{
			// A drag leftwards in 10-pixel steps from x 120 to 80 steers the player left.
			display().pointerDragged(120 - 10 * i, 100);
			frames(1);
		}
		frames(10);
		display().pointerReleased(80, 100);
		frames(2);
		// The player walked while the finger stayed down and stops once it lifts.
		int stop = p.getAttr((byte) 25);
		assertTrue(stop < x);
		frames(5);
		assertEquals(stop, p.getAttr((byte) 25));
		// A tap in the bottom-right corner opens the in-game menu.
		display().pointerReleased(game.getWidth() - 4, game.getHeight() - 4);
		frames(2);
		assertEquals("menu", game.root.texts[1]);
		key(FIRE);
		assertEquals(3, Game.state);
	}
}
