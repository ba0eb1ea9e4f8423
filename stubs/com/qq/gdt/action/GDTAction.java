/*
 * Stand-in for the Tencent GDT user-action SDK's com.qq.gdt.action.GDTAction (not that SDK; no registry serves it).
 * It logs what it is told and sends nothing.
 */
package com.qq.gdt.action;

import android.app.Application;
import android.util.Log;

public final class GDTAction {

    private static final String TAG = "GDTAction(stand-in)";

    private GDTAction() {
    }

    public static void init(Application application, String actionSetId, String secretKey, String channelName) {
        Log.d(TAG, "init actionSetId=" + actionSetId + " channel=" + channelName);
    }

    public static void logAction(String action) {
        Log.d(TAG, "action " + action);
    }

    public static void setUserUniqueId(String id) {
        Log.d(TAG, "userUniqueId=" + id);
    }
}
