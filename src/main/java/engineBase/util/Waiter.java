/*
 * Sleeps the calling thread for the given milliseconds; an interrupt ends the sleep early and is
 * swallowed.
 */
package engineBase.util;

/**
 * Sleeps that ignore interruption.
 */
public class Waiter {

    public static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    public static void sleepLoader(int ms) {
        sleep(ms);
    }
}
