package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * The objects placed on a map: roles (role type 0 or more) and static objects (negative role
 * type). In the map file: a short count, then for each object a short role type, an int role id,
 * an int key (a role's sprite id), an int state (0: inactive), shorts x and y, its bounds as four
 * shorts relative to x, y, a byte layer (0-2), a byte mode, a short image and a short tile (how a
 * static object is drawn), the names of its bump script, talk script, init script and handler
 * script (empty: none), then a short count of poses (one at least), each shorts x, y and a byte
 * direction. An object with more than one pose goes from pose to pose in turn.
 */
public class ObjectTable {
    public int count;
    public int[] roleTypes;
    public int[] roleIds;
    public int[] objectKeys;
    public int[] objectStates;
    public int[] posX;
    public int[] posY;
    public Rect[] bounds;
    public byte[] layers;
    public int[] modes;
    public int[] images;
    public int[] tiles;
    public String[] bumpScripts;
    public String[] talkScripts;
    public String[] initScripts;
    public String[] handlers;
    public Pose[][] poses;
    public int[] nextPose;
    public boolean[] active;
    public TileMap map;

    public ObjectTable(DataInputStream dis, int mapId) throws IOException {
        int n = dis.readShort();
        this.roleTypes = new int[n];
        this.roleIds = new int[n];
        this.objectKeys = new int[n];
        this.objectStates = new int[n];
        this.posX = new int[n];
        this.posY = new int[n];
        this.bounds = new Rect[n];
        this.layers = new byte[n];
        this.modes = new int[n];
        this.images = new int[n];
        this.tiles = new int[n];
        this.bumpScripts = new String[n];
        this.talkScripts = new String[n];
        this.initScripts = new String[n];
        this.handlers = new String[n];
        this.poses = new Pose[n][];
        this.nextPose = new int[n];
        this.active = new boolean[n];
        for (int i = 0; i < n; i++) {
            this.roleTypes[i] = dis.readShort();
            this.roleIds[i] = dis.readInt();
            this.objectKeys[i] = dis.readInt();
            this.objectStates[i] = dis.readInt();
            this.active[i] = this.objectStates[i] != 0;
            this.posX[i] = dis.readShort();
            this.posY[i] = dis.readShort();
            this.bounds[i] = new Rect(dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort());
            this.layers[i] = dis.readByte();
            this.modes[i] = dis.readByte();
            this.images[i] = dis.readShort();
            this.tiles[i] = dis.readShort();
            this.bumpScripts[i] = readName(dis);
            this.talkScripts[i] = readName(dis);
            this.initScripts[i] = readName(dis);
            this.handlers[i] = readName(dis);
            this.poses[i] = new Pose[dis.readShort()];
            for (int j = 0; j < this.poses[i].length; j++) {
                Pose p = new Pose();
                p.x = dis.readShort();
                p.y = dis.readShort();
                p.direction = dis.readByte();
                this.poses[i][j] = p;
            }
        }
        this.count = n;
    }

    /**
     * A name as StreamUtils.readUtf16String reads it; the empty name is none.
     */
    public static String readName(DataInputStream dis) throws IOException {
        String name = StreamUtils.readUtf16String(dis);
        return name.length() == 0 ? null : name;
    }

    public void attach(TileMap map) {
        this.map = map;
    }

    /**
     * The map area of object i.
     */
    public Rect getBounds(int i) {
        return new Rect(this.posX[i] + this.bounds[i].x, this.posY[i] + this.bounds[i].y, this.bounds[i].width, this.bounds[i].height);
    }

    public void draw(int i, Graphics g, int x, int y) {
        Rect r = getBounds(i);
        Drawing.drawTile(g, this.images[i], this.tiles[i], r.x - x, r.y - y, r.width, r.height, 0);
    }

    /**
     * Moves each active static object one pixel along its poses.
     */
    public void update() {
        for (int i = 0; i < this.count; i++) {
            if (this.roleTypes[i] < 0 && this.active[i] && this.poses[i].length > 1) {
                Pose p = this.poses[i][this.nextPose[i]];
                this.posX[i] = stepTo(this.posX[i], p.x, 1);
                this.posY[i] = stepTo(this.posY[i], p.y, 1);
                if (this.posX[i] == p.x && this.posY[i] == p.y) {
                    this.nextPose[i] = (this.nextPose[i] + 1) % this.poses[i].length;
                }
            }
        }
    }

    /**
     * Moves the role of object i one step (its stat 10) towards its next pose, turned the way it
     * goes; there it turns as the pose says and heads for the pose after.
     */
    public void walk(TileMap map, Role role, int i) {
        if (role == null || this.poses[i].length < 2) {
            return;
        }
        Pose p = this.poses[i][this.nextPose[i]];
        int step = role.getStat((byte) 10);
        if (p.x != role.posX) {
            role.setDirection((byte) (p.x < role.posX ? 2 : 3));
        } else if (p.y != role.posY) {
            role.setDirection((byte) (p.y < role.posY ? 0 : 1));
        }
        role.posX = stepTo(role.posX, p.x, step);
        role.posY = stepTo(role.posY, p.y, step);
        if (role.posX == p.x && role.posY == p.y) {
            role.setDirection(map.mapDirection(p.direction));
            this.nextPose[i] = (this.nextPose[i] + 1) % this.poses[i].length;
        }
    }

    static int stepTo(int from, int to, int step) {
        if (from < to) {
            return Math.min(from + step, to);
        }
        return Math.max(from - step, to);
    }

    public void release() {
        this.count = 0;
        this.poses = null;
        this.map = null;
    }
}
