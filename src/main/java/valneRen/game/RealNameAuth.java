/*
 * Runs the real-name dialog through shared static fields. startRealNameAuth clears the fields and
 * lays out the panel, and it must run first because the others use its rectangles.
 * updateRealNameAuth is polled each frame to take typing and button presses, and it sends the
 * request. authReply takes the server's answer and settles the result. drawRealNameAuth paints the
 * page while no result is set.
 */
package valneRen.game;

import scriptAPI.core.InputState;
import scriptAPI.core.TextRenderer;
import valneRen.data.DataUtil;
import valneRen.packet.PacketBuilder;

/**
 * The real-name check: fields for the name and the identity card number, a confirm and a cancel
 * button. Confirm sends both to the game server; the page closes once the server has verified
 * them. updateRealNameAuth returns -1 while open, 0 when left unverified, 1 once verified.
 */
public class RealNameAuth {
    static final String NAME_INPUT = "realName";
    static final String ID_INPUT = "realNameId";
    private static final String REQUEST = "realName";
    private static final int PANEL_W = 440;
    private static final int PANEL_H = 260;

    static String name = "";
    static String idNumber = "";
    static boolean waiting;
    /**
     * -1 while the page is open; once set to 0 or 1 it stays, and both update and draw return
     * early on it.
     */
    static int result = -1;
    static int[] panelRect;
    static int[] nameRect;
    static int[] idRect;
    static int[] okRect;
    static int[] cancelRect;

    public static void startRealNameAuth() {
        name = "";
        idNumber = "";
        waiting = false;
        result = -1;
        InputState.clearInput(NAME_INPUT);
        InputState.clearInput(ID_INPUT);
        // FormDialog.layout returns the panel, confirm and cancel rectangles in that order. The
        // two fields sit relative to the panel's corner: a panel at (100, 50) puts the name field
        // at (250, 112) and the id field at (250, 162).
        int[][] rects = FormDialog.layout(PANEL_W, PANEL_H);
        panelRect = rects[0];
        okRect = rects[1];
        cancelRect = rects[2];
        int x = panelRect[0];
        int y = panelRect[1];
        nameRect = new int[]{x + 150, y + 62, 250, 36};
        idRect = new int[]{x + 150, y + 112, 250, 36};
    }

    public static int updateRealNameAuth() {
        if (result >= 0) {
            return result;
        }
        // Typed text is collected even while a request is out or a dialog shows, so input in
        // progress is not lost.
        name = FormDialog.typed(NAME_INPUT, name);
        idNumber = FormDialog.typed(ID_INPUT, idNumber);
        // No button counts while waiting or while a dialog is on screen, which keeps a second
        // request from going out.
        if (waiting || Painter.dialogShowing) {
            return -1;
        }
        // Cancel is checked before the fields and confirm, so it wins even when a request could
        // otherwise be sent.
        if (FormDialog.cancelled(cancelRect)) {
            result = 0;
            return result;
        }
        if (FormDialog.released(nameRect)) {
            FormDialog.edit(NAME_INPUT, "姓名", name, nameRect, 16, 0);
        } else if (FormDialog.released(idRect)) {
            FormDialog.edit(ID_INPUT, "身份证号", idNumber, idRect, 18, 0);
        } else if (FormDialog.released(okRect) && name.length() > 0 && idNumber.length() > 0) {
            // OP_6221 real-name check: string name, string identity card number.
            // Reply OP_E221: byte result (0 verified), string message (shown when not empty); on 0
            // string name, the verified real name.
            FormDialog.submit(PacketBuilder.OP_6221, REQUEST, name, idNumber);
            waiting = true;
        }
        return -1;
    }

    /** Reply OP_E221: byte result, string message; on 0 the verified name. */
    public static void authReply(String key) {
        // FormDialog.reply works out the new result from the key, the waiting flag and the current
        // result, and hands the verified name to DataUtil::setRealName. Waiting is cleared
        // afterwards so the buttons respond again.
        result = FormDialog.reply(key, waiting, result, DataUtil::setRealName);
        waiting = false;
    }

    public static void drawRealNameAuth() {
        if (result >= 0) {
            return;
        }
        int x = panelRect[0];
        FormDialog.drawPanel(panelRect, "实名认证");
        // Each label is drawn at the vertical centre of its field: top plus half the height.
        TextRenderer.drawString("姓名", x + 40, nameRect[1] + nameRect[3] / 2, TextRenderer.VCENTER);
        TextRenderer.drawString("身份证号", x + 40, idRect[1] + idRect[3] / 2, TextRenderer.VCENTER);
        Painter.drawInput(nameRect[0], nameRect[1], nameRect[2], nameRect[3], name, false);
        Painter.drawInput(idRect[0], idRect[1], idRect[2], idRect[3], idNumber, false);
        FormDialog.drawButtons(okRect, cancelRect);
    }
}
