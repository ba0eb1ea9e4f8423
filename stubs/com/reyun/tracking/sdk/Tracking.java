/*
 * Stand-in for the Reyun tracking SDK's com.reyun.tracking.sdk.Tracking (not that SDK; no registry serves it).
 * It logs what it is told and sends nothing.
 */
package com.reyun.tracking.sdk;

import android.app.Application;
import android.util.Log;

public final class Tracking {

    private static final String TAG = "Tracking(stand-in)";

    private Tracking() {
    }

    public static void initWithKeyAndChannelId(Application application, InitParameters initParameters) {
        Log.d(TAG, "init appKey=" + initParameters.appKey + " channel=" + initParameters.channelId);
    }

    public static void setRegisterWithAccountID(String accountId) {
        Log.d(TAG, "register " + accountId);
    }

    public static void setLoginSuccessBusiness(String accountId) {
        Log.d(TAG, "login " + accountId);
    }

    public static void setOrder(String transactionId, String currencyType, int currencyAmount) {
        Log.d(TAG, "order " + transactionId + " " + currencyType + " " + currencyAmount);
    }

    public static void setPayment(String transactionId, String paymentType, String currencyType, int currencyAmount) {
        Log.d(TAG, "payment " + transactionId + " " + paymentType + " " + currencyType + " " + currencyAmount);
    }

    public static void setEvent(String eventName) {
        Log.d(TAG, "event " + eventName);
    }

    public static void exitSdk() {
        Log.d(TAG, "exit");
    }
}
