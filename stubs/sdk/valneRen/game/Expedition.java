// Stand-in for the expedition screen (choosing troops and generals and sending an army to a
// target), a part of the game this program does not hold. It keeps what the treasure hunt hands
// it, counts every troop handed over as chosen, takes its generals from the preset it is given,
// logs the send and ends each step at once; it draws nothing and sends nothing.
package valneRen.game;

import engineBase.debug.Log;

public class Expedition {
    public static boolean autoFill = true;
    /** Index of the chosen general in the selection; -1 = none. */
    public static int selectedGeneral = -1;
    /** The army the next speed-up acts on. */
    public static long armyId;

    private static int mode;
    private static int[] troopCounts = new int[0];
    private static long[] generals = new long[0];

    public static void setMode(int value, int arg) {
        mode = value;
        selectedGeneral = -1;
        generals = new long[0];
    }

    public static void setTroops(short[] troopTypeIds, int[] counts) {
        troopCounts = counts;
    }

    public static int tickSelect() {
        return -1;
    }

    public static void drawSelect() {
    }

    public static int getSelectedCount() {
        int count = 0;
        for (int i = 0; i < troopCounts.length; i++) {
            count += troopCounts[i];
        }
        return count;
    }

    public static void selectGeneral(long[] preset) {
        generals = preset;
        selectedGeneral = preset.length > 0 ? 0 : -1;
    }

    public static long[] getSelection() {
        return generals;
    }

    public static void start(long[] selection, int sendMode, long targetId, String targetName) {
        Log.print("expedition mode " + sendMode + " to " + targetId + " " + targetName
                + " with " + (selection == null ? 0 : selection.length) + " generals (setup mode " + mode + ")");
    }

    /** 0: the send is over, back to the step before. */
    public static int tick() {
        return 0;
    }

    public static void draw() {
    }
}
