/*
 * Persists fixed groups of recordCount records in a MIDP RecordStore. Each call opens the store by
 * name, creating it if needed, and closes it in finally. Exceptions are swallowed, so a failure
 * shows only as null data or an unchanged record. The static recordSet chooses which group
 * writeRecords and readRecords address.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

/*
 * Persist data to devices using the MIDP RecordStore API
 */

public final class RecordStoreHelper {

    private RecordStore _store;
    private String _storeName = "rms";

    public static byte recordSet = 0;
    public static byte setSize = 0;
    public static byte recordCount = 7;

    public static byte typeRoot = 0;
    public static byte typePerson = 1;
    public static byte typeQuestion = 2;
    public static byte typeGroup = 3;
    public static byte typeHistory = 4;
    public static byte typeSettings = 5;
    public static byte typeUpgrade = 6;

    public static byte modeCreate = 0;
    public static byte modeUpdate = 1;
    public static byte modeDelete = 2;

    public RecordStoreHelper(String store) {
        _storeName = store;
        // Seeds each slot with a one-byte record holding 0, so later setRecord calls have ids to
        // overwrite.
        initRecords(new byte[]{0});
    }

    private void initRecords(byte[] init) {
        try {
            _store = RecordStore.openRecordStore(_storeName, true);
            // Seeds only an empty store, so existing data survives. With setSize 0 and recordCount
            // 7, this adds ids 1 to 7.
            if (_store.getNumRecords() <= 0) {
                for (int i = 0; i <= setSize; i++) {
                    for (int j = 0; j < recordCount; j++) {
                        _store.addRecord(init, 0, init.length);
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            try {
                _store.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    // Reads a single record; returns null on failure
    private byte[] readRecord(int id) {
        byte[] data = null;
        try {
            _store = RecordStore.openRecordStore(_storeName, true);
            // An invalid id throws here, and data stays null.
            _store.getRecordSize(id);
            data = _store.getRecord(id);
        } catch (Exception e) {
        } finally {
            try {
                _store.closeRecordStore();
            } catch (Exception e) {
            }
        }

        return data;
    }

    // Overwrites the record with the given id
    public final void writeRecord(int idx, byte[] data) {
        try {
            _store = RecordStore.openRecordStore(_storeName, true);

            // setRecord needs an existing id; otherwise the exception is swallowed and nothing is
            // written.
            _store.setRecord(idx, data, 0, data.length);
        } catch (Exception e) {
        } finally {
            try {
                _store.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    public final void writeRecords(byte[][] data) {
        try {
            _store = RecordStore.openRecordStore(_storeName, true);

            // Writes data.length records, so more than recordCount entries run on into the next
            // set's ids. A null entry throws and stops the remaining writes.
            for (int i = 0; i < data.length; i++) {
                // RecordStore ids start at 1, hence the +1. Set n covers ids n*recordCount+1
                // onward. For example, recordSet=2 and recordCount=7 give ids 15..21.
                _store.setRecord((recordSet * recordCount) + i + 1, data[i], 0, data[i].length);
            }
        } catch (Exception e) {
        } finally {
            try {
                _store.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    public final byte[][] readRecords() {
        byte[][] data = null;
        try {
            _store = RecordStore.openRecordStore(_storeName, true);
            data = new byte[recordCount][];

            for (int i = 0; i < recordCount; i++) {
                // readRecord opens and closes the store itself for each id; an entry is null if
                // its record could not be read.
                data[i] = readRecord((recordSet * recordCount) + i + 1);
            }
        } catch (Exception e) {
        } finally {
            try {
                _store.closeRecordStore();
            } catch (Exception e) {
            }
        }

        return data;
    }
}
