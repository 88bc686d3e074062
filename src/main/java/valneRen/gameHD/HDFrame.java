/*
 * Exposes HdBridge's close-button step and window drawing under other names, passing every
 * argument through unchanged.
 */
package valneRen.gameHD;

/** HdBridge under the names the treasure hunt uses. */
public class HDFrame extends HdBridge {
    public static int getState() {
        return status();
    }

    public static void drawWindow(short x, short y, short w, short h, int titleId) {
        drawBackground(x, y, w, h, titleId);
    }
}
