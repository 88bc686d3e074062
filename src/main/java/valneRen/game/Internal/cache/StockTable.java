/*
 * Loads a stock list from a ScriptReader stream into static header fields and parallel per-item
 * arrays, replacing earlier items on each load. The first int read also sets the TaskRegistry
 * limit.
 */
package valneRen.game.Internal.cache;

import scriptAPI.core.ScriptReader;
import valneRen.Clock;

public class StockTable {
    public static int mode;
    public static int limit;
    public static short[] ids;
    public static String[] names;
    public static int[] counts;
    public static long[] expiries;
    public static int start;
    public static int end;
    public static int step;
    /** The two values the 兵部 head gives, sent after an appointment or an item use. */
    public static int remainSeconds;
    public static int capacity;

    /**
     * The read order is start, mode, limit, end, step and the item count, then id, name, expiry
     * and count for each item. remainSeconds and capacity are not set here.
     */
    public static void load(String input) {
        start = ScriptReader.readInt(input);
        TaskRegistry.setLimit(start);
        mode = ScriptReader.readShort(input);
        limit = ScriptReader.readShort(input);
        end = ScriptReader.readByte(input);
        step = ScriptReader.readInt(input);
        byte count = ScriptReader.readByte(input);
        ids = new short[count];
        names = new String[count];
        counts = new int[count];
        expiries = new long[count];
        for (int i = 0; i < count; ++i) {
            ids[i] = ScriptReader.readShort(input);
            names[i] = ScriptReader.readString(input);
            long expiry = ScriptReader.readInt(input);
            // Expiry arrives in seconds from now, so 60 becomes now + 60000 ms. A value of 0 or
            // below stores 0, meaning no expiry.
            if (expiry > 0L) {
                expiries[i] = expiry * 1000L + Clock.currentTimeMillis();
            } else {
                expiries[i] = 0L;
            }
            counts[i] = ScriptReader.readShort(input);
        }
    }
}
