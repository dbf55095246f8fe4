package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet {
	public Image[] frames;
	public int capacity = 64;

	public short frameCount = 0;


	public String[] names;
/**
 * indexOf(String)
 * 
 * @param name the name in text format of the sprite in question
 * @return the index within the array of the sprite located, -1 if not found
 */
	public final int indexOf(String name) {
		try {
			if (null == names)
				return -1;
			
			for (int i=0; i<names.length; i++)
				if (null != names[i] && names[i].equals(name))
					return i;
			return -1;
		} catch (Exception e) {
			e.printStackTrace();
			// Returns 0 on an exception, which reads as index 0.
			return 0;
		}
	}

// names queued for unloading
	public String[] pendingNames;
	public short partCount;

// draw clip values
	public int savedClipX = 0;
	public int savedClipY = 0;
	public int savedClipWidth = 0;
	public int savedClipHeight = 0;

// [sprite num][part number][value]
// value format:
// 0 - sprite index
// 1-4 - x,y,w,h, each stored as value - 128
	public byte[][][] frameData;

	public boolean debugDraw = false;

	public final void addSprite(String name, int parts) {

		if (null == names) {
			names = new String[capacity];
			frames = new Image[capacity];
			frameData = new byte[capacity][][];
		}

		// find the next unused slot
		frameCount = 0;
		for (short f=0; f<capacity; f++) {
			if (null == names[f]) {
				frameCount = f;
				break;
			}
		}

		names[frameCount] = name;

		// make a frameData instance
		frameData[frameCount] = new byte[parts][5];
		// The sprite just added is frameCount - 1, which addFrame and setImage write to.
		frameCount++;

		// set up at beginning of array
		partCount = 0;
	}

	public final void addGrid(Image image, int width, int height) {

		setImage(image);
		int imageWidth = image.getWidth();
		int imageHeight = image.getHeight();

		// Cuts the image into cells of width and height, row by row; leftover edge pixels are
		// dropped.
		for (int row = 0; row < imageHeight/height; row++)
			for (int col = 0; col < imageWidth/width; col++)
				addFrame((short) (col * width), (short) (row * height), (short) width, (short) height);
	}

	public final void addFrame(short x, short y, short w, short h) {
		//offsets are stored shifted by -128
		//and shifted back when accessed
		frameData[frameCount-1][partCount][0] = (byte) (frameCount-1);
		// The -128 offset lets values 0..255 fit a byte; readers add 128 back.
		frameData[frameCount-1][partCount][1] = (byte) (x - 128); //x
		frameData[frameCount-1][partCount][2] = (byte) (y - 128); //y
		frameData[frameCount-1][partCount][3] = (byte) (w - 128); //w
		frameData[frameCount-1][partCount][4] = (byte) (h - 128); //h

		partCount++;
	}

	public final void setImage(Image image) {
		frames[frameCount-1] = image;
	}

	public final Image getImage(int i) {
		if (i < frames.length)
			return frames[i];
		return null;
	}

/**
 * releasePending
 * clear only resources queued for unloading
 */
	public final void releasePending() {

		if (null == pendingNames)
			return;
		int index = 0;
		for (int i=0; i<pendingNames.length; i++) {
			index = 0;
			if (null != pendingNames[i]) {
				if ((index = indexOf(pendingNames[i])) >= 0) {
					// Frees the name and image only; the slot's frameData stays, and addSprite may
					// reuse the slot.
					names[index] = null;
					frames[index] = null;
				}
			}
		}

		pendingNames = null;
	}


/**
 * releaseAll
 */

	public final void releaseAll() {
		//allow gc
		frames = null;
		names = null;
		frameData = null;
		frameCount = 0;
		partCount = 0;
		pendingNames = null;

		System.gc();
		Thread.yield();
	}

	public final void drawFrame(Graphics g, int frameNum, int subframe, int x, int y, int flip) {
// skip frames that are off-screen
		if ((x+frameData[frameNum][subframe][3]+128 < 0)
				|| (x > Game.screenWidth+TileMap.marginX))
			return;
		if ((y+frameData[frameNum][subframe][4]+128 < 0)
				|| (y > Game.screenHeight+TileMap.marginY))
			return;

// save the clip
		savedClipX = g.getClipX();
		savedClipY = g.getClipY();
		savedClipWidth = g.getClipWidth();
		savedClipHeight = g.getClipHeight();
		if (flip > 0) {	//sprite is drawn with a transform
// if given a transformed frame, then we flip the clip infos as needed
			if (flip > 3)  //transform swaps width and height
				g.setClip(x, y,
							frameData[frameNum][subframe][4]+128,
							frameData[frameNum][subframe][3]+128);
			else
				g.setClip(x, y,
							frameData[frameNum][subframe][3]+128,
							frameData[frameNum][subframe][4]+128);

// note that the values within the game graphics must line up with the canvas flip sequences
			
			try {
			g.drawRegion(frames[frameNum],
					frameData[frameNum][subframe][1]+128,
					frameData[frameNum][subframe][2]+128,
					frameData[frameNum][subframe][3]+128,
					frameData[frameNum][subframe][4]+128,
					flip, x, y, 20);
			} catch (Exception err) {
				err.printStackTrace();
				System.out.println(subframe+"    "+names[frameNum]+",   "
						+frameData[frameNum][subframe][0]+","
						+(frameData[frameNum][subframe][1]+128)+","
						+(frameData[frameNum][subframe][2]+128)+","
						+(frameData[frameNum][subframe][3]+128)+","
						+(frameData[frameNum][subframe][4]+128)+","
						+flip+","+x+","+y);
			}

		} else {
// untransformed: draw the whole image clipped to the part
			g.setClip(x, y,
					frameData[frameNum][subframe][3]+128,
					frameData[frameNum][subframe][4]+128);
			// The whole sheet is shifted so that the part lands at x,y and the clip hides the
			// rest.
			g.drawImage(frames[frameNum],
					x - (frameData[frameNum][subframe][1]+128),
					y - (frameData[frameNum][subframe][2]+128), 20);
		}


		// Restores the caller's clip, which the setClip calls above replaced.
		g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);

// debug outline of the image dimensions
		if (debugDraw) {
			g.setColor(0xff00ff);
			g.drawRect(x, y, frames[frameNum].getWidth(), frames[frameNum].getHeight());
		}
	}
}
