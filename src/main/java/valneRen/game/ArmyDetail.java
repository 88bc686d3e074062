/*
 * Shows a modal detail box for one march, alert or garrison. open computes the close button's
 * rectangle, which tick and draw both use, so open must run before them. Each frame, tick looks
 * the army up again by armyId. It returns 0 to close when the army is gone, the back key is
 * pressed or the button is released. draw renders a translucent fill, a frame, four text lines and
 * the button.
 */
package valneRen.game;

import scriptAPI.core.HitTester;
import scriptAPI.core.InputState;
import scriptAPI.core.TextRenderer;
import valneRen.Clock;
import valneRen.data.ArmyData;
import valneRen.data.GeneralInfo;
import valneRen.data.LocalizedText;

/**
 * The detail box of one of the player's armies over the panel below: a march, an incoming alert or
 * a garrison. The caller sets armyId (and armyIndex, its row in ArmyData) before opening it; the
 * box closes with its close button, the back key, or when the army is gone.
 */
public class ArmyDetail {
    /**
     * Set by the caller before opening; armyIndex is overwritten with the current row on every
     * tick and draw.
     */
    public static long armyId;
    public static short armyIndex;

    private static final int MARCH = 1;
    private static final int ALERT = 2;
    private static final int GARRISON = 3;
    private static final int BUTTON_STYLE = 40;
    private static final int CLOSE_IMAGE = 2547;
    private static final int KEY_BACK = 262144;
    private static final int PAD = 15;

    /**
     * The x, y, width and height of the close button; null until open runs.
     */
    private static short[] closeRect;

    public static void openMarch() {
        open();
    }

    public static void openAlert() {
        open();
    }

    public static void openGarrison() {
        open();
    }

    private static void open() {
        int w = Painter.buttonWidth(BUTTON_STYLE);
        int h = Painter.buttonHeight(BUTTON_STYLE);
        // Same height formula as draw: four lines of font height plus 4, three PAD gaps and the
        // button. Example: a font of 16 and a button of 40 give 80 + 45 + 40 = 165.
        int boxH = (TextRenderer.fontHeight() + 4) * 4 + PAD * 3 + h;
        // The button sits PAD above the box's bottom edge; on a 480-high screen with that box,
        // (480 + 165) / 2 - 15 - 40 = 267.
        int top = (HitTester.screenHeight() + boxH) / 2 - PAD - h;
        closeRect = new short[]{(short) ((HitTester.screenWidth() - w) / 2), (short) top, (short) w, (short) h};
    }

    /** 0 once the box is closed, -1 while it is open. */
    public static int tickMarch() {
        return tick(MARCH);
    }

    public static int tickAlert() {
        return tick(ALERT);
    }

    public static int tickGarrison() {
        return tick(GARRISON);
    }

    private static int tick(int kind) {
        // An army that is no longer in the latest tables closes the box.
        if (index(kind) < 0) {
            return 0;
        }
        // The back key, or a release inside the button, closes the box after clearing the input
        // and the press mark.
        if (InputState.isKeyPressed(KEY_BACK)
                || InputState.isPointerIn(InputState.RELEASED, closeRect[0], closeRect[1], closeRect[2], closeRect[3])) {
            InputState.reset();
            Painter.clearPress();
            return 0;
        }
        // While the pointer is held on the button, the button is marked pressed.
        if (InputState.isPointerIn(InputState.PRESSED, closeRect[0], closeRect[1], closeRect[2], closeRect[3])) {
            Painter.markPressed(closeRect[0], closeRect[1], closeRect[2], closeRect[3]);
        }
        return -1;
    }

    /** The army's row, looked up again by id since the tables may have been read anew. */
    private static int index(int kind) {
        // Any kind other than MARCH or ALERT is looked up in the garrison table.
        int i = kind == MARCH ? ArmyData.indexOfMarch(armyId)
                : kind == ALERT ? ArmyData.indexOfAlert(armyId) : ArmyData.indexOfGarrison(armyId);
        // A missing army leaves armyIndex at -1.
        armyIndex = (short) i;
        return i;
    }

    public static void drawMarch() {
        draw(MARCH);
    }

    public static void drawAlert() {
        draw(ALERT);
    }

    public static void drawGarrison() {
        draw(GARRISON);
    }

    private static void draw(int kind) {
        int i = index(kind);
        if (i < 0) {
            return;
        }
        String name;
        String second;
        String third;
        long[] generals = null;
        if (kind == MARCH) {
            generals = ArmyData.getMarchGenerals(i);
            // The first general supplies the name, so a march or garrison must list at least one
            // general.
            name = generalName(generals[0]);
            second = LocalizedText.get(1978, "di_\u6807\u9898\u72b6\u6001", null) + ":"
                    + ArmyData.getMarchStateName(ArmyData.getMarchState(i));
            // Remaining milliseconds are divided down to seconds for formatTime.
            third = LocalizedText.get(1805, "di_\u6807\u9898\u5269\u4f59\u65f6\u95f4", null) + ":"
                    + Painter.formatTime(ArmyData.getMarchRemainTime(i) / 1000L);
        } else if (kind == ALERT) {
            name = ArmyData.getAlertName(i);
            long remain = ArmyData.getAlertRemainTime(i);
            // Once the arrival time has passed, the countdown gives way to a battle text.
            second = remain > 0L ? LocalizedText.get(1805, "di_\u6807\u9898\u5269\u4f59\u65f6\u95f4", null) + ":"
                    + Painter.formatTime(remain / 1000L) : LocalizedText.get(10, "di_\u6307\u6325\u6218\u6597", null);
            third = "";
        } else {
            generals = ArmyData.getGarrisonGenerals(i);
            name = generalName(generals[0]);
            // Garrison state 1 shows one text, and every other state shows the other.
            second = ArmyData.getGarrisonState(i) == 1 ? LocalizedText.get(11, "di_\u72b6\u6001\u6218\u6597", null)
                    : LocalizedText.get(50, "di_\u9a7b\u9632\u4e2d", null);
            // The duration counts from the start time to server now, in seconds.
            third = LocalizedText.get(12, "di_\u6301\u7eed\u65f6\u95f4", null)
                    + Painter.formatTime((Clock.now() - ArmyData.getGarrisonStartTime(i)) / 1000L);
        }
        String members = "";
        // Alerts set no generals, so their member line stays empty.
        for (int g = 0; generals != null && g < generals.length; g++) {
            members += (g > 0 ? " " : "") + generalName(generals[g]);
        }

        int lineH = TextRenderer.fontHeight() + 4;
        // Example: on an 800-wide screen the box is 420 wide; on a 400-wide screen it is 320.
        int boxW = Math.min(HitTester.screenWidth() - 80, 420);
        int boxH = lineH * 4 + PAD * 3 + closeRect[3];
        int boxX = (HitTester.screenWidth() - boxW) / 2;
        int boxY = (HitTester.screenHeight() - boxH) / 2;
        // A translucent fill covers the whole screen before the box is drawn.
        TextRenderer.fillAlphaRect(0, 0, HitTester.screenWidth(), HitTester.screenHeight(), 0, 70);
        Painter.drawFrame(0, boxX, boxY, boxW, boxH);
        int textX = boxX + PAD;
        int textY = boxY + PAD;
        TextRenderer.setColor(GameConfig.textColors[1]);
        TextRenderer.drawString(LocalizedText.get(2822, "di_\u90e8\u961f", null) + ":" + name, textX, textY, 0);
        TextRenderer.setColor(GameConfig.textColors[2]);
        TextRenderer.drawString(members, textX, textY + lineH, 0);
        TextRenderer.drawString(second, textX, textY + lineH * 2, 0);
        TextRenderer.drawString(third, textX, textY + lineH * 3, 0);
        // The button is drawn pressed while the pointer is held inside it.
        Painter.drawButton(closeRect[0], closeRect[1], BUTTON_STYLE, closeRect[2], CLOSE_IMAGE,
                InputState.isPointerIn(InputState.PRESSED, closeRect[0], closeRect[1], closeRect[2], closeRect[3]));
    }

    /**
     * Maps general id to base id and then base id to name; the overload is chosen by argument
     * type, long first and then int. An unknown general's -1 finds no name unless some base id is
     * -1.
     */
    private static String generalName(long generalId) {
        return GeneralInfo.lookup(0, GeneralInfo.lookup(0, generalId));
    }
}
