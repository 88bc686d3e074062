/*
 * Drives one feature's plot requests: info, planting, acting on a plant, picking, the plant log,
 * the reap list and another player's plant list. Each request type has its own pair of timestamps;
 * sending sets the sent time and zeroes the reply time, and its handler zeroes the sent time and
 * sets the reply time. Handlers read a status byte and a message first. The info handler needs
 * exactly zero, while the others accept any non-negative status. Successful replies feed
 * MissionTable for the player's own plots, PlayerPlantHandler for other players, ObjectTable and
 * DataReader for item amounts, or the plant log arrays kept here.
 */
package valneRen.game.Internal.protocol;

import scriptAPI.core.ArrayUtil;
import scriptAPI.core.HitTester;

import scriptAPI.core.ScriptReader;
import valneRen.data.DataReader;
import valneRen.data.Role;
import valneRen.game.Internal.PlayerPlantHandler;
import valneRen.game.Internal.cache.MissionTable;
import valneRen.game.Internal.cache.ObjectTable;
import valneRen.packet.PacketBuilder;
import valneRen.packet.PacketSender;

public class HubuRequest {
    public static int plantListCode;
    public static String plantListMessage;
    public static long playerPlantListSentTime;
    public static long playerPlantListReplyTime;
    public static long infoSentTime;
    public static long infoReplyTime;
    public static int infoCode;
    public static String infoMessage;

    public static long plantSentTime;
    public static long plantReplyTime;
    public static int plantCode;
    public static String plantMessage;

    public static long pickSentTime;
    public static long pickReplyTime;
    public static int pickCode;
    public static String pickMessage;
    /**
     * Owner and plot of the last pick reply. Both are reset to 0 and -1 when each pick reply
     * arrives and are filled in only on success.
     */
    public static long pickOwnerId;
    public static int pickIndex;

    public static long actionSentTime;
    public static long actionReplyTime;
    public static int actionCode;
    public static String actionMessage;

    public static long plantLogSentTime;
    public static long plantLogReplyTime;
    /**
     * Parallel arrays rebuilt by handlePlantLogResponse; index i in each array describes the same
     * log entry.
     */
    public static long[] plantTimes;
    public static byte[] plantStates;
    public static String[] plantNames;
    public static String[] plantOwners;

    public static long reapListSentTime;
    public static long reapListReplyTime;

    public static void sendInfoRequest() {
        infoSentTime = HitTester.currentTime();
        infoReplyTime = 0L;
        ScriptReader.create("REQ_HUBU_INFO");
        byte[] packet = ScriptReader.toBytes("REQ_HUBU_INFO");
        ScriptReader.release("REQ_HUBU_INFO");
        PacketSender.send(PacketBuilder.OP_6320, packet);
    }

    public static void handleInfoResponse(String response) {
        infoSentTime = 0L;
        infoReplyTime = HitTester.currentTime();
        infoCode = ScriptReader.readByte(response);
        infoMessage = ScriptReader.readString(response);
        if (infoCode == 0) MissionTable.load(response);
    }

    /**
     * Sends only the plot byte. The reply is handled by handleReapListResponse, which passes it to
     * PlayerPlantHandler.loadReapList.
     */
    public static void sendReapListRequest(int plot) {
        reapListSentTime = HitTester.currentTime();
        reapListReplyTime = 0L;
        ScriptReader.create("REQ_HUBU_REAP_LIST");
        ScriptReader.writeByte("REQ_HUBU_REAP_LIST", (byte) plot);
        byte[] packet = ScriptReader.toBytes("REQ_HUBU_REAP_LIST");
        ScriptReader.release("REQ_HUBU_REAP_LIST");
        PacketSender.send(PacketBuilder.OP_6322, packet);
    }

    public static void sendPlantRequest(int plot, int type, int index) {
        plantSentTime = HitTester.currentTime();
        plantReplyTime = 0L;
        ScriptReader.create("REQ_HUBU_PLANT");
        ScriptReader.writeByte("REQ_HUBU_PLANT", (byte) plot);
        ScriptReader.writeByte("REQ_HUBU_PLANT", (byte) type);
        ScriptReader.writeByte("REQ_HUBU_PLANT", (byte) index);
        byte[] packet = ScriptReader.toBytes("REQ_HUBU_PLANT");
        ScriptReader.release("REQ_HUBU_PLANT");
        PacketSender.send(PacketBuilder.OP_6321, packet);
    }

    /**
     * Parameters are taken as kind, action, slot, extra but written to the packet as action, kind,
     * slot, extra.
     */
    public static void sendPlantActionRequest(int kind, int action, int slot, int extra) {
        actionSentTime = HitTester.currentTime();
        actionReplyTime = 0L;
        ScriptReader.create("REQ_HUBU_PLANT_ACTION");
        ScriptReader.writeByte("REQ_HUBU_PLANT_ACTION", (byte) action);
        ScriptReader.writeByte("REQ_HUBU_PLANT_ACTION", (byte) kind);
        ScriptReader.writeByte("REQ_HUBU_PLANT_ACTION", (byte) slot);
        ScriptReader.writeByte("REQ_HUBU_PLANT_ACTION", (byte) extra);
        byte[] packet = ScriptReader.toBytes("REQ_HUBU_PLANT_ACTION");
        ScriptReader.release("REQ_HUBU_PLANT_ACTION");
        PacketSender.send(PacketBuilder.OP_6326, packet);
    }

    /**
     * Sends the plot byte, then the owner id as a long. The owner id in the reply decides where
     * handlePickResponse stores the entry.
     */
    public static void sendPlantPickRequest(int plot, long ownerId) {
        pickSentTime = HitTester.currentTime();
        pickReplyTime = 0L;
        ScriptReader.create("REQ_HUBU_PLANT_PICK");
        ScriptReader.writeByte("REQ_HUBU_PLANT_PICK", (byte) plot);
        ScriptReader.writeLong("REQ_HUBU_PLANT_PICK", ownerId);
        byte[] packet = ScriptReader.toBytes("REQ_HUBU_PLANT_PICK");
        ScriptReader.release("REQ_HUBU_PLANT_PICK");
        PacketSender.send(PacketBuilder.OP_6324, packet);
    }

    /**
     * The player id, sent as a full long, is the only field of this request.
     */
    public static void sendPlayerPlantListRequest(long playerId) {
        playerPlantListSentTime = HitTester.currentTime();
        playerPlantListReplyTime = 0L;
        ScriptReader.create("REQ_HUBU_PLAYR_PLANT_LIST");
        ScriptReader.writeLong("REQ_HUBU_PLAYR_PLANT_LIST", playerId);
        byte[] packet = ScriptReader.toBytes("REQ_HUBU_PLAYR_PLANT_LIST");
        ScriptReader.release("REQ_HUBU_PLAYR_PLANT_LIST");
        PacketSender.send(PacketBuilder.OP_6323, packet);
    }

    public static void sendPlantLogRequest() {
        plantLogSentTime = HitTester.currentTime();
        plantLogReplyTime = 0L;
        ScriptReader.create("REQ_HUBU_PLANT_LOG");
        byte[] packet = ScriptReader.toBytes("REQ_HUBU_PLANT_LOG");
        ScriptReader.release("REQ_HUBU_PLANT_LOG");
        PacketSender.send(PacketBuilder.OP_6325, packet);
    }

    public static void handlePlantResponse(String response) {
        plantSentTime = 0L;
        plantReplyTime = HitTester.currentTime();
        plantCode = ScriptReader.readByte(response);
        plantMessage = ScriptReader.readString(response);
        // After the status, the reply carries a duration, the plot entry, then a stock id and an
        // amount. The amount is added to the item kind at the position where the id appears in
        // ObjectTable.ids.
        if (plantCode >= 0) {
            MissionTable.duration = ScriptReader.readInt(response);
            MissionTable.readEntry(ScriptReader.readByte(response), response);
            short stockId = ScriptReader.readShort(response);
            int amount = ScriptReader.readInt(response);
            // indexOf gives -1 when the id is absent, and the amount is then dropped, even though
            // its bytes have already been read.
            int stockIndex = ArrayUtil.indexOf(stockId, ObjectTable.ids);
            if (stockIndex >= 0) DataReader.addAmount(ObjectTable.kinds[stockIndex], amount);
        }
    }

    public static void handlePickResponse(String response) {
        pickSentTime = 0L;
        pickReplyTime = HitTester.currentTime();
        pickCode = ScriptReader.readByte(response);
        pickMessage = ScriptReader.readString(response);
        // Cleared before parsing so that a failed pick leaves no owner and index -1 instead of the
        // values from an earlier pick.
        pickOwnerId = 0L;
        pickIndex = -1;
        if (pickCode >= 0) {
            long ownerId = ScriptReader.readLong(response);
            MissionTable.duration = ScriptReader.readInt(response);
            byte plot = ScriptReader.readByte(response);
            pickOwnerId = ownerId;
            pickIndex = plot;
            // A pick of the player's own plot updates MissionTable; any other owner's plot goes to
            // PlayerPlantHandler, keyed by that owner.
            if (ownerId == Role.getId()) MissionTable.readEntry(plot, response);
            else PlayerPlantHandler.readEntry(ownerId, plot, response);
        }
    }

    public static void handleActionResponse(String response) {
        actionReplyTime = HitTester.currentTime();
        actionSentTime = 0L;
        actionCode = ScriptReader.readByte(response);
        actionMessage = ScriptReader.readString(response);
        // On success the fields come in this order: duration, plot entry, an added slot, then
        // DataReader data. Each read consumes the next part of the response.
        if (actionCode >= 0) {
            MissionTable.duration = ScriptReader.readInt(response);
            MissionTable.readEntry(ScriptReader.readByte(response), response);
            MissionTable.addSlot(response);
            DataReader.load(response);
        }
    }

    public static void handlePlantLogResponse(String response) {
        plantLogReplyTime = HitTester.currentTime();
        plantLogSentTime = 0L;
        byte returnCode = ScriptReader.readByte(response);
        // The message is read only to move past it; this handler keeps no status fields.
        ScriptReader.readString(response);
        if (returnCode >= 0) {
            // The entry count is a signed byte, so one reply lists at most 127 entries.
            byte count = ScriptReader.readByte(response);
            plantTimes = new long[count];
            plantStates = new byte[count];
            plantNames = new String[count];
            plantOwners = new String[count];
            for (int i = 0; i < count; ++i) {
                // Each time is multiplied by 1000 as it is stored, so a read value of 60 is kept
                // as 60000.
                plantTimes[i] = 1000L * ScriptReader.readLong(response);
                plantStates[i] = ScriptReader.readByte(response);
                plantNames[i] = ScriptReader.readString(response);
                plantOwners[i] = ScriptReader.readString(response);
            }
        }
    }

    public static void handleReapListResponse(String response) {
        reapListSentTime = 0L;
        reapListReplyTime = HitTester.currentTime();
        plantListCode = ScriptReader.readByte(response);
        plantListMessage = ScriptReader.readString(response);
        if (plantListCode >= 0) PlayerPlantHandler.loadReapList(response);
    }

    public static void handlePlayerPlantListResponse(String response) {
        playerPlantListSentTime = 0L;
        playerPlantListReplyTime = HitTester.currentTime();
        byte returnCode = ScriptReader.readByte(response);
        // The message is skipped and the status is kept only locally, so callers see this reply
        // only through its timestamps and PlayerPlantHandler.
        ScriptReader.readString(response);
        if (returnCode >= 0) PlayerPlantHandler.loadPlantList(response);
    }
}
