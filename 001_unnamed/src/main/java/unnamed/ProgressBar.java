/*
 * A bar widget whose text sets a percentage, drawn as a filled rectangle between background and
 * border.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ProgressBar extends MenuItem
{
	public int percent = 0;

	public ProgressBar(
			String name,
			int x,	//横坐标
			int y,	//纵坐标
			int w,	//宽度
			int h	//高度
	)
	{
		texts[1] =name;
		intAttrs[0] = x;
		intAttrs[1] = y;
		intAttrs[2] = w;
		intAttrs[3] = h;
		kind = "P";
		setText("10");
	}
	
	public final void setText(String s)
	{
		try
		{
			// Text that is not an integer gives 10 percent; values outside 0 to 100 are kept.
			percent = Integer.parseInt(s);
		}
		catch(Exception e)
		{
			percent = 10;
		}
	}

	public final void paint(Graphics g, int x, int y)
	{
		if(hidden)
			{
				return;
			}
		//背景
		super.paintItem(g, x, y);
		//前景框
		g.setColor(intAttrs[8]);
		// Example: width 100, byteAttrs[3] 2, percent 50 gives (100-2+1)*50/100 = 49 pixels.
		g.fillRect(intAttrs[0] + x  + (byteAttrs[3] >> 1), intAttrs[1] + y  + (byteAttrs[3] >> 1), (intAttrs[2] - byteAttrs[3] + 1) * percent / 100, intAttrs[3] - byteAttrs[3] + 1);
		super.paintBorder(g, x, y);
	}
}
