/*
 * Opens the SDK's account and message dialogs. Each show method first asks ClickGuard about the
 * dialog's class name and silently does nothing when the guard refuses. Otherwise it builds the
 * dialog with the "dialog_act" style, passes the caller's arguments through unchanged, and shows
 * it. Callers reach these methods through the shared instance.
 */
package com.weltatra.android.sdk.helper;

import android.content.Context;
import android.os.Message;

import com.weltatra.android.sdk.account.BindPhoneDialog;
import com.weltatra.android.sdk.account.ChangePasswordDialog;
import com.weltatra.android.sdk.account.ForgetPasswordDialog;
import com.weltatra.android.sdk.account.LoginDialog;
import com.weltatra.android.sdk.account.RebindPhoneDialog;
import com.weltatra.android.sdk.account.ResetPasswordDialog;
import com.weltatra.android.sdk.account.WebViewDialog;
import com.weltatra.android.sdk.config.LoginStage;
import com.weltatra.android.sdk.config.StatEvent;
import com.weltatra.android.sdk.event.EquipmentReporter;
import com.weltatra.android.sdk.dialog.BaseDialog;
import com.weltatra.android.sdk.dialog.ClickGuard;
import com.weltatra.android.sdk.dialog.MessageDialog;
import com.weltatra.android.sdk.dialog.NoticeDialog;
import com.weltatra.android.sdk.model.UserSession;
import com.weltatra.android.sdk.util.ActivityHelper;

/**
 * Dialog帮助类
 */
public class DialogHelper {
    public static DialogHelper instance;

    /**
     * The instance is created on the first call and reused after that; it is kept in the public
     * static field.
     */
    public static DialogHelper getInstance() {
        if (instance == null) {
            instance = new DialogHelper();
        }

        return instance;
    }

    /** 显示登录对话框 */
    public void showLoginDialog(final Context context, String showMsg) {
        // The guard key is the dialog's class name, so repeated requests for the same dialog type
        // are checked together.
        if (!ClickGuard.getInstance().tryClick(LoginDialog.class.getName())) {
            return;
        }

        // 需要登录
        EquipmentReporter.getInstance().reportEquipment(StatEvent.OPEN_LOGIN);
        // Both open-login events are reported only after the guard passes and before the dialog is
        // built.
        UserSession.getInstance().reportBuryingPoint(context, LoginStage.OPEN_LOGIN);
        LoginDialog dialog = new LoginDialog(context,
                ActivityHelper.getStyleResId("dialog_act"), showMsg);
        dialog.show();
    }

    public void showBindPhoneDialog(final Context context, final int dialogType, int fromLogin, String flag) {
        if (!ClickGuard.getInstance().tryClick(BindPhoneDialog.class.getName())) {
            return;
        }
        BindPhoneDialog dialog = new BindPhoneDialog(context,
                ActivityHelper.getStyleResId("dialog_act"), dialogType, fromLogin, flag);
        dialog.show();
    }

    public void showWebViewDialog(final Context context, String title, final String homeUrl,
                               String action, final String versionFlag, String titleResName) {
        if (!ClickGuard.getInstance().tryClick(WebViewDialog.class.getName())) {
            return;
        }
        WebViewDialog dialog = new WebViewDialog(context,
                ActivityHelper.getStyleResId("dialog_act"), title, homeUrl,
                action, versionFlag, titleResName);

        dialog.show();
    }

    public void showChangePasswordDialog(Context context, String type,String flag) {
        // This one and the rebind-phone and reset-password dialogs use canClick rather than
        // tryClick on the guard.
        if (!ClickGuard.getInstance().canClick(ChangePasswordDialog.class.getName())) {
            return;
        }
        ChangePasswordDialog dialog = new ChangePasswordDialog(context,
                ActivityHelper.getStyleResId("dialog_act"),type, flag);
        dialog.show();

    }

    public void showRebindPhoneDialog(Context context, String phone, String dialogJumpingFlag) {
        if (!ClickGuard.getInstance().canClick(RebindPhoneDialog.class.getName())) {
            return;
        }
        RebindPhoneDialog dialog = new RebindPhoneDialog(context,
                ActivityHelper.getStyleResId("dialog_act"), phone, dialogJumpingFlag);
        dialog.show();
    }
    public void showResetPasswordDialog(Context context, String title, String phone,String game) {
        if (!ClickGuard.getInstance().canClick(ResetPasswordDialog.class.getName())) {
            return;
        }
        ResetPasswordDialog dialog = new ResetPasswordDialog(context,
                ActivityHelper.getStyleResId("dialog_act"), title, phone,game);
        dialog.show();
    }
    //忘记密码的dialog
    public void showForgetPasswordDialog(Context context, String dialogJumpingFlag, String account) {
        if (!ClickGuard.getInstance().tryClick(ForgetPasswordDialog.class.getName())) {
            return;
        }
        ForgetPasswordDialog dialog = new ForgetPasswordDialog(context,
                ActivityHelper.getStyleResId("dialog_act"),dialogJumpingFlag, account);
        dialog.show();

    }

    public void showMessageDialog(Context context, String title, String content,String buttonText, BaseDialog.ButtonCallback callback) {
        if (!ClickGuard.getInstance().tryClick(MessageDialog.class.getName())) {
            return;
        }
        MessageDialog dialog = new MessageDialog(context);
        // MessageDialog is displayed through showMessage, which takes the texts and the button
        // callback, instead of a separate show().
        dialog.showMessage(title,content,buttonText,callback);
    }

    public void showNoticeDialog(Message msg) {
        if (!ClickGuard.getInstance().tryClick(NoticeDialog.class.getName())) { return; }
        // msg.obj must hold a Context; anything else makes this cast throw. The guard check runs
        // before the cast.
        Context context = (Context) msg.obj;
        NoticeDialog dialog = new NoticeDialog(context);
        dialog.show();
    }
}
