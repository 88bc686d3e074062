/*
 * Frames outgoing requests as a short opcode, an int length and the payload, and exchanges them
 * with the game server over one socket. The first send creates the shared instance and its writer
 * thread, which opens the socket, starts a reader thread and then writes queued packets in order.
 * The reader queues each whole received packet for poll on the frame thread. A failure or close
 * detaches the instance so that both of its threads stop, and a later send opens a fresh
 * connection. A failure also leaves its message for takeError.
 */
package valneRen.net;

import engineBase.debug.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Vector;

import valneRen.AppConfig;

/**
 * The one game connection. The socket is opened by a background thread on the first send; a
 * reader thread queues each whole packet (short opcode, int length, payload) for the frame loop.
 */
public class Connection implements Runnable {
    /**
     * The live instance: every thread checks itself against it through isCurrent, so replacing or
     * clearing it retires the old threads.
     */
    private static Connection current;
    /**
     * Shared across instances, so a reconnect keeps unread packets; only close empties it.
     */
    private static final Vector received = new Vector();
    private static String error;

    private final Vector outgoing = new Vector();
    private volatile Socket socket;

    public static void send(short op, byte[] payload) {
        Log.print("send 0x" + hex(op) + " length " + payload.length);
        // The header takes 6 bytes, 2 for the opcode and 4 for the length; for example, a 3-byte
        // payload makes a 9-byte packet.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(payload.length + 6);
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeShort(op);
            out.writeInt(payload.length);
            out.write(payload);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // The class lock keeps a concurrent close or fail from changing current between the null
        // check and the enqueue.
        synchronized (Connection.class) {
            if (current == null) {
                current = new Connection();
                new Thread(current, "connection").start();
            }
            synchronized (current.outgoing) {
                current.outgoing.addElement(bytes.toByteArray());
                // Wakes the writer if it is waiting on an empty queue.
                current.outgoing.notify();
            }
        }
    }

    /** The next received packet as {Short opcode, byte[] payload}, or null. */
    public static Object[] poll() {
        synchronized (received) {
            return received.isEmpty() ? null : (Object[]) received.remove(0);
        }
    }

    /** The message of the last connection failure, once; null when there was none. */
    public static synchronized String takeError() {
        String message = error;
        error = null;
        return message;
    }

    public static void close() {
        Connection old;
        synchronized (Connection.class) {
            old = current;
            current = null;
            error = null;
        }
        received.removeAllElements();
        if (old != null) {
            old.shutdown();
        }
    }

    public static String hex(short op) {
        return Integer.toHexString(op & 0xFFFF).toUpperCase();
    }

    public void run() {
        try {
            socket = new Socket(AppConfig.serverHost, AppConfig.serverPort);
            // If close or a newer instance took over while the socket was opening, the new socket
            // is closed and nothing starts.
            if (!isCurrent()) {
                socket.close();
                return;
            }
            // The reader starts only once the socket exists, because read takes its stream from
            // the socket.
            new Thread(new Runnable() {
                public void run() {
                    read();
                }
            }, "connection-reader").start();
            OutputStream out = socket.getOutputStream();
            while (isCurrent()) {
                byte[] packet;
                synchronized (outgoing) {
                    // After a wait, continue rechecks isCurrent, so the notify from shutdown ends
                    // the loop.
                    if (outgoing.isEmpty()) {
                        outgoing.wait();
                        continue;
                    }
                    packet = (byte[]) outgoing.remove(0);
                }
                out.write(packet);
                out.flush();
            }
        } catch (Exception e) {
            fail(e);
        }
    }

    private void read() {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            while (true) {
                short op = in.readShort();
                byte[] payload = new byte[in.readInt()];
                in.readFully(payload);
                // The check runs under the queue lock so that a retired instance never adds
                // packets after close has emptied the queue.
                synchronized (received) {
                    if (!isCurrent()) {
                        return;
                    }
                    received.addElement(new Object[]{Short.valueOf(op), payload});
                }
            }
        } catch (IOException e) {
            // The server closing the stream also lands here, since readShort and readFully throw
            // EOFException at end of stream.
            fail(e);
        }
    }

    private boolean isCurrent() {
        synchronized (Connection.class) {
            return current == this;
        }
    }

    /**
     * Only the live instance records an error, so when close shuts a socket, the resulting
     * exceptions stay silent.
     */
    private void fail(Exception e) {
        synchronized (Connection.class) {
            if (current != this) {
                return;
            }
            current = null;
            error = e.toString();
        }
        Log.print("connection failed: " + e);
        shutdown();
    }

    private void shutdown() {
        // The notify lets the writer see that it is no longer current, and closing the socket ends
        // the reader's blocking read with an exception.
        synchronized (outgoing) {
            outgoing.notify();
        }
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            Log.print("close: " + e);
        }
    }
}
