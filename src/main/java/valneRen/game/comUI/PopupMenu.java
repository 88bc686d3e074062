/*
 * Tracks the popup menu in use: init records its name in a shared field, then builds that menu's
 * buttons through the inherited create, passing the clear flag on unchanged.
 */
package valneRen.game.comUI;

/** The menu of buttons a panel opens over itself: a CommandList, the one named last by init. */
public class PopupMenu extends CommandList {
    /** The name of the menu being built or shown. */
    public static String current = "";

    /** Makes name the current menu; with clear, its earlier buttons go. */
    public static void init(String name, boolean clear) {
        current = name;
        create(name, clear);
    }
}
