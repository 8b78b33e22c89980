package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Pieces laid over the tile map. In the map file: a short count, then for each piece a short
 * image, a short tile and its rectangle on the map as four shorts (x, y, width, height).
 */
public class TileLayer {
    public int count;
    int[] images;
    int[] tiles;
    Rect[] areas;

    public TileLayer(DataInputStream dis) throws IOException {
        this.count = dis.readShort();
        this.images = new int[this.count];
        this.tiles = new int[this.count];
        this.areas = new Rect[this.count];
        for (int i = 0; i < this.count; i++) {
            this.images[i] = dis.readShort();
            this.tiles[i] = dis.readShort();
            this.areas[i] = new Rect(dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort());
        }
        load();
    }

    /**
     * Draws the pieces that fall within w by h pixels from the map position x, y.
     */
    public void draw(Graphics g, int x, int y, int w, int h) {
        for (int i = 0; i < this.count; i++) {
            if (Clipper.rectsIntersect(x, y, w, h, this.areas[i].x, this.areas[i].y, this.areas[i].width, this.areas[i].height)) {
                drawObject(i, g, x, y);
            }
        }
    }

    public void drawObject(int i, Graphics g, int x, int y) {
        Rect r = this.areas[i];
        Drawing.drawTile(g, this.images[i], this.tiles[i], r.x - x, r.y - y, r.width, r.height, 0);
    }

    public void getBounds(int i, Rect r) {
        Rect.copy(r, this.areas[i]);
    }

    public void load() {
        for (int i = 0; i < this.count; i++) {
            Drawing.loadImage(this.images[i]);
        }
    }

    public void release() {
        for (int i = 0; i < this.count; i++) {
            Drawing.releaseImage(this.images[i]);
        }
    }
}
