/*
 * Serves the configured version text and, under two names, the configured channel string.
 */
package valneRen;

/** What the start screen shows of the application and the strings it picks its background by. */
public class AppInfo {
    public static String versionText() {
        return AppConfig.version;
    }

    public static String levelUpPending() {
        return AppConfig.channel;
    }

    public static String panelContentRect() {
        return AppConfig.channel;
    }
}
