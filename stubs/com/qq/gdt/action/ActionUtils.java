/*
 * Stand-in for the Tencent GDT user-action SDK's com.qq.gdt.action.ActionUtils (not that SDK; no registry serves
 * it). It logs the actions it is told and sends nothing.
 */
package com.qq.gdt.action;

import android.util.Log;

public final class ActionUtils {

    private static final String TAG = "ActionUtils(stand-in)";

    private ActionUtils() {
    }

    public static void onCreateRole(String roleName) {
        Log.d(TAG, "createRole " + roleName);
    }

    public static void onUpdateLevel(int level) {
        Log.d(TAG, "updateLevel " + level);
    }

    public static void onRegister(String method, boolean isSuccess) {
        Log.d(TAG, "register method=" + method + " success=" + isSuccess);
    }

    public static void onLogin(String method, boolean isSuccess) {
        Log.d(TAG, "login method=" + method + " success=" + isSuccess);
    }

    public static void onPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                  String paymentChannel, String currency, int value, boolean isSuccess) {
        Log.d(TAG, "purchase type=" + contentType + " name=" + contentName + " id=" + contentId + " num=" + contentNumber
                + " channel=" + paymentChannel + " currency=" + currency + " value=" + value + " success=" + isSuccess);
    }
}
