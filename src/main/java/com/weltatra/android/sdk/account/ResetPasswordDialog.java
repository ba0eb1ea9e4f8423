/*
 * Drives a dialog in which the user sets or resets a password for a fixed phone number, using an
 * SMS verification code. onCreate calls onLayoutReady, which binds the views and click listeners.
 * The send button calls sendVerifyCode, and the submit button calls onSubmitClicked, which
 * validates the input and then calls submitPasswordReset. Both network requests report back
 * through the shared handler with message codes 125 and 106, so the view updates happen in its
 * callback. The ResendCountdownTimer locks the send button during the wait and is cancelled on
 * failure and on dismiss.
 */
package com.weltatra.android.sdk.account;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.config.ApiUrls;
import com.weltatra.android.sdk.helper.CommonUtils;
import com.weltatra.android.sdk.helper.ApiParams;
import com.weltatra.android.sdk.helper.HttpUploader;
import com.weltatra.android.sdk.helper.MessageUtil;
import com.weltatra.android.sdk.helper.StringCodec;
import com.weltatra.android.sdk.dialog.BaseDialog;
import com.weltatra.android.sdk.model.BaseResponse;
import com.weltatra.android.sdk.model.UserInfo;
import com.weltatra.android.sdk.http.BaseRequest;
import com.weltatra.android.sdk.http.DialogHandler;
import com.weltatra.android.sdk.http.PostRequest;
import com.weltatra.android.sdk.util.ActivityHelper;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ResetPasswordDialog extends BaseDialog implements View.OnClickListener {
    public EditText confirmPasswordView;
    public EditText newPasswordView;
    public Button sendCodeButton;
    public EditText smsCodeView;
    public Button submitButton;
    public String title = "";

    /**
     * Stays null until the send button is first tapped, so every use checks for null before
     * cancelling it.
     */
    public ResendCountdownTimer countdownTimer;

    public String phone;
    public TextView hintView;
    // 106: result of the password reset request, 125: result of the verification code request
    public DialogHandler handler = new DialogHandler(getContext(), new DialogHandler.MessageCallback() {
        @Override
        public void onMessage(Message msg) {
            if (106 == msg.what) {
                BaseResponse resp = new BaseResponse((JSONObject) msg.obj);
                if (resp.getResult() == 1) {
                    // The toast is chosen by comparing the stored title with the localized
                    // set-password and reset-password titles. If the title matches neither, the
                    // dialog still closes but shows no toast.
                    if (getTitle().equals(ActivityHelper.getString(ActivityHelper.getStringResId("niustring_title_set_password")))) {
                        ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_hint_please_login_aftersetpassword"), new Object[0]);
                    } else if (getTitle().equals(ActivityHelper.getString(ActivityHelper.getStringResId("niustring_title_reset_password")))) {
                        ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_hint_please_login_afterresetpassword"), new Object[0]);
                    }
                    ResetPasswordDialog.this.dismiss();
                } else {
                    getHintView().setText(resp.getDesc());
                }
            }
            if (125 == msg.what) {
                BaseResponse resp = new UserInfo((JSONObject) msg.obj);
                // A failed code request stops the countdown and then calls onFinish by hand.
                // CountDownTimer.cancel does not invoke onFinish, so without this the button would
                // stay disabled until the full period elapsed.
                if (!resp.isSuccess() && countdownTimer != null) {
                    countdownTimer.cancel();
                    countdownTimer.onFinish();
                }
                getHintView().setText(resp.getDesc());
            }

        }
    });

    public ResetPasswordDialog(@NonNull Context context, int themeResId, String title, String phone, String flag) {
        super(context, themeResId);
        this.title = title;
        this.phone = phone;
        this.dialogFlag = flag;
    }

    /**
     * Sends the reset request for the given mobile number. Message 102 is sent before the request
     * and 103 on both outcomes; on success the JSON result is also forwarded as message 106.
     */
    public final void submitPasswordReset(String mobile, String passwordRaw, String verifycode) {
        MessageUtil.sendMessage(this.handler, 102);
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("v", "3"));
        params.add(new BasicNameValuePair("mobile", StringCodec.encryptWithDeviceKey(mobile)));
        // The password is hashed to MD5 hex before encryption, so the raw password never enters
        // the parameter list.
        params.add(new BasicNameValuePair("password", StringCodec.encryptWithDeviceKey(StringCodec.md5Hex(passwordRaw))));
        params.add(new BasicNameValuePair("verifycode", StringCodec.encryptWithDeviceKey(verifycode)));

        new PostRequest(ApiUrls.getInstance().getForgotPwdUrl(),
                params, ApiParams.buildSignedInfoQuery(), new BaseRequest.Listener() {
            @Override
            public void onFailure() {
                MessageUtil.sendMessage(handler, 103);
            }

            @Override
            public void onSuccess(JSONObject result) {
                MessageUtil.sendMessage(handler, 103);
                Message message = handler.obtainMessage();
                message.what = 106;
                message.obj = result;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Used when the close view is tapped while a user is logged in.
     */
    private void proceedIfLoggedIn() {
        sendDismissBroadcast();
    }

    /**
     * Requests an SMS code for the phone stored at construction, not for anything typed into the
     * dialog. An empty phone returns with no hint. An invalid format or a missing network only
     * sets a hint and sends nothing.
     */
    public final void sendVerifyCode(final String doneEvent) {
        if (phone.equals("")) {
            return;
        }
        if (CommonUtils.isPhoneNumber(phone)) {
            if (HttpUploader.isNetworkAvailable(getContext())) {
                // The send button passes the literal "1", which starts a 120000 ms countdown
                // ticking every 1000 ms before the request goes out, so the button is already
                // locked while the request is pending.
                if (doneEvent == "1") {
                    countdownTimer = new ResendCountdownTimer(120000L, 1000L);
                    countdownTimer.start();
                }
                ArrayList<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("mobile", StringCodec.encryptWithDeviceKey(phone)));
                new PostRequest(ApiUrls.getInstance().getPhoneCodeUrl(),
                        params, ApiParams.buildSignedInfoQuery(), new BaseRequest.Listener() {
                    @Override
                    public void onFailure() {
                        // 请求失败：停止倒计时，恢复按钮并提示
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (countdownTimer != null) {
                                    countdownTimer.cancel();
                                    countdownTimer.onFinish();
                                }
                                getHintView().setText(ActivityHelper.getStringResId("niustring_hint_http_request_fail"));
                            }
                        });
                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        Message msg = handler.obtainMessage();
                        msg.what = 125;
                        msg.obj = result;
                        // Success results go through message 125, where a result that is not
                        // successful also stops and resets the timer.
                        msg.setData(new Bundle());
                        handler.sendMessage(msg);
                    }
                });
            } else {
                getHintView().setText(ActivityHelper.getStringResId("niustring_hint_has_not_network"));
            }
        } else {
            getHintView().setText(ActivityHelper.getStringResId("niustring_hint_phone_num_format"));
        }
    }

    @Override
    public String getLayoutName() {
        return "niulayout_act_reset_password";
    }

    @Override
    public int computeLeftAction() {
        return 12;
    }

    @Override
    public void onLayoutReady() {
        super.onLayoutReady();
        // The title and masked phone are joined by a colon; for example, the title "Reset" yields
        // "Reset:" followed by the masked number.
        setTitleText(this.title + ":" + ActivityHelper.maskPhone(this.phone));
        this.newPasswordView = findTypedView(EditText.class, ActivityHelper.getIdResId("niuviewid_mNewPasswordView_act_reset_password"));
        this.confirmPasswordView = findTypedView(EditText.class, ActivityHelper.getIdResId("niuviewid_mNewPasswordView_act_sure_reset_password"));
        this.smsCodeView = findTypedView(EditText.class, ActivityHelper.getIdResId("niuviewid_mMessageView_act_retrieve_textmessage"));
        this.sendCodeButton = findTypedView(Button.class, ActivityHelper.getIdResId("niuviewid_mMessageBtn_act_retrieve_textmessage"));
        this.submitButton = findTypedView(Button.class, ActivityHelper.getIdResId("niuviewid_mSubmitView_act_reset_password"));
        this.hintView = findTypedView(TextView.class, ActivityHelper.getIdResId("niuviewid_textview_retrivepassword_phone"));
        this.submitButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSubmitClicked();
            }
        });
        this.sendCodeButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendVerifyCode("1");
            }
        });
        // Tapping this view marks the dialog as dismissed. It then sends the dismiss broadcast
        // when a user is logged in, or runs the left action otherwise.
        findViewById(ActivityHelper.getIdResId("niuviewid_view_null")).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResetPasswordDialog.this.dismissed = true;
                if (WeltatraGame.getInstance().isLogined()) {
                    proceedIfLoggedIn();
                } else {
                    performLeftAction();
                }
            }
        });
    }

    /**
     * Checks the three fields in order and stops at the first failure, showing a hint. Only when
     * every check passes does it call submitPasswordReset with the stored phone rather than any
     * typed number.
     */
    public void onSubmitClicked() {
        String newPassword = this.newPasswordView.getText().toString().trim();
        String confirmPassword = this.confirmPasswordView.getText().toString().trim();
        String smsCode = this.smsCodeView.getText().toString().trim();
        // If any field is empty after trimming, the method returns without a hint, so blank input
        // gets no feedback.
        if ((newPassword.equals("")) || (confirmPassword.equals("")) || (smsCode.equals(""))) {
            return;
        }
        // Length is checked after trimming and must be 6 to 12 characters inclusive; "abc12" (5
        // characters) and any 13-character password are both rejected.
        if ((newPassword.length() < 6) || (newPassword.length() > 12)) {
            this.hintView.setText(ActivityHelper.getStringResId("niustring_hint_password_length"));
            return;
        }
        if (CommonUtils.containsChinese(newPassword)) {
            this.hintView.setText(ActivityHelper.getStringResId("niustring_hint_password_unchinese"));
            return;
        }
        if (!newPassword.equals(confirmPassword)) {
            this.hintView.setText(ActivityHelper.getStringResId("niustring_hint_password_new_no_equals_affirm"));
            return;
        }
        submitPasswordReset(phone, newPassword, smsCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onLayoutReady is the only place the view fields are assigned, so handler callbacks and
        // click paths that touch hintView or the buttons depend on onCreate having run first.
        onLayoutReady();
    }

    @Override
    public void dismiss() {
        // Cancelling here keeps pending ticks from updating the send button after the dialog has
        // closed.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        super.dismiss();
    }

    /**
     * An inner class, so it can reach the dialog's send button through getSendCodeButton.
     */
    public class ResendCountdownTimer extends CountDownTimer {
        public ResendCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            getSendCodeButton().setBackgroundDrawable(ActivityHelper.getDrawableByName("niudraw_red_btn_force_bg"));
            getSendCodeButton().setClickable(true);
            getSendCodeButton().setText(ActivityHelper.getString(ActivityHelper.getStringResId("niustring_btn_send_message_verify")));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows the whole seconds remaining by integer division; for example, 119600 ms gives
            // 119. The button is disabled again on every tick.
            getSendCodeButton().setText("重新发送" + millisUntilFinished / 1000L + "秒");
            getSendCodeButton().setBackgroundDrawable(ActivityHelper.getDrawableByName("niudraw_conner_btn_get_verify_again_bg"));
            getSendCodeButton().setClickable(false);
        }
    }

    private String getTitle() {
        return this.title;
    }

    @Override
    public int computeRightAction() {
        return 22;
    }

    private TextView getHintView() {
        return this.hintView;
    }

    private Button getSendCodeButton() {
        return this.sendCodeButton;
    }
}
