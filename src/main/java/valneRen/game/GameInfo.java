/*
 * Reads the app label once, when the class loads; if MainMIDlet.instance does not exist yet, the
 * name stays empty for good.
 */
package valneRen.game;

import android.app.Activity;

/** What the game calls itself: the application's label. */
public class GameInfo {
    public static String gameName = label();

    private static String label() {
        Activity activity = main.MainMIDlet.instance;
        if (activity == null) {
            return "";
        }
        return activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
    }
}
