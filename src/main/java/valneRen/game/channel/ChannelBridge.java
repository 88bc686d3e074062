/*
 * Brings the channel SDK's results back into the game. A successful SDK login continues in
 * EntryFlow with the SDK's token. requestSign fetches a body over the network on a worker thread
 * while the caller waits.
 */
package valneRen.game.channel;

import scriptAPI.extAPI.UcSdkHelper;
import valneRen.game.EntryFlow;
import valneRen.packet.Request;

/**
 * What the channel SDK hands back to the game: its sign-in and the order sign for its pay.
 */
public class ChannelBridge {
    public static boolean loginDone;

    public static void onLoginSuccess() {
        EntryFlow.login(EntryFlow.LOGIN_TOKEN, UcSdkHelper.getLoginToken());
    }

    /** Blocking GET of the path against the web base URL, off the calling thread; the body or null. */
    public static String requestSign(final String path) {
        // A one-slot array lets the worker thread hand back its result; join makes the write
        // visible to the caller.
        final String[] body = new String[1];
        Thread thread = new Thread(new Runnable() {
            public void run() {
                body[0] = Request.get(path);
            }
        }, "sign");
        thread.start();
        try {
            // The caller blocks until the GET ends. If interrupted, the interrupt flag is restored
            // and body[0] may still be null.
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return body[0];
    }
}
