/*
 * Shows a short toast that greets the user held by UserSession, and does nothing when there is no
 * current user.
 */
package com.weltatra.android.sdk.toast;

import android.content.Context;
import android.widget.Toast;

import com.weltatra.android.sdk.helper.CommonUtils;
import com.weltatra.android.sdk.model.UserInfo;
import com.weltatra.android.sdk.model.UserSession;
import com.weltatra.android.sdk.util.ActivityHelper;

/**
 * 登录后的“欢迎回来”提示
 */
public class WelcomeToast {
    public Context context;

    public WelcomeToast(Context context) {
        this.context = context;
    }

    public void show() {
        UserInfo user = UserSession.getInstance().getCurrentUser();
        if (user == null) {
            return;
        }
        // Falls back to the user code when isNotEmpty rejects the nickname.
        String name = CommonUtils.isNotEmpty(user.getNickName()) ? user.getNickName() : user.getUserCode();
        // Uses the application context, so the toast does not hold the Activity passed in.
        Toast.makeText(context.getApplicationContext(),
                ActivityHelper.getString(ActivityHelper.getStringResId("niustring_hint_welcome_back"), name),
                Toast.LENGTH_SHORT).show();
    }
}
