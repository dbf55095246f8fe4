/*
 * Draws a bar filled in proportion to a percent parsed from its text, with the border drawn on top
 * of it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Progress bar; its text is the filled percent.
 */
public final class ProgressItem extends Widget {
	public int percent = 0;

	public ProgressItem(String name, int x, int y, int w, int h) {
		strings[1] = name;
		values[0] = x;
		values[1] = y;
		values[2] = w;
		values[3] = h;
		kind = "P";
		setText("10");
	}

	public final void setText(String value) {
		try {
			percent = Integer.parseInt(value);
		} catch (Exception e) {
			// Text that is not an integer falls back to 10, the same value the constructor starts
			// with.
			percent = 10;
		}
	}

	public final void paint(Graphics g, int sx, int sy) {
		super.paint(g, sx, sy);
		if (hidden) return;
		super.paintImages(g, sx, sy);
		g.setColor(values[8]);
		// The fill is inset by half the border width props[3]; for example, width 100 and border 2
		// give (100-2+1)*50/100 = 49 pixels at 50 percent.
		g.fillRect(values[0] + sx + (props[3] >> 1), values[1] + sy + (props[3] >> 1), (values[2] - props[3] + 1) * percent / 100, values[3] - props[3] + 1);
		super.paintBorder(g, sx, sy);
	}
}
