/*
 * Keeps directional input as bits in gestureFlags, fed either by keys or by swipes sampled through
 * addSample. Keys set or clear their bit through keyToMask. A swipe is read from five points and
 * turned into one of four direction bits, and then the samples are cleared. reset keeps
 * gestureFlags only while Game.state is 3.
 */
package unnamed;

public final class Gesture {
	public static int     gestureFlags;
	public static boolean gestureDone;
	public static boolean keyDown;
	public static int     sampleCount   = 0;
	public static int[][] samples       = new int[5][2];
	private static short  sampleIndex = 0;

	public static void reset() {
		for (int i = 0; i < samples.length; i++) {
			samples[i][1] = 0;
			samples[i][0] = 0;
		}
		sampleIndex = 0;
		sampleCount = 0;
		if (Game.state != 3) {
			gestureFlags = 0;
		}
		keyDown = false;
		gestureDone = false;
	}

	/**
	 * Returns true on the call that stores the fifth point. The angle from that point back to the
	 * first is rounded to a quarter turn: 135 gives (180 / 90) % 4 = 2 and flag 4, 315 wraps to 0
	 * and flag 8, and -1 from coincident points also lands in case 0. The reset that follows
	 * clears gestureDone again.
	 */
	public static boolean addSample(int x, int y) {
		if (sampleIndex >= 5) {
			reset();
		}
		boolean finished = sampleIndex == 5 - 1;
		samples[sampleIndex][0] = x;
		samples[sampleIndex][1] = y;
		sampleIndex++;
		if (sampleIndex > 4) {
			// direction from the last sample back to the first, in quarter turns
			int angle = GameUtils.angleBetween(x, y, samples[0][0],
					samples[0][1]);
			switch (((angle + 45) / 90) % 4) {
				case 0:
					gestureDone = true;
					gestureFlags = 8;
					break;
				case 1:
					gestureDone = true;
					gestureFlags = 1;
					break;
				case 2:
					gestureDone = true;
					gestureFlags = 4;
					break;
				case 3:
					gestureDone = true;
					gestureFlags = 2;
					break;
				default: {
					break;
				}
			}
			reset();
		}
		return finished;
	}

	public static void pressKey(int key) {
		gestureFlags |= keyToMask(key);
		keyDown = true;
	}

	public static void holdKey(int key) {
		gestureFlags |= keyToMask(key);
		gestureDone = true;
	}

	public static void releaseKey(int key) {
		gestureFlags &= (gestureFlags & ~(keyToMask(key)));
		gestureDone = false;
		keyDown = false;
	}

	// maps a key code to its bit in gestureFlags
	private static int keyToMask(int key) {
		// Codes -1 to -7 take bits 0 to 6 through the first keyCodes row. Codes 48 to 57 take bits
		// 7 to 16, so 48 gives 128. The listed letters reuse those bits, for example 114 shares
		// 256 with 49. 35 and 42 share 131072 and 262144 with 106 and 117.
		if (key < 0) {
			byte[][] keyCodes = {
					{ -1, -2, -3, -4, -5, -6, -7 },
					{ -1, -6, -2, -5, -20, -21, -22 },
					{ -1, -2, -3, -4, -5, -21, -22 }
			};
			int type = -1;
			for (int i = 0; i < keyCodes[0].length; i++) {
				if (key == keyCodes[0][i]) {
					type = i;
					break;
				}
			}
			return type < 0 ? 0 : 1 << type;
		}
		if (key > 57) {
			switch (key) {
				case 114:
					key = 256;
					break;
				case 116:
					key = 512;
					break;
				case 121:
					key = 1024;
					break;
				case 102:
					key = 2048;
					break;
				case 103:
					key = 4096;
					break;
				case 104:
					key = 8192;
					break;
				case 118:
					key = 16384;
					break;
				case 98:
					key = 32768;
					break;
				case 110:
					key = 65536;
					break;
				case 106:
					key = 131072;
					break;
				case 117:
					key = 262144;
					break;
				case 109:
					key = 128;
					break;
				default:
					// a key with no bit sets none
					key = 0;
					break;
			}
		} else if (key > 47) {
			key = 1 << (key - 48 + 7);
		} else if (key == 35) {
			key = 131072;
		} else if (key == 42) {
			key = 262144;
		} else {
			key = 0;
		}
		return key;
	}
}
