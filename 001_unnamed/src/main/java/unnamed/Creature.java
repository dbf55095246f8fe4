/*
 * Models one game creature: a table of integer attributes, a list of Trigger items with eight
 * equipment slots, an animation sprite and an optional controller, all tied to shared Game state.
 * Per frame, update counts down the hidden mode, runs tickRegen and the controller, and advances
 * the sprite. It then derives the mode in attribute 12 from the action that finished and picks the
 * next action code, which is facing (attribute 4) times 17 plus an offset. Items enter through
 * addItem and are slotted by useItem and assignSlot, and refreshSlots rebuilds stats from
 * initStats before reapplying each slotted item. readFrom fills the record from a stream; respawn
 * or loadSprite must then create the sprite, since update, draw, selectAction and the box methods
 * dereference it.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Creature implements Saveable {

	public String name;
	public String description;
	/**
	 * Each entry is its own int array; getAttr and setAttr use element 0, while entries 21, 22 and
	 * 29 can hold longer lists. readFrom replaces the table with as many entries as the stream
	 * declares.
	 */
	public int attributes[][] = new int [35][1];
	/**
	 * Null until loadSprite runs; copy does not carry it over.
	 */
	public Actor sprite;
	/**
	 * May be null; update checks it before use, but syncController does not and requires it set.
	 */
	public UnitBrain controller;
	public short type = 0;

	// -------------容器---------------

	public Trigger[] items;
	/**
	 * Set by refreshSlots when the counted slots end on a run of five items sharing one limit
	 * value, and ticked once there.
	 */
	public Trigger selectedItem;
	/**
	 * Item ids per slot, -1 when empty; assignSlot decides which kind goes to which index.
	 */
	public int[] slots = new int [8];

	// -------------简单属性---------------
	public short mode = 0;
	public int spawnId;
	public boolean airborne = false;

	public byte iconId = -1;
	public short imageIndex = -1;
	/**
	 * A negative turnsLeft makes tickRegen skip its spreading step.
	 */
	public int turnsLeft = -1;
	public int carry = 0;
	public int targetId = -1;
	public int extra;

	// icon frame sequences drawn above the creature, per mode
	public byte[] walkFrames = {4, 0, 1, 2, 3, 3, 3};
	public byte[] attackFrames = {4, 0, 5, 5, 5};
	public byte[] hurtFrames = {4, 0, 7, 7, 7};
	public byte[] restFrames = {4, 0, 8, 8, 8};
	public byte[] deathFrames = {11, 11, 12};

	/**
	 * -1 marks a slot as empty, which refreshSlots and hasUsableItem test; a zero would read as
	 * item id 0.
	 */
	public Creature() {
		for (int i = 0; i < slots.length; i++) {
			slots[i] = -1;
		}
	}

	/**
	 * The copy gets its own attribute arrays, item list and slot array, and a controller copy
	 * rebound to the new creature; sprite is not copied and the icon frame arrays keep their
	 * defaults, so the copy needs loadSprite or respawn before it is updated or drawn.
	 */
	public final Creature copy() {
		Creature c = new Creature();
		c.name = name;
		c.description = description;
		c.type = type;
		if (null != controller) {
			c.controller = controller.copy();
			c.controller.bind (c);
		}
		// Inner arrays are sized from the source, so multi-value entries such as 21 and 22 keep
		// their length.
		c.attributes = new int [attributes.length] [1];
		for (int i = 0; i < attributes.length; i++) {
			c.attributes[i] = new int [attributes[i].length];
			for (int j = 0; j < attributes[i].length; j++) {
				c.attributes[i][j] = attributes[i][j];
			}

		}

		if (null != items) {
			c.items = new Trigger [items.length];
			for (int i = 0; i < items.length; i++) {
				c.items[i] = Trigger.copyOf (items[i]);
			}
		}
		if (null != selectedItem) { c.selectedItem = Trigger.copyOf (selectedItem); }
		for (int i = 0; i < slots.length; i++) {
			c.slots[i] = slots[i];
		}

		c.mode = mode;
		c.spawnId = spawnId;
		c.airborne = airborne;
		c.iconId = iconId;
		c.imageIndex = imageIndex;
		c.turnsLeft = turnsLeft;
		c.carry = carry;
		c.targetId = targetId;
		c.extra = extra;

		return c;
	}

	//turnsLeft剩余次数，carry进位,如果剩余次数为0时carry不为零则恢复carry值
	private void tickRegen() {
		// While turnsLeft is not negative, each call adds one step of attribute 2 / 100 to
		// attribute 31 and takes it from carry; when carry is below a step, the rest is added at
		// once and turnsLeft ends at -1. Example with attribute 2 = 500 (step 5), carry 12,
		// turnsLeft 3: the calls add 5, 5, then 2, leaving carry 0 and turnsLeft -1.
		if (turnsLeft >= 0) {
			if (carry < getAttr ((byte) 2) / 100) {
				setAttr ((byte) 31, getAttr ((byte) 31) + carry);
				carry = 0;
				turnsLeft = 0;
			}
			else {
				setAttr ((byte) 31, getAttr ((byte) 31) + getAttr ((byte) 2) / 100);
				carry = carry - getAttr ((byte) 2) / 100;
			}
			turnsLeft--;
			// If the counter runs out while carry is still left, the remainder is added in one go.
			if (turnsLeft == 0) {
				if (carry != 0) {
					setAttr ((byte) 31, getAttr ((byte) 31) + carry);
					carry = 0;
				}
			}
		}
		// Clamps attribute 31 to attribute 2; setting turnsLeft to 0 leaves one more spreading
		// pass on the next call, which then drops it to -1.
		if (getAttr ((byte) 31) >= getAttr ((byte) 2)) {
			setAttr ((byte) 31, getAttr ((byte) 2));
			turnsLeft = 0;
		}
	}

	////////////////////行动//////////////////
	private void initStats() { //初始化角色等级对应的各指标
		// Overwrites the base values of attributes 2, 3, 5, 6, 7, 8 and 14 from the level in
		// attribute 23; when attribute 19 is not 0 the rank in attribute 17 also feeds the
		// formulas and attribute 3 is zeroed. Because these writes discard earlier bonuses,
		// refreshSlots calls this before reapplying items.
		int level = getAttr ((byte) 23);
		if (getAttr ((byte) 19) == 0) {
			setAttr ((byte) 2, Formulas.attackPower (level));
			setAttr ((byte) 3, Formulas.accuracy (level));
			setAttr ((byte) 8, Formulas.critChance (level));
			setAttr ((byte) 5, Formulas.initiative (level));
			setAttr ((byte) 6, 95);
			setAttr ((byte) 7, 5);
			setAttr ((byte) 14, 0);
			return;
		}
		else {
			int rank = getAttr ((byte) 17);
			setAttr ((byte) 2, Formulas.rankCost (level, rank));
			setAttr ((byte) 3, 0);
			setAttr ((byte) 8, Formulas.reverseDefense (Formulas.baseRange (rank)));
			setAttr ((byte) 5, Formulas.rewardGold (level, rank));
			setAttr ((byte) 6, 90);
			setAttr ((byte) 7, 5);
			setAttr ((byte) 14, 0);
		}
	}

	public final void refreshSlots() {
		// Stats are rebuilt first, so reapplying the slotted items below does not stack on earlier
		// bonuses.
		initStats();
		short lastUsedSlot = -1;
		int lastSlotCount = 0;
		// Walks filled slots in order and counts the current run of items sharing one limit value;
		// empty slots and slot 5 neither break nor extend the run, and a different limit restarts
		// it at 1. Example: slots 0 to 4 holding items with limit 7 and the rest empty give a run
		// of 5, so template 7 becomes selectedItem; an item with limit 9 in slot 6 would end on a
		// run of 1 and give nothing.
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] != -1) {
				for (int j = 0; null != items && j < items.length; j++) {
					if (items[j].id == slots[i]) {
						if (i != 5) {
							if (items[j].limit != lastUsedSlot) {
								lastUsedSlot = items[j].limit;
								lastSlotCount = 1;
							}
							else {
								lastSlotCount++;
							}
						}
						// present is false, so the item is reapplied without messages; useItem
						// also writes the same id back into its slot through assignSlot.
						useItem (items[j].id, false);
					}
				}
			}
		}
		// The run must end at exactly 5; the bonus template's counter is forced to 1 before its
		// single tick.
		if ( (lastUsedSlot != -1) && (lastSlotCount == 5)) {
			selectedItem = Trigger.copyOf (Game.triggerTemplates[lastUsedSlot]);
			selectedItem.counter = 1;
			selectedItem.tick (this);
		}
		// For attribute 19 == 0, attribute 7 goes through Formulas.defenseValue only after all
		// items have changed it.
		if (getAttr ((byte) 19) == 0) {
			setAttr ((byte) 7, Formulas.defenseValue (getAttr ((byte) 7)));
		}
	}

	public final void syncController() {
		// Points the controller at the creature's own position (attributes 25 and 26) and zeroes
		// attributes 12 and 9, so update then treats it as mode 0 with no thrust.
		controller.targetX = getAttr ((byte) 25);
		controller.targetY = getAttr ((byte) 26);
		setAttr ((byte) 12, 0);
		setAttr ((byte) 9, 0);
	}

	/**
	 * Returns 0 when the id is not held and -1 when nothing applies. Kinds 9 and 10 return 1.
	 * Kinds 1..8 return 1 plus tick's result. Kinds 1..5 need the player's attribute 23 to
	 * reach the item weight. items must not be null here.
	 */
	public final int useItem(int id, boolean present) {
		int index = -1;
		int result = -1;
		for (int i = 0; i < items.length; i++) {
			if (items[i].id == id) {
				index = i;
				break;
			}
		} //find index
		if (index == -1) {
			return 0; //Item not found.
		}
		else {
			// Kinds 1 to 8 go to the else branch; of the rest, 9 and 10 are slotted without a
			// weight check, and any other kind only reports the strings[117] message when present.
			if ( (items[index].kind <= 0) || (items[index].kind >= 9)) {
				if ( (items[index].kind < 9) || (items[index].kind > 10)) {
					if (present) {
						Game.say (Game.strings[117][1]);
						result = 0;
					}
				}
				else {
					assignSlot (items[index].id);
					String tempMessage = items[index].message;
					result = 1; //kinds 9 and 10 always return 1.
					if (present) {
						Game.say (tempMessage + Game.strings[112][1]);
					}
				}
			}
			else {
				// The weight is compared with the player's attribute 23, not this creature's;
				// kinds 6 to 8 skip that check.
				if ( (Game.player.getAttr ((byte) 23) >= items[index].weight) || (items[index].kind > 5)) {
					assignSlot (items[index].id);
					String tempMessage = items[index].message;
					result = 1 + items[index].tick (this); //(+1)to make sure Weapons evaluate as 1.
					if (present) {
						// A tick result of -1 or lower makes result 0 or less and selects the
						// strings[113] message instead of strings[112].
						if (result > 0) {
							Game.say (tempMessage + Game.strings[112][1]);
						}
						else {
							Game.say (tempMessage + Game.strings[113][1]);
						}
					}
				}
				else {
					if (present) {
						Game.say (Game.strings[114][1]);
					}
				}
			}
		}
		return result;
	}

	public final int triggerItem(int id) {
		// Returns -1 when items is null, the id is absent or its counter is 0 or below; otherwise
		// the first matching item ticks against this creature and its result is returned.
		int result = -1;
		for (int i = 0; null != items && i < items.length; i++) {
			if (items[i].id == id) {
				if (items[i].counter > 0) {
					result = items[i].tick (this);
				}
				break;
			}
		}
		return result;
	}

	// quiet: 0 shows the message in the log, 1 shows it via say, other values stay silent
	public final void addItem(Trigger trig, int quiet) {
		// items is replaced by the returned array, which is the same array when the id was merged
		// or the list was full.
		items = addToList (items, trig, quiet);
	}

	public final void removeItemById(short id, int count) {
		// The matching entry's counter drops by count and the entry is removed once it reaches 0
		// or below; an unknown id or a null list leaves items unchanged.
		items = removeFromList (items, id, count);
	} //How much times to remove.
	public final boolean hasUsableItem() {
		boolean hasCandidate = false;
		// Maps slot index to item kind as assignSlot does, except that slot 5 checks kind 6 only
		// while assignSlot puts kinds 6, 7 and 8 there.
		int[] typeSlotRefs = {
		1, 2, 4, 3, 5, 6, 9, 10
		};
		if (null != items) {
			// True when an empty slot has a held item of its kind within attribute 23, or a filled
			// slot has such an item heavier than the template of the slotted id; the breaks leave
			// only the inner loop, so later slots are still scanned but cannot clear the result.
			for (int i = 0; i < slots.length; i++) {
				if (slots[i] < 0) {
					for (int j = 0; j < items.length; j++) {
						if ( (items[j].kind == typeSlotRefs[i]) && (items[j].weight <= getAttr ( (byte) 23))) {

							hasCandidate = true;
							break;
						}
					}
				}
				else {
					for (int j = 0; j < items.length; j++) {
						if ( (items[j].kind == typeSlotRefs[i]) && (items[j].weight <= getAttr ( (byte) 23))) {
							// The slotted id indexes Game.triggerTemplates, so item ids must be
							// valid template indexes here.
							if (items[j].weight > Game.triggerTemplates[slots[i]].weight) {
								hasCandidate = true;
								break;
							}
						}
					}
				}
			}
		}
		return hasCandidate;
	}

	public final void assignSlot(int index) {
		// kind stays -1 when the id is not held, and the switch then changes no slot; a new id
		// replaces whatever the slot held.
		short kind = -1;
		for (int i = 0; null != items && i < items.length; i++) {
			if (items[i].id == index) {
				kind = items[i].kind;
				break;
			}
		}
		switch (kind) {
			case 1:
				slots[0] = index;
				break;
			case 2:
				slots[1] = index;
				break;
			case 4:
				slots[2] = index;
				break;
			case 3:
				slots[3] = index;
				break;
			case 5:
				slots[4] = index;
				break;
			case 6:
			case 7:
			case 8:
				slots[5] = index;
				break;
			case 9:
				slots[6] = index;
				break;
			case 10:
				slots[7] = index;
				break;
		}
	}

	public static Trigger findItem(Trigger[] t, int id) {
		// Returns the first entry with the id, or null for a null array or no match.
		if (null == t) { return null; }
		for (int i = 0; i < t.length; i++) {
			if (t[i].id == id) {
				return t[i];
			}
		}
		return null;
	}

	//---static utility methods-------
	private static Trigger[] addToList(Trigger[] arr, Trigger toAdd, int quiet) {
		// An entry with the same id absorbs toAdd's counter and the original array is returned;
		// otherwise, unless 60 or more entries of kind 1 to 9 are held, the array grows by one and
		// a copy of toAdd is appended. Example: a 3-entry array returns a new 4-entry array with
		// the copy at index 3. With quiet 0 the log text carries a "^" marker, the message length
		// and a text style before the message.
		Trigger[] newArr;
		int loopCount = 0;
		if (null == arr) {
			newArr = new Trigger [1];
		}
		else {
			int normSpellCount = 0;

			for (int i = 0; i < arr.length; i++) {
				if (arr[i].id == toAdd.id) {
					// The counter is merged even when maxCount is 0 or below; then there is no cap
					// and no message.
					arr[i].counter += toAdd.counter;
					if (arr[i].maxCount > 0) {
						if (arr[i].counter > arr[i].maxCount) {
							arr[i].counter = arr[i].maxCount;
							if (quiet == 0) {
								Game.messageLog.showMessage (Game.strings[118][1] + "^"
															   + arr[i].message.length()
															   + Game.textStyles[toAdd.strength] + arr[i].message + Game.strings[119][1]);

							}
							else {
								if (quiet == 1) {
									Game.say (Game.strings[118][1] + arr[i].message + Game.strings[119][1]);
								}
							}
						}
						else {
							if (quiet == 0) {
								Game.messageLog.showMessage (Game.strings[120][1] + "^"
															   + arr[i].message.length()
															   + Game.textStyles[toAdd.strength] + arr[i].message + "]×" + toAdd.counter);

							}
							else {
								if (quiet == 1) {
									Game.say (Game.strings[120][1] + arr[i].message + "]×" + toAdd.counter);
								}
							}
						}
					}
					return arr; //If number +=
				}

				// Counting stops at a matching id because of the return above, so the full count
				// is reached only when the id is new.
				if ( (arr[i].kind < 10) && (arr[i].kind > 0)) {
					normSpellCount++;
				}
			}
			// A full list refuses new ids but still accepts more of an id already held, since
			// merging returned earlier.
			if (normSpellCount >= 60) {
				if (quiet == 0) {
					Game.messageLog.showMessage (Game.strings[121][1]);
				}
				else {
					if (quiet == 1) {
						Game.say (Game.strings[121][1]);
					}
				}
				return arr;
			}

			loopCount = arr.length;
			//increase new arrays size. (Make space)
			newArr = new Trigger [loopCount + 1];
			System.arraycopy (arr, 0, newArr, 0, loopCount); //copy old array.
		}
		// The stored element is Trigger.copyOf(toAdd), not the caller's object.
		newArr[loopCount] = Trigger.copyOf (toAdd);
		if (quiet == 0) {
			Game.messageLog.showMessage (Game.strings[120][1] + "^"
										   + toAdd.message.length()
										   + Game.textStyles[toAdd.strength]
										   + toAdd.message + "]×" + toAdd.counter);

		}
		else {
			if (quiet == 1) {
				Game.say (Game.strings[120][1] + toAdd.message + "]×" + toAdd.counter);
			}
		}

		return newArr;
	}

	private static Trigger[] removeFromList(Trigger[] array, short id, int count) {
		int index = -1;

		if (null != array) {
			for (int i = 0; i < array.length; i++) {
				if (array[i].id == id) {
					index = i;
					break;
				} //find index
			}
			if (index != -1) {
				// Example: 5 entries with the match at index 2 give a before part of 2 and an
				// after part of 2, copied into a new 4-entry array with the after part starting at
				// index 2.
				array[index].counter -= count;
				if (array[index].counter <= 0) {
					Trigger[] before = new Trigger [index]; //all items before this one.
					System.arraycopy (array, 0, before, 0, before.length); //copy first part
					Trigger[] after = new Trigger [array.length - index - 1];
					System.arraycopy (array, index + 1, after, 0, after.length); //second part
					array = new Trigger [array.length - 1];
					System.arraycopy (before, 0, array, 0, before.length);
					System.arraycopy (after, 0, array, index, after.length);
				}
			}
		}

		return array;
	}

	public final boolean selectAction(int action) {

		// Rejects a repeat of the current action while the sprite is still playing it, so calling
		// this every frame does not restart the animation.
		if (getAttr ((byte) 18) == action && sprite.playing) { return false; } //没有播放完毕不可以改变

		// The action code, facing times 17 plus offset, is looked up in the sheet's actionCodes
		// and its index is played; for example, facing 2 with offset 1 seeks 35. A code missing
		// from the sheet returns false and leaves attribute 18 unchanged.
		for (byte b = 0; b < Game.animationSheets[sprite.sheetIndex].actionCodes.length; b++) {
			if (Game.animationSheets[sprite.sheetIndex].actionCodes[b] == action) {
				sprite.setAnimation (b);
				setAttr ((byte) 18, action);
				return true;
			}
		}
		return false;
	}

	public final void queueAction(int action) {
		// Every index whose code matches is queued, not just the first.
		for (byte b = 0; b < Game.animationSheets[sprite.sheetIndex].actionCodes.length; b++) {
			if (Game.animationSheets[sprite.sheetIndex].actionCodes[b] == action) {
				sprite.queueSequence (b);
			}
		}
	}

	private boolean hasAction(int actCode) {
		byte b;
		for (b = 0; b < Game.animationSheets[sprite.sheetIndex].actionCodes.length; b++) {
			if (Game.animationSheets[sprite.sheetIndex].actionCodes[b] == actCode) {
				return true;
			}
		}
		return false;
	}

	public final boolean checkCondition(short[] r) {
		// r holds the attribute index, the condition code and the value, in that order; the first
		// two are narrowed to byte.
		return evaluate ( (byte) r[0], (byte) r[1], r[2]);
	}

	public final boolean evaluate(byte attr, byte cond, short value) { //true if 'TRUE'
		boolean result = false;
		// Conditions 0 to 5 compare. For attributes 31 and 32 the value is first read as a percent
		// of attribute 2 or 3: value 50 with attribute 2 at 300 becomes 150, so condition 0 on 31
		// is true below 150. The product is narrowed to short. Condition 6 adds, 7 subtracts, and
		// any other code returns false.
		switch (cond) {
			case 0: //less than
				if (attr == 31) {
					value = (short) (value * getAttr ( (byte) 2) / 100);
				}
				if (attr == 32) {
					value = (short) (value * getAttr ( (byte) 3) / 100);
				}
				result = (getAttr (attr) < value);
				break;
			case 1: //less than or equal to
				if (attr == 31) {
					value = (short) (value * getAttr ( (byte) 2) / 100);
				}
				if (attr == 32) {
					value = (short) (value * getAttr ( (byte) 3) / 100);
				}
				result = (getAttr (attr) <= value);
				break;
			case 2: //equal to
				if (attr == 31) {
					value = (short) (value * getAttr ( (byte) 2) / 100);
				}
				if (attr == 32) {
					value = (short) (value * getAttr ( (byte) 3) / 100);
				}
				// For attribute 34 the value is written before the comparison, so this case then
				// returns true.
				if (attr == 34) {
					setAttr (attr, value);
				}
				result = getAttr (attr) == value;
				break;
			case 3: //greater than
				if (attr == 31) {
					value = (short) (value * getAttr ( (byte) 2) / 100);
				}
				if (attr == 32) {
					value = (short) (value * getAttr ( (byte) 3) / 100);
				}
				result = (getAttr (attr) > value);
				break;
			case 4: //greater than or equal to
				if (attr == 31) {
					value = (short) (value * getAttr ( (byte) 2) / 100);
				}
				if (attr == 32) {
					value = (short) (value * getAttr ( (byte) 3) / 100);
				}
				result = (getAttr (attr) >= value);
				break;
			case 5: //not equal to
				if (attr == 31) {
					value = (short) (value * getAttr ( (byte) 2) / 100);
				}
				if (attr == 32) {
					value = (short) (value * getAttr ( (byte) 3) / 100);
				}
				result = (getAttr (attr) != value);
				break;
			case 6:
				// Adding to 31 or 32 is refused with a message when it is already at the cap in
				// attribute 2 or 3, and the sum is clamped to that cap.
				if (attr == 31) {
					if (getAttr ( (byte) 31) >= getAttr ( (byte) 2)) {
						Game.messageLog.showMessage (Game.strings[122][1] + Game.strings[116][1]);
						return false;
					}
					Game.messageLog.showMessage (Game.strings[69][1] + value);

					setAttr (attr, getAttr (attr) + value);
					if (getAttr ( (byte) 31) >= getAttr ( (byte) 2)) {
						setAttr (attr, getAttr ( (byte) 2));
					}
					result = true;
				}
				if (attr == 32) {
					if (getAttr ( (byte) 32) >= getAttr ( (byte) 3)) {
						Game.messageLog.showMessage (Game.strings[123][1] + Game.strings[116][1]);
						return false;
					}

					setAttr (attr, getAttr (attr) + value);

					Game.messageLog.showMessage (Game.strings[64][1] + value);
					if (getAttr ( (byte) 32) >= getAttr ( (byte) 3)) {
						setAttr (attr, getAttr ( (byte) 3));
					}
					result = true;
				}
				if ( (attr != 32) && (attr != 31)) {
					setAttr (attr, getAttr (attr) + value);
					result = true;
				} //Takes any other value fine too.
				break;
			case 7: //subtract
				setAttr (attr, getAttr (attr) - value);
				result = true;
				break;
		}

		return result;
	}

	public final int getAttr(byte index) {
		// Reads element 0 only; entries holding lists need getAttrArray.
		return attributes[index][0];
	}

	public final int[] getAttrArray(byte index) {
		return attributes[index];
	}

	public final byte[] getAttrBytes(byte index) {
		// Each int is narrowed to byte, so values outside -128 to 127 wrap.
		byte[] byts = new byte [attributes[index].length];
		for (int i = 0; i < byts.length; i++) {
			byts[i] = (byte) attributes[index][i];
		}
		return byts;
	}

	public final void setAttrArray(byte index, int[] val) {
		// The entry is replaced by a new array holding a copy of val.
		attributes[index] = new int [val.length];
		System.arraycopy (val, 0, attributes[index], 0, val.length);
	}

	public final void setAttrBytes(byte index, byte[] val) {
		// A null val leaves the entry as it was.
		if (null == val) { return; }
		attributes[index] = new int [val.length];
		for (int i = 0; i < val.length; i++) {
			attributes[index][i] = val[i];
		}
	}

	public final void setAttr(byte index, int val) {
		// Writes element 0, so the entry must have at least one element.
		attributes[index][0] = val;
	}

	public final byte getDirX() {
		// Returns the sign of cos256(attribute 10) times attribute 9, or 0 when the product is
		// zero.
		if ( (GameUtils.cos256 (getAttr ( (byte) 10)) * getAttr ( (byte) 9)) > 0) { return 1; }
		if ( (GameUtils.cos256 (getAttr ( (byte) 10)) * getAttr ( (byte) 9)) < 0) { return -1; }
		return 0;
	}

	public final byte getDirY() {
		// Signs are inverted relative to the sine: a positive product gives -1.
		if ( (GameUtils.sin256 (getAttr ( (byte) 10)) * getAttr ( (byte) 9)) > 0) { return -1; }
		if ( (GameUtils.sin256 (getAttr ( (byte) 10)) * getAttr ( (byte) 9)) < 0) { return 1; }
		return 0;
	}

	/**
	 * Ignored while the current action, taken mod 17, is 2 or more. The angle is in degrees. The
	 * facings up (0) and down (1) are set only when the sheet has matching actions and perspective
	 * is 0.
	 */
	public final void setAimAngle(int val, int thrustWanted) {
		if ((getAttr((byte) 18) % 17) >= 2) return;

		// update takes up mode 1 and the thrust in attribute 9, and then picks the walking or idle
		// offset.
		setAttr((byte) 12, 1);
		setAttr((byte) 9, thrustWanted);
		setAttr((byte) 10, val);
		// Facing by angle: 45 to 135 gives 0, above 135 and below 225 gives 2, 225 to 315 gives 1,
		// and anything else, such as 10 or 350, gives 3.
		if (val >= 45 && val <= 135) {
			if (Game.perspective == 0) if (hasAction(1)) setAttr((byte) 4, 0);

		} else if (val > 135 && val < 225) {
			setAttr((byte) 4, 2);
		} else if (val >= 225 && val <= 315) {
			if (Game.perspective == 0) if (hasAction(18)) setAttr((byte) 4, 1);

		} else {
			setAttr((byte) 4, 3);
		}
	}

	public final void resetAction() {
		if (null != sprite) { sprite.reset(); }
		// setAnimation is also called directly below, so the offset-0 animation restarts even when
		// selectAction refuses it as a repeat still playing.
		selectAction ( (getAttr ( (byte) 4) * 17) + 0);
		for (byte b = 0; b < Game.animationSheets[sprite.sheetIndex].actionCodes.length; b++) {
			if (Game.animationSheets[sprite.sheetIndex].actionCodes[b] == (getAttr ( (byte) 4) * 17 + 0)) {
				sprite.setAnimation (b);
			}

		}
		// Clears mode and thrust so the next update starts idle.
		setAttr ( (byte) 12, 0);
		setAttr ( (byte) 9, 0);
	}

	public final void update() {
		byte action = -1;
		// The switch below builds its action from this facing even if a later step changes
		// attribute 4.
		int lastDirection = getAttr ( (byte) 4);
		int dieCount = 0;

		// in mode 15 attribute 24 counts down before the creature acts again
		if (getAttr ( (byte) 12) == 15) {
			// Each update decrements attribute 24 and shows offset 0; while it is 0 or more,
			// update returns here. Once it goes negative, syncController sets mode 0 so the
			// creature resumes; with a null controller the mode stays 15.
			dieCount = getAttr ( (byte) 24);
			dieCount--;
			setAttr ( (byte) 24, dieCount);

			byte dead = (byte) (lastDirection * 17 + 0);
			for (byte b = 0; b < Game.animationSheets[sprite.sheetIndex].actionCodes.length; b++) {
				if (Game.animationSheets[sprite.sheetIndex].actionCodes[b] == dead) {
					sprite.setAnimation (b);
					setAttr ( (byte) 18, dead);
				}
			}
			if (getAttr ( (byte) 24) >= 0) {
				return;
			}

			if (null != controller) {
				syncController();
			}

		}

		tickRegen();

		// The controller runs only on the ground, with attribute 31 above 0, and not while an
		// offset-15 action plays.
		if (!airborne && getAttr ( (byte) 31) > 0 && sprite.getActionCode() % 17 != 15) {
			if (null != controller) {
				controller.update();
			}
		}
		// The offset is taken before advance, so it names the action that was playing when advance
		// returns false.
		int a = sprite.getActionCode() % 17;
		if (!sprite.advance()) {
			if (a >= 11 && a <= 12) {
				setAttr ( (byte) 12, 0);
			}
			else if ( a >= 4 && a <= 10) {
				setAttr ( (byte) 12, 0);
			}
			else if ( a == 16) {
				setAttr ( (byte) 12, 5);
				setAttr ( (byte) 9, 0);
			}
			else if ( a == 15) {
				setAttr ( (byte) 12, 0);
			}
			else if ( (a == 2) || (a == 3)) {
				setAttr ( (byte) 12, 0);
				setAttr ( (byte) 9, 0);
			}
			// Attribute 31 at 0 or below switches to mode 12 and offset 16 unless the mode is
			// already 12 or 5; once offset 16 finishes, the branch above sets mode 5.
			if ( (getAttr ( (byte) 31) <= 0) && getAttr ( (byte) 12) != 12 && getAttr ( (byte) 12) != 5) {
				setAttr ( (byte) 12, 12);
				selectAction ( (getAttr ( (byte) 4) * 17) + 16);
				setAttr ( (byte) 9, 0);
			}
		}
		else {
			// While an offset 4 to 10 action is still playing, mode 3 is held and attribute 18
			// follows the sprite's code.
			if (a >= 4 && a <= 10) {
				setAttr ( (byte) 12, 3);
				setAttr ( (byte) 18, sprite.getActionCode());
			}
		}

		// action stays -1 for modes 5, 12, 13, 14 and any unlisted mode. Modes 1, 2, 3, 6 and 7
		// aim attribute 10 at the controller target and pick offset 1 when thrust is positive, so
		// facing 1 while moving gives 18.
		switch (getAttr ( (byte) 12)) {
			case 0:
				if (null != controller) { controller.reset(); }
				setAttr ( (byte) 9, 0);
				action = (byte) (lastDirection * 17 + 0);
				break;
			case 1:
			case 2:
			case 3:
			case 6:
			case 7:
				if (null != controller) {
					setAttr ( (byte) 10, GameUtils.angleBetween (controller.targetX, controller.targetY,
													  getAttr ( (byte) 25), getAttr ( (byte) 26)));
				}

				if (getAttr ( (byte) 9) > 0) {
					action = (byte) (lastDirection * 17 + 1);
				} //we got speed.
				else {
					action = (byte) (lastDirection * 17 + 0);
				}
				break;
			case 5:
				setAttr ( (byte) 9, 0);
				break;

			case 12:
			setAttr ( (byte) 9, 0);
				break;
			case 13:
			{
				selectAction (getAttr ( (byte) 4) * 17 + 2);

				setAttr ( (byte) 9, 15);
			}
			break;
			case 14:
			{
				selectAction (getAttr ( (byte) 4) * 17 + 3);

				setAttr ( (byte) 9, -15);
			}
			break;
		}
		// The new action is applied when the current one has offset 0 or 1, or when the sprite has
		// stopped, so offsets 2 and up play to the end.
		if ( (getAttr ( (byte) 18) % 17) < 2) {
			selectAction (action);
		}
		else {
			if (!sprite.playing) {
				selectAction (action);
			}
		}
		if (airborne) {
			// Attribute 15 drops by 24 per update, floored at -512, and attribute 27 moves by its
			// negative while 27 is 0 or below. Example: 15 = 48 and 27 = 0 give 27 values of -24,
			// -24, 0 and then 48, which lands the creature with offset 15.
			setAttr ( (byte) 15, getAttr ( (byte) 15) - 24);
			if (getAttr ( (byte) 15) > 0) {
				selectAction (getAttr ( (byte) 4) * 17 + 13);
			}
			else {
				selectAction (getAttr ( (byte) 4) * 17 + 14);
			}
			if (getAttr ( (byte) 15) < -512) {
				setAttr ( (byte) 15, -512);
			}

			if (getAttr ( (byte) 27) <= 0) {
				setAttr ( (byte) 27, getAttr ( (byte) 27) - getAttr ( (byte) 15));

				if (getAttr ( (byte) 27) > 0) { // back on the ground.
					setAttr ( (byte) 27, 0);
					setAttr ( (byte) 15, 0);
					setAttr ( (byte) 9, 0);
					setAttr ( (byte) 12, 0);
					selectAction (getAttr ( (byte) 4) * 17 + 15);
					airborne = false;
				}
			}
		}
	}

	private short[] getFootBox() {
		// The foot box is the sprite's hit box and the collision box is its attack box; entries 0
		// and 1 are shifted by the position, while entries 2 and 3 pass to rectsOverlap unchanged.
		return sprite.getHitBox();
	}

	private short[] getCollisionBox() {
		return sprite.getAttackBox();
	}

	public final short[] getBoundBox() {
		return sprite.getBodyBox();
	}

	public final boolean collidesWith(Creature c) {
		// Tests this creature's body box against the other's attack box, both shifted to world
		// position by attributes 25 and 26.
		short[] rect = getBoundBox();
		short[] bound = c.getCollisionBox();

		return GameUtils.rectsOverlap (rect[0] + getAttr ( (byte) 25),
										rect[1] + getAttr ( (byte) 26),
										rect[2],
										rect[3],
										bound[0] + c.getAttr ( (byte) 25),
										bound[1] + c.getAttr ( (byte) 26),
										bound[2],
										bound[3]);

	}

	public final boolean collidesWithLifted(Creature c) { // includes the height offset (attribute 27 / 16).
		// Uses this creature's hit box rather than its body box.
		short[] rect = getFootBox();
		short[] bound = c.getCollisionBox();

		return GameUtils.rectsOverlap (rect[0] + getAttr ( (byte) 25),
										rect[1] + getAttr ( (byte) 26) + (getAttr ( (byte) 27) / 16),
										rect[2],
										rect[3],
										bound[0] + c.getAttr ( (byte) 25),
										bound[1] + c.getAttr ( (byte) 26) + (c.getAttr ( (byte) 27) / 16),
										bound[2],
										bound[3]);

	}

	public static boolean isAreaBlocked(Tiles t, int x, int y, int width, int height) {
		if (null == t) { return false; }

		// Converts the pixel rectangle to tile ranges, columns with cellSize and rows with
		// cellSideSize, with end indices exclusive and clamped to the map. Example with cellSize
		// 16: x 20 and width 16 give columns 1 and 2, covering pixels 16 to 47.
		int firstRow = y / Tiles.cellSideSize;
		int endCol = 0;
		int firstCol = x / Tiles.cellSize;
		int endRow = 0;

		endCol = firstCol + ( ((x % Tiles.cellSize) + width + Tiles.cellSize - 1) / Tiles.cellSize);
		endRow = firstRow + ( ((y % Tiles.cellSideSize) + height + Tiles.cellSideSize - 1) / Tiles.cellSideSize);

		for (int i = Math.max(firstRow, 0); i < endRow && i < Tiles.mapRow; i++) {
			for (int j = Math.max(firstCol, 0); j < endCol && j < Tiles.mapCol; j++) {
				if (t.hasTileAt (i, j)) { return true; }
			}
		}
		return false;
	}

	public final void draw(Graphics g, int camX, int camY, int camZ) {

		// Mode 15 draws nothing, matching the hidden countdown in update.
		if (getAttr ( (byte) 12) == 15) { return; }

		// Status icons sit 8 pixels left of the position and 16 pixels above the height in
		// attribute 1.
		sprite.draw (g, camX + getAttr ( (byte) 25), camY + getAttr ( (byte) 26), getAttr ( (byte) 27) / 16, // height.
					  airborne);

		switch (getAttr ( (byte) 12)) {
			case 0:
				// In mode 0, attribute 30 chooses a fixed icon; the animated cases pick frame
				// Game.tick / 5 modulo the array length, so tick 23 in mode 2 gives index 4 of
				// walkFrames, which is icon 3.
				switch (getAttr ( (byte) 30)) {
					case 2:
						g.drawImage (FloatingText.statusIcons[9], camX + getAttr ( (byte) 25) - 8, camY + getAttr ( (byte) 26) -
										 getAttr ( (byte) 1) - 16, 0);
						return;
					case 3:
						g.drawImage (FloatingText.statusIcons[5], camX + getAttr ( (byte) 25) - 8, camY + getAttr ( (byte) 26) -
										 getAttr ( (byte) 1) - 16, 0);
						break;
					case 5:
						g.drawImage (FloatingText.statusIcons[13], camX + getAttr ( (byte) 25) - 8, camY + getAttr ( (byte) 26) -
										 getAttr ( (byte) 1) - 16, 0);
						return;
					case 6:
						g.drawImage (FloatingText.statusIcons[10], camX + getAttr ( (byte) 25) - 8, camY + getAttr ( (byte) 26) -
										 getAttr ( (byte) 1) - 16, 0);
						return;
					default:
						break;
				}
				break;
			case 2:
				g.drawImage (FloatingText.statusIcons[walkFrames[ (Game.tick / 5) % walkFrames.length]], camX +
								 getAttr ( (byte) 25) - 8, camY + getAttr ( (byte) 26) - getAttr ( (byte) 1) - 16, 0);
				return;
			case 6:
				g.drawImage (FloatingText.statusIcons[attackFrames[ (Game.tick / 5) % attackFrames.length]], camX +
								 getAttr ( (byte) 25) - 8, camY + getAttr ( (byte) 26) - getAttr ( (byte) 1) - 16, 0);

				return;
			case 7:
				// Mode 7 shows hurtFrames while Game.currentTask is active and restFrames
				// otherwise; with no current task nothing extra is drawn.
				if (null != Game.currentTask) {
					if (Game.currentTask.isActive()) {
						g.drawImage (FloatingText.statusIcons[hurtFrames[ (Game.tick / 5) % hurtFrames.length]], camX +
										 getAttr ( (byte) 25) - 8, camY + getAttr ( (byte) 26) - getAttr ( (byte) 1) - 16, 0);
						return;
					}
					g.drawImage (FloatingText.statusIcons[restFrames[ (Game.tick / 5) % restFrames.length]], camX +
									 getAttr ( (byte) 25) - 8, camY + getAttr ( (byte) 26) - getAttr ( (byte) 1) - 16, 0);
					return;
				}
				break;
			case 10:
				g.drawImage (FloatingText.statusIcons[deathFrames[ (Game.tick / 5) % deathFrames.length]], camX +
								 getAttr ( (byte) 25) - 8, camY + getAttr ( (byte) 26) - getAttr ( (byte) 1) - 16, 0);

				return;
		}
	}

	public final void respawn(boolean releasable, boolean loadImages) {
		// The sprite id comes from attribute 34, and the first action is spawnId as derived in
		// readFrom.
		loadSprite (getAttr ( (byte) 34), releasable, loadImages);
		selectAction (spawnId);
	}

	public final void loadSprite(int id, boolean releasable, boolean loadImages) {
		// A new Actor is made on every call, then the icon is loaded or reused from the cache.
		sprite = new Actor();
		sprite.kind = id;
		sprite.load (id, releasable, loadImages);
		loadIcon();
	}

	public final void loadEquipment(Trigger[] src) {
		int i = 0;
		Trigger toLoad;

		// Entries 22 and 21 are read as pairs of template index and count, and a single-element
		// entry is skipped. Pairs from entry 22 are added to items silently (quiet 2), while pairs
		// from entry 21 only assign a slot by id, so that id must already be among items for
		// assignSlot to find its kind.
		if (attributes[22].length > 1) {
			for (i = 0; i < attributes[22].length; i += 2) {
				toLoad = Trigger.copyOf (src[attributes[22][i]]);
				toLoad.counter = attributes[22][i + 1];
				addItem (toLoad, 2);
			}
		}
		if (attributes[21].length > 1) {
			for (i = 0; i < attributes[21].length; i += 2) {
				toLoad = Trigger.copyOf (src[attributes[21][i]]);
				toLoad.counter = attributes[21][i + 1];
				assignSlot (toLoad.id);
			}
		}
		// After stats are rebuilt, attributes 31 and 32 are filled to their caps in 2 and 3.
		refreshSlots();
		setAttr ( (byte) 31, getAttr ( (byte) 2));
		setAttr ( (byte) 32, getAttr ( (byte) 3));
		setAttrArray ( (byte) 29, new int[] {
					  1, 1, 1, 1, 1, 1, 1
					  });
	}

	private void loadIcon() {
		int originalIndex = -1;
		// On a cache miss, currentIndex is read before addEntry so imageIndex names the new entry,
		// and the image bytes come from the named block loaded through loadNamedBlocks; a hit
		// reuses the cached index.
		if (iconId > -1) {
			String name = Game.strings[182][1] + iconId + Game.strings[161][1];
			originalIndex = Game.iconCache.indexOf (name);
			if (originalIndex < 0) {
				imageIndex = (short) Game.iconCache.currentIndex;
				Game.iconCache.addEntry (name, 1);

				Image img = null;

				byte[] b = GameUtils.loadNamedBlocks (Game.strings[183][1], new String[] {
														name})[0];

				img = Image.createImage (b, 0, b.length);
				Game.iconCache.setImage (img);
				Game.iconCache.addFrame ( (short) 0, (short) 0, (short) img.getWidth(), (short) img.getHeight());

			}
			else {
				imageIndex = (short) originalIndex;
			}
		}
	}

	/**
	 * Returns null while no icon has been loaded, that is while iconId is -1.
	 */
	public final Image getIcon() {
		if (imageIndex > -1) { return Game.iconCache.getImage (imageIndex); }
		return null;
	}

	public final boolean readFrom(DataInputStream dis) {
		try {
			// Stream layout: a short type, two UTF strings, a byte attribute count, then for each
			// attribute a byte length and that many shorts. type indexes Game.brainTemplates, so
			// an unknown type throws and the method returns false; fields set before a failure
			// stay changed.
			type = dis.readShort();
			controller = (Game.brainTemplates[type]).copy();

			name = dis.readUTF();
			description = dis.readUTF();
			byte totalAttributes = dis.readByte();
			attributes = new int [totalAttributes][1];
			for (int i = 0; i < totalAttributes; i++) {
				attributes[i] = new int [dis.readByte()]; //readByte() is the LengthOfArray
				for (int j = 0; j < attributes[i].length; j++) {
					attributes[i][j] = dis.readShort();
				}
			}

			// Derived fields come from the raw record, so this must run after all attributes are
			// read. Attribute 25 and 26 arrive in tiles and become pixels, e.g. tile 3 with a
			// cellSize of 16 gives 48. Attribute 18 is folded into spawnId, then cleared to -1 so
			// the first selectAction is never rejected as a repeat.
			iconId = (byte) getAttr ( (byte) 5);
			spawnId = getAttr ( (byte) 18) + (getAttr ( (byte) 4) * 17);
			setAttr ( (byte) 25, getAttr ( (byte) 25) * Tiles.cellSize);
			setAttr ( (byte) 26, getAttr ( (byte) 26) * Tiles.cellSideSize);
			setAttr ( (byte) 18, -1);
			return true;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return false;

	}
}
