/*
 * Reads and writes string and int values in one private SharedPreferences file. The file is always
 * opened through the application context, so any context may be passed. Writes use apply, which
 * updates memory at once and persists in the background.
 */
package com.weltatra.android.sdk.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 悬浮窗及渠道等配置的本地存储
 */
public class FloatConfigStore {

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("weltatra_pfrfile_float_config", Context.MODE_PRIVATE);
    }

    public static void save(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static String get(Context context, String key) {
        // A missing key reads back as an empty string, so an absent value and an empty value look
        // the same.
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * Stored as an int; reading this key through getString would throw ClassCastException.
     */
    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }
}
