/*
 * Runs a department task board as a state machine driven by Run and Draw, with every field static
 * and shared between the two. Init enters a loading step that requests task info and, when the
 * officer cache is stale, the officer list; the protocol readers then fill parallel per-task
 * arrays in which one index is one list row. From the list the player can level up or appoint the
 * department head, refresh the list for free or for a price, claim a finished task's award, or
 * pick officers to dispatch on an unstarted task. Each server step shows a loading box, sends a
 * request through InternalProtocol and polls that request's response fields on later Run calls.
 * Dispatch success rates are computed locally from officer tiers, traits, department state and a
 * per-officer bonus table.
 */
package valneRen.game.Internal;

import scriptAPI.core.HitTester;
import scriptAPI.core.IconRenderer;
import scriptAPI.core.InputState;
import scriptAPI.core.ScriptReader;
import scriptAPI.core.TextRenderer;
import scriptAPI.extAPI.StringUtil;
import valneRen.Clock;
import valneRen.data.ItemNames;
import valneRen.data.LocalizedText;
import valneRen.game.GameConfig;
import valneRen.game.Painter;
import valneRen.game.Internal.cache.OfficerText;
import valneRen.game.Internal.cache.TaskRegistry;
import valneRen.game.Internal.protocol.InternalProtocol;
import valneRen.game.comUI.CommandList;
import valneRen.game.comUI.ItemList;
import valneRen.game.comUI.UiButtons;
import valneRen.gameHD.HdBridge;

/**
 * Holds no instances; the state field picks which of the ten step constants Run and Draw handle,
 * and detailStep and dispatchStep select sub-steps inside step four.
 */
public class RitesDepartmentManager {

    /**
     * Nulls the per-task arrays so that findTaskIndex finds nothing and every loop that guards
     * with a null check sees zero tasks until ReadTaskListData allocates them again.
     */
    public static void ClearData() {
        taskIds = null;
        taskLevels = null;
        taskCodes = null;
        taskNames = null;
        taskStatus = null;
        taskTypes = null;
        taskTypeNames = null;
        taskItemIds = null;
        taskItemCounts = null;
        taskSalaryCounts = null;
        taskExpCounts = null;
        taskEndTimes = null;
        taskDeadlines = null;
        taskDispatchLimits = null;
        taskTypeLevels = null;
        taskGrades = null;
        taskRewardIds = null;
    }

    /**
     * Draws only what the current step needs; step three draws the task list first so that the
     * appoint overlay appears on top of it, and the loading, refresh, award and paid-refresh steps
     * all draw the shared message box.
     */
    public static void Draw() {
        if (state == STEP_ONE) {
            drawTaskPanels();
        } else if (state == STEP_TWO) {
            OfficerAppoint.draw();
        } else if (state == STEP_THREE) {
            drawTaskPanels();
            OfficerAppoint.drawAppoint();
        } else if (state == STEP_FOUR) {
            drawDetailState();
        } else if (state == STEP_FIVE) {
            drawLoading();
        } else if (state == STEP_SIX) {
            Painter.drawMessageBox();
        } else if (state == STEP_SEVEN) {
            Painter.drawMessageBox();
        } else if (state == STEP_EIGHT) {
            HdBridge.drawDialog();
        } else if (state == STEP_NINE) {
            OfficerAppoint.close();
        } else if (state == STEP_TEN) {
            Painter.drawMessageBox();
        }
    }

    /**
     * Clearing taskIds first makes the null check true, so Init puts the screen in the loading
     * step and sends the task info request; the list layout is built later, once waitForDataLoad
     * reports the data ready.
     */
    public static void Init() {
        taskIds = null;
        if(taskIds == null || TaskRegistry.isChanged()) {
            state = STEP_FIVE;
            resetTaskState(false);
        }else {
            state = STEP_ONE;
            layoutTaskPanels();
        }
    }

    /**
     * Updates one known task in place: the leading id is read first and matched against taskIds,
     * and an id not in the current list leaves the arrays untouched and the rest of the entry
     * unread.
     */
    public static void ReadSingleTaskFull(String data) {
        int tid = ScriptReader.readInt(data);
        int idx = findTaskIndex(tid);
        if (idx >= 0) {
            readTaskEntry(tid, idx, data);
        }
    }

    
    /**
     * Reads the department header in wire order (a limit, the free-refresh flag, the next
     * free-refresh time, today's paid-refresh count and price, the daily reset time, the daily cap
     * and a seconds value) and then the task list; the read order must match the sender exactly.
     */
    public static void ReadTaskDatas(String data, int recvCountFlag) {
        TaskRegistry.setLimit(ScriptReader.readInt(data));
        refreshFlag = ScriptReader.readByte(data);
        autoRefreshTime = ScriptReader.readLong(data);
        refreshCount = ScriptReader.readShort(data);
        refreshPrice = ScriptReader.readShort(data);
        refreshDeadline = ScriptReader.readLong(data);
        refreshLimit = ScriptReader.readByte(data);
        remainSeconds = ScriptReader.readInt(data);
        // The free-refresh flag is also stored in TaskRegistry under the department key, so code
        // outside this class can see it.
        TaskRegistry.setFlag(OfficerText.DEPT_RITES, refreshFlag);
        ReadTaskListData(data, recvCountFlag);
    }

    
    /**
     * Reallocates every per-task array at the size given by the leading count byte, so the
     * previous list is replaced and not merged; a negative count byte makes the allocation throw
     * NegativeArraySizeException.
     */
    public static void ReadTaskListData(String data, int recvCountFlag) {
        byte count = ScriptReader.readByte(data);
        taskIds = new int[count];
        taskCodes = new short[count];
        taskLevels = new short[count];
        taskStatus = new short[count];
        taskPrecents = new int[count];
        taskNames = new String[count];
        taskTypes = new short[count];
        taskTypeNames = new String[count];
        taskItemIds = new short[count][];
        taskItemCounts = new short[count][];
        taskSalaryCounts = new int[count];
        taskExpCounts = new int[count];
        taskDispatchLimits = new short[count];
        taskEndTimes = new long[count];
        taskDeadlines = new long[count];
        taskTypeLevels = new short[count];
        taskGrades = new short[count];
        taskRewardIds = new short[count][];
        // Each entry starts with its int id, which readTaskEntry stores at the same index as the
        // rest of the row.
        for (int i = 0; i < count; ++i) {
            int id = ScriptReader.readInt(data);
            readTaskEntry(id, i, data);
        }
        // Only a zero flag means a bonus table follows the tasks; with any other flag the previous
        // bonusKeys and bonusValues stay in place.
        if (recvCountFlag == 0) {
            byte years = ScriptReader.readByte(data);
            bonusKeys = new long[years];
            bonusValues = new short[years];
            // Fills the parallel bonus arrays; lookupBonusValue later scans them by officer key
            // when success rates are computed.
            for (int i = 0; i < years; ++i) {
                long key = ScriptReader.readLong(data);
                short level = ScriptReader.readShort(data);
                bonusKeys[i] = key;
                bonusValues[i] = level;
            }
        }
    }

    /**
     * Advances the current step by one frame. In the list step it returns handleTaskInput's code,
     * for example 0 after the first bottom button; in the loading step it returns 0 when loading
     * is cancelled or fails; in every other case it returns -1.
     */
    public static int Run() {
        int result = -1;
        if (state == STEP_ONE) {
            result = handleTaskInput();
            // 11, 12, 14: header buttons; 1000 and up: command of a task row
            if (result >= 10) {
                if (result == 11) {
                    state = STEP_TWO;
                    OfficerAppoint.openLevelUp(OfficerText.DEPT_RITES);
                } else if (result == 12) {
                    state = STEP_THREE;
                    OfficerAppoint.openTypeList(OfficerText.DEPT_RITES);
                } else if (result == 14) {
                    state = STEP_ONE;
                    layoutTaskPanels();
                } else if (result >= 1000) {
                    // Codes of 1000 and up come from handleItemListStep, whose command index
                    // equals the task row, because layoutTaskCommandList adds one command per task
                    // in row order; for example 1002 addresses row 2.
                    int detailIdx = result - 1000;
                    int total = taskIds == null ? 0 : taskIds.length;
                    if (total > detailIdx && detailIdx >= 0) {
                        // A finished row (status 1) claims its award through the server; any other
                        // status opens the detail view in place.
                        if (taskStatus[detailIdx] == 1) {
                            InternalProtocol.requestLibutaskAward(taskIds[detailIdx]);
                            Painter.showLoading(LocalizedText.get(2808, "di_\u8054\u7f51\u6570\u636e\u8f7d\u5165\u4e2d", null));
                            Painter.setCancelEnabled(false);
                            Painter.setConfirmEnabled(false);
                            state = STEP_SEVEN;
                        } else {
                            openTaskDetail(taskIds[detailIdx]);
                            state = STEP_FOUR;
                        }
                    }
                } else if (result >= 100) {
                    int selectIdx = result - 100;
                    int total = taskIds == null ? 0 : taskIds.length;
                    if (total > selectIdx && selectIdx >= 0 && taskStatus[selectIdx] < 1) {
                        openTaskDetail(taskIds[selectIdx]);
                        state = STEP_FOUR;
                    }
                }
            } else if (result == 3) {
                // With the free flag set, the refresh goes straight to the server; otherwise a
                // paid refresh needs confirmation while today's count is under the cap, and at the
                // cap only a message is shown.
                if (refreshFlag == 1) {
                    state = STEP_SIX;
                    Painter.showLoading(LocalizedText.get(2808, "di_\u8054\u7f51\u6570\u636e\u8f7d\u5165\u4e2d", null));
                    Painter.setCancelEnabled(false);
                    Painter.setConfirmEnabled(false);
                    InternalProtocol.requestLibutaskList();
                } else if (refreshCount < refreshLimit) {
                    state = STEP_TEN;
                    // The confirm text receives two substitutions: the attempt number, which is
                    // the current count plus one (so a count of 2 shows 3), and the current price.
                    Painter.showConfirm(LocalizedText.get(2983, "re_\u4f7f\u7528\u4ff8\u7984\u5237\u65b0\u4efb\u52a1\u5217\u8868", new String[][] { { "\u6b21\u6570", ((int) (refreshCount + 1)) + "" }, { "\u4ef7\u683c", ((int) refreshPrice) + "" } }), 0);
                } else {
                    Painter.showMessage(LocalizedText.get(2984, "di_\u4eca\u65e5\u5237\u65b0\u6b21\u6570\u5df2\u8fbe\u4e0a\u9650", null), 1);
                }
            } else if (result == 1) {
                // Code 1 comes from checkAutoRefresh, after a timer changed the refresh flag, the
                // daily counters or a task status, so the list and its buttons are rebuilt to
                // match.
                layoutTaskPanels();
                state = STEP_ONE;
            } else if (result == 2) {
                // The second bottom button opens the officer view with the fixed argument 24; step
                // nine then waits on checkLoad.
                state = STEP_NINE;
                OfficerAppoint.openOfficer(24);
            }
            return result;
        } else if (state == STEP_TWO) {
            // Level-up result 0 returns to the list without relayout, and 1 also relayouts so that
            // the header button image and the timer reflect the new level-up state.
            int r = OfficerAppoint.updateLevelUp();
            if (r == 0) {
                state = STEP_ONE;
            } else if (r == 1) {
                state = STEP_ONE;
                layoutTaskPanels();
            }
        } else if (state == STEP_THREE) {
            int r = OfficerAppoint.updateAppoint();
            if (r == 0) {
                state = STEP_ONE;
                layoutTaskPanels();
            }
        } else if (state == STEP_FOUR) {
            // A detail result of 2 means a running task was found past its end time, so the list
            // is rebuilt; 0 only leaves the detail view.
            int r = runDetailState();
            if (r == 0) {
                state = STEP_ONE;
            } else if (r == 2) {
                state = STEP_ONE;
                layoutTaskPanels();
            }
        } else if (state == STEP_FIVE) {
            // A result of 1 means the data is ready and the list can be laid out; 0 is passed up
            // from Run, and -1 keeps waiting.
            int wr = waitForDataLoad();
            if (wr == 1) {
                state = STEP_ONE;
                layoutTaskPanels();
            } else if (wr == 0) {
                return 0;
            }
        } else if (state == STEP_SIX) {
            int hr = Painter.runMessageBox();
            // A non-negative message box result returns to the list without waiting for the
            // response; a positive response time is taken as the sign that the list response has
            // arrived.
            if (hr >= 0) {
                state = STEP_ONE;
            } else if (InternalProtocol.libutaskListResponseTime > 0L) {
                // Only a successful refresh relayouts the list; both outcomes show the server
                // message and return to the list step.
                if (InternalProtocol.libutaskListResult == 0) {
                    layoutTaskPanels();
                    Painter.showMessage(InternalProtocol.libutaskListMessage, 1);
                } else {
                    Painter.showMessage(InternalProtocol.libutaskListMessage, 1);
                }
                state = STEP_ONE;
            }
        } else if (state == STEP_SEVEN) {
            int hr = Painter.runMessageBox();
            if (hr >= 0) {
                state = STEP_ONE;
            } else if (InternalProtocol.libutaskAwardResponseTime > 0L) {
                // Result 0 shows the award in a dialog that cannot be closed by the usual means
                // and moves to step eight; result 1 relayouts and shows a message; any other
                // result shows the message without relayout.
                if (InternalProtocol.libutaskAwardResult == 0) {
                    layoutTaskPanels();
                    HdBridge.showDialog(InternalProtocol.libutaskAwardMessage, 1);
                    HdBridge.setDialogClosable(false);
                    state = STEP_EIGHT;
                } else if (InternalProtocol.libutaskAwardResult == 1) {
                    layoutTaskPanels();
                    Painter.showMessage(InternalProtocol.libutaskAwardMessage, 1);
                    state = STEP_ONE;
                } else {
                    Painter.showMessage(InternalProtocol.libutaskAwardMessage, 1);
                    state = STEP_ONE;
                }
            }
        } else if (state == STEP_EIGHT) {
            // The award dialog is left on any non-negative dialog result.
            int hr = HdBridge.runDialog();
            if (hr >= 0) {
                state = STEP_ONE;
            }
        } else if (state == STEP_NINE) {
            int r = OfficerAppoint.checkLoad();
            if (r == 0) {
                state = STEP_ONE;
            }
        } else if (state == STEP_TEN) {
            int hr = Painter.runMessageBox();
            // On the paid-refresh confirm, 1 cancels back to the list and 0 sends the same list
            // request as the free refresh, through step six.
            if (hr == 1) {
                state = STEP_ONE;
            } else if (hr == 0) {
                state = STEP_SIX;
                Painter.showLoading(LocalizedText.get(2808, "di_\u8054\u7f51\u6570\u636e\u8f7d\u5165\u4e2d", null));
                Painter.setCancelEnabled(false);
                Painter.setConfirmEnabled(false);
                InternalProtocol.requestLibutaskList();
            }
        }
        // Every step other than the list and the loading steps reports -1 to the caller, whatever
        // its inner result was.
        result = -1;
        return result;
    }

    /**
     * Polls the two-stage load and returns 1 when ready, 0 when the box is dismissed or the task
     * info request fails, and -1 while waiting.
     */
    private static int waitForDataLoad() {
        int result = 1;
        if (Painter.runMessageBox() >= 0) {
            result = 0;
        } else {
            // In stage 1 only a successful officer list response ends the wait; a failed one keeps
            // this returning -1 until the message box is dismissed.
            if (loadState == 1) {
                if (InternalProtocol.officerListResponseTime > 0L && InternalProtocol.officerListResult == 0) {
                    return result;
                }
            } else if (InternalProtocol.libutaskInfoResponseTime > 0L) {
                if (InternalProtocol.libutaskInfoResult == 0) {
                    // When the registry already holds officer ids and reports no change, the
                    // officer list is not requested again and the load ends after the first stage.
                    if (TaskRegistry.getTaskIds() != null && !TaskRegistry.isChanged()) {
                        return result;
                    }
                    // Switches to stage 1 and shows a fresh loading box before the officer list
                    // request, so the next polls read the officer list fields.
                    loadState = 1;
                    Painter.showLoading(LocalizedText.get(2808, "di_\u8054\u7f51\u6570\u636e\u8f7d\u5165\u4e2d", null));
                    Painter.setCancelEnabled(false);
                    Painter.setConfirmEnabled(false);
                    InternalProtocol.requestOfficerList();
                    return -1;
                }
                // A failed task info response shows the server message and ends the load with 0.
                Painter.showMessage(InternalProtocol.libutaskInfoMessage, 1);
                return 0;
            }
            return -1;
        }
        return result;
    }

    /**
     * Handles the header command list: on touch state 0 it runs the list, and a command name
     * ending in "1" marks a press in commandState; on touch state 2 after such a press, index 0
     * yields 1 and index 1 yields 2, which the caller turns into 11 and 12.
     */
    private static int handleCommandStep(int click) {
        int result = -1;
        if (click == 0) {
            commandState = 0;
            String cmd = CommandList.run(BASE_COMMAND_ID, commandState == 1 ? 3 : 2);
            if (cmd.endsWith("1")) {
                commandState = 1;
                return result;
            }
            if (cmd.endsWith("2")) {
                InputState.reset();
            }
            // The level-up ready time is kept in seconds, while Clock.now() is in milliseconds,
            // hence the division; for example, with expireTime 5000 and now 5,001,000 ms the
            // difference is 1, so the timer is cleared and 4 is returned, which reaches Run as 14
            // and rebuilds the layout.
            if (expireTime > 0 && Clock.now() / 1000L - (long) expireTime > 0L) {
                TaskRegistry.clearReadyAt(OfficerText.DEPT_RITES);
                return 4;
            }
        } else if (click == 2 && commandState == 1) {
            int s = CommandList.getSelectedIndex(BASE_COMMAND_ID);
            if (s == 0) {
                return 1;
            }
            if (s == 1) {
                return 2;
            }
        }
        return result;
    }

    /**
     * Linear search of the bonus table by officer key that returns the first matching value, or 0
     * when the key is absent or no table was read.
     */
    private static int lookupBonusValue(long key) {
        short val = 0;
        int total = bonusKeys == null ? 0 : bonusKeys.length;
        for (int i = 0; i < total; ++i) {
            if (key == bonusKeys[i]) {
                val = bonusValues[i];
                break;
            }
        }
        return val;
    }

    /**
     * Reads one task entry into row idx in a fixed wire order; the caller has already read the id,
     * and the row arrays must have been allocated at least idx plus 1 long.
     */
    private static void readTaskEntry(int id, int idx, String data) {
        taskIds[idx] = id;
        short code = ScriptReader.readShort(data);
        taskCodes[idx] = code;
        taskNames[idx] = ScriptReader.readString(data);
        taskLevels[idx] = (short) ScriptReader.readByte(data);
        taskTypes[idx] = (short) ScriptReader.readByte(data);
        // The condition id list is sized by its own count byte and stored in taskRewardIds;
        // loadTaskDetail and the dispatch rate code treat these ids as the task's conditions.
        byte itemKinds = ScriptReader.readByte(data);
        taskRewardIds[idx] = new short[itemKinds];
        for (int k = 0; k < itemKinds; ++k) {
            taskRewardIds[idx][k] = ScriptReader.readShort(data);
        }
        taskTypeLevels[idx] = ScriptReader.readShort(data);
        taskGrades[idx] = ScriptReader.readShort(data);
        taskDispatchLimits[idx] = (short) ScriptReader.readByte(data);
        // This flag byte is not stored; it only decides below whether the task has been
        // dispatched.
        short flag = (short) ScriptReader.readByte(data);
        // Both times arrive as int seconds: the deadline stays relative, and loadTaskDetail
        // subtracts remainSeconds from it, while the end time is converted below.
        taskDeadlines[idx] = ScriptReader.readInt(data);
        taskEndTimes[idx] = ScriptReader.readInt(data);
        taskExpCounts[idx] = ScriptReader.readInt(data);
        // Item ids and counts are read in pairs into two arrays of equal length, with each count a
        // single byte.
        byte itemCount = ScriptReader.readByte(data);
        taskItemIds[idx] = new short[itemCount];
        taskItemCounts[idx] = new short[itemCount];
        for (int k = 0; k < itemCount; ++k) {
            taskItemIds[idx][k] = ScriptReader.readShort(data);
            taskItemCounts[idx][k] = (short) ScriptReader.readByte(data);
        }
        taskSalaryCounts[idx] = ScriptReader.readInt(data);
        // The success percentage arrives as one byte and is later shown on finished rows and in
        // the detail view.
        taskPrecents[idx] = ScriptReader.readByte(data);
        // status: -1 not dispatched, 0 running, 1 finished
        if (flag == 1) {
            taskStatus[idx] = 0;
            if (taskEndTimes[idx] == 0L) {
                taskStatus[idx] = 1;
            } else {
                taskEndTimes[idx] = Clock.now() + taskEndTimes[idx] * 1000L;
            }
        } else {
            taskStatus[idx] = -1;
        }
        // The category name shown in the type column is derived from the task code through
        // OfficerText and not read from the wire.
        short category = OfficerText.getCategory(code);
        taskTypeNames[idx] = OfficerText.getCategoryName(category);
    }

    /**
     * Starts stage 0 of the load; waitForDataLoad polls the task info fields afterwards, and the
     * boolean argument is not read.
     */
    private static void resetTaskState(boolean forCallback) {
        Painter.showLoading(LocalizedText.get(2808, "di_\u8054\u7f51\u6570\u636e\u8f7d\u5165\u4e2d", null));
        Painter.setCancelEnabled(false);
        Painter.setConfirmEnabled(false);
        loadState = 0;
        InternalProtocol.requestLibutaskInfo();
    }

    /**
     * Runs the per-row command buttons first and the scrolling list second; a press on a command
     * button returns before the list sees the touch, so a tap cannot both select a row and scroll.
     */
    private static int handleItemListStep(int click) {
        boolean selected = false;
        if (click == 0) {
            commandListState = 0;
            String cmd = CommandList.run(TASK_COMMAND_LIST_ID, commandListState == 1 ? 3 : 2);
            if (cmd.endsWith("2")) {
                InputState.reset();
            } else if (cmd.endsWith("1")) {
                commandListState = 1;
                return -1;
            }
            // ItemList results of 10000 and up mark a row tap (the offset is removed), and results
            // of -100 and below mark scrolling; both set state 3, which blocks command selection
            // on release.
            itemListResult = ItemList.run(TASK_ITEM_LIST_ID, commandListState == 3 ? 3 : 2);
            if (ItemList.getItemCount(TASK_ITEM_LIST_ID) > 0) {
                if (itemListResult >= 10000) {
                    itemListResult -= 10000;
                    selected = true;
                    commandListState = 3;
                } else if (itemListResult <= -100) {
                    commandListState = 3;
                }
            }
        }
        // On release, or right after a row tap, a pressed command returns its index plus 1000, and
        // an active scroll or a row tap returns -1.
        if (click == 2 || selected) {
            if (commandListState == 3) {
                return -1;
            }
            if (commandListState == 1) {
                int cs = CommandList.getSelectedIndex(TASK_COMMAND_LIST_ID);
                return cs + 1000;
            }
        }
        return -1;
    }

    private static void drawLoading() {
        Painter.drawMessageBox();
    }

    /**
     * Builds every list-screen rectangle from the main rectangle; for example, a main rect of (0,
     * 0, 800, 480) with title height 40 gives a list rect of (25, 50, 750, 360), with the bottom
     * buttons at y = 50 + 360 + 12 = 422.
     */
    private static void layoutTaskPanels() {
        mainRect = GameConfig.getMainRect();
        listRect = new short[] { (short) (mainRect[0] + 25), (short) (mainRect[1] + GameConfig.titleHeight + 10), (short) (mainRect[2] - 50), (short) (mainRect[3] - GameConfig.titleHeight - 80) };
        int c1 = Painter.getButtonWidth(40);
        int h1 = Painter.getButtonHeight(40);
        int c2 = Painter.getButtonWidth(41);
        int h2 = Painter.getButtonHeight(41);
        // Button rects hold x, y, width, height and the button type passed to drawButton; the
        // first is right-aligned, the third centred and the second left-aligned under the list.
        firstButtonRect = new short[] { (short) (listRect[0] + listRect[2] - c1 - 10), (short) (listRect[1] + listRect[3] + 12), (short) c1, (short) h1, (short) 40 };
        thirdButtonRect = new short[] { (short) (listRect[0] + (listRect[2] - c2) / 2), (short) (listRect[1] + listRect[3] + 12), (short) c2, (short) h2, (short) 41 };
        secondButtonRect = new short[] { (short) (listRect[0] + 10), (short) (listRect[1] + listRect[3] + 12), (short) c1, (short) h1, (short) 40 };
        // The header and the task list are laid out after listRect, because both derive their
        // positions from it.
        layoutTaskList();
        layoutTaskCommandList();
    }

    /**
     * Copies one task row into the selected* fields that the detail and dispatch views read, so
     * those views stay stable while the row arrays are replaced; an unknown id fills fixed
     * defaults instead.
     */
    private static void loadTaskDetail(int taskId) {
        String expLabel = LocalizedText.get(2977, "di_\u516d\u90e8\u7ecf\u9a8c", null);
        String salLabel = LocalizedText.get(2891, "di_\u516d\u90e8\u4ff8\u7984", null);
        String salUnit = LocalizedText.get(2892, "di_\u4ff8\u7984_\u682a", null);
        selectedTaskId = taskId;
        int idx = findTaskIndex(taskId);
        if (idx >= 0) {
            selectedName = taskNames[idx];
            selectedType = taskTypes[idx];
            selectedTypeText = OfficerText.getGradeName(taskTypes[idx]);
            selectedLevel = taskLevels[idx];
            selectedLevelText = taskTypeNames[idx];
            selectedTypeLevel = taskTypeLevels[idx];
            selectedGrade = taskGrades[idx];
            selectedPrecent = taskPrecents[idx];
            selectedRewardIds = taskRewardIds[idx];
            selectedEndTime = taskEndTimes[idx];
            int expAmt = taskExpCounts[idx];
            int salAmt = taskSalaryCounts[idx];
            short[] iids = taskItemIds[idx];
            short[] icnt = taskItemCounts[idx];
            String itemStr = "";
            // Zero or negative experience and salary amounts produce empty parts, which the
            // joining code further down skips.
            String expStr = expAmt > 0 ? expLabel + "x" + expAmt : "";
            String salStr = salAmt > 0 ? salLabel + "x" + salAmt + salUnit : "";
            int itemCount = iids == null ? 0 : iids.length;
            for (int k = 0; k < itemCount; ++k) {
                // Negative item ids are skipped, but the separator still depends on the position
                // k, so the last valid item gets no trailing separator only when it is also the
                // last entry.
                if (iids[k] >= 0) {
                    itemStr = itemStr + ItemNames.getName(iids[k]) + "x" + icnt[k];
                    if (k < itemCount - 1) {
                        itemStr = itemStr + "\u3001";
                    }
                }
            }
            // Joins the parts with a separator inserted before the salary and item parts only when
            // they are non-empty; for example, experience 50, no salary and one item give the
            // experience text, one separator and the item text.
            selectedRewardText = expStr + (salStr.equals("") ? "" : "\u3001") + salStr + (itemStr.equals("") ? "" : "\u3001") + itemStr;
            dispatchLimit = taskDispatchLimits[idx];
            // The remaining time is the task deadline minus the header seconds value, clamped at
            // zero below; for example, 3600 and 600 give 3000.
            remainTime = taskDeadlines[idx] - (long) remainSeconds;
            selectedStatus = taskStatus[idx];
            selectedStartTime = taskEndTimes[idx];
            selectedAttachments = TaskRegistry.getIdsByTier((short) taskId);
            if (remainTime < 0L) {
                remainTime = 0L;
            }
        } else {
            selectedName = "";
            selectedTypeText = "";
            selectedLevelText = "";
            selectedTypeLevel = 1;
            selectedGrade = 1;
            selectedRewardIds = new short[0];
            selectedRewardText = "";
            dispatchLimit = 0;
            remainTime = 120000L;
            selectedStatus = -1;
            selectedStartTime = 0L;
            selectedAttachments = new long[0];
            selectedPrecent = 30;
        }
    }

    /**
     * Loads the task first and then places the detail box inside the content rect, with the first
     * button right-aligned and the second at the left edge on the shared button row.
     */
    private static void layoutDetailPanel(int taskId) {
        loadTaskDetail(taskId);
        detailRect = new short[] { (short) (GameConfig.contentRect[0] + 10), (short) (GameConfig.contentRect[4] + 10), (short) (GameConfig.contentRect[2] - 20), (short) (GameConfig.contentRect[5] - 35) };
        int c1 = Painter.getButtonWidth(40);
        int h1 = Painter.getButtonHeight(40);
        int c2 = Painter.getButtonWidth(40);
        int h2 = Painter.getButtonHeight(40);
        detailConfirmRect = new short[] { (short) (GameConfig.contentRect[0] + GameConfig.contentRect[2] - Painter.getButtonWidth(17)), (short) GameConfig.buttonY, (short) c1, (short) h1, (short) 40 };
        detailCancelRect = new short[] { (short) GameConfig.contentRect[0], (short) GameConfig.buttonY, (short) c2, (short) h2, (short) 41 };
        // -1 marks that no detail button is held down.
        detailSelection = -1;
    }

    /**
     * Draws the list screen in layers: frame, panel, the three bottom buttons highlighted by
     * pickState, then the header and the task rows.
     */
    private static void drawTaskPanels() {
        HdBridge.drawFrame(mainRect[0], mainRect[1], mainRect[2], mainRect[3], 12273);
        GameConfig.drawPanel(listRect[0], listRect[1], listRect[2], listRect[3]);
        TextRenderer.setColor(GameConfig.textColors[2]);
        Painter.drawButton(firstButtonRect[0], firstButtonRect[1], firstButtonRect[4], firstButtonRect[2], 2547, pickState == 1 );
        Painter.drawButton(secondButtonRect[0], secondButtonRect[1], secondButtonRect[4], secondButtonRect[2], 3671, pickState == 2);
        // The third button's image depends on the free-refresh flag, and when a refresh is free an
        // extra icon is drawn at the button's right edge.
        if (refreshFlag == 1) {
            Painter.drawButton(thirdButtonRect[0], thirdButtonRect[1], thirdButtonRect[4], thirdButtonRect[2], 12359, pickState == 3);
            int iw = IconRenderer.getWidth(10691, 0);
            IconRenderer.getHeight(10691, 0);
            IconRenderer.draw(10691, thirdButtonRect[0] + thirdButtonRect[2] - iw, thirdButtonRect[1], 0);
        } else {
            Painter.drawButton(thirdButtonRect[0], thirdButtonRect[1], thirdButtonRect[4], thirdButtonRect[2], 12290, pickState == 3);
        }
        drawTaskButtons();
        drawTaskList();
    }

    private static void openTaskDetail(int taskId) {
        detailStep = 1;
        layoutDetailPanel(taskId);
    }

    /**
     * Linear search of taskIds that returns the first matching row, or -1 when the id is missing
     * or no list has been read.
     */
    private static int findTaskIndex(int taskId) {
        int idx = -1;
        int total = taskIds == null ? 0 : taskIds.length;
        for (int i = 0; i < total; ++i) {
            if (taskIds[i] == taskId) {
                idx = i;
                break;
            }
        }
        return idx;
    }

    /**
     * Lays out the 110-pixel header with level-up, appoint and a blank third button; the buttons
     * are recreated on each call, but they are added to the command list only while it is empty,
     * so the first positions are kept.
     */
    private static void layoutTaskList() {
        int left = listRect[0] + 10;
        int top = listRect[1] + 10;
        int w = listRect[2] - 20;
        int hMin = 110;
        headerRect = new short[] { (short) left, (short) top, (short) w, (short) hMin };
        int c = Painter.getButtonWidth(3);
        int h = Painter.getButtonHeight(3);
        String upLabel = LocalizedText.get(807, "di_\u5347\u7ea7", null);
        String apLabel = LocalizedText.get(2935, "di_\u4efb\u547d", null);
        CommandList.create(BASE_COMMAND_ID, true);
        // The level-up ready time from the registry chooses the button image: a time still in the
        // future keeps the running-timer image, and any other value is reset to 0.
        expireTime = TaskRegistry.getReadyAt(OfficerText.DEPT_RITES);
        long sec = Clock.now();
        if (expireTime > 0 && sec / 1000L - (long) expireTime < 0L) {
            UiButtons.createButton("raiteDetart_levelUpBtn", 3, 2618, 2618, upLabel, c);
        } else {
            expireTime = 0;
            UiButtons.createButton("raiteDetart_levelUpBtn", 3, 2573, 2573, upLabel, c);
        }
        UiButtons.createButton("raiteDetart_appointBtn", 3, 12288, 12288, apLabel, c);
        UiButtons.createBlankButton("raiteDetart_checkLookBtn", 1, h);
        if (CommandList.size(BASE_COMMAND_ID) == 0) {
            // Spaces two button rows evenly in the header; for example, h = 30 gives gap = (110 -
            // 60) / 3 = 16, with the rows at top + 16 and top + 62.
            int gap = (hMin - h * 2) / 3;
            int btnX = w / 2 + left + 15;
            CommandList.add(BASE_COMMAND_ID, "raiteDetart_levelUpBtn", btnX, top + gap);
            int row2Y = top + gap + h + gap;
            CommandList.add(BASE_COMMAND_ID, "raiteDetart_appointBtn", btnX, row2Y);
            CommandList.add(BASE_COMMAND_ID, "raiteDetart_checkLookBtn", left + w - c - 15, row2Y);
        }
        // This flag decides whether drawTaskButtons puts a marker icon on the appoint button.
        hasCommandCheck = TaskRegistry.needsSwitch(OfficerText.DEPT_RITES);
    }

    /**
     * Draws the header box, a fixed icon, and a label with a value box to the left of each of the
     * three header buttons, plus the level-up countdown next to the first button.
     */
    private static void drawTaskButtons() {
        short px = headerRect[0];
        short py = headerRect[1];
        short pw = headerRect[2];
        short ph = headerRect[3];
        Painter.drawBox(5, px, py, pw, ph);
        int textColor = GameConfig.textColors[2];
        TextRenderer.setColor(textColor);
        CommandList.draw(BASE_COMMAND_ID, true);
        int iconW = IconRenderer.getWidth(12340, 0);
        int iconH = IconRenderer.getHeight(12340, 0);
        int iconX = px + 20;
        int iconY = py + (ph - iconH) / 2;
        // The icon frame is 2 pixels larger than the icon on every side.
        Painter.drawBox(4, iconX - 2, iconY - 2, iconW + 4, iconH + 4);
        IconRenderer.draw(12340, iconX, iconY, 0);
        if (hasCommandCheck) {
            int adx = CommandList.getX(BASE_COMMAND_ID, "raiteDetart_appointBtn");
            int ady = CommandList.getY(BASE_COMMAND_ID, "raiteDetart_appointBtn");
            int chkW = IconRenderer.getWidth(10691, 0);
            int chkH = IconRenderer.getHeight(10691, 0);
            IconRenderer.draw(10691, adx + Painter.getButtonWidth(8) - chkW / 2 - 1, ady - chkH / 2 + 3, 0);
        }
        String lvLabel = LocalizedText.get(223, "di_\u7b49\u7ea7", null);
        String whLabel = LocalizedText.get(2889, "di_\u90ce\u4e2d", null);
        String salLabel = LocalizedText.get(2891, "di_\u516d\u90e8\u4ff8\u7984", null);
        String noTask = LocalizedText.get(2890, "di_\u672a\u4efb\u547d", null);
        String[] btnKeys = { "raiteDetart_levelUpBtn", "raiteDetart_appointBtn", "raiteDetart_checkLookBtn" };
        String[] labels = { lvLabel, whLabel, salLabel };
        String mainName = TaskRegistry.getName(TaskRegistry.getTarget(OfficerText.DEPT_RITES));
        if (mainName == null || mainName.equals("")) {
            mainName = noTask;
        }
        // The values shown are the registry's department state, the appointed officer's name (or a
        // fallback text), and the registry limit followed by a unit text.
        String[] defVals = { TaskRegistry.getState(OfficerText.DEPT_RITES) + "", mainName, TaskRegistry.getLimit() + LocalizedText.get(2892, "di_\u4ff8\u7984_\u682a", null) };
        int total = btnKeys.length;
        for (int i = 0; i < total; ++i) {
            String key = btnKeys[i];
            int bx = CommandList.getX(BASE_COMMAND_ID, key);
            int by = CommandList.getY(BASE_COMMAND_ID, key);
            int btnH = UiButtons.getHeight(key);
            // Each label row is 25 pixels high and centred vertically on its button; textPad then
            // centres the font within those 25 pixels.
            int offsetY = (btnH - 25) / 2;
            int textPad = (25 - GameConfig.fontHeight) / 2;
            String curLabel = labels[i];
            int labelBoxW = TextRenderer.stringWidth(curLabel) + 2 * 5;
            int labelBoxH = 25;
            // Places an 80-pixel value box directly left of the button, leaving a 10-pixel gap,
            // and its label just left of that box.
            int labelX = bx - 80 - labelBoxW - 10;
            int rowY = by + offsetY;
            TextRenderer.setColor(13408512);
            TextRenderer.drawString(curLabel, labelX, rowY + textPad, 0);
            Painter.drawBox(7, labelX + labelBoxW, rowY, 80, labelBoxH);
            TextRenderer.setColor(textColor);
            TextRenderer.drawString(defVals[i], (80 - TextRenderer.stringWidth(defVals[i])) / 2 + (labelX + labelBoxW), textPad + rowY, 0);
            if (i == 0) {
                long nowSec = Clock.now();
                // remaining time of a running level-up
                if (expireTime > 0 && nowSec / 1000L - (long) expireTime < 0L) {
                    TextRenderer.setColor(13421772);
                    // The countdown is in seconds, the ready time minus the current time in
                    // seconds, and it is drawn just past the first button's 80-pixel offset.
                    long dl = (long) expireTime - nowSec / 1000L;
                    int dst = Painter.getDigitHeight(6);
                    int lx = bx + 80;
                    int ly = rowY + offsetY / 2 + (GameConfig.fontHeight - dst) / 2;
                    Painter.drawTime(dl, 6, lx, ly);
                }
            }
        }
    }

    /**
     * Draws the task panel, its title and either an empty message or the clipped, scrolled rows,
     * then moves and draws each row's command button.
     */
    private static void drawTaskList() {
        Painter.drawBox(5, taskPanelRect[0], taskPanelRect[1], taskPanelRect[2], taskPanelRect[3]);
        int textColor = GameConfig.textColors[2];
        int by = taskListRect[1] - GameConfig.fontHeight - 8;
        String title = OfficerText.getTaskListTitle();
        int offsetX = (taskListRect[2] - TextRenderer.stringWidth(title)) / 2;
        int drawX = taskListRect[0] + offsetX;
        int drawY = by;
        TextRenderer.setColor(textColor);
        TextRenderer.drawString(title, drawX, drawY, 0);
        int vis = ItemList.getItemCount(TASK_ITEM_LIST_ID);
        if (vis == 0) {
            String emptyMsg = LocalizedText.get(2968, "di_\u5f53\u524d\u6ca1\u6709\u53ef\u59d4\u6d3e\u7684\u4efb\u52a1", null);
            int emptyX = taskListRect[0] + (taskListRect[2] - TextRenderer.stringWidth(emptyMsg)) / 2;
            int emptyY = taskListRect[1] + (taskListRect[3] - GameConfig.fontHeight) / 2;
            Painter.drawOutlinedText(emptyMsg, emptyX, emptyY, 13421772, 0, 0);
        } else {
            short[] listInfo = ItemList.getBounds(TASK_ITEM_LIST_ID);
            short lx = listInfo[0];
            short ly = listInfo[1];
            short lw = listInfo[2];
            short lh = listInfo[3];
            // When drawScrollBar returns false the rows widen by 20 pixels into the space the bar
            // would use.
            int sw = ItemList.drawScrollBar(TASK_ITEM_LIST_ID, lx + lw, ly + 5, lh - 10) ? 0 : 20;
            int listW = lw + sw;
            int[] savedClip = TextRenderer.getClip();
            TextRenderer.setClip(lx, ly, listW, lh);
            int taskCount = taskIds == null ? 0 : taskIds.length;
            // Index 4 of the list bounds is subtracted from the top as the scroll offset, so item
            // y positions map to screen y positions.
            int listTopY = ly - listInfo[4];
            // Row i of the item list is drawn from row i of the task arrays, which holds because
            // one item was added per task in order.
            for (int i = 0; i < vis && i < taskCount; ++i) {
                int baseY = ItemList.getItemY(TASK_ITEM_LIST_ID, i);
                Painter.drawBox(5, lx, listTopY + baseY, listW, 60);
                int cx = lx + 10;
                int cy = listTopY + baseY + 3;
                Painter.drawBox(7, cx, cy, 50, 25);
                // The first column shows the grade name from taskTypes in its grade colour, and
                // the second shows the category name computed when the row was read.
                short grade = taskTypes[i];
                TextRenderer.setColor(OfficerText.getGradeColor(grade));
                String gradeName = OfficerText.getGradeName(grade);
                int gradeX = cx + (50 - TextRenderer.stringWidth(gradeName)) / 2;
                int gradeY = cy + (25 - GameConfig.fontHeight) / 2;
                TextRenderer.drawString(gradeName, gradeX, gradeY, 0);
                int typeBoxX = cx + 50 + 5;
                Painter.drawBox(7, typeBoxX, cy, 50, 25);
                TextRenderer.setColor(textColor);
                String typeName = taskTypeNames[i];
                int typeX = typeBoxX + (50 - TextRenderer.stringWidth(typeName)) / 2;
                int typeY = cy + (25 - GameConfig.fontHeight) / 2;
                TextRenderer.drawString(typeName, typeX, typeY, 0);
                int nameX = typeBoxX + 50 + 10;
                TextRenderer.drawString(taskNames[i], nameX, cy + (25 - GameConfig.fontHeight) / 2, 0);
                int barX = lx + 10;
                int barY = listTopY + baseY + 30 - 1;
                int barW = listW - 130;
                int barH = 10;
                // Draws a 10-pixel-high bar through drawButton with no image; its width leaves 130
                // pixels on the right.
                Painter.drawButton(barX, barY, barH, barW, -1, false);
                int tx = lx + 10;
                int ty = listTopY + baseY + 33;
                TextRenderer.setColor(13408512);
                String rewardLabel = LocalizedText.get(2425, "di_\u5956\u52b1", null);
                String expLabel = LocalizedText.get(2977, "di_\u516d\u90e8\u7ecf\u9a8c", null);
                String salLabel = LocalizedText.get(2891, "di_\u516d\u90e8\u4ff8\u7984", null);
                String salUnit = LocalizedText.get(2892, "di_\u4ff8\u7984_\u682a", null);
                String remainLabel = LocalizedText.get(2969, "di_\u540e\u5b8c\u6210", null);
                String rateLabel = LocalizedText.get(2970, "di_\u4efb\u52a1\u6210\u529f\u7387", null);
                int rewardX = tx + (50 - TextRenderer.stringWidth(rewardLabel)) / 2;
                TextRenderer.drawString(rewardLabel, rewardX, ty + (25 - GameConfig.fontHeight) / 2, 0);
                TextRenderer.setColor(textColor);
                int expAmt = taskExpCounts[i];
                int salAmt = taskSalaryCounts[i];
                short[] rIds = taskItemIds[i];
                short[] rCnts = taskItemCounts[i];
                String itemStr = "";
                String expStr = expAmt > 0 ? expLabel + "x" + expAmt : "";
                String salStr = salAmt > 0 ? salLabel + "x" + salAmt + salUnit : "";
                int rCount = rIds == null ? 0 : rIds.length;
                for (int k = 0; k < rCount; ++k) {
                    if(rIds[k]>=0){
                        itemStr = itemStr + ItemNames.getName(rIds[k]) + "x" + rCnts[k];
                        if (k < rCount - 1) itemStr = itemStr + "\u3001";
                    }
                }
                TextRenderer.drawString(expStr + (salStr.equals("") ? "" : "\u3001") + salStr + (itemStr.equals("") ? "" : "\u3001") + itemStr, tx + 50 + 10, ty + (25 - GameConfig.fontHeight) / 2, 0);
                long endTime = taskEndTimes[i];
                if (taskStatus[i] == 0 && endTime > 0L) {
                    // End times are absolute milliseconds, so a negative difference means the task
                    // is still running, and -remain / 1000 is the remaining seconds shown.
                    long remain = Clock.now() - endTime;
                    if (remain < 0L) {
                        TextRenderer.setColor(65280);
                        String timeStr = Painter.formatTime(-remain / 1000L) + remainLabel;
                        int trw = TextRenderer.stringWidth(timeStr);
                        int rx = barX + barW - trw;
                        int ry = cy + (25 - GameConfig.fontHeight) / 2;
                        TextRenderer.drawString(timeStr, rx, ry, 0);
                        TextRenderer.setColor(textColor);
                    }
                } else if (taskStatus[i] == 1) {
                    String rateStr = rateLabel + taskPrecents[i] + "%";
                    int rxx = barX + barW - TextRenderer.stringWidth(rateStr);
                    int ryy = cy + (25 - GameConfig.fontHeight) / 2;
                    TextRenderer.setColor(65280);
                    TextRenderer.drawString(rateStr, rxx, ryy, 0);
                    TextRenderer.setColor(textColor);
                }
            }
            // move each row's command button along with the scrolled row, hide it when outside
            int cmdCount = CommandList.getCommandCount(TASK_COMMAND_LIST_ID);
            for (int ci = 0; ci < cmdCount; ++ci) {
                String ck = CommandList.getCommandName(TASK_COMMAND_LIST_ID, ci);
                // Command names have the form taskcommand_ followed by a task id; the id is parsed
                // back and mapped to its current row.
                String[] parts = StringUtil.split(ck, "_");
                int pl = parts == null ? 0 : parts.length;
                if (pl > 1 && HitTester.isNumber(parts[1])) {
                    int idx = findTaskIndex(HitTester.parseInt(parts[1]));
                    if (idx >= 0 && idx < vis) {
                        int cmdX = CommandList.getX(TASK_COMMAND_LIST_ID, ck);
                        int btnH = UiButtons.getHeight(ck);
                        // Computes the button's y from the row's item offset, the list top and the
                        // scroll offset, centred in the 60-pixel row.
                        int rowCY = ItemList.getItemY(TASK_ITEM_LIST_ID, idx) + taskListRect[1] - ItemList.getBounds(TASK_ITEM_LIST_ID)[4] + (60 - btnH) / 2;
                        // A button fully above or below the visible list is parked at y = -100, so
                        // it is neither seen nor hit outside the clip.
                        if (rowCY + btnH < listInfo[1] || rowCY > listInfo[1] + listInfo[3]) {
                            rowCY = -100;
                        }
                        CommandList.setPosition(TASK_COMMAND_LIST_ID, ck, cmdX, rowCY);
                    }
                }
            }
            CommandList.draw(TASK_COMMAND_LIST_ID, true);
            TextRenderer.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
        }
    }

    /**
     * Returns 0 when input is off or the first button is released, 1 when the second button is
     * released, 2 when a running task is seen past its end time, and -1 while a press is in
     * progress.
     */
    private static int handleDetailInput() {
        int result = 0;
        if (GameConfig.getInputState() != 0) {
            int cls = Painter.getTouchState();
            if (cls == 0) {
                detailSelection = 0;
                if (InputState.isPointerIn(1, detailConfirmRect[0], detailConfirmRect[1], detailConfirmRect[2], detailConfirmRect[3])) {
                    Painter.markPressed(detailConfirmRect[0], detailConfirmRect[1], detailConfirmRect[2], detailConfirmRect[3]);
                    detailSelection = 1;
                    return -1;
                }
                // The second button is hit-tested only for a task that has not been dispatched
                // (status -1), which matches drawTaskDetail drawing that button only in that case.
                if (selectedStatus == -1 && InputState.isPointerIn(1, detailCancelRect[0], detailCancelRect[1], detailCancelRect[2], detailCancelRect[3])) {
                    Painter.markPressed(detailCancelRect[0], detailCancelRect[1], detailCancelRect[2], detailCancelRect[3]);
                    detailSelection = 2;
                    return -1;
                }
                // The end-time check runs only on touch state 0, so a task that expires while the
                // view is open is noticed on the next press.
                if (selectedStatus == 0 && selectedEndTime > 0L && selectedEndTime - Clock.now() < 0L) {
                    return 2;
                }
            }
            // On release, the button recorded at press time decides the result; a release with
            // nothing recorded falls through to -1.
            if (cls == 2) {
                if (detailSelection == 1) {
                    return 0;
                }
                if (detailSelection == 2) {
                    return 1;
                }
            }
            result = -1;
        }
        return result;
    }

    /**
     * Draws the detail box in 30-pixel rows: content, then level, rank and type boxes, then
     * terrain and target, the conditions, and the rewards; the rest depends on whether the task
     * has been dispatched.
     */
    private static void drawTaskDetail() {
        GameConfig.drawTitle((short) 12286);
        Painter.drawButton(detailConfirmRect[0], detailConfirmRect[1], detailConfirmRect[4], detailConfirmRect[2], 2547, detailSelection == 1);
        int lineH = GameConfig.fontHeight;
        short px = detailRect[0];
        short py = detailRect[1];
        short pw = detailRect[2];
        short ph = detailRect[3];
        Painter.drawBox(5, px, py, pw, ph);
        int textColor = GameConfig.textColors[2];
        TextRenderer.setColor(textColor);
        String labelA = LocalizedText.get(170, "di_\u5185\u5bb9", null);
        String rewardLabel = LocalizedText.get(2425, "di_\u5956\u52b1", null);
        String levelLabel = LocalizedText.get(223, "di_\u7b49\u7ea7", null);
        String levelSuffix = LocalizedText.get(1586, "di_\u7ea7", null);
        String rankLabel = LocalizedText.get(2971, "di_\u54c1\u9636", null);
        String typeLabel = LocalizedText.get(2972, "di_\u7c7b\u578b", null);
        String terrainLabel = LocalizedText.get(2973, "di_\u5730\u5f62", null);
        String targetLabel = LocalizedText.get(2974, "di_\u76ee\u6807", null);
        String statusLabel = LocalizedText.get(2576, "di_\u72b6\u6001", null);
        String civilLabel = LocalizedText.get(2937, "di_\u6587\u5b98", null);
        String timeLabel = LocalizedText.get(1438, "di_\u65f6\u95f4", null);
        String assignedLabel = LocalizedText.get(2975, "di_\u5df2\u6d3e\u6587\u5b98", null);
        String rateLabel = LocalizedText.get(2970, "di_\u4efb\u52a1\u6210\u529f\u7387", null);
        String remainLabel = LocalizedText.get(2976, "di_\u540e\u4efb\u52a1\u5b8c\u6210", null);
        int boxW = 75;
        int boxH = 25;
        // half is the offset that centres one text line inside a 25-pixel box.
        int half = (25 - lineH) / 2;
        // The width of the first label is reused for every column, so the boxes line up by that
        // label and not by their own labels.
        int labelW = TextRenderer.stringWidth(labelA);
        int lx = px + 20;
        int ly = py + 10;
        TextRenderer.setColor(13408512);
        TextRenderer.drawString(labelA, lx, ly + half, 0);
        TextRenderer.setColor(textColor);
        TextRenderer.drawString(selectedName, lx + labelW + 3, ly + half, 0);
        int rowY = ly + 30;
        TextRenderer.setColor(13408512);
        TextRenderer.drawString(levelLabel, lx, rowY + half, 0);
        Painter.drawBox(7, lx + labelW + 3, rowY, boxW, boxH);
        TextRenderer.setColor(textColor);
        String levelStr = selectedLevel + levelSuffix;
        TextRenderer.drawString(levelStr, lx + labelW + 3 + (boxW - TextRenderer.stringWidth(levelStr)) / 2, rowY + half, 0);
        // Each next column starts one label width, one box width and 13 pixels to the right of the
        // previous one.
        int lxr = lx + (labelW + boxW + 10 + 3);
        TextRenderer.setColor(13408512);
        TextRenderer.drawString(rankLabel, lxr, rowY + half, 0);
        Painter.drawBox(7, lxr + labelW + 3, rowY, boxW, boxH);
        TextRenderer.setColor(OfficerText.getGradeColor(selectedType));
        TextRenderer.drawString(selectedTypeText, lxr + labelW + 3 + (boxW - TextRenderer.stringWidth(selectedTypeText)) / 2, rowY + half, 0);
        TextRenderer.setColor(textColor);
        int lxt = lxr + (labelW + boxW + 10 + 3);
        TextRenderer.setColor(13408512);
        TextRenderer.drawString(typeLabel, lxt, rowY + half, 0);
        Painter.drawBox(7, lxt + labelW + 3, rowY, boxW, boxH);
        TextRenderer.setColor(textColor);
        TextRenderer.drawString(selectedLevelText, lxt + labelW + 3 + (boxW - TextRenderer.stringWidth(selectedLevelText)) / 2, rowY + half, 0);
        int localY = rowY + 30;
        TextRenderer.setColor(13408512);
        TextRenderer.drawString(terrainLabel, lx, localY + half, 0);
        Painter.drawBox(7, lx + labelW + 3, localY, boxW, boxH);
        String terStr = OfficerText.getTerrainName(selectedTypeLevel);
        TextRenderer.setColor(textColor);
        TextRenderer.drawString(terStr, lx + labelW + 3 + (boxW - TextRenderer.stringWidth(terStr)) / 2, localY + half, 0);
        int lxq = lx + (labelW + boxW + 10 + 3);
        TextRenderer.setColor(13408512);
        TextRenderer.drawString(targetLabel, lxq, localY + half, 0);
        Painter.drawBox(7, lxq + labelW + 3, localY, boxW, boxH);
        TextRenderer.setColor(textColor);
        String tgtStr = OfficerText.getTargetName(selectedGrade);
        TextRenderer.drawString(tgtStr, lxq + labelW + 3 + (boxW - TextRenderer.stringWidth(tgtStr)) / 2, localY + half, 0);
        localY += 30;
        TextRenderer.setColor(13408512);
        TextRenderer.drawString(statusLabel, lx, localY + half, 0);
        TextRenderer.setColor(textColor);
        // Draws one box per condition id, 85 pixels apart, with the condition name centred in each
        // box.
        int sCount = selectedRewardIds == null ? 0 : selectedRewardIds.length;
        int lxs = lx + labelW;
        for (int i = 0; i < sCount; ++i) {
            String nm = OfficerText.getConditionName(selectedRewardIds[i]);
            int spx = lxs + 3 + i * (boxW + 10);
            Painter.drawBox(7, spx, localY, boxW, boxH);
            TextRenderer.drawString(nm, spx + (boxW - TextRenderer.stringWidth(nm)) / 2, localY + half, 0);
        }
        localY += 30;
        TextRenderer.setColor(13408512);
        TextRenderer.drawString(rewardLabel, lx, localY + half, 0);
        TextRenderer.setColor(textColor);
        TextRenderer.drawString(selectedRewardText, lx + labelW + 10, localY + half, 0);
        // An undispatched task shows the dispatch button, the officer limit and the remaining
        // deadline.
        if (selectedStatus == -1) {
            Painter.drawButton(detailCancelRect[0], detailCancelRect[1], detailCancelRect[4], detailCancelRect[2], 12300, detailSelection == 2);
            localY += 30;
            TextRenderer.setColor(13408512);
            TextRenderer.drawString(civilLabel, lx, localY + half, 0);
            TextRenderer.setColor(textColor);
            TextRenderer.drawString("" + dispatchLimit, lx + labelW + 10, localY + half, 0);
            localY += 30;
            TextRenderer.setColor(13408512);
            TextRenderer.drawString(timeLabel, lx, localY + half, 0);
            TextRenderer.setColor(textColor);
            TextRenderer.drawString(Painter.formatTime(remainTime), lx + labelW + 10, localY + half, 0);
        } else {
            int rateW = TextRenderer.stringWidth(rateLabel) + 5;
            Painter.drawButton(px + 15, py + ph - 118, 10, pw - 30, -1, false);
            localY += 70;
            TextRenderer.setColor(13408512);
            TextRenderer.drawString(assignedLabel, lx, localY + half, 0);
            sCount = selectedAttachments == null ? 0 : selectedAttachments.length;
            int iconX = lx + rateW;
            for (int i = 0; i < sCount; ++i) {
                // Portraits come from each attached officer's order value in the registry, laid
                // out left to right with 5-pixel gaps.
                short iconId = Painter.getPortraitIcon(TaskRegistry.getOrder(selectedAttachments[i]), 0);
                int iw = IconRenderer.getWidth(iconId, 0);
                int ih = IconRenderer.getHeight(iconId, 0);
                IconRenderer.draw(iconId, iconX + i * (iw + 5), localY + (GameConfig.fontHeight - ih) / 2, 0);
            }
            localY += 45;
            TextRenderer.setColor(13408512);
            TextRenderer.drawString(rateLabel, lx, localY + half, 0);
            TextRenderer.setColor(textColor);
            TextRenderer.drawString(selectedPrecent + "%", lx + rateW, localY + half, 0);
            TextRenderer.setColor(65280);
            String afterStr = Painter.formatTime((selectedEndTime - Clock.now()) / 1000L) + remainLabel;
            TextRenderer.drawString(afterStr, px + (pw - TextRenderer.stringWidth(afterStr)) / 2, py + ph + 2, 0);
        }
    }

    /**
     * Step 1 handles detail input and on result 1 opens the dispatch panel; step 2 passes dispatch
     * results up, where 0 returns to the detail, and 1 reloads the detail from the now updated
     * row.
     */
    private static int runDetailState() {
        int result = -1;
        if (detailStep == 1) {
            result = handleDetailInput();
            if (result == 1) {
                startDispatch();
                detailStep = 2;
            }
        } else if (detailStep == 2) {
            int r = runDispatchState();
            if (r == 0) {
                detailStep = 1;
            } else {
                // A successful dispatch reopens the detail for the same task id, so the status and
                // the attached officers are re-read from the registry and the rows.
                if (r == 1) {
                    detailStep = 1;
                    openTaskDetail(selectedTaskId);
                }
                result = r;
            }
        }
        return result;
    }

    /**
     * Step 1 draws the detail and step 2 draws the dispatch panel or its loading box.
     */
    private static void drawDetailState() {
        if (detailStep == 1) {
            drawTaskDetail();
        } else if (detailStep == 2) {
            drawDispatchState();
        }
    }

    /**
     * Builds the dispatch panel: the button rects, the list rect, one entry per registry officer
     * sorted by solo success rate, and one check button per entry; dispatchCheckRect stays null
     * until the first draw creates it.
     */
    private static void layoutDispatchPanel() {
        int c = Painter.getButtonWidth(40);
        int h = Painter.getButtonHeight(40);
        dispatchConfirmRect = new short[] { (short) (GameConfig.contentRect[0] + GameConfig.contentRect[2] - Painter.getButtonWidth(17)), (short) GameConfig.buttonY, (short) c, (short) h, (short) 40 };
        dispatchCancelRect = new short[] { (short) GameConfig.contentRect[0], (short) GameConfig.buttonY, (short) c, (short) h, (short) 40 };
        dispatchCheckRect = null;
        dispatchListRect = new short[] { (short) (GameConfig.contentRect[0] + 10), (short) (GameConfig.contentRect[4] + 35), (short) (GameConfig.contentRect[2] - 30), (short) (GameConfig.contentRect[5] - 40) };
        dispatchSelection = 0;
        // The starting rate shown before any officer is checked is the department-state bonus plus
        // the head's command bonus.
        dispatchSuccessPrecent = OfficerText.getDepartmentBonus((int) TaskRegistry.getState(OfficerText.DEPT_RITES)) + getCommandBonus();
        int taskCount = TaskRegistry.getCount();
        long[] tids = TaskRegistry.getTaskIds();
        dispatchRates = new int[taskCount];
        int[] sortVals = new int[taskCount];
        dispatchTaskKeys = new long[taskCount];
        for (int i = 0; i < taskCount; ++i) {
            // Each officer's solo rate is computed without the department and command bonuses
            // (first argument false), so the entries can be compared.
            dispatchRates[i] = getTaskSuccessPrecent(false, new long[] { tids[i] }, selectedType, selectedLevel, selectedTypeLevel, selectedGrade, selectedRewardIds);
            sortVals[i] = dispatchRates[i];
            int status = TaskRegistry.getAssigned(tids[i]);
            short branch = TaskRegistry.getTaskKind(tids[i]);
            // busy officers go to the end of the list
            if (status > 0 || branch > 0) {
                sortVals[i] = -100;
            }
            dispatchTaskKeys[i] = tids[i];
        }
        // Bubble sort, descending by sortVals, that swaps keys and rates together so the three
        // arrays stay aligned; for example, rates [20, 35, 10] with the second officer busy give
        // sort values [20, -100, 10] and the order 20, 10, busy.
        for (int oi = 0; oi < taskCount - 1; ++oi) {
            for (int ii = 0; ii < taskCount - 1 - oi; ++ii) {
                if (sortVals[ii] < sortVals[ii + 1]) {
                    int tmpV = sortVals[ii];
                    sortVals[ii] = sortVals[ii + 1];
                    sortVals[ii + 1] = tmpV;
                    long tmpK = dispatchTaskKeys[ii];
                    dispatchTaskKeys[ii] = dispatchTaskKeys[ii + 1];
                    dispatchTaskKeys[ii + 1] = tmpK;
                    int tmpR = dispatchRates[ii];
                    dispatchRates[ii] = dispatchRates[ii + 1];
                    dispatchRates[ii + 1] = tmpR;
                }
            }
        }
        // The list is set up again, and items are added only when setup returns 0, one 60-pixel
        // row per officer.
        ItemList.reset(TASK_DISPATCH_ITEMLIST_ID);
        if (ItemList.setup(TASK_DISPATCH_ITEMLIST_ID, dispatchListRect) == 0) {
            for (int i = 0; i < taskCount; ++i) {
                ItemList.addItem(TASK_DISPATCH_ITEMLIST_ID, 60);
            }
        }
        int chkW = IconRenderer.getWidth(8552, 0);
        int chkH = IconRenderer.getHeight(8552, 0);
        CommandList.create(TASK_DISPATCH_COMMANDLIST_ID, true);
        // Check buttons are named by row position, so dispatchChecked[i] refers to the officer in
        // dispatchTaskKeys[i] after sorting.
        dispatchChecked = new short[taskCount];
        for (int i = 0; i < taskCount; ++i) {
            UiButtons.createBlankButton("taskDispatch_check" + i, chkW, chkH);
            dispatchChecked[i] = 0;
        }
        // Commands are added only when the list is empty; their y positions are corrected by
        // drawDispatchPanel on each frame for scrolling.
        if (CommandList.size(TASK_DISPATCH_COMMANDLIST_ID) == 0) {
            int ty = GameConfig.contentRect[4] + 10;
            int tx = GameConfig.contentRect[0] + GameConfig.contentRect[2] - 10 - 50;
            for (int i = 0; i < taskCount; ++i) {
                CommandList.add(TASK_DISPATCH_COMMANDLIST_ID, "taskDispatch_check" + i, tx, ItemList.getItemY(TASK_DISPATCH_ITEMLIST_ID, i) + ty + 5);
            }
        }
    }

    /**
     * Returns 0 when input is off or the first button is released, 1 for the second button, and -1
     * otherwise (the status header too). Checkbox taps are handled here and never end the panel.
     */
    private static int handleDispatchInput() {
        int result = 0;
        if (GameConfig.getInputState() != 0) {
            int cls = Painter.getTouchState();
            boolean hasSel = false;
            if (cls == 0) {
                dispatchSelection = 0;
                if (InputState.isPointerIn(1, dispatchConfirmRect[0], dispatchConfirmRect[1], dispatchConfirmRect[2], dispatchConfirmRect[3])) {
                    Painter.markPressed(dispatchConfirmRect[0], dispatchConfirmRect[1], dispatchConfirmRect[2], dispatchConfirmRect[3]);
                    dispatchSelection = 1;
                    return -1;
                }
                if (InputState.isPointerIn(1, dispatchCancelRect[0], dispatchCancelRect[1], dispatchCancelRect[2], dispatchCancelRect[3])) {
                    Painter.markPressed(dispatchCancelRect[0], dispatchCancelRect[1], dispatchCancelRect[2], dispatchCancelRect[3]);
                    dispatchSelection = 2;
                    return -1;
                }
                // The status header is hit-testable only after drawDispatchPanel has created its
                // rect; a hit there only records selection 3.
                if (dispatchCheckRect != null && InputState.isPointerIn(1, dispatchCheckRect[0], dispatchCheckRect[1], dispatchCheckRect[2], dispatchCheckRect[3])) {
                    dispatchSelection = 3;
                    return -1;
                }
                // As in the task list, results of 10000 and up mark a row tap and results of -100
                // and below mark scrolling; both set selection 4, which suppresses checkbox
                // toggling on release.
                dispatchItemSelection = ItemList.run(TASK_DISPATCH_ITEMLIST_ID, dispatchSelection == 3 ? 3 : 2);
                if (ItemList.getItemCount(TASK_DISPATCH_ITEMLIST_ID) > 0) {
                    if (dispatchItemSelection >= 10000) {
                        dispatchItemSelection -= 10000;
                        hasSel = true;
                        dispatchSelection = 4;
                    } else if (dispatchItemSelection <= -100) {
                        dispatchSelection = 4;
                    }
                }
                commandSelection = 0;
                String cmd = CommandList.run(TASK_DISPATCH_COMMANDLIST_ID, commandSelection == 1 ? 3 : 2);
                if (cmd.endsWith("1")) {
                    commandSelection = 1;
                    return -1;
                }
                if (cmd.endsWith("2")) {
                    InputState.reset();
                }
            }
            if (cls == 2 || hasSel) {
                if (dispatchSelection == 1) {
                    return 0;
                }
                if (dispatchSelection == 2) {
                    return 1;
                }
                if (dispatchSelection == 3) {
                    return -1;
                }
                // a check box was tapped: toggle it and recompute the success rate
                if (dispatchSelection != 4 && commandSelection == 1) {
                    int cs = CommandList.getSelectedIndex(TASK_DISPATCH_COMMANDLIST_ID);
                    int total = dispatchChecked == null ? 0 : dispatchChecked.length;
                    int checkCount = 0;
                    for (int i = 0; i < total; ++i) {
                        if (dispatchChecked[i] == 1) {
                            checkCount++;
                        }
                    }
                    if (cs < total) {
                        long[] tidArr = dispatchTaskKeys;
                        int cnt = tidArr == null ? 0 : tidArr.length;
                        if (cs < cnt) {
                            long tid = tidArr[cs];
                            int status = TaskRegistry.getAssigned(tid);
                            short branch = TaskRegistry.getTaskKind(tid);
                            // Officers who are assigned or have a non-zero kind are not toggled;
                            // for example, with a limit of 2 and two boxes already checked,
                            // tapping a third free officer only shows the over-limit message.
                            if (status <= 0 && branch <= 0) {
                                boolean alreadySet = dispatchChecked[cs] == 1;
                                if (alreadySet) {
                                    dispatchChecked[cs] = 0;
                                } else if (checkCount >= dispatchLimit) {
                                    Painter.showMessage(LocalizedText.get(2978, "di_\u8d85\u8fc7\u59d4\u6d3e\u4e0a\u9650", null), 1);
                                } else {
                                    dispatchChecked[cs] = 1;
                                }
                            }
                        }
                    }
                    // After any toggle, the success rate is recomputed from all checked officers
                    // in row order, this time including the department and command bonuses.
                    checkCount = 0;
                    for (int i = 0; i < total; ++i) {
                        if (dispatchChecked[i] == 1) {
                            checkCount++;
                        }
                    }
                    long[] tidArr = dispatchTaskKeys;
                    long[] selTids = new long[checkCount];
                    int cnt = tidArr == null ? 0 : tidArr.length;
                    int idx = 0;
                    for (int i = 0; i < total; ++i) {
                        if (dispatchChecked[i] == 1 && i < cnt) {
                            selTids[idx++] = tidArr[i];
                        }
                    }
                    dispatchSuccessPrecent = getTaskSuccessPrecent(true, selTids, selectedType, selectedLevel, selectedTypeLevel, selectedGrade, selectedRewardIds);
                }
            }
            result = -1;
        }
        return result;
    }

    /**
     * Draws the column headers, the selected count against the limit, the combined success rate
     * and the rows with portrait, name, tier, status, solo rate and checkbox.
     */
    private static void drawDispatchPanel() {
        GameConfig.drawTitle((short) 12287);
        Painter.drawButton(dispatchConfirmRect[0], dispatchConfirmRect[1], dispatchConfirmRect[4], dispatchConfirmRect[2], 2547, dispatchSelection == 1);
        Painter.drawButton(dispatchCancelRect[0], dispatchCancelRect[1], dispatchCancelRect[4], dispatchCancelRect[2], 12301, dispatchSelection ==2);
        short px = dispatchListRect[0];
        short py = dispatchListRect[1];
        short pw = dispatchListRect[2];
        short ph = dispatchListRect[3];
        Painter.drawBox(5, px, py, pw, ph);
        Painter.drawBox(5, px, py, pw, ph);
        int textColor = GameConfig.textColors[2];
        TextRenderer.setColor(textColor);
        int bx = px + 65;
        int by = py - GameConfig.fontHeight - 5;
        TextRenderer.setColor(13408512);
        String civilLabel = LocalizedText.get(2937, "di_\u6587\u5b98", null);
        String stateLabel = LocalizedText.get(2982, "di_\u516d\u90e8\u5f53\u524d\u72b6\u6001", null);
        String rateLabel = LocalizedText.get(2979, "di_\u6210\u529f\u7387", null);
        String rate2Label = LocalizedText.get(2970, "di_\u4efb\u52a1\u6210\u529f\u7387", null);
        String selLabel = LocalizedText.get(2980, "di_\u5df2\u9009\u59d4\u6d3e\u4eba\u6570", null);
        String lvSuffix = LocalizedText.get(1586, "di_\u7ea7", null);
        String recLabel = LocalizedText.get(1410, "di_\u63a8\u8350", null);
        TextRenderer.drawString(civilLabel, bx, by, 0);
        TextRenderer.setColor(13408512);
        TextRenderer.drawString(stateLabel, bx + 80, by, 0);
        // The header hit rect is created on the first draw, placed at the status label and sized
        // from the width of a fixed string plus 20 pixels.
        if (dispatchCheckRect == null) {
            dispatchCheckRect = new short[] { (short) (80 + bx), (short) by, (short) (TextRenderer.stringWidth("\u5f53\u524d\u72b6\u6001") + 2 * 10), (short) GameConfig.fontHeight };
        }
        TextRenderer.setColor(13408512);
        TextRenderer.drawString(rateLabel, bx + 160, by, 0);
        int total = dispatchChecked == null ? 0 : dispatchChecked.length;
        int checkN = 0;
        for (int i = 0; i < total; ++i) {
            checkN = dispatchChecked[i] == 1 ? checkN + 1 : checkN;
        }
        // The fixed count suffix is used only to measure a centred start x; the real count and
        // limit are drawn after the label.
        String selStr = selLabel + "3/3";
        int swX = (pw - TextRenderer.stringWidth(selStr)) / 2 + px;
        int swY = py + ph + 10;
        Painter.drawOutlinedText(selLabel, swX, swY, 1125928, 10452794, 0);
        Painter.drawOutlinedText(checkN + "/" + dispatchLimit, swX + TextRenderer.stringWidth(selLabel) + 5, swY, 1125928, 10452794, 0);
        TextRenderer.setColor(16776960);
        String rateStr2 = rate2Label + "30%";
        int rsX = px + (pw - TextRenderer.stringWidth(rateStr2)) / 2;
        int rsY = GameConfig.fontHeight + (py + ph + 10);
        Painter.drawOutlinedText(rate2Label, rsX, rsY, 1125928, 10452794, 0);
        Painter.drawOutlinedText(dispatchSuccessPrecent + "%", rsX + TextRenderer.stringWidth(rate2Label) + 5, rsY, 1125928, 10452794, 0);
        int itemCount = ItemList.getItemCount(TASK_DISPATCH_ITEMLIST_ID);
        if (itemCount == 0) {
            String emptyMsg = LocalizedText.get(5, "di_\u5217\u8868\u4e3a\u7a7a", null);
            Painter.drawOutlinedText(emptyMsg, GameConfig.contentRect[0] + 10, GameConfig.contentRect[4] + 10, 13421772, 0, 0);
        } else {
            TextRenderer.setColor(textColor);
            short[] listInfo = ItemList.getBounds(TASK_DISPATCH_ITEMLIST_ID);
            short lx = listInfo[0];
            short ly = listInfo[1];
            short lw = listInfo[2];
            short lh = listInfo[3];
            int vw = ItemList.drawScrollBar(TASK_DISPATCH_ITEMLIST_ID, lx + lw, ly + 5, lh - 10) ? 0 : 20;
            int listW = lw + vw;
            int[] savedClip = TextRenderer.getClip();
            TextRenderer.setClip(lx, ly, listW, lh);
            long[] tids = dispatchTaskKeys;
            int taskCount = tids == null ? 0 : tids.length;
            int listTopY = ly - listInfo[4];
            int rateLen = dispatchRates == null ? 0 : dispatchRates.length;
            // Rows follow the sorted dispatchTaskKeys order, so row i matches dispatchRates[i] and
            // dispatchChecked[i].
            for (int i = 0; i < itemCount && i < taskCount; ++i) {
                long tid = tids[i];
                int baseY = ItemList.getItemY(TASK_DISPATCH_ITEMLIST_ID, i);
                Painter.drawBox(5, lx, listTopY + baseY, listW, 60);
                short ic = Painter.getPortraitIcon(TaskRegistry.getOrder(tid), 0);
                int iw = IconRenderer.getWidth(ic, 0);
                IconRenderer.draw(ic, lx + 5, (60 - IconRenderer.getHeight(ic, 0)) / 2 + (listTopY + baseY), 0);
                String taskName = TaskRegistry.getName(tid);
                short taskLevel = TaskRegistry.getTier(tid);
                int tx = iw + lx + 15;
                int ty = listTopY + baseY + 5;
                TextRenderer.drawString(taskName, tx, ty, 0);
                TextRenderer.drawString(taskLevel + lvSuffix, tx, GameConfig.fontHeight + ty + 5, 0);
                int stateX = tx + 80;
                int rowY = (60 - GameConfig.fontHeight) / 2 + (baseY + listTopY);
                TextRenderer.drawString(TaskRegistry.getStatusText(tid), stateX, rowY, 0);
                int rateX = stateX + 90;
                if (i < rateLen) {
                    TextRenderer.drawString(dispatchRates[i] + "%", rateX, rowY, 0);
                }
                // The recommend mark goes on the first dispatchLimit rows, which after sorting
                // hold the highest solo rates with busy officers last.
                if (i < dispatchLimit) {
                    Painter.drawOutlinedText(recLabel, rateX + 60, rowY, 16776960, 0, 0);
                    TextRenderer.setColor(textColor);
                }
                String cKey = "taskDispatch_check" + i;
                // Each checkbox is moved with its row using the scroll offset, and its y is then
                // read back from the command list for drawing.
                int cY = listInfo[1] + ItemList.getItemY(TASK_DISPATCH_ITEMLIST_ID, i) - ItemList.getBounds(TASK_DISPATCH_ITEMLIST_ID)[4] + 8;
                int cX = CommandList.getX(TASK_DISPATCH_COMMANDLIST_ID, cKey);
                CommandList.setPosition(TASK_DISPATCH_COMMANDLIST_ID, cKey, cX, cY + 5);
                cY = CommandList.getY(TASK_DISPATCH_COMMANDLIST_ID, cKey);
                int status = TaskRegistry.getAssigned(tid);
                short branch = TaskRegistry.getTaskKind(tid);
                // Busy officers get no checkbox, which matches the toggle rule in
                // handleDispatchInput.
                if (status <= 0 && branch <= 0) {
                    IconRenderer.draw(8551, cX, cY, 0);
                    if (i < total && dispatchChecked[i] == 1) {
                        IconRenderer.draw(8552, cX, cY, 0);
                    }
                }
            }
            TextRenderer.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
        }
    }

    /**
     * Step 1 must be set before the layout, because runDispatchState and drawDispatchState both
     * branch on dispatchStep.
     */
    private static void startDispatch() {
        dispatchStep = 1;
        layoutDispatchPanel();
    }

    /**
     * Step 1 handles input and sends the dispatch when the second button is released; step 2 waits
     * on the dispatch response and returns 1 only on success.
     */
    private static int runDispatchState() {
        int result = -1;
        if (dispatchStep == 1) {
            result = handleDispatchInput();
            if (result == 1) {
                // Collects the checked officer keys in row order; for example, checks [0, 1, 1]
                // send the keys of rows 1 and 2.
                int total = dispatchChecked == null ? 0 : dispatchChecked.length;
                int sel = 0;
                for (int i = 0; i < total; ++i) {
                    if (dispatchChecked[i] == 1) {
                        sel++;
                    }
                }
                long[] tidArr = dispatchTaskKeys;
                long[] selTids = new long[sel];
                int cnt = tidArr == null ? 0 : tidArr.length;
                int idx = 0;
                for (int i = 0; i < total; ++i) {
                    if (dispatchChecked[i] == 1 && i < cnt) {
                        selTids[idx++] = tidArr[i];
                    }
                }
                // With nothing checked, no request is sent and the panel stays in step 1 behind
                // the message.
                if (sel == 0) {
                    Painter.showMessage(LocalizedText.get(2981, "di_\u8bf7\u9009\u62e9\u59d4\u6d3e\u7684\u6587\u5b98", null), 1);
                } else {
                    dispatchStep = 2;
                    Painter.showLoading(LocalizedText.get(2808, "di_\u8054\u7f51\u6570\u636e\u8f7d\u5165\u4e2d", null));
                    Painter.setCancelEnabled(false);
                    Painter.setConfirmEnabled(false);
                    InternalProtocol.requestLibutaskDispatch(selectedTaskId, selTids);
                }
                result = -1;
            }
        } else if (dispatchStep == 2) {
            // A non-negative box result returns to selection without waiting, and a failed
            // dispatch shows the server message and also returns to selection.
            int hr = Painter.runMessageBox();
            if (hr >= 0) {
                dispatchStep = 1;
            } else if (InternalProtocol.libutaskDispatchResponseTime > 0L) {
                if (InternalProtocol.libutaskDispatchResult == 0) {
                    Painter.showMessage(InternalProtocol.libutaskDispatchMessage, 1);
                    return 1;
                }
                Painter.showMessage(InternalProtocol.libutaskDispatchMessage, 1);
                dispatchStep = 1;
            }
        }
        return result;
    }

    private static void drawDispatchState() {
        if (dispatchStep == 1) {
            drawDispatchPanel();
        } else if (dispatchStep == 2) {
            Painter.drawMessageBox();
        }
    }

    /**
     * Applies at most one timed change per call, in a fixed order: the free refresh becoming
     * available, then the daily paid-refresh reset, then the first running task past its end time.
     * It returns 1 when something changed, so the caller relayouts.
     */
    private static int checkAutoRefresh() {
        int result = -1;
        long sec = Clock.now();
        // The free-refresh time is compared with Clock.now() directly, in milliseconds, with no
        // conversion.
        if (refreshFlag == 0 && sec - autoRefreshTime > 0L) {
            refreshFlag = 1;
            result = 1;
        } else if (refreshDeadline > 0L && sec - refreshDeadline > 0L) {
            refreshCount = 0;
            refreshPrice = 200;
            refreshDeadline += 86400000L;
            result = 1;
        } else {
            // Marks only the first expired running task per call; any others are caught on the
            // following frames.
            int total = taskIds == null ? 0 : taskIds.length;
            for (int i = 0; i < total; ++i) {
                long end = taskEndTimes[i];
                if (taskStatus[i] == 0 && end > 0L && sec - end > 0L) {
                    taskEndTimes[i] = 0L;
                    taskStatus[i] = 1;
                    result = 1;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Returns the appointed head's bonus: 0 when no head is appointed or the head's kind is not 3;
     * otherwise the head's trait bonuses at the head's tier, summed and scaled by the head's rank
     * as a percentage.
     */
    private static int getCommandBonus() {
        int bonus = 0;
        long cTid = TaskRegistry.getTarget(OfficerText.DEPT_RITES);
        if (cTid > 0L) {
            short level = TaskRegistry.getRank(cTid);
            short branch = TaskRegistry.getTaskKind(cTid);
            short tLevel = TaskRegistry.getTier(cTid);
            if (branch == 3) {
                short[] rIds = TaskRegistry.getRequiredA(cTid);
                int rCount = rIds == null ? 0 : rIds.length;
                int sum = 0;
                for (int i = 0; i < rCount; ++i) {
                    sum += OfficerText.getTraitBonus(rIds[i], tLevel);
                }
                // Integer scaling truncates; for example, a sum of 45 and a rank of 50 give 45 *
                // 50 / 100 = 22.
                bonus = sum * level / 100;
            }
        }
        return bonus;
    }

    /**
     * Sums a success percentage for a group of officers on one task: clamped tier differences, one
     * terrain match and one target match, trait bonuses, condition matches, and the per-officer
     * table bonuses; with withCmd set it also adds the department and head bonuses and floors the
     * result at 0.
     */
    public static int getTaskSuccessPrecent(boolean withCmd, long[] tids, short taskType, short taskLevel, short typeLvl, short grade, short[] rewards) {
        int idTotal = tids == null ? 0 : tids.length;
        int baseVal = 0;
        int typeMatch = 0;
        int gradeMatch = 0;
        int rewardVal = 0;
        int itemVal = 0;
        int rCount = rewards == null ? 0 : rewards.length;
        // The bonus for each matched condition depends on how many conditions the task has, and it
        // is looked up once before the loop.
        short itemBonus = OfficerText.getConditionMatchBonus((short) rCount);
        boolean[] hasItem = new boolean[rCount];
        int i;
        for (i = 0; i < rCount; ++i) {
            hasItem[i] = false;
        }
        int cmdBonus = getCommandBonus();
        int extraBonus = 0;
        for (i = 0; i < idTotal; ++i) {
            long tid = tids[i];
            short level = TaskRegistry.getTier(tid);
            TaskRegistry.getRank(tid);
            short sTypeRaw = TaskRegistry.getRarity(tid);
            short[] sRewards = TaskRegistry.getRequiredB(tid);
            short sType = OfficerText.getTraitType(sTypeRaw);
            // Terrain and target bonuses are added at most once each, by the first officer whose
            // trait type matches.
            if (typeMatch == 0 && sType == typeLvl) {
                typeMatch = OfficerText.getTerrainMatchBonus();
            }
            if (gradeMatch == 0 && sType == grade) {
                gradeMatch = OfficerText.getTargetMatchBonus();
            }
            // Higher-tier officers add the bonus step per tier and lower-tier ones add the penalty
            // step; for example, with steps of 3 and 2, tiers 7 and 5 on a level-6 task give +3
            // and -2, for a base of 1.
            int chLv = level - taskLevel;
            int ch = chLv > 0 ? chLv * OfficerText.getLevelBonusStep() : chLv * OfficerText.getLevelPenaltyStep();
            int sRewCount = sRewards == null ? 0 : sRewards.length;
            for (int k = 0; k < sRewCount; ++k) {
                itemVal += OfficerText.getTraitBonus(sRewards[k], (int) taskType);
                short itemType = OfficerText.getTraitType(sRewards[k]);
                // each task condition is rewarded once
                for (int r = 0; r < rCount; ++r) {
                    if (!hasItem[r] && itemType == rewards[r]) {
                        rewardVal += itemBonus;
                        hasItem[r] = true;
                    }
                }
            }
            baseVal += ch;
            extraBonus += lookupBonusValue(tid);
        }
        // The summed tier part is clamped to the configured maximum bonus and to the negative
        // maximum penalty before the other parts are added.
        if (baseVal > 0 && baseVal > OfficerText.getMaxLevelBonus()) {
            baseVal = (int) OfficerText.getMaxLevelBonus();
        } else if (baseVal < 0 && baseVal < -OfficerText.getMaxLevelPenalty()) {
            baseVal = -OfficerText.getMaxLevelPenalty();
        }
        int totalCmd = OfficerText.getDepartmentBonus((int) TaskRegistry.getState(OfficerText.DEPT_RITES));
        // The department and head bonuses are added only for an actual group, so solo rates used
        // for sorting stay comparable and may be negative.
        if (!withCmd) {
            totalCmd = 0;
            cmdBonus = 0;
        }
        int total = baseVal + totalCmd + cmdBonus + typeMatch + gradeMatch + rewardVal + itemVal + extraBonus;
        if (withCmd && total < 0) {
            total = 0;
        }
        return total;
    }

    /**
     * Lays out the task panel below the 112-pixel header, sets up one 60-pixel item per task and
     * adds one command button per task, named by its task id.
     */
    private static void layoutTaskCommandList() {
        taskPanelRect = new short[] { (short) (listRect[0] + 10), (short) (listRect[1] + 10 + 112), (short) (listRect[2] - 20), (short) (listRect[3] - 130) };
        int taskCount = taskIds == null ? 0 : taskIds.length;
        taskListRect = new short[] { (short) (taskPanelRect[0] + 5), (short) (taskPanelRect[1] + 35), (short) (taskPanelRect[2] - 30), (short) (taskPanelRect[3] - 40) };
        ItemList.reset(TASK_ITEM_LIST_ID);
        // Items are added only when setup returns 0; setup receives the inner list rect, which is
        // 5 pixels in from the panel and leaves 35 pixels at the top for the title.
        if (ItemList.setup(TASK_ITEM_LIST_ID, taskListRect) == 0) {
            for (int i = 0; i < taskCount; ++i) {
                ItemList.addItem(TASK_ITEM_LIST_ID, 60);
            }
        }
        int w1 = Painter.getButtonWidth(53);
        int w2 = Painter.getButtonWidth(49);
        CommandList.create(TASK_COMMAND_LIST_ID, true);
        // Buttons are created and positioned only while the command list is empty; drawTaskList
        // moves them afterwards for scrolling.
        if (CommandList.size(TASK_COMMAND_LIST_ID) == 0) {
            short[] iInfo = ItemList.getBounds(TASK_ITEM_LIST_ID);
            short lx = iInfo[0];
            short ly = iInfo[1];
            short lw = iInfo[2];
            short lh = iInfo[3];
            int sw = ItemList.drawScrollBar(TASK_ITEM_LIST_ID, lx + lw, ly + 5, lh - 10) ? 0 : 20;
            int listW = lw + sw;
            int offY = taskListRect[1] + 10;
            int offX = listW + lx - 15;
            for (int i = 0; i < taskCount; ++i) {
                short status = taskStatus[i];
                String cmdKey = "taskcommand_" + taskIds[i];
                int bx = offX - w1;
                int imageId;
                int bw;
                int buttonType;
                // finished tasks get the award button, the others the detail button
                if (status == 1) {
                    imageId = 2639;
                    bw = w1;
                    buttonType = 53;
                } else {
                    imageId = 2545;
                    // The narrower detail button is centred on the award button's slot; for
                    // example, w1 = 80, w2 = 60 and offX = 700 give x = 620 for the award button
                    // and 630 for the detail button.
                    bx = offX - w2 - (w1 - w2) / 2;
                    bw = w2;
                    buttonType = 49;
                }
                // The button is centred vertically in its 60-pixel row, using the height of its
                // own button type.
                int by = ItemList.getItemY(TASK_ITEM_LIST_ID, i) + offY + (60 - Painter.getButtonHeight(buttonType)) / 2;
                UiButtons.createButton(cmdKey, buttonType, imageId, imageId, "", bw);
                CommandList.add(TASK_COMMAND_LIST_ID, cmdKey, bx, by);
            }
        }
        commandListState = 0;
    }

    /**
     * Handles one frame of list input in priority order: an open message box takes the whole
     * frame, then the three bottom buttons, the header commands (offset by 10), the row commands
     * and finally the timers.
     */
    private static int handleTaskInput() {
        // The clock is advanced here only in screen mode 0.
        if (HdBridge.getScreenMode() == 0) {
            Clock.update();
        }
        if (Painter.isMessageBoxShown()) {
            Painter.runMessageBox();
        } else {
            int click = Painter.getTouchState();
            if (click == 0) {
                pickState = 0;
                if (InputState.isPointerIn(1, firstButtonRect[0], firstButtonRect[1], firstButtonRect[2], firstButtonRect[3])) {
                    Painter.markPressed(firstButtonRect[0], firstButtonRect[1], firstButtonRect[2], firstButtonRect[3]);
                    pickState = 1;
                    return -1;
                }
                if (InputState.isPointerIn(1, secondButtonRect[0], secondButtonRect[1], secondButtonRect[2], secondButtonRect[3])) {
                    Painter.markPressed(secondButtonRect[0], secondButtonRect[1], secondButtonRect[2], secondButtonRect[3]);
                    pickState = 2;
                    return -1;
                }
                if (InputState.isPointerIn(1, thirdButtonRect[0], thirdButtonRect[1], thirdButtonRect[2], thirdButtonRect[3])) {
                    Painter.markPressed(thirdButtonRect[0], thirdButtonRect[1], thirdButtonRect[2], thirdButtonRect[3]);
                    pickState = 3;
                    return -1;
                }
            }
            // On release the pressed bottom button gives 0, 2 or 3, and input is reset so the
            // release is not seen again by the command lists.
            if (click == 2) {
                if (pickState == 1) {
                    pickState = -1;
                    InputState.reset();
                    return 0;
                }
                if (pickState == 3) {
                    pickState = -1;
                    InputState.reset();
                    return 3;
                }
                if (pickState == 2) {
                    pickState = -1;
                    InputState.reset();
                    return 2;
                }
            }
            int cr = handleCommandStep(click);
            if (cr > 0) {
                return cr + 10;
            }
            cr = handleItemListStep(click);
            if (cr > 0) {
                return cr;
            }
            cr = checkAutoRefresh();
            if (cr > 0) {
                return cr;
            }
        }
        return -1;
    }

    /**
     * The list-screen rects hold x, y, width and height; the button rects also hold the button
     * type at index 4.
     */
    private static short[] mainRect;
    private static short[] listRect;
    private static short[] secondButtonRect;
    private static short[] firstButtonRect;
    private static short[] thirdButtonRect;
    /**
     * pickState: 0 means nothing is held, 1 to 3 name the bottom button pressed, and -1 is set
     * after a release.
     */
    private static int pickState;
    private static short[] headerRect;
    private static short[] taskPanelRect;
    private static short[] taskListRect;
    /**
     * The command and item list ids are keys into the shared CommandList and ItemList registries,
     * so they must stay unique.
     */
    private static final String BASE_COMMAND_ID = "raiteBase_CommandName";
    private static final String TASK_ITEM_LIST_ID = "TASK_ITEMLIST";
    private static final String TASK_COMMAND_LIST_ID = "TASK_COMMANDIST";
    private static final String TASK_DISPATCH_ITEMLIST_ID = "TASKDISPATH_ITEMLIST";
    private static final String TASK_DISPATCH_COMMANDLIST_ID = "TASKDISPATH_COMMANDLIST";
    /**
     * Step values compared against state: 1 list, 2 level up, 3 appoint, 4 detail and dispatch, 5
     * loading, 6 list refresh, 7 award, 8 award dialog, 9 officer view, 10 paid-refresh confirm.
     */
    private static final int STEP_ONE = 1;
    private static final int STEP_TWO = 2;
    private static final int STEP_THREE = 3;
    private static final int STEP_TEN = 10;
    private static final int STEP_SEVEN = 7;
    private static final int STEP_FOUR = 4;
    private static final int STEP_FIVE = 5;
    private static final int STEP_SIX = 6;
    private static final int STEP_EIGHT = 8;
    private static final int STEP_NINE = 9;
    /**
     * Seconds value read from the header; loadTaskDetail subtracts it from a task deadline.
     */
    public static int remainSeconds;
    private static int state;
    /**
     * Level-up ready time in seconds; 0 means no level-up is running.
     */
    private static int expireTime;
    private static int commandState;
    private static int selectedTaskId;
    private static String selectedName;
    private static short selectedType;
    private static String selectedTypeText;
    private static short selectedLevel;
    private static String selectedLevelText;
    private static short selectedTypeLevel;
    private static short selectedGrade;
    private static int selectedPrecent;
    private static short[] selectedRewardIds;
    private static String selectedRewardText;
    private static int dispatchLimit;
    /**
     * Seconds shown for an undispatched task, never below 0 and 120000 when the task id is
     * unknown.
     */
    private static long remainTime;
    /**
     * Copy of the row status: -1 undispatched, 0 running, 1 finished.
     */
    private static short selectedStatus;
    private static long selectedStartTime;
    /**
     * Absolute millisecond end time of the selected task, or 0.
     */
    private static long selectedEndTime;
    private static long[] selectedAttachments;
    private static int detailStep;
    private static short[] detailRect;
    private static short[] detailConfirmRect;
    private static short[] detailCancelRect;
    private static int detailSelection;
    private static int itemListResult;
    private static int commandListState;
    private static final int FIRST_STATE = 1;
    private static final int SECOND_STATE = 2;
    private static final int DISPATCH_STEP_ONE = 1;
    private static final int DISPATCH_STEP_TWO = 2;
    private static short[] dispatchConfirmRect;
    private static short[] dispatchCancelRect;
    private static short[] dispatchCheckRect;
    private static short[] dispatchListRect;
    private static int dispatchStep;
    private static int dispatchSuccessPrecent;
    private static int dispatchSelection;
    private static int dispatchItemSelection;
    private static int commandSelection;
    /**
     * dispatchRates, dispatchTaskKeys and dispatchChecked are parallel arrays in sorted row order,
     * rebuilt by layoutDispatchPanel.
     */
    private static int[] dispatchRates;
    private static long[] dispatchOfficerCache;
    private static long[] dispatchTaskKeys;
    private static short[] dispatchChecked;
    /**
     * Free-refresh flag: 1 means a refresh is free, and checkAutoRefresh sets it once the
     * free-refresh time has passed.
     */
    private static byte refreshFlag;
    private static short refreshCount;
    private static short refreshPrice;
    private static byte refreshLimit;
    /**
     * Both refresh times are absolute milliseconds compared with Clock.now().
     */
    private static long autoRefreshTime;
    private static long refreshDeadline;
    /**
     * Load stage: 0 waits for task info, 1 waits for the officer list.
     */
    private static int loadState = 0;
    private static boolean hasCommandCheck;
    /**
     * Per-task arrays share one index per list row and are reallocated together by
     * ReadTaskListData.
     */
    private static int[] taskIds;
    private static short[] taskLevels;
    private static int[] taskPrecents;
    private static String[] taskNames;
    private static short[] taskStatus;
    private static short[] taskTypes;
    private static String[] taskTypeNames;
    private static short[][] taskItemIds;
    private static short[][] taskItemCounts;
    private static int[] taskSalaryCounts;
    private static int[] taskExpCounts;
    /**
     * Absolute millisecond end times for running tasks, or 0 when finished or never converted.
     */
    private static long[] taskEndTimes;
    private static long[] taskDeadlines;
    private static short[] taskDispatchLimits;
    private static short[] taskTypeLevels;
    private static short[] taskGrades;
    private static short[][] taskRewardIds;
    private static short[] taskCodes;
    /**
     * Parallel arrays mapping officer keys to extra success bonuses.
     */
    private static long[] bonusKeys;
    private static short[] bonusValues;
}
