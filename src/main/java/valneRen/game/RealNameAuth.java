package valneRen.game;

import scriptAPI.core.HitTester;
import scriptAPI.core.InputState;
import scriptAPI.core.ScriptReader;
import scriptAPI.core.TextRenderer;
import valneRen.data.DataUtil;
import valneRen.packet.PacketBuilder;
import valneRen.packet.PacketSender;

/**
 * The real-name check: fields for the name and the identity card number, a confirm and a cancel
 * button. Confirm sends both to the game server; the page closes once the server has verified
 * them. updateRealNameAuth returns -1 while open, 0 when left unverified, 1 once verified.
 */
public class RealNameAuth {
    static final String NAME_INPUT = "realName";
    static final String ID_INPUT = "realNameId";
    private static final String REQUEST = "realName";
    private static final int KEY_BACK = 262144;
    private static final int ICON_OK = 1729;
    private static final int ICON_CANCEL = 1723;
    private static final int ICON_CANCEL_PRESSED = 1724;
    private static final int BUTTON_STYLE = 0;
    private static final int PANEL_W = 440;
    private static final int PANEL_H = 260;

    static String name = "";
    static String idNumber = "";
    static boolean waiting;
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
        int x = (HitTester.getScreenWidth() - PANEL_W) / 2;
        int y = (HitTester.getScreenHeight() - PANEL_H) / 2;
        panelRect = new int[]{x, y, PANEL_W, PANEL_H};
        nameRect = new int[]{x + 150, y + 62, 250, 36};
        idRect = new int[]{x + 150, y + 112, 250, 36};
        int bw = Painter.buttonWidth(BUTTON_STYLE);
        int bh = Painter.buttonHeight(BUTTON_STYLE);
        int gap = 40;
        int bx = x + (PANEL_W - bw * 2 - gap) / 2;
        int by = y + PANEL_H - 20 - bh;
        okRect = new int[]{bx, by, bw, bh};
        cancelRect = new int[]{bx + bw + gap, by, bw, bh};
    }

    public static int updateRealNameAuth() {
        if (result >= 0) {
            return result;
        }
        String typed = InputState.readInput(NAME_INPUT, null);
        if (typed != null) {
            name = typed.trim();
            InputState.clearInput(NAME_INPUT);
        }
        typed = InputState.readInput(ID_INPUT, null);
        if (typed != null) {
            idNumber = typed.trim();
            InputState.clearInput(ID_INPUT);
        }
        if (waiting || Painter.dialogShowing) {
            return -1;
        }
        if (InputState.isKeyPressed(KEY_BACK)
                || InputState.isPointerIn(InputState.RELEASED, cancelRect[0], cancelRect[1], cancelRect[2], cancelRect[3])) {
            InputState.reset();
            result = 0;
            return result;
        }
        if (InputState.isPointerIn(InputState.RELEASED, nameRect[0], nameRect[1], nameRect[2], nameRect[3])) {
            InputState.openInput(1, NAME_INPUT, "姓名", name, nameRect[0], 1, 16, 0, false);
            InputState.reset();
        } else if (InputState.isPointerIn(InputState.RELEASED, idRect[0], idRect[1], idRect[2], idRect[3])) {
            InputState.openInput(1, ID_INPUT, "身份证号", idNumber, idRect[0], 1, 18, 0, false);
            InputState.reset();
        } else if (InputState.isPointerIn(InputState.RELEASED, okRect[0], okRect[1], okRect[2], okRect[3])
                && name.length() > 0 && idNumber.length() > 0) {
            // OP_6221 real-name check: string name, string identity card number.
            // Reply OP_E221: byte result (0 verified), string message (shown when not empty); on 0
            // string name, the verified real name.
            ScriptReader.create(REQUEST);
            ScriptReader.writeString(REQUEST, name);
            ScriptReader.writeString(REQUEST, idNumber);
            byte[] payload = ScriptReader.toBytes(REQUEST);
            ScriptReader.release(REQUEST);
            PacketSender.send(PacketBuilder.OP_6221, payload);
            waiting = true;
            Painter.setBusy(true);
            InputState.reset();
        }
        return -1;
    }

    /** Reply OP_E221: byte result, string message; on 0 the verified name. */
    public static void authReply(String key) {
        byte code = ScriptReader.readByte(key);
        String message = ScriptReader.readString(key);
        if (code == 0) {
            DataUtil.setRealName(ScriptReader.readString(key));
        }
        if (waiting) {
            waiting = false;
            Painter.setBusy(false);
            if (code == 0) {
                result = 1;
            }
        }
        if (message.length() > 0) {
            Painter.showMessage(message, code == 0 ? 0 : 1);
        }
    }

    public static void drawRealNameAuth() {
        if (result >= 0) {
            return;
        }
        int x = panelRect[0];
        int y = panelRect[1];
        TextRenderer.fillAlphaRect(0, 0, HitTester.getScreenWidth(), HitTester.getScreenHeight(), 0x000000, 120);
        Painter.drawFrame(0, x, y, PANEL_W, PANEL_H);
        TextRenderer.setColor(0xFFFFFF);
        TextRenderer.drawString("实名认证", x + PANEL_W / 2, y + 30, TextRenderer.HCENTER | TextRenderer.VCENTER);
        TextRenderer.setColor(13408512);
        TextRenderer.drawString("姓名", x + 40, nameRect[1] + nameRect[3] / 2, TextRenderer.VCENTER);
        TextRenderer.drawString("身份证号", x + 40, idRect[1] + idRect[3] / 2, TextRenderer.VCENTER);
        Painter.drawInput(nameRect[0], nameRect[1], nameRect[2], nameRect[3], name, false);
        Painter.drawInput(idRect[0], idRect[1], idRect[2], idRect[3], idNumber, false);
        Painter.drawButton(okRect[0], okRect[1], BUTTON_STYLE, okRect[2], ICON_OK,
                InputState.isPointerIn(InputState.PRESSED, okRect[0], okRect[1], okRect[2], okRect[3]));
        boolean cancelDown = InputState.isPointerIn(InputState.PRESSED, cancelRect[0], cancelRect[1], cancelRect[2], cancelRect[3]);
        Painter.drawButton(cancelRect[0], cancelRect[1], BUTTON_STYLE, cancelRect[2],
                cancelDown ? ICON_CANCEL_PRESSED : ICON_CANCEL, cancelDown);
    }
}
