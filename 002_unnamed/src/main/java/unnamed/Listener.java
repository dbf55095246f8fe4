package unnamed;

/**
 * Owner of a widget: the widget reports its new focus mode back through setMode.
 */
public interface Listener {
	/**
	 * OptionSelector passes 2 once an option has been chosen.
	 */
	public void setMode(int mode);
}
