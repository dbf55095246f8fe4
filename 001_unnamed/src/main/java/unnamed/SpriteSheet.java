/*
 * Registry of named images, each with a list of source rectangles, kept in parallel arrays of
 * fixed capacity that the first addEntry allocates. A load adds an entry with addEntry, then
 * setImage and addFrame fill the entry just added, since both work on currentIndex - 1. drawFrame
 * later copies one rectangle to the screen with an optional transform. releaseUnused frees the
 * slots named in unusedNames so addEntry can reuse them, and clear drops everything.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet {
  public boolean showBounds = false;
  public Image[] images;
  public int capacity = 128;
  public int currentIndex = 0;
  public String[] names;
  public byte[][][] frames;
  public int frameIndex;
  public String label = "";
  public String[] unusedNames;

  public SpriteSheet(final String label) {
    this.label = label;
  }

  public int indexOf(final String name) {
    try {
      int result = 0;
      if (null == names)
        return -1;

      for (result = 0; result < names.length; result++) {
        if (null == names[result])
          continue;
        if (names[result].equals(name))
          return result;
      }

      return -1;
    } catch (Exception e) {
      e.printStackTrace();
      return 0;
    }
  }

  /**
   * Takes the first slot with a null name, reusing released ones; if all capacity slots are taken
   * the loop leaves currentIndex 0 and slot 0 is overwritten. frameIndex is rewound so addFrame
   * fills the new entry from its first frame.
   */
  public void addEntry(final String name, final int frameCount) {
    if (null == names) {
      names = new String[capacity];
      images = new Image[capacity];
      frames = new byte[capacity][][];
    }

    currentIndex = 0;

    for (int i = 0; i < capacity; i++) {
      if (null == names[i]) {
        currentIndex = i;
        break;
      }
    }

    names[currentIndex] = name;
    frames[currentIndex] = new byte[frameCount][5];
    currentIndex++;
    frameIndex = 0;
  }

  /**
   * Splits the image into cells row by row, dropping partial cells at the right and bottom edges:
   * a 100 x 50 image with 32 x 32 cells gives 3 frames. The preceding addEntry must have allowed
   * that many frames.
   */
  public void addImageGrid(final Image image, final int cellWidth, final int cellHeight) {
    setImage(image);

    final int imageWidth = image.getWidth();
    final int imageHeight = image.getHeight();

    for (int i = 0; i < imageHeight / cellHeight; i++) {
      for (int j = 0; j < imageWidth / cellWidth; j++) {
        addFrame((short) (j * cellWidth), (short) (i * cellHeight), (short) cellWidth, (short) cellHeight);
      }
    }
  }

  public void addFrame(final short x, final short y, final short width, final short height) {
    // values are stored shifted by -128 so they fit in a byte
    frames[currentIndex - 1][frameIndex][0] = (byte) (currentIndex - 1);
    // Example: x = 200 is stored as (byte) 72 and drawFrame adds 128 back to get 200, which works
    // for values 0 to 255. Slot 0 holds the entry's own index without the shift.
    frames[currentIndex - 1][frameIndex][1] = (byte) (x - 128);
    frames[currentIndex - 1][frameIndex][2] = (byte) (y - 128);
    frames[currentIndex - 1][frameIndex][3] = (byte) (width - 128);
    frames[currentIndex - 1][frameIndex][4] = (byte) (height - 128);
    frameIndex++;
  }

  public void setImage(final Image image) {
    images[currentIndex - 1] = image;
  }

  /**
   * Returns null for an index past the end of the image array.
   */
  public Image getImage(final int index) {
    return index < images.length ? images[index] : null;
  }

  /**
   * Frees name and image for each listed name still present, leaving the rectangles until addEntry
   * reuses the slot; null list entries are names a later load took off the list. The list is
   * consumed either way.
   */
  public void releaseUnused() {
    if (null == unusedNames)
      return;

    for (int i = 0; i < unusedNames.length; i++) {
      int index;
      if (null == unusedNames[i])
        continue;
      if ((index = indexOf(unusedNames[i])) >= 0) {
          names[index] = null;
          images[index] = null;
      }
    }

    unusedNames = null;
  }

  public void clear() {
    names = null;
    images = null;
    frames = null;
    currentIndex = 0;
    frameIndex = 0;
    unusedNames = null;

    System.gc();
    Thread.yield();
  }

  /**
   * Skips parts lying wholly left of or above the screen, or starting more than one cell past its
   * right or bottom edge; these checks use the stored width and height.
   */
  public void drawFrame(final Graphics g, final int imageIndex, final int frameIndex, int x, int y, final int flags) {
    try {
      if (imageIndex < 0 || imageIndex >= images.length || x + frames[imageIndex][frameIndex][3] + 128 < 0 || x > Game.SCREEN_WIDTH + Tiles.cellSize
          || y + frames[imageIndex][frameIndex][4] + 128 < 0 || y > Game.SCREEN_HEIGHT + Tiles.cellSideSize)
        return;

      final int clipX = g.getClipX();
      final int clipY = g.getClipY();
      final int clipWidth = g.getClipWidth();
      final int clipHeight = g.getClipHeight();

      if (flags > 0) {
        // MIDP transform values above 3 rotate by 90 or 270 degrees, so the clip swaps width and
        // height to match the rotated region. Anchor 20 is TOP | LEFT.
        if (flags > 3) {
          g.setClip(x, y, frames[imageIndex][frameIndex][4] + 128, frames[imageIndex][frameIndex][3] + 128);
        } else {
          g.setClip(x, y, frames[imageIndex][frameIndex][3] + 128, frames[imageIndex][frameIndex][4] + 128);
        }
        
        g.drawRegion(images[imageIndex], frames[imageIndex][frameIndex][1] + 128, frames[imageIndex][frameIndex][2] + 128, frames[imageIndex][frameIndex][3] + 128,
            frames[imageIndex][frameIndex][4] + 128, flags, x, y, 20);
      } else {
        g.setClip(x, y, frames[imageIndex][frameIndex][3] + 128, frames[imageIndex][frameIndex][4] + 128);
        // Without a transform the whole image is drawn shifted so the rectangle's corner lands on
        // x, y, and the clip set above hides the rest.
        g.drawImage(images[imageIndex], x - (frames[imageIndex][frameIndex][1] + 128), y - (frames[imageIndex][frameIndex][2] + 128), 20);
      }

      // Restores the caller's clip so later drawing is not limited to this part.
      g.setClip(clipX, clipY, clipWidth, clipHeight);

      if (showBounds) {
        g.setColor(16711935);
        g.drawRect(x, y, images[imageIndex].getWidth(), images[imageIndex].getHeight());
      }
    } catch (Exception e) {
      System.out.println(label + e.toString());
      e.printStackTrace();
    }
  }
}
