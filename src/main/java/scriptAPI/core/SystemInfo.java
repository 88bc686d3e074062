/*
 * Returns the platform number by asking Platform.type(), so it is always 3.
 */
package scriptAPI.core;

/** System information. */
public class SystemInfo {

    /** The platform number, as Platform.type(). */
    public static int getPlatform() {
        return Platform.type();
    }
}
