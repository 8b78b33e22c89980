package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The trigger areas of a map by id. In the map file: a short count, then for each an int id, four
 * shorts (x, y, width, height) and the script name.
 */
public class ItemList {
    public SimpleHashtable items = new SimpleHashtable();

    public ItemList(DataInputStream dis) throws IOException {
        for (int i = dis.readShort(); i > 0; i--) {
            add(dis.readInt(), dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort(), ObjectTable.readName(dis));
        }
    }

    public void add(int id, int x, int y, int w, int h, String callName) {
        Slot slot = new Slot();
        slot.area = new Rect(x, y, w, h);
        slot.callName = callName;
        this.items.put(id, slot);
    }

    public void remove(int id) {
        this.items.remove(id);
    }

    public void release() {
        this.items.clear();
    }
}
