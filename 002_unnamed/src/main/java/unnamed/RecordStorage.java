/*
 * Keeps game data in one RMS record store, split into slots of recordCount records each. It caches
 * the current slot's records so callers can read and write int arrays, then save them together
 * with flush. Each store operation opens the store, does its work and closes it again, and most
 * failures are swallowed or only printed.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * Record layout: each slot's records follow a 1-based offset of slot * recordCount.
 */
public final class RecordStorage {
	public static byte MODE_NONE = 0;
	public static byte MODE_ONE = 1;
	public static byte MODE_TWO = 2;
	public static byte MODE_THREE = 3;
	public static byte MODE_FOUR = 4;
	public static byte MODE_FIVE = 5;
	public static byte MODE_SIX = 6;
	public static byte MODE_NINE = 9;
	public static byte KIND_NONE = 0;
	public static byte KIND_ONE = 1;
	public static byte KIND_TWO = 2;
	private static String storeName = "rms";
	private RecordStore store;
	public static byte slot = 0;
	public static byte extraSlots = 0;
	public static byte frameCount = 60;
	/**
	 * 69 records per slot; frameCount is set first, because static fields are initialised in
	 * textual order.
	 */
	public static int recordCount = 9 + frameCount;

	public RecordStorage(String recordStoreName) {
		storeName = recordStoreName;
		initRecords(Game.getInitialRecords());
	}

	private void initRecords(byte[][] initialData) {
		try {
			store = RecordStore.openRecordStore(storeName, true);
			// Only an empty store is filled: extraSlots + 1 slots, each a copy of the first
			// recordCount arrays of initialData, so initialData needs at least recordCount
			// entries.
			if (store.getNumRecords() <= 0) {
				int idx, j;
				for (idx = 0; idx <= extraSlots; idx++) {
					for (j = 0; j < recordCount; j++) {
						store.addRecord(initialData[j], 0, initialData[j].length);
					}
				}
			}
		} catch (Exception err) {
		} finally {
			try {
				store.closeRecordStore();
			} catch (Exception err) {
			}
		}
	}

	public final void writeRecord(int recordIndex, byte[] data) {
		try {
			store = RecordStore.openRecordStore(storeName, true);
			// recordIndex is used as given, so callers pass the 1-based position within the slot.
			store.setRecord(slot * recordCount + recordIndex, data, 0, data.length);
		} catch (Exception err) {
		} finally {
			try {
				store.closeRecordStore();
			} catch (Exception err) {
				err.printStackTrace();
			}
		}
	}

	public final void writeRecords(byte[][] data) {
		try {
			store = RecordStore.openRecordStore(storeName, true);
			for (int i = 0; i < data.length; i++) {
				// data[i] goes to record id slot * recordCount + i + 1, so slot 1 with i 0 is id
				// 70.
				store.setRecord(slot * recordCount + i + 1, data[i], 0, data[i].length);
			}
		} catch (Exception err) {
			err.printStackTrace();
		} finally {
			try {
				store.closeRecordStore();
			} catch (Exception err) {
				err.printStackTrace();
			}
		}
	}

	public final byte[][] readRecords() {
		byte[][] result = null;
		try {
			store = RecordStore.openRecordStore(storeName, true);
			int count = recordCount;
			result = new byte[count][];
			byte[] buffer;
			for (int i = 0; i < count; i++) {
				buffer = new byte[store.getRecordSize(slot * recordCount + i + 1)];
				result[i] = new byte[buffer.length];
				result[i] = store.getRecord(slot * recordCount + i + 1);
			}
		} catch (Exception err) {
			// Any failure, such as a missing record, makes the whole result null.
			result = null;
		} finally {
			try {
				store.closeRecordStore();
			} catch (Exception err) {
				err.printStackTrace();
			}
		}
		return result;
	}

	// the slot's records in memory, each an int array, as loadInts and saveInts see them; flush
	// writes them all back
	private byte[][] records;

	private void loadRecords() {
		// Reads the store only on first use; after that, every load and save works on the cached
		// arrays.
		if (null != records) return;
		records = readRecords();
		// an empty record reads as null
		for (int i = 0; i < records.length; i++)
			if (null == records[i]) records[i] = new byte[0];
	}

	public final int[] loadInts(byte id) {
		loadRecords();
		// Four bytes per int; bytes left over past a multiple of four are ignored.
		int[] data = new int[records[id].length / 4];
		for (int i = 0; i < data.length; i++) data[i] = GameUtil.readInt(records[id], i * 4);
		return data;
	}

	public final void saveInts(byte id, int[] data) {
		loadRecords();
		// Only the cache changes; nothing reaches the store until flush.
		records[id] = new byte[data.length * 4];
		for (int i = 0; i < data.length; i++) GameUtil.writeInt(data[i], records[id], i * 4);
	}

	public final void flush() {
		writeRecords(records);
	}

	public static void deleteStore() {
		try {
			// Deletes the store under the name last given to a constructor.
			RecordStore.deleteRecordStore(storeName);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
