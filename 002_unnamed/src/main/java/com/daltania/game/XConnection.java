/*
 * Runs as the MIDlet that puts a Game canvas on screen. The first startApp call creates and
 * launches a Game, and later calls only show the existing canvas again. initGame builds and
 * initializes the canvas that showGame, startNewGame and resumeGame show. The static display must
 * first be set by initGame or resetCurrent before showGame or setVibrate can use it. destroyApp
 * shuts the game down before telling the platform the MIDlet is finished.
 */
package com.daltania.game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Game;

public class XConnection extends MIDlet {

    public Game game;
    private static Display display;
	/**
	 * Static, so the count belongs to the class rather than to one MIDlet instance; startApp only
	 * tests whether it is still zero.
	 */
	public static int startCount=0;

    public void resetCurrent()
    {
        display=Display.getDisplay(this);
        display.setCurrent(game);

    }

    public static void setVibrate(int duration)
    {
        display.vibrate(duration);
    }
    public void exit()
    {

        this.destroyApp(true);

    }

    public void startApp()
    {
		// 第一次启动时创建游戏，之后只重新显示
		if(startCount==0)
		{
			new Game(this, 0).launch();
			startCount++;
		} else
		{
			showGame();
		};


    }


    public void pauseApp()
    {

    }


    public void destroyApp(boolean s)
    {

        game.shutdown();
        notifyDestroyed();


    }

    /**
     * 创建并初始化游戏画布，然后显示
     */
    public void initGame()
    {
        display=Display.getDisplay(this);
        game=new Game(this);
        game.init();

        display.setCurrent(game);
    }

    /**
     * 重新显示当前游戏画布
     */
    public void showGame()
    {

        display.setCurrent(game);

    }

    /**
     * 重新创建游戏
     */
    public void startNewGame()
    {
        initGame();

    }

    /**
     * 恢复显示游戏
     */
    public void resumeGame()
    {
        showGame();

    }

}
