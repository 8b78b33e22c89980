package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;

/**
 * Opens and removes the game's tile maps; one is current at a time.
 */
public class Board {
    public static TileMap current;

    public GameContext context;
    public int currentMapId = -1;
    public boolean dirty;
    /** For each map removed so far, by id, which of its objects were still there. */
    SimpleHashtable visited = new SimpleHashtable();

    public Board(GameContext context) {
        this.context = context;
    }

    /**
     * Makes map id current in place of the one before and shows it from its top left. The first
     * time, its objects come from its file; when it is opened again, the ones still there when it
     * was removed come back. While a save is being restored, the roles come from the save.
     */
    public void open(int id) {
        if (current != null) {
            remove(current.mapId);
        }
        TileMap map = new TileMap(id);
        current = map;
        this.currentMapId = id;
        boolean[] states = (boolean[]) this.visited.get(id);
        if (states == null || this.context.interpreter.restoring) {
            map.loadObjects(this.context.interpreter);
        } else {
            map.objectTable.active = states;
            map.restoreObjects(this.context.interpreter);
        }
        map.redrawAt(0, 0);
    }

    /**
     * Disposes of map id if it is the current one.
     */
    public void remove(int id) {
        if (current != null && current.mapId == id) {
            boolean[] states = current.objectTable.active;
            current.dispose();
            this.visited.put(id, states);
            current = null;
            this.currentMapId = -1;
        }
    }

    /**
     * Writes the current map's id (-1: none), its view, which of its objects are there and which
     * roles stand on it.
     */
    public void save(DataOutputStream dos) throws IOException {
        TileMap map = current;
        dos.writeInt(map == null ? -1 : map.mapId);
        if (map == null) {
            return;
        }
        dos.writeInt(map.tileY);
        dos.writeInt(map.tileX);
        dos.writeInt(map.viewPixelX);
        dos.writeInt(map.viewPixelY);
        dos.writeInt(map.objectTable.count);
        for (int i = 0; i < map.objectTable.count; i++) {
            dos.writeBoolean(map.objectTable.active[i]);
        }
        dos.writeInt(map.dynamicList.size());
        for (Enumeration e = map.dynamicList.elements(); e.hasMoreElements();) {
            dos.writeInt(((Role) e.nextElement()).roleId);
        }
    }

    /**
     * Opens the saved map at the saved view and puts the saved roles back on it; the roles must
     * have been read already.
     */
    public void load(DataInputStream dis) throws IOException {
        int id = dis.readInt();
        if (id < 0) {
            return;
        }
        open(id);
        TileMap map = current;
        map.redrawAt(dis.readInt(), dis.readInt());
        map.viewPixelX = dis.readInt();
        map.viewPixelY = dis.readInt();
        map.targetTileX = map.tileX;
        map.targetTileY = map.tileY;
        map.targetPixelX = map.viewPixelX;
        map.targetPixelY = map.viewPixelY;
        for (int i = dis.readInt(), j = 0; j < i; j++) {
            map.objectTable.active[j] = dis.readBoolean();
        }
        for (int i = dis.readInt(); i > 0; i--) {
            int roleId = dis.readInt();
            map.addObject(roleId, this.context.objects.get(roleId));
        }
    }
}
