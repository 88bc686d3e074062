/*
 * Runs the start screen. The static block captures screen size, line height and the title, and
 * init() chooses and loads a background image and builds the menu's command list. handleKeys() and
 * drawScreen() form the per-frame pair and both branch on screenState. State 0 is the menu, whose
 * choice changes the Clock state and hands off to a new-game screen or a login entry flow. State 1
 * is an exit confirm, and state 2, set by setRunning(), is a press-any-key screen that releases
 * icons and starts the preloader. A showing Painter dialog takes precedence over the screen state
 * in both input and drawing.
 */
package valneRen.game;

import scriptAPI.core.HitTester;
import scriptAPI.core.IconRenderer;
import scriptAPI.core.InputState;
import scriptAPI.core.Platform;
import scriptAPI.core.TextRenderer;
import scriptAPI.extAPI.ChannelSdk;
import valneRen.AppInfo;
import valneRen.Clock;
import valneRen.data.LocalizedText;
import valneRen.game.channel.ChannelEntry;
import valneRen.game.channel.DefaultEntry;
import valneRen.game.comUI.CommandList;
import valneRen.game.comUI.UiButtons;

public class StartScreen {
    static boolean loaded;
    static boolean active;
    static final short ICON_MAIN = 1729;
    static final short ICON_LEFT = 1723;
    static final short ICON_RIGHT = 1724;
    /**
     * Latest confirm-dialog result, stored after the +100 offset is applied in checkExitConfirm.
     */
    static int result;
    private static final int STATE_BUSY = 0;
    private static final int STATE_DONE = 1;
    private static final byte STATE_ERROR = 2;
    private static final short IMAGE_BACK = 1844;
    private static final short IMAGE_TITLE = 1850;
    private static final short IMAGE_FRAME = 1846;
    private static final short IMAGE_BUTTON = 1851;
    private static final short IMAGE_HIGHLIGHT = 1847;
    private static final short IMAGE_SHADOW = 1852;
    private static final short IMAGE_GLOW = 1848;
    /**
     * 0 is the menu, 1 the exit confirm, 2 the press-any-key screen; buildPanel resets it to 0,
     * showExitConfirm sets 1 and setRunning sets 2.
     */
    static int screenState;

    /**
     * Fixed once by the static block; several draw calls still read the height directly from
     * HitTester.
     */
    public static final int screenWidth;

    public static final int screenHeight;

    public static final int lineHeight;

    /**
     * Frame counter for the hint animation; starting at -1 means the first increment in drawScreen
     * yields 0.
     */
    static int animFrame;
    /**
     * Name of the background image that chooseBackground loads and drawBackground draws.
     */
    static String caption;
    /**
     * Key of the menu's command list, shared by buildPanel, handleSelection and showPanel.
     */
    static String panelName;
    private static String title;

    static {
        // Runs once when the class loads, so the final screen sizes and line height keep the
        // values read at that moment.
        screenState = 0;
        screenWidth = HitTester.screenWidth();
        screenHeight = HitTester.screenHeight();
        lineHeight = TextRenderer.fontHeight();
        animFrame = -1;
        caption = "";
        panelName = "";
        title = LocalizedText.get(1953, "", (String[][]) null);
    }

    public static void setActive(boolean value) {
        active = value;
    }

    public static boolean isActive() {
        return active;
    }

    /**
     * Channel SDK setup comes first, then the background is loaded and the menu built; buildPanel
     * also puts the screen back in state 0.
     */
    public static void init() {
        if (ChannelConfig.subChannel().equals("")) {
            if (ChannelConfig.channelName().equals("")) {
                ChannelSdk.init();
            } else if (ChannelConfig.channelName().equals("")) {
                ChannelSdk.init();
            }
        }
        chooseBackground();
        buildPanel();
    }

    public static void setRunning() {
        screenState = 2;
    }

    /**
     * Chooses the background by platform type first, then on other platforms by exact resolutions,
     * then by height and width ranges tested in order, so the first matching branch wins. Every
     * branch ends by loading caption.
     */
    public static void chooseBackground() {
        if (Platform.type() == 2) {
            if (HitTester.screenWidth() > 480) {
                caption = "";
            } else {
                caption = "";
            }
            TextRenderer.loadImage(caption);
        } else if (Platform.type() == 3) {
            int screenW = HitTester.screenWidth();
            if (screenW <= 480) {
                caption = "";
            } else if (screenW <= 800) {
                caption = "";
            } else if (screenW <= 960) {
                caption = "";
            } else {
                caption = "";
            }
            TextRenderer.loadImage(caption);
        } else if (!AppInfo.levelUpPending().equals("") && !AppInfo.levelUpPending().equals("") || AppInfo.panelContentRect().equals("")
               || AppInfo.panelContentRect().equals("") && (!AppInfo.panelContentRect().equals("") || !ChannelConfig.channelName()
              .equals(""))) {
            caption = "";
            TextRenderer.loadImage(caption);
        } else {
            // Exact resolutions are tested before the range checks, so 800x480, for example, takes
            // this branch rather than the 360–480 height range below.
            if (HitTester.screenHeight() == 320 && HitTester.screenWidth() == 480) {
                caption = "";
            } else if (HitTester.screenHeight() == 360 && HitTester.screenWidth() == 640) {
                caption = "";
            } else if (HitTester.screenHeight() == 320 && HitTester.screenWidth() == 240) {
                caption = "";
            } else if (HitTester.screenHeight() == 240 && HitTester.screenWidth() == 320) {
                caption = "";
            } else if (HitTester.screenHeight() == 480
                    && (HitTester.screenWidth() == 800 || HitTester.screenWidth() == 854)) {
                caption = "";
            } else if (HitTester.screenHeight() == 600 && HitTester.screenWidth() == 800) {
                if (AppInfo.levelUpPending().equals("")) {
                    caption = "";
                } else {
                    caption = "";
                }
            } else if (HitTester.screenHeight() == 768 && HitTester.screenWidth() == 1024) {
                if (AppInfo.levelUpPending().equals("")) {
                    caption = "";
                } else {
                    caption = "";
                }
            } else if (HitTester.screenHeight() <= 320 && HitTester.screenWidth() <= 240) {
                caption = "";
            } else if (HitTester.screenHeight() >= 240 && HitTester.screenHeight() <= 320
                    && HitTester.screenWidth() <= 480) {
                caption = "";
            } else if (HitTester.screenHeight() >= 320 && HitTester.screenHeight() <= 360
                    && HitTester.screenWidth() <= 640) {
                caption = "";
            } else if (HitTester.screenHeight() >= 360 && HitTester.screenHeight() <= 480
                    && (HitTester.screenWidth() <= 800 || HitTester.screenWidth() <= 854)) {
                caption = "";
            } else if (HitTester.screenHeight() >= 480 && HitTester.screenHeight() <= 600
                    && (HitTester.screenWidth() <= 800 || HitTester.screenWidth() <= 854)) {
                if (AppInfo.levelUpPending().equals("")) {
                    caption = "";
                } else {
                    caption = "";
                }
            } else if (HitTester.screenHeight() >= 600) {
                if (AppInfo.levelUpPending().equals("")) {
                    caption = "";
                } else {
                    caption = "";
                }
            } else if (AppInfo.levelUpPending().equals("")) {
                if (HitTester.screenHeight() <= 480) {
                    caption = "";
                } else {
                    caption = "";
                }
            } else {
                caption = "";
            }
            TextRenderer.loadImage(caption);
        }
    }

    /**
     * Centres the image on screen; an image larger than the screen gets negative offsets and
     * overhangs equally on both sides.
     */
    public static void drawBackground() {
        TextRenderer.drawImage(caption, (screenWidth - TextRenderer.imageWidth(caption)) / 2, (HitTester.screenHeight() - TextRenderer
                .imageHeight(caption)) / 2, 0, 0);
    }

    public static void handleKeys() {
        // While a dialog is showing it takes all input, and it is only deactivated once its state
        // turns non-negative; the screen state is not handled on those frames.
        if (Painter.dialogShowing) {
            if (Painter.dialogState() >= 0) {
                Painter.setDialogActive(false);
            }
        } else if (screenState == 0) {
            handleSelection();
        } else if (screenState == 1) {
            checkExitConfirm();
        } else if (screenState == 2
                && (InputState.isKeyPressed(131072)
                || InputState.isKeyPressed(262144)
                || InputState.isKeyPressed(8192)
                || InputState.isKeyPressed(16)
                || InputState.isKeyPressed(32)
                || InputState.isKeyPressed(64)
                || InputState.isKeyPressed(128)
                || InputState.isKeyPressed(256)
                || InputState.isKeyPressed(512)
                || InputState.isKeyPressed(1024)
                || InputState.isKeyPressed(2048)
                || InputState.isKeyPressed(4096)
                || InputState.isKeyPressed(4096)
                || InputState.isKeyPressed(65536)
                || InputState.isKeyPressed(32768)
                || InputState.isKeyPressed(16384) || InputState
                .isPointerDownIn(1, 0, 0, HitTester.screenWidth(),
                        HitTester.screenHeight()))) {
            // Icons are released before the preloader starts and the clock moves to the preload
            // state.
            IconRenderer.releaseAll();
            Preloader.start(1);
            Clock.setState(Clock.STATE_PRELOAD);
        }
    }

    public static void drawScreen() {
        if (screenState == 2) {
            drawBackground();
            // animFrame advances once per draw and wraps after three frames per hint character, so
            // index = animFrame / 3 steps through the characters in turn, e.g. a 10-character hint
            // cycles over 30 frames with index 0 to 9.
            animFrame++;
            final String hint = LocalizedText.get(1641, "", (String[][]) null);
            final String glyph = LocalizedText.get(2043, "", (String[][]) null);
            final int length = hint.length();
            if (animFrame == length * 3) {
                animFrame = 0;
            }
            // the character at this index is drawn 5 pixels higher than the rest
            final int index = animFrame / 3;
            final String before = hint.substring(0, index);
            final String current = hint.substring(index, index + 1);
            final String after = hint.substring(index + 1);
            // x centres the whole hint, and the raised character and the remainder are placed at x
            // plus index times the reference glyph's width rather than each character's own width.
            final int x = (HitTester.screenWidth() - TextRenderer.stringWidth(hint))
                    / 2;
            // The hint line sits two line heights above the bottom of the screen.
            final int y = HitTester.screenHeight() - TextRenderer.fontHeight()
                    * 2;
            final int charWidth = TextRenderer.stringWidth(glyph);
            Painter.drawText((before == null) ? "" : before, x, y, 0,
                    GameConfig.colors[0], 0);
            Painter.drawText((current != null) ? current : "", x + index
                    * charWidth, y - 5, 0, GameConfig.colors[0], 0);
            Painter.drawText((after != null) ? after : "", x + (index + 1)
                    * charWidth, y, 0, GameConfig.colors[0], 0);
        } else {
            // The menu and the exit confirm share the menu backdrop. The confirm adds the title
            // overlay, a showing dialog is dimmed and drawn on top, and the version text is drawn
            // last, right-aligned 4 pixels from the edge.
            showPanel();
            if (screenState == 1) {
                drawTitle();
            }
            if (Painter.dialogShowing) {
                GameConfig.fillTranslucent(GameConfig.colors[2], 50, 0, 0,
                        HitTester.screenWidth(), HitTester.screenHeight());
                Painter.drawDialog();
            }
            Painter.drawText(AppInfo.versionText(), screenWidth - 4
                    - TextRenderer.stringWidth(AppInfo.versionText()), 1, GameConfig.colors[0], 0,
                    0);
        }
    }

    /**
     * Builds one button per entry in iconIds, half the screen wide, centred and stacked upward
     * from the bottom with 10-pixel gaps; e.g. three buttons of height 40 on a 480-high screen
     * start at 480 - 150 = 330 and sit 50 apart. labels and allowedChannels need at least as many
     * entries as iconIds.
     */
    private static void buildPanel() {
        screenState = 0;
        short[] iconIds = new short[0];
        short[] allowedChannels = new short[0];
        String[] labels = {"", "", ""};
        CommandList.reset(panelName, true);
        final int buttonWidth = screenWidth / 2;
        final int buttonHeight = Painter.buttonHeight(1);
        final int left = (screenWidth - buttonWidth) / 2;
        final int top = HitTester.screenHeight() - (buttonHeight + 10)
                * iconIds.length;
        CommandList.begin(panelName);
        for (int i = 0; i < iconIds.length; ++i) {
            UiButtons.create(labels[i], 1, iconIds[i], allowedChannels[i],
                    labels[i], buttonWidth);
            CommandList.add(panelName, labels[i], left, top + (buttonHeight + 10) * i);
        }
        // Index 1 becomes the initial selection.
        CommandList.select(panelName, 1);
    }

    private static void handleSelection() {
        // Key code 262144 opens the exit confirm, and keys are cleared so the same press is not
        // read again.
        if (InputState.isKeyPressed(262144)) {
            showExitConfirm();
            InputState.clearKeys();
        }
        if (CommandList.event(panelName, 3).endsWith("")) {
            // Choice 0 opens the new-game screen, choice 1 starts a login entry chosen by channel
            // name, and choice 2 starts the alternate entry; each sets the clock state before
            // starting its flow.
            final byte selected = CommandList.selectedIndex(panelName);
            if (selected == 0) {
                CommandList.reset(panelName, true);
                Clock.setState(3);
                NewGameScreen.open();
            } else if (selected == 1) {
                if (ChannelConfig.channelName().equals("")) {
                    Clock.setState(Clock.STATE_LOGIN);
                    EntryFlow.prepare();
                    ChannelEntry.start();
                } else if (ChannelConfig.channelName().equals("")) {
                    Clock.setState(Clock.STATE_LOGIN);
                    EntryFlow.prepare();
                    ChannelEntry.start();
                } else {
                    CommandList.reset(panelName, true);
                    Clock.setState(Clock.STATE_LOGIN);
                    EntryFlow.prepare();
                    DefaultEntry.start();
                }
            } else if (selected == 2) {
                CommandList.reset(panelName, true);
                Clock.setState(Clock.STATE_LOGIN);
                EntryFlow.prepare();
                EntryFlow.startAlternate();
            }
        }
    }

    private static void showPanel() {
        drawBackground();
        CommandList.draw(panelName, true, true);
    }

    private static void showExitConfirm() {
        screenState = 1;
        // Opens a 200x120 confirm, centred horizontally at y 50, with two buttons each as wide as
        // the main icon plus 40, and switches to state 1 so handleKeys polls it.
        final short left = (short) ((HitTester.screenWidth() - 200) / 2);
        final String[] labels = {"", ""};
        final int buttonWidth = IconRenderer.width(1729, 0)
                + 40;
        UiButtons.create(labels[0], 0, 1729, 1729, null, buttonWidth);
        UiButtons
                .create(labels[1], 0, 1723, 1724, null, buttonWidth);
        Painter.showConfirm(left, 50, 200, 120, labels, 0, 0, 0);
    }

    private static void checkExitConfirm() {
        // a negative result is a finished dialog, offset by 100
        if ((StartScreen.result = Painter.confirmResult()) < 0) {
            // After the offset, 0 quits through GameExit and 1 returns to the menu, e.g. -100
            // becomes 0 and exits while -99 becomes 1; any other value keeps the screen in state
            // 1.
            StartScreen.result += 100;
            if (StartScreen.result == 0) {
                Clock.setState(0);
                GameExit.exit(1);
            } else if (StartScreen.result == 1) {
                StartScreen.screenState = 0;
            }
        }
    }

    private static void drawTitle() {
        // Dims the whole screen with a translucent fill, then draws the title caption at the
        // origin over it.
        GameConfig.fillTranslucent(GameConfig.colors[2], 50, 0, 0,
                HitTester.screenWidth(), HitTester.screenHeight());
        Painter.drawCaption(StartScreen.title, 0, 0, 0);
    }
}
