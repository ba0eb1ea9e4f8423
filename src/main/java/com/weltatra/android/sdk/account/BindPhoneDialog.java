/*
 * Shows a dialog for binding a phone number and password to the signed-in account. `onCreate` must
 * run first, because it calls `onLayoutReady`, which finds the views and attaches the phone
 * watcher and click handlers. Typing an 11-character number starts a server status check. The code
 * button starts a 120-second countdown and requests an SMS code. Submit sends the encrypted phone,
 * password and code. Every network callback posts a `Message` to `handler`, which switches on
 * `what` (125 code reply, 130 bind reply, 132 status reply) and updates views, buttons and
 * `UserSession`.
 */
package com.weltatra.android.sdk.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.config.ApiUrls;
import com.weltatra.android.sdk.config.StatEvent;
import com.weltatra.android.sdk.event.EquipmentReporter;
import com.weltatra.android.sdk.helper.ApiParams;
import com.weltatra.android.sdk.helper.CommonUtils;
import com.weltatra.android.sdk.helper.ConfirmDialog;
import com.weltatra.android.sdk.helper.HttpUploader;
import com.weltatra.android.sdk.helper.MessageUtil;
import com.weltatra.android.sdk.helper.StringCodec;
import com.weltatra.android.sdk.dialog.BaseDialog;
import com.weltatra.android.sdk.http.BaseRequest;
import com.weltatra.android.sdk.http.DialogHandler;
import com.weltatra.android.sdk.http.PostRequest;
import com.weltatra.android.sdk.listener.OnProcessListener;
import com.weltatra.android.sdk.model.BaseResponse;
import com.weltatra.android.sdk.model.UserInfo;
import com.weltatra.android.sdk.model.UserSession;
import com.weltatra.android.sdk.util.ActivityHelper;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 绑定手机
 */
@SuppressLint("NewApi")
public class BindPhoneDialog extends BaseDialog {
	
	/**
	 * Holds only 11 or 12 after construction; the constructor maps the incoming value to one of
	 * these.
	 */
	public int dialogType = 12;
	
	public EditText phoneInput, passwordInput, codeInput;
	public Button codeButton, submitButton;
	public TextView errorText, accountText;
	/**
	 * These three codes are compared against `BaseResponse.getResult()` for status replies (what
	 * 132) to decide whether both buttons stay clickable.
	 */
	public int stateUsable = 2;// 账号可用
	public int stateBound = 3;// 账号被绑定
	public int stateLocked = 4;

	/**
	 * Replaced on every accepted code request; it stays null until the first one, which is why the
	 * handler and `onWindowFocusChanged` null-check it.
	 */
	public CodeCountDownTimer codeTimer;
	/**
	 * A value of 1 makes a successful bind send the login-success broadcast, and makes the close
	 * view call `dismiss()` rather than broadcasting.
	 */
	public int fromLogin = 0;

	public BindPhoneDialog(@NonNull Context context, int themeResId, int dialogType, int fromLogin,String flag) {
		super(context, themeResId);
		// Maps -1 to 11 and every other value to 12; for example, passing 5 stores 12.
		this.dialogType = (dialogType == -1) ? 11 : 12;
		this.fromLogin = fromLogin;
		this.dialogFlag = flag;
	}

	@Override
	public String getLayoutName() {
		return "niulayout_act_bind_safe_phone";
	}
	
	public ConfirmDialog mustBindDialog;
	
	/**
	 * Blocks the normal left action only for a guest account when the manifest meta-data
	 * `IS_MUST_BIND_TEL` is "yes" (any case). Instead it asks for confirmation, and confirming
	 * logs the user out; cancelling only closes the prompt.
	 */
	@Override
	public void performLeftAction() {
		if(UserSession.getInstance().isGuestAccount() && ActivityHelper.getMetaData(getContext(), "IS_MUST_BIND_TEL").toLowerCase().equals("yes")) {
			mustBindDialog = new ConfirmDialog(getContext(), "你的账号还未绑定手机号，为了你的账号安全请绑定手机号后进行游戏！", 
					"", ActivityHelper.getString(ActivityHelper.getStringResId("niustring_btn_ensure_update")), 
					new ConfirmDialog.OnConfirmListener() {
						@Override
						public void onClick(View v) {
							int id = v.getId();
							if (ActivityHelper.getIdResId("niuviewid_dialog_btn_cannel") == id) {
								mustBindDialog.dismiss();
							}
							
							if (ActivityHelper.getIdResId("niuviewid_dialog_btn_sure") == id) {
								mustBindDialog.dismiss();
								WeltatraGame.getInstance().logout(getContext(), new OnProcessListener() {
									
									@Override
									public void finishProcess(int requestCode, Bundle resultData) {
										
									}
								});
							}
						}
					});
			mustBindDialog.show();
		} else {
			super.performLeftAction();
		}
	}
	
	@Override
	public int computeLeftAction() {
		if ("flag_menu".equals(dialogFlag) || "flag_manual_menu".equals(dialogFlag)) {
			return 11;
		} else if ("1".equals(dialogType) || "flag_menu_account".equals(dialogFlag) || (WeltatraGame.getPackageName().concat("_GAMESDK_ACTION_CLOSEACTIVITY_MENU").equals(dialogFlag))) {
			return 13;
		} else {
			return 12;
		}
	}

	@Override
	public int computeRightAction() {
		return 22;
	}

	@Override
	@SuppressLint("")
	public void onLayoutReady() {
		super.onLayoutReady();

		accountText = findTypedView(TextView.class, ActivityHelper
				.getIdResId("niuviewid_mAccountView_act_txv_account"));
		phoneInput = findTypedView(EditText.class, ActivityHelper
				.getIdResId("niuviewid_mAccountView_act_bind_safe_phone"));
		passwordInput = findTypedView(EditText.class, ActivityHelper
				.getIdResId("niuviewid_mPasswordView_act_bind_safe_phone_password"));
		codeInput = findTypedView(
				EditText.class,
				ActivityHelper
						.getIdResId("niuviewid_mMessageView_act_bind_safe_phone_textmessage"));
		codeButton = findTypedView(
				Button.class,
				ActivityHelper
						.getIdResId("niuviewid_mMessageBtn_act_bind_safe_phone_request"));
		errorText = findTypedView(
				TextView.class,
				ActivityHelper
						.getIdResId("niuviewid_textview_retrivepassword_phone"));
		submitButton = findTypedView(
				Button.class,
				ActivityHelper
						.getIdResId("niuviewid_mCommitView_act_bind_safe_phone_confirm"));

		phoneInput.addTextChangedListener(phoneWatcher);

		setTitleRes(ActivityHelper.getStringResId("niustring_title_bind_phone"));
		accountText.setText(""
				+ UserSession.getInstance().getCurrentUser().getNickName());

		// One listener, this dialog's `onClick`, serves the code button, the submit button and the
		// close view, and dispatches by view id.
		bindClickListeners(this, new int[] {ActivityHelper.getIdResId("niuviewid_mMessageBtn_act_bind_safe_phone_request"),
				ActivityHelper.getIdResId("niuviewid_mCommitView_act_bind_safe_phone_confirm"),
				ActivityHelper.getIdResId("niuviewid_view_null")});

		// Uses the same guest plus `IS_MUST_BIND_TEL` test as `performLeftAction`, so the warning
		// text matches the blocked back action.
		if (UserSession.getInstance().isGuestAccount() && ActivityHelper.getMetaData(getContext(), "IS_MUST_BIND_TEL").toLowerCase().equals("yes")) {
			errorText.setText("为了保证你的账号安全，请先绑定手机号再进行游戏！");
		}
	}

	/**
	 * 手机输入框
	 */
	public TextWatcher phoneWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// Runs on every edit, so each change that leaves a valid 11-character number fires a
			// new status request.
			checkPhoneInput(s);
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * 检测登录的手机号码
	 */
	public final void checkPhoneInput(CharSequence s) {

		// Both the exact length of 11 and `isPhoneNumber` must hold; a 10-character prefix only
		// clears the error text and sends nothing.
		if (s.toString().length() == 11 && CommonUtils.isPhoneNumber(s.toString())) {
			String phone = s.toString();

			checkPhoneStatus(phone);
		} else {

			errorText.setText("");
		}
	}

	/**
	 * 是否是老用户的手机账号
	 */
	public final void checkPhoneStatus(final String phone) {

		// Sends the encrypted phone to the check URL. A reply is forwarded as what 132, and a
		// failed request changes nothing on screen.
		if (HttpUploader.isNetworkAvailable(getContext())) {

			ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("mobile", StringCodec
					.encryptWithDeviceKey(phone)));

			new PostRequest(ApiUrls.getInstance()
					.getPhoneCheckUrl(), nvps, ApiParams.buildSignedInfoQuery(),
					new BaseRequest.Listener() {

						@Override
						public void onSuccess(JSONObject json) {
							// Posting through `handler` moves the view updates out of the request
							// callback and into `onMessage`.
							Message msg = handler.obtainMessage();
							msg.what = 132;
							msg.obj = json;
							Bundle b = new Bundle();
							msg.setData(b);
							handler.sendMessage(msg);
						}

						@Override
						public void onFailure() {

						}

					});
		} else {

			errorText.setVisibility(View.VISIBLE);
			errorText.setText(ActivityHelper
					.getStringResId("niustring_hint_has_not_network"));
		}
	}

	/**
	 * 申请验证码
	 */
	public final void requestCode(final String type) {

		// Validates before any network work: an empty number and a badly formatted number each
		// show their own hint and start no timer.
		String phone = phoneInput.getText().toString().trim();
		if (CommonUtils.isEmpty(phone)) {

			errorText.setText(ActivityHelper
					.getStringResId("niustring_hint_phone_num_not_empty"));
		} else if (!CommonUtils.isPhoneNumber(phone)) {

			errorText.setText(ActivityHelper
					.getStringResId("niustring_hint_phone_num_format"));
		} else {

			if (HttpUploader.isNetworkAvailable(getContext())) {
				// 1000 × 60 × 2 = 120000 ms with 1000 ms ticks, so the button counts down about
				// 120 seconds before `onFinish` re-enables it.
				codeTimer = new CodeCountDownTimer(1000 * 60 * 2, 1000);
				codeTimer.start();

				ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("mobile", StringCodec
						.encryptWithDeviceKey(phone)));

				new PostRequest(ApiUrls.getInstance()
						.getPhoneCodeUrl(), nvps, ApiParams.buildSignedInfoQuery(),
						new BaseRequest.Listener() {

							@Override
							public void onSuccess(JSONObject json) {
								Message msg = handler.obtainMessage();
								msg.what = 125;
								msg.obj = json;
								Bundle b = new Bundle();
								msg.setData(b);
								handler.sendMessage(msg);
							}

							@Override
							public void onFailure() {
								// 请求失败：停止倒计时，恢复按钮并提示
								handler.post(new Runnable() {
									@Override
									public void run() {
										// `cancel` does not invoke `onFinish`, so it is called
										// directly to restore the button's text and clickability.
										codeTimer.cancel();
										codeTimer.onFinish();
										errorText.setText(ActivityHelper.getStringResId("niustring_hint_http_request_fail"));
									}
								});
							}

						});
			} else {

				errorText
						.setText(ActivityHelper
								.getStringResId("niustring_hint_has_not_network"));
			}
		}
	}

	/**
	 * Disables the code button while running and restores it on finish. The dialog also calls
	 * `onFinish` by hand after `cancel` whenever a countdown is cut short.
	 */
	public class CodeCountDownTimer extends CountDownTimer {

		/**
		 * @param millisInFuture
		 *            总的倒计时时间
		 * @param countDownInterval
		 *            更新的时间间隔
		 */
		public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * 倒计时完成时的处理
		 */
		@Override
		public void onFinish() {

			codeButton.setBackgroundDrawable(ActivityHelper.getDrawableByName("" +
					""));
			codeButton.setClickable(true);
			codeButton.setText(ActivityHelper
					.getString(ActivityHelper
							.getStringResId("niustring_btn_send_message_verify")));
		}

		/**
		 * 倒计时进行时的处理
		 */
		@Override
		public void onTick(long millisUntilFinished) {

			// Integer division truncates; 119500 ms remaining shows as "119)".
			codeButton.setText(millisUntilFinished / 1000 + ")");
			codeButton.setBackgroundDrawable(ActivityHelper
					.getDrawableByName("niudraw_conner_btn_get_verify_again_bg"));
			codeButton.setClickable(false);
		}
	}

	/**
	 * Field initializers run after the `BaseDialog` constructor returns, so `getContext()` is
	 * already available here.
	 */
	public DialogHandler handler = new DialogHandler(getContext(), new DialogHandler.MessageCallback() {

		@Override
		public void onMessage(Message msg) {

			UserInfo response = null;
			if (125 == msg.what) {

				response = new UserInfo((JSONObject) msg.obj);
				// A failed code reply stops the countdown so the user can ask again at once; the
				// server's description is shown in either case.
				if (!response.isSuccess() && CommonUtils.isNotNull(codeTimer)) {
					codeTimer.cancel();
					codeTimer.onFinish();
				}
				errorText.setText(response.getDesc());
			} else if (126 == msg.what) {

				response = new UserInfo((JSONObject) msg.obj);
				ActivityHelper.showLongToast(response.getDesc());

				if (response.isSuccess()) {
					dismiss();
				}
			} else if (130 == msg.what) {

				final UserInfo user = new UserInfo((JSONObject) msg.obj);
				if (user.isSuccess()) {

					// On a successful bind, the last logged-in user is marked with login type "1",
					// given the phone carried in the message's `param1`, and made the current
					// account before the broadcasts go out.
					UserInfo currentUser = UserSession.getInstance().getLastLoginUser();
					currentUser.setLoginType("1");
					Bundle bundle = msg.getData();
					if (bundle.containsKey("param1")) {
						currentUser.setMobile(bundle.getString("param1"));
					}

					UserSession.getInstance().switchAccount(currentUser);
					ActivityHelper
							.showToast(
									ActivityHelper
											.getStringResId("niustring_text_bind_successed"),
									new Object[] {});

					if (fromLogin == 1) {
						ActivityHelper.sendLoginSuccessBroadcast(true, 17,
								getContext(), dialogFlag);
					}
					
					// Separate from the `fromLogin` check, so both broadcasts can fire for the
					// same bind.
					if (ActivityHelper.getMetaData(getContext(), "IS_MUST_BIND_TEL").toLowerCase().equals("yes")) {
						ActivityHelper
						.sendBroadcast(WeltatraGame.getPackageName().concat("_GAMESDK_ACTION_LOGIN"),
								35, 17, getContext());
					}
					
					// Sent last, after the session and login broadcasts have been updated.
					sendDismissBroadcast();

				} else {

					errorText.setText(user.getDesc());
				}
			} else if (132 == msg.what) {
				BaseResponse result = new BaseResponse((JSONObject) msg.obj);
				// Only codes 3 and 4 disable both buttons. Code 2 and any unlisted code enable
				// them, differing only in which text is shown.
				if (result.getResult() == stateUsable) {

					codeButton.setClickable(true);
					submitButton.setClickable(true);
					errorText.setText(ActivityHelper
							.getStringResId("niustring_btn_goto_bind_useful_phone"));
				} else if (result.getResult() == stateBound) {

					codeButton.setClickable(false);
					submitButton.setClickable(false);
					errorText
							.setText(ActivityHelper.getString(ActivityHelper
									.getStringResId("niustring_btn_goto_bind_usered_phone"))
									+ "-" + result.getDesc());
				} else if (result.getResult() == stateLocked) {

					codeButton.setClickable(false);
					submitButton.setClickable(false);
					errorText
							.setText(ActivityHelper.getString(ActivityHelper
									.getStringResId("niustring_btn_goto_bind_usered_phone"))
									+ "-" + result.getDesc());
				} else {

					codeButton.setClickable(true);
					submitButton.setClickable(true);
					errorText.setText(result.getDesc());
				}
			}

		}

	});

	/**
	 * 提交绑定
	 */
	public final void submitBind() {

		String phone = phoneInput.getText().toString().trim();
		String code = codeInput.getText().toString().trim();
		String password = passwordInput.getText().toString().trim();

		// Checks are ordered and each failure stops the method: phone format, empty password,
		// password length 6–12 (for example, 5 characters is rejected), then empty code.
		if (CommonUtils.isEmpty(phone) || !CommonUtils.isPhoneNumber(phone)) {
			errorText.setText(ActivityHelper
					.getStringResId("niustring_hint_phone_num_format"));
			return;
		}

		if (CommonUtils.isEmpty(password)) {

			errorText.setText(ActivityHelper
					.getStringResId("niustring_text_edt_tip_password"));
			return;
		} else {

			if (password.length() < 6 || password.length() > 12) {

				errorText.setText(ActivityHelper
						.getStringResId("niustring_hint_password_length"));
				return;
			}
		}

		if (CommonUtils.isEmpty(code)) {

			errorText.setText(ActivityHelper
					.getStringResId("niustring_hint_phone_message_text_not_empty"));
		} else {

			if (HttpUploader.isNetworkAvailable(getContext())) {

				// Message 102 is posted before the bind request and 103 after it finishes, whether
				// it succeeds or fails.
				MessageUtil.sendEmptyMessage(handler, 102);

				ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("mobile", StringCodec
						.encryptWithDeviceKey(phone)));
				nvps.add(new BasicNameValuePair("password", StringCodec
						.encryptWithDeviceKey(StringCodec.md5Hex(password))));
				nvps.add(new BasicNameValuePair("verifycode", StringCodec
						.encryptWithDeviceKey(code)));

				new PostRequest(ApiUrls.getInstance()
						.getBindPhoneUrl(), nvps,
						ApiParams.buildSignedInfoQuery(), new BaseRequest.Listener() {

					@Override
					public void onSuccess(JSONObject json) {
						MessageUtil.sendEmptyMessage(handler, 103);

						Message msg = handler.obtainMessage();
						msg.what = 130;
						msg.obj = json;

						Bundle b = new Bundle();
						// Carries the submitted phone to the handler, which stores it as the
						// account's mobile on success.
						b.putString("param1", phone);
						msg.setData(b);
						handler.sendMessage(msg);
					}

					@Override
					public void onFailure() {
						MessageUtil.sendEmptyMessage(handler, 103);

					}

				});
			} else {

				errorText
						.setText(ActivityHelper
								.getStringResId("niustring_hint_has_not_network"));
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		int id = v.getId();

		if (ActivityHelper.getIdResId("niuviewid_mMessageBtn_act_bind_safe_phone_request") == id) {

			requestCode("1");
		} else if (ActivityHelper
				.getIdResId("niuviewid_mCommitView_act_bind_safe_phone_confirm") == id) {

			submitBind();
		} else if (ActivityHelper.getIdResId("niuviewid_view_null") == id) {

			// The close view dismisses directly only when the dialog was opened from login;
			// otherwise it broadcasts the dismissal.
			if (fromLogin == 1) {

				dismiss();
			} else {

				sendDismissBroadcast();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// `onLayoutReady` is driven from here, so the views and listeners exist only after
		// `onCreate`.
		onLayoutReady();

		// 统计开启绑定手机页面
		EquipmentReporter.getInstance().reportEquipment(StatEvent.OPEN_BIND_TEL);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// 销毁定时器，并恢复获取验证码按钮
		if (!hasFocus && CommonUtils.isNotNull(codeTimer)) {
			codeTimer.cancel();
			codeTimer.onFinish();
		}
	}

}
