package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * A character or object with a sprite. Its stats are its own copy of the table of its type
 * (index); stat 10 is its step in pixels. Directions: 0 up, 1 down, 2 left, 3 right.
 */
public class Role {
    public int roleId;
    public int index;
    public int posX;
    public int posY;
    public byte direction;
    public Sprite sprite;
    public int spriteType;
    public SlotArray frames;
    public Table stats;
    public String[] names;
    /** The role that stopped the last move. */
    public Role blocker;
    public TileMap map;
    /** Queued when this role bumps into the player. */
    public String bumpScript;
    /** Queued when the player bumps into this role. */
    public String talkScript;

    public Role(int id, int index, int x, int y, byte direction, int spriteId) {
        this.roleId = id;
        this.index = index;
        this.posX = x;
        this.posY = y;
        this.direction = direction;
        this.spriteType = spriteId;
        this.stats = Game.instance.context.tables.getTable(index, true);
        this.names = new String[] { this.stats.name };
        reloadSprite();
    }

    /**
     * Reads what save wrote.
     */
    public Role(DataInputStream dis) throws IOException {
        this(dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt(), dis.readByte(), dis.readInt());
        this.stats.kind = dis.readInt();
        this.stats.mode = dis.readInt();
        this.stats.values = new int[dis.readInt()];
        for (int i = 0; i < this.stats.values.length; i++) {
            this.stats.values[i] = dis.readInt();
        }
        this.bumpScript = ObjectTable.readName(dis);
        this.talkScript = ObjectTable.readName(dis);
        byte layer = dis.readByte();
        if (this.sprite != null) {
            this.sprite.layer = layer;
        }
    }

    public void save(DataOutputStream dos) throws IOException {
        dos.writeInt(this.roleId);
        dos.writeInt(this.index);
        dos.writeInt(this.posX);
        dos.writeInt(this.posY);
        dos.writeByte(this.direction);
        dos.writeInt(this.spriteType);
        dos.writeInt(this.stats.kind);
        dos.writeInt(this.stats.mode);
        dos.writeInt(this.stats.values.length);
        for (int i = 0; i < this.stats.values.length; i++) {
            dos.writeInt(this.stats.values[i]);
        }
        writeName(dos, this.bumpScript);
        writeName(dos, this.talkScript);
        dos.writeByte(this.sprite == null ? -1 : this.sprite.layer);
    }

    static void writeName(DataOutputStream dos, String name) throws IOException {
        String s = name == null ? "" : name;
        dos.writeShort(s.length() << 1);
        for (int i = 0; i < s.length(); i++) {
            dos.writeByte(s.charAt(i));
            dos.writeByte(s.charAt(i) >> 8);
        }
    }

    public int getStat(byte key) {
        return this.stats.getValue(key);
    }

    /**
     * Turning to a new direction plays the sprite's animation of that direction.
     */
    public void setDirection(byte direction) {
        if (direction != this.direction && this.sprite != null) {
            this.sprite.playFrame(direction, true);
        }
        this.direction = direction;
    }

    /**
     * Turns, then steps stat 10 pixels that way. Returns 0 when it moved; -9, -10 or -11 when a
     * role of mode 0, 1 or 2 stands in the way (that role is then blocker); -1 when the map's
     * edge, a blocked tile, a collision shape or a static object stops it, or it has no sprite.
     */
    public int move(byte direction) {
        setDirection(direction);
        int step = getStat((byte) 10);
        int dx = direction == 2 ? -step : direction == 3 ? step : 0;
        int dy = direction == 0 ? -step : direction == 1 ? step : 0;
        if (this.sprite == null) {
            return -1;
        }
        if (this.map != null) {
            int hit = this.map.tryMoveObject(this, step, direction, true);
            if (hit != -1) {
                this.blocker = (Role) this.map.dynamicList.get(hit);
                switch (this.blocker.stats.mode) {
                    case 1:
                        return -10;
                    case 2:
                        return -11;
                    default:
                        return -9;
                }
            }
            Rect r = this.sprite.getBounds(this.posX + dx, this.posY + dy);
            if (r.x < 0 || r.y < 0 || r.x + r.width > this.map.pixelWidth || r.y + r.height > this.map.pixelHeight
                    || isBlocked(r) || this.map.hitsCollisionShape(r.x, r.y, r.width, r.height) || this.map.hitsStaticObject(r)) {
                return -1;
            }
        }
        this.posX += dx;
        this.posY += dy;
        return 0;
    }

    /**
     * Tests a point in every tile the rectangle covers, its far edges included.
     */
    boolean isBlocked(Rect r) {
        int right = r.x + r.width - 1;
        int bottom = r.y + r.height - 1;
        for (int y = r.y; ; y = Math.min(y + this.map.tileHeight, bottom)) {
            for (int x = r.x; ; x = Math.min(x + this.map.tileWidth, right)) {
                if (this.map.isBlockedPixel(x, y)) {
                    return true;
                }
                if (x == right) {
                    break;
                }
            }
            if (y == bottom) {
                return false;
            }
        }
    }

    /**
     * Takes the sprite of spriteType from the game's sprites, reading it the first time; a sprite
     * that cannot be read leaves none.
     */
    public void reloadSprite() {
        SimpleHashtable sprites = Game.instance.context.sprites;
        Sprite f = (Sprite) sprites.get(this.spriteType);
        if (f == null) {
            try {
                f = new Sprite(this.spriteType);
                sprites.put(this.spriteType, f);
            } catch (Exception e) {
            }
        }
        this.sprite = f;
        this.frames = f == null ? null : f.frames;
        if (f != null) {
            f.playFrame(this.direction, true);
        }
    }

    /**
     * Draws the sprite's current frame with the view at x, y, then moves its animation on.
     */
    public void render(Graphics g, int x, int y) {
        if (this.sprite == null) {
            return;
        }
        int frame = this.sprite.currentFrame();
        Rect cell = this.frames.getCell(frame);
        Tile tile = this.frames.images[frame];
        Drawing.drawTile(g, tile.imageId, tile.tile, this.posX + cell.x - x, this.posY + cell.y - y, cell.width, cell.height, 0);
        this.sprite.advance();
    }

    /**
     * Sets the role's kind (2: the player), its mode and its sprite's draw layer.
     */
    public void setup(int kind, int mode, int layer) {
        this.stats.kind = kind;
        this.stats.mode = mode;
        if (this.sprite != null) {
            this.sprite.layer = (byte) layer;
        }
    }

    public void release() {
        this.sprite = null;
        this.frames = null;
        this.blocker = null;
        this.map = null;
    }
}
