/*
 * Single-line text input widget that keeps its own copies of id, text and geometry and forwards
 * its position, size, alignment and text changes to an embedded transparent ScrollLabel, which
 * draws the text. Attaching it to a host hands the display to an EditScreen seeded with the
 * current text. Painting layers the images, then a blinking cursor, then the label, and finally
 * the border.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class EditField extends Widget
{
   public Game app;
   public ScrollLabel label;
   public int textWidth;
   public Displayable previous;
   /**
    * textWidth is cached here and in setText so paint can place the cursor just after the text
    * without measuring it every frame; geometry goes into values[0..3] as x, y, width, height.
    */
   public EditField(String id, String text, int x, int y, int width, int height) {
      strings[1] = id;
      strings[3] = text;
      textWidth = font.stringWidth(strings[3]);
      label = new ScrollLabel(text, x, y, width, height);
      label.setTransparent(true);
      values[0] = x;
      values[1] = y;
      values[2] = width;
      values[3] = height;
      selected = true;
      // set data type
      kind = "T";
   }
   public final void setX(int x) {
      values[0] = x;
      label.setX(values[0]);
   }
   public final void setY(int y) {
      values[1] = y;
      label.setY(y);
   }
   public final void setWidth(int width) {
      values[2] = width;
      label.setWidth(width);
   }
   public final void setHeight(int height) {
      values[3] = height;
      label.setHeight(height);
   }
   public final void setTextHAlign(int align) {
      super.setTextHAlign(align);
      label.setTextHAlign(align);
   }
   public final void setTextVAlign(int align) {
      super.setTextVAlign(align);
      label.setTextVAlign(align);
   }
   /**
    * Records the host so onSelect can later call its setMode. Only when the loader singleton
    * already holds a MIDlet does it save the current Game screen in previous and give the display
    * to an EditScreen editing this field's text; otherwise only the state changes.
    */
   public final void onAttach(Listener host) {
      owner = host;
      setState(2);
      if (null != UiLoader.getInstance(app).midlet) {
         previous = Game.getInstance();
         // switch to the text editing screen
         Display.getDisplay(UiLoader.getInstance(app).midlet).setCurrent(new EditScreen(this,strings[3]));
      }
   }
   public final void setText(String text) {
      super.setText(text);
      strings[3] = text;
      textWidth = font.stringWidth(strings[3]);
      label.setText(text);
   }
   public final void onSelect() {
      owner.setMode(2);
      focus();
   }
   public final void paint(Graphics g, int originX, int originY) {
      super.paint(g, originX, originY);

      if (hidden)
         return;

      super.paintImages(g, originX, originY);

      switch (props[WIDGET_PROP_FOCUS_STATE]) {
         case 1:
            // blinking cursor after the text
            g.setColor(values[5]);
            // tick % 24 > 12 holds for 13 through 23, so the cursor shows 11 ticks out of every
            // 24. It sits props[3] pixels right of the text and is centred vertically: with height
            // 20 and font space 12 it runs from y+4 to y+16.
            if (tick % 24 > 12) {
               g.drawLine(values[0]+originX+textWidth+props[3]
                         ,values[1]+originY+(values[3]-props[WIDGET_PROP_FONT_SPACE])/2
                         ,values[0]+originX+textWidth+props[3]
                         ,values[1]+originY+(values[3]-props[WIDGET_PROP_FONT_SPACE])/2+props[WIDGET_PROP_FONT_SPACE]);
            }
            break;
         default:
      }

      // Text colour is reapplied from values[8] each frame so the label follows colour changes
      // made on this widget; the border is drawn last so it stays on top.
      label.setTextColor(values[8]);
      label.paint(g, originX, originY);
      
      super.paintBorder(g, originX, originY);
   }
}
