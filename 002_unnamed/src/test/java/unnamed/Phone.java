package unnamed;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** Starts part 002's MIDlet headless in MicroEmulator and drives it as a player would. */
final class Phone {
	/**
	 * These are the key codes the emulated phone sends for the arrows, fire and the soft keys.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_L = -6, SOFT_R = -7;

	static Game start() throws Exception {
		// Headless.main does not return, so it runs on a daemon thread that lets the JVM exit
		// after the tests.
		Thread t = new Thread() {
			public void run() {
				org.microemu.app.Headless.main(new String[] {
					"--usesystemclassloader", "--rms", "memory", "com.daltania.game.XConnection" });
			}
		};
		t.setDaemon(true);
		t.start();
		// Waits up to 20 s for the canvas to exist, have a root and be shown.
		for (int i = 0; i < 400 && (Game.getInstance() == null || Game.getInstance().root == null
				|| display().getCurrent() != Game.getInstance()); i++)
			Thread.sleep(50);
		return Game.getInstance();
	}

	/** starts the MIDlet and chooses New game */
	static Game newGame() throws Exception {
		Game game = start();
		press(FIRE);
		// State 0 is the world.
		for (int i = 0; i < 400 && Game.state != 0; i++)
			Thread.sleep(50);
		return game;
	}

	/** the newest line of the message panel over the world */
	static String lastMessage() {
		ItemList log = Game.textPanel.messageList;
		// Props 13 is the number of lines, and an empty log gives an empty string.
		return log.props[13] == 0 ? "" : log.children[log.props[13] - 1].getText();
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** presses and releases a key, then lets the game run a few frames */
	static void press(int code) throws Exception {
		display().keyPressed(code);
		// The key is held long enough for the frame loop to see it down, then the game gets 100 ms
		// to react.
		Thread.sleep(60);
		display().keyReleased(code);
		Thread.sleep(100);
	}
}
