/*
 * Holds a listing of entries as parallel static arrays indexed by slot, filled by load from a
 * ScriptReader stream and patched one slot at a time by update. load must run first, because
 * update bounds its index by the arrays that load creates. Relative times in seconds are turned
 * into absolute millisecond times on the Clock as they are read.
 */
package valneRen.game.Internal.cache;

import scriptAPI.core.ScriptReader;
import valneRen.Clock;

public class ListingTable {
    public static int total;
    public static int revision;
    public static int version;
    public static byte[] types;
    public static byte[] codes;
    public static byte[] levels;
    public static long[] values;
    public static String[] texts;
    public static long[] deadlines;
    public static long[] expiresAt;
    public static byte[] flags;

    /**
     * Fields are read in the order total, version, revision, then the entry count, and total also
     * sets the TaskRegistry limit. Each call builds new arrays, so entries from an earlier load
     * are dropped.
     */
    public static void load(String input) {
        total = ScriptReader.readInt(input);
        TaskRegistry.setLimit(total);
        version = ScriptReader.readInt(input);
        revision = ScriptReader.readInt(input);
        byte count = ScriptReader.readByte(input);
        types = new byte[count];
        codes = new byte[count];
        levels = new byte[count];
        values = new long[count];
        texts = new String[count];
        deadlines = new long[count];
        expiresAt = new long[count];
        flags = new byte[count];

        for (int i = 0; i < count; ++i) {
            byte code = ScriptReader.readByte(input);
            // A negative code marks an empty slot. Only that byte is read for it, its fields are
            // zeroed, and its code comes from the slot position: slot 2 gives codeOf(3).
            if (code < 0) {
                codes[i] = (byte) OfficerText.codeOf(i + 1);
                types[i] = 0;
                expiresAt[i] = 0L;
                levels[i] = 0;
                values[i] = 0L;
                texts[i] = "";
                deadlines[i] = 0L;
                flags[i] = 0;
                continue;
            }

            // A present entry takes its code from the byte read, not from the slot position, so
            // byte 4 gives codeOf(5).
            codes[i] = (byte) OfficerText.codeOf(code + 1);
            types[i] = ScriptReader.readByte(input);
            levels[i] = ScriptReader.readByte(input);
            values[i] = ScriptReader.readLong(input);
            texts[i] = ScriptReader.readString(input);
            flags[i] = ScriptReader.readByte(input);
            deadlines[i] = ScriptReader.readInt(input);

            // Deadlines arrive as seconds from now, so 30 becomes now + 30000 ms. Zero or negative
            // means no deadline and is stored as 0.
            if (deadlines[i] > 0L) {
                deadlines[i] = Clock.currentTimeMillis() + deadlines[i] * 1000L;
            } else {
                deadlines[i] = 0L;
            }

            // The expiry is stored under i, like the entry's other fields.
            long expiry = ScriptReader.readInt(input);
            expiresAt[i] = 0L;
            if (expiry > 0L) {
                expiresAt[i] = expiry * 1000L + Clock.currentTimeMillis();
            }
        }
    }

    /**
     * Rewrites one slot with the same field layout as a present entry in load, but keeps its code.
     * An index outside the loaded range, or any index before load has run, reads nothing further
     * and changes nothing.
     */
    public static void update(String input) {
        int count = types == null ? 0 : types.length;
        byte index = ScriptReader.readByte(input);
        if (index >= 0 && index < count) {
            types[index] = ScriptReader.readByte(input);
            levels[index] = ScriptReader.readByte(input);
            values[index] = ScriptReader.readLong(input);
            texts[index] = ScriptReader.readString(input);
            flags[index] = ScriptReader.readByte(input);
            deadlines[index] = ScriptReader.readInt(input);
            if (deadlines[index] > 0L) {
                deadlines[index] = Clock.currentTimeMillis() + deadlines[index] * 1000L;
            } else {
                deadlines[index] = 0L;
            }
            long expiry = ScriptReader.readInt(input);
            expiresAt[index] = 0L;
            if (expiry > 0L) {
                expiresAt[index] = expiry * 1000L + Clock.currentTimeMillis();
            }
        }
    }
}
