/*
 * Adds parseLong to HitTester: surrounding spaces are trimmed, and null, empty, non-numeric or
 * out-of-range text gives 0.
 */
package scriptAPI.core;

/** HitTester under the name the treasure hunt uses. */
public class Sys extends HitTester {
    /** The decimal value of s, 0 when s is no long. */
    public static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0L;
        }
    }
}
