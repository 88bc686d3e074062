/*
 * Keeps item counts in two parallel arrays, one slot per item id, grown by one whenever put meets
 * a new id. Ids keep the order in which they were first reported, and find and the array getters
 * read from this store.
 */
package valneRen.data;

import scriptAPI.core.ArrayUtil;

/**
 * How many of each item the player holds, as far as the server has told. find gives -1 for an
 * item the server has not reported.
 */
public class ItemCatalog {
    private static long[] ids = new long[0];
    private static int[] counts = new int[0];

    public static int find(long id) {
        int i = indexOf(id);
        return i >= 0 ? counts[i] : -1;
    }

    /** The items reported so far, parallel to getItemCounts. */
    public static short[] getItemIds() {
        // Ids are narrowed to short, so only ids within short range come back unchanged.
        short[] result = new short[ids.length];
        for (int i = 0; i < ids.length; i++) {
            result[i] = (short) ids[i];
        }
        return result;
    }

    public static short[] getItemCounts() {
        short[] result = new short[counts.length];
        for (int i = 0; i < counts.length; i++) {
            // Counts above the short range are capped, so 40,000 comes back as 32,767.
            result[i] = (short) Math.min(counts[i], Short.MAX_VALUE);
        }
        return result;
    }

    /** Stores the count the server reports for an item. */
    public static void put(long id, int count) {
        int i = indexOf(id);
        if (i < 0) {
            // A new id is appended at the end after both arrays are copied one slot longer, which
            // keeps them the same length.
            i = ids.length;
            long[] newIds = new long[i + 1];
            int[] newCounts = new int[i + 1];
            System.arraycopy(ids, 0, newIds, 0, i);
            System.arraycopy(counts, 0, newCounts, 0, i);
            ids = newIds;
            counts = newCounts;
            ids[i] = id;
        }
        counts[i] = count;
    }

    private static int indexOf(long id) {
        return ArrayUtil.indexOf(id, ids);
    }
}
