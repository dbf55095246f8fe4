/*
 * Shows a drop-down list of options built from a comma-terminated string, one MenuOption child per
 * label. The layout setters pass position, size and alignment on to every child, keeping children
 * narrower by markerWidth so the triangle marker stays visible. paint always draws the current
 * option (byteAttrs[12]); when byteAttrs[9] is 2 it also stacks every option beside or below the
 * selector. onFire selects the current option, sends this selector's command plus that option's
 * command to commandSink, and calls listener.notifyStep(2), so commandSink and listener must be
 * set before it runs.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/*
 * Menu option component for selecting from multiple values
 */
public final class OptionSelector extends MenuItem implements Listener {

    public Squad parent;
    public Game commandSink;

    /**
     * Width kept free on the right for the triangle marker. It is computed once, after the
     * superclass constructor runs, so later changes to byteAttrs[3] do not update it.
     */
    public int markerWidth = 3 * byteAttrs[3];

    public OptionSelector(Squad parent, String title, int x, int y, int width, int height) {
        super();
        this.parent = parent;
        texts[1] = title;
        intAttrs[0] = x;
        intAttrs[1] = y;
        intAttrs[2] = width;
        intAttrs[3] = height;
        this.selectable = true;
        this.kind = "C";
        // Gives a new selector two default options, since the text holds two commas.
        setText("\u662f,\u5426,");
    }

    public final void setX(int x) {
        intAttrs[0] = x;
        for (int i = 0; i < byteAttrs[13]; i++) {
            children[i].setX(x);
        }
    }

    public final void setY(int y) {
        intAttrs[1] = y;
        for (int i = 0; i < byteAttrs[13]; i++) {
            children[i].setY(y);
        }
    }

    public final void setWidth(int width) {
        intAttrs[2] = width;
        for (int i = 0; i < byteAttrs[13]; i++) {
            // Children stay markerWidth narrower so they never cover the marker area.
            children[i].setWidth(width - markerWidth);
        }
    }

    public final void setHeight(int height) {
        intAttrs[3] = height;
        for (int i = 0; i < byteAttrs[13]; i++) {
            children[i].setHeight(height);
        }
    }

    /**
     * Only labels followed by a comma are added, so "A,B,C" gives A and B, and ",," gives two
     * empty labels. resetCounts runs first so the new list replaces the old one.
     */
    public final void setText(String text) {
        resetCounts();
        super.setText(text);
        texts[3] = text;

        int currWord = 0;
        int prevWord = 0;

        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == ',') {
                currWord = i;
                addOption(text.substring(prevWord, currWord));
                prevWord = currWord + 1;
            }
        }
    }
    public final void setHAlign(int hAlign) {
        super.setHAlign(hAlign);
        for (int i = 0; i < byteAttrs[13]; i++) {
            children[i].setHAlign(byteAttrs[4]);
        }
    }
    public final void setVAlign(int vAlign) {
        super.setVAlign(vAlign);
        for (int i = 0; i < byteAttrs[13]; i++) {
            children[i].setVAlign(vAlign);
        }
    }
    /**
     * byteAttrs[13] is the option count and byteAttrs[11] the next index handed to a selectable
     * child.
     */
    private void resetCounts() {
        byteAttrs[13] = 0;
        byteAttrs[11] = 0;
    }
    /**
     * Grows children by exactly one slot per call and keeps the existing entries. Past capacity it
     * prints a message and returns false, and setText ignores that result, so extra labels are
     * dropped.
     */
    private boolean addOption(String label) {
        if (byteAttrs[13] > capacity - 1) {
            System.out.println("Item index too big.");
            return false;
        }
        if (byteAttrs[13] == 0) {
            children = new MenuItem[byteAttrs[13] + 1];
        } else {
            MenuItem temp[] = new MenuItem[byteAttrs[13] + 1];
            System.arraycopy(children, 0, temp, 0, byteAttrs[13]);
            children = new MenuItem[byteAttrs[13] + 1];
            System.arraycopy(temp, 0, children, 0, byteAttrs[13]);
        }
        children[byteAttrs[13]] =
                new MenuOption(label,
                intAttrs[0],
                intAttrs[1],
                intAttrs[2] - markerWidth, intAttrs[3]);
        children[byteAttrs[13]].bordered = bordered;
        children[byteAttrs[13]].setTransparent(false);
        children[byteAttrs[13]].setText(label);
        children[byteAttrs[13]].setHAlign(byteAttrs[4]);
        // The option takes the selector's colours: intAttrs[6] for selection and focus,
        // intAttrs[5] for the border, intAttrs[4] for the background and intAttrs[8] for the text.
        children[byteAttrs[13]].setSelectedBackColor(intAttrs[6]);
        children[byteAttrs[13]].setFocusBorderColor(intAttrs[6]);
        children[byteAttrs[13]].setBorderColor(intAttrs[5]);
        children[byteAttrs[13]].setBackColor(intAttrs[4]);
        children[byteAttrs[13]].setForeColor(intAttrs[8]);
        if (children[byteAttrs[13]].selectable) {
            // Selectable options get consecutive indices 0, 1, 2 from byteAttrs[11].
            children[byteAttrs[13]].byteAttrs[10] = byteAttrs[11]++;
        }
        byteAttrs[13]++;
        return true;
    }
    public final void attachListener(Listener listener) {
        this.listener = listener;
        this.setState(2);
    }
    public final void notifyStep(int state) {
        select();
    }
    public final void onFire() {
        // byteAttrs[12] is the index of the current option. The command sent is this selector's
        // command followed by that option's (e.g. "vibrate" + "Yes").
        children[byteAttrs[12]].select();
        commandSink.runCommand(texts[2] + children[byteAttrs[12]].texts[2]);
        listener.notifyStep(2);
        select();
    }
    public final void paint(Graphics g, int xOff, int yOff) {
        if (hidden) {
            return;
        }
        super.paintItem(g, xOff, yOff);
        if (byteAttrs[13] < 1) {
            // Adds one empty option so that children[byteAttrs[12]] exists when the list is empty.
            addOption("");
        }
        children[byteAttrs[12]].setState(byteAttrs[9]);
        children[byteAttrs[12]].setTransparent(isTransparent());
        children[byteAttrs[12]].paint(g, xOff, yOff);
        switch (byteAttrs[9]) {
            case 2:
                children[byteAttrs[12]].setTransparent(isTransparent());
                children[byteAttrs[12]].paint(g, xOff, yOff);
                for (int i = 0; i < byteAttrs[13]; ++i) {
                    children[i].setTransparent(false);
                    int tempY = 0;
                    int tempX = xOff;
                    // At x 0 the list opens to the right and starts on the selector's row;
                    // otherwise it starts one row below. If its bottom would pass the parent's
                    // height, it is shifted up. For example, with height 20, 3 options, y 100 and
                    // parent height 150, 180 exceeds 150, so offsets 21, 41, 61 become -59, -39,
                    // -19 and the list ends on the selector's top edge.
                    if (intAttrs[0] == 0) {
                        tempX = xOff + intAttrs[2];
                        if (intAttrs[1] + (byteAttrs[13] + 1) * intAttrs[3] > parent.intAttrs[3]) {
                            tempY = yOff + i * intAttrs[3] + 1 - (byteAttrs[13] - 1) * intAttrs[3];
                        } else {
                            tempY = yOff + i * intAttrs[3] + 1;
                        }
                    } else {
                        if (intAttrs[1] + (byteAttrs[13] + 1) * intAttrs[3] > parent.intAttrs[3]) {
                            tempY = yOff + (i + 1) * intAttrs[3] + 1 - (byteAttrs[13] + 1) * intAttrs[3];
                        } else {
                            tempY = yOff + (i + 1) * intAttrs[3] + 1;
                        }
                    }
                    children[i].paint(g, tempX, tempY);
                }
                break;
        }
        super.paintBorder(g, xOff, yOff);

        g.setColor(intAttrs[6]);
        if (bordered) {
            // The down-pointing triangle spans the marker area from half a byteAttrs[3] inside
            // each edge, with its apex centred one byteAttrs[3] lower.
            g.fillTriangle(
                    intAttrs[0] + xOff + intAttrs[2] - markerWidth + byteAttrs[3] / 2, //x1
                    intAttrs[1] + yOff + byteAttrs[3] + byteAttrs[3] / 2, //y1
                    intAttrs[0] + xOff + intAttrs[2] - byteAttrs[3] / 2, //x2
                    intAttrs[1] + yOff + byteAttrs[3] + byteAttrs[3] / 2, //y2
                    intAttrs[0] + xOff + intAttrs[2] - markerWidth / 2, //x3
                    intAttrs[1] + yOff + 2 * byteAttrs[3] + byteAttrs[3] / 2); //y3

        }
    }
}
