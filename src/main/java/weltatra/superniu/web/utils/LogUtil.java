/*
 * A lazily created singleton that writes debug messages under the tag "NiuH5Game".
 */
package weltatra.superniu.web.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "NiuH5Game";
    private static LogUtil instance;

    private LogUtil() {
    }

    public static LogUtil getInstance() {
        if (instance == null)
            instance = new LogUtil();
        return instance;
    }

    public void log(String msg) {
        // String.valueOf turns a null message into the text "null".
        Log.d(TAG, String.valueOf(msg));
    }
}
