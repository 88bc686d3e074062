/*
 * Reads config.properties from the app's assets into static fields. Each field falls back to an
 * empty string, or port 0, when the file or its key is missing.
 */
package valneRen;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/** The settings of assets/config.properties: where the game server and the HTTP side are, the channel. */
public class AppConfig {
    public static String serverHost = "";
    public static int serverPort;
    public static String baseUrl = "";
    public static String channel = "";
    public static String account = "";
    public static String version = "";

    public static void load(Context context) {
        Properties settings = new Properties();
        try (InputStream in = context.getAssets().open("config.properties")) {
            settings.load(in);
        } catch (Exception e) {
            engineBase.debug.Log.print("config.properties not read: " + e);
        }
        serverHost = settings.getProperty("server.host", "");
        // The port is trimmed before parsing; a non-numeric value throws NumberFormatException
        // here, outside the catch above.
        serverPort = Integer.parseInt(settings.getProperty("server.port", "0").trim());
        baseUrl = settings.getProperty("http.base", "");
        channel = settings.getProperty("channel", "");
        account = settings.getProperty("account", "");
        version = settings.getProperty("version", "");
    }
}
