/*
 * Thin wrappers over android.util.Log at debug, info, error and warn levels. Each call checks
 * NiuSuperRequest.getInstance().isLogEnabled() at that moment, so a change to logging takes effect
 * on the next call and nothing is printed while it is off.
 */
package weltatra.superniu.android.sdk.util;

import android.util.Log;

import weltatra.superniu.android.sdk.net.NiuSuperRequest;

public class Logger {
    public Logger() {
    }

    public static void logDebug(String tag, String message) {
        if (NiuSuperRequest.getInstance().isLogEnabled()) {
            Log.d(tag, message);
        }

    }

    public static void logInfo(String tag, String message) {
        if (NiuSuperRequest.getInstance().isLogEnabled()) {
            Log.i(tag, message);
        }

    }

    public static void logError(String tag, String message) {
        if (NiuSuperRequest.getInstance().isLogEnabled()) {
            Log.e(tag, message);
        }

    }

    public static void logWarn(String tag, String message) {
        if (NiuSuperRequest.getInstance().isLogEnabled()) {
            Log.w(tag, message);
        }

    }
}
