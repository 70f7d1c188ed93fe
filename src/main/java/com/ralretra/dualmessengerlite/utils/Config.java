/*
 * Holds the app's ad and remote-config settings as public static fields with built-in defaults.
 * Only the config address is final; every other field can be reassigned at runtime.
 */
package com.ralretra.dualmessengerlite.utils;

public class Config {
    public static final String config = "https://config.example/ads.json";
    /**
     * Evaluates to false, because the string "1.1.5" does not contain "1.0.6".
     */
    public static Boolean version = "1.1.5".contains("1.0.6");
    public static Boolean rfs = false;
    public static Boolean applovin_show_banner = false;
    public static Boolean applovin_show_inter = false;
    public static Boolean admob_show_banner = true;
    public static Boolean admob_show_inter = true;
    public static int inter_start = 0;
    public static int inter_delay = 45;
    public static String admob_banner = "ca-app-pub-0000000000000000/0000000000";
    public static String admob_inter = "ca-app-pub-0000000000000000/0000000001";
}
