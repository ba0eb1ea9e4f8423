/*
 * Shows a grid menu whose buttons open the account screen, the feedback web page or, for guest
 * accounts, the bind-phone screen, plus a close button. onCreate inflates the layout and calls
 * initTitleBar, which binds the views and then caches the package name used by the account route.
 * onClick finishes the activity after any route that navigates away, while close and back both
 * call sendRightAction instead.
 */
package com.weltatra.android.sdk.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.WeltatraGameNavigator;
import com.weltatra.android.sdk.config.ApiUrls;
import com.weltatra.android.sdk.model.UserSession;
import com.weltatra.android.sdk.util.ActivityHelper;

public class WeltatraGameGridMenuActivity extends WeltatraGameBaseActivity {
    public Button updateAccountButton;
    public String packageName = "";

    /**
     * Unregistered and set back to null in onDestroy only when non-null, so destroy skips
     * unregistering when no receiver was set.
     */
    public BroadcastReceiver receiver = null;

    @Override
    public void initTitleBar() {
        bindViews();

        packageName = WeltatraGame.getPackageName();
    }

    /**
     * Passes the current screenOrientation and flag from the base activity on to the bind-phone
     * screen.
     */
    public final void openBindPhone() {
        Intent intent = new Intent(this, WeltatraGameBindSafePhoneActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("APPAAME_SCREEN_ORIENTATION", screenOrientation);
        bundle.putString("APPAAME_flag", flag);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public final void bindViews() {
        final ImageButton closeButton = (ImageButton) findViewById(ActivityHelper.getIdResId("niuviewid_mCloseView_view_menugrid"));

        updateAccountButton = (Button) findViewById(ActivityHelper.getIdResId("niuviewid_menu_btn_goto_update_account"));
        // The label comes from a string resource id looked up by name.
        updateAccountButton.setText(ActivityHelper.getStringResId("niustring_menugrid_ensure_update"));

        // Registers this activity as the click listener for the four menu buttons; onClick tells
        // them apart by comparing resource ids.
        setClickListeners(this
                , ActivityHelper.getIdResId("niuviewid_menu_btn_account")
                , ActivityHelper.getIdResId("niuviewid_menu_btn_kefu")
                , ActivityHelper.getIdResId("niuviewid_mCloseView_view_menugrid")
                , ActivityHelper.getIdResId("niuviewid_menu_btn_goto_update_account"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ActivityHelper.getLayoutResId("niulayout_view_menugrid"));

        initTitleBar();
    }

    @Override
    public void onBackPressed() {
        // Back behaves the same as the close button.
        sendRightAction();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        int viewId = view.getId();

        // Ids are looked up by name on every click. Branches that return skip the finish() at the
        // end, so only the account, feedback and guest upgrade routes close the menu.
        if (viewId == ActivityHelper.getIdResId("niuviewid_menu_btn_account")) {
            WeltatraGameNavigator.openMainMenu(this, flag, packageName);
        } else if (viewId == ActivityHelper.getIdResId("niuviewid_menu_btn_kefu")) {
            WeltatraGameNavigator.openSdkPage(this, "", ApiUrls.getInstance().getFeedbackUrl(), flag, "");
        } else if (viewId == ActivityHelper.getIdResId("niuviewid_mCloseView_view_menugrid")) {
            sendRightAction();
            return;
        } else if (viewId == ActivityHelper.getIdResId("niuviewid_menu_btn_goto_update_account")) {
            // Only guest accounts can be upgraded; a regular account gets a toast and the menu
            // stays open.
            boolean isGuestAccount = UserSession.getInstance().isGuestAccount();
            if (isGuestAccount) {
                openBindPhone();
            } else {
                ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_menu_showtoast_tip"));
                return;
            }
        } else {
            return;
        }

        finish();
    }

    @Override
    public void onDestroy() {
        if (null != receiver) {
            unregisterReceiver(receiver);
            receiver = null;
        }

        super.onDestroy();
    }
}
