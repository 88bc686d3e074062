/*
 * Builds and sends the client's requests for the internal-affairs screens and parses each matching
 * reply into shared static caches. The screens cover info, officers, offices, level-ups, script
 * tables, rites tasks and item use. Each operation is a request/handle pair. The request method
 * stamps a request time, clears the response time, writes fields into a ScriptReader builder keyed
 * by name, turns it into bytes, releases the builder and sends the bytes under one opcode. The
 * handler clears the request time, stamps the response time, reads a result byte and usually a
 * message, and on success passes the rest of the buffer to cache loaders. Readers consume the
 * buffer in sequence, so each handler's read order must match the reply layout exactly.
 */
package valneRen.game.Internal.protocol;

import scriptAPI.core.HitTester;
import scriptAPI.core.ScriptReader;

import valneRen.data.Bag;
import valneRen.data.LocalizedText;
import valneRen.game.Internal.OfficerPanel;
import valneRen.game.Internal.RitesDepartmentManager;
import valneRen.game.Internal.cache.ListingTable;
import valneRen.game.Internal.cache.ObjectTable;
import valneRen.game.Internal.cache.OfficerText;
import valneRen.game.Internal.cache.RankTable;
import valneRen.game.Internal.cache.SpriteTable;
import valneRen.game.Internal.cache.StockTable;
import valneRen.game.Internal.cache.TaskRegistry;
import valneRen.game.Internal.cache.TimedEvents;
import valneRen.packet.PacketBuilder;
import valneRen.packet.PacketSender;

/**
 * Holds no instance state. Each operation owns a group of static fields: a request time set when
 * the request goes out and reset to 0 by the handler, a response time set by the handler, and the
 * result code and message read from the reply.
 */
public class InternalProtocol {
    public static long internalInfoRequestTime;
    public static long internalInfoResponseTime;
    /**
     * Starts at -1 so a caller can tell that no info reply has been handled yet. The other result
     * fields default to 0, which is the success value their handlers test for.
     */
    public static int internalInfoResult = -1;
    /**
     * Starts empty rather than null. requestInternalInfo fills it with localized text before any
     * reply arrives.
     */
    public static String internalInfoMessage = "";
    public static long officerListRequestTime;
    public static long officerListResponseTime;
    public static int officerListResult;
    public static String officerListMessage;
    public static long officeBaseInfoRequestTime;
    public static long officeBaseInfoResponseTime;
    public static int officeBaseInfoResult;
    public static String officeBaseInfoMessage;
    public static long officeRefreshRequestTime;
    public static long officeRefreshResponseTime;
    public static int officeRefreshResult;
    public static String officeRefreshMessage;
    public static long officeDetailRequestTime;
    public static long officeDetailResponseTime;
    public static int officeDetailResult;
    public static String officeDetailMessage;
    public static long officerControlRequestTime;
    public static long officerControlResponseTime;
    public static int officerControlResult;
    public static String officerControlMessage;
    /**
     * Action code echoed back in the officer-control reply. It is stored only when the result is
     * non-negative, so otherwise it keeps the previous reply's value.
     */
    public static int officerControlCode;
    public static long internalLevelUpRequestTime;
    public static long internalLevelUpResponseTime;
    public static int internalLevelUpResult;
    public static String internalLevelUpMessage;
    public static long internalScriptRequestTime;
    public static long internalScriptResponseTime;
    public static int internalScriptResult;
    public static String internalScriptMessage;
    public static long libutaskInfoRequestTime;
    public static long libutaskInfoResponseTime;
    public static int libutaskInfoResult;
    public static String libutaskInfoMessage;
    public static long libutaskListRequestTime;
    public static long libutaskListResponseTime;
    public static int libutaskListResult;
    public static String libutaskListMessage;
    public static long libutaskDispatchRequestTime;
    public static long libutaskDispatchResponseTime;
    public static int libutaskDispatchResult;
    public static String libutaskDispatchMessage;
    public static long libutaskAwardRequestTime;
    public static long libutaskAwardResponseTime;
    public static int libutaskAwardResult;
    public static String libutaskAwardMessage;
    public static long useItemRequestTime;
    public static long useItemResponseTime;
    public static int useItemResult;
    public static String useItemMessage;
    /**
     * Branch selector read from the use-item reply. A value of 1 means timed-event data follows;
     * any other value means a department type and its fields follow.
     */
    public static int useItemType;
    public static long officerRenameRequestTime;
    public static long officerRenameResponseTime;
    public static int officerRenameResult;
    public static String officerRenameMessage;

    public static void requestInternalInfo() {
        internalInfoRequestTime = HitTester.currentTime();
        internalInfoResponseTime = 0L;
        // Presets the message with localized text 1129, so the message holds that text until
        // handleInternalInfo replaces it with the server's message.
        internalInfoMessage = LocalizedText.get(1129, "di_\u8054\u7f51\u8d85\u65f6", (String[][]) null);
        // The builder is addressed by its name string. The write calls, toBytes and release must
        // all use the same key, and release runs only after toBytes has produced the packet.
        ScriptReader.begin("ReqInternalInfo");
        // The payload is a single zero short.
        ScriptReader.writeShort("ReqInternalInfo", (short) 0);
        byte[] packet = ScriptReader.toBytes("ReqInternalInfo");
        ScriptReader.release("ReqInternalInfo");
        PacketSender.send(PacketBuilder.OP_6300, packet);
    }

    /**
     * Reads the result byte and then the message. Only when the result is 0 is the rest of the
     * buffer handed to TaskRegistry.loadStates, so a failure leaves the task states untouched.
     */
    public static void handleInternalInfo(String buffer) {
        internalInfoRequestTime = 0L;
        internalInfoResponseTime = HitTester.currentTime();
        internalInfoResult = ScriptReader.readByte(buffer);
        internalInfoMessage = ScriptReader.readString(buffer);
        if (internalInfoResult == 0) {
            TaskRegistry.loadStates(buffer);
        }
    }

    public static void requestOfficeBaseInfo() {
        officeBaseInfoRequestTime = HitTester.currentTime();
        officeBaseInfoResponseTime = 0L;
        // The request has no body: begin is followed directly by toBytes.
        ScriptReader.begin("ReqOfficeBaseInfo");
        byte[] packet = ScriptReader.toBytes("ReqOfficeBaseInfo");
        ScriptReader.release("ReqOfficeBaseInfo");
        PacketSender.send(PacketBuilder.OP_6301, packet);
    }

    /**
     * On success the loaders run in the order the reply lays its sections out: settings in mode 0,
     * tasks in mode 0, officers, then known ids. The office department's flag is reset to 0 last,
     * after all reads are done.
     */
    public static void handleOfficeBaseInfo(String buffer) {
        officeBaseInfoRequestTime = 0L;
        officeBaseInfoResponseTime = HitTester.currentTime();
        officeBaseInfoResult = ScriptReader.readByte(buffer);
        officeBaseInfoMessage = ScriptReader.readString(buffer);
        if (officeBaseInfoResult == 0) {
            TaskRegistry.loadSettings(0, buffer);
            TaskRegistry.loadTasks(buffer, 0);
            OfficerPanel.loadOfficers(buffer);
            TaskRegistry.loadKnownIds(buffer);
            TaskRegistry.setFlag(OfficerText.officeDepartment, (byte) 0);
        }
    }

    public static void requestOfficerList() {
        officerListRequestTime = HitTester.currentTime();
        officerListResponseTime = 0L;
        ScriptReader.begin("ReqOfficerList");
        byte[] packet = ScriptReader.toBytes("ReqOfficerList");
        ScriptReader.release("ReqOfficerList");
        PacketSender.send(PacketBuilder.OP_6306, packet);
    }

    public static void handleOfficerList(String buffer) {
        officerListRequestTime = 0L;
        officerListResponseTime = HitTester.currentTime();
        officerListResult = ScriptReader.readByte(buffer);
        officerListMessage = ScriptReader.readString(buffer);
        if (officerListResult == 0) {
            // Loads tasks with mode 1. handleOfficeBaseInfo uses mode 0 for the same call on its
            // own reply.
            TaskRegistry.loadTasks(buffer, 1);
        }
    }

    /**
     * Layout: action as a byte (only its low 8 bits travel), officer id as a long, then a count
     * byte and that many target ids for action 3 only, then the mode byte. For example, action 3
     * with targets {7, 9} writes 3, officerId, 2, 7, 9, mode. A null targets array writes a count
     * of 0.
     */
    public static void requestOfficerControl(short action, long officerId, long[] targets, byte mode) {
        officerControlRequestTime = HitTester.currentTime();
        officerControlResponseTime = 0L;
        ScriptReader.begin("ReqOfficerControl");
        ScriptReader.writeByte("ReqOfficerControl", (byte) action);
        ScriptReader.writeLong("ReqOfficerControl", officerId);
        if (action == 3) {
            int count = targets == null ? 0 : targets.length;
            ScriptReader.writeByte("ReqOfficerControl", (byte) count);
            for (int i = 0; i < count; i++) {
                ScriptReader.writeLong("ReqOfficerControl", targets[i]);
            }
        }
        ScriptReader.writeByte("ReqOfficerControl", mode);
        byte[] packet = ScriptReader.toBytes("ReqOfficerControl");
        ScriptReader.release("ReqOfficerControl");
        PacketSender.send(PacketBuilder.OP_6305, packet);
    }

    /**
     * Parses the payload whenever the result is zero or positive, not only on exactly 0. The
     * echoed op is stored before the officer id is read.
     */
    public static void handleOfficerControl(String buffer) {
        officerControlRequestTime = 0L;
        officerControlResponseTime = HitTester.currentTime();
        officerControlResult = ScriptReader.readByte(buffer);
        officerControlMessage = ScriptReader.readString(buffer);
        if (officerControlResult >= 0) {
            short op = (short) ScriptReader.readByte(buffer);
            officerControlCode = op;
            long officerId = ScriptReader.readLong(buffer);
            // Op 0 marks the officer in OfficerPanel before TaskRegistry applies the update. Every
            // op still goes through applyUpdate, which reads its own trailing fields from the
            // buffer.
            if (op == 0) {
                OfficerPanel.markRecruited(officerId);
            }
            TaskRegistry.applyUpdate(op, officerId, buffer);
        }
    }

    /**
     * Both arguments are shorts but are written as single bytes, so only their low 8 bits are
     * sent.
     */
    public static void requestInternalLevelUp(short departmentType, short departmentId) {
        internalLevelUpRequestTime = HitTester.currentTime();
        internalLevelUpResponseTime = 0L;
        ScriptReader.begin("ReqInternalLevelUp");
        ScriptReader.writeByte("ReqInternalLevelUp", (byte) departmentType);
        ScriptReader.writeByte("ReqInternalLevelUp", (byte) departmentId);
        byte[] packet = ScriptReader.toBytes("ReqInternalLevelUp");
        ScriptReader.release("ReqInternalLevelUp");
        PacketSender.send(PacketBuilder.OP_6302, packet);
    }

    public static void handleInternalLevelUp(String buffer) {
        internalLevelUpRequestTime = 0L;
        internalLevelUpResponseTime = HitTester.currentTime();
        internalLevelUpResult = ScriptReader.readByte(buffer);
        internalLevelUpMessage = ScriptReader.readString(buffer);
        // Task status is read before the bag section because that is the order the reply carries
        // them.
        if (internalLevelUpResult == 0) {
            TaskRegistry.applyTaskStatus(buffer);
            Bag.read(buffer);
        }
    }

    /**
     * Sends the officer id and the new name. Unlike most requests here, it stamps the request time
     * after sending.
     */
    public static void requestOfficerRename(long officerId, String newName) {
        ScriptReader.begin("officerRename");
        ScriptReader.writeLong("officerRename", officerId);
        ScriptReader.writeString("officerRename", newName);
        byte[] packet = ScriptReader.toBytes("officerRename");
        ScriptReader.release("officerRename");
        PacketSender.send(PacketBuilder.OP_6308, packet);
        officerRenameRequestTime = HitTester.currentTime();
        officerRenameResponseTime = 0L;
    }

    public static void handleOfficerRename(String buffer) {
        officerRenameRequestTime = 0L;
        officerRenameResponseTime = HitTester.currentTime();
        officerRenameResult = ScriptReader.readByte(buffer);
        officerRenameMessage = ScriptReader.readString(buffer);
        // On success the reply echoes the officer id and the accepted name. If TaskRegistry has no
        // entry for that id, indexOf returns a negative index and the name is read but not stored.
        if (officerRenameResult == 0) {
            long officerId = ScriptReader.readLong(buffer);
            String newName = ScriptReader.readString(buffer);
            int index = TaskRegistry.indexOf(officerId);
            if (index >= 0) {
                TaskRegistry.setName(index, newName);
            }
        }
    }

    /**
     * Reuses the builder key of requestOfficeRefresh. The two requests are told apart by the
     * opcode passed to send (OP_6304 here, OP_6303 there).
     */
    public static void requestOfficeDetail(short departmentType, short departmentId, long officerId) {
        officeDetailRequestTime = HitTester.currentTime();
        officeDetailResponseTime = 0L;
        ScriptReader.begin("ReqOfficeListRefresh");
        ScriptReader.writeByte("ReqOfficeListRefresh", (byte) departmentType);
        ScriptReader.writeByte("ReqOfficeListRefresh", (byte) departmentId);
        ScriptReader.writeLong("ReqOfficeListRefresh", officerId);
        byte[] packet = ScriptReader.toBytes("ReqOfficeListRefresh");
        ScriptReader.release("ReqOfficeListRefresh");
        PacketSender.send(PacketBuilder.OP_6304, packet);
    }

    /**
     * Success layout: department type byte, department id byte, officer id, the record read by
     * updateFromScript, an amount int, then trailing fields that depend on the department type.
     * All of it ends in one setTaskTimer call.
     */
    public static void handleOfficeDetail(String buffer) {
        officeDetailRequestTime = 0L;
        officeDetailResponseTime = HitTester.currentTime();
        officeDetailResult = ScriptReader.readByte(buffer);
        officeDetailMessage = ScriptReader.readString(buffer);
        if (officeDetailResult == 0) {
            short departmentType = (short) ScriptReader.readByte(buffer);
            short departmentId = (short) ScriptReader.readByte(buffer);
            long officerId = ScriptReader.readLong(buffer);
            TaskRegistry.updateFromScript(officerId, buffer);
            // The amount comes after updateFromScript, so the record that call reads must fully
            // precede it in the reply.
            int amount = ScriptReader.readInt(buffer);
            // The count defaults to TaskRegistry.getReward() and is replaced only for
            // office-department ids 1 and 2. For example, type office and id 2 reads a short into
            // count; id 3 keeps getReward().
            int count = TaskRegistry.getReward();
            // each department type carries its own trailing fields
            if (departmentType == OfficerText.officeDepartment) {
                if (departmentId == 1 || departmentId == 2) {
                    count = ScriptReader.readShort(buffer);
                }
            } else if (departmentType == OfficerText.listingDepartment) {
                // Listing replies carry a version byte before the revision int. handleUseItem's
                // listing branch reads only the revision.
                ListingTable.version = ScriptReader.readByte(buffer);
                ListingTable.revision = ScriptReader.readInt(buffer);
            } else if (departmentType == OfficerText.stockDepartment) {
                StockTable.remainSeconds = ScriptReader.readInt(buffer);
                StockTable.capacity = ScriptReader.readInt(buffer);
            } else if (departmentType == OfficerText.ritesDepartment) {
                RitesDepartmentManager.remainSeconds = ScriptReader.readInt(buffer);
            }
            // For the listing, stock and rites departments, and for any unmatched type, count is
            // still the getReward() value.
            TaskRegistry.setTaskTimer(departmentType, departmentId, officerId, amount, count);
        }
    }

    public static void requestOfficeRefresh(short departmentType) {
        officeRefreshRequestTime = HitTester.currentTime();
        officeRefreshResponseTime = 0L;
        ScriptReader.begin("ReqOfficeListRefresh");
        // Only the department type is sent, as one byte.
        ScriptReader.writeByte("ReqOfficeListRefresh", (byte) departmentType);
        byte[] packet = ScriptReader.toBytes("ReqOfficeListRefresh");
        ScriptReader.release("ReqOfficeListRefresh");
        PacketSender.send(PacketBuilder.OP_6303, packet);
    }

    public static void handleOfficeRefresh(String buffer) {
        officeRefreshRequestTime = 0L;
        officeRefreshResponseTime = HitTester.currentTime();
        officeRefreshResult = ScriptReader.readByte(buffer);
        officeRefreshMessage = ScriptReader.readString(buffer);
        // On success reads settings in mode 1, which differs from the mode 0 used by the base-info
        // reply. Officers and the bag section follow.
        if (officeRefreshResult == 0) {
            TaskRegistry.loadSettings(1, buffer);
            OfficerPanel.loadOfficers(buffer);
            Bag.read(buffer);
        }
    }

    public static void requestInternalScript() {
        internalScriptRequestTime = HitTester.currentTime();
        internalScriptResponseTime = 0L;
        ScriptReader.begin("ReqInternalScript");
        // The payload is a single zero byte.
        ScriptReader.writeByte("ReqInternalScript", (byte) 0);
        byte[] packet = ScriptReader.toBytes("ReqInternalScript");
        ScriptReader.release("ReqInternalScript");
        PacketSender.send(PacketBuilder.OP_6311, packet);
    }

    public static void handleInternalScript(String buffer) {
        internalScriptRequestTime = 0L;
        internalScriptResponseTime = HitTester.currentTime();
        // The result goes into a local only. No message string follows it, so the table sections
        // start right after the result byte.
        int result = ScriptReader.readByte(buffer);
        if (result == 0) {
            // The names, object, sprite, tip and rank tables are read back to back in the reply's
            // order. Moving one call shifts every later read.
            OfficerText.readOfficeNames(buffer);
            OfficerText.readOfficerNames(buffer);
            OfficerText.readRankTitles(buffer);
            ObjectTable.load(buffer);
            SpriteTable.load(buffer);
            OfficerText.readTips(buffer);
            RankTable.load(buffer);
            // Scalar settings follow as fixed-width values. The refresh and level-up pairs are an
            // int cost then a short limit. Rename, dispatch and speed-up costs and the speed-up
            // unit are ints, and the script flag is a byte.
            OfficerText.refreshCost = ScriptReader.readInt(buffer);
            OfficerText.refreshLimit = ScriptReader.readShort(buffer);
            OfficerText.levelUpCost = ScriptReader.readInt(buffer);
            OfficerText.levelUpLimit = ScriptReader.readShort(buffer);
            OfficerText.renameCost = ScriptReader.readInt(buffer);
            OfficerText.dispatchCost = ScriptReader.readInt(buffer);
            OfficerText.speedUpCost = ScriptReader.readInt(buffer);
            OfficerText.speedUpUnit = ScriptReader.readInt(buffer);
            OfficerText.scriptFlag = ScriptReader.readByte(buffer);
        }
    }

    public static void requestLibutaskInfo() {
        libutaskInfoRequestTime = HitTester.currentTime();
        libutaskInfoResponseTime = 0L;
        ScriptReader.begin("REQ_LIBUTASK_INFO");
        byte[] packet = ScriptReader.toBytes("REQ_LIBUTASK_INFO");
        ScriptReader.release("REQ_LIBUTASK_INFO");
        PacketSender.send(PacketBuilder.OP_6340, packet);
    }

    /**
     * Success loads task data in mode 0. The list reply uses mode 1 for the same call.
     */
    public static void handleLibutaskInfo(String buffer) {
        libutaskInfoRequestTime = 0L;
        libutaskInfoResponseTime = HitTester.currentTime();
        libutaskInfoResult = ScriptReader.readByte(buffer);
        libutaskInfoMessage = ScriptReader.readString(buffer);
        if (libutaskInfoResult == 0) {
            RitesDepartmentManager.ReadTaskDatas(buffer, 0);
        }
    }

    public static void requestLibutaskList() {
        libutaskListRequestTime = HitTester.currentTime();
        libutaskListResponseTime = 0L;
        ScriptReader.begin("Req_libutaskList");
        byte[] packet = ScriptReader.toBytes("Req_libutaskList");
        ScriptReader.release("Req_libutaskList");
        PacketSender.send(PacketBuilder.OP_6341, packet);
    }

    public static void handleLibutaskList(String buffer) {
        libutaskListRequestTime = 0L;
        libutaskListResponseTime = HitTester.currentTime();
        libutaskListResult = ScriptReader.readByte(buffer);
        libutaskListMessage = ScriptReader.readString(buffer);
        if (libutaskListResult == 0) {
            RitesDepartmentManager.ReadTaskDatas(buffer, 1);
        }
    }

    /**
     * Layout: task id int, an officer count byte, then that many officer ids as longs. A null
     * array sends a count of 0 and no ids.
     */
    public static void requestLibutaskDispatch(int taskId, long[] officerIds) {
        libutaskDispatchRequestTime = HitTester.currentTime();
        libutaskDispatchResponseTime = 0L;
        ScriptReader.begin("Req_libutaskDispatch");
        ScriptReader.writeInt("Req_libutaskDispatch", taskId);
        int count = officerIds == null ? 0 : officerIds.length;
        ScriptReader.writeByte("Req_libutaskDispatch", (byte) count);
        for (int i = 0; i < count; i++) {
            ScriptReader.writeLong("Req_libutaskDispatch", officerIds[i]);
        }
        byte[] packet = ScriptReader.toBytes("Req_libutaskDispatch");
        ScriptReader.release("Req_libutaskDispatch");
        PacketSender.send(PacketBuilder.OP_6342, packet);
    }

    public static void handleLibutaskDispatch(String buffer) {
        libutaskDispatchRequestTime = 0L;
        libutaskDispatchResponseTime = HitTester.currentTime();
        libutaskDispatchResult = ScriptReader.readByte(buffer);
        libutaskDispatchMessage = ScriptReader.readString(buffer);
        // The single-task record precedes the assignment section in the reply, so these two reads
        // must stay in this order.
        if (libutaskDispatchResult == 0) {
            RitesDepartmentManager.ReadSingleTaskFull(buffer);
            TaskRegistry.loadAssignments(buffer);
        }
    }

    public static void requestLibutaskAward(int taskId) {
        libutaskAwardRequestTime = HitTester.currentTime();
        libutaskAwardResponseTime = 0L;
        ScriptReader.begin("Req_libutaskAward");
        ScriptReader.writeInt("Req_libutaskAward", taskId);
        byte[] packet = ScriptReader.toBytes("Req_libutaskAward");
        ScriptReader.release("Req_libutaskAward");
        PacketSender.send(PacketBuilder.OP_6343, packet);
    }

    /**
     * Parses whenever the result is non-negative. Layout: award int, task list data in mode 1, an
     * officer count byte, then one id-plus-record per officer. The assignment for the award value
     * is then cleared, followed by the bag section and a final limit int.
     */
    public static void handleLibutaskAward(String buffer) {
        libutaskAwardRequestTime = 0L;
        libutaskAwardResponseTime = HitTester.currentTime();
        libutaskAwardResult = ScriptReader.readByte(buffer);
        libutaskAwardMessage = ScriptReader.readString(buffer);
        if (libutaskAwardResult >= 0) {
            int award = ScriptReader.readInt(buffer);
            RitesDepartmentManager.ReadTaskListData(buffer, 1);
            // The count is a signed byte, and the loop runs that many times. Each pass reads an
            // officer id, then lets updateFromScript read that officer's record.
            byte officerCount = ScriptReader.readByte(buffer);
            for (int i = 0; i < officerCount; i++) {
                TaskRegistry.updateFromScript(ScriptReader.readLong(buffer), buffer);
            }
            TaskRegistry.clearAssignment(award);
            Bag.read(buffer);
            TaskRegistry.setLimit(ScriptReader.readInt(buffer));
        }
    }

    /**
     * Layout: type and index as shorts, item and target ids as longs, then the reserved value as
     * its low byte.
     */
    public static void requestUseItem(short type, short index, long itemId, long targetId, int reserved) {
        useItemRequestTime = HitTester.currentTime();
        useItemResponseTime = 0L;
        ScriptReader.begin("Req_InternalUseItem");
        ScriptReader.writeShort("Req_InternalUseItem", type);
        ScriptReader.writeShort("Req_InternalUseItem", index);
        ScriptReader.writeLong("Req_InternalUseItem", itemId);
        ScriptReader.writeLong("Req_InternalUseItem", targetId);
        ScriptReader.writeByte("Req_InternalUseItem", (byte) reserved);
        byte[] packet = ScriptReader.toBytes("Req_InternalUseItem");
        ScriptReader.release("Req_InternalUseItem");
        PacketSender.send(PacketBuilder.OP_6307, packet);
    }

    /**
     * Unlike the other handlers, this one reads the whole reply whatever the result: bag, an
     * unused long, officer id, an optional rank byte, then the branch selected by useItemType.
     */
    public static void handleUseItem(String buffer) {
        useItemRequestTime = 0L;
        useItemResponseTime = HitTester.currentTime();
        useItemResult = ScriptReader.readByte(buffer);
        useItemMessage = ScriptReader.readString(buffer);
        Bag.read(buffer);
        // this long value is read and discarded
        ScriptReader.readLong(buffer);
        long officerId = ScriptReader.readLong(buffer);
        // The rank byte is present only for a positive officer id. With officer id 0 the next byte
        // read is useItemType instead.
        if (officerId > 0L) {
            TaskRegistry.setRank(officerId, (short) ScriptReader.readByte(buffer));
        }
        useItemType = ScriptReader.readByte(buffer);
        if (useItemType == 1) {
            // With type 1, an event count byte comes before the event list.
            TimedEvents.countA = ScriptReader.readByte(buffer);
            TimedEvents.loadEvents(buffer);
        } else {
            // The department type decides what follows. The listing department sends only a
            // revision int; stock sends remaining seconds and capacity; rites sends remaining
            // seconds; any other type sends nothing more.
            short departmentType = (short) ScriptReader.readByte(buffer);
            if (departmentType == OfficerText.listingDepartment) {
                ListingTable.revision = ScriptReader.readInt(buffer);
            } else if (departmentType == OfficerText.stockDepartment) {
                StockTable.remainSeconds = ScriptReader.readInt(buffer);
                StockTable.capacity = ScriptReader.readInt(buffer);
            } else if (departmentType == OfficerText.ritesDepartment) {
                RitesDepartmentManager.remainSeconds = ScriptReader.readInt(buffer);
            }
        }
    }
}
