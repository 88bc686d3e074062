/*
 * Runs a request-and-wait state machine over other players' farms. open asks the server for the
 * player list, and loadReapList and loadPlantList store the replies. update moves between waiting,
 * list and farm phases while polling HubuRequest reply fields. The list and farm data live in
 * static parallel arrays shared by the loaders, the touch handler and the drawing code. open must
 * run first because it lays out the rectangles that the loaders and touch code use, and update
 * returns -1 while the view stays up and 0 when the caller should close it.
 */
package valneRen.game.Internal;

import scriptAPI.core.ArrayUtil;
import scriptAPI.core.IconRenderer;
import scriptAPI.core.InputState;
import scriptAPI.core.ScriptReader;
import scriptAPI.core.TextRenderer;
import valneRen.Clock;
import valneRen.data.LocalizedText;
import valneRen.game.GameConfig;
import valneRen.game.Painter;
import valneRen.game.comUI.ItemList;
import valneRen.game.Internal.cache.ObjectTable;
import valneRen.game.Internal.protocol.HubuRequest;

/**
 * Other players' farms: the list of players whose plants can be picked, one player's plots, and
 * picking a ripe plant there.
 */
public class PlayerPlantHandler {
    /**
     * Each WAIT_ phase shows the waiting dialog until its reply time is set, then moves on; only
     * LIST and FARM take touch input.
     */
    private static final int WAIT_LIST = 0;
    private static final int LIST = 1;
    private static final int WAIT_FARM = 2;
    private static final int FARM = 3;
    private static final int WAIT_PICK = 4;
    private static final String LIST_NAME = "plantPlayerList";

    private static int phase;
    /**
     * Target of the current touch: -1 none, 1 the back button, 10 + i list row i or plot i; set on
     * press and acted on at release.
     */
    private static int pressed = -1;
    /**
     * Set by a successful pick and cleared only by open, so leaving the view after any pick asks
     * for the own-farm info again.
     */
    private static boolean picked;

    /**
     * Parallel arrays with one slot per listed player, replaced whole on each list reply.
     */
    static long[] playerIds = new long[0];
    static String[] playerNames = new String[0];
    static byte[] playerLevels = new byte[0];
    static byte[] playerRipe = new byte[0];

    static long ownerId;
    static String ownerName = "";
    static boolean farmLoaded;
    /**
     * Per plot of the farm on view: plant id (0 or less is empty), absolute ripe time in ms (0
     * when it arrived ripe), the two numbers shown when ripe, and the grade byte.
     */
    static short[] plants = new short[0];
    static long[] ripeTimes = new long[0];
    static short[][] counts = new short[0][];
    static short[] health = new short[0];

    private static short[] listRect;
    private static short[] backRect;
    private static short[][] plotRects = new short[0][];

    public static void open() {
        phase = WAIT_LIST;
        pressed = -1;
        picked = false;
        short[] av = GameConfig.panelRect;
        // List area from the panel rectangle's entries 0, 4, 2 and 5: 15 in from the left, 5 below
        // the content top, 50 narrower to leave room for the scroll bar at its right edge, 10
        // shorter.
        listRect = new short[]{(short) (av[0] + 15), (short) (av[4] + 5), (short) (av[2] - 50), (short) (av[5] - 10)};
        int w = Painter.buttonWidth(40);
        // Back button at the panel's bottom right; the fifth entry keeps its button style for
        // drawButton.
        backRect = new short[]{(short) (av[0] + av[2] - w - 15), (short) (av[1] + av[3] - GameConfig.titleHeight - 5 + 8),
                (short) w, (short) Painter.buttonHeight(40), (short) 40};
        waitFor();
        HubuRequest.sendReapListRequest(0);
    }

    private static void waitFor() {
        Painter.showWaiting(LocalizedText.get(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][]) null));
        Painter.setCancelable(false);
        // The wait dialog cannot be cancelled, so a WAIT_ phase is left only when its reply
        // arrives.
        Painter.setBlocking(false);
    }

    /** byte n, then per player: long id, string name, byte level, byte ripe plots. */
    public static void loadReapList(String in) {
        int n = ScriptReader.readByte(in);
        playerIds = new long[n];
        playerNames = new String[n];
        playerLevels = new byte[n];
        playerRipe = new byte[n];
        for (int i = 0; i < n; i++) {
            playerIds[i] = ScriptReader.readLong(in);
            playerNames[i] = ScriptReader.readString(in);
            playerLevels[i] = ScriptReader.readByte(in);
            playerRipe[i] = ScriptReader.readByte(in);
        }
        // The list widget gets one entry of size 50 per player and scrolls back to the top; it
        // uses listRect, so open must have run before the reply is read.
        ItemList.create(LIST_NAME);
        ItemList.setRect(LIST_NAME, listRect);
        ItemList.clear(LIST_NAME);
        for (int i = 0; i < n; i++) {
            ItemList.addItem(LIST_NAME, 50);
        }
        ItemList.setScroll(LIST_NAME, 0);
    }

    /** long owner, string name, byte n, then n plot records as MissionTable.readEntry reads them. */
    public static void loadPlantList(String in) {
        ownerId = ScriptReader.readLong(in);
        ownerName = ScriptReader.readString(in);
        int n = ScriptReader.readByte(in);
        plants = new short[n];
        ripeTimes = new long[n];
        counts = new short[n][];
        health = new short[n];
        // Every record is read with the owner just set, so each one passes readEntry's owner check
        // and is stored.
        for (int i = 0; i < n; i++) {
            readEntry(ownerId, i, in);
        }
        layoutPlots(n);
        // Set only once the farm is stored; update uses it to tell a filled reply from one that
        // never reached this loader.
        farmLoaded = true;
    }

    /**
     * One plot record of another player's farm; it is always read whole and kept only when it
     * belongs to the farm on view.
     */
    public static void readEntry(long owner, int plot, String in) {
        long now = Clock.currentTimeMillis();
        short plant = ScriptReader.readShort(in);
        // Fields that are not kept are still read so the stream stays aligned for the next record.
        ScriptReader.readInt(in);
        // Remaining seconds become an absolute deadline: 90 seconds read at a clock of 1,000,000
        // ms gives 1,090,000; 0 or less stores 0, which ripe() treats as ripe already.
        long ripe = ScriptReader.readInt(in) * 1000L;
        short[] pair = new short[]{ScriptReader.readShort(in), ScriptReader.readShort(in)};
        byte grade = ScriptReader.readByte(in);
        ScriptReader.readInt(in);
        ScriptReader.readInt(in);
        ScriptReader.readShort(in);
        ScriptReader.readInt(in);
        ScriptReader.readShort(in);
        // A record for another owner, or for a plot past the loaded arrays, is dropped after being
        // fully consumed.
        if (owner == ownerId && plot < plants.length) {
            plants[plot] = plant;
            ripeTimes[plot] = ripe > 0L ? ripe + now : 0L;
            counts[plot] = pair;
            health[plot] = grade;
        }
    }

    /** Four plots a row inside the panel's content, below the owner's name. */
    private static void layoutPlots(int n) {
        plotRects = new short[n][];
        // Four equal columns, each 100 by 50 plot centred in its column, rows 120 apart starting
        // 90 below the list top. With a width of 400, plot 5 is column 1, row 1, at list x + 100
        // and list y + 210.
        int w = listRect[2] / 4;
        for (int i = 0; i < n; i++) {
            plotRects[i] = new short[]{(short) (listRect[0] + i % 4 * w + (w - 100) / 2),
                    (short) (listRect[1] + 90 + i / 4 * 120), 100, 50};
        }
    }

    private static boolean ripe(int plot) {
        // A plot is ripe when it holds a plant and its deadline has passed, so a stored deadline
        // of 0 is ripe at once.
        return plants[plot] > 0 && ripeTimes[plot] - Clock.now() <= 0L;
    }

    /** 0 once closed, -1 while running. */
    public static int update() {
        if (phase == WAIT_LIST) {
            Painter.pollDialog();
            // An error code on the list reply shows its message and returns 0, closing the view
            // instead of showing an empty list.
            if (HubuRequest.reapListReplyTime > 0L) {
                if (HubuRequest.plantListCode < 0) {
                    Painter.showTip(HubuRequest.plantListMessage, 1);
                    return 0;
                }
                phase = LIST;
            }
        } else if (phase == WAIT_FARM) {
            Painter.pollDialog();
            if (HubuRequest.playerPlantListReplyTime > 0L) {
                // A reply that did not fill the farm leaves farmLoaded false and returns to the
                // list.
                phase = farmLoaded ? FARM : LIST;
            }
        } else if (phase == WAIT_PICK) {
            Painter.pollDialog();
            if (HubuRequest.pickReplyTime > 0L) {
                // The reply message is shown for success and failure alike; only code 0 marks a
                // pick, and the farm stays on view either way.
                Painter.showTip(HubuRequest.pickMessage, 1);
                if (HubuRequest.pickCode == 0) {
                    picked = true;
                }
                phase = FARM;
            }
        } else if (Painter.isDialogShown()) {
            Painter.pollDialog();
        } else if (GameConfig.keyState() == 0) {
            return back();
        } else {
            return handleTouch();
        }
        return -1;
    }

    /** The back button: from a farm to the list, from the list out. */
    private static int back() {
        if (phase == FARM) {
            phase = LIST;
            // picked stays true, so leaving the list afterwards still triggers the info request
            // below.
            if (picked) {
                // a pick lowers the count of plots left to pick, so the list is asked for again
                phase = WAIT_LIST;
                waitFor();
                HubuRequest.sendReapListRequest(0);
            }
            return -1;
        }
        // The picks today are counted in the farm's own data, so it is asked for again.
        if (picked) {
            HubuRequest.sendInfoRequest();
        }
        return 0;
    }

    private static int handleTouch() {
        // Touch phase 0 records what is under the finger and phase 2 acts on the recorded target,
        // so a release counts only for the item that was pressed.
        int touch = Painter.getTouchPhase();
        if (touch == 0) {
            pressed = -1;
            if (InputState.isTouched(1, backRect[0], backRect[1], backRect[2], backRect[3])) {
                Painter.pressEffect(backRect[0], backRect[1], backRect[2], backRect[3]);
                pressed = 1;
            } else if (phase == LIST && ItemList.count(LIST_NAME) > 0) {
                int row = ItemList.handleTouch(LIST_NAME, 2);
                if (row <= -100) {
                    // The list reports a touched row as -100 minus the row, so -103 means row 3
                    // and pressed becomes 13.
                    pressed = -row - 100 + 10;
                }
            } else if (phase == FARM) {
                // The loop does not stop at a hit; the last matching plot wins.
                for (int i = 0; i < plotRects.length; i++) {
                    short[] r = plotRects[i];
                    if (InputState.isTouched(1, r[0], r[1], r[2], r[3])) {
                        Painter.pressEffect(r[0], r[1], r[2], r[3]);
                        pressed = 10 + i;
                    }
                }
            }
        } else if (touch == 2) {
            int target = pressed;
            pressed = -1;
            if (target == 1) {
                return back();
            }
            // A released row asks for that player's farm. farmLoaded is cleared first, so a reply
            // that does not load it sends update back to the list.
            if (target >= 10 && phase == LIST) {
                farmLoaded = false;
                ownerId = playerIds[target - 10];
                waitFor();
                HubuRequest.sendPlayerPlantListRequest(ownerId);
                phase = WAIT_FARM;
            } else if (target >= 10 && ripe(target - 10)) {
                // Only a ripe plant can be picked; a growing one shows its countdown.
                waitFor();
                // The pick names the plot index and the farm owner.
                HubuRequest.sendPlantPickRequest(target - 10, ownerId);
                phase = WAIT_PICK;
            }
        }
        return -1;
    }

    public static void draw() {
        short[] screen = GameConfig.getScreenRect();
        Painter.drawFrame(30, screen[0], screen[1], screen[2], screen[3]);
        GameConfig.drawPanel((short) 12281);
        // The farm stays drawn behind the pick wait dialog and the list behind the farm wait
        // dialog; during the first list wait only the dialog shows.
        if (phase == FARM || phase == WAIT_PICK) {
            drawFarm();
        } else if (phase != WAIT_LIST) {
            drawList();
        }
        // The dialog is drawn in every wait phase and whenever one is shown, such as the tip after
        // a pick.
        if (phase == WAIT_LIST || phase == WAIT_FARM || phase == WAIT_PICK || Painter.isDialogShown()) {
            Painter.drawDialog();
        }
    }

    private static void drawList() {
        int lh = GameConfig.lineHeight;
        String level = LocalizedText.get(223, "di_\u7b49\u7ea7", (String[][]) null);
        short[] r = ItemList.getRect(LIST_NAME);
        // The clip is saved and restored so the rows' clipping does not affect the back button or
        // later drawing.
        int[] clip = TextRenderer.getClip();
        ItemList.drawScrollBar(LIST_NAME, r[0] + r[2], r[1], r[3]);
        TextRenderer.setClip(r[0], r[1], r[2], r[3]);
        for (int i = 0; i < playerIds.length; i++) {
            // Row top is the list top plus the entry's offset minus the rectangle's fifth entry,
            // which acts as the scroll offset; rows entirely outside the area are skipped.
            int y = r[1] + ItemList.itemOffset(LIST_NAME, i) - r[4];
            if (y >= r[1] + r[3] || y + 48 <= r[1]) {
                continue;
            }
            Painter.drawFrame(5, r[0], y, r[2] - 2, 48);
            // The pressed row is overdrawn with a second frame style as its highlight.
            if (pressed == 10 + i) {
                Painter.drawFrame(25, r[0], y, r[2] - 2, 48);
            }
            int ty = y + (48 - lh) / 2;
            Painter.drawText(playerNames[i], r[0] + 20, ty, 0xFFFFFF, 0, 0);
            Painter.drawText(level + " " + playerLevels[i], r[0] + 260, ty, 0xCC9900, 0, 0);
            // The ripe-plot count starts 160 pixels from the right edge, after its icon and a 6
            // pixel gap.
            int x = r[0] + r[2] - 160;
            IconRenderer.draw(12296, x, y + (48 - IconRenderer.height(12296, 0)) / 2, 0);
            x += IconRenderer.width(12296, 0) + 6;
            Painter.drawNumber(5, playerRipe[i], -1, x, y + (48 - Painter.digitHeight(5)) / 2, true);
        }
        TextRenderer.setClip(clip[0], clip[1], clip[2], clip[3]);
        Painter.drawButton(backRect[0], backRect[1], backRect[4], backRect[2], 2547, pressed == 1);
    }

    private static void drawFarm() {
        long now = Clock.now();
        Painter.drawText(ownerName, listRect[0] + (listRect[2] - TextRenderer.width(ownerName)) / 2, listRect[1] + 20,
                0xFFD34D, 0, 0);
        for (int i = 0; i < plotRects.length; i++) {
            short[] r = plotRects[i];
            IconRenderer.draw(12356, r[0], r[1], 0);
            if (plants[i] <= 0) {
                continue;
            }
            // The plant icon is ObjectTable.tags at the plant id's position in ObjectTable.ids; an
            // unknown id draws only the plot.
            int idx = ArrayUtil.indexOf(plants[i], ObjectTable.ids);
            if (idx >= 0) {
                short icon = ObjectTable.tags[idx];
                IconRenderer.draw(icon, r[0] + (r[2] - IconRenderer.width(icon, 0)) / 2,
                        r[1] - IconRenderer.height(icon, 0) / 4, 0);
            }
            int y = r[1] + r[3] + 1;
            if (ripe(i)) {
                short[] pair = counts[i];
                // Centring uses the text length times one digit width: 3/10 has four characters,
                // so it is offset by half of the plot width minus four digit widths. Each draw
                // call returns its width to advance x.
                int x = r[0] + (r[2] - (("" + pair[0] + "/" + pair[1]).length() * Painter.digitWidth(5))) / 2;
                x += Painter.drawNumber(5, pair[0], -1, x, y, true);
                x += Painter.drawSymbol(11, 5, x, y);
                Painter.drawNumber(5, pair[1], -1, x, y, true);
            } else {
                // Whole seconds left, centred under the plot using the width the countdown will
                // take.
                long left = (ripeTimes[i] - now) / 1000L;
                Painter.drawCountdown(left, 6, r[0] + (r[2] - Painter.countdownWidth(left, 6)) / 2, y);
            }
        }
        Painter.drawButton(backRect[0], backRect[1], backRect[4], backRect[2], 2547, pressed == 1);
    }
}
