package unnamed;

/**
 * A loaded script frame in the interpreter's table, counting how often it was asked for.
 */
public class Frame {
    public Chunk chunk;
    public int refCount;

    public Frame(ScriptInterpreter interpreter, Chunk chunk) {
        this.chunk = chunk;
        this.refCount = 1;
    }

    public void touch() {
        this.refCount++;
    }

    /**
     * Only counts down; the chunk stays usable, since a frame that is still running may be
     * released while it runs.
     */
    public void release() {
        this.refCount--;
    }
}
