// Stand-in for the item shop (buying items and using speed-up items), a part of the game this
// program does not hold. Opening it logs what was asked for; the next tick reports it closed
// without a purchase, so its callers go on as after a cancel. It draws nothing.
package valneRen.game;

import engineBase.debug.Log;

public class ItemShop {
    /** Where the shop's caller resumes. */
    public static int returnState;

    public static void openItemUse(int mode, int source) {
        Log.print("item use mode " + mode + " for army " + Expedition.armyId + " (" + source + ")");
    }

    public static void openBuy(short[] itemIds, int source) {
        Log.print("item shop for item " + (itemIds.length > 0 ? itemIds[0] : -1) + " (" + source + ")");
    }

    /** 0: closed, nothing bought. */
    public static int tickItemUse() {
        return 0;
    }

    public static void drawItemUse() {
    }
}
