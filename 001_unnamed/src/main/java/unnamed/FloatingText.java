/*
 * Draws two kinds of short-lived on-screen text: numeric labels that animate using digit image
 * fonts, and a short queue of status messages shown through an ItemList. The constructor records
 * the list's y and height as a baseline and loads every glyph set into static image arrays, so the
 * static drawText needs an instance to have been built first. addText queues a string with an
 * eight-int record; renderTexts, called once per frame, advances each record, draws it at an
 * interpolated position and drops it when its duration runs out. showMessage queues up to two
 * messages, and updateMessages counts their life down and resizes the list upward from the
 * baseline.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FloatingText {
    /**
     * The list that shows the messages; updateMessages rewrites its intAttrs[1] (top) and
     * intAttrs[3] (height) on every call.
     */
    public ItemList screen;
    /**
     * baseY and baseHeight are captured once, so the bottom edge baseY + baseHeight stays fixed
     * while the message list grows or shrinks.
     */
    public int baseY = 0;
    public int baseHeight = 0;

    /**
     * texts and styles are parallel: index i in each belongs to the same floating text, and
     * renderTexts removes both together.
     */
    public Vector texts;
    public Vector styles;
    /**
     * Each entry is a String[] of {message, remaining ticks as a decimal string}.
     */
    public Vector messages;
    /**
     * Holds the last queued message so that a repeat of it is ignored; updateMessages resets it to
     * "" once the queue empties.
     */
    public String lastMessage = "";

    // 图像缓存
    public static Image[] statusIcons;
    /**
     * These glyph arrays are static, so every instance and the static drawText share them, and
     * each new FloatingText reloads them.
     */
    public static Image[] numbersB;
    public static Image[] fontMedium;
    public static Image[] fontLarge;
    public static Image[] fontSmall;
    public static Image comboIcon;

    public FloatingText(MenuItem mi) {
        // The cast requires the given item to be an ItemList, otherwise it throws
        // ClassCastException.
        this.screen = (ItemList) mi;
        this.baseY = this.screen.intAttrs[1];
        this.baseHeight = this.screen.intAttrs[3];

        this.texts = new Vector();
        this.styles = new Vector();
        this.messages = new Vector();

        initImages();
    }

    private void initImages() {
        String path;

        path = Game.strings[156][1];
        int count = 14;
        String dir = Game.strings[170][1];
        // Frame names are built by loadFrameData, and count sets how many frames are loaded.
        byte[][] resources = loadFrameData(path, count, dir);
        statusIcons = createImages(resources);

        path = Game.strings[162][1];
        // Ten frames, one a digit, like the other number fonts.
        count = 10;
        dir = Game.strings[163][1];
        resources = loadFrameData(path, count, dir);
        numbersB = createImages(resources);

        path = Game.strings[164][1];
        // Eleven frames: drawText maps a character whose parse gives -1 to frame 10 of this font.
        count = 11;
        dir = Game.strings[165][1];
        resources = loadFrameData(path, count, dir);
        fontSmall = createImages(resources);

        path = Game.strings[166][1];
        count = 10;
        dir = Game.strings[167][1];
        resources = loadFrameData(path, count, dir);
        fontMedium = createImages(resources);

        path = Game.strings[168][1];
        count = 10;
        dir = Game.strings[169][1];
        resources = loadFrameData(path, count, dir);
        fontLarge = createImages(resources);

        // Drawn beside style-2 texts, just after their last glyph.
        comboIcon = GameUtils.loadImage("/Bin/combo.png");
    }

    /**
     * Builds count names, each being the suffix argument, then the index, then
     * Game.strings[161][1]; count 3 gives names ending in 0, 1 and 2. All of them are loaded with
     * prefix in one call.
     */
    private static byte[][] loadFrameData(String prefix, int count, String suffix) {
        String[] urls = new String[count];
        for (int i = 0; i < count; i++) {
            urls[i] = suffix + i + Game.strings[161][1];
        }
        return GameUtils.loadNamedBlocks(prefix, urls);
    }

    /**
     * Decodes each whole byte block into one image, so the result has one image per block, in the
     * same order.
     */
    private static Image[] createImages(byte[][] data) {
        Image[] images = new Image[data.length];
        for (int i = 0; i < images.length; i++) {
            images[i] = Image.createImage(data[i], 0, data[i].length);
        }
        return images;
    }

    /**
     * Record layout: [0] colour, [1] style, [2],[3] start x,y, [4],[5] end x,y, [6] duration in
     * frames, [7] elapsed frames, starting at 0.
     */
    public final void addText(String t, int color, int style, int x1, int y1, int x2, int y2, int duration) {
        this.texts.addElement(t);
        this.styles.addElement(new int[]{color, style, x1, y1, x2, y2, duration, 0});
    }

    /**
     * The queue holds at most two messages, and the oldest is dropped first; "25" is the starting
     * life in updateMessages ticks.
     */
    public final void showMessage(String msg) {
        if (!this.lastMessage.equals(msg)) {
            this.messages.addElement(new String[]{msg, "25"});
            if (this.messages.size() > 2) {
                this.messages.removeElementAt(0);
            }
            this.lastMessage = msg;
        }
    }

    public final void clearMessages() {
        this.messages.removeAllElements();
    }

    /**
     * Called once per tick. A stored life of 25 is shown with 24 left, and so on down to 0; the
     * next call gets -1 and removes it, so each message lasts 25 calls. After a removal, i--
     * revisits the element that shifted into that slot.
     */
    public final void updateMessages() {
        this.screen.clear();
        // The list stays hidden unless at least one message is still alive.
        this.screen.hidden = true;

        for (int i = 0; i < this.messages.size(); i++) {
            String[] entry = (String[]) this.messages.elementAt(i);
            int ttl = GameUtils.parseIntSafe(entry[1]) - 1;

            if (ttl < 0) {
                this.messages.removeElementAt(i);
                i--;
            } else {
                this.screen.hidden = false;
                this.screen.addText(entry[0]);
                entry[1] = ttl + "";
                this.messages.setElementAt(entry, i);
            }
        }

        this.screen.addText("");

        if (this.messages.size() < 1) {
            this.lastMessage = "";
        }

        // Each row is byteAttrs[2] + 2 * byteAttrs[3] tall. With 12 and 2 that is 16, so two
        // messages give height 32 and top baseY + baseHeight - 32.
        this.screen.intAttrs[1] = this.baseY + this.baseHeight - this.messages.size() * (this.screen.byteAttrs[2] + 2 * this.screen.byteAttrs[3]);
        this.screen.intAttrs[3] = this.messages.size() * (this.screen.byteAttrs[2] + 2 * this.screen.byteAttrs[3]);
    }

    /**
     * cache[i] is the same array that styles holds, so the counter increment persists between
     * frames. It is incremented before the test, so a duration of 10 is drawn on calls 1 to 9 and
     * removed on the 10th.
     */
    public final void renderTexts(Graphics g) {
        int size = this.styles.size();
        int[][] cache = new int[size][8];

        for (int i = 0; i < size; i++) {
            cache[i] = (int[]) this.styles.elementAt(i);
            cache[i][7]++;

            if (cache[i][7] < cache[i][6]) {
                g.setColor(cache[i][0]);
                // x moves linearly, x1 + (x2 - x1) * t / d; with 0 to 100 at t 5 of 10 that gives
                // 50. Style 0 eases y and uses the medium font. Style 1 stays at the end point,
                // and t % 4 / 2 alternates two frames of medium with two of large. Style 2 moves
                // on both axes, switching from medium to large after its first frame, and then
                // adds the combo icon. Styles 3 to 5 use the system font.
                switch (cache[i][1]) {
                    case 0:
                        drawText(g, (String) this.texts.elementAt(i),
                                cache[i][2] + (cache[i][4] - cache[i][2]) * cache[i][7] / cache[i][6],
                                easeValue(cache[i][3], cache[i][5], cache[i][7]), 1);
                        break;
                    case 1:
                        drawText(g, (String) this.texts.elementAt(i),
                                cache[i][4], cache[i][5],
                                1 + (cache[i][7] % 4 / 2));
                        break;
                    case 2:
                        int endX = drawText(g, (String) this.texts.elementAt(i),
                                cache[i][2] + (cache[i][4] - cache[i][2]) * cache[i][7] / cache[i][6],
                                cache[i][3] + (cache[i][5] - cache[i][3]) * cache[i][7] / cache[i][6],
                                cache[i][7] < 3 ? cache[i][7] : 2);
                        // Anchor 20 is TOP|LEFT; the icon sits 8 px right of the last glyph, at
                        // the midpoint of the start and end y.
                        g.drawImage(comboIcon, endX + 8, (cache[i][3] + cache[i][5]) / 2, 20);
                        break;
                    case 3:
                        g.setColor(cache[i][0]);
                        g.drawString((String) this.texts.elementAt(i),
                                cache[i][2] + (cache[i][4] - cache[i][2]) * cache[i][7] / cache[i][6],
                                cache[i][3] + (cache[i][5] - cache[i][3]) * cache[i][7] / cache[i][6],
                                0);
                        break;
                    case 4:
                        g.setColor(cache[i][0]);
                        g.drawString((String) this.texts.elementAt(i),
                                cache[i][2] + (cache[i][4] - cache[i][2]) * cache[i][7] / cache[i][6],
                                cache[i][3] + (cache[i][5] - cache[i][3]) * cache[i][7] / cache[i][6],
                                0);
                        break;
                    case 5:
                        g.setColor(cache[i][0]);
                        g.drawString((String) this.texts.elementAt(i),
                                cache[i][2] + (cache[i][4] - cache[i][2]) * cache[i][7] / cache[i][6],
                                cache[i][3] + (cache[i][5] - cache[i][3]) * cache[i][7] / cache[i][6],
                                0);
                        break;
                }
            } else {
                // Removes the expired entry from both vectors and steps i and size back, so the
                // next entry is not skipped.
                this.texts.removeElementAt(i);
                this.styles.removeElementAt(i);
                i--;
                size--;
            }
        }
    }

    /**
     * Centres the string on px with anchor 17 (TOP|HCENTER). Glyph i goes at px + w*i - len*w/2,
     * so 3 glyphs of width 8 at px 100 go at 88, 96 and 104. Returns the last glyph's x, or 0 for
     * an empty string. Medium and large index their frames directly by the parsed digit.
     */
    public static int drawText(Graphics g, String t, int px, int py, int style) {
        int x = 0;
        int charW = 0;

        switch (style) {
            case 0: charW = fontSmall[0].getWidth(); break;
            case 1: charW = fontMedium[0].getWidth(); break;
            case 2: charW = fontLarge[0].getWidth(); break;
        }

        for (int i = 0; i < t.length(); i++) {
            x = px + charW * i - t.length() * charW / 2;

            if (style == 1) {
                g.drawImage(fontMedium[GameUtils.parseIntSafe("" + t.charAt(i))], x, py, 17);
            } else if (style == 2) {
                g.drawImage(fontLarge[GameUtils.parseIntSafe("" + t.charAt(i))], x, py, 17);
            } else {
                int idx = GameUtils.parseIntSafe("" + t.charAt(i));
                if (idx == -1) {
                    idx = 10;
                }
                g.drawImage(fontSmall[idx], x, py, 17);
            }
        }

        return x;
    }

    /**
     * Closes the gap quickly at first using integer division: from 100 to 40, time 1 gives 70,
     * time 2 gives 52 and time 3 gives 46.
     */
    private static int easeValue(int start, int end, int time) {
        return end - (end - start) / (time * time + 1);
    }
}
