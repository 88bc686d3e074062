/*
 * Runs each HTTP GET on its own thread and queues the id together with the body, an empty string
 * when the request failed. dispatch later runs on the frame thread and hands bodies for ids 35, 36
 * and 38 to AgreementPage, while other ids are only logged. Vector's synchronized methods let the
 * worker threads add while dispatch removes.
 */
package valneRen.packet;

import engineBase.debug.Log;
import engineBase.io.HttpLoader;

import java.io.IOException;
import java.util.Vector;

import valneRen.AppConfig;
import valneRen.game.AgreementPage;

/**
 * HTTP GET requests against the web base URL. The body of a request sent with an id is handed to
 * that id's handler in a later frame.
 */
public class Request {
    private static final Vector done = new Vector();

    public static void send(final int id, final String path) {
        new Thread(new Runnable() {
            public void run() {
                String body = get(path);
                done.addElement(new Object[]{Integer.valueOf(id), body == null ? "" : body});
            }
        }, "request-" + id).start();
    }

    /** Blocking GET of base URL + path; the body, or null when the request fails. */
    public static String get(String path) {
        // A leading slash is dropped before joining, so "/a" and "a" give the same URL.
        String url = AppConfig.baseUrl + (path.startsWith("/") ? path.substring(1) : path);
        Log.print("GET " + url);
        try {
            return new String(HttpLoader.read(HttpLoader.open(url)), "UTF-8");
        } catch (IOException e) {
            Log.print("GET " + url + ": " + e);
            return null;
        }
    }

    public static void dispatch() {
        while (!done.isEmpty()) {
            Object[] reply = (Object[]) done.remove(0);
            int id = ((Integer) reply[0]).intValue();
            String body = (String) reply[1];
            switch (id) {
                // These three ids share one handler, which receives the id so it can tell them
                // apart.
                case 35:
                case 36:
                case 38:
                    AgreementPage.parseConfig(id, body);
                    break;
                default:
                    Log.print("no handler for request " + id);
                    break;
            }
        }
    }
}
