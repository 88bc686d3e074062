// Stand-in for the battle screen, a part of the game this program does not hold. It keeps the
// battle it is opened on and logs it; it shows nothing.
package valneRen.game;

import engineBase.debug.Log;

public class BattleView {
    private static long battleId;

    public static void setBattle(long armyOrAlertId, int kind) {
        battleId = armyOrAlertId;
    }

    public static void open(int mode) {
        Log.print("battle view " + battleId + " mode " + mode);
    }
}
