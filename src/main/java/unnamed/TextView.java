/*
 * Breaks a text into lines that fit the screen's width in the plain system font and keeps them for
 * painting. wrapText must run before paint shows anything. advance scrolls by moving first, and
 * release drops the text.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Plain text over the whole screen, wrapped at spaces to the screen's width and shown from its
 * top, from the first line not yet advanced past. font is a MIDP font size (0 medium, 8 small,
 * 16 large), color an RGB value.
 */
public class TextView {
    public String text;
    public int font;
    public int color;
    public String[] lines;
    public int first;

    public void wrapText(String text, int font, int color) {
        this.text = text;
        this.font = font;
        this.color = color;
        this.first = 0;
        this.lines = null;
        if (text == null) {
            return;
        }
        Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, font);
        Vector out = new Vector();
        String line = "";
        int start = 0;
        // The <= lets the last word, after the final space, be taken, because end falls back to
        // the text's length; an empty text or a trailing space therefore yields an empty word.
        while (start <= text.length()) {
            int end = text.indexOf(' ', start);
            if (end < 0) {
                end = text.length();
            }
            String word = text.substring(start, end);
            String joined = line.length() == 0 ? word : line + " " + word;
            // A word wider than the screen still gets a line to itself, since only a non-empty
            // line is ever pushed out.
            if (line.length() > 0 && f.stringWidth(joined) > Config.screenWidth) {
                out.addElement(line);
                line = word;
            } else {
                line = joined;
            }
            start = end + 1;
        }
        out.addElement(line);
        this.lines = new String[out.size()];
        out.copyInto(this.lines);
    }

    public void advance(int lines) {
        this.first += lines;
    }

    public void release() {
        this.text = null;
        this.lines = null;
        this.first = 0;
    }

    public void paint(Graphics g) {
        if (this.lines == null) {
            return;
        }
        Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, this.font);
        g.setFont(f);
        g.setColor(this.color);
        g.setClip(0, 0, Config.screenWidth, Config.screenHeight);
        int y = 0;
        // Stops once a line would start below the screen; a first value past the last line paints
        // nothing.
        for (int i = this.first; i < this.lines.length && y < Config.screenHeight; i++) {
            g.drawString(this.lines[i], 0, y, Graphics.TOP | Graphics.LEFT);
            y += f.getHeight();
        }
    }
}
