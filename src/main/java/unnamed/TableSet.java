package unnamed;

import java.io.DataInputStream;

/**
 * The game's data records (Table) by id.
 */
public class TableSet {

    /**
     * Reads table id afresh, so the caller may change it. A missing table gives null, or an
     * empty table when one is wanted in any case.
     */
    public Table getTable(int id, boolean always) {
        DataInputStream dis = StreamUtils.openResource("/tables/" + id);
        Table t = null;
        try {
            t = new Table(dis);
        } catch (Exception e) {
            if (always) {
                t = new Table();
            }
        }
        StreamUtils.closeQuietly(dis);
        return t;
    }

    /**
     * Copies up to count values of table id, from value first on, into array from offset on;
     * returns how many were copied.
     */
    public int fill(int id, int first, int count, int offset, int[] array) {
        Table t = getTable(id, false);
        int n = 0;
        while (t != null && n < count && first + n < t.values.length) {
            array[offset + n] = t.values[first + n];
            n++;
        }
        return n;
    }
}
