package unnamed;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * A folder of game data for a test: scripts assembled from text, and any other resource written
 * as bytes.
 *
 * A script line is an opcode number and its operand words, with an optional "label:" before it
 * and a comment after ";"; a string given may hold several lines. Words: #n a literal operand, rN a global register, sN a scratch slot
 * (sD.N: D lookups), tN an operand stack slot; a bare number is one raw word, @label the pc of a
 * label, 'text' a raw word naming a string and #'text' an operand naming one.
 */
public class GameData {
    public final File dir = tempDir("data");

    static File tempDir(String prefix) {
        try {
            return Files.createTempDirectory(prefix).toFile();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public GameData script(String name, String... lines) throws IOException {
        write("scripts/" + name, assemble(lines));
        return this;
    }

    public void write(String path, byte[] bytes) throws IOException {
        File f = new File(this.dir, path);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(bytes);
        out.close();
    }

    /** A PNG of cells w by h side by side, each filled with its colour. */
    public void png(String path, int w, int h, int... colours) throws IOException {
        BufferedImage img = new BufferedImage(w * colours.length, h, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < colours.length; i++) {
            for (int x = 0; x < w; x++) {
                for (int y = 0; y < h; y++) {
                    img.setRGB(i * w + x, y, colours[i]);
                }
            }
        }
        File f = new File(this.dir, path);
        f.getParentFile().mkdirs();
        ImageIO.write(img, "png", f);
    }

    /**
     * Map id of cols by rows tiles, each tw by th pixels, all of image 0 tile 0 but for cells
     * given as index, cell value pairs; then the sections after the cells, as TileMap reads them.
     */
    public GameData map(int id, int cols, int rows, int tw, int th, int[] cells, Bytes sections) throws IOException {
        Bytes b = new Bytes().ints(0).text("map").shorts(cols * tw, rows * th, tw, th);
        int[] all = new int[cols * rows];
        for (int i = 0; i < cells.length; i += 2) {
            all[cells[i]] = cells[i + 1];
        }
        b.ints(all);
        b.write(sections.done());
        write("maps/" + id, b.done());
        return this;
    }

    /** Bytes written through a DataOutputStream, in the game's big-endian layout. */
    public static class Bytes extends DataOutputStream {
        public Bytes() {
            super(new ByteArrayOutputStream());
        }

        public Bytes ints(int... v) throws IOException {
            for (int x : v) {
                writeInt(x);
            }
            return this;
        }

        public Bytes shorts(int... v) throws IOException {
            for (int x : v) {
                writeShort(x);
            }
            return this;
        }

        public Bytes bytes(int... v) throws IOException {
            for (int x : v) {
                writeByte(x);
            }
            return this;
        }

        /** A string as StreamUtils.readUtf16String reads it. */
        public Bytes text(String s) throws IOException {
            writeShort(s.length() * 2);
            for (char c : s.toCharArray()) {
                writeByte(c);
                writeByte(c >> 8);
            }
            return this;
        }

        public byte[] done() {
            return ((ByteArrayOutputStream) this.out).toByteArray();
        }
    }

    static final Pattern WORD = Pattern.compile("#?'[^']*'|\\S+");

    public static byte[] assemble(String... lines) throws IOException {
        List<Integer> opcodes = new ArrayList<>();
        List<Integer> operands = new ArrayList<>();
        Map<Integer, String> strings = new HashMap<>();
        Map<String, Integer> labels = new HashMap<>();
        Map<Integer, String> fixups = new HashMap<>();
        for (String line : String.join("\n", lines).split("\n")) {
            String code = line.replaceAll(";.*", "").trim();
            if (code.matches("\\w+:.*")) {
                labels.put(code.substring(0, code.indexOf(':')), opcodes.size());
                code = code.substring(code.indexOf(':') + 1).trim();
            }
            if (code.isEmpty()) {
                continue;
            }
            Matcher m = WORD.matcher(code);
            m.find();
            opcodes.add(Integer.parseInt(m.group()));
            opcodes.add(operands.size());
            while (m.find()) {
                String w = m.group();
                int at = operands.size();
                if (w.startsWith("#'")) {
                    strings.put(at, w.substring(2, w.length() - 1));
                    operands.add(0);
                    operands.add(at);
                } else if (w.startsWith("'")) {
                    strings.put(at, w.substring(1, w.length() - 1));
                    operands.add(at);
                } else if (w.startsWith("@")) {
                    fixups.put(at, w.substring(1));
                    operands.add(0);
                } else if (w.startsWith("#")) {
                    operands.add(0);
                    operands.add(Integer.parseInt(w.substring(1)));
                } else if (w.startsWith("r")) {
                    operands.add(-1);
                    operands.add(Integer.parseInt(w.substring(1)));
                } else if (w.startsWith("s")) {
                    String[] p = w.substring(1).split("\\.");
                    operands.add(p.length == 2 ? Integer.parseInt(p[0]) : 1);
                    operands.add(Integer.parseInt(p[p.length - 1]));
                } else if (w.startsWith("t")) {
                    operands.add(-2 - Integer.parseInt(w.substring(1)));
                    operands.add(0);
                } else {
                    operands.add(Integer.parseInt(w));
                }
            }
        }
        for (Map.Entry<Integer, String> f : fixups.entrySet()) {
            operands.set(f.getKey(), labels.get(f.getValue()));
        }
        Bytes b = new Bytes();
        b.writeInt(opcodes.size());
        for (int x : opcodes) {
            b.writeInt(x);
        }
        b.writeInt(operands.size());
        for (int x : operands) {
            b.writeInt(x);
        }
        b.writeInt(strings.size());
        for (Map.Entry<Integer, String> s : strings.entrySet()) {
            b.writeInt(s.getKey());
            b.text(s.getValue());
        }
        return b.done();
    }
}
