/*
 * Keeps each named byte array as the only record of a phone record store of that name, so a write
 * replaces what the next read returns. Read answers null and write gives up silently on any
 * failure. Both open the store, work on the first record id an enumeration gives, and always close
 * it through close, which swallows errors.
 */
package unnamed;

/**
 * Named byte records over the phone's record stores: each name is a store that holds its bytes
 * as one record.
 */
public class RecordStore {

    /**
     * Scans the listed store names for an exact match; listRecordStores gives null when there are
     * no stores, which counts as absent.
     */
    public static boolean exists(String name) {
        String[] names = javax.microedition.rms.RecordStore.listRecordStores();
        if (names != null) {
            for (int i = 0; i < names.length; i++) {
                if (names[i].equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns null when there is no record under this name.
     */
    public static byte[] read(String name) {
        if (!exists(name)) {
            return null;
        }
        javax.microedition.rms.RecordStore rs = null;
        try {
            // false here means a read never creates a store.
            rs = javax.microedition.rms.RecordStore.openRecordStore(name, false);
            if (rs.getNumRecords() == 0) {
                return null;
            }
            return rs.getRecord(rs.enumerateRecords(null, null, false).nextRecordId());
        } catch (Exception e) {
            return null;
        } finally {
            close(rs);
        }
    }

    public static void write(String name, byte[] data) {
        javax.microedition.rms.RecordStore rs = null;
        try {
            // true creates the store on the first write; an empty store gets a new record,
            // otherwise the first enumerated record is overwritten.
            rs = javax.microedition.rms.RecordStore.openRecordStore(name, true);
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(rs.enumerateRecords(null, null, false).nextRecordId(), data, 0, data.length);
            }
        } catch (Exception e) {
        } finally {
            close(rs);
        }
    }

    static void close(javax.microedition.rms.RecordStore rs) {
        try {
            if (rs != null) {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }
}
