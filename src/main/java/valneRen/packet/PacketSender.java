package valneRen.packet;

import engineBase.debug.Log;
import scriptAPI.core.ScriptReader;
import valneRen.game.EntryFlow;
import valneRen.net.Connection;

/**
 * Sends requests through the game connection and hands each received reply to its handler, once
 * per frame.
 */
public class PacketSender {
    private static final String REPLY = "reply";

    public static void send(short op, byte[] payload) {
        Connection.send(op, payload);
    }

    public static void dispatch() {
        Object[] packet;
        while ((packet = Connection.poll()) != null) {
            short op = ((Short) packet[0]).shortValue();
            byte[] payload = (byte[]) packet[1];
            Log.print("receive 0x" + Connection.hex(op) + " length " + payload.length);
            ScriptReader.load(REPLY, payload);
            handle(op, REPLY);
            ScriptReader.release(REPLY);
        }
        String error = Connection.takeError();
        if (error != null) {
            EntryFlow.fail(error);
        }
    }

    private static void handle(short op, String key) {
        switch (op) {
            case PacketBuilder.OP_8000:
                EntryFlow.loginReply(key);
                break;
            default:
                Log.print("no handler for 0x" + Connection.hex(op));
                break;
        }
    }
}
