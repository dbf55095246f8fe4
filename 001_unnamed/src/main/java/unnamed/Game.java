package unnamed;

import java.io.DataInputStream;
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
	public static String[][] strings, stringTable, texts;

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
	public static Trigger[] triggers, triggerTemplates;

	/**
	* 行为模板
	*/
	public static UnitBrain[] brainTemplates;

	/**
	* 动画数据，以载入顺序为序
	*/
	public static SpriteData[] sheetData, animationSheets, spriteCache;

	/**
	* 精灵图集、地图贴图集与头像图集
	*/
	public static SpriteSheet sheet, spriteSheet, iconCache;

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
	public static Task indicator;

	/**
	* 任务表
	*/
	public static Task[] tasks;

	/**
	* 地图
	*/
	public static Tiles map;

	/**
	* 存档（玩家的属性块）
	*/
	public static Game saveData;

	/**
	* 帧计数
	*/
	public static int tick;

	/**
	* 0为上下方向各有朝向
	*/
	public static int perspective = 0;

	/**
	* 游戏状态：0为界面，2为世界暂停时的界面，3为世界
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
	* 画布宽度
	*/
	public int screenWidth;

	/**
	* 所在MIDlet
	*/
	public XConnection midlet;

	/**
	* 当前界面的组件根，世界里的界面
	*/
	public MenuItem root, hud;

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
		saveData = instance = this;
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
		String[] pairs = GameUtils.loadPairs("/Bin/strings.txt");
		strings = stringTable = texts = new String[pairs.length / 2][2];
		for(int i = 0; i < strings.length; i++)
		{
			strings[i][0] = pairs[i * 2];
			strings[i][1] = pairs[i * 2 + 1];
		}
		for(int i = 0; i < textStyles.length; i++)
		{
			textStyles[i] = strings[200 + i][1];
		}
		SCREEN_WIDTH = screenWidth = getWidth();
		SCREEN_HEIGHT = getHeight();
		DisplayProvider.getInstance(this).midlet = midlet;
		DisplayProvider.setDesignSize(SCREEN_WIDTH, SCREEN_HEIGHT);
		showUi("/Bin/ui_main.bin");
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
	* 载入世界：物品、行为、名称、地图、消息栏、生物及其动画与装备
	*/
	public void loadWorld() throws IOException
	{
		DataInputStream in = open("/Bin/items.bin");
		triggers = triggerTemplates = new Trigger[in.readShort()];
		for(int i = 0; i < triggers.length; i++)
		{
			triggers[i] = new Trigger();
			triggers[i].readFrom(in);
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
			nameTable[i] = pairs[i * 2 + 1];
		}
		SpriteData.count = 0;
		sheetData = animationSheets = spriteCache = new SpriteData[32];
		sheet = new SpriteSheet("sprite");
		spriteSheet = new SpriteSheet("tile");
		iconCache = new SpriteSheet("icon");

		in = open("/Bin/map.bin");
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
		map.columns = Tiles.mapCol * Tiles.cellSize;
		map.rows = Tiles.mapRow * Tiles.cellSideSize;
		spriteSheet.addEntry(image, frames);
		spriteSheet.addImageGrid(Image.createImage(image), Tiles.cellSize, Tiles.cellSideSize);
		map.focus = new Camera(getWidth(), getHeight(), map.columns, map.rows);

		hud = loadUi("/Bin/ui_hud.bin");
		for(int i = 0; i < hud.byteAttrs[13]; i++)
		{
			if(hud.children[i].kind.equals("T"))
			{
				messageLog = new FloatingText(hud.children[i]);
			}
		}

		in = open("/Bin/units.bin");
		creatures = new Creature[in.readByte()];
		for(int i = 0; i < creatures.length; i++)
		{
			Creature c = new Creature();
			c.readFrom(in);
			c.controller.bind(c);
			if(i == 0)
			{
				player = c;
				map.focus.setTarget(c);
			}
			c.respawn(false, true);
			c.loadEquipment(triggers);
			creatures[i] = c;
		}
		map.updateFocus();
		tick = 0;
	}

	/**
	* 执行组件发出的命令：按钮的动作标签，表单的软键（名称加L或R），列表、网格与选项框的组合
	* @param cmd 命令
	*/
	public synchronized void runCommand(String cmd)
	{
		try
		{
			if(cmd.equals("exit"))
			{
				midlet.exit();
			}
			else if(cmd.equals("new"))
			{
				loadWorld();
				showWorld();
			}
			else if(cmd.equals("hudR"))
			{
				state = 2;
				showUi("/Bin/ui_menu.bin");
			}
			else if(cmd.equals("back") && state == 2)
			{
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
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	* 回到世界，显示消息栏
	*/
	private void showWorld()
	{
		state = 3;
		root = hud;
		Gesture.gestureFlags = 0;
	}

	/**
	* 世界事件（行为步骤9），交给任务
	* @param eventId 事件编号
	*/
	public void issueCommand(int eventId)
	{
		for(int i = 0; null != tasks && i < tasks.length; i++)
		{
			tasks[i].onEvent((byte) 3, eventId, null);
		}
	}

	/**
	* 弹出提示，超时后回到画布
	*/
	public static void showAlert(String msg)
	{
		Display.getDisplay(instance.midlet).setCurrent(new Alert(null, msg, null, AlertType.INFO), instance);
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
	* 写入存档
	*/
	public void save()
	{
	}

	/**
	* 世界的一帧：玩家输入、生物行为与动画、移动、镜头、消息
	*/
	private void update()
	{
		tick++;
		int keys = Gesture.gestureFlags;
		int angle = (keys & 1) != 0 ? 90 : (keys & 2) != 0 ? 270 : (keys & 4) != 0 ? 180 : (keys & 8) != 0 ? 0 : -1;
		if(angle >= 0)
		{
			// The player's brain never acts; its target just keeps Creature.update walking this way.
			player.controller.targetX = player.getAttr((byte) 25) + GameUtils.cos256(angle) / 8;
			player.controller.targetY = player.getAttr((byte) 26) - GameUtils.sin256(angle) / 8;
			player.setAimAngle(angle, player.controller.stance);
		}
		else if(player.getAttr((byte) 12) == 1)
		{
			player.setAttr((byte) 12, 0);
			player.setAttr((byte) 9, 0);
		}
		for(int i = 0; i < creatures.length; i++)
		{
			if(null != creatures[i])
			{
				creatures[i].update();
				move(creatures[i]);
			}
		}
		map.updateFocus();
		messageLog.updateMessages();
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
		int x = c.getAttr((byte) 25) + ((GameUtils.cos256(c.getAttr((byte) 10)) * thrust + 128) >> 8);
		int y = c.getAttr((byte) 26) - ((GameUtils.sin256(c.getAttr((byte) 10)) * thrust + 128) >> 8);
		short[] foot = c.sprite.getHitBox();
		if(x < 0 || y < 0 || x >= map.columns || y >= map.rows || Creature.isAreaBlocked(map, x + foot[0], y + foot[1], foot[2], foot[3]))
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
			order[i][0] = null == creatures[i] ? Integer.MIN_VALUE : creatures[i].getAttr((byte) 26);
			order[i][1] = i;
		}
		GameUtils.sortRows(order, 0, 0);
		for(int i = 0; i < order.length; i++)
		{
			if(null != creatures[order[i][1]])
			{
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
				if(state == 3)
				{
					update();
				}
			}
			repaint();
			try
			{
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
		if(state >= 2)
		{
			paintWorld(g);
		}
		if(root != null)
		{
			root.paint(g, 0, 0);
		}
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
		Gesture.releaseKey(k);
	}

	/**
	* 把按键掩码交给界面，再刷新选中状态
	*/
	private void onKey()
	{
		// In the world only the right soft key goes to the message bar's form, which opens the menu.
		if(state == 3)
		{
			if((Gesture.gestureFlags & 64) != 0)
			{
				root.onKey(64);
			}
		}
		else if(root != null)
		{
			root.onKey(Gesture.gestureFlags);
			root.onBlur();
		}
	}

	protected synchronized void pointerDragged(int x, int y)
	{
		if(state == 3)
		{
			Gesture.addSample(x, y);
		}
		else if(root instanceof Squad)
		{
			((Squad)root).onPress(x, y);
			root.onBlur();
		}
	}

	protected synchronized void pointerReleased(int x, int y)
	{
		if(state == 3)
		{
			// A swipe walks until the finger lifts; a tap on the bottom-right corner opens the menu.
			Gesture.gestureFlags = 0;
			((Squad)root).onTouch(x, y);
		}
		else if(root instanceof Squad)
		{
			((Squad)root).onTouch(x, y);
			root.onBlur();
		}
	}
}
