/*
 * Draws a centred, fixed-size panel with a title and label/value rows read from DataUtil, and
 * closes on the back key or a release over its back button. init lays out the panel and button, so
 * it must run before update or draw. openSecurityPage and openRealNamePage only switch which rows
 * draw shows, and setMode only changes the frame style. The caller polls update each frame,
 * drawing while it returns 0 and leaving once it returns -1.
 */
package valneRen.game;

import scriptAPI.core.HitTester;
import scriptAPI.core.InputState;
import scriptAPI.core.TextRenderer;
import valneRen.data.DataUtil;

/**
 * The account's information page, run under Clock state 24: the security page (account, phone
 * binding and real-name status) or the real-name page (the verified name). Its back button or the
 * back key closes it; from then on update() is negative.
 */
public class InfoPage {
    /**
     * Values of page: draw shows the three security rows for PAGE_SECURITY and the two real-name
     * rows for any other value.
     */
    static final int PAGE_SECURITY = 0;
    static final int PAGE_REAL_NAME = 1;
    private static final int KEY_BACK = 262144;
    private static final int BACK_IMAGE = 2547;
    private static final int BUTTON_STYLE = 41;
    private static final int PANEL_W = 420;
    private static final int PANEL_H = 260;

    static boolean open;
    static int page;
    static int mode;
    static int[] panelRect;
    static int[] backRect;

    /** Opens the page on the security page, in frame style 0. */
    public static void init() {
        open = true;
        page = PAGE_SECURITY;
        mode = 0;
        // Centres the panel on the screen; on an 800 by 480 screen it starts at 190, 110.
        int x = (HitTester.getScreenWidth() - PANEL_W) / 2;
        int y = (HitTester.getScreenHeight() - PANEL_H) / 2;
        panelRect = new int[]{x, y, PANEL_W, PANEL_H};
        int bw = Painter.buttonWidth(BUTTON_STYLE);
        int bh = Painter.buttonHeight(BUTTON_STYLE);
        // The back button is centred horizontally, 20 pixels above the panel's bottom edge; a 100
        // by 40 button in that panel lands at 350, 310.
        backRect = new int[]{x + (PANEL_W - bw) / 2, y + PANEL_H - 20 - bh, bw, bh};
    }

    /** The frame style the page is drawn in. */
    public static void setMode(int value) {
        mode = value;
    }

    public static void openSecurityPage() {
        page = PAGE_SECURITY;
    }

    public static void openRealNamePage() {
        page = PAGE_REAL_NAME;
    }

    /** 0 while open, -1 once closed. */
    public static int update() {
        if (!open) {
            return -1;
        }
        // Either the back key or a pointer release inside the button closes the page; a press
        // alone only highlights the button in draw.
        if (InputState.isKeyPressed(KEY_BACK)
                || InputState.isPointerIn(InputState.RELEASED, backRect[0], backRect[1], backRect[2], backRect[3])) {
            InputState.reset();
            // Only init sets open again, so every later update returns -1 and draw paints nothing.
            open = false;
            return -1;
        }
        return 0;
    }

    public static void draw() {
        if (!open) {
            return;
        }
        int x = panelRect[0];
        int y = panelRect[1];
        Painter.drawFrame(mode, x, y, PANEL_W, PANEL_H);
        TextRenderer.setColor(0xFFFFFF);
        String title = page == PAGE_SECURITY ? "账号安全" : "实名信息";
        TextRenderer.drawString(title, x + PANEL_W / 2, y + 30, TextRenderer.HCENTER | TextRenderer.VCENTER);
        int rowY = y + 70;
        // Rows are spaced by the font height plus 14; with a 20 pixel font they sit 70, 104 and
        // 138 below the panel top.
        int rowH = TextRenderer.getFontHeight() + 14;
        if (page == PAGE_SECURITY) {
            drawRow("用户账号", DataUtil.getAccount(), x + 50, rowY);
            // Only whether the phone string is non-empty is shown, never the number itself.
            drawRow("手机绑定", DataUtil.getPhone().length() > 0 ? "已绑定" : "未绑定", x + 50, rowY + rowH);
            drawRow("实名认证", DataUtil.isRealNameVerified() ? "已认证" : "未认证", x + 50, rowY + rowH * 2);
        } else {
            drawRow("实名认证", DataUtil.isRealNameVerified() ? "已认证" : "未认证", x + 50, rowY);
            drawRow("姓名", DataUtil.getRealName(), x + 50, rowY + rowH);
        }
        Painter.drawButton(backRect[0], backRect[1], BUTTON_STYLE, backRect[2], BACK_IMAGE,
                InputState.isPointerIn(InputState.PRESSED, backRect[0], backRect[1], backRect[2], backRect[3]));
    }

    private static void drawRow(String label, String value, int x, int y) {
        // Label in a fixed accent colour at x, value in white 120 pixels to its right, both with
        // anchor flags 0.
        TextRenderer.setColor(13408512);
        TextRenderer.drawString(label, x, y, 0);
        TextRenderer.setColor(0xFFFFFF);
        TextRenderer.drawString(value, x + 120, y, 0);
    }
}
