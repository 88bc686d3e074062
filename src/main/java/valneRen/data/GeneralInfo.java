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
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == generalId) {
                return baseIds[i];
            }
        }
        return -1;
    }

    /** Field 0, the only one kept: the name of this base id; "" when unknown. */
    public static String lookup(int field, int baseId) {
        for (int i = 0; i < baseIds.length; i++) {
            if (baseIds[i] == baseId) {
                return names[i];
            }
        }
        return "";
    }
}
