/*
 * Lets a guest user attach a phone number and login password to the account. The user requests an
 * SMS or voice code, fills in phone, code and password, and submits. Both network calls go through
 * PostRequest callbacks that hand the JSON response to messageHandler as message 125 (code
 * request) or 126 (bind), and all view changes for the result happen in the handler's onMessage. A
 * successful bind stores the user info, swaps to the bound layout and starts a 5-second
 * LogoutCountDown that opens the main menu and finishes. Two 120-second countdowns lock the SMS
 * button and the voice-code link; starting one resets the other, and onPause resets both.
 */
package com.weltatra.android.sdk.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.WeltatraGameNavigator;
import com.weltatra.android.sdk.config.ApiUrls;
import com.weltatra.android.sdk.data.ResponseData;
import com.weltatra.android.sdk.data.UserInfoManager;
import com.weltatra.android.sdk.helper.ApiParams;
import com.weltatra.android.sdk.helper.CommonUtils;
import com.weltatra.android.sdk.helper.HttpUploader;
import com.weltatra.android.sdk.helper.MessageUtil;
import com.weltatra.android.sdk.helper.StringCodec;
import com.weltatra.android.sdk.http.BaseRequest;
import com.weltatra.android.sdk.http.DialogHandler;
import com.weltatra.android.sdk.http.PostRequest;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.widget.WeltatraGameClearEditText;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 绑定手机
 */
@SuppressLint("NewApi")
public class WeltatraGameUpdateGuestActivity extends WeltatraGameBaseActivity {

    /**
     * Set from the APPAAME_BACKSENDMESSAGE extra. computeMenuState maps "1" to MENUSTATE_BACK_A
     * and any other value, including the default "0", to MENUSTATE_BACK_M.
     */
    public String backMessage="0";
    /**
     * 游客信息
     */
    public LinearLayout bindPhoneLayout,hasBindLayout;
    /**
     * 游客昵称
     */
    public TextView nicknameView;
    /**
     * 提示
     */
    public TextView tipView; 
    public TextView voiceCodeView,successTextView;
    /**
     * 定时器
     */
    public TextView timerText;
    /**
     * 请求验证码
     */
    public Button requestCodeButton;
    /**
     * Each timer stays null until its first start, which is why every reset checks isNotNull
     * first.
     */
    public SmsCodeCountDown requestCodeTimer;
    public VoiceCodeCountDown voiceCodeTimer;
    public LogoutCountDown logoutTimer;
    public WeltatraGameClearEditText phoneInput;            //手机
    public WeltatraGameClearEditText codeInput;             //验证码
    public WeltatraGameClearEditText passwordInput;         //密码

    /**
     * Filled by submitBind from the trimmed inputs just before validation, so they hold the last
     * submitted values, not live text.
     */
    public String phoneNumber = "";                       //手机号
    public String verifyCode = "";                        //验证码
    public String password = "";                          //登录密码

    @Override
	public int computeMenuState() {
    	// The two menu flags always close the page; only outside them does backMessage choose
    	// between the two back states.
    	if ("flag_menu".equals(flag) || "flag_manual_menu".equals(flag)) {
			return MENUSTATE_CLOSE;
		} else {
			if ("1".equals(backMessage)) {
				return MENUSTATE_BACK_A;
			} else {
				return MENUSTATE_BACK_M;
			}
		}
	}

	@Override
    public void initTitleBar() {
		super.initTitleBar();
        // Views are looked up by resource name through ActivityHelper, so the layout must already
        // be set; onCreate calls setContentView before this method.
        this.bindPhoneLayout = findView(LinearLayout.class, ActivityHelper.getIdResId("niuviewid_lin_to_bind_phone"));
        this.hasBindLayout = findView(LinearLayout.class, ActivityHelper.getIdResId("niuviewid_lin_has_bind_phone"));
        this.nicknameView = findView(TextView.class, ActivityHelper.getIdResId("niuviewid_txv_guest_nickname"));
        this.successTextView = findView(TextView.class, ActivityHelper.getIdResId("niuviewid_mCommitView_act_bind_safe_phone_text"));
        this.timerText = findView(TextView.class, ActivityHelper.getIdResId("niuviewid_mCommitView_act_bind_safe_phone_success_timer_text"));
        this.tipView = findView(TextView.class, ActivityHelper.getIdResId("niuviewid_mTextView_act_bind_safe_phone_textview_tip"));
        final Button logoutButton = findView(Button.class,ActivityHelper.getIdResId("niuviewid_btn_logout_guest"));
        final Button rightCloseButton = findView(Button.class,ActivityHelper.getIdResId("niuviewid_mCommitView_act_bind_safe_phone_success"));
        this.phoneInput = findView(WeltatraGameClearEditText.class, ActivityHelper.getIdResId("niuviewid_mAccountView_act_bind_safe_phone"));
        this.codeInput = findView(WeltatraGameClearEditText.class, ActivityHelper.getIdResId("niuviewid_mMessageView_act_bind_safe_phone_textmessage"));
        this.passwordInput = findView(WeltatraGameClearEditText.class, ActivityHelper.getIdResId("niuviewid_mPasswordView_act_bind_safe_phone_password"));
        this.requestCodeButton = findView(Button.class, ActivityHelper.getIdResId("niuviewid_mMessageBtn_act_bind_safe_phone_request"));
        final Button bindButton = findView(Button.class, ActivityHelper.getIdResId("niuviewid_mCommitView_act_bind_safe_phone_confirm"));
        this.voiceCodeView = findView(TextView.class, ActivityHelper.getIdResId("niuviewid_txv_get_yuyin_verify_code"));

        setTitleResource(ActivityHelper.getStringResId("niustring_title_accountenter"));

        // The page always opens on the bind form with the tip hidden; showWarning or a
        // code-request success reveals the tip later.
        this.bindPhoneLayout.setVisibility(View.VISIBLE);
        this.hasBindLayout.setVisibility(View.GONE);
        this.tipView.setVisibility(View.GONE);

        nicknameView.setText(UserInfoManager.getInstance().getNickname());

        // Registers this activity for five ids; onClick tells them apart by comparing view ids, so
        // a new button needs an entry here and a branch there.
        setClickListeners(this,
        		ActivityHelper.getIdResId("niuviewid_txv_get_yuyin_verify_code"),
                ActivityHelper.getIdResId("niuviewid_btn_logout_guest"),
                ActivityHelper.getIdResId("niuviewid_mMessageBtn_act_bind_safe_phone_request"),
                ActivityHelper.getIdResId("niuviewid_mCommitView_act_bind_safe_phone_confirm"),
                ActivityHelper.getIdResId("niuviewid_btn_modify_bind_phone"));
        findViewById(ActivityHelper.getIdResId("niuviewid_view_null")).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                useSlideAnimation = true;
                sendRightAction();
            }
        });
    }

    /**
     * Reads the same key twice, first as a String extra and then from the extras Bundle. A missing
     * key leaves backMessage at "0".
     */
    public final void readIntentArgs() {
        Intent intent = getIntent();
        if (CommonUtils.isNotNull(intent)){
        	if (intent.hasExtra("APPAAME_BACKSENDMESSAGE")) {
        		backMessage = intent.getStringExtra("APPAAME_BACKSENDMESSAGE");
            }
        	
			Bundle data = intent.getExtras();
			if (CommonUtils.isNotNull(data)) {
				if (CommonUtils.isNotNull(data)
						&& data.containsKey("APPAAME_BACKSENDMESSAGE")) {
					backMessage = data.getString("APPAAME_BACKSENDMESSAGE");
				}
			}
		}
    }

    /**
     * Shows the success panel, then counts down 5000 ms in 1000 ms steps: onTick writes the
     * remaining seconds into timerText and onFinish leaves the page.
     */
    public final void switchToBoundView() {
        this.bindPhoneLayout.setVisibility(View.GONE);
        this.hasBindLayout.setVisibility(View.VISIBLE);
        this.logoutTimer = new LogoutCountDown(5 * 1000, 1000);
        this.logoutTimer.start();
    }

    /**
     * Checks run in a fixed order: phone empty, phone format, password empty, code empty. The
     * first failure shows its warning and returns before any network work.
     */
    public final void submitBind() {
        this.phoneNumber = this.phoneInput.getText().toString().trim();
        this.verifyCode = this.codeInput.getText().toString().trim();
        this.password = this.passwordInput.getText().toString().trim();
        if (CommonUtils.isEmpty(this.phoneNumber)) {
        	showWarning(ActivityHelper.getString(ActivityHelper.getStringResId("niustring_hint_phone_num_not_empty")));
            return;
        }
        if (!CommonUtils.isPhoneNumber(this.phoneNumber)) {
        	showWarning(ActivityHelper.getString(ActivityHelper.getStringResId("niustring_hint_phone_num_format")));
            return;
        }
        if (CommonUtils.isEmpty(this.password)) {
        	showWarning(ActivityHelper.getString(ActivityHelper.getStringResId("niustring_hint_phone_login_password_not_empty")));
            return;
        }
        if (CommonUtils.isEmpty(this.verifyCode)) {
        	showWarning(ActivityHelper.getString(ActivityHelper.getStringResId("niustring_hint_phone_message_text_not_empty")));
            return;
        }

        // The success text is built here with the masked phone, before the request, so it is ready
        // when switchToBoundView reveals hasBindLayout.
        this.successTextView.setText(Html.fromHtml(String.format(ActivityHelper.getString(ActivityHelper.getStringResId("niustring_text_update_success")), ActivityHelper.maskPhone(this.phoneNumber))));
        if (HttpUploader.isNetworkAvailable(this)) {
            // Message 102 is sent before the request, and both callbacks send 103, so each 102 is
            // paired with one 103 whatever the outcome.
            MessageUtil.sendEmptyMessage(this.messageHandler, 102);
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            // Every field is passed through encryptWithDeviceKey. The password is first reduced to
            // its MD5 hex string, so the server never receives the plain password in either form.
            params.add(new BasicNameValuePair("account", StringCodec.encryptWithDeviceKey(this.phoneNumber)));
            Log.e("========",StringCodec.encryptWithDeviceKey(this.phoneNumber));
            params.add(new BasicNameValuePair("password", StringCodec.encryptWithDeviceKey(StringCodec.md5Hex(this.password))));
            params.add(new BasicNameValuePair("verifycode", StringCodec.encryptWithDeviceKey(this.verifyCode)));
            // The callbacks do not touch views. On success the response goes to messageHandler as
            // message 126, and onMessage handles it there.
            new PostRequest(ApiUrls.getInstance().getBindUrl(), params, ApiParams.buildSignedInfoQuery(), new BaseRequest.Listener() {
                public void onFailure() {
                    MessageUtil.sendEmptyMessage(messageHandler, 103);
                }

                public void onSuccess(JSONObject response) {
                    MessageUtil.sendEmptyMessage(messageHandler, 103);
                    Message message = messageHandler.obtainMessage();
                    message.what = 126;
                    message.obj = response;
                    messageHandler.sendMessage(message);
                }
            });
            return;
        }
        // Reached only when validation passed but no network is available; the success text was
        // already set but stays hidden.
        showWarning(ActivityHelper.getString(ActivityHelper.getStringResId("niustring_hint_has_not_network")));
    }

    // "1" 短信验证码, "2" 语音验证码
    public final void requestCode(final String codeType) {
        // Validates the phone the same way submitBind does, but does not require the other fields.
        String phone = this.phoneInput.getText().toString().trim();
        if (CommonUtils.isEmpty(phone)) {
        	showWarning(ActivityHelper.getString(ActivityHelper.getStringResId("niustring_hint_phone_num_not_empty")));
            return;
        }
        if (!CommonUtils.isPhoneNumber(phone)) {
        	showWarning(ActivityHelper.getString(ActivityHelper.getStringResId("niustring_hint_phone_num_format")));
            return;
        }

        // The countdown starts before the network check, so the button or link is locked for 120 s
        // even when the request is never sent. Starting one timer runs the other's onFinish to
        // restore its view, then cancels it.
        if (codeType == "1") {
            this.requestCodeTimer = new SmsCodeCountDown(120 * 1000, 1000);
            this.requestCodeTimer.start();
            if (CommonUtils.isNotNull(this.voiceCodeTimer)) {
                this.voiceCodeTimer.onFinish();
                this.voiceCodeTimer.cancel();
            }
        }else if(codeType == "2") {
            this.voiceCodeTimer = new VoiceCodeCountDown(120 * 1000, 1000);
            this.voiceCodeTimer.start();
            if (CommonUtils.isNotNull(this.requestCodeTimer)) {
                this.requestCodeTimer.onFinish();
                this.requestCodeTimer.cancel();
            }
        }
        
        // When no network is available, the warning appears while the newly started countdown
        // keeps running.
        if (HttpUploader.isNetworkAvailable(this)) {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("mobile", StringCodec.encryptWithDeviceKey(phone)));
            // A failed code request is ignored without any message. A success goes to the handler
            // as message 125, with an empty Bundle attached.
            new PostRequest(ApiUrls.getInstance().getPhoneCodeUrl(), params, ApiParams.buildSignedInfoQuery(), new BaseRequest.Listener() {
                public void onFailure() {}

                public void onSuccess(JSONObject response) {
                    Message message = messageHandler.obtainMessage();
                    message.what = 125;
                    message.obj = response;
                    message.setData(new Bundle());
                    messageHandler.sendMessage(message);
                }
            });
            return;
        }
        showWarning(ActivityHelper.getString(ActivityHelper.getStringResId("niustring_hint_has_not_network")));
    }

    /**
     * Shared by validation and server errors. The tip view is reused by the 125 success path with
     * the notice colour, so the colour must be set every time.
     */
    public final void showWarning(String message) {
        this.tipView.setVisibility(View.VISIBLE);
        this.tipView.setText(message);
        this.tipView.setTextColor(getResources().getColor(ActivityHelper.getColorResId("niucolor_warn_text_color")));
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (ActivityHelper.getIdResId("niuviewid_mMessageBtn_act_bind_safe_phone_request") == id) {
            requestCode("1");
        } else if (ActivityHelper.getIdResId("niuviewid_txv_get_yuyin_verify_code") == id) {
            requestCode("2");
        } else if (ActivityHelper.getIdResId("niuviewid_mCommitView_act_bind_safe_phone_confirm") == id) {
            submitBind();
        } else if (ActivityHelper.getIdResId("niuviewid_btn_modify_bind_phone") == id) {
            // Opens the main menu, then finishes this page so it does not stay in the back stack.
            WeltatraGameNavigator.openMainMenu(this, flag, WeltatraGame.getPackageName());
            finish();
        } else if (ActivityHelper.getIdResId("niuviewid_btn_logout_guest") == id) {
            // Hands the guest logout to the navigator together with the localized success text;
            // this activity is not finished here.
            WeltatraGameNavigator.logoutGuest(this, flag, WeltatraGame.getPackageName(),
                    ActivityHelper.getString(ActivityHelper.getStringResId("weltatra_hint_logout_success")));
        }
    }

    /**
     * Order matters: the layout must exist before initTitleBar looks up views, and readIntentArgs
     * sets backMessage before it is used.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ActivityHelper.getLayoutResId("niulayout_act_update_account"));
        readIntentArgs();
        initTitleBar();
    }

    @Override
    public void onPause() {
        // Calling onFinish before cancel puts the button and voice link back into their clickable
        // state, so returning to the page never shows a frozen countdown.
        super.onPause();
        if (CommonUtils.isNotNull(this.requestCodeTimer)) {
            this.requestCodeTimer.onFinish();
            this.requestCodeTimer.cancel();
        }
        if (CommonUtils.isNotNull(this.voiceCodeTimer)) {
            this.voiceCodeTimer.onFinish();
            this.voiceCodeTimer.cancel();
        }
    }

    /**
     * Each tick disables the voice-code link and shows the seconds left; onFinish re-enables it
     * with the normal text. Other methods also call onFinish directly as a reset.
     */
    public class VoiceCodeCountDown
            extends CountDownTimer {
        public VoiceCodeCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        public void onFinish() {
            WeltatraGameUpdateGuestActivity.this.voiceCodeView.setTextColor(WeltatraGameUpdateGuestActivity.this.getResources().getColor(ActivityHelper.getColorResId("niucolor_notice_text_color")));
            WeltatraGameUpdateGuestActivity.this.voiceCodeView.setEnabled(true);
            WeltatraGameUpdateGuestActivity.this.voiceCodeView.setText(ActivityHelper.getString(ActivityHelper.getStringResId("niustring_text_get_yuyin_verify")));
        }
        public void onTick(long millisUntilFinished) {
        	WeltatraGameUpdateGuestActivity.this.voiceCodeView.setText(millisUntilFinished / 1000L + "s后重新语音验证");
        	WeltatraGameUpdateGuestActivity.this.voiceCodeView.setTextColor(WeltatraGameUpdateGuestActivity.this.getResources().getColor(ActivityHelper.getColorResId("niucolor_text_color_normal")));
        	WeltatraGameUpdateGuestActivity.this.voiceCodeView.setEnabled(false);
        }
    }

    /**
     * Same pattern for the SMS button, using setClickable and a background drawable instead of
     * setEnabled and text colour.
     */
    public class SmsCodeCountDown
            extends CountDownTimer {
        public SmsCodeCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        public void onFinish() {
            WeltatraGameUpdateGuestActivity.this.requestCodeButton.setBackgroundDrawable(ActivityHelper.getDrawableByName(""));
            WeltatraGameUpdateGuestActivity.this.requestCodeButton.setClickable(true);
            WeltatraGameUpdateGuestActivity.this.requestCodeButton.setText(ActivityHelper.getString(ActivityHelper.getStringResId("niustring_btn_send_message_verify")));
        }
        public void onTick(long millisUntilFinished) {
        	// Integer division drops the fraction: 90500 ms left displays as "90)".
        	WeltatraGameUpdateGuestActivity.this.requestCodeButton.setText("" + millisUntilFinished / 1000L + ")");
        	WeltatraGameUpdateGuestActivity.this.requestCodeButton.setBackgroundDrawable(ActivityHelper.getDrawableByName("niudraw_conner_btn_get_verify_again_bg"));
        	WeltatraGameUpdateGuestActivity.this.requestCodeButton.setClickable(false);
        }
    }

    /**
     * Started only by switchToBoundView; when it ends, it opens the main menu with the current
     * flag and closes this page.
     */
    public class LogoutCountDown
            extends CountDownTimer {
        public LogoutCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        public void onFinish() {
            WeltatraGameNavigator.openMainMenu(WeltatraGameUpdateGuestActivity.this, flag, WeltatraGame.getPackageName());
            WeltatraGameUpdateGuestActivity.this.finish();
        }
        public void onTick(long millisUntilFinished) {
        	// Shows whole seconds left, e.g. 3200 ms becomes "3".
        	WeltatraGameUpdateGuestActivity.this.timerText.setText("" + millisUntilFinished / 1000L + "");
        }
    }

    /**
     * Only messages 125 and 126 are handled; any other code returns at once. For either code, a
     * response that is not successful falls through to showWarning with the server's message.
     */
    public DialogHandler messageHandler = new DialogHandler(this, new DialogHandler.MessageCallback() {
        public void onMessage(Message msg) {
            ResponseData response;
            if (125 == msg.what) {
                response = new ResponseData((JSONObject) msg.obj);
                if (response.isSuccess()) {
                	tipView.setTextColor(getResources().getColor(ActivityHelper.getColorResId("niucolor_notice_text_color")));
                	tipView.setVisibility(View.VISIBLE);
                	tipView.setText(response.getMessage());
                	return;
                }
            }else if (126 == msg.what) {
                response = new ResponseData((JSONObject) msg.obj);
                if (response.isSuccess()) {
                	// User info is updated and saved before the view switch, so the main menu
                	// opened by LogoutCountDown already sees the bound account.
                	UserInfoManager.getInstance().updateUserInfo(response);
                    UserInfoManager.getInstance().saveLoginInfo(response);
                    switchToBoundView();
                    return;
                }
            } else {
                return;
            }
            showWarning(response.getMessage());
        }
    });

}
