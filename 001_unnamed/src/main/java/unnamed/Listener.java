package unnamed;

/**
 * Callback of a widget to the widget that listens to it; state is the state the listener takes
 * (1 focused, 2 the listener itself).
 */
public interface Listener
{
	/**
	 * Called by the widget with the state this listener should take.
	 */
	public void notifyStep(int state);
}
