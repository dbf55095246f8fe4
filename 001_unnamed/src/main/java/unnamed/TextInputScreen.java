/*
 * Shows a numeric text box of at most 12 characters, seeded with a value and handling its own
 * confirm and cancel commands. On confirm the entered string goes to the owner's setText.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class TextInputScreen extends TextBox implements CommandListener {

	private Command okCommand, cancelCommand;

	public MenuScreen owner;

	public TextInputScreen(final MenuScreen owner, final String initialVal) {
		super("", initialVal, 12, TextField.NUMERIC);

		this.owner = owner;

		okCommand = new Command("确认", Command.OK, 0);
		cancelCommand = new Command("取消", Command.CANCEL, 1);

		addCommand(okCommand);
		addCommand(cancelCommand);
		setCommandListener(this);
	}

	public final void commandAction(final Command cmd, final Displayable screen) {
		if (cmd.equals(okCommand)) {
			owner.setText(getString());
		}

		// This runs for both commands, so cancel also shows the owner's previous screen and calls
		// its onFire.
		Display.getDisplay(DisplayProvider
				.getInstance(owner.app).midlet)
				.setCurrent(owner.previousScreen);
		owner.onFire();
	}
}
