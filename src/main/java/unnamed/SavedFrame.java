package unnamed;

/**
 * A return point on the call stack: the caller's frame name and pc.
 */
public class SavedFrame {
    public String name;
    public int pc;

    public SavedFrame(ScriptInterpreter interpreter, String name, int pc) {
        this.name = name;
        this.pc = pc;
    }
}
