/*
 * Checks the option, number-entry and help screens, the loading bar, and two widgets built by
 * hand. A proxy around MicroEmulator's device counts vibrations, so the tests can see whether the
 * vibration option is obeyed.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

public class ScreensTest extends GameTest
{
	/**
	 * Vibrate calls counted since the proxy was installed.
	 */
	static int vibrations;

	/** Counts the phone's vibrations by wrapping MicroEmulator's device. */
	@BeforeClass
	public static void countVibrations() throws Exception
	{
		start();
		final Device device = DeviceFactory.getDevice();
		DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[] {Device.class},
			new InvocationHandler()
			{
				public Object invoke(Object proxy, Method m, Object[] args) throws Throwable
				{
					if(m.getName().equals("vibrate"))
					{
						vibrations++;
					}
					// Every call, vibrate included, still reaches the real device.
					return m.invoke(device, args);
				}
			}));
	}

	static void toMainMenu()
	{
		synchronized(game)
		{
			game.runCommand("title");
		}
	}

	@Test
	public void vibrationSwitchedOffIsObeyed() throws Exception
	{
		toMainMenu();
		key(DOWN);
		key(DOWN);
		key(FIRE);
		assertEquals("options", game.root.texts[1]);
		// On the options screen these keys switch vibration off; the setting is stored in the
		// first byte of the settings record.
		key(FIRE);
		key(DOWN);
		key(FIRE);
		assertFalse(game.vibrate);
		assertEquals(1, game.store.readRecords()[RecordStoreHelper.typeSettings][0]);
		synchronized(game)
		{
			game.runCommand("new");
		}
		waitState(3);
		Creature goblin = Game.creatures[1];
		synchronized(game)
		{
			// Attribute 6 raised as defeat does for the player, so the goblin's hit lands.
			goblin.setAttr((byte) 6, 100);
			game.hit(goblin, Game.player);
			assertEquals(0, vibrations);
			// Vibration switched back on: the next hit counts exactly one.
			game.runCommand("vibrateYes");
			game.hit(goblin, Game.player);
			assertEquals(1, vibrations);
		}
	}

	@Test
	public void aNumberTypedReachesTheFieldAndCancelLeavesIt() throws Exception
	{
		synchronized(game)
		{
			game.runCommand("new");
		}
		waitState(3);
		// Right soft key and five DOWNs reach the sixth menu entry, the text screen.
		key(SOFT_R);
		for(int i = 0; i < 5; i++)
		{
			key(DOWN);
		}
		key(FIRE);
		assertEquals("text", game.root.texts[1]);
		MenuItem field = game.root.findChild("number");
		enter("42", "okCommand");
		assertEquals("42", field.getText());
		// Cancel drops the 7 typed, so the field keeps 42.
		enter("7", "cancelCommand");
		assertEquals("42", field.getText());
		// The button below the field sends it: the message is string 217 followed by the number.
		key(DOWN);
		key(FIRE);
		assertEquals(Game.strings[217][1] + "42", Game.messageLog.lastMessage);
	}

	/** Fires the field, types the text into the input screen and chooses OK or Cancel there. */
	static void enter(String text, String name) throws Exception
	{
		key(FIRE);
		TextInputScreen input = (TextInputScreen) current();
		input.setString(text);
		// The OK and Cancel commands are private fields, so they are read by reflection and passed
		// to commandAction as if chosen on the phone.
		java.lang.reflect.Field f = TextInputScreen.class.getDeclaredField(name);
		f.setAccessible(true);
		input.commandAction((Command) f.get(input), input);
		frames(2);
		assertSame(game, current());
	}

	@Test
	public void helpPagesTurnWithKeysOneAndThree() throws Exception
	{
		toMainMenu();
		for(int i = 0; i < 3; i++)
		{
			key(DOWN);
		}
		key(FIRE);
		PageList pages = (PageList) game.root;
		// Key '3' turns forward and wraps after three pages (0, 1, 2, 0); '1' turns back from page
		// 0 to page 2.
		assertEquals(0, pages.byteAttrs[12]);
		key('3');
		assertEquals(1, pages.byteAttrs[12]);
		key('3');
		key('3');
		assertEquals(0, pages.byteAttrs[12]);
		key('1');
		assertEquals(2, pages.byteAttrs[12]);
		key(DOWN);
		key(FIRE);
		assertEquals("main", game.root.texts[1]);
	}

	@Test
	public void theLoadingBarFillsWhileNewGameLoads() throws Exception
	{
		MenuItem bar;
		synchronized(game)
		{
			// New game returns with state 1 while loading runs on another thread, so the bar is
			// taken under the lock before the world replaces the screen.
			game.runCommand("new");
			assertEquals(1, Game.state);
			bar = game.root.findChild("bar");
		}
		waitState(3);
		assertEquals(100, ((ProgressBar) bar).percent);
	}

	@Test
	public void aPagedScreenWithNoPagesTakesFire() throws Exception
	{
		// A page list with no pages must take key 16 without throwing.
		new PageList(0, 0, 240, 320).onKey(16);
	}

	@Test
	public void aTiledImageCoversItsItemFromTheLeftEdge() throws Exception
	{
		Image tile = Image.createImage(10, 10);
		javax.microedition.lcdui.Graphics g = tile.getGraphics();
		g.setColor(0xff0000);
		g.fillRect(0, 0, 10, 10);
		Image screen = Image.createImage(40, 10);
		TextItem item = new TextItem("", 0, 0, 40, 10);
		item.setTransparent(true);
		item.setNormalImage(tile);
		item.tiled = true;
		item.paintItem(screen.getGraphics(), 0, 0);
		int[] row = new int[40];
		screen.getRGB(row, 0, 40, 0, 0, 40, 1);
		// A 10-pixel red tile on a 40-pixel item colours both column 0 and column 39, so the tiles
		// start at the left edge and reach the right; the mask drops alpha.
		assertEquals(0xff0000, row[0] & 0xffffff);
		assertEquals(0xff0000, row[39] & 0xffffff);
	}
}
