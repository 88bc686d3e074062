/*
 * Keeps item names and icons in three parallel arrays indexed alike, appending a slot for each new
 * id. Lookups fall back to the id itself when no description has been put.
 */
package valneRen.data;

import scriptAPI.core.ArrayUtil;

/**
 * Names and icons of the items the game data has described so far. An item not described yet is
 * named by its id's digits and drawn with the image of its own id.
 */
public class ItemNames {
    private static short[] ids = new short[0];
    private static String[] names = new String[0];
    private static short[] icons = new short[0];

    /** Describes an item, replacing an earlier description of the same id. */
    public static void put(short id, String name, short icon) {
        int i = indexOf(id);
        if (i < 0) {
            // A new id grows all three arrays by one so their indices stay aligned.
            i = ids.length;
            short[] newIds = new short[i + 1];
            String[] newNames = new String[i + 1];
            short[] newIcons = new short[i + 1];
            System.arraycopy(ids, 0, newIds, 0, i);
            System.arraycopy(names, 0, newNames, 0, i);
            System.arraycopy(icons, 0, newIcons, 0, i);
            ids = newIds;
            names = newNames;
            icons = newIcons;
            ids[i] = id;
        }
        names[i] = name;
        icons[i] = icon;
    }

    public static String getName(short id) {
        int i = indexOf(id);
        // Example: an undescribed id 42 is named "42".
        return i >= 0 ? names[i] : String.valueOf(id);
    }

    /** The icon of an item. */
    public static short resolveId(short id) {
        int i = indexOf(id);
        // Without a description the id itself serves as the icon number.
        return i >= 0 ? icons[i] : id;
    }

    private static int indexOf(short id) {
        return ArrayUtil.indexOf(id, ids);
    }
}
