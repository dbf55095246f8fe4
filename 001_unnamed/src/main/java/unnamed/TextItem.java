/*
 * Draws a label whose text is wrapped to the item width, caching each line's pixel width. setText
 * rebuilds the lines and line count. paint draws the background, then each line lower by line
 * height plus half the margin, then the border.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class TextItem extends MenuItem {
	public String[] lines;

	public int[] lineWidths;

	public TextItem(final String text, final int x,
			final int y, final int w,
			final int h) {
		super();

		texts[1] = text;

		bordered = false;

		intAttrs[0] = x;
		intAttrs[1] = y;

		intAttrs[2] = w;
		intAttrs[3] = h;
		kind = "L";

		setText(text);
	}

	public final void setText(final String in) {
		texts[3] = in;
		lines = wrapText(texts[3], font,
				intAttrs[2]);
		lineWidths = new int[lines.length];
		byteAttrs[15] = (byte) lineWidths.length;
		for (int i = 0; i < lines.length; i++) {
			lineWidths[i] = font.stringWidth(lines[i]);
		}
	}

	public final void paint(final Graphics graphics,
			final int x, final int y) {
		if (hidden) {
			return;
		}

		super.paintItem(graphics, x, y);

		for (int i = 0; i < lineWidths.length; i++) {
			// drawText aligns by intAttrs[10], so each line's own width is set just before it is
			// drawn.
			intAttrs[10] = lineWidths[i];
			super.drawText(graphics, lines[i], x, y
					+ i
					* (byteAttrs[2] + byteAttrs[3] / 2),
					intAttrs[2],
					intAttrs[3]);
		}

		super.paintBorder(graphics, x, y);
	}

}
