/*
 * Runs the first step of password recovery: the player types a phone number or account name, the
 * dialog posts it to the account-type endpoint, and the reply decides what happens next.
 * requestResetCode encrypts the trimmed input with the device key and sends it. On success it
 * hands the JSON to the dialog's handler as message 125, so the reply is handled in the
 * DialogHandler callback rather than in the request listener. A verify value of "1" opens the
 * reset-password dialog, but only for a phone number. A value of "2" swaps to the bind layout, and
 * "0" or a result other than 1 shows the server's desc.
 */
package com.weltatra.android.sdk.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.WeltatraGameNavigator;
import com.weltatra.android.sdk.config.ApiUrls;
import com.weltatra.android.sdk.dialog.BaseDialog;
import com.weltatra.android.sdk.helper.ApiParams;
import com.weltatra.android.sdk.helper.CommonUtils;
import com.weltatra.android.sdk.helper.DialogHelper;
import com.weltatra.android.sdk.helper.HttpUploader;
import com.weltatra.android.sdk.helper.KeyboardUtils;
import com.weltatra.android.sdk.helper.StringCodec;
import com.weltatra.android.sdk.http.BaseRequest;
import com.weltatra.android.sdk.http.DialogHandler;
import com.weltatra.android.sdk.http.PostRequest;
import com.weltatra.android.sdk.model.UserInfo;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.widget.WeltatraGameClearEditText;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ForgetPasswordDialog extends BaseDialog implements View.OnClickListener {

	/**
	 * 手机号或者账号输入框
	 */
	public WeltatraGameClearEditText accountInput;

	/**
	 * 提示登录文本
	 */
	public TextView gotoLoginText;

	/**
	 * 输入手机号界面
	 */
	public LinearLayout verifyAccountLayout;

	/**
	 * 绑定手机号界面
	 */
	public LinearLayout bindAccountLayout;

	/**
	 * Field initializers run after BaseDialog's constructor returns, so getContext() already has a
	 * value when this handler is built.
	 */
	public DialogHandler handler = new DialogHandler(getContext(), new DialogHandler.MessageCallback() {

		@Override
		public void onMessage(Message msg) {
			// 125 is the only code this dialog sends, from requestResetCode's success callback;
			// any other code is ignored.
			if (125 == msg.what) {
				UserInfo userInfo = new UserInfo((JSONObject) msg.obj);
				if (userInfo.getResult() == 1) {
					if (userInfo.getVerify().equals("1")) {
						// Even when the server allows a reset, the next dialog needs a phone
						// number, so a typed account name only shows a toast asking for the bound
						// phone.
						if (CommonUtils.isPhoneNumber(accountInput.getText().toString().trim())) {
							// Passes the trimmed input as the phone and forwards this dialog's
							// flag unchanged.
							DialogHelper.getInstance().showResetPasswordDialog(getContext(),
									ActivityHelper.getString(ActivityHelper.getStringResId("niustring_title_reset_password"))
									, accountInput.getText().toString().trim(), getFlag());
							dismiss();
						} else {
							ActivityHelper.showToast("请输入该账号所绑定的手机号进行重置密码");
						}
					} else if (userInfo.getVerify().equals("2")) {
						// Nothing is dismissed here; the same dialog stays open with
						// verifyAccountLayout hidden and bindAccountLayout shown.
						showBindLayout();

					} else if (userInfo.getVerify().equals("0")) {
						ActivityHelper.showToast(userInfo.getDesc());
					}
				} else {
					ActivityHelper.showToast(userInfo.getDesc());
				}

			}

		}
	});

	/**
	 * The type argument is not stored; only flag is kept, in the inherited dialogFlag that getFlag
	 * returns.
	 */
	public ForgetPasswordDialog(@NonNull Context context, int themeResId, String type, String flag) {
		super(context, themeResId);
		this.dialogFlag = flag;
	}

	private String getFlag() {
		return dialogFlag;
	}

	/**
	 * Returns a fixed action code to BaseDialog; RebindPhoneDialog returns the same 12 and 22
	 * pair.
	 */
	@Override
	public int computeLeftAction() {
		return 12;
	}

	@Override
	public int computeRightAction() {
		return 22;
	}

	@Override
	public String getLayoutName() {
		return "niulayout_act_forget_password";
	}



	@Override
	public void onLayoutReady() {
		super.onLayoutReady();
		setTitleRes(ActivityHelper.getStringResId("niustring_text_forget_code"));

		bindViews();

		// Each id registered here needs a matching branch in onClick, or clicks on it do nothing
		// beyond super.onClick.
		bindClickListeners(this, new int[]{ActivityHelper.getIdResId("niuviewid_forget_act_btn_do_next_step"),
				ActivityHelper.getIdResId("niuviewid_forget_act_goto_login_by_phone"),
				ActivityHelper.getIdResId("niuviewid_forget_act_btn_to_kefu"),
				ActivityHelper.getIdResId("niuviewid_view_null")}
		);
	}

	public final void bindViews() {
		verifyAccountLayout = findTypedView(LinearLayout.class, ActivityHelper.getIdResId("niuviewid_forget_act_lin_verify_account"));
		bindAccountLayout = findTypedView(LinearLayout.class, ActivityHelper.getIdResId("niuviewid_forget_act_lin_nubind_account"));
		accountInput = findTypedView(WeltatraGameClearEditText.class,
				ActivityHelper.getIdResId("niuviewid_forget_act_edt_input_phone_or_name"));
		Button doNextButton = findTypedView(Button.class,
				ActivityHelper.getIdResId("niuviewid_forget_act_btn_do_next_step"));
		Button toKefuButton = findTypedView(Button.class,
				ActivityHelper.getIdResId("niuviewid_forget_act_btn_to_kefu"));
		gotoLoginText = findTypedView(TextView.class,
				ActivityHelper.getIdResId("niuviewid_forget_act_goto_login_by_phone"));
		// The go-to-login text is hidden as soon as it is bound.
		gotoLoginText.setVisibility(View.GONE);
	}

	/**
	 * 显示绑定界面
	 */
	public final void showBindLayout() {
		verifyAccountLayout.setVisibility(View.GONE);
		bindAccountLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		// Resource ids are resolved by name on every click and compared with the clicked view's
		// id.
		if (ActivityHelper.getIdResId("niuviewid_forget_act_btn_do_next_step") == view.getId()) {

			requestResetCode();

		} else if (view.getId() == ActivityHelper.getIdResId("niuviewid_forget_act_goto_login_by_phone")) {
			Intent intent = new Intent();
			intent.putExtra("login", "login");
			dismiss();

		} else if (view.getId() == ActivityHelper.getIdResId("niuviewid_forget_act_btn_to_kefu")) {

			WeltatraGameNavigator.openSdkPage(getContext(), "",
					com.weltatra.android.sdk.config.ApiUrls.getInstance().getAccountRetrieveUrl(),
					null, "");

		} else if (ActivityHelper.getIdResId("niuviewid_view_null") == view.getId()) {
			// The blank-area id dismisses by broadcast when a user is logged in; otherwise it runs
			// the left action.
			if (WeltatraGame.getInstance().isLogined()) {
				sendDismissBroadcast();
			} else {
				performLeftAction();
			}

		}
	}

	public final void requestResetCode() {
		// 在此关闭该页面中输入框的键盘
		KeyboardUtils.hideKeyboard(ActivityHelper.getTopActivity());
		String accountContent = accountInput.getText().toString().trim();
		// Empty input returns with no toast and no request.
		if (accountContent.isEmpty()) {
			return;
		}

		if (!HttpUploader.isNetworkAvailable(getContext())) {
			ActivityHelper.showToast(
					ActivityHelper.getStringResId("niustring_hint_has_not_network"),
					new Object[0]);
			return;
		}
		ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
		// The account value is encrypted with the device key before it is posted, and a fresh
		// signed query is built for each request.
		postParams.add(new BasicNameValuePair("account", StringCodec.encryptWithDeviceKey(accountContent)));
		new PostRequest(ApiUrls.getInstance().getAccountTypeUrl(), postParams,
				ApiParams.buildSignedInfoQuery(), new BaseRequest.Listener() {
			@Override
			public void onSuccess(JSONObject json) {
				// The reply reaches the UI only through the handler's message queue; the attached
				// Bundle is empty and carries no data.
				Message msg = handler.obtainMessage();
				msg.what = 125;
				msg.obj = json;
				Bundle data = new Bundle();
				msg.setData(data);
				handler.sendMessage(msg);
			}


			// A failed request does nothing, so the dialog stays as it is with no message.
			@Override
			public void onFailure() {

			}
		});

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Views are bound and click listeners attached here, after super.onCreate, before any
		// click or handler message can use the fields.
		onLayoutReady();

	}
}
