/*
 * Holds up to size child widgets and routes touch and key input to the focused one. addItem stores
 * children in order; each child with selected set gets an active index in props[10], and props[11]
 * counts these children. props[12] holds the active index of the focused child, which
 * findChildIndex maps back to an array slot. props[WIDGET_PROP_FOCUS_STATE] decides where keys go:
 * 0 drops them, 1 forwards them to the focused child, and 2 handles them in the panel. Keys 32 and
 * 64 become commands sent to app, built from strings[2] plus "L" or "R" unless the focused child
 * supplies its own.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemPanel extends Widget implements Listener {
// ** public varaibles
public Game app;
/**
 * autoSelect lets onInit focus the child when exactly one is active; confirmOnTap makes key 32
 * activate the focused child instead of sending the "L" command.
 */
public boolean
	autoSelect,
	confirmOnTap;
/**
 * These size the two bottom-corner touch zones that onPointerReleased turns into keys 32 and 64.
 */
public int
	buttonHeight, bottomMargin;

// ** public methods
public ItemPanel(String t, int x, int y, int w, int h) {
	this.autoSelect = true;
	this.confirmOnTap = true;
	this.buttonHeight = 32;
	this.bottomMargin = 48;
	this.kind = "F";
	this.strings[1] = t;
	this.strings[3] = t;
	this.values[0] = x;
	this.values[1] = y;
	this.values[2] = w;
	this.values[3] = h;
	this.children = new Widget[size];
	this.selected = true;
	this.setState(2);
}
public final boolean addItem(Widget addedItem ) {
	// props[13] is both the child count and the next free slot; when it is full, nothing is stored
	// and false is returned.
	if (props[13] > size-1) { System.out.println("Item index too large."); return false; }
	children[props[13]] = addedItem;
	// Post-increment: the child gets the counter's old value, and the panel keeps the incremented
	// one.
	children[props[13]].props[14] = props[14]++; //increase item counter.
	if (children[props[13]].selected) {
		children[props[13]].props[10] = props[11];
		props[11] += 1 ; //increase active counter, if applicable.
	}
	props[13]++;
	return true;
}

public final void onInit() {
	// target is -1 when no child has the active index held in props[12].
	int target = findChildIndex(props[12]);
	if (this.autoSelect && props[11] == 1) {
		this.props[WIDGET_PROP_FOCUS_STATE] = 1;
		if (target > -1) children[target].setOwner(this);
	}
	switch(props[WIDGET_PROP_FOCUS_STATE]) {
		case 0: break;
		case 1: if (target > -1) children[target].updateSelection(); break;
		case 2: updateSelection(); break;
		default: break;
	}
}
public final void onAttach(Listener parent) {
	owner = parent;
	this.setState(2);
}

public final void setMode(int mode) {
	setState(mode);
	if (owner != null) owner.setMode(2);
}

public final void onPointerPressed(int x, int y) { recordTouch(x,y); }
public final void onPointerReleased(int x, int y) {
	// bottom-left corner acts as key 32, bottom-right corner as key 64.
	if (y > values[3]-buttonHeight && y < values[3] && x < bottomMargin) { onKey(32); }
	else if (y > values[3]-buttonHeight && y < values[3] && x > values[2]-bottomMargin) { onKey(64); }
	else {
		int tx = -1;
		for (int i = 0; i < props[13]; i++) {
			// The hit test uses panel-local coordinates and strict edges, only selected children
			// can be hit, and the first match wins.
			if (children[i].selected && x > children[i].values[0] && x < children[i].values[0]+children[i].values[2] && y > children[i].values[1] && y < children[i].values[1]+children[i].values[3]) { tx = i; break; }
		}
		if (tx != -1) {
			for (int i = 0; i < props[13]; i++) {
				if (tx == i) {
					// The tap point is passed relative to the child's origin, and every other
					// child is set to state 0.
					props[12] = children[i].props[10];
					props[WIDGET_PROP_FOCUS_STATE] = 1; //focus moves to the child.
					if (children[i].kind.indexOf("G") > -1) ((GridPanel) children[i]).selectCell(x-children[i].values[0],y-children[i].values[1]);
					else if (children[i].kind.indexOf("E") > -1) ((ItemList) children[i]).selectAtPosition(y-children[i].values[1]);
					children[i].onAttach(this);
				} else { children[i].setState(0); }
			}
		}
	}
	// Clearing on release discards the points recorded by earlier presses.
	clearTouchHistory();
}

// ** INPUT MANAGER
public static int[][] touchHistory = new int[10][2];
private static short touchCount = 0;
/** clear the touch history such as after responding to the user's input. */
private static void clearTouchHistory() {
	for (int i = 0; i < touchHistory.length; i++) {
		touchHistory[i][1]=0;
		touchHistory[i][0]=0;
	}
	touchCount = 0;
}
/** push currently-held x,y coordinates into the touch history to track user input;
* once the history is full, a long enough drag is turned into a direction key.
* @param x touch x
* @param y touch y
*/
private boolean recordTouch(int x, int y) {
	if (touchCount >= 10) { clearTouchHistory(); }
	boolean success = false;
	// success is true only on the call that writes the tenth point.
	if (touchCount == 10-1) { success = true; }
	touchHistory[touchCount][0] = x;
	touchHistory[touchCount][1] = y;
	touchCount+=1;
	if (touchCount > 10-1) {
		// A drag shorter than 8 returns without clearing, so the next call clears the full history
		// first.
		if (GameUtil.distance(x, y, touchHistory[0][0], touchHistory[0][1]) < 8) return false;

		// The angle from the first point is split into four 90-wide sectors centred on 0, 90, 180
		// and 270: an angle of 100 gives 145 / 90 % 4 = 1, which is key 1.
		switch ((45 + GameUtil.angleBetween(x,y,touchHistory[0][0],touchHistory[0][1])) / 90 % 4) {
		case 0: onKey(8); break;
		case 1: onKey(1); break;
		case 2: onKey(4); break;
		case 3: onKey(2); break;
		default: break;
		}
		clearTouchHistory();
	}
	return success;
}
// ** end input manager

public final void onKey(int keyCode) {

	if (keyCode == 32) {
		// With no active children, key 32 falls back to the panel's "L" command.
		if (props[11] < 1) {
			app.handleCommand(strings[2]+"L");
			return; }
		if (confirmOnTap) {
			int target;
  			if ((target = findChildIndex(props[12])) != -1) {
				// Grid children and "T" children are attached and selected; any other child has
				// its own strings[2] sent as the command.
				if (children[target].kind.indexOf("G") > -1) { children[target].onAttach(this); children[target].onSelect(); }
				else if (children[target].kind.indexOf("T") > -1) { children[target].onAttach(this); children[target].onSelect(); }
				else { app.handleCommand(children[target].strings[2]); }
			}
		} else {
			app.handleCommand(strings[2]+"L");
		}
		return;
	} else if (keyCode == 64) { app.handleCommand(strings[2]+"R"); return; }

	switch (props[WIDGET_PROP_FOCUS_STATE]) {
		case 0:
			break;
		case 1:
			int idx = findChildIndex(props[12]);
			if (idx > -1) { children[idx].handleKey(keyCode); } break;
		case 2:	handleKey(keyCode); break;
	}
}

public final void onSelect() {
	// With no active children, the owner is switched to mode 2 and the panel's "L" command is
	// sent.
	if (props[11] < 1)
	{
		if (owner != null) { owner.setMode(2); }
		app.handleCommand(strings[2]+"L");
		return;
	}
	int target;
	if ((target = findChildIndex(props[12])) != -1) {
		if (owner != null) { owner.setMode(1); }
		focus();
		children[target].onAttach(this);
	}
}
public final void paint(Graphics g, int x, int y) {
	super.paint(g, x, y);
	if (hidden) return;
	super.paintImages(g, x, y);

	for (int i = 0; i < props[13]; i++) {
		if (null == children[i]) continue;
		children[i].paint(g, values[0]+x, values[1]+y);
	}
	int point;
 	// The focused child is painted a second time after the loop so it is drawn above its siblings;
 	// the border comes last.
 	if ((point = findChildIndex(props[12])) != -1) {
		children[point].paint(g, values[0]+x, values[1]+y);
	}
	super.paintBorder(g, x, y);
}
}
