/*
 * Holds one timed rule read from a stream: short condition triples in checks and effects, a
 * counter, a kind and a set of short parameters. tick tests every triple against a creature and,
 * when all pass, acts by kind. copyOf deep-copies the triples, and inRange tests a value against a
 * window that widens per player.
 */
package unnamed;

import java.io.DataInputStream;

public final class Trigger {
	public short[][] checks;
	public short[][] effects;
	public short id;
	public int counter;
	public short delay;
	public short priority;
	public short kind;
	public short strength;
	public short duration;
	public short maxCount;
	public short limit;
	public short center;
	public short spread;
	public short weight;
	public String message;
	public String title;
	
	/**
	 * Returns -1 when the counter is spent or any triple fails, and otherwise returns the counter
	 * after this step. Effects are tested before checks, and the first failure stops the test.
	 * Kind 14 leaves the counter unchanged.
	 */
	public final int tick(Creature creature) {
		if (this.counter <= 0) {
			return -1;
		}
		for (int i = 0; i < this.effects.length; i++) {
			if (!creature.evaluate((byte) this.effects[i][0], (byte) this.effects[i][1], this.effects[i][2])) {
				return -1;
			}
		}
		for (int i = 0; i < this.checks.length; i++) {
			if (!creature.evaluate((byte) this.checks[i][0], (byte) this.checks[i][1], this.checks[i][2])) {
				return -1;
			}
		}
		switch(this.kind) {
			case 9:
			case 10:
			case 12:
				// Kinds 9, 10 and 12 count down once per passing tick; the log line and the removal
				// of the spent item happen only on the step that reaches zero, since the first guard
				// stops later ticks.
				this.counter--;
				if (this.counter == 0) {
					// The text follows the tagWithHex form with a leading '[': '^', the message
					// length, FF0000 and the message, then a fixed entry from Game.strings.
					Game.messageLog.showMessage(new StringBuffer().append("[^").append(this.message.length()).append("FF0000").append(this.message).append(Game.strings[124][1]).toString());
					creature.removeItemById(this.id, 0);
				}
				break;
			case 14:
			Game.map.resetBuffer();
			// The sprite's animation sheet is dropped only when nothing else still uses its id.
			if (!Game.getInstance().isInUse(creature.sprite.kind))
				Game.animationSheets[creature.sprite.kind] = null;
			creature.respawn(true, true);
			break;
		default:
			break;
		}
		return this.counter;
	}
	
	/**
	 * Each triple row gets its own array, so edits to a copy never reach the source; the strings
	 * are shared.
	 */
	public static Trigger copyOf(Trigger trigger) {
		Trigger copy = new Trigger();
		copy.checks = new short[trigger.checks.length][];
		for (int i = 0; i < trigger.checks.length; i++) {
			copy.checks[i] = new short[trigger.checks[i].length];
			System.arraycopy(trigger.checks[i], 0, copy.checks[i], 0, trigger.checks[i].length);
		}
		copy.effects = new short[trigger.effects.length][];
		for (int i = 0; i < trigger.effects.length; i++) {
			copy.effects[i] = new short[trigger.effects[i].length];
			System.arraycopy(trigger.effects[i], 0, copy.effects[i], 0, trigger.effects[i].length);
		}
		copy.id = trigger.id;
		copy.counter = trigger.counter;
		copy.delay = trigger.delay;
		copy.priority = trigger.priority;
		copy.kind = trigger.kind;
		copy.duration = trigger.duration;
		copy.strength = trigger.strength;
		copy.message = trigger.message;
		copy.title = trigger.title;
		copy.maxCount = trigger.maxCount;
		copy.weight = trigger.weight;
		copy.center = trigger.center;
		copy.spread = trigger.spread;
		copy.limit = trigger.limit;
		return copy;
	}
	/**
	 * Example: center 100, spread 900, player 3 gives -50..1050, shifted to 0..1100 by the first
	 * clamp and to -100..1000 by the second. A window wider than 1000 can still end with a
	 * negative left edge.
	 */
	public final boolean inRange(int at, int player) {
		// window widens by 50 per player and is clamped into 0..1000
		int left = this.center - player * 50, right = this.spread + player * 50;
		if (left < 0) {
			right += 0 - left;
			left = 0;
		}
		// Overshoot past 1000 moves the left edge down by the same amount, so the window keeps its
		// width.
		if (right > 1000) {
			left -= right - 1000;
			right = 1000;
		}
		return at >= left && at <= right;
	}
	/**
	 * The stream order is a byte count and that many short triples for checks, then message and
	 * title as UTF, then a second count and triples for effects. Twelve shorts follow in the order
	 * read below, which differs from the field order. Any exception, including a negative count,
	 * returns false and keeps the fields read so far.
	 */
	public final boolean readFrom(DataInputStream dinputstream) {
		try {
			byte size = dinputstream.readByte();
			this.checks = new short[size][3];
			for (int i = 0; i < size; i++) {
				this.checks[i][0] = dinputstream.readShort();
				this.checks[i][1] = dinputstream.readShort();
				this.checks[i][2] = dinputstream.readShort();
			}
			this.message = dinputstream.readUTF();
			this.title = dinputstream.readUTF();
			size = dinputstream.readByte();
			this.effects = new short[size][3];
			for (int i = 0; i < size; i++) {
				this.effects[i][0] = dinputstream.readShort();
				this.effects[i][1] = dinputstream.readShort();
				this.effects[i][2] = dinputstream.readShort();
			}
			this.id = dinputstream.readShort();
			this.counter = dinputstream.readShort();
			this.maxCount = dinputstream.readShort();
			this.duration = dinputstream.readShort();
			this.delay = dinputstream.readShort();
			this.kind = dinputstream.readShort();
			this.strength = dinputstream.readShort();
			this.priority = dinputstream.readShort();
			this.limit = dinputstream.readShort();
			this.center = dinputstream.readShort();
			this.spread = dinputstream.readShort();
			this.weight = dinputstream.readShort();
			return true;
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return false;
	}
}
