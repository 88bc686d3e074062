/*
 * Keeps the signed-in role's id, name, level and creation time in static fields that load
 * overwrites together.
 */
package valneRen.data;

import scriptAPI.core.ScriptReader;

/**
 * The signed-in player's role, as the login reply gives it.
 */
public class Role {
    private static long id;
    private static String name = "";
    private static int level;
    private static long createTm;

    /** Reads long id, string name, int level, long creation time (s) from the buffer. */
    public static void load(String key) {
        // Fields are read in stream order, so this order must match the reply.
        id = ScriptReader.readLong(key);
        name = ScriptReader.readString(key);
        level = ScriptReader.readInt(key);
        createTm = ScriptReader.readLong(key);
    }

    public static long getId() {
        return id;
    }

    public static String getName() {
        return name;
    }

    public static int getLevel() {
        return level;
    }

    /** Creation time of the role in seconds. */
    public static long getCreateTm() {
        // In seconds, whereas Clock.now() is in milliseconds, so multiply by 1000 before
        // comparing.
        return createTm;
    }
}
