/*
 * Holds the distribution channel taken from AppConfig, loaded on the first channelName call and
 * kept from then on; getChannel gives the same value, and the sub-channel is always empty.
 */
package valneRen.game;

import valneRen.AppConfig;

/**
 * The distribution channel from the settings ("" is the UC SDK channel); no sub-channel.
 */
public class ChannelConfig {
    public static boolean loaded;
    private static String channel = "";

    public static void load() {
        channel = AppConfig.channel;
        loaded = true;
    }

    public static String channelName() {
        if (!loaded) {
            load();
        }
        return channel;
    }

    public static String getChannel() {
        return channelName();
    }

    public static String subChannel() {
        return "";
    }
}
