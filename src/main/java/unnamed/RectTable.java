/*
 * Holds rectangles in a Vector whose positions are their numbers, and writes them to a stream and
 * reads them back as a count followed by four ints per rectangle.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Rectangles numbered from 0 in the order they are set.
 */
public class RectTable {
    public Vector rects = new Vector();

    public void setRect(int x, int y, int w, int h) {
        this.rects.addElement(new Rect(x, y, w, h));
    }

    /**
     * Null for a number never set.
     */
    public Rect get(int i) {
        return i >= 0 && i < this.rects.size() ? (Rect) this.rects.elementAt(i) : null;
    }

    public void save(DataOutputStream dos) throws IOException {
        dos.writeInt(this.rects.size());
        for (int i = 0; i < this.rects.size(); i++) {
            Rect r = get(i);
            dos.writeInt(r.x);
            dos.writeInt(r.y);
            dos.writeInt(r.width);
            dos.writeInt(r.height);
        }
    }

    public void load(DataInputStream dis) throws IOException {
        // Load replaces rather than appends, so the numbers restart at 0; a count of zero or less
        // leaves the table empty.
        this.rects.removeAllElements();
        for (int i = dis.readInt(); i > 0; i--) {
            setRect(dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt());
        }
    }
}
