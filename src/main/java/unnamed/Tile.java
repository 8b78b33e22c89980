package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One tile of a bank image (Drawing), and whether this holder has the image loaded.
 */
public class Tile {
    public int imageId;
    public int tile;
    public Image image;

    public static Tile create(int imageId, int tile) {
        Tile t = new Tile();
        t.imageId = imageId;
        t.tile = tile;
        return t;
    }

    public void acquire() {
        this.image = Drawing.loadImage(this.imageId);
    }

    public void release() {
        this.image = null;
        Drawing.releaseImage(this.imageId);
    }
}
