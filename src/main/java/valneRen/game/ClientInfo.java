/*
 * Reads the leading number of AppConfig.version: "2.5.1" gives 2, "3" with no dot gives 3, and
 * text that is not a number gives 0.
 */
package valneRen.game;

import valneRen.AppConfig;

/** What the running client is. */
public class ClientInfo {
    /** The major number of the settings' version ("1.0.0" is level 1); 0 when it has none. */
    public static int getVersionLevel() {
        String version = AppConfig.version;
        int end = version.indexOf('.');
        try {
            return Integer.parseInt(end < 0 ? version : version.substring(0, end));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
