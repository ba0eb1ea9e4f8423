/*
 * Reacts only to the "next time" button of the identity form opened by AuthIdCardClickListener,
 * which lets the player skip verification for now.
 */
package com.weltatra.android.sdk;

import android.text.TextUtils;
import android.view.View;

import com.weltatra.android.sdk.dialog.IdVerifyDialog;
import com.weltatra.android.sdk.util.ActivityHelper;

public class NextTimeClickListener implements IdVerifyDialog.OnConfirmListener {
    public final AuthIdCardClickListener owner;
    public NextTimeClickListener(AuthIdCardClickListener owner) {
        this.owner = owner;
    }
    @Override
    public void onClick(View v) {
        if (ActivityHelper.getIdResId("niuviewid_btn_verify_id_nexttime") == v.getId()) {
            // Skipping still reports success on the owner's action when one was given. It then
            // starts the real-name timer and the menu before the form is closed.
            if (!TextUtils.isEmpty(owner.action)) {
                ActivityHelper.sendBroadcast(owner.action, 35, 17, owner.game.appContext);
            }
            owner.game.startCheckTime();
            WeltatraGameNavigator.startMenu(owner.game.appContext);
            owner.game.nextTimeVerifyDialog.dismiss();
        }
    }
}
