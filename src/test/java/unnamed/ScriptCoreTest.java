package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class ScriptCoreTest {
    GameRunner game;

    @After
    public void stop() throws Exception {
        game.stop();
    }

    @Test
    public void startScriptComputesLoopsReadsAKeyAndCallsAFrame() throws Exception {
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
    }
}
