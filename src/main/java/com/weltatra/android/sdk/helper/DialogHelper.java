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

    public static DialogHelper getInstance() {
        if (instance == null) {
            instance = new DialogHelper();
        }

        return instance;
    }

    /** 显示登录对话框 */
    public void showLoginDialog(final Context context, String showMsg) {
        if (!ClickGuard.getInstance().tryClick(LoginDialog.class.getName())) {
            return;
        }

        // 需要登录
        EquipmentReporter.getInstance().reportEquipment(StatEvent.OPEN_LOGIN);
        UserSession.getInstance().reportBuryingPoint(context, LoginStage.OPEN_LOGIN);
        LoginDialog dialog = new LoginDialog(context,
                ActivityHelper.getStyleResId("dialog_act"), showMsg);
        dialog.show();
    }

    public void showStyledDialog(final Context context, final int type, int otherType, String messageBody) {
        if (!ClickGuard.getInstance().tryClick(BindPhoneDialog.class.getName())) {
            return;
        }
        BindPhoneDialog dialog = new BindPhoneDialog(context,
                ActivityHelper.getStyleResId("dialog_act"), type, otherType, messageBody);
        dialog.show();
    }

    public void showFormDialog(final Context context, String type, final String bodyText,
                               String confirmText, final String dismissText, String dialogTitle) {
        if (!ClickGuard.getInstance().tryClick(WebViewDialog.class.getName())) {
            return;
        }
        WebViewDialog dialog = new WebViewDialog(context,
                ActivityHelper.getStyleResId("dialog_act"), type, bodyText,
                confirmText, dismissText, dialogTitle);

        dialog.show();
    }

    public void showConfirmDialog(Context context, String messageBody,String confirmText) {
        if (!ClickGuard.getInstance().canClick(ChangePasswordDialog.class.getName())) {
            return;
        }
        ChangePasswordDialog dialog = new ChangePasswordDialog(context,
                ActivityHelper.getStyleResId("dialog_act"),messageBody, confirmText);
        dialog.show();

    }

    public void showPromptDialog(Context context, String messageBody, String confirmText) {
        if (!ClickGuard.getInstance().canClick(RebindPhoneDialog.class.getName())) {
            return;
        }
        RebindPhoneDialog dialog = new RebindPhoneDialog(context,
                ActivityHelper.getStyleResId("dialog_act"), messageBody, confirmText);
        dialog.show();
    }
    public void showTipDialog(Context context, String messageBody, String confirmText,String dismissText) {
        if (!ClickGuard.getInstance().canClick(ResetPasswordDialog.class.getName())) {
            return;
        }
        ResetPasswordDialog dialog = new ResetPasswordDialog(context,
                ActivityHelper.getStyleResId("dialog_act"), messageBody, confirmText,dismissText);
        dialog.show();
    }
    //忘记密码的dialog
    public void showAlertDialog(Context context, String bodyText, String confirmText) {
        if (!ClickGuard.getInstance().tryClick(ForgetPasswordDialog.class.getName())) {
            return;
        }
        ForgetPasswordDialog dialog = new ForgetPasswordDialog(context,
                ActivityHelper.getStyleResId("dialog_act"),bodyText, confirmText);
        dialog.show();

    }

    public void showInputDialog(Context context, String messageBody, String confirmText,String dismissText, BaseDialog.ButtonCallback callback) {
        if (!ClickGuard.getInstance().tryClick(MessageDialog.class.getName())) {
            return;
        }
        MessageDialog dialog = new MessageDialog(context);
        dialog.showMessage(messageBody,confirmText,dismissText,callback);
    }

    public void showFromMessage(Message msg) {
        if (!ClickGuard.getInstance().tryClick(NoticeDialog.class.getName())) { return; }
        Context context = (Context) msg.obj;
        NoticeDialog dialog = new NoticeDialog(context);
        dialog.show();
    }
}
