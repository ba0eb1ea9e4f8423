/*
 * Completes the login once identity verification succeeds in the dialog opened by
 * VerifyIdConfirmListener. It opens the menu, broadcasts success with the stored new-account flag,
 * starts the play-time check and closes both the verification and login dialogs. A failed
 * verification leaves everything open.
 */
package com.weltatra.android.sdk.account;

import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.WeltatraGameNavigator;
import com.weltatra.android.sdk.dialog.IdVerifyDialog;
import com.weltatra.android.sdk.util.ActivityHelper;

public class VerifyIdResultListener implements IdVerifyDialog.OnVerifyListener {
    public final VerifyIdConfirmListener confirmListener;

    public VerifyIdResultListener(VerifyIdConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onVerify(boolean success) {
        if (success) {
            WeltatraGameNavigator.startMenu(this.confirmListener.loginDialog.getContext());
            ActivityHelper.sendLoginSuccessBroadcast(this.confirmListener.newAccount, 17, this.confirmListener.loginDialog.getContext(), LoginDialog.getMenuFlag(this.confirmListener.loginDialog));
            WeltatraGame.getInstance().startCheckTime();
            LoginDialog.getVerifyDialog(this.confirmListener.loginDialog).dismiss();
            this.confirmListener.loginDialog.dismiss();
        }
    }
}
