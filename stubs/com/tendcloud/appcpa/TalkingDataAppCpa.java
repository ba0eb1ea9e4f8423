/*
 * Stand-in for the TalkingData ad-tracking SDK's com.tendcloud.appcpa.TalkingDataAppCpa (not that SDK; no registry
 * serves it). It logs what it is told and sends nothing.
 */
package com.tendcloud.appcpa;

import android.content.Context;
import android.util.Log;

public final class TalkingDataAppCpa {

    private static final String TAG = "TalkingDataAppCpa(stand-in)";

    private TalkingDataAppCpa() {
    }

    public static void init(Context context, String tdAppId, String tdChannelId) {
        Log.d(TAG, "init appId=" + tdAppId + " channel=" + tdChannelId);
    }

    public static void onLogin(String account) {
        Log.d(TAG, "login " + account);
    }

    public static void onPay(String account, String orderId, int amount, String currencyType, String payType) {
        Log.d(TAG, "pay account=" + account + " order=" + orderId + " amount=" + amount + " currency=" + currencyType
                + " payType=" + payType);
    }
}
