package unnamed;

import java.io.DataInputStream;

/**
 * The text colours, read from the resource "/palette": an int count and that many RGB ints.
 */
public class Palette {
    public int[] colors = new int[0];

    public Palette() {
        DataInputStream dis = StreamUtils.openResource("/palette");
        try {
            int[] read = new int[dis.readInt()];
            for (int i = 0; i < read.length; i++) {
                read[i] = dis.readInt();
            }
            this.colors = read;
        } catch (Exception e) {
        }
        StreamUtils.closeQuietly(dis);
    }

    /**
     * A colour the palette lacks is black.
     */
    public int colorAt(int i) {
        return i >= 0 && i < this.colors.length ? this.colors[i] : 0;
    }
}
