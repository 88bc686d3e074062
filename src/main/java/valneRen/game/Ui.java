/*
 * Renames Painter's methods for the treasure hunt code. Each method passes straight through to one
 * Painter call.
 */
package valneRen.game;

/** Painter under the names the treasure hunt uses. */
public class Ui extends Painter {
    public static void setPressed(int x, int y, int w, int h) {
        markPressed(x, y, w, h);
    }

    public static void clearPressed() {
        clearPress();
    }

    public static int tickDialog() {
        return dialogResult();
    }

    public static void setButtonsVisible(boolean visible) {
        setShowCloseButton(visible);
    }

    /** Mode 0: confirm (0) and cancel (1); mode 1: a message with its one button. */
    public static void showDialog(String message, int mode) {
        // Mode 1 shows a one-button message. Any other mode, 0 included, goes to showConfirm with
        // the mode passed on unchanged.
        if (mode == 1) {
            showMessage(message, 1);
        } else {
            showConfirm(message, mode);
        }
    }

    public static void showNotice(String message, int type) {
        showTip(message, type);
    }

    public static void drawNumber(long seconds, int font, int x, int y) {
        drawCountdown(seconds, font, x, y);
    }

    public static int getNumberHeight(int font) {
        return numberHeight(font);
    }
}
