/*
 * Thin wrappers over android.util.Log at four levels. Each call reads UserSession.isShowLog()
 * again and drops the message when it is false, so turning the flag on or off takes effect on the
 * very next call.
 */
package com.weltatra.android.sdk.helper;

import android.util.Log;

import com.weltatra.android.sdk.model.UserSession;

/**
 * 日志帮助类
 */
public class Logger {
    /** Logger_LEVEL_I */
    public static void info(String tag, String message) {
        if (UserSession.getInstance().isShowLog()) {
            Log.i(tag, message);
        }
    }

    /** Logger_LEVEL_D */
    public static void debug(String tag, String message) {
        if (UserSession.getInstance().isShowLog()) {
            Log.d(tag, message);
        }
    }

    /** Logger_LEVEL_W */
    public static void warn(String tag, String message) {
        if (UserSession.getInstance().isShowLog()) {
            Log.w(tag, message);
        }
    }

    /** Logger_LEVEL_E */
    public static void error(String tag, String message) {
        if (UserSession.getInstance().isShowLog()) {
            Log.e(tag, message);
        }
    }
}
