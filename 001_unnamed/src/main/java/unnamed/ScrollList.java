/*
 * Draws a scrolling list of child items. handleKey pages the first shown index in byteAttrs[12]
 * within the item count in byteAttrs[11]. paint draws one page of children from that index, plus a
 * proportional scrollbar when the items overflow.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollList extends ItemList {
	public ScrollList(String name, String text, int x, int y, int w, int h) {
		super(name, text, x, y, w, h);
		this.kind = "H";
	}

	/**
	 * The codes match Gesture.keyToMask bits: 1 and 512 page back, while 2, 16 and 32768 page
	 * forward. With 10 items, a page of 4 and index 8, paging forward gives 12; that passes 9, so
	 * it is undone and hasMore is set.
	 */
	public final void handleKey(int arrow_key) {
		switch (arrow_key) {
			case 1:
			case 512:
			this.byteAttrs[12] -= this.pageSize;
				if (this.byteAttrs[12] < 0) {
				this.byteAttrs[12] = 0;
				}
				if (this.byteAttrs[12] == this.byteAttrs[11] - 1) {
					this.hasMore = true;
				} else {
					this.hasMore = false;
				}
				break;
			case 2:
			case 16:
			case 32768:
				this.hasMore = false;
			this.byteAttrs[12] += this.pageSize;
				if (this.byteAttrs[12] > this.byteAttrs[11] - 1) {
				this.byteAttrs[12] -= this.pageSize;
					this.hasMore = true;
				}
				break;
			default:
				break;
		}
	}

	public final void paint(Graphics g, int x, int y) {
		this.drawCount++;
		if (this.hidden)
			return;
		super.paintItem(g, x, y);

		switch (this.byteAttrs[9]) {
			case 1:
				g.setColor(this.intAttrs[7]);
				g.drawRect(this.intAttrs[0] + x - 1, this.intAttrs[1] + y - 1, this.intAttrs[2] + 2, this.intAttrs[3] + 2);
				break;
			case 2:
				if (!this.isTransparent()) {
					g.setColor(this.intAttrs[5]);
					g.fillRect(this.intAttrs[0] + x, this.intAttrs[1] + y, this.intAttrs[2], this.intAttrs[3]);
				}
				break;
			default:
				break;
		}
		if (!this.isTransparent()) {
			for (int i = 0; i < this.byteAttrs[13]; i++) {
				this.children[i].setTransparent(true);
			}
			this.children[this.byteAttrs[12]].setTransparent(false);
		}
		for (int j = this.byteAttrs[12]; j < this.byteAttrs[12] + this.pageSize && j < this.byteAttrs[11]; j++) {
			this.children[j].setBackColor(this.intAttrs[4]);
			int itemH = this.byteAttrs[3];
			this.children[j].paint(g, x, y + itemH / 2 + (j - this.byteAttrs[12]) * this.children[j].intAttrs[3]);
		}
		// scrollbar, only when not all items fit
		if (this.byteAttrs[11] > this.pageSize) {
			g.setColor(this.intAttrs[6]);
			g.drawRect(this.intAttrs[0] + x + this.intAttrs[2] - this.padding - 1, this.intAttrs[1] + y, this.padding + 1, this.intAttrs[3]);
			byte totalScroll = this.byteAttrs[11];
			if (totalScroll < 1) {
				totalScroll = 1;
			}
			// The thumb scales by item count: 10 items, index 4, a page of 4 and height 63 give a
			// top 2 + 4 * 60 / 10 = 26 below the list and a height of 24.
			g.fillRect(this.intAttrs[0] + x + this.intAttrs[2] - this.padding + 1, this.intAttrs[1] + y + 2 + this.byteAttrs[12] * (this.intAttrs[3] - 3) / totalScroll, this.padding - 2, (this.byteAttrs[11] - this.byteAttrs[12] > this.pageSize ? this.pageSize : this.byteAttrs[11] - this.byteAttrs[12]) * (this.intAttrs[3] - 3) / totalScroll);
		}
	}
}
