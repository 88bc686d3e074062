/*
 * Keeps account facts in static fields. load fills the phone and real name from the login reply,
 * setAccount is called separately, and applyValue stores the gold total.
 */
package valneRen.data;

import scriptAPI.core.ScriptReader;

/**
 * Data of the signed-in user's account: the account name, the bound phone number and the verified
 * real name, as the login reply and the account pages' replies give them.
 */
public class DataUtil {
    /**
     * All start as "", so the getters return "" before any reply or setter.
     */
    private static String account = "";
    private static String phone = "";
    private static String realName = "";
    private static long gold;

    /** Takes the player's gold total a paid action's reply sends. */
    public static void applyValue(long value) {
        gold = value;
    }

    public static void setAccount(String value) {
        account = value;
    }

    public static String getAccount() {
        return account;
    }

    /** Reads the account part of the login reply: string phone, string verified real name. */
    public static void load(String key) {
        // Read in stream order, phone before real name, so this order must match the reply.
        phone = ScriptReader.readString(key);
        realName = ScriptReader.readString(key);
    }

    public static void setPhone(String value) {
        phone = value;
    }

    /** The bound phone number, "" when none is bound. */
    public static String getPhone() {
        return phone;
    }

    public static void setRealName(String value) {
        realName = value;
    }

    /** The verified real name, "" while the real name is not verified. */
    public static String getRealName() {
        return realName;
    }

    public static boolean isRealNameVerified() {
        // Verified exactly when a non-empty real name is stored.
        return realName.length() > 0;
    }
}
