/*
 * Keeps the player's generals in parallel static arrays filled by two readers. read, from the army
 * block, replaces ids, base ids and names; readRoster replaces those and five more roster columns.
 * The row getters check the row against each column's own length, because a read after readRoster
 * leaves the roster-only columns as they were. The two lookup overloads map a general id to its
 * base id and a base id to a name.
 */
package valneRen.data;

import scriptAPI.core.ScriptReader;

/**
 * The player's generals: each general's id, the base id of its kind of general, and that kind's
 * name, as the army block lists them.
 */
public class GeneralInfo {
    private static long[] ids = new long[0];
    private static int[] baseIds = new int[0];
    private static String[] names = new String[0];

    /** byte n, then n x {long general id, short base id, string name}. */
    public static void read(String key) {
        int n = ScriptReader.readByte(key);
        ids = new long[n];
        baseIds = new int[n];
        names = new String[n];
        for (int i = 0; i < n; i++) {
            ids[i] = ScriptReader.readLong(key);
            baseIds[i] = ScriptReader.readShort(key);
            names[i] = ScriptReader.readString(key);
        }
    }

    /** Field 0, the only one kept: the base id of the general with this id; -1 when unknown. */
    public static int lookup(int field, long generalId) {
        // Linear search where the first general with this id wins and field is not consulted. Java
        // picks this overload for a long argument and the name lookup for an int one, so the
        // argument's type decides which lookup runs.
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == generalId) {
                return baseIds[i];
            }
        }
        return -1;
    }

    /**
     * Filled only by readRoster, and empty until then.
     */
    private static int[] portraits = new int[0];
    private static int[] qualities = new int[0];
    private static int[] levels = new int[0];
    private static String[] ranks = new String[0];
    private static int[] growths = new int[0];

    /**
     * The full roster: byte n, then n x {long general id, short base id, string name, short
     * portrait, byte quality, short level, string rank, int growth}.
     */
    public static void readRoster(String key) {
        int n = ScriptReader.readByte(key);
        ids = new long[n];
        baseIds = new int[n];
        names = new String[n];
        portraits = new int[n];
        qualities = new int[n];
        levels = new int[n];
        ranks = new String[n];
        growths = new int[n];
        for (int i = 0; i < n; i++) {
            ids[i] = ScriptReader.readLong(key);
            baseIds[i] = ScriptReader.readShort(key);
            names[i] = ScriptReader.readString(key);
            portraits[i] = ScriptReader.readShort(key);
            qualities[i] = ScriptReader.readByte(key);
            levels[i] = ScriptReader.readShort(key);
            ranks[i] = ScriptReader.readString(key);
            growths[i] = ScriptReader.readInt(key);
        }
    }

    /** The ids of group 0, the player's own generals, in roster order; null for other groups. */
    public static long[] generalIds(int group) {
        // The internal array itself is returned, so changes to it change this table; group is
        // ignored by the row getters below.
        return group == 0 ? ids : null;
    }

    public static String nameOf(int group, int row) {
        // A row past the column's end gives a default; a negative row throws.
        return row < names.length ? names[row] : "";
    }

    public static int portraitOf(int group, int row) {
        return row < portraits.length ? portraits[row] : -1;
    }

    /** 0 to 4, the colour step of the general's name. */
    public static int qualityOf(int group, int row) {
        return row < qualities.length ? qualities[row] : 0;
    }

    public static int levelOf(int group, int row) {
        return row < levels.length ? levels[row] : 0;
    }

    public static String rankOf(int group, int row) {
        return row < ranks.length ? ranks[row] : "";
    }

    public static int growthOf(int group, int row) {
        return row < growths.length ? growths[row] : 0;
    }

    /** Field 0, the only one kept: the name of this base id; "" when unknown. */
    public static String lookup(int field, int baseId) {
        // Several generals may share a base id; the name of the first in list order is returned.
        for (int i = 0; i < baseIds.length; i++) {
            if (baseIds[i] == baseId) {
                return names[i];
            }
        }
        return "";
    }
}
