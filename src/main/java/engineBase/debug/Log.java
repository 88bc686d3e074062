/*
 * Writes each message both to Android's log under one fixed tag and to standard output.
 */
package engineBase.debug;

/**
 * The program's log: Android's log and standard output.
 */
public class Log {

    private static final String TAG = "game";

    public static void print(String msg) {
        android.util.Log.i(TAG, msg);
        System.out.println(msg);
    }
}
