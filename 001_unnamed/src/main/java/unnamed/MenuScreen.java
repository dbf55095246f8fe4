/*
 * A one-line text entry widget: a transparent TextItem draws the text, a caret blinks after it in
 * state 1, and attachListener hands editing to a TextInputScreen on the MIDlet's display. The
 * position, size, alignment and text setters update both this item and the label so the two stay
 * in step.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
* 键盘字符输入框
*/
public final class MenuScreen extends MenuItem
{
	public TextItem label;
	public int labelWidth;
	/**
	* 计数器，用于实现输入光标闪烁
	*/
	public int blinkTick = 0;

	public Game app;

	/**
	* 上一个游戏画面
	*/
	public Displayable previousScreen;

	public MenuScreen(
			String name,
			String text,	//注释提示
			int x,	//横坐标
			int y,	//纵坐标
			int w,	//宽度
			int h	//高度
	)
	{
		texts[1] =name;
		texts[3] = text;
		// The text's pixel width places the caret just after the text; setText recomputes it.
		labelWidth = font.stringWidth(texts[3]);
		label = new TextItem(text, x, y, w, h);
		label.setTransparent(true);		//标签背景为空
		intAttrs[0] = x;
		intAttrs[1] = y;
		intAttrs[2] = w;
		intAttrs[3] = h;
		super.selectable = true;
		kind = "E";
	}

	public final void setX(int x)
	{
		intAttrs[0] = x;
		label.setX(intAttrs[0]);
	}
	
	public final void setY(int y)
	{
		intAttrs[1] = y;
		label.setY(y);
	}
	
	public final void setWidth(int width)
	{
		intAttrs[2] = width;
		label.setWidth(width);
	}
	
	public final void setHeight(int height)
	{
		intAttrs[3] = height;
		label.setHeight(height);
	}

	public final void setHAlign(int h)
	{
		super.setHAlign(h);
		label.setHAlign(h);
	}

	public final void setVAlign(int v)
	{
		super.setVAlign(v);
		label.setVAlign(v);
	}

	/**
	* 附着监听器
	* @param l 自身的监听器
	*/
	public final void attachListener(Listener l)
	{
		// getInstance returns the existing provider, so app only matters if none was created yet.
		this.listener = l;
		setState(2);
		
		//设置文本输入屏幕
		if(null != DisplayProvider.getInstance(app).midlet)
		{
		previousScreen=Display.getDisplay(DisplayProvider.getInstance(app).midlet).getCurrent();
		// The current screen is stored in previousScreen before the input screen replaces it;
		// without a midlet nothing is switched.
		Display.getDisplay(DisplayProvider.getInstance(app).midlet).setCurrent(new TextInputScreen(this, texts[3]));
		}
	}

	public final void setText(String s)
	{
		super.setText(s);
		texts[3] = s;
		labelWidth = font.stringWidth(texts[3]);
		label.setText(s);
	}

	public final void onFire()
	{
		listener.notifyStep(2);
		select();
	}

	public final void paint(Graphics g, int x, int y)
	{
		// The counter advances on every paint, hidden or not; the caret shows while the count
		// modulo 24 is 13 to 23, 11 frames in 24.
		blinkTick ++;
		if(hidden)
			{
				return;
			}
		//背景
		super.paintItem(g, x, y);
		switch(byteAttrs[9])
		{
			case 1:
				g.setColor(intAttrs[5]);
				if(blinkTick % 24 > 12)		//闪烁
				{
					g.drawLine(
						intAttrs[0] + x  + labelWidth + byteAttrs[3],
						intAttrs[1] + y  + (intAttrs[3] - byteAttrs[2]) / 2,
						intAttrs[0] + x  + labelWidth + byteAttrs[3],
						intAttrs[1] + y  + (intAttrs[3] - byteAttrs[2]) / 2 + byteAttrs[2]);
				}
				break;
			default:
				break;
		}
		//前景文字
		label.setForeColor(intAttrs[8]);
		label.paint(g, x, y);
		super.paintBorder(g, x, y);
	}
}
