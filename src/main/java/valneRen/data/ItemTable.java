/*
 * Lets callers pass an int item id, which is narrowed to short before the ItemNames lookup.
 */
package valneRen.data;

/** Item names under the name the treasure hunt uses; the names are ItemNames'. */
public class ItemTable extends ItemNames {
    public static String getName(int itemId) {
        return getName((short) itemId);
    }
}
