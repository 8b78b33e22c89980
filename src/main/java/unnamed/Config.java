package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

/**
 * Screen and font metrics taken from the canvas at start, the game and session ids, and the keys
 * held down.
 */
public class Config {
    public static int screenWidth;
    public static int screenHeight;
    public static Font font;
    public static int fontHeight;
    public static int lineSpacing;
    public static int gameId;
    /** Differs from one start of the game to the next. */
    public static int sessionId;

    /** Key codes held down, each mapped to itself. */
    static SimpleHashtable keys = new SimpleHashtable();

    public static void init(Canvas canvas) {
        screenWidth = canvas.getWidth();
        screenHeight = canvas.getHeight();
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        fontHeight = font.getHeight();
        lineSpacing = fontHeight;
        sessionId = (int) (System.currentTimeMillis() / 1000L);
    }

    public static void setKey(int keyCode, boolean down) {
        if (down) {
            keys.put(keyCode, new Integer(keyCode));
        } else {
            keys.remove(keyCode);
        }
    }

    /**
     * True while the key with this code is held down.
     */
    public static boolean isKeyDown(int keyCode) {
        return keys.containsKey(keyCode);
    }

    /**
     * Forgets every key held, so a key counts again only once it is pressed anew.
     */
    public static void reset() {
        keys.clear();
    }
}
