package valneRen.data;

/**
 * Data of the signed-in user's account.
 */
public class DataUtil {
    private static String account = "";
    private static String phone = "";
    private static boolean realNameVerified;

    public static void setAccount(String value) {
        account = value;
    }

    public static String getAccount() {
        return account;
    }

    /** The bound phone number, "" when none is bound. */
    public static String getPhone() {
        return phone;
    }

    public static boolean isRealNameVerified() {
        return realNameVerified;
    }
}
