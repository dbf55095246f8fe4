/*
 * Draws short-lived on-screen feedback: numbers and icons that move between two points over a set
 * number of frames, a scrolling coloured label, and a list of timed messages whose rows expire on
 * their own. Each effect is a text in texts paired, at the same index, with an int array in
 * effects holding colour, mode, start x/y, end x/y, duration and progress. update advances
 * progress and drops expired pairs, and paint draws what remains. Glyph images are static and
 * shared, and the constructor loads them through loadImages. update is meant to run before paint
 * each frame, since it also resizes and repositions messageList.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FloatingTextPanel {
	public static Image[] animFrames;
	public static Image[] digitFont;
	/**
	 * Ten digit glyphs, indexed by the digit's value; drawFontText uses them for variant 1.
	 */
	public static Image[] redFont;
	/**
	 * Ten digit glyphs for variant 2, indexed like redFont.
	 */
	public static Image[] goldFont;
	/**
	 * Sixteen glyphs: indexes 0 to 9 are digits, and 10 to 15 are the characters / + - H P S, as
	 * drawFontText maps them.
	 */
	public static Image[] symbolFont;
	public static Image comboIcon;
	public static Image missIcon;
	public Vector texts;
	public Vector effects;
	/**
	 * Text of the latest showLabel call; a repeat of the same text is ignored until update clears
	 * this when the message list empties.
	 */
	public String lastText = "";
	public Vector pending;
	public ItemList messageList;
	/**
	 * Top of the message list's area at construction; together with rowHeight it fixes the bottom
	 * edge that the list grows upward from.
	 */
	public int originY = 0;
	public int rowHeight = 0;
	/**
	 * Countdown per list item, indexed like the items in messageList; holds at most 32.
	 */
	public int[] itemTimers = new int[32];

	public FloatingTextPanel(Widget owner) {
		messageList = (ItemList) owner;
		originY = messageList.values[1];
		rowHeight = messageList.values[3];
		texts = new Vector();
		effects = new Vector();
		pending = new Vector();
		loadImages();
	}

	private void loadImages() {
		// Images are fetched only while Game.isInitialized() returns false; otherwise the static
		// arrays keep whatever they already hold.
		if (Game.isInitialized()) {
			return;
		}
		digitFont = decodeImages(loadFrames(Game.strings[162], Game.getInstance().digitCount, Game.strings[163]));
		symbolFont = decodeImages(loadFrames(Game.strings[164], 16, Game.strings[165]));
		animFrames = decodeImages(loadFrames(Game.strings[156], 14, Game.strings[170]));
		redFont = decodeImages(loadFrames(Game.strings[166], 10, Game.strings[167]));
		goldFont = decodeImages(loadFrames(Game.strings[168], 10, Game.strings[169]));
		comboIcon = GameUtil.loadImage("/Bin/combo.png");
		missIcon = GameUtil.loadImage("/Bin/miss.png");
	}

	private static byte[][] loadFrames(String path, int count, String nameTemplate) {
		String[] names = new String[count];
		// Each name is the template, then the index, then a common suffix, so names numbered 0 to
		// count-1 are requested from path.
		for (int idx = 0; idx < count; idx++) {
			names[idx] = nameTemplate + idx + Game.strings[161];
		}
		return GameUtil.loadNamedResources(path, names);
	}

	private static Image[] decodeImages(byte[][] encoded) {
		Image[] images = new Image[encoded.length];
		for (int idx = 0; idx < images.length; idx++) {
			// Each byte array is decoded whole as one encoded image, and the results keep the
			// input order.
			images[idx] = Image.createImage(encoded[idx], 0, encoded[idx].length);
		}
		return images;
	}

	public final void addEffect(String text, int color, int mode, int startX, int startY, int endX, int endY, int duration) {
		texts.addElement(text);
		// Progress, the last slot, starts at 0; update removes the pair once progress reaches
		// duration, so duration is the lifetime in update calls.
		effects.addElement(new int[] { color, mode, startX, startY, endX, endY, duration, 0 });
	}

	public final void showLabel(String text) {
		if (!lastText.equals(text)) {
			texts.addElement(text);
			int offset = 0;
			// Offset sums widths (plus 20 gap) of all texts but the new last one, so a new label
			// starts right of earlier ones.
			for (int i = 0; i < texts.size() - 1; i++) {
				offset += Widget.font.stringWidth((String) texts.elementAt(i)) + 20;
			}
			// Mode 5, colour 0xFF0000, 60 frames: the label scrolls at height originY from the
			// list's right edge plus offset to x = -width, where its right edge reaches 0.
			effects.addElement(new int[] { 16711680, 5, messageList.values[0] + messageList.values[2] + offset, originY, -Widget.font.stringWidth(text), originY, 60, 0 });
			lastText = text;
		}
	}

	public final void placeItem(Widget item, int duration) {
		messageList.addItem(item);
		// The new item's timer goes one slot below the updated item count, keeping itemTimers
		// aligned with the list order; an index past 31 does not fit the array.
		itemTimers[messageList.props[13] - 1] = duration;
	}

	public final void clearPending() {
		pending.removeAllElements();
	}

	public final void update() {
		// The list is shown only while it has items; emptying it also clears lastText, so the same
		// label can be shown again.
		if (messageList.props[13] > 0) {
			messageList.hidden = false;
		} else {
			messageList.hidden = true;
			lastText = "";
		}
		for (int i = 0; i < messageList.props[13]; i++) {
			itemTimers[i]--;
			if (itemTimers[i] <= 0) {
				// Later timers shift down one place to match removeItem(i), and i steps back so
				// the item that moved into slot i is checked in this pass.
				for (int j = i; j < messageList.props[13] - 1; j++)
					itemTimers[j] = itemTimers[j + 1];
				messageList.removeItem(i);
				i--;
			}
		}
		// Height is rows times (spacing + props[3]), and y keeps the bottom at originY +
		// rowHeight: originY 200, rowHeight 20 and 3 rows of 15 give height 45 and y 175.
		messageList.setHeight(messageList.props[13] * (messageList.props[Widget.WIDGET_PROP_FONT_SPACE] + messageList.props[3]));
		messageList.setY(originY + rowHeight - messageList.getHeight());
		int[][] activeEffects = new int[effects.size()][8];
		int remaining = effects.size();
		for (int i = 0; i < remaining; i++) {
			activeEffects[i] = (int[]) effects.elementAt(i);
			activeEffects[i][7]++;
			// Increment progress
			if (activeEffects[i][7] >= activeEffects[i][6]) {
				texts.removeElementAt(i); // Remove expired effect
				effects.removeElementAt(i);
				i--;
				remaining--;
			}
		}
	}

	public final void paint(Graphics g) {
		int[][] activeEffects = new int[effects.size()][8];
		int remaining = effects.size();
		for (int i = 0; i < remaining; i++) {
			activeEffects[i] = (int[]) effects.elementAt(i);
			g.setColor(activeEffects[i][0]);
			// Modes 0 and 2 to 5 move x linearly as start + (end - start) * progress / duration,
			// so 10 to 50 over 20 frames is 20 at progress 5; modes 0 and 6 ease y through
			// easeTowards instead.
			switch (activeEffects[i][1]) {
				case 1:
					// Mode 1 stays at the end point and switches fonts every two frames: progress
					// % 4 of 0 or 1 gives variant 1, and 2 or 3 gives variant 2.
					drawText(g, (String) texts.elementAt(i), activeEffects[i][4], activeEffects[i][5], 1 + activeEffects[i][7] % 4 / 2);
					break;
				case 0:
					drawText(g, (String) texts.elementAt(i), activeEffects[i][2] + (activeEffects[i][4] - activeEffects[i][2]) * activeEffects[i][7] / activeEffects[i][6], easeTowards(activeEffects[i][3], activeEffects[i][5], activeEffects[i][7]), 1);
					break;
				case 2:
					// The variant follows progress for the first frames (0, then 1, then 2 from
					// then on), and the combo icon goes 8 pixels right of the last glyph's x, at
					// the midway y.
					int baseX = drawText(g, (String) texts.elementAt(i), activeEffects[i][2] + (activeEffects[i][4] - activeEffects[i][2]) * activeEffects[i][7] / activeEffects[i][6], activeEffects[i][3] + (activeEffects[i][5] - activeEffects[i][3]) * activeEffects[i][7] / activeEffects[i][6], activeEffects[i][7] < 3 ? activeEffects[i][7] : 2);
					g.drawImage(comboIcon, baseX + 8, (activeEffects[i][3] + activeEffects[i][5]) / 2, 20);
					break;
				case 3:
					g.setColor(activeEffects[i][0]);
					g.drawString((String) texts.elementAt(i), activeEffects[i][2] + (activeEffects[i][4] - activeEffects[i][2]) * activeEffects[i][7] / activeEffects[i][6], activeEffects[i][3] + (activeEffects[i][5] - activeEffects[i][3]) * activeEffects[i][7] / activeEffects[i][6], 0);
					break;
				case 4:
					g.drawImage(missIcon, activeEffects[i][2] + (activeEffects[i][4] - activeEffects[i][2]) * activeEffects[i][7] / activeEffects[i][6], activeEffects[i][3] + (activeEffects[i][5] - activeEffects[i][3]) * activeEffects[i][7] / activeEffects[i][6], 17);
					break;
				case 5:
					// The scrolling label is not drawn while the game is paused, though update
					// still advances and expires it.
					if (!Game.getInstance().paused) {
						drawColoredText(g, (String) texts.elementAt(i), activeEffects[i][2] + (activeEffects[i][4] - activeEffects[i][2]) * activeEffects[i][7] / activeEffects[i][6], activeEffects[i][3] + (activeEffects[i][5] - activeEffects[i][3]) * activeEffects[i][7] / activeEffects[i][6], activeEffects[i][0]);
					}
					break;
				case 6:
					drawText(g, (String) texts.elementAt(i), activeEffects[i][2] + (activeEffects[i][4] - activeEffects[i][2]) * activeEffects[i][7] / activeEffects[i][6], easeTowards(activeEffects[i][3], activeEffects[i][5], activeEffects[i][7]), 0);
					break;
			}
		}
	}

	private static void drawColoredText(Graphics g, String text, int startX, int startY, int baseColor) {
		int column = 0;
		int offsetX = 0;
		int highlightLen = 0;
		for (int i = 0; i < text.length(); i++) {
			char ch;
			if ((ch = text.charAt(i)) == '^') {
				// Color tag marker
				column = 0;
				// A '^' starts a tag: one digit for how many following characters take the colour,
				// then six hex digits for the colour. i += 7 plus the loop step passes all eight
				// tag characters. For ^2, six hex digits, then abcd, a and b use the tag colour
				// and c returns to baseColor.
				highlightLen = GameUtil.parseIntSafe(new StringBuffer().append(text.charAt(i + 1)).append("").toString());
				// Length of next colored span
				// Parse RGB hex starting after digit
				g.setColor(GameUtil.parseHexSafe(text.substring(i + 2, i + 8)));
				i += 7;
			} else {
				// Draw character
				if (++column > highlightLen) {
					// End of color run
					g.setColor(baseColor);
					column = 0;
				}
				g.drawChar(ch, startX + offsetX, startY, 20);
				// Advance by character width
				offsetX += Widget.font.charWidth(ch);
			}
		}
	}

	public final int drawText(Graphics g, String text, int startX, int startY, int variant) {
		return drawFontText(g, text, startX, startY, variant, 1);
	}

	public static int drawFontText(Graphics g, String text, int startX, int startY, int variant, int alignment) {
		int x = 0;
		int charW = 0;
		// Every glyph of a font is taken to have the width of its first image; any other variant
		// leaves charW at 0.
		switch (variant) {
			case 0:
				charW = symbolFont[0].getWidth();
				break;
			case 1:
				charW = redFont[0].getWidth();
				break;
			case 2:
				charW = goldFont[0].getWidth();
		}
		for (int i = 0; i < text.length(); i++) {
			if (alignment == 0) {
				x = startX + charW * i; // Left aligned
			} else {
				// Centred text starts half its total width left of startX: with width 8, three
				// characters and startX 100, the glyph x values are 88, 96 and 104.
				x = startX + charW * i - text.length() * charW / 2; // Centered
			}
			if (variant == 1) {
				g.drawImage(redFont[GameUtil.parseIntSafe(new StringBuffer().append("").append(text.charAt(i)).toString())], x, startY, 17);
			} else if (variant == 2) {
				g.drawImage(goldFont[GameUtil.parseIntSafe(new StringBuffer().append("").append(text.charAt(i)).toString())], x, startY, 17);
			} else {
				// Normal symbol/digit lookup
				int glyphIndex;
				// The non-digits / + - H P S map to symbol glyphs 10 to 15.
				if ((glyphIndex = GameUtil.parseIntSafe(new StringBuffer().append("").append(text.charAt(i)).toString())) == -1) {
					if (text.charAt(i) == '/') {
						glyphIndex = 10;
					} else if (text.charAt(i) == '+') {
						glyphIndex = 11;
					} else if (text.charAt(i) == '-') {
						glyphIndex = 12;
					} else if (text.charAt(i) == 'H') {
						glyphIndex = 13;
					} else if (text.charAt(i) == 'P') {
						glyphIndex = 14;
					} else if (text.charAt(i) == 'S') {
						glyphIndex = 15;
					}
				}
				// Draw selected glyph
				g.drawImage(symbolFont[glyphIndex], x, startY, 17);
			}
		}
		// Returns the x of the last glyph drawn, or 0 for empty text; mode 2 places its icon from
		// this value.
		return x;
	}

	private static int easeTowards(int from, int to, int step) {
		// Moves fast, then settles: from 100 to 40 gives 100, 70, 52 and 46 for steps 0 to 3 with
		// integer division. It reaches the target only once step*step+1 exceeds the distance.
		return to - (to - from) / (step * step + 1);
	}
}
