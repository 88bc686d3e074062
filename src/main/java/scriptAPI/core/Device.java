/*
 * Reports the device type by passing on Platform.type() unchanged.
 */
package scriptAPI.core;

/** The device the program runs on. */
public class Device {

    /** The device type, the platform number of Platform.type(). */
    public static int getDeviceType() {
        return Platform.type();
    }
}
