/*
 * Holds static payment flags and per-instance helpers that return fixed order parameters. The
 * charset and sign-type methods return ready-made key="value" fragments, while the partner, order,
 * status and progress methods return empty strings or do nothing.
 */
package scriptAPI.extAPI;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

public class AlipayHelper {
    public static String payResultText;
    public static boolean isPaying = false;
    private static Context appContext;
    private static Context defaultContext = null;
    private ProgressDialog progressDialog = null;
    /**
     * PayResultHandler's constructor calls the no-argument Handler constructor, so an AlipayHelper
     * must be built on a thread that has a Looper.
     */
    private final Handler resultHandler = new PayResultHandler(this);

    public static void resetPayState() {}

    public static void clearPayState() {}

    String getPartnerId() {
        return "";
    }

    String getCharsetParam() {
        return "charset=\"utf-8\"";
    }

    String getSignTypeParam() {
        return "sign_type=\"RSA\"";
    }

    String buildSignedOrder(String outTradeNo, String notifyUrl) {
        return "";
    }

    void showProgress() {}

    String getStatusText(int statusCode) {
        return "";
    }
}
