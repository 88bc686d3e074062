/*
 * Checks the start screen's exit confirmation. Cancelling keeps the game running; confirming ends
 * it with exit code 1 and finishes the activity. The dialog is opened through the private
 * showExitConfirm by reflection. Its buttons are found by their exact pixel colour, so the test
 * does not depend on their positions.
 */
package valneRen.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import java.lang.reflect.Method;
import main.GameDriver;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import valneRen.Clock;
import valneRen.GameMain;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExitConfirmTest {
    /**
     * Full-alpha ARGB values, compared exactly by tapColour, so any change to a button's drawn
     * colour makes the lookup fail.
     */
    private static final int YES = 0xFF2E8B3E;
    private static final int NO = 0xFF3F6FB5;
    private GameDriver game;

    @After
    public void stop() {
        game.stop();
    }

    /** Opens the start screen's exit confirmation as its back key does. */
    private void openConfirmation() throws Exception {
        Method showExitConfirm = StartScreen.class.getDeclaredMethod("showExitConfirm");
        showExitConfirm.setAccessible(true);
        // The method is static, so invoke takes null as the receiver.
        showExitConfirm.invoke(null);
        // Two frames let the dialog draw before its pixels are searched.
        game.frames(2);
    }

    /** Taps the middle of the button drawn in that colour. */
    private void tapColour(int colour) {
        Bitmap screen = GameMain.getScreen();
        // The tap goes to the average position of all matching pixels: a button filling x 100 to
        // 199 sums to 14950 over 100 pixels, giving x 149.
        long sx = 0, sy = 0, n = 0;
        for (int y = 0; y < screen.getHeight(); y++) {
            for (int x = 0; x < screen.getWidth(); x++) {
                if (screen.getPixel(x, y) == colour) {
                    sx += x;
                    sy += y;
                    n++;
                }
            }
        }
        assertTrue("no button of colour " + Integer.toHexString(colour), n > 0);
        // Any other pixel of the same colour anywhere on screen also counts and would move the tap
        // point.
        game.tap((int) (sx / n), (int) (sy / n));
    }

    @Test
    public void cancellingStaysAndConfirmingExits() throws Exception {
        game = new GameDriver().launch();
        assertTrue(game.until(() -> StartScreen.screenState == 2, 200));

        openConfirmation();
        // screenState is 1 while the confirmation is showing.
        assertEquals(1, StartScreen.screenState);
        tapColour(NO);
        game.frames(2);
        assertTrue(StartScreen.screenState != 1);
        assertTrue(game.activity.isFinishing() == false);

        // Waits for the start screen to settle back to state 2 before opening the dialog again.
        assertTrue(game.until(() -> StartScreen.screenState == 2, 200));
        openConfirmation();
        tapColour(YES);
        // The clock reaching state 0 marks the exit; the exit code and isFinishing then confirm it
        // ended through GameExit.
        assertTrue(game.until(() -> Clock.getState() == 0, 20));
        assertEquals(1, GameExit.exitCode);
        assertTrue(game.activity.isFinishing());
    }
}
