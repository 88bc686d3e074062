/*
 * Sets the clock to its login state, prepares the entry flow, then starts the default entry
 * immediately.
 */
package valneRen.game;

import valneRen.Clock;
import valneRen.game.channel.DefaultEntry;

/** The new-game entry: starts the game's own account at once (quick start). */
public class NewGameScreen {
    public static void open() {
        Clock.setState(Clock.STATE_LOGIN);
        EntryFlow.prepare();
        DefaultEntry.start();
    }
}
