/*
 * Runs on the main looper to show a floating app prompt built from an AppAdInfo and to hide it
 * after the reply's show time. While the prompt is up it keeps GameRoleReporter.taskRunning set,
 * which stops reportTaskLevel from requesting another prompt.
 */
package com.weltatra.android.sdk;

import android.app.Activity;
import android.os.CountDownTimer;

import com.weltatra.android.sdk.model.AppAdInfo;
import com.weltatra.android.sdk.util.suspen.Suspen;

public class UpdatePromptTask implements Runnable {
    public final AppAdInfo adInfo;
    public final RoleResultCallback roleResultCallback;

    public UpdatePromptTask(RoleResultCallback roleResultCallback, AppAdInfo adInfo) {
        this.roleResultCallback = roleResultCallback;
        this.adInfo = adInfo;
    }

    @Override
    public void run() {
        // The prompt is attached to WeltatraGame's stored context, which must be an Activity for
        // this cast to succeed; the callback's context is not used here.
        final Suspen suspen = Suspen
                .create((Activity) WeltatraGame.getInstance().getContext())
                .setApkPackName(adInfo.getApkPackName())
                .setIcon(adInfo.getIcon())
                .setAppName(adInfo.getAppName())
                .setUrl(adInfo.getDownloadUrl())
                .setTitle("" + adInfo.getAppName() + "")
                .setContent(adInfo.getTitle())
                .setPositiveButton("", new UpdatePromptCallback(this))
                .show();
        // showTime is parsed as the total duration in milliseconds, so "5000" keeps the prompt up
        // for five seconds. The one-second ticks do nothing, and text that is not a decimal
        // integer makes parseInt throw before the flag is set.
        CountDownTimer hideTimer = new CountDownTimer(Integer.parseInt(adInfo.getShowTime()), 1000) {
            public void onTick(long l) {
            }

            public void onFinish() {
                GameRoleReporter.taskRunning = false;
                suspen.hide();
            }
        };
        GameRoleReporter.taskRunning = true;
        suspen.show();
        hideTimer.start();
    }
}
