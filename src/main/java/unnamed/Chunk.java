package unnamed;

import java.io.DataInputStream;

/**
 * A compiled script, read from the resource "/scripts/" + name: an int count and that many ints of
 * opcodes (pairs of opcode and operand base), an int count and that many operand ints, then an int
 * count of strings, each an int index and a string as StreamUtils.readUtf16String reads it, kept
 * at that index of a table as long as the operands.
 */
public class Chunk {
    public String name;
    public int pc;
    public int[] opcodes;
    public int[] operands;
    public String[] strings;

    /**
     * A missing or broken resource gives an empty chunk, which ends as soon as it is run.
     */
    public Chunk(String name) {
        this.name = name;
        DataInputStream dis = StreamUtils.openResource("/scripts/" + name);
        try {
            int[] ops = new int[dis.readInt()];
            for (int i = 0; i < ops.length; i++) {
                ops[i] = dis.readInt();
            }
            int[] args = new int[dis.readInt()];
            for (int i = 0; i < args.length; i++) {
                args[i] = dis.readInt();
            }
            String[] texts = new String[args.length];
            for (int i = dis.readInt(); i > 0; i--) {
                int index = dis.readInt();
                texts[index] = StreamUtils.readUtf16String(dis);
            }
            this.opcodes = ops;
            this.operands = args;
            this.strings = texts;
        } catch (Exception e) {
            this.opcodes = new int[0];
            this.operands = new int[0];
            this.strings = new String[0];
        }
        StreamUtils.closeQuietly(dis);
    }

    /**
     * Drops the arrays; pc stays, so a reload can go on where this left off.
     */
    public void unload() {
        this.opcodes = null;
        this.operands = null;
        this.strings = null;
    }
}
