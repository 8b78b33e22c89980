package unnamed;

/**
 * What the game keeps of one map object across map loads: its state and its draw layer.
 */
public class MapStat {
    public int state;
    public byte layer;
}
