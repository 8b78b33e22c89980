/*
 * Runs small scripts against generated game data and checks drawn pixels and registers. The
 * scripts cover fills and shapes, resource groups and their entries, table reads, letting go of
 * images and rebuilding them, and regions drawn through the rectangle table onto a screen shown
 * with an offset. data builds the shared image 4, group resource 9 and table 7. Most scripts end
 * by setting register 0 to 1, which the test waits for before reading results.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import unnamed.GameData.Bytes;

public class DrawingTest extends GameTest {
    static final int DARK = 0x101010, RED = 0xFF0000, GREEN = 0x00FF00, BLUE = 0x0000FF;

    /** Image 4 (red, green, blue 8 pixel cells), group resource 9 (items: red 8 by 8, green 8 by 6), table 7. */
    static GameData data() throws Exception {
        GameData d = new GameData();
        d.png("images/4.png", 8, 8, RED, GREEN, BLUE);
        d.write("groups/9", new Bytes().shorts(2, 4, 0, 0, 0, 8, 8, 4, 1, 0, 0, 8, 6).done());
        // Table 7 holds the five values 10 to 14, so value 2 is 12, and copying three from value 1
        // gives 11, 12 and 13.
        d.write("tables/7", new Bytes().ints(0).bytes(0).text("gold").text("Gold").shorts(5).ints(10, 11, 12, 13, 14).done());
        return d;
    }

    @Test
    public void aScriptDrawsShowsAGroupAndReadsTables() throws Exception {
        game = GameRunner.start(data().script("start",
                "40 #1052688                            ; clear dark",
                "41 #10 #10 #20 #20 #16711680           ; red shape",
                "88 #40 #10 #20 #20 #1 #65280 #1 #0 #255 ; green panel, blue outline",
                "46 #3 #9",
                "34 r5 #-1",
                "48 r1 #3 #70 #10 #1 r5                 ; a new entry of item 1",
                "34 r6 #-1",
                "48 r2 #3 #90 #10 #0 r6                 ; and one of item 0",
                "48 r3 #3 #80 #10 #0 r6                 ; which moves",
                "104 r10 #3 #1",
                "49 #3 #1 #0",
                "48 r4 #3 #0 #0 #0 r6                   ; locked",
                "63 r12 #7 #2",
                "63 r13 #99 #2",
                "1 8",
                "98 r14 #7 #1 #3 #2",
                "34 r0 #1").dir);
        assertEquals(1, game.await(0, 1));
        // Samples the background, the red shape, the green panel and its blue outline at the
        // corner, the item 1 entry at 70, 10, and the item 0 entry that moved from 90 to 80.
        assertArrayEquals(new int[] { DARK, RED, GREEN, BLUE, GREEN, RED },
                new int[] { game.pixel(150, 150), game.pixel(15, 15), game.pixel(45, 15), game.pixel(40, 10),
                        game.pixel(72, 12), game.pixel(82, 12) });
        // The show op answers the group's entry count before the call and writes a new entry's
        // number into its entry register. r5 becomes 0, r2 answers 1 and sets r6 to 1, moving
        // entry 1 answers 2, and once the group is locked it answers -2.
        assertArrayEquals("counts and entries", new int[] { 0, 0, 1, 1, 2, 1, -2 }, regs(1, 5, 2, 6, 3, 6, 4));
        assertArrayEquals("layout", new int[] { 8, 6 }, regs(10, 11));
        // A missing table 99 reads 0, and fill reports 3 values, copied to offsets 2 through 4 of
        // the scratch array.
        assertArrayEquals("tables", new int[] { 12, 0, 3 }, regs(12, 13, 14));
        int[] scratch = (int[]) game.get("Game.instance.interpreter.scratchArray");
        assertArrayEquals(new int[] { 0, 0, 11, 12, 13, 0 }, java.util.Arrays.copyOf(scratch, 6));
    }

    @Test
    public void showingAGroupAnswersLockedLetGoOfOrBothBeforeItsCount() throws Exception {
        game = GameRunner.start(data().script("start",
                "46 #3 #9",
                "48 r1 #3 #0 #0 #0 #-1",
                "49 #3 #1 #0",
                "48 r2 #3 #0 #0 #0 #-1   ; locked",
                "65 #0 #1                ; let go of the images",
                "48 r3 #3 #0 #0 #0 #-1   ; locked, images loaded again",
                "65 #0 #1",
                "49 #3 #0 #0",
                "48 r4 #3 #0 #0 #0 #-1   ; images loaded again",
                "48 r5 #3 #0 #0 #0 #-1",
                "47 #3",
                "34 r0 #1").dir);
        assertEquals(1, game.await(0, 1));
        // Locked answers -2, locked with images loaded again answers -3, and images loaded again
        // alone answers -1; r5 then sees the two entries.
        assertArrayEquals(new int[] { 0, -2, -3, -1, 2 }, regs(1, 2, 3, 4, 5));
        assertNull(GameRunner.call(game.get("Game.instance.context.resources"), "find", 3));
    }

    @Test
    public void lettingGoOfAllImagesAndRebuildingPaintsTheSameScreen() throws Exception {
        GameData d = data();
        d.png("images/0.png", 16, 16, 0x00AA00, 0x555555);
        d.map(1, 20, 20, 16, 16, new int[] { 21, 1 << 16 }, new Bytes().shorts(1, 4, 2, 32, 32, 8, 8).shorts(0, 0, 0, 0, 0));
        game = GameRunner.start(d.script("start",
                "   2 #1",
                "   46 #3 #9",
                "l: 6",
                "   48 r1 #3 #60 #60 #1 #0",
                "   18 r8 #1",
                "   34 r8 t0",
                "   16",
                "   8 49 r9",
                "   33 r9",
                "   9 @l",
                "   65 #0 #1",
                "   65 #0 #0",
                "   34 r8 #0",
                "m: 6",
                "   48 r1 #3 #60 #60 #1 #0",
                "   18 r8 #1",
                "   34 r8 t0",
                "   16",
                "   10 @m").dir);
        game.grow(8, 2);
        int[] points = { 20, 20, 36, 36, 62, 62, 100, 100 };
        int[] before = new int[4];
        for (int i = 0; i < 4; i++) {
            before[i] = game.pixel(points[2 * i], points[2 * i + 1]);
        }
        // The points land on map tiles, on the blue map piece at 32, 32, and on the item 1 entry
        // at 60, 60; after key 49 each point must match again.
        assertArrayEquals(new int[] { 0x555555, BLUE, GREEN, 0x00AA00 }, before);
        game.key(49, true);
        game.grow(8, 3);
        for (int i = 0; i < 4; i++) {
            assertEquals(before[i], game.pixel(points[2 * i], points[2 * i + 1]));
        }
    }

    @Test
    public void regionsDrawThroughTheRectangleTableAndAHeldImageUntilDropped() throws Exception {
        game = GameRunner.start(data().script("start",
                "40 #0",
                "35 #8 #0 #8 #8                         ; rectangle 0: green",
                "35 #16 #0 #8 #8                        ; rectangle 1: blue",
                "36 #4 #10 #10 #0 #1 #1 #0 #0 #0 #0     ; blue, held",
                "36 #4 #30 #10 #0 #0 #0 #0 #0 #0 #0     ; green",
                "36 #4 #90 #10 #0 #5 #0 #0 #0 #0 #0     ; no rectangle 5: nothing",
                "36 #4 #110 #10 #0 #0 #0 #112 #0 #4 #40 ; clipped to its left half",
                "93 #50 #10 #20                         ; the held one",
                "41 #130 #10 #8 #8 #16711680            ; not clipped by the held one",
                "92",
                "93 #70 #10 #20                         ; dropped: nothing",
                "94 #1 #4 #6",
                "42 #4",
                "34 r0 #1").dir);
        assertEquals(1, game.await(0, 1));
        // Shows the held blue region, green, the held image drawn at 50, nothing for the missing
        // rectangle or the dropped image, the clipped region green only on its left, and red
        // unclipped at 130.
        assertArrayEquals(new int[] { BLUE, GREEN, BLUE, 0, 0, GREEN, 0, RED },
                new int[] { game.pixel(12, 12), game.pixel(32, 12), game.pixel(52, 12), game.pixel(72, 12),
                        game.pixel(92, 12), game.pixel(113, 12), game.pixel(117, 12), game.pixel(132, 12) });
        Thread.sleep(100);
        // Mode 1 shows the screen moved by 4, 6 over black, so screen pixel 10, 10 appears at 14,
        // 16, while 13, 17 falls just outside the moved blue square.
        assertArrayEquals("shown moved by 4, 6", new int[] { 0, BLUE, 0, BLUE },
                new int[] { game.shown(13, 17), game.shown(14, 16), game.shown(22, 18), game.shown(21, 23) });
        assertNull(((Object[]) game.get("Drawing.images"))[4]);
    }
}
