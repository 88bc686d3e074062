/*
 * Passes on ChannelConfig's channel name, loading it on first use.
 */
package valneRen.game;

/** The device's distribution channel. */
public class DeviceInfo {
    public static String getChannelId() {
        return ChannelConfig.getChannel();
    }
}
