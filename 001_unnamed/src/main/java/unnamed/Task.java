/*
 * A quest record read from a stream, whose progress is counted by onEvent. readFrom takes
 * targetName from Game tables according to kind, and builds the precondition and reward triggers
 * from Game.triggerTemplates, each with its own counter byte. onEvent changes count by event type
 * and moves status between 1 and 2 as count crosses maxCount, raising an alert on completion
 * except for kind 3. reset zeroes count and sets status 3.
 */
package unnamed;

import java.io.DataInputStream;

public final class Task implements FontHolder {
    public short id;
    public byte kind;
    public byte status;
    public String title;
    public String detail;
    public byte attackType;
    public byte targetType;
    public short cost;
    public short targetId;
    public String targetName;
    public byte maxCount;
    public boolean repeatable;
    public short minDamage;
    public short maxDamage;
    public short range;
    public String hint;
    public String iconPath;
    public String note;
    public Trigger[] preconditions;
    public Trigger[] rewards;
    public short count; // runtime count

    public final boolean isZeroCost() {
        return cost == 0;
    }

    public final boolean isDone() {
        return status == 2;
    }

    public final boolean isActive() {
        return status == 1;
    }

    public final void activate() {
        status = 1;
    }

    public final void complete() {
        status = 2;
    }

    public final void reset() {
        count = 0;
        status = 3;
    }

    public final String describeProgress() {
        return targetName + ": " + count + "/" + maxCount;
    }

    /**
     * Events 0 and 3 count matches on targetId, 1 and 6 set count to id, and 2 counts name matches
     * up to maxCount. Other types change nothing, but the status checks still run. With maxCount 5
     * and count 4, a matching event 0 gives 5, status 2 and an alert.
     */
    public final void onEvent(byte eventType, int id, String name) {
        switch (eventType) {
            case 0:
                if (targetId == id) count++;
                break;
            case 1:
                count = (short) id;
                break;
            case 2:
                if (targetName.equals(name) && count < maxCount) count++;
                break;
            case 3:
                if (targetId == id) count++;
                break;
            case 6:
                count = (short) id;
                break;
        }

        // A finished task whose count drops below the maximum (through event 1 or 6) becomes
        // active again; otherwise count is clamped to maxCount.
        if (status == 2) {
            if (count < maxCount) status = 1;
            else count = maxCount;
        }

        if (status == 1) {
            if (count >= maxCount) {
                count = maxCount;
                status = 2;
                if (kind != 3) {
                    Game.showAlert(Game.strings[44][1]);
                }
            }
        }
    }

    /**
     * The field order is fixed, and kind is read before targetName is chosen. Kind 3 indexes
     * nameTable by targetType, and other kinds not listed leave targetName unchanged. Exceptions
     * are printed and swallowed, leaving the fields partly filled.
     */
    public final void readFrom(DataInputStream in) {
        try {
            id = in.readShort();
            title = in.readUTF();
            detail = in.readUTF();
            attackType = in.readByte();
            targetType = in.readByte();
            status = in.readByte();
            kind = in.readByte();
            cost = in.readShort();
            targetId = in.readShort();

            switch (kind) {
                case 0:
                    targetName = Game.nameTable[targetId];
                    break;
                case 3:
                    targetName = Game.nameTable[targetType];
                    break;
                case 1:
                case 6:
                    if (targetId != -1) targetName = Game.triggerTemplates[targetId].message;
                    else targetName = "";
                    break;
                case 2:
                    targetName = "";
                    break;
            }

            maxCount = in.readByte();
            repeatable = in.readBoolean();
            minDamage = in.readShort();
            maxDamage = in.readShort();
            range = in.readShort();
            hint = in.readUTF();
            iconPath = in.readUTF();
            note = in.readUTF();

            // Each entry is a short template index followed by a counter byte stored on the new
            // trigger.
            byte preCount = in.readByte();
            preconditions = new Trigger[preCount];
            for (int i = 0; i < preCount; i++) {
                short idx = in.readShort();
                preconditions[i] = Trigger.copyOf(Game.triggerTemplates[idx]);
                preconditions[i].counter = in.readByte();
            }

            byte rewardCount = in.readByte();
            rewards = new Trigger[rewardCount];
            for (int i = 0; i < rewardCount; i++) {
                short idx = in.readShort();
                rewards[i] = Trigger.copyOf(Game.triggerTemplates[idx]);
                rewards[i].counter = in.readByte();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
