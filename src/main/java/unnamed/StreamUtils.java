/*
 * Static helpers that read length-prefixed strings from binary streams, open classpath resources,
 * split text on a character and load int tables. Both string readers take a byte count, halve it
 * to a character count, and build each character from two bytes, low byte first. loadIntTable
 * opens its resource, skips whole rows, fills the caller's array, and closes the stream even after
 * an error.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class StreamUtils {
    
    /**
     * A first length byte of 255 is a marker: one byte is skipped and the next byte is the real
     * length. A length of 10 bytes gives 5 characters.
     */
    public final static String readByteString(DataInputStream dis) throws IOException {
        int len = dis.readUnsignedByte();
        if (len == 255) {
            dis.readByte();
            len = dis.readUnsignedByte();
        }
        len >>= 1;
        StringBuffer builder = new StringBuffer();
        
        int i = -1;
        while (++i < len) {
            char c = (char)(dis.read() | dis.read() << 8);
            builder.append(c);
        }
        
        return builder.toString();
    }
    
    /**
     * The 16-bit length is read high byte first, unlike the characters; a length of 8 gives 4
     * characters.
     */
    public final static String readUtf16String(DataInputStream dis) throws IOException {
        int len = dis.readShort();
        // skip a byte order mark
        if ((len & 0xFFFF) == 65534 || (len & 0xFFFF) == 65279) {
            len = dis.readShort();
        }
        len >>= 1;
        StringBuffer builder = new StringBuffer();
        
        int i = -1;
        while (++i < len) {
            char c = (char)(dis.read() | dis.read() << 8);

            builder.append(c);
        }
        
        return builder.toString();
    }
    
    public final static DataInputStream openResource(
            String resourceName) {
        // The lookup goes through String's class, so a name without a leading slash resolves
        // relative to the java.lang package.
        InputStream is = resourceName.getClass().getResourceAsStream(resourceName);
        DataInputStream dis = new DataInputStream(is);
        return dis;
    }
    
    public final static void closeQuietly(DataInputStream dis) {
        try {
            if (dis != null)  {
                dis.close();
            }
        }
        catch (Exception e) {
            
        }
    }
    
    /**
     * Each separator ends a field, so empty fields are kept: "a,,b" on ',' gives {"a", "", "b"},
     * "" gives {""}, and null gives null.
     */
    public static String[] split(String line, char ch)  {
        if (line == null) {
            return null;
        }
        
        Vector vec = new Vector();

        StringBuffer temp = new StringBuffer();
        
        for (int i = 0; i < line.length(); ++i) {
            if (line.charAt(i) == ch) {
                vec.addElement(temp.toString());
                temp.delete(0, temp.toString().length());
            } else {
                temp.append(line.charAt(i));
            }
        }
        vec.addElement(temp.toString());
        String fields[] = new String[vec.size()];
        vec.copyInto(fields);
        return fields;
    }

    /**
     * Skips stride * skipRows ints, then stores up to rows * stride ints from offset; stride 3,
     * skipRows 2, rows 4 skips 6 and stores 12. Any exception, such as the stream or the array
     * ending early, stops reading silently, and the count stored so far is returned.
     */
    public static int loadIntTable(String path, int[] array, int offset, int stride, int skipRows, int rows) {
        DataInputStream stream = StreamUtils.openResource(path);

        int loaded = 0;
        try {
            for (int i = -1, skip = stride * skipRows; ++i < skip;stream.readInt());
            int r = -1;
            while (++r < rows) {
                int s = -1;
                while (++s < stride) {
                    array[offset++] = stream.readInt();
                    ++loaded;
                }
            }
        }
        catch (Exception e) {
        }
        finally {
            StreamUtils.closeQuietly(stream);
        }
        return loaded;
    }
}
