/*
 * Declares three mode byte constants and two config key strings. Every load, save, reset, set and
 * clear method has an empty body and changes no state.
 */
package scriptAPI.extAPI;

public class ConfigHolder {
    private static byte MODE_ONE = 1;
    private static byte MODE_TWO = 2;
    private static byte MODE_ZERO = 0;
    static String configKeyA;
    static String configKeyB;

    public static void loadConfig() {}

    public static void resetConfig() {}

    public static void saveConfig() {}

    public static void setConfigPair(String valueA, String valueB) {}

    public static void clearConfig() {}
}
