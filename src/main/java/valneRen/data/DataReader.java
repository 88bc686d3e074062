/*
 * Loads the bag from a reply and adjusts single counts.
 */
package valneRen.data;

/** The player's bag under the names the farm uses; the counts are ItemCatalog's. */
public class DataReader extends Bag {
    /** Reads the items a reply reports, as Bag.read does. */
    public static void load(String key) {
        read(key);
    }

    /** Adds delta (negative to take) to the count held of an item. */
    public static void addAmount(short itemId, int delta) {
        // Example: holding 3 with delta -5 stores 0; an unreported item counts from 0.
        put(itemId, Math.max(0, getCount(itemId) + delta));
    }
}
