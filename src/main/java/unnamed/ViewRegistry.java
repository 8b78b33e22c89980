package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * Keeps one WrappedText per string key, so repeated requests for the same name reuse the entry.
 */
public class ViewRegistry {

    public GameContext owner;
    
    public Hashtable entries;
    
    public int textColor;

    public ViewRegistry(GameContext owner) {
        this.textColor = 0;
        this.owner = owner;
        this.entries = new Hashtable();
    }

    /**
     * Argument fire is not passed to WrappedText; alignment, border, padding, background and
     * shadow are fixed to 0, -1, 0, -2 and false.
     */
    public WrappedText getOrUpdateItem(ScriptInterpreter interpreter, String key, int x, int y, int width, int height, int charLimit, int charWidth, int lineHeight, int fire, int clipX, int clipY, int clipWidth, int clipHeight) {
        WrappedText text = null;
        if (this.entries.containsKey(key)) {
            WrappedText old = (WrappedText)this.entries.get(key);
            old.width = width;
            old.height = height;
            // Width, height and character limit change on an existing entry without a new layout.
            // Only a change of the asked x or of y reruns layout().
            old.charLimit = charLimit;
            if (old.askedX != x || old.y != y) {
                old.askedX = x;
                old.x = x;
                old.y = y;
                old.layout();
            }
            return old;
        }
        text = new WrappedText(interpreter, this.owner, key, x, y, width, height, charLimit, charWidth, lineHeight, 0, -1, 0, -2, false, clipX, clipY, clipWidth, clipHeight);
        this.entries.put(key, text);
        return text;
    }

    /**
     * If the name already exists, the stored entry comes back unchanged and every other argument
     * is ignored.
     */
    public WrappedText addItem(ScriptInterpreter interpreter, String name, int x, int y, int width, int height, int charLimit, int charWidth, int lineHeight, int fire, int borderStyle, int padding, int background, boolean shadow, int alignment, int h) {
        if (this.entries.containsKey(name)) {
            return (WrappedText)this.entries.get(name);
        }
        WrappedText created = new WrappedText(interpreter, this.owner, name, x, y, width, height, charLimit, charWidth, lineHeight, alignment, borderStyle, padding, background, shadow, 0, 0, 0, 0);
        // A lineHeight of -1 takes the global line spacing instead of the entry's own lineHeight.
        // Example: 3 visible lines, spacing 12 and padding 4 give 36 + 8 = 44.
        if (lineHeight == -1) {
            created.height = created.visibleLines * Config.lineSpacing + (padding << 1);
        }
        else {
            created.height = created.visibleLines * created.lineHeight + (padding << 1);
        }
        if (alignment != 0) {
            int maxWidth = 0;
            // vertical anchor bits
            switch (alignment & (Graphics.VCENTER | Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE)) {
                case Graphics.VCENTER: {
                    // The shift applies to (spacing * lines + padding) as a whole, because >>
                    // binds looser than +. Example: (12 * 3 + 4) >> 1 = 20. Only VCENTER, BOTTOM or
                    // BASELINE alone moves y; other bit mixes leave it.
                    created.y -= (Config.lineSpacing * created.visibleLines + padding >> 1);
                    break;
                }
                case Graphics.BOTTOM:
                case Graphics.BASELINE: {
                    created.y -= (Config.lineSpacing * created.visibleLines + padding);
                    break;
                }
            }
            // horizontal anchor bits
            switch (alignment & (Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER)) {
                case Graphics.HCENTER: {
                    // HCENTER centres the box on x.
                    created.x = x - (created.width >> 1);
                    break;
                }
                case Graphics.RIGHT: {
                    int i = 0;
                    for (int index = 0; index < created.lines.length; ++index) {
                        i = created.lineWidth(index);
                        if (i > maxWidth) {
                            maxWidth = i;
                        }
                    }
                    // RIGHT lines up the widest line with the right edge, inset by padding.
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
                // The scroll advances before paint, so the text is drawn at its new position.
                text.advanceScroll();
            }
            text.paint(this.owner.screen.getGraphics(), this.textColor);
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
        }
        this.entries.clear();
    }
    
    /**
     * Unlike releaseAll, this drops the entries without calling release() on them.
     */
    public void clearEntries() {
        for (Enumeration e = this.entries.keys(); e.hasMoreElements();) {
            this.entries.remove(e.nextElement());
        }
    }
}
