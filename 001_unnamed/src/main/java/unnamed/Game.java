/*
 * Runs the whole game on one canvas. init loads the string table and the title layout, then starts
 * a thread whose run loop wakes about every 50 ms. Widgets send commands to runCommand, which
 * swaps layouts and sets the state field. State 1 makes the loop call load, which builds the world
 * from resource files, may restore the save, and switches to state 3. In state 3, update plays one
 * frame of input, creatures, movement, combat and deaths. The frame update, runCommand, paint and
 * the key and pointer handlers all lock on the canvas, so none of them sees the world or root
 * half-changed. save and loadGame must handle the record blocks in the same order and with the
 * same field widths.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.daltania.game.XConnection;

/**
* 游戏主画布：载入数据，运行帧循环，绘制，分发按键与触摸，执行组件发出的命令
*/
public final class Game extends Canvas implements Runnable
{
	/**
	* 字符串表，每行为键与值
	*/
	public static String[][] strings;

	/**
	* 文字颜色表（六位十六进制），以Trigger.strength为序
	*/
	public static String[] textStyles = new String[4];

	/**
	* 生物名称表，以生物类型为序
	*/
	public static String[] nameTable;

	/**
	* 物品与效果模板
	*/
	public static Trigger[] triggerTemplates;

	/**
	* 行为模板
	*/
	public static UnitBrain[] brainTemplates;

	/**
	* 动画数据，以载入顺序为序
	*/
	public static SpriteData[] animationSheets;

	/**
	* 精灵图集、地图贴图集与头像图集
	*/
	public static SpriteSheet sheet, tileSheet, iconCache;

	/**
	* 玩家，即生物表的第一项
	*/
	public static Creature player;

	/**
	* 世界中的生物
	*/
	public static Creature[] creatures;

	/**
	* 消息记录与飘字
	*/
	public static FloatingText messageLog;

	/**
	* 当前的任务
	*/
	public static Task currentTask;

	/**
	* 任务表
	*/
	public static Task[] tasks;

	/**
	* 天赋树
	*/
	public static Talent[][] talents;

	/**
	* 地图
	*/
	public static Tiles map;

	/**
	* 帧计数
	*/
	public static int tick;

	/**
	* 0为上下方向各有朝向
	*/
	public static int perspective = 0;

	/**
	* 游戏状态：0为界面，1为载入，2为世界暂停时的界面，3为世界
	*/
	public static int state = 0;

	/**
	* 地图层代码：生物之下与之上
	*/
	private static final byte[] GROUND = {0, 1}, TOP = {2};

	/**
	* 屏幕尺寸
	*/
	public static int SCREEN_WIDTH, SCREEN_HEIGHT;

	/**
	* 单例
	*/
	private static Game instance;

	/**
	* 所在MIDlet
	*/
	public XConnection midlet;

	/**
	* 当前界面的组件根，世界里的界面
	*/
	public MenuItem root, hud;

	/**
	* 消息栏的状态行
	*/
	public TextItem stats;

	/**
	* 玩家连续命中的次数
	*/
	public int combo;

	/**
	* 存档与设置
	*/
	public RecordStoreHelper store;

	/**
	* 设置：被击中时振动
	*/
	public boolean vibrate;

	/**
	* 载入方式：0为新游戏，1为继续
	*/
	private int loadMode;

	/**
	* 帧循环是否运行
	*/
	public boolean running;

	/**
	* 构造函数
	* @param m 所在MIDlet
	*/
	public Game(XConnection m)
	{
		midlet = m;
		// The static showAlert and getInstance reach the canvas through this field, so the last
		// Game built is the one they use.
		instance = this;
		setFullScreenMode(true);
	}

	/**
	* 获取单例
	* @return 游戏画布
	*/
	public static Game getInstance()
	{
		return instance;
	}

	/**
	* 载入字符串表与主菜单，启动帧循环
	*/
	public void init()
	{
		// loadPairs returns keys and values in turn, so row i of strings holds pair i;
		// strings[200][1] is the value of the 201st pair, and an odd last element is dropped by
		// the division.
		String[] pairs = GameUtils.loadPairs("/Bin/strings.txt");
		strings = new String[pairs.length / 2][2];
		for(int i = 0; i < strings.length; i++)
		{
			strings[i][0] = pairs[i * 2];
			strings[i][1] = pairs[i * 2 + 1];
		}
		// Rows 200 to 203 of the string table give the four text colours.
		for(int i = 0; i < textStyles.length; i++)
		{
			textStyles[i] = strings[200 + i][1];
		}
		SCREEN_WIDTH = getWidth();
		SCREEN_HEIGHT = getHeight();
		store = new RecordStoreHelper("rms");
		// The settings record stores 0 when vibration is on, the same encoding the vibrate command
		// writes back.
		vibrate = store.readRecords()[RecordStoreHelper.typeSettings][0] == 0;
		DisplayProvider.getInstance(this).midlet = midlet;
		DisplayProvider.setDesignSize(SCREEN_WIDTH, SCREEN_HEIGHT);
		showUi("/Bin/ui_main.bin");
		// running must be true before the thread starts, or run would leave its loop at once.
		running = true;
		new Thread(this).start();
	}

	/**
	* 停止帧循环
	*/
	public void shutdown()
	{
		running = false;
	}

	/**
	* 载入界面文件并显示
	* @param path 界面文件
	*/
	public void showUi(String path)
	{
		root = loadUi(path);
		// onBlur runs on each newly loaded root, the same call that follows every key or pointer
		// event outside the world.
		root.onBlur();
	}

	private MenuItem loadUi(String path)
	{
		return DisplayProvider.getInstance(this).loadUi(GameUtils.readResourceBytes(path));
	}

	private static DataInputStream open(String path)
	{
		return new DataInputStream(path.getClass().getResourceAsStream(path));
	}

	/**
	* 载入世界：物品、行为、名称、地图、消息栏、生物及其动画与装备、任务、天赋；进度条随之前进
	*/
	public void loadWorld() throws IOException
	{
		// A new game starts with every talent bonus at zero and one talent point; loadGame
		// overwrites both.
		Formulas.bonuses = new int[Talent.statNames.length];
		Talent.remainingPoints = 1;
		DataInputStream in = open("/Bin/items.bin");
		// items.bin starts with a short count; ai.bin, units.bin and quests.bin start with a
		// single signed byte count.
		triggerTemplates = new Trigger[in.readShort()];
		for(int i = 0; i < triggerTemplates.length; i++)
		{
			triggerTemplates[i] = new Trigger();
			triggerTemplates[i].readFrom(in);
		}
		in = open("/Bin/ai.bin");
		brainTemplates = new UnitBrain[in.readByte()];
		for(int i = 0; i < brainTemplates.length; i++)
		{
			brainTemplates[i] = new UnitBrain();
			brainTemplates[i].load(in);
		}
		String[] pairs = GameUtils.loadPairs("/Bin/names.txt");
		nameTable = new String[pairs.length / 2];
		for(int i = 0; i < nameTable.length; i++)
		{
			// Only the values of names.txt are kept, so creature type n gets the value of pair n.
			nameTable[i] = pairs[i * 2 + 1];
		}
		progress(20);
		// Each SpriteData constructor raises count, so it is zeroed before the sprite sheets of
		// this world are built.
		SpriteData.count = 0;
		animationSheets = new SpriteData[32];
		sheet = new SpriteSheet("sprite");
		tileSheet = new SpriteSheet("tile");
		iconCache = new SpriteSheet("icon");

		in = open("/Bin/map.bin");
		// map.bin holds the tile image name, its frame count, columns, rows, the layer count, one
		// code per layer, and then every layer's cells as shorts.
		String image = in.readUTF();
		short frames = in.readShort();
		Tiles.mapCol = in.readShort();
		Tiles.mapRow = in.readShort();
		map = new Tiles();
		map.tileTypeCount = in.readByte();
		map.tileCodes = new byte[map.tileTypeCount];
		for(int l = 0; l < map.tileTypeCount; l++)
		{
			map.tileCodes[l] = in.readByte();
		}
		// Cells are read layer by layer and row by row; 2 layers of 10 rows by 20 columns take 400
		// shorts.
		map.tileLayers = new short[map.tileTypeCount][Tiles.mapRow][Tiles.mapCol];
		for(int l = 0; l < map.tileTypeCount; l++)
		{
			for(int j = 0; j < Tiles.mapRow; j++)
			{
				for(int k = 0; k < Tiles.mapCol; k++)
				{
					map.tileLayers[l][j][k] = in.readShort();
				}
			}
		}
		// Width uses cellSize and height uses cellSideSize, the same pair that cuts the tile image
		// into cells below.
		map.pixelWidth = Tiles.mapCol * Tiles.cellSize;
		map.pixelHeight = Tiles.mapRow * Tiles.cellSideSize;
		tileSheet.addEntry(image, frames);
		tileSheet.addImageGrid(Image.createImage(image), Tiles.cellSize, Tiles.cellSideSize);
		map.focus = new Camera(getWidth(), getHeight(), map.pixelWidth, map.pixelHeight);
		progress(40);

		hud = loadUi("/Bin/ui_hud.bin");
		stats = (TextItem) hud.findChild("stats");
		// byteAttrs[13] is taken as the number of children to scan; if several are of kind "T",
		// the last one becomes the message log.
		for(int i = 0; i < hud.byteAttrs[13]; i++)
		{
			if(hud.children[i].kind.equals("T"))
			{
				messageLog = new FloatingText(hud.children[i]);
			}
		}

		progress(60);
		in = open("/Bin/units.bin");
		creatures = new Creature[in.readByte()];
		for(int i = 0; i < creatures.length; i++)
		{
			Creature c = new Creature();
			c.readFrom(in);
			// Each creature is bound, respawned and equipped before it is stored, and creature 0
			// becomes the player and the camera's target.
			c.controller.bind(c);
			if(i == 0)
			{
				player = c;
				map.focus.setTarget(c);
			}
			c.respawn(false, true);
			c.loadEquipment(triggerTemplates);
			creatures[i] = c;
		}
		progress(80);
		in = open("/Bin/quests.bin");
		tasks = new Task[in.readByte()];
		for(int i = 0; i < tasks.length; i++)
		{
			tasks[i] = new Task();
			tasks[i].readFrom(in);
		}
		// A new game has no current task; loadGame may set one from the save.
		currentTask = null;
		in = open("/Bin/talents.bin");
		talents = new Talent[Talent.gridRows][Talent.gridColumns];
		// Talents are filled row by row: index i goes to row i / gridColumns and column i %
		// gridColumns, so with 4 columns index 6 lands at row 1, column 2. save, loadGame,
		// showTalents and upgrade use the same mapping.
		for(int i = 0; i < Talent.gridRows * Talent.gridColumns; i++)
		{
			talents[i / Talent.gridColumns][i % Talent.gridColumns] = new Talent();
			talents[i / Talent.gridColumns][i % Talent.gridColumns].readFrom(in);
		}
		map.updateFocus();
		tick = 0;
	}

	/**
	* 载入界面的进度条
	* @param percent 百分比
	*/
	private void progress(int percent)
	{
		// The bar shows the percent as text; load calls this from the loop thread, so repaint only
		// queues a paint.
		root.findChild("bar").setText("" + percent);
		repaint();
	}

	/**
	* 在帧循环的线程里载入世界（继续时再读存档），然后进入世界
	*/
	private void load()
	{
		try
		{
			loadWorld();
			// The save is applied on top of a freshly loaded world, so anything it does not store
			// keeps its value from the data files.
			if(loadMode == 1)
			{
				loadGame();
			}
			progress(100);
			// The switch to state 3 happens under the canvas lock, so paint and input never see
			// state 3 while root is still the loading layout.
			synchronized(this)
			{
				showWorld();
			}
		}
		catch(IOException e)
		{
			e.printStackTrace();
			// On a read error state returns to 0, so the loop stops calling load.
			state = 0;
		}
	}

	/**
	* 是否有存档（根记录为1）
	*/
	public boolean hasSave()
	{
		// The root record's first byte becomes 1 only when save runs.
		return store.readRecords()[RecordStoreHelper.typeRoot][0] == 1;
	}

	/**
	* 写入存档：玩家的属性（含位置）、任务、物品与装备、其他生物、天赋
	*/
	public void save()
	{
		try
		{
			// Every block is read, the changed ones are replaced, and all are written back
			// together. After each toByteArray, reset empties the shared buffer, so the next block
			// starts at its first byte.
			byte[][] rec = store.readRecords();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			rec[RecordStoreHelper.typeRoot] = new byte[] {1};
			// The person block holds a count byte, then for each attribute array a length byte and
			// its ints.
			out.writeByte(player.attributes.length);
			for(int i = 0; i < player.attributes.length; i++)
			{
				out.writeByte(player.attributes[i].length);
				for(int j = 0; j < player.attributes[i].length; j++)
				{
					out.writeInt(player.attributes[i][j]);
				}
			}
			rec[RecordStoreHelper.typePerson] = bytes.toByteArray();
			bytes.reset();
			// The task block has no count prefix; loadGame reads one entry per task, so it depends
			// on quests.bin keeping the same number of tasks.
			for(int i = 0; i < tasks.length; i++)
			{
				out.writeByte(tasks[i].status);
				out.writeShort(tasks[i].count);
				out.writeBoolean(tasks[i] == currentTask);
			}
			rec[RecordStoreHelper.typeQuestion] = bytes.toByteArray();
			bytes.reset();
			// The group block holds the item count (0 when the player has none), then an id short
			// and a counter int per item, then every slot as an int.
			out.writeByte(null == player.items ? 0 : player.items.length);
			for(int i = 0; null != player.items && i < player.items.length; i++)
			{
				out.writeShort(player.items[i].id);
				out.writeInt(player.items[i].counter);
			}
			for(int i = 0; i < player.slots.length; i++)
			{
				out.writeInt(player.slots[i]);
			}
			rec[RecordStoreHelper.typeGroup] = bytes.toByteArray();
			bytes.reset();
			// The history block skips the player at index 0. For each other creature it writes a
			// presence flag, then x, y and hp (attributes 25, 26 and 31).
			for(int i = 1; i < creatures.length; i++)
			{
				out.writeBoolean(null != creatures[i]);
				if(null != creatures[i])
				{
					out.writeInt(creatures[i].getAttr((byte) 25));
					out.writeInt(creatures[i].getAttr((byte) 26));
					out.writeInt(creatures[i].getAttr((byte) 31));
				}
			}
			rec[RecordStoreHelper.typeHistory] = bytes.toByteArray();
			bytes.reset();
			// The upgrade block holds talent levels in row order, then the points left.
			for(int i = 0; i < Talent.gridRows * Talent.gridColumns; i++)
			{
				out.writeByte(talents[i / Talent.gridColumns][i % Talent.gridColumns].level);
			}
			out.writeByte(Talent.remainingPoints);
			rec[RecordStoreHelper.typeUpgrade] = bytes.toByteArray();
			store.writeRecords(rec);
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	* 读回存档，放进刚载入的世界
	*/
	private void loadGame() throws IOException
	{
		// Blocks are read in the order save wrote them. Reading past a block's end throws
		// EOFException from DataInputStream, which load catches.
		byte[][] rec = store.readRecords();
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(rec[RecordStoreHelper.typePerson]));
		int n = in.readByte();
		for(int i = 0; i < n; i++)
		{
			int[] values = new int[in.readByte()];
			for(int j = 0; j < values.length; j++)
			{
				values[j] = in.readInt();
			}
			player.setAttrArray((byte) i, values);
		}
		in = new DataInputStream(new ByteArrayInputStream(rec[RecordStoreHelper.typeQuestion]));
		for(int i = 0; i < tasks.length; i++)
		{
			tasks[i].status = in.readByte();
			tasks[i].count = in.readShort();
			if(in.readBoolean())
			{
				currentTask = tasks[i];
			}
		}
		in = new DataInputStream(new ByteArrayInputStream(rec[RecordStoreHelper.typeGroup]));
		player.items = null;
		n = in.readByte();
		for(int i = 0; i < n; i++)
		{
			// Each saved item is rebuilt as a copy of its template, and only its counter comes
			// from the save.
			Trigger item = Trigger.copyOf(Creature.findItem(triggerTemplates, in.readShort()));
			item.counter = in.readInt();
			player.addItem(item, 2);
		}
		for(int i = 0; i < player.slots.length; i++)
		{
			player.slots[i] = in.readInt();
		}
		in = new DataInputStream(new ByteArrayInputStream(rec[RecordStoreHelper.typeHistory]));
		for(int i = 1; i < creatures.length; i++)
		{
			if(in.readBoolean())
			{
				creatures[i].setAttr((byte) 25, in.readInt());
				creatures[i].setAttr((byte) 26, in.readInt());
				creatures[i].setAttr((byte) 31, in.readInt());
			}
			else
			{
				// A creature saved as absent is removed again from the freshly loaded world.
				creatures[i] = null;
			}
		}
		in = new DataInputStream(new ByteArrayInputStream(rec[RecordStoreHelper.typeUpgrade]));
		for(int i = 0; i < Talent.gridRows * Talent.gridColumns; i++)
		{
			talents[i / Talent.gridColumns][i % Talent.gridColumns].level = in.readByte();
		}
		Talent.remainingPoints = in.readByte();
		// A talent sets its stat's bonus outright, so only the ones taken are applied.
		for(int i = 0; i < Talent.gridRows * Talent.gridColumns; i++)
		{
			if(talents[i / Talent.gridColumns][i % Talent.gridColumns].level > 0)
			{
				talents[i / Talent.gridColumns][i % Talent.gridColumns].applyBonuses();
			}
		}
		// Slots are refreshed last, after items, slots and talent bonuses are all back in place.
		player.refreshSlots();
	}

	/**
	* 执行组件发出的命令：按钮的动作标签，表单的软键（名称加L或R），列表、网格与选项框的组合
	* @param cmd 命令
	*/
	public synchronized void runCommand(String cmd)
	{
		if(cmd.equals("exit"))
		{
			midlet.exit();
		}
		else if(cmd.equals("new") || cmd.equals("continue") && hasSave())
		{
			loadMode = cmd.equals("new") ? 0 : 1;
			showUi("/Bin/ui_loading.bin");
			// State 1 makes the loop call load on its next pass. This method holds the canvas
			// lock, so that pass waits until the command is done.
			state = 1;
		}
		else if(cmd.equals("continue"))
		{
			showAlert(strings[215][1]);
		}
		else if(cmd.equals("save"))
		{
			save();
			showAlert(strings[216][1]);
		}
		else if(cmd.equals("options"))
		{
			showUi("/Bin/ui_options.bin");
			// The option widget's byteAttrs[12] gets 0 when vibration is on, the same value the
			// settings record uses.
			root.findChild("vibrate").byteAttrs[12] = (byte) (vibrate ? 0 : 1);
		}
		else if(cmd.startsWith("vibrate"))
		{
			// Any command starting with "vibrate" other than "vibrateYes" turns vibration off.
			vibrate = cmd.equals("vibrateYes");
			byte[][] rec = store.readRecords();
			rec[RecordStoreHelper.typeSettings] = new byte[] {(byte) (vibrate ? 0 : 1)};
			store.writeRecords(rec);
		}
		else if(cmd.equals("help") || cmd.equals("text"))
		{
			showUi("/Bin/ui_" + cmd + ".bin");
		}
		else if(cmd.equals("ok"))
		{
			say(strings[217][1] + root.findChild("number").getText());
		}
		else if(cmd.equals("quests"))
		{
			showUi("/Bin/ui_quests.bin");
			StringBuffer titles = new StringBuffer(), progress = new StringBuffer();
			for(int i = 0; i < tasks.length; i++)
			{
				titles.append(tasks[i].title).append(',');
				progress.append(tasks[i].title).append(": ").append(tasks[i].describeProgress()).append(',');
			}
			root.findChild("list").setText(titles.toString());
			root.findChild("info").setText(progress.toString());
		}
		else if(cmd.startsWith("list:"))
		{
			// The list's byteAttrs[12] is used as the chosen row, which indexes tasks in the order
			// they were listed.
			takeTask(tasks[root.findChild("list").byteAttrs[12]]);
		}
		else if(cmd.equals("talents"))
		{
			showUi("/Bin/ui_talents.bin");
			showTalents();
		}
		else if(cmd.startsWith("grid") && root.texts[1].equals("talents"))
		{
			upgrade(Integer.parseInt(cmd.substring(4)));
		}
		else if(cmd.equals("items"))
		{
			showUi("/Bin/ui_items.bin");
			showItems();
		}
		else if(cmd.startsWith("grid") && root.texts[1].equals("items"))
		{
			useItem(Integer.parseInt(cmd.substring(4)));
		}
		else if(cmd.equals("hudR"))
		{
			// State 2 stops update, but paint still draws the frozen world beneath the menu.
			state = 2;
			showUi("/Bin/ui_menu.bin");
		}
		else if(cmd.equals("back") && state == 2)
		{
			// On the menu, back returns to the world; on a page opened from the menu, it returns
			// to the menu. Outside state 2, back and title go to the title screen.
			if(root.texts[1].equals("menu"))
			{
				showWorld();
			}
			else
			{
				showUi("/Bin/ui_menu.bin");
			}
		}
		else if(cmd.equals("back") || cmd.equals("title"))
		{
			state = 0;
			showUi("/Bin/ui_main.bin");
		}
	}

	/**
	* 回到世界，显示消息栏
	*/
	private void showWorld()
	{
		state = 3;
		root = hud;
		// Held directions are cleared, so a key still down when the menu closed does not walk the
		// player.
		Gesture.gestureFlags = 0;
	}

	/**
	* 世界事件（行为步骤9），交给第3类任务
	* @param eventId 事件编号
	*/
	public void issueCommand(int eventId)
	{
		// With no creature given, kind 0 tasks are skipped; held-item tasks still recount, and
		// kind 3 tasks get the event.
		taskEvents(null, eventId);
	}

	/**
	* 接受任务并设为当前任务，说明框显示其内容与进度
	*/
	private void takeTask(Task t)
	{
		if(t.status == 0)
		{
			t.activate();
		}
		currentTask = t;
		// Recounting right away lets a gathering task whose items are already held finish when it
		// is taken.
		taskEvents(null, -1);
		root.findChild("info").setText(t.title + "," + t.detail + "," + t.describeProgress() + "," + t.hint);
	}

	/**
	* 任务随世界事件前进：第0类数打倒的生物，第1、6类数持有的物品，第3类数行为事件；完成时给奖励
	* @param killed 刚被打倒的生物，或null
	* @param eventId 行为事件编号，或-1
	*/
	private void taskEvents(Creature killed, int eventId)
	{
		for(int i = 0; i < tasks.length; i++)
		{
			Task t = tasks[i];
			// done is read before the event, so rewards go out only on the step from not done to
			// done; a task that was already done gets nothing again.
			boolean done = t.isDone();
			if(t.kind == 0 && null != killed && (t.isActive() || done))
			{
				t.onEvent((byte) 0, killed.type, killed.name);
			}
			else if((t.kind == 1 || t.kind == 6) && (t.isActive() || done))
			{
				Trigger held = Creature.findItem(player.items, t.targetId);
				t.onEvent(t.kind, null == held ? 0 : held.counter, t.targetName);
			}
			else if(t.kind == 3 && t.isActive())
			{
				t.onEvent((byte) 3, eventId, null);
			}
			for(int j = 0; !done && t.isDone() && j < t.rewards.length; j++)
			{
				player.addItem(t.rewards[j], 0);
			}
		}
	}

	/**
	* 天赋界面：网格列出天赋与等级，标签为序号；标签行显示剩余点数
	*/
	private void showTalents()
	{
		TileGrid grid = (TileGrid) root.findChild("grid");
		grid.clearCells();
		grid.setStep(grid.byteAttrs[8]);
		for(int i = 0; i < Talent.gridRows * Talent.gridColumns; i++)
		{
			Talent t = talents[i / Talent.gridColumns][i % Talent.gridColumns];
			// The cell label is the talent index, which the grid command passes back to upgrade.
			grid.addCell("" + i, t.name + " " + t.level, null, null, -1);
		}
		root.findChild("points").setText(strings[214][1] + Talent.remainingPoints);
	}

	/**
	* 升级一个天赋（花一点），加成进入公式；说明框显示其加成、要求与结果
	* @param index 天赋序号
	*/
	public void upgrade(int index)
	{
		Talent t = talents[index / Talent.gridColumns][index % Talent.gridColumns];
		// The result picks the message: -2 gives string 210, -1 gives 211, 1 gives 212, any other
		// value gives 213. Only a result of 1 refreshes the player's slots.
		int result = t.tryUpgrade(talents);
		if(result == 1)
		{
			player.refreshSlots();
		}
		root.findChild("info").setText(t.name + " " + t.level + "/" + t.maxLevel + "," + t.description + "," + t.describeBonuses()
			+ "," + t.describeRequirements(talents) + "," + strings[result == -2 ? 210 : result == -1 ? 211 : result == 1 ? 212 : 213][1]);
		showTalents();
	}

	/**
	* 弹出提示，超时后回到画布
	*/
	public static void showAlert(String msg)
	{
		Alert alert = new Alert(null, msg, null, AlertType.INFO);
		// After 1500 ms the display returns to this canvas, which calls showNotify.
		alert.setTimeout(1500);
		Display.getDisplay(instance.midlet).setCurrent(alert, instance);
	}

	/**
	* 显示一行消息
	*/
	public static void say(String msg)
	{
		messageLog.showMessage(msg);
	}

	/**
	* 是否还有活着的生物用这个精灵编号
	* @param spriteId 精灵编号
	*/
	public boolean isInUse(int spriteId)
	{
		for(int i = 0; i < creatures.length; i++)
		{
			// A creature counts only while its hp (attribute 31) is above 0.
			if(null != creatures[i] && creatures[i].getAttr((byte) 31) > 0 && creatures[i].sprite.kind == spriteId)
			{
				return true;
			}
		}
		return false;
	}

	/**
	* 存档的整数块，即玩家的属性
	*/
	public int[] readIntArray(byte index)
	{
		return player.getAttrArray(index);
	}

	public void writeIntArray(byte index, int[] val)
	{
		player.setAttrArray(index, val);
	}

	/**
	* 世界的一帧：玩家输入、生物行为与动画、移动、镜头、消息
	*/
	private void update()
	{
		// tick counts world frames only; it does not advance while paused or on other screens.
		tick++;
		int keys = Gesture.gestureFlags;
		// The first set bit wins: 1 gives 90, 2 gives 270, 4 gives 180, 8 gives 0, none gives -1.
		// Flags of 5 (bits 1 and 4) give 90.
		int angle = (keys & 1) != 0 ? 90 : (keys & 2) != 0 ? 270 : (keys & 4) != 0 ? 180 : (keys & 8) != 0 ? 0 : -1;
		if(angle >= 0)
		{
			// The player's brain never acts; its target just keeps Creature.update walking this way.
			player.controller.targetX = player.getAttr((byte) 25) + GameUtils.cos256(angle) / 8;
			// The y term is subtracted because screen y grows downward while the angle is measured
			// with y upward.
			player.controller.targetY = player.getAttr((byte) 26) - GameUtils.sin256(angle) / 8;
			player.setAimAngle(angle, player.controller.stance);
		}
		else if(player.getAttr((byte) 12) == 1)
		{
			player.setAttr((byte) 12, 0);
			player.setAttr((byte) 9, 0);
		}
		// Every creature moves before battle runs, so hits are tested at this frame's positions.
		for(int i = 0; i < creatures.length; i++)
		{
			if(null != creatures[i])
			{
				creatures[i].update();
				move(creatures[i]);
			}
		}
		battle();
		for(int i = 0; i < creatures.length; i++)
		{
			Creature c = creatures[i];
			if(null == c)
			{
				continue;
			}
			// Timed items count down while they are held.
			Trigger[] held = c.items;
			for(int j = 0; null != held && j < held.length; j++)
			{
				if(held[j].kind == 12)
				{
					c.triggerItem(held[j].id);
				}
			}
			// State 5: the death pose has played. A respawn item brings the creature back after a
			// pause (state 15); otherwise an enemy leaves the world, giving its rewards and what it
			// still carries once, and the player's defeat ends the game.
			if(c.getAttr((byte) 12) == 5)
			{
				Trigger revive = null;
				// If a creature holds several revive items (kind 14), the last one found is used.
				for(int j = 0; null != c.items && j < c.items.length; j++)
				{
					if(c.items[j].kind == 14)
					{
						revive = c.items[j];
					}
				}
				if(null != revive)
				{
					c.triggerItem(revive.id);
					c.removeItemById(revive.id, 1);
					c.setAttr((byte) 12, 15);
					// Attribute 24 gets 20, the length of the pause before the creature returns.
					c.setAttr((byte) 24, 20);
				}
				else if(c == player)
				{
					state = 0;
					showUi("/Bin/ui_main.bin");
					showAlert(strings[209][1]);
					// Returning skips this frame's camera and message updates; state is now 0, so
					// update will not run again.
					return;
				}
				else
				{
					kill(c);
					// The slot is cleared after kill has paid out, and every other loop skips null
					// slots.
					creatures[i] = null;
				}
			}
		}
		map.updateFocus();
		messageLog.updateMessages();
		stats.setText(status());
	}

	/**
	* 玩家的状态行：等级、生命、魔法、攻击、防御、经验、金钱
	*/
	private static String status()
	{
		// Attribute 31 over 2 is shown as hp over max, and 32 over 3 as mana over max. With level
		// 3 and hp 40 of 50, the line starts "Lv3", then label 122, then "40/50".
		return "Lv" + player.getAttr((byte) 23) + " " + strings[122][1] + player.getAttr((byte) 31) + "/" + player.getAttr((byte) 2)
			+ " " + strings[123][1] + player.getAttr((byte) 32) + "/" + player.getAttr((byte) 3)
			+ " ATK+" + player.getAttr((byte) 14) + " DEF" + player.getAttr((byte) 7)
			+ " EXP" + player.getAttr((byte) 0) + " G" + player.getAttr((byte) 13);
	}

	/**
	* 玩家开始攻击（攻击姿势，朝向不变）
	*/
	private static void attack()
	{
		// An attack starts only while the player is alive and the pose (attribute 18 mod 17) is 0
		// or 1. The action is direction times 17 plus pose 4, so direction 3 gives 55; thrust is
		// zeroed so the player stands still.
		if(player.getAttr((byte) 31) > 0 && player.getAttr((byte) 18) % 17 < 2)
		{
			player.selectAction(player.getAttr((byte) 4) * 17 + 4);
			player.setAttr((byte) 12, 3);
			player.setAttr((byte) 9, 0);
		}
	}

	/**
	* 攻击框在出现的那一帧碰到对方的身体即为命中；玩家与敌人互相攻击
	*/
	private void battle()
	{
		for(int i = 0; i < creatures.length; i++)
		{
			Creature a = creatures[i];
			// An attacker counts only while alive, on the first tick of its current frame, in a
			// pose from 4 to 10, and with the third value of its attack box above 1. That way one
			// swing frame hits once, not on every tick it is shown.
			if(null == a || a.getAttr((byte) 31) <= 0 || a.sprite.frameTicks != 0 || a.sprite.getActionCode() % 17 < 4
				|| a.sprite.getActionCode() % 17 > 10 || a.sprite.getAttackBox()[2] <= 1)
			{
				continue;
			}
			for(int j = 0; j < creatures.length; j++)
			{
				Creature d = creatures[j];
				// Exactly one of the pair must be the player, so enemies never hit each other. One
				// attack frame can hit several enemies.
				if(null != d && d != a && (a == player) != (d == player) && d.getAttr((byte) 31) > 0 && d.collidesWith(a))
				{
					hit(a, d);
				}
			}
		}
	}

	/**
	* 一次命中：命中率（属性6），伤害由Formulas.damageRoll按攻击力、防御（属性7）与等级差算出，
	* 从生命（属性31）扣除，并飘出数字；玩家被击中时镜头抖动、手机振动
	*/
	public void hit(Creature a, Creature d)
	{
		int[] cam = map.focus.getDrawPosition();
		int x = d.getAttr((byte) 25) - cam[0];
		int y = d.getAttr((byte) 26) - d.getAttr((byte) 1) - cam[1];
		// Attribute 6 is the hit chance in percent: at 100 every hit lands and at 0 every hit
		// misses, as the tests rely on.
		if(GameUtils.randomInt(100) >= a.getAttr((byte) 6))
		{
			messageLog.addText(strings[204][1], 0xffffff, 3, x - 10, y, x - 10, y - 16, 12);
			combo = 0;
			return;
		}
		int damage = Formulas.damageRoll(power(a), d.getAttr((byte) 7), a.getAttr((byte) 23) - d.getAttr((byte) 23));
		// Hp is not clamped here and can drop below zero; the death checks in update only look for
		// it being at or below zero.
		d.setAttr((byte) 31, d.getAttr((byte) 31) - damage);
		if(d == player)
		{
			combo = 0;
			map.focus.startShake();
			if(vibrate)
			{
				XConnection.setVibrate(200);
			}
			// Hits on the player show red and reset the combo.
			messageLog.addText("" + damage, 0xff4040, 0, x, y, x, y - 24, 15);
			return;
		}
		combo++;
		// From the second hit in a row the number flies with the combo icon.
		messageLog.addText("" + damage, 0xffffff, combo > 1 ? 2 : 0, x, y, x + 8, y - 24, 15);
	}

	/**
	* 攻击力：玩家由等级公式得出（受天赋加成），敌人由属性8得出；再加装备的攻击（属性14）
	*/
	public static int power(Creature a)
	{
		// Attribute 19 at 0 selects the level formula. Otherwise, with attribute 8 at 200 and
		// equipment attack (attribute 14) at 5, power is 200 / 20 + 5 = 15.
		return (a.getAttr((byte) 19) == 0 ? Formulas.attackPower(a.getAttr((byte) 23)) / 4 : a.getAttr((byte) 8) / 20) + a.getAttr((byte) 14);
	}

	/**
	* 敌人离开世界：经验（属性0，满Formulas.experienceNeeded升级）、金钱（属性13，敌人的属性5即
	* Formulas.rewardGold）与敌人携带的物品归玩家
	*/
	private void kill(Creature d)
	{
		messageLog.showMessage(d.name + strings[205][1]);
		// The player gains half the experience a creature of the enemy's level would need.
		int exp = Formulas.experienceNeeded(d.getAttr((byte) 23)) / 2;
		player.setAttr((byte) 0, player.getAttr((byte) 0) + exp);
		player.setAttr((byte) 13, player.getAttr((byte) 13) + d.getAttr((byte) 5));
		messageLog.showMessage(strings[206][1] + exp + " " + strings[207][1] + d.getAttr((byte) 5));
		// A loop, not an if, so a large gain can raise several levels. Each pass takes the current
		// level's need, adds a level and a talent point, and refreshes the slots.
		while(player.getAttr((byte) 0) >= Formulas.experienceNeeded(player.getAttr((byte) 23)))
		{
			player.setAttr((byte) 0, player.getAttr((byte) 0) - Formulas.experienceNeeded(player.getAttr((byte) 23)));
			player.setAttr((byte) 23, player.getAttr((byte) 23) + 1);
			player.refreshSlots();
			Talent.remainingPoints++;
			messageLog.showMessage(strings[208][1]);
		}
		for(int i = 0; null != d.items && i < d.items.length; i++)
		{
			player.addItem(d.items[i], 0);
		}
		// Tasks are told after the loot is added, so gathering tasks count what was just picked
		// up.
		taskEvents(d, -1);
	}

	/**
	* 物品界面：网格列出玩家的物品，标签为物品编号
	*/
	private void showItems()
	{
		TileGrid grid = (TileGrid) root.findChild("grid");
		grid.clearCells();
		grid.setStep(grid.byteAttrs[8]);
		// Only as many items are listed as the grid has cell labels.
		for(int i = 0; null != player.items && i < player.items.length && i < grid.cellLabels.length; i++)
		{
			grid.addCell("" + player.items[i].id, player.items[i].message, null, null, -1);
		}
	}

	/**
	* 使用或装备一件物品：消耗品用掉一个，装备重算属性；说明框显示物品、结果与状态
	* @param id 物品编号
	*/
	public void useItem(int id)
	{
		Trigger item = Creature.findItem(player.items, id);
		if(null == item)
		{
			return;
		}
		// lastMessage is cleared, so the info line shows only what this use produced.
		messageLog.lastMessage = "";
		if(player.useItem(id, true) > 0)
		{
			// A used item of kind 6 to 8 loses one from its stack and clears slot 5; any other
			// successful use refreshes the player's slots.
			if(item.kind >= 6 && item.kind <= 8)
			{
				player.removeItemById((short) id, 1);
				player.slots[5] = -1;
			}
			else
			{
				player.refreshSlots();
			}
		}
		root.findChild("info").setText(item.message + " x" + item.counter + "," + item.title + "," + messageLog.lastMessage + "," + status());
		showItems();
	}

	/**
	* 按推力与角度移动生物；地图边界与阻挡层挡住它，敌人则结束这一步
	*/
	private static void move(Creature c)
	{
		int thrust = c.getAttr((byte) 9);
		if(thrust == 0)
		{
			return;
		}
		// The angle (attribute 10) and thrust give the step: trig value times thrust plus 128,
		// shifted right by 8, divides by 256 with rounding. A value of 181 with thrust 4 gives
		// (724 + 128) >> 8 = 3 pixels.
		int x = c.getAttr((byte) 25) + ((GameUtils.cos256(c.getAttr((byte) 10)) * thrust + 128) >> 8);
		int y = c.getAttr((byte) 26) - ((GameUtils.sin256(c.getAttr((byte) 10)) * thrust + 128) >> 8);
		short[] foot = c.sprite.getHitBox();
		// The new point must lie inside the map, and the foot box placed there must not touch a
		// blocked area. A blocked enemy moves its brain to the next step; a blocked player just
		// stays put.
		if(x < 0 || y < 0 || x >= map.pixelWidth || y >= map.pixelHeight || Creature.isAreaBlocked(map, x + foot[0], y + foot[1], foot[2], foot[3]))
		{
			if(c != player)
			{
				c.controller.advanceStep();
			}
			return;
		}
		c.setAttr((byte) 25, x);
		c.setAttr((byte) 26, y);
	}

	/**
	* 绘制地图、生物（按纵坐标排序）、地图顶层与飘字
	*/
	private void paintWorld(Graphics g)
	{
		int[] cam = map.focus.getDrawPosition();
		map.paint(g, GROUND, 0, 0, false);
		int[][] order = new int[creatures.length][2];
		for(int i = 0; i < order.length; i++)
		{
			// Empty slots sort with Integer.MIN_VALUE, so they sit apart from the real rows and
			// are skipped when drawing.
			order[i][0] = null == creatures[i] ? Integer.MIN_VALUE : creatures[i].getAttr((byte) 26);
			order[i][1] = i;
		}
		GameUtils.sortRows(order, 0, 0);
		for(int i = 0; i < order.length; i++)
		{
			if(null != creatures[order[i][1]])
			{
				// Creatures are drawn in the sorted order, so one lower on the screen is drawn
				// over one above it.
				creatures[order[i][1]].draw(g, -cam[0], -cam[1], 0);
			}
		}
		map.paint(g, TOP, 0, 0, false);
		messageLog.renderTexts(g);
	}

	/**
	* 帧循环
	*/
	public void run()
	{
		while(running)
		{
			synchronized(this)
			{
				// update runs under the lock; load runs outside it, so paint can still show the
				// progress bar while loading.
				if(state == 3)
				{
					update();
				}
			}
			if(state == 1)
			{
				load();
			}
			repaint();
			try
			{
				// The 50 ms sleep caps the loop at about 20 frames a second. An interrupt is
				// ignored, and the loop ends only when running goes false.
				Thread.sleep(50);
			}
			catch(InterruptedException e)
			{
			}
		}
	}

	protected synchronized void paint(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		// States 2 and 3 draw the world beneath root: the paused menu or the world's own layout.
		if(state >= 2)
		{
			paintWorld(g);
		}
		root.paint(g, 0, 0);
	}

	protected synchronized void keyPressed(int k)
	{
		Gesture.pressKey(k);
		onKey();
	}

	protected synchronized void keyRepeated(int k)
	{
		Gesture.holdKey(k);
		onKey();
	}

	protected synchronized void keyReleased(int k)
	{
		// A release only updates the flags; it runs no command.
		Gesture.releaseKey(k);
	}

	/**
	* 提示或输入屏幕盖住画布时，按键的松开没有到这里，所以画布回来时清掉按住的键
	*/
	protected void showNotify()
	{
		// A key released while an alert or input screen covered the canvas never reaches
		// keyReleased, so held directions are cleared here.
		Gesture.gestureFlags = 0;
	}

	/**
	* 把按键掩码交给界面，再刷新选中状态
	*/
	private void onKey()
	{
		// In the world the right soft key goes to the message bar's form, which opens the menu; fire attacks.
		if(state == 3)
		{
			// In the world only bit 64 goes to the layout; bit 16 starts an attack. Direction bits
			// stay in gestureFlags for update to read.
			if((Gesture.gestureFlags & 64) != 0)
			{
				root.onKey(64);
			}
			else if((Gesture.gestureFlags & 16) != 0)
			{
				attack();
			}
		}
		else
		{
			root.onKey(Gesture.gestureFlags);
			root.onBlur();
		}
	}

	/**
	* 当前的表单：单个表单，或分页列表的当前页
	*/
	private Squad form()
	{
		// Any root that is neither a PageList nor a Squad throws ClassCastException here.
		return root instanceof PageList ? ((PageList) root).currentItem() : (Squad) root;
	}

	protected synchronized void pointerDragged(int x, int y)
	{
		if(state == 3)
		{
			// In the world a drag adds gesture samples; elsewhere it is passed to the form as a
			// press.
			Gesture.addSample(x, y);
		}
		else
		{
			form().onPress(x, y);
			root.onBlur();
		}
	}

	protected synchronized void pointerReleased(int x, int y)
	{
		if(state == 3)
		{
			// A swipe walks until the finger lifts; a tap on the bottom-right corner opens the menu.
			Gesture.gestureFlags = 0;
			form().onTouch(x, y);
		}
		else
		{
			// Outside the world, the touch is shifted by the form's position (intAttrs[0] and [1])
			// before the form gets it; in the world it is passed unshifted.
			form().onTouch(x - form().intAttrs[0], y - form().intAttrs[1]);
			root.onBlur();
		}
	}
}
