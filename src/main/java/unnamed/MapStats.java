package unnamed;

/**
 * The MapStat of each map object, by the object's key.
 */
public class MapStats extends SimpleHashtable {

    /**
     * The stat under key, made with the given state the first time.
     */
    public MapStat obtain(int key, int state) {
        MapStat stat = (MapStat) get(key);
        if (stat == null) {
            stat = new MapStat();
            stat.state = state;
            put(key, stat);
        }
        return stat;
    }

    /**
     * An object is active while it has a stat whose state is not 0.
     */
    public boolean isActive(int key) {
        MapStat stat = (MapStat) get(key);
        return stat != null && stat.state != 0;
    }
}
