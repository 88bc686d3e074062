/*
 * Adds item-count wrappers over ItemCatalog's storage; read stores each reported count in
 * ItemCatalog and each item's name and icon in ItemNames.
 */
package valneRen.data;

import scriptAPI.core.ScriptReader;

/** The player's bag under the names the treasure hunt uses; the counts are ItemCatalog's. */
public class Bag extends ItemCatalog {
    /** How many the player holds; 0 for an item the server has not reported. */
    public static int getCount(long itemId) {
        // find's -1 for an unreported item is clamped to 0.
        return Math.max(0, find(itemId));
    }

    public static void setCount(short itemId, int count) {
        put(itemId, count);
    }

    /** short n, then n x {short item id, int count, string name, short icon}. */
    public static void read(String key) {
        int n = ScriptReader.readShort(key);
        for (int i = 0; i < n; i++) {
            short itemId = ScriptReader.readShort(key);
            // Java evaluates arguments left to right, so the int, string and short are read in the
            // record's order.
            put(itemId, ScriptReader.readInt(key));
            ItemNames.put(itemId, ScriptReader.readString(key), ScriptReader.readShort(key));
        }
    }
}
