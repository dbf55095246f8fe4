package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuItem
{

    /* Normal image at 0, highlighted image at 1. */
    public Image[]      images                  = new Image[2];

    public MenuItem[]   children;

    public  boolean selectable,tiled;

    public boolean      hidden;

    public String       kind;

    public int          escapeCount;

    public String       escapeColor;

    public Listener     listener;

    /* PROPERTY SETTINGS */
    public static Font  font                    = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                                                        Font.SIZE_SMALL); /*
												 * Font used to display label
												 * and other static content.
												 */

    public  boolean bordered;                   /* Border around button. */

    public short        capacity                = 72;

    /*
     * Byte attributes: 0/1 normal/highlighted image transform, 2 line height,
     * 3 margin, 4 horizontal text alignment, 5 vertical text alignment,
     * 6 image alignment, 7 copy of the child count, 8 selection step,
     * 9 state, 10 index among selectable siblings, 11 selectable child count,
     * 12 current child, 13 child count, 15 line count, 16 transparent flag.
     */
    public byte[]       byteAttrs;

    /*
     * Int properties: 0..3 x, y, width, height, 4 back color, 5 selected back
     * color, 6 border color, 7 focus border color, 8 text color, 10 text width,
     * 11/12 normal image size, 13/14 highlighted image size.
     */
    public int[]        intAttrs;

    /* Texts: 1 name, 2 action command, 3 text. */
    public String[]     texts;

    public MenuItem()
    {
        bordered = true;
        hidden = false;
        escapeCount = 0;
        escapeColor = "";

        // Default Properties
        byteAttrs = new byte[17];
        intAttrs = new int[15];
        // Line height comes from the width of a wide glyph in the shared font.
        byteAttrs[2] = ((byte) font.charWidth('一'));
        byteAttrs[3] = 4;
        // drawText multiplies by the line count to center vertically, so it must not be 0.
        byteAttrs[15] = 1; // Default will always be at least 1.
        byteAttrs[4] = 1;
        byteAttrs[5] = 1;
        byteAttrs[6] = 1;
        byteAttrs[7] = 1;
        byteAttrs[8] = 1;

        intAttrs[4] = 0x444444;
        intAttrs[6] = 0xffffff;
        intAttrs[8] = 0xffffff;
        intAttrs[9] = 0xffffff;
        intAttrs[5] = 0x999999;//selected

        texts = new String[4];
        texts[2] = "cmd";

        texts[3] = "";
    }

    public void onKey(final int keys)
    {
    }

    public void onBlur()
    {
    }

    public void paint(final Graphics g, final int ox, final int oy)
    {
    }

    public final void setNormalImage(final Image normalImage)
    {
        this.images[0] = normalImage;
        if (null != this.images[0]) { this.intAttrs[11] = this.images[0].getWidth();
        this.intAttrs[12] = this.images[0].getHeight(); }
    }

    public final void setSelectedImage(final Image selectedImage)
    {
        this.images[1] = selectedImage;
        if (null != this.images[1]) { this.intAttrs[13] = this.images[1].getWidth();
        this.intAttrs[14] = this.images[1].getHeight(); }
    }

    public final void setTransparent(final boolean on)
    {
        this.byteAttrs[16] = (byte) (on ? 1 : 0);
    }

    public final void setForeColor(final int foreColor)
    {
        intAttrs[8] = foreColor;

        // Children get the same color; the children array must hold at least byteAttrs[13] entries.
        for (int i = 0; i < byteAttrs[13]; i++)
        {
            children[i].setForeColor(intAttrs[8]);
        }
    }

    public final void setBackColor(final int backColor)
    {
        intAttrs[4] = backColor;
    }

    public final void setBorderColor(final int borderColor)
    {
        intAttrs[6] = borderColor;

        for (int i = 0; i < byteAttrs[13]; i++)
        {
            children[i].setBorderColor(intAttrs[6]);
        }
    }

    public final void setState(final int mode)
    {
        byteAttrs[9] = (byte) mode;
    }

    public final void setFocusBorderColor(final int focBorder)
    {
        intAttrs[7] = focBorder;
    }

    public final void setSelectedBackColor(final int sBacColor)
    {
        intAttrs[5] = sBacColor;
    }

    public void setX(final int x) { intAttrs[0] = x; }

    public void setY(final int y) { intAttrs[1] = y; }

    public void setWidth(final int width) { intAttrs[2] = width; }

    public void setHeight(final int height) { intAttrs[3] = height; }

    /**
     * Label is the action command
     *
     * @param label
     */
    public final void setLabel(final String label)
    {
        texts[2] = label;
    }

    public void setText(final String text)
    {
        texts[3] = text;
        intAttrs[10] = font.stringWidth(text);
    }

    /**
     * Get the text currently in the item.
     *
     * @return
     */
    public final String getText()
    {
        return texts[3];
    }

    /**
     * The value passed should be 0 (left), 1 (center) or 2 (right).
     *
     * @param hAlign
     */
    public void setHAlign(final int hAlign)
    {
        byteAttrs[4] = (byte) hAlign;
    }

    /**
     * The value passed should be 0 (top), 1 (middle) or 2 (bottom).
     *
     * @param vAlign
     */
    public void setVAlign(final int vAlign)
    {
        byteAttrs[5] = (byte) vAlign;
    }

    /**
     * The value passed should be 0 (left), 1 (center) or 2 (right).
     *
     * @param imgAlign
     */
    public final void setImageAlign(final int imgAlign)
    {
        byteAttrs[6] = (byte) imgAlign;
    }

    /**
     * Set the index of this item among its selectable siblings.
     *
     * @param index
     */
    public final void setIndex(final int index)
    {
        this.byteAttrs[10] = (byte) index;
    }

    public final void setListener(final Listener listener)
    {
        this.listener = listener;
        // State 2 is the state that ItemList.paint fills with the selected back color.
        setState(2);
    }

    /**
     * Put this item back into the focused state.
     */
    public final void select()
    {
        this.byteAttrs[9] = 1;
    }

    public void attachListener(final Listener listener)
    {

    }

    /**
     * Set the rotation mode for the image the player sees when it is
     * unhighlighted.
     *
     * @param mode
     */
    public final void setNormalImageMode(final int mode)
    {
        byteAttrs[0] = (byte) mode;
    }

    /**
     * Set the rotation mode for the image the player sees when it is hilighted.
     *
     * @param mode
     */
    public final void setSelectedImageMode(final int mode)
    {
        byteAttrs[1] = (byte) mode;
    }

    /**
     * Find the child item whose name matches the given one.
     *
     * @param hint
     * @return
     */
    public final MenuItem findChild(final String hint)
    {
        MenuItem result = null;

        for (int i = 0; i < byteAttrs[13]; i++)
        {
            // Each child needs a name in texts[1] or this throws. Returns null when no child
            // matches.
            if (children[i].texts[1].equals(hint))
            {
                result = children[i];
                break;
            }
        }

        return result;
    }

    /**
     * Process a keypress and move the selection or fire the item.
     *
     * @param keybits
     */
    public void handleKey(final int keybits)
    {
        switch (keybits)
        {
            case 1:     // up
            case 512:   // key 2
                if (byteAttrs[11] > 0)
                {
                    // Selection is counted among selectable children (byteAttrs[11]), not all
                    // children. A step of 0 would divide by zero when wrapping.
                    byteAttrs[12] -= byteAttrs[8];
                    if (byteAttrs[12] < 0)
                    {
                        /* Moved before the first item, wrap to the last row. */
                        byteAttrs[12] += byteAttrs[8] * ((byteAttrs[11] + byteAttrs[8] - 1) / byteAttrs[8]);
                        /*
                         * If the last row is short and the wrap lands past the
                         * last item, back it up one row.
                         */
                        if (byteAttrs[12] > byteAttrs[11] - 1)
                        {
                            byteAttrs[12] -= byteAttrs[8];
                        }
                    }
                }
                break;
            case 2:     // down
            case 32768: // key 8
                if (byteAttrs[11] > 0)
                {
                    byteAttrs[12] += byteAttrs[8];
                    if (byteAttrs[12] >= byteAttrs[11])
                    {
                        /* Moved past the last item, wrap to the first row. */
                        byteAttrs[12] -= byteAttrs[8] * ((byteAttrs[11] + byteAttrs[8] - 1) / byteAttrs[8]);
                        /* If the wrap lands before the first item, move it forward one row. */
                        if (byteAttrs[12] < 0)
                        {
                            byteAttrs[12] += byteAttrs[8];
                        }
                    }
                }
                break;
            case 4:     // left
            case 2048:  // key 4
                if (byteAttrs[11] > 0)
                {
                    byteAttrs[12]--;
                    if (byteAttrs[12] < 0)
                    {
                        /* First item was selected, wrap to the end. */
                        byteAttrs[12] = (byte) (byteAttrs[11] - 1);
                    }
                }
                break;
            case 8:     // right
            case 8192:  // key 6
                if (byteAttrs[11] > 0)
                {
                    byteAttrs[12]++;
                    if (byteAttrs[12] > byteAttrs[11] - 1)
                    {
                        /* Last item was already selected, wrap to index 0. */
                        byteAttrs[12] = 0;
                    }
                }
                break;
            case 16:    // fire
            case 4096:  // key 5
                onFire();
                break;
            default:
                break;
        }
    }

    public final void setStep(final int step)
    {
        byteAttrs[8] = (byte) step;
    }

    public void onFire()
    {
    }

    /**
     * Reset the selected item list entry on this item and any child
     * selectable items.
     */
    public void updateSelection()
    {
        for (int i = 0; i < byteAttrs[13]; i++)
        {
            if (children[i].selectable)
            {
                // Only the child whose selectable index equals the current one is focused; the
                // rest go back to normal.
                if (children[i].byteAttrs[10] == byteAttrs[12])
                {
                    children[i].setState(1);
                } else
                {
                    children[i].setState(0);
                }
            }
        }
    }

    public final int findIndex(final int currentItem)
    {
        int result = -1;
        for (int i = 0; i < byteAttrs[13]; i++)
        {
            if (children[i].selectable && children[i].byteAttrs[10] == currentItem)
            {
                result = i;
                break;
            }
        }

        return result;
    }

    /**
     * Get whether the background of this Item will be transparent.
     *
     * @return
     */
    public final boolean isTransparent()
    {
        if (this.byteAttrs[16] == 1) { return true; }
        return false;
    }

    /**
     * Draw item background and image.
     *
     * @param graphics
     * @param x
     * @param y
     */
    public final void paintItem(final Graphics graphics, final int x, final int y)
    {
        graphics.setFont(font);

        if (byteAttrs[9] == 0)
        {
            if (!isTransparent())
            {
                graphics.setColor(intAttrs[4]);
                graphics.fillRect(x + intAttrs[0], y + intAttrs[1], intAttrs[2],
                        intAttrs[3]);
            }

            /* Items image drawn. */
            if (null != images[0]) { if (tiled)
            {
                final int iw = images[0].getWidth();
                final int ih = images[0].getHeight();

                // get current clipping
                final int xClip = graphics.getClipX();
                final int yClip = graphics.getClipY();
                final int cw = graphics.getClipWidth();
                final int ch = graphics.getClipHeight();

                graphics.setClip(x + intAttrs[0], y + intAttrs[1], intAttrs[2],
                        intAttrs[3]);
                // Enough tiles to cover the area, rounded up; the clip trims the last row and
                // column. The earlier clip is restored after. The offsets undo drawImage's
                // alignment (0 left, 1 centre, 2 right), so the first tile starts at the corner.
                for (int y2 = 0; y2 < (intAttrs[3] + ih - 1) / ih; y2++) { for (int x2 = 0; x2 < (intAttrs[2]
                        + iw - 1) / iw; x2++)
                {
                    this.drawImage(graphics, images[0],
                            intAttrs[11], intAttrs[12],
                            x + x2 * iw - byteAttrs[6] * (intAttrs[2] - iw) / 2, y + y2 * ih - (intAttrs[3] - ih) / 2,
                            intAttrs[2], intAttrs[3],
                            byteAttrs[0]);
                }
                }
                graphics.setClip(xClip, yClip, cw, ch);
            } else
            {
                this.drawImage(graphics, images[0], intAttrs[11],
                        intAttrs[12], x, y, intAttrs[2],
                        intAttrs[3], byteAttrs[0]);

            }
            }
        } else
        {
            if (!isTransparent())
            {
                graphics.setColor(intAttrs[5]);
                graphics.fillRect(x + intAttrs[0], y + intAttrs[1], intAttrs[2],
                        intAttrs[3]);
            }

            /* Items image drawn. */
            if (null != images[1]) { if (tiled)
            {
                final int iw = images[1].getWidth();
                final int ih = images[1].getHeight();

                // get current clipping
                final int xClip = graphics.getClipX();
                final int yClip = graphics.getClipY();
                final int cw = graphics.getClipWidth();
                final int ch = graphics.getClipHeight();

                graphics.setClip(x + intAttrs[0], y + intAttrs[1], intAttrs[2],
                        intAttrs[3]);
                for (int y2 = 0; y2 < (intAttrs[3] + ih - 1) / ih; y2++) { for (int x2 = 0; x2 < (intAttrs[2]
                        + iw - 1) / iw; x2++)
                {
                    drawImage(graphics, images[1], intAttrs[13],
                            intAttrs[14], x + x2 * iw - byteAttrs[6] * (intAttrs[2] - iw) / 2,
                            y + y2 * ih - (intAttrs[3] - ih) / 2, intAttrs[2],
                            intAttrs[3], byteAttrs[1]);
                }
                }
                graphics.setClip(xClip, yClip, cw, ch);
            } else
            {
                drawImage(graphics, images[1], intAttrs[13],
                        intAttrs[14], x, y, intAttrs[2],
                        intAttrs[3], byteAttrs[1]);

            }
            }
        }
    }

    /**
     * Draw borders.
     *
     * @param g
     * @param ox
     * @param oy
     */
    public final void paintBorder(final Graphics g, final int ox, final int oy)
    {
        if (bordered)
        {
            g.setColor(intAttrs[6]);
            g.drawRect(ox + intAttrs[0], oy + intAttrs[1], intAttrs[2],
                    intAttrs[3]);

            /* Focused items border drawn. */
            if (byteAttrs[9] == 1)
            {
                g.setColor(intAttrs[7]);
                g.drawRect(ox + intAttrs[0] - 1, oy + intAttrs[1] - 1,
                        intAttrs[2] + 2, intAttrs[3] + 2);
            }
        }
    }

    /**
     * Given a string of text, draw it inside the supplied rectangle according
     * to the alignment properties. A '^' starts a color code: one digit giving
     * how many characters to color, then six hex digits of color.
     *
     * @param g
     * @param txt
     * @param ox
     * @param oy
     * @param width
     * @param height
     */
    public final void drawText(final Graphics g, final String txt, final int ox, final int oy, final int width,
                        final int height)
    {
        int x = 0;
        int y = 0;
        int colorCount = 0;
        int escapeCount = 0;

        if (txt.indexOf('^') > -1)
        {
            String noCodes = new String("");
            for (int i = 0; i < txt.length(); i++)
            {
                char c = txt.charAt(i);

                if (c == '^')
                {
                    // Together with the loop increment this skips the '^', the count digit and six
                    // color digits, so the text width ignores codes. A code cut short at the end
                    // of the string just stops the loop.
                    i += 7;
                } else
                {
                    noCodes += c;
                }
            }

            // Text without a '^' keeps the width stored by setText or by the caller.
            intAttrs[10] = font.stringWidth(noCodes);
        }
        g.setColor(intAttrs[8]);

        switch (byteAttrs[4])
        {
            case 0:
                x = (ox + intAttrs[0]) + (byteAttrs[3] >> 1);
                break;
            case 1:
                x = ox + intAttrs[0] + (width - intAttrs[10]) / 2;
                break;
            case 2:
                x = (ox + intAttrs[0]) + (width - intAttrs[10]);
                break;
            default:
                break;
        }

        switch (byteAttrs[5])
        {
            case 0:
                y = oy + intAttrs[1] + (byteAttrs[3] >> 1);
                break;
            case 1:
                // Centers the block of byteAttrs[15] lines of height byteAttrs[2]. With height 40, line
                // height 12 and 2 lines, the offset is (40-24)/2=8.
                y = oy + intAttrs[1] + (height - byteAttrs[2] * byteAttrs[15]) / 2;
                break;
            case 2:
                y = oy + intAttrs[1] + (height - byteAttrs[2] * byteAttrs[15])
                        - byteAttrs[3];
                break;
            default:
                break;
        }

        for (int i = 0; i < txt.length(); i++)
        {
            char c = txt.charAt(i);
            if (c == '^')
            {
                escapeCount = 0;
                // A non-digit count gives -1, so the next character already restores the text
                // color. The color field must hold all six characters or substring throws.
                colorCount = parseIntSafe((new StringBuffer()).append(txt.charAt(i + 1)).append("")
                        .toString());
                g.setColor(parseHexColor(txt.substring(i + 2, i + 8)));
                i += 7;
            } else
            {
                // Counts plain characters since the last code; after colorCount of them the text
                // color returns. With "^2ff0000abc", a and b are red and c uses intAttrs[8].
                if (++escapeCount > colorCount)
                {
                    g.setColor(intAttrs[8]);
                    escapeCount = 0;
                }
                g.drawChar(c, x, y, Graphics.LEFT | Graphics.TOP);
                x += font.charWidth(c);
            }
        }

    }

    /**
     * Take an image and draw it according to the alignment rules.
     *
     * @param g
     * @param img
     * @param iw
     * @param ih
     * @param ox
     * @param oy
     * @param width
     * @param height
     * @param rotation
     */
    public final void drawImage(final Graphics g, final Image img, final int iw, final int ih, final int ox,
                         final int oy, final int width, final int height, final int rotation)
    {
        if (img == null)
        {
            return;
        }

        int x = 0;
        int y = 0;

        /*
         * Transforms from 4 on swap width and height, so align with the
         * transformed size.
         */
        if (rotation < 4)
        {
            switch (byteAttrs[6])
            {
                case 0:
                    x = intAttrs[0] + ox;
                    y = intAttrs[1] + oy + (height - ih) / 2;
                    break;
                case 1:
                    x = intAttrs[0] + ox + (width - iw) / 2;
                    y = intAttrs[1] + oy + (height - ih) / 2;
                    break;
                case 2:
                    x = intAttrs[0] + ox + (width - iw);
                    y = intAttrs[1] + oy + (height - ih) / 2;
                    break;
                default:
                    break;
            }
        } else
        {
            switch (byteAttrs[6])
            {
                case 0:
                    x = intAttrs[0] + ox;
                    y = intAttrs[1] + oy + (height - iw) / 2;
                    break;
                case 1:
                    x = intAttrs[0] + ox + (width - ih) / 2;
                    y = intAttrs[1] + oy + (height - iw) / 2;
                    break;
                case 2:
                    x = intAttrs[0] + ox + (width - ih);
                    y = intAttrs[1] + oy + (height - iw) / 2;
                    break;
                default:
                    break;
            }
        }

        if (rotation > 0)
        {
            // The region is iw by ih of the source, so the stored sizes must match the image or
            // drawRegion throws.
            g.drawRegion(img, 0, 0, iw, ih, rotation, x, y, 0);
        } else
        {
            g.drawImage(img, x, y, 0);
        }
    }

    /**
     * Get the position in a string of text before it goes off the end of the
     * current width.
     *
     * @param txt
     * @param width
     * @return
     */
    private int wrapIndex(final String txt, final int width)
    {
        int wrapWidth = 0;
        for (int i = 0; i < txt.length(); i++)
        {
            char c = txt.charAt(i);
            if (c == '^')
            {
                // Records the open color code so wrapText can restart it on the next line. The
                // code is measured as one wide character.
                escapeCount = parseIntSafe((new StringBuffer()).append(txt.charAt(i + 1)).append("")
                        .toString());
                escapeColor = txt.substring(i + 2, i + 2 + 6);
                c = '一';
                // Together with the loop increment this skips all eight code characters.
                i += 7;
            } else
            {
                if (escapeCount > 0)
                {
                    escapeCount--;
                } else
                {
                    escapeColor = "";
                }
            }

            if (c == '\n')
            {
                // A newline ends the line after itself; wrapText drops it from the line.
                return i + 1;
            }

            wrapWidth += font.charWidth(c);
            if (wrapWidth > width)
            {
                // Returns the index of the first character that does not fit. If the first
                // character is already too wide this returns 0, which wrapText treats as the end.
                return i;
            }

        }
        // 0 means the rest fits on one line; this is also the result for an empty string.
        return 0;
    }

    /**
     * Convert a string of text to a series of strings, given the current width
     * and font properties.
     *
     * @param txt
     * @param font
     * @param width
     * @return
     */
    public final String[] wrapText(String txt, final Font font, final int width)
    {
        // At most 128 lines; a longer text makes the array index fail.
        final String[] lines = new String[128];
        int index;
        int numlines = 0;

        while (true)
        {
            index = wrapIndex(txt, width);
            if (index == 0)
            {
                lines[numlines++] = txt;
                final String[] retLines = new String[numlines];
                System.arraycopy(lines, 0, retLines, 0, numlines);
                return retLines;
            }
            final String line =
                    (txt.charAt(index - 1) == '\n') ? txt.substring(0, index - 1) : txt.substring(0,
                            index);
            lines[numlines++] = line;
            txt = txt.substring(index, txt.length());

            /* Carry an unfinished color code over to the next line. */
            if (escapeCount > 0)
            {
                // Puts the remaining count and color back in front, so the color carries over the
                // line break.
                txt =
                        (new StringBuffer()).append("^").append(escapeCount).append(escapeColor)
                                .append(txt).toString();
            }
        }
    }

    public static int parseIntSafe(final String s)
    {
        int r = 0;
        try
        {
            r = Integer.parseInt(s);
        } catch (final Exception ex)
        {
            // -1 on any bad input, so callers must not treat it as a valid count.
            r = -1;
        }
        return r;
    }

    public static int parseHexColor(final String hexCode)
    {

        int r = 0;
        try
        {
            // Invalid hex gives 0, that is black.
            r = parseIntSafe((new Integer(Integer.parseInt(hexCode.toLowerCase(), 16))).toString());
        } catch (final Exception ex)
        {
            r = 0;
        }
        return r;
    }

}
