package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Loads the images named by a screen layout; without one UiLoader uses Image.createImage.
 */
public interface ImageLoader {
	/**
	 * Called with the path as written in the layout.
	 */
	public Image load(String path);
}
