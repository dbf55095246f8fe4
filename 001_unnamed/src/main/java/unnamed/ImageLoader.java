package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Loads the images that a layout file names; without one, DisplayProvider uses Image.createImage.
 */
public interface ImageLoader
{
	/**
	 * Returns the image for a path that a layout file names.
	 */
	public Image load(String path);
}
