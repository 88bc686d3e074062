/*
 * Checks the payment paths and the exit path of the game against its SDK and server. The first
 * test starts the activity by hand so the channel can be set before start. It then asserts that a
 * UC pay request is signed by the server but credits nothing, that exit goes through SDK event 15
 * without finishing the activity, and that a Yeepay payment opens a browser. The second test
 * recomputes the Yeepay URL's MD5 check value and HMAC-MD5 signature. The third shows that a
 * pending payment and then a completed one are taken in by Clock.tick. The tests write static
 * Recharge and NetworkInfoHelper fields directly, and the third restores the clock state it
 * changes.
 */
package scriptAPI.extAPI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import java.net.URLEncoder;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import main.GameDriver;
import main.MainMIDlet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import valneRen.AppConfig;
import valneRen.Clock;
import valneRen.game.ChannelConfig;
import valneRen.game.GameExit;
import valneRen.game.Recharge;
import valneRen.packet.Request;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaymentTest {
    /**
     * Counts calls of onExit; it is never reset in this class, so the check for exactly 1 depends
     * on a single exit in the run.
     */
    static int exitEvents;

    /** Stands in for the game's receiver at the exit, whose event 15 ends the JVM. */
    static class ExitReceiver extends SDKEventReceiver {
        /**
         * The SDK reaches this private method through the annotation; it only counts, so the event
         * can be observed without the JVM ending.
         */
        @Subscribe(event = 15)
        private void onExit(String msg) {
            exitEvents++;
        }
    }

    @Test
    public void ucPayEndsUnpaidAndExitGoesThroughTheSdk() throws Exception {
        GameDriver g = new GameDriver();
        try {
            // Only create() runs here, so the channel can be set and the channel config reloaded
            // before start(); ChannelSignInTest passes the same steps to launch as a hook.
            g.controller = Robolectric.buildActivity(MainMIDlet.class).create();
            AppConfig.channel = "";
            ChannelConfig.load();
            g.controller.start().postCreate(null).resume().visible();
            // launch() is not used, so the driver's activity field is filled in by hand.
            g.activity = g.controller.get();
            g.toMenu();
            // The role id reported to the SDK is the sign-in account id that ChannelSignInTest
            // also expects.
            assertEquals("10002", UCGameSdk.lastParamsForTest("submitRoleData").get("roleId"));

            // Clearing the log leaves only the GET lines written by the pay request below.
            ShadowLog.clear();
            // Kept to prove that a UC pay request alone adds nothing to the charged amount.
            int charged = Recharge.chargedAmount;
            UcSdkHelper.requestPay("6", "T20261216");
            g.frames(3);
            assertEquals(Clock.STATE_GAME, Clock.getState());
            String signUrl = null;
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("game")) {
                if (item.msg.startsWith("GET ") && item.msg.contains("ucordersign.action")) {
                    // The last matching GET wins, and substring(4) drops the "GET " prefix,
                    // leaving the full URL.
                    signUrl = item.msg.substring(4);
                }
            }
            String notifyUrl = Recharge.rubyUrl + "/asset/charge/ucaccsdk.action";
            // The signed text joins its fields without separators: the amount "6" is formatted as
            // "6.00", callbackInfo carries the order id twice, and notifyUrl is URL-encoded.
            assertTrue(signUrl, signUrl.endsWith("amount=6.00callbackInfo=T20261216T20261216notifyUrl="
                    + URLEncoder.encode(notifyUrl, "UTF-8")));
            SDKParams pay = UCGameSdk.lastParamsForTest("pay");
            // The sign passed to the SDK must equal the server's reply to that same sign path,
            // taken relative to the base URL.
            assertEquals(Request.get(signUrl.substring(AppConfig.baseUrl.length())), pay.get("sign"));
            assertEquals(notifyUrl, pay.get("notifyUrl"));
            assertEquals(8, UCGameSdk.lastEventForTest());
            // -1 is the value pendingState holds once a payment has been taken in, as the third
            // test shows, so nothing is waiting here.
            assertEquals(-1, NetworkInfoHelper.pendingState);
            assertEquals(charged, Recharge.chargedAmount);

            UCGameSdk.defaultSdk().registerSDKEventReceiver(new ExitReceiver());
            // Exit code 1 goes out as an SDK event that the registered receiver counts, instead of
            // finishing the activity.
            GameExit.exit(1);
            g.frames(3);
            assertEquals(1, exitEvents);
            assertEquals(15, UCGameSdk.lastEventForTest());
            assertFalse(g.activity.isFinishing());

            Recharge.order = "Y1";
            Recharge.chargeValue = "1.00";
            YeepayPayment.submitPayment();
            // submitPayment starts an ACTION_VIEW intent whose data is the built pay URL, which
            // opens it in a browser.
            Intent browser = shadowOf(g.activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(YeepayPayment.payUrl, browser.getDataString());
        } finally {
            g.stop();
        }
    }

    @Test
    public void yeepayUrlCarriesTheHmacMd5OfItsValues() throws Exception {
        // Loads the base URL that the callback part of the pay URL is checked against.
        AppConfig.load(RuntimeEnvironment.getApplication());
        Recharge.order = "Y20261216001";
        Recharge.chargeValue = "10.00";
        Recharge.channelPassage = new int[]{2713, 2714};
        Recharge.ChargeList_Sel = 1;
        String url = YeepayPayment.buildPayUrl();
        // The check value is the lowercase hex MD5 of order id, amount and salt joined in that
        // order.
        String checkInfo = hex(MessageDigest.getInstance("MD5").digest(("Y20261216001" + "10.00" + "YOUR_CHARGE_SALT").getBytes("UTF-8")));
        assertTrue(url, url.startsWith(YeepayPayment.yeepayGateway + "p0_Cmd=Buy"));
        assertTrue(url, url.contains("&p8_Url=" + AppConfig.baseUrl + "asset/charge/yeepay.action?checkInfo=" + checkInfo));
        // the emptied merchant key is HMAC's all-zero key
        assertEquals(hmacMd5(new byte[1], YeepayPayment.buildSignString()), url.substring(url.indexOf("&hmac=") + 6));
        // The class's own hmacMd5 takes the text first and the key second, the reverse of the
        // local helper's order.
        assertEquals(hmacMd5("merchant-key".getBytes("UTF-8"), YeepayPayment.buildSignString()),
                YeepayPayment.hmacMd5(YeepayPayment.buildSignString(), "merchant-key"));
    }

    @Test
    public void chargeStateTakesPendingThenCompletedPaymentAndResetsIt() {
        AppConfig.load(RuntimeEnvironment.getApplication());
        // The state is saved because setPendingPayment switches the clock to the charge state; the
        // finally block puts it back even if an assert fails.
        int before = Clock.getState();
        int charged = Recharge.chargedAmount;
        try {
            NetworkInfoHelper.setPendingPayment(6, "T7");
            assertEquals(Clock.STATE_CHARGE, Clock.getState());
            // One tick takes the pending order into Recharge.pendingOrder, returns to the earlier
            // state and clears pendingState.
            Clock.tick();
            assertEquals(before, Clock.getState());
            assertEquals("T7", Recharge.pendingOrder);
            assertEquals(-1, NetworkInfoHelper.pendingState);

            NetworkInfoHelper.setCompletedPayment(6, "T7");
            Clock.tick();
            assertEquals("", Recharge.pendingOrder);
            // A completed payment of 6 adds 60 to the charged amount: 6 × 10.
            assertEquals(charged + 60, Recharge.chargedAmount);
            assertEquals(-1, NetworkInfoHelper.pendingState);
            assertEquals(0, NetworkInfoHelper.pendingAmount);
        } finally {
            Clock.setState(before);
        }
    }

    /**
     * Reference HMAC-MD5 of the UTF-8 text, returned as lowercase hex for comparison with the
     * URL's hmac field.
     */
    private static String hmacMd5(byte[] key, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacMD5");
        mac.init(new SecretKeySpec(key, "HmacMD5"));
        return hex(mac.doFinal(text.getBytes("UTF-8")));
    }

    private static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            // Masking gives 0 to 255, so each byte prints as exactly two digits: the byte -85
            // becomes 171 and prints "ab".
            s.append(String.format("%02x", b & 0xFF));
        }
        return s.toString();
    }
}
