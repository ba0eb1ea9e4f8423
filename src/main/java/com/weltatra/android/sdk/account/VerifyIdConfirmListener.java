/*
 * Handles the two buttons of the auth-type "1" prompt built by LoginDialog.showVerifyIdDialog.
 * Confirm completes the login without verification: it sends the success broadcast, starts the
 * play-time check, opens the menu and closes both dialogs. Cancel closes the prompt and stores a
 * new IdVerifyDialog on the login dialog, wired to VerifyIdTitleClickListener and
 * VerifyIdResultListener, which read this object's fields.
 */
package com.weltatra.android.sdk.account;

import android.view.View;

import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.WeltatraGameNavigator;
import com.weltatra.android.sdk.helper.ConfirmDialog;
import com.weltatra.android.sdk.dialog.IdVerifyDialog;
import com.weltatra.android.sdk.util.ActivityHelper;

public class VerifyIdConfirmListener implements ConfirmDialog.OnConfirmListener {
    public final LoginDialog loginDialog;
    /**
     * isNew value from switchAccount, forwarded to every success broadcast on this path.
     */
    public final boolean newAccount;

    public VerifyIdConfirmListener(LoginDialog loginDialog, boolean newAccount) {
        this.loginDialog = loginDialog;
        this.newAccount = newAccount;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (ActivityHelper.getIdResId("niuviewid_dialog_btn_sure") == id) {
            ActivityHelper.sendLoginSuccessBroadcast(newAccount, 17, loginDialog.getContext(), LoginDialog.getMenuFlag(this.loginDialog));
            WeltatraGame.getInstance().startCheckTime();
            WeltatraGameNavigator.startMenu(loginDialog.getContext());
            LoginDialog.getDialog(loginDialog).dismiss();
            loginDialog.dismiss();
        }
        if (ActivityHelper.getIdResId("niuviewid_dialog_btn_cannel") == id) {
            LoginDialog.getDialog(loginDialog).dismiss();
            LoginDialog.setVerifyDialog(this.loginDialog, new IdVerifyDialog(this.loginDialog.getContext(), false, new VerifyIdTitleClickListener(this), new VerifyIdResultListener(this)));
            LoginDialog.getVerifyDialog(loginDialog).show();
        }
    }
}
