/*
 * Linear searches over int, short, byte and long arrays, plus two int helpers; a null array is
 * searched as empty.
 */
package scriptAPI.core;

/** Small array and number helpers. */
public class ArrayUtil {

    /** Index of the first element equal to value, -1 when there is none. */
    public static int indexOf(int value, int[] array) {
        // Returns the first match, so with duplicates the lowest index wins.
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                if (array[i] == value) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** Index of the first element equal to value, -1 when there is none. */
    public static int indexOf(int value, short[] array) {
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                // The short element widens to int with its sign, so an element stored as 65535
                // matches a value of -1 and never 65535.
                if (array[i] == value) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** Index of the first element equal to value, -1 when there is none. */
    public static int indexOf(int value, byte[] array) {
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                // Bytes widen the same way: an element stored as 255 matches -1, not 255.
                if (array[i] == value) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** Index of the first element equal to value, -1 when there is none. */
    public static int indexOf(long value, long[] array) {
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                if (array[i] == value) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static int max(int a, int b) {
        return a > b ? a : b;
    }

    public static int abs(int a) {
        // Integer.MIN_VALUE has no positive counterpart and comes back negative.
        return a < 0 ? -a : a;
    }
}
