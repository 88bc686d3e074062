/*
 * Adds a short form of UiButtons.create for an unlabelled button whose width comes from its style.
 */
package valneRen.gameHD.comUI;

import valneRen.game.comUI.UiButtons;

/** UiButtons under the names the HD screens use. */
public class ButtonFactory extends UiButtons {

    /** A button without label, as wide as its style's buttons. */
    public static void create(String name, int style, int icon, int pressedIcon) {
        create(name, style, icon, pressedIcon, null, 0);
    }
}
