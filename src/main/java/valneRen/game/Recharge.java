package valneRen.game;

import valneRen.AppConfig;

/** The charge server and the order being charged. */
public class Recharge {
    /** The charge server: the HTTP side of the settings, without its closing slash. */
    public static String rubyUrl = AppConfig.baseUrl.endsWith("/")
            ? AppConfig.baseUrl.substring(0, AppConfig.baseUrl.length() - 1) : AppConfig.baseUrl;
}
