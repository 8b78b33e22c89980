package unnamed;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;

import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Starts the game's MIDlet in MicroEmulator, on the classes of target/classes and a data folder
 * of the test's, under the emulator's own MIDlet class loader; records are kept in files under a
 * home folder of this JVM. The game's objects are reached by reflection, since they belong to
 * that loader.
 */
public class GameRunner {
    static final File HOME = GameData.tempDir("home");

    static {
        System.setProperty("user.home", HOME.getPath());
    }

    ClassLoader loader;

    /** Starts the game anew on the data folder; records of an earlier start are dropped. */
    public static GameRunner start(File data) throws Exception {
        delete(new File(HOME, ".microemulator"));
        return restart(data);
    }

    /** Starts the game anew on the data folder, keeping the records. */
    public static GameRunner restart(File data) throws Exception {
        Object before = MIDletBridge.getCurrentMIDlet();
        Headless.main(new String[] { "--quiet", "--rms", "file", "--appclasspath", data.getPath() + File.pathSeparator + "target/classes",
                "LorveDor.Ast2Game.GameLet" });
        while (MIDletBridge.getCurrentMIDlet() == before) {
            Thread.sleep(10);
        }
        GameRunner r = new GameRunner();
        r.loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        return r;
    }

    static void delete(File f) {
        File[] inside = f.listFiles();
        for (int i = 0; inside != null && i < inside.length; i++) {
            delete(inside[i]);
        }
        f.delete();
    }

    /** Quits the game, as the phone does; a game already quit stays so. */
    public void stop() throws Exception {
        if (MIDletBridge.getMIDletAccess() != null) {
            MIDletBridge.getMIDletAccess().destroyApp(true);
        }
    }

    /** A static field of a game class, then the fields named after it: "Board.current.tileX". */
    public Object get(String path) throws Exception {
        String[] names = path.split("\\.");
        Class<?> c = Class.forName("unnamed." + names[0], true, this.loader);
        Object o = c.getField(names[1]).get(null);
        for (int i = 2; i < names.length; i++) {
            o = field(o, names[i]);
        }
        return o;
    }

    public static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getField(name);
        return f.get(o);
    }

    public static Object call(Object o, String name, Object... args) throws Exception {
        for (Method m : o.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                return m.invoke(o, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    public int reg(int i) throws Exception {
        return Array.getInt(get("ScriptInterpreter.globalRegisters"), i);
    }

    /** Waits up to ten seconds for register i to hold value, and returns what it holds then. */
    public int await(int i, int value) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (reg(i) != value && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return reg(i);
    }

    /** Waits up to ten seconds until register i has grown by n, as a script counting its frames there does. */
    public void grow(int i, int n) throws Exception {
        int until = reg(i) + n;
        long end = System.currentTimeMillis() + 10000;
        while (reg(i) < until) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("register " + i + " stays at " + reg(i));
            }
            Thread.sleep(10);
        }
    }

    public void key(int code, boolean down) {
        if (down) {
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
        } else {
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
        }
    }

    /** The RGB of a pixel of what the phone's display shows. */
    public int shown(int x, int y) throws Exception {
        Object display = DeviceFactory.getDevice().getDeviceDisplay();
        Field context = display.getClass().getDeclaredField("context");
        context.setAccessible(true);
        EmulatorContext emulator = (EmulatorContext) context.get(display);
        J2SEMutableImage shown = (J2SEMutableImage) emulator.getDisplayComponent().getDisplayImage();
        return ((BufferedImage) shown.getImage()).getRGB(x, y) & 0xFFFFFF;
    }

    /** The RGB of a pixel of the game's screen image. */
    public int pixel(int x, int y) throws Exception {
        int[] rgb = new int[1];
        ((Image) get("Game.instance.context.screen.image")).getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }
}
