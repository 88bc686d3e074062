/*
 * Runs a two-level troop screen as a polled state machine: init sends an info request, each
 * frame's update moves the state forward, and draw paints what that state shows. The first level
 * is a header with status, level and appointment controls above a scrollable grid of troops copied
 * from StockTable. handleSelection keeps its own subState for officer sub-dialogs and turns a tap
 * on a grid slot into selectedIndex. The second level, built by addDeployButtons, shows one troop
 * with buttons that open choice or confirm dialogs and then send a refresh request. All data lives
 * in static fields shared by these methods, so buildLayout must run before the grid is drawn or
 * hit-tested.
 */
package valneRen.game.Internal;

import scriptAPI.core.ArrayUtil;
import scriptAPI.core.HitTester;
import scriptAPI.core.IconRenderer;
import scriptAPI.core.InputState;
import scriptAPI.core.TextRenderer;
import valneRen.Clock;
import valneRen.data.LocalizedText;
import valneRen.game.Internal.cache.OfficerText;
import valneRen.game.Internal.cache.StockTable;
import valneRen.game.Internal.cache.TaskRegistry;
import valneRen.game.Internal.protocol.BingbuRequest;
import valneRen.game.Internal.protocol.InternalProtocol;
import valneRen.game.GameConfig;
import valneRen.game.Painter;
import valneRen.game.comUI.UiButtons;
import valneRen.game.comUI.CommandList;
import valneRen.game.comUI.PanelLayout;
import valneRen.gameHD.HdBridge;

// 兵部主界面
public class SoldierDeployScreen {

    // 兵部动态按钮区
    private static short[][] slotRects;

    // 兵部动态按钮滚动
    private static int scrollOffset;

    /**
     * Content height of the troop grid, (slotH + 10) * rows, given to the scroll panel so it knows
     * how far it can scroll.
     */
    private static int panelHeight;

    /**
     * Header and footer button rectangles hold x, y, width, height and a fifth value, the size
     * passed to Painter.buttonWidth/buttonHeight and later to Painter.drawButton; buildLayout
     * rebuilds all four.
     */
    private static short[] statusRect;
    private static short[] levelRect;
    private static short[] delayRect;
    private static short[] cancelRect;

    /**
     * Officer level shown in the header; refreshed from TaskRegistry by loadTroopData and after
     * the level-up dialog ends.
     */
    private static int level;
    /**
     * Absolute ready time in milliseconds (TaskRegistry seconds times 1000), compared with
     * Clock.now() to decide whether the status countdown is drawn.
     */
    private static long remainMillis;
    /**
     * Kept across reloads when TaskRegistry gives no name; drawn as the not-appointed text when
     * null or empty.
     */
    private static String taskText;

    /**
     * Base costs from StockTable, shown in the detail view's hint after the StockTable.step
     * percentage is taken off.
     */
    private static int needNum;
    private static int needGoldNum;

    /**
     * Parallel arrays with one entry per troop, copied from StockTable by loadTroopData;
     * troopDurations holds expiry times compared with Clock.now(), and a value of 0 or less marks
     * an inactive troop.
     */
    private static short[] unitIds;
    private static String[] troopNames;
    private static int[] troopIcons;
    private static long[] troopDurations;

    /**
     * Index into the troop arrays chosen by a grid tap; checked against unitIds.length before use
     * because the arrays can be reloaded.
     */
    private static int selectedIndex;
    /**
     * When set, a badge is drawn on the level button's top-right corner.
     */
    private static boolean hasTaskFlag;

    /**
     * Top-level screen state read by update and draw; only the STATE_ values below are assigned.
     */
    private static int state;
    private static final int STATE_INIT = 1;
    private static final int STATE_SELECT = 2;
    private static final int STATE_WAIT = 3;
    private static final int STATE_CONFIRM = 4;
    private static final int STATE_DEPLOY = 5;
    private static final int STATE_RESULT = 6;
    private static final int STATE_CLOSE = 7;

    /**
     * Troop shown by the detail view; set by addDeployButtons and used by the refresh requests
     * sent from STATE_RESULT and STATE_CLOSE.
     */
    private static short unitId;
    private static String unitName;
    private static int iconId;
    private static long durationMillis;
    /**
     * Set to 1 when the command list reports an event ending in 1 during a poll frame; a detail
     * button acts only on a later pointer-state-2 frame while it is still 1.
     */
    private static int confirmFlag;

    // 界面内部动作状态
    private static byte subState;
    /**
     * handleSelection and drawDeployPanel compare subState with bare numbers: 0 reads input, 1 to
     * 3 run officer sub-dialogs, 4 and 6 wait on a dialog, and 5 waits for the refresh reply.
     */
    private static final int SUB_IDLE = 0;
    private static final int SUB_PICK = 1;
    private static final int SUB_BUSY = 2;
    private static final int SUB_DONE = 3;
    private static final int SUB_FAIL = 4;
    private static final int SUB_CLOSE = 5;
    private static final int SUB_RETRY = 6;

    // 底板矩形
    private static short[] screenBounds;
    /**
     * Panel inset 25 px left and right, starting 10 px under the title; the delay and cancel
     * buttons sit 12 px below its bottom edge.
     */
    private static short[] panelRect;
    /**
     * Header box with a fixed 110 px height holding the avatar and the status, level, officer and
     * salary fields.
     */
    private static short[] listRect;
    /**
     * Box under the header holding the scrollable grid and the 30 px counter bar at its bottom.
     */
    private static short[] infoRect;
    /**
     * Command list used by the detail view; addDeployButtons clears and refills it each time a
     * troop is opened.
     */
    private static String listName = "statusDetailCommandlist";

    // 底板拖动点击坐标
    private static int hitX = -1;
    /**
     * hitY and hitX above hold the press point of the current grid gesture, or -1; they return to
     * -1 once the pointer moves more than 5 px, so a scroll drag is not taken as a tap.
     */
    private static int hitY = -1;
    /**
     * Despite the name, these follow the latest pointer position during a gesture; on the release
     * frame they still hold the last point, used to check that the tap ended in the same slot.
     */
    private static int dragStartX = -1;
    private static int dragStartY = -1;
    /**
     * -1 after a layout, 0 in a poll frame with no target, 1 to 4 for the status, level, delay and
     * cancel buttons, and slot index plus 10 for a grid slot; drawing highlights whichever it
     * names.
     */
    private static int hitSlot = -1;

    // 初始化
    public static void init() {
        // Shows a waiting dialog and sends the info request; STATE_INIT then polls for the reply
        // through checkPending.
        requestTroops();
        state = STATE_INIT;
    }

    // 添加兵部详情按钮
    public static void addDeployButtons(short tid, long dur, String ttl, int ico) {
        // Stores the troop for drawDetailPanel and the refresh requests, then refills the command
        // list; every command name ends in the troop id, and checkDeployButtons matches only the
        // prefix.
        unitId = tid;
        durationMillis = dur;
        unitName = ttl;
        iconId = ico;
        int w0 = Painter.buttonWidth(40);
        int h0 = Painter.buttonHeight(40);
        CommandList.create(listName, true);
        CommandList.removeAll(listName);
        String cmdName = "SoliderDepmentActivityBtn_" + tid;
        // Buttons sit 15 px inside the view area's bottom edge; the return button is
        // right-aligned.
        int btnX = GameConfig.viewArea[0] + GameConfig.viewArea[2] - w0 - 15;
        int btnY = GameConfig.viewArea[1] + GameConfig.viewArea[3] - h0 - 15;
        UiButtons.register("SoliderDepmentReturnBtn", 40, 2547, 2547, "", w0);
        CommandList.addCommand(listName, "SoliderDepmentReturnBtn", btnX, btnY);
        // A positive dur is an expiry time, so the troop is active and gets delay (left) and
        // cancel (centred) buttons; otherwise it gets a single detail button on the left.
        if (dur > 0) {
            int btnX2 = GameConfig.viewArea[0] + 15;
            String cmdName2 = "SoliderDepmentDelayBtn_" + tid;
            UiButtons.register(cmdName2, 40, 2579, 2579, "", w0);
            CommandList.addCommand(listName, cmdName2, btnX2, btnY);
            int btnX3 = GameConfig.viewArea[0] + 15;
            String cmdName3 = "SoliderDepmentCacleBtn_" + tid;
            // Centres the cancel button: a 480 px wide view and a 100 px button put it 190 px in.
            int btnX4 = GameConfig.viewArea[0] + (GameConfig.viewArea[2] - w0) / 2;
            UiButtons.register(cmdName3, 40, 2569, 2569, "", w0);
            CommandList.addCommand(listName, cmdName3, btnX4, btnY);
        } else {
            String cmdName4 = "SoliderDepmentDetailActivityBtn_" + tid;
            int btnX5 = GameConfig.viewArea[0] + 15;
            UiButtons.register(cmdName4, 40, 3818, 3818, "", w0);
            CommandList.addCommand(listName, cmdName4, btnX5, btnY);
        }
    }

    /**
     * Runs one frame of the screen. Returns 0 when the caller should stop: the grid's cancel
     * button, checkPending reporting 0, or a failed officer list. Returns -1 to keep running.
     */
    public static int update() {
        // status stays 0, so each early return tells the caller to stop.
        int status = 0;
        if (state == STATE_INIT) {
            // checkPending gives 10 once the info reply succeeded, 0 when the screen should close,
            // and -1 while the reply is still pending.
            int code = checkPending();
            if (code == 10) {
                state = STATE_WAIT;
                // Cached task ids that have not changed let the grid be built at once; otherwise
                // an officer-list request goes out and STATE_WAIT polls for its reply.
                if (TaskRegistry.getTaskIds() != null && !TaskRegistry.isChanged()) {
                    buildLayout();
                    state = STATE_SELECT;
                } else {
                    Painter.showWaiting(LocalizedText.get(2808, "di_\u8054\u7f51\u6570\u636e\u8f7d\u5165\u4e2d", (String[][]) null));
                    Painter.setWaitingCancelable(false);
                    Painter.setWaitingClosable(false);
                    InternalProtocol.requestOfficerList();
                }
            } else if (code == 0) {
                return status;
            }
        } else if (state == STATE_SELECT) {
            // handleSelection returns 0 to close the screen, 6 after a grid tap, and -1 otherwise.
            int code2 = handleSelection();
            if (code2 == 0) {
                return status;
            }
            if (code2 == 1) {
                Clock.closePage();
            } else if (code2 == 6) {
                int count;
                if (unitIds == null) {
                    count = 0;
                } else {
                    count = unitIds.length;
                }
                // The troop arrays can be reloaded between the tap and this frame, so the index is
                // checked before the detail view opens.
                if (selectedIndex >= 0 && selectedIndex < count) {
                    state = STATE_CONFIRM;
                    addDeployButtons(unitIds[selectedIndex], troopDurations[selectedIndex], troopNames[selectedIndex], troopIcons[selectedIndex]);
                }
            }
        } else if (state == STATE_WAIT) {
            // Any result of 0 or more from the waiting dialog ends the screen.
            if (Painter.dialogResult() >= 0) {
                return status;
            }
            // A response time above 0 marks the reply as arrived; result 0 means success.
            if (InternalProtocol.officerListResponseTime > 0 && InternalProtocol.officerListResult == 0) {
                buildLayout();
                state = STATE_SELECT;
            } else if (InternalProtocol.officerListResponseTime > 0) {
                // A failed officer list shows its message and leaves the screen.
                Painter.showMessage(InternalProtocol.officerListMessage, 1);
                return status;
            }
        } else if (state == STATE_CONFIRM) {
            // checkDeployButtons returns 0 for the return button or when GameConfig.handleInput()
            // gives 0, and both go back to the grid.
            int code3 = checkDeployButtons();
            if (code3 == 0) {
                state = STATE_SELECT;
            }
        } else if (state == STATE_DEPLOY) {
            // While the refresh request is pending, a dialog result of 0 goes back to the detail
            // view; a reply reloads the troops and rebuilds the grid, so the detail view is left.
            if (Painter.dialogResult() == 0) {
                state = STATE_CONFIRM;
            } else if (BingbuRequest.refreshReplyTime > 0) {
                Painter.showMessage(BingbuRequest.refreshMessage, 1);
                loadTroopData();
                buildLayout();
                state = STATE_SELECT;
            }
        } else if (state == STATE_RESULT) {
            // Answer to the cancel confirmation: 1 keeps the detail view, 0 sends a refresh with
            // second argument 1 and target 0.
            int code4 = Painter.dialogResult();
            if (code4 == 1) {
                state = STATE_CONFIRM;
            } else if (code4 == 0) {
                Painter.showWaiting(LocalizedText.get(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][]) null));
                Painter.setWaitingCancelable(false);
                Painter.setWaitingClosable(false);
                BingbuRequest.sendRefreshRequest(unitId, 1, 0);
                state = STATE_DEPLOY;
            }
        } else if (state == STATE_CLOSE) {
            // Answer to the three-button choice: results 0 and 1 send a refresh with second
            // argument 0 and that result as target, and result 2 returns to the detail view.
            int code5 = Painter.dialogResult();
            if (code5 == 0 || code5 == 1) {
                int target;
                if (code5 == 0) {
                    target = 0;
                } else {
                    target = 1;
                }
                state = STATE_DEPLOY;
                Painter.showWaiting(LocalizedText.get(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][]) null));
                Painter.setWaitingCancelable(false);
                Painter.setWaitingClosable(false);
                BingbuRequest.sendRefreshRequest(unitId, 0, target);
            } else if (code5 == 2) {
                state = STATE_CONFIRM;
            }
        }
        return -1;
    }

    /**
     * Draws the panel for the current state; the waiting, confirm and choice states draw only the
     * active Painter dialog.
     */
    public static void draw() {
        if (state == STATE_INIT) {
            drawIdle();
        } else if (state == STATE_SELECT) {
            drawDeployPanel();
        } else if (state == STATE_WAIT) {
            Painter.drawDialog();
        } else if (state == STATE_CONFIRM) {
            drawDetailPanel();
        } else if (state == STATE_DEPLOY) {
            Painter.drawDialog();
        } else if (state == STATE_RESULT) {
            Painter.drawDialog();
        } else if (state == STATE_CLOSE) {
            Painter.drawDialog();
        }
    }

    /**
     * Reads the detail view's command list; returns 0 to leave for the grid and -1 to stay, after
     * switching to STATE_CLOSE or STATE_RESULT when a dialog was opened.
     */
    public static int checkDeployButtons() {
        if (GameConfig.handleInput() == 0) {
            return 0;
        }
        int pointer = Painter.pointerState();
        if (pointer == 0) {
            confirmFlag = 0;
            // An event ending in 2 resets input state; one ending in 1 arms confirmFlag, and the
            // button then acts on a later frame whose pointer state is 2.
            String event = CommandList.pollEvent(listName, 3);
            if (event.endsWith("2")) {
                InputState.reset();
            } else if (event.endsWith("1")) {
                confirmFlag = 1;
                return -1;
            }
        }
        if (pointer != 2 || confirmFlag != 1) {
            return -1;
        }
        byte listId = CommandList.getSelectedIndex(listName);
        String command = CommandList.getCommandName(listName, listId);
        if (command.startsWith("SoliderDepmentDelayBtn_") || command.startsWith("SoliderDepmentDetailActivityBtn_")) {
            String[] btnNames = new String[3];
            btnNames[0] = 12426 + "";
            btnNames[1] = 12401 + "";
            btnNames[2] = 2547 + "";
            // Costs lose the StockTable.step percentage with integer division: needNum 150 and
            // step 20 give 150 * 80 / 100 = 120.
            int needNum2 = needNum * (100 - StockTable.step) / 100;
            int needGoldNum2 = needGoldNum * (100 - StockTable.step) / 100;
            String hintText = LocalizedText.get(3029, "re_\u5175\u90e8\u72b6\u6001\u6fc0\u6d3b\u63d0\u793a1", new String[][]{
                new String[]{"needNum", "" + needNum2}, new String[]{"needGoldNum", "" + needGoldNum2}
            });
            // The delay button gets its own hint text; the detail button keeps the first one.
            if (command.startsWith("SoliderDepmentDelayBtn_")) {
                hintText = LocalizedText.get(3030, "re_\u5175\u90e8\u72b6\u6001\u6fc0\u6d3b\u63d0\u793a2", new String[][]{
                    new String[]{"needNum", "" + needNum2}, new String[]{"needGoldNum", "" + needGoldNum2}
                });
            }
            // Button labels and images use the same three ids; STATE_CLOSE in update reads the
            // answer.
            Painter.showChoice(hintText, btnNames, new short[]{12426, 12401, 2547}, new String[]{"", "", ""}, 4);
            state = STATE_CLOSE;
            return -1;
        } else if (command.startsWith("SoliderDepmentCacleBtn_")) {
            // STATE_RESULT in update reads the answer to this confirmation.
            Painter.showConfirm(LocalizedText.get(3031, "di_\u5175\u90e8\u53d6\u6d88\u72b6\u6001\u63d0\u793a", (String[][]) null), 0);
            state = STATE_RESULT;
            return -1;
        } else {
            // Any other command, the return button included, goes back to the grid.
            return 0;
        }
    }

    /**
     * Draws the chosen troop: its icon in a centred frame with a short name box, the full name
     * below, then either the time left until durationMillis or the inactive text, and last the
     * command list.
     */
    public static void drawDetailPanel() {
        int tw = GameConfig.fontHeight;
        GameConfig.drawTitleBackground((short) 8315);
        int x = GameConfig.viewArea[0] + 5;
        int y = GameConfig.viewArea[4] + 5;
        int w = GameConfig.viewArea[2] - 10;
        int h = GameConfig.viewArea[5] - 10;
        Painter.drawBox(5, x, y, w, h);
        int i = iconId;
        int iw = IconRenderer.getWidth(i, 0);
        int ih = IconRenderer.getHeight(i, 0);
        int nameH = tw + 8;
        // The icon frame adds 10 px around the icon plus room for the name box under it.
        int wdw = iw + 20;
        int wdh = ih + nameH + 20;
        int wdx = (w - wdw) / 2 + x;
        int wdy = y + 10;
        int nameW = wdw - 6;
        Painter.drawBox(22, wdx, wdy, wdw, wdh);
        IconRenderer.draw(i, (wdw - iw) / 2 + wdx, wdy + 10, 0);
        // The name box shows at most the first four characters; a shorter name is shown whole.
        // The same holds for troopNames in the grid.
        String name = unitName.substring(0, Math.min(4, unitName.length()));
        int nameX = (wdw - nameW) / 2 + wdx;
        int nameY = wdy + wdh - nameH - 3;
        int textX = (nameW - TextRenderer.stringWidth(name)) / 2 + nameX;
        int textY = (nameH - tw) / 2 + nameY;
        Painter.drawBox(17, nameX, nameY, nameW, nameH);
        TextRenderer.setColor(13421772);
        TextRenderer.drawString(name, textX, textY, 0);
        int fullX = (w - TextRenderer.stringWidth(unitName)) / 2 + x;
        TextRenderer.drawString(unitName, fullX, y + wdh + 30, 0);
        if (durationMillis > 0) {
            TextRenderer.setColor(13408512);
            // durationMillis is an absolute time, so the remaining seconds are its distance from
            // Clock.now(); at or after expiry this is 0 or negative.
            String timeStr = Painter.formatTime((durationMillis - Clock.now()) / 1000L);
            String durationLabel = LocalizedText.get(12, "di_\u6301\u7eed\u65f6\u95f4", (String[][]) null);
            // Label and time are centred by their joined width, and the time is then drawn 5 px
            // past the label.
            int x2 = x + (w - TextRenderer.stringWidth(durationLabel + timeStr)) / 2;
            int y2 = y + h - 40;
            TextRenderer.drawString(durationLabel, x2, y2, 0);
            TextRenderer.setColor(13421772);
            TextRenderer.drawString(timeStr, TextRenderer.stringWidth(durationLabel) + x2 + 5, y2, 0);
        } else {
            String inactiveText = LocalizedText.get(3032, "di_\u672a\u6fc0\u6d3b", (String[][]) null);
            TextRenderer.drawString(inactiveText, x + (w - TextRenderer.stringWidth(inactiveText)) / 2, y + h - 40, 0);
        }
        CommandList.draw(listName, true);
    }

    /**
     * Opens a waiting dialog that cannot be cancelled or closed, then asks for troop info;
     * checkPending reads the reply.
     */
    private static void requestTroops() {
        Painter.showWaiting(LocalizedText.get(2808, "di_\u8054\u7f51\u6570\u636e\u8f7d\u5165\u4e2d", (String[][]) null));
        Painter.setWaitingCancelable(false);
        Painter.setWaitingClosable(false);
        BingbuRequest.sendInfoRequest();
    }

    /**
     * Returns 0 when the waiting dialog has a result or the info reply failed (after showing its
     * message), 10 when the reply succeeded, and -1 while no reply has arrived.
     */
    private static int checkPending() {
        int result = 0;
        if (Painter.dialogResult() >= 0) {
            return 0;
        }
        if (BingbuRequest.infoReplyTime > 0) {
            if (BingbuRequest.infoCode == 0) {
                result = 10;
            } else {
                Painter.showMessage(BingbuRequest.infoMessage, 1);
            }
        } else {
            result = -1;
        }
        return result;
    }

    private static void drawIdle() {
        Painter.drawDialog();
    }

    /**
     * Copies the department's officer state and the StockTable troop lists into this screen's
     * fields; a null StockTable.ids gives empty arrays, and the other StockTable arrays are read
     * at the same indexes, so each must be at least as long as ids.
     */
    private static void loadTroopData() {
        int count;
        level = TaskRegistry.getState(OfficerText.soldierDepartment);
        // TaskRegistry gives seconds; multiplying by 1000 makes it comparable with Clock.now().
        remainMillis = TaskRegistry.getReadyAt(OfficerText.soldierDepartment) * 1000L;
        String taskStr = TaskRegistry.getName(TaskRegistry.getTarget(OfficerText.soldierDepartment));
        if (taskStr != null) {
            taskText = taskStr;
        }
        needNum = StockTable.mode;
        needGoldNum = StockTable.limit;

        if (StockTable.ids == null) {
            count = 0;
        } else {
            count = StockTable.ids.length;
        }
        unitIds = new short[count];
        troopNames = new String[count];
        troopIcons = new int[count];
        troopDurations = new long[count];
        for (int i = 0; i < count; i++) {
            unitIds[i] = StockTable.ids[i];
            troopNames[i] = StockTable.names[i];
            // Each troop's icon id is taken from StockTable.counts.
            troopIcons[i] = StockTable.counts[i];
            troopDurations[i] = StockTable.expiries[i];
        }
        hasTaskFlag = TaskRegistry.needsSwitch(OfficerText.soldierDepartment);
    }

    /**
     * Computes every rectangle of the grid screen from the current screen bounds, reloads troop
     * data, lays out one slot per troop in at most four columns and sizes the scroll panel to the
     * grid; it also clears subState and hitSlot.
     */
    private static void buildLayout() {
        subState = SUB_IDLE;
        screenBounds = GameConfig.getScreenBounds();
        hitSlot = -1;
        // The panel starts 10 px under the title and, with height reduced by the title and 80,
        // ends 70 px above the screen bottom.
        panelRect = new short[]{(short) (screenBounds[0] + 25), (short) (screenBounds[1] + GameConfig.titleHeight + 10), (short) (screenBounds[2] - 50), (short) (screenBounds[3] - GameConfig.titleHeight - 80)};
        int x = panelRect[0] + 10;
        int y = panelRect[1] + 10;
        int w = panelRect[2] - 20;
        listRect = new short[]{(short) x, (short) y, (short) w, (short) 110};
        int infoY = y + 110 + 2;
        // h is the panel height less the 110 px header and 20 px of margins.
        int h = panelRect[3] - 110 - 20;
        infoRect = new short[]{(short) x, (short) infoY, (short) w, (short) h};
        statusRect = new short[]{(short) (x + 320), (short) (y + 15), (short) Painter.buttonWidth(18), (short) Painter.buttonHeight(18), (short) 18};
        int levelW = Painter.buttonWidth(18);
        int levelH = Painter.buttonHeight(18);
        // The level button's bottom sits 95 px below the header's inner top, while the status
        // button sits 15 px down.
        levelRect = new short[]{(short) (x + 320), (short) (y + (95 - levelH)), (short) levelW, (short) levelH, (short) 18};
        int delayW = Painter.buttonWidth(40);
        int delayH = Painter.buttonHeight(40);
        // Delay and cancel buttons sit 12 px below the panel, 10 px in from its left and right
        // edges.
        delayRect = new short[]{(short) (panelRect[0] + 10), (short) (panelRect[1] + panelRect[3] + 12), (short) delayW, (short) delayH, (short) 40};
        int cancelW = Painter.buttonWidth(40);
        int cancelH = Painter.buttonHeight(40);
        cancelRect = new short[]{(short) (panelRect[0] + panelRect[2] - cancelW - 10), (short) (panelRect[1] + panelRect[3] + 12), (short) cancelW, (short) cancelH, (short) 40};
        loadTroopData();
        int iconW = IconRenderer.getWidth(12477, 0);
        int iconH = IconRenderer.getHeight(12477, 0);
        int count = unitIds.length;
        int areaW = w - 20;
        slotRects = new short[count][];
        int nameH = GameConfig.fontHeight + 8;
        int slotW = iconW + 20;
        int slotH = iconH + nameH + 20;
        // Columns fit with 10 px gaps and are capped at 4: areaW 600 and slotW 100 give 590 / 110
        // = 5, capped to 4.
        int cols = (areaW - 10) / (slotW + 10);
        if (cols >= 4) {
            cols = 4;
        }
        // 按列数平分剩余宽度
        int cellW = slotW + (areaW - cols * slotW - (cols + 1) * 10) / cols;
        // Rows round up, and an empty list still keeps one row, so the spacing arithmetic below
        // always has a row count above 0.
        int rows = count / cols;
        if (count % cols != 0) {
            rows++;
        }
        if (rows == 0) {
            rows = 1;
        }
        // Spare height of the visible area (h less the 36 px counter bar) is shared among rows.
        // With 300 visible, slotH 100 and 2 rows the grid needs 230, so each slot grows by 35 to
        // 135 and the grid fills exactly 300.
        if ((slotH + 10) * rows + 10 < h - 36) {
            slotH += (h - 36 - ((slotH + 10) * rows + 10)) / rows;
        }
        // Centres the grid horizontally; in the case above the offset is (600 - 548 - 50) / 2 = 1
        // px.
        int startX = (areaW - cols * cellW - (cols + 1) * 10) / 2 + x + 10;
        int startY = infoY + 10;
        // After the growth above, integer division can leave up to rows - 1 px spare, which this
        // centres vertically; a grid taller than the area starts 10 px down.
        if ((slotH + 10) * rows + 10 < h - 36) {
            startY = (h - 36 - ((slotH + 10) * rows + 10)) / 2 + infoY + 10;
        }
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                int index = row * cols + col;
                // Slots fill row by row; cells after the last troop in the final row get no rect.
                if (index < count) {
                    slotRects[index] = new short[]{(short) ((cellW + 10) * col + startX), (short) ((slotH + 10) * row + startY), (short) cellW, (short) slotH};
                }
            }
        }
        panelHeight = (slotH + 10) * rows;
        PanelLayout.create("houseInfoPanel");
        // The visible scroll area is inset 5 px, with 36 px left at the bottom for the counter
        // bar.
        short[] scrollRect = {(short) (x + 5), (short) (infoY + 5), (short) (w - 30), (short) (h - 36)};
        PanelLayout.setBounds("houseInfoPanel", scrollRect);
        PanelLayout.setContentSize("houseInfoPanel", scrollRect[2], panelHeight);
    }

    /**
     * Per-frame input for the grid screen, driven by subState: 0 reads taps and drags, 1 to 3 wait
     * on an officer sub-dialog, and 4 to 6 wait on dialogs around a refresh request. Returns 0 to
     * close, 6 after a grid slot is tapped, and -1 otherwise.
     */
    private static int handleSelection() {
        int count;
        if (subState == 0) {
            if (HdBridge.status() == 0) {
                Clock.closePage();
            }
            // While any dialog shows, its result is read and ignored here, so no input reaches the
            // grid.
            if (Painter.isDialogShowing()) {
                Painter.dialogResult();
                return -1;
            }
            // Frames with nothing touching count as the poll phase (0), where a gesture's tracking
            // is reset.
            int touchState = Painter.pointerState();
            if (touchState == 0) {
                hitSlot = 0;
                // Buttons are tested in order, so the first one under the pointer wins, and the
                // grid is used only when none match.
                if (InputState.isPointerIn(1, statusRect[0], statusRect[1], statusRect[2], statusRect[3])) {
                    Painter.markPressed(statusRect[0], statusRect[1], statusRect[2], statusRect[3]);
                    hitSlot = 1;
                } else if (InputState.isPointerIn(1, levelRect[0], levelRect[1], levelRect[2], levelRect[3])) {
                    Painter.markPressed(levelRect[0], levelRect[1], levelRect[2], levelRect[3]);
                    hitSlot = 2;
                } else if (InputState.isPointerIn(1, delayRect[0], delayRect[1], delayRect[2], delayRect[3])) {
                    Painter.markPressed(delayRect[0], delayRect[1], delayRect[2], delayRect[3]);
                    hitSlot = 3;
                } else if (InputState.isPointerIn(1, cancelRect[0], cancelRect[1], cancelRect[2], cancelRect[3])) {
                    Painter.markPressed(cancelRect[0], cancelRect[1], cancelRect[2], cancelRect[3]);
                    hitSlot = 4;
                } else if (slotRects != null) {
                    int x = InputState.pointerX();
                    int y = InputState.pointerY();
                    // On the release frame x is below 0, but hitX, hitY, dragStartX and dragStartY
                    // still hold the press and last points, so the tap is found before they are
                    // cleared below.
                    if (hitX >= 0) {
                        int slotCount = slotRects.length;
                        for (int slot = 0; slot < slotCount; slot++) {
                            short[] rect = slotRects[slot];
                            short rx = rect[0];
                            int ry = rect[1] + scrollOffset;
                            short rw = rect[2];
                            short rh = rect[3];
                            // Any compareRects result except 1 counts as a hit of the 5 x 5 box at
                            // the press point on the slot, shifted by scrollOffset.
                            if (HitTester.compareRects(hitX, hitY, 5, 5, rx, ry, rw, rh) != 1) {
                                hitSlot = slot + 10;
                                // 松开时仍在同一格子内才算点击
                                if (x < 0 && HitTester.compareRects(dragStartX, dragStartY, 5, 5, rx, ry, rw, rh) != 1) {
                                    touchState = 2;
                                }
                                break;
                            }
                        }
                    }
                    int areaX = infoRect[0] + 5;
                    int areaY = infoRect[1] + 5;
                    short areaW = infoRect[2];
                    int areaH = infoRect[3] - 40;
                    // A new gesture records its press point only when none is being tracked and
                    // the pointer is inside the grid area above the counter bar.
                    if (dragStartX < 0 && (InputState.isPointerIn(1, areaX, areaY, areaW, areaH) || InputState.isPointerIn(8, areaX, areaY, areaW, areaH))) {
                        hitX = x;
                        hitY = y;
                        dragStartX = x;
                        dragStartY = y;
                    }
                    if (InputState.isPointerIn(8, 0, 0, HitTester.screenWidth(), HitTester.screenHeight()) && dragStartX >= 0) {
                        dragStartX = x;
                        dragStartY = y;
                        // A move of more than 5 px on either axis, such as (100, 200) to (100,
                        // 207), cancels the tap, so the gesture only scrolls.
                        if (ArrayUtil.abs(dragStartX - hitX) > 5 || ArrayUtil.abs(dragStartY - hitY) > 5) {
                            hitX = -1;
                            hitY = -1;
                        }
                    }
                    if (x < 0) {
                        hitX = -1;
                        hitY = -1;
                        dragStartX = -1;
                        dragStartY = -1;
                    }
                    // scrollOffset is the negated scroll value, added to each slot's y in hit
                    // tests and drawing.
                    PanelLayout.update("houseInfoPanel", 3);
                    scrollOffset = -PanelLayout.getState("houseInfoPanel")[5];
                }
            }
            // Button actions run on a pointer-state-2 frame using the hitSlot set in the last poll
            // frame; a grid tap sets touchState to 2 itself.
            if (touchState == 2) {
                if (hitSlot == 1) {
                    OfficerAppoint.openLevelUp(OfficerText.soldierDepartment);
                    subState = SUB_PICK;
                } else if (hitSlot == 2) {
                    OfficerAppoint.openTypeList(OfficerText.soldierDepartment);
                    subState = SUB_BUSY;
                } else if (hitSlot == 3) {
                    OfficerAppoint.openOfficer(25);
                    subState = SUB_DONE;
                } else if (hitSlot == 4) {
                    return 0;
                } else {
                    if (hitSlot >= 10) {
                        selectedIndex = hitSlot - 10;
                        // The gesture ends with the click, so its press point cannot click again.
                        hitX = -1;
                        hitY = -1;
                        dragStartX = -1;
                        dragStartY = -1;
                        return 6;
                    }
                }
            }
        } else if (subState == 1) {
            // Results 0 and 1 both end the level-up dialog and refresh level and ready time; 1
            // also rebuilds the whole layout.
            int code5 = OfficerAppoint.updateLevelUp();
            if (code5 == 0 || code5 == 1) {
                short newLevel = TaskRegistry.getState(OfficerText.soldierDepartment);
                long readyAt = TaskRegistry.getReadyAt(OfficerText.soldierDepartment);
                level = newLevel;
                remainMillis = readyAt * 1000L;
                if (code5 == 0) {
                    subState = 0;
                } else {
                    buildLayout();
                    subState = 0;
                }
            }
        } else if (subState == 2) {
            // When the appointment dialog ends, troop data and the appointed name are reloaded
            // without a rebuild, so slotRects can differ in length from the troop arrays.
            if (OfficerAppoint.updateAppoint() == 0) {
                loadTroopData();
                String taskName = TaskRegistry.getName(TaskRegistry.getTarget(OfficerText.soldierDepartment));
                if (taskName != null) {
                    taskText = taskName;
                }
                subState = 0;
            }
        } else if (subState == 3) {
            if (OfficerAppoint.checkLoad() == 0) {
                subState = 0;
            }
        } else if (subState == 4) {
            // Choices 0 and 1 move to 5 and send a refresh for the selected troop with that choice
            // as target; choice 2 goes back to idle.
            int choice = Painter.dialogResult();
            if (choice == 0 || choice == 1) {
                int target = choice == 0 ? 0 : 1;
                subState = 5;
                if (unitIds == null) {
                    count = 0;
                } else {
                    count = unitIds.length;
                }
                if (selectedIndex >= 0 && selectedIndex < count) {
                    Painter.showWaiting(LocalizedText.get(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][]) null));
                    Painter.setWaitingCancelable(false);
                    Painter.setWaitingClosable(false);
                    BingbuRequest.sendRefreshRequest(unitIds[selectedIndex], 0, target);
                }
            } else if (choice == 2) {
                subState = 0;
            }
        } else if (subState != 5) {
            if (subState == 6) {
                int code7 = Painter.dialogResult();
                if (code7 == 1) {
                    subState = 0;
                } else if (code7 == 0) {
                    int count2 = unitIds == null ? 0 : unitIds.length;
                    if (selectedIndex >= 0 && selectedIndex < count2) {
                        Painter.showWaiting(LocalizedText.get(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][]) null));
                        Painter.setWaitingCancelable(false);
                        Painter.setWaitingClosable(false);
                        BingbuRequest.sendRefreshRequest(unitIds[selectedIndex], 1, 0);
                        subState = 5;
                    }
                }
            }
        } else if (Painter.dialogResult() == 0) {
            subState = 0;
        } else if (BingbuRequest.refreshReplyTime > 0) {
            Painter.showMessage(BingbuRequest.refreshMessage, 1);
            loadTroopData();
            buildLayout();
            subState = 0;
        }
        return -1;
    }

    /**
     * Paints the grid screen: a header with avatar, status countdown, level, appointed officer and
     * salary, then the clipped, scrolled troop slots with countdown strips and an active counter,
     * then the footer buttons, and last any sub-dialog for the current subState so it lies on top.
     */
    private static void drawDeployPanel() {
        int tw = GameConfig.fontHeight;
        long now = Clock.now();
        HdBridge.drawBackground(screenBounds[0], screenBounds[1], screenBounds[2], screenBounds[3], 12414);
        GameConfig.drawFrame(panelRect[0], panelRect[1], panelRect[2], panelRect[3]);
        short x = listRect[0];
        short y = listRect[1];
        short w = listRect[2];
        short h = listRect[3];
        Painter.drawBox(5, x, y, w, h);
        IconRenderer.getWidth(12337, 0);
        IconRenderer.getHeight(12337, 0);
        int avx = x + 20;
        int avy = y + (h - 80) / 2;
        Painter.drawBox(25, avx - 2, avy - 2, 164, 84);
        IconRenderer.draw(12337, avx, avy, 0);
        int sx = statusRect[0];
        short sy = statusRect[1];
        short sw = statusRect[2];
        short sh = statusRect[3];
        int levelImage = 2573;
        // The countdown and the other button image appear only while remainMillis is still ahead
        // of Clock.now().
        if (remainMillis > 0) {
            long time = remainMillis - now;
            if (time > 0) {
                int numH = Painter.numberHeight(6);
                Painter.drawTime(time / 1000L, 6, sx + sw + 10, (sh - numH) / 2 + sy);
                levelImage = 2618;
            }
        }
        Painter.drawButton(sx, sy, statusRect[4], sw, levelImage, hitSlot == 1);
        String levelLabel = LocalizedText.get(223, "di_\u7b49\u7ea7", (String[][]) null);
        int levelLabelW = TextRenderer.stringWidth(levelLabel);
        // Value boxes are 80 x 24, placed 10 px left of their button, with labels right-aligned 5
        // px before the box.
        int lx = sx - 10 - 80;
        int ly = sy + (sh - 24) / 2;
        Painter.drawText(levelLabel, lx - 5 - levelLabelW, sy + (sh - tw) / 2, 13408512, 0, 0);
        Painter.drawBox(7, lx, ly, 80, 24);
        String lvTxt = level + LocalizedText.get(1586, "di_\u7ea7", (String[][]) null);
        TextRenderer.setColor(13421772);
        TextRenderer.drawString(lvTxt, (80 - TextRenderer.stringWidth(lvTxt)) / 2 + lx, (24 - tw) / 2 + ly, 0);
        short rx = levelRect[0];
        short ry = levelRect[1];
        short rw = levelRect[2];
        short rh = levelRect[3];
        Painter.drawButton(rx, ry, levelRect[4], rw, 12288, hitSlot == 2);
        if (hasTaskFlag) {
            int badgeW = IconRenderer.getWidth(10691, 0);
            int badgeH = IconRenderer.getHeight(10691, 0);
            // The badge is centred on the level button's top-right corner, nudged 1 px left and 3
            // px down.
            IconRenderer.draw(10691, rw + rx - badgeW / 2 - 1, ry - badgeH / 2 + 3, 0);
        }
        String officerLabel = LocalizedText.get(2889, "di_\u90ce\u4e2d", (String[][]) null);
        int officerLabelW = TextRenderer.stringWidth(officerLabel);
        int mx = rx - 10 - 80;
        int my = ry + (rh - 24) / 2;
        Painter.drawText(officerLabel, mx - 5 - officerLabelW, (rh - tw) / 2 + ry, 13408512, 0, 0);
        Painter.drawBox(7, mx, my, 80, 24);
        String taskName = taskText;
        if (taskName == null || taskName.equals("")) {
            taskName = LocalizedText.get(2890, "di_\u672a\u4efb\u547d", (String[][]) null);
        }
        TextRenderer.setColor(13421772);
        TextRenderer.drawString(taskName, (80 - TextRenderer.stringWidth(taskName)) / 2 + mx, (24 - tw) / 2 + my, 0);
        String salaryLabel = LocalizedText.get(2891, "di_\u516d\u90e8\u4ff8\u7984", (String[][]) null);
        int salaryLabelW = TextRenderer.stringWidth(salaryLabel);
        int mx2 = rx + 140;
        int my2 = ry + (rh - 24) / 2;
        Painter.drawText(salaryLabel, mx2 - 5 - salaryLabelW, my2 + (24 - tw) / 2, 13408512, 0, 0);
        Painter.drawBox(7, mx2, my2, 80, 24);
        // Salary is TaskRegistry.getLimit() followed by a unit text.
        String salaryText = TaskRegistry.getLimit() + LocalizedText.get(2892, "di_\u4ff8\u7984_\u682a", (String[][]) null);
        TextRenderer.setColor(13421772);
        TextRenderer.drawString(salaryText, (80 - TextRenderer.stringWidth(salaryText)) / 2 + mx2, (24 - tw) / 2 + my2, 0);
        short dx = infoRect[0];
        short dy = infoRect[1];
        short dw = infoRect[2];
        short dh = infoRect[3];
        Painter.drawBox(5, dx, dy, dw, dh);
        if (slotRects != null && slotRects.length > 0) {
            int activeCount = 0;
            int iw2 = IconRenderer.getWidth(12477, 0);
            int ih2 = IconRenderer.getHeight(12477, 0);
            int size = slotRects.length;
            int[] oldClip = TextRenderer.getClip();
            // Clips to the visible grid area so scrolled slots stay out of the header and the
            // counter bar; the old clip is restored after the loop.
            TextRenderer.setClip(dx + 5, dy + 5, dw - 10, dh - 36);
            for (int slot = 0; slot < size; slot++) {
                short[] rect = slotRects[slot];
                int sx2 = rect[0];
                int sy2 = rect[1] + scrollOffset;
                int sw2 = rect[2];
                int sh2 = rect[3];
                int nameH = tw + 8;
                int nameW = sw2 - 6;
                Painter.drawBox(22, sx2, sy2, sw2, sh2);
                if (hitSlot >= 10 && hitSlot - 10 == slot) {
                    Painter.drawBox(5, sx2, sy2, sw2, sh2);
                }
                int avatarX = (sw2 - iw2) / 2 + sx2;
                int avatarY = sy2 + 10;
                // Troop arrays can be reloaded without rebuilding slotRects, so slots past
                // troopNames.length draw only their frame.
                if (slot >= 0 && slot < troopNames.length) {
                    IconRenderer.draw(troopIcons[slot], avatarX, avatarY, 0);
                    String shortName = troopNames[slot].substring(0, Math.min(4, troopNames[slot].length()));
                    int nameX = sx2 + (sw2 - nameW) / 2;
                    int nameY = sy2 + sh2 - nameH - 3;
                    int textX = nameX + (nameW - TextRenderer.stringWidth(shortName)) / 2;
                    int textY = nameY + (nameH - tw) / 2;
                    // Troops with an expiry above 0 count as active and get a countdown strip
                    // across the bottom of the icon; the others get an inset box drawn over the
                    // slot.
                    boolean barShown = troopDurations[slot] > 0;
                    Painter.drawBox(17, nameX, nameY, nameW, nameH);
                    TextRenderer.setColor(13421772);
                    TextRenderer.drawString(shortName, textX, textY, 0);
                    if (barShown) {
                        long barLeft = (troopDurations[slot] - Clock.now()) / 1000L;
                        int barWidth = Painter.timeWidth(barLeft, 5);
                        int timeH = Painter.numberHeight(5);
                        int barH = timeH + 2;
                        int barY = avatarY + ih2 - barH;
                        Painter.drawBox(19, avatarX, barY, iw2, barH);
                        Painter.drawTime(barLeft, 5, (iw2 - barWidth) / 2 + avatarX, (barH - timeH) / 2 + barY);
                        activeCount++;
                    } else {
                        sx2 += 2;
                        sy2 += 2;
                        sw2 -= 4;
                        sh2 -= 4;
                        Painter.drawBox(10, sx2, sy2, sw2, sh2);
                    }
                }
            }
            TextRenderer.setColor(13421772);
            TextRenderer.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
            short[] ps = PanelLayout.getState("houseInfoPanel");
            PanelLayout.drawScrollBar("houseInfoPanel", ps[0] + ps[2], ps[1], ps[3]);
            String activeLabel = LocalizedText.get(3033, "di_\u72b6\u6001\u6fc0\u6d3b", (String[][]) null) + " ";
            int sy3 = dy + dh - 30;
            Painter.drawBox(5, dx, sy3, dw, 30);
            // Centring uses the width of a fixed three-character sample, so the text's start does
            // not shift as the counts change.
            int sx3 = dx + (dw - TextRenderer.stringWidth(activeLabel + "3/3")) / 2;
            int ty = (30 - tw) / 2 + sy3;
            // Active troops are shown against StockTable.end.
            TextRenderer.drawString(activeLabel + activeCount + "/" + StockTable.end, sx3, ty, 0);
        }
        Painter.drawButton(delayRect[0], delayRect[1], delayRect[4], delayRect[2], 3671, hitSlot == 3);
        Painter.drawButton(cancelRect[0], cancelRect[1], cancelRect[4], cancelRect[2], 2547, hitSlot == 4);
        // Sub-dialogs come after everything else; for subState 3 this frame calls
        // OfficerAppoint.close() instead of a draw.
        if (subState == 1) {
            OfficerAppoint.draw();
        } else if (subState == 2) {
            OfficerAppoint.drawAppoint();
        } else if (subState == 3) {
            OfficerAppoint.close();
        } else if (subState == 4) {
            Painter.drawDialog();
        } else if (subState == 5) {
            Painter.drawDialog();
        } else if (subState == 6) {
            Painter.drawDialog();
        }
    }
}
