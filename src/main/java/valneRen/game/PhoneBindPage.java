/*
 * Runs one phone-number form for both binding and changing a number; the two modes share all state
 * and differ only in the title. open resets the shared static fields and lays out the panel
 * through FormDialog. update runs each frame, and bindReply is called when the server answers.
 * draw paints the form until a result is set, and a page must be reopened before it can be used
 * again.
 */
package valneRen.game;

import scriptAPI.core.InputState;
import scriptAPI.core.TextRenderer;
import valneRen.data.DataUtil;
import valneRen.packet.PacketBuilder;

/**
 * Binding a phone number to the account (initBind) or changing the bound one (initChange): a field
 * the player types the number into, a confirm and a cancel button. Confirm sends the number to the
 * game server; the page closes once the server has bound it. update returns -1 while open, 0 when
 * left without binding, 1 once bound.
 */
public class PhoneBindPage {
    /**
     * Key of the text input, used both to clear it on open and to read and edit it in update.
     */
    static final String INPUT = "bindPhone";
    private static final String REQUEST = "bindPhone";
    private static final int PANEL_W = 400;
    private static final int PANEL_H = 220;

    static boolean changing;
    static String number = "";
    static boolean waiting;
    /**
     * -1 while the form is open. 0 or 1 once it has ended.
     */
    static int result = -1;
    static int[] panelRect;
    static int[] fieldRect;
    static int[] okRect;
    static int[] cancelRect;

    public static void initBind() {
        open(false);
    }

    public static void initChange() {
        open(true);
    }

    private static void open(boolean change) {
        changing = change;
        number = "";
        waiting = false;
        result = -1;
        InputState.clearInput(INPUT);
        int[][] rects = FormDialog.layout(PANEL_W, PANEL_H);
        panelRect = rects[0];
        okRect = rects[1];
        cancelRect = rects[2];
        // The field is placed relative to the panel, 130 right and 62 down, 230 by 36. The "手机号"
        // label is drawn at panel x + 40 on the field's vertical centre.
        fieldRect = new int[]{panelRect[0] + 130, panelRect[1] + 62, 230, 36};
    }

    public static int updateBind() {
        return update();
    }

    public static int updateChange() {
        return update();
    }

    private static int update() {
        // After the form ends, the same result is returned on every call without reading input,
        // until open resets it.
        if (result >= 0) {
            return result;
        }
        // Typed text is taken in before the waiting check, so input keeps updating the number
        // while a request is pending.
        number = FormDialog.typed(INPUT, number);
        // No button reacts while a reply is pending or a dialog is up, so one confirm cannot send
        // a second request.
        if (waiting || Painter.dialogShowing) {
            return -1;
        }
        // Cancel is tested before the field and confirm, so it wins when more than one applies.
        if (FormDialog.cancelled(cancelRect)) {
            result = 0;
            return result;
        }
        // Only one of field and confirm is handled per frame. An empty number makes confirm do
        // nothing.
        if (FormDialog.released(fieldRect)) {
            FormDialog.edit(INPUT, title(), number, fieldRect, 11, 3);
        } else if (FormDialog.released(okRect) && number.length() > 0) {
            // OP_6220 phone binding: string phone, the number to bind (it replaces a bound one).
            // Reply OP_E220: byte result (0 bound), string message (shown when not empty); on 0
            // string phone, the number now bound.
            FormDialog.submit(PacketBuilder.OP_6220, REQUEST, number);
            waiting = true;
        }
        return -1;
    }

    /** Reply OP_E220: byte result, string message; on 0 the bound number. */
    public static void bindReply(String key) {
        // FormDialog.reply is given the waiting flag, the current result and DataUtil::setPhone as
        // a callback, and its return becomes the result. waiting is then cleared whatever the
        // outcome.
        result = FormDialog.reply(key, waiting, result, DataUtil::setPhone);
        waiting = false;
    }

    private static String title() {
        return changing ? "更换绑定手机" : "绑定手机";
    }

    public static void drawBind() {
        draw();
    }

    public static void drawChange() {
        draw();
    }

    private static void draw() {
        // Nothing is drawn once the form has ended.
        if (result >= 0) {
            return;
        }
        FormDialog.drawPanel(panelRect, title());
        TextRenderer.drawString("手机号", panelRect[0] + 40, fieldRect[1] + fieldRect[3] / 2, TextRenderer.VCENTER);
        Painter.drawInput(fieldRect[0], fieldRect[1], fieldRect[2], fieldRect[3], number, false);
        FormDialog.drawButtons(okRect, cancelRect);
    }
}
