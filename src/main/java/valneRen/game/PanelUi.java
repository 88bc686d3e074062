/*
 * Wraps GameConfig's panel calls under other names and adds a centred button popup and a page
 * indicator. openPopup lays out the buttons and stores the menu box in popupRect. While popupRect
 * is set, getPopupResult reads the pointer and drawPopup paints the menu, so openPopup must run
 * first. The popup closes by clearing popupRect, and that only happens when getPopupResult reports
 * a choice.
 */
package valneRen.game;

import scriptAPI.core.HitTester;
import scriptAPI.core.TextRenderer;
import valneRen.game.comUI.PopupMenu;
import valneRen.game.comUI.UiButtons;

/** GameConfig under the names the treasure hunt uses, with its button menu and page indicator. */
public class PanelUi extends GameConfig {
    /**
     * Button style passed both to Painter for the size and to UiButtons.create, so measured and
     * created buttons match.
     */
    private static final int POPUP_BUTTON = 7;
    /**
     * Margin around the column and space between buttons, in pixels.
     */
    private static final int POPUP_GAP = 15;
    private static final int INDICATOR_FRAME = 7;
    private static final int INDICATOR_PAD = 8;

    // {x, y, w, h, frame style} of the open menu, null when none is open
    private static int[] popupRect;

    public static int checkBack() {
        return checkPanelClose();
    }

    public static short[] getPanelRect() {
        return getScreenRect();
    }

    public static void drawBackground(short titleId) {
        drawPanel(titleId);
    }

    /**
     * Opens the current PopupMenu over the screen's centre: a column of buttons, one per key with
     * image icons[i] (labels[i] where the image is missing), in a box of the frame style.
     */
    public static void openPopup(short[] icons, String[] keys, String[] labels, int style) {
        // The box is one button wide plus a margin on each side, and each key adds a button height
        // plus a gap, with one more gap below. For example, 3 keys with 40-pixel buttons give h =
        // 3 * 55 + 15 = 180.
        int w = Painter.buttonWidth(POPUP_BUTTON) + POPUP_GAP * 2;
        int h = keys.length * (Painter.buttonHeight(POPUP_BUTTON) + POPUP_GAP) + POPUP_GAP;
        int x = (HitTester.screenWidth() - w) / 2;
        int y = (HitTester.screenHeight() - h) / 2;
        // Empties the current menu first so buttons from an earlier popup are not kept.
        PopupMenu.removeAll(PopupMenu.current);
        for (int i = 0; i < keys.length; i++) {
            // icons and labels are indexed with keys' positions, so both must be at least as long
            // as keys. The same image is given for both image arguments.
            UiButtons.create(keys[i], POPUP_BUTTON, icons[i], icons[i], labels[i], 0);
            PopupMenu.add(PopupMenu.current, keys[i], x + POPUP_GAP,
                    y + POPUP_GAP + i * (Painter.buttonHeight(POPUP_BUTTON) + POPUP_GAP));
        }
        // Setting this is what makes getPopupResult and drawPopup act; style is kept for
        // drawFrame.
        popupRect = new int[]{x, y, w, h, style};
    }

    /**
     * Runs the open menu on this frame's pointer: the key of the button held followed by "1", the
     * key of the button chosen followed by "2" (the menu then closes), else "".
     */
    public static String getPopupResult() {
        if (popupRect == null) {
            return "";
        }
        String event = PopupMenu.event(PopupMenu.current, 2);
        // An event ending in "3" is taken as the choice: the suffix becomes "2" (for example "ok3"
        // becomes "ok2") and popupRect is cleared, so later calls return "" and nothing is drawn.
        // All other events, including "", pass through unchanged.
        if (event.endsWith("3")) {
            popupRect = null;
            return event.substring(0, event.length() - 1) + "2";
        }
        return event;
    }

    public static void drawPopup() {
        if (popupRect != null) {
            // Covers the whole screen with a translucent fill before the frame and buttons, so the
            // menu stands out over the panel.
            TextRenderer.fillAlphaRect(0, 0, HitTester.screenWidth(), HitTester.screenHeight(), 0, 70);
            Painter.drawFrame(popupRect[4], popupRect[0], popupRect[1], popupRect[2], popupRect[3]);
            PopupMenu.draw(PopupMenu.current, true);
        }
    }

    /** Width of the page indicator: room for "99/99". */
    public static int getIndicatorWidth() {
        // The width is fixed rather than measured from the real text, so the box keeps one size
        // while paging and fits numbers of up to two digits.
        return TextRenderer.stringWidth("99/99") + INDICATOR_PAD * 2;
    }

    public static int getIndicatorHeight() {
        return TextRenderer.fontHeight() + INDICATOR_PAD;
    }

    /** Draws "current/max" in a box centred on centreX with its top at y. */
    public static void drawPageIndicator(int centreX, short y, int current, int max) {
        int w = getIndicatorWidth();
        int h = getIndicatorHeight();
        // The box is left of centreX by half its width and hangs down from y. The text is centred
        // both ways at the box's middle, y + h / 2, in colors[0] taken from GameConfig.
        Painter.drawFrame(INDICATOR_FRAME, centreX - w / 2, y, w, h);
        TextRenderer.setColor(colors[0]);
        TextRenderer.drawString(current + "/" + max, centreX, y + h / 2, TextRenderer.HCENTER | TextRenderer.VCENTER);
    }
}
