package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import com.daltania.game.XConnection;

/**
 * Main canvas and the game's static state: loads the data, runs the frame loop on its own thread,
 * paints the UI, routes keys and taps, and acts on the command strings the widgets send.
 */
public class Game extends Canvas implements Runnable {
	private static Game instance;

	// the string table, one entry a line of /Bin/strings.txt, under its three names
	public static String[] strings, stringTable, texts;
	// 0 = play, 1 = menu screens
	public static int state = 1;
	public static int screenWidth, screenHeight;

	public XConnection midlet;
	public Widget root;
	public boolean running;

	public Game(XConnection midlet, int mode) {
		this.midlet = midlet;
	}

	public Game(XConnection midlet) {
		this(midlet, 1);
		instance = this;
	}

	public static Game getInstance() {
		return instance;
	}

	public static Displayable getDisplayable() {
		return instance;
	}

	public static InputStream openResource(Class c, String path) {
		return c.getResourceAsStream(path);
	}

	public static boolean isSelectionPaused() {
		return false;
	}

	public static boolean isRenderPaused() {
		return false;
	}

	public static boolean isBlocked() {
		return false;
	}

	/** The first start builds the game through the MIDlet, which then keeps it and its display. */
	public void launch() {
		midlet.initGame();
	}

	public void init() {
		setFullScreenMode(true);
		screenWidth = getWidth();
		screenHeight = getHeight();
		String[] lines = GameUtil.readResourceLines("/Bin/strings.txt");
		strings = stringTable = texts = new String[lines.length / 2];
		for (int i = 0; i < strings.length; i++)
			strings[i] = lines[2 * i + 1];
		UiLoader.getInstance(this).midlet = midlet;
		UiLoader.setDesignSize(screenWidth, screenHeight);
		showScreen("main");
		running = true;
		new Thread(this).start();
	}

	public void shutdown() {
		running = false;
	}

	/** Loads /Bin/ui_<name>.bin as the UI root. */
	public void showScreen(String name) {
		Widget w = UiLoader.getInstance(this).loadScreen("/Bin/ui_" + name + ".bin");
		if (w == null) return;
		root = w;
		root.onInit();
	}

	public void handleCommand(String cmd) {
		if (cmd.equals("exit")) {
			midlet.exit();
		}
	}

	public void run() {
		while (running) {
			long start = System.currentTimeMillis();
			repaint();
			serviceRepaints();
			long rest = 50 - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(rest > 5 ? rest : 5);
			} catch (InterruptedException e) {}
		}
	}

	protected synchronized void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		if (root != null) root.paint(g, 0, 0);
	}

	protected synchronized void keyPressed(int code) {
		int held = GestureInput.pressedKeys;
		GestureInput.pressKey(code);
		int mask = GestureInput.pressedKeys & ~held;
		if (root == null || mask == 0) return;
		root.onKey(mask);
		ItemPanel p = panel();
		if (p != null && p.props[9] == 2) p.updateSelection();
	}

	protected void keyReleased(int code) {
		GestureInput.releaseKey(code);
	}

	protected synchronized void pointerPressed(int x, int y) {
		ItemPanel p = panel();
		if (p != null) p.onPointerPressed(x, y);
	}

	protected void pointerDragged(int x, int y) {
		pointerPressed(x, y);
	}

	protected synchronized void pointerReleased(int x, int y) {
		ItemPanel p = panel();
		if (p != null) p.onPointerReleased(x, y);
	}

	/** the form shown: the root, or the current page of a paged root */
	private ItemPanel panel() {
		if (root instanceof MenuList) return ((MenuList) root).getCurrent();
		return (ItemPanel) root;
	}
}
