package unnamed;

import java.util.Random;

/**
 * Rectangle tests and random numbers.
 */
public class Clipper {
    static Random rng = new Random();

    public static boolean intersects(Rect a, Rect b) {
        return rectsIntersect(a.x, a.y, a.width, a.height, b.x, b.y, b.width, b.height);
    }

    /**
     * True when the two rectangles share at least one pixel; touching edges do not count.
     */
    public static boolean rectsIntersect(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    /**
     * A number from low to high, both included.
     */
    public static int random(int low, int high) {
        return low + (rng.nextInt() & 0x7FFFFFFF) % (high - low + 1);
    }

    /**
     * Turns a negative key code into its positive index: -2 gives 2.
     */
    public static int toIndex(int key) {
        return -key;
    }
}
