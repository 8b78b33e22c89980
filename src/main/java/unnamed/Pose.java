package unnamed;

/**
 * A point on a map object's path and the direction it faces there.
 */
public class Pose {
    public int x;
    public int y;
    public byte direction;
}
