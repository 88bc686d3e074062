/*
 * Starts sign-in through the channel SDK helper. Depending on the helper's initialisation state,
 * the login is either queued or requested at once.
 */
package valneRen.game.channel;

import scriptAPI.extAPI.UcSdkHelper;
import valneRen.game.ChannelConfig;

/**
 * Sign-in through the channel SDK. A login asked for before the SDK is initialised starts once its
 * initialisation succeeds; after that it starts at once.
 */
public class ChannelEntry {
    public static void start() {
        // In state 1 the login is queued. Otherwise it is requested now with the configured
        // channel name.
        if (UcSdkHelper.initState == 1) {
            UcSdkHelper.queueLogin();
        } else {
            UcSdkHelper.requestLogin(ChannelConfig.channelName());
        }
    }
}
