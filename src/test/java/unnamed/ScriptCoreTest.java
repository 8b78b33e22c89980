/*
 * Runs small scripts through GameRunner to check the interpreter core: arithmetic onto the t
 * stack, conditional and unconditional jumps, calls and returns, operand forms, register resizing,
 * pausing, restarting and ending a run. Most scripts finish by setting r0 to 1, which the tests
 * wait for before reading registers. The comments inside the scripts give the meaning of each
 * instruction that a test relies on.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;

import org.junit.Test;

public class ScriptCoreTest extends GameTest {
    /**
     * Starts the data and fails unless the script reaches r0 = 1, the end marker that every script
     * passed here sets last.
     */
    GameRunner run(GameData data) throws Exception {
        game = GameRunner.start(data.dir);
        assertEquals("script finished", 1, game.await(0, 1));
        return game;
    }

    @Test
    public void startScriptComputesLoopsReadsAKeyAndCallsAFrame() throws Exception {
        // r1 counts from 6 to 10, one step per frame; the loop jumps back while r1 > 9 is false.
        // The script then polls the fire key until it is down, calls 'double', which leaves 20 in
        // r3 from r1 = 10 and the literal 2, and halts.
        GameData data = new GameData()
                .script("start",
                        "      34 r1 #6       ; r1 = 6",
                        "loop: 18 r1 #1       ; push r1 + 1",
                        "      34 r1 t0",
                        "      16             ; yield a frame",
                        "      23 r1 #9       ; push r1 > 9",
                        "      9 @loop",
                        "wait: 8 -5 r2        ; r2 = fire key down",
                        "      33 r2",
                        "      9 @wait",
                        "      45 'double'",
                        "      34 r0 #1",
                        "      13")
                .script("double",
                        "      20 r1 #2",
                        "      34 r3 t0");
        game = GameRunner.start(data.dir);
        assertEquals(10, game.await(1, 10));
        game.key(-5, true);
        assertEquals(1, game.await(0, 1));
        assertEquals(20, game.reg(3));
        while (!Integer.valueOf(1).equals(game.get("KeyHistory.count"))) {
            Thread.sleep(10); // the halt has saved the registers
        }
    }

    @Test
    public void nestedCallsReturnPastTheirCallAndAJumpToTheEndReturns() throws Exception {
        // r9 is raised once after the return from 'b' inside 'a' and once after the return from
        // 'a' in start. The value 2 proves that each return resumes after its call. The jump to
        // the label at the end of 'a' returns just like falling off the end, and it skips r3.
        run(new GameData()
                .script("start",
                        "45 'a'",
                        "18 r9 #1",
                        "34 r9 t0",
                        "34 r0 #1")
                .script("a",
                        "34 r1 #1",
                        "45 'b'",
                        "18 r9 #1",
                        "34 r9 t0",
                        "27 #0 #1      ; false",
                        "9 @end",
                        "34 r3 #1      ; skipped",
                        "end:")
                .script("b", "34 r2 #1"));
        assertArrayEquals(new int[] { 1, 1, 0 }, regs(1, 2, 3));
        assertEquals(2, game.reg(9));
    }

    @Test
    public void conditionalJumpsTakeTheFalseBranchOnly() throws Exception {
        // Jumps 4 and 9 are taken only after a false test, and 29 is not taken after a true one.
        // So r1 and r3 are set, while r2, r4 and r5 stay 0; r5 is skipped by the unconditional 14.
        run(new GameData().script("start",
                "    25 #1 #2   ; true",
                "    4 @a",
                "    34 r1 #1",
                "a:  27 #1 #2   ; false",
                "    4 @b",
                "    34 r2 #1   ; skipped",
                "b:  28 #1 #2   ; true",
                "    29 @c",
                "    34 r3 #1",
                "c:  76 #0 #0   ; false",
                "    9 @d",
                "    34 r4 #1   ; skipped",
                "d:  14 @e",
                "    34 r5 #1   ; skipped",
                "e:  34 r0 #1"));
        assertArrayEquals(new int[] { 1, 0, 1, 0, 0 }, regs(1, 2, 3, 4, 5));
    }

    @Test
    public void operandsReadAndWriteLiteralsRegistersScratchSlotsAndTheStack() throws Exception {
        // s5 = 7 makes s2.5 point at scratch[7], so r1 reads 42. t0 = 7 and t1 = 30 give t2 = 30 -
        // 7 = 23. Writing -1 through the pointer and then 74 turns scratch[7] into 1, which is
        // read back directly as s7.
        run(new GameData().script("start",
                "1 8",
                "34 s5 #7",
                "34 s7 #42",
                "34 r1 s2.5     ; scratch[scratch[5]]",
                "18 #3 #4       ; t0 = 7",
                "18 #10 #20     ; t1 = 30",
                "19 t1 t0       ; t2 = 23",
                "34 r2 t2",
                "34 s2.5 #-1    ; scratch[7] = -1 through the pointer",
                "74 s2.5        ; -1 writes 1 back",
                "34 r3 s7",
                "34 r0 #1"));
        assertArrayEquals(new int[] { 42, 23, 1 }, regs(1, 2, 3));
    }

    @Test
    public void registersResizeOnlyToThirtyTwoOrMore() throws Exception {
        // 81 16 is ignored, so r6 copies 7. 81 64 then gives a 64-register array in which r5 and
        // r6 read 0, and r40 fits in it.
        run(new GameData().script("start",
                "34 r5 #7",
                "81 16",
                "34 r6 r5",
                "81 64",
                "34 r40 #3",
                "34 r0 #1"));
        assertEquals(64, Array.getLength(game.get("ScriptInterpreter.globalRegisters")));
        assertArrayEquals(new int[] { 0, 0 }, regs(5, 6));
        assertEquals(3, game.reg(40));
    }

    @Test
    public void pausingStopsTheGameUntilItResumesAndQuittingEndsIt() throws Exception {
        // The loop raises r1 once per frame, so r1 shows whether frames are still running.
        game = GameRunner.start(new GameData().script("start",
                "l: 18 r1 #1",
                "   34 r1 t0",
                "   16",
                "   10 @l").dir);
        game.await(1, 5);
        // Pauses through the emulator's MIDlet access. r1 must not move during the second sleep,
        // and after startApp it must climb by 5 more.
        org.microemu.MIDletBridge.getMIDletAccess().pauseApp();
        Thread.sleep(200);
        int paused = game.reg(1);
        Thread.sleep(300);
        assertEquals(paused, game.reg(1));
        org.microemu.MIDletBridge.getMIDletAccess().startApp();
        assertEquals(paused + 5, game.await(1, paused + 5));
        // After stop, runState is 3 and r1 no longer changes.
        game.stop();
        assertEquals(3, game.get("Game.instance.interpreter.runState"));
        int stopped = game.reg(1);
        Thread.sleep(300);
        assertEquals(stopped, game.reg(1));
    }

    @Test
    public void aRestartRunsTheStartFrameFromItsTopAtTheSameRateAndAnEndStopsTheRun() throws Exception {
        // r1 counts starts and r8 counts frames. Key 49 forgets the key and restarts the frame
        // from its top, which raises r1 to 2. Key 50 ends the run.
        game = GameRunner.start(new GameData().script("start",
                "   18 r1 #1       ; starts",
                "   34 r1 t0",
                "l: 18 r8 #1       ; frames",
                "   34 r8 t0",
                "   16",
                "   8 49 r9",
                "   33 r9",
                "   4 @n",
                "   75             ; forget the key",
                "   64 #0 #1       ; restart",
                "n: 8 50 r9",
                "   33 r9",
                "   9 @l",
                "   64 #0 #0       ; end").dir);
        assertEquals(1, game.await(1, 1));
        game.key(49, true);
        assertEquals(2, game.await(1, 2));
        int frames = game.reg(8);
        Thread.sleep(500);
        // At most 15 new frames in 500 ms shows that the restarted frame keeps the frame rate.
        assertTrue("one loop's frames", game.reg(8) - frames <= 15);
        game.key(50, true);
        Thread.sleep(200);
        assertEquals(3, game.get("Game.instance.interpreter.runState"));
        frames = game.reg(8);
        Thread.sleep(300);
        assertEquals(frames, game.reg(8));
    }

    @Test
    public void aCallReturnsFromAFrameWithNoInstructionsAndOnTheFrameAfterACalleeEndsInAYield() throws Exception {
        // Calling the missing 'nosuch' still returns, and r1 is set. 'ylast' ends on a yield, so
        // r2 is set only on the frame after; the test therefore lets r8 grow by a few frames
        // before reading.
        game = GameRunner.start(new GameData()
                .script("start",
                        "   45 'nosuch'",
                        "   34 r1 #1",
                        "   45 'ylast'",
                        "   34 r2 #1",
                        "l: 18 r8 #1",
                        "   34 r8 t0",
                        "   16",
                        "   10 @l")
                .script("ylast", "18 r3 #1", "34 r3 t0", "16").dir);
        game.grow(8, 3);
        assertArrayEquals(new int[] { 1, 1, 1 }, regs(1, 2, 3));
    }
}
