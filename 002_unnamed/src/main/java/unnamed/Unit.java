/*
 * Holds one game actor's state and runs its per-tick behaviour. Most values live in the stats
 * table of int rows indexed by small ids, alongside an inventory of [item id, count] byte pairs
 * and eight equipment slots. Each tick, update and updateTurn move pending regeneration, advance
 * the animation, run the AI, drive a state machine held in stat 12 and simulate falling on stats
 * 27 and 15. Animation actions are coded as facing (stat 4) times 17 plus an action offset, and
 * selectAction maps a code onto an Animation sequence. Equipment changes go through useItem and
 * assignSlot, and applyEquipment rebuilds derived stats from formulas before reapplying every
 * equipped item. load fills a fresh unit from a DataInputStream, and initAnimation or respawn must
 * then build its animation before drawing or collision tests.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Unit implements Updatable
{
    /**
     * Read first by load and used as the index into Game.enemyAis for this unit's AI template.
     */
    public short typeId;
    /**
     * Full action code computed by load as stat 18 plus stat 4 times 17; respawn selects it again.
     */
    public int actionCode;
    public String name;
    /**
     * Each row is one stat; getStat and setStat use element 0 only, while rows such as 21, 29 and
     * 35 hold whole arrays.
     */
    public int[][] stats;
    public String title;
    /**
     * Snapshot of stat 24 taken by load; copied along by copy.
     */
    public int savedTimer;
    public Animation animation;
    /**
     * One row per item kind: element 0 is the item id (an index into Game.items), element 1 is the
     * count or charges. Both are bytes, so larger values are narrowed.
     */
    public byte[][] inventory;
    /**
     * Equipped item ids by slot index; -1 marks an empty slot. assignSlot decides which index an
     * item category uses.
     */
    public int[] slots;
    public short imageId;
    /**
     * Remaining ticks for the transfer done by tickRegen; any negative value turns that transfer
     * off, and the constructor starts it at -1.
     */
    public int turnsLeft;
    public EnemyAi ai;
    /**
     * Amount still waiting to be moved into stat 31 by tickRegen.
     */
    public int carryOver;
    public short counter;
    /**
     * Snapshot of stat 9 taken by load; updateTurn itself reads and writes stat 9.
     */
    public int walkSpeed;
    public int verticalSpeed;
    /**
     * Holds a set-bonus item only while applyEquipment applies it, then is cleared again.
     */
    public EventTrigger pendingItem;
    public int frameCounter;
    public int tileIndex;
    /**
     * Set by updateTurn once stat 27 goes negative; cleared on landing. While it is set the AI is
     * not updated.
     */
    public boolean falling;
    /**
     * Taken from stat 5 by load; -1 means loadIcon loads no icon.
     */
    public byte typeIndex;
    /**
     * Passed to GameFormulas.calcMaxHpByRank by refreshStats.
     */
    public boolean flipped;
    /**
     * The frame tables hold indices into FloatingTextPanel.animFrames; draw picks one entry every
     * 5 animation ticks. copy does not duplicate them, so a copy gets the constructor defaults.
     */
    public byte[] walkFrames;
    public byte[] attackFrames;
    public byte[] hurtFrames;
    public byte[] deathFrames;
    public byte[] castFrames;
    
    /**
     * Builds a deep copy: stats, inventory rows, animation, AI and pending item are duplicated so
     * the copy can change without touching this unit. The AI copy is attached to the new unit, not
     * the source.
     */
    public final Unit copy() {
        Unit unit = new Unit();
        unit.name = this.name;
        unit.title = this.title;
        unit.typeId = this.typeId;
        unit.animation = this.animation.copy();
        if (null != this.ai) {
            unit.ai = this.ai.copy();
            unit.ai.attach(unit);
        }
        // The one-int rows from this allocation are replaced row by row below, so the copy matches
        // each source row's length.
        unit.stats = new int[this.stats.length][1];
        for (int i = 0; i < this.stats.length; ++i) {
            // a row that resetStats let go (21) stays empty in the copy
            if (null == this.stats[i]) {
                unit.stats[i] = null;
                continue;
            }
            unit.stats[i] = new int[this.stats[i].length];
            for (int j = 0; j < this.stats[i].length; ++j) {
                unit.stats[i][j] = this.stats[i][j];
            }
        }
        if (null != this.inventory) {
            // Each pair is copied by value, so removing or adding items on the copy leaves the
            // source rows alone.
            unit.inventory = new byte[this.inventory.length][2];
            for (int i = 0; i < this.inventory.length; ++i) {
                unit.inventory[i][0] = this.inventory[i][0];
                unit.inventory[i][1] = this.inventory[i][1];
            }
        }
        if (null != this.pendingItem) {
            unit.pendingItem = EventTrigger.copy(this.pendingItem);
        }
        // Writes into the slots array that the new unit's constructor made, so this copy relies on
        // the source having at most eight slots.
        for (int i = 0; i < this.slots.length; ++i) {
            unit.slots[i] = this.slots[i];
        }
        unit.counter = this.counter;
        unit.actionCode = this.actionCode;
        unit.walkSpeed = this.walkSpeed;
        unit.verticalSpeed = this.verticalSpeed;
        unit.savedTimer = this.savedTimer;
        unit.falling = this.falling;
        unit.typeIndex = this.typeIndex;
        unit.flipped = this.flipped;
        unit.imageId = this.imageId;
        unit.turnsLeft = this.turnsLeft;
        unit.carryOver = this.carryOver;
        unit.tileIndex = this.tileIndex;
        unit.frameCounter = this.frameCounter;
        return unit;
    }
    
    /**
     * Moves carryOver into stat 31 in steps of stat 2 / 100 per tick while turnsLeft >= 0, then
     * clamps stat 31 to stat 2. Example with stat 2 = 500 (step 5), carryOver 20 and turnsLeft 2:
     * the first tick adds 5 (carry 15, turnsLeft 1), and the second adds 5, drops turnsLeft to 0
     * and flushes the remaining 10 at once.
     */
    private void tickRegen() {
        if (this.turnsLeft >= 0) {
            // When less than one step remains, the rest is added and turnsLeft becomes 0; the
            // decrement below then makes it -1, which stops further transfers.
            if (this.carryOver < this.getStat((byte)2) / 100) {
                this.setStat((byte)31, this.getStat((byte)31) + this.carryOver);
                this.carryOver = 0;
                this.turnsLeft = 0;
            } else {
                this.setStat((byte)31, this.getStat((byte)31) + this.getStat((byte)2) / 100);
                this.carryOver -= this.getStat((byte)2) / 100;
            }
            --this.turnsLeft;
            if (this.turnsLeft == 0 && this.carryOver != 0) {
                this.setStat((byte)31, this.getStat((byte)31) + this.carryOver);
                this.carryOver = 0;
            }
        }
        // Runs even when no transfer is active, so stat 31 can never stay above stat 2 after a
        // tick.
        if (this.getStat((byte)31) >= this.getStat((byte)2)) {
            this.setStat((byte)31, this.getStat((byte)2));
            this.turnsLeft = 0;
        }
    }
    
    /**
     * Rewrites stats 2, 3, 5, 6, 7, 8 and 14 from the level in stat 23. When stat 19 is 0 it uses
     * level-only formulas; otherwise it uses rank formulas that also read stat 17, stat 30 and
     * flipped.
     */
    private void refreshStats() {
        int level = this.getStat((byte)23);
        if (this.getStat((byte)19) == 0) {
            this.setStat((byte)2, GameFormulas.calcMaxHp(level));
            this.setStat((byte)3, GameFormulas.baseScale());
            this.setStat((byte)8, GameFormulas.calcMana(level));
            this.setStat((byte)5, GameFormulas.calcSpeed(level));
            this.setStat((byte)6, 95);
            this.setStat((byte)7, 5);
            this.setStat((byte)14, 0);
        }
        else {
            int rarity = this.getStat((byte)17);
            this.setStat((byte)2, GameFormulas.calcMaxHpByRank(level, rarity, this.flipped));
            this.setStat((byte)3, 0);
            this.setStat((byte)8, GameFormulas.calcDelay(GameFormulas.calcSlots(rarity)));
            this.setStat((byte)5, GameFormulas.calcExpForLevel(level, rarity, this.getStat((byte)30)));
            this.setStat((byte)6, 90);
            this.setStat((byte)7, 5);
            this.setStat((byte)14, 0);
        }
    }
    
    /**
     * Recomputes equipment effects from scratch. refreshStats restores the formula values first,
     * and then each equipped item is applied once through useItem, so repeated calls do not stack
     * effects.
     */
    public final void applyEquipment() {
        this.refreshStats();
        byte lastSort = -1;
        int matching = 0;
        for (int i = 0; i < this.slots.length; ++i) {
            if (this.slots[i] != -1) {
                // Every inventory row whose id equals the slot's id is applied; with duplicate
                // rows of one id the item would be applied more than once.
                for (int j = 0; j < this.inventory.length; ++j) {
                    if (this.inventory[j][0] == this.slots[i]) {
                        // Slot 5 is left out of the set count. matching counts a run of
                        // consecutively processed items that share one sortKey: keys 3,3,3,3,3 in
                        // slots 0 to 4 give 5, while a different key in slot 6 restarts the run at
                        // 1.
                        if (i != 5) {
                            if (Game.items[this.inventory[j][0]].sortKey != lastSort) {
                                matching = 1;
                                lastSort = Game.items[this.inventory[j][0]].sortKey;
                            }
                            else {
                                ++matching;
                            }
                        }
                        // report is false, so equipping during a rebuild shows no messages;
                        // useItem also calls assignSlot again for the same id.
                        this.useItem(this.inventory[j][0], false);
                    }
                }
            }
        }
        // Only a final run of exactly five grants the bonus. The sortKey is then used as an index
        // into Game.items, and that item is applied with one charge and dropped.
        if (lastSort != -1 && matching == 5) {
            this.pendingItem = EventTrigger.copy(Game.items[lastSort]);
            this.pendingItem.setCharges(1);
            this.pendingItem.apply(this);
            this.pendingItem = null;
        }
        // For units whose stat 19 is 0, stat 7 is transformed only after all items have added to
        // it.
        if (this.getStat((byte)19) == 0) {
            this.setStat((byte)7, GameFormulas.calcAttack(this.getStat((byte)7)));
        }
    }
    
    /**
     * Points the AI target at the unit's own position (stats 25 and 26) and zeroes the state and
     * speed stats. It requires ai to be non-null.
     */
    public final void syncAi() {
        this.ai.targetX = this.getStat((byte)25);
        this.ai.targetY = this.getStat((byte)26);
        this.setStat((byte)12, 0);
        this.setStat((byte)9, 0);
    }
    
    /**
     * Returns 0 when the id is not in the inventory. It returns 1 plus the item's apply result for
     * categories 1 to 8, and 1 for categories 9 and 10, which only take a slot. Otherwise it
     * returns -1, or 0 when report is on and the category is unusable.
     */
    public final int useItem(int id, boolean report) {
        int result = -1;
        int index = -1;
        for (int i = 0; i < this.inventory.length; ++i) {
            if (this.inventory[i][0] == id) {
                index = i;
                break;
            }
        }
        if (index != -1 && this.inventory[index][0] != -1) {
            // Builds a working item from the Game.items template carrying this row's count as its
            // charges.
            EventTrigger item = EventTrigger.withCharges(Game.items[this.inventory[index][0]], (short)this.inventory[index][1]);
            if (item.actionCode > 0 && item.actionCode < 9) {
                // The level requirement compares against Game.player's stat 23, not this unit's,
                // and is enforced only for categories up to 5.
                if (Game.player.getStat((byte)23) < item.level && item.actionCode <= 5) {
                    if (report) {
                        Game.showMessage(Game.strings[114]);
                    }
                }
                else {
                    this.assignSlot(this.inventory[index][0]);
                    result = 1 + item.apply(this);
                    if (report) {
                        Game.showMessage((result > 0) ? (item.label + Game.strings[112]) : (item.label + Game.strings[113]));
                    }
                }
            }
            else if (item.actionCode >= 9 && item.actionCode <= 10) {
                this.assignSlot(this.inventory[index][0]);
                result = 1;
                if (report) {
                    Game.showMessage(item.label + Game.strings[112]);
                }
            }
            else if (report) {
                Game.showMessage(Game.strings[117]);
                result = 0;
            }
            return result;
        }
        return 0;
    }
    
    /**
     * Returns 0 while the game is paused, -1 when the id is absent or its count is 0 or less, and
     * otherwise the skill's apply result.
     */
    public final int useSkill(int id) {
        EventTrigger skill = null;
        if (Game.isPaused()) {
            return 0;
        }
        int result = -1;
        for (int i = 0; null != this.inventory && i < this.inventory.length; ++i) {
            if (this.inventory[i][0] == id) {
                if (this.inventory[i][1] > 0) {
                    // Equipment is rebuilt before the skill is applied, so the skill sees stats
                    // computed from the current slots. A null inventory is tolerated by the loop
                    // condition.
                    this.applyEquipment();
                    skill = EventTrigger.withCharges(Game.items[this.inventory[i][0]], (short)this.inventory[i][1]);
                    result = skill.apply(this);
                    break;
                }
                break;
            }
        }
        return result;
    }
    
    /**
     * The inventory array may be replaced by a longer one, so other holders of the old array
     * reference will not see the new item.
     */
    public final void addItem(EventTrigger item, int reportLevel) {
        this.inventory = this.addToInventory(this.inventory, item, reportLevel);
    }
    
    /**
     * Removes count of the item with this id from the inventory; id 0 takes count from the
     * currency stat (stat 33) instead.
     */
    public final void removeItemById(short id, int count) {
        this.inventory = this.removeFromInventory(this.inventory, id, count);
    }
    
    /**
     * True if some inventory item fits a slot's category and meets the level requirement, and
     * either the slot is empty or the item's level is above the equipped one. The check uses
     * GameUtil.containsInt as a category test.
     */
    public final boolean hasBetterItem() {
        if (null != this.inventory) {
            for (int i = 0; i < this.slots.length; ++i) {
                if (this.slots[i] < 0) {
                    for (int j = 0; j < this.inventory.length; ++j) {
                        if (GameUtil.containsInt(Game.items[this.inventory[j][0]].actionCode, Game.slotCategories[i]) && Game.items[this.inventory[j][0]].level <= this.getStat((byte)23)) {
                            return true;
                        }
                    }
                }
                else {
                    for (int j = 0; j < this.inventory.length; ++j) {
                        if (GameUtil.containsInt(Game.items[this.inventory[j][0]].actionCode, Game.slotCategories[i]) && Game.items[this.inventory[j][0]].level <= this.getStat((byte)23) && Game.items[this.inventory[j][0]].level > Game.items[this.slots[i]].level) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Maps an item's category to a slot: 1 to slot 5, 2 to 1, 3 to 3, 4 to 2, 5 to 4, 6 through 8
     * to 0, 9 to 6 and 10 to 7. When the id is not found, or the category is outside 1 to 10, no
     * slot changes.
     */
    private void assignSlot(int id) {
        byte category = -1;
        for (int i = 0; null != this.inventory && i < this.inventory.length; ++i) {
            if (this.inventory[i][0] == id) {
                category = Game.items[this.inventory[i][0]].actionCode;
                break;
            }
        }
        switch (category) {
            case 4: {
                this.slots[2] = id;
                break;
            }
            case 3: {
                this.slots[3] = id;
                break;
            }
            case 2: {
                this.slots[1] = id;
                break;
            }
            case 5: {
                this.slots[4] = id;
                break;
            }
            case 6:
            case 7:
            case 8: {
                this.slots[0] = id;
                break;
            }
            case 9: {
                this.slots[6] = id;
                break;
            }
            case 10: {
                this.slots[7] = id;
                break;
            }
            case 1: {
                this.slots[5] = id;
                break;
            }
        }
    }
    
    /**
     * Returns one working item per inventory row, in inventory order and carrying each row's
     * count; it needs a non-null inventory.
     */
    public final EventTrigger[] getItems() {
        EventTrigger[] temp = new EventTrigger[this.inventory.length];
        for (int i = 0; i < this.inventory.length; ++i) {
            temp[i] = EventTrigger.withCharges(Game.items[this.inventory[i][0]], (short)this.inventory[i][1]);
        }
        return temp;
    }
    
    /**
     * Returns the first row matching id as a working item, or null when the inventory is null or
     * has no such row.
     */
    public static EventTrigger findInventoryItem(byte[][] inventory, int id) {
        if (null == inventory) {
            return null;
        }
        for (int i = 0; i < inventory.length; ++i) {
            if (inventory[i][0] == id) {
                return EventTrigger.withCharges(Game.items[inventory[i][0]], (short)inventory[i][1]);
            }
        }
        return null;
    }
    
    /**
     * Matches on targetId and returns the shared array element itself, not a copy; the array must
     * not contain null entries.
     */
    public static EventTrigger findItemById(EventTrigger[] items, int targetId) {
        if (null == items) {
            return null;
        }
        for (int i = 0; i < items.length; ++i) {
            if (items[i].targetId == targetId) {
                return items[i];
            }
        }
        return null;
    }
    
    /**
     * Same search as findItemById but on actionCode, returning the first match or null.
     */
    public static EventTrigger findItemByCategory(EventTrigger[] items, int actionCode) {
        if (null == items) {
            return null;
        }
        for (int i = 0; i < items.length; ++i) {
            if (items[i].actionCode == actionCode) {
                return items[i];
            }
        }
        return null;
    }
    
    /**
     * Returns the inventory to store. An existing stack is grown in place and the same array is
     * returned; a new kind gives a new array one row longer, and a full inventory is returned
     * unchanged. reportLevel 0 shows a formatted label, 1 shows a message, and other values stay
     * silent.
     */
    private byte[][] addToInventory(byte[][] inventory, EventTrigger item, int reportLevel) {
        byte[][] temp = null;
        int k = 0;
        // For units whose stat 19 is 0, targetId 0 is added to stat 33 instead of taking a row,
        // matching removeFromInventory's handling of id 0.
        if (this.getStat((byte)19) == 0 && item.targetId == 0) {
            this.setStat((byte)33, this.getStat((byte)33) + item.charges);
            return inventory;
        }
        if (null == inventory) {
            temp = new byte[1][2];
        }
        else {
            int count = 0;
            for (int i = 0; i < inventory.length; ++i) {
                if (inventory[i][0] == item.targetId) {
                    // The compound add narrows to byte, so a count above 127 wraps unless a
                    // positive group limit caps it below.
                    inventory[i][1] += item.charges;
                    if (Game.items[inventory[i][0]].group > 0) {
                        // A positive group value is the stack limit: with group 5, holding 4 and
                        // adding 3 stores 5 and reports the cap message instead of the added
                        // count.
                        if (inventory[i][1] > Game.items[inventory[i][0]].group) {
                            inventory[i][1] = (byte)Game.items[inventory[i][0]].group;
                            if (reportLevel == 0) {
                                Game.textPanel.showLabel(Game.strings[118] + "^" + Game.items[inventory[i][0]].label.length() + Game.nameColors[item.extra] + Game.items[inventory[i][0]].label + Game.strings[119]);
                            }
                            else if (reportLevel == 1) {
                                Game.showMessage(Game.strings[118] + Game.items[inventory[i][0]].label + Game.strings[119]);
                            }
                        }
                        else if (reportLevel == 0) {
                            Game.textPanel.showLabel(Game.strings[120] + "^" + Game.items[inventory[i][0]].label.length() + Game.nameColors[item.extra] + Game.items[inventory[i][0]].label + "]×" + item.charges);
                        }
                        else if (reportLevel == 1) {
                            Game.showMessage(Game.strings[120] + Game.items[inventory[i][0]].label + "]×" + item.charges);
                        }
                    }
                    return inventory;
                }
                // Only rows with category 1 to 9 count toward maxItems, and since a matching stack
                // returns early, the count covers the whole array only when the item is new.
                if (Game.items[inventory[i][0]].actionCode < 10 && Game.items[inventory[i][0]].actionCode > 0) {
                    ++count;
                }
            }
            // A full inventory rejects the new item but still returns the existing array, so
            // nothing is lost.
            if (count >= Game.getInstance().maxItems) {
                if (reportLevel == 0) {
                    Game.textPanel.showLabel(Game.strings[121]);
                }
                else if (reportLevel == 1) {
                    Game.showMessage(Game.strings[121]);
                }
                return inventory;
            }
            // k keeps the old length so the new row lands at index k; for a null inventory k stays
            // 0 and temp is the single fresh row.
            byte[][] temp2 = new byte[k = inventory.length][2];
            for (int l = 0; l < temp2.length; ++l) {
                temp2[l][0] = inventory[l][0];
                temp2[l][1] = inventory[l][1];
            }
            temp = new byte[k + 1][2];
            for (int l = 0; l < temp2.length; ++l) {
                temp[l][0] = temp2[l][0];
                temp[l][1] = temp2[l][1];
            }
        }
        temp[k][0] = item.targetId;
        temp[k][1] = (byte)item.charges;
        if (reportLevel == 0) {
            Game.textPanel.showLabel(Game.strings[120] + "^" + item.label.length() + Game.nameColors[item.extra] + item.label + "]×" + item.charges);
        }
        else if (reportLevel == 1) {
            Game.showMessage(Game.strings[120] + item.label + "]×" + item.charges);
        }
        return temp;
    }
    
    /**
     * Subtracts count from the matching row and, when the result is 0 or less, shifts later rows
     * down one place and returns a copy one row shorter. An absent id returns the same array, and
     * a null inventory returns null.
     */
    private byte[][] removeFromInventory(byte[][] inventory, short id, int count) {
        byte[][] temp = null;
        if (id == 0) {
            this.setStat((byte)33, this.getStat((byte)33) - count);
            return inventory;
        }
        int index = -1;
        if (null != inventory) {
            for (int i = 0; i < inventory.length; ++i) {
                if (inventory[i][0] == id) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                inventory[index][1] -= count;
                if (inventory[index][1] <= 0) {
                    // Example: [[7,3],[9,1]] with id 7 and count 3 leaves row 0 at 0, shifts to
                    // [[9,1],[9,1]], and the copy keeps just [[9,1]].
                    for (int i = index; i < inventory.length - 1; ++i) {
                        inventory[i][0] = inventory[i + 1][0];
                        inventory[i][1] = inventory[i + 1][1];
                    }
                    temp = new byte[inventory.length - 1][2];
                    for (int i = 0; i < temp.length; ++i) {
                        temp[i][0] = inventory[i][0];
                        temp[i][1] = inventory[i][1];
                    }
                    return temp;
                }
            }
            temp = inventory;
        }
        return temp;
    }
    
    /**
     * Returns false without restarting when the requested code is already stat 18 and still
     * playing, so per-tick calls do not rewind a running animation. It also returns false when the
     * animation data lacks the code.
     */
    public final boolean selectAction(int actionCode) {
        if (this.getStat((byte)18) == actionCode && this.animation.playing) {
            return false;
        }
        for (byte i = 0; null != Game.animationData[this.animation.dataIndex] && i < Game.animationData[this.animation.dataIndex].actions.length; ++i) {
            if (Game.animationData[this.animation.dataIndex].actions[i] == actionCode) {
                // The sequence index equals the code's position in the animation data's actions
                // list.
                this.animation.setSequence(i);
                this.setStat((byte)18, actionCode);
                // Stat 35 holds groups of six ints. A group whose first value equals the action
                // offset (code % 17) fires applyEffect with the other five values, and at most one
                // group fires per call.
                final int[] effects = this.getStatArray((byte)35);
                if (effects.length > 5) {
                    for (int j = 0; j < effects.length; j += 6) {
                        if (effects[j] == actionCode % 17) {
                            Game.getInstance().applyEffect(this, effects[j + 1], effects[j + 2], effects[j + 3], effects[j + 4], effects[j + 5]);
                            return true;
                        }
                    }
                }
                return true;
            }
        }
        return false;
    }
    
    /**
     * Queues every sequence whose action equals the code, rather than playing it now.
     */
    public final void deselectAction(int actionCode) {
        for (byte i = 0; i < Game.animationData[this.animation.dataIndex].actions.length; ++i) {
            if (Game.animationData[this.animation.dataIndex].actions[i] == actionCode) {
                this.animation.enqueue(i);
            }
        }
    }
    
    /**
     * aimAt uses it with codes 1 and 18, which are offset 1 for facings 0 and 1.
     */
    private boolean hasAction(int actionCode) {
        for (byte i = 0; i < Game.animationData[this.animation.dataIndex].actions.length; ++i) {
            if (Game.animationData[this.animation.dataIndex].actions[i] == actionCode) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * The condition array must hold at least three entries: stat id, operator and value.
     */
    public final boolean checkCondition(short[] condition) {
        return this.compareStat((byte)condition[0], (byte)condition[1], condition[2]);
    }
    
    /**
     * Operators 0 to 5 compare the stat against value with <, <=, ==, >, >= and !=; any operator
     * other than 0 to 7 and 9 returns false. For stats 31 and 32 the value is a percentage of stat
     * 2 or stat 3: with stat 2 = 200 and value 50, operator 0 is true when stat 31 < 100.
     */
    public final boolean compareStat(byte id, byte operator, short value) {
        boolean executed = false;
        switch (operator) {
            case 0: {
                if (id == 31) {
                    value = (short)(this.getStat((byte)2) * value / 100);
                }
                else if (id == 32) {
                    value = (short)(this.getStat((byte)3) * value / 100);
                }
                if (this.getStat(id) < value) {
                    executed = true;
                    break;
                }
                break;
            }
            case 1: {
                if (id == 31) {
                    value = (short)(this.getStat((byte)2) * value / 100);
                }
                else if (id == 32) {
                    value = (short)(this.getStat((byte)3) * value / 100);
                }
                if (this.getStat(id) <= value) {
                    executed = true;
                    break;
                }
                break;
            }
            case 2: {
                if (id == 31) {
                    value = (short)(this.getStat((byte)2) * value / 100);
                }
                else if (id == 32) {
                    value = (short)(this.getStat((byte)3) * value / 100);
                }
                else if (id == 34) {
                    this.setStat(id, value);
                }
                if (this.getStat(id) == value) {
                    executed = true;
                    break;
                }
                break;
            }
            case 3: {
                if (id == 31) {
                    value = (short)(this.getStat((byte)2) * value / 100);
                }
                else if (id == 32) {
                    value = (short)(this.getStat((byte)3) * value / 100);
                }
                if (this.getStat(id) > value) {
                    executed = true;
                    break;
                }
                break;
            }
            case 4: {
                if (id == 31) {
                    value = (short)(this.getStat((byte)2) * value / 100);
                }
                else if (id == 32) {
                    value = (short)(this.getStat((byte)3) * value / 100);
                }
                if (this.getStat(id) >= value) {
                    executed = true;
                    break;
                }
                break;
            }
            case 5: {
                if (id == 31) {
                    value = (short)(this.getStat((byte)2) * value / 100);
                }
                else if (id == 32) {
                    value = (short)(this.getStat((byte)3) * value / 100);
                }
                if (this.getStat(id) != value) {
                    executed = true;
                    break;
                }
                break;
            }
            // Operator 7 subtracts value from the stat and always reports success.
            case 7: {
                this.setStat(id, this.getStat(id) - value);
                executed = true;
                break;
            }
            // Operator 6 adds value as a flat amount, and operator 9 adds a percentage. For stats
            // 31 and 32 that percentage is of stat 2 or stat 3 and the result is clamped to it:
            // with stat 2 = 200 and value 25, operator 9 adds 50. Adding to an already full stat
            // shows a message and returns false.
            case 6:
            case 9: {
                if (id == 31) {
                    if (this.getStat((byte)31) >= this.getStat((byte)2)) {
                        Game.textPanel.showLabel(Game.strings[122] + Game.strings[116]);
                        return false;
                    }
                    if (operator == 6) {
                        Game.textPanel.showLabel(Game.strings[69] + value);
                        this.setStat(id, this.getStat(id) + value);
                    }
                    else {
                        Game.textPanel.showLabel(Game.strings[69] + this.getStat((byte)2) * value / 100);
                        this.setStat(id, this.getStat(id) + this.getStat((byte)2) * value / 100);
                    }
                    if (this.getStat((byte)31) >= this.getStat((byte)2)) {
                        this.setStat(id, this.getStat((byte)2));
                    }
                    executed = true;
                }
                if (id == 32) {
                    if (this.getStat((byte)32) >= this.getStat((byte)3)) {
                        Game.textPanel.showLabel(Game.strings[123] + Game.strings[116]);
                        return false;
                    }
                    if (operator == 6) {
                        Game.textPanel.showLabel(Game.strings[64] + value);
                        this.setStat(id, this.getStat(id) + value);
                    }
                    else {
                        Game.textPanel.showLabel(Game.strings[64] + this.getStat((byte)3) * value / 100);
                        this.setStat(id, this.getStat(id) + this.getStat((byte)3) * value / 100);
                    }
                    if (this.getStat((byte)32) >= this.getStat((byte)3)) {
                        this.setStat(id, this.getStat((byte)3));
                    }
                    executed = true;
                }
                // For other stats, operator 9 adds a percentage of the stat's own value, with no
                // upper clamp.
                if (id != 32 && id != 31) {
                    if (operator == 6) {
                        this.setStat(id, this.getStat(id) + value);
                    }
                    else {
                        this.setStat(id, this.getStat(id) + this.getStat(id) * value / 100);
                    }
                    executed = true;
                    break;
                }
                break;
            }
        }
        return executed;
    }
    
    /**
     * Reads element 0 of the row, so it throws NullPointerException if the row was set to null, as
     * resetStats does for row 21.
     */
    public final int getStat(byte id) {
        return this.stats[id][0];
    }
    
    public final int[] getStatArray(byte id) {
        return this.stats[id];
    }
    
    /**
     * Each int is narrowed to byte, so values outside -128 to 127 wrap.
     */
    public final byte[] getStatBytes(byte id) {
        byte[] result = new byte[this.stats[id].length];
        for (int i = 0; i < result.length; ++i) {
            result[i] = (byte)this.stats[id][i];
        }
        return result;
    }
    
    /**
     * Stores a new array, so later changes to data do not reach the stat.
     */
    public final void setStatArray(byte id, int[] data) {
        this.stats[id] = new int[data.length];
        System.arraycopy(data, 0, this.stats[id], 0, data.length);
    }
    
    /**
     * A null array leaves the row untouched; bytes are sign-extended into ints.
     */
    public final void setStatBytes(byte id, byte[] data) {
        if (null == data) {
            return;
        }
        this.stats[id] = new int[data.length];
        for (int i = 0; i < data.length; ++i) {
            this.stats[id][i] = data[i];
        }
    }
    
    /**
     * The row must already exist with at least one element, or an exception is thrown.
     */
    public final void setStat(byte id, int value) {
        this.stats[id][0] = value;
    }
    
    /**
     * Horizontal direction of motion: the sign of cos(stat 10) times speed in stat 9, or 0 when
     * either is zero.
     */
    public final byte getFacingX() {
        if (GameUtil.cos(this.getStat((byte)10)) * this.getStat((byte)9) > 0) {
            return 1;
        }
        if (GameUtil.cos(this.getStat((byte)10)) * this.getStat((byte)9) < 0) {
            return -1;
        }
        return 0;
    }
    
    /**
     * Vertical counterpart with the sign reversed: a positive sin(stat 10) times speed gives -1.
     */
    public final byte getFacingY() {
        if (GameUtil.sin(this.getStat((byte)10)) * this.getStat((byte)9) > 0) {
            return -1;
        }
        if (GameUtil.sin(this.getStat((byte)10)) * this.getStat((byte)9) < 0) {
            return 1;
        }
        return 0;
    }
    
    /**
     * Only takes effect while the current action offset (stat 18 % 17) is 0 or 1; it sets state 1,
     * speed and heading.
     */
    public final void aimAt(int degrees, int speed, boolean select) {
        if (this.getStat((byte)18) % 17 < 2) {
            this.setStat((byte)12, 1);
            this.setStat((byte)9, speed);
            this.setStat((byte)10, degrees);
            if (select) {
                // When select is set, facing stat 4 follows the angle: 45..135 gives 0, above 135
                // and below 225 gives 2, 225..315 gives 1, and all other angles give 3. Facings 0
                // and 1 change only in Game.state 0 and only if the animation has a walk action
                // for that facing. For example, 180 gives facing 2.
                if (degrees >= 45 && degrees <= 135) {
                    if (Game.state == 0 && this.hasAction(1)) {
                        this.setStat((byte)4, 0);
                    }
                }
                else if (degrees > 135 && degrees < 225) {
                    this.setStat((byte)4, 2);
                }
                else if (degrees >= 225 && degrees <= 315) {
                    if (Game.state == 0 && this.hasAction(18)) {
                        this.setStat((byte)4, 1);
                    }
                }
                else {
                    this.setStat((byte)4, 3);
                }
            }
        }
    }
    
    public final void resetAction() {
        if (null != this.animation) {
            this.animation.clearQueue();
        }
        // Setting the sequence directly afterwards also rewinds the idle animation when
        // selectAction returned false because idle was already playing.
        this.selectAction(this.getStat((byte)4) * 17 + 0);
        for (byte i = 0; null != Game.animationData[this.animation.dataIndex] && i < Game.animationData[this.animation.dataIndex].actions.length; ++i) {
            if (Game.animationData[this.animation.dataIndex].actions[i] == this.getStat((byte)4) * 17 + 0) {
                this.animation.setSequence(i);
                break;
            }
        }
        this.setStat((byte)12, 0);
        this.setStat((byte)9, 0);
    }
    
    /**
     * Updatable entry point; the animation loops.
     */
    public final void update() {
        this.updateTurn(true);
    }
    
    public final void updateTurn(boolean loop) {
        // While paused nothing changes, including timers and regeneration.
        if (Game.isPaused()) {
            return;
        }
        byte nextAction = -1;
        int facing = this.getStat((byte)4);
        // state 15 counts stat 24 down, then restores full health
        if (this.getStat((byte)12) == 15) {
            this.setStat((byte)24, this.getStat((byte)24) - 1);
            byte rest = (byte)(facing * 17 + 0);
            for (byte i = 0; i < Game.animationData[this.animation.dataIndex].actions.length; ++i) {
                if (Game.animationData[this.animation.dataIndex].actions[i] == rest) {
                    this.animation.setSequence(i);
                    this.setStat((byte)18, rest);
                }
            }
            if (this.getStat((byte)24) != 0) {
                return;
            }
            this.setStat((byte)31, this.getStat((byte)2));
            if (null != this.ai) {
                this.syncAi();
            }
        }
        this.tickRegen();
        // advanceFrame reports whether the sequence is still running; actionIndex is the offset
        // within the facing's block of 17.
        boolean advanced = this.animation.advanceFrame(loop);
        final int actionIndex = this.animation.getAction() % 17;
        // When a sequence ends, most offsets return to state 0. Offset 16 moves to state 5 with
        // speed 0, and offsets 2 and 3 also zero the speed.
        if (!advanced) {
            if (actionIndex >= 11 && actionIndex <= 12) {
                this.setStat((byte)12, 0);
            }
            else if (actionIndex >= 4 && actionIndex <= 9) {
                this.setStat((byte)12, 0);
            }
            else if (actionIndex == 16) {
                this.setStat((byte)12, 5);
                this.setStat((byte)9, 0);
            }
            else if (actionIndex == 15) {
                this.setStat((byte)12, 0);
            }
            else if (actionIndex == 2 || actionIndex == 3) {
                this.setStat((byte)12, 0);
                this.setStat((byte)9, 0);
            }
            // Once stat 31 is 0 or less, the unit enters state 12 and plays offset 16. When that
            // ends it reaches state 5, and neither state triggers this branch again.
            if (this.getStat((byte)31) <= 0 && this.getStat((byte)12) != 12 && this.getStat((byte)12) != 5) {
                this.setStat((byte)12, 12);
                this.selectAction(this.getStat((byte)4) * 17 + 16);
                this.setStat((byte)9, 0);
            }
        }
        else if (actionIndex >= 4 && actionIndex <= 10) {
            this.setStat((byte)12, 3);
            this.setStat((byte)18, this.animation.getAction());
        }
        // The AI is updated only for units on the ground, with stat 31 above 0 and not in the
        // offset 15 sequence.
        if (!this.falling && this.getStat((byte)31) > 0 && this.animation.getAction() % 17 != 15 && null != this.ai) {
            this.ai.update();
        }
        switch (this.getStat((byte)12)) {
            case 1:
            case 2:
            case 3:
            case 6:
            case 7: {
                if (null != this.ai && this.ai.mode == 0) {
                    // The distance combines the planar gap with stat 27 shifted right by 4. For
                    // example, a gap of 30 and stat 27 = -640 (h = 40) give isqrt(900 + 1600) =
                    // 50, so a speed above 50 snaps the unit to the target and sets state 8.
                    final int dx = GameUtil.distance(this.getStat((byte)25), this.getStat((byte)26), this.ai.targetX, this.ai.targetY);
                    final int h = GameUtil.abs(this.getStat((byte)27) >> 4);
                    final int distance = GameUtil.isqrt(dx * dx + h * h);
                    if (distance < this.getStat((byte)9)) {
                        this.setStat((byte)25, this.ai.targetX);
                        this.setStat((byte)26, this.ai.targetY);
                        this.setStat((byte)12, 8);
                    }
                    else {
                        // Otherwise the heading in stat 10 is re-aimed at the target every tick.
                        this.setStat((byte)10, GameUtil.angleBetween(this.ai.targetX, this.ai.targetY, this.getStat((byte)25), this.getStat((byte)26)));
                    }
                }
                // A moving unit requests its walk offset 1; a stopped one requests idle offset 0.
                if (this.getStat((byte)9) > 0) {
                    nextAction = (byte)(facing * 17 + 1);
                    break;
                }
                nextAction = (byte)(facing * 17 + 0);
                break;
            }
            case 13: {
                // States 13 and 14 replay offsets 2 and 3 with a speed of +15 or -15 every tick
                // until something else changes the state.
                this.selectAction(this.getStat((byte)4) * 17 + 2);
                this.setStat((byte)9, 15);
                break;
            }
            case 14: {
                this.selectAction(this.getStat((byte)4) * 17 + 3);
                this.setStat((byte)9, -15);
                break;
            }
            // States 5 and 12 only hold speed at 0; nextAction stays -1.
            case 5:
            case 12: {
                this.setStat((byte)9, 0);
                break;
            }
            case 0: {
                if (null != this.ai) {
                    this.ai.reset();
                }
                this.setStat((byte)9, 0);
                nextAction = (byte)(facing * 17 + 0);
                break;
            }
        }
        // The requested action replaces the current one only during idle or walk, or after the
        // current sequence has stopped, so other actions play out first.
        if (this.getStat((byte)18) % 17 < 2) {
            this.selectAction(nextAction);
        }
        else if (!this.animation.playing) {
            this.selectAction(nextAction);
        }
        if (this.getStat((byte)27) < 0) {
            this.falling = true;
        }
        if (this.falling) {
            // Each falling tick lowers stat 15 by 24, down to -144. Offset 13 plays while stat 15
            // is positive and offset 14 after that.
            this.setStat((byte)15, this.getStat((byte)15) - 24);
            if (this.getStat((byte)15) < -144) {
                this.setStat((byte)15, -144);
            }
            if (this.getStat((byte)15) > 0) {
                this.selectAction(this.getStat((byte)4) * 17 + 13);
            }
            else {
                this.selectAction(this.getStat((byte)4) * 17 + 14);
            }
            if (this.getStat((byte)27) <= 0) {
                // Subtracting stat 15 moves stat 27 toward 0 once stat 15 is negative. From stat
                // 27 = -100 and stat 15 = 0, stat 27 goes -76, then -28, then 44, which is above
                // 0, so the unit lands with stats 27, 15, 9 and 12 zeroed and offset 15 playing.
                this.setStat((byte)27, this.getStat((byte)27) - this.getStat((byte)15));
                if (this.getStat((byte)27) > 0) {
                    this.setStat((byte)27, 0);
                    this.setStat((byte)15, 0);
                    this.setStat((byte)9, 0);
                    this.setStat((byte)12, 0);
                    this.selectAction(this.getStat((byte)4) * 17 + 15);
                    this.falling = false;
                }
            }
        }
    }
    
    /**
     * The animation's foot box for the current frame, relative to the unit's position in stats 25
     * and 26.
     */
    private short[] getCollisionBox() {
        return this.animation.getFootBox();
    }
    
    private short[] getHitBox() {
        return this.animation.getAttackBox();
    }
    
    /**
     * Returns null while paused, and overlaps reads it without a null check, so overlaps must not
     * be called while the game is paused.
     */
    public final short[] getBounds() {
        if (Game.isPaused()) {
            return null;
        }
        return this.animation.getBodyBox();
    }
    
    /**
     * Tests this unit's body box against the other unit's attack box, each offset by its owner's
     * stats 25 and 26.
     */
    public final boolean overlaps(Unit other) {
        short[] coords = this.getBounds();
        short[] bounds = other.getHitBox();
        return GameUtil.rectsOverlap(coords[0] + this.getStat((byte)25), coords[1] + this.getStat((byte)26), coords[2], coords[3], bounds[0] + other.getStat((byte)25), bounds[1] + other.getStat((byte)26), bounds[2], bounds[3]);
    }
    
    /**
     * Same test using this unit's foot box, with each box's y also shifted by its owner's stat 27
     * / 16; for example, stat 27 = -32 moves it up 2.
     */
    public final boolean overlapsElevated(Unit other) {
        short[] coords = this.getCollisionBox();
        short[] bounds = other.getHitBox();
        return GameUtil.rectsOverlap(coords[0] + this.getStat((byte)25), coords[1] + this.getStat((byte)26) + this.getStat((byte)27) / 16, coords[2], coords[3], bounds[0] + other.getStat((byte)25), bounds[1] + other.getStat((byte)26) + other.getStat((byte)27) / 16, bounds[2], bounds[3]);
    }
    
    /**
     * Tests every tile that the rectangle touches. The span counts partial tiles: with 16-pixel
     * tiles, x=10 and w=10 covers (10+10+15)/16 = 2 columns. Rows and columns outside the map are
     * skipped.
     */
    public static boolean hasObstacle(TileMap map, int x, int y, int w, int h) {
        if (null == map) {
            return false;
        }
        int rowStart = y / TileMap.tileHeight;
        int colStart = x / TileMap.tileWidth;
        int colSpan = ((x % TileMap.tileWidth + w + TileMap.tileWidth - 1) / TileMap.tileWidth);
        int rowSpan = ((y % TileMap.tileHeight + h + TileMap.tileHeight - 1) / TileMap.tileHeight);
        // Math.max starts the scan at row and column 0 when the rectangle begins left of or above
        // the map.
        for (int row = Math.max(rowStart, 0); row < rowStart + rowSpan && row < TileMap.tilesHigh; ++row) {
            for (int col = Math.max(colStart, 0); col < colStart + colSpan && col < TileMap.tilesWide; ++col) {
                if (map.hasTileAt(row, col)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    public final void draw(Graphics g, int offsetX, int offsetY, int priority) {
        // During state 15 the unit is hidden while stat 24 is negative or at least 30. Between
        // those it blinks in five-tick phases: at 27 (27 % 10 = 7) it is drawn, and at 23 it is
        // hidden.
        if (this.getStat((byte)12) == 15) {
            if (this.getStat((byte)24) < 0 || this.getStat((byte)24) >= 30) {
                return;
            }
            if (this.getStat((byte)24) % 10 < 5) {
                return;
            }
        }
        // Stat 27 / 16 is passed as the vertical offset, the same scaling overlapsElevated uses.
        this.animation.draw(g, offsetX + this.getStat((byte)25), offsetY + this.getStat((byte)26), this.getStat((byte)27) / 16, this.falling);
        // Overlays an icon 8 pixels left of the unit's x and stat 1 plus 16 pixels above its y. In
        // state 0 the frame is picked from stat 30 (values 2, 3, 5 and 6 only); states 10, 2 and 6
        // cycle their frame tables.
        switch (this.getStat((byte)12)) {
            case 0: {
                switch (this.getStat((byte)30)) {
                    case 2: {
                        g.drawImage(FloatingTextPanel.animFrames[9], offsetX + this.getStat((byte)25) - 8, offsetY + this.getStat((byte)26) - this.getStat((byte)1) - 16, 0);
                        break;
                    }
                    case 3: {
                        g.drawImage(FloatingTextPanel.animFrames[5], offsetX + this.getStat((byte)25) - 8, offsetY + this.getStat((byte)26) - this.getStat((byte)1) - 16, 0);
                        break;
                    }
                    case 5: {
                        g.drawImage(FloatingTextPanel.animFrames[13], offsetX + this.getStat((byte)25) - 8, offsetY + this.getStat((byte)26) - this.getStat((byte)1) - 16, 0);
                        break;
                    }
                    case 6: {
                        g.drawImage(FloatingTextPanel.animFrames[10], offsetX + this.getStat((byte)25) - 8, offsetY + this.getStat((byte)26) - this.getStat((byte)1) - 16, 0);
                        break;
                    }
                }
                break;
            }
            case 10: {
                // One table entry per 5 animation ticks: with castFrames of length 3 and animTick
                // 37, 37 / 5 = 7 and 7 % 3 = 1 selects entry 1.
                g.drawImage(FloatingTextPanel.animFrames[this.castFrames[Game.animTick / 5 % this.castFrames.length]], offsetX + this.getStat((byte)25) - 8, offsetY + this.getStat((byte)26) - this.getStat((byte)1) - 16, 0);
                break;
            }
            case 2: {
                g.drawImage(FloatingTextPanel.animFrames[this.walkFrames[Game.animTick / 5 % this.walkFrames.length]], offsetX + this.getStat((byte)25) - 8, offsetY + this.getStat((byte)26) - this.getStat((byte)1) - 16, 0);
                break;
            }
            case 6: {
                g.drawImage(FloatingTextPanel.animFrames[this.attackFrames[Game.animTick / 5 % this.attackFrames.length]], offsetX + this.getStat((byte)25) - 8, offsetY + this.getStat((byte)26) - this.getStat((byte)1) - 16, 0);
                break;
            }
            case 7: {
                // State 7 uses hurtFrames while Game.activeQuest is active, deathFrames when it
                // exists but is not active, and draws nothing when there is none.
                if (null != Game.activeQuest) {
                    if (Game.activeQuest.isActive()) {
                        g.drawImage(FloatingTextPanel.animFrames[this.hurtFrames[Game.animTick / 5 % this.hurtFrames.length]], offsetX + this.getStat((byte)25) - 8, offsetY + this.getStat((byte)26) - this.getStat((byte)1) - 16, 0);
                        break;
                    }
                    g.drawImage(FloatingTextPanel.animFrames[this.deathFrames[Game.animTick / 5 % this.deathFrames.length]], offsetX + this.getStat((byte)25) - 8, offsetY + this.getStat((byte)26) - this.getStat((byte)1) - 16, 0);
                    break;
                }
                else {
                    break;
                }
            }
        }
    }
    
    /**
     * Rebuilds the animation for the pattern in stat 34 and reselects the saved actionCode.
     * Because load leaves stat 18 at -1, this first selection is not skipped as a repeat.
     */
    public final void respawn(boolean full, boolean revived) {
        this.initAnimation(this.getStat((byte)34), full, revived);
        this.selectAction(this.actionCode);
    }
    
    /**
     * Recreates the animation for the pattern index and then loads the icon. The substring result
     * is discarded.
     */
    public final void initAnimation(int index, boolean keepSlots, boolean forNpc) {
        (this.animation = new Animation()).type = index;
        String key = Game.strings[148] + index;
        key.substring(key.length() - 3);
        // The type is set before load, and the icon is loaded after the animation.
        this.animation.load(index, keepSlots, forNpc);
        this.loadIcon();
    }
    
    /**
     * Does nothing while Game.isLocked reports true. When row 21 has more than one entry, its
     * even-index entries are passed to assignSlot and the row is released.
     */
    public final void resetStats() {
        if (Game.isLocked()) {
            return;
        }
        if (this.stats[21].length > 1) {
            for (int i = 0; i < this.stats[21].length; i += 2) {
                this.assignSlot(this.stats[21][i]);
            }
            this.stats[21] = null;
        }
        // After equipment is rebuilt, stats 31 and 32 are filled to their caps in stats 2 and 3,
        // and row 29 is reset to seven ones.
        this.applyEquipment();
        this.setStat((byte)31, this.getStat((byte)2));
        this.setStat((byte)32, this.getStat((byte)3));
        this.setStatArray((byte)29, new int[] { 1, 1, 1, 1, 1, 1, 1 });
    }
    
    /**
     * Icons are cached in Game.spriteSheets by a key built from typeIndex. The first unit of a
     * type records the frame count read before adding as imageId, then loads the image bytes and
     * adds one frame covering the whole image. Later units of the same type reuse the stored
     * index.
     */
    private void loadIcon() {
        if (this.typeIndex > -1) {
            String key = Game.strings[182] + this.typeIndex + Game.strings[161];
            int previous = Game.spriteSheets.indexOf(key);
            if (previous < 0) {
                this.imageId = Game.spriteSheets.frameCount;
                Game.spriteSheets.addSprite(key, 1);
                byte[] data = GameUtil.loadNamedResources(Game.strings[183], new String[] { key })[0];
                final Image spriteImage = Image.createImage(data, 0, data.length);
                Game.spriteSheets.setImage(spriteImage);
                Game.spriteSheets.addFrame((short)0, (short)0, (short)spriteImage.getWidth(), (short)spriteImage.getHeight());
            }
            else {
                this.imageId = (short)previous;
            }
        }
    }
    
    /**
     * Returns null when loadIcon never ran or typeIndex was -1.
     */
    public final Image getIcon() {
        if (this.imageId > -1) {
            return Game.spriteSheets.getImage(this.imageId);
        }
        return null;
    }
    
    /**
     * Stream layout: short type id, two UTF strings, a byte row count, then for each row a byte
     * length and that many shorts. Row 22 is special: its byte is the number of shorts for the
     * inventory, so 4 means two [id, count] rows, and an empty inventory still uses one short.
     */
    public final boolean load(DataInputStream is) {
        try {
            this.typeId = is.readShort();
            this.ai = Game.enemyAis[this.typeId].copy();
            this.name = is.readUTF();
            this.title = is.readUTF();
            final byte count = is.readByte();
            this.stats = new int[count][1];
            for (int i = 0; i < count; ++i) {
                // Row 22 itself keeps a single 0 in stats; its data goes into inventory, narrowed
                // from short to byte.
                if (i == 22) {
                    this.stats[i] = new int[1];
                    this.stats[i][0] = 0;
                    byte invSize = is.readByte();
                    this.inventory = new byte[invSize / 2][2];
                    if (this.inventory.length == 0) {
                        is.readShort();
                    }
                    else {
                        for (int j = 0; j < this.inventory.length; ++j) {
                            this.inventory[j][0] = (byte)is.readShort();
                            this.inventory[j][1] = (byte)is.readShort();
                        }
                    }
                }
                else {
                    byte arraySize = is.readByte();
                    this.stats[i] = new int[arraySize];
                    for (int j = 0; j < this.stats[i].length; ++j) {
                        this.stats[i][j] = is.readShort();
                    }
                }
            }
            this.walkSpeed = this.getStat((byte)9);
            this.verticalSpeed = this.getStat((byte)15);
            this.typeIndex = (byte)this.getStat((byte)5);
            this.savedTimer = this.getStat((byte)24);
            // Example: stored stat 18 = 1 with facing stat 4 = 2 gives actionCode 35.
            this.actionCode = this.getStat((byte)18) + this.getStat((byte)4) * 17;
            // Stored positions are tile coordinates turned into the tile's centre pixel: column 3
            // with a tile width of 16 gives 56.
            this.setStat((byte)25, this.getStat((byte)25) * TileMap.tileWidth + TileMap.tileWidth / 2);
            this.setStat((byte)26, this.getStat((byte)26) * TileMap.tileHeight + TileMap.tileHeight / 2);
            // Clearing stat 18 ensures the first selectAction after loading never matches the
            // previous code.
            this.setStat((byte)18, -1);
            if (this.getStat((byte)12) == 15) {
                this.setStat((byte)24, this.savedTimer);
            }
            // Reading row 35 requires at least 36 rows in the stream; fewer throws, which the
            // catch below turns into false.
            final int[] effects = this.getStatArray((byte)35);
            if (effects.length > 5) {
                for (int j = 0; j < effects.length; j += 6) {
                    Game.getInstance().clearTarget(effects[j + 1]);
                }
            }
            return true;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return false;
        }
    }
    
    public Unit() {
        // Starts with 36 one-int stat rows, an empty inventory and all eight slots empty (-1);
        // load replaces the stat rows with the stream's own count.
        this.stats = new int[36][1];
        this.inventory = new byte[0][2];
        this.slots = new int[8];
        this.counter = 0;
        this.falling = false;
        this.typeIndex = -1;
        this.imageId = -1;
        this.turnsLeft = -1;
        this.carryOver = 0;
        this.tileIndex = -1;
        this.frameCounter = 0;
        this.flipped = false;
        this.walkFrames = new byte[] { 4, 0, 1, 2, 3, 3, 3 };
        this.attackFrames = new byte[] { 4, 0, 5, 5, 5 };
        this.hurtFrames = new byte[] { 4, 0, 7, 7, 7 };
        this.deathFrames = new byte[] { 4, 0, 8, 8, 8 };
        this.castFrames = new byte[] { 11, 11, 12 };
        for (int i = 0; i < this.slots.length; ++i) {
            this.slots[i] = -1;
        }
    }
}
