import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The saved game: one record in a MIDP record store.
 */
public final class SaveStore {

    private static final String STORE_NAME = "save";

    public static final void write(byte[] data) throws RecordStoreException {
        RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
        try {
            // The first record added to a store gets id 1; a later save overwrites it.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        } finally {
            store.closeRecordStore();
        }
    }

    /** Returns null when there is no store or no record, so the caller can say "no save". */
    public static final byte[] read() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, false);
            try {
                if (store.getNumRecords() == 0) {
                    return null;
                }
                return store.getRecord(1);
            } finally {
                store.closeRecordStore();
            }
        } catch (RecordStoreException e) {
            return null;
        }
    }
}
