package com.daltania.game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Game;

public class XConnection extends MIDlet
{
   public Game game;
   private static Display display;
   
   /**
    * Creates and initializes the game canvas and shows it
    */
   public XConnection()  
   {
      display = Display.getDisplay(this);
      // The canvas gets this MIDlet and is initialized before being made current, so the first
      // paint sees a ready canvas.
      game = new Game(this);
      game.init();
      display.setCurrent(game);
   }
   
   /**
    * Static so game code can vibrate without a MIDlet reference; display is only set once the
    * constructor has run.
    */
   public static void setVibrate(int time)
   {
	   display.vibrate(time);
   }
   
   /**
    * Sets the display to the game canvas.
    */
   public void startApp() 
   {
      display.setCurrent(game);
   }
   
   /**
    * Empty method
    */
   public void pauseApp()
   {}
   
   public void exit()
   {
      this.destroyApp(true);
   }
   
   /**
    * Shuts down the game canvas, and then notifies the MIDP application 
    * manager that the application can be shut down
    */
   public void destroyApp(boolean unconditional) 
   {
      // The canvas is shut down before notifyDestroyed, which ends the application.
      game.shutdown();
      notifyDestroyed();
   }
}
