/*
 * Holds three fixed addresses, primaryUrl, secondaryUrl and tertiaryUrl. The static block sets
 * each one once to the same default portal address, and none can change afterwards.
 */
package com.weltatra.android.sdk.config;

public final class Urls {

    public static final String tertiaryUrl;
    public static final String primaryUrl;
    public static final String secondaryUrl;

    static {
        String defaultUrl = "https://portal.example";

        defaultUrl.concat("");
        "https://update.example".concat("/version.php");
        "https://update.example".concat("/notice.php");
        primaryUrl = defaultUrl.concat("");
        secondaryUrl = defaultUrl.concat("");
        tertiaryUrl = defaultUrl.concat("");
        defaultUrl.concat("");
        defaultUrl.concat("");
        defaultUrl.concat("");
    }

}
