/*
 * Helpers a form page calls each frame: layout gives the panel and button rectangles, typed takes
 * text from the system input, released and cancelled read the pointer and back key, and drawPanel
 * with drawButtons paint the page. On confirm a page calls submit, which sends the strings and
 * turns the busy wait on; reply then reads the server's answer, turns the wait off and gives the
 * page its new result. The page passes whether it is waiting, so only a reply to its own submit
 * ends the wait and sets the result to 1.
 */
package valneRen.game;

import java.util.function.Consumer;

import scriptAPI.core.HitTester;
import scriptAPI.core.InputState;
import scriptAPI.core.ScriptReader;
import scriptAPI.core.TextRenderer;
import valneRen.packet.PacketSender;

/**
 * What the account's form pages (PhoneBindPage, RealNameAuth) share: a panel centred on the
 * screen with a confirm and a cancel button under its fields, the text typed into a field, the
 * request sent on confirm and the server's reply to it (byte result, 0 done; string message; on 0
 * a string).
 */
final class FormDialog {
    private static final int BUTTON_STYLE = 0;
    private static final int BUTTON_GAP = 40;

    private FormDialog() {
    }

    /**
     * The panel w x h centred on the screen and its confirm and cancel buttons, side by side and
     * centred 20 px above its bottom: {panel, ok, cancel}, each {x, y, w, h}.
     */
    static int[][] layout(int w, int h) {
        int x = (HitTester.getScreenWidth() - w) / 2;
        int y = (HitTester.getScreenHeight() - h) / 2;
        int bw = Painter.buttonWidth(BUTTON_STYLE);
        int bh = Painter.buttonHeight(BUTTON_STYLE);
        // Example: a 400 x 300 panel on an 800 x 480 screen with 120 x 40 buttons sits at (200,
        // 90); the pair spans 280 px, so ok is at x 260 and cancel at 420, both at y 330.
        int bx = x + (w - bw * 2 - BUTTON_GAP) / 2;
        int by = y + h - 20 - bh;
        return new int[][]{{x, y, w, h}, {bx, by, bw, bh}, {bx + bw + BUTTON_GAP, by, bw, bh}};
    }

    /** The text typed into the input since it was last taken, trimmed; current when none was. */
    static String typed(String input, String current) {
        // A null read means nothing new was typed, so the field keeps current; a read value is
        // cleared so the next frame does not take it again.
        String typed = InputState.readInput(input, null);
        if (typed == null) {
            return current;
        }
        InputState.clearInput(input);
        return typed.trim();
    }

    /** Whether the pointer was lifted inside the rectangle this frame. */
    static boolean released(int[] r) {
        return InputState.isPointerIn(InputState.RELEASED, r[0], r[1], r[2], r[3]);
    }

    /** Whether the back key or a tap on the cancel button leaves the page; the input is used up then. */
    static boolean cancelled(int[] cancel) {
        if (InputState.isKeyPressed(Painter.KEY_BACK) || released(cancel)) {
            // Resetting the input keeps the same press from acting again on the screen shown next.
            InputState.reset();
            return true;
        }
        return false;
    }

    /** Opens the text input for the field at rect, value in it, at most maxLength characters. */
    static void edit(String input, String title, String value, int[] rect, int maxLength, int constraint) {
        InputState.openInput(1, input, title, value, rect[0], 1, maxLength, constraint, false);
        // The input is reset once the editor opens, so the tap that opened it does not also hit a
        // button.
        InputState.reset();
    }

    /** Sends the strings as the request op and marks the game busy until the reply. */
    static void submit(short op, String request, String... values) {
        ScriptReader.create(request);
        for (int i = 0; i < values.length; i++) {
            ScriptReader.writeString(request, values[i]);
        }
        PacketSender.sendBuffer(op, request);
        // The busy wait stays on until reply is called with waiting true.
        Painter.setBusy(true);
        InputState.reset();
    }

    /**
     * Reads the reply under key, hands its string to done on result 0, ends the page's wait when
     * it was waiting and shows the message when there is one. Returns the page's result: 1 when
     * it was waiting and the server has done it, else result as it was.
     */
    static int reply(String key, boolean waiting, int result, Consumer<String> done) {
        byte code = ScriptReader.readByte(key);
        String message = ScriptReader.readString(key);
        if (code == 0) {
            // On result 0 the extra string is read before done is called; on any other result it
            // is not read at all.
            done.accept(ScriptReader.readString(key));
        }
        if (waiting) {
            Painter.setBusy(false);
            if (code == 0) {
                result = 1;
            }
        }
        if (message.length() > 0) {
            // Style 0 marks success and 1 failure; an empty message shows nothing.
            Painter.showMessage(message, code == 0 ? 0 : 1);
        }
        return result;
    }

    /** Dims the screen and draws the panel with its title; leaves the labels' colour set. */
    static void drawPanel(int[] panel, String title) {
        int x = panel[0];
        int y = panel[1];
        TextRenderer.fillAlphaRect(0, 0, HitTester.getScreenWidth(), HitTester.getScreenHeight(), 0x000000, 120);
        Painter.drawFrame(0, x, y, panel[2], panel[3]);
        TextRenderer.setColor(0xFFFFFF);
        TextRenderer.drawString(title, x + panel[2] / 2, y + 30, TextRenderer.HCENTER | TextRenderer.VCENTER);
        TextRenderer.setColor(13408512);
    }

    /** The confirm and the cancel button, each pressed while the pointer is held on it. */
    static void drawButtons(int[] ok, int[] cancel) {
        Painter.drawButton(ok[0], ok[1], BUTTON_STYLE, ok[2], Painter.ICON_OK,
                InputState.isPointerIn(InputState.PRESSED, ok[0], ok[1], ok[2], ok[3]));
        // Unlike ok, whose icon stays the same and only its pressed flag changes, the cancel
        // button also swaps its icon while held.
        boolean cancelDown = InputState.isPointerIn(InputState.PRESSED, cancel[0], cancel[1], cancel[2], cancel[3]);
        Painter.drawButton(cancel[0], cancel[1], BUTTON_STYLE, cancel[2],
                cancelDown ? Painter.ICON_CANCEL_PRESSED : Painter.ICON_CANCEL, cancelDown);
    }
}
