/*
 * Fetches a URL's body with an HTTP GET on a daemon thread and hands the bytes to the calling
 * thread. start records the URL, clears the previous answer and marks the loader busy before it
 * spawns the thread. run then sets response and clears busy in one locked block, so a caller that
 * polls isBusy and reads false already sees the bytes. A failed fetch leaves response null.
 * PersistentResChannel also uses the static open and read directly.
 */
package engineBase.io;

import engineBase.debug.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL at a time on a background thread. start begins a download, isBusy tells
 * whether it still runs, getResponse is non-null after a successful one and takeData hands its
 * bytes out once.
 */
public class HttpLoader implements Runnable {

    /**
     * Milliseconds allowed to connect; a slower connect throws IOException, which run logs.
     */
    private static final int CONNECT_TIMEOUT = 10000;

    private static final int READ_TIMEOUT = 20000;

    private String url;

    private boolean busy;

    private byte[] response;

    /**
     * Returns false when a download is still running.
     */
    public synchronized boolean start(String url) {
        if (busy) {
            return false;
        }
        this.url = url;
        // Cleared first, so a caller cannot take the previous download's bytes as this one's.
        response = null;
        busy = true;
        Thread thread = new Thread(this, "HttpLoader");
        thread.setDaemon(true);
        thread.start();
        return true;
    }

    public synchronized boolean isBusy() {
        return busy;
    }

    public synchronized Object getResponse() {
        return response;
    }

    public synchronized byte[] takeData() {
        byte[] data = response;
        // Clearing response makes a second takeData return null until another download succeeds.
        response = null;
        return data;
    }

    public void run() {
        byte[] data = null;
        try {
            data = read(open(url));
        } catch (IOException e) {
            Log.print("HTTP GET " + url + " failed: " + e.getMessage());
        }
        synchronized (this) {
            response = data;
            busy = false;
        }
    }

    /**
     * Opens a GET connection to url.
     */
    public static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setRequestMethod("GET");
        return conn;
    }

    /**
     * Reads the whole body of a 200 answer; any other status throws IOException, and so does a
     * failed read, after closing the connection. The body is read to its end, which hands the
     * connection back for the next request; the stream is left unclosed, so that a later
     * disconnect() on conn still closes the connection.
     */
    public static byte[] read(HttpURLConnection conn) throws IOException {
        try {
            int code = conn.getResponseCode();
            // Any status other than 200, such as 404, goes to the catch below, which disconnects
            // before rethrowing.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            conn.disconnect();
            throw e;
        }
    }
}
