/*
 * Lets the player skip the optional verification of auth type "1". The title-bar back button or
 * the next-time button completes the login as if verification had passed, with the same broadcast,
 * time check, menu start and closing of both dialogs. Other view ids are ignored, and unlike the
 * auth-type "2" flow no second prompt or logout follows.
 */
package com.weltatra.android.sdk.account;

import android.view.View;

import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.WeltatraGameNavigator;
import com.weltatra.android.sdk.dialog.IdVerifyDialog;
import com.weltatra.android.sdk.util.ActivityHelper;

public class VerifyIdTitleClickListener implements IdVerifyDialog.OnConfirmListener {
    public final VerifyIdConfirmListener confirmListener;

    public VerifyIdTitleClickListener(VerifyIdConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onClick(View v) {
        if (ActivityHelper.getIdResId("niuviewid_mLeftView_view_titlebar") == v.getId() || ActivityHelper.getIdResId("niuviewid_btn_verify_id_nexttime") == v.getId()) {
            ActivityHelper.sendLoginSuccessBroadcast(this.confirmListener.newAccount, 17, this.confirmListener.loginDialog.getContext(), LoginDialog.getMenuFlag(this.confirmListener.loginDialog));
            WeltatraGame.getInstance().startCheckTime();
            WeltatraGameNavigator.startMenu(this.confirmListener.loginDialog.getContext());
            LoginDialog.getVerifyDialog(this.confirmListener.loginDialog).dismiss();
            this.confirmListener.loginDialog.dismiss();
        }
    }
}
