/*
 * Stand-in for the ByteDance AppLog SDK's com.bytedance.applog.AppLog (not that SDK; no registry serves it).
 * It logs what it is told and sends nothing.
 */
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public final class AppLog {

    private static final String TAG = "AppLog(stand-in)";

    private AppLog() {
    }

    /**
     * Ignores its flag in this stub; AppLog uses it to switch its own logging.
     */
    public static void setEnableLog(boolean enable) {
    }

    public static void init(Context context, InitConfig initConfig) {
        Log.d(TAG, "init appId=" + initConfig.appId + " channel=" + initConfig.channel);
    }

    public static void onEventV3(String event, JSONObject params) {
        Log.d(TAG, "event " + event + " " + params);
    }

    public static void setUserUniqueID(String id) {
        Log.d(TAG, "userUniqueID=" + id);
    }
}
