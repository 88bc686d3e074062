/*
 * Runs a modal item picker through three calls: openCommand fixes the layout and resets the pick,
 * getCommandResult is stepped each frame to read the pointer and the back key, and closeCommand
 * draws the current state. All state is static, so only one picker exists at a time and each open
 * replaces the last one. A control is chosen when the pointer goes down and acted on when it is
 * lifted, wherever that happens. After a confirm, getSelectedType and getSelectedId give the item
 * and its count.
 */
package valneRen.game;

import scriptAPI.core.HitTester;
import scriptAPI.core.IconRenderer;
import scriptAPI.core.InputState;
import scriptAPI.core.TextRenderer;
import valneRen.data.ItemCatalog;
import valneRen.data.ItemNames;
import valneRen.game.Internal.cache.TaskRegistry;

/**
 * The item picker: a modal list of items to use, one row per item with its icon, name and the
 * count held, a count chooser and confirm and cancel buttons. The count is capped by
 * TaskRegistry.getSlotCount() and by the count held, when the server has reported it. The picker
 * stays open after a confirmed pick, so the caller can wait for the use and pick again; only
 * cancel or the back key close it.
 */
public class Commands {
    private static final int ROW_HEIGHT = 48;
    private static final int WIDTH = 420;
    private static final int PAD = 10;
    private static final int BOX = 40;
    private static final int CONFIRM = 1;
    private static final int CANCEL = 2;
    private static final int MINUS = 3;
    private static final int PLUS = 4;
    /**
     * Rows get control codes from ROW up, so code ROW + i is row i and stays apart from the four
     * button codes.
     */
    private static final int ROW = 10;

    private static boolean open;
    private static short[] items = new short[0];
    private static int selected = -1;
    private static int count;
    private static int pressed;
    private static int x;
    private static int y;
    private static int height;
    private static int rows;
    /**
     * Each rect is {x, y, w, h} and is set by openCommand; they stay null until the first open,
     * and hit and closeCommand only read them while open.
     */
    private static short[] confirmRect;
    private static short[] cancelRect;
    private static short[] minusRect;
    private static short[] plusRect;

    /** Opens the picker on these items; op is the request the pick is used for. */
    public static void openCommand(short[] itemIds, int op) {
        // A null list is read as empty; the array is kept rather than copied, so the caller must
        // not change it while the picker is open.
        items = itemIds == null ? new short[0] : itemIds;
        open = true;
        selected = -1;
        count = 1;
        pressed = 0;
        int buttonHeight = Painter.buttonHeight(40);
        int footer = BOX + PAD + buttonHeight + PAD;
        // Rows must fit between the outer margins, the row padding and the footer: with a 480 px
        // screen and a 40 px button, footer is 40 + 10 + 40 + 10 = 100 and maxRows is (480 - 40 -
        // 100) / 48 = 7.
        int maxRows = (HitTester.screenHeight() - 2 * PAD - 2 * PAD - footer) / ROW_HEIGHT;
        // Items past maxRows are neither drawn nor selectable; on a very short screen maxRows goes
        // negative and is clamped to 0.
        rows = Math.max(0, Math.min(items.length, maxRows));
        // One row of space is kept even for an empty list; for 7 rows this is 10 + 336 + 10 + 100
        // = 456, centred at y = 12 on that screen.
        height = PAD + Math.max(rows, 1) * ROW_HEIGHT + PAD + footer;
        x = (HitTester.screenWidth() - WIDTH) / 2;
        y = (HitTester.screenHeight() - height) / 2;
        int countY = y + height - footer;
        // The minus and plus boxes sit 60 px either side of the centre line, where the count text
        // is drawn.
        minusRect = new short[]{(short) (x + WIDTH / 2 - 60 - BOX), (short) countY, (short) BOX, (short) BOX};
        plusRect = new short[]{(short) (x + WIDTH / 2 + 60), (short) countY, (short) BOX, (short) BOX};
        int buttonWidth = Painter.buttonWidth(40);
        int buttonY = countY + BOX + PAD;
        confirmRect = new short[]{(short) (x + PAD), (short) buttonY, (short) buttonWidth, (short) buttonHeight};
        cancelRect = new short[]{(short) (x + WIDTH - PAD - buttonWidth), (short) buttonY, (short) buttonWidth, (short) buttonHeight};
    }

    /**
     * Steps the picker: 0 when it is closed (cancel or back), 1 on the frame an item is confirmed,
     * -1 while it stays open.
     */
    public static int getCommandResult() {
        if (!open) {
            return 0;
        }
        // 262144 is the same key code GameConfig names KEY_BACK; consuming it stops the screen
        // below from also acting on it.
        if (InputState.isPressed(262144)) {
            InputState.consume();
            open = false;
            return 0;
        }
        int phase = InputState.pointerEvent();
        if (phase == InputState.EVENT_PRESS) {
            // The control under the pointer is only latched on press; a press outside every
            // control latches 0, which the release then ignores.
            pressed = hit();
        } else if (phase == InputState.EVENT_RELEASE) {
            // Clearing pressed before acting ends the pressed look closeCommand gives the button.
            int control = pressed;
            pressed = 0;
            if (control == CANCEL) {
                open = false;
                return 0;
            }
            // Confirm without a selected row does nothing; with one it returns 1 for this frame
            // only and leaves the picker open with its pick and count.
            if (control == CONFIRM && selected >= 0) {
                return 1;
            }
            if (control == MINUS && count > 1) {
                count--;
            } else if (control == PLUS && count < cap()) {
                count++;
            } else if (control >= ROW) {
                // Choosing a row, even the same one again, resets the count to 1 so it cannot
                // start above the new item's cap.
                selected = control - ROW;
                count = 1;
            }
        }
        return -1;
    }

    private static int hit() {
        if (touched(confirmRect)) {
            return CONFIRM;
        }
        if (touched(cancelRect)) {
            return CANCEL;
        }
        if (touched(minusRect)) {
            return MINUS;
        }
        if (touched(plusRect)) {
            return PLUS;
        }
        // Buttons are tested first, so they win where they overlap a row; a row with 0 held cannot
        // be chosen, while one with a negative count, which closeCommand treats as unknown, can.
        for (int i = 0; i < rows; i++) {
            if (ItemCatalog.find(items[i]) != 0
                    && InputState.isTouched(1, x + PAD, y + PAD + i * ROW_HEIGHT, WIDTH - 2 * PAD, ROW_HEIGHT - 4)) {
                return ROW + i;
            }
        }
        return 0;
    }

    private static boolean touched(short[] rect) {
        return InputState.isTouched(1, rect[0], rect[1], rect[2], rect[3]);
    }

    /** The most that can be picked of the selected item. */
    private static int cap() {
        // The slot count is raised to at least 1, so the cap is never below 1.
        int most = Math.max(1, TaskRegistry.getSlotCount());
        int held = selected >= 0 ? ItemCatalog.find(items[selected]) : -1;
        // A known held count only lowers the cap: slot count 5 with 3 held gives 3, with 8 held
        // gives 5, and with an unknown count below 0 gives 5.
        return held > 0 ? Math.min(most, held) : most;
    }

    /** Draws the picker over the screen. */
    public static void closeCommand() {
        if (!open) {
            return;
        }
        // Dims the whole screen at alpha 128 of 255 before the frame, so the page under the picker
        // still shows through.
        TextRenderer.fillAlphaRect(0, 0, HitTester.screenWidth(), HitTester.screenHeight(), 0, 128);
        Painter.drawFrame(30, x, y, WIDTH, height);
        int fontHeight = TextRenderer.fontHeight();
        int color = GameConfig.textColors[2];
        for (int i = 0; i < rows; i++) {
            int rowY = y + PAD + i * ROW_HEIGHT;
            Painter.drawFrame(5, x + PAD, rowY, WIDTH - 2 * PAD, ROW_HEIGHT - 4);
            if (i == selected) {
                TextRenderer.setColor(0xFFCC00);
                TextRenderer.drawRect(x + PAD, rowY, WIDTH - 2 * PAD - 1, ROW_HEIGHT - 5);
            }
            short icon = ItemNames.resolveId(items[i]);
            IconRenderer.draw(icon, x + PAD + 4, rowY + (ROW_HEIGHT - 4 - IconRenderer.height(icon, 0)) / 2, 0);
            int held = ItemCatalog.find(items[i]);
            // Rows with none held are greyed to match hit(), which will not select them.
            TextRenderer.setColor(held == 0 ? 0x808080 : color);
            int textY = rowY + (ROW_HEIGHT - 4 - fontHeight) / 2;
            TextRenderer.drawString(ItemNames.getName(items[i]), x + PAD + 4 + Math.max(IconRenderer.width(icon, 0), 36) + 8, textY, 0);
            // The held count is shown only when it is known, that is 0 or more.
            if (held >= 0) {
                TextRenderer.drawString("x" + held, x + WIDTH - 2 * PAD, textY, 8);
            }
        }
        drawBox(minusRect, "-", pressed == MINUS);
        drawBox(plusRect, "+", pressed == PLUS);
        TextRenderer.setColor(color);
        // The count reads as count/cap, for example 2/5, and stays blank until a row is picked.
        String countText = selected >= 0 ? count + "/" + cap() : "";
        TextRenderer.drawString(countText, x + WIDTH / 2, minusRect[1] + (BOX - fontHeight) / 2, 1);
        Painter.drawButton(confirmRect[0], confirmRect[1], 40, confirmRect[2], 2570, pressed == CONFIRM);
        Painter.drawButton(cancelRect[0], cancelRect[1], 40, cancelRect[2], 2547, pressed == CANCEL);
    }

    private static void drawBox(short[] rect, String sign, boolean down) {
        Painter.drawFrame(down ? 22 : 5, rect[0], rect[1], rect[2], rect[3]);
        TextRenderer.setColor(GameConfig.textColors[2]);
        TextRenderer.drawString(sign, rect[0] + rect[2] / 2, rect[1] + (rect[3] - TextRenderer.fontHeight()) / 2, 1);
    }

    /** The item picked, 0 before a pick. */
    public static short getSelectedType() {
        // Cancel does not clear the pick; only the next openCommand resets it to none.
        return selected >= 0 ? items[selected] : 0;
    }

    /** How many of the picked item to use. */
    public static short getSelectedId() {
        return (short) count;
    }
}
