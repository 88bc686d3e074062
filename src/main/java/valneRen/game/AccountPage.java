/*
 * Shows an account panel with the account name, a masked phone number and the real-name status,
 * plus four buttons that open sub-pages. initLayout must run first because it caches the account
 * data and computes every rectangle that update and draw read. Each frame, update does one of two
 * things. In state 0 it records a press and acts on its release; otherwise it forwards to the open
 * sub-page (PhoneBindPage, InfoPage or RealNameAuth) until that page reports it is done. draw
 * paints the panel and then the active sub-page on top. update returns 0 once the back button is
 * released, and -1 otherwise.
 */
package valneRen.game;

import scriptAPI.core.HitTester;
import scriptAPI.core.InputState;
import scriptAPI.core.TextRenderer;
import valneRen.Clock;
import valneRen.data.DataUtil;

public class AccountPage {
    // 状态枚举
    private static int state; // 0=主界面, 1=手机绑定, 2/3=InfoPage 子页面, 4=实名认证
    
    // 按钮ID
    private static final int BIND_BUTTON = 0;  // 手机绑定
    private static final int SECURITY_BUTTON = 1;
    private static final int REALNAME_BUTTON = 2; // 实名认证
    private static final int CLOSE_BUTTON = 3;    // 关闭
    private static final int BACK_BUTTON = 4;
    
    // UI状态
    private static int selectedButton; // 按下的按钮

    
    // 布局数据
    private static int[] panelRect; // 整体面板 (x, y, w, h)
    private static int[] contentRect; // 内容显示区域 (x, y, w, h)
    private static int[] bindButtonRect; // [x,y,w,h,iconID]
    private static int[] securityButtonRect;
    private static int[] realNameButtonRect;
    private static int[] backButtonRect;
    
    // 数据
    private static String userAccount;
    private static String phoneNumber;
    private static boolean realNameVerified;
    
    /**
     * Also resets to the main view and clears the selection, so calling it again drops any
     * sub-page state held here.
     */
    public static void initLayout() {
        userAccount = DataUtil.getAccount();
        phoneNumber = DataUtil.getPhone();
        realNameVerified = DataUtil.isRealNameVerified();
        
        state = 0;
        selectedButton = -1;
        
        // 1. 计算布局
        int screenW = HitTester.getScreenWidth();
        int screenH = HitTester.getScreenHeight();
        
        // 整体面板 480x250
        int panelW = 480;
        int panelH = 250;
        // Centres the fixed 480x250 panel; an 800x480 screen gives panelX 160 and panelY 115, and
        // a screen narrower than 480 gives a negative x.
        int panelX = (screenW - panelW) / 2;
        int panelY = (screenH - panelH) / 2;
        panelRect = new int[]{panelX, panelY, panelW, panelH};
        
        // 内容显示区域
        int padding = 15;
        int contentX = panelX + padding;
        int contentY = panelY + padding;
        int contentW = panelW - padding * 2; // 450
        int contentH = 170; // 预留按钮空间
        contentRect = new int[]{contentX, contentY, contentW, contentH};
        
        // 底部按钮
        int btnW = Painter.getButtonWidth(41);
        int btnH = Painter.getButtonHeight(41);
        // Spreads four equal buttons across the 450-wide row with three equal gaps. If
        // getButtonWidth(41) returned 100, the gap is (450-400)/3 = 16 and buttons start at
        // contentX, +116, +232 and +348. Integer division can leave the last button up to 2 pixels
        // short of the right edge.
        int btnGap = (contentW - btnW * 4) / 3;
        // Places the buttons 12 pixels under the content frame, at panelY + 197, inside the
        // 250-high panel.
        int btnY = contentY + contentH + 12;
        
        // 按钮1: 手机绑定
        bindButtonRect = new int[]{contentX, btnY, btnW, btnH, 41};
        
        // 按钮2
        securityButtonRect = new int[]{contentX + btnW + btnGap, btnY, btnW, btnH, 41};
        
        // 按钮3: 实名认证
        realNameButtonRect = new int[]{contentX + (btnW + btnGap) * 2, btnY, btnW, btnH, 41};
        
        // 按钮4: 返回
        backButtonRect = new int[]{contentX + (btnW + btnGap) * 3, btnY, btnW, btnH, 41};
    }
    
    /**
     * While a sub-page is open only that sub-page is updated, so the main buttons ignore touches.
     */
    public static int update() {
        int result = -1; // -1=无事件/继续, 0=返回/关闭
        
        if (state == 0) {
            // 主界面
            if (Painter.isLoadingShown()) {
                Painter.updateLoading();
                return -1;
            }
            
            int event = Painter.getTouchEvent();
            // A press only records which button is under the touch. A press outside all four
            // clears the selection, so the following release does nothing.
            if (event == 0) { // Press
                if (InputState.isPressedIn(1, bindButtonRect[0], bindButtonRect[1], bindButtonRect[2], bindButtonRect[3])) {
                    Painter.setTouchArea(bindButtonRect[0], bindButtonRect[1], bindButtonRect[2], bindButtonRect[3]);
                    selectedButton = BIND_BUTTON;
                } else if (InputState.isPressedIn(1, securityButtonRect[0], securityButtonRect[1], securityButtonRect[2], securityButtonRect[3])) {
                    Painter.setTouchArea(securityButtonRect[0], securityButtonRect[1], securityButtonRect[2], securityButtonRect[3]);
                    selectedButton = SECURITY_BUTTON;
                } else if (InputState.isPressedIn(1, realNameButtonRect[0], realNameButtonRect[1], realNameButtonRect[2], realNameButtonRect[3])) {
                    Painter.setTouchArea(realNameButtonRect[0], realNameButtonRect[1], realNameButtonRect[2], realNameButtonRect[3]);
                    selectedButton = REALNAME_BUTTON;
                } else if (InputState.isPressedIn(1, backButtonRect[0], backButtonRect[1], backButtonRect[2], backButtonRect[3])) {
                    Painter.setTouchArea(backButtonRect[0], backButtonRect[1], backButtonRect[2], backButtonRect[3]);
                    selectedButton = CLOSE_BUTTON; // 用CLOSE_BUTTON常量代表返回按钮
                } else {
                    selectedButton = -1;
                }
            } else if (event == 2) { // Release
                if (selectedButton == BIND_BUTTON) {
                    // 手机绑定(如果未绑定) 或 修改绑定(如果已绑定)
                    boolean isBound = (phoneNumber != null && !phoneNumber.equals(""));
                    if (!isBound) {
                        PhoneBindPage.initBind();
                    } else {
                        PhoneBindPage.initChange();
                    }
                    state = 1;
                } else if (selectedButton == SECURITY_BUTTON) {
                    // Saves the current Clock state before switching to the info state, then opens
                    // InfoPage in mode 4 on its security page.
                    Clock.setLastState(Clock.getState());
                    Clock.setState(Clock.STATE_INFO);
                    InfoPage.init();
                    InfoPage.setMode(4);
                    InfoPage.openSecurityPage();
                    state = 2;
                } else if (selectedButton == REALNAME_BUTTON) {
                    // 实名认证
                    if (realNameVerified) {
                        Clock.setLastState(Clock.getState());
                        Clock.setState(Clock.STATE_INFO);
                        InfoPage.init();
                        InfoPage.setMode(4);
                        InfoPage.openRealNamePage();
                        state = 3;
                    } else {
                        RealNameAuth.startRealNameAuth();
                        state = 4;
                    }
                } else if (selectedButton == CLOSE_BUTTON) {
                    // 返回按钮
                    InputState.reset();
                    return 0; // 返回上一页
                }
                // Clearing the selection after each release means one press triggers at most one
                // action.
                selectedButton = -1;
                InputState.reset();
            }
        } else if (state == 1) {
            // 手机绑定页面
            boolean isBound = (phoneNumber != null && !phoneNumber.equals(""));
            if (!isBound) {
                int res = PhoneBindPage.updateBind();
                if (res == 0 || res == 1) {
                    phoneNumber = DataUtil.getPhone();
                    state = 0;
                }
            } else {
                int res = PhoneBindPage.updateChange();
                if (res == 0 || res == 1) {
                    phoneNumber = DataUtil.getPhone();
                    state = 0;
                }
            }
        } else if (state == 2) {
            // States 2 and 3 both run InfoPage until it returns a negative value; they differ only
            // in which InfoPage page was opened.
            if (InfoPage.update() < 0) {
                state = 0;
            }
        } else if (state == 3) {
            // 已认证时的实名信息页面
            if (InfoPage.update() < 0) {
                state = 0;
            }
        } else if (state == 4) {
            // 实名认证页面
            int res = RealNameAuth.updateRealNameAuth();
            if (res == 0 || res == 1) {
                // Re-reads the flag so the status text and the real-name button reflect the
                // outcome.
                realNameVerified = DataUtil.isRealNameVerified();
                state = 0;
            }
        }
        
        return result;
    }
    
    public static void draw() {
        int lineH = TextRenderer.getFontHeight();
        
        // 1. 绘制背景
        Painter.drawFrame(0, panelRect[0], panelRect[1], panelRect[2], panelRect[3]);
        

        // 2. 绘制内容显示区域
        int cX = contentRect[0];
        int cY = contentRect[1];
        int cW = contentRect[2];
        int cH = contentRect[3];
        
        Painter.drawFrame(26, cX, cY, cW, cH);
        
        // 绘制内容
        int startX = cX + 40;
        int startY = cY + 20;
        
        // 用户账号
        TextRenderer.setColor(13408512);
        TextRenderer.drawString("用户账号", startX, startY, 0);
        TextRenderer.setColor(0xFFFFFF);
        TextRenderer.drawString(userAccount, startX + TextRenderer.stringWidth("用户账号") + 20, startY, 0);
        
        // 分隔线
        startY += lineH + 10;
        // Draws the separator with drawButton under the account row, starting 10 pixels left of
        // the labels and cW - 60 wide.
        Painter.drawButton(startX - 10, startY, 10, cW - 60, -1, false);
        
        // 手机绑定
        boolean isBound = (phoneNumber != null && !phoneNumber.equals(""));
        startY += 10;
        
        TextRenderer.setColor(13408512);
        TextRenderer.drawString("手机绑定", startX, startY, 0);
        TextRenderer.setColor(0xFFFFFF);
        String displayPhone = phoneNumber != null ? phoneNumber : "";
        if (!isBound) {
            displayPhone = "未绑定";
        } else {
            // 脱敏处理
            int len = displayPhone.length();
            // Keeps the last four characters and replaces up to four before them with '*'. For
            // length 11, as in 12345678901, i runs 6, 5, 4, 3, giving 123****8901. For length 6
            // only two characters are masked, and four or fewer characters are shown unchanged.
            if (len > 4) {
                for (int i = len - 5; i >= 0; i--) {
                    displayPhone = HitTester.replaceCharAt(displayPhone, i, "*");
                    if (len - i >= 8) break;
                }
            }
        }
        TextRenderer.drawString(displayPhone, startX + TextRenderer.stringWidth("手机绑定") + 20, startY, 0);
        
        // 实名认证
        startY += lineH + 5;
        
        TextRenderer.setColor(13408512);
        TextRenderer.drawString("实名认证", startX, startY, 0);
        String rnText = realNameVerified ? "已认证" : "未认证";
        TextRenderer.setColor(0xFFFFFF);
        TextRenderer.drawString(rnText, startX + TextRenderer.stringWidth("实名认证") + 20, startY, 0);
        
        // 3. 绘制底部按钮
        Painter.drawButton(bindButtonRect[0], bindButtonRect[1], bindButtonRect[4], bindButtonRect[2], isBound?12074:12493, selectedButton == BIND_BUTTON);
        Painter.drawButton(securityButtonRect[0], securityButtonRect[1], securityButtonRect[4], securityButtonRect[2], 12494, selectedButton == SECURITY_BUTTON);
        Painter.drawButton(realNameButtonRect[0], realNameButtonRect[1], realNameButtonRect[4], realNameButtonRect[2], realNameVerified ? 12495 : 12269, selectedButton == REALNAME_BUTTON);
        Painter.drawButton(backButtonRect[0], backButtonRect[1], backButtonRect[4], backButtonRect[2], 2547, selectedButton == CLOSE_BUTTON);
        
        // 如果是子页面，绘制子页面
        if (state == 1) {
            if (!isBound) PhoneBindPage.drawBind();
            else PhoneBindPage.drawChange();
        } else if (state == 2) {
            InfoPage.draw();
        } else if (state == 3) {
            InfoPage.draw();
        } else if (state == 4) {
            RealNameAuth.drawRealNameAuth();
        }
    }
}
