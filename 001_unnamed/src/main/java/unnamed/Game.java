package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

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
	* 游戏状态：0为界面，1为世界
	*/
	public static int state = 0;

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
	* 当前界面的组件根
	*/
	public MenuItem root;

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
		String[] pairs = GameUtils.loadPairs("/Bin/strings.txt");
		strings = stringTable = texts = new String[pairs.length / 2][2];
		for(int i = 0; i < strings.length; i++)
		{
			strings[i][0] = pairs[i * 2];
			strings[i][1] = pairs[i * 2 + 1];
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
		root = DisplayProvider.getInstance(this).loadUi(GameUtils.readResourceBytes(path));
		root.onBlur();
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
	}

	/**
	* 帧循环
	*/
	public void run()
	{
		while(running)
		{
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
		if(root != null)
		{
			root.onKey(Gesture.gestureFlags);
			root.onBlur();
		}
	}

	protected synchronized void pointerDragged(int x, int y)
	{
		if(root instanceof Squad)
		{
			((Squad)root).onPress(x, y);
			root.onBlur();
		}
	}

	protected synchronized void pointerReleased(int x, int y)
	{
		if(root instanceof Squad)
		{
			((Squad)root).onTouch(x, y);
			root.onBlur();
		}
	}
}
