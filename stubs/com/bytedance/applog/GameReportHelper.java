/*
 * Stand-in for the ByteDance AppLog SDK's com.bytedance.applog.GameReportHelper (not that SDK; no registry serves
 * it). It logs the game events it is told and sends nothing.
 */
package com.bytedance.applog;

import android.util.Log;

public final class GameReportHelper {

    private static final String TAG = "GameReportHelper(stand-in)";

    private GameReportHelper() {
    }

    public static void onEventRegister(String method, boolean isSuccess) {
        Log.d(TAG, "register method=" + method + " success=" + isSuccess);
    }

    public static void onEventPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                       String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        Log.d(TAG, "purchase type=" + contentType + " name=" + contentName + " id=" + contentId + " num=" + contentNumber
                + " channel=" + paymentChannel + " currency=" + currency + " success=" + isSuccess + " amount=" + currencyAmount);
    }
}
