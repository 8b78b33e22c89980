package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A resource group, read from "/groups/" + resource: a short count of items, each a short image,
 * a short tile and its layout as four shorts (x, y: offset from where it is shown; width,
 * height). What the group shows are its created entries, each a position and an item; frame is
 * added to every entry's item (the group's animation step), and a state other than 0 locks it.
 */
public class Group {
    public int id;
    public int resource;
    public Slot[] slots;
    public int state;
    public int frame;
    /** The created entries, each int[] { x, y, item }. */
    public Vector entries = new Vector();

    public Group(int id, int resource) throws IOException {
        this.id = id;
        this.resource = resource;
        DataInputStream dis = StreamUtils.openResource("/groups/" + resource);
        try {
            this.slots = new Slot[dis.readShort()];
            for (int i = 0; i < this.slots.length; i++) {
                Slot s = new Slot();
                s.data = Tile.create(dis.readShort(), dis.readShort());
                s.area = new Rect(dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort());
                s.data.acquire();
                this.slots[i] = s;
            }
        } finally {
            StreamUtils.closeQuietly(dis);
        }
    }

    public int count() {
        return this.entries.size();
    }

    public boolean isLocked() {
        return this.state != 0;
    }

    public Rect getLayout(int i) {
        return this.slots[i].area;
    }

    public void release() {
        for (int i = 0; i < this.slots.length; i++) {
            this.slots[i].data.release();
        }
    }
}
