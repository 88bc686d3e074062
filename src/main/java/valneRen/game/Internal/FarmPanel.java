/*
 * Runs a farm-plot screen as a polled state machine. enter() shows a waiting dialog and sends an
 * info request; each frame, update() advances the logic and draw() renders the view chosen by
 * loadStage and stage. Once the info reply succeeds, initLayout() computes all rectangles, and
 * refreshFarmData() binds the per-plot fields to the MissionTable arrays that input and drawing
 * read. Sub-views are seed selection, plot actions (with item, harvest, fertilize and remove
 * phases), PlayerPlantHandler, a log list and OfficerAppoint screens. Each network step shows a
 * non-cancelable waiting dialog, sends a HubuRequest, then polls pollDialog and the reply fields
 * on later frames.
 */
package valneRen.game.Internal;

import valneRen.Clock;
import valneRen.data.DataReader;
import valneRen.data.ItemNames;
import valneRen.data.LocalizedText;
import valneRen.data.Role;
import valneRen.game.GameConfig;
import valneRen.game.Internal.cache.ObjectTable;
import valneRen.game.Internal.cache.SpriteTable;
import valneRen.game.Painter;
import valneRen.gameHD.HdBridge;

/**
 * 户部地块界面
 */
public class FarmPanel {

    // ===== 数据 =====
    private static int currentLevel;        // 户部等级
    /**
     * Compared against Clock.now() in drawMainPanel; while the difference is positive, a seconds
     * countdown is drawn beside the level button and the button switches to a different label id.
     */
    private static long levelEndTime;       // 等级倒计时结束时间（>0 显示倒计时）
    private static String currentTask;      // 郎中名称
    private static long salary;             // 薪俸
    private static int harvestCount;        // 今日已采摘次数
    private static int harvestLimit;        // 今日采摘上限
    private static short[] unlockLevels;    // 各地块解锁等级
    /**
     * Stays null until the first level-up result in stage 6 allocates it with one slot per unlock
     * level; drawMainPanel clears a slot back to 0 once 2000 ms have passed since the stored
     * HitTester time.
     */
    private static long[] flashTimes;       // 地块闪烁开始时间（毫秒）
    /**
     * After refreshFarmData this is the same array object as MissionTable.states, not a copy. A
     * value above 0 is treated as a planted plot and 0 or less as empty.
     */
    private static short[] plotStates;      // 各地块状态（植物id, 0=空）
    private static short[] plotIcons;       // 各地块植物图标id（缓存）
    /**
     * handleMainInput passes this plot's entry to openPlotActions as the growth duration, which
     * drawHealthPanel uses as the total for its harvest-period progress bar.
     */
    private static int[] plotAmounts;
    /**
     * Drawn as a countdown while in the future; once it is at or before now, a click on the plot
     * sends a harvest request instead of opening the actions panel.
     */
    private static long[] plotDeadlines;    // 各地块成熟时间
    private static short[] plotGrades;      // 各地块健康值
    /**
     * Per-plot pair drawn as "first/second" under a plot whose deadline has passed; index 0 and 1
     * of each entry must exist.
     */
    private static short[][] plotCounts;
    /**
     * Per-plot fertilize count, handed to openPlotActions and compared there against
     * MissionTable.kind as the fertilize limit.
     */
    private static short[] bonusIds;
    /**
     * Per-plot fertilize cooldown end, checked against Clock.now() before the fertilize confirm is
     * allowed.
     */
    private static long[] bonusTimes;
    private static boolean needsSwitch;     // 是否在类型按钮上显示提示图标
    private static int plantPhase;          // 0=选择, 1=确认购买, 2=确认播种, 3=等待返回
    private static short[] panelBounds;     // 面板尺寸

    /**
     * Only its y value is read later: drawPlantPanel subtracts the panel's content top from it to
     * get the 36-pixel header height.
     */
    private static short[] contentRect;
    private static short[] confirmRect;     // 返回按钮
    /**
     * N here is the row index in the sorted seed arrays, so 13 means sorted row 3, not ObjectTable
     * row 3.
     */
    private static int pressedIndex = -1;   // 按下索引（-1=无, 1=返回, 10+N=种子）
    /**
     * Key naming the ItemList used for seeds; openSeedList calls create and clear with it on each
     * opening, so the same list is reused.
     */
    private static String plantListName = "plantList";
    private static int priority;
    /**
     * Public and rebound to MissionTable.startTimes by refreshFarmData; handleMainInput passes the
     * clicked plot's value into openPlotActions as the watering cooldown.
     */
    public static long[] startTimes;        // 各地块浇水冷却结束时间（毫秒）
    private static int healthPhase;         // 0=选择操作, 1=道具界面, 2=收获, 3=施肥界面, 4=铲除界面
    /**
     * Also drives the pressed highlight of the matching button in drawHealthPanel, and is reset to
     * -1 after each release.
     */
    private static int healthAction = -1;   // 选中的操作（1=浇水, 2=铲除, 3=施肥, 4=返回, 5=收获）
    private static int healthPlot;          // 目标地块
    private static long healthId;           // 地块上种子ID
    private static int healthIcon;          // 种子图标
    private static String healthName;       // 种子名
    private static int healthRate;          // 单价
    private static int healthYield;         // 产量
    private static int healthValue;         // 健康值
    /**
     * Divided by 1000 in drawHealthPanel to get the whole-second total that the remaining time is
     * measured against.
     */
    private static int waterDuration;       // 收获期总时长（毫秒）
    private static long waterReadyTime;     // 成熟时间（毫秒）
    private static long waterCooldownEnd;   // 浇水冷却时间（毫秒）
    private static int fertilizeCount;      // 当前施肥次数
    private static long fertCooldownEnd;    // 施肥冷却时间（毫秒）
    private static int removeCount;         // 铲除产出
    private static int itemPlotIndex;       // 道具目标地块（openItemList 时保存）
    private static int itemPhase;           // 0=浏览, 1=确认提示, 2=发送中
    private static short[] itemBounds;      // 面板尺寸
    private static short[] itemListRect;    // ItemList 内容区域
    private static short[] itemConfirmRect; // 返回按钮
    /**
     * itemJadeCosts through itemUses are parallel arrays with one entry per SpriteTable row whose
     * kind is 1, in table order, matching the rows of the item ItemList.
     */
    private static int[] itemJadeCosts;
    private static int[] itemGoldCosts;
    private static short[] itemIds;
    private static short[] itemIcons;
    private static String[] itemNames;
    private static byte[] itemTypes;
    /**
     * Shown in the item row as the health-restore amount.
     */
    private static int[] itemQuotas;
    /**
     * Shown divided by 60 with the minutes unit, so a value of 1800 is drawn as 30.
     */
    private static long[] itemValues;
    /**
     * Inserted into the purchase prompt as the item count bought.
     */
    private static short[] itemAmounts;
    /**
     * Bag count found by the row's SpriteTable group id; 0 when the bag has none, which switches
     * the click from a plain use confirm to a purchase prompt.
     */
    private static short[] itemUses;
    private static int itemPressed = -1;    // 按下索引（-1=无, 1=返回, 10+N=道具）
    private static String healthListName = "addHealthList";
    /**
     * plantIds through plantStock, plus plantFlags, are parallel arrays; after openSeedList they
     * hold sorted copies, so index N is the Nth visible list row.
     */
    private static short[] plantIds;
    private static short[] plantLevels;
    private static short[] plantIconIds;
    private static String[] plantNames;
    private static int[] plantPrices;
    private static int[] plantOutputs;
    private static int[] plantCosts;
    /**
     * Bag count of each plant's seed item, looked up through ObjectTable.kinds, 0 when absent.
     */
    private static short[] plantStock;
    /**
     * The level passed to openSeedList; a row whose level is above it is drawn with the unlock tag
     * and refuses selection.
     */
    private static int playerLevel;
    /**
     * Captured when the confirm dialog opens and sent by the later confirm branch, so it must stay
     * unchanged while plantPhase is 1 or 2.
     */
    private static int pendingPlantId;
    private static int plotIndex;
    private static short[] healthBounds;     // 面板尺寸
    private static short[] healthHeaderRect; // 种子信息区域
    private static short[] waterRect;        // 浇水按钮
    private static short[] fertilizeRect;    // 施肥按钮
    private static short[] removeRect;       // 铲除按钮
    private static short[] backRect;         // 返回按钮
    private static short[] harvestRect;      // 收获按钮（与浇水同位置，互斥显示）
    private static int selectedItemId;       // 选中的道具ID
    private static int itemDialogType;       // 0=自动, 1=二次确认, 2=三选一
    private static int fertilizeStage;       // 施肥：0=等待确认, 1=等待服务端
    private static int fertilizePlot;        // 施肥目标地块
    private static int removeStage;          // 0=等待确认, 1=等待服务端
    private static int removePlot;           // 目标地块
    /**
     * HitTester time of the last data rebind or info request; initLayout sets it to 0 so
     * refreshTimers seeds it with the current time on its first call.
     */
    private static long lastPollTime;
    private static int refreshStage;         // 0=等待数据, 1=展示日志
    private static short[] logBounds;        // 面板尺寸
    private static short[] logListRect;      // ItemList 内容区域
    private static short[] logCloseRect;     // 关闭按钮
    private static int logPressed = -1;      // 按下索引（-1=无, 1=关闭）
    /**
     * logTypes, logTitles, logTexts and logTimes are the HubuRequest reply arrays themselves,
     * indexed in parallel by log row.
     */
    private static byte[] logTypes;
    private static String[] logTitles;
    private static String[] logTexts;
    private static long[] logTimes;
    private static String logListName = "logMainList";
    public static long[] endTimes;           // 各地块松土冷却结束时间（毫秒，绝对时间）
    /**
     * Per-plot removal output; openPlotActions stores the clicked plot's value and
     * showRemoveConfirm prints it in the confirm text.
     */
    public static short[] bonusFlags;

    /**
     * 0 means the seed can be bought with salary and its cost is shown; any other value shows the
     * task label instead and blocks buying when stock is 0.
     */
    public static byte[] plantFlags;
    /**
     * 0 before enter(), 1 while waiting for the info reply, 2 once the layout exists; draw() and
     * update() do nothing for 0.
     */
    private static int loadStage;
    // ===== 状态常量 =====
    private static final int MODE_1 = 1;
    private static final int MODE_2 = 2;
    /**
     * Sub-view selector for the main panel: 0 plot grid, 1 seed list, 2 plot actions, 3
     * PlayerPlantHandler, 4 log list, 5 harvest wait, 6 to 8 OfficerAppoint views; initLayout
     * resets it to MODE_0.
     */
    private static byte stage;
    private static final int MODE_0 = 0;
    /**
     * MODE_1_B and MODE_2_B carry the same values as MODE_1 and MODE_2; the stage comparisons
     * below use the unsuffixed names.
     */
    private static final int MODE_1_B = 1;
    private static final int MODE_2_B = 2;
    private static final int MODE_3 = 3;
    private static final int MODE_4 = 4;
    private static final int MODE_5 = 5;
    private static final int MODE_6 = 6;
    private static final int MODE_7 = 7;
    private static final int MODE_8 = 8;
    // ===== 屏幕区域 =====
    private static short[] screenRect;
    private static short[] boxRect;
    private static short[] panelRect;
    private static short[] infoRect;
    /**
     * One {x, y, 100, 50} rectangle per plot, in plot index order, built by initLayout from the
     * plotStates length.
     */
    private static short[][] plotRects;
    private static short[] levelRect;
    private static short[] typeRect;
    private static short[] officerRect;
    private static short[] refreshRect;
    private static short[] closeRect;
    private static short[] plantRect;
    // ===== 交互状态 =====
    private static int selectedButton = -1;

    /**
     * 入口
     */
    public static void enter() {
        // Shows the waiting dialog and sends the info request before the stage flips, so the first
        // update() already has a request in flight to poll.
        showLoadingDialog();
        // With loadStage at 1, update() polls checkLoadResult each frame and draw() only draws the
        // waiting dialog.
        loadStage = 1;
    }

    /**
     * 发送地块收获请求
     */
    private static void sendPlotRequest(int plotId) {
        // The dialog is non-cancelable and non-blocking; pollPickResult later reads pollDialog and
        // the pick reply fields to finish this request.
        Painter.showWaiting(LocalizedText.get(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][]) null));
        Painter.setCancelable(false);
        Painter.setBlocking(false);
        valneRen.game.Internal.protocol.HubuRequest.sendPlantPickRequest(plotId, Role.getId());
    }

    /**
     * 初始化选种列表（按库存与单价排序）及其布局。
     */
    private static void openSeedList(int plot, int level) {
        // Resets selection state so a press left over from an earlier opening cannot trigger a
        // row.
        plotIndex = plot;
        plantPhase = 0;
        pressedIndex = -1;
        priority = valneRen.game.Internal.cache.MissionTable.priority;
        // Starts from the ObjectTable column arrays themselves; they are replaced below by freshly
        // built sorted arrays, so ObjectTable's own order is left untouched.
        plantIds = ObjectTable.ids;
        plantLevels = ObjectTable.scores;
        plantIconIds = ObjectTable.tags;
        plantNames = ObjectTable.names;
        plantPrices = ObjectTable.xs;
        plantOutputs = ObjectTable.ys;
        plantCosts = ObjectTable.zs;
        plantFlags = ObjectTable.states;
        int count = plantIds.length;
        plantStock = new short[count];
        short[] bagIds = DataReader.getItemIds();
        short[] bagCounts = DataReader.getItemCounts();
        // Stock is matched through ObjectTable.kinds, the seed item per plant, by index; this
        // assumes kinds lines up index by index with ids and is no longer than it.
        short[] seedIds = ObjectTable.kinds;
        for (int i = 0; i < seedIds.length; i++) {
            int idx = scriptAPI.core.ArrayUtil.indexOf(seedIds[i], bagIds);
            if (idx >= 0) {
                plantStock[i] = bagCounts[idx];
            }
        }
        short[] sortedIds = new short[count];
        short[] sortedLevels = new short[count];
        short[] sortedIcons = new short[count];
        String[] sortedNames = new String[count];
        int[] sortedPrices = new int[count];
        int[] sortedOutputs = new int[count];
        int[] sortedCosts = new int[count];
        short[] sortedStock = new short[count];
        byte[] sortedFlags = new byte[count];
        // remaining keeps a positive id for each entry still eligible; a picked entry is set to -1
        // so later rounds skip it.
        short[] remaining = new short[count];
        for (int i = 0; i < count; i++) {
            remaining[i] = plantIds[i];
        }
        // 每轮从剩余种子中挑出排在最前的一个
        for (int i = 0; i < count; i++) {
            // Selection sort: each outer round scans all eligible entries once and copies the
            // winner into slot i, so n seeds take n squared comparisons.
            int best = 0;
            int bestPrice = -1;
            short bestStock = 0;
            int bestUnlocked = 0;
            int j = 0;
            while (j < count) {
                int price;
                short stock;
                // A candidate replaces the current best when it is the first eligible one, when no
                // chosen entry yet has level at least the argument and this one does, or when it
                // has stock and the best has none or a lower price.
                if (remaining[j] > 0) {
                    int pick = 0;
                    price = plantPrices[j];
                    stock = plantStock[j];
                    if (bestPrice == -1) {
                        pick = 1;
                    }
                    // Example with level 5: A(level 3, price 10, stock 0), B(level 6, price 20,
                    // stock 0), C(level 2, price 5, stock 3). Round 1 picks A, then B on this
                    // rule, then C on the stock rule; the final order is C, B, A.
                    if (bestUnlocked == 0 && plantLevels[j] >= level) {
                        pick = 1;
                    }
                    if (stock > 0 && (bestStock <= 0 || bestPrice < price)) {
                        pick = 1;
                    }
                    if (pick != 0) {
                        // Recomputed from the winner itself, so a later stock-based pick of a
                        // low-level seed clears the flag and lets a higher-level seed win again.
                        bestUnlocked = plantLevels[j] >= level ? 1 : 0;
                        best = j;
                    } else {
                        // Carry the current best's stock and price forward, because the two lines
                        // after the branch assign bestStock and bestPrice unconditionally.
                        stock = bestStock;
                        price = bestPrice;
                    }
                } else {
                    stock = bestStock;
                    price = bestPrice;
                }
                j++;
                bestStock = stock;
                bestPrice = price;
            }
            // Every column is copied from the same winning index so the parallel arrays stay
            // aligned row by row.
            sortedIds[i] = plantIds[best];
            sortedLevels[i] = plantLevels[best];
            sortedIcons[i] = plantIconIds[best];
            sortedNames[i] = plantNames[best];
            sortedPrices[i] = plantPrices[best];
            sortedOutputs[i] = plantOutputs[best];
            sortedCosts[i] = plantCosts[best];
            sortedStock[i] = plantStock[best];
            sortedFlags[i] = plantFlags[best];
            remaining[best] = -1;
        }
        plantIds = sortedIds;
        plantLevels = sortedLevels;
        plantIconIds = sortedIcons;
        plantNames = sortedNames;
        plantPrices = sortedPrices;
        plantOutputs = sortedOutputs;
        plantCosts = sortedCosts;
        plantStock = sortedStock;
        playerLevel = level;
        plantFlags = sortedFlags;
        // Indices 0 to 3 of GameConfig.panelRect are used as x, y, width and height, and 4 and 5
        // as the content top and content height.
        short[] av = GameConfig.panelRect;
        panelBounds = av;
        // Only used to place the back button 8 pixels below the bottom edge frame[1] + frame[3].
        short[] frame = {(short) (av[0] + 5), (short) (av[1] + 30), (short) (av[2] - 10),
                (short) (av[3] - GameConfig.titleHeight - 35)};
        int x = av[0] + 5;
        int y = av[4] + 36;
        int w = av[2] - 10;
        int h = av[5] - 36;
        // Starts 36 pixels below the content top, leaving the header strip that drawPlantPanel
        // fills with the hint text.
        contentRect = new short[]{(short) x, (short) y, (short) w, (short) h};
        // Inset 10 pixels on the left and 35 narrower than the content, so the scrollbar drawn at
        // listX + listW fits inside.
        short[] listRect = {(short) (x + 10), (short) y, (short) (w - 35), (short) h};
        // The list is recreated and refilled with one 60-pixel row per sorted seed, so its row
        // count matches plantIds.length.
        valneRen.game.comUI.ItemList.create(plantListName);
        valneRen.game.comUI.ItemList.setRect(plantListName, listRect);
        if (plantIds != null) {
            valneRen.game.comUI.ItemList.clear(plantListName);
            for (int i = 0; i < plantIds.length; i++) {
                valneRen.game.comUI.ItemList.addItem(plantListName, 60);
            }
        }
        // Scroll goes back to the top on each opening.
        valneRen.game.comUI.ItemList.setScroll(plantListName, 0);
        int c1 = Painter.buttonWidth(40);
        int b1 = Painter.buttonHeight(40);
        // Right-aligned 10 pixels inside the frame; the fifth element is the label id drawButton
        // receives, the same 40 used to size the button.
        confirmRect = new short[]{(short) (frame[0] + frame[2] - c1 - 10), (short) (frame[3] + frame[1] + 8),
                (short) c1, (short) b1, (short) 40};
    }

    /**
     * 初始化地块操作面板。
     */
    private static void openPlotActions(int plot, int plantId, int health, int duration, long readyTime,
            long waterCooldown, int fertCount, long fertCooldown, int removeOutput) {
        // Snapshots the clicked plot's values; handleHealthPanel later overwrites them from
        // MissionTable after each item, fertilize or remove action.
        healthPlot = plot;
        healthId = plantId;
        healthValue = health;
        waterDuration = duration;
        waterReadyTime = readyTime;
        waterCooldownEnd = waterCooldown;
        fertilizeCount = fertCount;
        fertCooldownEnd = fertCooldown;
        removeCount = removeOutput;
        // healthIcon falls back to -1 when plantId is not in ObjectTable.ids; healthName,
        // healthRate and healthYield then keep the values of an earlier call.
        healthIcon = -1;
        int idx = scriptAPI.core.ArrayUtil.indexOf(plantId, ObjectTable.ids);
        if (idx >= 0) {
            healthIcon = ObjectTable.tags[idx];
            healthName = ObjectTable.names[idx];
            healthRate = ObjectTable.xs[idx];
            healthYield = ObjectTable.ys[idx];
        }
        // Starts on the action buttons with nothing pressed.
        healthPhase = 0;
        healthAction = -1;
        short[] av = GameConfig.panelRect;
        healthBounds = av;
        short[] frame = {(short) (av[0] + 5), (short) (av[1] + 30), (short) (av[2] - 10),
                (short) (av[3] - GameConfig.titleHeight - 35)};
        // Header band 10 pixels inside the panel, starting at the content top, 64 pixels high.
        healthHeaderRect = new short[]{(short) (av[0] + 10), (short) (av[4] + 10), (short) (av[2] - 20), (short) 64};
        int c1 = Painter.buttonWidth(40);
        int b1 = Painter.buttonHeight(40);
        int x1 = frame[0] + 10;
        // Water and harvest share one rectangle; drawHealthPanel and handleHealthPanel show and
        // test only one of them depending on whether the plant has matured.
        waterRect = new short[]{(short) x1, (short) (frame[1] + frame[3] + 8), (short) c1, (short) b1, (short) 40};
        harvestRect = new short[]{(short) x1, (short) (frame[1] + frame[3] + 8), (short) c1, (short) b1, (short) 40};
        int c2 = Painter.buttonWidth(40);
        int b2 = Painter.buttonHeight(40);
        // Buttons are laid out left to right with 20-pixel gaps: water, then fertilize at x1 +
        // width + 20, then remove.
        int x2 = c1 + x1 + 20;
        fertilizeRect = new short[]{(short) x2, (short) (frame[1] + frame[3] + 8), (short) c2, (short) b2, (short) 40};
        int c3 = Painter.buttonWidth(40);
        int b3 = Painter.buttonHeight(40);
        removeRect = new short[]{(short) (x2 + c2 + 20), (short) (frame[1] + frame[3] + 8), (short) c3, (short) b3,
                (short) 40};
        int c4 = Painter.buttonWidth(40);
        int b4 = Painter.buttonHeight(40);
        // Back button sits at the right edge of the frame on the same row.
        backRect = new short[]{(short) (frame[0] + frame[2] - c4 - 10), (short) (frame[3] + frame[1] + 8), (short) c4,
                (short) b4, (short) 40};
    }

    /**
     * 初始化道具列表。
     */
    private static void openItemList(int plot, short[] ids, short[] counts) {
        // The plot and the action type are fixed here; handleItemUse sends itemPlotIndex with the
        // chosen item id.
        itemPlotIndex = plot;
        itemPhase = 0;
        itemPressed = -1;
        int count = 0;
        // Two passes over SpriteTable: the first counts rows with kind 1 to size the arrays, the
        // second fills them, so both must apply the same kind test.
        for (int i = 0; i < SpriteTable.ids.length; i++) {
            if (SpriteTable.kinds[i] == 1) {
                count++;
            }
        }
        itemIds = new short[count];
        itemIcons = new short[count];
        itemNames = new String[count];
        itemTypes = new byte[count];
        itemJadeCosts = new int[count];
        itemGoldCosts = new int[count];
        itemQuotas = new int[count];
        itemValues = new long[count];
        itemAmounts = new short[count];
        itemUses = new short[count];
        short[] bagIds = DataReader.getItemIds();
        short[] bagCounts = DataReader.getItemCounts();
        int n = 0;
        for (int i = 0; i < SpriteTable.kinds.length; i++) {
            if (SpriteTable.kinds[i] == 1) {
                itemIds[n] = SpriteTable.ids[i];
                // The icon comes from groupFlags and the bag lookup below uses groups, not the
                // row's own id.
                itemIcons[n] = SpriteTable.groupFlags[i];
                itemNames[n] = SpriteTable.names[i];
                itemTypes[n] = SpriteTable.typeA[i];
                itemJadeCosts[n] = SpriteTable.widths[i];
                itemGoldCosts[n] = SpriteTable.heights[i];
                itemQuotas[n] = SpriteTable.levels[i];
                itemValues[n] = SpriteTable.values[i];
                itemAmounts[n] = SpriteTable.typeB[i];
                // A row whose group id is not in the bag keeps the default 0 uses.
                int idx = scriptAPI.core.ArrayUtil.indexOf(SpriteTable.groups[i], bagIds);
                if (idx >= 0) {
                    itemUses[n] = bagCounts[idx];
                }
                n++;
            }
        }
        short[] av = GameConfig.panelRect;
        itemBounds = av;
        short[] frame = {(short) (av[0] + 5), (short) (av[1] + 30), (short) (av[2] - 10),
                (short) (av[3] - GameConfig.titleHeight - 35)};
        int x = av[0] + 5;
        // The list fills the content area with 10 pixels trimmed at the top and 20 from the
        // height, as there is no header here.
        int y = av[4] + 10;
        int w = av[2] - 10;
        int h = av[5] - 20;
        itemListRect = new short[]{(short) x, (short) y, (short) w, (short) h};
        short[] listRect = {(short) (x + 10), (short) y, (short) (w - 35), (short) h};
        valneRen.game.comUI.ItemList.create(healthListName);
        valneRen.game.comUI.ItemList.setRect(healthListName, listRect);
        if (itemIds != null) {
            // Row height is three text lines plus 8 pixels, at least 70: lineHeight 20 gives 68,
            // raised to 70; lineHeight 24 gives 80.
            int itemH = GameConfig.lineHeight * 3 + 8;
            if (itemH < 70) {
                itemH = 70;
            }
            valneRen.game.comUI.ItemList.clear(healthListName);
            for (int i = 0; i < itemIds.length; i++) {
                valneRen.game.comUI.ItemList.addItem(healthListName, itemH);
            }
        }
        valneRen.game.comUI.ItemList.setScroll(healthListName, 0);
        int c1 = Painter.buttonWidth(40);
        int b1 = Painter.buttonHeight(40);
        itemConfirmRect = new short[]{(short) (frame[0] + frame[2] - c1 - 10), (short) (frame[1] + frame[3] + 8),
                (short) c1, (short) b1, (short) 40};
    }

    /**
     * 初始化日志列表。
     */
    private static void initLogList(byte[] types, String[] titles, String[] texts, long[] times) {
        // The reply arrays are referenced, not copied, so drawLogList sees whatever HubuRequest
        // holds in them.
        logTypes = types;
        logTitles = titles;
        logTexts = texts;
        logTimes = times;
        logPressed = -1;
        short[] av = GameConfig.panelRect;
        logBounds = av;
        short[] frame = {(short) (av[0] + 5), (short) (av[1] + 30), (short) (av[2] - 10),
                (short) (av[3] - GameConfig.titleHeight - 35)};
        int x = av[0] + 5;
        int y = av[4] + 5;
        int w = av[2] - 10;
        // The log list reaches almost the full content height, 5 pixels down from the content top.
        int h = av[5] - 5;
        logListRect = new short[]{(short) x, (short) y, (short) w, (short) h};
        short[] listRect = {(short) (x + 10), (short) y, (short) (w - 35), (short) h};
        valneRen.game.comUI.ItemList.create(logListName);
        valneRen.game.comUI.ItemList.setRect(logListName, listRect);
        // With a null types array the list is not cleared; drawLogList checks logTypes and shows
        // the empty-log text instead.
        if (logTypes != null) {
            // Row height uses the renderer font height, not GameConfig.lineHeight, and has no
            // minimum; drawLogList uses the same fontHeight for its text layout.
            int itemH = scriptAPI.core.TextRenderer.fontHeight() * 3 + 8;
            valneRen.game.comUI.ItemList.clear(logListName);
            for (int i = 0; i < logTypes.length; i++) {
                valneRen.game.comUI.ItemList.addItem(logListName, itemH);
            }
        }
        valneRen.game.comUI.ItemList.setScroll(logListName, 0);
        int c1 = Painter.buttonWidth(40);
        int b1 = Painter.buttonHeight(40);
        logCloseRect = new short[]{(short) (frame[0] + frame[2] - c1 - 10), (short) (frame[1] + frame[3] + 8),
                (short) c1, (short) b1, (short) 40};
    }

    /**
     * Stage 1: enter() 后启动，轮询数据加载；成功后 initLayout()，转 Stage 2。
     * @return 0=继续, -1=关闭
     */
    public static int update() {
        // Returns 0 while loading is still pending and when handleMainInput reports the close
        // button; all other paths, including the frame on which the layout is built, fall through
        // to -1.
        if (loadStage == 1) {
            int result = checkLoadResult();
            // 10 means the info reply arrived with code 0; the layout is built before loadStage
            // flips so draw() never reads missing rectangles.
            if (result == 10) {
                initLayout();
                loadStage = 2;
            } else if (result == 0) {
                return 0;
            }
        } else if (loadStage == 2) {
            int r = handleMainInput();
            if (r == 0) {
                return 0;
            }
            if (r == 1) {
                Clock.exitPage();
            }
        }
        return -1;
    }

    /**
     * 显示施肥确认弹窗
     */
    private static void showFertilizeConfirm(int plot, int count) {
        // Stores the plot for pollFertilizeResult, which reads the answer of this three-button
        // choice.
        fertilizePlot = plot;
        int k1 = valneRen.game.Internal.cache.MissionTable.min;
        int j1 = valneRen.game.Internal.cache.MissionTable.max;
        // Button order matters: pollFertilizeResult sends action 2 for the first button, 3 for the
        // second, and treats the third as cancel.
        String[] ssF = new String[]{"" + 12400, "" + 12401, "" + 2547};
        // MissionTable.phase is divided by 60 before being inserted as the time value, so 1800
        // prints as 30.
        Painter.showChoice(LocalizedText.get(3035, "re_\u65bd\u80a5\u786e\u8ba4\u63d0\u793a",
                new String[][]{{"time", "" + valneRen.game.Internal.cache.MissionTable.phase / 60},
                {"yushi", "" + k1}, {"gold", "" + j1}}), ssF, new short[]{12400, 12401, 2547},
                new String[]{"", "", ""}, 4);
        fertilizeStage = 0;
    }

    /**
     * 绘制入口
     */
    public static void draw() {
        // Nothing is drawn while loadStage is 0.
        if (loadStage == 1) {
            drawLoadingDialog();
        } else if (loadStage == 2) {
            drawMainPanel();
        }
    }

    /**
     * 显示铲除确认弹窗
     */
    private static void showRemoveConfirm(int plot, int count) {
        // The count argument goes into the confirm text; pollRemoveResult sends the removal for
        // removePlot when the first answer comes back.
        removePlot = plot;
        Painter.showConfirm(LocalizedText.get(3036, "re_\u690d\u7269\u94f2\u9664\u63d0\u793a",
                new String[][]{{"fenglu_chanchu", "" + count}}), 0);
        removeStage = 0;
    }

    /**
     * 显示载入弹窗并请求数据
     */
    private static void showLoadingDialog() {
        // Same waiting-dialog setup as the other requests; checkLoadResult decides the outcome
        // once pollDialog turns negative.
        Painter.showWaiting(LocalizedText.get(2808, "di_\u8054\u7f51\u6570\u636e\u8f7d\u5165\u4e2d", (String[][]) null));
        Painter.setCancelable(false);
        Painter.setBlocking(false);
        valneRen.game.Internal.protocol.HubuRequest.sendInfoRequest();
    }

    /**
     * 检查数据是否加载完成。
     *   0 = 加载中
     *  10 = 成功
     * -1 = 关闭
     */
    private static int checkLoadResult() {
        // Stays 0 while pollDialog is non-negative.
        int result = 0;
        // Once the dialog reports a negative value, a recorded reply with code 0 gives 10, a reply
        // with another code shows its message and leaves 0, and no reply at all gives -1.
        if (Painter.pollDialog() < 0) {
            if (valneRen.game.Internal.protocol.HubuRequest.infoReplyTime > 0L) {
                if (valneRen.game.Internal.protocol.HubuRequest.infoCode == 0) {
                    result = 10; // 成功
                } else {
                    Painter.showTip(valneRen.game.Internal.protocol.HubuRequest.infoMessage, 1);
                }
            } else {
                result = -1;
            }
        }
        return result;
    }

    /**
     * drawLoadingDialog
     */
    private static void drawLoadingDialog() {
        Painter.drawDialog();
    }

    /**
     * 从 MissionTable 刷新缓存数据。
     */
    private static void refreshFarmData() {
        int prevLevel = currentLevel;
        // Rebinds each field to the current MissionTable arrays, so replacement arrays from a
        // newer reply are picked up on the next call; the fields share those objects.
        currentLevel = valneRen.game.Internal.cache.MissionTable.level;
        levelEndTime = valneRen.game.Internal.cache.MissionTable.baseTime;
        currentTask = valneRen.game.Internal.cache.MissionTable.title;
        salary = valneRen.game.Internal.cache.MissionTable.duration;
        harvestCount = valneRen.game.Internal.cache.MissionTable.weight;
        harvestLimit = valneRen.game.Internal.cache.MissionTable.category;
        unlockLevels = valneRen.game.Internal.cache.MissionTable.chosenIds;
        plotStates = valneRen.game.Internal.cache.MissionTable.states;
        plotAmounts = valneRen.game.Internal.cache.MissionTable.amounts;
        plotDeadlines = valneRen.game.Internal.cache.MissionTable.deadlines;
        plotGrades = valneRen.game.Internal.cache.MissionTable.grades;
        plotCounts = valneRen.game.Internal.cache.MissionTable.pairs;
        startTimes = valneRen.game.Internal.cache.MissionTable.startTimes;
        endTimes = valneRen.game.Internal.cache.MissionTable.endTimes;
        bonusIds = valneRen.game.Internal.cache.MissionTable.bonusIds;
        bonusTimes = valneRen.game.Internal.cache.MissionTable.bonusTimes;
        bonusFlags = valneRen.game.Internal.cache.MissionTable.bonusFlags;

        // 缓存植物图标ID（避免每帧查表）
        int plotCount = plotStates.length;
        plotIcons = new short[plotCount];
        for (int i1 = 0; i1 < plotCount; i1++) {
            // An empty plot (0) or an unknown id gets icon -1, which drawMainPanel skips when
            // drawing.
            int idx = scriptAPI.core.ArrayUtil.indexOf(plotStates[i1], ObjectTable.ids);
            if (idx >= 0) {
                plotIcons[i1] = ObjectTable.tags[idx];
            } else {
                plotIcons[i1] = -1;
            }
        }
        // Drives the badge drawn on the type button.
        needsSwitch = valneRen.game.Internal.cache.TaskRegistry.needsSwitch(valneRen.game.Internal.cache.OfficerText.SPECIAL_ID);
    }

    /**
     * 初始化主界面布局。
     */
    private static void initLayout() {
        // Resets the sub-view and pressed button; update() calls this once on load, and stage 6
        // calls it again after OfficerAppoint.updateLevelUp returns 1.
        stage = MODE_0;
        screenRect = GameConfig.getScreenRect();
        selectedButton = -1;

        // 主盒子
        boxRect = new short[]{
                (short) (screenRect[0] + 25),
                (short) (screenRect[1] + GameConfig.titleHeight + 10),
                (short) (screenRect[2] - 50),
                (short) (screenRect[3] - GameConfig.titleHeight - 80),
        };
        // The box sits 25 pixels in from each side, below the title bar, leaving 80 pixels at the
        // bottom for the button row at boxRect bottom + 12.
        int innerX = boxRect[0] + 10;
        int innerY = boxRect[1] + 10;
        int innerW = boxRect[2] - 20;

        // ===== 顶部信息面板：110px 高 =====
        panelRect = new short[]{(short) innerX, (short) innerY, (short) innerW, (short) 110};
        // Plot area starts 2 pixels below the 110-pixel info panel; infoRect takes the box height
        // minus 110 and 20 pixels of margins.
        int plotTop = innerY + 110 + 2;

        // ===== 植物信息列表 =====
        infoRect = new short[]{(short) innerX, (short) plotTop,
                (short) innerW, (short) (boxRect[3] - 110 - 20)};

        // ===== 等级按钮 =====
        levelRect = new short[]{(short) (innerX + 320), (short) (innerY + 15),
                (short) Painter.buttonWidth(18), (short) Painter.buttonHeight(18), (short) 18};
        // ===== 类型按钮 =====
        int c1 = Painter.buttonWidth(18);
        // The type button's bottom edge lands at 95 pixels into the info panel: a 30-pixel button
        // gives y = innerY + 65.
        int b1 = Painter.buttonHeight(18);
        typeRect = new short[]{(short) (innerX + 320), (short) (innerY + (95 - b1)),
                (short) c1, (short) b1, (short) 18};

        // ===== 底部按钮栏 =====
        int c2 = Painter.buttonWidth(40);
        int b2 = Painter.buttonHeight(40);
        // Officer, refresh, plant and close share the y just below the box; refresh sits 185
        // pixels in from the left and plant 185 pixels left of the right edge, mirroring it.
        officerRect = new short[]{(short) (boxRect[0] + 10),
                (short) (boxRect[1] + boxRect[3] + 12),
                (short) c2, (short) b2, (short) 40};
        int c3 = Painter.buttonWidth(41);
        int b3 = Painter.buttonHeight(41);
        refreshRect = new short[]{(short) (boxRect[0] + 100 + 85),
                (short) (boxRect[1] + boxRect[3] + 12),
                (short) c3, (short) b3, (short) 41};
        int c4 = Painter.buttonWidth(40);
        int b4 = Painter.buttonHeight(40);
        closeRect = new short[]{(short) (boxRect[0] + boxRect[2] - c4 - 10),
                (short) (boxRect[1] + boxRect[3] + 12),
                (short) c4, (short) b4, (short) 40};
        // 种植按钮：关闭按钮左侧
        int c5 = Painter.buttonWidth(41);
        int b5 = Painter.buttonHeight(41);
        plantRect = new short[]{(short) (boxRect[0] + boxRect[2] - c5 - 100 - 85),
                (short) (boxRect[1] + boxRect[3] + 12),
                (short) c5, (short) b5, (short) 41};

        // 0 makes refreshTimers restart its two-minute timer from the first main-stage frame.
        lastPollTime = 0;

        // ===== 刷新数据缓存 =====
        refreshFarmData();

        // ===== 计算槽位位置 =====
        int plotCount = plotStates.length;
        // The fixed entries for plots 0 and 1 assume at least two plots.
        plotRects = new short[plotCount][];
        int[] plotXs = new int[plotCount];
        int[] plotYs = new int[plotCount];
        // Plot 0 is at (0, 40) and plot 1 at (80, 0) relative to the origin.
        plotXs[0] = 0;
        plotXs[1] = 80;
        plotYs[0] = 40;
        plotYs[1] = 0;
        for (int i2 = 2; i2 < plotCount; i2++) {
            int k = i2 - 2;
            // Plots from index 2 form groups of three, each step moving 80 right and 40 up, and
            // each group starting 160 further right: k = 0, 1, 2 give (80, 80), (160, 40), (240,
            // 0); k = 3, 4, 5 give (240, 80), (320, 40), (400, 0).
            plotXs[i2] = (k / 3 * 2 + 1) * 80 + k % 3 * 80;
            plotYs[i2] = 80 - k % 3 * 40;
        }
        // 居中定位
        int originX = innerX + (innerW - 580) / 2;
        // The grid is centered on a 580-pixel width: innerW 700 gives an origin 60 pixels right of
        // innerX.
        int originY = plotTop + 25;
        for (int i2 = 0; i2 < plotCount; i2++) {
            int x = plotXs[i2] + originX;
            int y = plotYs[i2] + originY;
            // Rectangles are 100 wide while neighbors step 80, so they overlap; handleMainInput
            // tests plots in index order and the first hit wins.
            plotRects[i2] = new short[]{
                    (short) x, (short) y, (short) 100, (short) 50
            };
        }
    }

    /**
     * 处理主界面点击。
     *
     * @return 0=关闭, -1=继续
     */
    private static int handleMainInput() {
        // Only the plot grid handles touches itself; every other stage forwards to its sub-handler
        // and returns to MODE_0 when that reports completion.
        if (stage == MODE_0) {
            // Requests a page exit but keeps processing this frame.
            if (HdBridge.status() == 0) {
                Clock.exitPage();
            }
            // An open tip or dialog consumes the frame so a touch cannot reach the buttons
            // underneath.
            if (Painter.isDialogShown()) {
                Painter.pollDialog();
                return -1;
            }
            // Data refresh polling runs only while the grid is showing.
            refreshTimers();
            long now = Clock.now();
            int phase = Painter.getTouchPhase();
            // Touch phase 0 records which control is under the finger and draws the press effect;
            // phase 2 acts on that record.
            if (phase == 0) {
                // 0 means the touch started on empty space, so the matching release does nothing.
                selectedButton = 0;

                // Buttons are tested before plots, in a fixed order, and the first hit is kept.
                if (scriptAPI.core.InputState.isTouched(1, levelRect[0], levelRect[1], levelRect[2], levelRect[3])) {
                    Painter.pressEffect(levelRect[0], levelRect[1], levelRect[2], levelRect[3]);
                    selectedButton = 1;
                } else if (scriptAPI.core.InputState.isTouched(1, typeRect[0], typeRect[1], typeRect[2], typeRect[3])) {
                    Painter.pressEffect(typeRect[0], typeRect[1], typeRect[2], typeRect[3]);
                    selectedButton = 2;
                } else if (scriptAPI.core.InputState.isTouched(1, officerRect[0], officerRect[1], officerRect[2], officerRect[3])) {
                    Painter.pressEffect(officerRect[0], officerRect[1], officerRect[2], officerRect[3]);
                    selectedButton = 3;
                } else if (scriptAPI.core.InputState.isTouched(1, refreshRect[0], refreshRect[1], refreshRect[2], refreshRect[3])) {
                    Painter.pressEffect(refreshRect[0], refreshRect[1], refreshRect[2], refreshRect[3]);
                    selectedButton = 4;
                } else if (scriptAPI.core.InputState.isTouched(1, plantRect[0], plantRect[1], plantRect[2], plantRect[3])) {
                    Painter.pressEffect(plantRect[0], plantRect[1], plantRect[2], plantRect[3]);
                    selectedButton = 5;
                } else if (scriptAPI.core.InputState.isTouched(1, closeRect[0], closeRect[1], closeRect[2], closeRect[3])) {
                    Painter.pressEffect(closeRect[0], closeRect[1], closeRect[2], closeRect[3]);
                    selectedButton = 6;
                } else if (plotRects != null) {
                    int plotCount = plotRects.length;
                    for (int i1 = 0; i1 < plotCount; i1++) {
                        short[] rect = plotRects[i1];
                        short x = rect[0];
                        short y = rect[1];
                        short w = rect[2];
                        short h = rect[3];
                        if (scriptAPI.core.InputState.isTouched(1, x, y, w, h)) {
                            Painter.pressEffect(x, y, w, h);
                            // Encodes the plot as 10 + index, so plot 3 becomes 13; the loop
                            // variable is reused for this, and the break ends the loop
                            // immediately.
                            i1 += 10;
                            selectedButton = i1;
                            break;
                        }
                    }
                }
            } else if (phase == 2) {
                if (selectedButton == 1) {
                    OfficerAppoint.openLevelUp(valneRen.game.Internal.cache.OfficerText.SPECIAL_ID);
                    stage = MODE_6;
                } else if (selectedButton == 2) {
                    OfficerAppoint.openTypeList(valneRen.game.Internal.cache.OfficerText.SPECIAL_ID);
                    stage = MODE_7;
                } else if (selectedButton == 3) {
                    OfficerAppoint.openOfficer(23);
                    stage = MODE_8;
                } else if (selectedButton == 4) {
                    requestRefresh();
                    stage = MODE_4;
                } else if (selectedButton == 5) {
                    PlayerPlantHandler.open();
                    stage = MODE_3;
                } else if (selectedButton == 6) {
                    return 0;
                } else if (selectedButton >= 10) {
                    // Decodes the plot index from the 10 + N value stored on touch down.
                    int plot = selectedButton - 10;
                    long plantId = plotStates[plot];
                    // An empty plot shows the unlock tip while its unlock level is above the
                    // current level, a cooldown tip while the loosen timer runs, and otherwise
                    // opens the seed list.
                    if (plantId <= 0) {
                        if (unlockLevels[plot] > currentLevel) {
                            Painter.showTip(LocalizedText.get(2888, "re_\u6237\u90e8\u5730\u5757\u89e3\u9501",
                                    new String[][]{{"\u7b49\u7ea7", "" + unlockLevels[plot]}}), 1);
                        } else {
                            long loosenEnd = endTimes[plot];
                            if (loosenEnd > 0 && loosenEnd - now > 0) {
                                Painter.showTip(LocalizedText.get(2906, "di_\u677e\u571f\u51b7\u5374", (String[][]) null), 1);
                            } else {
                                openSeedList(plot, currentLevel);
                                stage = MODE_1;
                            }
                        }
                    } else if (plantId > 0) {
                        // A planted plot whose deadline is still ahead opens the actions panel; a
                        // deadline at or before now, including 0, sends the harvest request
                        // directly.
                        if (plotDeadlines[plot] - Clock.now() > 0) {
                            long waterCooldown = startTimes[plot];
                            short fertCount = bonusIds[plot];
                            long fertCooldown = bonusTimes[plot];
                            short removeOutput = bonusFlags[plot];
                            // Argument mapping: plotAmounts is the duration, plotDeadlines the
                            // ready time, startTimes the watering cooldown, bonusIds the fertilize
                            // count, bonusTimes its cooldown and bonusFlags the removal output.
                            openPlotActions(plot, plotStates[plot], plotGrades[plot], plotAmounts[plot], plotDeadlines[plot], waterCooldown, fertCount, fertCooldown, removeOutput);
                            stage = MODE_2;
                        } else {
                            sendPlotRequest(plot);
                            stage = MODE_5;
                        }
                    }
                }
            }
        } else if (stage == MODE_1) {
            // 播种选种：轮询结果
            int result = handlePlantSelect();
            // Data is rebound on close because a successful planting changes the MissionTable
            // arrays.
            if (result == 0) {
                refreshFarmData();
                stage = MODE_0;
            }
        } else if (stage == MODE_2) {
            // 植物动作：轮询结果
            int result = handleHealthPanel();
            // Both closing (0) and harvest success (1) rebind the data and return to the grid.
            if (result == 0) {
                refreshFarmData();
                stage = MODE_0;
            } else if (result == 1) {
                refreshFarmData();
                stage = MODE_0;
            }
        } else if (stage == MODE_3) {
            // PlayerPlantHandler owns input while stage is MODE_3, and drawMainPanel hands it the
            // whole screen.
            int result = PlayerPlantHandler.update();
            if (result == 0) {
                refreshFarmData();
                stage = MODE_0;
            }
        } else if (stage == MODE_4) {
            // The log view changes no plot data, so it returns to the grid without a rebind.
            int result = pollRefreshResult();
            if (result == 0) {
                stage = MODE_0;
            }
        } else if (stage == MODE_5) {
            // 收获：轮询结果
            int result = pollPickResult();
            // Result 0 (reply with a non-zero code) and 1 (success) both rebind; -1 keeps the
            // stage.
            if (result == 0) {
                refreshFarmData();
                stage = MODE_0;
            } else if (result == 1) {
                refreshFarmData();
                stage = MODE_0;
            }
        } else if (stage == MODE_6) {
            // Results 0 and 1 both copy the level and ready time from TaskRegistry into
            // MissionTable before returning to the grid.
            int result = OfficerAppoint.updateLevelUp();
            if (result == 0 || result == 1) {
                short level = valneRen.game.Internal.cache.TaskRegistry.getState(valneRen.game.Internal.cache.OfficerText.SPECIAL_ID);
                long readyAt = valneRen.game.Internal.cache.TaskRegistry.getReadyAt(valneRen.game.Internal.cache.OfficerText.SPECIAL_ID);
                valneRen.game.Internal.cache.MissionTable.level = level;
                // The ready time from TaskRegistry is in seconds and multiplied by 1000 to match
                // the millisecond timestamps compared with Clock.now(): 90 becomes 90000.
                valneRen.game.Internal.cache.MissionTable.baseTime = readyAt * 1000L;
                // The previous level is captured before the update so newly unlocked plots can be
                // found.
                int prevLvl = currentLevel;
                currentLevel = valneRen.game.Internal.cache.MissionTable.level;
                levelEndTime = valneRen.game.Internal.cache.MissionTable.baseTime;

                // Allocated on first use with one slot per unlock level, matching the plot count
                // that drawMainPanel iterates.
                if (flashTimes == null) {
                    flashTimes = new long[unlockLevels.length];
                }
                // 升级后让新解锁的地块闪烁
                if (prevLvl != 0 && currentLevel > prevLvl) {
                    // A previous level of 0 is skipped, so the first load does not flash; going
                    // from 3 to 5 with unlock levels {1, 4, 5, 7} flashes plots 1 and 2.
                    long flashStart = scriptAPI.core.HitTester.now();
                    for (int i1 = 0; i1 < unlockLevels.length; i1++) {
                        short unlockLevel = unlockLevels[i1];
                        if (prevLvl < unlockLevel && currentLevel >= unlockLevel) {
                            flashTimes[i1] = flashStart;
                        }
                    }
                }
                // Result 1 rebuilds the layout, which also rebinds data; flashTimes survives
                // because initLayout does not touch it.
                if (result == 0) {
                    stage = MODE_0;
                } else {
                    initLayout();
                    stage = MODE_0;
                }
            }
        } else if (stage == MODE_7) {
            // 委任弹窗
            int result = OfficerAppoint.updateAppoint();
            // After a successful appointment the displayed name is replaced with the target's name
            // from TaskRegistry, when that name is not null.
            if (result == 0) {
                refreshFarmData();
                String officerName = valneRen.game.Internal.cache.TaskRegistry.getName(valneRen.game.Internal.cache.TaskRegistry.getTarget(valneRen.game.Internal.cache.OfficerText.SPECIAL_ID));
                if (officerName != null) {
                    valneRen.game.Internal.cache.MissionTable.title = officerName;
                    currentTask = valneRen.game.Internal.cache.MissionTable.title;
                }
                stage = MODE_0;
            }
        } else if (stage == MODE_8) {
            // Stage 8 waits for OfficerAppoint.checkLoad to return 0 before returning to the grid.
            int result = OfficerAppoint.checkLoad();
            if (result == 0) {
                stage = MODE_0;
            }
        }
        // Any path other than releasing on the close button ends here with -1.
        return -1;
    }

    /**
     * 主绘制方法。
     */
    private static void drawMainPanel() {
        // In stage 3 PlayerPlantHandler draws the whole screen; every other stage draws the grid
        // first and its sub-panel on top.
        if (stage != MODE_3) {
            int lineH = GameConfig.lineHeight;
            long now = Clock.now();
            // ===== 全屏遮罩 =====
            HdBridge.drawBackground(screenRect[0], screenRect[1],
                    screenRect[2], screenRect[3], 12272);
            // Box, info panel and plot area are drawn in back-to-front order, so later frames sit
            // on top of earlier ones.
            GameConfig.drawBox(boxRect[0], boxRect[1],
                    boxRect[2], boxRect[3]);
            // ===== 顶部信息面板 =====
            Painter.drawFrame(5, panelRect[0], panelRect[1],
                    panelRect[2], panelRect[3]);
            scriptAPI.core.IconRenderer.width(12339, 0);
            scriptAPI.core.IconRenderer.height(12339, 0);
            int iconX = panelRect[0] + 20;
            // Centers the 80-pixel-high portrait in the info panel; the frame around it is 4
            // pixels larger on each axis.
            int iconY = panelRect[1] + (panelRect[3] - 80) / 2;
            Painter.drawFrame(25, iconX - 2, iconY - 2, 164, 84);
            scriptAPI.core.IconRenderer.draw(12339, iconX, iconY, 0);
            // 等级按钮：倒计时期间换用另一文字
            int levelColor = 2573;
            // A positive end time with time still left draws the countdown to the right of the
            // level button and switches its label id; remaining 90500 ms is shown as 90 seconds.
            if (levelEndTime > 0) {
                long levelRemaining = levelEndTime - now;
                if (levelRemaining > 0) {
                    int levelFontH = Painter.digitHeight(6);
                    Painter.drawCountdown(levelRemaining / 1000, 6,
                            levelRect[0] + levelRect[2] + 10,
                            levelRect[1] + (levelRect[3] - levelFontH) / 2);
                    levelColor = 2618;
                }
            }

            Painter.drawButton(levelRect[0], levelRect[1],
                    levelRect[4], levelRect[2], levelColor, selectedButton == 1);

            // 等级文字：左侧标签 + 数值框
            String levelLabel = LocalizedText.get(223, "di_\u7b49\u7ea7", (String[][]) null);
            // The label is right-aligned 5 pixels left of an 80 by 24 value box, which sits 10
            // pixels left of the button; the type row below uses the same layout.
            int levelLabelW = scriptAPI.core.TextRenderer.width(levelLabel);
            int levelValueW = 80;
            int levelValueH = 24;
            int levelValueX = levelRect[0] - 10 - levelValueW;
            int levelValueY = levelRect[1] + (levelRect[3] - levelValueH) / 2;
            // 标签（金色）
            Painter.drawText(levelLabel, levelValueX - 5 - levelLabelW,
                    levelRect[1] + (levelRect[3] - lineH) / 2, 13408512, 0, 0);
            Painter.drawFrame(7, levelValueX, levelValueY, levelValueW, levelValueH);
            String levelValStr = currentLevel + LocalizedText.get(1586, "di_\u7ea7", (String[][]) null);
            scriptAPI.core.TextRenderer.setColor(13421772);
            scriptAPI.core.TextRenderer.draw(levelValStr,
                    levelValueX + (levelValueW - scriptAPI.core.TextRenderer.width(levelValStr)) / 2,
                    levelValueY + (levelValueH - lineH) / 2, 0);

            // 类型按钮
            Painter.drawButton(typeRect[0], typeRect[1],
                    typeRect[4], typeRect[2], 12288, selectedButton == 2);
            // The badge is centered on the type button's top-right corner.
            if (needsSwitch) {
                int redW = scriptAPI.core.IconRenderer.width(10691, 0);
                int redH = scriptAPI.core.IconRenderer.height(10691, 0);
                scriptAPI.core.IconRenderer.draw(10691, typeRect[2] + typeRect[0] - redW / 2 - 1,
                        typeRect[1] - redH / 2 + 3, 0);
            }
            // 郎中文字：左侧标签 + 数值框
            String typeLabel = LocalizedText.get(2889, "di_\u90ce\u4e2d", (String[][]) null);
            int typeLabelW = scriptAPI.core.TextRenderer.width(typeLabel);
            int typeValueW = 80;
            int typeValueH = 24;
            int typeValueX = typeRect[0] - 10 - typeValueW;
            int typeValueY = typeRect[1] + (typeRect[3] - typeValueH) / 2;
            // 标签（金色）
            Painter.drawText(typeLabel, typeValueX - 5 - typeLabelW,
                    typeRect[1] + (typeRect[3] - lineH) / 2, 13408512, 0, 0);
            Painter.drawFrame(7, typeValueX, typeValueY, typeValueW, typeValueH);
            // A null or empty name falls back to the localized "not appointed" text.
            String typeValStr = currentTask;
            if (typeValStr == null || typeValStr.equals("")) {
                typeValStr = LocalizedText.get(2890, "di_\u672a\u4efb\u547d", (String[][]) null);
            }
            scriptAPI.core.TextRenderer.setColor(13421772);
            scriptAPI.core.TextRenderer.draw(typeValStr,
                    typeValueX + (typeValueW - scriptAPI.core.TextRenderer.width(typeValStr)) / 2,
                    typeValueY + (typeValueH - lineH) / 2, 0);

            // 薪俸：金色标签 + 数值框
            String salaryLabel = LocalizedText.get(2891, "di_\u516d\u90e8\u4ff8\u7984", (String[][]) null);
            int labelWidth = scriptAPI.core.TextRenderer.width(salaryLabel);
            int salaryValueW = 80;
            int salaryValueH = 24;
            // The salary box is placed at a fixed 140 pixels right of the type button, on the same
            // row.
            int salaryValueX = typeRect[0] + 140;
            int salaryValueY = typeRect[1] + (typeRect[3] - salaryValueH) / 2;
            // 标签（金色）
            Painter.drawText(salaryLabel, salaryValueX - 5 - labelWidth,
                    salaryValueY + (salaryValueH - lineH) / 2, 13408512, 0, 0);
            Painter.drawFrame(7, salaryValueX, salaryValueY, salaryValueW, salaryValueH);
            // 薪俸数值
            String salaryStr = salary + LocalizedText.get(2892, "di_\u4ff8\u7984_\u682a", (String[][]) null);
            scriptAPI.core.TextRenderer.setColor(13421772);
            scriptAPI.core.TextRenderer.draw(salaryStr,
                    salaryValueX + (salaryValueW - scriptAPI.core.TextRenderer.width(salaryStr)) / 2,
                    salaryValueY + (salaryValueH - lineH) / 2, 0);

            // ===== 地块区域 =====
            Painter.drawFrame(5, infoRect[0], infoRect[1],
                    infoRect[2], infoRect[3]);
            // Skipped until initLayout has built plot rectangles.
            if (plotRects != null && plotRects.length > 0) {
                // The harvest count line is pinned to the bottom of the plot area in a strip 6
                // pixels taller than a line.
                String str = LocalizedText.get(2893, "re_\u4eca\u65e5\u5df2\u91c7\u6458\u4ed6\u4eba",
                        new String[][]{{"\u91c7\u6458\u6b21\u6570", harvestCount + "/" + harvestLimit}});
                int strY = infoRect[1] + infoRect[3] - lineH - 3;
                Painter.drawFrame(5, infoRect[0], strY - 3, infoRect[2], lineH + 6);
                Painter.drawText(str, infoRect[0] + (infoRect[2] - scriptAPI.core.TextRenderer.width(str)) / 2,
                        strY, 13421772, 0, 0);
                // Icon drawn centered on an empty plot while its loosen cooldown runs.
                int fenglu_chanchuID = 10160;
                int chanchu_w = scriptAPI.core.IconRenderer.width(fenglu_chanchuID, 0);
                int chanchu_h = scriptAPI.core.IconRenderer.height(fenglu_chanchuID, 0);
                int plotCount = plotRects.length;
                for (int i1 = 0; i1 < plotCount; i1++) {
                    short[] rect = plotRects[i1];
                    int x = rect[0];
                    short y = rect[1];
                    short w = rect[2];
                    short h = rect[3];
                    scriptAPI.core.IconRenderer.draw(12356, x, y, 0);
                    if (selectedButton >= 10 && selectedButton - 10 == i1) {
                        scriptAPI.core.IconRenderer.draw(12356, x, y, 0);
                    }
                    // Each plot takes exactly one branch: locked by level, planted, or empty.
                    short unlockLevel = unlockLevels[i1];
                    if (unlockLevel > currentLevel) {
                        // 未解锁：显示锁 + 解锁等级
                        scriptAPI.core.IconRenderer.draw(10519, x + 37, y + 7, 0);
                        // Shifts the level badge 40 pixels into the tile; the number is centered
                        // inside a 20 by 16 frame near the tile bottom.
                        x += 40;
                        int levelY = y + h - 8;
                        Painter.drawFrame(11, x, levelY, 20, 16);
                        int levelW = Painter.numberWidth(6, unlockLevel);
                        int levelH = Painter.digitHeight(6);
                        Painter.drawNumber(6, unlockLevel, -1, (20 - levelW) / 2 + x, levelY + (16 - levelH) / 2, true);
                    } else if (plotStates[i1] > 0) {
                        // 已种植：显示植物图标
                        short icon = plotIcons[i1];
                        if (icon >= 0) {
                            // The plant icon is centered horizontally and raised by a quarter of
                            // its height above the tile top.
                            scriptAPI.core.IconRenderer.draw(icon, (w - scriptAPI.core.IconRenderer.width(icon, 0)) / 2 + x, y - scriptAPI.core.IconRenderer.height(icon, 0) / 4, 0);
                        }

                        long deadline = plotDeadlines[i1];
                        short health = plotGrades[i1];
                        // Before the deadline, the health value and the remaining time are shown;
                        // a past or zero deadline shows the count pair instead.
                        if (deadline > 0 && deadline - now > 0) {
                            // 未成熟：健康值 + 成熟倒计时
                            long remaining = plotDeadlines[i1] - now;
                            int fontId = 4;
                            // Health of 40 or less switches to number font 8 instead of 4.
                            if (health <= 40)
                                fontId = 8;
                            int fontW = Painter.numberWidth(fontId, health);
                            int fontH = Painter.digitHeight(fontId) + 4;

                            // Health sits in a 28-pixel box centered on the tile bottom, with the
                            // countdown directly below it.
                            int numX = (w - 28) / 2 + x;
                            int numY = y + h - fontH + 4;
                            Painter.drawFrame(8, numX, numY, 28, fontH);
                            Painter.drawNumber(fontId, health, -1, (28 - fontW) / 2 + numX, (fontH - Painter.digitHeight(fontId)) / 2 + numY, true);

                            long seconds = remaining / 1000;
                            Painter.drawCountdown(seconds, 6, (w - Painter.countdownWidth(seconds, 6)) / 2 + x, numY + fontH);
                        } else {
                            // 已成熟：显示计数
                            int countFont = 5;
                            short[] counts = plotCounts[i1];
                            String countText = counts[0] + "/" + counts[1];
                            int glyphW = Painter.digitWidth(countFont);
                            // Centering is estimated from character count times one digit width:
                            // "3/10" with 12-pixel digits takes 48 pixels; the actual widths
                            // returned by each draw then advance the cursor.
                            int cursorX = x + (w - (countText.length() * glyphW)) / 2;
                            int countY = y + h + 1;
                            int drawnW = Painter.drawNumber(countFont, counts[0], -1, cursorX, countY, true);
                            cursorX += drawnW;
                            glyphW = Painter.drawSymbol(11, countFont, cursorX, countY);
                            cursorX += glyphW;
                            drawnW = Painter.drawNumber(countFont, counts[1], 2, cursorX, countY, true);
                            cursorX += drawnW;
                        }
                    } else {
                        // 空地块：松土冷却时显示倒计时和图标
                        long loosenEnd = endTimes[i1];
                        // A loosen end of 0 or in the past draws nothing here.
                        if (loosenEnd > 0) {
                            long remaining = loosenEnd - now;
                            if (remaining > 0) {
                                // Millisecond remainder is dropped, so 1999 ms shows as 1 second.
                                long seconds = remaining / 1000;// 将毫秒转换为秒
                                Painter.drawCountdown(seconds, 8, (w - Painter.countdownWidth(seconds, 8)) / 2 + x, y + h + 1);
                                scriptAPI.core.IconRenderer.draw(fenglu_chanchuID, (w - chanchu_w) / 2 + x, (h - chanchu_h) / 2 + y, 0);
                            }
                        }
                        // Flashing is only reached for plots that are unlocked and empty, as it
                        // sits in the empty-plot branch.
                        if (flashTimes != null) {
                            long flashStart = flashTimes[i1];
                            if (flashStart > 0) {
                                // Flash timing uses HitTester.now(), the same clock that stamped
                                // flashTimes.
                                long elapsed = scriptAPI.core.HitTester.now() - flashStart;
                                // 闪烁 2 秒后停止
                                if (elapsed > 2000L) {
                                    // After 2000 ms the slot is cleared so the blink stops.
                                    flashTimes[i1] = 0;
                                } else if (elapsed % 400L > 200L) {
                                    scriptAPI.core.IconRenderer.draw(12356, x, y, 0);
                                    scriptAPI.core.IconRenderer.draw(10519, x + 37, y + 7, 0);
                                }
                            }
                        }
                    }
                }

            }

            // ===== 底部按钮 =====
            Painter.drawButton(officerRect[0], officerRect[1],
                    officerRect[4], officerRect[2],
                    3671, selectedButton == 3);
            // Each bottom button is highlighted when selectedButton holds its code from the
            // touch-down.
            Painter.drawButton(refreshRect[0], refreshRect[1],
                    refreshRect[4], refreshRect[2],
                    12295, selectedButton == 4);
            Painter.drawButton(plantRect[0], plantRect[1],
                    plantRect[4], plantRect[2],
                    12296, selectedButton == 5);
            Painter.drawButton(closeRect[0], closeRect[1],
                    closeRect[4], closeRect[2],
                    2547, selectedButton == 6);
        }

        // Sub-panels are drawn after the grid so they overlay it.
        if (stage == MODE_1) {
            drawPlantPanel();
        } else if (stage == MODE_2) {
            drawHealthPanel();
        } else if (stage == MODE_3) {
            PlayerPlantHandler.draw();
        } else if (stage == MODE_4) {
            drawRefreshPanel();
        } else if (stage == MODE_5) {
            drawPickWait();
        } else if (stage == MODE_6) {
            OfficerAppoint.draw();
        } else if (stage == MODE_7) {
            OfficerAppoint.drawAppoint();
        } else if (stage == MODE_8) {
            OfficerAppoint.close();
        }
    }

    /**
     * 轮询收获结果。
     *
     * @return 0=继续, 1=成功, -1=关闭
     */
    private static int pollPickResult() {
        // Starts at 0 and changes only once pollDialog returns a non-zero value.
        int result = 0;
        if (Painter.pollDialog() != 0) {
            if (valneRen.game.Internal.protocol.HubuRequest.pickReplyTime > 0L) {
                // The reply message is shown whatever the code; code 0 gives 1, any other code
                // leaves 0, and no reply gives -1.
                Painter.showTip(valneRen.game.Internal.protocol.HubuRequest.pickMessage, 1);
                if (valneRen.game.Internal.protocol.HubuRequest.pickCode == 0) {
                    result = 1;
                }
            } else {
                result = -1;
            }
        }
        return result;
    }

    /**
     * drawPickWait
     */
    private static void drawPickWait() {
        Painter.drawDialog();
    }

    /**
     * 处理植物选择点击。
     *
     * @return 0=关闭面板, -1=继续
     */
    private static int handlePlantSelect() {
        // Phase 0 is browsing; phases 1 and 2 await the buy or plant confirm, and phase 3 awaits
        // the server reply.
        if (plantPhase == 0) {
            // keyState 0 closes the seed list at once, before any touch is processed.
            if (GameConfig.keyState() == 0) {
                return 0;
            }
            // An open tip consumes input; pollDialog lets it advance.
            if (Painter.isDialogShown()) {
                Painter.pollDialog();
                return -1;
            }
            int phase = Painter.getTouchPhase();
            if (phase == 0) {
                // The back button is tested first, but a list hit below overrides pressedIndex.
                if (scriptAPI.core.InputState.isTouched(1, confirmRect[0], confirmRect[1], confirmRect[2], confirmRect[3])) {
                    Painter.pressEffect(confirmRect[0], confirmRect[1], confirmRect[2], confirmRect[3]);
                    pressedIndex = 1;
                } else {
                    pressedIndex = -1;
                }
                if (valneRen.game.comUI.ItemList.count(plantListName) > 0) {
                    // handleTouch returns -100 - N for a hit on row N; this becomes 10 + N, so
                    // -103 maps to 13, row 3.
                    int hit = valneRen.game.comUI.ItemList.handleTouch(plantListName, 2);
                    if (hit <= -100) {
                        pressedIndex = -hit - 100 + 10;
                    }
                }
            } else if (phase == 2) {
                // On release, 1 closes the list and values above 1 select row pressedIndex - 10.
                if (pressedIndex == 1) {
                    return 0;
                } else if (pressedIndex > 1) {
                    int selectIndex = pressedIndex - 10;
                    // A level above the player's shows the unlock tip and nothing is sent.
                    if (plantLevels[selectIndex] > playerLevel) {
                        Painter.showTip(LocalizedText.get(2888, "re_\u6237\u90e8\u5730\u5757\u89e3\u9501",
                                new String[][]{{"\u7b49\u7ea7", "" + (int) plantLevels[selectIndex]}}), 1);
                    } else if (plantStock[selectIndex] > 0) {
                        // Owned seeds get a plain plant confirm (plantPhase 2, sent with flag 0);
                        // unowned seeds that can be bought get the salary confirm (plantPhase 1,
                        // flag 1).
                        Painter.showConfirm(LocalizedText.get(2894, "re_\u79cd\u690d\u79cd\u5b50\u63d0\u793a",
                                new String[][]{{"\u690d\u7269", "" + plantNames[selectIndex]}}), 0);
                        Painter.setBlocking(false);
                        plantPhase = 2;
                        pendingPlantId = plantIds[selectIndex];
                    } else {
                        // A non-zero flag with no stock has no purchase path, so only the shortage
                        // tip is shown.
                        if (plantFlags[selectIndex] == 0) {
                            Painter.showConfirm(LocalizedText.get(2895, "re_\u4ff8\u7984\u8d2d\u4e70\u53ca\u79cd\u690d\u79cd\u5b50\u63d0\u793a",
                                    new String[][]{{"\u4ff8\u7984", "" + plantCosts[selectIndex]}, {"\u690d\u7269", "" + plantNames[selectIndex]}}), 0);
                            Painter.setBlocking(false);
                            plantPhase = 1;
                            pendingPlantId = plantIds[selectIndex];
                        } else {
                            Painter.showTip(LocalizedText.get(2896, "di_\u79cd\u5b50\u4e0d\u8db3\u63d0\u793a", (String[][]) null), 1);
                        }
                    }
                }
                // Cleared after each release so the next touch starts fresh.
                pressedIndex = -1;
            }
        } else if (plantPhase == 1) {
            // pollDialog 0 confirms and sends, 1 cancels back to browsing; any other value keeps
            // waiting on this phase.
            int result = Painter.pollDialog();
            if (result == 0) {
                Painter.showWaiting(LocalizedText.get(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][]) null));
                Painter.setCancelable(false);
                Painter.setBlocking(false);
                // The second argument tells the request to buy the seed first (1), as opposed to
                // planting from the bag (0) in phase 2.
                valneRen.game.Internal.protocol.HubuRequest.sendPlantRequest(pendingPlantId, 1, plotIndex);
                plantPhase = 3;
            } else if (result == 1) {
                plantPhase = 0;
            }
        } else if (plantPhase == 2) {
            int result = Painter.pollDialog();
            if (result == 0) {
                Painter.showWaiting(LocalizedText.get(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][]) null));
                Painter.setCancelable(false);
                Painter.setBlocking(false);
                valneRen.game.Internal.protocol.HubuRequest.sendPlantRequest(pendingPlantId, 0, plotIndex);
                plantPhase = 3;
            } else if (result == 1) {
                plantPhase = 0;
            }
        } else if (plantPhase == 3) {
            // A pollDialog result of 0 drops back to browsing without reading a reply; otherwise
            // the phase waits for plantReplyTime.
            if (Painter.pollDialog() == 0) {
                plantPhase = 0;
            } else {
                if (valneRen.game.Internal.protocol.HubuRequest.plantReplyTime > 0) {
                    // Success shows the message and returns 0 so handleMainInput rebinds data and
                    // returns to the grid; failure shows the message and reopens browsing.
                    if (valneRen.game.Internal.protocol.HubuRequest.plantCode == 0) {
                        Painter.showTip(valneRen.game.Internal.protocol.HubuRequest.plantMessage, 1);
                        return 0;
                    }
                    Painter.showTip(valneRen.game.Internal.protocol.HubuRequest.plantMessage, 1);
                    plantPhase = 0;
                }
            }
        }
        return -1;
    }

    /**
     * 绘制选种子面板。
     */
    private static void drawPlantPanel() {
        Clock.now();

        short rect[] = panelBounds;
        short rect1[] = contentRect;
        // Draws the panel; the seed list and header come after so they sit on it.
        GameConfig.drawPanel((short) 12279);

        int n = GameConfig.lineHeight;
        String hint = LocalizedText.get(2897, "di_\u9009\u62e9\u79cd\u690d\u690d\u7269\u63d0\u793a", (String[][]) null);
        int headerW = rect[2];
        // Header height is the gap between the panel's content top and the list top, which
        // openSeedList sets to 36 pixels.
        int headerH = rect1[1] - rect[4];
        Painter.drawFrame(5, rect[0], rect[4],
                headerW, headerH);
        Painter.drawText(hint, rect[0] + 20, (headerH - n) / 2 + rect[4], 15790320, 0, 0);

        String salaryText = LocalizedText.get(2891, "di_\u516d\u90e8\u4ff8\u7984", (String[][]) null);
        String salaryUnit = LocalizedText.get(2892, "di_\u4ff8\u7984_\u682a", (String[][]) null);
        String priceLabel = LocalizedText.get(2991, "di_\u552e\u51fa\u5355\u4ef7", (String[][]) null);
        String yieldLabel = LocalizedText.get(2899, "di_\u690d\u7269\u4ea7\u91cf", (String[][]) null);
        String seedLabel = LocalizedText.get(2900, "di_\u79cd\u5b50", (String[][]) null);
        String taskLabel = LocalizedText.get(2901, "di_\u4efb\u52a1\u4ea7\u51fa", (String[][]) null);
        String ownedLabel = LocalizedText.get(2902, "di_\u5df2\u6709", (String[][]) null);
        String unlockSuffix = LocalizedText.get(2903, "di_\u7ea7\u89e3\u9501", (String[][]) null);

        // These widths are reused as the value offset on the second row too, so seed cost aligns
        // under price and owned count under yield.
        int priceLabelW = scriptAPI.core.TextRenderer.width(priceLabel);// 单价宽
        int yieldLabelW = scriptAPI.core.TextRenderer.width(yieldLabel);// 产量宽
        // Drawing uses the smaller of the list row count and the plant count, so mismatched
        // lengths do not overrun the arrays.
        int count = valneRen.game.comUI.ItemList.count(plantListName);
        if (plantIds != null && count > 0) {
            short listRect[] = valneRen.game.comUI.ItemList.getRect(plantListName);
            short listX = listRect[0];
            short listY = listRect[1];
            int listW = listRect[2];
            short listH = listRect[3];
            // Index 4 of the list rectangle is the scroll offset and index 5 the total content
            // height.
            short scroll = listRect[4];
            int[] oldClip = scriptAPI.core.TextRenderer.getClip();
            // drawScrollBar reports whether a scrollbar is needed; without one the clip widens by
            // 20 pixels.
            boolean needScroll = valneRen.game.comUI.ItemList.drawScrollBar(plantListName, listX + listW, listY, listH);
            int clipExtra = needScroll ? 0 : 20;
            int clipW = clipExtra + listW;
            int rowW = listW - 2;
            scriptAPI.core.TextRenderer.setClip(listX, listY, clipW, listH);
            // Row height is derived from the total height: 5 rows of 60 give 300 / 5 - 2 = 58.
            int rowH = listRect[5] / valneRen.game.comUI.ItemList.count(plantListName) - 2;

            int plantCount = plantIds.length;
            for (int i1 = 0; i1 < count && i1 < plantCount; i1++) {
                // Offsets are relative to the list top; only rows overlapping the visible height
                // are drawn.
                int rowY = valneRen.game.comUI.ItemList.itemOffset(plantListName, i1) - scroll;
                if (rowY < listH && rowY + rowH > 0) {
                    rowY = rowY + listY;
                    Painter.drawFrame(5, listX, rowY, rowW, rowH);
                    if (pressedIndex == i1 + 10) {
                        Painter.drawFrame(5, listX, rowY, rowW, rowH);
                    }

                    short iconID = plantIconIds[i1];
                    int iconW = scriptAPI.core.IconRenderer.width(iconID, 0);
                    int iconH = scriptAPI.core.IconRenderer.height(iconID, 0);
                    int iconX = listX + 4;
                    // The icon sits in a 56-pixel slot centered on the row and is centered again
                    // inside that slot.
                    int iconY = rowY + (rowH - 56) / 2;
                    Painter.drawFrame(31, iconX, iconY, 56, 56);
                    scriptAPI.core.IconRenderer.draw(iconID, (56 - iconW) / 2 + iconX, (56 - iconH) / 2 + iconY, 0);

                    String name = plantNames[i1];
                    int price = plantPrices[i1];
                    int yield = plantOutputs[i1];
                    int costMoney = plantCosts[i1];
                    short stock = plantStock[i1];
                    byte flag = plantFlags[i1];

                    int textX = 56 + iconX + 3;
                    // Two text lines are centered against the icon's own height, not the 56-pixel
                    // slot.
                    int textY = (iconH - n * 2 - 3) / 2 + iconY;

                    scriptAPI.core.TextRenderer.setColor(0xFFFFFF);
                    scriptAPI.core.TextRenderer.draw(name, textX, textY, 0);

                    // Price and yield columns are fixed 84 and 235 pixels right of the text start.
                    int priceX = textX + 84;
                    scriptAPI.core.TextRenderer.setColor(0xCC9900);
                    scriptAPI.core.TextRenderer.draw(priceLabel, priceX, textY, 0);

                    scriptAPI.core.TextRenderer.setColor(0xFFFFFF);
                    scriptAPI.core.TextRenderer.draw(salaryText + price + salaryUnit, priceX + priceLabelW + 3, textY, 0);

                    int yieldX = textX + 235;
                    scriptAPI.core.TextRenderer.setColor(0xCC9900);
                    scriptAPI.core.TextRenderer.draw(yieldLabel, yieldX, textY, 0);

                    scriptAPI.core.TextRenderer.setColor(0xFFFFFF);
                    scriptAPI.core.TextRenderer.draw(yield + "", yieldX + yieldLabelW + 3, textY, 0);

                    int seedX = textX + 84;
                    int row2 = textY + n + 3;
                    scriptAPI.core.TextRenderer.setColor(0xCC9900);
                    scriptAPI.core.TextRenderer.draw(seedLabel, seedX, row2, 0);
                    // Flag 0 shows the seed's salary cost; any other flag shows the task label in
                    // yellow.
                    if (flag == 0) {
                        scriptAPI.core.TextRenderer.setColor(0xFFFFFF);
                        scriptAPI.core.TextRenderer.draw(salaryText + costMoney + salaryUnit, seedX + priceLabelW + 3, row2, 0);
                    } else {
                        scriptAPI.core.TextRenderer.setColor(0xFFFF00);
                        scriptAPI.core.TextRenderer.draw(taskLabel, seedX + priceLabelW + 3, row2, 0);
                    }

                    int ownedX = textX + 235;
                    int row2b = textY + n + 3;
                    scriptAPI.core.TextRenderer.setColor(0xCC9900);
                    scriptAPI.core.TextRenderer.draw(ownedLabel, ownedX, row2b, 0);
                    // Owned count turns green when the player has at least one seed.
                    scriptAPI.core.TextRenderer.setColor(stock > 0 ? 0x00FF00 : 0xFFFFFF);
                    scriptAPI.core.TextRenderer.draw("" + stock, ownedX + yieldLabelW + 3, row2b, 0);

                    short level = plantLevels[i1];
                    // A locked seed gets a red "level + unlock" tag over the start of its second
                    // row.
                    if (level > playerLevel) {
                        int levelY = textY + n + 3;
                        String levelStr = level + unlockSuffix;
                        Painter.drawFrame(22, textX, levelY, scriptAPI.core.TextRenderer.width(levelStr) + 8, n + 4);
                        scriptAPI.core.TextRenderer.setColor(0xFF0000);
                        textX += 4;
                        scriptAPI.core.TextRenderer.draw(levelStr, textX, levelY + 2, 0);
                    }
                }
            }
            // Restores the clip saved before the list so later drawing is not cut off.
            scriptAPI.core.TextRenderer.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
        }

        Painter.drawButton(confirmRect[0], confirmRect[1],
                confirmRect[4], confirmRect[2],
                2547, pressedIndex == 1);


        // Confirm and waiting dialogs for phases 1 to 3 are drawn over the list.
        if (plantPhase == 1) {
            Painter.drawDialog();
        } else if (plantPhase == 2) {
            Painter.drawDialog();
        } else if (plantPhase == 3) {
            Painter.drawDialog();
        }
    }

    /**
     * 处理地块操作子面板点击。
     *
     * @return 0=关闭, -1=继续, 1=收获完成
     */
    private static int handleHealthPanel() {
        // Phase 0 is the action buttons; 1 item list, 2 harvest wait, 3 fertilize, 4 removal.
        if (healthPhase == 0) {
            // keyState 0 closes the panel at once.
            if (GameConfig.keyState() == 0) {
                return 0;
            }
            if (Painter.isDialogShown()) {
                Painter.pollDialog();
                return -1;
            }
            // Same two-phase touch scheme as the grid: 0 records the press, 2 acts on it.
            int v = Painter.getTouchPhase();
            if (v == 0) {
                healthAction = -1;

                // Back is tested first, then either the three growing actions or harvest, matching
                // the buttons drawHealthPanel shows.
                if (scriptAPI.core.InputState.isTouched(1, backRect[0], backRect[1], backRect[2], backRect[3])) {
                    Painter.pressEffect(backRect[0], backRect[1], backRect[2], backRect[3]);
                    healthAction = 4;
                } else if (waterReadyTime - Clock.now() > 0) {
                    if (scriptAPI.core.InputState.isTouched(1, waterRect[0], waterRect[1], waterRect[2], waterRect[3])) {
                        Painter.pressEffect(waterRect[0], waterRect[1], waterRect[2], waterRect[3]);
                        healthAction = 1;
                    } else if (scriptAPI.core.InputState.isTouched(1, fertilizeRect[0], fertilizeRect[1], fertilizeRect[2], fertilizeRect[3])) {
                        Painter.pressEffect(fertilizeRect[0], fertilizeRect[1], fertilizeRect[2], fertilizeRect[3]);
                        healthAction = 3;
                    } else if (scriptAPI.core.InputState.isTouched(1, removeRect[0], removeRect[1], removeRect[2], removeRect[3])) {
                        Painter.pressEffect(removeRect[0], removeRect[1], removeRect[2], removeRect[3]);
                        healthAction = 2;
                    }
                } else if (scriptAPI.core.InputState.isTouched(1, harvestRect[0], harvestRect[1], harvestRect[2], harvestRect[3])) {
                    Painter.pressEffect(harvestRect[0], harvestRect[1], harvestRect[2], harvestRect[3]);
                    healthAction = 5;
                }
            } else if (v == 2) {
                long now = Clock.now();
                if (healthAction == 1) {
                    // Watering is refused at health 100 or more and during its cooldown; otherwise
                    // the item list opens for this plot.
                    if (healthValue >= 100) {
                        Painter.showTip(LocalizedText.get(2904, "di_\u5065\u5eb7\u503c\u5df2\u8fbe\u4e0a\u9650", (String[][]) null), 1);
                    } else if (waterCooldownEnd - now > 0) {
                        Painter.showTip(LocalizedText.get(2905, "di_\u6d47\u6c34\u51b7\u5374", (String[][]) null), 1);
                    } else {
                        openItemList(healthPlot, valneRen.game.Internal.cache.MissionTable.slotIds,
                                valneRen.game.Internal.cache.MissionTable.slotValues);
                        healthPhase = 1;
                    }
                } else if (healthAction == 2) {
                    // Removal always asks for confirmation first, showing the output count.
                    showRemoveConfirm(healthPlot, removeCount);
                    healthPhase = 4;
                } else if (healthAction == 3) {
                    // Fertilizing is refused once the count reaches MissionTable.kind, or while
                    // its cooldown runs.
                    if (fertilizeCount >= valneRen.game.Internal.cache.MissionTable.kind) {
                        Painter.showTip(LocalizedText.get(3034, "di_\u5df2\u8fbe\u65bd\u80a5\u6b21\u6570\u4e0a\u9650\u63d0\u793a", (String[][]) null), 1);
                    } else if (fertCooldownEnd > 0 && fertCooldownEnd - now > 0) {
                        Painter.showTip(LocalizedText.get(2907, "di_\u65bd\u80a5\u51b7\u5374", (String[][]) null), 1);
                    } else {
                        showFertilizeConfirm(healthPlot, fertilizeCount);
                        healthPhase = 3;
                    }
                } else {
                    if (healthAction == 4) {
                        return 0;
                    }
                    if (healthAction == 5) {
                        // Harvest reuses the grid's request; phase 2 waits on pollPickResult.
                        sendPlotRequest(healthPlot);
                        healthPhase = 2;
                    }
                }
                // Cleared so the highlight disappears after release.
                healthAction = -1;
            }
        } else if (healthPhase == 1) {
            // handleItemUse returns 0 both on back and after a successful use.
            int v = handleItemUse();
            if (v == 0) {
                // Re-reads this plot's values from MissionTable, guarded by bounds, so the panel
                // shows post-action health, times and counts.
                if (valneRen.game.Internal.cache.MissionTable.states != null && healthPlot < valneRen.game.Internal.cache.MissionTable.states.length) {
                    healthId = valneRen.game.Internal.cache.MissionTable.states[healthPlot];
                    healthValue = valneRen.game.Internal.cache.MissionTable.grades[healthPlot];
                    waterReadyTime = valneRen.game.Internal.cache.MissionTable.deadlines[healthPlot];
                    waterCooldownEnd = valneRen.game.Internal.cache.MissionTable.startTimes[healthPlot];
                    fertilizeCount = valneRen.game.Internal.cache.MissionTable.bonusIds[healthPlot];
                    fertCooldownEnd = valneRen.game.Internal.cache.MissionTable.bonusTimes[healthPlot];
                }
                healthPhase = 0;
            }
        } else if (healthPhase == 2) {
            // pollPickResult 0 closes the panel, 1 reports harvest success, and -1 keeps waiting.
            int v = pollPickResult();
            if (v == 0) {
                return 0;
            }
            if (v == 1) {
                return 1;
            }
        } else if (healthPhase == 3) {
            // After fertilizing, the snapshot is refreshed the same way as after an item use.
            int v = pollFertilizeResult();
            if (v == 0) {
                if (valneRen.game.Internal.cache.MissionTable.states != null && healthPlot < valneRen.game.Internal.cache.MissionTable.states.length) {
                    healthId = valneRen.game.Internal.cache.MissionTable.states[healthPlot];
                    healthValue = valneRen.game.Internal.cache.MissionTable.grades[healthPlot];
                    waterReadyTime = valneRen.game.Internal.cache.MissionTable.deadlines[healthPlot];
                    waterCooldownEnd = valneRen.game.Internal.cache.MissionTable.startTimes[healthPlot];
                    fertilizeCount = valneRen.game.Internal.cache.MissionTable.bonusIds[healthPlot];
                    fertCooldownEnd = valneRen.game.Internal.cache.MissionTable.bonusTimes[healthPlot];
                }
                healthPhase = 0;
            }
        } else if (healthPhase == 4) {
            // 0 returns to the action buttons unchanged; 1 means the server replied and the
            // snapshot is reloaded.
            int r = pollRemoveResult();
            if (r == 0) {
                healthPhase = 0;
            } else if (r == 1) {
                if (valneRen.game.Internal.cache.MissionTable.states != null && healthPlot < valneRen.game.Internal.cache.MissionTable.states.length) {
                    healthId = valneRen.game.Internal.cache.MissionTable.states[healthPlot];
                    healthValue = valneRen.game.Internal.cache.MissionTable.grades[healthPlot];
                    waterReadyTime = valneRen.game.Internal.cache.MissionTable.deadlines[healthPlot];
                    waterCooldownEnd = valneRen.game.Internal.cache.MissionTable.startTimes[healthPlot];
                    fertilizeCount = valneRen.game.Internal.cache.MissionTable.bonusIds[healthPlot];
                    fertCooldownEnd = valneRen.game.Internal.cache.MissionTable.bonusTimes[healthPlot];
                }
                // 植物已铲除则关闭面板
                if (healthId <= 0L) {
                    // A reloaded plant id of 0 or less means the plot is now empty, so the panel
                    // closes and the grid rebinds data.
                    return 0;
                }
                healthPhase = 0;
            }
        }
        return -1;
    }

    /**
     * 绘制地块操作子面板。
     */
    private static void drawHealthPanel() {
        // Reads the snapshot taken by openPlotActions and updated by handleHealthPanel; nothing
        // here changes state.
        long curTime = Clock.now();
        int lh = GameConfig.lineHeight;
        short[] rect = healthBounds;
        short[] r = healthHeaderRect;
        // Draws the panel; the header, bars and buttons follow on top.
        GameConfig.drawPanel((short) 12280);

        short headerX = healthHeaderRect[0];
        short headerY = healthHeaderRect[1];
        short headerW = healthHeaderRect[2];
        short headerH = healthHeaderRect[3];
        Painter.drawFrame(5, headerX, headerY,
                headerW, headerH);

        // An icon of -1 is passed as is to the icon renderer when the plant was not found.
        int icon = healthIcon;// 植物图标
        int iconW = scriptAPI.core.IconRenderer.width(icon, 0);
        int iconH = scriptAPI.core.IconRenderer.height(icon, 0);

        int iconX = headerX + 10;
        // The icon is vertically centered in the header band and framed with 4 pixels of padding.
        int iconY = headerY + (headerH - iconH) / 2;

        Painter.drawFrame(31, iconX - 4, iconY - 4, iconW + 8, iconH + 8);
        scriptAPI.core.IconRenderer.draw(icon, iconX, iconY, 0);

        String salaryText = LocalizedText.get(2891, "di_\u516d\u90e8\u4ff8\u7984", (String[][]) null);
        String salaryUnit = LocalizedText.get(2892, "di_\u4ff8\u7984_\u682a", (String[][]) null);
        String priceLabel = LocalizedText.get(2898, "di_\u5355\u4ef7", (String[][]) null);
        String yieldLabel = LocalizedText.get(2899, "di_\u690d\u7269\u4ea7\u91cf", (String[][]) null);
        String harvestLabel = LocalizedText.get(2908, "di_\u6536\u83b7\u671f", (String[][]) null);
        String healthLabel = LocalizedText.get(2909, "di_\u5065\u5eb7\u503c", (String[][]) null);

        String name = healthName;
        int rate = healthRate;
        int output = healthYield;
        // Text starts 10 pixels right of the icon, with name and price lines centered on the icon
        // height.
        int textX = iconW + iconX + 10;
        int textY = (iconH - lh * 2 - 3) / 2 + iconY;

        scriptAPI.core.TextRenderer.setColor(0xffffff);// 名字
        scriptAPI.core.TextRenderer.draw(name, textX, textY, 0);
        int row2 = textY + lh + 3;// 行2：单价
        scriptAPI.core.TextRenderer.setColor(0xcc9900);
        scriptAPI.core.TextRenderer.draw(priceLabel, textX, row2, 0);
        scriptAPI.core.TextRenderer.setColor(0xffffff);
        // Price value is placed 3 pixels after its label.
        scriptAPI.core.TextRenderer.draw(salaryText + rate + salaryUnit, scriptAPI.core.TextRenderer.width(priceLabel) + textX + 3, row2, 0);

        // Yield column is fixed 160 pixels right of the text start.
        int yieldX = textX + 160;// 行2：植物产量
        int yieldY = textY + lh + 3;
        scriptAPI.core.TextRenderer.setColor(0xcc9900);
        scriptAPI.core.TextRenderer.draw(yieldLabel, yieldX, yieldY, 0);
        scriptAPI.core.TextRenderer.setColor(0xffffff);
        scriptAPI.core.TextRenderer.draw("" + output, yieldX + scriptAPI.core.TextRenderer.width(yieldLabel) + 3, yieldY, 0);

        // Totals and remaining time are whole seconds; the millisecond remainder is dropped.
        long totalSecs = waterDuration / 1000;
        long leftSecs = (waterReadyTime - curTime) / 1000L;
        int progress;
        // Progress is the elapsed share of the duration: 3600 s total with 900 s left gives (2700
        // * 100) / 3600 = 75.
        if (leftSecs > 0) {
            progress = (int) ((totalSecs - leftSecs) * 100L / totalSecs);
        } else {
            // At or past the ready time the bar is full and the clock reads zero.
            progress = 100;
            leftSecs = 0;
        }

        // 收获期进度条
        int labelWidth = scriptAPI.core.TextRenderer.width(harvestLabel);
        // Label plus 180-pixel bar are centered as one block in the header width, 100 pixels below
        // the header top.
        int labelX = (headerW - 180 - (labelWidth + 2)) / 2 + headerX;
        int labelY = headerY + 100;
        Painter.drawText(harvestLabel, labelX, labelY - lh / 2, 0xcc9900, 0, 0);
        int progressX = labelX + (labelWidth + 2);
        Painter.drawProgress(progressX, labelY, 180, progress, 3);

        int digitW = Painter.digitWidth(6);
        int digitH = Painter.digitHeight(6);
        // Splits seconds into clock parts: 3725 gives 1 hour, 2 minutes, 5 seconds.
        int hours = (int) (leftSecs / 3600L);
        int minutes = (int) (leftSecs % 3600L) / 60;
        int seconds = (int) (leftSecs % 3600L) % 60;
        // Hours use at least two digits; the 6 added below covers ":mm:ss", so 8 digit widths
        // center "hh:mm:ss", and 100 hours needs 9.
        int hourDigits = ("" + leftSecs / 3600L).length();
        int digits;
        if (hourDigits < 2) {
            digits = 2;
        } else {
            digits = hourDigits;
        }
        digits += 6;

        // The time is centered over the bar, 2 pixels above it.
        int timeX = progressX + (180 - digits * digitW) / 2;
        int timeY = labelY - digitH - 2;
        // Each draw returns the width it used, so each piece starts where the previous ended;
        // separators are raised 1 pixel.
        int X0 = Painter.drawNumber(6, hours, hourDigits < 2 ? 2 : -1, timeX, timeY, true) + timeX;
        int X1 = X0 + Painter.drawSymbol(16, 6, X0, timeY - 1);
        int X2 = Painter.drawNumber(6, minutes, 2, X1, timeY, true) + X1;
        int X3 = X2 + Painter.drawSymbol(16, 6, X2, timeY - 1);
        int X4 = Painter.drawNumber(6, seconds, 2, X3, timeY, true) + X3;

        // 健康值进度条
        int healthLabelW = scriptAPI.core.TextRenderer.width(healthLabel);
        // Health bar uses the same centered layout 50 pixels below the harvest bar.
        int healthLabelX = headerX + (headerW - 180 - (healthLabelW + 2)) / 2;
        int healthBarY = headerY + 150;
        Painter.drawText(healthLabel, healthLabelX, healthBarY - lh / 2, 0xcc9900, 0, 0);
        int healthBarX = healthLabelX + (healthLabelW + 2);
        // The bar percent equals the health value itself, matching the fixed 100 printed after the
        // slash.
        Painter.drawProgress(healthBarX, healthBarY, 180, healthValue * 100 / 100, 1);

        int health_Y = Painter.digitHeight(5);
        // Centers "value/100" over the bar from the two number widths and one symbol width.
        int health_X2 = (180 - (Painter.numberWidth(5, healthValue) + Painter.digitWidth(5) + Painter.numberWidth(5, 100))) / 2 + healthBarX;
        int health_Y2 = healthBarY - health_Y - 2;
        int health_A1 = Painter.drawNumber(5, healthValue, -1, health_X2, health_Y2, true) + health_X2;
        int health_A2 = health_A1 + Painter.drawSymbol(11, 5, health_A1, health_Y2);
        int health_A3 = Painter.drawNumber(5, 100, -1, health_A2, health_Y2, true) + health_A2;

        // Whole seconds left decide the button set: water, fertilize and remove while growing,
        // harvest otherwise.
        if (leftSecs > 0) {
            int coolDigitH = Painter.digitHeight(6);

            short waterX = waterRect[0];
            short waterY = waterRect[1];
            short waterW = waterRect[2];
            Painter.drawButton(waterX, waterY, waterRect[4],
                    waterW, 12297, healthAction == 1);
            // Watering cooldown is shown above its button only while time remains.
            long waterLeft = (waterCooldownEnd - curTime) / 1000L;
            if (waterLeft > 0) {
                int waterCoolW = Painter.countdownWidth(waterLeft, 6);
                int waterCoolY = waterY - coolDigitH - 3;
                // The countdown gets its own framed strip 3 pixels above the button.
                Painter.drawFrame(2, waterX, waterCoolY - 2, waterW, coolDigitH + 4);
                Painter.drawCountdown(waterLeft, 6, waterX + (waterW - waterCoolW) / 2, waterCoolY);
            }
            short fertX = fertilizeRect[0];
            short fertY = fertilizeRect[1];
            short fertW = fertilizeRect[2];
            Painter.drawButton(fertX, fertY, fertilizeRect[4],
                    fertW, 12299, healthAction == 3);

            // Fertilize count shows "used/limit" with the limit from MissionTable.kind, centered
            // above the button.
            int slashW = Painter.digitWidth(4);
            int countH = Painter.digitHeight(4);
            int fertUsed = fertilizeCount;
            int fertLimit = valneRen.game.Internal.cache.MissionTable.kind;
            int countX = fertX + (fertW - (slashW + Painter.numberWidth(4, fertUsed) + Painter.numberWidth(4, fertLimit))) / 2;
            int countY = fertY - countH - 3;

            Painter.drawFrame(2, fertX, countY - 2, fertW, countH + 4);
            int slashX = Painter.drawNumber(4, fertUsed, -1, countX, countY, true) + countX;
            Painter.drawNumber(4, fertLimit, -1, slashX + Painter.drawSymbol(11, 4, slashX, countY), countY, true);

            // Fertilize cooldown, when active, stacks above the count strip.
            long fertLeft = (fertCooldownEnd - curTime) / 1000L;
            if (fertLeft > 0) {
                int fertCoolW = Painter.countdownWidth(fertLeft, 6);// 施肥冷却宽
                int coolY = countY - coolDigitH - 5;
                Painter.drawFrame(2, fertX, coolY - 2, fertW, coolDigitH + 4);
                Painter.drawCountdown(fertLeft, 6, fertX + (fertW - fertCoolW) / 2, coolY);
            }
            short removeX = removeRect[0];
            short removeY = removeRect[1];
            short removeW = removeRect[2];
            Painter.drawButton(removeX, removeY, removeRect[4],
                    removeW, 12476, healthAction == 2);
        } else {
            // Harvest shares the water button's rectangle.
            Painter.drawButton(harvestRect[0], harvestRect[1], harvestRect[4], harvestRect[2], 12296, healthAction == 5);
        }

        Painter.drawButton(backRect[0], backRect[1],
                backRect[4], backRect[2],
                2547, healthAction == 4);

        // Sub-phase overlays are drawn after the buttons so they cover them.
        if (healthPhase == 1) {
            drawItemPanel();
        } else if (healthPhase == 2) {
            drawPickWait();
        } else if (healthPhase == 3) {
            drawFertilizeDialog();
        } else if (healthPhase == 4) {
            drawRemoveDialog();
        }
    }

    // ===== 道具面板 =====

    /**
     * 处理道具列表点击及确认。
     *
     * @return 0=关闭, -1=继续
     */
    private static int handleItemUse() {
        // Starts at 1 so a confirm on the salary purchase dialog (type 1, answer 0) sends action 1
        // without another assignment.
        int action = 1;
        // Phase 0 browses items, 1 awaits the dialog answer, 2 awaits the server reply.
        if (itemPhase == 0) {
            // keyState 0 closes the item list and returns to the action buttons.
            if (GameConfig.keyState() == 0) {
                return 0;
            }
            if (Painter.isDialogShown()) {
                Painter.pollDialog();
                return -1;
            }
            int v = Painter.getTouchPhase();
            if (v == 0) {
                // Same press handling as the seed list: the back button first, then a list hit as
                // -100 - N mapped to 10 + N.
                if (scriptAPI.core.InputState.isTouched(1,
                        itemConfirmRect[0], itemConfirmRect[1],
                        itemConfirmRect[2], itemConfirmRect[3])) {
                    Painter.pressEffect(itemConfirmRect[0], itemConfirmRect[1],
                            itemConfirmRect[2], itemConfirmRect[3]);
                    itemPressed = 1;
                } else {
                    itemPressed = -1;
                }
                if (valneRen.game.comUI.ItemList.count(healthListName) > 0) {
                    int hit = valneRen.game.comUI.ItemList.handleTouch(healthListName, 2);
                    if (hit <= -100) {
                        itemPressed = -hit - 100 + 10;
                    }
                }
            } else if (v == 2) {
                if (itemPressed == 1) {
                    return 0;
                }
                // Release on a row: an owned item gets a use confirm, an unowned one a purchase
                // prompt depending on its price type.
                if (itemPressed >= 10) {
                    int j = itemPressed - 10;
                    // The localized action text is only inserted into the purchase prompts.
                    String behavior = LocalizedText.get(2910, "di_\u6d47\u6c34", (String[][]) null);
                    // Owned items use dialog type 0, which sends action 0 when confirmed.
                    if (itemUses[j] > 0) {
                        Painter.showConfirm(LocalizedText.get(2913, "re_\u4f7f\u7528\u690d\u7269\u9053\u5177\u63d0\u793a",
                                new String[][]{{"\u9053\u5177", "" + itemNames[j]}}), 0);
                        Painter.setBlocking(false);
                        itemPhase = 1;
                        selectedItemId = itemIds[j];
                        itemDialogType = 0;
                    } else {
                        String name = itemNames[j];
                        byte priceType = itemTypes[j];
                        int price = itemJadeCosts[j];
                        int goldPrice = itemGoldCosts[j];
                        short amount = itemAmounts[j];

                        // Price type 1 is a single confirm priced in salary; type 2 offers two
                        // currencies and a return button.
                        if (priceType == 1) {
                            String prompt = LocalizedText.get(2914,
                                    "re_\u4ff8\u7984\u8d2d\u4e70\u5e76\u4f7f\u7528\u690d\u7269\u9053\u5177\u63d0\u793a",
                                    new String[][]{{"\u4ff8\u7984", "" + price},
                                    {"\u9053\u5177\u4e2a\u6570", "" + amount}, {"\u9053\u5177", "" + name},
                                    {"\u9053\u5177\u884c\u4e3a", "" + behavior}});
                            itemDialogType = 1;
                            Painter.showConfirm(prompt, 0);
                        } else if (priceType == 2) {
                            // The gold price is inserted alongside the first price so the player
                            // can compare both.
                            String choicePrompt = LocalizedText.get(2915,
                                    "re_\u7389\u77f3\u8d2d\u4e70\u5e76\u4f7f\u7528\u690d\u7269\u9053\u5177\u63d0\u793a",
                                    new String[][]{{"\u7389\u77f3", "" + price}, {"\u9ec4\u91d1", "" + goldPrice},
                                    {"\u9053\u5177\u4e2a\u6570", "" + amount}, {"\u9053\u5177", "" + name},
                                    {"\u9053\u5177\u884c\u4e3a", "" + behavior}});
                            itemDialogType = 2;
                            // Button order maps to actions in phase 1: the first sends 2, the
                            // second 3, the third returns to browsing.
                            Painter.showChoice(choicePrompt, new String[]{
                                            "addHealth_useYushi", "addHealth_useGold", "addHealth_return"},
                                    new short[]{12400, 12401, 2547},
                                    new String[]{"\u4f7f\u7528\u7389\u77f3", "\u4f7f\u7528\u9ec4\u91d1", "\u8fd4\u56de"},
                                    0);
                        }
                        // Item and phase are recorded after the dialog opens, so phase 1 polls the
                        // dialog just shown.
                        Painter.setBlocking(false);
                        itemPhase = 1;
                        selectedItemId = itemIds[j];
                    }
                }
                itemPressed = -1;
            }
        } else if (itemPhase == 1) {
            // Answers are interpreted by dialog type; any value not covered leaves action at -1
            // and the phase unchanged.
            int v = Painter.pollDialog();
            if (itemDialogType == 0) {
                if (v == 0) {
                    action = 0;
                } else if (v == 1) {
                    itemPhase = 0;
                    action = -1;
                } else {
                    action = -1;
                }
            } else if (itemDialogType == 1) {
                // For type 1 only answer 0 proceeds, keeping the initial action 1; answer 1
                // returns to browsing.
                if (v != 0) {
                    if (v == 1) {
                        itemPhase = 0;
                        action = -1;
                    } else {
                        action = -1;
                    }
                }
            } else if (itemDialogType == 2) {
                // For type 2, 0 and 1 choose the currency as actions 2 and 3, 2 returns to
                // browsing.
                if (v == 0) {
                    action = 2;
                } else if (v == 1) {
                    action = 3;
                } else {
                    if (v == 2) {
                        itemPhase = 0;
                    }
                    action = -1;
                }
            } else {
                action = -1;
            }
            // Any non-negative action sends the request with type 0 for the saved plot and item,
            // then waits in phase 2.
            if (action >= 0) {
                Painter.showWaiting(LocalizedText.get(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][]) null));
                Painter.setCancelable(false);
                Painter.setBlocking(false);
                valneRen.game.Internal.protocol.HubuRequest.sendPlantActionRequest(itemPlotIndex, 0, selectedItemId, action);
                itemPhase = 2;
            }
        } else if (itemPhase == 2) {
            // A pollDialog result of 0 returns to browsing; otherwise the reply code decides
            // between closing with 0 and reopening browsing.
            if (Painter.pollDialog() == 0) {
                itemPhase = 0;
            } else {
                if (valneRen.game.Internal.protocol.HubuRequest.actionReplyTime > 0) {
                    if (valneRen.game.Internal.protocol.HubuRequest.actionCode == 0) {
                        Painter.showTip(valneRen.game.Internal.protocol.HubuRequest.actionMessage, 1);
                        return 0;
                    }
                    Painter.showTip(valneRen.game.Internal.protocol.HubuRequest.actionMessage, 1);
                    itemPhase = 0;
                }
            }
        }
        return -1;
    }

    /**
     * 绘制道具面板。
     */
    private static void drawItemPanel() {
        // Reads item arrays built by openItemList; only the dialog phases depend on state that
        // input changes.
        Clock.now();

        short[] localrect = itemBounds;
        short[] rect = itemListRect;
        // Draws the panel before the list rows.
        GameConfig.drawPanel((short) 12283);

        int lh = GameConfig.lineHeight;

        String salaryText = LocalizedText.get(2891, "di_\u516d\u90e8\u4ff8\u7984", (String[][]) null);
        LocalizedText.get(2892, "di_\u4ff8\u7984_\u682a", (String[][]) null);
        // Unit name used for price type 2, paired with the salary text for type 1.
        String jadeName = ItemNames.getName((short) 399);
        String healLabel = LocalizedText.get(2917, "di_\u6062\u590d\u5065\u5eb7", (String[][]) null);
        String cooldownLabel = LocalizedText.get(2918, "di_\u51b7\u5374\u65f6\u95f42", (String[][]) null);
        String minutesUnit = LocalizedText.get(2919, "di_\u5206\u949f", (String[][]) null);
        String priceLabel = LocalizedText.get(2920, "di_\u8d2d\u4e70\u4ef7\u683c", (String[][]) null);
        String orText = LocalizedText.get(869, "di_\u6216", (String[][]) null);
        String goldUnit = LocalizedText.get(2350, "di_\u9ec4\u91d1", (String[][]) null);

        // 价格单位，按道具类型取
        String[] itemPriceArr = new String[]{salaryText, jadeName};

        // Rows are drawn up to the smaller of the list count and the item count.
        int count = valneRen.game.comUI.ItemList.count(healthListName);
        if (itemIds != null && count > 0) {
            short listRect[] = valneRen.game.comUI.ItemList.getRect(healthListName);
            short listX = listRect[0];
            short listY = listRect[1];
            int listW = listRect[2];
            short listH = listRect[3];
            short scroll = listRect[4];
            int clip[] = scriptAPI.core.TextRenderer.getClip();
            // Without a scrollbar the clip widens by 20 pixels.
            boolean needScroll = valneRen.game.comUI.ItemList.drawScrollBar(healthListName, listX + listW, listY, listH);
            int clipW = (needScroll ? 0 : 20) + listW;
            // and the row frames widen to clipW - 5, that is 15 pixels wider than the list.
            if (!needScroll) {
                listW = clipW - 5;
            }
            scriptAPI.core.TextRenderer.setClip(listX, listY, clipW, listH);
            // Same row-height derivation as the seed list: total content height over row count,
            // minus 2.
            int rowH = listRect[5] / valneRen.game.comUI.ItemList.count(healthListName) - 2;

            // Three text lines plus 2 pixels, centered on the icon height.
            int textH = lh * 3 + 2;
            int itemCount = itemIds.length;
            for (int i1 = 0; i1 < count && i1 < itemCount; i1++) {
                int rowY = valneRen.game.comUI.ItemList.itemOffset(healthListName, i1) - scroll;
                if (rowY < listH && rowY + rowH > 0) {
                    rowY = rowY + listY;

                    Painter.drawFrame(5, listX, rowY, listW, rowH);
                    if (itemPressed == i1 + 10) {
                        Painter.drawFrame(5, listX, rowY, listW, rowH);
                    }

                    short icon = itemIcons[i1];
                    int iconW = scriptAPI.core.IconRenderer.width(icon, 0);
                    int iconH = scriptAPI.core.IconRenderer.height(icon, 0);
                    int iconX = listX + 10;
                    int iconY = rowY + (rowH - iconH) / 2;
                    scriptAPI.core.IconRenderer.draw(icon, iconX, iconY, 0);

                    String name = itemNames[i1];
                    byte priceType = itemTypes[i1];
                    int price = itemJadeCosts[i1];
                    int goldPrice = itemGoldCosts[i1];
                    int heal = itemQuotas[i1];
                    long cooldown = itemValues[i1];
                    short amount = itemAmounts[i1];
                    short uses = itemUses[i1];

                    // Text starts 5 pixels right of the icon.
                    int textX = iconW + iconX + 5;
                    int textY = (iconH - textH) / 2 + iconY;
                    scriptAPI.core.TextRenderer.setColor(0xFFFFFF);
                    scriptAPI.core.TextRenderer.draw(name, textX, textY, 0);

                    // One label width, plus 4 pixels, serves as the value column for all three
                    // rows and for the price column.
                    int labelW = scriptAPI.core.TextRenderer.width(healLabel) + 4;
                    int usesX = textX + labelW;
                    String usesText = LocalizedText.get(2922,
                            "re_\u690d\u7269\u9053\u5177\u5269\u4f59\u53ef\u4ee5\u6b21\u6570\u63cf\u8ff0",
                            new String[][]{{"\u6b21\u6570", uses + ""}});
                    // The remaining-uses text turns green while uses are above 0.
                    scriptAPI.core.TextRenderer.setColor(uses > 0 ? 0x00FF00 : 0xFFFFFF);
                    scriptAPI.core.TextRenderer.draw(usesText, usesX, textY, 0);

                    int row2 = textY + lh + 1;
                    scriptAPI.core.TextRenderer.setColor(0xCC9900);
                    scriptAPI.core.TextRenderer.draw(healLabel, textX, row2, 0);
                    scriptAPI.core.TextRenderer.setColor(0xFFFFFF);
                    scriptAPI.core.TextRenderer.draw("" + heal, textX + labelW, row2, 0);

                    // Third row sits two line heights plus 2 pixels below the first.
                    int row3 = (lh + 1) * 2 + textY;
                    scriptAPI.core.TextRenderer.setColor(0xCC9900);
                    scriptAPI.core.TextRenderer.draw(cooldownLabel, textX, row3, 0);
                    scriptAPI.core.TextRenderer.setColor(0xFFFFFF);
                    // Cooldown value is divided by 60 and shown with the minutes unit.
                    scriptAPI.core.TextRenderer.draw(cooldown / 60L + minutesUnit, textX + labelW, row3, 0);

                    // Price column begins 120 pixels right of the name column, on the second row.
                    textX += 120;
                    int priceY = textY + (lh + 1);
                    scriptAPI.core.TextRenderer.setColor(0xCC9900);
                    scriptAPI.core.TextRenderer.draw(priceLabel, textX, priceY, 0);
                    scriptAPI.core.TextRenderer.setColor(0xFFFFFF);
                    // priceType must be 1 or 2, since it indexes itemPriceArr after subtracting 1.
                    String priceText = price + itemPriceArr[priceType - 1];
                    // Type 2 appends "or" plus the gold price and unit: price 5 and gold 50 read
                    // as the first price, then or, then 50 with the gold unit.
                    if (priceType == 2) {
                        priceText = priceText + orText + goldPrice + goldUnit;
                    }
                    scriptAPI.core.TextRenderer.draw(LocalizedText.get(2921, "re_\u690d\u7269\u9053\u5177\u4ef7\u683c\u63cf\u8ff0",
                            new String[][]{{"\u4ef7\u683c", priceText + ""}}), labelW + textX, priceY, 0);
                }
            }
            scriptAPI.core.TextRenderer.setClip(clip[0], clip[1], clip[2], clip[3]);
        }

        // Back button is drawn after the list so it stays visible outside the clip.
        Painter.drawButton(itemConfirmRect[0], itemConfirmRect[1],
                itemConfirmRect[4], itemConfirmRect[2],
                2547, itemPressed == 1);

        // Confirm and waiting dialogs from phases 1 and 2 are drawn on top.
        if (itemPhase == 1) {
            Painter.drawDialog();
        } else if (itemPhase == 2) {
            Painter.drawDialog();
        }
    }

    /**
     * 轮询施肥确认及结果。
     *
     * @return 0=结束, -1=继续
     */
    private static int pollFertilizeResult() {
        // -1 keeps the caller in fertilize phase until one of the branches below returns 0.
        int result = -1;
        // fertilizeStage is reset to 0 only by showFertilizeConfirm, so that call must precede
        // polling.
        if (fertilizeStage == 0) {
            int pres = Painter.pollDialog();
            // The first two buttons both send a request; the third cancels with 0.
            if (pres == 0 || pres == 1) {
                Painter.showWaiting(LocalizedText.get(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][]) null));
                Painter.setCancelable(false);
                Painter.setBlocking(false);
                // Button 0 sends action 2 and button 1 action 3, the same mapping as the
                // two-currency item choice.
                int actType = pres == 1 ? 3 : 2;
                // Request type 1 marks fertilizing; the item id is 0 as no bag item is involved.
                valneRen.game.Internal.protocol.HubuRequest.sendPlantActionRequest(fertilizePlot, 1, 0, actType);
                fertilizeStage = 1;
            } else if (pres == 2) {
                return 0;
            }
        } else if (fertilizeStage == 1) {
            // A non-negative pollDialog result ends the wait; otherwise a reply shows its message
            // and ends it.
            if (Painter.pollDialog() >= 0) {
                return 0;
            }
            if (valneRen.game.Internal.protocol.HubuRequest.actionReplyTime > 0) {
                Painter.showTip(valneRen.game.Internal.protocol.HubuRequest.actionMessage, 1);
                return 0;
            }
        }
        return result;
    }

    /**
     * 绘制施肥弹窗
     */
    private static void drawFertilizeDialog() {
        // Both stages draw the current dialog: the choice in stage 0, the waiting dialog in stage
        // 1.
        if (fertilizeStage == 0) {
            Painter.drawDialog();
        } else if (fertilizeStage == 1) {
            Painter.drawDialog();
        }
    }

    /**
     * 轮询铲除确认及结果。
     *
     * @return 0=关闭, 1=成功需刷新, -1=继续
     */
    private static int pollRemoveResult() {
        // removeStage is reset to 0 only by showRemoveConfirm, which must run first.
        if (removeStage == 0) {
            int pres = Painter.pollDialog();
            // Answer 0 sends the removal (type 3, item 0, action 1); answer 1 cancels with 0;
            // other values keep waiting.
            if (pres == 0) {
                Painter.showWaiting(LocalizedText.get(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][]) null));
                Painter.setCancelable(false);
                Painter.setBlocking(false);
                valneRen.game.Internal.protocol.HubuRequest.sendPlantActionRequest(removePlot, 3, 0, 1);
                removeStage = 1;
            } else if (pres == 1) {
                return 0;
            }
        } else if (removeStage == 1) {
            // A non-negative pollDialog result returns 0; otherwise a reply shows its message and
            // returns 1 so the caller reloads the plot.
            if (Painter.pollDialog() >= 0) {
                return 0;
            }
            if (valneRen.game.Internal.protocol.HubuRequest.actionReplyTime > 0) {
                Painter.showTip(valneRen.game.Internal.protocol.HubuRequest.actionMessage, 1);
                return 1;
            }
        }
        return -1;
    }

    /**
     * drawRemoveDialog
     */
    private static void drawRemoveDialog() {
        if (removeStage == 0) {
            Painter.drawDialog();
        } else if (removeStage == 1) {
            Painter.drawDialog();
        }
    }

    /**
     * 刷新计时：有植物成熟或超过两分钟时重新拉取数据。
     */
    private static void refreshTimers() {
        // Uses HitTester.now(), and compares it with infoReplyTime and infoSentTime, so those must
        // share its time base.
        long curTime = scriptAPI.core.HitTester.now();
        // Seeds the timer on the first call after initLayout reset it to 0.
        if (lastPollTime == 0) {
            lastPollTime = curTime;
        }
        // A reply newer than the last poll rebinds the fields and restarts the two-minute timer.
        if (valneRen.game.Internal.protocol.HubuRequest.infoReplyTime > lastPollTime) {
            refreshFarmData();
            lastPollTime = curTime;
        } else {
            // Otherwise a request is due when any plot's deadline has passed or two minutes have
            // elapsed since the last poll.
            boolean due = false;
            if (plotDeadlines != null) {
                for (int i1 = 0; i1 < plotDeadlines.length; i1++) {
                    // A deadline of 0 is ignored; only positive deadlines in the past count as
                    // due.
                    if (plotDeadlines[i1] > 0 &&
                            plotDeadlines[i1] - curTime < 0) {
                        due = true;
                        break;
                    }
                }
            }

            // 2 * 60 * 1000 is two minutes in milliseconds.
            if (curTime - lastPollTime >= 2 * 60 * 1000) {
                due = true;
            }
            // Requests are throttled: none are sent within 10 seconds of the previous send; while
            // a matured plot keeps its past deadline, this can resend as often as every 10
            // seconds.
            if (due && (valneRen.game.Internal.protocol.HubuRequest.infoSentTime == 0
                    || (curTime - valneRen.game.Internal.protocol.HubuRequest.infoSentTime) > 10000)) {
                // lastPollTime is updated on send so a reply arriving later counts as newer.
                valneRen.game.Internal.protocol.HubuRequest.sendInfoRequest();
                lastPollTime = curTime;
            }
        }
    }

    // ===== 日志刷新子面板 =====

    /**
     * 请求日志
     */
    private static void requestRefresh() {
        // Same waiting-dialog setup as the other requests; pollRefreshResult polls the log reply.
        Painter.showWaiting(LocalizedText.get(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][]) null));
        Painter.setCancelable(false);
        Painter.setBlocking(false);
        valneRen.game.Internal.protocol.HubuRequest.sendPlantLogRequest();
        // Stage 0 waits for the log reply, and stage 1 shows the list.
        refreshStage = 0;
    }

    /**
     * 轮询日志结果。
     *
     * @return 0=关闭, -1=继续
     */
    private static int pollRefreshResult() {
        // 0 closes the log view, returning the grid to MODE_0.
        int result = 0;
        if (refreshStage == 0) {
            // A pollDialog result of 0 closes the view; otherwise a log reply builds the list and
            // moves to stage 1, and -1 keeps the view open either way.
            if (Painter.pollDialog() != 0) {
                if (valneRen.game.Internal.protocol.HubuRequest.plantLogReplyTime > 0) {
                    // Passes the reply's state, name, owner and time arrays as types, titles,
                    // texts and times.
                    initLogList(valneRen.game.Internal.protocol.HubuRequest.plantStates, valneRen.game.Internal.protocol.HubuRequest.plantNames,
                            valneRen.game.Internal.protocol.HubuRequest.plantOwners, valneRen.game.Internal.protocol.HubuRequest.plantTimes);
                    refreshStage = 1;
                }
                result = -1;
            }
        } else if (refreshStage != 1 || handleLogListInput() != 0) {
            // Stage 1 stays open until handleLogListInput returns 0.
            result = -1;
        }
        return result;
    }

    /**
     * 绘制日志刷新子面板。
     */
    private static void drawRefreshPanel() {
        // Stage 0 shows only the waiting dialog; stage 1 draws the log list.
        if (refreshStage == 0) {
            Painter.drawDialog();
        } else if (refreshStage == 1) {
            drawLogList();
        }
    }

    /**
     * 处理日志列表点击。
     *
     * @return 0=关闭, -1=继续
     */
    private static int handleLogListInput() {
        // Returns 0 to close: at once when keyState is 0, or on release over the close button.
        int result = 0;
        if (GameConfig.keyState() != 0) {
            // An open tip consumes input.
            if (Painter.isDialogShown()) {
                Painter.pollDialog();
                result = -1;
            } else {
                // Same two-phase touch scheme: phase 0 records the close press, phase 2 acts on
                // it.
                int phase = Painter.getTouchPhase();
                if (phase == 0) {
                    if (scriptAPI.core.InputState.isTouched(1, logCloseRect[0], logCloseRect[1], logCloseRect[2], logCloseRect[3])) {
                        Painter.pressEffect(logCloseRect[0], logCloseRect[1], logCloseRect[2], logCloseRect[3]);
                        logPressed = 1;
                    } else {
                        logPressed = -1;
                    }
                    // Row touches still go to the list; its hit value leads to no action.
                    if (valneRen.game.comUI.ItemList.count(logListName) > 0) {
                        int hit = valneRen.game.comUI.ItemList.handleTouch(logListName, 2);
                        if (hit <= -100) {
                        }
                    }
                } else if (phase == 2) {
                    // Release over close returns 0, which pollRefreshResult passes on as a close.
                    if (logPressed == 1) {
                        return result;
                    }
                    // Any other release clears the press highlight.
                    logPressed = -1;
                }
                result = -1;
            }
        }
        return result;
    }

    /**
     * 绘制日志列表。
     */
    private static void drawLogList() {
        // Reads the arrays set by initLogList; nothing here changes state.
        Clock.now();

        short[] rect = logBounds;
        short[] r = logListRect;
        GameConfig.drawPanel((short) 12282);

        // Layout uses the renderer's font height, matching the row height from initLogList.
        int lh = scriptAPI.core.TextRenderer.fontHeight();
        int count = valneRen.game.comUI.ItemList.count(logListName);

        // No reply arrays or no rows shows the centered empty-log text instead.
        if (logTypes != null && count > 0) {
            short listRect[] = valneRen.game.comUI.ItemList.getRect(logListName);
            short listX = listRect[0];
            short listY = listRect[1];
            short listW = listRect[2];
            short listH = listRect[3];
            short scroll = listRect[4];
            int clip[] = scriptAPI.core.TextRenderer.getClip();
            // Without a scrollbar the clip widens by 20 pixels.
            int clipExtra = valneRen.game.comUI.ItemList.drawScrollBar(logListName, listX + listW, listY, listH) ? 0 : 20;
            int itemW = listW - 2;
            scriptAPI.core.TextRenderer.setClip(listX, listY, clipExtra + listW, listH);
            // Row height is total height over row count minus 2, as in the other lists.
            int totalH = listRect[5] / count - 2;

            // Each row begins with an 80-pixel box holding the entry's title.
            int typeW = 80;

            int logCount = logTypes.length;
            for (int i1 = 0; i1 < count && i1 < logCount; i1++) {
                int itemY = valneRen.game.comUI.ItemList.itemOffset(logListName, i1) - scroll;
                if (itemY < listH && itemY + totalH > 0) {
                    itemY = listY + itemY;

                    Painter.drawFrame(5, listX, itemY, itemW, totalH);

                    byte type = logTypes[i1];
                    String title = logTitles[i1];
                    // The body text is prefixed with the formatted time in corner brackets.
                    String text = "\u3010" + Painter.formatDate(logTimes[i1]) + "\u3011" + logTexts[i1];

                    int typeH = totalH - 4;
                    int typeX = listX + 2;
                    int typeY = itemY + (totalH - typeH) / 2;
                    Painter.drawFrame(5, typeX, typeY, typeW, typeH);

                    // Title color by type: 1 red, 2 yellow, 3 green, 4 to 6 share 0xCCCC, anything
                    // else 0xCCCCCC.
                    int colorType = type == 1 ? 0xFF0000 : (type == 2 ? 0xFFFF00 : (type == 3 ? 0x00FF00 : (type == 4 || type == 5 || type == 6 ? 0xCCCC : 0xCCCCCC)));
                    Painter.drawText(title, (typeW - scriptAPI.core.TextRenderer.width(title)) / 2 + typeX, (typeH - lh) / 2 + typeY, colorType, 0, 0);

                    // Body text starts 6 pixels after the title box and may use the row width up
                    // to 6 pixels from the right edge.
                    int textX = typeX + typeW + 6;
                    int roomW = listX + itemW - 6 - textX;
                    int textH = totalH - 4;
                    int textY = (totalH - textH) / 2 + itemY;

                    int textW = scriptAPI.core.TextRenderer.width(text);
                    scriptAPI.core.TextRenderer.setColor(0xCCCCCC);
                    // Width decides between a single centered line and a wrapped three-line block.
                    if (textW < roomW) {
                        // 一行放得下，垂直居中
                        scriptAPI.core.TextRenderer.draw(text, textX, (textH - lh) / 2 + textY, 0);
                    } else {
                        // 放不下：三行高的区域内滚动显示，并裁到列表范围内
                        int logHH = lh * 3 + 4;
                        // The three-line block is centered on the row; when it sticks out of the
                        // list, its height is cut and its clip start is moved to stay inside.
                        int logY = itemY + (totalH - logHH) / 2;
                        int clipY;
                        // Example: list top 100, block top 90, height 64 gives height 54 and a
                        // clip starting at 100.
                        if (logY < listY) {
                            logHH -= listY - logY;
                            clipY = listY;
                        } else if (logY + logHH > listY + listH) {
                            logHH = listY + listH - logY;
                            clipY = logY;
                        } else {
                            clipY = logY;
                        }
                        // Wrapped text draws within roomW by logHH from clipY, so rows partly
                        // scrolled out are cut at the list edge.
                        scriptAPI.core.TextRenderer.drawWrapped(text, textX, logY, textX, clipY, roomW, logHH, 2);
                    }
                }
            }
            scriptAPI.core.TextRenderer.setClip(clip[0], clip[1], clip[2], clip[3]);
        } else {
            // Placed 100 pixels below the list top, horizontally centered.
            String emptyText = LocalizedText.get(2923, "di_\u5f53\u524d\u65e0\u53ef\u67e5\u770b\u65e5\u5fd7", (String[][]) null);
            Painter.drawText(emptyText, r[0] + (r[2] - scriptAPI.core.TextRenderer.width(emptyText)) / 2,
                    r[1] + 100, 0xCCCCCC, 0, 0);
        }

        // The close button is drawn whether or not the list has rows.
        Painter.drawButton(logCloseRect[0], logCloseRect[1],
                logCloseRect[4], logCloseRect[2],
                2547, logPressed == 1);
    }
}
