/*
 * Launches the game after removing player1's role id from the stub server's login world. It then
 * expects a dialog within the 200 passed to until, the clock still in its start state, the start
 * screen short of state 2 and a role id of 0.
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
import valneRen.Clock;
import valneRen.data.Role;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginFailureTest {
    private GameDriver game;

    @After
    public void stop() {
        game.stop();
    }

    @Test
    public void refusedLoginShowsTheServersMessageAndStaysOnTheStartScreen() {
        game = new GameDriver();
        // The world is changed between construction and launch, so the sign-in that launch starts
        // already sees the role id missing.
        game.server.world("login").remove("player1.roleId");
        game.launch();
        assertTrue(game.until(() -> Painter.dialogShowing, 200));
        assertEquals(Clock.STATE_START, Clock.getState());
        // State 2 is what StartScreenTest waits for after a sign-in that succeeds, so any other
        // value shows the sign-in never finished.
        assertTrue(StartScreen.screenState != 2);
        assertEquals(0L, Role.getId());
    }
}
