package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.daltania.game.XConnection;

/**
 * Main canvas and the game's static state: loads the data, runs the frame loop on its own thread,
 * paints the world and the UI, routes keys and taps, and acts on the command strings the widgets
 * send.
 */
public class Game extends Canvas implements Runnable {
	private static Game instance;

	// the string table, one entry a line of /Bin/strings.txt
	public static String[] strings;
	// creature names by unit type (/Bin/names.txt)
	public static String[] labels;
	// talent effect units by index (the talents use unit 0; 9 marks a flag and is not shown)
	public static String[] effectUnits = { "+" };
	// item name colours by EventTrigger.extra (every item has extra 0)
	public static String[] nameColors = { "FFFF00" };
	// item actionCodes each equipment slot takes
	public static int[][] slotCategories = { { 6, 7, 8 }, { 2 }, { 4 }, { 3 }, { 5 }, { 1 }, { 9 }, { 10 } };
	// 0 = the world runs, 1 = title screens
	public static int state = 1;
	// 0 = four facings
	public static int viewMode = 0;
	public static int screenWidth, screenHeight;
	public static int animTick;

	// the world
	public static Unit player;
	public static EventTrigger[] items;
	public static EnemyAi[] enemyAis;
	public static TileMap map;
	public static MapData[] animationData;
	public static SpriteSheet spriteSheets, tileSheets;
	public static FloatingTextPanel textPanel;
	public static SoundManager sound;
	public static RecordStorage saveData;
	// the active quest
	public static UnitState activeQuest;
	public static UnitState[] quests;
	public static Talent[][] talents;
	// the save records (RecordStorage ints) beside the player's stats 0-35
	private static final byte BAG = 36, SLOTS = 37, TALENTS = 38, QUESTS = 39, OPTIONS = 40, ALIVE = 41, SAVED = 68;
	// while a save is read back, resetStats leaves the stats alone
	private static boolean restoring;
	private static final byte[] LAYERS = { 0, 1 };

	public XConnection midlet;
	public Widget root, hud;
	public boolean running, paused;
	// the options, kept in the save records
	public boolean music = true, effects = true, vibrate = true;
	public int volume = 100;
	public Vector units;
	public Actor camera;
	public int digitCount = 10, maxItems = 16, score;
	// player hits in a row, and the frame of the last one
	private int combo, lastHit;

	public Game(XConnection midlet, int mode) {
		this.midlet = midlet;
	}

	public Game(XConnection midlet) {
		this(midlet, 1);
		instance = this;
		setFullScreenMode(true);
	}

	public static Game getInstance() {
		return instance;
	}

	public static InputStream openResource(Class c, String path) {
		return c.getResourceAsStream(path);
	}

	private static DataInputStream read(String path) {
		return new DataInputStream(openResource(Game.class, path));
	}

	/** the save slot's first records: all empty but record 29, the seven skill flags that the talents set */
	public static byte[][] getInitialRecords() {
		// Every record starts empty; record 29 holds seven 4-byte ints.
		byte[][] records = new byte[RecordStorage.recordCount][0];
		records[29] = new byte[7 * 4];
		return records;
	}

	public static boolean isPaused() {
		return instance.paused;
	}

	/** the AI holds still while the camera pans to another unit */
	public static boolean isFrozen() {
		return instance.camera.isMoving();
	}

	public static boolean isLocked() {
		return restoring;
	}

	// selection, rendering, list painting and AI loading are never held back in this game
	public static boolean isSelectionPaused() {
		return false;
	}

	public static boolean isRenderPaused() {
		return false;
	}

	public static boolean isBlocked() {
		return false;
	}

	public static boolean skipLoading() {
		return false;
	}

	/** the shared font and icon images are loaded once */
	public static boolean isInitialized() {
		return FloatingTextPanel.animFrames != null;
	}

	/** a line in the info box of the screen shown, else in the message panel over the world, or the title */
	public static void showMessage(String text) {
		Widget info = instance.root.findChild("info");
		if (info != null) {
			info.setText(info.getText() + text);
			return;
		}
		if (state != 0) {
			instance.root.findChild("title").setText(text);
			return;
		}
		ItemList log = textPanel.messageList;
		textPanel.placeItem(new ScrollLabel(text, 0, 0, log.values[2], log.props[Widget.WIDGET_PROP_FONT_SPACE] + log.props[3]), 60);
	}

	public static void showMessage(String title, String text) {
		showMessage(title);
		showMessage(text);
	}

	/** draw order: units further down the map are drawn later */
	public static void arrange(int x, int y) {
		Vector v = instance.units;
		// Insertion sort by y (stat 26): stable, so units on the same row keep their order.
		for (int i = 1; i < v.size(); i++)
			for (int j = i; j > 0 && ((Unit) v.elementAt(j - 1)).getStat((byte) 26) > ((Unit) v.elementAt(j)).getStat((byte) 26); j--) {
				Object u = v.elementAt(j);
				v.setElementAt(v.elementAt(j - 1), j);
				v.setElementAt(u, j - 1);
			}
	}

	public static void register(Unit u) {
		if (!instance.units.contains(u)) instance.units.addElement(u);
	}

	public Unit findUnit(int id) {
		for (int i = 0; i < units.size(); i++)
			if (((Unit) units.elementAt(i)).getStat((byte) 0) == id) return (Unit) units.elementAt(i);
		return null;
	}

	/** an event runs the effect record id once on the unit with the given id */
	public void startEvent(int id, int unitId) {
		Unit u = findUnit(unitId);
		if (u != null) applyEffect(u, id, 0, 0, 0, 0);
	}

	/** a pose's effect record (Unit stat 35: pose, effect id and four values left unused) runs the effect once on the unit */
	public void applyEffect(Unit u, int id, int a, int b, int c, int d) {
		EventTrigger e = EventTrigger.copy(items[id]);
		e.setCharges(1);
		e.apply(u);
	}

	/** effect records apply at once (applyEffect), so none keeps a target to clear */
	public void clearTarget(int id) {
	}

	/** an animation slot stays loaded while another unit plays it */
	public boolean isSlotKept(int slot) {
		int users = 0;
		for (int i = 0; i < units.size(); i++)
			if (((Unit) units.elementAt(i)).animation.dataIndex == slot) users++;
		// The unit asking counts as a user itself, hence more than one.
		return users > 1;
	}

	public void addScore(int n) {
		score += n;
	}

	/** The first start builds the game through the MIDlet, which then keeps it and its display. */
	public void launch() {
		midlet.initGame();
	}

	public void init() {
		screenWidth = getWidth();
		screenHeight = getHeight();
		strings = readTable("/Bin/strings.txt");
		labels = readTable("/Bin/names.txt");
		UiLoader.getInstance(this).midlet = midlet;
		UiLoader.setDesignSize(screenWidth, screenHeight);
		saveData = new RecordStorage("unnamed002");
		int[] o = saveData.loadInts(OPTIONS);
		// The options record must hold exactly four ints; an empty record on a first run keeps the
		// defaults.
		if (o.length == 4) {
			music = o[0] == 1;
			effects = o[1] == 1;
			vibrate = o[2] == 1;
			volume = o[3];
		}
		open("main");
		running = true;
		new Thread(this).start();
	}

	private static String[] readTable(String path) {
		String[] lines = GameUtil.readResourceLines(path);
		// Keeps the odd lines only: 5 lines give 2 entries, lines[1] and lines[3], and a trailing
		// odd line is dropped.
		String[] table = new String[lines.length / 2];
		for (int i = 0; i < table.length; i++)
			table[i] = lines[2 * i + 1];
		return table;
	}

	public void shutdown() {
		running = false;
		stopWorld();
	}

	/** Loads /Bin/ui_<name>.bin as the UI root. */
	private void open(String name) {
		root = UiLoader.getInstance(this).loadScreen("/Bin/ui_" + name + ".bin");
		root.onInit();
	}

	/** A choice box's choice, <setting><option>: switches music, sound effects or vibration and keeps it. */
	public void setOption(String choice) {
		// A choice is on when it ends with strings[14].
		boolean on = choice.endsWith(strings[14]);
		if (choice.startsWith("music")) music = on;
		else if (choice.startsWith("sound")) effects = on;
		else if (choice.startsWith("vibrate")) vibrate = on;
		applyOptions();
		saveOptions();
	}

	private void applyOptions() {
		if (sound == null) return;
		sound.setChannelEnabled(0, music);
		sound.setChannelEnabled(1, effects);
		sound.setVolume(0, volume);
		sound.setVolume(1, volume);
		if (!music) sound.stopPlayer(0);
		else if (!sound.musicPlaying) sound.enqueueSound(0);
	}

	private void saveOptions() {
		saveData.saveInts(OPTIONS, new int[] { music ? 1 : 0, effects ? 1 : 0, vibrate ? 1 : 0, volume });
		saveData.flush();
	}

	public void handleCommand(String cmd) {
		String form = panel().strings[2];
		// the right soft key goes back on every screen; from the world it opens the menu
		if (cmd.equals(form + "R")) cmd = "back";
		if (cmd.equals("exit")) {
			midlet.exit();
		} else if (cmd.equals("new") || cmd.equals("continue") && saveData.loadInts(SAVED).length > 0) {
			final boolean saved = cmd.equals("continue");
			open("loading");
			// Loads off the frame thread so the loading screen and its bar keep painting.
			new Thread() {
				public void run() {
					loadWorld(saved);
				}
			}.start();
		} else if (cmd.equals("continue")) {
			showMessage(strings[1]);
		} else if (cmd.equals("options") || cmd.equals("help")) {
			open(cmd);
			if (cmd.equals("options")) {
				// props[12] is the chosen option: 0 when on, 1 when off.
				root.findChild("music").props[12] = (byte) (music ? 0 : 1);
				root.findChild("sound").props[12] = (byte) (effects ? 0 : 1);
				root.findChild("vibrate").props[12] = (byte) (vibrate ? 0 : 1);
			}
		} else if (cmd.equals("back") && state == 0 && !form.equals("menu")) {
			paused = true;
			open("menu");
		} else if (cmd.equals("back") && state == 0) {
			paused = false;
			root = hud;
		} else if (cmd.equals("back") || cmd.equals("title")) {
			stopWorld();
			open("main");
		} else if (cmd.equals("items") || cmd.equals("quests") || cmd.equals("talents") || cmd.equals("text")) {
			open(cmd);
			fill();
		} else if (form.equals("items") && cmd.startsWith("grid")) {
			// "grid" is four characters, so "grid12" gives 12.
			useItem(Integer.parseInt(cmd.substring(4)));
		} else if (form.equals("talents") && cmd.startsWith("grid")) {
			levelUp(Integer.parseInt(cmd.substring(4)));
		} else if (form.equals("quests") && cmd.startsWith("list")) {
			describe(quests[((ItemList) root.findChild("list")).props[12]]);
		} else if (cmd.equals("save")) {
			save();
			showMessage(strings[2]);
		} else if (cmd.equals("ok")) {
			// the number entered is the sound volume, 0 to 100; no number (-1) leaves it as it was
			int n = GameUtil.parseIntSafe(root.findChild("number").getText());
			// 150 becomes 100 and -5 becomes 0.
			if (n != -1) volume = Math.max(0, Math.min(100, n));
			applyOptions();
			saveOptions();
			open("menu");
		}
	}

	/** fills the screen just opened from the world */
	private void fill() {
		Widget w = root.findChild("grid");
		if (root.findChild("number") != null) {
			root.findChild("number").setText(String.valueOf(volume));
		} else if (root.findChild("list") != null) {
			StringBuffer b = new StringBuffer();
			for (int i = 0; i < quests.length; i++)
				b.append(quests[i].describe()).append(',');
			root.findChild("list").setText(b.toString());
			describe(quests[0]);
		} else if (root.findChild("points") != null) {
			((GridPanel) w).clearItems();
			for (int i = 0; i < 16; i++)
				((GridPanel) w).addCell(String.valueOf(i), talents[i / 4][i % 4].name + " " + talents[i / 4][i % 4].level, null, null, -1);
			String points = root.findChild("points").getText();
			// Keeps the label up to ": " and puts the current points after it.
			root.findChild("points").setText(points.substring(0, points.indexOf(':') + 2) + Talent.skillPoints);
		} else {
			((GridPanel) w).clearItems();
			// Only as many bag entries as the grid has cells are listed.
			for (int i = 0; i < player.inventory.length && i < ((GridPanel) w).labels.length; i++) {
				int id = player.inventory[i][0];
				((GridPanel) w).addCell(String.valueOf(id), items[id].label + " " + player.inventory[i][1], null, null, -1);
			}
		}
	}

	private void describe(UnitState q) {
		root.findChild("info").setText(q.title + "," + q.hint + "," + q.detail + "," + q.note + ",");
	}

	/** the first charged item in the bag spends a charge */
	private void useSkill() {
		for (int i = 0; i < player.inventory.length; i++) {
			EventTrigger item = items[player.inventory[i][0]];
			if (item.actionCode == 12 || item.actionCode == 15) {
				if (player.useSkill(item.targetId) >= 0) showMessage(item.label + strings[112]);
				return;
			}
		}
	}

	/** Uses or equips an inventory item; a potion is used up, equipment is applied again from the base stats. */
	private void useItem(int id) {
		EventTrigger item = items[id];
		root.findChild("info").setText(item.label + ": " + item.description + ",");
		if (player.useItem(id, true) > 0) {
			if (item.actionCode == 1)
				player.removeItemById((short) id, 1);
			else if (item.actionCode < 11)
				player.applyEquipment();
		}
		// a potion is drunk, not worn: left in slot 5, every applyEquipment would give it again
		if (item.actionCode == 1) player.slots[5] = -1;
		fill();
		itemEvent();
	}

	/** Spends a talent point; the talent's effects reach the formulas and the player's stats, its level is kept. */
	private void levelUp(int i) {
		Talent t = talents[i / 4][i % 4];
		root.findChild("info").setText(t.name + ": " + t.description + "," + t.getRequirementText(talents) + ",");
		int result = t.tryLevelUp(talents);
		if (result == 1) {
			player.applyEquipment();
			saveData.saveInts(TALENTS, talentLevels());
			saveData.flush();
			showMessage(strings[13] + t.name + "," + t.getDescription());
		} else if (result < 0) {
			// -2 shows strings[7], other failures strings[8], and 0 shows nothing.
			showMessage(strings[result == -2 ? 7 : 8]);
		}
		fill();
	}

	private int[] talentLevels() {
		// 16 levels then the skill points, the layout restore reads back.
		int[] levels = new int[17];
		for (int i = 0; i < 16; i++)
			levels[i] = talents[i / 4][i % 4].level;
		levels[16] = Talent.skillPoints;
		return levels;
	}

	/** item quests count the items in the bag */
	private void itemEvent() {
		for (int i = 0; i < quests.length; i++)
			if (quests[i].type == 1 || quests[i].type == 6) {
				EventTrigger item = Unit.findInventoryItem(player.inventory, quests[i].targetId);
				questEvent(quests[i], item == null ? 0 : item.charges, null);
			}
	}

	/** A quest moves on; once finished it gives its reward items (effect pairs) and stat bonuses (bonus pairs). */
	private void questEvent(UnitState q, int id, String name) {
		// Read before onEvent, so the rewards are given only on the step that finishes the quest,
		// never again.
		boolean done = q.isFinished();
		q.onEvent(q.type, id, name);
		if (!done && q.isFinished()) {
			for (int i = 0; i < q.effectPairs.length; i++)
				player.addItem(EventTrigger.withCharges(items[q.effectPairs[i][0]], q.effectPairs[i][1]), 0);
			for (int i = 0; i < q.bonusPairs.length; i++)
				player.setStat(q.bonusPairs[i][0], player.getStat(q.bonusPairs[i][0]) + q.bonusPairs[i][1]);
		}
		pickActiveQuest();
	}

	private static void pickActiveQuest() {
		activeQuest = null;
		// Walks backwards so the lowest-index active quest wins; null when none is active.
		for (int i = quests.length - 1; i >= 0; i--)
			if (quests[i].isActive()) activeQuest = quests[i];
	}

	/** Save: the player's stats, bag and equipment, the talents, the quests, who is alive, the options. */
	private void save() {
		for (byte i = 0; i < 36; i++)
			saveData.saveInts(i, player.stats[i] == null ? new int[0] : player.stats[i]);
		// Flattened as id, count pairs.
		int[] bag = new int[player.inventory.length * 2];
		for (int i = 0; i < player.inventory.length; i++) {
			bag[2 * i] = player.inventory[i][0];
			bag[2 * i + 1] = player.inventory[i][1];
		}
		saveData.saveInts(BAG, bag);
		saveData.saveInts(SLOTS, player.slots);
		saveData.saveInts(TALENTS, talentLevels());
		int[] q = new int[quests.length * 2];
		for (int i = 0; i < quests.length; i++) {
			q[2 * i] = quests[i].state;
			q[2 * i + 1] = quests[i].count;
		}
		saveData.saveInts(QUESTS, q);
		// Only units still in the list are written; the dead were removed in tick.
		int[] alive = new int[units.size()];
		for (int i = 0; i < alive.length; i++)
			alive[i] = ((Unit) units.elementAt(i)).getStat((byte) 0);
		saveData.saveInts(ALIVE, alive);
		// This marker is what lets Continue load.
		saveData.saveInts(SAVED, new int[] { 1 });
		saveOptions();
	}

	private void restore() {
		for (byte i = 0; i < 36; i++)
			if (i != 22) player.stats[i] = saveData.loadInts(i);
		int[] bag = saveData.loadInts(BAG);
		player.inventory = new byte[bag.length / 2][2];
		for (int i = 0; i < player.inventory.length; i++) {
			player.inventory[i][0] = (byte) bag[2 * i];
			player.inventory[i][1] = (byte) bag[2 * i + 1];
		}
		player.slots = saveData.loadInts(SLOTS);
		int[] levels = saveData.loadInts(TALENTS);
		for (int i = 0; i < 16; i++)
			if ((talents[i / 4][i % 4].level = (byte) levels[i]) > 0) talents[i / 4][i % 4].applyEffects();
		Talent.skillPoints = (byte) levels[16];
		int[] q = saveData.loadInts(QUESTS);
		for (int i = 0; i < quests.length; i++) {
			quests[i].state = (byte) q[2 * i];
			quests[i].count = (short) q[2 * i + 1];
		}
		int[] alive = saveData.loadInts(ALIVE);
		// Runs backwards since units are removed; any unit absent from the saved list was dead at
		// the save.
		for (int i = units.size() - 1; i >= 0; i--)
			if (!GameUtil.containsInt(((Unit) units.elementAt(i)).getStat((byte) 0), alive)) units.removeElementAt(i);
		// Last, so the restored slots and talents both reach the stats.
		player.applyEquipment();
	}

	/** New game or Continue: reads the items, AI, map, units, quests and talents, the bar showing how far, and starts the world. */
	private void loadWorld(boolean saved) {
		ProgressItem bar = (ProgressItem) root.findChild("bar");
		try {
			DataInputStream in = read("/Bin/items.bin");
			items = new EventTrigger[in.readShort()];
			for (int i = 0; i < items.length; i++)
				(items[i] = new EventTrigger()).read(in);
			in = read("/Bin/ai.bin");
			enemyAis = new EnemyAi[in.readByte()];
			for (int i = 0; i < enemyAis.length; i++)
				(enemyAis[i] = new EnemyAi()).load(in);
			bar.setText("20");
			map = readMap(read("/Bin/map.bin"));
			animationData = new MapData[32];
			// The animation slot count restarts before the units load theirs.
			MapData.count = 0;
			spriteSheets = new SpriteSheet();
			bar.setText("40");
			units = new Vector();
			in = read("/Bin/units.bin");
			for (int i = in.readByte(); i > 0; i--) {
				Unit u = new Unit();
				u.load(in);
				units.addElement(u);
			}
			// units.bin holds the player first.
			player = (Unit) units.elementAt(0);
			for (int i = 0; i < units.size(); i++) {
				Unit u = (Unit) units.elementAt(i);
				u.respawn(false, true);
				u.ai.attach(u);
			}
			bar.setText("70");
			in = read("/Bin/quests.bin");
			quests = new UnitState[in.readByte()];
			for (int i = 0; i < quests.length; i++)
				(quests[i] = new UnitState()).readFrom(in);
			in = read("/Bin/talents.bin");
			talents = new Talent[4][4];
			for (int i = 0; i < 16; i++)
				(talents[i / 4][i % 4] = new Talent()).load(in);
			// Modifiers and skill points start afresh for both a new and a continued game.
			GameFormulas.modifiers = new byte[Talent.effectNames.length];
			Talent.skillPoints = 1;
			restoring = saved;
			// Runs before restore so a saved game overwrites the fresh stats.
			player.resetStats();
			if (saved) restore();
			restoring = false;
			bar.setText("90");
		} catch (Exception e) {
			// On failure the loading screen stays and state stays 1.
			e.printStackTrace();
			return;
		}
		camera = new Actor(screenWidth, screenHeight, map.mapWidth, map.mapHeight);
		map.setCamera(camera);
		camera.setTarget(player);
		camera.resetPosition();
		Widget w = UiLoader.getInstance(this).loadScreen("/Bin/ui_hud.bin");
		w.onInit();
		textPanel = new FloatingTextPanel(w.findChild("log"));
		sound = new SoundManager();
		sound.loadPlayer("/Bin/music.mid", volume, 0);
		sound.loadPlayer("/Bin/hit.wav", volume, 1);
		bar.setText("100");
		// tick and paint hold the same lock, so they never see the hud with the old state.
		synchronized (this) {
			hud = root = w;
			pickActiveQuest();
			applyOptions();
			paused = false;
			state = 0;
		}
	}

	/** map.bin: name, tile image, tile count, tile size, size in tiles, then each layer's id, name and cells */
	private static TileMap readMap(DataInputStream in) throws Exception {
		TileMap m = new TileMap();
		m.label = in.readUTF();
		String image = in.readUTF();
		int frames = in.readShort();
		TileMap.tileWidth = in.readByte();
		TileMap.tileHeight = in.readByte();
		TileMap.tilesWide = in.readShort();
		TileMap.tilesHigh = in.readShort();
		// Pixel size, e.g. 40 tiles of 16 pixels is 640.
		m.mapWidth = TileMap.tilesWide * TileMap.tileWidth;
		m.mapHeight = TileMap.tilesHigh * TileMap.tileHeight;
		m.layerCount = in.readByte();
		m.layerIds = new byte[m.layerCount];
		m.layerNames = new String[m.layerCount];
		m.tiles = new short[m.layerCount][TileMap.tilesHigh][TileMap.tilesWide];
		for (int l = 0; l < m.layerCount; l++) {
			m.layerIds[l] = in.readByte();
			m.layerNames[l] = in.readUTF();
			for (int r = 0; r < TileMap.tilesHigh; r++)
				for (int c = 0; c < TileMap.tilesWide; c++)
					m.tiles[l][r][c] = in.readShort();
		}
		tileSheets = new SpriteSheet();
		tileSheets.addSprite(image, frames);
		tileSheets.addGrid(Image.createImage(image), TileMap.tileWidth, TileMap.tileHeight);
		return m;
	}

	private void stopWorld() {
		if (sound != null)
			for (int i = 0; i < sound.players.length; i++)
				sound.unloadPlayer(i);
		// With no sound, applyOptions does nothing; state 1 stops tick.
		sound = null;
		state = 1;
	}

	public void run() {
		while (running) {
			long start = System.currentTimeMillis();
			tick();
			repaint();
			serviceRepaints();
			// Each frame aims at 50 ms. At least 5 ms of sleep always leaves time to the loader
			// and input threads: a 30 ms frame sleeps 20, a 48 ms or slower one sleeps 5.
			long rest = 50 - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(rest > 5 ? rest : 5);
			} catch (InterruptedException e) {}
		}
	}

	/** One frame of the world: the player's steering, every unit, the camera and the texts. */
	private synchronized void tick() {
		if (state != 0 || paused) return;
		int keys = GestureInput.pressedKeys;
		// The first set bit in the order 8, 1, 4, 2 picks the facing, so two held directions never
		// combine; no direction gives -1.
		int angle = (keys & 8) != 0 ? 0 : (keys & 1) != 0 ? 90 : (keys & 4) != 0 ? 180 : (keys & 2) != 0 ? 270 : -1;
		// With no direction held, only pose state 1 drops back to 0; other states, such as an
		// attack (3), run on.
		if (angle >= 0)
			player.aimAt(angle, player.walkSpeed, true);
		else if (player.getStat((byte) 12) == 1)
			player.setStat((byte) 12, 0);
		for (int i = 0; i < units.size(); i++) {
			Unit u = (Unit) units.elementAt(i);
			u.update();
			move(u);
		}
		for (int i = 0; i < units.size(); i++) {
			Unit u = (Unit) units.elementAt(i);
			// an attack strikes once, on the first frame of its pose
			if (u.getStat((byte) 12) == 3 && u.getStat((byte) 18) % 17 >= 4 && u.getStat((byte) 18) % 17 <= 10
					&& u.animation.frame == 0 && u.animation.tick == 1)
				strike(u);
		}
		// Runs backwards because removeElementAt shifts the later units down.
		for (int i = units.size() - 1; i >= 0; i--) {
			Unit u = (Unit) units.elementAt(i);
			// state 5: the death pose has played; a respawn item (actionCode 14) is spent and
			// brings the unit back after a pause (state 15)
			if (u.getStat((byte) 12) != 5) continue;
			EventTrigger revive = Unit.findItemByCategory(u.getItems(), 14);
			if (revive != null && revive.apply(u) > 0) {
				u.removeItemById(revive.getTargetId(), 1);
				u.setStat((byte) 12, 15);
				u.setStat((byte) 24, 20);
				continue;
			}
			// The player's death ends the run. The return skips the camera and text updates, since
			// stopWorld has just left state 1 and no sound.
			if (u == player) {
				stopWorld();
				open("main");
				return;
			}
			units.removeElementAt(i);
			reward(u);
		}
		map.updateCamera();
		textPanel.update();
		animTick++;
	}

	/** The player strikes the enemies, an enemy the player, whose body meets the attack box. */
	private void strike(Unit a) {
		int[] view = camera.getDrawPosition();
		for (int i = 0; i < units.size(); i++) {
			Unit v = (Unit) units.elementAt(i);
			// Skips the attacker itself, an enemy hitting an enemy (neither is the player), a
			// target with no hit points left (stat 31) and one the attack box misses.
			if (v == a || a != player && v != player || v.getStat((byte) 31) <= 0 || !v.overlaps(a)) continue;
			// Texts start 24 pixels above the unit's feet and float 16 pixels higher.
			int x = v.getStat((byte) 25) - view[0], y = v.getStat((byte) 26) - view[1] - 24;
			// stat 6 is the attacker's hit rate in percent
			if (GameUtil.randomBelow(100) >= a.getStat((byte) 6)) {
				textPanel.addEffect("", 0, 4, x, y, x, y - 16, 12);
				continue;
			}
			// attack power, the defender's reduction and the level difference
			int damage = GameFormulas.calcDamage(a.getStat((byte) 7), GameFormulas.calcReduction(v.getStat((byte) 14)),
					a.getStat((byte) 23) - v.getStat((byte) 23), 0, a.getStat((byte) 19));
			// Hit points stop at 0, so they never go negative.
			v.setStat((byte) 31, Math.max(0, v.getStat((byte) 31) - damage));
			textPanel.addEffect(String.valueOf(damage), 0xFF0000, 0, x, y, x, y - 16, 12);
			sound.enqueueSound(1);
			if (v == player) {
				if (vibrate) XConnection.setVibrate(200);
			} else {
				// Only the player's hits on enemies count. A hit within 30 frames of the last one
				// (1.5 s at 50 ms a frame) adds to the combo, a later one restarts it at 1, and it
				// is shown from 2.
				combo = animTick - lastHit < 30 ? combo + 1 : 1;
				lastHit = animTick;
				if (combo > 1) textPanel.addEffect(String.valueOf(combo), 0xFFFF00, 2, x + 16, y - 16, x + 16, y - 24, 20);
			}
		}
	}

	/** A defeated enemy gives its experience (stat 28), its items and gold and its quest count; enough experience is a level and a talent point. */
	private void reward(Unit v) {
		// Kill quests move before the loot is added; the item-count quests (types 1 and 6) are
		// counted at the end, after it.
		for (int i = 0; i < quests.length; i++)
			if (quests[i].type != 1 && quests[i].type != 6) questEvent(quests[i], v.typeId, v.name);
		// The level is read before the experience is added, so the scaling uses the level
		// difference at the time of the kill.
		int level = player.getStat((byte) 23);
		player.setStat((byte) 28, player.getStat((byte) 28) + GameFormulas.scaleByLevelOffset(
				GameFormulas.calcExpForLevel(v.getStat((byte) 23), v.getStat((byte) 17), v.getStat((byte) 30)), level - v.getStat((byte) 23)));
		for (int i = 0; i < v.inventory.length; i++)
			player.addItem(EventTrigger.withCharges(items[v.inventory[i][0]], v.inventory[i][1]), 0);
		// The threshold is the old level's, and the excess carries over. Only one level is gained
		// a kill, even if the experience would cover two.
		if (player.getStat((byte) 28) >= GameFormulas.calcExperience(level)) {
			player.setStat((byte) 28, player.getStat((byte) 28) - GameFormulas.calcExperience(level));
			player.setStat((byte) 23, level + 1);
			player.applyEquipment();
			// applyEquipment recomputes the stats for the new level first, so the refill uses the
			// new maximum (stat 2).
			player.setStat((byte) 31, player.getStat((byte) 2));
			Talent.skillPoints++;
			showMessage(strings[5]);
		}
		// Counted after the loot so a dropped quest item is included.
		itemEvent();
	}

	/** A unit walks by its speed (stat 9) along its angle (stat 10) unless its feet would meet a wall. */
	private void move(Unit u) {
		int speed = u.getStat((byte) 9);
		if (speed == 0) return;
		// Fixed point: the product is divided by 256 and rounded by the added 128. A product of
		// 640 moves x by (640 + 128) >> 8 = 3.
		int x = u.getStat((byte) 25) + ((GameUtil.cos(u.getStat((byte) 10)) * speed + 128) >> 8);
		// y is subtracted because screen y grows downward. Here 640 gives (128 - 640) >> 8 = -2,
		// so a half rounds up in both axes.
		int y = u.getStat((byte) 26) + ((128 - GameUtil.sin(u.getStat((byte) 10)) * speed) >> 8);
		short[] feet = u.animation.getFootBox();
		if (x < 0 || y < 0 || x >= map.mapWidth || y >= map.mapHeight
				|| Unit.hasObstacle(map, x + feet[0], y + feet[1], feet[2], feet[3])) {
			if (u != player) u.ai.finishAction(0);
			return;
		}
		u.setStat((byte) 25, x);
		u.setStat((byte) 26, y);
	}

	protected synchronized void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		if (state == 0) {
			int[] view = camera.getDrawPosition();
			map.render(g, LAYERS, 0, 0, false);
			for (int i = 0; i < units.size(); i++)
				((Unit) units.elementAt(i)).draw(g, -view[0], -view[1], 0);
			textPanel.paint(g);
		}
		root.paint(g, 0, 0);
	}

	protected synchronized void keyPressed(int code) {
		int held = GestureInput.pressedKeys;
		GestureInput.pressKey(code);
		// Only keys newly pressed by this event count, so a held key does not repeat and a press
		// that adds nothing returns at once.
		int mask = GestureInput.pressedKeys & ~held;
		if (mask == 0) return;
		// in the world fire attacks, 1 uses a charged item, the soft keys reach the panel over it
		if (root == hud && mask == 16) {
			// The action index is facing (stat 4) times 17 plus 4, the layout tick reads back
			// through stat 18 % 17. Facing 2 gives 38, and 38 % 17 = 4. Speed 0 keeps the player
			// standing while striking.
			if (player.getStat((byte) 31) > 0 && player.getStat((byte) 12) != 3 && player.selectAction(player.getStat((byte) 4) * 17 + 4)) {
				player.setStat((byte) 12, 3);
				player.setStat((byte) 9, 0);
			}
			return;
		}
		if (root == hud && mask == 256) {
			useSkill();
			return;
		}
		// In the world only the two soft-key bits (32, 64) reach the widgets; all other keys stop
		// here.
		if (root == hud && mask != 32 && mask != 64) return;
		root.onKey(mask);
		ItemPanel p = panel();
		if (p.props[Widget.WIDGET_PROP_FOCUS_STATE] == 2) p.updateSelection();
	}

	/** keys released while another screen was shown are let go */
	protected void showNotify() {
		GestureInput.pressedKeys = 0;
	}

	protected void keyReleased(int code) {
		GestureInput.releaseKey(code);
	}

	protected synchronized void pointerPressed(int x, int y) {
		// In the world, taps feed the gestures instead of the widgets.
		if (state == 0 && root == hud) {
			GestureInput.addPoint(x, y);
			return;
		}
		panel().onPointerPressed(x, y);
	}

	protected void pointerDragged(int x, int y) {
		// Every drag point is added like a press.
		pointerPressed(x, y);
	}

	/** a swipe walks until the finger lifts */
	protected synchronized void pointerReleased(int x, int y) {
		if (state == 0 && root == hud) {
			GestureInput.reset();
			GestureInput.pressedKeys = 0;
		}
		panel().onPointerReleased(x, y);
	}

	/** the form shown: the root, or the current page of a paged root */
	private ItemPanel panel() {
		if (root instanceof MenuList) return ((MenuList) root).getCurrent();
		return (ItemPanel) root;
	}
}
