/*
 * Launches the game with a hook that sets the channel and reloads the channel config before start.
 * It then checks that sign-in through the UC SDK reaches the start screen as the SDK account (role
 * id 10002), and that a tap enters the game.
 */
package valneRen.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import main.GameDriver;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import valneRen.AppConfig;
import valneRen.Clock;
import valneRen.data.Role;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChannelSignInTest {
    private GameDriver game;

    @After
    public void stop() {
        game.stop();
    }

    @Test
    public void ucSdkSignInReachesTheMenuAsTheSdkAccount() {
        // The hook runs before the activity starts, as PaymentTest does by hand between create()
        // and start().
        game = new GameDriver().launch(() -> {
            AppConfig.channel = "";
            ChannelConfig.load();
        });
        assertTrue(game.until(() -> StartScreen.screenState == 2, 200));
        assertEquals(10002L, Role.getId());
        // A tap in the middle of the 800x480 screen goes on from the start screen to the game
        // state.
        game.tap(400, 240);
        assertTrue(game.until(() -> Clock.getState() == Clock.STATE_GAME, 200));
    }
}
