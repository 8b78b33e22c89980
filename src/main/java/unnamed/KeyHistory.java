package unnamed;

/**
 * The last bytes pushed, newest last: the interpreter pushes 3 when a script halts and 4 when it
 * stops.
 */
public class KeyHistory {
    public static byte[] entries = new byte[16];
    public static int count;

    public static synchronized void push(byte b) {
        if (count == entries.length) {
            System.arraycopy(entries, 1, entries, 0, count - 1);
            count--;
        }
        entries[count++] = b;
    }
}
