/*
 * Holds the charge server address and the order being charged. takePayment folds the payment state
 * reported by NetworkInfoHelper into pendingOrder and chargedAmount each time it runs.
 */
package valneRen.game;

import engineBase.debug.Log;
import scriptAPI.extAPI.NetworkInfoHelper;
import valneRen.AppConfig;

/** The charge server and the order being charged. */
public class Recharge {
    /** The charge server: the HTTP side of the settings, without its closing slash. */
    public static String rubyUrl = AppConfig.baseUrl.endsWith("/")
            ? AppConfig.baseUrl.substring(0, AppConfig.baseUrl.length() - 1) : AppConfig.baseUrl;
    /** The merchant order id of the charge. */
    public static String order = "";
    /** The amount of the charge as text, e.g. "10.00". */
    public static String chargeValue = "";
    /** The charge list's channel ids (2713, 2714, 2715 name the web pay's channels); the chosen one is at ChargeList_Sel. */
    public static int[] channelPassage = new int[1];
    public static int ChargeList_Sel;
    /** The order the charge server has yet to confirm ("" none). */
    public static String pendingOrder = "";
    /** What the completed payments brought, in game units. */
    public static int chargedAmount;

    /** Clock.STATE_CHARGE: takes the pending or completed payment NetworkInfoHelper holds, then resets it. */
    public static void takePayment() {
        if (NetworkInfoHelper.pendingState == NetworkInfoHelper.STATE_PENDING) {
            // A pending payment only records its order id; nothing is added to the total yet.
            pendingOrder = NetworkInfoHelper.pendingOrderId;
        } else if (NetworkInfoHelper.pendingState == NetworkInfoHelper.STATE_DONE) {
            // pendingOrder is cleared only when the finished payment is that same order; a
            // different finished order leaves it pending.
            if (NetworkInfoHelper.pendingOrderId.equals(pendingOrder)) {
                pendingOrder = "";
            }
            // Any finished payment adds its amount, whether or not it matched the pending order.
            chargedAmount += NetworkInfoHelper.pendingAmount;
        }
        Log.print("charge state " + NetworkInfoHelper.pendingState + " order " + NetworkInfoHelper.pendingOrderId
                + " amount " + NetworkInfoHelper.pendingAmount);
        // The state is reset after it is read, so each reported payment is taken once.
        NetworkInfoHelper.resetPendingState();
    }
}
