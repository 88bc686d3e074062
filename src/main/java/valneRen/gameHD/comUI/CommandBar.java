/*
 * Wraps CommandList with a firing query and a draw shortcut that always passes true.
 */
package valneRen.gameHD.comUI;

import valneRen.game.comUI.CommandList;

/** CommandList under the names the HD screens use. */
public class CommandBar extends CommandList {

    /** Index of the button that fired this frame (pointer or keys), -1 when none did. */
    public static int pressed(String name) {
        // An event string ending in "3" counts as a firing, and the answer is then the list's
        // selected index.
        return event(name, 3).endsWith("3") ? selectedIndex(name) : -1;
    }

    public static void draw(String name) {
        draw(name, true);
    }
}
