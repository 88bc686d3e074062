/*
 * Builds and sends three requests, an info query, a house level-up and a reward claim, and parses
 * each reply into its own group of static status fields. Every send stamps its sent time and
 * clears its reply time, and every handler clears the sent time and stamps the reply time, so each
 * group shows whether its request is still pending. Replies begin with a status byte and a
 * message, and only status zero goes further. On success the info reply loads ListingTable, and
 * the other two update it in place.
 */
package valneRen.game.Internal.protocol;

import scriptAPI.core.HitTester;

import scriptAPI.core.ScriptReader;
import valneRen.data.DataUtil;
import valneRen.game.Internal.cache.ListingTable;
import valneRen.game.Internal.cache.TaskRegistry;
import valneRen.packet.PacketBuilder;
import valneRen.packet.PacketSender;

public class GongbuRequest {
    public static long gongbuInfoSentTime;
    public static long gongbuInfoReplyTime;
    public static int gongbuInfoCode;
    public static String gongbuInfoMessage;

    public static long levelUpSentTime;
    public static long levelUpReplyTime;
    public static int levelUpCode;
    public static String levelUpMessage;

    public static long rewardSentTime;
    public static long rewardReplyTime;
    public static int rewardCode;
    public static String rewardMessage;

    public static void sendInfoRequest() {
        gongbuInfoSentTime = HitTester.currentTime();
        gongbuInfoReplyTime = 0L;
        ScriptReader.create("REQ_GONGBU_INFO");
        byte[] packet = ScriptReader.toBytes("REQ_GONGBU_INFO");
        ScriptReader.release("REQ_GONGBU_INFO");
        PacketSender.send(PacketBuilder.OP_6360, packet);
    }

    /**
     * All three levels are narrowed to single bytes, so values above 255 wrap; for example, 256 is
     * sent as 0.
     */
    public static void sendLevelUpRequest(int houseId, int currentLevel, int targetLevel) {
        levelUpSentTime = HitTester.currentTime();
        levelUpReplyTime = 0L;
        ScriptReader.create("REQ_HOUSE_LEVELUP");
        ScriptReader.writeByte("REQ_HOUSE_LEVELUP", (byte) houseId);
        ScriptReader.writeByte("REQ_HOUSE_LEVELUP", (byte) currentLevel);
        ScriptReader.writeByte("REQ_HOUSE_LEVELUP", (byte) targetLevel);
        byte[] packet = ScriptReader.toBytes("REQ_HOUSE_LEVELUP");
        ScriptReader.release("REQ_HOUSE_LEVELUP");
        PacketSender.send(PacketBuilder.OP_6361, packet);
    }

    /**
     * Unlike the other requests here, stockId goes out as a full long after the plot and kind
     * bytes.
     */
    public static void sendRewardRequest(int plot, int kind, long stockId) {
        rewardSentTime = HitTester.currentTime();
        rewardReplyTime = 0L;
        ScriptReader.create("REQ_HOUSE_REWARD");
        ScriptReader.writeByte("REQ_HOUSE_REWARD", (byte) plot);
        ScriptReader.writeByte("REQ_HOUSE_REWARD", (byte) kind);
        ScriptReader.writeLong("REQ_HOUSE_REWARD", stockId);
        byte[] packet = ScriptReader.toBytes("REQ_HOUSE_REWARD");
        ScriptReader.release("REQ_HOUSE_REWARD");
        PacketSender.send(PacketBuilder.OP_6362, packet);
    }

    public static void handleInfoResponse(String response) {
        gongbuInfoSentTime = 0L;
        gongbuInfoReplyTime = HitTester.currentTime();
        gongbuInfoCode = ScriptReader.readByte(response);
        gongbuInfoMessage = ScriptReader.readString(response);
        if (gongbuInfoCode == 0) ListingTable.load(response);
    }

    /**
     * Fields after the message are read in sequence and must not be reordered: first the listing
     * update data, then a long handed to DataUtil.applyValue, then an int that becomes
     * ListingTable.total and is passed on as the TaskRegistry limit.
     */
    public static void handleLevelUpResponse(String response) {
        levelUpSentTime = 0L;
        levelUpReplyTime = HitTester.currentTime();
        levelUpCode = ScriptReader.readByte(response);
        levelUpMessage = ScriptReader.readString(response);
        if (levelUpCode == 0) {
            ListingTable.update(response);
            DataUtil.applyValue(ScriptReader.readLong(response));
            ListingTable.total = ScriptReader.readInt(response);
            TaskRegistry.setLimit(ListingTable.total);
        }
    }

    public static void handleRewardResponse(String response) {
        rewardSentTime = 0L;
        rewardReplyTime = HitTester.currentTime();
        rewardCode = ScriptReader.readByte(response);
        rewardMessage = ScriptReader.readString(response);
        if (rewardCode == 0) ListingTable.update(response);
    }
}
