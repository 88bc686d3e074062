// Stand-in for the UC (九游) game SDK's entry point. No UI and no network: each call answers
// through the registered receiver's @Subscribe methods, posted on the main looper after the call
// returns. init -> event 1; login -> event 4 with a token "uc-<n>"; pay -> event 8 (pay screen
// closed) with no order, unless setPayResultForTest(true) was called: then event 7 with the order
// first and event 8 with it; exit -> event 15; submitRoleData answers nothing. It keeps the
// parameters of its last pay and role data and the number of the last event it delivered, for tests.
package cn.uc.gamesdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class UCGameSdk {
    public static final String TOKEN_PREFIX = "uc-";
    private static final UCGameSdk sdk = new UCGameSdk();
    private static int tokens;
    private static int orders;
    private static boolean paySucceeds;
    private static final Map<String, SDKParams> lastParams = new HashMap<String, SDKParams>();
    private static int lastEvent;

    private SDKEventReceiver receiver;
    private boolean initialised;

    public static UCGameSdk defaultSdk() {
        return sdk;
    }

    public static void setPayResultForTest(boolean succeeds) {
        paySucceeds = succeeds;
    }

    /** The parameters of the last "pay" or "submitRoleData" call, or null. */
    public static SDKParams lastParamsForTest(String call) {
        return lastParams.get(call);
    }

    /** The number of the last event delivered to a receiver (0 none). */
    public static int lastEventForTest() {
        return lastEvent;
    }

    /**
     * params is ignored in this stub; the UC SDK reads the game's parameters from it.
     */
    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        if (activity == null) {
            throw new AliLackActivityException();
        }
        initialised = true;
        post(1, null);
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        this.receiver = receiver;
    }

    public void login(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        post(4, TOKEN_PREFIX + (++tokens));
    }

    public void pay(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        lastParams.put("pay", params);
        OrderInfo order = null;
        if (paySucceeds) {
            order = new OrderInfo("uc-order-" + (++orders), Float.parseFloat(String.valueOf(params.get("amount"))));
            post(7, order);
        }
        post(8, order);
    }

    public void exit(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        post(15, null);
    }

    public void submitRoleData(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        lastParams.put("submitRoleData", params);
    }

    private void check(Activity activity) throws AliLackActivityException, AliNotInitException {
        if (activity == null) {
            throw new AliLackActivityException();
        }
        if (!initialised) {
            throw new AliNotInitException();
        }
    }

    private void post(final int event, final Object value) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                deliver(event, value);
            }
        });
    }

    private void deliver(int event, Object value) {
        if (receiver == null) {
            return;
        }
        lastEvent = event;
        for (Class<?> type = receiver.getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                Subscribe subscribe = method.getAnnotation(Subscribe.class);
                if (subscribe == null || subscribe.event() != event) {
                    continue;
                }
                method.setAccessible(true);
                try {
                    method.invoke(receiver, method.getParameterTypes().length == 0 ? new Object[0] : new Object[]{value});
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
