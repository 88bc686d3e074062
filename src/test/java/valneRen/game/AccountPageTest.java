/*
 * Walks the account screen at 800x480 by tapping fixed control centres, with one frame after each
 * tap. The sequence is: cancel a bind, have a bind refused, bind, change the number, verify the
 * real name, open the info page and close the screen. The phone row is checked by comparing raw
 * screen pixels instead of reading text. It must change once a number is bound, and it must stay
 * identical when the new number differs only in its masked digits. Each step relies on the page
 * left open by the one before, so the steps cannot be reordered.
 */
package valneRen.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import main.GameDriver;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import scriptAPI.core.TextRenderer;
import valneRen.Clock;
import valneRen.GameMain;
import valneRen.data.DataUtil;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountPageTest {
    // centres of the controls at 800x480
    private static final int[] BIND = {235, 332};
    private static final int[] REAL_NAME = {455, 332};
    private static final int[] CLOSE = {565, 332};
    /**
     * This and the next two belong to the bind page opened by BIND, the two after them to the
     * real-name form, and INFO_BACK to the info page.
     */
    private static final int[] PHONE_FIELD = {445, 210};
    private static final int[] PHONE_OK = {330, 310};
    private static final int[] PHONE_CANCEL = {470, 310};
    private static final int[] NAME_FIELD = {455, 190};
    private static final int[] ID_FIELD = {455, 240};
    private static final int[] AUTH_OK = {330, 330};
    private static final int[] INFO_BACK = {400, 330};

    private GameDriver game;

    @After
    public void stop() {
        game.stop();
    }

    @Test
    public void bindChangeAndVerifyShowOnTheAccountPage() {
        game = new GameDriver().launch();
        game.toMenu();
        game.openScreen("账号");
        assertTrue(GameMenu.isScreenOpen());
        assertEquals("player1", DataUtil.getAccount());
        assertEquals("", DataUtil.getPhone());
        // Snapshot of the row drawn with no phone bound, used to tell a bound row from an unbound
        // one.
        int[] unbound = phoneRow();

        // leaving the bind page without binding keeps the phone as it was
        tap(BIND);
        tap(PHONE_FIELD);
        game.type("13800138000");
        // The typed text is held on the page until it is submitted or cancelled.
        assertEquals("13800138000", PhoneBindPage.number);
        tap(PHONE_CANCEL);
        // result reads 0 after a cancel, -1 after a refusal and 1 after a successful bind in this
        // test.
        assertEquals(0, PhoneBindPage.result);
        assertEquals("", DataUtil.getPhone());
        assertArrayEquals(unbound, phoneRow());

        // a number the server refuses: its message shows, the phone stays unbound
        tap(BIND);
        tap(PHONE_FIELD);
        game.type("12345");
        tap(PHONE_OK);
        assertTrue(game.until(() -> Painter.dialogShowing, 100));
        assertEquals(-1, PhoneBindPage.result);
        assertEquals("", DataUtil.getPhone());
        // Two frames let the dialog draw before the back key dismisses it.
        game.frames(2);
        game.key("BACK");
        assertFalse(Painter.dialogShowing);

        // binding: the page shows the number with its middle digits masked
        tap(PHONE_FIELD);
        game.type("13800138000");
        tap(PHONE_OK);
        assertTrue(game.until(() -> PhoneBindPage.result == 1, 100));
        game.frames(2);
        assertEquals("13800138000", DataUtil.getPhone());
        int[] bound = phoneRow();
        assertFalse(java.util.Arrays.equals(unbound, bound));

        // changing it to a number that differs only in the masked digits shows the same row
        tap(BIND);
        assertTrue(PhoneBindPage.changing);
        tap(PHONE_FIELD);
        game.type("13899998000");
        tap(PHONE_OK);
        assertTrue(game.until(() -> PhoneBindPage.result == 1, 100));
        game.frames(2);
        assertEquals("13899998000", DataUtil.getPhone());
        // The two numbers differ only in digits four to seven, so identical pixels show those
        // digits are masked.
        assertArrayEquals(bound, phoneRow());

        // the real-name check; once verified the button opens the real-name info page (state 24)
        tap(REAL_NAME);
        tap(NAME_FIELD);
        game.type("张三");
        tap(ID_FIELD);
        game.type("11010119900307123X");
        tap(AUTH_OK);
        assertTrue(game.until(() -> RealNameAuth.result == 1, 100));
        game.frames(2);
        assertTrue(DataUtil.isRealNameVerified());
        tap(REAL_NAME);
        assertEquals(Clock.STATE_INFO, Clock.getState());
        assertEquals(InfoPage.PAGE_REAL_NAME, InfoPage.page);

        // closing the info page returns to the account page, whose close button then works
        tap(INFO_BACK);
        game.frames(2);
        assertEquals(Clock.STATE_GAME, Clock.getState());
        assertTrue(GameMenu.isScreenOpen());
        tap(CLOSE);
        assertFalse(GameMenu.isScreenOpen());
    }

    /**
     * The frame after each tap lets the game handle the touch before the next step reads state or
     * taps again.
     */
    private void tap(int[] point) {
        game.tap(point[0], point[1]);
        game.frames(1);
    }

    /** The pixels of the account page's phone row. */
    private static int[] phoneRow() {
        int lineH = TextRenderer.getFontHeight();
        // The row starts at 130 + 20 + the font height + 20; with a 16-pixel font that is y 186,
        // and the row spans 16 lines.
        int y = 130 + 20 + lineH + 20;
        Bitmap screen = GameMain.getScreen();
        int[] pixels = new int[450 * lineH];
        // Copies a 450-pixel-wide strip starting at x 175, using 450 as the stride, so the array
        // holds lineH rows back to back.
        screen.getPixels(pixels, 0, 450, 175, y, 450, lineH);
        return pixels;
    }
}
