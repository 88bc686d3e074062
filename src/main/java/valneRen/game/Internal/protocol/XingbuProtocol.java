/*
 * Sends requests and parses replies for the xingbu info, roster-use and log screens. It uses the
 * same pattern of timestamps, named builder and opcode as the internal protocol. Info and roster
 * replies feed TimedEvents. The log reply is unpacked into four parallel static arrays that are
 * rebuilt on every log reply.
 */
package valneRen.game.Internal.protocol;

import scriptAPI.core.HitTester;
import scriptAPI.core.ScriptReader;

import valneRen.game.Internal.cache.TimedEvents;
import valneRen.packet.PacketBuilder;
import valneRen.packet.PacketSender;

public class XingbuProtocol {
    public static long xingbuInfoRequestTime;
    public static long xingbuInfoResponseTime;
    public static int xingbuInfoResult;
    public static String xingbuInfoMessage;
    public static long useRosterRequestTime;
    public static long useRosterResponseTime;
    public static int useRosterResult;
    public static String useRosterMessage;
    public static long xingbuLogRequestTime;
    public static long xingbuLogResponseTime;
    /**
     * The four log arrays always have the same length, and index i across them describes one log
     * entry.
     */
    public static long[] xingbuLogTimes;
    public static byte[] xingbuLogLevels;
    public static String[] xingbuLogSubjects;
    public static String[] xingbuLogDetails;

    public static void requestXingbuInfo() {
        xingbuInfoRequestTime = HitTester.currentTime();
        xingbuInfoResponseTime = 0L;
        ScriptReader.begin("REQ_XINGBU_INFO");
        byte[] packet = ScriptReader.toBytes("REQ_XINGBU_INFO");
        ScriptReader.release("REQ_XINGBU_INFO");
        PacketSender.send(PacketBuilder.OP_6366, packet);
    }

    public static void handleXingbuInfo(String buffer) {
        xingbuInfoRequestTime = 0L;
        xingbuInfoResponseTime = HitTester.currentTime();
        xingbuInfoResult = ScriptReader.readByte(buffer);
        xingbuInfoMessage = ScriptReader.readString(buffer);
        // Any result other than -99 loads the event data, so nonzero results still carry a
        // payload.
        if (xingbuInfoResult != -99) {
            TimedEvents.load(buffer);
        }
    }

    public static void requestXingbuUseRoster(long requestType) {
        useRosterRequestTime = HitTester.currentTime();
        useRosterResponseTime = 0L;
        ScriptReader.begin("REQ_XINGBU_USE_ROSTER");
        // The request type is sent as a full long.
        ScriptReader.writeLong("REQ_XINGBU_USE_ROSTER", requestType);
        byte[] packet = ScriptReader.toBytes("REQ_XINGBU_USE_ROSTER");
        ScriptReader.release("REQ_XINGBU_USE_ROSTER");
        PacketSender.send(PacketBuilder.OP_6367, packet);
    }

    public static void handleXingbuUseRoster(String buffer) {
        useRosterRequestTime = 0L;
        useRosterResponseTime = HitTester.currentTime();
        useRosterResult = ScriptReader.readByte(buffer);
        useRosterMessage = ScriptReader.readString(buffer);
        if (useRosterResult != -99) {
            // Events are read before timers, in the order the reply carries them.
            TimedEvents.loadEvents(buffer);
            TimedEvents.loadTimers(buffer);
        }
    }

    public static void requestXingbuLog() {
        xingbuLogRequestTime = HitTester.currentTime();
        xingbuLogResponseTime = 0L;
        ScriptReader.begin("REQ_XINGBU_LOG");
        byte[] packet = ScriptReader.toBytes("REQ_XINGBU_LOG");
        ScriptReader.release("REQ_XINGBU_LOG");
        PacketSender.send(PacketBuilder.OP_6368, packet);
    }

    /**
     * The log reply has no result byte or message. It starts with a short entry count, and the
     * arrays are replaced with new ones of that length.
     */
    public static void handleXingbuLog(String buffer) {
        xingbuLogResponseTime = HitTester.currentTime();
        xingbuLogRequestTime = 0L;
        int count = ScriptReader.readShort(buffer);
        xingbuLogTimes = new long[count];
        xingbuLogLevels = new byte[count];
        xingbuLogSubjects = new String[count];
        xingbuLogDetails = new String[count];
        for (int i = 0; i < count; i++) {
            // server sends seconds
            xingbuLogTimes[i] = ScriptReader.readLong(buffer) * 1000L;
            xingbuLogLevels[i] = ScriptReader.readByte(buffer);
            xingbuLogSubjects[i] = ScriptReader.readString(buffer);
            xingbuLogDetails[i] = ScriptReader.readString(buffer);
        }
    }
}
