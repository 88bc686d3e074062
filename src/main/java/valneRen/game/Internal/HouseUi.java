/*
 * Runs the screen for the post OfficerText.worksPost: it loads house data from the server, lays
 * out a scrolling grid of houses and opens nested panels to build, upgrade, repair and assign a
 * reward target to one house. All state is static; init must run first, then update and draw are
 * called each frame, with update returning 0 to close the screen and -1 to keep it. update moves
 * loadStage from 1 (waiting for the GongbuRequest info reply) through 3 (waiting for the officer
 * list) to 2, where updateMain dispatches on uiState, and the reward panel dispatches further on
 * rewardPhase. Each update method has a draw method that reads the same fields, and the house
 * arrays are references into ListingTable that loadHouseData reassigns after sub-panels and
 * replies.
 */
package valneRen.game.Internal;

import scriptAPI.core.ArrayUtil;
import scriptAPI.core.HitTester;
import scriptAPI.core.IconRenderer;
import scriptAPI.core.InputState;
import scriptAPI.core.TextRenderer;
import valneRen.Clock;
import valneRen.data.HouseData;
import valneRen.data.LocalizedText;
import valneRen.game.GameConfig;
import valneRen.game.Painter;
import valneRen.game.Internal.cache.ListingTable;
import valneRen.game.Internal.cache.OfficerText;
import valneRen.game.Internal.cache.RankTable;
import valneRen.game.Internal.cache.TaskRegistry;
import valneRen.game.Internal.protocol.GongbuRequest;
import valneRen.game.Internal.protocol.InternalProtocol;
import valneRen.game.comUI.ItemList;
import valneRen.game.comUI.PanelLayout;
import valneRen.gameHD.HdBridge;

/**
 * 工部府邸界面
 */
public class HouseUi {
    //加载阶段：
    //1 - 等待工部数据
    //2 - 主界面
    //3 - 等待官员列表
    private static int loadStage;
    /**
     * Scrolling viewport [x, y, w, h] for the house grid; layoutHouses also copies it as the
     * bounds of the "houseInfoPanel" PanelLayout, and drawMain clips slot drawing to it.
     */
    private static short[] listRect;
    /**
     * Compared with unlockLevels: a house whose unlock level is above this value is drawn locked,
     * and tapping it only shows a tip.
     */
    private static int officerLevel;// 官威等级
    private static String currentTask;// 郎中名字
    /**
     * Milliseconds, from TaskRegistry.getReadyAt seconds times 1000; while it lies ahead of
     * Clock.serverTime, drawMain shows a countdown next to the officer button and swaps that
     * button's icon.
     */
    private static long workEndTime;// 倒计时结束时间

    /**
     * This array and the seven below are indexed by house slot and are assigned from ListingTable
     * fields in loadHouseData, so they are the same array objects, not copies.
     */
    private static byte[] houseLevels;// 等级
    private static byte[] unlockLevels;// 解锁所需官威等级
    private static byte[] rewardTypes;// 赏赐类型 0文 1将
    private static long[] rewardIds;// 赏赐对象id
    private static String[] rewardNames;// 赏赐对象名字
    private static long[] repairEndTimes;// 建造/升级结束时间
    private static long[] repairBuffEndTimes;// 修缮效果结束时间
    /**
     * Holds LEVEL_ONE once a house is built and 0 before; updateMain sets ListingTable.flags to
     * LEVEL_ONE itself when a construction timer finishes.
     */
    private static byte[] rewardLevels;// 是否已建成
    private static boolean needsSwitch;// 是否在支出按钮上显示提示标记

    /**
     * Created on the first return from the officer panel, with one entry per house; each entry is
     * a HitTester.uptime value, and 0 means the house is not flashing.
     */
    private static long[] flashStarts;//闪烁开始时间

    private static short[] panelRect;
    private static short[] screenRect;

    private static short[] infoRect;
    private static short[] officerBtnRect;// 官职按钮
    private static short[] costBtnRect;// 支出按钮

    /**
     * Negated element 5 of the "houseInfoPanel" state; it is added to every slot's y for both the
     * hit tests in updateMain and the drawing in drawMain.
     */
    private static int scrollOffset;// 滚动偏移

    /**
     * One [x, y, w, h] per house in unscrolled content coordinates, filled by layoutHouses;
     * scrollOffset is added to y wherever a slot is used.
     */
    private static short[][] houseSlots;

    /**
     * Equals (slotH + 2) * rows and is passed to PanelLayout as the content height, which bounds
     * how far the grid can scroll.
     */
    private static int panelHeight;// 内容高度
    /**
     * One flag per house, set when that house's timer finishes; drawMain keeps playing the sprite
     * while it is true.
     */
    private static boolean[] levelUpFlags;//升级动画
    /**
     * Raised when an expired timer makes updateMain send GongbuRequest.sendInfoRequest, so further
     * expiries during the same wait send nothing more; a reply with any code clears it.
     */
    private static boolean levelUpPending = false;// 是否已请求刷新工部数据


    private static final short[] ICON_IDS = {79 + 6086, 80 + 6086, 81 + 6086, 82 + 6086, 83 + 6086};

    private static short[] rewardPanelBase;//府邸面板主框
    private static short[] rewardPanelInner;//府邸面板内框
    private static short[] panelCloseRect;//关闭按钮
    private static short[] viewBtnRect;//赏赐列表按钮
    private static short[] repairBtnRect;//升级按钮
    private static short[] grantBtnRect;//修缮按钮
    /**
     * The fields from here down to repairBuffEndTime are a snapshot of one house taken by
     * openRewardMenu; updateReward and drawReward read the snapshot rather than the shared arrays.
     */
    private static int rewardLevel;//是否已建成
    private static int houseLevel;//等级
    private static int rewardType;//赏赐类型
    /**
     * Receives the reward target id from openRewardMenu; a value above 0 is the test for an
     * assigned target in updateReward and drawReward.
     */
    private static long rewardEndTime;//赏赐对象id
    private static String rewardName;//赏赐对象名字
    /**
     * Milliseconds; updateReward sets it to 0 once Clock.serverTime passes it, which brings back
     * the upgrade button.
     */
    private static long repairEndTime;//建造/升级结束时间
    private static long repairBuffEndTime;// 修缮效果结束时间

    private static final int MODE_BUILD = 0;
    private static final int MODE_UPGRADE = 1;

    private static short[] layoutBase;// 基础布局
    private static short[] upgradeMenuRects;// 升级面板内框
    private static short[] confirmBtnRect;//确认按钮
    private static short[] cancelBtnRect;//取消按钮
    private static int buildIndex;//府邸编号
    private static int upgradeIndex;//等级，0为建造
    private static int spareIndex;//保留位
    private static int levelUpPhase;//升级阶段 0 界面 1 等待结果
    private static int rewardPhase;//府邸阶段 0 界面 1 升级 2 赏赐列表 3 修缮确认 4 等待修缮结果
    private static byte uiState;//界面阶段 0 主界面 1 官职 2 支出 3 查看 4 府邸 5 建造
    private static final int REWARD_KIND_SCROLL = 0;// 文
    private static final int REWARD_KIND_GENERAL = 1;// 将

    private static short[] thirdBtnRect;
    private static short[] exitBtnRect;

    private static short[] rewardMenuBase;
    private static short[] rewardMenuRects;
    private static short[] rewardPanelRects;// 赏赐列表关闭按钮
    private static short[] listHeaderRect;// 列表底栏 [x, y, w, h]
    private static short[] officialBtnRect;
    private static short[] generalBtnRect;
    private static int rewardSource;// 0文 1将
    private static int rewardListPhase;// 赏赐列表阶段 0 界面 1 等待结果
    /**
     * Key of the ItemList that holds one 60-pixel row per candidate; openBuildingMenu creates and
     * sizes it and refreshRewardList refills it.
     */
    private static final String REWARD_LIST_ID = "houseRewardList";

    /**
     * Screen point where a press in the house list began; -1 means there is no tap candidate,
     * either because nothing is pressed or because the pointer moved more than 5 pixels.
     */
    private static int touchStartX = -1;
    private static int touchStartY = -1;
    /**
     * Latest pointer position of the same gesture, -1 when no gesture is tracked; it is tested
     * against the slot when the pointer lifts.
     */
    private static int dragX = -1;
    private static int dragY = -1;
    /**
     * Control under the pointer on the main screen: 0 none, 1 officer button, 2 cost button, 3
     * third button, 4 exit button, and 10 plus the slot index for a house. drawMain uses it for
     * the pressed look of buttons and slots.
     */
    private static int pickedSlot = -1;
    /**
     * Control under the pointer in the reward panel: 1 close, 2 upgrade, 3 reward list, 4 repair
     * choice, -1 none; updateReward acts on it when the touch is released.
     */
    private static int rewardAction = -1;
    /**
     * Button under the pointer in the build/upgrade panel: 2 confirm, 1 cancel, -1 none;
     * drawLevelUp uses it for the pressed look.
     */
    private static int levelUpChoice = -1;
    /**
     * HitTester.uptime of the last officer-list request made for the reward list; 0 means the list
     * has arrived and the rows have been built from it.
     */
    private static long lastRetryTime;

    /**
     * Where the current press started in the reward list, or -1; a control counts only if both
     * this point and the current pointer lie inside it, so sliding onto a button does not press
     * it.
     */
    private static int pressX = -1;
    private static int pressY = -1;
    /**
     * Reward list control pressed: 1 close, 2 the officialBtnRect tab, 3 the generalBtnRect tab,
     * 10 plus a row index for that row's grant button, -1 none.
     */
    private static int pressedAction = -1;
    private static final int LEVEL_ONE = 1;
    private static final int LEVEL_TWO = 2;
    private static final int LEVEL_THREE = 3;
    //========================================================
    //            界面状态
    //========================================================
    private static final int STATE_IDLE = 0;
    private static final int STATE_OFFICER = 1;
    private static final int STATE_APPOINT = 2;
    private static final int STATE_CHECK = 3;
    private static final int STATE_REWARD = 4;
    private static final int STATE_LEVEL = 5;

    private static final int STEP_NONE = 0;
    private static final int STEP_ONE = 1;
    private static final int STEP_TWO = 2;
    private static final int STEP_THREE = 3;
    private static final int STEP_FOUR = 4;

    /**
     * Copies of the reward panel snapshot taken by openBuildingMenu for the list header;
     * buildingIndex is the house sent with the grant request, and buildingEndTime, like
     * rewardEndTime, holds the current target id.
     */
    private static int buildingIndex;// 府邸索引
    private static int buildingLevel;// 等级
    private static int buildingType;// 0文 1将
    private static long buildingEndTime;// 赏赐对象id
    private static String buildingName;// 赏赐对象名字
    /**
     * Parallel to the current candidate id array: true where that id equals an entry of rewardIds
     * on any house, which replaces that row's grant button with text.
     */
    private static boolean[] alreadyGranted;// 已赏赐标记
    /**
     * Set only by openRewardMenu; the reply handlers in updateLevelUp and updateRewardList read it
     * to rebuild the reward panel with fresh data.
     */
    private static int selectedHouse;// 操作的府邸索引


    /**
     * Shows a waiting dialog that can be neither cancelled nor closed, sends the info request and
     * sets loadStage 1, so update then waits for GongbuRequest's reply; it must run before the
     * first update or draw.
     */
    public static void init() {
        startLoading();
        loadStage = 1;
    }

    /**
     * Prepares the build/upgrade panel for one house: level 0 means build, any other value is the
     * current level being upgraded from. It takes its frame from GameConfig.dialogRect, places
     * confirm at the lower left and cancel at the lower right, and resets levelUpPhase to 0 so
     * updateLevelUp starts at the button stage.
     */
    private static void openUpgradeMenu(int houseIndex, int level) {
        buildIndex = houseIndex;
        upgradeIndex = level;
        short[] dialog = GameConfig.dialogRect;
        layoutBase = dialog;
        // Content area inside the dialog: 5 pixels in from each side and 30 down from the top,
        // with a height of the dialog height less the title bar and 35; the buttons sit 8 pixels
        // under it.
        short[] c = {(short) (dialog[0] + 5), (short) (dialog[1] + 30), (short) (dialog[2] - 10), (short) ((dialog[3] - GameConfig.titleBarHeight) - 35)};
        // Inner frame drawn by drawLevelUp: a 2-pixel inset on x and width, with y and height
        // taken from elements 4 and 5 of the same dialog rectangle.
        upgradeMenuRects = new short[]{(short) (dialog[0] + 2), (short) (dialog[4] + 2), (short) (dialog[2] - 4), (short) (dialog[5] - 4)};
        int btnW = Painter.buttonWidth(40);
        int btnH = Painter.buttonHeight(40);
        // Buttons are [x, y, w, h, style]; the fifth element is the style code passed both to
        // Painter.buttonWidth/buttonHeight here and to Painter.drawButton later, so the hit box
        // matches the drawn size.
        confirmBtnRect = new short[]{(short) (c[0] + 10), (short) (c[1] + c[3] + 8), (short) btnW, (short) btnH, (short) 40};
        int btnW2 = Painter.buttonWidth(40);
        int btnH2 = Painter.buttonHeight(40);
        // Right-aligned: the content's right edge minus the button width and a 10-pixel margin.
        short[] c2 = {(short) ((c[0] + c[2]) - btnW2 - 10), (short) (c[1] + c[3] + 8), (short) btnW2, (short) btnH2, (short) 40};
        cancelBtnRect = c2;
        levelUpPhase = 0;
    }

    /**
     * Prepares the reward list for a house: stores the header values, builds the close button, a
     * 36-pixel footer holding two tabs, and an ItemList filling the space between header and
     * footer, then fills it from source 0. If TaskRegistry has no officer ids yet, it requests
     * them and records the time, which updateRewardList uses to retry every 10 seconds.
     */
    private static void openBuildingMenu(int buildingIndex, int buildingLevel, int buildingType, long buildingEndTime, String buildingName) {
        HouseUi.buildingIndex = buildingIndex;
        HouseUi.buildingLevel = buildingLevel;
        HouseUi.buildingType = buildingType;
        HouseUi.buildingEndTime = buildingEndTime;
        HouseUi.buildingName = buildingName;
        short[] dialog = GameConfig.dialogRect;
        rewardMenuBase = dialog;
        short[] c = {(short) (dialog[0] + 5), (short) (dialog[1] + 30), (short) (dialog[2] - 10), (short) ((dialog[3] - GameConfig.titleBarHeight) - 35)};
        int x = dialog[0] + 2;
        int y = dialog[4] + 2;
        int w = dialog[2] - 4;
        int h = dialog[5] - 4;
        rewardMenuRects = new short[]{(short) x, (short) y, (short) w, (short) h};
        int btnW = Painter.buttonWidth(40);
        int btnH = Painter.buttonHeight(40);
        short[] closeRect = new short[5];
        closeRect[0] = (short) ((c[0] + c[2]) - btnW - 10);
        short contentY = c[1];
        closeRect[1] = (short) (c[3] + contentY + 8);
        closeRect[2] = (short) btnW;
        closeRect[3] = (short) btnH;
        closeRect[4] = 40;
        rewardPanelRects = closeRect;
        // Footer strip 36 pixels tall at the bottom of the inner rectangle; both tabs share its
        // top edge and height.
        int hy = (y + h) - 36;
        listHeaderRect = new short[]{(short) x, (short) hy, (short) w, (short) 36};
        // Two 100-wide tabs with a 30-pixel gap, centred: for w = 600, offHalf = (600 - 230) / 2 =
        // 185, so the tabs cover x + 185 to x + 285 and x + 315 to x + 415, centred on x + 300.
        int offHalf = (w - 200 - 30) / 2;
        int hx = x + offHalf;
        officialBtnRect = new short[]{(short) hx, (short) hy, (short) 100, (short) 36};
        generalBtnRect = new short[]{(short) ((hx + 100) + 30), (short) hy, (short) 100, (short) 36};
        short[] levelIcons = RankTable.secondaryIds;
        // The header is as tall as the first RankTable.secondaryIds icon plus 10; the list starts
        // 2 below it, is 35 narrower than the inner width, leaving the right side for the scroll
        // bar drawRewardList draws, and stops 4 above the 36-pixel footer.
        int headerH = IconRenderer.height(levelIcons[0], 0) + 10;
        short[] itemRect = {(short) (x + 5), (short) (y + headerH + 2), (short) (w - 35), (short) (((h - headerH) - 36) - 4)};
        ItemList.create(REWARD_LIST_ID);
        ItemList.setBounds(REWARD_LIST_ID, itemRect);
        rewardSource = 0;
        // Source 0 is set before the refresh, so a reopened list starts on the first tab.
        refreshRewardList();
        // A lastRetryTime of 0 tells updateRewardList the list is already loaded; a non-zero value
        // starts the 10-second retry and a later one-time refresh.
        if (TaskRegistry.getTaskIds() == null) {
            InternalProtocol.requestOfficerList();
            lastRetryTime = HitTester.uptime();
        } else {
            lastRetryTime = 0L;
        }
        // Clearing the press origin means a press carried over from the reward panel does not
        // count as a press inside the list.
        pressX = -1;
        pressY = -1;
        rewardListPhase = 0;
    }


    /**
     * Stores a snapshot of one house and lays out four buttons in one row under the content: view
     * list at the left, upgrade next, repair after it and close at the right. It resets
     * rewardPhase to 0, so callers that need to keep a sub-panel open save and restore the phase
     * around it.
     */
    private static void openRewardMenu(int houseIndex, int level, int type, long id, String name, long repairEnd, long repairBuffEnd, int repairLevel) {
        selectedHouse = houseIndex;
        houseLevel = level;
        rewardType = type;
        rewardEndTime = id;
        rewardName = name;
        repairEndTime = repairEnd;
        repairBuffEndTime = repairBuffEnd;
        rewardLevel = repairLevel;

        short[] dialog = GameConfig.dialogRect;
        rewardPanelBase = dialog; // 主框

        short[] c = {
                (short) (dialog[0] + 5),
                (short) (dialog[1] + 30),
                (short) (dialog[2] - 10),
                (short) ((dialog[3] - GameConfig.titleBarHeight) - 35)
        };

        rewardPanelInner = new short[]{
                (short) (dialog[0] + 2),//内框
                (short) (dialog[4] + 2),
                (short) (dialog[2] - 4),
                (short) (dialog[5] - 4)
        };

        int btnW1 = Painter.buttonWidth(40);
        int btnH1 = Painter.buttonHeight(40);
        int btnW2 = Painter.buttonWidth(41);
        int btnH2 = Painter.buttonHeight(41);
        // Gap g is what remains of the content width after 10-pixel margins on both sides and all
        // four buttons, split into three. Example: c[2] = 600, btnW1 = 100, btnW2 = 120 give g =
        // (580 - 300 - 120) / 3 = 53, placing upgrade at c[0] + 163 and repair at c[0] + 317.
        int g = (((c[2] - 20) - (btnW1 * 3)) - btnW2) / 3;

        viewBtnRect = new short[]{
                (short) (c[0] + 10),
                (short) (c[1] + c[3] + 8),
                (short) btnW1,
                (short) btnH1,
                (short) 40
        };

        panelCloseRect = new short[]{
                (short) ((c[0] + c[2]) - btnW1 - 10),
                (short) (c[1] + c[3] + 8),
                (short) btnW1,
                (short) btnH1,
                (short) 40
        };

        repairBtnRect = new short[]{
                (short) ((c[0] + 10) + btnW1 + g),
                (short) (c[1] + c[3] + 8),
                (short) btnW1,
                (short) btnH1,
                (short) 40
        };

        // Placed leftwards from the close button: its x is the close button's x minus g minus its
        // own width, and it uses style 41 instead of 40.
        short[] sa = {
                (short) (((((c[0] + c[2]) - btnW1) - 10) - g) - btnW2),
                (short) (c[1] + c[3] + 8),
                (short) btnW2,
                (short) btnH2,
                (short) 41
        };
        grantBtnRect = sa;

        rewardPhase = 0;
    }

    /**
     * Per-frame logic; returns 0 to leave the screen and -1 to stay. Stage 1 waits for the info
     * reply, stage 3 for the officer list, and stage 2 runs the main screen.
     */
    public static int update() {
        if (loadStage == 1) {
            int netResult = checkNetwork();
            // checkNetwork returns 10 on a successful reply, 0 when the screen must close, and -1
            // while the reply is still pending.
            if (netResult == 10) {
                loadStage = 3;
                // With a cached officer list that TaskRegistry reports unchanged, no request is
                // needed and the grid is laid out in the same frame; loadStage 3 is set first so
                // that the else branch leaves the screen waiting for the list.
                if (TaskRegistry.getTaskIds() != null && !TaskRegistry.isChanged()) {
                    layoutHouses();
                    loadStage = 2;
                } else {
                    Painter.showWaiting(LocalizedText.get(2808, "di_\u8054\u7f51\u6570\u636e\u8f7d\u5165\u4e2d", (String[][]) null));
                    Painter.setWaitCancelable(false);
                    Painter.setWaitClosable(false);
                    InternalProtocol.requestOfficerList();
                }
            } else if (netResult == 0) {
                return 0;
            }
        } else if (loadStage == 2) {
            int mainResult = updateMain();
            if (mainResult == 0) {
                return 0;
            }
            if (mainResult == 1) {
                Clock.goBack();
            }
        } else if (loadStage == 3) {
            // An answered waiting dialog (a result of 0 or above) closes the screen instead of
            // waiting for the list.
            int dialogResult = Painter.dialogResult();
            if (dialogResult >= 0) {
                return 0;
            }
            // A successful officer-list reply moves on. A failed one shows its message and leaves
            // the screen.
            if (InternalProtocol.officerListResponseTime > 0L && InternalProtocol.officerListResult == 0) {
                layoutHouses();
                loadStage = 2;
            } else if (InternalProtocol.officerListResponseTime > 0L) {
                Painter.showTip(InternalProtocol.officerListMessage, 1);
                return 0;
            }
        }
        return -1;
    }

    /**
     * Draws only the current load stage; in stage 2 the grid and all sub-panels are drawn from
     * drawMain.
     */
    public static void draw() {
        if (loadStage == 1) {
            drawWait();
        } else if (loadStage == 2) {
            drawMain();
        } else if (loadStage == 3) {
            Painter.drawWaiting();
        }
    }

    /**
     * Puts up a waiting dialog that cannot be cancelled or closed, then sends the info request
     * whose reply checkNetwork polls.
     */
    private static void startLoading() {
        Painter.showWaiting(LocalizedText.get(2808, "di_\u8054\u7f51\u6570\u636e\u8f7d\u5165\u4e2d", (String[][]) null));
        Painter.setWaitCancelable(false);
        Painter.setWaitClosable(false);
        GongbuRequest.sendInfoRequest();
    }

    /**
     * Polls the info reply: returns 0 if the waiting dialog produced a result or the reply carries
     * a non-zero code (after showing its message), 10 if the code is 0, and -1 while
     * gongbuInfoReplyTime is still 0.
     */
    private static int checkNetwork() {
        int waitResult;
        int result = 0;
        if (Painter.dialogResult() >= 0) {
            waitResult = 0;
        } else if (GongbuRequest.gongbuInfoReplyTime > 0L) {
            int netResult = GongbuRequest.gongbuInfoCode;
            if (netResult != 0) {
                Painter.showTip(GongbuRequest.gongbuInfoMessage, 1);
            } else {
                result = 10;
            }
            waitResult = result;
        } else {
            waitResult = -1;
        }
        return waitResult;
    }

    private static void drawWait() {
        Painter.drawWaiting();
    }

    // 工部加载后初始化总数据
    private static void loadHouseData() {
        // A null name leaves the previous currentTask in place rather than clearing it.
        String str = TaskRegistry.getName(TaskRegistry.getTarget(OfficerText.worksPost));
        if (str != null) {
            currentTask = str;
        }

        officerLevel = TaskRegistry.getState(OfficerText.worksPost);
        long endTime = TaskRegistry.getReadyAt(OfficerText.worksPost);
        // getReadyAt is in seconds and is scaled to milliseconds to match Clock.serverTime as
        // drawMain uses it; for example 90 becomes 90000.
        workEndTime = endTime * 1000L;
        // Plain reference assignments: writes through these fields land in ListingTable's arrays,
        // and if ListingTable later holds new arrays these fields see them only after this method
        // runs again.
        houseLevels = ListingTable.levels; //等级
        unlockLevels = ListingTable.codes;  //要求官威等级
        rewardTypes = ListingTable.types; // 文武
        rewardIds = ListingTable.values; //赏赐对象id
        rewardNames = ListingTable.texts; //赏赐对象名字
        repairEndTimes = ListingTable.deadlines; //建造/升级结束时间
        repairBuffEndTimes = ListingTable.expiresAt; //修缮效果结束时间
        rewardLevels = ListingTable.flags; //是否已建成
        // Drives the marker icon drawMain draws on the cost button's top-right corner.
        needsSwitch = TaskRegistry.needsSwitch(OfficerText.worksPost);
    }

    // 布局界面并计算各个按钮位置
    private static void layoutHouses() {
        // Recomputes every rectangle from GameConfig.fullRect, reloads the data and rebuilds the
        // slot grid and scroll panel; it also resets uiState, pickedSlot and levelUpFlags, so any
        // running level-up animations stop. It runs on entering stage 2 and when the officer panel
        // returns 1.
        uiState = STATE_IDLE;
        screenRect = GameConfig.fullRect();
        pickedSlot = -1;
        // Panel inset 25 pixels left and right and 10 below the title bar; its height is the
        // screen height less the title bar and 80, leaving room under it for the two bottom
        // buttons.
        panelRect = new short[]{
                (short) (screenRect[0] + 25),
                (short) (screenRect[1] + GameConfig.titleBarHeight + 10),
                (short) (screenRect[2] - 50),
                (short) (((screenRect[3] - GameConfig.titleBarHeight) - 80))
        };

        //padding
        int pad = 10;

        int xpadding = panelRect[0] + pad;
        int ypadding = panelRect[1] + pad;
        int wpadding = panelRect[2] - pad * 2;
        int spacing = 2;
        int infoH = 110;


        // Info bar 110 pixels tall inside the 10-pixel padding at the top of the panel.
        infoRect = new short[]{
                (short) xpadding,
                (short) ypadding,
                (short) wpadding,
                (short) infoH
        };

        // 列表位于顶部显示栏下方
        int listY = ypadding + infoH + spacing;
        // 列表宽度，右侧留出滚动条
        int listW = wpadding - pad * 2;
        // List height is the panel height less the 110-pixel bar and 20 pixels of padding.
        int listH = (panelRect[3] - infoH) - pad * 2;
        listRect = new short[]{
                (short) xpadding,
                (short) listY,
                (short) listW,
                (short) listH
        };


        // Both info-bar buttons sit 320 pixels in from the padded left edge; the officer button is
        // 15 below the bar top and the cost button's bottom edge is 95 below it.
        int officerBtnX = xpadding + 320;
        int officerBtnY = ypadding + 15;
        int officerBtnW = Painter.buttonWidth(18);
        int officerBtnH = Painter.buttonHeight(18);
        officerBtnRect = new short[]{
                (short) officerBtnX,
                (short) officerBtnY,
                (short) officerBtnW,
                (short) officerBtnH,
                (short) 18
        };

        int costBtnW = Painter.buttonWidth(18);
        int costBtnH = Painter.buttonHeight(18);
        int costBtnX = xpadding + 320;
        int costBtnY = ypadding + 95 - costBtnH;
        costBtnRect = new short[]{
                (short) costBtnX,
                (short) costBtnY,
                (short) costBtnW,
                (short) costBtnH,
                (short) 18
        };

        int thirdBtnW = Painter.buttonWidth(40);
        int thirdBtnH = Painter.buttonHeight(40);

        int thirdBtnX = (panelRect[0] + 10);
        // Both bottom buttons sit 12 pixels below the panel, one 10 in from its left edge and one
        // 10 in from its right edge.
        int thirdBtnY = (panelRect[1] + panelRect[3] + 12);
        thirdBtnRect = new short[]{
                (short) thirdBtnX,
                (short) thirdBtnY,
                (short) thirdBtnW,
                (short) thirdBtnH,
                (short) 40
        };

        int exitBtnW = Painter.buttonWidth(40);
        int exitBtnH = Painter.buttonHeight(40);

        int exitBtnX = (panelRect[0] + panelRect[2]) - exitBtnW - 10;
        int exitBtnY = panelRect[1] + panelRect[3] + 12;

        exitBtnRect = new short[]{
                (short) exitBtnX,
                (short) exitBtnY,
                (short) exitBtnW,
                (short) exitBtnH,
                (short) 40
        };

        // Data must be loaded before the grid, since the number of slots is houseLevels.length.
        loadHouseData();

        //计算府邸格子位置
        int len = houseLevels.length;
        houseSlots = new short[len][];
        int floatW = 200;
        int slotWpadding = floatW + 2;

        // Column count fits 202-pixel cells (200 plus a 2-pixel gap) into the list width, and the
        // leftover widens each cell. Example: listW = 830 gives cols = 828 / 202 = 4 and a cell
        // width of 200 + (830 - 800 - 10) / 4 = 205.
        int cols = (listW - 2) / slotWpadding;
        int slotWpadding2 = 200 + ((listW - (cols * 200)) - (cols + 1) * 2) / cols;
        // Rows round up: 10 houses in 4 columns give 2 full rows and a partial one, so 3.
        int rows = len / cols;
        if (len % cols != 0) {
            rows++;
        }
        // With no houses rows stays at 1, so the division by rows below never divides by zero.
        if (rows == 0) {
            rows = 1;
        }

        // 格子高度，列表有余量时平分给每行
        int slotH = 102;
        // Base slot height is 102 (104 with its gap); spare list height is split evenly. Example:
        // listH = 400 and 3 rows give 3 * 104 + 2 = 314, so each slot grows by 86 / 3 = 28 to 130.
        if (rows * 104 + 2 < listH) {
            slotH += (listH - (rows * 104 + 2)) / rows;
        }

        // Centres the columns horizontally; in the example, 830 - 4 * 205 - 5 * 2 = 0, so the grid
        // starts 2 pixels in from the list's left edge.
        int slotXpadding = (xpadding + (listW - cols * slotWpadding2 - (cols + 1) * 2) / 2) + spacing;
        int slotYpadding = listY + spacing;

        // Height still left after rounding centres the grid vertically; in the example 132 * 3 + 2
        // = 398 leaves 2, so the grid moves down 1 pixel.
        if ((slotH + 2) * rows + 2 < listH) {
            slotYpadding += (listH - ((slotH + 2) * rows + 2)) / 2;
        }
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                int slot = i * cols + j;
                if (slot < len) {
                    // Slot indexes run row by row, so slot i sits in row i / cols and column i %
                    // cols.
                    houseSlots[slot] = new short[]{
                            (short) ((slotWpadding2 + 2) * j + slotXpadding),//x
                            (short) ((slotH + 2) * i + slotYpadding),//y
                            (short) slotWpadding2,//w
                            (short) slotH //h
                    };
                }
            }
        }

        panelHeight = (slotH + 2) * rows;
        levelUpFlags = new boolean[len];

        // The scroll panel covers exactly listRect with panelHeight as its content height;
        // PanelLayout.update in updateMain then yields the value read into scrollOffset.
        PanelLayout.create("houseInfoPanel");

        short[] vs = {listRect[0], listRect[1], listRect[2], listRect[3]};

        PanelLayout.setBounds("houseInfoPanel", vs);
        PanelLayout.setContentSize("houseInfoPanel", vs[2], panelHeight);
    }

    /**
     * Per-frame logic for stage 2. It first handles the info refresh and expired timers whatever
     * panel is open, then either processes main-screen input (uiState 0) or forwards to the open
     * sub-panel, returning to uiState 0 and reloading data when that reports 0. It returns 0 only
     * when the exit button is released, otherwise -1.
     */
    private static int updateMain() {
        // A failed refresh after a timer expiry ends the wait for it too, so a later expiry asks
        // again.
        if (levelUpPending && GongbuRequest.gongbuInfoReplyTime > 0L && GongbuRequest.gongbuInfoCode != 0) {
            levelUpPending = false;
        }
        // When the refresh after a timer expiry succeeds, data is reloaded. An open reward panel
        // is rebuilt from the new arrays but keeps houseLevel, which updateReward has already
        // raised on its own, and its phase, so an open sub-panel or repair request goes on.
        if (levelUpPending && GongbuRequest.gongbuInfoReplyTime > 0L && GongbuRequest.gongbuInfoCode == 0) {
            levelUpPending = false;
            loadHouseData();
            if (uiState == STATE_REWARD) {

                byte type = rewardTypes[selectedHouse];
                long id = rewardIds[selectedHouse];
                String name = rewardNames[selectedHouse];
                long endTime = repairEndTimes[selectedHouse];
                long buffEndTime = repairBuffEndTimes[selectedHouse];
                byte built = rewardLevels[selectedHouse];

                // openRewardMenu resets rewardPhase to 0, so the phase is saved here and put back
                // after the call.
                int phase = rewardPhase;
                openRewardMenu(selectedHouse, houseLevel, type, id, name, endTime, buffEndTime, built);
                rewardPhase = phase;
            }
        }

        // Server time in milliseconds, compared with ListingTable.deadlines below.
        long currentTime = Clock.serverTime();

        // The deadlines are scanned straight from ListingTable every frame, so expiries are caught
        // even while a sub-panel is open.
        long[] endTime = ListingTable.deadlines;
        if (endTime != null) {
            for (int i = 0; i < endTime.length; i++) {
                long time = endTime[i];
                // Expired means more than one second past: a deadline of 50000 at time 51500 gives
                // 50000 - 51500 + 1000 = -500 and counts, while time 50800 gives 200 and waits
                // another frame.
                if (time > 0L && ((time - currentTime) + 1000L < 0L)) {
                    // Zeroing both arrays stops the slot countdown and keeps this expiry from
                    // being handled again next frame.
                    endTime[i] = 0L;
                    repairEndTimes[i] = 0L;
                    // 已建成则等级加一，否则标记为已建成
                    if (rewardLevels[i] == LEVEL_ONE) {
                        // A finished timer on a built house (flag LEVEL_ONE) was an upgrade, so
                        // the level rises by one. On an unbuilt house it was the construction, so
                        // only the built flag changes. The level goes into both this array and
                        // ListingTable.levels so a later loadHouseData keeps it.
                        int level = houseLevels[i] + 1;
                        houseLevels[i] = (byte) level;
                        ListingTable.levels[i] = (byte) level;
                    } else {
                        ListingTable.flags[i] = LEVEL_ONE;
                    }
                    // Only one refresh request is sent however many timers finish together.
                    // levelUpPending is cleared at the top of this method once a reply is seen.
                    if (!levelUpPending) {
                        GongbuRequest.sendInfoRequest();
                        levelUpPending = true;
                    }
                    // Starts the level-up animation for this slot. drawMain plays the sprite
                    // "houseLevelUpSprite_" + slot and clears the flag when spriteState becomes
                    // non-zero. levelUpFlags is sized from houseLevels, so
                    // ListingTable.deadlines must be the same length.
                    levelUpFlags[i] = true;
                    String string = "houseLevelUpSprite_" + i;
                    IconRenderer.createSprite(string, 5123, 0, 0);
                    IconRenderer.setSpriteAction(string, 0, 0);
                }
            }
        }

        // Main-screen input runs only while no sub-panel is open.
        if (uiState == STATE_IDLE) {
            if (HdBridge.status() == 0) {
                Clock.goBack();
            }
            // While a Painter dialog such as a tip is up, its result is polled and the grid takes
            // no input this frame.
            if (Painter.isDialogShowing()) {
                Painter.dialogResult();
                return -1;
            }
            // Touch state 0 records which control is under the pointer and state 2 acts on the
            // recorded control; pickedSlot starts at 0 so a press over nothing leads to no action.
            int touch = Painter.touchState();
            if (touch == 0) {
                pickedSlot = 0;
                if (InputState.hit(1, officerBtnRect[0], officerBtnRect[1], officerBtnRect[2], officerBtnRect[3])) {
                    Painter.pressRect(officerBtnRect[0], officerBtnRect[1], officerBtnRect[2], officerBtnRect[3]);
                    pickedSlot = 1;
                } else if (InputState.hit(1, costBtnRect[0], costBtnRect[1], costBtnRect[2], costBtnRect[3])) {
                    Painter.pressRect(costBtnRect[0], costBtnRect[1], costBtnRect[2], costBtnRect[3]);
                    pickedSlot = 2;
                } else if (InputState.hit(1, thirdBtnRect[0], thirdBtnRect[1], thirdBtnRect[2], thirdBtnRect[3])) {
                    Painter.pressRect(thirdBtnRect[0], thirdBtnRect[1], thirdBtnRect[2], thirdBtnRect[3]);
                    pickedSlot = 3;
                } else if (InputState.hit(1, exitBtnRect[0], exitBtnRect[1], exitBtnRect[2], exitBtnRect[3])) {
                    Painter.pressRect(exitBtnRect[0], exitBtnRect[1], exitBtnRect[2], exitBtnRect[3]);
                    pickedSlot = 4;
                } else if (houseSlots != null) {
                    // Buttons take priority; the house list is tested for a tap and scrolled only
                    // when no button is hit.
                    int pointerX = InputState.pointerX();
                    int pointerY = InputState.pointerY();
                    // A tap candidate exists only while the press has stayed within 5 pixels; the
                    // first slot whose overlap test with a 5 by 5 box at the start point gives a
                    // result other than 1 becomes pickedSlot.
                    if (touchStartX >= 0) {
                        for (int slot = 0; slot < houseSlots.length; slot++) {
                            short slotX = houseSlots[slot][0];
                            int slotY = houseSlots[slot][1] + scrollOffset;
                            short slotW = houseSlots[slot][2];
                            short slotH = houseSlots[slot][3];
                            if (HitTester.overlap(touchStartX, touchStartY, 5, 5, slotX, slotY, slotW, slotH) != 1) {
                                pickedSlot = slot + 10;
                                // 松手时仍在同一格子内才算点击
                                if (pointerX >= 0 || HitTester.overlap(dragX, dragY, 5, 5, slotX, slotY, slotW, slotH) == 1) {
                                    break;
                                }
                                // Reached when the pointer is up and the drag point's overlap test
                                // did not give 1: touch is forced to 2 so the release branch below
                                // opens this slot in the same frame.
                                touch = 2;
                                break;
                            }
                        }
                    }
                    short listX = listRect[0];
                    short listY = listRect[1];
                    short listW = listRect[2];
                    short listH = listRect[3];
                    // A new gesture starts only when none is tracked (dragX < 0) and the pointer
                    // hits the list with InputState code 1 or 8; the start and drag points both
                    // begin at the pointer.
                    if (dragX < 0 && (InputState.hit(1, listX, listY, listW, listH) || InputState.hit(8, listX, listY, listW, listH))) {
                        touchStartX = pointerX;
                        touchStartY = pointerY;
                        dragX = pointerX;
                        dragY = pointerY;
                    }
                    // While code 8 is seen anywhere on screen during a gesture, the drag point
                    // follows the pointer; moving more than 5 pixels on either axis, for example
                    // from (100, 200) to (104, 207), cancels the tap so the motion only scrolls.
                    if (InputState.hit(8, 0, 0, HitTester.screenWidth(), HitTester.screenHeight()) && dragX >= 0) {
                        dragX = pointerX;
                        dragY = pointerY;
                        if (ArrayUtil.abs(dragX - touchStartX) > 5 || ArrayUtil.abs(dragY - touchStartY) > 5) {
                            touchStartX = -1;
                            touchStartY = -1;
                        }
                    }
                    // A negative pointer x means no pointer is down, which ends the gesture.
                    if (pointerX < 0) {
                        touchStartX = -1;
                        touchStartY = -1;
                        dragX = -1;
                        dragY = -1;
                    }
                    // The panel scrolls on every frame that no button was hit, and its offset is
                    // stored negated for slot placement.
                    PanelLayout.update("houseInfoPanel", 3);
                    scrollOffset = -PanelLayout.state("houseInfoPanel")[5];
                }
            }
            if (touch == 2) {
                // A release ends the gesture, so a later frame cannot pick the same house again.
                touchStartX = -1;
                dragX = -1;
                // The first three buttons hand off to OfficerAppoint panels and set the uiState
                // whose branch below polls them each frame.
                if (pickedSlot == 1) {
                    OfficerAppoint.openLevelUp(OfficerText.worksPost);
                    uiState = STATE_OFFICER;
                } else {
                    if (pickedSlot == 2) {
                        OfficerAppoint.openTypeList(OfficerText.worksPost);
                        uiState = STATE_APPOINT;
                    } else {
                        if (pickedSlot == 3) {
                            OfficerAppoint.openOfficer(26);
                            uiState = STATE_CHECK;
                        } else {
                            if (pickedSlot != 4) {
                                // 点中府邸格子
                                if (pickedSlot >= 10) {
                                    int slot = pickedSlot - 10;
                                    // A house whose unlock level is above officerLevel shows a tip
                                    // with that level filled in and opens nothing.
                                    byte unlockLv = unlockLevels[slot];
                                    if (unlockLv > officerLevel) {
                                        String tip = LocalizedText.get(2999, "re_\u5de5\u90e8\u5e9c\u90b8\u89e3\u9501\u63d0\u793a", new String[][]{
                                                {"\u7b49\u7ea7", "" + (int) unlockLv}
                                        });
                                        Painter.showTip(tip, 1);
                                    } else {
                                        byte houseLv = houseLevels[slot];
                                        // A level above 0 opens the reward panel; a level-0 house
                                        // opens the build panel only when no build timer runs, so
                                        // a house under construction ignores the tap.
                                        if (houseLv > 0) {
                                            openRewardMenu(slot, houseLv, rewardTypes[slot], rewardIds[slot], rewardNames[slot], repairEndTimes[slot], repairBuffEndTimes[slot], rewardLevels[slot]);
                                            uiState = STATE_REWARD;
                                        } else {
                                            // 未建造且不在建造中
                                            if (repairEndTimes[slot] == 0L) {
                                                // 0为建造
                                                openUpgradeMenu(slot, 0);
                                                uiState = STATE_LEVEL;
                                            }
                                        }
                                    }
                                }
                                // Every case other than the exit button, including a release over
                                // nothing, returns -1 here; only pickedSlot 4 reaches the return 0
                                // that closes the screen.
                                return -1;
                            }
                            // 离开功能
                            return 0;
                        }
                    }
                }
            }
        } else if (uiState == STATE_OFFICER) {
            // OfficerAppoint.updateLevelUp results 0 and 1 both end the panel; the new level and
            // timer are read back from TaskRegistry before the grid is refreshed.
            int appointResult = OfficerAppoint.updateLevelUp();
            if (appointResult == 0 || appointResult == 1) {
                short newLevel = TaskRegistry.getState(OfficerText.worksPost);
                long endTime2 = TaskRegistry.getReadyAt(OfficerText.worksPost);
                int oldLevel = officerLevel;
                officerLevel = newLevel;
                workEndTime = endTime2 * 1000L;
                // Allocated once, sized to the unlock table, and kept across later returns so
                // running flashes continue.
                if (flashStarts == null) {
                    flashStarts = new long[unlockLevels.length];
                }
                // 官威提升后新解锁的府邸闪烁提示
                if (oldLevel != 0 && officerLevel > oldLevel) {
                    // Flashes each house whose unlock level the new level has just reached.
                    // Example: rising from 2 to 4 flashes houses needing 3 or 4 but not one
                    // needing 2. An old level of 0 flashes nothing.
                    for (int i = 0; i < unlockLevels.length; i++) {
                        byte unlockLv = unlockLevels[i];
                        if (oldLevel < unlockLv && officerLevel >= unlockLv) {
                            flashStarts[i] = HitTester.uptime();
                        }
                    }
                }
                // Result 0 only reloads the arrays; result 1 redoes the whole layout, which
                // reloads them too.
                if (appointResult == 0) {
                    loadHouseData();
                    uiState = STATE_IDLE;
                } else {
                    layoutHouses();
                    uiState = STATE_IDLE;
                }
            }
        } else if (uiState == STATE_APPOINT) {
            // After the appoint panel closes, the shown name is read again before the arrays
            // reload.
            if (OfficerAppoint.updateAppoint() == 0) {
                String name = TaskRegistry.getName(TaskRegistry.getTarget(OfficerText.worksPost));
                if (name != null) {
                    currentTask = name;
                }
                loadHouseData();
                uiState = STATE_IDLE;
            }
        } else if (uiState == STATE_CHECK) {
            // The check panel only returns to the main screen; nothing is reloaded.
            if (OfficerAppoint.checkLoad() == 0) {
                uiState = STATE_IDLE;
            }
        } else if (uiState == STATE_REWARD) {
            // Closing the reward or build panel reloads the arrays, since their replies may have
            // changed ListingTable.
            if (updateReward() == 0) {
                loadHouseData();
                uiState = STATE_IDLE;
            }
        } else if (uiState == STATE_LEVEL && updateLevelUp() == 0) {
            loadHouseData();
            uiState = STATE_IDLE;
        }
        return -1;
    }

    /**
     * Draws the background, info bar, house grid and bottom buttons, then the open sub-panel on
     * top, reading the same fields updateMain keeps.
     */
    private static void drawMain() {
        int lineH = GameConfig.lineHeight;
        long nowTime = Clock.serverTime();

        HdBridge.drawBackground(
                screenRect[0], screenRect[1],
                screenRect[2], screenRect[3],
                12415
        );
        GameConfig.drawPanel(
                panelRect[0], panelRect[1],
                panelRect[2], panelRect[3]
        );

        // 顶部显示栏
        short infoRectX = infoRect[0];
        short infoRectY = infoRect[1];
        short infoRectW = infoRect[2];
        short infoRectH = infoRect[3];
        Painter.drawFrame(5, infoRectX, infoRectY, infoRectW, infoRectH);
        IconRenderer.width(12338, 0);
        IconRenderer.height(12338, 0);
        int iconX = infoRectX + 20;
        // The portrait frame is 164 by 84 around an 80-high icon, centred vertically in the bar.
        int iconY = infoRectY + (infoRectH - 80) / 2;
        Painter.drawFrame(25, iconX - 2, iconY - 2, 164, 84);
        IconRenderer.draw(12338, iconX, iconY, 0);


        int officerBtnX = officerBtnRect[0];
        short officerBtnY = officerBtnRect[1];
        short officerBtnW = officerBtnRect[2];
        short officerBtnH = officerBtnRect[3];
        int officerBtnIcon = 79 + 2494;
        // The countdown shows only while workEndTime lies ahead and is given in whole seconds;
        // 61500 ms left shows as 61.
        if (workEndTime > 0L) {
            long timeLeft = workEndTime - nowTime;
            // 倒计时未结束时显示剩余时间并切换按钮图标
            if (timeLeft > 0L) {
                int fontH = Painter.numberHeight(6);
                Painter.drawCountdown(
                        timeLeft / 1000L,
                        6,
                        officerBtnX + officerBtnW + 10,
                        officerBtnY + ((officerBtnH - fontH) / 2)
                );
                officerBtnIcon = 79 + 2539;
            }
        }
        Painter.drawButton(
                officerBtnX, officerBtnY,
                officerBtnRect[4], officerBtnW,
                officerBtnIcon,
                pickedSlot == 1
        );

        String levelLabel = LocalizedText.get(223, "di_\u7b49\u7ea7", (String[][]) null);
        int levelW = TextRenderer.stringWidth(levelLabel);
        int widthPre = officerBtnX - 10;
        int labelW = 80;
        int labelH = 24;
        // The level value sits in an 80 by 24 box ending 10 pixels left of the officer button, and
        // its caption ends 5 pixels left of that box.
        int levelLabelX = (widthPre - labelW) - (5 + levelW);
        int labelY = officerBtnY + ((officerBtnH - labelH) / 2);
        Painter.drawLabel(
                levelLabel,
                levelLabelX,
                officerBtnY + ((officerBtnH - lineH) / 2),
                13408512,
                0,
                0
        );
        Painter.drawFrame(
                7,
                widthPre - labelW, labelY,
                labelW, labelH
        );
        // The level number with a localized suffix, centred horizontally in that box.
        String levelText = officerLevel + LocalizedText.get(1586, "di_\u7ea7", (String[][]) null);
        int colorInt = 13421772;
        TextRenderer.setColor(colorInt);
        int widthPre2 = widthPre - labelW;
        int textWidth = TextRenderer.stringWidth(levelText);
        TextRenderer.drawString(
                levelText,
                widthPre2 + ((labelW - textWidth) / 2),
                labelY + ((labelH - lineH) / 2),
                0
        );

        short costBtnX = costBtnRect[0];
        short costBtnY = costBtnRect[1];
        short costBtnW = costBtnRect[2];
        short costBtnH = costBtnRect[3];
        Painter.drawButton(
                costBtnX,
                costBtnY,
                costBtnRect[4],
                costBtnW,
                12288,
                pickedSlot == 2
        );
        // Marker centred on the cost button's top-right corner, moved 1 pixel left and 3 down.
        if (needsSwitch) {
            int iconW = IconRenderer.width(10691, 0);
            int iconH = IconRenderer.height(10691, 0);
            IconRenderer.draw(10691, costBtnW + costBtnX - (iconW / 2) - 1, costBtnY - (iconH / 2) + 3, 0);
        }
        String officerLabel = LocalizedText.get(2889, "di_\u90ce\u4e2d", (String[][]) null);
        int costLabelTextW = TextRenderer.stringWidth(officerLabel);
        int labelW2 = 80;
        int labelH2 = 24;
        int costLabelX = costBtnX - 10 - labelW2;
        int costLabelY = costBtnY + ((costBtnH - labelH2) / 2);
        Painter.drawLabel(
                officerLabel,
                costLabelX - 5 - costLabelTextW,
                ((costBtnH - lineH) / 2) + costBtnY,
                13408512,
                0,
                0
        );
        Painter.drawFrame(
                7,
                costLabelX, costLabelY,
                labelW2, labelH2
        );
        String officerName = currentTask;
        // A null or empty name shows the localized placeholder text instead.
        if (officerName == null || officerName.equals("")) {
            officerName = LocalizedText.get(2890, "di_\u672a\u4efb\u547d", (String[][]) null);
        }
        TextRenderer.setColor(colorInt);
        int textWidth2 = TextRenderer.stringWidth(officerName);
        TextRenderer.drawString(
                officerName,
                ((labelW2 - textWidth2) / 2) + costLabelX,
                ((labelH2 - lineH) / 2) + costLabelY,
                0
        );
        String salaryLabel = LocalizedText.get(2891, "di_\u516d\u90e8\u4ff8\u7984", (String[][]) null);
        int salaryLabelTextW = TextRenderer.stringWidth(salaryLabel);
        int labelW3 = 80;
        int labelH3 = 24;
        // The limit box starts 140 pixels right of the cost button's x, and its caption is
        // right-aligned 5 pixels before the box.
        int salaryLabelX = costBtnX + 140;
        int salaryLabelY = costBtnY + ((costBtnH - labelH3) / 2);
        Painter.drawLabel(
                salaryLabel,
                salaryLabelX - 5 - salaryLabelTextW,
                salaryLabelY + ((labelH3 - lineH) / 2),
                13408512,
                0,
                0
        );
        Painter.drawFrame(
                7,
                salaryLabelX, salaryLabelY,
                labelW3, labelH3
        );
        // Value from TaskRegistry.getLimit with a localized unit suffix, centred in the box.
        String salaryText = TaskRegistry.getLimit() + LocalizedText.get(2892, "di_\u4ff8\u7984_\u682a", (String[][]) null);
        TextRenderer.setColor(colorInt);
        int textWidth3 = TextRenderer.stringWidth(salaryText);
        TextRenderer.drawString(
                salaryText,
                ((labelW3 - textWidth3) / 2) + salaryLabelX,
                ((labelH3 - lineH) / 2) + salaryLabelY,
                0
        );

        short listRectX = listRect[0];
        short listRectY = listRect[1];
        short listRectW = listRect[2];
        short listRectH = listRect[3];
        Painter.drawFrame(
                5,
                listRectX, listRectY,
                listRectW, listRectH
        );


        // draw houses
        if (houseSlots != null && houseSlots.length > 0) {
            // Labels are fetched once per frame outside the slot loop.
            String wenPrefix = "[" + LocalizedText.get(3000, "di_\u6587", (String[][]) null) + "]";
            String jiangPrefix = "[" + LocalizedText.get(3001, "di_\u5c06", (String[][]) null) + "]";
            String unset = LocalizedText.get(3002, "di_\u672a\u4fee\u7f2e", (String[][]) null);
            int houseIconW = IconRenderer.width(12356, 0);
            int houseIconH = IconRenderer.height(12356, 0);
            int len = houseSlots.length;
            // The previous clip is saved and restored after the loop, so slots scrolled partly out
            // of the list are cut at its edges.
            int[] clip = TextRenderer.getClip();
            TextRenderer.setClip(listRectX, listRectY, listRectW, listRectH);

            for (int slot = 0; slot < len; slot++) {
                short slotX = houseSlots[slot][0];
                // Same scrolled y as the hit test in updateMain, so taps land on what is drawn.
                int slotY = houseSlots[slot][1] + scrollOffset;
                short slotW = houseSlots[slot][2];
                short slotH = houseSlots[slot][3];
                Painter.drawFrame(5, slotX, slotY, slotW, slotH);
                byte slotLevel = houseLevels[slot];
                long repairTime = repairEndTimes[slot];

                // The house icon is centred in its slot; the lock, level badge and timer below are
                // placed from it or from the slot edges.
                int ix = ((slotW - houseIconW) / 2) + slotX;
                int iy = slotY + ((slotH - houseIconH) / 2);
                IconRenderer.draw(12356, ix, iy, 0);
                if (pickedSlot >= 10 && pickedSlot - 10 == slot) {
                    Painter.drawFrame(5, slotX, slotY, slotW, slotH);
                    IconRenderer.draw(12356, ix, iy, 0);
                }

                byte unlockLv = unlockLevels[slot];
                // Locked: a lock icon and the required level in a 20 by 16 box below the icon; a
                // locked house shows nothing else.
                if (unlockLv > officerLevel) {
                    IconRenderer.draw(10519, ix + 37, iy + 7, 0);
                    int lockX = ix + 40;
                    int lockY = iy + houseIconH - 8;
                    Painter.drawFrame(
                            11,
                            lockX, lockY,
                            20, 16
                    );
                    int numW = Painter.numberWidth(6, unlockLv);
                    int numH = Painter.numberHeight(6);
                    Painter.drawNumber(
                            6, unlockLv,
                            -1, ((20 - numW) / 2) + lockX,
                            ((16 - numH) / 2) + lockY,
                            true
                    );
                } else if (slotLevel > 0 || (slotLevel == 0 && repairTime > 0L)) {
                    // Built, or level 0 with a timer set, which is a house under construction.
                    byte rewardKind = rewardTypes[slot];
                    short[] iconArr = RankTable.primaryIds;
                    int iconIndex;
                    // Tier icon: level 0 uses the first entry, a level beyond the table uses the
                    // last, otherwise entry level - 1; with 3 entries, level 5 uses index 2 and
                    // level 2 uses index 1.
                    if (slotLevel == 0) {
                        iconIndex = iconArr[0];
                    } else if (slotLevel > iconArr.length) {
                        iconIndex = iconArr[iconArr.length - 1];
                    } else {
                        iconIndex = iconArr[slotLevel - 1];
                    }
                    int iconW = IconRenderer.width(iconIndex, 0);
                    int iconH = IconRenderer.height(iconIndex, 0);
                    IconRenderer.draw(iconIndex, ((slotW - iconW) / 2) + slotX, ((slotH - iconH) / 2) + slotY, 0);

                    long rewardId = rewardIds[slot];
                    String slotText = LocalizedText.get(3004, "di_\u672a\u8d4f\u8d50", (String[][]) null);
                    int textColor;
                    boolean building;
                    // Label text: an assigned target shows its bracketed kind and name; otherwise
                    // an unexpired timer on an unbuilt house shows the construction text; anything
                    // else keeps the unassigned text in a third colour.
                    if (rewardId > 0L) {
                        String prefix = (rewardKind == 0 ? wenPrefix : jiangPrefix);
                        slotText = prefix + rewardNames[slot];
                        building = false;
                        textColor = 16777215;
                    } else if (repairTime - nowTime >= 0L && rewardLevels[slot] == 0) {
                        slotText = LocalizedText.get(3006, "di_\u5efa\u9020\u4e2d", (String[][]) null);
                        building = true;
                        textColor = 16777215;
                    } else {
                        building = false;
                        textColor = 8421504;
                    }
                    int textW = slotW - 4;
                    int textH = lineH + 4;
                    int labelX = ((slotW - textW) / 2) + slotX;
                    int labelY2 = (slotY + slotH) - textH - 2;
                    Painter.drawFrame(19, labelX, labelY2, textW, textH);
                    TextRenderer.setColor(textColor);
                    TextRenderer.drawString(slotText, ((textW - TextRenderer.stringWidth(slotText)) / 2) + labelX, ((textH - lineH) / 2) + labelY2, 0);

                    // The level badge is hidden during construction, while the level is still 0.
                    if (!building) {
                        int levelLabelW = 20;
                        int levelLabelH = 16;
                        int levelX = slotX + 4;
                        int levelY = labelY2 - levelLabelH - 2;
                        Painter.drawFrame(8, levelX, levelY, levelLabelW, levelLabelH);
                        int levelTxtW = Painter.numberWidth(6, slotLevel);
                        int levelTxtH = Painter.numberHeight(6);
                        Painter.drawNumber(6, slotLevel, -1, levelX + ((levelLabelW - levelTxtW) / 2), levelY + ((levelLabelH - levelTxtH) / 2), true);
                    }
                    // Integer division truncates toward zero, so for up to 999 ms past the
                    // deadline the countdown still shows 0; after that it is skipped until
                    // updateMain zeroes the timer.
                    if (repairTime > 0L) {
                        long secondsLeft = (repairTime - nowTime) / 1000L;
                        if (secondsLeft >= 0L) {
                            int txtW = Painter.countdownWidth(secondsLeft, 4);
                            int txtH = Painter.numberHeight(4);
                            int labelCW = txtW + 4;
                            int labelCH = txtH + 4;
                            int timerX = slotX + slotW - labelCW - 4;
                            int timerY = slotY + 4;
                            Painter.drawFrame(17, timerX, timerY, labelCW, labelCH);
                            Painter.drawCountdown(secondsLeft, 4, ((labelCW - txtW) / 2) + timerX, ((labelCH - txtH) / 2) + timerY);
                        }
                    }
                    // The not-repaired tag appears above the label when the repair effect has no
                    // positive end time and the house is not under construction.
                    if (repairBuffEndTimes[slot] <= 0L && !building) {
                        int w2 = TextRenderer.stringWidth(unset) + 4;
                        int h2 = lineH + 4;
                        int labelX2 = ((slotX + slotW) - w2) - 4;
                        int labelY3 = labelY2 - h2 - 2;
                        Painter.drawFrame(22, labelX2, labelY3, w2, h2);
                        TextRenderer.setColor(16711680);
                        TextRenderer.drawString(unset, ((w2 - TextRenderer.stringWidth(unset)) / 2) + labelX2, ((h2 - lineH) / 2) + labelY3, 0);
                    }
                } else {
                    // 新解锁的府邸闪烁提示
                    if (flashStarts != null) {
                        // An unlocked but unbuilt house flashes for 2000 ms after unlocking,
                        // showing the lock overlay in the second half of each 400 ms cycle: at 250
                        // ms, 250 % 400 = 250 > 200 draws it; at 450 ms the remainder 50 does not.
                        long startTime = flashStarts[slot];
                        if (startTime > 0L) {
                            long dur = HitTester.uptime() - startTime;
                            if (dur > 2000L) {
                                // 闪烁结束
                                flashStarts[slot] = 0L;
                            } else if (dur % 400L > 200L) {
                                IconRenderer.draw(12356, ix, iy, 0);
                                int lockIconX = ix + 37;
                                IconRenderer.draw(10519, lockIconX, iy + 7, 0);
                            }
                        }
                    }
                }
                // 升级动画
                if (levelUpFlags[slot]) {
                    // Positioned each frame at the slot centre plus 20 pixels down, so the sprite
                    // follows scrolling.
                    String name = "houseLevelUpSprite_" + slot;
                    IconRenderer.setSpritePosition(name, slotW / 2 + slotX, slotH / 2 + slotY + 20);
                    IconRenderer.drawSprite(name);
                    IconRenderer.updateSprite(name, 0);
                    if (IconRenderer.spriteState(name) != 0) {
                        levelUpFlags[slot] = false;
                    }
                }
            }
            // The clip is restored before the scroll bar, which is drawn at the right edge of the
            // panel's state rectangle.
            TextRenderer.setClip(clip[0], clip[1], clip[2], clip[3]);
            short[] scrollState = PanelLayout.state("houseInfoPanel");
            PanelLayout.drawScrollBar("houseInfoPanel", scrollState[0] + scrollState[2], scrollState[1], scrollState[3]);
        }

        // Bottom buttons are drawn after the grid, with their pressed look taken from pickedSlot 3
        // and 4.
        Painter.drawButton(
                thirdBtnRect[0], thirdBtnRect[1],
                thirdBtnRect[4], thirdBtnRect[2],
                3671,
                pickedSlot == 3
        );
        Painter.drawButton(
                exitBtnRect[0], exitBtnRect[1],
                exitBtnRect[4], exitBtnRect[2],
                2547,
                pickedSlot == 4
        );

        // 子界面绘制
        if (uiState == STATE_OFFICER) {
            OfficerAppoint.draw();
        } else if (uiState == STATE_APPOINT) {
            OfficerAppoint.drawAppoint();
        } else if (uiState == STATE_CHECK) {
            OfficerAppoint.close();
        } else if (uiState == STATE_REWARD) {
            drawReward();
        } else if (uiState == STATE_LEVEL) {
            drawLevelUp();
        }
    }

    // 府邸界面
    // 关闭 - 0 继续 - -1
    private static int updateReward() {
        // Runs the reward panel; returns 0 to close it and -1 to stay. Phase 0 is its own buttons,
        // 1 the build/upgrade panel, 2 the reward list, 3 the repair cost choice and 4 the wait
        // for the repair reply; the sub-phases return to 0 when done.
        int result = 0;
        if (rewardPhase == 0) {
            // GameConfig.updateDialog returning 0 closes the panel, the same as the close button.
            if (GameConfig.updateDialog() == 0) {
                return result;
            }
            if (Painter.isDialogShowing()) {
                Painter.dialogResult();
                return -1;
            }
            // Mirrors updateMain's expiry handling on the snapshot: once the timer has passed, a
            // built house rises one level, and clearing the timer brings the upgrade button back.
            if (repairEndTime > 0L && repairEndTime - Clock.serverTime() < 0L) {
                if (rewardLevel == 1) {
                    houseLevel++;
                }
                repairEndTime = 0L;
            }
            int touch = Painter.touchState();
            if (touch == 0) {
                if (InputState.hit(1, panelCloseRect[0], panelCloseRect[1], panelCloseRect[2], panelCloseRect[3])) {
                    Painter.pressRect(panelCloseRect[0], panelCloseRect[1], panelCloseRect[2], panelCloseRect[3]);
                    rewardAction = 1;
                } else {
                    // Upgrade is offered only below RankTable.maxTier with no timer running; the
                    // list and repair buttons need a built house. drawReward shows each button
                    // under the same test, so a hidden button cannot be pressed.
                    if (houseLevel < RankTable.maxTier && repairEndTime == 0L && InputState.hit(1, repairBtnRect[0], repairBtnRect[1], repairBtnRect[2], repairBtnRect[3])) {
                        Painter.pressRect(repairBtnRect[0], repairBtnRect[1], repairBtnRect[2], repairBtnRect[3]);
                        rewardAction = 2;
                    } else if (rewardLevel > 0 && InputState.hit(1, viewBtnRect[0], viewBtnRect[1], viewBtnRect[2], viewBtnRect[3])) {
                        Painter.pressRect(viewBtnRect[0], viewBtnRect[1], viewBtnRect[2], viewBtnRect[3]);
                        rewardAction = 3;
                    } else if (rewardLevel > 0 && InputState.hit(1, grantBtnRect[0], grantBtnRect[1], grantBtnRect[2], grantBtnRect[3])) {
                        Painter.pressRect(grantBtnRect[0], grantBtnRect[1], grantBtnRect[2], grantBtnRect[3]);
                        rewardAction = 4;
                    } else {
                        rewardAction = -1;
                    }
                }
            } else if (touch == 2) {
                // Close returns 0 at once; the other actions open a sub-phase and then clear
                // rewardAction.
                if (rewardAction == 1) {
                    return result;
                }
                if (rewardAction == 2) {
                    // The current level is passed, so drawLevelUp shows it and the level after it.
                    openUpgradeMenu(selectedHouse, houseLevel);
                    rewardPhase = 1;
                } else if (rewardAction == 3) {
                    openBuildingMenu(selectedHouse, houseLevel, rewardType, rewardEndTime, rewardName);
                    rewardPhase = 2;
                } else if (rewardAction == 4) {
                    if (rewardEndTime > 0L) {
                        // Repair needs an assigned target and a tier index for houseLevel; the
                        // index picks the costs from RankTable.steps and RankTable.bonuses.
                        int rank = ArrayUtil.indexOf(houseLevel, RankTable.tiers);
                        // If houseLevel is not found in RankTable.tiers, no dialog opens.
                        if (rank >= 0) {
                            // Both costs lose ListingTable.version percent, rounded down: a step
                            // of 500 with version 20 gives 500 * 80 / 100 = 400, and a step of 333
                            // gives 266.
                            int fenglu = (RankTable.steps[rank] * (100 - ListingTable.version)) / 100;
                            int gold = (RankTable.bonuses[rank] * (100 - ListingTable.version)) / 100;
                            long buffLeft = repairBuffEndTime - Clock.serverTime();
                            String str1 = LocalizedText.get(3007, "re_\u4fee\u7f2e\u63d0\u793a\u786e\u8ba41", new String[][]{
                                    {"fenglu", "" + fenglu},
                                    {"gold", "" + gold}
                            });
                            // While an earlier repair effect still runs, the text with key 3008 is
                            // shown instead of 3007.
                            String str2 = buffLeft > 0L ? LocalizedText.get(3008, "re_\u4fee\u7f2e\u63d0\u793a\u786e\u8ba42", new String[][]{
                                    {"fenglu", "" + fenglu},
                                    {"gold", "" + gold}
                            }) : str1;
                            String[] texts = {"" + 12426, "" + 12401, "" + 2547};
                            String[] iconNames = {"", "", ""};
                            // Three choices whose text entries are the same three codes as
                            // strings; dialogResult 0 and 1 pick a payment and 2 cancels.
                            Painter.showChoice(str2, texts, new short[]{12426, 12401, 2547}, iconNames, 4);
                            rewardPhase = STEP_THREE;
                        }
                    } else {
                        String str = LocalizedText.get(3010, "di_\u5e9c\u90b8\u672a\u8d4f\u8d50\u63d0\u793a", (String[][]) null);
                        Painter.showTip(str, 1);
                    }
                }
                rewardAction = -1;
            }
        } else if (rewardPhase == 1) {
            // 建造/升级 0完成 -1继续
            if (updateLevelUp() == 0) {
                // Phase 1 ends when updateLevelUp returns 0; on success it has already rebuilt
                // this panel through openRewardMenu.
                rewardPhase = 0;
            }
        } else if (rewardPhase == 2) {
            // List result 0 means the list was closed; 1 means a grant succeeded and
            // openRewardMenu has refreshed the snapshot.
            int listResult = updateRewardList();
            if (listResult == 0) {
                rewardPhase = 0;
            } else if (listResult == 1) {
                long buffLeft = repairBuffEndTime - Clock.serverTime();
                int rank = ArrayUtil.indexOf(houseLevel, RankTable.tiers);
                // After a grant on a house whose repair effect has run out, the repair choice
                // opens straight away with text 3009; otherwise the panel returns to its buttons.
                if (buffLeft <= 0L && rank >= 0) {
                    int fenglu = (RankTable.steps[rank] * (100 - ListingTable.version)) / 100;
                    int gold = (RankTable.bonuses[rank] * (100 - ListingTable.version)) / 100;
                    String confirmText = LocalizedText.get(3009, "re_\u4fee\u7f2e\u63d0\u793a\u786e\u8ba43", new String[][]{
                            {"fenglu", "" + fenglu},
                            {"gold", "" + gold}
                    });
                    String[] ss = {"" + 12426, "" + 12401, "" + 2547};
                    String[] iconNames = {"", "", ""};
                    Painter.showChoice(confirmText, ss, new short[]{12426, 12401, 2547}, iconNames, 4);
                    rewardPhase = STEP_THREE;
                } else {
                    rewardPhase = 0;
                }
            }
        } else if (rewardPhase == STEP_THREE) {
            // Results other than 0, 1 or 2 keep this phase waiting for an answer.
            int choice = Painter.dialogResult();
            if (choice != 0 && choice != 1) {
                if (choice == 2) {
                    rewardPhase = 0;
                }
            } else {
                // Only 0 or 1 reaches here, so payType equals the choice.
                int payType = choice == 0 ? 0 : choice == 1 ? 1 : 0;
                Painter.showWaiting(LocalizedText.get(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][]) null));
                Painter.setWaitCancelable(false);
                Painter.setWaitClosable(false);
                // Same request as build/upgrade, but with 1 as the second argument and the chosen
                // payType as the third.
                GongbuRequest.sendLevelUpRequest(selectedHouse, 1, payType);
                rewardPhase = STEP_FOUR;
            }
        } else if (rewardPhase == STEP_FOUR) {
            // Answering the waiting dialog sets uiState straight to the main screen without
            // reloading data.
            int waitResult = Painter.dialogResult();
            if (waitResult == 0) {
                uiState = STATE_IDLE;
            } else if (GongbuRequest.levelUpReplyTime > 0L) {
                // Whatever the reply code, the message is shown and the effect end is read again
                // directly from ListingTable.expiresAt.
                repairBuffEndTime = ListingTable.expiresAt[selectedHouse];
                String message = GongbuRequest.levelUpMessage;
                Painter.showTip(message, 1);
                rewardPhase = 0;
            }
        }
        return -1;
    }

    // 府邸界面
    private static void drawReward() {
        // Phases 0, 3 and 4 draw the panel itself; phases 1 and 2 draw their sub-panel instead,
        // and 3 and 4 add Painter.drawWaiting on top.
        if (rewardPhase == 0 || rewardPhase == 3 || rewardPhase == STEP_FOUR) {
            long nowTime = Clock.serverTime();
            //lineH = 行高
            int lineH = GameConfig.lineHeight;
            short[] bound = rewardPanelBase;
            short[] cInner = rewardPanelInner;


            // ranks indexes RankTable.labels and RankTable.steps; a level missing from
            // RankTable.tiers draws only the window and buttons.
            GameConfig.drawWindow((short) 12417);
            int ranks = ArrayUtil.indexOf(houseLevel, RankTable.tiers);
            // Passing this check means houseLevel is in RankTable.tiers, so houseLevel - 1 below
            // is a valid index for levels up to maxLevel.
            if (ranks >= 0) {
                short innerX = cInner[0];
                short innerY = cInner[1];
                short innerW = cInner[2];
                short innerH = cInner[3];
                short pngIdx = RankTable.secondaryIds[0];
                // Header icon chosen per level, falling back to the first entry above maxTier.
                if (houseLevel <= RankTable.maxTier) {
                    pngIdx = RankTable.secondaryIds[houseLevel - 1];
                }
                int c0 = cInner[0] + 10;
                int c1 = cInner[1] + 5;
                int icoWidth = IconRenderer.width(pngIdx, 0);
                int icoHeight = IconRenderer.height(pngIdx, 0);
                int headerH = icoHeight + 10;
                Painter.drawFrame(5, innerX, innerY, innerW, headerH);
                IconRenderer.draw(pngIdx, c0, c1, 0);
                String houseTitle = LocalizedText.get(3011, "di_\u5e9c\u90b8", (String[][]) null) + "\uff08" + houseLevel
                        + LocalizedText.get(1586, "di_\u7ea7", (String[][]) null) + "\uff09";
                int colorInt = 13421772;
                TextRenderer.setColor(colorInt);
                // 名称与等级
                TextRenderer.drawString(houseTitle, icoWidth + c0 + 5, c1 + ((icoHeight - lineH) / 2), 0);
                int descY = innerY + headerH + 10;
                int textLnW = innerW - 20;
                int textLnH = innerH - headerH - 10;
                int textLnRows = 2;
                // Tier description drawn under the header with a row argument of 2.
                TextRenderer.drawWrapped(RankTable.labels[ranks], c0, descY, c0, descY, textLnW, textLnH, textLnRows);

                int contentOffset = (lineH + 2) * 3;
                // Three info rows stack upward from 35 pixels above the inner bottom: with lineH =
                // 20, the first row starts 35 + 3 * 22 = 101 pixels above it.
                int textY = ((innerY + innerH) - 35) - contentOffset;
                String rewardLabel = LocalizedText.get(3012, "di_\u5e9c\u90b8\u8d4f\u8d50", (String[][]) null);
                TextRenderer.setColor(13408512);
                TextRenderer.drawString(
                        rewardLabel,
                        c0,
                        textY,
                        0
                );
                int labelTextWidth = TextRenderer.stringWidth(rewardLabel);

                TextRenderer.setColor(colorInt);
                String houseRewardValue = LocalizedText.get(3004, "di_\u672a\u8d4f\u8d50", (String[][]) null);
                // An assigned target shows its kind text and name; unlike the grid label, no
                // brackets are added.
                if (rewardEndTime > 0L) {
                    String wen = LocalizedText.get(3000, "di_\u6587", (String[][]) null);
                    String jiang = LocalizedText.get(3001, "di_\u5c06", (String[][]) null);
                    houseRewardValue = rewardType == 0 ? wen : jiang; // 0文 1将
                    houseRewardValue = houseRewardValue + rewardName;
                }
                TextRenderer.drawString(
                        houseRewardValue,
                        c0 + labelTextWidth + 5,
                        textY,
                        0
                );

                int stateY = textY + lineH + 2;
                String houseValue = LocalizedText.get(3013, "di_\u5e9c\u90b8\u72b6\u6001", (String[][]) null);
                TextRenderer.setColor(13408512);
                TextRenderer.drawString(
                        houseValue,
                        c0,
                        stateY,
                        0
                );
                int stateTextWeight = TextRenderer.stringWidth(houseValue);
                houseValue = LocalizedText.get(3003, "di_\u5df2\u4fee\u7f2e", (String[][]) null);
                TextRenderer.setColor(65280);
                // While the effect runs, the repaired text gets the remaining time appended;
                // otherwise the not-repaired text replaces it in another colour.
                long buffLeft = repairBuffEndTime - nowTime;
                if (buffLeft <= 0L) {
                    houseValue = LocalizedText.get(3015, "di_\u672a\u4fee\u7f2e\u63d0\u793a", (String[][]) null);
                    TextRenderer.setColor(16711680);
                } else if (buffLeft > 0L) {
                    String buffTime = Painter.formatTime(buffLeft / 1000L);
                    String repairLabel = LocalizedText.get(3016, "re_\u6548\u679c\u6301\u7eed", new String[][]{
                            {"time", buffTime + ""}
                    });
                    houseValue += repairLabel;
                }
                TextRenderer.drawString(
                        houseValue,
                        stateTextWeight + c0 + 5,
                        stateY,
                        0
                );
                int costY = stateY + lineH + 2;
                String costLabel = LocalizedText.get(3014, "di_\u4fee\u7f2e\u6d88\u8017", (String[][]) null);
                TextRenderer.setColor(13408512);
                TextRenderer.drawString(costLabel, c0, costY, 0);
                int costLabelW = TextRenderer.stringWidth(costLabel);
                TextRenderer.setColor(colorInt);
                // Same reduced step cost as the choice dialog in updateReward, so the shown cost
                // matches the one offered.
                TextRenderer.drawString((RankTable.steps[ranks] * (100 - ListingTable.version)) / 100
                        + LocalizedText.get(2891, "di_\u516d\u90e8\u4ff8\u7984", (String[][]) null), c0 + costLabelW + 5, costY, 0);
                // A 30-pixel timer bar at the bottom; rewardLevel 0 picks the construction text
                // and any other value the upgrading text.
                if (repairEndTime > 0L) {
                    int secondsLeft = (int) ((repairEndTime - nowTime) / 1000L);
                    if (secondsLeft >= 0) {
                        int timerY = innerY + innerH - 30;
                        Painter.drawFrame(5, innerX, timerY, innerW, 30);
                        String upgradingText = LocalizedText.get(3018, "di_\u5e9c\u90b8\u5347\u7ea7\u4e2d", (String[][]) null) + " ";
                        String timerText = rewardLevel == 0 ? LocalizedText.get(3017, "di_\u5e9c\u90b8\u5efa\u9020\u4e2d", (String[][]) null) + " "
                                : upgradingText;
                        int hours = secondsLeft / 3600;
                        int minutes = secondsLeft / 60;
                        int seconds = secondsLeft % 60;
                        timerText = timerText + Painter.formatTime((long) secondsLeft);
                        TextRenderer.setColor(65280);
                        TextRenderer.drawString(timerText, ((innerW - TextRenderer.stringWidth(timerText)) / 2) + innerX, ((30 - lineH) / 2) + timerY, 0);
                    }
                }
            }
            // Each button takes its pressed look from rewardAction.
            if (rewardLevel > 0) {
                Painter.drawButton(
                        viewBtnRect[0], viewBtnRect[1],
                        viewBtnRect[4], viewBtnRect[2],
                        12360,
                        rewardAction == 3
                );
            }
            if (houseLevel < RankTable.maxTier && repairEndTime == 0L) {
                Painter.drawButton(
                        repairBtnRect[0], repairBtnRect[1],
                        repairBtnRect[4], repairBtnRect[2],
                        2573,
                        rewardAction == 2
                );
            }
            if (rewardLevel > 0) {
                Painter.drawButton(
                        grantBtnRect[0], grantBtnRect[1],
                        grantBtnRect[4], grantBtnRect[2],
                        12425,
                        rewardAction == 4
                );
            }
            Painter.drawButton(
                    panelCloseRect[0], panelCloseRect[1],
                    panelCloseRect[4], panelCloseRect[2],
                    2547,
                    rewardAction == 1
            );
        }
        if (rewardPhase == 1) {
            drawLevelUp();
        } else if (rewardPhase == 2) {
            drawRewardList();
        } else if (rewardPhase == 3) {
            Painter.drawWaiting();
        } else if (rewardPhase == STEP_FOUR) {
            Painter.drawWaiting();
        }
    }

    // 建造/升级面板
    private static int updateLevelUp() {
        // Runs the build/upgrade panel; returns 0 when closed or finished and -1 otherwise. Phase
        // 0 waits for confirm or cancel; phase 1 waits for the server reply.
        if (levelUpPhase == 0) {
            if (GameConfig.updateDialog() == 0) {
                return 0;
            }
            if (Painter.isDialogShowing()) {
                Painter.dialogResult();
                return -1;
            }
            int touch = Painter.touchState();
            if (touch == 0) {
                // Confirm and cancel are recorded while the pointer is over them in state 0 and
                // acted on at release, as on the main screen.
                if (InputState.hit(1, confirmBtnRect[0], confirmBtnRect[1], confirmBtnRect[2], confirmBtnRect[3])) {
                    Painter.pressRect(confirmBtnRect[0], confirmBtnRect[1], confirmBtnRect[2], confirmBtnRect[3]);
                    levelUpChoice = 2;
                } else {
                    if (InputState.hit(1, cancelBtnRect[0], cancelBtnRect[1], cancelBtnRect[2], cancelBtnRect[3])) {
                        Painter.pressRect(cancelBtnRect[0], cancelBtnRect[1], cancelBtnRect[2], cancelBtnRect[3]);
                        levelUpChoice = 1;
                    } else {
                        levelUpChoice = -1;
                    }
                }
            } else if (touch == 2) {
                // Cancel returns 0 without a request; confirm sends the request for buildIndex and
                // moves to phase 1.
                if (levelUpChoice == 1) {
                    return 0;
                }
                if (levelUpChoice == 2) {
                    Painter.showWaiting(LocalizedText.get(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][]) null));
                    Painter.setWaitCancelable(false);
                    Painter.setWaitClosable(false);
                    GongbuRequest.sendLevelUpRequest(buildIndex, 0, 0);
                    levelUpPhase = 1;
                }
                levelUpChoice = -1;
            }
        } else if (levelUpPhase == 1) {
            // Answering the waiting dialog drops back to the buttons without waiting for the
            // reply.
            int waitResult = Painter.dialogResult();
            if (waitResult == 0) {
                levelUpPhase = 0;
            } else if (GongbuRequest.levelUpReplyTime > 0L) {
                // On success the arrays are reloaded and the reward panel is rebuilt for
                // selectedHouse with the level taken fresh from ListingTable.levels, then 0 ends
                // this panel; since openRewardMenu resets rewardPhase, the rebuilt panel opens on
                // its buttons.
                if (GongbuRequest.levelUpCode == 0) {
                    String str = GongbuRequest.levelUpMessage;
                    Painter.showTip(str, 1);
                    loadHouseData();
                    byte b = rewardTypes[selectedHouse];
                    long j = rewardIds[selectedHouse];
                    String str2 = rewardNames[selectedHouse];
                    long j2 = repairEndTimes[selectedHouse];
                    long j3 = repairBuffEndTimes[selectedHouse];
                    byte b2 = rewardLevels[selectedHouse];
                    byte b3 = ListingTable.levels[selectedHouse];
                    openRewardMenu(selectedHouse, b3, b, j, str2, j2, j3, b2);
                    return 0;
                }
                // A failure shows the message and returns to the buttons for another try.
                String failMessage = GongbuRequest.levelUpMessage;
                Painter.showTip(failMessage, 1);
                levelUpPhase = 0;
            }
        }
        return -1;
    }

    // 建造/升级面板绘制
    private static void drawLevelUp() {
        // Draws the build/upgrade panel: the current level and its description, the next level's
        // description, the cost and time for the next level, then the two buttons.
        Clock.serverTime();
        //lineH = 行高
        int lineH = GameConfig.lineHeight;
        short[] bound = layoutBase;
        short[] cInner = upgradeMenuRects;
        // The window title code differs between build (upgradeIndex 0) and upgrade.
        GameConfig.drawWindow(upgradeIndex == 0 ? (short) 12418 : (short) 12419);

        // 建造时按1级显示
        int currentLevel = upgradeIndex;
        // For a build both levels are 1: level 1 is described, the next-level block is skipped,
        // and cost and time come from tier 1. For an upgrade from 2, current is 2 and next is 3.
        int nextLevel = upgradeIndex + 1;
        if (upgradeIndex == 0) {
            currentLevel = upgradeIndex + 1;
        }

        int currentRanks = ArrayUtil.indexOf(currentLevel, RankTable.tiers);
        int nextRanks = ArrayUtil.indexOf(nextLevel, RankTable.tiers);

        if (currentRanks >= 0) {
            short borderX = cInner[0];
            short borderY = cInner[1];
            short borderW = cInner[2];
            short borderH = cInner[3];

            short pngIdx = RankTable.secondaryIds[0];
            if (currentLevel <= RankTable.maxTier) {
                pngIdx = RankTable.secondaryIds[currentLevel - 1];
            }

            int padding = 10;

            int padWidth = borderX + padding;
            int padHeight = borderY + 5;
            int icoWidth = IconRenderer.width(pngIdx, 0);
            int icoHeight = IconRenderer.height(pngIdx, 0);
            int headerH = icoHeight + 10;
            Painter.drawFrame(5, borderX, borderY, borderW, headerH);
            IconRenderer.draw(pngIdx, padWidth, padHeight, 0);
            String houseTitle = LocalizedText.get(3011, "di_\u5e9c\u90b8", (String[][]) null) + "\uff08" + currentLevel
                    + LocalizedText.get(1586, "di_\u7ea7", (String[][]) null) + "\uff09";
            TextRenderer.setColor(13421772);
            TextRenderer.drawString(houseTitle, padWidth + icoWidth + 5, padHeight + ((icoHeight - lineH) / 2), 0);

            int fontY = borderY + headerH + padding;
            int textW = borderW - 20;
            int textH = borderH - headerH - padding;

            // drawParagraph returns the y after the text, and the next-level block starts 5 pixels
            // below it.
            int textOffsetY = TextRenderer.drawParagraph(
                    RankTable.labels[currentRanks],
                    padWidth, fontY,
                    padWidth, fontY,
                    textW, textH
            );

            // 下一级信息
            if (nextRanks >= 0) {
                // Nothing about the next level is shown when it is missing from RankTable.tiers,
                // which also hides the cost and time rows.
                if (nextLevel > currentLevel) {
                    int nextY = textOffsetY + 5;
                    String nextLabel = LocalizedText.get(2929, "di_\u4e0b\u7ea7\u6548\u679c", (String[][]) null);
                    TextRenderer.setColor(13408512);
                    TextRenderer.drawString(nextLabel, padWidth, nextY, 0);
                    nextY += lineH;
                    TextRenderer.setColor(13421772);
                    TextRenderer.drawParagraph(
                            RankTable.labels[nextRanks],
                            padWidth, nextY,
                            padWidth, nextY,
                            textW, textH
                    );
                }
                int houseOffsetY = lineH + 2;
                // Cost and time rows sit at the panel bottom: costY is 10 pixels plus two row
                // heights above it.
                int costY = ((borderY + borderH) - 10) - houseOffsetY * 2;
                String costLabel = LocalizedText.get(2957, "di_\u5347\u7ea7\u6d88\u8017", (String[][]) null);
                if (upgradeIndex == 0) {
                    costLabel = LocalizedText.get(3019, "di_\u5efa\u9020\u6d88\u8017", (String[][]) null);
                }
                TextRenderer.setColor(13408512);
                TextRenderer.drawString(costLabel, padWidth, costY, 0);
                int costLabelW = TextRenderer.stringWidth(costLabel);
                TextRenderer.setColor(13421772);
                String salaryLabel = LocalizedText.get(2891, "di_\u516d\u90e8\u4ff8\u7984", (String[][]) null);
                // Cost is RankTable.bases of the next tier, without the ListingTable.version
                // reduction used for repairs.
                TextRenderer.drawString(RankTable.bases[nextRanks] + salaryLabel, costLabelW + padWidth + 5, costY, 0);
                int timeY = costY + houseOffsetY;
                String timeLabel = LocalizedText.get(1791, "di_\u6807\u9898\u5347\u7ea7\u65f6\u95f4", (String[][]) null);
                if (upgradeIndex == 0) {
                    timeLabel = LocalizedText.get(742, "di_\u5efa\u9020\u65f6\u95f4", (String[][]) null);
                }
                TextRenderer.setColor(13408512);
                TextRenderer.drawString(timeLabel, padWidth, timeY, 0);
                int timeLabelW = TextRenderer.stringWidth(timeLabel);

                TextRenderer.setColor(13421772);
                // caps times 60000 / 1000, that is times 60, minus ListingTable.revision gives the
                // seconds passed to formatTime: caps of 30 and revision of 300 give 1800 - 300 =
                // 1500.
                int time = RankTable.caps[nextRanks] * 60000 / 1000 - ListingTable.revision;
                int timeH = time / 3600;
                int timeM = time / 60;
                int timeS = time % 60;
                TextRenderer.drawString(Painter.formatTime((long) time), timeLabelW + padWidth + 5, timeY, 0);
            }
        }
        // The confirm icon code differs between build and upgrade; cancel uses the same code as
        // the other close buttons.
        Painter.drawButton(
                confirmBtnRect[0], confirmBtnRect[1],
                confirmBtnRect[4], confirmBtnRect[2],
                upgradeIndex == 0 ? 2563 : 2573,
                levelUpChoice == 2
        );
        Painter.drawButton(
                cancelBtnRect[0], cancelBtnRect[1],
                cancelBtnRect[4], cancelBtnRect[2],
                2547,
                levelUpChoice == 1
        );
        // Waiting overlay while the request is out.
        if (levelUpPhase == 1) {
            Painter.drawWaiting();
        }
    }

    // 更新赏赐列表
    private static void refreshRewardList() {
        // Rebuilds alreadyGranted and the list rows for the current source: 0 reads
        // TaskRegistry.getTaskIds and 1 reads HouseData.generalIds(0).
        long[] gens = null;
        if (rewardSource == 0) {
            gens = TaskRegistry.getTaskIds();
            int grLen = rewardIds == null ? 0 : rewardIds.length;
            int gLen = gens == null ? 0 : gens.length;
            alreadyGranted = new boolean[gLen];
            for (int i = 0; i < gLen; i++) {
                alreadyGranted[i] = false;
                // A candidate is marked when its id equals any entry of rewardIds, on any house:
                // candidates [7, 9, 12] with rewardIds [0, 9, 0] give [false, true, false]. Null
                // arrays count as empty.
                for (int j = 0; j < grLen; j++) {
                    if (gens[i] == rewardIds[j]) {
                        alreadyGranted[i] = true;
                        break;
                    }
                }
            }
        } else if (rewardSource == 1) {
            gens = HouseData.generalIds(0);
            int gLen = gens == null ? 0 : gens.length;
            int grLen = rewardIds == null ? 0 : rewardIds.length;
            alreadyGranted = new boolean[gLen];
            for (int i = 0; i < gLen; i++) {
                alreadyGranted[i] = false;
                for (int j = 0; j < grLen; j++) {
                    if (gens[i] == rewardIds[j]) {
                        alreadyGranted[i] = true;
                        break;
                    }
                }
            }
        }

        // One 60-pixel item per candidate, scrolled to the top; a null id array leaves the list
        // empty, which makes updateRewardList retry the request for source 0.
        ItemList.clear(REWARD_LIST_ID);
        if (gens != null) {
            for (int i = 0; i < gens.length; i++) {
                ItemList.addItem(REWARD_LIST_ID, 60);
            }
            ItemList.scrollTo(REWARD_LIST_ID, 0);
        }
    }


    /**
     * Runs the reward list; returns 0 when closed, 1 after a successful grant with the reward
     * panel already rebuilt, and -1 otherwise. Phase 0 handles the close button, tabs, row buttons
     * and scrolling; phase 1 waits for the grant reply.
     */
    private static int updateRewardList() {
        if (rewardListPhase == 0) {
            if (GameConfig.updateDialog() == 0) {
                return 0;
            }
            if (Painter.isDialogShowing()) {
                Painter.dialogResult();
                return -1;
            }
            int input = Painter.touchState();
            if (input == 0) {
                // The press origin is kept from the first frame the pointer is down and cleared
                // once it is up.
                int touchX = InputState.pointerX();
                int touchY = InputState.pointerY();
                if (touchX == -1) {
                    pressX = -1;
                    pressY = -1;
                } else {
                    if (pressX == -1) {
                        pressX = touchX;
                        pressY = touchY;
                    }
                }
                short sx = rewardPanelRects[0];
                short sy = rewardPanelRects[1];
                short sw = rewardPanelRects[2];
                short sh = rewardPanelRects[3];
                short oX = officialBtnRect[0];
                short oY = officialBtnRect[1];
                short oW = officialBtnRect[2];
                short oH = officialBtnRect[3];
                short gX = generalBtnRect[0];
                short gY = generalBtnRect[1];
                short gW = generalBtnRect[2];
                short gH = generalBtnRect[3];
                // 按下点与当前点都在按钮内才算点击
                if (HitTester.contains(pressX, pressY, sx, sy, sw, sh) && InputState.hit(1, sx, sy, sw, sh)) {
                    Painter.pressRect(sx, sy, sw, sh);
                    pressedAction = 1;
                } else if (HitTester.contains(pressX, pressY, oX, oY, oW, oH) && InputState.hit(1, oX, oY, oW, oH)) {
                    Painter.pressRect(oX, oY, oW, oH);
                    pressedAction = 2;
                } else if (HitTester.contains(pressX, pressY, gX, gY, gW, gH) && InputState.hit(1, gX, gY, gW, gH)) {
                    Painter.pressRect(gX, gY, gW, gH);
                    pressedAction = 3;
                } else {
                    pressedAction = -1;
                }
                // Granted flags are recomputed every frame from the current id array, so a change
                // there shows without reopening the list.
                int length = ItemList.size(REWARD_LIST_ID);
                if (length > 0) {
                    long[] gens = null;
                    if (rewardSource == 0) {
                        gens = TaskRegistry.getTaskIds();
                        int grLen = rewardIds == null ? 0 : rewardIds.length;
                        int gLen = gens == null ? 0 : gens.length;
                        alreadyGranted = new boolean[gLen];
                        for (int i = 0; i < gLen; i++) {
                            alreadyGranted[i] = false;
                            for (int j = 0; j < grLen; j++) {
                                if (gens[i] == rewardIds[j]) {
                                    alreadyGranted[i] = true;
                                    break;
                                }
                            }
                        }
                    } else if (rewardSource == 1) {
                        gens = HouseData.generalIds(0);
                        int gLen = gens == null ? 0 : gens.length;
                        int grLen = rewardIds == null ? 0 : rewardIds.length;
                        alreadyGranted = new boolean[gLen];
                        for (int i = 0; i < gLen; i++) {
                            alreadyGranted[i] = false;
                            for (int j = 0; j < grLen; j++) {
                                if (gens[i] == rewardIds[j]) {
                                    alreadyGranted[i] = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (length <= 0 || gens == null) {
                        // do nothing
                    } else {
                        short[] pBase = ItemList.state(REWARD_LIST_ID);
                        short bX = pBase[0];
                        short bY = pBase[1];
                        short bW = pBase[2];
                        short bH = pBase[3];
                        if (InputState.hit(1, bX, bY, bW, bH)) {
                            short pY = pBase[4];
                            // Row height is the list content height (state element 5) over the
                            // item count, less 2: 600 for 10 items gives 58.
                            int rowH = (pBase[5] / length) - 2;
                            int count = length;
                            if (gens.length < count) {
                                count = gens.length;
                            }
                            // Only rows whose scrolled y falls inside the list are tested, and a
                            // granted row's button is skipped.
                            for (int i = 0; i < count; i++) {
                                int eY = ItemList.itemY(REWARD_LIST_ID, i) - pY;
                                if (eY < bH && eY + rowH > 0) {
                                    int eW = Painter.buttonWidth(8);
                                    int eH = Painter.buttonHeight(8);
                                    int mX = bX + 280;
                                    int mY = eY + bY + ((rowH - eH) / 2);
                                    boolean b = false;
                                    if (alreadyGranted != null && i < alreadyGranted.length) {
                                        b = alreadyGranted[i];
                                    }
                                    if (b || !HitTester.contains(pressX, pressY, mX, mY, eW, eH) || !InputState.hit(1, mX, mY, eW, eH)) {
                                        // do nothing
                                    } else {
                                        Painter.pressRect(mX, mY, eW, eH);
                                        pressedAction = i + 10;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // The list scrolls only when no control was pressed, so dragging on a button
                    // does not also scroll it.
                    if (pressedAction == -1) {
                        ItemList.update(REWARD_LIST_ID, 2);
                    }
                } else if (rewardSource == 0) {
                    // 官员列表未到时每10秒重新请求
                    if (TaskRegistry.getTaskIds() == null) {
                        // While the officer list is missing, the request is repeated at most once
                        // every 10000 ms of uptime.
                        long now = HitTester.uptime();
                        if (now - lastRetryTime >= 10000L) {
                            InternalProtocol.requestOfficerList();
                            lastRetryTime = now;
                        }
                    } else if (lastRetryTime > 0L) {
                        // Once the ids appear, the list is rebuilt and lastRetryTime is set to 0
                        // so it is not rebuilt again.
                        refreshRewardList();
                        lastRetryTime = 0L;
                    }
                }
            } else if (input == 2) {
                // Release: close returns 0, a tab switches source only if it differs, and a row
                // button sends a grant request.
                if (pressedAction == 1) {
                    return 0;
                }
                if (pressedAction == 2) {
                    if (rewardSource != 0) {
                        rewardSource = 0;
                        refreshRewardList();
                    }
                } else if (pressedAction == 3) {
                    if (rewardSource != 1) {
                        rewardSource = 1;
                        refreshRewardList();
                    }
                } else if (pressedAction >= 10) {
                    int index = pressedAction - 10;
                    Painter.showWaiting(LocalizedText.get(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][]) null));
                    Painter.setWaitCancelable(false);
                    Painter.setWaitClosable(false);
                    long[] gens = rewardSource == 0 ? TaskRegistry.getTaskIds() : HouseData.generalIds(0);
                    long targetId = gens[index];
                    // The target id is looked up again from the current source array using the
                    // pressed row.
                    GongbuRequest.sendRewardRequest(buildingIndex, rewardSource, targetId);
                    rewardListPhase = 1;
                }
                pressedAction = -1;
            }
        } else if (rewardListPhase == 1) {
            // Answering the waiting dialog returns to the list; a reply shows its message whatever
            // its code.
            int waitResult = Painter.dialogResult();
            if (waitResult == 0) {
                rewardListPhase = 0;
            } else {
                if (GongbuRequest.rewardReplyTime > 0L) {
                    String message = GongbuRequest.rewardMessage;
                    Painter.showTip(message, 1);
                    // On success the data reload and reward panel rebuild happen here, keeping
                    // houseLevel, and the 1 returned tells updateReward to consider the repair
                    // choice.
                    if (GongbuRequest.rewardCode == 0) {
                        loadHouseData();
                        byte type = rewardTypes[selectedHouse];
                        long id = rewardIds[selectedHouse];
                        String name = rewardNames[selectedHouse];
                        long endTime = repairEndTimes[selectedHouse];
                        long endTime2 = repairBuffEndTimes[selectedHouse];
                        byte level = rewardLevels[selectedHouse];
                        openRewardMenu(selectedHouse, houseLevel, type, id, name, endTime, endTime2, level);
                        return 1;
                    }
                    // On failure the list stays open for another pick.
                    rewardListPhase = 0;
                }
            }

        }
        return -1;
    }

    /**
     * Draws the reward list panel: a header with the house icon, level and current target, the
     * candidate rows for the current source, a footer with two tab checkboxes, and the close
     * button.
     */
    private static void drawRewardList() {
        Clock.serverTime();
        int lineH = GameConfig.lineHeight;
        int valueColor = GameConfig.textColors[2];

        short[] baseA = rewardMenuBase;
        short[] baseB = rewardMenuRects;

        GameConfig.drawWindow((short) 12420);
        if (ArrayUtil.indexOf(houseLevel, RankTable.tiers) >= 0) {
            short mX = baseB[0];
            short mY = baseB[1];
            short mW = baseB[2];
            short mH = baseB[3];
            short pngIdx = RankTable.secondaryIds[0];
            if (houseLevel <= RankTable.maxTier) {
                pngIdx = RankTable.secondaryIds[houseLevel - 1];
            }


            int pX1 = baseB[0] + 10;
            int pY1 = baseB[1] + 5;
            int icoWidth = IconRenderer.width(pngIdx, 0);
            int icoHeight = IconRenderer.height(pngIdx, 0);

            Painter.drawFrame(5, mX, mY, mW, icoHeight + 10);
            IconRenderer.draw(pngIdx, pX1, pY1, 0);
            String houseTitle = LocalizedText.get(3011, "di_\u5e9c\u90b8", (String[][]) null) + "\uff08" + houseLevel
                    + LocalizedText.get(1586, "di_\u7ea7", (String[][]) null) + "\uff09";
            TextRenderer.setColor(13421772);
            TextRenderer.drawString(houseTitle, pX1 + icoWidth + 5, (icoHeight / 2) + pY1 - lineH - 1, 0);
            int pX2 = pX1 + icoWidth + 5;
            int pY2 = (icoHeight / 2) + pY1 + 1;
            String rewardLabel = LocalizedText.get(3020, "di_\u5f53\u524d\u8d4f\u8d50", (String[][]) null);
            TextRenderer.setColor(13408512);
            TextRenderer.drawString(
                    rewardLabel,
                    pX2, pY2,
                    0
            );
            int strWidth = TextRenderer.stringWidth(rewardLabel);
            TextRenderer.setColor(13421772);
            String rewardText = LocalizedText.get(3004, "di_\u672a\u8d4f\u8d50", (String[][]) null);
            // buildingEndTime holds the current target id; a value above 0 shows its bracketed
            // kind and name.
            if (buildingEndTime > 0L) {
                String civilTag = "[" + LocalizedText.get(3000, "di_\u6587", (String[][]) null) + "]";
                String generalTag = "[" + LocalizedText.get(3001, "di_\u5c06", (String[][]) null) + "]";
                rewardText = buildingType == 0 ? civilTag : generalTag;
                rewardText = rewardText + buildingName;
            }
            TextRenderer.drawString(
                    rewardText,
                    pX2 + strWidth + 5,
                    pY2,
                    0
            );
            int size = ItemList.size(REWARD_LIST_ID);
            long[] gens;
            // The granted flags are computed again here in the same way as in updateRewardList, so
            // drawing and hit testing agree.
            if (rewardSource == 0) {
                gens = TaskRegistry.getTaskIds();
                int grLen = rewardIds == null ? 0 : rewardIds.length;
                int gLen = gens == null ? 0 : gens.length;
                alreadyGranted = new boolean[gLen];
                for (int i = 0; i < gLen; i++) {
                    alreadyGranted[i] = false;
                    for (int j = 0; j < grLen; j++) {
                        if (gens[i] == rewardIds[j]) {
                            alreadyGranted[i] = true;
                            break;
                        }
                    }
                }
            } else if (rewardSource == 1) {
                gens = HouseData.generalIds(0);
                int gLen = gens == null ? 0 : gens.length;
                int grLen = rewardIds == null ? 0 : rewardIds.length;
                alreadyGranted = new boolean[gLen];
                for (int i = 0; i < gLen; i++) {
                    alreadyGranted[i] = false;
                    for (int j = 0; j < grLen; j++) {
                        if (gens[i] == rewardIds[j]) {
                            alreadyGranted[i] = true;
                            break;
                        }
                    }
                }
            } else {
                gens = null;
            }
            // Rows are drawn only with items and ids present; the footer, tabs and close button
            // still draw when the list is empty.
            if (size > 0 && gens != null) {
                String levelSuffix = LocalizedText.get(1586, "di_\u7ea7", (String[][]) null);
                String jobLabel = LocalizedText.get(1220, "di_\u804c\u4e1a", (String[][]) null);
                String stateLabel = LocalizedText.get(2576, "di_\u72b6\u6001", (String[][]) null);
                String growthLabel = LocalizedText.get(1238, "di_\u6210\u957f\u503c", (String[][]) null);
                String grantedText = LocalizedText.get(3005, "di_\u5df2\u8d4f\u8d50", (String[][]) null);
                // Five name colours indexed by HouseData.qualityOf.
                int[] qualityColors = {13879753, 12765440, 13244697, 10692264, 16737792};

                short[] listState = ItemList.state(REWARD_LIST_ID);
                short bX = listState[0];
                short bY = listState[1];
                short bW = listState[2];
                short bH = listState[3];
                short scroll = listState[4];
                int[] clip = TextRenderer.getClip();
                // 没有滚动条时裁剪区域加宽
                int clipExtra = ItemList.drawScrollBar(REWARD_LIST_ID, bX + bW, bY, bH) ? 0 : 20;
                int rowW = bW - 2;
                // When drawScrollBar reports no bar, the clip is widened by 20 pixels on the
                // right.
                TextRenderer.setClip(bX, bY, clipExtra + bW, bH);
                // Same row-height formula as the hit test in updateRewardList, so buttons are
                // drawn where they are tested.
                int rowH = listState[5] / ItemList.size(REWARD_LIST_ID) - 2;
                int length = gens.length;
                // Rows beyond either the item count or the id array are skipped.
                for (int row = 0; row < size && row < length; row++) {
                    int eY = ItemList.itemY(REWARD_LIST_ID, row) - scroll;
                    if (eY < bH && eY + rowH > 0) {
                        int rowY = bY + eY;
                        Painter.drawFrame(5, bX, rowY, rowW, rowH);
                        if (rewardSource == 0) {
                            long gen = gens[row];
                            // Source-0 rows read portrait, name, tier, required attributes and
                            // status from TaskRegistry by id.
                            short portrait = Painter.portraitIcon(TaskRegistry.getOrder(gen), 0);
                            int portraitW = IconRenderer.width(portrait, 0);
                            IconRenderer.draw(portrait, bX + 5, (rowH - IconRenderer.height(portrait, 0)) / 2 + rowY, 0);
                            String name = TaskRegistry.getName(gen);
                            short level = TaskRegistry.getTier(gen);
                            short[] skills = TaskRegistry.getRequiredA(gen);
                            int skillCnt = skills == null ? 0 : skills.length;
                            int pX3 = portraitW + bX + 10;
                            int pY3 = (rowH - lineH * 2 - 2) / 2 + rowY;
                            TextRenderer.drawString(name, pX3, pY3, 0);
                            TextRenderer.drawString(
                                    level + levelSuffix,
                                    pX3, pY3 + lineH + 2,
                                    0
                            );

                            int pX4 = pX3 + 80;
                            TextRenderer.setColor(13408512);
                            TextRenderer.drawString(
                                    jobLabel,
                                    pX4,
                                    pY3,
                                    0
                            );
                            int skillX = TextRenderer.stringWidth(jobLabel) + pX4 + 5;
                            // Attribute names are joined by "|", each in the colour OfficerText
                            // gives for it.
                            for (int i = 0; i < skillCnt; i++) {
                                if (i > 0) {
                                    TextRenderer.setColor(valueColor);
                                    TextRenderer.drawString("|", skillX, pY3, 0);
                                    skillX += TextRenderer.stringWidth("|");
                                }
                                String key = OfficerText.getAttrName(skills[i]);
                                TextRenderer.setColor(OfficerText.getIconColor(skills[i]));
                                TextRenderer.drawString(key, skillX, pY3, 0);
                                skillX += TextRenderer.stringWidth(key);
                            }
                            int stateY = pY3 + lineH + 2;
                            TextRenderer.setColor(13408512);
                            TextRenderer.drawString(
                                    stateLabel,
                                    pX4,
                                    stateY,
                                    0
                            );
                            String countStr = TaskRegistry.getStatusText(gen);
                            TextRenderer.setColor(valueColor);
                            TextRenderer.drawString(
                                    "" + countStr,
                                    TextRenderer.stringWidth(stateLabel) + pX4 + 5,
                                    stateY,
                                    0
                            );

                            int eW = Painter.buttonWidth(8);
                            int eH = Painter.buttonHeight(8);
                            int btnX = bX + 280;
                            int btnY = (rowH - eH) / 2 + rowY;
                            // A granted row shows text 5 pixels right of where the button would
                            // be; otherwise the button at bX + 280, the same x updateRewardList
                            // tests, takes its pressed look from pressedAction.
                            if (alreadyGranted != null && row < alreadyGranted.length && alreadyGranted[row]) {
                                btnX += 5;
                                TextRenderer.drawString(grantedText, btnX, btnY + (eH - TextRenderer.fontHeight()) / 2, 0);
                            } else {
                                Painter.drawButton(
                                        btnX, btnY,
                                        8, eW,
                                        12360,
                                        pressedAction == row + 10
                                );
                            }
                        } else {
                            // Source-1 rows read their data from HouseData by row position rather
                            // than by id.
                            long generalId = gens[row];
                            short portrait = Painter.portraitIcon(
                                    HouseData.portraitOf(0, row),
                                    0
                            );
                            int portraitW = IconRenderer.width(portrait, 0);
                            IconRenderer.draw(portrait, bX + 5, (rowH - IconRenderer.height(portrait, 0)) / 2 + rowY, 0);
                            String rowName = HouseData.nameOf(0, row);
                            int textX = bX + portraitW + 10;
                            int textY = rowY + (rowH - lineH * 2 - 2) / 2;
                            int quality = HouseData.qualityOf(0, row);
                            // An out-of-range quality uses the last colour: 7 with five colours
                            // becomes index 4, and -1 also becomes 4.
                            if (quality < 0 || quality >= qualityColors.length) {
                                quality = qualityColors.length - 1;
                            }

                            TextRenderer.setColor(qualityColors[quality]);
                            TextRenderer.drawString(
                                    rowName,
                                    textX,
                                    textY,
                                    0
                            );
                            // Level, level suffix and rank text on the second line.
                            String rowLevel = HouseData.levelOf(0, row) + levelSuffix + HouseData.rankOf(0, row);
                            TextRenderer.setColor(13421772);
                            TextRenderer.drawString(rowLevel, textX, textY + lineH + 2, 0);

                            int growthX = textX + 80;
                            int growthY = textY + lineH + 2;
                            TextRenderer.setColor(13408512);
                            TextRenderer.drawString(growthLabel, growthX, growthY, 0);
                            TextRenderer.setColor(valueColor);
                            TextRenderer.drawString(
                                    "" + HouseData.growthOf(0, row),
                                    growthX + TextRenderer.stringWidth(growthLabel) + 5,
                                    growthY,
                                    0
                            );

                            int eW = Painter.buttonWidth(8);
                            int eH = Painter.buttonHeight(8);
                            int btnX = bX + 280;
                            int btnY = (rowH - eH) / 2 + rowY;
                            if (alreadyGranted != null && row < alreadyGranted.length && alreadyGranted[row]) {
                                btnX += 5;
                                TextRenderer.drawString(grantedText, btnX, btnY + (eH - TextRenderer.fontHeight()) / 2, 0);
                            } else {
                                Painter.drawButton(
                                        btnX, btnY,
                                        8, eW,
                                        12360,
                                        pressedAction == row + 10
                                );
                            }
                        }
                    }
                }
                TextRenderer.setClip(clip[0], clip[1], clip[2], clip[3]);
            }
            // Footer and tab checkboxes are drawn after the rows; the checked tab follows
            // rewardSource.
            Painter.drawFrame(5, listHeaderRect[0], listHeaderRect[1], listHeaderRect[2], listHeaderRect[3]);

            int iconAW = IconRenderer.width(1749, 0);
            int iconAH = IconRenderer.height(1749, 0);

            short tabW = officialBtnRect[2];
            short tabH = officialBtnRect[3];
            short tabX = officialBtnRect[0];
            short tabY = officialBtnRect[1];
            String civilTab = LocalizedText.get(2937, "di_\u6587\u5b98", (String[][]) null);
            // The checkbox icon, a 5-pixel gap and the label are centred together within the tab
            // width.
            int officialX = tabX + ((tabW - iconAW - 5) - TextRenderer.stringWidth(civilTab)) / 2;
            Painter.drawCheckbox(officialX, tabY + ((tabH - iconAH) / 2), rewardSource == 0);
            TextRenderer.drawString(civilTab, officialX + iconAW + 5, ((tabH - lineH) / 2) + tabY, 0);
            short tabW2 = generalBtnRect[2];
            short tabH2 = generalBtnRect[3];
            short tabX2 = generalBtnRect[0];
            short tabY2 = generalBtnRect[1];
            String generalTab = LocalizedText.get(710, "di_\u5c06\u9886", (String[][]) null);
            int generalX = tabX2 + ((tabW2 - iconAW - 5) - TextRenderer.stringWidth(generalTab)) / 2;
            Painter.drawCheckbox(generalX, tabY2 + ((tabH2 - iconAH) / 2), rewardSource == 1);
            TextRenderer.drawString(generalTab, generalX + iconAW + 5, ((tabH2 - lineH) / 2) + tabY2, 0);
        }

        // Close button drawn in every phase, with its pressed look from pressedAction 1.
        Painter.drawButton(
                rewardPanelRects[0], rewardPanelRects[1],
                rewardPanelRects[4], rewardPanelRects[2],
                2547,
                pressedAction == 1
        );
        // Waiting overlay while a grant request is out.
        if (rewardListPhase == 1) {
            Painter.drawWaiting();
        }
    }

}
