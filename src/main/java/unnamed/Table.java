package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A record of game data, read from the resource "/tables/" + id: an int address, a byte kind,
 * the name and the label as StreamUtils.readUtf16String reads them, a short count and that many
 * int values. A role keeps its own copy of its type's record as its stats; kind 2 marks the
 * player, and mode is how the role meets others on the map.
 */
public class Table {
    public int address;
    public int kind;
    public int mode;
    public String name;
    public String label;
    public int[] values = new int[0];

    public Table() {
    }

    public Table(DataInputStream dis) throws IOException {
        this.address = dis.readInt();
        this.kind = dis.readByte();
        this.name = StreamUtils.readUtf16String(dis);
        this.label = StreamUtils.readUtf16String(dis);
        this.values = new int[dis.readShort()];
        for (int i = 0; i < this.values.length; i++) {
            this.values[i] = dis.readInt();
        }
    }

    /**
     * A key past the values reads 0.
     */
    public int getValue(byte key) {
        return key >= 0 && key < this.values.length ? this.values[key] : 0;
    }

    public void setValue(byte key, int value) {
        if (key >= this.values.length) {
            int[] grown = new int[key + 1];
            System.arraycopy(this.values, 0, grown, 0, this.values.length);
            this.values = grown;
        }
        this.values[key] = value;
    }

    /**
     * The field as text: key 0 gives the label unless the number is asked for, any other key its
     * value.
     */
    public String get(byte key, boolean number) {
        if (key == 0 && !number) {
            return this.label;
        }
        return String.valueOf(getValue(key));
    }
}
