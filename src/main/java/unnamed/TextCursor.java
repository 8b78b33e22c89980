package unnamed;

/**
 * Where a colour change starts in a WrappedText: the wrapped line and the character in it, its
 * own place among the text's cursors, and the colour.
 */
public class TextCursor {
    public int lineIndex;
    public int charIndex;
    public int index;
    public int color;

    public TextCursor(WrappedText text) {
    }
}
