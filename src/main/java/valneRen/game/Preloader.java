/*
 * Waits for a mode's images before play goes on. start picks the id list and starts a clock,
 * update runs each frame until all ids are ready or the time runs out, and draw shows a bar of how
 * many are ready. Row 0 is empty, so mode 0 finishes on its first update. A mode other than 0 or 1
 * makes start throw.
 */
package valneRen.game;

import engineBase.res.ResManager;
import scriptAPI.core.HitTester;
import scriptAPI.core.TextRenderer;
import valneRen.Clock;

/** Loads the images a mode needs before the game goes on (state 64), showing the progress. */
public class Preloader {
    /** Mode 1, entering the game: the dialog buttons every screen's dialogs draw. */
    private static final int[][] MODE_IDS = {{}, {1723, 1724, 1729}};
    private static final int TIMEOUT_MS = 10000;
    private static int[] ids = MODE_IDS[0];
    private static int loaded;
    private static long startTime;

    public static void start(int mode) {
        ids = MODE_IDS[mode];
        loaded = 0;
        startTime = HitTester.uptime();
    }

    public static void update() {
        // Counts only from the front: it stops at the first image not yet available, so an image
        // ready out of order is counted once those before it are.
        while (loaded < ids.length && ResManager.getPng(ids[loaded], false) != null) {
            loaded++;
        }
        // After 10000 ms from start the game goes on even if images are missing.
        if (loaded == ids.length || HitTester.uptime() - startTime > TIMEOUT_MS) {
            Clock.setState(Clock.STATE_GAME);
            GameMenu.open();
            // Role data is submitted only when the channel name is empty.
            if (ChannelConfig.channelName().equals("")) {
                scriptAPI.extAPI.UcSdkHelper.submitRoleData();
            }
        }
    }

    public static void draw() {
        int w = HitTester.screenWidth() / 2;
        int x = (HitTester.screenWidth() - w) / 2;
        int y = HitTester.screenHeight() / 2;
        TextRenderer.setColor(0x808080);
        TextRenderer.drawRect(x, y, w, 12);
        TextRenderer.setColor(0x40C040);
        // The inner bar is w - 2 wide, scaled by loaded / ids.length. On a 480-wide screen w =
        // 240, so 2 of 3 ids fill 238 * 2 / 3 = 158 pixels. An empty list fills the bar.
        TextRenderer.fillRect(x + 1, y + 1, ids.length == 0 ? w - 2 : (w - 2) * loaded / ids.length, 10);
    }
}
