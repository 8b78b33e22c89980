package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Blocking rectangles of a map. In the map file: a short count, then four shorts each (x, y,
 * width, height).
 */
public class CollisionShapes {
    public int count;
    public Rect[] rects;

    public CollisionShapes(DataInputStream dis) throws IOException {
        this.count = dis.readShort();
        this.rects = new Rect[this.count];
        for (int i = 0; i < this.count; i++) {
            this.rects[i] = new Rect(dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort());
        }
    }

    public void release() {
        this.count = 0;
        this.rects = null;
    }
}
