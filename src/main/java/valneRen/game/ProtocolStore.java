/*
 * Keeps each protocol's text, version and acceptance in a private SharedPreferences file. Every
 * value is stored under "slot.field", for example "privacy.version". The public getters and savers
 * only pick the slot and pass it to the private helpers. The text getters also fill "{name}"
 * placeholders through LocalizedText.
 */
package valneRen.game;

import android.content.Context;
import android.content.SharedPreferences;

import valneRen.data.LocalizedText;

/**
 * The protocols (user, privacy, account deletion) kept on the device: each one's text, its version
 * and whether the player accepted it. A protocol never stored has an empty text and version 0.
 */
public class ProtocolStore {
    /**
     * Name of the preferences file shared by all three slots.
     */
    private static final String STORE = "protocols";
    private static final String USER = "user";
    private static final String PRIVACY = "privacy";
    private static final String DELETE = "delete";

    public static int getUserProtocolVersion() {
        return version(USER);
    }

    public static int getPrivacyProtocolVersion() {
        return version(PRIVACY);
    }

    public static int getDeleteProtocolVersion() {
        return version(DELETE);
    }

    public static boolean isUserProtocolAccepted() {
        return accepted(USER);
    }

    public static boolean isPrivacyProtocolAccepted() {
        return accepted(PRIVACY);
    }

    public static boolean isDeleteProtocolAccepted() {
        return accepted(DELETE);
    }

    public static String getUserProtocolContent() {
        return content(USER);
    }

    public static String getPrivacyProtocolContent() {
        return content(PRIVACY);
    }

    public static String getDeleteProtocolContent() {
        return content(DELETE);
    }

    /** The stored text with each "{name}" replaced by its value (pairs holds {name, value}). */
    public static String getUserProtocolText(String[][] pairs) {
        return text(USER, pairs);
    }

    public static String getPrivacyProtocolText(String[][] pairs) {
        return text(PRIVACY, pairs);
    }

    public static String getDeleteProtocolText(String[][] pairs) {
        return text(DELETE, pairs);
    }

    public static void saveUserProtocol(String content, int version, boolean accepted) {
        save(USER, content, version, accepted);
    }

    public static void savePrivacyProtocol(String content, int version, boolean accepted) {
        save(PRIVACY, content, version, accepted);
    }

    public static void saveDeleteProtocol(String content, int version, boolean accepted) {
        save(DELETE, content, version, accepted);
    }

    private static SharedPreferences prefs() {
        // The preferences are looked up on every call through MainMIDlet.instance, which must
        // already be set.
        return main.MainMIDlet.instance.getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    private static int version(String slot) {
        // 0 and false below are the defaults for a slot never saved.
        return prefs().getInt(slot + ".version", 0);
    }

    private static boolean accepted(String slot) {
        return prefs().getBoolean(slot + ".accepted", false);
    }

    private static String content(String slot) {
        return prefs().getString(slot + ".content", "");
    }

    private static String text(String slot, String[][] pairs) {
        String content = content(slot);
        // An empty text is returned as it is, without calling LocalizedText.
        return content.length() == 0 ? content : LocalizedText.get(0, content, pairs);
    }

    /**
     * Writes all three keys in one edit, so they change together. A null content is stored as "".
     * commit writes synchronously, and its success flag is not checked.
     */
    private static void save(String slot, String content, int version, boolean accepted) {
        prefs().edit()
                .putString(slot + ".content", content == null ? "" : content)
                .putInt(slot + ".version", version)
                .putBoolean(slot + ".accepted", accepted)
                .commit();
    }
}
