/*
 * Receives the identity form's result on behalf of an AuthIdCardClickListener; a failed result is
 * ignored here.
 */
package com.weltatra.android.sdk;

import android.text.TextUtils;

import com.weltatra.android.sdk.dialog.IdVerifyDialog;
import com.weltatra.android.sdk.util.ActivityHelper;

public class VerifyResultListener implements IdVerifyDialog.OnVerifyListener {
    public final AuthIdCardClickListener owner;

    public VerifyResultListener(AuthIdCardClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onVerify(boolean pass) {
        if (pass) {
            // On a pass, success is reported on the owner's action if it is non-empty. The menu is
            // restored and the real-name timer started before the form closes.
            if (!TextUtils.isEmpty(owner.action)) {
                ActivityHelper.sendBroadcast(owner.action, 35, 17, owner.game.appContext);
            }
            WeltatraGameNavigator.startMenu(owner.game.appContext);
            owner.game.startCheckTime();
            owner.game.nextTimeVerifyDialog.dismiss();
        }
    }
}
