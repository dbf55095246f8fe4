/*
 * Static helpers for the game. The trigonometry is table-based: angles are whole degrees and
 * results are scaled by 256, and angleBetween builds on this trig while distance uses an integer
 * square root. The rest covers rectangle overlap, random numbers, big-endian packing of int and
 * long, row sorting, and readers for images, bytes, named blocks and key=value text kept as
 * resources. The only shared state is the Random in random, which randomRange and randomInt create
 * on first use.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class GameUtils {
	// sine of 0..90 degrees, scaled by 256
	private static final short[] SINE_TABLE   = { 0, 4, 8, 13, 17, 22, 26, 31,
			35, 40, 44, 48, 53, 57, 61, 66, 70, 74, 79, 83, 87, 91, 95, 100,
			104, 108, 112, 116, 120, 124, 127, 131, 135, 139, 143, 146, 150,
			154, 157, 161, 164, 167, 171, 174, 177, 181, 184, 187, 190, 193,
			196, 198, 201, 204, 207, 209, 212, 214, 217, 219, 221, 223, 226,
			228, 230, 232, 233, 235, 237, 238, 240, 242, 243, 244, 246, 247,
			248, 249, 250, 251, 252, 252, 253, 254, 254, 255, 255, 255, 255,
			255, 256                                                         };
	public static Random      random          = null;
	/**
	 * When b is above a, returns a value from a up to b - 1, so (3, 7) gives 3 to 6; equal bounds
	 * return a without drawing. The mask keeps the drawn number non-negative before the remainder
	 * is taken.
	 */
	public static int randomRange(int a, int b) {
		if (null == random) {
			random = new Random();
		}
		if (a == b) {
			return a;
		}
		return abs((random.nextInt() &
				0x77ffffff) % (b - a)) + a;
	}
	/**
	 * Compares doubled centres so nothing is halved: on each axis, the gap between 2x + w of both
	 * boxes must be below the summed sizes. Boxes at x 0 and x 10, both 10 wide, give |10 - 30| =
	 * 20, which is not below 20, so touching edges do not overlap.
	 */
	public static boolean rectsOverlap(int ax, int ay, int aw, int ah, int bx,
			int by, int bw, int bh) {
		return abs((ax << 1) + aw - ((bx << 1) + bw)) < aw + bw && abs((ay << 1) + ah - ((by << 1) + bh)) < ah + bh;
	}

	public static int pow10(int a) {
		if (a == 0) {
			return 1;
		}
		int b = 10;
		while (a > 1) {
			b *= 10;
			a--;
		}
		return b;
	}

	public static Image loadImage(String s) {
		try {
			return Image.createImage(s);
		} catch (Exception exception) {
			System.out.println(new StringBuffer().append("file").append(
					s).toString());
			exception.printStackTrace();
			return null;
		}
	}

	/**
	 * Collects the resource byte by byte. Any exception, including the null stream a missing
	 * resource gives, yields null.
	 */
	public static byte[] readResourceBytes(String s) {
		byte[] data = null;
		try {
			InputStream inputstream = s.getClass().getResourceAsStream(
					s);
			// read to the end: available() and one read may give less than the resource holds
			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
			int c = 0;
			while ((c = inputstream.read()) != -1) {
				bytearrayoutputstream.write(c);
			}
			inputstream.close();
			data = bytearrayoutputstream.toByteArray();
		} catch (Exception exception) {
			data = null;
		}
		return data;
	}

	/**
	 * Appends a separator when the text lacks a trailing one, so the last piece is closed like the
	 * rest, and trims each piece. "a, b" with ',' gives "a" and "b", "a,,b" keeps an empty middle
	 * piece, and an empty text gives one empty piece.
	 */
	public static Vector splitString(String text, char separator) {
		if (!text.endsWith(new StringBuffer().append(separator).append("").toString())) {
			text = new StringBuffer().append(text).append(separator).toString();
		}
		Vector parts = new Vector();
		int start = 0, end = 0;
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == separator) {
				end = i;
				parts.addElement(text.substring(start, end).trim());
				start = end + 1;
			}
		}
		return parts;
	}

	/**
	 * Reads an int entry count, one UTF string of comma-terminated names, one short length per
	 * entry, then the bodies in that order. Wanted bodies land at their name's index in wanted,
	 * and the other bodies are skipped. Names not found leave null slots, and any exception makes
	 * the whole result null.
	 */
	public static byte[][] loadNamedBlocks(String resourcePath, String[] wanted) {
		byte[][] blocks = new byte[wanted.length][];
		DataInputStream datainputstream = null;
		try {
			datainputstream = new DataInputStream(resourcePath
					.getClass().getResourceAsStream(resourcePath));
			int[] lengths = new int[datainputstream.readInt()];
			String[] nameList = new String[lengths.length];
			String nameRaw = datainputstream.readUTF();
			nameRaw = nameRaw.replace('\\', '/');
			int from = 0, to = 0, index = 0;
			// Only text ended by a comma becomes a name; anything after the last comma is dropped.
			for (int j = 0; j < nameRaw.length(); j++) {
				if (nameRaw.charAt(j) == ',') {
					to = j;
					nameList[index] = nameRaw.substring(from, to);
					from = to + 1;
					index++;
				}
			}
			for (int k = 0; k < lengths.length; k++) {
				lengths[k] = datainputstream.readShort();
			}
			int found = 0, entry = 0;
			while (entry < nameList.length) {
				byte[] raw = new byte[lengths[entry]];
				boolean match = false;
				for (int l = 0; l < wanted.length; l++) {
					if (nameList[entry].equals(wanted[l])) {
						match = true;
						break;
					}
				}
				if (match) {
					datainputstream.readFully(raw, 0, lengths[entry]);
					// first and last byte are stored swapped
					byte tmp = raw[0];
					raw[0] = raw[raw.length - 1];
					raw[raw.length - 1] = tmp;
					// Every wanted slot holding this name gets the same array and counts toward
					// found, so a name listed twice fills both slots. Reading stops once found
					// reaches wanted.length.
					for (int l = 0; l < wanted.length; l++) {
						if (nameList[entry].equals(wanted[l])) {
							blocks[l] = raw;
							found++;
							if (found >= wanted.length) {
								datainputstream.close();
								return blocks;
							}
						}
					}
				} else {
					datainputstream.skip(lengths[entry]);
				}
				entry++;
			}
			datainputstream.close();
		} catch (Exception e) {
			blocks = null;
		}
		return blocks;
	}

	/**
	 * Reduces the angle to 0..359 by magnitude, reflects it into the 0..90 table and restores the
	 * input's sign, since sine is odd. For example, 150 reads index 30 and gives 127, 210 gives
	 * -127 and -30 gives -127.
	 */
	public static final int sin256(int a) {
		byte b = (byte) (a >= 0 ? 1 : -1);
		a = abs(a % 360);
		if (a <= 90) {
			return SINE_TABLE[a] * b;
		}
		if (a > 90 && a <= 180) {
			return SINE_TABLE[180 - a] * b;
		}
		if (a > 180 && a <= 270) {
			return -SINE_TABLE[a - 180] * b;
		}
		return -SINE_TABLE[360 - a] * b;
	}

	public static final int cos256(int a) {
		return sin256(a + 90);
	}

	/**
	 * At 90 and 270, where cos256 is 0, returns a fixed ±32640 instead of dividing. tan256(45) is
	 * 181 * 256 / 181 = 256 and tan256(44) is 246.
	 */
	private static int tan256(int a) {
		if (a == 90) {
			return 255 * 128;
		}
		if (a == 270) {
			return -255 * 128;
		}
		return sin256(a) * 256 / cos256(a);
	}

	/**
	 * Near-vertical pairs (dx within ±1) give 90 or 270, and near-horizontal pairs (dy within ±4)
	 * give 0 when the target lies left or 180 when it lies right. Either margin gives -1 for
	 * coincident points. All other pairs are resolved by scanning tan256 from 180 downward.
	 */
	public static final int angleBetween(int x0, int y0, int x1, int y1) {
		int dx = x1 - x0;
		int dy = y1 - y0;
		if (abs(dx) < 2) {
			if (dy > 0) {
				return 90;
			}
			if (dy < 0) {
				return 270;
			}
			return -1;
		}
		if (abs(dy) < 5) {
			if (dx < 0) {
				return 0;
			}
			if (dx > 0) {
				return 180;
			}
			return -1;
		}
		int angle = 0;
		if (dy < 0) {
			angle += 180;
		}
		// dx = dy = 10 gives slope 256. The first idx where tan256(180 - idx) is below it and
		// tan256(181 - idx) reaches it is 136 (246 and 256), so the result is 135. If no idx
		// matches, the angle stays 0 or 180.
		int slope = 256 * dy / dx;
		for (int idx = 0; idx < 180; idx++) {
			if (tan256(180 - idx) < slope && tan256(180 - idx + 1) >= slope) {
				angle += idx - 1;
				break;
			}
		}
		if (angle == 179) {
			angle = 0;
		}
		return angle;
	}

	public static int parseIntSafe(String s) {
		try {
			return Integer.parseInt(s);
		} catch (Exception exception) {
			return -1;
		}
	}

	/**
	 * Builds "^", the text length, six lowercase hex digits and then the text, so "Hi" with 0xFF
	 * gives "^20000ffHi". Padding covers short values, and keeping the last six digits drops any
	 * top byte.
	 */
	public static String tagWithHex(String text, int rgb) {
		String hex = new StringBuffer().append("000000").append(
				Integer.toHexString(rgb)).toString();
		return new StringBuffer().append("^").append(text.length()).append(hex.substring(hex.length() - 6)).append(text).toString();
	}

	/**
	 * Reads four bytes big-endian. Masking with 0xff stops each later byte from sign-extending
	 * over bits already shifted in.
	 */
	public static int readInt(byte[] data, int off) {
		return ((data[off++] << 8 | (data[off++]) & 0xff) << 8
				| (data[off++]) & 0xff) << 8 | (data[off]) & 0xff;
	}

	public static long readLong(byte[] data, int off) {
		return (((((((data[off++] << 8 | (data[off++]) & 0xffL) << 8 | (data[off++]) & 0xffL) << 8
				| (data[off++]) & 0xffL) << 8 | (data[off++]) & 0xffL) << 8 | (data[off++]) & 0xffL) << 8 | (data[off++]) & 0xffL) << 8) | (data[off]) & 0xffL;
	}

	public static int writeInt(int value, byte[] dest, int off) {
		dest[off++] = (byte) ((value >> 24) & 255);
		dest[off++] = (byte) ((value >> 16) & 255);
		dest[off++] = (byte) ((value >> 8) & 255);
		dest[off] = (byte) (value & 255);
		return 4;
	}

	public static int writeLong(long value, byte[] dest, int off) {
		dest[off++] = (byte) ((value >> 56) & 255L);
		dest[off++] = (byte) ((value >> 48) & 255L);
		dest[off++] = (byte) ((value >> 40) & 255L);
		dest[off++] = (byte) ((value >> 32) & 255L);
		dest[off++] = (byte) ((value >> 24) & 255L);
		dest[off++] = (byte) ((value >> 16) & 255L);
		dest[off++] = (byte) ((value >> 8) & 255L);
		dest[off] = (byte) (value & 255L);
		return 8;
	}

	/**
	 * Builds the root one bit pair at a time from 4^10 down. For 25, bit 16 fits, leaving 9 with
	 * result 16; bit 4 fails after halving to 8; bit 1 halves to 4, fits and ends at 5. Results
	 * are floors, and they are exact only for num below 4^11.
	 */
	private static int isqrt(int num) {
		int result = 0;
		int bit = 1048576;
		while (bit != 0) {
			int trial = result + bit;
			result >>= 1;
			if (trial <= num) {
				num -= trial;
				result += bit;
			}
			bit >>= 2;
		}
		return result;
	}

	/**
	 * Bubble sort on column col, descending for negative desc and ascending otherwise. Rows are
	 * swapped by copying their contents, so all rows need one length. Equal keys never swap.
	 */
	public static final void sortRows(int[][] data, int col, int desc) {
		for (int end = data.length - 1; end >= 0; end--) {
			for (int idx = 0; idx < end; idx++) {
				if (desc < 0) {
					if (data[idx][col] < data[idx + 1][col]) {
						int[] temp = new int[data[idx].length];
						System.arraycopy(data[idx], 0, temp, 0, temp.length);
						System.arraycopy(data[idx + 1], 0, data[idx], 0,
								data[idx].length);
						System.arraycopy(temp, 0, data[idx + 1], 0,
								data[idx + 1].length);
					}
				} else if (data[idx][col] > data[idx + 1][col]) {
					int[] tmp = new int[data[idx].length];
					System.arraycopy(data[idx], 0, tmp, 0, tmp.length);
					System.arraycopy(data[idx + 1], 0, data[idx], 0,
							data[idx].length);
					System.arraycopy(tmp, 0, data[idx + 1], 0,
							data[idx + 1].length);
				}
			}
		}
	}

	public static final int distance(int x1, int y1, int x2, int y2) {
		return isqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
	}

	public static final int abs(int v) {
		return v < 0 ? -v : v;
	}

	public static final int randomInt(int i) {
		if (null == random) {
			random = new Random();
		}
		return (random.nextInt() & 0x7fffffff) % i;
	}

	/**
	 * Splits the resource into lines on '\n' or '\r' and decodes each as UTF-8. A line holding '='
	 * adds its key and value, split at the first '=', so a value may contain '='. The result
	 * alternates key and value. Lines without '=', including the empty ones between \r and \n, are
	 * dropped, and any exception gives null.
	 */
	public static String[] loadPairs(String s) {
		try {
			Vector vector = new Vector();
			InputStream inputstream = s.getClass().getResourceAsStream(s);
			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
			int count = 0, eq = 0, c = 0;

			// a last line without a line break is taken at the end of the stream
			while ((c = inputstream.read()) != -1 || bytearrayoutputstream.size() > 0) {
				if (c == '\n' || c == '\r' || c == -1) {
					byte[] b = bytearrayoutputstream.toByteArray();
					String line = new String(b, "UTF-8");
					if ((eq = line.indexOf('=')) != -1) {
						vector.addElement(line.substring(0, eq));
						vector.addElement(line.substring(eq + 1));
						count += 2;
					}
					bytearrayoutputstream.reset();
				} else {
					bytearrayoutputstream.write(c);
				}
			}
			String pairs[] = new String[count];
			for (int i = 0; i < count; i++) {
				pairs[i] = (String) vector.elementAt(i);
			}
			bytearrayoutputstream.close();
			inputstream.close();
			return pairs;
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return null;
	}

	/**
	 * Parses like loadPairs, but first swaps each adjacent byte pair back. With an odd byte count
	 * the swap indexes past the end, which lands in the catch and returns null.
	 */
	public static String[] loadPairsSwapped(String s) {
		try {
			Vector vector = new Vector();
			InputStream inputstream = s.getClass().getResourceAsStream(s);
			byte[] bytes = new byte[inputstream.available()];
			// readFully waits for all of it, where one read may give less
			new DataInputStream(inputstream).readFully(bytes);
			// bytes are stored with each pair swapped
			for (int i = 0; i < bytes.length; i += 2) {
				byte tmp = bytes[i];
				bytes[i] = bytes[i + 1];
				bytes[i + 1] = tmp;
			}
			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
			int count = 0, c = 0, eq = 0;

			// one step past the end takes a last line without a line break
			for (int k = 0; k <= bytes.length; k++) {
				if (k == bytes.length || (c = (bytes[k])) == 10 || c == 13) {
					byte[] b = bytearrayoutputstream.toByteArray();
					String line = new String(b, "UTF-8");
					if ((eq = line.indexOf("=")) != -1) {
						vector.addElement(line.substring(0, eq));
						vector.addElement(line.substring(eq + 1));
						count += 2;
					}
					bytearrayoutputstream.reset();
				} else {
					bytearrayoutputstream.write(c);
				}
			}

			String pairs[] = new String[count];
			for (int j = 0; j < count; j++) {
				pairs[j] = (String) vector.elementAt(j);
			}
			bytearrayoutputstream.close();
			inputstream.close();
			return pairs;
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the second element of the first row whose first element equals name. No match, or
	 * any exception such as a short row, gives null.
	 */
	public static String lookupValue(String[][] params, String name) {
		try {
			for (byte b = 0; b < params.length; b++) {
				if (name.equals(params[b][0])) {
					return params[b][1];
				}
			}
			return null;
		} catch (Exception exception) {
			return null;
		}
	}

	public static String padLeft3(int a) {
		String s = new StringBuffer().append("000").append(a).toString();
		return s.substring(s.length() - 3);
	}

	public static int indexOfString(String arr[], String name) {
		try {
			int i = 0;
			if (null == arr) {
				return -1;
			}
			for (i = 0; i < arr.length; i++) {
				if (null != arr[i] && arr[i].equals(name)) {
					return i;
				}
			}
			return -1;
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return 0;
	}
}
