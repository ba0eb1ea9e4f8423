/*
 * Sets or resets the password for a phone number given in the intent, using an SMS verification
 * code. onCreate reads the title and mobile extras, then binds the views and click handlers.
 * Send-code asks for an SMS and starts a two-minute countdown that disables the button. Submit
 * checks the password fields and posts the reset. Both replies reach the shared handler as codes
 * 125 and 106 and are shown in the tip view. A successful reset shows a login hint chosen by
 * matching the title, then finishes.
 */
package com.weltatra.android.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.config.ApiUrls;
import com.weltatra.android.sdk.http.BaseRequest;
import com.weltatra.android.sdk.http.DialogHandler;
import com.weltatra.android.sdk.http.PostRequest;
import com.weltatra.android.sdk.helper.ApiParams;
import com.weltatra.android.sdk.helper.CommonUtils;
import com.weltatra.android.sdk.helper.HttpUploader;
import com.weltatra.android.sdk.helper.MessageUtil;
import com.weltatra.android.sdk.helper.StringCodec;
import com.weltatra.android.sdk.model.BaseResponse;
import com.weltatra.android.sdk.model.UserInfo;
import com.weltatra.android.sdk.util.ActivityHelper;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 修改密码， 找回密码
 */
public class WeltatraGameResetPasswordActivity extends WeltatraGameBaseActivity implements View.OnClickListener {
    public EditText newPasswordInput;// 新密码
    public EditText confirmPasswordInput;// 再次输入密码

    public EditText verifyCodeInput;// 验证码
    public Button sendCodeButton;//发验证码按钮
    /**
     * A new timer is made on each send with flag "1". Only the latest is kept, so onDestroy
     * cancels that one.
     */
    public CountDownVerifyTimer countDownTimer;

    public Button submitButton;

    public TextView tipView;// 描述信息
    /**
     * Comes only from the mobile extra. The user never edits it, and it is used both for the code
     * request and for the reset.
     */
    public String phone;
    /**
     * Besides the title bar, it picks the success hint. A title that matches neither the set nor
     * the reset string gives a success with no toast.
     */
    public String title = "";// 标题

    public DialogHandler handler = new DialogHandler(this, new DialogHandler.MessageCallback() {


        @Override
        public void onMessage(Message msg) {

            if (106 == msg.what) {// 修改密码
                BaseResponse bInfo = new BaseResponse((JSONObject) msg.obj);
                // Result 1 is success. Any other result shows the server's desc in the tip view,
                // and the screen stays open for another try.
                if (bInfo.getResult() == 1) {
                    if (title.equals(ActivityHelper.getString(ActivityHelper.getStringResId("niustring_title_set_password")))) {
                        ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_hint_please_login_aftersetpassword"));
                    } else if (title.equals(ActivityHelper.getString(ActivityHelper.getStringResId("niustring_title_reset_password")))) {
                        ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_hint_please_login_afterresetpassword"));
                    }

                    finish();
                } else {
                    tipView.setText(bInfo.getDesc());
                }
            }

            if (125 == msg.what) {// 获取短信验证码
                // Parsed as UserInfo but read only for desc, which is shown whatever the outcome
                // of the send.
                BaseResponse bInfo = new UserInfo((JSONObject) msg.obj);
                tipView.setText(bInfo.getDesc());
            }
        }
    });


    /**
     * 提交修改密码 ,异步请求
     *
     * @param mobile      手机号
     * @param newPassword 新密码
     * @param verifyCode  验正码
     */
    public final void submitPasswordReset(String mobile, String newPassword, String verifyCode) {
        // Empty message 102 goes before the request and 103 after either outcome, so the two
        // always come in pairs around the call.
        MessageUtil.sendEmptyMessage(handler, 102);
        ArrayList<NameValuePair> params = new ArrayList<>();
        // A fixed v=3 is sent with every reset request.
        params.add(new BasicNameValuePair("v","3"));
        params.add(new BasicNameValuePair("mobile", StringCodec.encryptWithDeviceKey(mobile)));
        // The password is MD5-hexed first and the digest is then encrypted with the device key, so
        // the plain password is never put in the parameters.
        params.add(new BasicNameValuePair("password", StringCodec.encryptWithDeviceKey(StringCodec.md5Hex(newPassword))));
        params.add(new BasicNameValuePair("verifycode", StringCodec.encryptWithDeviceKey(verifyCode)));
        new PostRequest(ApiUrls.getInstance().getForgotPwdUrl(), params, ApiParams.buildSignedInfoQuery(), new BaseRequest.Listener() {

            @Override
            public void onSuccess(JSONObject response) {
                // 103 is queued before 106, so the handler processes it before the result.
                MessageUtil.sendEmptyMessage(handler, 103);
                Message msg = handler.obtainMessage();
                msg.what = 106;
                msg.obj = response;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure() {
                // A failure sends only 103. The tip view keeps its last text, and the fields keep
                // their values.
                MessageUtil.sendEmptyMessage(handler, 103);
            }
        });
    }

    /**
     * 根据用户输入提交点击事件
     */
    public void submitNewPassword() {
        // All three fields are trimmed. If any is empty, it returns without a message.
        String newPassword = newPasswordInput.getText().toString().trim();
        String surePassword = confirmPasswordInput.getText().toString().trim();
        String verifyCode = verifyCodeInput.getText().toString().trim();
        if (newPassword.equals("") || surePassword.equals("") || verifyCode.equals("")) {
            return;
        }
        // Length is counted after trimming and must be 6 to 12. "abc12" (5) is rejected and
        // "abcdef" (6) passes. Only the first failed check is shown: length, then Chinese
        // characters, then the match.
        if (newPassword.length() < 6 || newPassword.length() > 12) {
            tipView.setText(ActivityHelper.getStringResId("niustring_hint_password_length"));
            return;
        }
        if (CommonUtils.containsChinese(newPassword)) {
            tipView.setText(ActivityHelper.getStringResId("niustring_hint_password_unchinese"));
            return;
        }
        if (!newPassword.equals(surePassword)) {
            tipView.setText(ActivityHelper.getStringResId("niustring_hint_password_new_no_equals_affirm"));
            return;
        }
        // Sends the phone from the intent, not anything the user typed.
        submitPasswordReset(phone, newPassword, verifyCode);
    }

    /**
     * 发送短信验证码 ,异步请求
     */
    public final void sendVerifyCode(String reSendFlag) {
        // An empty phone is ignored quietly. A badly formed phone shows a format hint.
        if (phone.equals("")) {
            return;
        }
        if (!CommonUtils.isPhoneNumber(phone)) {
            tipView.setText(ActivityHelper.getStringResId("niustring_hint_phone_num_format"));
            return;
        }
        if (HttpUploader.isNetworkAvailable(this)) {
            // The countdown starts before the request is sent, so the button stays disabled for
            // the full time even if the request fails.
            if (reSendFlag == "1") {//重新获取标识
                // 2 * 60 * 1000 = 120000 ms in total, with a tick every 1000 ms.
                countDownTimer = new CountDownVerifyTimer(2 * 60 * 1000, 1000);// 第一个参数为总时间，第二个参数为回调间隔时间
                countDownTimer.start();
            }
            ArrayList<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("mobile", StringCodec.encryptWithDeviceKey(phone)));
            new PostRequest(ApiUrls.getInstance().getPhoneCodeUrl(), params, ApiParams.buildSignedInfoQuery(), new BaseRequest.Listener() {

                @Override
                public void onSuccess(JSONObject response) {
                    Message msg = handler.obtainMessage();
                    msg.what = 125;
                    msg.obj = response;
                    msg.setData(new Bundle());
                    handler.sendMessage(msg);
                }

                @Override
                public void onFailure() {

                }
            });
        } else {
            // Without a network, neither the timer nor the request starts.
            tipView.setText(ActivityHelper.getStringResId("niustring_hint_has_not_network"));
        }
    }

    @Override
    public void initTitleBar() {
        super.initTitleBar();
        // The title shows the intent title, a colon and the masked phone.
        setTitleText(title + ":" + ActivityHelper.maskPhone(phone));
        newPasswordInput = findView(EditText.class, ActivityHelper.getIdResId("niuviewid_mNewPasswordView_act_reset_password"));// 新密码
        confirmPasswordInput = findView(EditText.class, ActivityHelper.getIdResId("niuviewid_mNewPasswordView_act_sure_reset_password"));// 再次输入密码

        verifyCodeInput = findView(EditText.class, ActivityHelper.getIdResId("niuviewid_mMessageView_act_retrieve_textmessage"));
        sendCodeButton = findView(Button.class, ActivityHelper.getIdResId("niuviewid_mMessageBtn_act_retrieve_textmessage"));

        submitButton = findView(Button.class, ActivityHelper.getIdResId("niuviewid_mSubmitView_act_reset_password"));
        tipView = findView(TextView.class, ActivityHelper.getIdResId("niuviewid_textview_retrivepassword_phone"));

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitNewPassword();
            }
        });
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVerifyCode("1");
            }
        });


        // Clicking this view turns on slide animation, then takes the right-button action if
        // logged in or the menu action if not.
        View view = findViewById(ActivityHelper.getIdResId("niuviewid_view_null"));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                useSlideAnimation = true;

                if (WeltatraGame.getInstance().isLogined()) {
                    sendRightAction();
                } else {
                    handleMenuAction();
                }
            }
        });
    }


    @Override
    public int computeRightMode() {
        // A fixed right-button mode, whatever the title or the login state.
        return BTNSTATE_BACK_SHOWSTART;
    }

    @Override
    public int computeMenuState() {
        // A fixed menu state for this screen.
        return MENUSTATE_BACK_M;
    }


    public void initData() {
        Intent intent = getIntent();
        if (CommonUtils.isNotNull(intent)) {
            if (intent.hasExtra("APPAAME_title")) {
                title = intent.getStringExtra("APPAAME_title");
            }
            if (intent.hasExtra("mobile")) {
                phone = intent.getStringExtra("mobile");
            } else {
                // A missing mobile extra shows the parameter-error toast and finishes the
                // activity. A missing title extra leaves title empty.
                ActivityHelper.showToast("参数错误，请返回重试！");
                finish();
            }

        }

    }

    /**
     * 短信注册验证码XXX秒数
     */
    public class CountDownVerifyTimer extends CountDownTimer {

        /**
         * Both times are in milliseconds. sendVerifyCode passes 120000 and 1000.
         */
        public CountDownVerifyTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // Seconds come from integer division. 119999 ms left shows "119", and the button stays
            // unclickable on every tick.
            sendCodeButton.setText("重新发送" + millisUntilFinished / 1000 + "秒");
            sendCodeButton.setBackgroundDrawable(ActivityHelper.getDrawableByName("niudraw_conner_btn_get_verify_again_bg"));
            sendCodeButton.setClickable(false);

        }

        @Override
        public void onFinish() {
            // Restores the send background, click state and label, so a new code can be requested.
            sendCodeButton.setBackgroundDrawable(ActivityHelper.getDrawableByName("niudraw_red_btn_force_bg"));
            sendCodeButton.setClickable(true);
            sendCodeButton.setText(ActivityHelper.getString(ActivityHelper.getStringResId("niustring_btn_send_message_verify")));
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initData must run before initTitleBar, because the title bar and all later requests use
        // phone and title.
        super.onCreate(savedInstanceState);
        setContentView(ActivityHelper.getLayoutResId("niulayout_act_reset_password"));
        initData();
        initTitleBar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (CommonUtils.isNotNull(countDownTimer)) {
            countDownTimer.cancel();
        }
    }
}
