/*
 * Checks the game's roles on maps. Each test writes image, sprite and role-type files through
 * art(), places roles through map sections or script opcodes, starts the game, and then compares
 * registers, role fields and screen pixels. Scripts keep each move's result in a register. The
 * asserted values show 0 for a step taken, -9 when another role is in the way, and -1 when the map
 * edge, a blocked tile, a collision shape or a static object is. MapTest also builds its role
 * sections with role().
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import unnamed.GameData.Bytes;

public class RoleTest extends GameTest {
    /**
     * Role tiles are cyan and orange, so a pixel shows which sprite a role is drawn with.
     */
    static final int GREEN = 0x00AA00, CYAN = 0x00FFFF, ORANGE = 0xFF8800;

    /**
     * Image 0 tiles (green, grey), image 3 role tiles (cyan, orange), sprites 5 (cyan) and 6
     * (orange) of one 16 pixel frame, role types 1 (the player) and 2, both stepping 4 pixels.
     */
    static GameData art() throws Exception {
        GameData d = new GameData();
        d.png("images/0.png", 16, 16, GREEN, 0x555555);
        d.png("images/3.png", 16, 16, CYAN, ORANGE);
        // Sprite 5 draws tile 0 (cyan) and sprite 6 draws tile 1 (orange); each sprite is a single
        // 16 pixel frame.
        for (int tile = 0; tile < 2; tile++) {
            d.write("sprites/" + (5 + tile), new Bytes().shorts(3).bytes(2).shorts(1, 0, 0, 16, 16, tile, 0).done());
        }
        // Types 1 and 2 step 4 pixels, set by the last of the eleven ints, so moves below go 4
        // pixels at a time; tables/3 in the last test differs only there, stepping 16.
        d.write("tables/1", new Bytes().ints(0).bytes(2).text("Hero").text("hero").shorts(11).ints(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4).done());
        d.write("tables/2", new Bytes().ints(0).bytes(0).text("Guard").text("guard").shorts(11).ints(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4).done());
        return d;
    }

    /** A role of type 2 and sprite 5 on the map, with its scripts (empty: none) and poses. */
    static Bytes role(Bytes b, int id, int x, int y, String bump, String talk, String init, String handler, int... poses) throws Exception {
        // Type 2, sprite 5, with a 16 by 16 box at x, y.
        b.shorts(2).ints(id, 5, 1).shorts(x, y, 0, 0, 16, 16).bytes(2, 1).shorts(0, 0);
        // The poses array must hold whole triples of x, y and direction, since the count written
        // is poses.length / 3.
        b.text(bump).text(talk).text(init).text(handler).shorts(poses.length / 3);
        for (int i = 0; i < poses.length; i += 3) {
            b.shorts(poses[i], poses[i + 1]).bytes(poses[i + 2]);
        }
        return b;
    }

    @Test
    public void thePlayerWalksByItsKeyAndStopsAtAnotherRole() throws Exception {
        GameData d = art().map(1, 20, 20, 16, 16, new int[0], new Bytes().shorts(0, 0, 0, 0, 0, 0));
        // Each frame, the loop reads key 54 into r1 and moves role 1 right (direction 3) only
        // while the key is held, keeping the result in r2; r8 counts the frames.
        d.script("start",
                "      2 #1",
                "      50 #1 #1 #32 #32 #1 #5   ; the player",
                "      52 #1",
                "      50 #2 #2 #64 #32 #1 #5   ; in its way",
                "      52 #2",
                "l:    8 54 r1                  ; key 6 held: right",
                "      33 r1",
                "      4 @n",
                "      53 r2 #1 #3",
                "n:    6",
                "      34 r0 #1",
                "      18 r8 #1",
                "      34 r8 t0",
                "      16",
                "      10 @l");
        game = GameRunner.start(d.dir);
        assertEquals(1, game.await(0, 1));
        // Two painted frames, so the screen image already shows the placed player.
        game.grow(8, 2);
        // The player's 16 pixel box at 32, 32 covers (40, 40) in cyan, from sprite 5.
        assertEquals(CYAN, game.pixel(40, 40));
        game.key(54, true);
        // From x 32 the player steps 36, 40, 44 and 48; at 48 its right edge meets role 2 at 64,
        // so the next move answers -9 and posX stays at 48.
        assertEquals(-9, game.await(2, -9));
        assertEquals(48, role(1, "posX"));
        assertEquals(32, role(1, "posY"));
    }

    @Test
    public void aMoveStopsAtTheEdgeABlockedTileACollisionShapeAndAStaticObject() throws Exception {
        // One collision shape at 140, 140, 40 wide and 10 high.
        Bytes sections = new Bytes().shorts(0, 0, 0)
                .shorts(1, 140, 140, 40, 10)                   // a collision shape
                .shorts(0, 1);
        MapTest.staticObject(sections, 200, 160);
        // tiles 16 wide and 8 high; the tile at column 4, row 5 (x 64, y 40) blocks
        GameData d = art().map(1, 20, 40, 16, 8, new int[] { 5 * 20 + 4, 1 }, sections);
        // Loop m moves all four roles once per round and goes back while r1 is at most 9, as the
        // six-paint loop of a later test counts. Ten rounds of up to 4 pixels are enough for each
        // role to reach its stop.
        d.script("start",
                "   2 #1",
                "   50 #1 #2 #0 #100 #1 #5",
                "   50 #2 #2 #32 #40 #1 #5",
                "   50 #3 #2 #150 #100 #1 #5",
                "   50 #4 #2 #200 #200 #1 #5",
                "   52 #1",
                "   52 #2",
                "   52 #3",
                "   52 #4",
                "m: 53 r11 #1 #2   ; left",
                "   53 r12 #2 #3   ; right",
                "   53 r13 #3 #1   ; down",
                "   53 r14 #4 #0   ; up",
                "   18 r1 #1",
                "   34 r1 t0",
                "   23 r1 #9",
                "   9 @m",
                PAINT_LOOP);
        game = GameRunner.start(d.dir);
        assertEquals(1, game.await(0, 1));
        int[] stops = { role(1, "posX"), role(2, "posX"), role(3, "posY"), role(4, "posY") };
        // Role 1 starts at the left edge and stays at 0; role 2 ends at 48, touching the blocked
        // tile at x 64; role 3 ends at 124, touching the shape at 140; role 4 ends at 192, the
        // static object's lower edge, 160 + 32.
        assertArrayEquals(new int[] { 0, 48, 124, 192 }, stops);
        // Each last move was refused by the map rather than by a role, so each answered -1, not
        // -9.
        for (int i = 11; i <= 14; i++) {
            assertEquals(-1, game.reg(i));
        }
    }

    @Test
    public void bumpsQueueTheTalkAndBumpScriptsAndATriggerRunsOncePerEntry() throws Exception {
        // One trigger, id 3, at 32, 80, 16 square, running script step; then a count of one role.
        Bytes sections = new Bytes().shorts(0, 0, 0, 0)
                .shorts(1).ints(3).shorts(32, 80, 16, 16).text("step")
                .shorts(1);
        // Role 10 at 60, 32 has the bump and talk scripts; each of the three scripts adds 1 to its
        // own register.
        role(sections, 10, 60, 32, "bump", "talk", "", "", 60, 32, 2);
        GameData d = art().map(1, 20, 20, 16, 16, new int[0], sections)
                .script("talk", "18 r5 #1", "34 r5 t0")
                .script("bump", "18 r6 #1", "34 r6 t0")
                .script("step", "18 r7 #1", "34 r7 t0");
        d.script("start",
                "   2 #1",
                "   50 #1 #1 #32 #32 #1 #5   ; the player",
                "   52 #1",
                "   53 r2 #1 #3",
                "   53 r2 #1 #3",
                "   53 r2 #1 #3",
                "   53 r2 #1 #3             ; into role 10: talk",
                "   53 r3 #10 #2            ; role 10 into the player: bump",
                "   87 r9                    ; who was bumped last",
                "d: 53 r4 #1 #1             ; down through the trigger",
                "   18 r1 #1",
                "   34 r1 t0",
                "   23 r1 #15",
                "   9 @d",
                "   53 r4 #1 #0             ; back up into it",
                PAINT_LOOP);
        game = GameRunner.start(d.dir);
        assertEquals(1, game.await(0, 1));
        // Three moves take the player from 32 to 44, with its right edge at 60 touching role 10,
        // so the fourth move answers -9 and runs talk. Role 10 moving left into the player answers
        // -9 and runs bump. The last move, up, answers 0.
        assertArrayEquals(new int[] { -9, -9, 0 }, regs(2, 3, 4));
        // talk and bump ran once each; step ran twice, once as the walk down entered the trigger
        // and again as the move back up re-entered it.
        assertArrayEquals(new int[] { 1, 1, 2 }, regs(5, 6, 7));
        // 87 reported the player, id 1, as the role bumped last.
        assertEquals(1, game.reg(9));
        // Sixteen moves down, while r1 is at most 15, take posY from 32 to 96, where the player
        // has just left the trigger (80 to 96); the move back up ends at 92.
        assertEquals(92, role(1, "posY"));
    }

    @Test
    public void mapRolesRunTheirHandlerEachPaintOrFollowTheirPoses() throws Exception {
        Bytes sections = new Bytes().shorts(0, 0, 0, 0, 0).shorts(2);
        // Role 20 runs init and handler; role 21 has two poses: 100, 100 facing 1, then 120, 100
        // facing 3.
        role(sections, 20, 16, 16, "", "", "init", "handler", 16, 16, 1);
        role(sections, 21, 100, 100, "", "", "", "", 100, 100, 1, 120, 100, 3);
        GameData d = art().map(1, 20, 20, 16, 16, new int[0], sections)
                .script("init", "18 r2 #1", "34 r2 t0")
                .script("handler", "105 r3", "18 r4 #1", "34 r4 t0");
        // 55 writes 99 into field 3 of role 20, 56 reads fields back into r10 and r11, and 51 #20
        // #6 gives role 20 sprite 6.
        d.script("start",
                "   2 #1",
                "   55 #20 #3 #99",
                "   56 r10 #20 #3",
                "   56 r11 #20 #-2",
                "   51 #20 #6",
                "l: 6             ; six paints",
                "   18 r8 #1",
                "   34 r8 t0",
                "   16",
                "   23 r8 #5",
                "   9 @l",
                "   34 r0 #1");
        game = GameRunner.start(d.dir);
        assertEquals(1, game.await(0, 1));
        assertEquals("init ran once", 1, game.reg(2));
        // 105 in the handler answers the id of the role it runs for, 20.
        assertEquals(20, game.reg(3));
        assertEquals("handler ran each paint", 6, game.reg(4));
        // Field 3 reads back the 99 written, and field -2 answers 16.
        assertArrayEquals(new int[] { 99, 16 }, regs(10, 11));
        // Role 20 at 16, 16 now draws orange, from sprite 6.
        assertEquals(ORANGE, game.pixel(20, 20));
        // After six paints, role 21 is on its second pose: x 120, direction 3.
        assertEquals(120, role(21, "posX"));
        assertEquals(3, role(21, "direction"));
    }

    @Test
    public void aRoleMovingDownStopsOnARoleRightBelowAndStepsIntoAFreeTile() throws Exception {
        GameData d = art().map(1, 20, 20, 16, 16, new int[0], new Bytes().shorts(0, 0, 0, 0, 0, 0));
        // Type 3 matches type 1 but steps 16 pixels.
        d.write("tables/3", new Bytes().ints(0).bytes(2).text("Hero").text("hero").shorts(11).ints(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 16).done());
        // Role 1's lower edge, 80 + 16 = 96, touches role 2 at 96; role 3 ends at 64 + 16 = 80,
        // leaving a 16 pixel gap above role 4 at 96.
        d.script("start",
                "   2 #1",
                "   50 #1 #3 #32 #80 #1 #5   ; steps 16, right above role 2",
                "   50 #2 #2 #32 #96 #1 #5",
                "   50 #3 #3 #64 #64 #1 #5   ; a free tile above role 4",
                "   50 #4 #2 #64 #96 #1 #5",
                "   52 #1",
                "   52 #2",
                "   52 #3",
                "   52 #4",
                "   53 r1 #1 #1",
                "   53 r2 #3 #1",
                PAINT_LOOP);
        game = GameRunner.start(d.dir);
        assertEquals(1, game.await(0, 1));
        // Role 1 is refused with -9 and stays at 80; role 3 takes the full 16 pixel step to 80,
        // touching role 4, and answers 0.
        assertArrayEquals(new int[] { -9, 0 }, regs(1, 2));
        assertEquals(80, role(1, "posY"));
        assertEquals(80, role(3, "posY"));
    }
}
