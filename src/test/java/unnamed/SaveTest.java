/*
 * Checks saving the running game into a numbered slot and loading it back, using scripts run by
 * GameRunner and state read back by reflection. Each script saves and then runs SAVE_PASSES. On
 * the first pass it jumps to 'first', changes state and loads the slot. Loading resumes right
 * after the save, where the second pass falls through, so after a load the test sees the saved
 * state plus the registers, which a slot does not hold. describe() flattens the saved parts into
 * one string, so one equality compares the state before and after a load. The last test checks
 * instead that registers survive a halt and a restart.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.GameData.Bytes;

public class SaveTest extends GameTest {
    /** Script lines after a save: count the passes in r2, and go to "first" on the first. */
    static final String SAVE_PASSES = "18 r2 #1\n 34 r2 t0\n 23 r2 #1\n 9 @first";

    static GameData data() throws Exception {
        return RoleTest.art().map(1, 20, 20, 16, 16, new int[0], new Bytes().shorts(0, 0, 0, 0, 0, 0));
    }

    @Test
    public void aSlotLoadsBackTheSavedStateAndTheScriptGoesOnAfterTheSave() throws Exception {
        game = GameRunner.start(data().script("start",
                "       85 'slots'",
                "       1 4",
                "       2 #1",
                "       50 #1 #1 #32 #32 #1 #5",
                "       52 #1",
                "       17 #10 #10",
                "       34 s0 #11",
                "       34 r3 #5",
                "       83 #1              ; passes: registers are not in the slot",
                SAVE_PASSES,
                "       34 r0 #1",
                "l:     16",
                "       10 @l",
                "first: 34 s0 #22",
                "       55 #1 #-2 #100",
                "       17 #0 #0",
                "       34 r3 #6",
                "       86 r4 #1",
                "       86 r5 #2",
                "       84 #2              ; never saved: goes on",
                "       34 r6 #1",
                "       84 #1").dir);
        // r2 = 2 counts both passes. r3 = 6 was set after the save and outlives the load, since
        // registers are not in the slot. r4 and r5 hold 1 for saved slot 1 and -1 for never-saved
        // slot 2. r6 = 1 shows that loading slot 2 went on.
        assertEquals(1, game.await(0, 1));
        assertArrayEquals("passes, register, slots, went on", new int[] { 2, 6, 1, -1, 1 },
                regs(2, 3, 4, 5, 6));
        // Scratch slot 0 holds 11, its value before the save, not the 22 written after it, so
        // scratch is part of the slot.
        assertEquals(11, ((int[]) game.get("Game.instance.interpreter.scratchArray"))[0]);
        // Role 1 is back at the x of 32 it was created with, undoing the change made after the
        // save.
        assertEquals(32, role(1, "posX"));
        assertEquals(1, game.get("Board.current.mapId"));
        // The view offsets are the ones in force at the save, not those set by "17 #0 #0"
        // afterwards.
        assertArrayEquals(new int[] { 64, 48 }, new int[] { (Integer) game.get("Board.current.viewPixelX"), (Integer) game.get("Board.current.viewPixelY") });
        assertEquals(true, GameRunner.call(game.get("Board.current.dynamicList"), "containsKey", 1));
    }

    /**
     * Flattens the state that the next test changes after its save into one string in a fixed
     * order. Two calls can then be compared with assertEquals, and any difference shows by field
     * name.
     */
    String describe() throws Exception {
        StringBuilder b = new StringBuilder();
        Object role = GameRunner.call(game.get("Game.instance.context.objects"), "get", 1);
        for (String f : new String[] { "posX", "posY", "direction", "spriteType", "bumpScript" }) {
            b.append(f).append('=').append(GameRunner.field(role, f)).append(' ');
        }
        Object stats = GameRunner.field(role, "stats");
        b.append("kind=").append(GameRunner.field(stats, "kind")).append(" mode=").append(GameRunner.field(stats, "mode"));
        b.append(" values=").append(java.util.Arrays.toString((int[]) GameRunner.field(stats, "values")));
        b.append(" layer=").append(GameRunner.field(GameRunner.field(role, "sprite"), "layer"));
        // Only the presence of role 2 is recorded, as a null check on the objects lookup.
        b.append(" role2=").append(GameRunner.call(game.get("Game.instance.context.objects"), "get", 2) != null);
        Object group = GameRunner.call(game.get("Game.instance.context.resources"), "find", 3);
        b.append(" group=").append(GameRunner.field(group, "state")).append(',').append(GameRunner.field(group, "frame"));
        for (Object e : (java.util.Vector<?>) GameRunner.field(group, "entries")) {
            b.append(java.util.Arrays.toString((int[]) e));
        }
        for (String f : new String[] { "mapId", "tileX", "tileY", "viewPixelX", "viewPixelY" }) {
            b.append(' ').append(f).append('=').append(game.get("Board.current." + f));
        }
        b.append(" onMap=").append(GameRunner.call(game.get("Board.current.dynamicList"), "containsKey", 1));
        for (String f : new String[] { "mode", "offsetX", "offsetY" }) {
            b.append(' ').append(f).append('=').append(game.get("Game.instance.context.screen." + f));
        }
        for (Object r : (java.util.Vector<?>) game.get("Game.instance.context.rects.rects")) {
            b.append(" rect=").append(GameRunner.field(r, "x")).append(',').append(GameRunner.field(r, "y"))
                    .append(',').append(GameRunner.field(r, "width")).append(',').append(GameRunner.field(r, "height"));
        }
        return b.toString();
    }

    @Test
    public void everyPartReadsBackWhatItWroteAndASaveInACallReturnsToTheCaller() throws Exception {
        GameData d = data();
        d.png("images/4.png", 8, 8, 0xFF0000, 0x00FF00);
        d.write("groups/9", new Bytes().shorts(2, 4, 0, 0, 0, 8, 8, 4, 1, 0, 0, 8, 6).done());
        // The start script builds the state and then calls 'sub', so the save happens inside a
        // call. Only after 'sub' returns does start set r0 to 2.
        d.script("start",
                "   1 4",
                "   2 #1",
                "   50 #1 #1 #32 #32 #1 #5",
                "   52 #1",
                "   51 #1 #6",
                "   57 #1 #2 #1 #0          ; kind, mode, layer",
                "   55 #1 #3 #33",
                "   55 #1 #-6 #3",
                "   50 #2 #2 #80 #80 #0 #5",
                "   46 #3 #9",
                "   48 r9 #3 #10 #10 #1 #-1",
                "   49 #3 #0 #1",
                "   94 #1 #2 #3",
                "   35 #1 #2 #3 #4",
                "   17 #10 #10",
                "   45 'sub'",
                "   34 r0 #2",
                "l: 16",
                "   10 @l");
        // The first pass sets r0 = 1 and waits for key 49, so the test can capture describe()
        // right after the save. It then changes the same parts and loads slot 1. On the second
        // pass the script jumps to end, returning from 'sub'.
        d.script("sub",
                "       83 #1",
                SAVE_PASSES,
                "       10 @end",
                "first: 34 r0 #1",
                waitKey("w", 49),
                "       55 #1 #3 #44",
                "       55 #1 #-2 #100",
                "       55 #1 #-6 #0",
                "       57 #1 #0 #0 #2",
                "       51 #1 #5",
                "       54 #1",
                "       58 #2",
                "       49 #3 #1 #0",
                "       48 r9 #3 #20 #20 #0 #-1",
                "       94 #0 #0 #0",
                "       35 #5 #6 #7 #8",
                "       17 #0 #0",
                "       84 #1",
                "end:");
        game = GameRunner.start(d.dir);
        assertEquals(1, game.await(0, 1));
        String saved = describe();
        game.key(49, true);
        // r0 reaching 2 proves that the load restored the call, so 'sub' returned to its caller.
        assertEquals(2, game.await(0, 2));
        assertEquals(saved, describe());
    }

    @Test
    public void aSlotLoadsInACallWhoseCallerWasLetGo() throws Exception {
        // After the save, the first pass calls 'sub', which lets go of the caller's script and
        // then loads. The load must still rebuild start's run, where the second pass falls through
        // to r0 = 1.
        GameData d = new GameData().script("start",
                "       1 4",
                "       83 #1",
                SAVE_PASSES,
                "       34 r0 #1",
                "l:     16",
                "       10 @l",
                "first: 45 'sub'",
                "       10 @l");
        d.script("sub",
                "       65 #0 #1           ; lets go of the caller's script",
                "       84 #1");
        game = GameRunner.start(d.dir);
        assertEquals(1, game.await(0, 1));
        assertEquals(2, game.reg(2));
    }

    @Test
    public void registersSavedByAHaltAreThereAtTheNextStart() throws Exception {
        // r1 starts at 0, so on the first run jump 4 is taken to set, which stores 77 and halts.
        // After the restart r1 is 77 from the saved registers, the jump is not taken, and r0
        // becomes 1.
        GameData d = new GameData().script("start",
                "      33 r1",
                "      4 @set",
                "      34 r0 #1",
                "      10 @end",
                "set:  34 r1 #77",
                "      13",
                "end:");
        game = GameRunner.start(d.dir);
        // Polls until KeyHistory.count is 1, the sign used here that the halt has saved the
        // registers, before stopping the game.
        while (!Integer.valueOf(1).equals(game.get("KeyHistory.count"))) {
            Thread.sleep(10);
        }
        game.stop();
        game = GameRunner.restart(d.dir);
        assertEquals(1, game.await(0, 1));
        assertEquals(77, game.reg(1));
    }
}
