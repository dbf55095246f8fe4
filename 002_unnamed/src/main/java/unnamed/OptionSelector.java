/*
 * A drop-down choice: a comma-terminated list in the text becomes one button child per entry, and
 * the box shows the child at props[12]. While its focus state is 2, all children are painted as an
 * open list beside or below the box. The geometry and text-alignment setters pass through to every
 * child, and itemSpacing stays free on the right for the arrow. Selecting sends the chosen entry's
 * text to game and hands control back to the owning listener.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class OptionSelector extends Widget implements Listener {
	public ItemPanel parentScreen;
	public Game game;
	/**
	 * Reserved width on the right of the box, three times props[3], where the arrow triangle is
	 * drawn; children are that much narrower than the box.
	 */
	public int itemSpacing = 3 * props[3];

	public OptionSelector(ItemPanel panel, String opts, int pX, int pY, int width, int height) {
		parentScreen = panel;
		strings[1] = opts;
		values[0] = pX;
		values[1] = pY;
		values[2] = width;
		values[3] = height;
		selected = true;
		kind = "C";
		// Builds the two default entries through the overridden setText.
		setText("\u662f,\u5426,");
	}

	public final void setX(int x) {
		values[0] = x;
		Widget[] items = this.children;
		for (int i = 0; i < props[13]; i++) {
			items[i].setX(x);
		}
	}

	public final void setY(int y) {
		values[1] = y;
		Widget[] items = this.children;
		for (int i = 0; i < props[13]; i++) {
			items[i].setY(y);
		}
	}

	public final void setWidth(int width) {
		values[2] = width;
		Widget[] items = this.children;
		for (int i = 0; i < props[13]; i++) {
			items[i].setWidth(width - itemSpacing);
		}
	}

	public final void setHeight(int height) {
		values[3] = height;
		Widget[] items = this.children;
		for (int i = 0; i < props[13]; i++) {
			items[i].setHeight(height);
		}
	}

	public final void setText(String text) {
		resetItems();
		super.setText(text);
		strings[3] = text;
		int offset = 0;
		// Only text followed by a comma becomes an entry: "A,B," gives A and B, while "A,B" gives
		// only A.
		for (int pos = 0; pos < text.length(); pos++) {
			if (text.charAt(pos) == ',') {
				addItem(text.substring(offset, pos));
				offset = pos + 1;
			}
		}
	}

	public final void setTextHAlign(int align) {
		super.setTextHAlign(align);
		Widget[] items = this.children;
		for (int i = 0; i < props[13]; i++) {
			items[i].setTextHAlign(props[WIDGET_PROP_TEXT_ALIGN_H]);
		}
	}

	public final void setTextVAlign(int align) {
		super.setTextVAlign(align);
		Widget[] items = this.children;
		for (int i = 0; i < props[13]; i++) {
			items[i].setTextVAlign(align);
		}
	}

	private void resetItems() {
		// The item count and the selectable count go back to zero; the next addItem replaces the
		// old children array.
		props[13] = 0;
		props[11] = 0;
	}

	private boolean addItem(String label) {
		// Refuses once the count reaches size, printing a notice and returning false.
		if (props[13] > size - 1) {
			System.out.println("Item index too big.");
			return false;
		}
		// The array grows by exactly one per entry, and the existing children are copied across.
		if (props[13] == 0) {
			children = new Widget[props[13] + 1];
		} else {
			Widget[] tempItems = new Widget[props[13] + 1];
			System.arraycopy(children, 0, tempItems, 0, props[13]);
			children = new Widget[props[13] + 1];
			System.arraycopy(tempItems, 0, children, 0, props[13]);
		}
		children[props[13]] = new ButtonItem(label, values[0], values[1], values[2] - itemSpacing, values[3]);
		children[props[13]].bordered = bordered;
		children[props[13]].setTransparent(false);
		children[props[13]].setText(label);
		children[props[13]].setTextHAlign(props[WIDGET_PROP_TEXT_ALIGN_H]);
		children[props[13]].setTextColor(values[8]);
		children[props[13]].setBackColor(values[4]);
		children[props[13]].setSelectedColor(values[5]);
		children[props[13]].setBorderColor(values[4]);
		children[props[13]].setHighlightColor(values[8]);
		// Selectable children get consecutive indexes in props[10], counted by props[11].
		if (children[props[13]].selected) {
			++props[11];
			children[props[13]].props[10] = (byte)(props[11] - 1);
		}
		++props[13];
		return true;
	}

	public final void onAttach(Listener next) {
		owner = next;
		// State 2 is the open state, in which paint shows the whole list.
		setState(2);
	}

	public final void setMode(int index) {
		focus();
	}

	public final void onSelect() {
		children[props[12]].focus();
		// The chosen entry's text is appended to strings[2] before it goes to game, and control
		// then returns to the owner in mode 2.
		game.setOption(strings[2] + children[props[12]].strings[2]);
		owner.setMode(2);
		focus();
	}

	public final void paint(Graphics g, int originX, int originY) {
		Widget tmp = null;
		super.paint(g, originX, originY);
		if (hidden) {
			return;
		}
		super.paintImages(g, originX, originY);
		if (props[13] < 1) {
			// Adds a blank entry when the list is empty, so children[props[12]] exists for the
			// lines below.
			addItem("");
		}
		tmp = children[props[12]];
		tmp.setState(props[WIDGET_PROP_FOCUS_STATE]);
		tmp.setTransparent(isTransparent());
		tmp.paint(g, originX, originY);
		switch (props[WIDGET_PROP_FOCUS_STATE]) {
			case 2:
				tmp.setTransparent(this.isTransparent());
				tmp.paint(g, originX, originY);
				for (int i = 0; i < props[13]; i++) {
					tmp = children[i];
					tmp.setTransparent(false);
					int offsetY, offsetX = originX;
					// With x 0 the list opens to the right of the box; otherwise it starts one row
					// below. If the rows would pass parentScreen's height, the list shifts up:
					// with non-zero x, y 100, rows of 20, three entries and a parent 150 high, 100
					// + 4*20 > 150, so the rows land at originY - 59, - 39 and - 19.
					if (values[0] == 0) {
						offsetX = originX + values[2];
						if (values[1] + (props[13] + 1) * values[3] > parentScreen.values[3]) {
							offsetY = originY + i * values[3] + 1 - (props[13] - 1) * values[3];
						} else {
							offsetY = originY + i * values[3] + 1;
						}
					} else if (values[1] + (props[13] + 1) * values[3] > parentScreen.values[3]) {
						offsetY = originY + (i + 1) * values[3] + 1 - (props[13] + 1) * values[3];
					} else {
						offsetY = originY + (i + 1) * values[3] + 1;
					}
					tmp.paint(g, offsetX, offsetY);
				}
		}
		super.paintBorder(g, originX, originY);
		g.setColor(values[6]);
		// The arrow triangle sits inside the itemSpacing strip and is drawn only for bordered
		// boxes, in colour values[6].
		if (bordered) {
			g.fillTriangle(values[0] + originX + values[2] - itemSpacing + props[3] / 2, values[1] + originY + props[3] + props[3] / 2, values[0] + originX + values[2] - props[3] / 2, values[1] + originY + props[3] + props[3] / 2, values[0] + originX + values[2] - itemSpacing / 2, values[1] + originY + 2 * props[3] + props[3] / 2);
		}
	}
}
