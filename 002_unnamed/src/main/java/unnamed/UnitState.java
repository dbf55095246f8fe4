/*
 * Tracks one objective: readFrom loads its definition and starting state from a stream, and
 * onEvent updates count from game events. state moves between active and finished as count crosses
 * maxCount. When an active objective completes, a message is shown unless its type is 3.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * A quest: a progress counter read from a stream; state 1 is active, 2 finished, 3 reset.
 */
public final class UnitState implements Updatable {
	public String key;
	public short id;
	public byte category;
	public String title;
	public String hint;
	public byte state;
	public byte type;
	public short delay;
	public short targetId;
	public String label;
	public byte maxCount;
	public short count;
	public short paramX;
	public short paramY;
	public byte subCategory;
	public byte group;
	public byte[][] effectPairs;
	public byte[][] bonusPairs;
	public String note;
	public String detail;
	public boolean hidden;

	public final boolean isDelayDone() {
		return delay == 0;
	}

	public final boolean isFinished() {
		return state == 2;
	}

	public final boolean isActive() {
		return state == 1;
	}

	public final void activate() {
		state = 1;
	}

	public final void finish() {
		state = 2;
	}

	public final void reset() {
		count = 0;
		state = 3;
	}

	public final String describe() {
		return new StringBuffer().append(label).append(": ").append(count).append("/").append(maxCount).toString();
	}

	public final void onEvent(byte eventCode, int primaryId, String targetLabel) {
		// Codes 0 and 3 count an event whose id matches targetId, code 2 counts a matching label
		// up to maxCount, and codes 1 and 6 set count directly; any other code only runs the state
		// checks below.
		switch (eventCode) {
			case 0:
				if (targetId == primaryId) {
					count++;
				}
				break;
			case 1:
				count = (short) primaryId;
				break;
			case 2:
				if (label.equals(targetLabel) && count < maxCount) {
					count++;
				}
				break;
			case 3:
				if (targetId == primaryId) {
					count++;
				}
				break;
			case 6:
				count = (short) primaryId;
		}
		// A finished objective reopens if count falls below maxCount; otherwise count is clamped.
		// The check below then runs on the new state.
		if (state == 2) {
			if (count < maxCount) {
				state = 1;
			} else {
				count = (short) maxCount;
			}
		}
		if (state == 1) {
			// Reaching maxCount finishes it: with maxCount 5 and count 4, one matching code 0
			// event makes count 5 and state 2.
			if (count >= maxCount) {
				count = (short) maxCount;
				state = 2;
				if (type != 3) {
					Game.showMessage(Game.strings[44], Game.strings[224]);
				}
			}
		}
	}

	public final void readFrom(DataInputStream stream) {
		int idx;
		try {
			id = stream.readShort();
			key = stream.readUTF();
			title = stream.readUTF();
			category = stream.readByte();
			subCategory = stream.readByte();
			state = stream.readByte();
			type = stream.readByte();
			delay = stream.readShort();
			targetId = stream.readShort();
			// The label depends on type: 0 indexes Game.labels by targetId, 3 indexes it by
			// subCategory, 1 and 6 look up an item's label unless targetId is -1, and 2 uses an
			// empty label. Other types leave label unchanged.
			switch (type) {
				case 1:
					if (targetId != -1) {
						label = Game.items[targetId].label;
					} else {
						label = "";
					}
					break;
				case 2:
					label = "";
					break;
				case 3:
					label = Game.labels[subCategory];
					break;
				case 0:
					label = Game.labels[targetId];
					break;
				case 6:
					if (targetId != -1) {
						label = Game.items[targetId].label;
					} else {
						label = "";
					}
			}
			maxCount = stream.readByte();
			hidden = stream.readBoolean();
			// Read as a short and narrowed to a byte, as is the first value of each pair below.
			group = (byte) stream.readShort();
			paramX = stream.readShort();
			paramY = stream.readShort();
			hint = stream.readUTF();
			detail = stream.readUTF();
			note = stream.readUTF();
			// Each pair list is a one-byte count, followed by that many short/byte pairs.
			effectPairs = new byte[stream.readByte()][2];
			for (idx = 0; idx < effectPairs.length; idx++) {
				effectPairs[idx][0] = (byte) stream.readShort();
				effectPairs[idx][1] = stream.readByte();
			}
			bonusPairs = new byte[stream.readByte()][2];
			for (idx = 0; idx < bonusPairs.length; idx++) {
				bonusPairs[idx][0] = (byte) stream.readShort();
				bonusPairs[idx][1] = stream.readByte();
			}
		} catch (Exception err) {
			// On a read error, the fields read so far keep their new values and the rest keep
			// their old ones.
			err.printStackTrace();
		}
	}
}
