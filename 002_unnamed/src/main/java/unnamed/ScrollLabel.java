/*
 * A single-line text label that either wraps its text into lines or keeps it on one line and
 * slides it left when it is wider than the label. When the wrapped lines are taller than the
 * label, they scroll upward in an endless loop. setText wraps and measures the text once and
 * resets the scroll state. Each paint call counts a frame and, after 25 frames, moves the text one
 * step. It then draws through the inherited background, text and border routines.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class ScrollLabel extends Widget {

	public ScrollLabel( String value, int sx, int sy, int w, int h){
		// strings[1] is the name that findChild compares, so this label can be looked up by its
		// initial text.
		strings[1] = value;
		bordered = false;
		values[0x00] = sx;
		values[0x01] = sy;
		values[0x02] = w;
		values[0x03] = h;
		kind = "L";
		// setText does nothing when value equals the current text, so then lines stays null,
		// wrapped stays false and paint takes the single-line branch.
		setText(value);
	}
	
	public final void setText(String value){
		if(null == value)return;
		if(null == strings[3]) return;
		if(value.equals( strings[3] )) 
			return;
		scrollX = 0;
		scrollY = 0;
		wrapped = true;
		strings[3] = value;
		// Each wrapped line is measured once here, so paint can set the text width per line
		// without measuring again.
		lines = wrapLines(strings[3], values[0x02]);
		lineWidths = new int[lines.size()];
		// props[0x0F] is the line count that drawText uses to centre the text block vertically.
		props[0x0F] = (byte) lineWidths.length;
		for(int i=0; i < lineWidths.length; i++){
			lineWidths[i] = font.stringWidth( (String) lines.elementAt(i));
		}
		// The line height is the font space plus half the padding. For example, 12 + 4/2 = 14, so
		// five lines need 70 px, and a label 60 high will scroll.
		if((lineWidths.length * (props[WIDGET_PROP_FONT_SPACE]+props[0x03]/2)) > values[0x03]){
			scrollY = 0;
			scrollWait = 0;
		}
	}
	

	public final void appendText(String str, boolean debug){
		if(null == str)return;
		if(null == strings[3]) return;
		if(str.equals( strings[3] )) 
			return;
		// The new string becomes both the current text and a new last line.
		strings[3] = str;
		lines.addElement(str);
		lineWidths = new int[lines.size()];
		// strip the color tags before measuring
		int tagIndex = str.indexOf("^");
		while(tagIndex > -1){
			str = new StringBuffer().append(str.substring(0, tagIndex)).append( str.substring(tagIndex+8) ).toString();
			tagIndex = str.indexOf("^");
		}
		// Only slot 0 receives the measured width of the tag-free text.
		lineWidths[0] = textWidth(str);
	}
	
	public Vector lines;
	public int[] lineWidths = new int[1];
	public boolean wrapped = false;
	public int scrollX = 0;
	public int scrollY = 0;
	public int scrollWait = 0;

	public final void paint(Graphics g, int sx, int sy){
		super.paint(g, sx, sy);
		if(hidden)return;
		// scrollWait counts painted frames, and no scrolling happens until it passes 25.
		scrollWait++;
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		super.paintImages(g, sx, sy);
		if(wrapped){
			// after a short delay scroll up a pixel per frame, moving the top line to the end
			if(lineWidths.length * (props[WIDGET_PROP_FONT_SPACE]+props[0x03]/2) > values[0x03] && scrollWait > 25){
				// With a line height of 14, scrollY runs 0..14. At 14 the top line has fully left
				// the view, so it moves to the end and scrollY restarts at 0.
				scrollY = (scrollY + 1) % (props[WIDGET_PROP_FONT_SPACE]+props[0x03]/2+1);
				if(scrollY == props[WIDGET_PROP_FONT_SPACE]+props[0x03]/2){
					String tmp = (String) lines.elementAt(0);
					lines.removeElementAt(0);
					lines.addElement(tmp);
					// the widths turn with their lines
					int width = lineWidths[0];
					System.arraycopy(lineWidths, 1, lineWidths, 0, lineWidths.length - 1);
					lineWidths[lineWidths.length - 1] = width;
					scrollY = 0;
				}
			}
			if(lineWidths.length > 1){
				// The clip is narrowed to the label (10 px wider) so that partly scrolled lines
				// stay inside it, and the caller's clip is restored afterwards.
				g.setClip(values[0x00]+sx, values[0x01]+sy, values[0x02]+10, values[0x03]);
				for(int i=0; i < lineWidths.length; i++){
					values[WIDGET_TEXT_WIDTH_IX] = lineWidths[i];
					// A line is drawn only when its offset lies between minus one line height and
					// the label height, which skips lines that are wholly out of view.
					if(   (lineWidths.length == 1 ? 0 : -scrollY)+sy + i*(props[WIDGET_PROP_FONT_SPACE]+props[0x03]/2) > -(props[WIDGET_PROP_FONT_SPACE]+props[0x03]/2)
					  && (lineWidths.length == 1 ? 0 : -scrollY)+sy + i*(props[WIDGET_PROP_FONT_SPACE]+props[0x03]/2) < values[0x03])
						super.drawText(g, (String)lines.elementAt(i), sx, (lineWidths.length == 1 ? 0 : -scrollY)+sy + i*(props[WIDGET_PROP_FONT_SPACE]+props[0x03]/2), values[0x02], values[0x03]);
				}
				g.setClip(clipX, clipY, clipW, clipH);
			}else if(lineWidths.length == 1){
				values[WIDGET_TEXT_WIDTH_IX] = lineWidths[0];
				super.drawText(g, (String)lines.elementAt(0), sx, sy, values[0x02], values[0x03]);
			}
		}else{	
			// text wider than the label scrolls left after a short delay
			if(scrollWait > 25 
				&& lineWidths[0] > values[0x02]){
				// The text moves 2 px per frame. For example, with width 100 and text 130, after
				// scrollX reaches -32 the end (98) is inside the label, so the text jumps back to
				// the start.
				scrollX -= 2;
				if(scrollX + lineWidths[0] < values[0x02])
					scrollX = 0;
			}
			// The text is shifted down by half the padding.
			super.drawText(g, strings[3], sx + scrollX, sy + props[0x03]/2, values[0x02], values[0x03]);
		}
		super.paintBorder(g, sx, sy);
	}
}
