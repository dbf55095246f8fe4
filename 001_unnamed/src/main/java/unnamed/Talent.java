/*
 * A talent-tree node read from a binary stream: name, description, level, cap, and byte tables for
 * stat bonuses and unlock requirements. readFrom fills the tables that the other methods read.
 * tryUpgrade checks the requirements against a grid of talents and the shared point pool, then
 * raises the level and applies the bonuses to Formulas.bonuses or to a saved unlock array before
 * saving the game. describeRequirements and describeBonuses build display strings from the same
 * tables.
 */
package unnamed;

import java.io.DataInputStream;

public final class Talent {
    public String name = "";
    public String description = "";

    public byte level;         // current level
    public byte maxLevel;
    /**
     * Limits how many grid rows sumLevels adds up.
     */
    public byte rowCount;

    public byte[][] bonuses;     // [0] stat index, [2] value per level
    public byte[][] requirements; // [0] talent index or -1 for total points, [1] required level, [2] mode, [3] required total points

    public static String[] statNames = {"暴击", "攻击力", "速度", "生命", "防御", "",
            "", "", "", "减暴击伤害", "可能回血", "魔法", "技能"};
    /**
     * Static fields are shared by every talent; remainingPoints is the pool of points spent by
     * tryUpgrade.
     */
    public static byte minLevel = 1;
    public static byte remainingPoints = 1;
    public static byte gridRows = 4;
    public static byte gridColumns = 4;

    /**
     * Fields come in a fixed order, and several bytes are read and discarded. Any exception
     * returns false and leaves the fields already read in place.
     */
    public final boolean readFrom(DataInputStream in) {
        try {
            this.name = in.readUTF();
            this.description = in.readUTF();
            in.readByte();
            this.level = in.readByte();
            this.maxLevel = in.readByte();
            in.readByte();
            in.readByte();
            this.rowCount = in.readByte();
            in.readByte();

            // A count byte is followed by three bytes per bonus; a negative count throws and gives
            // false.
            this.bonuses = new byte[in.readByte()][3];
            for (int i = 0; i < this.bonuses.length; i++) {
                this.bonuses[i][0] = in.readByte();
                this.bonuses[i][1] = in.readByte();
                this.bonuses[i][2] = in.readByte();
            }

            this.requirements = new byte[in.readByte()][4];
            for (int i = 0; i < this.requirements.length; i++) {
                this.requirements[i][0] = in.readByte();
                this.requirements[i][1] = in.readByte();
                this.requirements[i][2] = in.readByte();
                this.requirements[i][3] = in.readByte();
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Each requirement becomes 需要, then, for a talent index, ^ with the name length, FF00FF and
     * the name, then 至少拥有 ^1FF00FF, the number and 技能点. Entries are joined with no separator.
     */
    public final String describeRequirements(Talent[][] grid) {
        String text = "";
        if (null == this.requirements || this.requirements.length == 0) {
            return "";
        }

        for (int i = 0; i < this.requirements.length; i++) {
            // Index to grid cell, with 4 columns: talent 6 sits at row 1, column 2. An index of -1
            // names no talent: it asks for the total points, kept in [3].
            text = text + "需要" + (this.requirements[i][0] == -1 ? "" : "^" + grid[this.requirements[i][0] / gridColumns][this.requirements[i][0] % gridColumns].name.length() + "FF00FF"
                + grid[this.requirements[i][0] / gridColumns][this.requirements[i][0] % gridColumns].name) + "至少拥有^1FF00FF"
                + this.requirements[i][this.requirements[i][0] == -1 ? 3 : 1] + "技能点";
        }

        return text;
    }

    /**
     * Skips bonuses whose stat index is the last statNames entry. With 5 per level at level 2 of 3
     * it gives name10%到15% and a newline; at the cap it gives only the current value.
     */
    public final String describeBonuses() {
        String text = "";
        for (int i = 0; i < this.bonuses.length; i++) {
            if (this.bonuses[i][0] != statNames.length - 1) {
                String entry = text + statNames[this.bonuses[i][0]] 
                        + this.bonuses[i][2] * this.level + "%";
                if (this.level < this.maxLevel) {
                    text = entry + "到";
                    text = text + this.bonuses[i][2] * (this.level < this.maxLevel ? this.level + 1 : this.maxLevel) + "%\n";
                } else {
                    text = entry + "\n";
                }
            }
        }
        return text;
    }

    // Returns -2 when no points are left, -1 when requirements are not met,
    // 1 after upgrading and 2 when already at the maximum level
    public final byte tryUpgrade(Talent[][] grid) {
        // The pool is checked first, so -2 is returned even when the requirements are also unmet.
        if (remainingPoints < 1) {
            return -2;
        }

        boolean ok = false;

        if (null == this.requirements || this.requirements.length == 0) {
            ok = true;
        } else {
            // The first requirement that fails breaks out with ok false. A requirement naming an
            // empty grid cell leaves ok as it was. Row and column use the width of the grid's
            // first row; for index -1 they are computed but never used.
            for (int i = 0; i < this.requirements.length; i++) {
                byte indexNeed = this.requirements[i][0];
                byte modeNeed = this.requirements[i][2];
                byte levelNeed = this.requirements[i][1];
                byte pointsNeed = this.requirements[i][3];
                int row = indexNeed / grid[0].length;
                int col = indexNeed % grid[0].length;

                if (indexNeed == -1) {
                    if (sumLevels(grid) < pointsNeed) {
                        ok = false;
                        break;
                    }
                    ok = true;
                } else if (null != grid[row][col]) {
                    if (grid[row][col].level < levelNeed) {
                        ok = false;
                        break;
                    }
                    ok = true;
                }

                // Mode 2 adds a check on the total points on top of the level check.
                if (ok && modeNeed == 2 && sumLevels(grid) < pointsNeed) {
                    ok = false;
                    break;
                }
            }
        }

        if (ok) {
            if (this.level < this.maxLevel) {
                remainingPoints--;
                this.level++;
                applyBonuses();
                return 1;
            }
            // Requirements are met but the level is at its cap, so no point is spent.
            return 2;
        }

        return -1;
    }

    /**
     * Adds up the levels of non-null talents in the first rowCount rows.
     */
    private int sumLevels(Talent[][] grid) {
        int sum = 0;
        // Only the first rowCount rows of the grid are counted.
        for (int i = 0; i < this.rowCount; i++) {
            for (int j = 0; j < grid[i].length; j++) {
                if (null != grid[i][j]) {
                    sum += grid[i][j].level;
                }
            }
        }
        return sum;
    }

    public final void applyBonuses() {
        for (int i = 0; i < this.bonuses.length; i++) {
            // The last Formulas.bonuses index marks an unlock: the value is a position in saved
            // int array 29, which is set to 1.
            if (this.bonuses[i][0] == Formulas.bonuses.length - 1) {
                int[] unlocked = Game.getInstance().readIntArray((byte)29);
                unlocked[this.bonuses[i][2]] = 1;
                Game.getInstance().writeIntArray((byte)29, unlocked);
            } else {
                // Overwrites the stat rather than adding to it: 5 per level at level 3 stores 15.
                Formulas.bonuses[this.bonuses[i][0]] = this.bonuses[i][2] * this.level;
            }
        }
        Game.getInstance().save();
    }
}
