/*
 * Lets a user enter a verification code for a phone number to recover a password; the number
 * arrives in the launching intent and is shown read-only. Network replies come back on listener
 * callbacks, which turn them into messages for one DialogHandler; that handler updates the tip
 * text or opens WeltatraGameResetPasswordActivity. The code request and the code check share the
 * phone field and the tip view. Note that initTitleBar itself starts the reset-password screen
 * with the intent's phone and title and then finishes this activity.
 */
package com.weltatra.android.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.config.ApiUrls;
import com.weltatra.android.sdk.helper.ApiParams;
import com.weltatra.android.sdk.helper.CommonUtils;
import com.weltatra.android.sdk.helper.HttpUploader;
import com.weltatra.android.sdk.helper.KeyboardUtils;
import com.weltatra.android.sdk.helper.MessageUtil;
import com.weltatra.android.sdk.helper.StringCodec;
import com.weltatra.android.sdk.http.BaseRequest;
import com.weltatra.android.sdk.http.DialogHandler;
import com.weltatra.android.sdk.http.PostRequest;
import com.weltatra.android.sdk.model.BaseResponse;
import com.weltatra.android.sdk.model.UserInfo;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.widget.WeltatraGameClearEditText;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * package: com.weltatra.android.sdk.activity
 * description: 找回密码
 */
public class WeltatraGameRetrievePasswordActivity extends WeltatraGameBaseActivity implements View.OnClickListener{
	/**
	 * Shows server descriptions on failure and local validation hints such as a missing network or
	 * a bad phone format.
	 */
	public TextView tipView;
	
	public WeltatraGameClearEditText phoneEdit;
	public WeltatraGameClearEditText codeEdit;
	public Button sendCodeButton;

	/**
	 * Both default to empty strings so they are never null when forwarded as extras. Both can be
	 * overwritten by readIntentExtras; submitForm and requestVerifyCode later reset phone from the
	 * edit box.
	 */
	public String title = "";
	public String phone = "";


	/**
	 * Receives code 125 from requestVerifyCode and code 106 from checkPhoneAndCode. The same
	 * message instance never matches both branches.
	 */
	public DialogHandler handler = new DialogHandler(this, new DialogHandler.MessageCallback() {
		@Override
		public void onMessage(Message msg) {
			// A successful code request changes nothing here; the countdown already started when
			// the request was sent.
			if (125 == msg.what) {
				UserInfo userInfo = new UserInfo((JSONObject) msg.obj);
				if (!userInfo.isSuccess()) {
					tipView.setText(userInfo.getDesc());
				}
			}
	
			// A code of 1 means the phone and code passed the check. Any other code shows the
			// server's description and keeps the user on this screen.
			if (106 == msg.what) {
				BaseResponse base = new BaseResponse((JSONObject) msg.obj);
				if(base.getCode() == 1){
					Bundle data = msg.getData();
					// This is the number that was submitted, stored by checkPhoneAndCode, not the
					// current content of the edit box.
					String phoneNum = data.getString("param1");
					Intent mIntent = new Intent(WeltatraGameRetrievePasswordActivity.this, WeltatraGameResetPasswordActivity.class);
					mIntent.putExtra("mobile", phoneNum);
					mIntent.putExtra("APPAAME_title", title);
					WeltatraGameRetrievePasswordActivity.this.startActivity(mIntent);
					WeltatraGameRetrievePasswordActivity.this.finish();
				}else{
					tipView.setText(base.getDesc());
				}
			}
		}
	});
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// readIntentExtras must run before initTitleBar, because bindViews copies phone into the
		// edit box and setTitleText uses title.
		this.setContentView(ActivityHelper.getLayoutResId("niulayout_act_retrieve_password"));
		readIntentExtras();
		initTitleBar();
	}

	@Override
	public int computeRightMode() {
		return BTNSTATE_BACK_SHOWSTART;
	}

	@Override
	public int computeMenuState() {
		return MENUSTATE_BACK_M;
	}

	@Override
	public void initTitleBar() {
		super.initTitleBar();
		bindViews();
		setTitleText(title);
		// The submit and send-code views both route to this activity's onClick.
		setClickListeners(this,ActivityHelper.getIdResId("niuviewid_mMessageBtn_act_retrieve_textmessage"),ActivityHelper.getIdResId("niuviewid_mSubmitView_act_retrieve_password"));
		// This runs every time the title bar is set up, so the reset-password screen opens right
		// after onCreate with whatever phone and title the intent carried.
		openResetPasswordActivity();
		// The useSlideAnimation flag is set before either branch, so both the logged-in and
		// logged-out actions see it.
		findViewById(ActivityHelper.getIdResId("niuviewid_view_null")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				useSlideAnimation = true;
				if(WeltatraGame.getInstance().isLogined()){
					sendRightAction();
				}else{
					handleMenuAction();
				}
			}
		});
	}

	/**
	 * 读取intent 附加数据
	 */
	public final void readIntentExtras() {
		// Each extra is read only if present, so a missing extra keeps the empty-string default.
		Intent intent = getIntent();
		if (CommonUtils.isNotNull(intent)) {
			if (intent.hasExtra("BIND_PHONE")) {
				phone = intent.getStringExtra("BIND_PHONE");
			}
			if (intent.hasExtra("APPAAME_title")) {
				title = intent.getStringExtra("APPAAME_title");
			}
		}
	}
	
	public final void openResetPasswordActivity() {
		Intent mIntent = new Intent(this, WeltatraGameResetPasswordActivity.class);
		mIntent.putExtra("mobile", phone);
		mIntent.putExtra("APPAAME_title", title);
		startActivity(mIntent);
		finish();
	}
	public final void bindViews() {
		tipView = findView(TextView.class,ActivityHelper.getIdResId("niuviewid_act_txv_retrieve_pwd_tip"));
	
		phoneEdit = findView(WeltatraGameClearEditText.class, ActivityHelper.getIdResId("niuviewid_mAccountView_act_retrieve_password_phone"));
		// The number is fixed by the caller; disabling focus and the cursor stops the user from
		// editing it.
		phoneEdit.setEnabled(false);
		phoneEdit.setCursorVisible(false);
		phoneEdit.setFocusable(false);
		phoneEdit.setFocusableInTouchMode(false);
		
		codeEdit = findView(WeltatraGameClearEditText.class,ActivityHelper.getIdResId("niuviewid_mMessageView_act_retrieve_textmessage"));
		sendCodeButton = findView(Button.class, ActivityHelper.getIdResId("niuviewid_mMessageBtn_act_retrieve_textmessage"));
		Button resetButton = findView(Button.class,ActivityHelper.getIdResId("niuviewid_mSubmitView_act_retrieve_password"));
		
		phoneEdit.setText(phone);
	}

	/**
	 * 提交表单
	 */
	public final void submitForm() {
		// The network check comes before any input is read, so with no connection only the network
		// hint is shown.
		KeyboardUtils.hideKeyboard(this);

		if (!HttpUploader.isNetworkAvailable(this)) {

			tipView.setText(ActivityHelper.getStringResId("niustring_hint_has_not_network"));
			return;
		}
		phone = phoneEdit.getText().toString().trim();
		String code = codeEdit.getText().toString().trim();
		
		// An empty phone or code returns silently, with no hint.
		if (phone.equals("") || code.equals("")) {
			return;
		}
	
		if (!CommonUtils.isPhoneNumber(phone)) {
			tipView.setText(ActivityHelper.getStringResId("niustring_hint_phone_num_format"));
			return;
	
		}
		checkPhoneAndCode(phone, code);
	}
	
	/**
	 * Sends the phone number for a new code. Only the flag "1" starts the resend countdown.
	 */
	public final void requestVerifyCode(String reSendFlag) {
		phone = phoneEdit.getText().toString().trim();
		if (phone.equals("")) {
			return;
		}
		if (!CommonUtils.isPhoneNumber(phone)) {
			tipView.setText(ActivityHelper.getStringResId("niustring_hint_phone_num_format"));
			return;
	
		}
		if (HttpUploader.isNetworkAvailable(this)) {
			// This compares references. The literal "1" passed from onClick is an interned
			// constant, so that click starts the timer.
			if (reSendFlag == "1") {
				// 120000 ms with 1000 ms ticks gives a two-minute lockout that updates once per
				// second.
				countDownTimer = new VerifyCountDownTimer(120000, 1000);
				countDownTimer.start();
			}
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			// The number is encrypted before being sent, and the URL carries the signed query from
			// ApiParams.
			params.add(new BasicNameValuePair("mobile", StringCodec.encryptWithDeviceKey(phone)));
			new PostRequest(ApiUrls.getInstance().getPhoneCodeUrl(),params,ApiParams.buildSignedInfoQuery(),new BaseRequest.Listener() {
				@Override
				public void onSuccess(JSONObject obj) {
					// The empty Bundle gives the 125 message the same shape as the 106 message,
					// but nothing is read from it.
					Message msg = handler.obtainMessage();
					msg.what = 125;
					msg.obj = obj;
					Bundle b = new Bundle();
					msg.setData(b);
					handler.sendMessage(msg);
				}
	
				@Override
				public void onFailure() {
					
				}
			});
	
		} else {
			tipView.setText(ActivityHelper.getStringResId("niustring_hint_has_not_network"));
		}
	
	}
	
	public final void checkPhoneAndCode(final String phone, String code) {
		// Message 102 is sent to the handler before the request. Both listener callbacks send 103,
		// so it is paired with the 102 on success and on failure alike.
		MessageUtil.sendEmptyMessage(handler, 102);
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mobile", StringCodec.encryptWithDeviceKey(phone)));
		params.add(new BasicNameValuePair("verifycode", StringCodec.encryptWithDeviceKey(code)));
		params.add(new BasicNameValuePair("checkuser","1"));
		new PostRequest(ApiUrls.getInstance().getVerifyCodeCheckUrl(), params, ApiParams.buildSignedInfoQuery(), new BaseRequest.Listener() {
			@Override
			public void onSuccess(JSONObject obj) {
				MessageUtil.sendEmptyMessage(handler, 103);
				Message msg = handler.obtainMessage();
				msg.what = 106;
				msg.obj = obj;
				Bundle b = new Bundle();
				// phone is final so the callback can capture it and hand it to the 106 branch.
				b.putString("param1", phone);
				msg.setData(b);
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure() {
				MessageUtil.sendEmptyMessage(handler, 103);
			}
		});
	}

	/**
	 * The timer is replaced each time a code is requested with flag "1".
	 */
	public VerifyCountDownTimer countDownTimer;
	public class VerifyCountDownTimer extends CountDownTimer {

	public VerifyCountDownTimer(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}

	@Override
	public void onFinish() {
		// On finish the button's background, click state and label are restored so another code
		// can be requested.
		sendCodeButton.setBackgroundDrawable(ActivityHelper.getDrawableByName("niudraw_red_btn_force_bg"));
		sendCodeButton.setClickable(true);
		sendCodeButton.setText(ActivityHelper.getString(ActivityHelper.getStringResId("niustring_btn_send_message_verify")));
	}

	@Override 
	public void onTick(long millisUntilFinished) {
		// The label shows whole seconds left, rounded down: with 119500 ms left it shows 119.
		sendCodeButton.setText("重新发送" + millisUntilFinished / 1000 + "秒");
		sendCodeButton.setBackgroundDrawable(ActivityHelper.getDrawableByName("niudraw_conner_btn_get_verify_again_bg"));
		sendCodeButton.setClickable(false);
	}
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// super.onClick runs first, so base-class view handling still applies before these two ids
		// are checked.
		if (ActivityHelper.getIdResId("niuviewid_mSubmitView_act_retrieve_password") == v.getId()) {
			submitForm();
		}else if (v.getId() == ActivityHelper.getIdResId("niuviewid_mMessageBtn_act_retrieve_textmessage")) {
			requestVerifyCode("1");
		}
	}

	
}
