/*
 * Drives a mail-settings panel as a two-step state machine. reset() sends a settings request and
 * shows a waiting dialog, loadMailSet() stores the reply and the time it arrived, and update()
 * polls until the reply is in, then lays out the panel and switches to input handling. The static
 * fields are shared between the reply path (loadMailSet) and the per-frame update/render pair, and
 * lastTime serves as the "reply received" marker that each request clears. In the active step the
 * player edits a level value and a filter flag, and the first command button sends them back in
 * the same request packet. render() mirrors update() by drawing either the waiting dialog or the
 * panel with any open sub-dialog.
 */
package valneRen.game;

import scriptAPI.core.HitTester;
import scriptAPI.core.IconRenderer;
import scriptAPI.core.InputState;
import scriptAPI.core.Platform;
import scriptAPI.core.ScriptReader;
import scriptAPI.core.TextRenderer;
import valneRen.data.LocalizedText;
import valneRen.gameHD.comUI.ButtonFactory;
import valneRen.gameHD.comUI.CommandBar;
import valneRen.packet.PacketBuilder;
import valneRen.packet.PacketSender;

public class MailSetPanel {
    /**
     * Settings from the latest successful reply: level seeds the level box, maxLevel becomes the
     * clamp limit, and filterOn/filterLevel drive the checkbox row; filterOn is also toggled
     * locally and sent back on save.
     */
    private static int level, maxLevel, filterOn, filterLevel;
    private static String info;
    /**
     * STEP_IDLE while waiting for the first reply, STEP_ACTIVE once the panel has been laid out;
     * reset() returns it to idle.
     */
    private static int state;
    private static final int STEP_IDLE = 0;
    private static final int STEP_ACTIVE = 1;
    /**
     * Overlay inside the active step: MODE_NONE takes panel input, MODE_FILTER waits for the save
     * reply, MODE_INFO shows the help message. MODE_FILTER and MODE_NONE also serve as the
     * request's mode byte.
     */
    private static int subState;
    private static final int MODE_NONE = 0;
    private static final int MODE_FILTER = 1;
    private static final int MODE_INFO = 2;
    /**
     * Level text shown in the box and sent on save, clamped to limit whenever new input is read.
     */
    private static String displayText;
    /**
     * Level box as x, y, width, height, used for both drawing and hit testing.
     */
    private static short[] bounds;
    private static int mailCount, limit;
    private static String infoText;
    private static final String CMD_LIST = "mailSetCmdList";
    private static short[][] hitRects;
    /**
     * lastTime is zeroed on each send and set when a reply is loaded, so lastTime > 0 means a
     * reply has arrived since the last request.
     */
    private static long sendTime, lastTime;
    /**
     * A negative status means the reply carried only an error text, and the setting fields kept
     * their previous values.
     */
    private static int mailStatus;
    private static String errorText;
    /**
     * Hover target picked while the pointer state is 0: 101 is the level box, 102 the filter row,
     * -1 nothing; it is acted on and cleared when the pointer state is 2.
     */
    private static int action = -1;

    public static void reset() {
        // The request goes out before the state returns to idle, so the next update() waits for
        // this reply before laying out the panel.
        requestSettings();
        state = STEP_IDLE;
    }

    /**
     * Writes a mode byte, plus level and filter bytes only for MODE_FILTER, into a scratch buffer
     * keyed by name, then sends it. Level and filter are cast to byte, so values outside the byte
     * range are truncated.
     */
    private static void sendMailSetRequest(int mode, int limitLevel, int filter) {
        sendTime = HitTester.currentTime();
        // Clearing lastTime means an earlier reply no longer counts as the answer to this request.
        lastTime = 0;
        ScriptReader.open("reqMailSet");
        ScriptReader.writeByte("reqMailSet", (byte) mode);
        if (mode == MODE_FILTER) {
            ScriptReader.writeByte("reqMailSet", (byte) limitLevel);
            ScriptReader.writeByte("reqMailSet", (byte) filter);
        }
        byte[] bytes = ScriptReader.toBytes("reqMailSet");
        ScriptReader.close("reqMailSet");
        PacketSender.send(PacketBuilder.OP_6289, bytes);
    }

    /**
     * Rebuilds the panel from reply data. The level box is 180 wide and centred in panelRect, e.g.
     * with area[0]=0 and area[2]=480 it starts at x=(480-180)/2=150, and the filter row then
     * starts at 130.
     */
    private static void layoutMailSet(int count, int limitNum, String text) {
        displayText = count + "";
        mailCount = count;
        limit = limitNum;
        infoText = text;
        short[] area = GameConfig.panelRect;
        int height = TextRenderer.fontHeight() + 20;
        int left = area[0] + (area[2] - 180) / 2;
        bounds = new short[]{(short) left, (short) (area[4] + 80), (short) 180, (short) height};

        String[] labels = {"", "", ""};
        CommandBar.reset(CMD_LIST, true);

        // The three buttons are created only when the list is empty; their order (left edge,
        // centre, right edge) is the index CommandBar.pressed reports, which handleInput maps to
        // save, info and close.
        if (CommandBar.size(CMD_LIST) == 0) {
            int btnWidth = Painter.buttonWidth(40);
            ButtonFactory.create(labels[0], 17, 2570, 2570);
            ButtonFactory.create(labels[1], 17, 2659, 2659);
            ButtonFactory.create(labels[2], 17, 2547, 2547);
            CommandBar.add(CMD_LIST, labels[0], area[0], GameConfig.commandBarY);
            CommandBar.add(CMD_LIST, labels[1], area[0] + (area[2] - btnWidth) / 2, GameConfig.commandBarY);
            CommandBar.add(CMD_LIST, labels[2], area[0] + area[2] - btnWidth, GameConfig.commandBarY);
        }

        int iconW = IconRenderer.width(1656, 0);
        int iconH = IconRenderer.height(1656, 0);
        // A single hit row for the filter checkbox, 40 above area[4] + area[5]; its width covers
        // the box icon plus 50 pixels for the label.
        hitRects = new short[1][4];
        hitRects[0][0] = (short) (left - 20);
        hitRects[0][1] = (short) (area[4] + area[5] - 40);
        hitRects[0][2] = (short) (iconW + 50);
        hitRects[0][3] = (short) iconH;

        // Clears any hover target and sub-dialog so the rebuilt panel starts in plain input mode.
        action = -1;
        subState = MODE_NONE;
    }

    /**
     * Reads the reply in a fixed order: status and error text first, then the five setting fields
     * only when the status is non-negative.
     */
    public static void loadMailSet(String key) {
        // Setting lastTime marks the reply as received for checkReady and for the MODE_FILTER
        // wait.
        lastTime = HitTester.currentTime();
        mailStatus = ScriptReader.readInt(key);
        errorText = ScriptReader.readString(key);

        if (mailStatus >= 0) {
            level = ScriptReader.readInt(key);
            maxLevel = ScriptReader.readInt(key);
            info = ScriptReader.readString(key);
            filterOn = ScriptReader.readInt(key);
            filterLevel = ScriptReader.readInt(key);
        }
    }

    /**
     * Returns 0 exactly when checkReady gives 0 in the idle step or handleInput gives 0 in the
     * active step, and -1 otherwise, including the frame in which the panel is first laid out.
     */
    public static int update() {
        int result = 0;
        if (state == STEP_IDLE) {
            int ready = checkReady();
            if (ready == 0) return result;
            else if (ready == 1) {
                layoutMailSet(level, maxLevel, info);
                state = STEP_ACTIVE;
            }
        } else if (state == STEP_ACTIVE) {
            if (handleInput() == 0) return result;
        }
        return -1;
    }

    private static void showInfo(String msg) {
        Messages.open(msg);
    }

    public static void render() {
        if (state == STEP_IDLE) drawWaiting();
        else if (state == STEP_ACTIVE) drawMailSet();
    }

    private static void requestSettings() {
        sendMailSetRequest(MODE_NONE, 0, 0);
        Painter.setDialogText(LocalizedText.get(2538, "", (String[][]) null));
        Painter.setDialogActive(false);
        Painter.setDialogCancelable(false);
    }

    /**
     * Decides only once the waiting dialog's state is negative: 1 for a reply with non-negative
     * status, -1 when no reply has arrived, and 0 with the error text shown for a failed reply.
     * While the dialog's state is non-negative it returns 0.
     */
    private static int checkReady() {
        int result = 0;
        if (Painter.dialogState() < 0) {
            if (lastTime > 0) {
                if (mailStatus >= 0) result = 1;
                else Painter.showMessage(errorText, 1);
            } else result = -1;
        }
        return result;
    }

    private static void drawWaiting() {
        Painter.drawDialog();
    }

    /**
     * Returns 0 when checkPanelClose reports 0 or the third command is pressed, and -1 otherwise;
     * the other sub-states only poll their dialog until they fall back to MODE_NONE.
     */
    private static int handleInput() {
        int result = 0;
        if (subState == MODE_NONE) {
            if (GameConfig.checkPanelClose() == 0) return result;
            String input = InputState.inputText("input_chatLimitLevel");
            // Typed text replaces the box only when it is non-empty and numeric, and values above
            // limit are clamped, e.g. with limit 60, typing 75 shows 60 while 42 stays 42.
            if (!input.equals("") && HitTester.isNumeric(input)) {
                displayText = HitTester.parseInt(input) > limit ? limit + "" : input;
            }

            int uiState = Painter.pointerState();
            if (uiState == 0) {
                int len = hitRects.length;
                int hit;
                if (len > 0) {
                    hit = 0;
                    for (int idx = 0; idx < len; idx++) {
                        final short[] rect = hitRects[idx];
                        final short rx = rect[0];
                        final short ry = rect[1];
                        final short rw = rect[2];
                        final int rh = rect[3];
                        // The filter row's hit area extends 10 pixels above and below its icon
                        // height.
                        if (InputState.isPointerIn(1, rx, ry - 10, rw, rh + 20)) {
                            Painter.drawHighlight(rx, ry - 10, rw, rh + 20);
                            action = 102;
                            hit = 1;
                        }
                    }
                } else hit = 0;

                final short bx = bounds[0];
                final short by = bounds[1];
                final short bw = bounds[2];
                final short bh = bounds[3];
                if (InputState.isPointerIn(1, bx, by, bw, bh)) {
                    Painter.drawHighlight(bx, by, bw, bh);
                    action = 101;
                    hit = 1;
                }

                // With neither area under the pointer the target is cleared, so a following
                // pointer state 2 does nothing.
                if (hit == 0) action = -1;
            } else if (uiState == 2) {
                // 101: level box opens the input, 102: filter row toggles the filter
                if (action == 101) {
                    // The current box text is passed as the field's starting value, so editing
                    // begins from what is shown.
                    InputState.openInput(Platform.type() == 3 ? 1 : 0, "input_chatLimitLevel",
                            LocalizedText.get(223, "", (String[][]) null), displayText, 0, 1, 3, 1, false);
                } else if (action == 102) {
                    if (filterOn > 0) {
                        filterOn = 0;
                    } else {
                        filterOn = 1;
                    }
                }
                action = -1;
                InputState.clearKeys();
            }

            int cmdResult = CommandBar.pressed(CMD_LIST);
            if (cmdResult == 0) {
                // A save is sent only when the box text is numeric; the panel then waits in
                // MODE_FILTER behind the same non-cancelable loading dialog that the first request
                // uses.
                if (HitTester.isNumeric(displayText)) {
                    sendMailSetRequest(MODE_FILTER, HitTester.parseInt(displayText), filterOn);
                    Painter.setDialogText(LocalizedText.get(2538, "", (String[][]) null));
                    Painter.setDialogActive(false);
                    Painter.setDialogCancelable(false);
                    subState = MODE_FILTER;
                }
            } else if (cmdResult == 1) {
                showInfo(infoText);
                subState = MODE_INFO;
            } else if (cmdResult == 2) {
                // Clearing the field keeps the clamp step above from reading old text the next
                // time the panel opens.
                InputState.clearInput("input_chatLimitLevel");
                InputState.clearKeys();
                return result;
            }
        } else if (subState == MODE_FILTER) {
            // A non-negative dialog state drops the wait back to MODE_NONE. Once the state is
            // negative and a reply has arrived, a successful reply re-lays out the panel, the
            // reply text is shown in either case, and input resumes.
            if (Painter.dialogState() >= 0) subState = MODE_NONE;
            else if (lastTime > 0) {
                if (mailStatus >= 0) layoutMailSet(level, maxLevel, info);
                Painter.showMessage(errorText, 1);
                subState = MODE_NONE;
            }
        } else if (subState == MODE_INFO) {
            if (isDone() == 0) subState = MODE_NONE;
        }
        return -1;
    }

    private static void drawMailSet() {
        GameConfig.drawPanel((short) 12258);
        Painter.drawFrame(5, GameConfig.panelRect[0] + 5, GameConfig.panelRect[4] + 5, GameConfig.panelRect[2] - 10, GameConfig.panelRect[5] - 10);

        int lineH = TextRenderer.fontHeight();
        final short x0 = bounds[0];
        final short y0 = bounds[1];
        final short w0 = bounds[2];
        final short h0 = bounds[3];
        Painter.drawFrame(22, x0, y0, w0, h0);

        String text = displayText + LocalizedText.get(2868, "", (String[][]) null);
        TextRenderer.setColor(16777215);
        // Centres the text in the box: half the leftover width across and half of the box height
        // minus one line down.
        TextRenderer.drawString(text, x0 + (w0 - TextRenderer.stringWidth(text)) / 2, y0 + (h0 - lineH) / 2, 0);
        TextRenderer.setColor(65535);

        String countText = LocalizedText.get(2869, "", new String[][]{{"", mailCount + ""}});
        TextRenderer.drawString(countText, x0 + (w0 - TextRenderer.stringWidth(countText)) / 2, y0 - lineH - 5, 0);

        String limitText = LocalizedText.get(2870, "", new String[][]{{"", limit + ""}});
        TextRenderer.setColor(GameConfig.colors[2]);
        TextRenderer.drawString(limitText, x0 + (w0 - TextRenderer.stringWidth(limitText)) / 2, y0 + h0 + 5, 0);

        String levelHint = LocalizedText.get(3062, "di_过滤VIP等级说明", (String[][]) null);
        TextRenderer.drawString(levelHint, x0 + (w0 - TextRenderer.stringWidth(levelHint)) / 2, y0 + h0 + 5 + lineH + 5, 0);

        if (hitRects != null) {
            int len = hitRects.length;
            if (len > 0) {
                int iconW = IconRenderer.width(1656, 0);
                int iconH = IconRenderer.height(1656, 0);
                // Only the check icon's height is needed, to centre it vertically inside the box
                // icon.
                IconRenderer.width(1657, 0);
                int checkH = IconRenderer.height(1657, 0);
                TextRenderer.setColor(16777215);

                for (int i = 0; i < len; i++) {
                    final short[] hit = hitRects[i];
                    final short hx = hit[0];
                    final short hy = hit[1];
                    int filterFlag = filterOn > 0 ? 1 : 0;
                    IconRenderer.draw(1656, hx, hy, 0);
                    if (filterFlag != 0) {
                        IconRenderer.draw(1657, hx + 1, (iconH - checkH) / 2 + hy, 0);
                    }
                    TextRenderer.drawString(LocalizedText.get(3061, "re_聊天过滤VIP等级", new String[][]{{"level", filterLevel + ""}}),
                            hx + iconW + 5, hy + (iconH - lineH) / 2, 0);
                }
            }
        }

        CommandBar.draw(CMD_LIST);
        // Sub-dialogs are drawn last so they appear above the panel and the command bar.
        if (subState == MODE_FILTER) Painter.drawDialog();
        else if (subState == MODE_INFO) drawInfo();
    }

    private static int isDone() {
        return Messages.update() == 0 ? 0 : -1;
    }

    private static void drawInfo() {
        Messages.draw(null, (short) 2659);
    }
}
