/*
 * Checks text boxes drawn by scripts: paging, auto sizing and centring, colour and value codes,
 * wrapping, anchors with borders, closing all boxes, and the full-screen text view. Tests find a
 * box in the textBoxes entries by its full text and look for colours either in the screen image or
 * in what the display shows, using has(). In the palette from data(), the colour codes here pick
 * index 1 for red and 0 for white.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.Test;

import unnamed.GameData.Bytes;

public class TextTest extends GameTest {
    /**
     * RGB values as the screen pixels report them; YELLOW is the 16776960 that the scripts set as
     * the text colour.
     */
    static final int YELLOW = 0xFFFF00, RED = 0xFF0000, WHITE = 0xFFFFFF, BLUE = 0x0000FF;

    /** The palette (white, red, blue) and border style 0, nine white 4 pixel pieces. */
    static GameData data() throws Exception {
        GameData d = new GameData();
        d.write("palette", new Bytes().ints(3, WHITE, RED, BLUE).done());
        d.png("borders/0.png", 4, 4, WHITE, WHITE, WHITE, WHITE, WHITE, WHITE, WHITE, WHITE, WHITE);
        return d;
    }

    /**
     * Text boxes are keyed by their text, so the name must be the whole string given to the
     * script, codes included.
     */
    Object box(String name) throws Exception {
        return GameRunner.call(game.get("Game.instance.context.textBoxes.entries"), "get", name);
    }

    int field(Object o, String name) throws Exception {
        return ((Number) GameRunner.field(o, name)).intValue();
    }

    boolean has(int colour, int x, int y, int w, int h) throws Exception {
        return has(colour, x, y, w, h, false);
    }

    /** Whether a pixel of the screen image, or of what the display shows, has the colour. */
    boolean has(int colour, int x, int y, int w, int h, boolean shown) throws Exception {
        for (int i = x; i < x + w; i++) {
            for (int j = y; j < y + h; j++) {
                if ((shown ? game.shown(i, j) : game.pixel(i, j)) == colour) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aBoxPagesToTheEndAndAnAutoSizedBoxIsCentred() throws Exception {
        // r6 and r7 set to -1 ask for an auto-sized 'Hi'; the call writes its width and height
        // back into them and centres the box on x 88. The paged box takes r4 as its advance flag.
        // With 0 it reports r1 = 1; after r4 = 1 the second call reports -1, clears r4 and drops
        // the box.
        game = GameRunner.start(data().script("start",
                "3 #16776960                 ; yellow text",
                "34 r6 #-1",
                "34 r7 #-1",
                "72 r3 'Hi' #88 #100 r6 r7 #-1 #-1 #-1 #0 #0 #0 #0 #0",
                "72 r1 'Hello|world|again|end' #10 #10 #150 #24 #-1 #-1 #12 r4 #0 #0 #0 #0",
                "16",
                "34 r4 #1                    ; advance",
                "72 r2 'Hello|world|again|end' #10 #10 #150 #24 #-1 #-1 #12 r4 #0 #0 #0 #0",
                "34 r5 r4",
                "34 r0 #1").dir);
        assertEquals(1, game.await(0, 1));
        assertArrayEquals("page, end, open", new int[] { 1, -1, 1 }, new int[] { game.reg(1), game.reg(2), game.reg(3) });
        assertEquals("advance cleared", 0, game.reg(5));
        assertNull(box("Hello|world|again|end"));
        Font font = (Font) game.get("Config.font");
        assertEquals(font.stringWidth("Hi"), game.reg(6));
        assertEquals(font.getHeight(), game.reg(7));
        // For example, if 'Hi' is 20 pixels wide, the box starts at 88 - 10 = 78.
        assertEquals(88 - (game.reg(6) >> 1), field(box("Hi"), "x"));
        assertTrue(has(YELLOW, 10, 10, 150, 24));
    }

    @Test
    public void colourAndValueCodesApplyMidLineAndTheColourCarriesToTheNextPage() throws Exception {
        // The code after 'ab' turns 'cd' red. After key 49, the call with advance 1 shows the next
        // page, which starts with 'gh' still red. Scratch 5 holds 42, which the value code puts
        // into the second box as "v42".
        String text = "'ab{C:0,1}cd|ef|gh'";
        game = GameRunner.start(data().script("start",
                "   1 8",
                "   34 s5 #42",
                "   3 #16776960",
                "   72 r1 " + text + " #10 #10 #150 #24 #-1 #-1 #12 #0 #0 #0 #0 #0",
                "   72 r2 'v{D:1,5}' #10 #100 #-1 #-1 #-1 #-1 #-1 #0 #0 #0 #0 #0",
                "   34 r0 #1",
                waitKey("w", 49),
                "   40 #0",
                "   72 r1 " + text + " #10 #10 #150 #24 #-1 #-1 #12 #1 #0 #0 #0 #0",
                "   34 r0 #2").dir);
        assertEquals(1, game.await(0, 1));
        Font font = (Font) game.get("Config.font");
        int ab = font.stringWidth("ab");
        assertTrue(has(YELLOW, 10, 10, ab, 12));
        assertFalse(has(RED, 10, 10, ab, 12));
        assertTrue(has(RED, 10 + ab, 10, font.stringWidth("cd"), 12));
        assertEquals("v42", ((String[]) GameRunner.field(box("v{D:1,5}"), "lines"))[0]);
        game.key(49, true);
        assertEquals(2, game.await(0, 2));
        assertTrue(has(RED, 10, 10, font.stringWidth("gh"), 12));
        // No yellow remains, so the carried red, not the start colour, drew the new page.
        assertFalse(has(YELLOW, 10, 10, 150, 24));
    }

    @Test
    public void textWrapsWhereTheNextCharacterWouldPassTheWidth() throws Exception {
        // Width 60 forces several lines. The loop checks that each line fits and that the next
        // line's first character would not, so wrapping happens per character. Joining the lines
        // back gives the whole text, spaces included.
        String text = "the quick brown fox jumps over";
        game = GameRunner.start(data().script("start",
                "72 r1 '" + text + "' #10 #10 #60 #-1 #-1 #-1 #-1 #0 #0 #0 #0 #0",
                "34 r0 #1").dir);
        assertEquals(1, game.await(0, 1));
        Font font = (Font) game.get("Config.font");
        String[] lines = (String[]) GameRunner.field(box(text), "lines");
        assertEquals(text, String.join("", lines));
        for (int i = 0; i < lines.length; i++) {
            int w = 0;
            for (char c : lines[i].toCharArray()) {
                w += font.charWidth(c);
            }
            assertTrue(lines[i], w <= 60);
            if (i + 1 < lines.length) {
                assertTrue(lines[i], w + font.charWidth(lines[i + 1].charAt(0)) > 60);
            }
        }
    }

    @Test
    public void anchoredBoxesWithABorderAndAllBoxesCloseTogether() throws Exception {
        // 'one|two' is 100 wide and centred on x 88 and y 110: x = 88 - 50 = 38, y is 110 less
        // half of two line spacings plus 4, and its auto height of 32 is written back into r2.
        // 'ab' is anchored right, so its x is 10 + 100 minus its width minus 4. After key 49, 73
        // closes every box.
        game = GameRunner.start(data().script("start",
                "34 r2 #-1",
                "102 r1 'one|two' #0 #4 #2 #88 #110 #100 r2 #-1 #-1 #12 #0 #0 #0 #3 #0   ; centred both ways",
                "102 r3 'ab' #-1 #4 #-1 #10 #10 #100 #20 #-1 #-1 #12 #0 #0 #0 #8 #0       ; right",
                "34 r0 #1",
                waitKey("w", 49),
                "73",
                "34 r0 #2").dir);
        assertEquals(1, game.await(0, 1));
        int spacing = (Integer) game.get("Config.lineSpacing");
        Object centred = box("one|two");
        int x = field(centred, "x"), y = field(centred, "y");
        assertArrayEquals(new int[] { 38, 110 - ((spacing * 2 + 4) >> 1), 32 },
                new int[] { x, y, game.reg(2) });
        // White at the top-left and bottom-right corners of the 100 by 32 box is its border, and
        // blue 5 pixels inside is its fill.
        assertEquals(WHITE, game.pixel(x, y));
        assertEquals(WHITE, game.pixel(x + 99, y + 31));
        assertEquals(BLUE, game.pixel(x + 5, y + 5));
        Font font = (Font) game.get("Config.font");
        assertEquals(10 + 100 - font.stringWidth("ab") - 4, field(box("ab"), "x"));
        game.key(49, true);
        assertEquals(2, game.await(0, 2));
        assertEquals(0, GameRunner.call(game.get("Game.instance.context.textBoxes.entries"), "size"));
    }

    @Test
    public void theTextViewWrapsAdvancesAndIsDropped() throws Exception {
        // The text view wraps at 176 pixels in the small system font and breaks between words. 97
        // #1 leaves first at 1, and 96 drops the lines, after which no blue is displayed.
        game = GameRunner.start(data().script("start",
                "95 #'one two three four five six seven eight nine ten eleven twelve thirteen' #255 #8",
                "34 r0 #1",
                waitKey("w", 49),
                "97 #1",
                "34 r0 #2",
                waitKey("v", 50),
                "96",
                "34 r0 #3").dir);
        assertEquals(1, game.await(0, 1));
        String[] lines = (String[]) game.get("Game.instance.context.textView.lines");
        assertTrue(lines.length > 1);
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        assertTrue(font.stringWidth(lines[0]) <= 176);
        assertTrue(font.stringWidth(lines[0] + " " + lines[1].split(" ")[0]) > 176);
        // The sleeps give the display time to show the frame, because has(..., true) reads what
        // the display shows.
        Thread.sleep(100);
        assertTrue(has(BLUE, 0, 0, 176, font.getHeight(), true));
        game.key(49, true);
        assertEquals(2, game.await(0, 2));
        assertEquals(1, game.get("Game.instance.context.textView.first"));
        game.key(50, true);
        assertEquals(3, game.await(0, 3));
        assertNull(game.get("Game.instance.context.textView.lines"));
        Thread.sleep(100);
        assertFalse(has(BLUE, 0, 0, 176, 220, true));
    }

    @Test
    public void anAutoSizedBoxShownEachFrameStaysWhereItsFirstCallPutIt() throws Exception {
        // r5 and r6 start at -1, so the first call auto-sizes and writes the width and height into
        // them. Later frames pass those sizes back, and x must stay at 60 - width / 2.
        game = GameRunner.start(data().script("start",
                "   34 r5 #-1",
                "   34 r6 #-1",
                "l: 40 #0",
                "   72 r1 'Hello' #60 #4 r5 r6 #-1 #-1 #-1 #0 #0 #0 #0 #0",
                "   18 r8 #1",
                "   34 r8 t0",
                "   16",
                "   10 @l").dir);
        game.grow(8, 3);
        assertEquals(60 - (game.reg(5) >> 1), field(box("Hello"), "x"));
    }

    @Test
    public void aColourCodeAtALineEndColoursTheNextLineAndTheCodesAfterIt() throws Exception {
        String bar = "First{C:0,1}|Second {C:0,0}more";
        String wrap = "one two three {C:0,1}four five six se{C:0,0}ven eight nine";
        game = GameRunner.start(data().script("start",
                "40 #0",
                "3 #16776960",
                "72 r1 '" + bar + "' #8 #40 #150 #30 #-1 #-1 #-1 #0 #0 #0 #0 #0",
                "72 r2 '" + wrap + "' #8 #100 #70 #60 #-1 #-1 #-1 #0 #0 #0 #0 #0",
                "34 r0 #1").dir);
        assertEquals(1, game.await(0, 1));
        Font font = (Font) game.get("Config.font");
        int h = font.getHeight();
        int second = font.stringWidth("Second ");
        assertTrue(has(RED, 8, 40 + h, second, h));
        assertTrue(has(WHITE, 8 + second, 40 + h, font.stringWidth("more"), h));
        String[] lines = (String[]) GameRunner.field(box(wrap), "lines");
        assertTrue(lines[1].startsWith("four") && lines[2].startsWith("ven"));
        assertTrue(has(RED, 8, 100 + h, font.stringWidth(lines[1]), h));
        assertTrue(has(WHITE, 8, 100 + 2 * h, font.stringWidth(lines[2]), h));
        // No yellow on those lines shows that the start colour is not restored at a line break.
        assertFalse(has(YELLOW, 8, 40 + h, 150, h) || has(YELLOW, 8, 100 + h, 70, 2 * h));
    }
}
