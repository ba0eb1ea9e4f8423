/*
 * Runs a two-step change of the account's bound phone. In step one, rebindButton sends a code to
 * boundPhone and starts a 120-second countdown, and submitButton posts that code to the verify
 * endpoint. A result of 1 moves to step two through setStepMode(false). In step two the new
 * number's status is checked first, and a code is sent only when the status equals stateUsable;
 * the number and code then go to the rebind endpoint, and on success the session user's mobile is
 * updated. isVerifyingOldPhone picks which step both buttons act on, and each network success
 * becomes a handler message whose what code (125, 106, 132, 126) selects the branch that handles
 * it.
 */
package com.weltatra.android.sdk.account;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.config.ApiUrls;
import com.weltatra.android.sdk.dialog.BaseDialog;
import com.weltatra.android.sdk.helper.ApiParams;
import com.weltatra.android.sdk.helper.CommonUtils;
import com.weltatra.android.sdk.helper.DialogHelper;
import com.weltatra.android.sdk.helper.HttpUploader;
import com.weltatra.android.sdk.helper.KeyboardUtils;
import com.weltatra.android.sdk.helper.MessageUtil;
import com.weltatra.android.sdk.helper.StringCodec;
import com.weltatra.android.sdk.http.BaseRequest;
import com.weltatra.android.sdk.http.DialogHandler;
import com.weltatra.android.sdk.http.PostRequest;
import com.weltatra.android.sdk.model.BaseResponse;
import com.weltatra.android.sdk.model.UserInfo;
import com.weltatra.android.sdk.model.UserSession;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.widget.WeltatraGameClearEditText;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RebindPhoneDialog extends BaseDialog implements View.OnClickListener {

	/**
	 * Phone-check status that lets a code be sent to the new number; newPhoneStatusCode is the
	 * status whose server desc is shown as is, and any other status shows a fixed string resource.
	 */
	public int stateUsable = 2;
	public int newPhoneStatusCode = 5;



	public TextView oldPhoneText;
	public TextView tipText;
	public Button submitButton;

	/**
	 * 新手机号码输入框。
	 */
	public WeltatraGameClearEditText newPhoneInput;
	/**
	 * 验证码输入框。
	 */
	public WeltatraGameClearEditText verifyCodeInput;

	public Button rebindButton;

	/**
	 * Turned into text with "" + mode and passed as the second argument of showResetPasswordDialog
	 * in the 111 branch.
	 */
	public int mode = 0;

	/**
	 * Number the first step verifies; it starts as the session user's mobile.
	 */
	public String boundPhone = "";

	/**
	 * True during step one; only setStepMode changes it.
	 */
	public boolean isVerifyingOldPhone = true;

	/**
	 * 构造函数
	 */
	public RebindPhoneDialog(@NonNull Context context, int themeResId, String phone, String dialogJumpingFlag) {
		super(context, themeResId);
		// The session's mobile takes priority; the phone argument is used only when
		// CommonUtils.isEmpty reports the session value empty.
		boundPhone = UserSession.getInstance().getCurrentUser().getMobile();
		dialogFlag = dialogJumpingFlag;
		if (CommonUtils.isEmpty(boundPhone)) {
			boundPhone = phone;
		}
	}

	@Override
	public String getLayoutName() {
		return "niulayout_act_rebind_phone";
	}

	@Override
	public void dismiss(){
		// CountDownTimer.cancel does not call onFinish, so it is called by hand to give
		// rebindButton back its label and clickability before the dialog closes.
		if (this.countDownTimer != null) {
			countDownTimer.onFinish();
			countDownTimer.cancel();
		}
		super.dismiss();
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
		bindViews();
		setTitleRes(ActivityHelper.getStringResId("niustring_text_safe_phone"));
		// Each id here needs a matching branch in onClick.
		bindClickListeners(this, new int[]{
				ActivityHelper.getIdResId("niuviewid_btn_rebind_phone"),
				ActivityHelper.getIdResId("niuviewid_mSubmitView_act_retrieve_password"),
				ActivityHelper.getIdResId("niuviewid_btn_rebind_old_phone"),
				ActivityHelper.getIdResId("niuviewid_view_null")});
	}

	public final void bindViews() {
		tipText = findTypedView(TextView.class,
				ActivityHelper.getIdResId("niuviewid_act_txv_retrieve_pwd_tip"));
		newPhoneInput = findTypedView(WeltatraGameClearEditText.class,
				ActivityHelper.getIdResId("niuviewid_act_edt_rebind_phone"));
		oldPhoneText = findTypedView(TextView.class,
				ActivityHelper.getIdResId("niuviewid_act_text_rebind_old_phone"));

		verifyCodeInput = findTypedView(WeltatraGameClearEditText.class,
				ActivityHelper.getIdResId("niuviewid_mMessageView_act_retrieve_textmessage"));

		rebindButton = findTypedView(Button.class, ActivityHelper.getIdResId("niuviewid_btn_rebind_phone"));

		submitButton = findTypedView(Button.class, ActivityHelper.getIdResId("niuviewid_mSubmitView_act_retrieve_password"));
		// Both old-phone labels show the same masked number; the relative container starts visible
		// and the linear one hidden.
		oldPhoneText.setText(ActivityHelper.getString(ActivityHelper.getStringResId("niustring_text_old_phone")) + ActivityHelper.maskPhone(boundPhone));
		final TextView oldPhoneTextSecond = findTypedView(TextView.class,
				ActivityHelper.getIdResId("niuviewid_act_text_rebind_old_phone0"));
		oldPhoneTextSecond.setText(ActivityHelper.getString(ActivityHelper.getStringResId("niustring_text_old_phone")) + ActivityHelper.maskPhone(boundPhone));
		findTypedView(RelativeLayout.class, ActivityHelper.getIdResId("niuviewid_rel_show_rebind_phone")).setVisibility(View.VISIBLE);
		findTypedView(LinearLayout.class, ActivityHelper.getIdResId("niuviewid_lin_show_rebind_phone")).setVisibility(View.GONE);

	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		if (ActivityHelper.getIdResId("niuviewid_mSubmitView_act_retrieve_password") == view.getId()) {
			// Clears any earlier tip so only the result of this submit is shown.
			tipText.setText("");
			if (isVerifyingOldPhone) {
				submitOldPhone();
			} else {
				submitNewPhone();
			}

		} else if (view.getId() == ActivityHelper.getIdResId("niuviewid_btn_rebind_phone")) {
			onRebindPressed();

		} else if (view.getId() == ActivityHelper.getIdResId("niuviewid_btn_rebind_old_phone")) {
			// Changes the title and swaps the two containers, but leaves isVerifyingOldPhone
			// alone; the step changes only after the old phone's code is accepted in the 106
			// branch.
			setTitleRes(ActivityHelper.getStringResId("niustring_btn_goto_rebind_phone"));

			findTypedView(RelativeLayout.class, ActivityHelper.getIdResId("niuviewid_rel_show_rebind_phone")).setVisibility(View.GONE);
			findTypedView(LinearLayout.class, ActivityHelper.getIdResId("niuviewid_lin_show_rebind_phone")).setVisibility(View.VISIBLE);
		} else if (ActivityHelper.getIdResId("niuviewid_view_null") == view.getId()) {
			if (WeltatraGame.getInstance().isLogined()) {
				sendDismissBroadcast();
			} else {
				performLeftAction();
			}
		}
	}

	/**
	 * In step one the code always goes to boundPhone. In step two the typed number is checked
	 * locally, then its status is requested, and the code is sent only from the 132 branch.
	 */
	public final void onRebindPressed() {
		tipText.setText("");
		if (isVerifyingOldPhone) {
			sendVerifyCode("1", boundPhone);
		} else {
			String phoneNumber = newPhoneInput.getText().toString().trim();
			if (CommonUtils.isEmpty(phoneNumber)) {
				// TextView.setText with an int loads that string resource.
				tipText.setText(ActivityHelper.getStringResId("niustring_hint_text_new_phone"));
			} else {
				if (CommonUtils.isPhoneNumber(phoneNumber)) {
					requestPhoneStatus(newPhoneInput.getText().toString().trim());
				} else {
					tipText.setText(ActivityHelper.getStringResId("niustring_text_edt_tip_phone"));
				}
			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		onLayoutReady();

	}

	/**
	 * Replaced on each code send with mod "1"; dismiss, the failure paths and setStepMode stop it.
	 */
	public VerifyCodeTimer countDownTimer;

	/**
	 * Shows the remaining seconds on rebindButton and locks it; onFinish unlocks it and restores
	 * the send-code label. With 120000 ms and 1000 ms ticks, 119500 ms remaining shows "119",
	 * because integer division drops the fraction.
	 */
	public class VerifyCodeTimer extends CountDownTimer {

		public VerifyCodeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			rebindButton.setBackgroundDrawable(ActivityHelper
					.getDrawableByName(""));
			rebindButton.setClickable(true);
			rebindButton.setText(ActivityHelper.getString(ActivityHelper
					.getStringResId("niustring_btn_send_message_verify")));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			rebindButton.setText(""
					+ millisUntilFinished / 1000 + "");
			rebindButton
					.setBackgroundDrawable(ActivityHelper
							.getDrawableByName("niudraw_conner_btn_get_verify_again_bg"));
			rebindButton.setClickable(false);
		}

	}
	/**
	 * Built in a field initializer after BaseDialog's constructor, so getContext() is available,
	 * and every network callback in this class reports through it.
	 */
	public DialogHandler handler = new DialogHandler(getContext(), new DialogHandler.MessageCallback() {

		@Override
		public void onMessage(Message msg) {
			if (125 == msg.what) {
				//获取验证码
				UserInfo userInfo = new UserInfo((JSONObject) msg.obj);
				// A failed send-code reply stops the countdown and unlocks the button so the user
				// can retry; the server desc is shown either way.
				if (!userInfo.isSuccess()) {
					if (countDownTimer != null) {
						countDownTimer.cancel();
						countDownTimer.onFinish();
					}
				}
				tipText.setText(userInfo.getDesc());

			} else if (106 == msg.what) {
				BaseResponse resp = new BaseResponse((JSONObject) msg.obj);
				// Result 1 means the old phone's code was accepted, so the dialog moves to step
				// two.
				if (resp.getResult() == 1) {
					setStepMode(false);
				} else {
					tipText.setText(resp.getDesc());
				}
			} else if (111 == msg.what) {
				// Reads the number from the message's Bundle under "param1".
				String phoneNumber = msg.getData().getString("param1");
				DialogHelper.getInstance().showResetPasswordDialog(getContext(), "" + mode, phoneNumber, "");
				dismiss();
			} else if (132 == msg.what) {
				BaseResponse resp = new BaseResponse((JSONObject) msg.obj);
				// A usable new number gets a code with mod "1", which also starts a new countdown.
				if (resp.getResult() == stateUsable) {
					sendVerifyCode("1", newPhoneInput.getText().toString().trim());
				} else if (resp.getResult() == newPhoneStatusCode) {
					tipText.setText(resp.getDesc());
				} else {
					tipText.setText(ActivityHelper.getString(ActivityHelper.getStringResId("niustring_btn_goto_bind_usered_phone")));
				}

			} else if (126 == msg.what) {
				UserInfo userInfo = new UserInfo((JSONObject) msg.obj);
				// Writes the new number into the current user, passes that same user to
				// switchAccount, then toasts and dismisses, which also stops the timer.
				if (userInfo.isSuccess()) {
					UserSession.getInstance().getCurrentUser().setMobile(newPhoneInput.getText().toString().trim());
					UserSession.getInstance().switchAccount(UserSession.getInstance().getCurrentUser());
					ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_text_bind_successed"), new Object[0]);
					dismiss();
				} else {
					tipText.setText(userInfo.getDesc());
				}

			}

		}
	});

	/***
	 * 切换验证旧手机与绑定新手机两个步骤
	 */
	public final void setStepMode(boolean isVerifyingOldPhone) {
		Button tipsButton = null;
		// Step two stops the countdown started for the old phone and clears the code field so the
		// old phone's code is not submitted for the new number.
		if (isVerifyingOldPhone) {
			oldPhoneText.setVisibility(View.VISIBLE);
			newPhoneInput.setVisibility(View.GONE);
			tipsButton = submitButton;

			tipsButton.setText(ActivityHelper.getString(ActivityHelper
					.getStringResId("niustring_btn_verify_phone")));
		} else {
			if (countDownTimer != null) {
				countDownTimer.cancel();
				countDownTimer.onFinish();
			}
			tipText.setText("");
			verifyCodeInput.setText("");
			oldPhoneText.setVisibility(View.GONE);
			newPhoneInput.setVisibility(View.VISIBLE);
			newPhoneInput.requestFocus();
			tipsButton = submitButton;
			tipsButton.setText(ActivityHelper.getString(ActivityHelper
					.getStringResId("niustring_btn_goto_rebind_phone_now")));

		}
		// The parameter shadows the field, so this. is needed; the flag is set only after the
		// views are switched.
		this.isVerifyingOldPhone = isVerifyingOldPhone;
	}

	/**
	 * 发送验证码 接口
	 */
	public final void sendVerifyCode(String mod, String phoneNumber) {
		// An empty number returns silently, while a bad format or no network sets a tip. In all
		// three cases no timer starts and nothing is posted.
		if (phoneNumber.equals("")) {
			return;
		}
		if (!CommonUtils.isPhoneNumber(phoneNumber)) {
			tipText.setText(ActivityHelper.getStringResId("niustring_hint_phone_num_format"));
			return;
		}
		if (!HttpUploader.isNetworkAvailable(getContext())) {
			tipText.setText(
					ActivityHelper.getStringResId("niustring_hint_has_not_network"));
			return;
		}
		if (mod == "1") {
			// The countdown starts before the request goes out, so the button stays locked while
			// the reply is pending.
			countDownTimer = new VerifyCodeTimer(120000, 1000);
			countDownTimer.start();
		}
		ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("mobile", StringCodec.encryptWithDeviceKey(phoneNumber)));
		new PostRequest(ApiUrls.getInstance().getPhoneCodeUrl(), postParams,
				ApiParams.buildSignedInfoQuery(), new BaseRequest.Listener() {


			@Override
			public void onSuccess(JSONObject json) {
				Message msg = handler.obtainMessage();
				msg.what = 125;
				msg.obj = json;
				Bundle data = new Bundle();
				msg.setData(data);
				handler.sendMessage(msg);
			}


			@Override
			public void onFailure() {
				// 请求失败：停止倒计时，恢复按钮并提示
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (countDownTimer != null) {
							countDownTimer.cancel();
							countDownTimer.onFinish();
						}
						tipText.setText(ActivityHelper.getStringResId("niustring_hint_http_request_fail"));
					}
				});
			}
		});

	}

	/**
	 * request phone status
	 */
	public final void requestPhoneStatus(final String phone) {
		// No network, and also a failed request, end here with no tip shown.
		if (!HttpUploader.isNetworkAvailable(getContext())) {
			return;
		}
		ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("mobile", StringCodec.encryptWithDeviceKey(phone)));
		new PostRequest(ApiUrls.getInstance().getPhoneCheckUrl(), postParams,
				ApiParams.buildSignedInfoQuery(), new BaseRequest.Listener() {


			@Override
			public void onSuccess(JSONObject json) {

				Message msg = handler.obtainMessage();
				msg.what = 132;
				msg.obj = json;
				Bundle data = new Bundle();
				msg.setData(data);
				handler.sendMessage(msg);

			}


			@Override
			public void onFailure() {
			}
		});

	}

	/**
	 * submit old phone verify code .
	 */
	public final void submitOldPhoneCode(final String phone, String verifyCode) {
		// Sends 102 before posting and 103 on both success and failure, so each 102 is followed by
		// a 103 once the request finishes.
		MessageUtil.sendWhat(handler, 102);
		ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("mobile", StringCodec.encryptWithDeviceKey(phone)));
		postParams.add(new BasicNameValuePair("verifycode", StringCodec.encryptWithDeviceKey(verifyCode)));
		// 验证手机是否绑定其他用户
		postParams.add(new BasicNameValuePair("checkuser", "1"));
		new PostRequest(com.weltatra.android.sdk.config.ApiUrls
				.getInstance()
				.getPhoneVerifyUrl(), postParams, ApiParams.buildSignedInfoQuery(), new BaseRequest.Listener() {


			@Override
			public void onSuccess(JSONObject json) {
				MessageUtil.sendWhat(handler, 103);
				Message msg = handler.obtainMessage();
				// 106 carries the verify reply; the handler moves to step two only when its result
				// is 1.
				msg.what = 106;
				msg.obj = json;
				Bundle data = new Bundle();
				data.putString("param1", phone);
				msg.setData(data);
				handler.sendMessage(msg);


			}


			@Override
			public void onFailure() {
				MessageUtil.sendWhat(handler, 103);
			}
		});
	}

	/**
	 * 重绑旧手机号码
	 */
	public final void submitOldPhone() {
		// The network is checked before the code, so with no connection the no-network tip wins
		// even over an empty code field.
		KeyboardUtils.hideKeyboard(ActivityHelper.getTopActivity());
		if (!HttpUploader.isNetworkAvailable(getContext())) {
			tipText.setText(ActivityHelper.getStringResId("niustring_hint_has_not_network"));
			return;
		}
		String code = verifyCodeInput.getText().toString().trim();
		if (CommonUtils.isEmpty(code)) {
			tipText.setText(ActivityHelper.getStringResId("niustring_please_input_verify_msg"));
			return;
		}
		// Always verifies boundPhone; step one has no typed phone field.
		submitOldPhoneCode(boundPhone, code);

	}

	/**
	 * 提交新手机
	 */
	public final void submitNewPhone() {
		String newPhoneNumber = newPhoneInput.getText().toString().trim();
		String verifyCode = verifyCodeInput.getText().toString().trim();
		// Checks run in this order: new number empty, number format, code empty, then network,
		// which returns without a tip.
		if (CommonUtils.isEmpty(newPhoneNumber)) {
			tipText.setText(ActivityHelper.getStringResId("niustring_hint_text_new_phone"));
			return;
		} else if (!CommonUtils.isPhoneNumber(newPhoneNumber)) {
			tipText.setText(ActivityHelper.getStringResId("niustring_text_edt_tip_phone"));
			return;
		}

		if (CommonUtils.isEmpty(verifyCode)) {
			tipText.setText(ActivityHelper.getStringResId("niustring_please_input_verify_msg"));
			return;
		}

		if (!HttpUploader.isNetworkAvailable(getContext())) {
			return;
		}

		ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("mobile", StringCodec.encryptWithDeviceKey(newPhoneNumber)));
		postParams.add(new BasicNameValuePair("verifycode", StringCodec.encryptWithDeviceKey(verifyCode)));

		// A success is passed on as message 126, and a failure does nothing.
		new PostRequest(ApiUrls.getInstance().getRebindUrl(), postParams,
				ApiParams.buildSignedInfoQuery(), new BaseRequest.Listener() {


			@Override
			public void onSuccess(JSONObject json) {
				Message msg = handler.obtainMessage();
				msg.what = 126;
				msg.obj = json;
				Bundle data = new Bundle();
				msg.setData(data);
				handler.sendMessage(msg);
			}


			@Override
			public void onFailure() {
			}
		});

	}





}
