/*
 * Holds the signed-in zone's id and name; load fills both from a received buffer.
 */
package valneRen.game;

import scriptAPI.core.ScriptReader;

/**
 * The zone the player is signed in to.
 */
public class ServerInfo {
    public static int zoneId;
    public static String zoneName = "";

    /** Reads int zone id, string zone name from the buffer. */
    public static void load(String key) {
        // The int must be read before the string, in the buffer's order.
        zoneId = ScriptReader.readInt(key);
        zoneName = ScriptReader.readString(key);
    }
}
