/*
 * Formats the screen size as width x height, which is "800x480" by default.
 */
package valneRen;

/** The screen's layout as the packets that carry it write it. */
public class ScreenLayout {
    public static String panelRect() {
        return GameMain.screenWidth + "x" + GameMain.screenHeight;
    }
}
