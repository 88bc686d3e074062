/*
 * Static helpers for the script layer: screen size from GameMain, half-open rectangle tests,
 * clocks, number and string parsing, URL encoding, opening a browser and releasing resources at
 * exit. Several methods are aliases that return what another one does.
 */
package scriptAPI.core;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import engineBase.res.ResManager;
import main.MainMIDlet;
import valneRen.Clock;
import valneRen.GameMain;

/** Screen size, rectangle tests, time and small string helpers. */
public class HitTester {

    public static int screenWidth() {
        return GameMain.screenWidth;
    }

    public static int getScreenWidth() {
        return screenWidth();
    }

    public static int getWidth() {
        return screenWidth();
    }

    public static int screenHeight() {
        return GameMain.screenHeight;
    }

    public static int getScreenHeight() {
        return screenHeight();
    }

    public static int getHeight() {
        return screenHeight();
    }

    /** True when the point (px, py) lies inside the rectangle. */
    public static boolean contains(int px, int py, int x, int y, int w, int h) {
        // Half-open: the right and bottom edges lie outside, so with x 10 and w 5 the point px 15
        // misses and px 14 hits.
        return px >= x && px < x + w && py >= y && py < y + h;
    }

    /** 1 when the two rectangles are apart, 0 when they overlap. */
    public static int overlap(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
        // Rectangles that only touch count as apart: a at x 0 with width 10 and b at x 10 give 0 +
        // 10 <= 10, so the result is 1.
        if (ax + aw <= bx || bx + bw <= ax || ay + ah <= by || by + bh <= ay) {
            return 1;
        }
        return 0;
    }

    public static int compareRects(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
        return overlap(ax, ay, aw, ah, bx, by, bw, bh);
    }

    /** Local time since boot in milliseconds. */
    public static long uptime() {
        // Counts from boot, pauses in deep sleep and ignores changes to the wall clock.
        return SystemClock.uptimeMillis();
    }

    /** The server's time in milliseconds. */
    public static long currentTime() {
        return Clock.now();
    }

    public static long currentTimeMillis() {
        return currentTime();
    }

    public static long now() {
        return currentTime();
    }

    /** True when s is one or more decimal digits. */
    public static boolean isNumeric(String s) {
        // Signs, spaces and decimal points all fail, so -5 and 1.0 are not numeric.
        if (s == null || s.length() == 0) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    public static boolean isNumber(String s) {
        return isNumeric(s);
    }

    /** The decimal value of s, 0 when s is no int. */
    public static int parseInt(String s) {
        try {
            // Surrounding spaces are trimmed first. Null, an empty string or a value outside the
            // int range ends in the catch and gives 0, so a result of 0 can also mean failure.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static String bytesToString(byte[] data) {
        try {
            // Java requires every platform to support UTF-8, so the fallback to the default
            // charset is not expected to run.
            return new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return new String(data);
        }
    }

    /** s with the character at index replaced by replacement. */
    public static String replaceCharAt(String s, int index, String replacement) {
        // index must lie within s; replacement may have any length, so "abc" with index 1 and "xy"
        // gives "axyc".
        return s.substring(0, index) + replacement + s.substring(index + 1);
    }

    public static String encodeUrl(String s) {
        try {
            // Form encoding: a space becomes + and other reserved characters become %XX escapes.
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /** Opens url in the device's browser. */
    public static void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // MainMIDlet.instance must be set; with no app able to view the URL, startActivity throws.
        MainMIDlet.instance.startActivity(intent);
    }

    /** Releases resources before the program exits. */
    public static void release() {
        ResManager.close();
    }
}
