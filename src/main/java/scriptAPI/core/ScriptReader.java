/*
 * Keeps named in-memory byte buffers for saving and restoring values. begin() opens an empty
 * writer, the write methods append to it, toBytes() copies out what was written, and load() wraps
 * a byte array for the read methods to take in order. A key holds at most one writer or one
 * reader, since begin, load and release all clear the key from every map first. No error reaches
 * the caller: writes log it, and reads log it and return 0 or "".
 */
package scriptAPI.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import engineBase.debug.Log;

/**
 * Byte buffers named by key. A buffer begun with begin() is written (DataOutputStream); a buffer
 * loaded with load() is read (DataInputStream). Numbers are big-endian, strings as writeUTF.
 */
public class ScriptReader {

    // <String key, ByteArrayOutputStream> buffers being written
    private static final Hashtable writers = new Hashtable();
    // <String key, DataOutputStream>
    private static final Hashtable outputs = new Hashtable();
    // <String key, DataInputStream> buffers being read
    private static final Hashtable inputs = new Hashtable();

    /** Starts an empty buffer to write under key, replacing any buffer of that key. */
    public static void begin(String key) {
        // Releasing first also drops a reader under the same key, so starting to write to a key
        // that was being read discards that reader.
        release(key);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        writers.put(key, bytes);
        outputs.put(key, new DataOutputStream(bytes));
    }

    /**
     * create, createBuffer and open all start a fresh, empty writer; open does not reopen an
     * existing buffer and discards whatever the key held.
     */
    public static void create(String key) {
        begin(key);
    }

    public static void createBuffer(String key) {
        begin(key);
    }

    public static void open(String key) {
        begin(key);
    }

    /** Puts payload under key to be read, replacing any buffer of that key. */
    public static void load(String key, byte[] payload) {
        release(key);
        // Values must be read back in the order and sizes they were written: writeInt followed by
        // writeString is read with readInt and then readString.
        inputs.put(key, new DataInputStream(new ByteArrayInputStream(payload)));
    }

    /** The bytes written to the buffer so far. */
    public static byte[] toBytes(String key) {
        ByteArrayOutputStream bytes = (ByteArrayOutputStream) writers.get(key);
        // A key with no writer, including one only loaded for reading, gives an empty array.
        // Otherwise a new copy is returned, so later writes do not change an array already handed
        // out.
        return bytes == null ? new byte[0] : bytes.toByteArray();
    }

    public static byte[] getBytes(String key) {
        return toBytes(key);
    }

    /** Drops the buffer. */
    public static void release(String key) {
        // Removing an absent key is harmless, so release works whatever state the key is in.
        writers.remove(key);
        outputs.remove(key);
        inputs.remove(key);
    }

    public static void close(String key) {
        release(key);
    }

    public static void removeBuffer(String key) {
        release(key);
    }

    // ---- write

    private static DataOutputStream out(String key) {
        DataOutputStream out = (DataOutputStream) outputs.get(key);
        // A write with no writer starts one, so writing after load() or release() discards the
        // reader and begins a new empty buffer.
        if (out == null) {
            begin(key);
            out = (DataOutputStream) outputs.get(key);
        }
        return out;
    }

    public static void writeByte(String key, byte value) {
        try {
            out(key).writeByte(value);
        } catch (IOException e) {
            Log.print("buffer " + key + ": " + e);
        }
    }

    public static void writeShort(String key, short value) {
        try {
            out(key).writeShort(value);
        } catch (IOException e) {
            Log.print("buffer " + key + ": " + e);
        }
    }

    public static void writeInt(String key, int value) {
        try {
            out(key).writeInt(value);
        } catch (IOException e) {
            Log.print("buffer " + key + ": " + e);
        }
    }

    public static void writeLong(String key, long value) {
        try {
            out(key).writeLong(value);
        } catch (IOException e) {
            Log.print("buffer " + key + ": " + e);
        }
    }

    public static void writeString(String key, String value) {
        try {
            // null is written as "", so it reads back as "" and not null. writeUTF stores a
            // two-byte length and then modified UTF-8, so "ab" takes four bytes; a string longer
            // than 65535 encoded bytes throws UTFDataFormatException, which is logged below.
            out(key).writeUTF(value == null ? "" : value);
        } catch (IOException e) {
            Log.print("buffer " + key + ": " + e);
        }
    }

    // ---- read; reading past the end or from no buffer logs it and gives 0 or ""

    private static DataInputStream in(String key) throws IOException {
        DataInputStream in = (DataInputStream) inputs.get(key);
        // A missing reader becomes an IOException so every read shares one catch that logs and
        // returns the default.
        if (in == null) {
            throw new IOException("no buffer to read");
        }
        return in;
    }

    public static byte readByte(String key) {
        try {
            // Reading past the end throws EOFException, an IOException, so an exhausted buffer
            // yields 0 here, the same value a stored 0 gives.
            return in(key).readByte();
        } catch (IOException e) {
            Log.print("buffer " + key + ": " + e);
            return 0;
        }
    }

    public static short readShort(String key) {
        try {
            return in(key).readShort();
        } catch (IOException e) {
            Log.print("buffer " + key + ": " + e);
            return 0;
        }
    }

    public static int readInt(String key) {
        try {
            return in(key).readInt();
        } catch (IOException e) {
            Log.print("buffer " + key + ": " + e);
            return 0;
        }
    }

    public static long readLong(String key) {
        try {
            return in(key).readLong();
        } catch (IOException e) {
            Log.print("buffer " + key + ": " + e);
            return 0L;
        }
    }

    public static String readString(String key) {
        try {
            return in(key).readUTF();
        } catch (IOException e) {
            Log.print("buffer " + key + ": " + e);
            // Both a missing buffer and a truncated or invalid string give "".
            return "";
        }
    }
}
