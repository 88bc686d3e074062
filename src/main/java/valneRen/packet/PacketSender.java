/*
 * Links the game connection to the reply handlers. Requests go out through Connection, either as
 * raw bytes or taken from a ScriptReader buffer that sendBuffer frees once it has the bytes.
 * dispatch runs on the frame thread and drains every queued reply. For each one it loads the
 * payload into the shared "reply" buffer, calls the handler for the opcode with that key and then
 * frees the buffer. Last, it passes any connection failure to EntryFlow.fail. Handlers must
 * therefore read the reply during the call and must not keep the key.
 */
package valneRen.packet;

import engineBase.debug.Log;
import scriptAPI.core.ScriptReader;
import valneRen.game.EntryFlow;
import valneRen.game.Internal.protocol.BingbuRequest;
import valneRen.game.GameConfig;
import valneRen.game.Internal.protocol.InternalProtocol;
import valneRen.net.Connection;

/**
 * Sends requests through the game connection and hands each received reply to its handler, once
 * per frame.
 */
public class PacketSender {
    /**
     * One buffer name serves every reply, so only one reply is loaded at a time.
     */
    private static final String REPLY = "reply";

    public static void send(short op, byte[] payload) {
        Connection.send(op, payload);
    }

    /** Sends what has been written to the ScriptReader buffer key as op, and drops the buffer. */
    public static void sendBuffer(short op, String key) {
        // The bytes are taken before the release, which drops the buffer whether or not the send
        // succeeds later.
        byte[] payload = ScriptReader.toBytes(key);
        ScriptReader.release(key);
        send(op, payload);
    }

    public static void dispatch() {
        Object[] packet;
        // Empties the whole queue in one frame, in arrival order.
        while ((packet = Connection.poll()) != null) {
            short op = ((Short) packet[0]).shortValue();
            byte[] payload = (byte[]) packet[1];
            Log.print("receive 0x" + Connection.hex(op) + " length " + payload.length);
            ScriptReader.load(REPLY, payload);
            // The release follows each handler, so the next reply loads into an emptied name.
            handle(op, REPLY);
            ScriptReader.release(REPLY);
        }
        // The error is checked after the queue is drained, so replies that arrived before a
        // failure are still handled in the same frame.
        String error = Connection.takeError();
        if (error != null) {
            EntryFlow.fail(error);
        }
    }

    private static void handle(short op, String key) {
        // Opcodes that are not listed are only logged, and the payload is dropped.
        switch (op) {
            case PacketBuilder.OP_8000:
                EntryFlow.loginReply(key);
                break;
            case PacketBuilder.OP_E220: valneRen.game.PhoneBindPage.bindReply(key); break;
            case PacketBuilder.OP_E221: valneRen.game.RealNameAuth.authReply(key); break;
            case PacketBuilder.OP_E289:
                valneRen.game.MailSetPanel.loadMailSet(key);
                break;
            case PacketBuilder.OP_E300: InternalProtocol.handleInternalInfo(key); break;
            case PacketBuilder.OP_E301: InternalProtocol.handleOfficeBaseInfo(key); break;
            case PacketBuilder.OP_E302: InternalProtocol.handleInternalLevelUp(key); break;
            case PacketBuilder.OP_E303: InternalProtocol.handleOfficeRefresh(key); break;
            case PacketBuilder.OP_E304: InternalProtocol.handleOfficeDetail(key); break;
            case PacketBuilder.OP_E305: InternalProtocol.handleOfficerControl(key); break;
            case PacketBuilder.OP_E306: InternalProtocol.handleOfficerList(key); break;
            case PacketBuilder.OP_E307: InternalProtocol.handleUseItem(key); break;
            case PacketBuilder.OP_E308: InternalProtocol.handleOfficerRename(key); break;
            case PacketBuilder.OP_E311: InternalProtocol.handleInternalScript(key); break;
            case PacketBuilder.OP_E340: InternalProtocol.handleLibutaskInfo(key); break;
            case PacketBuilder.OP_E341: InternalProtocol.handleLibutaskList(key); break;
            case PacketBuilder.OP_E342: InternalProtocol.handleLibutaskDispatch(key); break;
            case PacketBuilder.OP_E343: InternalProtocol.handleLibutaskAward(key); break;
            // The roster is read from the same reply only when GongbuRequest.gongbuInfoCode is 0
            // after handleInfoResponse has run.
            case PacketBuilder.OP_E360: valneRen.game.Internal.protocol.GongbuRequest.handleInfoResponse(key); if (valneRen.game.Internal.protocol.GongbuRequest.gongbuInfoCode == 0) valneRen.data.HouseData.readRoster(key); break;
            case PacketBuilder.OP_E361: valneRen.game.Internal.protocol.GongbuRequest.handleLevelUpResponse(key); break;
            case PacketBuilder.OP_E362: valneRen.game.Internal.protocol.GongbuRequest.handleRewardResponse(key); break;
            case PacketBuilder.OP_E366: valneRen.game.Internal.protocol.XingbuProtocol.handleXingbuInfo(key); break;
            case PacketBuilder.OP_E367: valneRen.game.Internal.protocol.XingbuProtocol.handleXingbuUseRoster(key); break;
            case PacketBuilder.OP_E368: valneRen.game.Internal.protocol.XingbuProtocol.handleXingbuLog(key); break;
            case PacketBuilder.OP_E010: GameConfig.loadAppoint(key); break;
            // Three readers get the same reply key, always called in this order.
            case PacketBuilder.OP_E27A: valneRen.game.TreasureHuntPanel.parseTreasureInfo(key); valneRen.data.Bag.read(key); valneRen.data.ArmyData.read(key); break;
            case PacketBuilder.OP_E27B: valneRen.game.TreasureHuntPanel.parseItemUseResult(key); break;
            case PacketBuilder.OP_E27C: valneRen.game.TreasureHuntPanel.parseRecordInfo(key); break;
            case PacketBuilder.OP_E27D: valneRen.game.TreasureHuntPanel.parseGiveUpInfo(key); break;
            // Two readers share this reply key in this order: the detail first, then the army
            // data.
            case PacketBuilder.OP_E27E: valneRen.game.TreasureHuntPanel.parseTreasureDetail(key); valneRen.data.ArmyData.read(key); break;
            case PacketBuilder.OP_E312: valneRen.game.TreasureHuntPanel.parseFreeTreasureList(key); break;
            case PacketBuilder.OP_E350: BingbuRequest.handleInfoResponse(key); break;
            case PacketBuilder.OP_E351: BingbuRequest.handleRefreshResponse(key); break;
            // After the info handler, DataReader.load receives the same reply key.
            case PacketBuilder.OP_E320: valneRen.game.Internal.protocol.HubuRequest.handleInfoResponse(key); valneRen.data.DataReader.load(key); break;
            case PacketBuilder.OP_E321: valneRen.game.Internal.protocol.HubuRequest.handlePlantResponse(key); break;
            case PacketBuilder.OP_E322: valneRen.game.Internal.protocol.HubuRequest.handleReapListResponse(key); break;
            case PacketBuilder.OP_E323: valneRen.game.Internal.protocol.HubuRequest.handlePlayerPlantListResponse(key); break;
            case PacketBuilder.OP_E324: valneRen.game.Internal.protocol.HubuRequest.handlePickResponse(key); break;
            case PacketBuilder.OP_E325: valneRen.game.Internal.protocol.HubuRequest.handlePlantLogResponse(key); break;
            case PacketBuilder.OP_E326: valneRen.game.Internal.protocol.HubuRequest.handleActionResponse(key); break;
            default:
                Log.print("no handler for 0x" + Connection.hex(op));
                break;
        }
    }
}
