package unnamed;

import org.junit.After;

/**
 * A test that starts the game: it quits the game after each test, and reads registers and roles.
 */
public abstract class GameTest {
    GameRunner game;

    @After
    public void stop() throws Exception {
        game.stop();
    }

    int[] regs(int... i) throws Exception {
        int[] r = new int[i.length];
        for (int k = 0; k < i.length; k++) {
            r[k] = game.reg(i[k]);
        }
        return r;
    }

    /** A number field of the role with this id. */
    int role(int id, String field) throws Exception {
        Object roles = game.get("Game.instance.context.objects");
        return ((Number) GameRunner.field(GameRunner.call(roles, "get", id), field)).intValue();
    }

    /** Script lines that paint the map each frame, setting r0 and counting frames in r8. */
    static final String PAINT_LOOP = "l: 6\n 34 r0 #1\n 18 r8 #1\n 34 r8 t0\n 16\n 10 @l";

    /** Script lines that yield frames until the key is held. */
    static String waitKey(String label, int key) {
        return label + ": 16\n 8 " + key + " r9\n 33 r9\n 9 @" + label;
    }
}
