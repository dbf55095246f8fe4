/*
 * Starts the MIDlet headless and walks the five-button main menu with DOWN. It presses FIRE on the
 * last button and checks that the frame loop and the MIDlet both stop.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MainMenuTest {
	@Test
	public void startsToMainMenuMovesFocusAndExits() throws Exception {
		Game game = Phone.start();
		assertNotNull("the game canvas is built", game);
		assertSame("the game canvas is shown", game, Phone.display().getCurrent());
		ItemPanel form = (ItemPanel) game.root;
		assertEquals("main", form.strings[1]);
		assertEquals("five buttons", 5, form.props[11]);
		assertEquals(0, form.props[12]);
		for (int i = 1; i <= 4; i++) {
			Phone.press(Phone.DOWN);
			assertEquals(i, form.props[12]);
		}
		// props[12] holds the focus index, which findChildIndex turns into a position in children.
		Widget exit = form.children[form.findChildIndex(form.props[12])];
		assertEquals("exit", exit.strings[2]);
		assertEquals(Widget.WIDGET_STATE_FOCUSED, exit.props[Widget.WIDGET_PROP_FOCUS_STATE]);
		Phone.press(Phone.FIRE);
		assertFalse("the frame loop stops", game.running);
		assertFalse("the MIDlet is gone", MIDletBridge.getCurrentMIDlet() instanceof com.daltania.game.XConnection);
	}
}
