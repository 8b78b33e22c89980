package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Keeps one WrappedText per string key, so repeated requests for the same name reuse the entry.
 */
public class ViewRegistry {

    public GameContext owner;
    
    public Hashtable entries;
    
    public int mode;

    public ViewRegistry(GameContext owner) {
        this.mode = 0;
        this.owner = owner;
        this.entries = new Hashtable();
    }

    /**
     * Argument c is not passed to WrappedText; the slots after b are fixed to 0, -1, 0, -2 and
     * false.
     */
    public WrappedText getOrUpdateItem(ScriptInterpreter interpreter, String key, int x, int y, int width, int height, int charWidth, int a, int b, int c, int d, int e, int f, int g) {
        WrappedText text = null;
        if (this.entries.containsKey(key)) {
            WrappedText old = (WrappedText)this.entries.get(key);
            old.width = width;
            old.height = height;
            // Width, height and line limit change on an existing entry without a new layout. Only
            // a change of the asked x or of y reruns layout().
            old.lineLimit = charWidth;
            if (old.askedX != x || old.y != y) {
                old.askedX = x;
                old.x = x;
                old.y = y;
                old.layout();
            }
            return old;
        }
        text = new WrappedText(interpreter, this.owner, key, x, y, width, height, charWidth, a, b, 0, -1, 0, -2, false, d, e, f, g);
        this.entries.put(key, text);
        return text;
    }

    /**
     * If the name already exists, the stored entry comes back unchanged and every other argument
     * is ignored.
     */
    public WrappedText addItem(ScriptInterpreter interpreter, String name, int x, int y, int width, int height, int a, int b, int charWidth, int c, int g, int padding, int lineLimit, boolean wrap, int d, int h) {
        if (this.entries.containsKey(name)) {
            return (WrappedText)this.entries.get(name);
        }
        WrappedText created = new WrappedText(interpreter, this.owner, name, x, y, width, height, a, b, charWidth, d, g, padding, lineLimit, wrap, 0, 0, 0, 0);
        // A charWidth of -1 takes the global line spacing instead of the entry's own lineHeight.
        // Example: 3 visible lines, spacing 12 and padding 4 give 36 + 8 = 44.
        if (charWidth == -1) {
            created.height = created.visibleLines * Config.lineSpacing + (padding << 1);
        }
        else {
            created.height = created.visibleLines * created.lineHeight + (padding << 1);
        }
        if (d != 0) {
            int cursorX = 0;
            int maxWidth = 0;
            // vertical anchor bits
            switch (d & 0x72) {
                case 2: {
                    // The shift applies to (spacing * lines + padding) as a whole, because >>
                    // binds looser than +. Example: (12 * 3 + 4) >> 1 = 20. Only the exact masked
                    // values 2, 32 and 64 move y; other bit mixes leave it.
                    created.y -= (Config.lineSpacing * created.visibleLines + padding >> 1);
                    break;
                }
                case 32:
                case 64: {
                    created.y -= (Config.lineSpacing * created.visibleLines + padding);
                    break;
                }
            }
            // horizontal anchor bits
            switch (d & 0xD) {
                case 1: {
                    // Value 1 centres the box on x.
                    created.x = x - (created.width >> 1);
                    break;
                }
                case 8: {
                    int i = 0;
                    for (int index = 0; index < created.lines.length; ++index) {
                        i = created.lineWidth(index);
                        if (i > maxWidth) {
                            maxWidth = i;
                        }
                    }
                    // Value 8 lines up the widest line with the right edge, inset by padding.
                    // Example: x 10, width 100, widest 60, padding 4 gives x = 46.
                    created.x = x + width - maxWidth - padding;
                    break;
                }
            }
        }
        // Set after anchoring so the text start follows any shift of y.
        created.textY = created.y + padding;
        this.entries.put(name, created);
        return created;
    }

    public void removeItem(String key) {
        WrappedText text = (WrappedText)this.entries.get(key);
        if (text != null) {
            text.release();
            text = null;
            this.entries.remove(key);
        }
    }

    /**
     * Returns 1 when the text overflowed and -1 when a fired step reached the end; -1 takes
     * priority. An unknown key or any other case returns 0.
     */
    public int activate(String key, int fire) {
        int code = 0;
        WrappedText text = (WrappedText)this.entries.get(key);
        if (text != null) {
            if (fire != 0) {
                // The scroll advances before setText, so the text is refreshed at its new
                // position.
                text.advanceScroll();
            }
            text.paint(this.owner.screen.getGraphics(), this.mode);
            if (text.overflowed) {
                code = 1;
            }
            if (text.atEnd && fire != 0) {
                code = -1;
            }
            return code;
        }
        return 0;
    }

    public void releaseAll() {
        WrappedText text = null;
        for (Enumeration e = this.entries.elements(); e.hasMoreElements();) {
            text = (WrappedText)e.nextElement();

            text.release();
            
            text = null;
        }
        this.entries.clear();
    }
    
    /**
     * Unlike releaseAll, this drops the entries without calling release() on them.
     */
    public void clearEntries() {
        for (Enumeration e = this.entries.keys(); e.hasMoreElements();) {
            this.entries.remove((String)e.nextElement());
        }
    }
}
