/*
 * Sends the two requests of one feature, an info query and a refresh, and parses their replies
 * into static fields that other code polls. Both requests follow the same pattern: sending stamps
 * the sent time and zeroes the reply time, and handling the reply does the reverse, so a nonzero
 * sent time marks a request still awaiting its answer. Each reply is read field by field, starting
 * with a status byte and a message. Only a status of exactly zero goes on to load StockTable.
 */
package valneRen.game.Internal.protocol;

import scriptAPI.core.HitTester;

import scriptAPI.core.ScriptReader;
import valneRen.data.DataUtil;
import valneRen.game.Internal.cache.StockTable;
import valneRen.packet.PacketBuilder;
import valneRen.packet.PacketSender;

public class BingbuRequest {
    public static long infoSentTime;
    public static long infoReplyTime;
    public static int infoCode;
    public static String infoMessage;

    public static long refreshSentTime;
    public static long refreshReplyTime;
    public static int refreshCode;
    public static String refreshMessage;

    public static void sendInfoRequest() {
        infoSentTime = HitTester.currentTime();
        infoReplyTime = 0L;
        ScriptReader.create("REQ_BINGBU_INFO");
        byte[] packet = ScriptReader.toBytes("REQ_BINGBU_INFO");
        ScriptReader.release("REQ_BINGBU_INFO");
        PacketSender.send(PacketBuilder.OP_6350, packet);
    }

    public static void handleInfoResponse(String response) {
        infoSentTime = 0L;
        infoReplyTime = HitTester.currentTime();
        infoCode = ScriptReader.readByte(response);
        infoMessage = ScriptReader.readString(response);
        if (infoCode == 0) StockTable.load(response);
    }

    /**
     * kind and plot are cast to byte, keeping only their low 8 bits, so 300 is sent as 44. The
     * wire order is kind, plot, then the short stockId.
     */
    public static void sendRefreshRequest(short stockId, int kind, int plot) {
        refreshSentTime = HitTester.currentTime();
        refreshReplyTime = 0L;
        ScriptReader.create("REQ_BINGBU_REFRESH");
        ScriptReader.writeByte("REQ_BINGBU_REFRESH", (byte) kind);
        ScriptReader.writeByte("REQ_BINGBU_REFRESH", (byte) plot);
        ScriptReader.writeShort("REQ_BINGBU_REFRESH", stockId);
        byte[] packet = ScriptReader.toBytes("REQ_BINGBU_REFRESH");
        ScriptReader.release("REQ_BINGBU_REFRESH");
        PacketSender.send(PacketBuilder.OP_6351, packet);
    }

    public static void handleRefreshResponse(String response) {
        refreshSentTime = 0L;
        refreshReplyTime = HitTester.currentTime();
        refreshCode = ScriptReader.readByte(response);
        refreshMessage = ScriptReader.readString(response);
        if (refreshCode == 0) {
            StockTable.load(response);
            // The long is read only after StockTable.load has consumed its part of the response,
            // so these two calls must stay in this order.
            DataUtil.applyValue(ScriptReader.readLong(response));
        }
    }
}
