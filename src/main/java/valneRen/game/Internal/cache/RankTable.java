/*
 * Loads rank rows from a ScriptReader stream into parallel arrays, one index per row, each row
 * holding a tier byte, four short values and a label. maxTier tracks the highest tier seen.
 */
package valneRen.game.Internal.cache;

import scriptAPI.core.ScriptReader;

public class RankTable {
    public static byte[] tiers;
    public static int[] bases;
    public static int[] caps;
    public static int[] steps;
    public static int[] bonuses;
    public static String[] labels;
    public static int maxTier;
    public static final short[] primaryIds = {12403, 12404, 12405, 12406, 12407};
    public static final short[] secondaryIds = {12408, 12409, 12410, 12411, 12412};

    public static void load(String input) {
        byte count = ScriptReader.readByte(input);
        tiers = new byte[count];
        bases = new int[count];
        caps = new int[count];
        steps = new int[count];
        bonuses = new int[count];
        labels = new String[count];

        for (int i = 0; i < count; ++i) {
            byte tier = ScriptReader.readByte(input);
            tiers[i] = tier;
            bases[i] = ScriptReader.readShort(input);
            caps[i] = ScriptReader.readShort(input);
            steps[i] = ScriptReader.readShort(input);
            bonuses[i] = ScriptReader.readShort(input);
            labels[i] = ScriptReader.readString(input);
            // maxTier is only raised, never reset, so it keeps the largest tier from any earlier
            // load and never drops below 0. Tiers 1, 4, 2 read after a fresh start leave it at 4.
            if (maxTier < tier) {
                maxTier = tier;
            }
        }
    }
}
