/*
 * Stores the army presets as a jagged array of general ids, which read replaces whole, count by
 * count, in stream order.
 */
package valneRen.data;

import scriptAPI.core.ScriptReader;

/** The player's saved army presets, each a list of general ids (its leader first). */
public class PresetData {
    private static long[][] presets = new long[0][];

    /** byte n, then n x {byte size, size x long general id}. */
    public static void read(String key) {
        presets = new long[ScriptReader.readByte(key)][];
        for (int i = 0; i < presets.length; i++) {
            presets[i] = new long[ScriptReader.readByte(key)];
            for (int j = 0; j < presets[i].length; j++) {
                presets[i][j] = ScriptReader.readLong(key);
            }
        }
    }

    /** The generals of preset i; empty when there is no such preset. */
    public static long[] get(int i) {
        // Example: with two presets, get(2) or get(-1) returns a new empty array, so callers need
        // no bounds check.
        return i >= 0 && i < presets.length ? presets[i] : new long[0];
    }
}
