/*
 * Holds the army tables as parallel static arrays, one set per table, which read replaces in full
 * whenever a reply carries the block. read parses GeneralInfo and PresetData first, then state
 * names, marches, alerts and garrisons, in stream order. It then builds entries, one row per army
 * across all three tables. Getters take a row index that is valid only for the latest read, so
 * callers holding an id look the row up again through the indexOf methods.
 */
package valneRen.data;

import scriptAPI.core.ArrayUtil;
import scriptAPI.core.ScriptReader;
import valneRen.Clock;

/**
 * The player's armies in three tables: marches under way, incoming alerts (enemy armies heading
 * for the player) and garrisons, as the army block of a reply lists them.
 */
public class ArmyData {
    /**
     * Row types stored in entries; ArmyDetail uses the same values 1, 2 and 3.
     */
    private static final int ENTRY_MARCH = 1;
    private static final int ENTRY_ALERT = 2;
    private static final int ENTRY_GARRISON = 3;

    private static short[][] entries;
    private static String[] stateNames = new String[0];

    /**
     * The id arrays start empty so the indexOf lookups work before any read; the other per-row
     * arrays stay null until then.
     */
    private static long[] marchIds = new long[0];
    private static byte[] marchTypes;
    private static byte[] marchKinds;
    private static long[] marchTargets;
    private static byte[] marchStates;
    private static long[] marchEnds;
    private static byte[] marchFlags;
    private static long[][] marchGenerals;

    private static long[] alertIds = new long[0];
    private static byte[] alertTypes;
    private static long[] alertTargets;
    private static String[] alertNames;
    private static long[] alertArrivals;

    private static long[] garrisonIds = new long[0];
    private static byte[] garrisonTypes;
    private static long[] garrisonTargets;
    private static long[] garrisonStarts;
    private static byte[] garrisonStates;
    private static long[][] garrisonGenerals;

    /**
     * Reads the army block: the generals (GeneralInfo), the presets (PresetData), byte n state
     * names; short n marches {long id, byte type, byte kind, long target, byte state, long end
     * (server ms), byte flag, generals}; short n alerts {long id, byte type, long target, string
     * name, long arrival (server ms)}; short n garrisons {long id, byte type, long target, long
     * start (server ms), byte state, generals}. Generals are byte n, n x long general id.
     */
    public static void read(String key) {
        // These sub-blocks come first in the stream, so these calls must keep this order.
        GeneralInfo.read(key);
        PresetData.read(key);
        stateNames = new String[ScriptReader.readByte(key)];
        for (int i = 0; i < stateNames.length; i++) {
            stateNames[i] = ScriptReader.readString(key);
        }

        // Each table's arrays are allocated anew, so row indices from an earlier read no longer
        // apply.
        int n = ScriptReader.readShort(key);
        marchIds = new long[n];
        marchTypes = new byte[n];
        marchKinds = new byte[n];
        marchTargets = new long[n];
        marchStates = new byte[n];
        marchEnds = new long[n];
        marchFlags = new byte[n];
        marchGenerals = new long[n][];
        for (int i = 0; i < n; i++) {
            marchIds[i] = ScriptReader.readLong(key);
            marchTypes[i] = ScriptReader.readByte(key);
            marchKinds[i] = ScriptReader.readByte(key);
            marchTargets[i] = ScriptReader.readLong(key);
            marchStates[i] = ScriptReader.readByte(key);
            marchEnds[i] = ScriptReader.readLong(key);
            marchFlags[i] = ScriptReader.readByte(key);
            marchGenerals[i] = readGenerals(key);
        }

        n = ScriptReader.readShort(key);
        alertIds = new long[n];
        alertTypes = new byte[n];
        alertTargets = new long[n];
        alertNames = new String[n];
        alertArrivals = new long[n];
        for (int i = 0; i < n; i++) {
            alertIds[i] = ScriptReader.readLong(key);
            alertTypes[i] = ScriptReader.readByte(key);
            alertTargets[i] = ScriptReader.readLong(key);
            alertNames[i] = ScriptReader.readString(key);
            alertArrivals[i] = ScriptReader.readLong(key);
        }

        n = ScriptReader.readShort(key);
        garrisonIds = new long[n];
        garrisonTypes = new byte[n];
        garrisonTargets = new long[n];
        garrisonStarts = new long[n];
        garrisonStates = new byte[n];
        garrisonGenerals = new long[n][];
        for (int i = 0; i < n; i++) {
            garrisonIds[i] = ScriptReader.readLong(key);
            garrisonTypes[i] = ScriptReader.readByte(key);
            garrisonTargets[i] = ScriptReader.readLong(key);
            garrisonStarts[i] = ScriptReader.readLong(key);
            garrisonStates[i] = ScriptReader.readByte(key);
            garrisonGenerals[i] = readGenerals(key);
        }

        // Example: two marches, one alert and no garrisons give the entries {1,0}, {1,1} and
        // {2,0}, with marches first, then alerts, then garrisons.
        entries = new short[marchIds.length + alertIds.length + garrisonIds.length][];
        int pos = 0;
        for (int i = 0; i < marchIds.length; i++) {
            entries[pos++] = new short[]{ENTRY_MARCH, (short) i};
        }
        for (int i = 0; i < alertIds.length; i++) {
            entries[pos++] = new short[]{ENTRY_ALERT, (short) i};
        }
        for (int i = 0; i < garrisonIds.length; i++) {
            entries[pos++] = new short[]{ENTRY_GARRISON, (short) i};
        }
    }

    private static long[] readGenerals(String key) {
        // A general list is a byte count followed by that many long ids; marches and garrisons
        // share this layout.
        long[] generals = new long[ScriptReader.readByte(key)];
        for (int i = 0; i < generals.length; i++) {
            generals[i] = ScriptReader.readLong(key);
        }
        return generals;
    }

    /** Rows {type, index}: type 1 march, 2 alert, 3 garrison; null before any army block. */
    public static short[][] getEntries() {
        return entries;
    }

    public static long[] getMarchIds() {
        return marchIds;
    }

    /**
     * The index getters throw for a row outside the latest read, and before any read, because
     * their arrays are still null.
     */
    public static int getMarchType(int i) {
        return marchTypes[i];
    }

    public static byte getMarchKind(int i) {
        return marchKinds[i];
    }

    public static long getMarchTargetId(int i) {
        return marchTargets[i];
    }

    public static int getMarchState(int i) {
        return marchStates[i];
    }

    public static String getMarchStateName(int state) {
        // A state outside the names read gives "" rather than an exception.
        return state >= 0 && state < stateNames.length ? stateNames[state] : "";
    }

    /** Milliseconds until the march arrives, never below 0. */
    public static long getMarchRemainTime(int i) {
        // Example: an end of 10,000 with now at 12,000 gives 0, not -2,000; the end is compared in
        // server time through Clock.now.
        return Math.max(0L, marchEnds[i] - Clock.now());
    }

    public static long[] getMarchGenerals(int i) {
        return marchGenerals[i];
    }

    public static int getMarchFlag(int i) {
        return marchFlags[i];
    }

    /**
     * Searches the ids of the latest read; ArmyDetail treats a negative result as the march being
     * gone.
     */
    public static int indexOfMarch(long id) {
        return ArrayUtil.indexOf(id, marchIds);
    }

    public static int getAlertType(int i) {
        return alertTypes[i];
    }

    public static long getAlertTargetId(int i) {
        return alertTargets[i];
    }

    public static long getAlertId(int i) {
        return alertIds[i];
    }

    public static String getAlertName(int i) {
        return alertNames[i];
    }

    /** Milliseconds until the enemy arrives; 0 or less once it has. */
    public static long getAlertRemainTime(int i) {
        // Not clamped, unlike the march time: an arrival that has passed gives a negative value,
        // which ArmyDetail checks for.
        return alertArrivals[i] - Clock.now();
    }

    public static int indexOfAlert(long id) {
        return ArrayUtil.indexOf(id, alertIds);
    }

    public static int getGarrisonType(int i) {
        return garrisonTypes[i];
    }

    public static long getGarrisonTargetId(int i) {
        return garrisonTargets[i];
    }

    public static long getGarrisonId(int i) {
        return garrisonIds[i];
    }

    public static long[] getGarrisonGenerals(int i) {
        return garrisonGenerals[i];
    }

    public static long getGarrisonStartTime(int i) {
        return garrisonStarts[i];
    }

    public static int getGarrisonState(int i) {
        return garrisonStates[i];
    }

    public static int indexOfGarrison(long id) {
        return ArrayUtil.indexOf(id, garrisonIds);
    }
}
