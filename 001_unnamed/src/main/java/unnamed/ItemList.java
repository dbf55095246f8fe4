package unnamed;

import javax.microedition.lcdui.Graphics;

public class ItemList extends MenuItem{
	public int drawCount = 0;

	public byte pageSize = 0;

	/* Width of the scroll bar. */
	public int padding = byteAttrs[3];

	public int topIndex = 0, bottomIndex = 0;

	public boolean hasMore = false;

	public Game commandSink;

	public ItemList(final String name, final String text,
			final int x, final int y, final int w,
			final int h) {
		super();
		texts[1] = name;
		texts[3] = text;

		intAttrs[0] = x;
		intAttrs[1] = y;

		intAttrs[2] = w;
		intAttrs[3] = h;

		// Rows that fit in the height; setHeight also takes off two margins, so the result can
		// differ.
		pageSize = (byte) (h / (byteAttrs[2] + byteAttrs[3]));

		// As in setText, a trailing comma lets splitItems add the last entry.
		splitItems(texts[3].endsWith(",") ? texts[3] : texts[3] + ",");
		selectable = true;

		kind = "T";
	}

	/**
	 * Add an item that has already been created to the list.
	 * 
	 * @param item
	 *            Item to be added to the list.
	 * @return Whether the item was added.
	 */
	public final boolean addItem(final MenuItem item) {
		// Checks capacity, since the children array is made with exactly capacity slots.
		if (byteAttrs[13] > capacity - 1) {
			System.out.println("Item index too large.");
			return false;
		}

		children[byteAttrs[13]] = item;

		children[byteAttrs[13]].setX(intAttrs[0]
				+ byteAttrs[3] / 2);
		children[byteAttrs[13]].setY(intAttrs[1]);

		children[byteAttrs[13]]
				.setWidth(intAttrs[2]
						- 2 * byteAttrs[3]);
		children[byteAttrs[13]].setHeight(byteAttrs[2]
				+ byteAttrs[3]);

		if (children[byteAttrs[13]].selectable) {
			// Only selectable children get the next index in the selection order.
			children[byteAttrs[13]].byteAttrs[10] = byteAttrs[11]++;
		}

		byteAttrs[13]++;
		byteAttrs[7] = byteAttrs[13];

		// Once there are more items than one page, the list is bordered, which the scroll bar
		// needs.
		if (!bordered && byteAttrs[13] > pageSize) {
			bordered = true;
		}

		return true;
	}

	/**
	 * Add a new text item to the listbox.
	 * 
	 * @param text
	 *            String containing text to be added.
	 * @return Whether the item was added.
	 */
	public final boolean addText(final String text) {
		if (byteAttrs[13] > capacity - 1) {
			System.out.println("Item index too large.");
			return false;
		}

		children[byteAttrs[13]] = new TextItem(text,
				intAttrs[0] + byteAttrs[3] / 2,
				intAttrs[1],
				intAttrs[2],
				byteAttrs[2] + byteAttrs[3]);

		children[byteAttrs[13]].bordered = false;
		children[byteAttrs[13]].setTransparent(true);

		children[byteAttrs[13]].setText(text);
		children[byteAttrs[13]].setHAlign(byteAttrs[4]);

		children[byteAttrs[13]].setBorderColor(
				intAttrs[6]);
		children[byteAttrs[13]].setFocusBorderColor(
				intAttrs[7]);
		children[byteAttrs[13]].setSelectedBackColor(
				intAttrs[5]);
		children[byteAttrs[13]].setBackColor(intAttrs[4]);
		children[byteAttrs[13]].setForeColor(intAttrs[8]);

		children[byteAttrs[13]].selectable = true;

		if (children[byteAttrs[13]].selectable) {
			children[byteAttrs[13]].byteAttrs[10] = byteAttrs[11]++;
		}

		byteAttrs[13]++;
		byteAttrs[7] = byteAttrs[13];

		if (!bordered && byteAttrs[13] > pageSize) {
			bordered = true;
		}

		return true;
	}

	/**
	 * Based on a location of one of the labels, selects that item.
	 * 
	 * @param y
	 *            Location of Y to select item from.
	 */
	public final void selectAtY(final int y) {
		int cumuHeight = 0;
		// A tap below the last item keeps the selection.
		byte idx = byteAttrs[12];
		for (int v = topIndex; v < byteAttrs[11]; v++) {
			if (y > cumuHeight
					&& y < cumuHeight + children[v].intAttrs[3]) {
				idx = (byte) v;
				break;
			}
			cumuHeight += children[v].intAttrs[3];
		}

		if (idx < byteAttrs[11]) {
			byteAttrs[12] = idx;
		}
	}

	/**
	 * Set the list of items, in a comma delimited list, that should be added to
	 * the listbox.
	 * 
	 * @param text
	 *            List of items added to listbox in a comma delimited string.
	 */
	public final void setText(String text) {
		clear();

		// A trailing comma ensures splitItems adds the last entry.
		if (!text.endsWith(",")) {
			text += ",";
		}
		super.setText(text);
		texts[3] = text;
		splitItems(text);
	}

	public final void setHAlign(final int align) {
		super.setHAlign(align);

		for (int i = 0; i < byteAttrs[13]; i++) {
			children[i].setHAlign(align);
		}
	}

	public final void setVAlign(final int align) {
		super.setVAlign(align);

		for (int i = 0; i < byteAttrs[13]; i++) {
			children[i].setVAlign(align);
		}
	}

	/**
	 * Go through all of our items and build a list of textitems that ought to
	 * be added to ourself.
	 * 
	 * @param text
	 *            String of items to parse into list.
	 */
	private void splitItems(final String text) {
		clear();

		int itemBegin = 0;

		for (int i = 0; i < text.length(); i++) {
			final char c = text.charAt(i);
			if (c == ',') {
				final int itemEnd = i;
				String[] items = wrapText(text.substring(itemBegin, itemEnd),
						font, this.intAttrs[2] - 4 * byteAttrs[3] - padding);
				for (int j = 0; j < items.length; j++) {
					addText(items[j]);
				}
				itemBegin = itemEnd + 1;
			}
		}
	}

	/**
	 * Remove all of the items from the list, so that it may be loaded with new
	 * ones.
	 */
	public final void clear() {
		children = new MenuItem[capacity];
		byteAttrs[13] = 0;

		byteAttrs[11] = 0;

		bottomIndex = 0;
		topIndex = 0;
	}

	/**
	 * Updates the screen coordinates of the start of this menu list.
	 * 
	 * @param ox
	 *            X position of listbox.
	 */
	public final void setX(final int ox) {
		intAttrs[0] = ox;
		for (int i = 0; i < byteAttrs[13]; i++) {
			children[i].setX(ox);
		}
	}

	/**
	 * Updates the screen coordinates of the start of this menu list.
	 * 
	 * @param oy
	 *            Y position of listbox.
	 */
	public final void setY(final int oy) {
		intAttrs[1] = oy;
		for (int i = 0; i < byteAttrs[13]; i++) {
			children[i].setY(oy);
		}
	}

	public final void setWidth(final int width) {
		intAttrs[2] = width;
		for (int i = 0; i < byteAttrs[13]; i++) {
			children[i].setWidth(intAttrs[2]
					- 2 * byteAttrs[3]);
		}
	}

	public final void setHeight(final int height) {
		intAttrs[3] = height;
		pageSize = (byte) ((intAttrs[3] - 2 * byteAttrs[3]) / (byteAttrs[2] + byteAttrs[3]));

		for (int i = 0; i < byteAttrs[13]; i++) {
			children[i].setHeight(byteAttrs[2]
					+ byteAttrs[3]);
		}
	}

	/**
	 * The list does not reset the state of its children.
	 */
	public final void updateSelection() {
	}

	public final void attachListener(final Listener listener) {
		this.listener = listener;
		setState(2);
	}

	/*
	 * Send the list's action command, joined with the selected item's one when
	 * there is a selection.
	 */
	public final void onFire() {
		// Clamps the selection so that indexing items stays inside the list.
		if (byteAttrs[12] > byteAttrs[13] - 1) {
			byteAttrs[12] = (byte) (byteAttrs[13] - 1);
		}

		if (byteAttrs[12] >= 0) {
			commandSink
					.runCommand(texts[2]
							+ ":" + children[byteAttrs[12]].texts[2]);
		} else {
			commandSink.runCommand(texts[2]);
		}

		// listener must be set, for example by attachListener, or this throws.
		listener.notifyStep(2);

		select();
	}

	public void paint(final Graphics g, final int ox,
			final int oy) {
		// With no selectable items the selection becomes -1 and nothing is drawn.
		if (byteAttrs[12] > byteAttrs[11] - 1) {
			byteAttrs[12] = (byte) (byteAttrs[11] - 1);
		}

		if (byteAttrs[12] < 0) {
			return;
		}

		drawCount++;

		if (hidden) {
			return;
		}

		super.paintItem(g, ox, oy);

		switch (byteAttrs[9]) {
		case 1:
			g.setColor(intAttrs[7]);
			g.drawRect(ox + intAttrs[0] - 1, oy
					+ intAttrs[1] - 1, intAttrs[2] + 2,
					intAttrs[3] + 2);
			break;

		case 2:
			if (!isTransparent()) {
				g.setColor(intAttrs[5]);
				g.fillRect(ox + intAttrs[0], oy
						+ intAttrs[1], intAttrs[2],
						intAttrs[3]);
			}

			break;

		default:
			break;
		}

		/*
		 * Only do these steps if we are not transparent roots.
		 */
		if (!isTransparent()) {
			for (int i = 0; i < byteAttrs[13]; i++) {
				children[i].setTransparent(true);
			}

			// Only the current item gets a background, which marks it.
			if ((byteAttrs[13]) >= 1) {
				children[byteAttrs[12]]
						.setTransparent(false);
			}

		}

		/* Scroll so the current item stays within the visible page. */
		if (byteAttrs[12] > topIndex + pageSize - 1) {
			// Keeps the selection on the last visible row; with pageSize 5 and selection 7,
			// topIndex becomes 3.
			topIndex = byteAttrs[12] + 1 - pageSize;
		} else if (byteAttrs[12] < topIndex) {
			topIndex = byteAttrs[12];
		}

		if (topIndex < 0) {
			topIndex = 0;
		}

		bottomIndex = topIndex + pageSize;

		if (bottomIndex > byteAttrs[13]) {
			bottomIndex = byteAttrs[13];
			hasMore = true;
		} else {
			hasMore = false;
		}

		for (int i = topIndex; i < bottomIndex; i++) {
			children[i].setBackColor(intAttrs[4]);
			children[i].paint(g, ox, oy + byteAttrs[3] / 2
					+ (i - topIndex) * children[i].intAttrs[3]);
		}

		/* Scroll bar. */
		if (bordered && byteAttrs[11] > pageSize) {
			byteAttrs[13] = byteAttrs[13] < 1 ? 1
					: byteAttrs[13];

			g.setColor(intAttrs[6]);
			g.drawRect(ox + intAttrs[0]
					+ intAttrs[2] - this.padding - 1, oy
					+ intAttrs[1], padding + 1,
					intAttrs[3]);

			// Thumb position and length are in proportion to the visible range over the item
			// count.
			g.fillRect(ox + intAttrs[0]
					+ intAttrs[2] - this.padding + 1, oy
					+ intAttrs[1] + 2 + topIndex
					* (intAttrs[3] - 3)
					/ byteAttrs[13], this.padding - 2,
					(bottomIndex - topIndex)
							* (intAttrs[3] - 3)
							/ byteAttrs[13]);
		}
	}
}
