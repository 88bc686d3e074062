/*
 * Keeps one dialog's whole state in static fields. open resets every per-dialog setting and runs
 * layout, which turns the screen size, text and button images into the box rectangle, button
 * rectangles and close rectangle. dialogResult tests the frame's input against those rectangles,
 * and paintBox redoes layout with its draw offsets, so taps are matched where the box was last
 * drawn. The polled and drawn flags link dialogResult and paint to drawOverlay, which resets them
 * each frame. The rest are stateless drawing helpers over TextRenderer and IconRenderer: frames,
 * buttons, bars, outlined text, seven-segment digits and time formatting.
 */
package valneRen.game;

import android.os.SystemClock;

import scriptAPI.core.IconRenderer;
import scriptAPI.core.InputState;
import scriptAPI.core.TextRenderer;
import valneRen.GameMain;

/**
 * The game's drawing and dialog helper.
 *
 * One dialog at a time: a wait box (showWaiting, showLoading), a message box (showMessage) or a
 * box of buttons (showConfirm, showChoice). Showing one replaces the one before.
 * - dialogResult() steps the open dialog: -1 while it is open, else the index of the button that
 *   closed it (0 for a wait box or a message box). The back key (when cancelable), the close
 *   button (when closable) and a time limit close it with the last button's index. Once closed it
 *   keeps returning that index.
 * - confirmResult(): 0 while open, button index - 100 once closed.
 * - showMessage(text, type): type 0 is a hint that also closes by itself after the tip duration,
 *   type 1 stays until its button or the back key is pressed. dialogShowing is true while a
 *   message box is open.
 * - pointerState(): 2 on the frame the pointer is lifted, else 0 (pressed, held or polled).
 * An open message box is the frame's top layer and the first to take its input: GameMain calls
 * stepMessage() before the frame's logic, and drawOverlay() after the frame's drawing, which ends
 * a wait box no screen waits on any more, draws the busy mark and the pressed-area highlight, and
 * draws the message box last.
 */
public class Painter {
    /**
     * Which dialog is open; while it is KIND_NONE, dialogResult only repeats lastResult.
     */
    private static final int KIND_NONE = 0;
    private static final int KIND_WAIT = 1;
    private static final int KIND_MESSAGE = 2;
    private static final int KIND_BUTTONS = 3;

    /**
     * Bit masks for InputState.isKeyPressed; selectRegion passes two of them joined with | as one
     * mask.
     */
    private static final int KEY_UP = 1;
    private static final int KEY_DOWN = 2;
    private static final int KEY_LEFT = 4;
    private static final int KEY_RIGHT = 8;
    private static final int KEY_FIRE = 65536;
    static final int KEY_BACK = 262144;

    /**
     * Image ids for IconRenderer; while a button is held, the confirm boxes swap ICON_CANCEL for
     * ICON_CANCEL_PRESSED.
     */
    static final int ICON_OK = 1729;
    static final int ICON_CANCEL = 1723;
    static final int ICON_CANCEL_PRESSED = 1724;

    /**
     * Milliseconds a type-0 message stays open before dialogResult closes it; PAD, SPINNER and
     * CLOSE_SIZE are pixel sizes that layout and the drawing code share.
     */
    private static final int TIP_TIME = 3000;
    private static final int PAD = 16;
    private static final int SPINNER = 24;
    private static final int CLOSE_SIZE = 26;
    private static final int TEXT_COLOR = 0xFFFFFF;

    // frame styles: {fill, border, inner line}
    private static final int[][] FRAME_COLORS = {
            {0x2B1D12, 0xC8A060, 0x5A4028}, // 0 panel
            {0x3A2A1A, 0xB08850, 0x5A4630},
            {0x101010, 0x806040, 0x302418}, // 2 small timer box
            {0x4A3A20, 0xE0C080, 0x6A5430}, // 3 row highlight
            {0x000000, 0xE0C080, 0x604830}, // 4 portrait frame
            {0x601E1A16, 0x7A6040, 0x2E2820}, // 5 inner box, a shade over what lies under it
            {0x24303C, 0x6A8AAA, 0x344454},
            {0x0E0C0A, 0x9A7A4A, 0x1E1A14}, // 7 value box
            {0x0E0C0A, 0x5A8A5A, 0x1A261A}, // 8 number box
            {0x2A2040, 0x8A7AC0, 0x3A3056},
            {0xA0101410, 0x7AAA7A, 0x2E3E2E}, // 10 status box, dims what lies under it
            {0x0E0C0A, 0x8A6A3A, 0x201A12}, // 11 value cell
            {0x30201A, 0xC08060, 0x44302A},
            {0x1A2A30, 0x60A0C0, 0x2A3C44},
            {0x2A1A2A, 0xB070B0, 0x3C2A3C},
            {0x1A1A1A, 0xA0A0A0, 0x2A2A2A},
            {0x26201A, 0xD0A870, 0x3A3024}, // 16 slot
            {0x102030, 0x70A0D0, 0x1C3044}, // 17 name box
            {0x301A10, 0xE09050, 0x442A1C},
            {0x101418, 0x607080, 0x1C2228}, // 19 bar back
            {0x202010, 0xC0C060, 0x303018},
            {0x201010, 0xC06060, 0x301C1C},
            {0x4A3418, 0xFFD060, 0x6A4C24}, // 22 selected box
            {0x183018, 0x80D080, 0x244424},
            {0x181830, 0x8080E0, 0x242444},
            {0x141414, 0xA08050, 0x2A2218}, // 25 portrait box
            {0x16120E, 0x6A5030, 0x241C14}, // 26 content area
            {0x2A2418, 0xD8C088, 0x3C3424},
            {0x183028, 0x70C0A0, 0x24443A},
            {0x30281A, 0xE8C890, 0x44382A},
            {0x101820, 0x80A0C0, 0x1C2A36}, // 30 tooltip
            {0x000000, 0xD0B070, 0x3A3020}, // 31 icon frame
    };

    // digit fonts: {glyph width, glyph height, colour}
    private static final int[][] DIGIT_FONTS = {
            {8, 12, 0xFFFFFF},
            {8, 12, 0xFFE080},
            {8, 12, 0x80FF80},
            {8, 12, 0xFF8080},
            {7, 11, 0x9CFF6A},
            {8, 12, 0xFFFFFF},
            {9, 14, 0xFFD24A},
            {9, 14, 0x8AE0FF},
            {10, 16, 0x6AD0FF},
    };

    // bar styles: fill colour
    private static final int[] BAR_COLORS = {0x60C0FF, 0x60E060, 0xE0E060, 0xF0A040, 0xE06060};

    // seven segments a b c d e f g as bits 1..64, per digit
    private static final int[] SEGMENTS = {63, 6, 91, 79, 102, 109, 125, 7, 127, 111};

    /**
     * Eight dot offsets around the spinner centre, starting at the top and going clockwise (screen
     * y grows downward); drawSpinner lights one of them at a time.
     */
    private static final int[][] SPIN = {{0, -9}, {6, -6}, {9, 0}, {6, 6}, {0, 9}, {-6, 6}, {-9, 0}, {-6, -6}};

    /** True while a message box is open. */
    public static boolean dialogShowing;

    private static int kind = KIND_NONE;
    /**
     * Index returned by dialogResult once the dialog has closed; it holds until the next close.
     */
    private static int lastResult;
    private static String text = "";
    /**
     * Text for the next wait box and for the busy mark; unlike text, open does not clear it.
     */
    private static String loadingText = "";
    private static int style;
    private static int buttonStyle;
    /**
     * Extra pixels between wrapped lines; open sets it back to TextRenderer.LINE_GAP.
     */
    private static int lineGap = TextRenderer.LINE_GAP;
    /**
     * Parallel per-button arrays whose length is the button count; paintBox indexes pressedIcons
     * by button, so it must be at least as long as icons.
     */
    private static int[] icons = new int[0];
    private static int[] pressedIcons = new int[0];
    private static String[] labels;
    /**
     * Set only by the eight-argument showConfirm; layout then keeps its position and treats its
     * size as a minimum instead of centring the box.
     */
    private static short[] customRect;
    /**
     * True from the eight-argument showConfirm until the next two-argument showConfirm gives that
     * box its text.
     */
    private static boolean layoutPending;
    private static boolean cancelable = true;
    private static boolean closable = true;
    /**
     * Time limit in ms counted from shownAt; 0 means none. open clears it, so it must be set after
     * opening, except before showLoading(boolean).
     */
    private static int timeout;
    private static long shownAt;
    /**
     * Makes the first dialogResult after opening return -1 without reading input.
     */
    private static boolean fresh;
    /**
     * polled and drawn are set by dialogResult and paint and cleared at the end of drawOverlay.
     * open sets polled so that a wait box opened during a frame is not ended by that same frame's
     * overlay.
     */
    private static boolean polled;
    private static boolean drawn;
    private static boolean busy;
    /**
     * Area highlighted by drawOverlay while the pointer is down; null when there is none.
     */
    private static int[] pressRect;

    // layout of the open dialog
    private static int boxX;
    /**
     * Box geometry from the last layout call, in screen pixels, reused by dialogResult for hit
     * tests.
     */
    private static int boxY;
    private static int boxW;
    private static int boxH;
    private static String[] lines = new String[0];
    private static int[][] buttonRects = new int[0][];
    private static int[] closeRect = new int[4];

    /**
     * Uptime in ms; every timer here (timeouts, spinner, cursor blink) compares differences of
     * this value.
     */
    private static long now() {
        return SystemClock.uptimeMillis();
    }

    // ---- dialogs

    private static void open(int newKind, String newText, int[] newIcons, int[] newPressed, String[] newLabels, int newStyle) {
        // Every setting is reset here, so setCancelable, setShowCloseButton and setLoadingTimeout
        // only take effect when called after the show call.
        kind = newKind;
        text = newText == null ? "" : newText;
        icons = newIcons;
        pressedIcons = newPressed;
        labels = newLabels;
        style = newStyle;
        buttonStyle = 0;
        lineGap = TextRenderer.LINE_GAP;
        customRect = null;
        layoutPending = false;
        cancelable = true;
        closable = true;
        timeout = 0;
        shownAt = now();
        fresh = true;
        polled = true;
        // Only a message box counts as showing; wait and button boxes leave dialogShowing false.
        dialogShowing = kind == KIND_MESSAGE;
        // Laying out at once gives dialogResult valid button rectangles before the box is first
        // drawn.
        layout(text, 0, 0);
    }

    private static void close(int result) {
        // text, icons and the rectangles stay in place, but dialogResult returns early while kind
        // is KIND_NONE, so they are no longer hit-tested.
        kind = KIND_NONE;
        lastResult = result;
        dialogShowing = false;
        customRect = null;
        layoutPending = false;
        cancelable = true;
        closable = true;
        timeout = 0;
    }

    private static int cancelIndex() {
        // The last button acts as cancel: with confirm and cancel it is 1. A wait box has no
        // buttons, so it gives 0.
        return icons.length > 0 ? icons.length - 1 : 0;
    }

    /** Opens a message box with one button; type 0 also closes by itself after the tip duration. */
    public static void showMessage(String message, int type) {
        String value = message == null ? "" : message;
        // Showing the same text again while it is open does nothing, so calling this every frame
        // neither restarts the tip timer nor discards input.
        if (kind == KIND_MESSAGE && text.equals(value)) {
            return;
        }
        open(KIND_MESSAGE, value, new int[]{ICON_OK}, new int[]{ICON_OK}, null, 0);
        // Set after open because open clears timeout.
        if (type == 0) {
            timeout = TIP_TIME;
        }
    }

    public static void showMessage(String message) {
        showMessage(message, 0);
    }

    public static void showTip(String message) {
        showMessage(message, 0);
    }

    public static void showTip(String message, int type) {
        showMessage(message, type);
    }

    public static void showToast(String message, int type) {
        showMessage(message, type);
    }

    public static void showError(String message) {
        showMessage(message, 1);
    }

    /**
     * Opens a box of two buttons, confirm (0) and cancel (1), with the text; after the eight-argument
     * showConfirm it sets the text of that box instead.
     */
    public static void showConfirm(String message, int frameStyle) {
        // Completes a box opened by the eight-argument showConfirm: its custom rectangle, buttons
        // and styles stay, and only the text is set and laid out again.
        if (kind == KIND_BUTTONS && layoutPending) {
            text = message == null ? "" : message;
            layoutPending = false;
            layout(text, 0, 0);
            return;
        }
        open(KIND_BUTTONS, message, new int[]{ICON_OK, ICON_CANCEL}, new int[]{ICON_OK, ICON_CANCEL_PRESSED}, null,
                frameStyle);
    }

    public static void showPrompt(String message, int frameStyle) {
        showConfirm(message, frameStyle);
    }

    /**
     * Opens a box at (x, y, w, h) with one button per key, no text yet. A key that is a number is
     * the button's image; otherwise the first button shows the confirm image and the others the
     * cancel image. The box grows to hold its text and buttons.
     */
    public static void showConfirm(int x, int y, int w, int h, String[] keys, int frameStyle, int buttonStyle,
                                   int lineGap) {
        int count = keys == null ? 0 : keys.length;
        int[] images = new int[count];
        int[] pressed = new int[count];
        // Example: keys {"ok", "500", "no"} give images {ICON_OK, 500, ICON_CANCEL} and pressed
        // images {ICON_OK, 500, ICON_CANCEL_PRESSED}. A null key is treated as not a number.
        for (int i = 0; i < count; i++) {
            images[i] = isNumber(keys[i]) ? Integer.parseInt(keys[i]) : (i == 0 ? ICON_OK : ICON_CANCEL);
            pressed[i] = images[i] == ICON_CANCEL ? ICON_CANCEL_PRESSED : images[i];
        }
        open(KIND_BUTTONS, "", images, pressed, null, frameStyle);
        // These are set after open because open resets them; the layout call then sizes the box
        // with them.
        customRect = new short[]{(short) x, (short) y, (short) w, (short) h};
        Painter.buttonStyle = buttonStyle;
        Painter.lineGap = lineGap;
        layoutPending = true;
        layout(text, 0, 0);
    }

    public static void showDialog(int x, int y, int w, int h, String[] keys, int frameStyle, int buttonStyle, int lineGap) {
        showConfirm(x, y, w, h, keys, frameStyle, buttonStyle, lineGap);
    }

    public static void openPopup(int x, int y, int w, int h, String[] keys, int frameStyle, int buttonStyle, int lineGap) {
        showConfirm(x, y, w, h, keys, frameStyle, buttonStyle, lineGap);
    }

    private static boolean isNumber(String s) {
        // At most nine digits, so Integer.parseInt cannot overflow: the largest is 999,999,999.
        if (s == null || s.length() == 0 || s.length() > 9) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) < '0' || s.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }

    /** Opens a box with the text and one button per image; a button whose image is missing shows its label. */
    public static void showChoice(String message, String[] keys, short[] images, String[] buttonLabels, int frameStyle) {
        int count = images == null ? 0 : images.length;
        int[] ids = new int[count];
        for (int i = 0; i < count; i++) {
            ids[i] = images[i];
        }
        // The same array serves as pressed images, so a held button keeps its image; a button
        // whose image has width 0 falls back to its label in paintBox.
        open(KIND_BUTTONS, message, ids, ids, buttonLabels, frameStyle);
    }

    public static void showChoiceDialog(String message, String[] keys, short[] images, String[] buttonLabels, int frameStyle) {
        showChoice(message, keys, images, buttonLabels, frameStyle);
    }

    public static void showOptions(String message, String[] keys, short[] images, String[] buttonLabels, int frameStyle) {
        showChoice(message, keys, images, buttonLabels, frameStyle);
    }

    /** Opens a wait box with the text; the back key and its close button end it until set otherwise. */
    public static void showWaiting(String message) {
        loadingText = message == null ? "" : message;
        // Setting these before showLoading, which keeps them, discards earlier calls to
        // setCancelable or setLoadingTimeout; showLoading(true) also shows the close button.
        cancelable = true;
        timeout = 0;
        showLoading(true);
    }

    public static void showWait(String message) {
        showWaiting(message);
    }

    public static void showLoading(String message) {
        showWaiting(message);
    }

    public static void setDialogText(String message) {
        showWaiting(message);
    }

    /**
     * Opens a wait box with the loading text; the cancelable flag and the time limit set before it
     * apply to it, closable shows its close button.
     */
    public static void showLoading(boolean withClose) {
        // Saved across open, which resets them, so values set before this call apply to the new
        // wait box.
        boolean keepCancelable = cancelable;
        int keepTimeout = timeout;
        open(KIND_WAIT, loadingText, new int[0], new int[0], null, 0);
        cancelable = keepCancelable;
        timeout = keepTimeout;
        closable = withClose;
        layout(text, 0, 0);
    }

    public static void setLoadingText(String message) {
        loadingText = message == null ? "" : message;
        if (kind == KIND_WAIT) {
            // The open box is laid out again with the new text on its next paintBox.
            text = loadingText;
        }
    }

    /** Time limit in ms of the open dialog (counted from its opening), 0 for none. */
    public static void setLoadingTimeout(int ms) {
        timeout = ms;
    }

    public static void setTipDuration(int ms) {
        setLoadingTimeout(ms);
    }

    /** Whether the back key closes the dialog. */
    public static void setCancelable(boolean value) {
        cancelable = value;
    }

    public static void setLoadingCancelable(boolean value) {
        setCancelable(value);
    }

    public static void setWaitCancelable(boolean value) {
        setCancelable(value);
    }

    public static void setWaitingCancelable(boolean value) {
        setCancelable(value);
    }

    public static void setDialogCancelable(boolean value) {
        setCancelable(value);
    }

    public static void setCancelEnabled(boolean value) {
        setCancelable(value);
    }

    public static void setInputBlocked(boolean value) {
        setCancelable(value);
    }

    /** Whether the dialog shows a close button at its top right corner. */
    public static void setShowCloseButton(boolean value) {
        closable = value;
    }

    public static void setBlocking(boolean value) {
        setShowCloseButton(value);
    }

    public static void setWaitClosable(boolean value) {
        setShowCloseButton(value);
    }

    public static void setWaitingClosable(boolean value) {
        setShowCloseButton(value);
    }

    public static void setCloseEnabled(boolean value) {
        setShowCloseButton(value);
    }

    public static void setLoadingModal(boolean value) {
        setShowCloseButton(value);
    }

    public static void setConfirmEnabled(boolean value) {
        setShowCloseButton(value);
    }

    public static void setDialogActive(boolean value) {
        setShowCloseButton(value);
    }

    /** Steps the open dialog: -1 while open, else the index of the button that closed it. */
    public static int dialogResult() {
        // Marks the wait box as still wanted this frame, so drawOverlay keeps it.
        polled = true;
        if (kind == KIND_NONE) {
            return lastResult;
        }
        // Checked before fresh, so it applies even on the first poll. For example, a type-0 tip
        // shown at 10,000 ms closes with index 0 on the first poll at or after 13,000 ms.
        if (timeout > 0 && now() - shownAt >= timeout) {
            close(cancelIndex());
            return lastResult;
        }
        if (fresh) {
            // the input of the frame that opened the dialog belongs to what opened it
            fresh = false;
            return -1;
        }
        int chosen = -1;
        // The back key wins, then the buttons in order, then the close button; the first match
        // chooses the result.
        if (cancelable && InputState.isKeyPressed(KEY_BACK)) {
            chosen = cancelIndex();
        }
        for (int i = 0; chosen < 0 && i < buttonRects.length; i++) {
            int[] r = buttonRects[i];
            // RELEASED tests the pointer being lifted inside the rectangle; a press alone only
            // changes how paintBox draws the button.
            if (InputState.isPointerIn(InputState.RELEASED, r[0], r[1], r[2], r[3])) {
                chosen = i;
            }
        }
        if (chosen < 0 && closable
                && InputState.isPointerIn(InputState.RELEASED, closeRect[0], closeRect[1], closeRect[2], closeRect[3])) {
            chosen = cancelIndex();
        }
        if (chosen < 0) {
            return -1;
        }
        // InputState is reset before closing, so the tap or key that chose the button is not
        // handled a second time later in this frame.
        InputState.reset();
        close(chosen);
        return chosen;
    }

    public static int dialogState() {
        return dialogResult();
    }

    public static int pollDialog() {
        return dialogResult();
    }

    public static int updateDialog() {
        return dialogResult();
    }

    public static int runMessageBox() {
        return dialogResult();
    }

    public static int popupResult() {
        return dialogResult();
    }

    public static int updateLoading() {
        return dialogResult();
    }

    /** 0 while the dialog is open, the index of the button that closed it minus 100 once closed. */
    public static int confirmResult() {
        // Example: confirm (0) gives -100 and cancel (1) gives -99; once closed, every later call
        // repeats the same value.
        int result = dialogResult();
        return result < 0 ? 0 : result - 100;
    }

    public static boolean isDialogShowing() {
        return dialogShowing;
    }

    public static boolean isDialogShown() {
        return isDialogShowing();
    }

    public static boolean isDialogOpen() {
        return isDialogShowing();
    }

    public static boolean isMessageBoxShown() {
        return isDialogShowing();
    }

    public static boolean isPopupShown() {
        return isDialogShowing();
    }

    public static boolean isLoadingShown() {
        return kind == KIND_WAIT;
    }

    /** Marks the game busy: drawOverlay shows a wait mark until it is cleared. */
    public static void setBusy(boolean value) {
        busy = value;
    }

    private static void layout(String message, int dx, int dy) {
        // Each button is as wide as its style or its image (or label) plus 40, whichever is
        // larger; row is the width of all buttons with PAD before each and after the last. Two
        // default-style buttons with 50-px images give widths 100 and 100 and a row of 16 + 116 +
        // 116 = 248.
        int screenW = GameMain.screenWidth;
        int screenH = GameMain.screenHeight;
        int count = icons.length;
        int buttonH = count > 0 ? buttonHeight(buttonStyle) : 0;
        int[] widths = new int[count];
        int row = PAD;
        for (int i = 0; i < count; i++) {
            int content = IconRenderer.width(icons[i], 0);
            if (content == 0 && labels != null && i < labels.length) {
                content = TextRenderer.stringWidth(labels[i]);
            }
            widths[i] = Math.max(buttonWidth(buttonStyle), content + 40);
            row += widths[i] + PAD;
        }
        int x;
        int y;
        int w;
        int h;
        // A custom rectangle keeps its position; otherwise the width comes from the text for a
        // wait box or is 440 capped at the screen width minus 80, and the box is centred further
        // down.
        if (customRect != null) {
            x = customRect[0];
            y = customRect[1];
            w = customRect[2];
            h = customRect[3];
        } else if (kind == KIND_WAIT) {
            x = 0;
            y = 0;
            w = Math.min(screenW - 80, TextRenderer.stringWidth(message) + SPINNER + PAD * 3);
            h = 0;
        } else {
            x = 0;
            y = 0;
            w = Math.min(screenW - 80, 440);
            h = 0;
        }
        // A box narrower than its buttons widens around its centre: w 200 with row 248 moves x
        // left by 24 and makes w 248.
        if (w < row) {
            x -= (row - w) / 2;
            w = row;
        }
        // A wait box leaves room for the spinner and three pads to the left of its text; other
        // boxes leave one pad on each side.
        int textW = kind == KIND_WAIT ? w - SPINNER - PAD * 3 : w - PAD * 2;
        // Empty text yields no lines, and the wrap width is at least 1.
        lines = message.length() == 0 ? new String[0] : TextRenderer.wrap(message, Math.max(textW, 1));
        int textH = lines.length * (TextRenderer.fontHeight() + lineGap);
        int need;
        if (kind == KIND_WAIT) {
            need = Math.max(textH, SPINNER) + PAD * 2;
        } else {
            // With font height 20, lineGap 4, two lines and 40-px buttons: textH = 48 and need =
            // 16 + 48 + 16 + 40 + 16 = 136.
            need = PAD + textH + (count > 0 ? PAD + buttonH : 0) + PAD;
        }
        if (customRect != null) {
            // A custom box only grows downward to fit; other boxes take exactly the needed height
            // and are centred on the screen.
            h = Math.max(h, need);
        } else {
            h = need;
            x = (screenW - w) / 2;
            y = (screenH - h) / 2;
        }
        // The offsets from drawCaption are added after centring, so the hit rectangles move with
        // the drawn box.
        boxX = x + dx;
        boxY = y + dy;
        boxW = w;
        boxH = h;
        buttonRects = new int[count][];
        // The button row is centred in the box and sits PAD above its bottom edge.
        int bx = boxX + (boxW - row) / 2 + PAD;
        for (int i = 0; i < count; i++) {
            buttonRects[i] = new int[]{bx, boxY + boxH - PAD - buttonH, widths[i], buttonH};
            bx += widths[i] + PAD;
        }
        // The close button is a CLOSE_SIZE square inset 4 px from the top-right corner.
        closeRect = new int[]{boxX + boxW - CLOSE_SIZE - 4, boxY + 4, CLOSE_SIZE, CLOSE_SIZE};
    }

    /** Draws the open dialog; a message box is left to drawOverlay, which draws it over the frame. */
    private static void paint(String message, int dx, int dy, int frameStyle) {
        // Recording the draw keeps a wait box alive through drawOverlay even when nothing polls
        // it.
        drawn = true;
        if (kind != KIND_NONE && kind != KIND_MESSAGE) {
            paintBox(message, dx, dy, frameStyle);
        }
    }

    private static void paintBox(String message, int dx, int dy, int frameStyle) {
        // The caller's clip is replaced by the full screen so the box is never cut off, and it is
        // restored before returning.
        int[] clip = TextRenderer.getClip();
        TextRenderer.setClip(0, 0, GameMain.screenWidth, GameMain.screenHeight);
        // Layout runs again on every draw with this frame's text and offsets, so the next
        // dialogResult tests the rectangles as they were drawn.
        layout(message, dx, dy);
        drawFrame(frameStyle, boxX, boxY, boxW, boxH);
        int lineH = TextRenderer.fontHeight() + lineGap;
        TextRenderer.setColor(TEXT_COLOR);
        if (kind == KIND_WAIT) {
            int textH = lines.length * lineH;
            // The spinner sits at the left middle, and the lines are centred vertically beside it.
            drawSpinner(boxX + PAD + SPINNER / 2, boxY + boxH / 2);
            TextRenderer.setColor(TEXT_COLOR);
            for (int i = 0; i < lines.length; i++) {
                TextRenderer.drawString(lines[i], boxX + PAD * 2 + SPINNER, boxY + (boxH - textH) / 2 + i * lineH, 0);
            }
        } else {
            for (int i = 0; i < lines.length; i++) {
                TextRenderer.drawString(lines[i], boxX + boxW / 2, boxY + PAD + i * lineH, TextRenderer.HCENTER);
            }
            for (int i = 0; i < buttonRects.length; i++) {
                int[] r = buttonRects[i];
                // A button held down (PRESSED) shows its pressed image and pressed colours.
                boolean pressed = InputState.isPointerIn(InputState.PRESSED, r[0], r[1], r[2], r[3]);
                String label = labels != null && i < labels.length ? labels[i] : null;
                paintButton(r[0], r[1], buttonStyle, r[2], pressed ? pressedIcons[i] : icons[i], label, pressed);
            }
        }
        if (closable) {
            boolean pressed = InputState.isPointerIn(InputState.PRESSED, closeRect[0], closeRect[1], closeRect[2], closeRect[3]);
            // Frame style 22 while the button is held, 21 otherwise; the X is two diagonals, each
            // two pixels wide, inset 7 and 8 px from the edges.
            drawFrame(pressed ? 22 : 21, closeRect[0], closeRect[1], closeRect[2], closeRect[3]);
            TextRenderer.setColor(TEXT_COLOR);
            int x1 = closeRect[0] + 7;
            int y1 = closeRect[1] + 7;
            int x2 = closeRect[0] + closeRect[2] - 8;
            int y2 = closeRect[1] + closeRect[3] - 8;
            TextRenderer.drawLine(x1, y1, x2, y2);
            TextRenderer.drawLine(x1 + 1, y1, x2 + 1, y2);
            TextRenderer.drawLine(x1, y2, x2, y1);
            TextRenderer.drawLine(x1 + 1, y2, x2 + 1, y1);
        }
        TextRenderer.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    private static void drawSpinner(int cx, int cy) {
        // One dot lights per 100 ms, a full turn every 800 ms: at 12,345 ms, 123 % 8 = 3 lights
        // {6, 6}.
        int lit = (int) (now() / 100 % SPIN.length);
        for (int i = 0; i < SPIN.length; i++) {
            TextRenderer.setColor(i == lit ? 0xFFFFFF : 0x806A4A);
            TextRenderer.fillRect(cx + SPIN[i][0] - 2, cy + SPIN[i][1] - 2, 4, 4);
        }
    }

    /** Draws the open dialog. */
    public static void drawDialog() {
        paint(text, 0, 0, style);
    }

    public static void drawWaiting() {
        drawDialog();
    }

    public static void drawMessageBox() {
        drawDialog();
    }

    public static void drawPopup() {
        drawDialog();
    }

    public static void drawLoading() {
        drawDialog();
    }

    public static void idle() {
        drawDialog();
    }

    /** Draws the open dialog with caption as its text, moved by (dx, dy), in the frame style given. */
    public static void drawCaption(String caption, int dx, int dy, int frameStyle) {
        // The caption replaces the text only for this draw's layout; the stored text stays as it
        // was.
        paint(caption == null ? "" : caption, dx, dy, frameStyle);
    }

    /** Before the frame's logic: an open message box takes the frame's touch and keys first. */
    public static void stepMessage() {
        if (kind == KIND_MESSAGE) {
            // Clearing fresh lets a message box read input even on the frame it was opened; the
            // result is not returned, but dialogShowing turns false once the box closes.
            fresh = false;
            dialogResult();
        }
    }

    /**
     * After the frame's drawing: a wait box that nothing stepped or drew this frame is ended
     * (result 0), the busy mark and the pressed-area highlight are drawn, then an open message box.
     */
    public static void drawOverlay() {
        int[] clip = TextRenderer.getClip();
        TextRenderer.setClip(0, 0, GameMain.screenWidth, GameMain.screenHeight);
        // A wait box that neither dialogResult nor paint touched since the last overlay is closed
        // with result 0.
        if (kind == KIND_WAIT && !polled && !drawn) {
            close(0);
        }
        if (busy) {
            // Sized like a one-line wait box with loadingText and centred on the screen; it is
            // drawn regardless of any open dialog.
            int w = Math.min(GameMain.screenWidth - 80, TextRenderer.stringWidth(loadingText) + SPINNER + PAD * 3);
            int h = Math.max(TextRenderer.fontHeight(), SPINNER) + PAD * 2;
            int x = (GameMain.screenWidth - w) / 2;
            int y = (GameMain.screenHeight - h) / 2;
            drawFrame(0, x, y, w, h);
            drawSpinner(x + PAD + SPINNER / 2, y + h / 2);
            TextRenderer.setColor(TEXT_COLOR);
            TextRenderer.drawString(loadingText, x + PAD * 2 + SPINNER, y + h / 2, TextRenderer.VCENTER);
        }
        if (pressRect != null) {
            // The highlight is drawn while InputState.pointerX() is not negative; once it is, the
            // mark is dropped.
            if (InputState.pointerX() >= 0) {
                TextRenderer.fillAlphaRect(pressRect[0], pressRect[1], pressRect[2], pressRect[3], 0xFFFFFF, 70);
            } else {
                pressRect = null;
            }
        }
        if (kind == KIND_MESSAGE) {
            // Drawn last, so the message box is above everything drawn this frame.
            paintBox(text, 0, 0, style);
        }
        // Cleared for the next frame; a wait box must be polled or drawn again before the next
        // overlay.
        polled = false;
        drawn = false;
        TextRenderer.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    // ---- pointer

    /** 2 on the frame the pointer is lifted, else 0 (pressed, held or polled). */
    public static int pointerState() {
        return InputState.pointerEvent() == InputState.EVENT_RELEASE ? 2 : 0;
    }

    public static int getTouchEvent() {
        return pointerState();
    }

    public static int getTouchPhase() {
        return pointerState();
    }

    public static int getTouchState() {
        return pointerState();
    }

    public static int touchPhase() {
        return pointerState();
    }

    public static int touchState() {
        return pointerState();
    }

    public static int pollEvent() {
        return pointerState();
    }

    /** Marks the area under the pointer as pressed; it is highlighted while the pointer stays down. */
    public static void markPressed(int x, int y, int w, int h) {
        // Only one area is kept, and each call replaces the one before.
        pressRect = new int[]{x, y, w, h};
    }

    public static void pressRect(int x, int y, int w, int h) {
        markPressed(x, y, w, h);
    }

    public static void pressButton(int x, int y, int w, int h) {
        markPressed(x, y, w, h);
    }

    public static void pressEffect(int x, int y, int w, int h) {
        markPressed(x, y, w, h);
    }

    public static void clickRect(int x, int y, int w, int h) {
        markPressed(x, y, w, h);
    }

    public static void setTouchArea(int x, int y, int w, int h) {
        markPressed(x, y, w, h);
    }

    public static void drawHighlight(int x, int y, int w, int h) {
        markPressed(x, y, w, h);
    }

    public static void clearPress() {
        pressRect = null;
    }

    public static void playClick() {
        clearPress();
    }

    /**
     * Focus among regions first .. first + count - 1, each at rects[r][item] {x, y} with size
     * sizes[r][item] {w, h}: 100 + region when one is activated (pointer lifted on it, or the fire
     * key on the focused one), -(100 + region) when the focus moves (pointer down on it, arrow
     * keys), else focus unchanged.
     */
    public static int selectRegion(int focus, short[][][] rects, short[][][] sizes, int item, int first, int count) {
        // Regions are tested in order and the pointer beats the keys; within a region, a release
        // beats a press. Example: with first 0, count 4 and focus 2, the up key returns -101 (move
        // to region 1); with focus 0 it returns 0, the unchanged focus. Callers tell moves and
        // activations from a plain focus value by the range: at least 100, or at most -100.
        for (int r = first; r < first + count; r++) {
            int x = rects[r][item][0];
            int y = rects[r][item][1];
            int w = sizes[r][item][0];
            int h = sizes[r][item][1];
            if (InputState.isPointerIn(InputState.RELEASED, x, y, w, h)) {
                return 100 + r;
            }
            if (InputState.isPointerIn(InputState.PRESSED, x, y, w, h)) {
                markPressed(x, y, w, h);
                return -(100 + r);
            }
        }
        if (InputState.isKeyPressed(KEY_FIRE)) {
            return 100 + focus;
        }
        if (InputState.isKeyPressed(KEY_UP | KEY_LEFT) && focus > first) {
            return -(100 + focus - 1);
        }
        if (InputState.isKeyPressed(KEY_DOWN | KEY_RIGHT) && focus < first + count - 1) {
            return -(100 + focus + 1);
        }
        return focus;
    }

    // ---- frames, buttons, bars

    /** A box in the colours of the style. */
    public static void drawFrame(int frameStyle, int x, int y, int w, int h) {
        // A zero or negative size draws nothing.
        if (w <= 0 || h <= 0) {
            return;
        }
        // The style is taken as abs modulo the table size, so -3 and 35 both give style 3.
        int[] c = FRAME_COLORS[Math.abs(frameStyle) % FRAME_COLORS.length];
        int color = TextRenderer.getColor();
        TextRenderer.setColor(c[0]);
        TextRenderer.fillRoundRect(x, y, w, h, 4);
        TextRenderer.setColor(c[1]);
        TextRenderer.drawRect(x, y, w - 1, h - 1);
        // The inner line is drawn only when the box is more than 8 px in both directions; the
        // caller's colour is restored at the end.
        if (w > 8 && h > 8) {
            TextRenderer.setColor(c[2]);
            TextRenderer.drawRect(x + 2, y + 2, w - 5, h - 5);
        }
        TextRenderer.setColor(color);
    }

    public static void drawBox(int frameStyle, int x, int y, int w, int h) {
        drawFrame(frameStyle, x, y, w, h);
    }

    /** Width of a button of the style. */
    public static int buttonWidth(int buttonStyle) {
        return buttonSize(buttonStyle)[0];
    }

    /** Height of a button of the style. */
    public static int buttonHeight(int buttonStyle) {
        return buttonSize(buttonStyle)[1];
    }

    public static int getButtonWidth(int buttonStyle) {
        return buttonWidth(buttonStyle);
    }

    public static int getButtonHeight(int buttonStyle) {
        return buttonHeight(buttonStyle);
    }

    private static int[] buttonSize(int buttonStyle) {
        // Styles not listed get 100 × 40; a new array is returned on each call.
        switch (buttonStyle) {
            case 1:
                return new int[]{240, 48};
            case 8:
                return new int[]{80, 32};
            case 10:
                return new int[]{200, 2};
            case 11:
                return new int[]{160, 36};
            case 17:
                return new int[]{64, 40};
            case 18:
                return new int[]{90, 32};
            case 28:
                return new int[]{120, 44};
            case 41:
                return new int[]{120, 40};
            case 49:
                return new int[]{140, 40};
            case 53:
                return new int[]{160, 40};
            default:
                return new int[]{100, 40};
        }
    }

    // {fill, pressed fill, border}
    private static int[] buttonColors(int buttonStyle) {
        switch (buttonStyle) {
            case 1:
                return new int[]{0x7A4A1A, 0x4A2A0A, 0xF0C878};
            case 8:
                return new int[]{0x3A5A8A, 0x24406A, 0x9AC0F0};
            case 10:
                return new int[]{0x7A6040, 0x7A6040, 0x7A6040};
            case 11:
                return new int[]{0x1A1A1A, 0x101010, 0x9A7A4A};
            case 17:
                return new int[]{0x6A2A2A, 0x4A1A1A, 0xE09090};
            case 18:
                return new int[]{0x2A6A3A, 0x1A4A26, 0x90E0A0};
            case 28:
                return new int[]{0x8A6A22, 0x5A4412, 0xF0D890};
            case 41:
                return new int[]{0x6A4A8A, 0x4A306A, 0xC8B0F0};
            case 49:
                return new int[]{0x2A6A6A, 0x1A4A4A, 0x90E0E0};
            case 53:
                return new int[]{0x6A6A2A, 0x4A4A1A, 0xE0E090};
            default:
                return new int[]{0x8A5A22, 0x5A3A12, 0xE8C070};
        }
    }

    /**
     * A button of the style, w wide, with the image id centred on it; a pressed button is darker
     * and its image one pixel lower. Image -1 draws a plain bar of the style.
     */
    public static void drawButton(int x, int y, int buttonStyle, int w, int imageId, boolean pressed) {
        paintButton(x, y, buttonStyle, w, imageId, null, pressed);
    }

    private static void paintButton(int x, int y, int buttonStyle, int w, int imageId, String label, boolean pressed) {
        int h = buttonHeight(buttonStyle);
        int[] c = buttonColors(buttonStyle);
        // Image -1 fills the full style height with the unpressed colour, with no border or image.
        if (imageId == -1) {
            TextRenderer.setColor(c[0]);
            TextRenderer.fillRect(x, y, w, h);
            return;
        }
        TextRenderer.setColor(pressed ? c[1] : c[0]);
        TextRenderer.fillRoundRect(x, y, w, h, 6);
        TextRenderer.setColor(c[2]);
        TextRenderer.drawRect(x, y, w - 1, h - 1);
        // The light line near the top is left out when pressed, which together with the darker
        // fill and the one-pixel shift makes the button look pushed in.
        if (!pressed) {
            TextRenderer.drawLine(x + 3, y + 2, x + w - 4, y + 2);
        }
        int shift = pressed ? 1 : 0;
        // The image is used when IconRenderer reports a width for it; otherwise the label is used,
        // and with neither the button is empty.
        if (IconRenderer.width(imageId, 0) > 0) {
            IconRenderer.draw(imageId, x + w / 2 + shift, y + h / 2 + shift, TextRenderer.HCENTER | TextRenderer.VCENTER);
        } else if (label != null) {
            TextRenderer.setColor(TEXT_COLOR);
            TextRenderer.drawString(label, x + w / 2 + shift, y + h / 2 + shift, TextRenderer.HCENTER | TextRenderer.VCENTER);
        }
    }

    /** A check box the size of image 1749 (20 px when that is missing), ticked when checked. */
    public static void drawCheckbox(int x, int y, boolean checked) {
        int w = IconRenderer.width(1749, 0);
        int h = IconRenderer.height(1749, 0);
        // A missing image (width or height 0) falls back to a 20 × 20 box.
        if (w == 0 || h == 0) {
            w = 20;
            h = 20;
        }
        TextRenderer.setColor(0x0E0C0A);
        TextRenderer.fillRect(x, y, w, h);
        TextRenderer.setColor(0xC8A060);
        TextRenderer.drawRect(x, y, w - 1, h - 1);
        if (checked) {
            TextRenderer.setColor(0x60E060);
            // The tick is drawn twice, one pixel apart, to make it two pixels thick; in a 20 × 20
            // box it runs from (4, 10) to (9, 15) to (16, 4).
            for (int i = 0; i < 2; i++) {
                TextRenderer.drawLine(x + 4, y + h / 2 + i, x + w / 2 - 1, y + h - 5 + i);
                TextRenderer.drawLine(x + w / 2 - 1, y + h - 5 + i, x + w - 4, y + 4 + i);
            }
        }
    }

    /** A bar w wide centred on y, filled to percent (0..100) in the colour of the style. */
    public static void drawProgress(int x, int y, int w, int percent, int barStyle) {
        int h = 12;
        int top = y - h / 2;
        // The percent is clamped to 0..100 and scaled to the inner width with integer division: w
        // 104 at 50 % fills 50 px.
        int fill = Math.max(0, Math.min(100, percent)) * (w - 4) / 100;
        // Frame style 19 is the background; barStyle picks a fill colour by abs modulo 5.
        drawFrame(19, x, top, w, h);
        TextRenderer.setColor(BAR_COLORS[Math.abs(barStyle) % BAR_COLORS.length]);
        TextRenderer.fillRect(x + 2, top + 2, fill, h - 4);
    }

    public static void drawBar(int x, int y, int w, int percent, int barStyle) {
        drawProgress(x, y, w, percent, barStyle);
    }

    /** A text field at (x, y, w, h) showing value; a focused field has a light frame and a cursor. */
    public static void drawInput(int x, int y, int w, int h, String value, boolean focused) {
        drawFrame(focused ? 22 : 7, x, y, w, h);
        String s = value == null ? "" : value;
        int[] clip = TextRenderer.getClip();
        // Clipping to 2 px inside the frame cuts off text that is too long; the caller's clip is
        // restored afterwards.
        TextRenderer.setClip(x + 2, y, w - 4, h);
        TextRenderer.setColor(TEXT_COLOR);
        TextRenderer.drawString(s, x + 6, y + h / 2, TextRenderer.VCENTER);
        // The cursor blinks every 500 ms and sits one pixel after the end of the text.
        if (focused && now() / 500 % 2 == 0) {
            int cx = x + 7 + TextRenderer.stringWidth(s);
            TextRenderer.drawLine(cx, y + 5, cx, y + h - 6);
        }
        TextRenderer.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    // ---- text

    /** Text in color at (x, y) with the anchor; outline, when not 0, is drawn one pixel around it. */
    public static void drawText(String s, int x, int y, int color, int outline, int anchor) {
        if (s == null) {
            return;
        }
        // The outline is four copies shifted by one pixel, drawn before the text. Because 0 means
        // no outline, pure black (0x000000) cannot be used as an outline colour.
        if (outline != 0) {
            TextRenderer.setColor(outline);
            TextRenderer.drawString(s, x - 1, y, anchor);
            TextRenderer.drawString(s, x + 1, y, anchor);
            TextRenderer.drawString(s, x, y - 1, anchor);
            TextRenderer.drawString(s, x, y + 1, anchor);
        }
        TextRenderer.setColor(color);
        TextRenderer.drawString(s, x, y, anchor);
    }

    public static void drawText(String s, int x, int y, int anchor, int color) {
        // This overload takes the anchor before the colour, the reverse of the six-argument form.
        drawText(s, x, y, color, 0, anchor);
    }

    public static void drawOutlinedText(String s, int x, int y, int color, int outline, int anchor) {
        drawText(s, x, y, color, outline, anchor);
    }

    public static void drawLabel(String s, int x, int y, int color, int outline, int anchor) {
        drawText(s, x, y, color, outline, anchor);
    }

    public static void drawStyledString(String s, int x, int y, int color, int outline, int anchor) {
        drawText(s, x, y, color, outline, anchor);
    }

    /** Height of s wrapped to width. */
    public static int wrappedHeight(String s, int width) {
        return TextRenderer.wrappedHeight(s, width);
    }

    public static int getWrappedHeight(String s, int width) {
        return wrappedHeight(s, width);
    }

    public static int getTextHeight(String s, int width) {
        return wrappedHeight(s, width);
    }

    // ---- numbers and times, drawn in digit fonts

    private static int[] font(int font) {
        // Font numbers wrap by abs modulo the table size, so any int selects a font.
        return DIGIT_FONTS[Math.abs(font) % DIGIT_FONTS.length];
    }

    /** Width one digit or symbol of the font takes. */
    public static int digitWidth(int font) {
        // Two pixels of spacing per glyph: font 0 advances 10 px.
        return font(font)[0] + 2;
    }

    /** Height of the digits of the font. */
    public static int digitHeight(int font) {
        return font(font)[1];
    }

    public static int widthOf(int font) {
        return digitWidth(font);
    }

    public static int heightOf(int font) {
        return digitHeight(font);
    }

    public static int getDigitHeight(int font) {
        return digitHeight(font);
    }

    public static int numberHeight(int font) {
        return digitHeight(font);
    }

    private static String digits(int value, int minDigits) {
        // Taking the absolute value as a long keeps Integer.MIN_VALUE positive. A minDigits of 0
        // or -1 adds no zeros, and the minus sign is drawn separately.
        StringBuffer s = new StringBuffer(String.valueOf(Math.abs((long) value)));
        while (s.length() < minDigits) {
            s.insert(0, '0');
        }
        return s.toString();
    }

    /** Width of value drawn by drawNumber without padding. */
    public static int numberWidth(int font, int value) {
        // Example: -42 in font 0 is (2 + 1) × 10 = 30 px.
        return (digits(value, 0).length() + (value < 0 ? 1 : 0)) * digitWidth(font);
    }

    /**
     * Draws value in the digit font at (x, y), zero-padded to minDigits (-1 for none), with a dark
     * shadow when shadow is set; returns the width drawn.
     */
    public static int drawNumber(int font, int value, int minDigits, int x, int y, boolean shadow) {
        int[] f = font(font);
        int advance = digitWidth(font);
        String s = digits(value, minDigits);
        int cx = x;
        // A negative value gets a minus symbol first, which advances cx by one digit width.
        if (value < 0) {
            cx += drawSymbol(12, font, cx, y);
        }
        for (int i = 0; i < s.length(); i++) {
            // digits() returns only the characters 0-9, so the index always falls within SEGMENTS.
            int bits = SEGMENTS[s.charAt(i) - '0'];
            // The shadow is the same glyph in black, one pixel right and down, drawn first so the
            // coloured glyph covers it. Example: 7 with minDigits 3 draws "007", 30 px wide in
            // font 0.
            if (shadow) {
                drawSegments(bits, cx + 2, y + 1, f[0], f[1], 0x000000);
            }
            drawSegments(bits, cx + 1, y, f[0], f[1], f[2]);
            cx += advance;
        }
        return cx - x;
    }

    private static void drawSegments(int bits, int x, int y, int w, int h, int color) {
        // Bits 1, 2, 4, 8, 16, 32 and 64 are top, upper right, lower right, bottom, lower left,
        // upper left and middle. With h 12, t = 2, mid = y + 5 and bottom = y + 10; SEGMENTS[1] =
        // 6 lights only the two right segments.
        int t = Math.max(2, h / 7);
        int mid = y + (h - t) / 2;
        int bottom = y + h - t;
        TextRenderer.setColor(color);
        if ((bits & 1) != 0) {
            TextRenderer.fillRect(x, y, w, t);
        }
        if ((bits & 2) != 0) {
            TextRenderer.fillRect(x + w - t, y, t, mid - y + t);
        }
        if ((bits & 4) != 0) {
            TextRenderer.fillRect(x + w - t, mid, t, bottom - mid + t);
        }
        if ((bits & 8) != 0) {
            TextRenderer.fillRect(x, bottom, w, t);
        }
        if ((bits & 16) != 0) {
            TextRenderer.fillRect(x, mid, t, bottom - mid + t);
        }
        if ((bits & 32) != 0) {
            TextRenderer.fillRect(x, y, t, mid - y + t);
        }
        if ((bits & 64) != 0) {
            TextRenderer.fillRect(x, mid, w, t);
        }
    }

    /** Draws a symbol of the digit font (11 "/", 12 "-", 16 ":") at (x, y); returns its width, 0 for others. */
    public static int drawSymbol(int symbol, int font, int x, int y) {
        int[] f = font(font);
        int w = f[0];
        int h = f[1];
        int t = Math.max(2, h / 7);
        TextRenderer.setColor(f[2]);
        if (symbol == 11) {
            // The slash is t parallel lines, each one pixel further left, running from the top
            // right down to the bottom left.
            for (int i = 0; i < t; i++) {
                TextRenderer.drawLine(x + w - i, y, x + 1 - i + t, y + h - 1);
            }
        } else if (symbol == 12) {
            TextRenderer.fillRect(x + 2, y + (h - t) / 2, w - 2, t);
        } else if (symbol == 16) {
            // The colon is two t-sized squares, one third and two thirds of the way down.
            TextRenderer.fillRect(x + 1 + (w - t) / 2, y + h / 3 - t / 2, t, t);
            TextRenderer.fillRect(x + 1 + (w - t) / 2, y + h * 2 / 3 - t / 2, t, t);
        } else {
            return 0;
        }
        return digitWidth(font);
    }

    /** Width of drawCountdown's hh:mm:ss for the seconds. */
    public static int countdownWidth(long seconds, int font) {
        long s = Math.max(0L, seconds);
        // Hours take at least two columns and are not capped, so 100 hours needs 3 + 6 = 9
        // columns: two for minutes, two for seconds and two for the colons.
        return (digits((int) (s / 3600L), 2).length() + 6) * digitWidth(font);
    }

    public static int timeWidth(long seconds, int font) {
        return countdownWidth(seconds, font);
    }

    /** Draws seconds as hh:mm:ss in the digit font at (x, y); a negative time shows as zero. */
    public static void drawCountdown(long seconds, int font, int x, int y) {
        long s = Math.max(0L, seconds);
        int cx = x;
        // Example: 3,725 s draws 01:02:05; hours are not wrapped at 24, and each part has a
        // shadow.
        cx += drawNumber(font, (int) (s / 3600L), 2, cx, y, true);
        cx += drawSymbol(16, font, cx, y);
        cx += drawNumber(font, (int) (s % 3600L / 60L), 2, cx, y, true);
        cx += drawSymbol(16, font, cx, y);
        drawNumber(font, (int) (s % 60L), 2, cx, y, true);
    }

    public static void drawTime(long seconds, int font, int x, int y) {
        drawCountdown(seconds, font, x, y);
    }

    /** seconds as "hh:mm:ss"; a negative time gives zero. */
    public static String formatTime(long seconds) {
        long s = Math.max(0L, seconds);
        // Example: 90,061 s gives "25:01:01".
        return digits((int) (s / 3600L), 2) + ":" + digits((int) (s % 3600L / 60L), 2) + ":"
                + digits((int) (s % 60L), 2);
    }

    /** A moment in ms as the local date and time "MM-dd hh:mm". */
    public static String formatDate(long millis) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(millis);
        // Calendar.MONTH counts from 0, hence the +1; HOUR_OF_DAY gives 24-hour time in the
        // default time zone.
        return digits(c.get(java.util.Calendar.MONTH) + 1, 2) + "-" + digits(c.get(java.util.Calendar.DAY_OF_MONTH), 2) + " "
                + digits(c.get(java.util.Calendar.HOUR_OF_DAY), 2) + ":" + digits(c.get(java.util.Calendar.MINUTE), 2);
    }

    // ---- images

    /** The image id of a portrait; portrait values are image ids, size 0 the head image itself. */
    public static short portraitIcon(int portrait, int size) {
        // The cast to short keeps only the low 16 bits of the value.
        return (short) portrait;
    }

    public static short getPortraitIcon(int portrait, int size) {
        return portraitIcon(portrait, size);
    }

    public static short headIcon(int portrait, int size) {
        return portraitIcon(portrait, size);
    }

    public static short iconFor(int portrait, int size) {
        return portraitIcon(portrait, size);
    }

    public static short getIconId(int portrait, int size) {
        return portraitIcon(portrait, size);
    }
}
