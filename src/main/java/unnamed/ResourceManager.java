package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;

/**
 * The loaded resource groups by id.
 */
public class ResourceManager {
    public SimpleHashtable table = new SimpleHashtable();
    /** Set by create when it had to load again images that were let go of. */
    public boolean changed;

    /**
     * Loads group resource under id, in place of any group loaded there before.
     */
    public void loadGroup(int id, int resource) {
        unloadGroup(id);
        try {
            this.table.put(id, new Group(id, resource));
        } catch (Exception e) {
        }
    }

    public void unloadGroup(int id) {
        Group g = (Group) this.table.remove(id);
        if (g != null) {
            g.release();
        }
    }

    public Group find(int id) {
        return (Group) this.table.get(id);
    }

    /**
     * Creates an entry of group id showing item at x, y, or, when entry is the number of an
     * existing one, moves it there and shows item; a locked group keeps its entries as they are.
     * Then draws every entry of the group and returns the entry's number.
     */
    public int create(Graphics g, int id, int x, int y, int item, int entry) {
        Group grp = find(id);
        if (!grp.isLocked()) {
            int[] e = new int[] { x, y, item };
            if (entry >= 0 && entry < grp.count()) {
                grp.entries.setElementAt(e, entry);
            } else {
                entry = grp.count();
                grp.entries.addElement(e);
            }
        }
        this.changed = false;
        for (int i = 0; i < grp.slots.length; i++) {
            if (grp.slots[i].data.image == null) {
                grp.slots[i].data.acquire();
                this.changed = true;
            }
        }
        for (int i = 0; i < grp.count(); i++) {
            int[] e = (int[]) grp.entries.elementAt(i);
            Slot s = grp.slots[(e[2] + grp.frame) % grp.slots.length];
            Drawing.drawTile(g, s.data.imageId, s.data.tile, e[0] + s.area.x, e[1] + s.area.y, s.area.width, s.area.height, 0);
        }
        return entry;
    }

    public void setGroupState(int id, int state, int frame) {
        Group grp = find(id);
        if (grp != null) {
            grp.state = state;
            grp.frame = frame;
        }
    }

    public void save(DataOutputStream dos) throws IOException {
        dos.writeInt(this.table.size());
        for (Enumeration en = this.table.elements(); en.hasMoreElements();) {
            Group grp = (Group) en.nextElement();
            dos.writeInt(grp.id);
            dos.writeInt(grp.resource);
            dos.writeInt(grp.state);
            dos.writeInt(grp.frame);
            dos.writeInt(grp.count());
            for (int i = 0; i < grp.count(); i++) {
                int[] e = (int[]) grp.entries.elementAt(i);
                dos.writeInt(e[0]);
                dos.writeInt(e[1]);
                dos.writeInt(e[2]);
            }
        }
    }

    public void load(DataInputStream dis) throws IOException {
        for (int n = dis.readInt(); n > 0; n--) {
            int id = dis.readInt();
            loadGroup(id, dis.readInt());
            Group grp = find(id);
            grp.state = dis.readInt();
            grp.frame = dis.readInt();
            for (int i = dis.readInt(); i > 0; i--) {
                grp.entries.addElement(new int[] { dis.readInt(), dis.readInt(), dis.readInt() });
            }
        }
    }

    /**
     * Unloads every group.
     */
    public void releaseAll() {
        for (Enumeration en = this.table.elements(); en.hasMoreElements();) {
            ((Group) en.nextElement()).release();
        }
        this.table.clear();
    }
}
