/*
 * Reports a fixed platform number through type() and getType(). The value is always the ANDROID
 * constant and nothing here looks at the device, so callers always take their type-3 branches.
 */
package scriptAPI.core;

/** The platform the program runs on. */
public class Platform {

    /**
     * 3, the Android touch build: StartScreen.chooseBackground picks, for type 3, among the
     * landscape touch screen widths (up to 480, 800, 960 and wider), while type 2 only tells two
     * sizes apart; the text input opens in its touch mode (openInput mode 1) on type 3.
     */
    public static final int ANDROID = 3;

    public static int type() {
        return ANDROID;
    }

    public static int getType() {
        return type();
    }
}
