/*
 * Checks maps that game scripts open, jump, scroll, freeze, rebuild and remove. Each test builds a
 * data folder with GameData, starts the game on it through GameRunner, waits until the script sets
 * register 0, and then reads the current board, the game's roles and screen pixels by reflection.
 * The art() images, the staticObject bytes and the view check are shared by the tests. The
 * sections written after the cells follow the layout that TileMap reads.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import unnamed.GameData.Bytes;

public class MapTest extends GameTest {
    /**
     * Colours as 0xRRGGBB, the form GameRunner.pixel returns once it masks off the alpha byte.
     */
    static final int GREEN = 0x00AA00, GREY = 0x555555, RED = 0xFF0000, BLUE = 0x0000FF, YELLOW = 0xFFFF00, MAGENTA = 0xFF00FF;

    /** Image 0: green and grey 16 pixel tiles; image 2: red, blue, yellow and magenta 32 pixel pieces. */
    static GameData art() throws Exception {
        GameData d = new GameData();
        // Tile 0 is green and is what every cell left at 0 shows; a cell value of 1 << 16 picks
        // tile 1, grey, as the corner and row tests show.
        d.png("images/0.png", 16, 16, GREEN, GREY);
        // Tiles 0 to 3 of image 2 are red, blue, yellow and magenta, so the colour a pixel shows
        // tells which section piece is drawn on top there.
        d.png("images/2.png", 32, 32, RED, BLUE, YELLOW, MAGENTA);
        return d;
    }

    /** A static object of image 2 tile 3, 32 pixels square at x, y, in layer 2, with no scripts. */
    static Bytes staticObject(Bytes b, int x, int y) throws Exception {
        b.shorts(-1).ints(0, 100 + x, 1).shorts(x, y, 0, 0, 32, 32).bytes(2, 0).shorts(2, 3);
        // Four empty script names give the object no scripts, as they do in RoleTest.role.
        return b.text("").text("").text("").text("").shorts(1, x, y).bytes(1);
    }

    /**
     * assertEquals compares objects here, so x is boxed and matches only a field whose value boxes
     * to an Integer.
     */
    void view(int x, int y) throws Exception {
        assertEquals(x, game.get("Board.current.viewPixelX"));
        assertEquals(y, game.get("Board.current.viewPixelY"));
    }

    @Test
    public void scriptOpensJumpsScrollsFreezesAndRemovesAMap() throws Exception {
        // Sections: four zero shorts, then one trigger with id 7 at 0, 0, 16 by 16, running script
        // t7, then a zero count.
        GameData d = art().map(1, 40, 40, 16, 16, new int[0], new Bytes().shorts(0, 0, 0, 0)
                .shorts(1).ints(7).shorts(0, 0, 16, 16).text("t7")
                .shorts(0));
        // Each wait loop yields a frame (16), reads whether key 49 or 50 is held into r9 (8) and
        // jumps back (9) until it is, so the test decides when the script goes on.
        d.script("start",
                "      2 #1",
                "      17 #20 #20        ; jump",
                "      6",
                "      34 r0 #1",
                "w1:   6",
                "      16",
                "      8 49 r9",
                "      33 r9",
                "      9 @w1",
                "      31 #20 #22 #8     ; scroll two tiles right",
                "s:    6",
                "      100 r2",
                "      33 r2",
                "      4 @done",
                "      18 r3 #1",
                "      34 r3 t0",
                "      16",
                "      10 @s",
                "done: 99 #1",
                "      31 #20 #30 #8     ; ignored while frozen",
                "      6",
                "      100 r4",
                "      99 #0",
                "      87 r5",
                "      90 #7",
                "      89 #8 #0 #0 #16 #16 #'t8'",
                "      34 r0 #2",
                "w2:   6",
                "      16",
                "      8 50 r9",
                "      33 r9",
                "      9 @w2",
                "      12 #1",
                "      34 r0 #3");
        game = GameRunner.start(d.dir);
        // Register 0 becomes 1 only after the open and the jump, so the view is read once both are
        // done.
        assertEquals(1, game.await(0, 1));
        view(224, 208);
        game.key(49, true);
        assertEquals(2, game.await(0, 2));
        // The scroll moved the view 32 pixels right, two 16 pixel tiles, while y stayed at 208.
        view(256, 208);
        // Four frames answered still scrolling, as many as 32 pixels at 8 a frame would take.
        assertEquals("frames that answered still scrolling", 4, game.reg(3));
        // The second scroll came while 99 #1 had the map frozen, so it never started and 100
        // reported no scrolling.
        assertEquals(0, game.reg(4));
        // 87 answers -1 because no role has been bumped yet.
        assertEquals(-1, game.reg(5));
        // 90 #7 removed trigger 7 and 89 added trigger 8 running t8; the items map is keyed by
        // trigger id.
        Object triggers = game.get("Board.current.triggers.items");
        assertEquals(false, GameRunner.call(triggers, "containsKey", 7));
        assertEquals(true, GameRunner.call(triggers, "containsKey", 8));
        game.key(50, true);
        assertEquals(3, game.await(0, 3));
        // 12 #1 removed the map, leaving no current board.
        assertNull(game.get("Board.current"));
    }

    @Test
    public void aJumpNearTheFarCornerStopsTheViewAtTheMapEdge() throws Exception {
        // Only the last cell, column 39 row 39, holds tile 1 (grey); every other cell keeps tile 0
        // (green).
        GameData d = art().map(1, 40, 40, 16, 16, new int[] { 40 * 40 - 1, 1 << 16 }, new Bytes().shorts(0, 0, 0, 0, 0, 0));
        d.script("start",
                "   2 #1",
                "   17 #39 #39",
                PAINT_LOOP);
        game = GameRunner.start(d.dir);
        assertEquals(1, game.await(0, 1));
        // The jump to the far corner is clamped so that the 176 by 220 pixel screen ends at the
        // 640 pixel map edge: 640 - 176 = 464 and 640 - 220 = 420.
        view(40 * 16 - 176, 40 * 16 - 220);
        // The corner tile covers map x 624 to 639, which is screen x 160 to 175 from view x 464,
        // so x 175 is grey and x 150 is green.
        assertEquals(GREY, game.pixel(175, 219));
        assertEquals(GREEN, game.pixel(150, 219));
    }

    @Test
    public void layersAndObjectsDrawBottomUpAndByTheirLowerEdge() throws Exception {
        // Each layer is a count, then image, tile, x, y, width and height for each piece; the
        // middle layer's pieces and the static objects are drawn in order of their lower edge (y +
        // height).
        Bytes sections = new Bytes()
                .shorts(1, 2, 0, 0, 0, 32, 32)                        // bottom: red
                .shorts(1, 2, 2, 40, 40, 32, 32)                      // top: yellow
                .shorts(2, 2, 1, 16, 16, 32, 32, 2, 1, 96, 8, 32, 32) // middle: blue, lower edges 48 and 40
                .shorts(0, 0, 2);
        staticObject(sections, 24, 24);                               // lower edge 56: over the first blue
        staticObject(sections, 80, 0);                                // lower edge 32: under the second blue
        GameData d = art().map(1, 40, 40, 16, 16, new int[0], sections);
        d.script("start",
                "   2 #1",
                PAINT_LOOP);
        game = GameRunner.start(d.dir);
        assertEquals(1, game.await(0, 1));
        assertEquals(RED, game.pixel(8, 8));
        assertEquals(BLUE, game.pixel(20, 20));
        // (30, 30) lies in both the first blue and the first magenta; magenta's lower edge 56
        // beats 48.
        assertEquals(MAGENTA, game.pixel(30, 30));
        // (44, 44) is also inside the yellow top layer, which covers everything below it.
        assertEquals(YELLOW, game.pixel(44, 44));
        // (100, 20) lies in both the second blue and the second magenta; blue's edge 40 beats 32.
        assertEquals(BLUE, game.pixel(100, 20));
        // (85, 5) is only magenta: the second blue starts at x 96 and y 8.
        assertEquals(MAGENTA, game.pixel(85, 5));
        // No pieces cover (150, 150), so the map tile shows through in green.
        assertEquals(GREEN, game.pixel(150, 150));
    }

    @Test
    public void aMapOpenedAgainBringsBackOnlyTheRolesStillOnIt() throws Exception {
        // Five zero shorts, then a count of two roles, which RoleTest.role writes at 16, 16 and
        // 48, 16.
        Bytes sections = new Bytes().shorts(0, 0, 0, 0, 0).shorts(2);
        RoleTest.role(sections, 20, 16, 16, "", "", "", "", 16, 16, 1);
        RoleTest.role(sections, 21, 48, 16, "", "", "", "", 48, 16, 1);
        GameData d = RoleTest.art().map(1, 20, 20, 16, 16, new int[0], sections);
        d.script("start",
                "2 #1",
                "54 #21      ; off the map",
                "2 #1        ; opened again",
                "34 r0 #1");
        game = GameRunner.start(d.dir);
        assertEquals(1, game.await(0, 1));
        Object onMap = game.get("Board.current.dynamicList");
        // Reopening brings back only the roles still on the map: 20 returns, while 21 is neither
        // on the board's list nor among the game's objects.
        assertEquals(true, GameRunner.call(onMap, "containsKey", 20));
        assertEquals(false, GameRunner.call(onMap, "containsKey", 21));
        assertNull(GameRunner.call(game.get("Game.instance.context.objects"), "get", 21));
    }

    @Test
    public void rowsOfTilesLowerThanWideLieTheirHeightApart() throws Exception {
        GameData d = new GameData();
        // Tiles are 16 wide and 8 high, so map rows lie 8 pixels apart.
        d.png("images/0.png", 16, 8, GREEN, GREY);
        int[] cells = new int[11 * 30 * 2];
        for (int i = 0; i < 11 * 30; i++) {
            cells[2 * i] = i;
            // i / 11 is the row of cell i: even rows get tile 0 (green), odd rows tile 1 (grey).
            cells[2 * i + 1] = (i / 11 % 2) << 16;
        }
        d.map(1, 11, 30, 16, 8, cells, new Bytes().shorts(0, 0, 0, 0, 0, 0));
        d.script("start",
                "   2 #1",
                PAINT_LOOP);
        game = GameRunner.start(d.dir);
        assertEquals(1, game.await(0, 1));
        // At x 8, the values y 4, 12 and 20 fall in rows 0, 1 and 2 of 8 pixels each; had rows
        // been 16 apart, y 12 would still be in green row 0.
        assertEquals(GREEN, game.pixel(8, 4));
        assertEquals(GREY, game.pixel(8, 12));
        assertEquals(GREEN, game.pixel(8, 20));
    }

    @Test
    public void aViewAtTheBottomEdgeStaysThroughARebuildAndScrollsBackOntoTheTopRow() throws Exception {
        // A 20 by 20 map of 16 pixel tiles is 320 pixels square.
        GameData d = art().map(1, 20, 20, 16, 16, new int[0], new Bytes().shorts(0, 0, 0, 0, 0, 0));
        d.script("start",
                "      2 #1",
                "      17 #19 #19",
                "      65 #0 #1       ; release",
                "      65 #0 #0       ; rebuild",
                "      6",
                "      100 r1",
                "      34 r0 #1",
                "w:    16",
                "      8 49 r9",
                "      33 r9",
                "      9 @w",
                "      31 #0 #0 #4",
                "s:    6",
                "      100 r2",
                "      33 r2",
                "      4 @done",
                "      16",
                "      10 @s",
                "done: 34 r0 #2");
        game = GameRunner.start(d.dir);
        assertEquals(1, game.await(0, 1));
        // The jump to tile 19, 19 clamps the view at 320 - 176 = 144 and 320 - 220 = 100, and the
        // release and rebuild keep it there.
        view(144, 100);
        // r1 holds what 100 answered right after the rebuild: no scroll was running.
        assertEquals("scrolling after the rebuild", 0, game.reg(1));
        game.key(49, true);
        assertEquals(2, game.await(0, 2));
        // 31 #0 #0 #4 scrolls all the way back, and the view ends at the top left corner.
        view(0, 0);
    }
}
