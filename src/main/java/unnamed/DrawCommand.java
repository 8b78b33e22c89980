package unnamed;

/**
 * A draw list: the head holds the count, and entries follow through next in ascending sortY, so
 * what stands lower on the map is drawn later.
 */
public class DrawCommand {
    public int count;
    public int index;
    public byte type;
    public int sortY;
    public DrawCommand next;

    public void clear() {
        this.next = null;
    }

    /**
     * Entries with equal sortY keep the order they were added in.
     */
    public void add(int index, byte type, int sortY) {
        DrawCommand cmd = new DrawCommand();
        cmd.index = index;
        cmd.type = type;
        cmd.sortY = sortY;
        DrawCommand at = this;
        while (at.next != null && at.next.sortY <= sortY) {
            at = at.next;
        }
        cmd.next = at.next;
        at.next = cmd;
        this.count++;
    }
}
