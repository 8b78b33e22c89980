package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The image bank and the drawing ops. Image i is the resource "/images/" + i + ".png"; border
 * style s is "/borders/" + s + ".png", a strip of nine equal pieces, piece n at the n-th place.
 * A missing image draws nothing.
 */
public class Drawing {
    public static Image[] images = new Image[256];
    static Hashtable borders = new Hashtable();

    /** The held image that opcode 93 draws, and the size it is clipped to. */
    public static Image image;
    public static int clipWidth;
    public static int clipHeight;

    public static Image loadImage(int i) {
        if (images[i] == null) {
            try {
                images[i] = Image.createImage("/images/" + i + ".png");
            } catch (Exception e) {
                return null;
            }
        }
        return images[i];
    }

    public static void releaseImage(int i) {
        images[i] = null;
    }

    /**
     * Draws tile number tile of the image cut into w by h cells, counted row by row.
     */
    public static void drawTile(Graphics g, int image, int tile, int x, int y, int w, int h, int transform) {
        Image img = loadImage(image);
        if (img == null || w <= 0 || h <= 0) {
            return;
        }
        int columns = img.getWidth() / w;
        if (columns == 0) {
            return;
        }
        int sx = (tile % columns) * w;
        int sy = (tile / columns) * h;
        if (sy + h <= img.getHeight()) {
            g.drawRegion(img, sx, sy, w, h, transform, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    public static void fillRect(Graphics g, int x, int y, int w, int h, int colour, boolean filled) {
        g.setColor(colour);
        if (filled) {
            g.fillRect(x, y, w, h);
        } else {
            g.drawRect(x, y, w - 1, h - 1);
        }
    }

    static Image border(int style) {
        Image img = (Image) borders.get(new Integer(style));
        if (img == null) {
            try {
                img = Image.createImage("/borders/" + style + ".png");
                borders.put(new Integer(style), img);
            } catch (Exception e) {
                return null;
            }
        }
        return img;
    }

    /**
     * Where piece part of the border style lies in its image; a missing style gives 1 by 1.
     */
    public static Rect getBorderTile(int style, int part) {
        Image img = border(style);
        if (img == null) {
            return new Rect(0, 0, 1, 1);
        }
        int w = img.getWidth() / 9;
        return new Rect(part * w, 0, w, img.getHeight());
    }

    public static void drawBorderPart(Graphics g, int style, int part, int x, int y, int anchor) {
        Image img = border(style);
        if (img != null) {
            Rect r = getBorderTile(style, part);
            g.drawRegion(img, r.x, r.y, r.width, r.height, 0, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
        }
    }

    /**
     * Fills the whole screen with the colour.
     */
    public static void clear(int colour) {
        fillRect(Game.instance.context.screen.getGraphics(), 0, 0, Config.screenWidth, Config.screenHeight, colour, true);
    }

    /**
     * Draws the region of image imageId at x, y inside the clip rectangle (all zero: the whole
     * screen). With hold set, the region is also kept as the held image.
     */
    public static void drawRegion(Graphics g, int imageId, int x, int y, int transform, Rect region, boolean hold, int clipX, int clipY, int clipW, int clipH) {
        Image src = loadImage(imageId);
        if (src == null || region == null) {
            return;
        }
        if (hold) {
            image = Image.createImage(src, region.x, region.y, region.width, region.height, transform);
            clipWidth = image.getWidth();
            clipHeight = image.getHeight();
        }
        if (clipX == 0 && clipY == 0 && clipW == 0 && clipH == 0) {
            g.setClip(0, 0, Config.screenWidth, Config.screenHeight);
        } else {
            g.setClip(clipX, clipY, clipW, clipH);
        }
        g.drawRegion(src, region.x, region.y, region.width, region.height, transform, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * A filled rectangle on the whole screen's clip.
     */
    public static void drawShape(Graphics g, int x, int y, int w, int h, int colour) {
        g.setClip(0, 0, Config.screenWidth, Config.screenHeight);
        fillRect(g, x, y, w, h, colour, true);
    }

    /**
     * A panel on the whole screen's clip: a shadow two pixels down and right, the fill, then a
     * one pixel outline, each when asked for.
     */
    public static void drawPanel(Graphics g, int x, int y, int w, int h, boolean filled, int colour, boolean outlined, boolean shadow, int outlineColour) {
        g.setClip(0, 0, Config.screenWidth, Config.screenHeight);
        if (shadow) {
            fillRect(g, x + 2, y + 2, w, h, 0, true);
        }
        if (filled) {
            fillRect(g, x, y, w, h, colour, true);
        }
        if (outlined) {
            fillRect(g, x, y, w, h, outlineColour, false);
        }
    }
}
