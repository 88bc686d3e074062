// Stand-in for Tencent XG push's registration calls. Nothing is pushed; an account binding
// reports success to its callback.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {
    /**
     * Empty here; XG push registers the device.
     */
    public static void registerPush(Context context) {
    }

    public static void appendAccount(Context context, String account, XGIOperateCallback callback) {
        callback.onSuccess(account, 0);
    }

    public static void setTag(Context context, String tag) {
    }
}
