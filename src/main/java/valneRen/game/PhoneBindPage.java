package valneRen.game;

import scriptAPI.core.HitTester;
import scriptAPI.core.InputState;
import scriptAPI.core.ScriptReader;
import scriptAPI.core.TextRenderer;
import valneRen.data.DataUtil;
import valneRen.packet.PacketBuilder;
import valneRen.packet.PacketSender;

/**
 * Binding a phone number to the account (initBind) or changing the bound one (initChange): a field
 * the player types the number into, a confirm and a cancel button. Confirm sends the number to the
 * game server; the page closes once the server has bound it. update returns -1 while open, 0 when
 * left without binding, 1 once bound.
 */
public class PhoneBindPage {
    static final String INPUT = "bindPhone";
    private static final String REQUEST = "bindPhone";
    private static final int KEY_BACK = 262144;
    private static final int ICON_OK = 1729;
    private static final int ICON_CANCEL = 1723;
    private static final int ICON_CANCEL_PRESSED = 1724;
    private static final int BUTTON_STYLE = 0;
    private static final int PANEL_W = 400;
    private static final int PANEL_H = 220;

    static boolean changing;
    static String number = "";
    static boolean waiting;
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
        int x = (HitTester.getScreenWidth() - PANEL_W) / 2;
        int y = (HitTester.getScreenHeight() - PANEL_H) / 2;
        panelRect = new int[]{x, y, PANEL_W, PANEL_H};
        fieldRect = new int[]{x + 130, y + 62, 230, 36};
        int bw = Painter.buttonWidth(BUTTON_STYLE);
        int bh = Painter.buttonHeight(BUTTON_STYLE);
        int gap = 40;
        int bx = x + (PANEL_W - bw * 2 - gap) / 2;
        int by = y + PANEL_H - 20 - bh;
        okRect = new int[]{bx, by, bw, bh};
        cancelRect = new int[]{bx + bw + gap, by, bw, bh};
    }

    public static int updateBind() {
        return update();
    }

    public static int updateChange() {
        return update();
    }

    private static int update() {
        if (result >= 0) {
            return result;
        }
        String typed = InputState.readInput(INPUT, null);
        if (typed != null) {
            number = typed.trim();
            InputState.clearInput(INPUT);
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
        if (InputState.isPointerIn(InputState.RELEASED, fieldRect[0], fieldRect[1], fieldRect[2], fieldRect[3])) {
            InputState.openInput(1, INPUT, title(), number, fieldRect[0], 1, 11, 3, false);
            InputState.reset();
        } else if (InputState.isPointerIn(InputState.RELEASED, okRect[0], okRect[1], okRect[2], okRect[3])
                && number.length() > 0) {
            // OP_6220 phone binding: string phone, the number to bind (it replaces a bound one).
            // Reply OP_E220: byte result (0 bound), string message (shown when not empty); on 0
            // string phone, the number now bound.
            ScriptReader.create(REQUEST);
            ScriptReader.writeString(REQUEST, number);
            byte[] payload = ScriptReader.toBytes(REQUEST);
            ScriptReader.release(REQUEST);
            PacketSender.send(PacketBuilder.OP_6220, payload);
            waiting = true;
            Painter.setBusy(true);
            InputState.reset();
        }
        return -1;
    }

    /** Reply OP_E220: byte result, string message; on 0 the bound number. */
    public static void bindReply(String key) {
        byte code = ScriptReader.readByte(key);
        String message = ScriptReader.readString(key);
        if (code == 0) {
            DataUtil.setPhone(ScriptReader.readString(key));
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
        if (result >= 0) {
            return;
        }
        int x = panelRect[0];
        int y = panelRect[1];
        TextRenderer.fillAlphaRect(0, 0, HitTester.getScreenWidth(), HitTester.getScreenHeight(), 0x000000, 120);
        Painter.drawFrame(0, x, y, PANEL_W, PANEL_H);
        TextRenderer.setColor(0xFFFFFF);
        TextRenderer.drawString(title(), x + PANEL_W / 2, y + 30, TextRenderer.HCENTER | TextRenderer.VCENTER);
        TextRenderer.setColor(13408512);
        TextRenderer.drawString("手机号", x + 40, fieldRect[1] + fieldRect[3] / 2, TextRenderer.VCENTER);
        Painter.drawInput(fieldRect[0], fieldRect[1], fieldRect[2], fieldRect[3], number, false);
        Painter.drawButton(okRect[0], okRect[1], BUTTON_STYLE, okRect[2], ICON_OK,
                InputState.isPointerIn(InputState.PRESSED, okRect[0], okRect[1], okRect[2], okRect[3]));
        boolean cancelDown = InputState.isPointerIn(InputState.PRESSED, cancelRect[0], cancelRect[1], cancelRect[2], cancelRect[3]);
        Painter.drawButton(cancelRect[0], cancelRect[1], BUTTON_STYLE, cancelRect[2],
                cancelDown ? ICON_CANCEL_PRESSED : ICON_CANCEL, cancelDown);
    }
}
