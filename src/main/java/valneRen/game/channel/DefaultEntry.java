/*
 * Signs in straight through EntryFlow with the account name from the application settings.
 */
package valneRen.game.channel;

import valneRen.AppConfig;
import valneRen.game.EntryFlow;

/**
 * Sign-in with the game's own account from the settings.
 */
public class DefaultEntry {
    public static void start() {
        EntryFlow.login(EntryFlow.LOGIN_ACCOUNT, AppConfig.account);
    }
}
