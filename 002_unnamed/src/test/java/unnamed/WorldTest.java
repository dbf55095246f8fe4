/*
 * Checks walking by key and by swipe, enemy step scripts and map drawing on one game built once,
 * starting in the world with the hud as root. Tests press keys and pointers on the display and
 * sleep so the game loop can act. Tests that change state directly hold the game's monitor, and
 * one works on a copy of a unit so the shared world is not moved.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class WorldTest {
	static Game game;

	@BeforeClass
	public static void newGame() throws Exception {
		game = Phone.newGame();
		assertEquals("New game starts the world", 0, Game.state);
		assertSame(game.hud, game.root);
	}

	@Test
	public void rightKeyWalksThePlayerAndTheCameraFollows() throws Exception {
		int x = Game.player.getStat((byte) 25), y = Game.player.getStat((byte) 26);
		int view = game.camera.position[0];
		Phone.display().keyPressed(Phone.RIGHT);
		// Holding RIGHT for 1.5 s must move the player more than 20 px.
		Thread.sleep(1500);
		Phone.display().keyReleased(Phone.RIGHT);
		Thread.sleep(200);
		assertTrue("the player walked right", Game.player.getStat((byte) 25) > x + 20);
		assertEquals(y, Game.player.getStat((byte) 26));
		assertEquals("faces right", 3, Game.player.getStat((byte) 4));
		assertTrue("the camera followed", game.camera.position[0] > view);
		// The camera centres on the player: x 300 with width 240 gives position 180.
		assertEquals(Game.player.getStat((byte) 25) - game.camera.width / 2, game.camera.position[0]);
	}

	@Test
	public void aSwipeUpWalksUpFacingUpUntilTheFingerLifts() throws Exception {
		int y = Game.player.getStat((byte) 26);
		// Four drags of 10 px, 30 ms apart, take the finger from y 200 to 160.
		Phone.display().pointerPressed(120, 200);
		// the emulator hands the moves over one by one, as a finger makes them
		for (int i = 1; i < 5; i++) {
			Thread.sleep(30);
			Phone.display().pointerDragged(120, 200 - 10 * i);
		}
		Thread.sleep(500);
		assertTrue("the swipe is reported", GestureInput.gestureDetected);
		Phone.display().pointerReleased(120, 160);
		Thread.sleep(100);
		// Taken at release; 300 ms later the value must be unchanged.
		int stop = Game.player.getStat((byte) 26);
		assertTrue("walked up", stop < y - 10);
		assertEquals("faces up", 0, Game.player.getStat((byte) 4));
		Thread.sleep(300);
		assertEquals("stands once the finger lifts", stop, Game.player.getStat((byte) 26));
	}

	@Test
	public void theBatWalksToItsFirstStepTileThenWaits() throws Exception {
		Unit bat = game.findUnit(3);
		// Waits up to 3 s for the first step to finish.
		for (int i = 0; i < 60 && bat.ai.step == 0; i++)
			Thread.sleep(50);
		assertEquals("its first step, move to tile (15,12), is done", 1, bat.ai.step);
		// Tile centre in pixels: 15 * 16 + 8 = 248 and 12 * 16 + 8 = 200.
		assertEquals(15 * 16 + 8, bat.getStat((byte) 25));
		assertEquals(12 * 16 + 8, bat.getStat((byte) 26));
	}

	@Test
	public void aBatPutOnItsFirstStepTileFinishesThatStepOnce() throws Exception {
		synchronized (game) {
			// a copy of the bat, outside the world, a tile left of its first step's tile (15,12)
			Unit bat = game.findUnit(3).copy();
			bat.setStat((byte) 25, 14 * 16 + 8);
			bat.setStat((byte) 26, 12 * 16 + 8);
			// One update a tile away, then one on the tile; step must be 1, the wait, and not past
			// it.
			bat.ai.update();
			bat.setStat((byte) 25, 15 * 16 + 8);
			bat.ai.update();
			assertEquals("the wait is next", 1, bat.ai.step);
		}
	}

	@Test
	public void aSlimeWhoseStepsInTurnAllAskForLowHpLeavesTheWorldRunning() throws Exception {
		synchronized (game) {
			EnemyAi ai = game.findUnit(1).ai;
			ai.mode = 1;
			ai.ready = true;
			ai.finished = false;
			// Every step's self condition is replaced by the same one on stat 31; the test only
			// needs animTick to keep advancing.
			for (int j = 0; j < ai.actions.length; j++)
				ai.selfConditions[j] = new short[][] { { 31, 0, 30 } };
		}
		int frame = Game.animTick;
		Thread.sleep(500);
		assertTrue("the frames go on", Game.animTick > frame);
	}

	@Test
	public void theMapCoversTheViewWhenTheCameraStopsPartwayIntoATile() {
		Image view = Image.createImage(game.camera.width, game.camera.height);
		Graphics g = view.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, view.getWidth(), view.getHeight());
		synchronized (game) {
			int y = game.camera.position[1];
			// 8 is half a 16 px tile, so the top row is partial and the bottom needs one more row.
			game.camera.position[1] = 8;
			Game.map.render(g, new byte[] { 0, 1 }, 0, 0, false);
			game.camera.position[1] = y;
		}
		int[] pixel = new int[1];
		// Reads the bottom-left pixel; on the black fill a non-black value means the map was drawn
		// there.
		view.getRGB(pixel, 0, 1, 0, view.getHeight() - 1, 1, 1);
		assertTrue(view.getHeight() % 16 != 0);
		assertTrue("the bottom row is drawn", (pixel[0] & 0xFFFFFF) != 0);
	}
}
