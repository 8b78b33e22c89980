package unnamed;

/**
 * A rectangle: position and size. Also stands for a layout, whose width and height are read.
 */
public class Rect {
    public int x;
    public int y;
    public int width;
    public int height;

    public Rect() {
    }

    public Rect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public static Rect create(int x, int y, int width, int height) {
        return new Rect(x, y, width, height);
    }

    public static void copy(Rect to, Rect from) {
        to.x = from.x;
        to.y = from.y;
        to.width = from.width;
        to.height = from.height;
    }
}
