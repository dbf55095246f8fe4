package unnamed;

/**
 * Push button: one string is its caption and its command, sent to the game when it is attached.
 */
public final class ButtonItem extends ScrollLabel {
	public Game app;

	public ButtonItem(String text, int x, int y, int w, int h) {
		super(text, x, y, w, h);
		// strings[2] is also the command sent to the game when the button is selected.
		strings[1] = strings[2] = strings[3] = text;
		selected = true;
		kind = "B";
	}

	/**
	 * Attaching fires the command at once, sets the owner's mode to 2 and takes focus.
	 */
	public final void onAttach(Listener l) {
		owner = l;
		setState(2);
		onSelect();
	}

	public final void onSelect() {
		app.handleCommand(strings[2]);
		owner.setMode(2);
		focus();
	}
}
