/*
 * Keeps named buttons in two static tables, one for each button's numbers and one for its optional
 * label, and draws them through Painter. create and its three aliases store a styled button whose
 * height, and by default width, come from the style. createArea and its two aliases store a tap
 * area that draw skips. width and height read sizes back and give 0 for an unknown name, so layout
 * code still works before a definition exists. Defining a name again replaces both of its entries.
 */
package valneRen.game.comUI;

import java.util.Hashtable;

import scriptAPI.core.IconRenderer;
import scriptAPI.core.TextRenderer;
import valneRen.game.GameConfig;
import valneRen.game.Painter;

/**
 * Named buttons. A button has a style (Painter's button style: its look and height, and its width
 * when none is given), an icon and a pressed icon, a label and a width. An area button has only a
 * size and draws nothing; its owner draws what lies under it.
 */
public class UiButtons {

    /**
     * Style code for an area; isArea and draw test slot 0 of the stored array against it.
     */
    private static final int AREA = -1;

    // <String name, int[] {style, icon, pressed icon, width, height}>
    private static final Hashtable buttons = new Hashtable();
    // <String name, String label>
    private static final Hashtable labels = new Hashtable();

    /** Defines the button name; a width of 0 or less takes the style's width. */
    public static void create(String name, int style, int icon, int pressedIcon, String label, int width) {
        // Example: create("ok", 40, 1, 2, "OK", 0) stores Painter.buttonWidth(40) as the width,
        // while a width of 120 is kept as given.
        if (width <= 0) {
            width = Painter.buttonWidth(style);
        }
        // The height always comes from the style, so a caller cannot set it for a styled button.
        buttons.put(name, new int[]{style, icon, pressedIcon, width, Painter.buttonHeight(style)});
        // A null label removes the label of an earlier definition under the same name, and
        // Hashtable does not accept null values.
        if (label == null) {
            labels.remove(name);
        } else {
            labels.put(name, label);
        }
    }

    public static void addButton(String name, int style, int icon, int pressedIcon, String label, int width) {
        create(name, style, icon, pressedIcon, label, width);
    }

    public static void register(String name, int style, int icon, int pressedIcon, String label, int width) {
        create(name, style, icon, pressedIcon, label, width);
    }

    public static void createButton(String name, int style, int icon, int pressedIcon, String label, int width) {
        create(name, style, icon, pressedIcon, label, width);
    }

    /** Defines the button name as an area of w x h that takes taps and draws nothing. */
    public static void createArea(String name, int w, int h) {
        // Both icon slots hold -1, and the size is stored exactly as given, with no check against
        // zero or negative values.
        buttons.put(name, new int[]{AREA, -1, -1, w, h});
        labels.remove(name);
    }

    public static void createBlankButton(String name, int w, int h) {
        createArea(name, w, h);
    }

    public static void setButtonSize(String name, int w, int h) {
        createArea(name, w, h);
    }

    static boolean isArea(String name) {
        int[] b = (int[]) buttons.get(name);
        return b != null && b[0] == AREA;
    }

    public static int width(String name) {
        int[] b = (int[]) buttons.get(name);
        return b == null ? 0 : b[3];
    }

    public static int height(String name) {
        int[] b = (int[]) buttons.get(name);
        return b == null ? 0 : b[4];
    }

    public static int getHeight(String name) {
        return height(name);
    }

    /**
     * Draws the button name with its top-left corner at (x, y) as a Painter button of its style,
     * in its pressed look if pressed; without an image it shows its label.
     */
    public static void draw(String name, int x, int y, boolean pressed) {
        int[] b = (int[]) buttons.get(name);
        if (b == null || b[0] == AREA) {
            return;
        }
        // The pressed icon is used only while pressed and only when IconRenderer reports a
        // positive width for it; otherwise the normal icon is shown in both states.
        int icon = pressed && IconRenderer.width(b[2], 0) > 0 ? b[2] : b[1];
        Painter.drawButton(x, y, b[0], b[3], icon, pressed);
        String label = (String) labels.get(name);
        // The label is drawn only when the chosen icon has zero width, centred on the button; for
        // example, width 120 and height 40 at (10, 20) centre it at (70, 40).
        if (label != null && IconRenderer.width(icon, 0) == 0) {
            TextRenderer.setColor(GameConfig.colors[0]);
            TextRenderer.drawString(label, x + b[3] / 2, y + b[4] / 2, TextRenderer.HCENTER | TextRenderer.VCENTER);
        }
    }
}
