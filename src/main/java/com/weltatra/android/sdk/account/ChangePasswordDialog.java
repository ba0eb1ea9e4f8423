/*
 * Shows a dialog for changing the login password. `onCreate` calls `onLayoutReady`, which creates
 * `handler`, finds the views and wires the submit, forgot-password and close actions. Submitting
 * validates the three fields locally, then posts the MD5-hashed, device-key-encrypted old and new
 * passwords. The reply comes back to `handler` as message 106; result 1 triggers the
 * logout-or-hint flow and dismisses the dialog, and anything else shows the server's description.
 */
package com.weltatra.android.sdk.account;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.WeltatraGameNavigator;
import com.weltatra.android.sdk.config.ApiUrls;
import com.weltatra.android.sdk.helper.ApiParams;
import com.weltatra.android.sdk.helper.CommonUtils;
import com.weltatra.android.sdk.helper.DialogHelper;
import com.weltatra.android.sdk.helper.MessageUtil;
import com.weltatra.android.sdk.helper.StringCodec;
import com.weltatra.android.sdk.dialog.BaseDialog;
import com.weltatra.android.sdk.http.BaseRequest;
import com.weltatra.android.sdk.http.DialogHandler;
import com.weltatra.android.sdk.http.PostRequest;
import com.weltatra.android.sdk.model.BaseResponse;
import com.weltatra.android.sdk.util.ActivityHelper;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class ChangePasswordDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Stays null until `onLayoutReady` runs, so `requestChangePassword` must not be called before
     * `onCreate`.
     */
    public DialogHandler handler = null;

    public EditText oldPasswordInput, newPasswordInput, confirmPasswordInput;

    public Button submitButton;

    public TextView errorText, forgetPwdText;

    /**
     * The `type` argument is not stored; only the flag is kept, and it is later passed to the
     * forgot-password dialog.
     */
    public ChangePasswordDialog(@NonNull Context context, int themeResId, String type, String flag) {
        super(context, themeResId);
        dialogFlag = flag;
    }

    @Override
    public String getLayoutName() {
        return "niulayout_act_change_password";
    }

    @Override
    public int computeLeftAction() {
        return 12;
    }

    @Override
    public int computeRightAction() {
        return 22;
    }

    @Override
    public void onLayoutReady() {
        super.onLayoutReady();

        handler = new DialogHandler(getContext(), new DialogHandler.MessageCallback() {

            @Override
            public void onMessage(Message msg) {

                if (106 == msg.what) {

                    BaseResponse response = new BaseResponse((JSONObject) msg.obj);

                    // Only result 1 counts as success; the logout action string is the package
                    // name followed by `_GAMESDK_ACTION_LOGOUT`.
                    if (response.getResult() == 1) {

                        String packageName = WeltatraGame.getPackageName();
                        String actionName = packageName.concat("_GAMESDK_ACTION_LOGOUT");
                        WeltatraGameNavigator.showLoginHintOrLogout(getContext(), actionName, WeltatraGame.getPackageName(),
                                ActivityHelper
                                        .getString(ActivityHelper
                                                .getStringResId("niustring_hint_password_change_success")));
                        dismiss();
                    } else {

                        errorText.setText(response.getDesc());
                    }
                }

            }

        });

        setTitleRes(ActivityHelper.getStringResId("niustring_text_change_login_password"));

        oldPasswordInput = findTypedView(EditText.class,
                ActivityHelper.getIdResId("niuviewid_mNewPasswordView_act_old_password"));
        newPasswordInput = findTypedView(EditText.class,
                ActivityHelper.getIdResId("niuviewid_mNewPasswordView_act_reset_password"));
        confirmPasswordInput = findTypedView(EditText.class,
                ActivityHelper.getIdResId("niuviewid_mNewPasswordView_act_sure_reset_password"));
        submitButton = findTypedView(Button.class,
                ActivityHelper.getIdResId("niuviewid_mSubmitView_act_reset_password"));
        errorText = findTypedView(TextView.class,
                ActivityHelper.getIdResId("niuviewid_textview_retrivepassword_phone"));
        forgetPwdText = findTypedView(TextView.class,
                ActivityHelper.getIdResId("niuviewid_textview_forget_pwd"));

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                submitChange();
            }
        });

        forgetPwdText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                openForgetPassword();
            }
        });

        // Sets the inherited `dismissed` flag before choosing an action. A logged-in user gets the
        // dismissal broadcast; otherwise the dialog falls back to its left action, which is 12
        // here.
        findViewById(ActivityHelper.getIdResId("niuviewid_view_null")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissed = true;

                if (WeltatraGame.getInstance().isLogined()) {

                    sendDismissBroadcast();
                } else {

                    performLeftAction();
                }

            }
        });
    }

    /**
     * 提交修改
     */
    public void submitChange() {

        String oldPassword = oldPasswordInput.getText().toString().trim();
        String newPassword = newPasswordInput.getText().toString().trim();
        String confirmPassword = confirmPasswordInput.getText().toString().trim();

        // Any empty field makes the method return silently, without any error text.
        if (oldPassword.equals("") || newPassword.equals("") || confirmPassword.equals("")) {

            return;
        } else {

            // The confirmation field has no length check of its own; it only has to equal the new
            // password. For example, old "abc12" (5 characters) is rejected here.
            if (oldPassword.length() < 6 || oldPassword.length() > 12 || newPassword.length() < 6
                    || newPassword.length() > 12) {

                errorText.setText(ActivityHelper.getStringResId("niustring_hint_password_length"));
            } else {

                if (CommonUtils.containsChinese(newPassword)) {

                    errorText.setText(ActivityHelper.getStringResId("niustring_hint_password_unchinese"));
                } else {

                    // The order matters: length, then Chinese characters, then new equal to old,
                    // then confirmation match; only the first failing check's hint is shown.
                    if (newPassword.equals(oldPassword)) {

                        errorText.setText(ActivityHelper.getStringResId("niustring_hint_password_new_no_equals_old"));
                    } else {

                        if (newPassword.equals(confirmPassword)) {

                            requestChangePassword(oldPassword, newPassword);
                            return;
                        }

                        errorText.setText(ActivityHelper.getStringResId("niustring_hint_password_new_no_equals_affirm"));
                    }
                }
            }
        }
    }

    /**
     * 发送修改请求
     */
    public final void requestChangePassword(String oldPWD, String newPWD) {

        // Message 102 is posted before the request and 103 when it completes either way; a failure
        // produces no 106, so the form simply stays as it was.
        MessageUtil.sendEmptyMessage(handler, 102);

        ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("oldpassword", StringCodec.encryptWithDeviceKey(StringCodec.md5Hex(oldPWD))));
        nvps.add(new BasicNameValuePair("newpassword", StringCodec.encryptWithDeviceKey(StringCodec.md5Hex(newPWD))));

        new PostRequest(ApiUrls.getInstance().getEditPwdUrl(), nvps,
                ApiParams.buildSignedInfoQuery(), new BaseRequest.Listener() {

            @Override
            public void onSuccess(JSONObject json) {
                MessageUtil.sendEmptyMessage(handler, 103);

                Message msg = handler.obtainMessage();
                msg.what = 106;
                msg.obj = json;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure() {
                MessageUtil.sendEmptyMessage(handler, 103);

            }

        });
    }

    /**
     * 查看忘记密码
     */
    public final void openForgetPassword() {
        // Passes the string "12" along with this dialog's flag when opening the forgot-password
        // dialog.
        DialogHelper.getInstance().showForgetPasswordDialog(getContext(), "12", dialogFlag);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and `handler` become ready only here, after `super.onCreate`.
        onLayoutReady();
    }

}
