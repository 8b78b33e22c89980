package unnamed;

/**
 * An area with what belongs to it: a trigger's script name, or a group item's tile.
 */
public class Slot {
    public Rect area;
    public String callName;
    public Tile data;
}
