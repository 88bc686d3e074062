/*
 * Computes the panel window's geometry once, when the class loads, from the screen size at that
 * moment, and shares it through static fields that many aliases point at. A panel steps
 * checkPanelClose each frame to read its close button and the back key, and drawPanel paints the
 * window and that button; both create the button on first use from panelRect. requestAppoint and
 * loadAppoint form a request and reply pair that fills appointKeys and stamps pendingTime.
 */
package valneRen.game;

import scriptAPI.core.HitTester;
import scriptAPI.core.IconRenderer;
import scriptAPI.core.InputState;
import scriptAPI.core.ScriptReader;
import scriptAPI.core.TextRenderer;
import valneRen.Clock;
import valneRen.game.comUI.CommandList;
import valneRen.game.comUI.UiButtons;
import valneRen.packet.PacketBuilder;
import valneRen.packet.PacketSender;

/**
 * Screen layout and colours shared by the panels: the screen rectangle, the panel window (a title
 * bar with the title image and a close button, the content, and a bottom row of buttons), frames,
 * and the help texts of the departments.
 */
public class GameConfig {

    /** Height of the title bar over a full-screen page. */
    public static int titleHeight = 40;
    /**
     * Both bars start equal to titleHeight and are copies, so later changes to titleHeight do not
     * reach them.
     */
    public static int titleBarHeight = titleHeight;
    public static int bottomBarHeight = titleHeight;

    /** Height of a line of text. */
    public static int fontHeight = TextRenderer.fontHeight();
    /**
     * fontHeight is read from TextRenderer once at class load.
     */
    public static int lineHeight = fontHeight;

    /** Colours on the screens: light text, highlight, shade. */
    public static int[] colors = {0xFFFFFF, 0xFFD34D, 0x000000};
    /** Text colours on the panels: light, highlight, body text. */
    public static int[] textColors = {0xFFFFFF, 0xFFD34D, 0xF0E0C0};

    /** Height of the panel window's title bar. */
    private static final int PANEL_TITLE = 30;
    private static final int FRAME_PANEL = 0;
    private static final int FRAME_TITLE = 1;
    /**
     * Screen size is read once at class load; anything built from this never sees a later change
     * of size.
     */
    private static final short[] screenRect = {0, 0, (short) HitTester.screenWidth(), (short) HitTester.screenHeight()};

    /**
     * The panel window: x, y, w, h, then the top and height of its content, which ends above the
     * bottom row of buttons.
     */
    public static short[] panelRect;
    /** Top of the panel's bottom row of buttons (buttons titleHeight high). */
    public static int commandBarY;

    static {
        // The panel leaves 40 px on each side and 16 px above and below: on an 800 x 480 screen it
        // is 720 x 448 at (40, 16).
        int w = screenRect[2] - 80;
        int h = screenRect[3] - 32;
        int x = (screenRect[2] - w) / 2;
        int y = (screenRect[3] - h) / 2;
        // The button row, titleHeight high, ends 6 px above the panel bottom: 16 + 448 - 40 - 6 =
        // 418 in that example.
        commandBarY = y + h - titleHeight - 6;
        int top = y + PANEL_TITLE + 4;
        // Content starts 4 px under the title bar (16 + 30 + 4 = 50) and ends 5 px above the
        // buttons, so its height there is 418 - 5 - 50 = 363.
        panelRect = new short[]{(short) x, (short) y, (short) w, (short) h, (short) top, (short) (commandBarY - 5 - top)};
    }

    /**
     * These must stay below the static block: initialisers run in text order, so declared above it
     * they would copy null. They share the one array, so a change to any element shows in all of
     * them.
     */
    public static short[] panelBounds = panelRect;
    public static short[] dialogRect = panelRect;
    public static short[] contentRect = panelRect;
    public static short[] viewArea = panelRect;
    /**
     * These are int copies of commandBarY taken after the block and do not follow later changes to
     * it.
     */
    public static int titleButtonY = commandBarY;
    public static int rowTop = commandBarY;
    public static int buttonY = commandBarY;

    private static final String CLOSE = "panelClose";
    private static final int CLOSE_STYLE = 17;
    private static final int CLOSE_ICON = 10266;
    private static final int CLOSE_PRESSED_ICON = 10352;
    private static final int KEY_BACK = 262144;

    /** Help texts by department key, filled by the reply to requestAppoint. */
    public static String[] appointKeys = new String[28];
    /** Time of the last help-text reply, 0 while a request is waiting. */
    public static long pendingTime;
    private static final String APPOINT_BUFFER = "reqAppointText";

    public static short[] getScreenRect() {
        return screenRect;
    }

    public static short[] fullRect() {
        return getScreenRect();
    }

    public static short[] screenFrame() {
        return getScreenRect();
    }

    public static short[] getMainRect() {
        return getScreenRect();
    }

    public static short[] getScreenBounds() {
        return getScreenRect();
    }

    /** Fills the rectangle with rgb at alphaPercent (0..100) opacity. */
    public static void fillTranslucent(int rgb, int alphaPercent, int x, int y, int w, int h) {
        // Converts a percent to the renderer's 0..255 scale with integer division: 50 gives 127,
        // 100 gives 255.
        TextRenderer.fillAlphaRect(x, y, w, h, rgb, alphaPercent * 255 / 100);
    }

    private static void closeButton() {
        // The close button is created and placed only once, 4 px in from the right end of the
        // title bar and centred in its height; later calls find it in the list and do nothing.
        if (CommandList.size(CLOSE) == 0) {
            UiButtons.create(CLOSE, CLOSE_STYLE, CLOSE_ICON, CLOSE_PRESSED_ICON, null, 0);
            CommandList.add(CLOSE, CLOSE, panelRect[0] + panelRect[2] - UiButtons.width(CLOSE) - 4,
                    panelRect[1] + (PANEL_TITLE - UiButtons.height(CLOSE)) / 2);
        }
    }

    /**
     * The panel window's close check for this frame: 0 when its close button fired or the back key
     * was pressed (the input is then used up), -1 otherwise.
     */
    public static int checkPanelClose() {
        closeButton();
        // A fired close event is a string ending in "3", the same test GameMenu uses on its list;
        // resetting the input stops the press from reaching what is shown next.
        if (InputState.isKeyPressed(KEY_BACK) || CommandList.event(CLOSE, 2).endsWith("3")) {
            InputState.reset();
            return 0;
        }
        return -1;
    }

    /**
     * These aliases all run the same close check and give the same 0 or -1.
     */
    public static int dialogState() {
        return checkPanelClose();
    }

    public static int keyState() {
        return checkPanelClose();
    }

    public static int updateDialog() {
        return checkPanelClose();
    }

    public static int getPanelState() {
        return checkPanelClose();
    }

    public static int getInputState() {
        return checkPanelClose();
    }

    public static int handleInput() {
        return checkPanelClose();
    }

    public static int updatePanel() {
        return checkPanelClose();
    }

    /** Draws the panel window with the title image titleId, or the title text when one is given. */
    static void drawPanel(short titleId, String title) {
        int x = panelRect[0];
        int y = panelRect[1];
        int w = panelRect[2];
        int h = panelRect[3];
        Painter.drawFrame(FRAME_PANEL, x, y, w, h);
        Painter.drawFrame(FRAME_TITLE, x, y, w, PANEL_TITLE);
        TextRenderer.setColor(colors[1]);
        // A given title text takes the place of the title image.
        if (title != null) {
            TextRenderer.drawString(title, x + w / 2, y + PANEL_TITLE / 2, TextRenderer.HCENTER | TextRenderer.VCENTER);
        } else {
            IconRenderer.draw(titleId, x + w / 2, y + PANEL_TITLE / 2, TextRenderer.HCENTER | TextRenderer.VCENTER);
        }
        // The close button is also made here, so a panel drawn before its first close check still
        // shows it.
        closeButton();
        CommandList.draw(CLOSE, true);
    }

    public static void drawPanel(short titleId) {
        drawPanel(titleId, null);
    }

    public static void drawDialog(short titleId) {
        drawPanel(titleId);
    }

    /**
     * Like the other aliases around it, this draws the panel with the title image and stores
     * nothing.
     */
    public static void setTitleId(short titleId) {
        drawPanel(titleId);
    }

    public static void drawWindow(short titleId) {
        drawPanel(titleId);
    }

    public static void drawTitle(short titleId) {
        drawPanel(titleId);
    }

    public static void drawTitleBackground(short titleId) {
        drawPanel(titleId);
    }

    /** Draws a framed box, the main box of a page. */
    public static void drawFrame(int x, int y, int w, int h) {
        Painter.drawFrame(FRAME_PANEL, x, y, w, h);
    }

    public static void drawBox(int x, int y, int w, int h) {
        drawFrame(x, y, w, h);
    }

    public static void drawPanel(int x, int y, int w, int h) {
        drawFrame(x, y, w, h);
    }

    public static void drawInnerPanel(int x, int y, int w, int h) {
        drawFrame(x, y, w, h);
    }

    /** Asks the server for the help text of the department key; loadAppoint takes the reply. */
    public static void requestAppoint(byte key) {
        // pendingTime goes to 0 when the request is sent and to the clock when a reply arrives, so
        // 0 marks a request still waiting.
        pendingTime = 0;
        ScriptReader.begin(APPOINT_BUFFER);
        ScriptReader.writeByte(APPOINT_BUFFER, key);
        PacketSender.sendBuffer(PacketBuilder.OP_6010, APPOINT_BUFFER);
    }

    /** Reply to requestAppoint: byte result, string message, then on 0 byte key, string text. */
    public static void loadAppoint(String buffer) {
        byte result = ScriptReader.readByte(buffer);
        // The message is read only to move past it; it is not shown.
        ScriptReader.readString(buffer);
        if (result == 0) {
            // The key is a signed byte used as the index, so it must lie in 0..27 for the 28
            // slots.
            int key = ScriptReader.readByte(buffer);
            appointKeys[key] = ScriptReader.readString(buffer);
        }
        // The time is stamped on failure too, which ends the wait without a text.
        pendingTime = Clock.now();
    }
}
