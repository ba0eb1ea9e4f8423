/*
 * Handles the two buttons of the optional real-name prompt that authIdCard shows for auth type
 * "1". It keeps the game instance and the login action so that follow-up dialogs report to the
 * same receiver.
 */
package com.weltatra.android.sdk;

import android.text.TextUtils;
import android.view.View;

import com.weltatra.android.sdk.helper.ConfirmDialog;
import com.weltatra.android.sdk.dialog.IdVerifyDialog;
import com.weltatra.android.sdk.util.ActivityHelper;

public class AuthIdCardClickListener implements ConfirmDialog.OnConfirmListener {
    public final WeltatraGame game;
    public final String action;

    public AuthIdCardClickListener(WeltatraGame game, String action) {
        this.game = game;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The cancel button swaps the prompt for the identity form. That form is built once and
        // then reused, so its listeners keep the action of the first listener that built it.
        if (ActivityHelper.getIdResId("niuviewid_dialog_btn_cannel") == id) {
            if (game.nextTimeVerifyDialog == null) {
                game.nextTimeVerifyDialog = new IdVerifyDialog(game.appContext, false, new NextTimeClickListener(this), new VerifyResultListener(this));
            }
            game.nextTimeVerifyDialog.show();
            game.verifyDialog.dismiss();
        }

        if (ActivityHelper.getIdResId("niuviewid_dialog_btn_sure") == id) {
            if (!TextUtils.isEmpty(action)) {
                ActivityHelper.sendBroadcast(action, 35, 17, game.appContext);
            }
            WeltatraGameNavigator.startMenu(game.appContext);
            game.startCheckTime();
            game.verifyDialog.dismiss();
        }
    }
}
