package unnamed;

import javax.microedition.rms.RecordStore;

// The game's record store "NHJT": records 1 and 2 are the save slots ("0" when empty),
// 3 the shop's purchases, 4 and 5 the dates of slots 1 and 2.
public final class RecordStorage {
    private String name;

    public RecordStorage(String name) {
        this.name = name;
    }

    /**
     * Each call opens the store, creating it when missing, and closes it again. Any failure, such
     * as a record never added, returns "0", the empty-slot value.
     */
    public final byte[] readRecord(int id) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, true);
            return store.getRecord(id);
        } catch (Exception e) {
            e.printStackTrace();
            return "0".getBytes();
        } finally {
            close(store);
        }
    }

    // Adds a record and returns its id.
    public final int writeRecord(byte[] data, int offset, int length) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, true);
            // The new id, or -1 on failure.
            return store.addRecord(data, offset, length);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            close(store);
        }
    }

    // Replaces record id; false when it could not be stored.
    public final boolean write(int id, byte[] data, int offset, int length) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, true);
            // setRecord throws for an id never added; that returns false.
            store.setRecord(id, data, offset, length);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            close(store);
        }
    }

    /**
     * Errors on closing are dropped; the result is already decided.
     */
    private static void close(RecordStore store) {
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }
}
