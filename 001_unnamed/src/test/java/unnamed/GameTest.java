package unnamed;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts part 001's MIDlet headless in MicroEmulator once per test JVM and drives it with keys.
 */
public abstract class GameTest
{
	/**
	 * Key codes go to the display as they stand. Arrows, fire and the two soft keys are negative,
	 * and digit keys are passed as their characters.
	 */
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_L = -6, SOFT_R = -7;

	protected static Game game;

	/**
	 * The emulator starts only once per JVM, and later calls return at once. The wait is at most
	 * 200 × 50 ms = 10 s for the game screen; game is then read from Game.getInstance() either
	 * way.
	 */
	public static void start() throws Exception
	{
		if(game != null)
		{
			return;
		}
		// Headless.main runs on its own thread so the test thread can go on driving keys while the
		// emulator runs.
		new Thread()
		{
			public void run()
			{
				// With record stores kept in memory, every test JVM starts without a save.
				Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "com.daltania.game.XConnection"});
			}
		}.start();
		for(int i = 0; i < 200 && !(current() instanceof Game); i++)
		{
			Thread.sleep(50);
		}
		game = Game.getInstance();
	}

	/** Starts the game and chooses New game on the main menu. */
	public static void newGame() throws Exception
	{
		start();
		key(FIRE);
		waitState(3);
	}

	/** Holds a key down for some frames. */
	public static void hold(int code, int n) throws Exception
	{
		// An alert on screen is waited out first, for up to 60 frames, as in key.
		for(int i = 0; i < 60 && current() instanceof javax.microedition.lcdui.Alert; i++)
		{
			frames(1);
		}
		display().keyPressed(code);
		frames(n);
		display().keyReleased(code);
		frames(2);
	}

	public static DisplayAccess display()
	{
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	public static Displayable current()
	{
		try
		{
			return display().getCurrent();
		}
		catch(Exception e)
		{
			return null;
		}
	}

	/** Presses and releases a key, then lets a few frames run; an alert on screen is waited out first. */
	public static void key(int code) throws Exception
	{
		for(int i = 0; i < 60 && current() instanceof javax.microedition.lcdui.Alert; i++)
		{
			frames(1);
		}
		DisplayAccess d = display();
		d.keyPressed(code);
		d.keyReleased(code);
		frames(2);
	}

	/** Waits up to five seconds for the game to reach a state (loading runs on the key's thread). */
	public static void waitState(int state) throws Exception
	{
		// The wait is up to 100 frames of 60 ms each, then the state is asserted.
		for(int i = 0; i < 100 && Game.state != state; i++)
		{
			frames(1);
		}
		org.junit.Assert.assertEquals(state, Game.state);
	}

	/**
	 * HP (attribute 31) is set to 1 so the hit takes the last point; both steps run under the
	 * game's lock.
	 */
	static void fall(Creature p, Creature by)
	{
		synchronized(game)
		{
			p.setAttr((byte) 31, 1);
			game.hit(by, p);
		}
	}

	/** Hits a creature with its last HP and waits until it has left the world or come back. */
	public static void defeat(int i) throws Exception
	{
		Creature c = Game.creatures[i];
		Game.player.setAttr((byte) 6, 100);
		fall(c, Game.player);
		// Waits up to 120 frames while the creature still holds its slot with no HP, or while its
		// attribute 12 is 15.
		for(int j = 0; j < 120 && (Game.creatures[i] != null && c.getAttr((byte) 31) <= 0 || c.getAttr((byte) 12) == 15); j++)
		{
			frames(1);
		}
	}

	public static void frames(int n) throws Exception
	{
		// A frame is taken as 60 ms.
		Thread.sleep(60 * n);
	}
}
