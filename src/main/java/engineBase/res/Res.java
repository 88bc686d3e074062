/*
 * Reads one resource record from a stream and builds the subclass that its type byte names; the
 * subclasses only keep id and payload. Callers wrap bundled files, downloads and stored files in a
 * DataInputStream and call getRes.
 */
package engineBase.res;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A resource read from a resource file. The file layout (big-endian, as DataInputStream reads it):
 * <pre>
 * byte   type     0 png, 1 sprite, 2 map
 * short  id       read as unsigned, 0..65535
 * int    length   number of payload bytes
 * byte[length]    payload (for a png: the PNG file bytes)
 * </pre>
 * The same layout is used by bundled assets (data/&lt;id&gt;.dat), by files fetched over HTTP and by
 * the copies kept in the RMS store.
 */
public class Res {

    public static final byte TYPE_PNG = 0;

    public static final byte TYPE_SPRITE = 1;

    public static final byte TYPE_MAP = 2;

    public int id;

    /**
     * Public flag for callers; nothing here sets it.
     */
    public boolean fromLocal;

    protected byte[] data;

    protected Res(int id, byte[] data) {
        this.id = id;
        this.data = data;
    }

    /**
     * Reads one resource. Never returns null: an unknown type or a short file throws IOException.
     */
    public static Res getRes(DataInputStream dis) throws IOException {
        byte type = dis.readByte();
        // The mask keeps ids 32768 to 65535 positive: readShort gives -1 for the largest id, and
        // the mask turns it into 65535.
        int id = dis.readShort() & 0xFFFF;
        int length = dis.readInt();
        // Checked because new byte[] with a negative size throws a runtime exception, not an
        // IOException.
        if (length < 0) {
            throw new IOException("bad resource length " + length + " for id " + id);
        }
        byte[] payload = new byte[length];
        // readFully throws EOFException, an IOException, when the stream ends before length bytes.
        dis.readFully(payload);
        switch (type) {
            case TYPE_PNG:
                return new PngRes(id, payload);
            case TYPE_SPRITE:
                return new SpriteRes(id, payload);
            case TYPE_MAP:
                return new MapRes(id, payload);
            default:
                throw new IOException("unknown resource type " + type + " for id " + id);
        }
    }
}
