/*
 * Fetches resource files and keyed data over HTTP on one daemon worker, started on first use, and
 * caches the bytes in memory. request queues a key with its URL under the channel's lock. run
 * takes keys in order and fetches each one outside the lock. It then stores the bytes (and, for
 * Integer keys, the parsed Res) or a failure time, and wakes blocked requesters. A failed key is
 * retried only after ResManager.REQFILE_TIME_DELAY. disconnect and close both end the last
 * connection; after close every request is ignored and the worker exits.
 */
package engineBase.res;

import engineBase.debug.Log;
import engineBase.io.HttpLoader;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Resource channel over HTTP. Resource file id is fetched from baseUrl + "data/" + id + ".dat",
 * data from domain + path. One worker thread fetches the queued requests in turn, keeping its
 * connection open between them; disconnect closes it while nothing is being fetched, and the next
 * request opens a new one.
 * Results are kept under their key: an Integer for a resource id, a String for a data key.
 */
public class PersistentResChannel extends ResChannel implements Runnable {

    /**
     * Prefix for resource URLs; requestRes appends ResManager.commPath, the id and .dat.
     */
    private String baseUrl;

    // keys waiting or being fetched, in request order
    private Vector queue = new Vector();

    // <key, url> of every key waiting or being fetched
    private Hashtable inFlight = new Hashtable();

    // <key, byte[]> fetched bytes
    private Hashtable results = new Hashtable();

    // <Integer, Res> parsed resource files
    private Hashtable parsed = new Hashtable();

    // <key, Long> time of the last failed fetch; the key is not fetched again before
    // ResManager.REQFILE_TIME_DELAY has passed
    private Hashtable failTimes = new Hashtable();

    /**
     * Started by the first queued request and then reused; it exits only after close.
     */
    private Thread worker;

    /**
     * Connection of the last successful fetch, kept so that disconnect or close can end it.
     */
    private HttpURLConnection lastConn;

    /**
     * Once true it stays true: requests return at once and the worker stops.
     */
    private boolean closed;

    public PersistentResChannel(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void requestRes(int id, boolean blocking) {
        // For id 12 the key is the Integer 12, while data keys are Strings, so a data key "12"
        // never collides with resource 12.
        request(Integer.valueOf(id), baseUrl + ResManager.commPath + id + ".dat", blocking);
    }

    public synchronized byte[] getRawData(int id) {
        return (byte[]) results.get(Integer.valueOf(id));
    }

    public synchronized Res getRes(int id) {
        return (Res) parsed.get(Integer.valueOf(id));
    }

    public synchronized void removeRes(int id) {
        // Only the caches are cleared; if a fetch of id is still in flight, its result is stored
        // again when it ends.
        Integer key = Integer.valueOf(id);
        results.remove(key);
        parsed.remove(key);
    }

    public void requestData(String domain, String path, String key, boolean blocking) {
        request(key, domain + path, blocking);
    }

    public synchronized byte[] getData(String key) {
        return (byte[]) results.get(key);
    }

    public synchronized void removeData(String key) {
        results.remove(key);
    }

    /**
     * Queues key unless it is fetched, waiting or being fetched, or failed less than
     * REQFILE_TIME_DELAY ago. With blocking, waits until the key is no longer in flight (at most
     * REQFILE_TIME_DELAY).
     */
    private synchronized void request(Object key, String url, boolean blocking) {
        // A fetched key is never fetched again until removeRes or removeData drops it.
        if (closed || results.containsKey(key)) {
            return;
        }
        // A key that is already waiting is not queued twice, but a blocking caller still waits for
        // it below.
        if (!inFlight.containsKey(key)) {
            Long failed = (Long) failTimes.get(key);
            if (failed != null
                    && System.currentTimeMillis() - failed.longValue() < ResManager.REQFILE_TIME_DELAY) {
                return;
            }
            // The delay has passed, so the old failure is forgotten and the key is tried again.
            failTimes.remove(key);
            inFlight.put(key, url);
            queue.addElement(key);
            if (worker == null) {
                worker = new Thread(this, "PersistentResChannel");
                worker.setDaemon(true);
                worker.start();
            }
            // Wakes the worker if it is waiting on an empty queue.
            notifyAll();
        }
        if (blocking) {
            // With a delay of 5000 ms the caller waits at most five seconds, even if the fetch
            // goes on; the result then arrives later.
            long end = System.currentTimeMillis() + ResManager.REQFILE_TIME_DELAY;
            long left;
            while (!closed && inFlight.containsKey(key)
                    && (left = end - System.currentTimeMillis()) > 0) {
                try {
                    // wait releases the lock, so the worker can store the result; its notifyAll
                    // wakes this caller to check again.
                    wait(left);
                } catch (InterruptedException e) {
                    // On interrupt the caller returns without the result; the fetch itself goes
                    // on.
                    return;
                }
            }
        }
    }

    public void run() {
        while (true) {
            Object key;
            String url;
            synchronized (this) {
                // Interrupts are ignored here: only a new key or close ends this wait.
                while (!closed && queue.isEmpty()) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                    }
                }
                if (closed) {
                    return;
                }
                // Key and URL are taken under the lock, and the fetch below runs without it, so
                // requests and getters never block on the network.
                key = queue.elementAt(0);
                queue.removeElementAt(0);
                url = (String) inFlight.get(key);
            }
            byte[] bytes = null;
            Res res = null;
            HttpURLConnection conn = null;
            try {
                conn = HttpLoader.open(url);
                bytes = HttpLoader.read(conn);
                if (key instanceof Integer) {
                    // Only resource ids are parsed. A parse error lands in the catch like a
                    // network error, so its bytes are dropped and the key is marked failed.
                    res = Res.getRes(new DataInputStream(new ByteArrayInputStream(bytes)));
                }
            } catch (IOException e) {
                Log.print("fetch failed: " + url + " (" + e.getMessage() + ")");
                // Dropping conn keeps a failed fetch from replacing lastConn.
                conn = null;
                bytes = null;
            }
            synchronized (this) {
                // Removing the key, together with the notifyAll below, ends the wait of blocking
                // requesters.
                inFlight.remove(key);
                if (closed) {
                    return;
                }
                if (conn != null) {
                    lastConn = conn;
                }
                if (bytes != null) {
                    results.put(key, bytes);
                    if (res != null) {
                        parsed.put(key, res);
                    }
                } else {
                    // Records when the fetch failed; request refuses this key until
                    // REQFILE_TIME_DELAY has passed.
                    failTimes.put(key, Long.valueOf(System.currentTimeMillis()));
                }
                notifyAll();
            }
        }
    }

    /**
     * Closes the open connection if nothing is being fetched.
     */
    public synchronized void disconnect() {
        // A key stays in inFlight while it is being fetched, so an empty table means no fetch is
        // running.
        if (lastConn != null && inFlight.isEmpty()) {
            lastConn.disconnect();
            lastConn = null;
        }
    }

    public synchronized void close() {
        // Set before the caches are cleared, so a worker that finishes a fetch afterwards discards
        // its result and exits.
        closed = true;
        queue.removeAllElements();
        inFlight.clear();
        results.clear();
        parsed.clear();
        if (lastConn != null) {
            lastConn.disconnect();
            lastConn = null;
        }
        // Wakes the worker and every blocked requester; all of them see closed and return.
        notifyAll();
    }
}
