/*
 * Runs the SDK's login dialog. Eight page layouts share one window, and showPage keeps exactly one
 * of them visible. onClick maps button ids to validation methods, and those methods post encrypted
 * form fields through PostRequest. Every network reply is turned into a Message for handler, so
 * the callback built in the constructor decides the next page, a toast or a finished login. A
 * successful login goes through UserSession.switchAccount and then finishLogin, which either
 * broadcasts success or opens identity verification through IdVerifyDialog and the VerifyId
 * listener classes. bindViews must run (from onCreate) before any page method, because every view
 * field starts null.
 */
package com.weltatra.android.sdk.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.WeltatraGameNavigator;
import com.weltatra.android.sdk.config.ApiUrls;
import com.weltatra.android.sdk.config.StatEvent;
import com.weltatra.android.sdk.event.EquipmentReporter;
import com.weltatra.android.sdk.helper.AccountShareImage;
import com.weltatra.android.sdk.helper.ApiParams;
import com.weltatra.android.sdk.helper.CommonUtils;
import com.weltatra.android.sdk.helper.ConfirmDialog;
import com.weltatra.android.sdk.helper.DeviceIds;
import com.weltatra.android.sdk.helper.DialogHelper;
import com.weltatra.android.sdk.helper.HttpUploader;
import com.weltatra.android.sdk.helper.Logger;
import com.weltatra.android.sdk.helper.MessageUtil;
import com.weltatra.android.sdk.helper.PrefsHelper;
import com.weltatra.android.sdk.helper.StringCodec;
import com.weltatra.android.sdk.dialog.BaseDialog;
import com.weltatra.android.sdk.dialog.ClickGuard;
import com.weltatra.android.sdk.dialog.IdVerifyDialog;
import com.weltatra.android.sdk.dialog.ScrollVerifyDialog;
import com.weltatra.android.sdk.dialog.SwipeVerifyDialog;
import com.weltatra.android.sdk.http.BaseRequest;
import com.weltatra.android.sdk.http.DialogHandler;
import com.weltatra.android.sdk.http.PostRequest;
import com.weltatra.android.sdk.listener.OnProcessListener;
import com.weltatra.android.sdk.model.BaseResponse;
import com.weltatra.android.sdk.model.UserInfo;
import com.weltatra.android.sdk.model.UserSession;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.widget.WeltatraGameUserListView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Login dialog with switchable pages for fast, phone and account login or registration.
 */
public class LoginDialog extends BaseDialog implements View.OnClickListener {
	public static final String TAG = LoginDialog.class.getSimpleName();
	public LinearLayout chooseWayPage;
	public LinearLayout fastLoginPage;
	public LinearLayout fastRegisterResultPage;
	public LinearLayout inputPhonePage;
	public LinearLayout phoneRegisterPage;
	public LinearLayout pwdOrVerifyPage;
	public RelativeLayout accountPage;
	public LinearLayout registerAccountPage;
	/**
	 * Real mobile number behind the masked text shown in accountInput. It is empty when the field
	 * holds a user name or was cleared by the delete-key listener.
	 */
	public String maskedPhone;
	public CheckBox fastAgreeCheckBox;
	public TextView gameAccountView;
	/**
	 * Plain password of a just-created guest account, kept between showAccountCredentials and
	 * loginWithFastAccount, which clears it afterwards.
	 */
	public String password;
	public ConfirmDialog dialog;
	public TextView passwordView;
	public TextView phoneNumberView;
	public EditText phoneInput;
	public EditText registerVerifyCodeInput;
	public Button registerVerifyCodeButton;
	public CheckBox phoneAgreeCheckBox;
	public LinearLayout pwdLoginLayout;
	public Button loginVerifyCodeButton;
	public EditText loginVerifyCodeInput;
	public EditText phoneLoginPwdInput;
	public TextView loginPhoneView;
	public TextView verifyLoginTab;
	public TextView pwdLoginTab;
	public LinearLayout verifyCodeLoginLayout;
	public ScrollView accountMenuScroll;
	public EditText registerPhoneInput;
	public EditText registerVerifyInput;
	public EditText registerPwdInput;
	public Button registerAccountVerifyButton;
	public CheckBox registerAgreeCheckBox;
	/**
	 * Guest user returned by the arg1 136 reply, held until the player leaves the credentials page
	 * through loginWithFastAccount.
	 */
	public UserInfo pendingUser;
	public EditText fastSetPwdInput;
	public EditText accountInput;
	public EditText accountPwdInput;
	/**
	 * User last passed to fillUserInfo; it is set even when that user was refused as already
	 * logged in.
	 */
	public UserInfo currentUser;
	public IdVerifyDialog verifyDialog;
	public WeltatraGameUserListView userListView;
	/**
	 * Saved accounts in the order UserSession.getSortedUsers gives them; removeUser edits this
	 * list and rebinds the list widget.
	 */
	public ArrayList<UserInfo> userList;
	/**
	 * Page ids accepted by showPage. A message with what 132 carries one of them in arg1 to tell
	 * which form asked for the phone check.
	 */
	public int PAGE_CHOOSE_WAY = 1;
	public int PAGE_FAST_LOGIN = 2;
	public int PAGE_INPUT_PHONE = 3;
	public int PAGE_PHONE_REGISTER = 4;
	public int PAGE_PWD_OR_VERIFY = 5;
	public int PAGE_ACCOUNT_LOGIN = 6;
	public int PAGE_ACCOUNT_REGISTER = 7;
	public int PAGE_FAST_RESULT = 8;
	/**
	 * Countdown for the SMS-code buttons; a new one is created on every code request and the
	 * current one is cancelled in dismiss.
	 */
	public CodeCountDownTimer verifyCountDown;
	/**
	 * arg1 marker on a 106 message from a phone registration, which changes the stats event and
	 * sets the real-name status to 0.
	 */
	public int REQUEST_REGISTER = 102;

	/**
	 * A non-empty value makes computeLeftAction return 12 before any other rule is checked.
	 */
	public String cachedAccount;
	/**
	 * CODE_PHONE_REGISTERED, CODE_PHONE_BOUND and CODE_NEED_VERIFY are compared with
	 * BaseResponse.getCode in the phone-check branch of the handler. CODE_ACCOUNT_EXISTS is
	 * compared with arg1 of a failed login message instead.
	 */
	public int CODE_PHONE_REGISTERED = 3;
	public int CODE_PHONE_BOUND = 4;
	public int CODE_ACCOUNT_EXISTS = 101;
	public int CODE_NEED_VERIFY = 2;

	/**
	 * Starts as "0"; computeLeftAction returns 13 only when it is "1" and no earlier rule matched.
	 */
	public String verifyFlag;
	/**
	 * Account string of the latest login or phone registration. When it is a phone number, it
	 * fills the mobile of a returned user that has none.
	 */
	public String loginSource;
	/**
	 * True while the saved-account list is hidden. The show-list button toggles it; a touch on the
	 * account field, an item pick and removing the last user all set it back to true.
	 */
	public Boolean listShown;
	public DialogHandler handler;
	public View.OnTouchListener touchListener;

	@Override
	public void onBackPressed() {
		// 防止后退
	}

	/**
	 * Sets default field values and builds the handler and the touch listener. Views are bound
	 * only later in onCreate, so the callbacks defined here must not run before that.
	 */
	public LoginDialog(@NonNull Context context, int themeResId, String menuFlag) {
		super(context, themeResId);
		cachedAccount = "";
		maskedPhone = "";
		pendingUser = new UserInfo();
		listShown = true;
		verifyCountDown = null;
		verifyFlag = "0";
		handler = new DialogHandler(getContext(), new DialogHandler.MessageCallback() {
			@Override
			public void onMessage(Message msg) {
				String loginPassword;
				String accountName;
				String registerMode;
				String responseMessage;
				BaseResponse baseResponse;
				// Dispatch by msg.what: 106 is a login or registration reply, 125 an SMS-code
				// reply, 110 fills the fields from a picked user, 112 asks to confirm a deletion
				// and 132 is a phone-check reply. The callback ignores every other value.
				int i = msg.what;
				if (106 == i) {
					// Bundle keys: param1 is the mode ("EXCHANGE" from requestLogin), param2 the
					// account and param3 the plain password. registerPhoneAndLogin sends no
					// bundle, so all three come out empty.
					Bundle data = msg.getData();
					if (CommonUtils.isNotNull(Boolean.valueOf(data.containsKey("param3")))) {
						registerMode = data.containsKey("param1") ? data.getString("param1") : "";
						accountName = data.containsKey("param2") ? data.getString("param2") : "";
						loginPassword = data.containsKey("param3") ? data.getString("param3") : "";
					} else {
						registerMode = "";
						accountName = "";
						loginPassword = "";
					}
					JSONObject loginPayload = (JSONObject) msg.obj;
					UserInfo loggedInUser = new UserInfo(loginPayload);
					if (CommonUtils.isNotNull(loggedInUser) && loggedInUser.isSuccess()) {
						// Only status "1" counts as logged in. A successful reply with any other
						// status falls through to the short toast of the server message.
						if ("1".equals(loggedInUser.getStatus())) {
							Logger.info("Login", "login");
							Logger.info("Login", msg.arg1 + "");
							// Both phone registrations set arg1 to REQUEST_REGISTER. An empty
							// password means the code-only path of registerPhoneAndLogin, and a
							// non-empty one means the account form of registerByPhone. A
							// registration sets the real-name status to 0; any other login sets it
							// to 1.
							if (CommonUtils.isNotNull(Integer.valueOf(msg.arg1)) && msg.arg1 == REQUEST_REGISTER) {
								Logger.info("Login", "login1");
								if (TextUtils.isEmpty(loginPassword)) {
									Logger.info("Login", "login2");
									EquipmentReporter.getInstance().reportEquipment(StatEvent.REGISTER_SUC_TEL);
								} else {
									Logger.info("Login", "login3");
									EquipmentReporter.getInstance().reportEquipment(StatEvent.REGISTER_SUC_ACCOUNT);
								}
								UserSession.getInstance().setRealNameStatus(0);
							} else {
								UserSession.getInstance().setRealNameStatus(1);
							}
							// The mobile is filled in only when the reply has none and the typed
							// account passes CommonUtils.isPhoneNumber.
							if (CommonUtils.isEmpty(loggedInUser.getMobile()) && CommonUtils.isPhoneNumber(loginSource)) {
								loggedInUser.setMobile(loginSource);
							}
							// EMAIL mode passes the typed account and password along with the
							// user, while EXCHANGE passes only the user; requestLogin always sends
							// EXCHANGE.
							if ("EMAIL".equals(registerMode)) {
								WeltatraGameNavigator.applyUserInfoIfChanged(loggedInUser, accountName, loginPassword);
							} else if ("EXCHANGE".equals(registerMode)) {
								WeltatraGameNavigator.applySavedUserInfo(loggedInUser);
							}
							// The plain password is encrypted with the default key before
							// switchAccount saves the user; fillUserInfo later decrypts it back
							// into the password field.
							loggedInUser.setPassword(StringCodec.encryptHexDefaultKey(loginPassword));
							// switchAccount's result is forwarded as the isNew flag of the success
							// broadcast.
							boolean newAccount = UserSession.getInstance().switchAccount(loggedInUser);
							// arg1 136 marks a guest registration. Instead of finishing the login,
							// the credentials page is shown, and pendingUser keeps the user for
							// loginWithFastAccount.
							if (CommonUtils.isNotNull(Integer.valueOf(msg.arg1)) && msg.arg1 == 136) {
								UserSession.getInstance().setRealNameStatus(0);
								pendingUser = loggedInUser;
								showAccountCredentials(loggedInUser.getUserName(), loginPassword);
								EquipmentReporter.getInstance().reportEquipment(StatEvent.REGISTER_SUC_FAST);
								return;
							}
							finishLogin(loggedInUser, newAccount);
							return;
						}
					} else {
						// On failure, code 2 opens a random slider check, code 10 hands over to
						// the minor-age check, and any other code shows the server message.
						if (loggedInUser.getCode() == 2) {
							showRandomDialog();
							return;
						}
						if (loggedInUser.getCode() == 10) {
							UserSession.getInstance().checkMinorAge(getContext(), 0, false);
							return;
						}
						// Unless arg1 equals CODE_ACCOUNT_EXISTS, the long toast uses the message
						// and falls back to the JSON "error" field; nothing is shown when both are
						// empty. With that arg1 the short toast below shows the message instead.
						if (!CommonUtils.isNotNull(Integer.valueOf(msg.arg1)) || msg.arg1 != CODE_ACCOUNT_EXISTS) {
							responseMessage = CommonUtils.isNotEmpty(loggedInUser.getMessage()) ? loggedInUser.getMessage() : loginPayload.optString("error");
							if (!CommonUtils.isNotEmpty(responseMessage)) {
								return;
							}
							ActivityHelper.showLongToast(responseMessage);
							return;
						}
					}
					ActivityHelper.showToast(loggedInUser.getMessage());
					return;
				}
				if (125 == i) {
					// The SMS-code reply is parsed, and the branch returns without changing any
					// view.
					baseResponse = new BaseResponse((JSONObject) msg.obj);
					if (CommonUtils.isNotNull(baseResponse)) {
						baseResponse.isSuccess();
					}
					return;
				}
				if (110 == i) {
					fillUserInfo((UserInfo) msg.obj);
					return;
				}
				if (112 == i) {
					confirmDeleteUser((UserInfo) msg.obj);
					return;
				}
				if (132 != i) {
					return;
				}
				// In a phone-check reply, arg1 names the page that asked, so the same response
				// codes lead to different actions.
				baseResponse = new BaseResponse((JSONObject) msg.obj);
				if (PAGE_INPUT_PHONE == msg.arg1) {
					// Code 2 opens the phone registration page. Code 3 opens the login page on the
					// verification tab (1), and code 4 opens it on the password tab (2). In each
					// case the typed number is copied onto the next page.
					if (baseResponse.getCode() == CODE_NEED_VERIFY) {
						showPage(PAGE_PHONE_REGISTER);
						phoneNumberView.setText(phoneInput.getText().toString().trim());
						return;
					} else if (baseResponse.getCode() == CODE_PHONE_REGISTERED) {
						showPage(PAGE_PWD_OR_VERIFY);
						loginPhoneView.setText(phoneInput.getText().toString().trim());
						switchLoginTab(1);
						return;
					} else if (baseResponse.getCode() == CODE_PHONE_BOUND) {
						showPage(PAGE_PWD_OR_VERIFY);
						loginPhoneView.setText(phoneInput.getText().toString().trim());
						switchLoginTab(2);
						return;
					}
				} else if (PAGE_ACCOUNT_REGISTER != msg.arg1) {
					return;
				} else {
					// On the account-registration page, code 2 sends the SMS code for the number
					// in registerPhoneInput. Code 3 or 4 shows the
					// niustring_btn_goto_register_usered_phone toast, and any other code shows the
					// server message.
					if (baseResponse.getCode() == CODE_NEED_VERIFY) {
						requestPhoneVerifyCode("1", ActivityHelper.getIdResId("niuviewid_btn_get_register_account_verify_code"));
						return;
					} else if (baseResponse.getCode() == CODE_PHONE_REGISTERED || baseResponse.getCode() == CODE_PHONE_BOUND) {
						ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_btn_goto_register_usered_phone"), new Object[0]);
						return;
					}
				}
				responseMessage = baseResponse.getMessage();
				ActivityHelper.showToast(responseMessage);
			}
		});
		touchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch-down on the account field collapses the saved-account list. Returning
				// false lets the field still handle the touch for focus and cursor.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					hideAccountMenu();
					return false;
				}
				return false;
			}
		};
		dialogFlag = menuFlag;
	}

	/**
	 * Asks before deleting a saved account, naming the user by masked mobile, or by user name when
	 * there is no mobile. Confirming posts 114, calls removeUser, then posts 115 before closing;
	 * cancel only closes. The shared dialog field is overwritten, so it always refers to the
	 * latest confirm dialog.
	 */
	public final void confirmDeleteUser(final UserInfo user) {
		String message = String.format(ActivityHelper.getString(ActivityHelper.getStringResId("niustring_hint_comfirm_deleteaccount")), CommonUtils.isEmpty(user.getMobile()) ? user.getUserName() : ActivityHelper.maskPhone(user.getMobile()));
		if (CommonUtils.isNotNull(user)) {
			dialog = new ConfirmDialog(getContext(), message, ActivityHelper.getString(ActivityHelper.getStringResId("niustring_btn_confirm")), ActivityHelper.getString(ActivityHelper.getStringResId("niustring_btn_cancel")),
					new ConfirmDialog.OnConfirmListener() {
						@Override
						public void onClick(View view) {
							int id = view.getId();
							if (ActivityHelper.getIdResId("niuviewid_dialog_btn_cannel") == id) {
								dialog.dismiss();
							}
							if (ActivityHelper.getIdResId("niuviewid_dialog_btn_sure") == id) {
								MessageUtil.sendMessage(handler, 114);
								removeUser(user);
								MessageUtil.sendMessage(handler, 115);
								dialog.dismiss();
							}
						}
					});
			dialog.show();
		}
	}

	/**
	 * Verification is skipped when the manifest auth type is "1", the user is already verified, or
	 * the session auth type is "0". In that case the success broadcast goes out with the dialog
	 * flag and the play-time check starts. Otherwise a menu pause is broadcast and
	 * showVerifyIdDialog takes over.
	 */
	public final void finishLogin(UserInfo user, boolean isNew) {
		if (UserSession.getInstance().getMetaAuthType(getContext()).equals("1") || user.isRealNameVerified() || UserSession.getInstance().getAuthType().equals("0")) {
			ActivityHelper.sendLoginSuccessBroadcast(isNew, 17, getContext(), dialogFlag);
			WeltatraGame.getInstance().startCheckTime();
			return;
		}
		WeltatraGameNavigator.broadcastMenuPause(getContext());
		showVerifyIdDialog(user, isNew);
	}

	/**
	 * An empty or malformed number gets a toast before any network call. page is passed back as
	 * arg1 of the 132 reply.
	 */
	public final void checkPhoneAndRequestCode(String phone, int page) {
		if (CommonUtils.isEmpty(phone) || !CommonUtils.isPhoneNumber(phone)) {
			ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_hint_phone_num_format"), new Object[0]);
			return;
		}
		requestPhoneCheck(phone, page);
	}

	/**
	 * Shows the guest account and plain password on the result page and keeps the password for
	 * loginWithFastAccount. The share image is made only when external-storage read permission is
	 * already granted; no permission is requested here.
	 */
	public final void showAccountCredentials(String account, String password) {
		passwordView.setText("账号密码：" + password);
		this.password = password;
		gameAccountView.setText("游戏账号：" + account);
		showPage(PAGE_FAST_RESULT);
		if (checkPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"})) {
			AccountShareImage.createAccountImage(getContext(), account, password);
		}
	}

	/**
	 * Registers with phone, SMS code and password. The password is MD5-hashed before device-key
	 * encryption, while the plain value travels in bundle key param3 so the handler can store it.
	 * 102 is posted before the request and 103 on either outcome. The reply goes out as what 106
	 * with arg1 REQUEST_REGISTER, and isRegister is saved as "Phone".
	 */
	public final void registerByPhone(String account, String code, String password2) {
		if (HttpUploader.isNetworkAvailable(getContext())) {
			loginSource = account;
			MessageUtil.sendMessage(handler, 102);
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("account", StringCodec.encryptWithDeviceKey(account)));
			params.add(new BasicNameValuePair("verifycode", StringCodec.encryptWithDeviceKey(code)));
			params.add(new BasicNameValuePair("password", StringCodec.encryptWithDeviceKey(StringCodec.md5Hex(password2))));
			new PostRequest(ApiUrls.getInstance().getRegisterUrl(), params, ApiParams.buildSignedInfoQuery(), new BaseRequest.Listener() {
				@Override
				public void onFailure() {
					MessageUtil.sendMessage(handler, 103);
				}

				@Override
				public void onSuccess(JSONObject json) {
					MessageUtil.sendMessage(handler, 103);
					Message message = handler.obtainMessage();
					message.what = 106;
					message.obj = json;
					message.arg1 = REQUEST_REGISTER;
					Bundle bundle = new Bundle();
					bundle.putString("param3", password2);
					message.setData(bundle);
					handler.sendMessage(message);
					PrefsHelper.getInstance().setString("isRegister", "Phone");
				}
			});
			return;
		}
		ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_hint_has_not_network"), new Object[0]);
	}

	/**
	 * Rebinds the list widget. Picking an item clears the password, fills the fields through
	 * message 110 and collapses the list; delete goes through message 112 to confirmDeleteUser.
	 */
	public final void setupUserList(ArrayList<UserInfo> users) {
		userListView.init(users, new WeltatraGameUserListView.UserItemListener() {
			@Override
			public void onItemClick(int position) {
				accountPwdInput.setText("");
				MessageUtil.sendMessage(handler, 110, (UserInfo) userListView.getItem(position));
				accountMenuScroll.setVisibility(View.GONE);
				listShown = true;
			}

			@Override // com.weltatra.android.sdk.widget.WeltatraGameUserListView.UserItemListener
			public void onItemDelete(int position) {
				MessageUtil.sendMessage(handler, 112, (UserInfo) userListView.getItem(position));
			}
		});
	}

	/**
	 * Returns false on the first permission that is not granted, or on any exception from the
	 * check. An empty array returns true.
	 */
	public final boolean checkPermissions(String[] permissions) {
		for (String permission : permissions) {
			try {
				Logger.info(TAG, "判断是否有读取权限失败02");
				int check = ContextCompat.checkSelfPermission(getContext(), permission);
				if (check != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			} catch (Exception e) {
				Logger.info(TAG, "判断是否有读取权限失败03");
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	/**
	 * Removes the first saved user whose account id matches item, passes item to
	 * UserSession.addUser, collapses the list if it is now empty, and rebinds the widget. Nothing
	 * happens when the list is empty, item is null or no id matches.
	 */
	public void removeUser(UserInfo item) {
		if (!CommonUtils.isNotEmpty(userList) || !CommonUtils.isNotNull(item)) {
			return;
		}
		int i = 0;
		while (true) {
			if (i >= userList.size()) {
				break;
			} else if (CommonUtils.isNotNull(userList.get(i)) && item.getAccountId().equals(userList.get(i).getAccountId())) {
				userList.remove(i);
				UserSession.getInstance().addUser(item);
				if (!CommonUtils.isNotEmpty(userList)) {
					accountMenuScroll.setVisibility(View.GONE);
					listShown = true;
				}
				setupUserList(userList);
				return;
			} else {
				i++;
			}
		}
	}

	/**
	 * Auth type "1" shows a confirm dialog handled by VerifyIdConfirmListener, offering to enter
	 * the game or to verify. Auth type "2" shows a required IdVerifyDialog, and its back or
	 * next-time button only opens a second prompt. In that prompt, cancel reopens verification and
	 * confirm logs out and closes everything. A successful verification opens the menu, broadcasts
	 * success and starts the time check.
	 */
	public final void showVerifyIdDialog(final UserInfo user, final boolean isNew) {
		if (UserSession.getInstance().getAuthType().equals("1")) {
			dialog = new ConfirmDialog(getContext(), ActivityHelper.getString(ActivityHelper.getStringResId("niustring_account_verify_id_tip2")), ActivityHelper.getString(ActivityHelper.getStringResId("niustring_btn_get_into_game")),
					ActivityHelper.getString(ActivityHelper.getStringResId("niustring_account_title_verify_id")), new VerifyIdConfirmListener(this, isNew));
			dialog.show();
		}
		if (UserSession.getInstance().getAuthType().equals("2")) {
			verifyDialog = new IdVerifyDialog(getContext(), false, new IdVerifyDialog.OnConfirmListener() {
				@Override
				public void onClick(View view) {
					if (ActivityHelper.getIdResId("niuviewid_mLeftView_view_titlebar") == view.getId() || ActivityHelper.getIdResId("niuviewid_btn_verify_id_nexttime") == view.getId()) {
						LoginDialog.this.dialog = new ConfirmDialog(getContext(), ActivityHelper.getString(ActivityHelper.getStringResId("niustring_account_verify_id_tip1")), ActivityHelper.getString(ActivityHelper.getStringResId("niustring_menu_text_changeaccount")),
								ActivityHelper.getString(ActivityHelper.getStringResId("niustring_account_title_verify_id")), 2, new ConfirmDialog.OnConfirmListener() {
							@Override
							public void onClick(View view) {
								int id = view.getId();
								if (ActivityHelper.getIdResId("niuviewid_dialog_btn_cannel") == id) {
									verifyDialog.show();
									dialog.dismiss();
								}
								if (ActivityHelper.getIdResId("niuviewid_dialog_btn_sure") == id) {
									verifyDialog.dismiss();
									dialog.dismiss();
									WeltatraGame.getInstance().logout(LoginDialog.this.getContext(), new OnProcessListener() {
										@Override // com.weltatra.android.sdk.listener.OnProcessListener
										public void finishProcess(int code, Bundle extra) {
										}
									});
									LoginDialog.this.dismiss();
								}
							}
						});
						// The prompt is shown first and then the verification dialog is hidden.
						// The same instance is kept, so cancel can show it again.
						getDialog(LoginDialog.this).show();
						getVerifyDialog(LoginDialog.this).dismiss();
					}
				}
			}, new IdVerifyDialog.OnVerifyListener() {
				@Override
				public void onVerify(boolean success) {
					if (success) {
						WeltatraGameNavigator.startMenu(getContext());
						ActivityHelper.sendLoginSuccessBroadcast(isNew, 17, getContext(), getMenuFlag(LoginDialog.this));
						WeltatraGame.getInstance().startCheckTime();
						getVerifyDialog(LoginDialog.this).dismiss();
						LoginDialog.this.dismiss();
					}
				}
			});
			verifyDialog.show();
		}
	}

	/**
	 * Creates a guest account from a password alone, MD5-hashed and then device-key encrypted. The
	 * reply reaches the handler as what 106 with arg1 136, which leads to the credentials page
	 * instead of a direct login. isRegister is saved as "Guest".
	 */
	public final void registerAsGuest(String pwd) {
		if (HttpUploader.isNetworkAvailable(getContext())) {
			MessageUtil.sendMessage(handler, 102);
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("password", StringCodec.encryptWithDeviceKey(StringCodec.md5Hex(pwd))));
			new PostRequest(ApiUrls.getInstance().getAccountRegUrl(), params, ApiParams.buildSignedInfoQuery(), new BaseRequest.Listener() {
				@Override
				public void onFailure() {
					MessageUtil.sendMessage(handler, 103);
				}

				@Override
				public void onSuccess(JSONObject json) {
					MessageUtil.sendMessage(handler, 103);
					Message message = handler.obtainMessage();
					message.what = 106;
					message.obj = json;
					message.arg1 = 136;
					Bundle bundle = new Bundle();
					bundle.putString("param3", pwd);
					message.setData(bundle);
					handler.sendMessage(message);
					PrefsHelper.getInstance().setString("isRegister", "Guest");
				}
			});
			return;
		}
		ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_hint_has_not_network"), new Object[0]);
	}

	/**
	 * Takes the number from the field that belongs to the pressed button id and picks the matching
	 * stats event. An id matching none of the three leaves the number empty, which ends in the
	 * format toast.
	 */
	public final void requestPhoneVerifyCode(String flag, int viewId) {
		StatEvent statEvent;
		if (HttpUploader.isNetworkAvailable(getContext())) {
			String phone = "";
			Logger.info(TAG, "doGetPhoneVerifyCode");
			if (viewId == ActivityHelper.getIdResId("niuviewid_btn_get_register_account_verify_code")) {
				phone = registerPhoneInput.getText().toString().trim();
				statEvent = StatEvent.SEND_SMS_ACCOUNT_REGISTER;
				Logger.info(TAG, "doGetPhoneVerifyCode1");
			} else if (viewId == ActivityHelper.getIdResId("niuviewid_btn_get_register_verify_code")) {
				phone = phoneNumberView.getText().toString().trim();
				statEvent = StatEvent.SEND_SMS_LOGIN_TEL;
				Logger.info(TAG, "doGetPhoneVerifyCode2");
			} else if (viewId == ActivityHelper.getIdResId("niuviewid_btn_get_login_verify_code")) {
				phone = loginPhoneView.getText().toString().trim();
				Logger.info(TAG, "doGetPhoneVerifyCode3");
				statEvent = null;
			} else {
				statEvent = null;
			}
			if (!phone.equals("") && CommonUtils.isPhoneNumber(phone)) {
				// The 120 s countdown ticks every second and starts before the request is sent.
				// All three code buttons are disabled for the whole period, whatever the request's
				// outcome.
				verifyCountDown = new CodeCountDownTimer(120000, 1000);
				verifyCountDown.start();
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("mobile", StringCodec.encryptWithDeviceKey(phone)));
				new PostRequest(ApiUrls.getInstance().getPhoneCodeUrl(), params, ApiParams.buildSignedInfoQuery(), new BaseRequest.Listener() {
					@Override
					public void onFailure() {
					}

					@Override
					public void onSuccess(JSONObject json) {
						// The stats event is reported only after a successful reply, which then
						// goes to the handler as what 125.
						EquipmentReporter.getInstance().reportEquipment(statEvent);
						Message message = handler.obtainMessage();
						message.what = 125;
						message.obj = json;
						handler.sendMessage(message);
					}
				});
				return;
			}
			ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_hint_phone_num_format"), new Object[0]);
			return;
		}
		ActivityHelper.showToast(ActivityHelper.getString(ActivityHelper.getStringResId("niustring_hint_has_not_network")));
	}

	/**
	 * Shared by account login, phone-password login and phone-code login; the credential not in
	 * use is passed as an empty string. The password is MD5-hashed before encryption. The reply
	 * goes out as what 106 with mode EXCHANGE and the plain account and password in the bundle,
	 * and arg1 stays 0. Callers check the network first.
	 */
	public final void requestLogin(String account, String password2, String code) {
		loginSource = account;
		MessageUtil.sendMessage(handler, 102);
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("account", StringCodec.encryptWithDeviceKey(account)));
		params.add(new BasicNameValuePair("password", StringCodec.encryptWithDeviceKey(StringCodec.md5Hex(password2))));
		params.add(new BasicNameValuePair("verifycode", StringCodec.encryptWithDeviceKey(code)));

		new PostRequest(ApiUrls.getInstance().getLoginUrl(), params, ApiParams.buildSignedInfoQuery(), new BaseRequest.Listener() {
			@Override
			public void onFailure() {
				MessageUtil.sendMessage(handler, 103);
			}

			@Override
			public void onSuccess(JSONObject json) {
				MessageUtil.sendMessage(handler, 103);
				Message message = handler.obtainMessage();
				message.what = 106;
				message.obj = json;
				Bundle bundle = new Bundle();
				bundle.putString("param1", "EXCHANGE");
				bundle.putString("param2", account);
				bundle.putString("param3", password2);
				message.setData(bundle);
				handler.sendMessage(message);
			}
		});
	}

	/**
	 * 切换登录方式
	 */
	public final void switchLoginTab(int type) {
		// Type 1 shows the verification-code form; any other value shows the password form. The
		// active tab gets white text and the red background, and the other tab gets black text
		// with its background removed.
		TextView otherTab;
		if (type == 1) {
			verifyCodeLoginLayout.setVisibility(View.VISIBLE);
			pwdLoginLayout.setVisibility(View.GONE);
			verifyLoginTab.setTextColor(getContext().getResources().getColor(ActivityHelper.getColorResId("niucolor_color_white")));
			pwdLoginTab.setTextColor(getContext().getResources().getColor(ActivityHelper.getColorResId("niucolor_color_black")));
			verifyLoginTab.setBackgroundDrawable(ActivityHelper.getDrawableByName("niudraw_btn_red_color_off"));
			otherTab = pwdLoginTab;
		} else {
			pwdLoginLayout.setVisibility(View.VISIBLE);
			verifyCodeLoginLayout.setVisibility(View.GONE);
			pwdLoginTab.setTextColor(getContext().getResources().getColor(ActivityHelper.getColorResId("niucolor_color_white")));
			verifyLoginTab.setTextColor(getContext().getResources().getColor(ActivityHelper.getColorResId("niucolor_color_black")));
			pwdLoginTab.setBackgroundDrawable(ActivityHelper.getDrawableByName("niudraw_btn_red_color_off"));
			otherTab = verifyLoginTab;
		}
		otherTab.setBackgroundDrawable(null);
	}

	/**
	 * Reads the account and password fields, not user. When a masked mobile was filled in, text
	 * equal to its mask is swapped for the real number, and any other text containing '*' is
	 * refused. The password must be 6 to 12 characters: "abc12" (5) is refused, while "abc123" (6)
	 * is sent.
	 */
	public final void loginWithAccount(UserInfo user) {
		if (HttpUploader.isNetworkAvailable(getContext())) {
			String username = accountInput.getText().toString().trim();
			if (CommonUtils.isNotEmpty(maskedPhone)) {
				if (username.contains("****") && ActivityHelper.maskPhone(maskedPhone).equals(username)) {
					username = maskedPhone;
				} else if (username.contains("*")) {
					ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_plesae_input_account"), new Object[0]);
					return;
				}
			}
			String password = accountPwdInput.getText().toString().trim();
			if (username.equals("") || CommonUtils.isEmpty(username)) {
				ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_plesae_input_phone_or_nickname"), new Object[0]);
			} else if (password.length() < 6 || password.length() > 12) {
				ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_hint_password_length"), new Object[0]);
			} else {
				requestLogin(username, password, "");
			}
		} else {
			ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_hint_has_not_network"), new Object[0]);
		}
	}

	/**
	 * Posts the number to the phone-check endpoint and forwards the reply as what 132, with the
	 * calling page in arg1 and an empty bundle.
	 */
	public final void requestPhoneCheck(String phone, int page) {
		if (HttpUploader.isNetworkAvailable(getContext())) {
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mobile", StringCodec.encryptWithDeviceKey(phone)));
			new PostRequest(ApiUrls.getInstance().getPhoneCheckUrl(), params, ApiParams.buildSignedInfoQuery(), new BaseRequest.Listener() {
				@Override
				public void onFailure() {
				}

				@Override
				public void onSuccess(JSONObject json) {
					Message message = handler.obtainMessage();
					message.what = 132;
					message.obj = json;
					message.arg1 = page;
					message.setData(new Bundle());
					handler.sendMessage(message);
				}
			});
		}
	}

	/**
	 * Hides every page and shows only the requested one.
	 */
	public final void showPage(int page) {
		chooseWayPage.setVisibility(View.GONE);
		fastLoginPage.setVisibility(View.GONE);
		fastRegisterResultPage.setVisibility(View.GONE);
		inputPhonePage.setVisibility(View.GONE);
		phoneRegisterPage.setVisibility(View.GONE);
		pwdOrVerifyPage.setVisibility(View.GONE);
		accountPage.setVisibility(View.GONE);
		registerAccountPage.setVisibility(View.GONE);
		// The login-way page also closes the account list and clears the fast-password and phone
		// inputs. A page number outside 1 to 8 leaves every page hidden.
		if (PAGE_CHOOSE_WAY == page) {
			accountMenuScroll.setVisibility(View.GONE);
			fastSetPwdInput.setText("");
			phoneInput.setText("");
			chooseWayPage.setVisibility(View.VISIBLE);
		}
		if (PAGE_FAST_LOGIN == page) {
			fastLoginPage.setVisibility(View.VISIBLE);
		}
		if (PAGE_FAST_RESULT == page) {
			fastRegisterResultPage.setVisibility(View.VISIBLE);
		}
		if (PAGE_INPUT_PHONE == page) {
			inputPhonePage.setVisibility(View.VISIBLE);
		}
		if (PAGE_PHONE_REGISTER == page) {
			phoneRegisterPage.setVisibility(View.VISIBLE);
		}
		if (PAGE_PWD_OR_VERIFY == page) {
			pwdOrVerifyPage.setVisibility(View.VISIBLE);
		}
		if (PAGE_ACCOUNT_LOGIN == page) {
			accountPage.setVisibility(View.VISIBLE);
		}
		if (PAGE_ACCOUNT_REGISTER == page) {
			registerAccountPage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Refuses to refill the fields with the user already logged in (same account id and login
	 * mobile) and shows a toast instead. Otherwise the account field gets the masked mobile, with
	 * the real number remembered in maskedPhone, or else the user name. A stored password is
	 * decrypted into the password field and the menu scrolls to the top.
	 */
	public final void fillUserInfo(UserInfo user) {
		String currentAccount = UserSession.getInstance().getCurrentAccount();
		String currentMobile = UserSession.getInstance().getCurrentUserLoginKey();
		if (!user.getAccountId().equals(currentAccount) || !user.getLoginMobile().equals(currentMobile)) {
			if (!user.getMobile().isEmpty()) {
				maskedPhone = user.getMobile();
				accountInput.setText(ActivityHelper.maskPhone(user.getMobile()));
			} else {
				accountInput.setText(user.getUserName());
			}
			if (!user.getPassword().isEmpty()) {
				accountPwdInput.setText(StringCodec.decryptHexDefaultKey(user.getPassword()));
			}
			ScrollView scrollView = findTypedView(ScrollView.class, ActivityHelper.getIdResId("niuviewid_mScrollerView_act_login_menu"));
			if (CommonUtils.isNotNull(scrollView)) {
				scrollView.scrollTo(0, 0);
			}
		} else {
			ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_hint_logined"), new Object[0]);
		}
		this.currentUser = user;
	}

	/**
	 * Drives all three SMS-code buttons together. Each tick disables them and shows the whole
	 * seconds left; for example, 119500 ms gives "119s重新发送". On finish they are re-enabled with
	 * the orange background and the send label.
	 */
	public class CodeCountDownTimer extends CountDownTimer {
		public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			LoginDialog.this.registerVerifyCodeButton.setBackgroundResource(ActivityHelper.getColorResId("niucolor_color_orange"));
			LoginDialog.this.registerVerifyCodeButton.setEnabled(true);
			LoginDialog.this.registerVerifyCodeButton.setText(ActivityHelper.getString(ActivityHelper.getStringResId("niustring_btn_send_message_verify")));
			LoginDialog.this.loginVerifyCodeButton.setBackgroundResource(ActivityHelper.getColorResId("niucolor_color_orange"));
			LoginDialog.this.loginVerifyCodeButton.setEnabled(true);
			LoginDialog.this.loginVerifyCodeButton.setText(ActivityHelper.getString(ActivityHelper.getStringResId("niustring_btn_send_message_verify")));
			LoginDialog.this.registerAccountVerifyButton.setBackgroundResource(ActivityHelper.getColorResId("niucolor_color_orange"));
			LoginDialog.this.registerAccountVerifyButton.setEnabled(true);
			LoginDialog.this.registerAccountVerifyButton.setText(ActivityHelper.getString(ActivityHelper.getStringResId("niustring_btn_send_message_verify")));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			LoginDialog.this.registerVerifyCodeButton.setText((millisUntilFinished / 1000) + "s重新发送");
			LoginDialog.this.registerVerifyCodeButton.setBackgroundResource(ActivityHelper.getColorResId("niucolor_bg_shadow"));
			LoginDialog.this.registerVerifyCodeButton.setEnabled(false);
			LoginDialog.this.loginVerifyCodeButton.setText((millisUntilFinished / 1000) + "s重新发送");
			LoginDialog.this.loginVerifyCodeButton.setBackgroundResource(ActivityHelper.getColorResId("niucolor_bg_shadow"));
			LoginDialog.this.loginVerifyCodeButton.setEnabled(false);
			LoginDialog.this.registerAccountVerifyButton.setText((millisUntilFinished / 1000) + "s重新发送");
			LoginDialog.this.registerAccountVerifyButton.setBackgroundResource(ActivityHelper.getColorResId("niucolor_bg_shadow"));
			LoginDialog.this.registerAccountVerifyButton.setEnabled(false);
		}
	}

	/**
	 * Closes the identity dialog and stops the countdown, so ticks no longer write to this
	 * dialog's buttons. It then clears the ClickGuard entry for this class before the base
	 * dismiss.
	 */
	@Override
	public void dismiss() {
		if (verifyDialog != null) {
			verifyDialog.dismiss();
		}
		if (verifyCountDown != null) {
			verifyCountDown.cancel();
		}
		ClickGuard.getInstance().resetClick(LoginDialog.class.getName());
		super.dismiss();
	}

	@Override
	public String getLayoutName() {
		return "niulayout_act_login_layout";
	}

	@Override
	public int computeLeftAction() {
		if (CommonUtils.isNotEmpty(cachedAccount)) {
			return 12;
		}
		if ("flag_menu".equals(dialogFlag) || "flag_manual_menu".equals(dialogFlag)) {
			return 11;
		}
		return "1".equals(verifyFlag) ? 13 : 12;
	}

	@Override
	public int computeRightAction() {
		return 23;
	}

	@Override
	@SuppressLint({"ClickableViewAccessibility"})
	public void onLayoutReady() {
		userList = UserSession.getInstance().getSortedUsers();
		bindViews();
		accountInput.setOnTouchListener(touchListener);
		setupUserList(userList);
		if (CommonUtils.isNotEmpty(userList)) {
			fillUserInfo(userList.get(0));
			showPage(PAGE_ACCOUNT_LOGIN);
		} else if (!ActivityHelper.getMetaData(getContext(), "IS_MUST_BIND_TEL").toLowerCase().equals("yes")) {
			showPage(PAGE_CHOOSE_WAY);
			autoRegisterGuest();
		} else {
			showPage(PAGE_ACCOUNT_LOGIN);
		}
		// This block only logs; no permission is requested.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				Logger.info(TAG, "判断是否有读取权限");
			} catch (Exception e) {
				Logger.info(TAG, "判断是否有读取权限失败");
				e.printStackTrace();
			}
		}
	}

	public void initData() {
	}

	/**
	 * Uses the password form when it is visible, otherwise the code form. The number comes from
	 * the label filled by the phone-check reply, and the password needs 6 to 12 characters, as in
	 * loginWithAccount.
	 */
	public final void loginWithPhone() {
		String phone = loginPhoneView.getText().toString().trim();
		if (HttpUploader.isNetworkAvailable(getContext())) {
			if (pwdLoginLayout.isShown()) {
				String password = phoneLoginPwdInput.getText().toString().trim();
				if (CommonUtils.isEmpty(password)) {
					ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_text_edt_tip_password"), new Object[0]);
				} else if (password.length() < 6 || password.length() > 12) {
					ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_hint_password_length"), new Object[0]);
				} else {
					requestLogin(phone, password, "");
				}
			} else {
				String code = loginVerifyCodeInput.getText().toString().trim();
				if (CommonUtils.isEmpty(code)) {
					ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_please_input_verify_msg"), new Object[0]);
				} else {
					requestLogin(phone, "", code);
				}
			}
		} else {
			ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_hint_has_not_network"), new Object[0]);
		}
	}

	/**
	 * Checks, in order, that the password is not empty, that it has 6 to 12 characters and that
	 * the agreement box is ticked, then registers a guest with it.
	 */
	public final void setFastPassword() {
		if (HttpUploader.isNetworkAvailable(getContext())) {
			String password = fastSetPwdInput.getText().toString().trim();
			if (password.equals("")) {
				ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_text_set_tip_password"), new Object[0]);
			} else if (password.length() < 6 || password.length() > 12) {
				ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_hint_password_length"), new Object[0]);
			} else if (!fastAgreeCheckBox.isChecked()) {
				ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_hint_agree_clause"), new Object[0]);
			} else {
				registerAsGuest(password);
			}
		} else {
			ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_hint_has_not_network"), new Object[0]);
		}
	}

	/**
	 * Checks network, then that all three fields are filled, the number format, a password of 6 to
	 * 12 characters and the agreement box, and only then calls registerByPhone.
	 */
	public final void registerAccountWithPhone() {
		String code;
		String phone;
		if (!HttpUploader.isNetworkAvailable(getContext())) {
			ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_hint_has_not_network"), new Object[0]);
			return;
		}
		phone = registerPhoneInput.getText().toString().trim();
		code = registerVerifyInput.getText().toString().trim();
		String password = registerPwdInput.getText().toString().trim();
		if (!phone.equals("") && !code.equals("") && !password.equals("")) {
			if (!CommonUtils.isPhoneNumber(phone)) {
				ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_hint_phone_num_format"), new Object[0]);
			} else if (password.length() < 6 || password.length() > 12) {
				ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_hint_password_length"), new Object[0]);
			} else if (!registerAgreeCheckBox.isChecked()) {
				ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_hint_agree_clause"), new Object[0]);
			} else {
				registerByPhone(phone, code, password);
			}
		}
	}

	/**
	 * Registers the number shown on the phone registration page using only the SMS code. No
	 * password or bundle is sent, so the handler counts it as a code-only registration and stores
	 * an encrypted empty password.
	 */
	public final void registerPhoneAndLogin() {
		String phone = phoneNumberView.getText().toString().trim();
		String code = registerVerifyCodeInput.getText().toString().trim();
		if (CommonUtils.isEmpty(code)) {
			ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_please_input_verify_msg"), new Object[0]);
		} else if (!phoneAgreeCheckBox.isChecked()) {
			ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_hint_agree_clause"), new Object[0]);
		} else if (HttpUploader.isNetworkAvailable(getContext())) {
			loginSource = phone;
			MessageUtil.sendMessage(handler, 102);
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("account", StringCodec.encryptWithDeviceKey(phone)));
			params.add(new BasicNameValuePair("verifycode", StringCodec.encryptWithDeviceKey(code)));
			new PostRequest(ApiUrls.getInstance().getRegisterUrl(), params, ApiParams.buildSignedInfoQuery(), new BaseRequest.Listener() {
				@Override
				public void onFailure() {
					MessageUtil.sendMessage(handler, 103);
				}

				@Override
				public void onSuccess(JSONObject json) {
					MessageUtil.sendMessage(handler, 103);
					Message message = handler.obtainMessage();
					message.what = 106;
					message.obj = json;
					message.arg1 = REQUEST_REGISTER;
					handler.sendMessage(message);
					PrefsHelper.getInstance().setString("isRegister", "Phone");
				}
			});
		} else {
			ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_hint_has_not_network"), new Object[0]);
		}
	}

	/**
	 * Runs only when NNCHANNEL_ISTG is "YES". The guest password is the first eight characters of
	 * the sid, or else of the Android id, or else of "n" plus the current Unix seconds: 1700000000
	 * gives "n1700000000" and so the password "n1700000".
	 */
	public final void autoRegisterGuest() {
		String meta = ActivityHelper.getMetaData(getContext(), "NNCHANNEL_ISTG");
		if (meta.equals("YES")) {
			String androidId;
			String username = ApiParams.getSid();
			if (CommonUtils.isNotEmpty(username)) {
				androidId = username.substring(0, 8);
			} else {
				androidId = DeviceIds.getAndroidId();
			}
			if (!CommonUtils.isNotEmpty(androidId)) {
				androidId = "n" + (System.currentTimeMillis() / 1000);
			}
			registerAsGuest(androidId.substring(0, 8));
		}
	}

	public final void openBindPage() {
		DialogHelper.getInstance().showBindPhoneDialog(getContext(), 10, 1, dialogFlag);
	}

	public final void openForgetPasswordPage() {
		DialogHelper.getInstance().showForgetPasswordDialog(getContext(), "12", dialogFlag);
	}

	/**
	 * Each branch is checked on its own against the pressed id, so an id that matches several
	 * branches runs them all. An id reaches this method only if bindViews registered it.
	 */
	@Override
	public void onClick(View view) {
		super.onClick(view);
		if (view.getId() == ActivityHelper.getIdResId("niuviewid_imb_goto_choose_page1") || view.getId() == ActivityHelper.getIdResId("niuviewid_imb_goto_choose_page2") || view.getId() == ActivityHelper.getIdResId("niuviewid_imb_goto_choose_page3")) {
			showPage(PAGE_CHOOSE_WAY);
		}
		if (view.getId() == ActivityHelper.getIdResId("niuviewid_lin_choose_fast_game")) {
			EquipmentReporter.getInstance().reportEquipment(StatEvent.CLICK_LOGIN_FAST);
			showPage(PAGE_FAST_LOGIN);
		}
		if (view.getId() == ActivityHelper.getIdResId("niuviewid_lin_choose_phone_login")) {
			EquipmentReporter.getInstance().reportEquipment(StatEvent.CLICK_LOGIN_TEL);
			showPage(PAGE_INPUT_PHONE);
		}
		if (view.getId() == ActivityHelper.getIdResId("niuviewid_rel_choose_account_login")) {
			EquipmentReporter.getInstance().reportEquipment(StatEvent.CLICK_LOGIN_ACCOUNT);
			showPage(PAGE_ACCOUNT_LOGIN);
		}
		if (view.getId() == ActivityHelper.getIdResId("niuviewid_imb_goto_input_phone") || view.getId() == ActivityHelper.getIdResId("niuviewid_imb_goto_input_phone2")) {
			showPage(PAGE_INPUT_PHONE);
		}
		if (view.getId() == ActivityHelper.getIdResId("niuviewid_imb_goto_account_login")) {
			showPage(PAGE_ACCOUNT_LOGIN);
		}
		if (view.getId() == ActivityHelper.getIdResId("niuviewid_txv_goto_register")) {
			EquipmentReporter.getInstance().reportEquipment(StatEvent.CLICK_ACCOUNT_REGISTER);
			showPage(PAGE_ACCOUNT_REGISTER);
		}
		// Under IS_MUST_BIND_TEL, bindViews turns the forget-password text into a contact line,
		// and clicks on it stop here.
		if (view.getId() == ActivityHelper.getIdResId("niuviewid_txv_forget_pwd")) {
			if (ActivityHelper.getMetaData(getContext(), "IS_MUST_BIND_TEL").toLowerCase().equals("yes")) {
				return;
			}
			openForgetPasswordPage();
		}
		if (view.getId() == ActivityHelper.getIdResId("niuviewid_mAgreeView_register_fast_btn") || view.getId() == ActivityHelper.getIdResId("niuviewid_mAgreeView_register_phone_btn") || view.getId() == ActivityHelper.getIdResId("niuviewid_mAgreeView_register_phone_btn2")) {
			WeltatraGameNavigator.openUserAgreement(getContext());
		}
		if (view.getId() == ActivityHelper.getIdResId("niuviewid_act_login_menu_imb_showlist")) {
			if (CommonUtils.isNotNull(accountMenuScroll)) {
				accountMenuScroll.scrollTo(0, 0);
			}
			// listShown true means the list is hidden. The click then shows it with a 500 ms slide
			// from one list height above, or shows a toast when no users are saved; otherwise it
			// hides the list.
			if (listShown) {
				if (userList.size() == 0) {
					ActivityHelper.showLongToast(ActivityHelper.getStringResId("niustring_hint_other_user_empty"), new Object[0]);
					return;
				}
				accountMenuScroll.setVisibility(View.VISIBLE);
				TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
				ta.setDuration(500);
				userListView.startAnimation(ta);
				listShown = false;
			} else {
				accountMenuScroll.setVisibility(View.GONE);
				listShown = true;
			}
		}
		if (view.getId() == ActivityHelper.getIdResId("niuviewid_btn_setpwd_nextstep")) {
			setFastPassword();
		}
		if (view.getId() == ActivityHelper.getIdResId("niuviewid_btn_goto_bind")) {
			openBindPage();
		}
		if (view.getId() == ActivityHelper.getIdResId("niuviewid_btn_goto_game")) {
			EquipmentReporter.getInstance().reportEquipment(StatEvent.REGISTER_FAST_LOGIN);
			loginWithFastAccount();
		}
		if (view.getId() == ActivityHelper.getIdResId("niuviewid_btn_login_account")) {
			loginWithAccount(currentUser);
		}
		if (view.getId() == ActivityHelper.getIdResId("niuviewid_btn_login_phone")) {
			loginWithPhone();
		}
		if (view.getId() == ActivityHelper.getIdResId("niuviewid_btn_input_phone_nextstep")) {
			// The phone check runs first; on this page a code 2 reply only changes the page, while
			// on the registration form a code 2 reply sends the SMS code.
			checkPhoneAndRequestCode(phoneInput.getText().toString().trim(), PAGE_INPUT_PHONE);
		}
		if (view.getId() == ActivityHelper.getIdResId("niuviewid_btn_register_and_login_phone")) {
			registerPhoneAndLogin();
		}
		if (view.getId() == ActivityHelper.getIdResId("niuviewid_btn_get_register_account_verify_code")) {
			checkPhoneAndRequestCode(registerPhoneInput.getText().toString().trim(), PAGE_ACCOUNT_REGISTER);
		}
		if (view.getId() == ActivityHelper.getIdResId("niuviewid_btn_get_register_verify_code") || view.getId() == ActivityHelper.getIdResId("niuviewid_btn_get_login_verify_code")) {
			// These two buttons request the code directly, without a phone check.
			requestPhoneVerifyCode("1", view.getId());
		}
		if (view.getId() == ActivityHelper.getIdResId("niuviewid_btn_register_and_login_account")) {
			registerAccountWithPhone();
		}
		if (view.getId() == ActivityHelper.getIdResId("niuviewid_txv_phone_login_with_verify")) {
			switchLoginTab(1);
		}
		if (view.getId() == ActivityHelper.getIdResId("niuviewid_txv_phone_login_with_pwd")) {
			switchLoginTab(2);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onLayoutReady();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Every time focus returns, menu pause is broadcast again.
		if (hasFocus) {
			WeltatraGameNavigator.broadcastMenuPause(getContext());
		}
	}

	/**
	 * Finishes a guest registration: the kept password is encrypted onto pendingUser, the session
	 * switches to that user and finishLogin runs, and then the plain password is cleared. It
	 * depends on the handler having set pendingUser and password first.
	 */
	public final void loginWithFastAccount() {
		pendingUser.setPassword(StringCodec.encryptHexDefaultKey(password));
		boolean isNew = UserSession.getInstance().switchAccount(pendingUser);
		finishLogin(pendingUser, isNew);
		password = "";
	}

	/**
	 * Looks the scroll view up again rather than using accountMenuScroll, and acts only while the
	 * list is showing.
	 */
	public final void hideAccountMenu() {
		ScrollView scrollView = findTypedView(ScrollView.class, ActivityHelper.getIdResId("niuviewid_mScrollerView_act_login_menu"));
		if (!listShown) {
			scrollView.setVisibility(View.GONE);
			listShown = true;
		}
	}

	/**
	 * Static accessors through which the VerifyId listener classes reach the dialogs and flag held
	 * here.
	 */
	public static ConfirmDialog getDialog(LoginDialog loginDialog) {
		return loginDialog.dialog;
	}

	public static IdVerifyDialog getVerifyDialog(LoginDialog loginDialog) {
		return loginDialog.verifyDialog;
	}

	public static IdVerifyDialog setVerifyDialog(LoginDialog loginDialog, IdVerifyDialog verifyDialog) {
		loginDialog.verifyDialog = verifyDialog;
		return verifyDialog;
	}

	/**
	 * Picks the slider type from the parity of the current whole second: an odd second gives
	 * SwipeVerifyDialog, and an even one ScrollVerifyDialog.
	 */
	public final void showRandomDialog() {
		int useSwipe = (int) (System.currentTimeMillis() / 1000) % 2;
		(useSwipe == 1 ? new SwipeVerifyDialog(getContext()) : new ScrollVerifyDialog(getContext())).show();
	}

	/**
	 * Looks up every view by resource name; channel metadata then trims the UI.
	 * NNCHANNEL_ISHIDGUEST hides the fast-game entry. IS_MUST_BIND_TEL hides the guest,
	 * registration and back-to-choose controls, turns forget-password into a contact line and
	 * forces the account page.
	 */
	public final void bindViews() {
		chooseWayPage = findTypedView(LinearLayout.class, ActivityHelper.getIdResId("niuviewid_lin_choose_login_way_page"));
		fastLoginPage = findTypedView(LinearLayout.class, ActivityHelper.getIdResId("niuviewid_lin_login_game_fast_page"));
		fastRegisterResultPage = findTypedView(LinearLayout.class, ActivityHelper.getIdResId("niuviewid_lin_register_fast_result_page"));
		inputPhonePage = findTypedView(LinearLayout.class, ActivityHelper.getIdResId("niuviewid_lin_login_input_phone_page"));
		phoneRegisterPage = findTypedView(LinearLayout.class, ActivityHelper.getIdResId("niuviewid_lin_login_phone_register_page"));
		pwdOrVerifyPage = findTypedView(LinearLayout.class, ActivityHelper.getIdResId("niuviewid_lin_login_input_pwd_or_verifycode_page"));
		accountPage = findTypedView(RelativeLayout.class, ActivityHelper.getIdResId("niuviewid_rel_login_account_page"));
		registerAccountPage = findTypedView(LinearLayout.class, ActivityHelper.getIdResId("niuviewid_lin_register_account_page"));
		fastSetPwdInput = findTypedView(EditText.class, ActivityHelper.getIdResId("niuviewid_edt_register_fast_setpwd"));
		fastAgreeCheckBox = findTypedView(CheckBox.class, ActivityHelper.getIdResId("niuviewid_mAgreeView_register_fast_chb"));
		gameAccountView = findTypedView(TextView.class, ActivityHelper.getIdResId("niuviewid_edt_input_register_fast_account"));
		passwordView = findTypedView(TextView.class, ActivityHelper.getIdResId("niuviewid_edt_register_fast_pwd"));
		findTypedView(TextView.class, ActivityHelper.getIdResId("niuviewid_txv_reg_result_tip"));
		phoneInput = findTypedView(EditText.class, ActivityHelper.getIdResId("niuviewid_edt_input_phone_num"));
		phoneNumberView = findTypedView(TextView.class, ActivityHelper.getIdResId("niuviewid_txv_phone_number"));
		registerVerifyCodeInput = findTypedView(EditText.class, ActivityHelper.getIdResId("niuviewid_edt_input_register_verify_code"));
		registerVerifyCodeButton = findTypedView(Button.class, ActivityHelper.getIdResId("niuviewid_btn_get_register_verify_code"));
		phoneAgreeCheckBox = findTypedView(CheckBox.class, ActivityHelper.getIdResId("niuviewid_mAgreeView_register_phone_chb"));
		loginPhoneView = findTypedView(TextView.class, ActivityHelper.getIdResId("niuviewid_txv_login_phone_number"));
		verifyLoginTab = findTypedView(TextView.class, ActivityHelper.getIdResId("niuviewid_txv_phone_login_with_verify"));
		pwdLoginTab = findTypedView(TextView.class, ActivityHelper.getIdResId("niuviewid_txv_phone_login_with_pwd"));
		verifyCodeLoginLayout = findTypedView(LinearLayout.class, ActivityHelper.getIdResId("niuviewid_lin_login_with_verifycode"));
		pwdLoginLayout = findTypedView(LinearLayout.class, ActivityHelper.getIdResId("niuviewid_lin_login_with_pwd"));
		loginVerifyCodeButton = findTypedView(Button.class, ActivityHelper.getIdResId("niuviewid_btn_get_login_verify_code"));
		loginVerifyCodeInput = findTypedView(EditText.class, ActivityHelper.getIdResId("niuviewid_edt_input_verify_code_login"));
		phoneLoginPwdInput = findTypedView(EditText.class, ActivityHelper.getIdResId("niuviewid_edt_input_phone_login_pwd"));
		accountInput = findTypedView(EditText.class, ActivityHelper.getIdResId("niuviewid_edt_account_login_account"));
		accountPwdInput = findTypedView(EditText.class, ActivityHelper.getIdResId("niuviewid_edt_account_login_pwd"));
		accountMenuScroll = findTypedView(ScrollView.class, ActivityHelper.getIdResId("niuviewid_mScrollerView_act_login_menu"));
		userListView = findTypedView(WeltatraGameUserListView.class, ActivityHelper.getIdResId("niuviewid_mUserListView_act_login_menu"));
		registerPhoneInput = findTypedView(EditText.class, ActivityHelper.getIdResId("niuviewid_edt_account_register_phone"));
		registerVerifyInput = findTypedView(EditText.class, ActivityHelper.getIdResId("niuviewid_edt_input_verify_code_register"));
		registerPwdInput = findTypedView(EditText.class, ActivityHelper.getIdResId("niuviewid_edt_phone_login_pwd"));
		registerAccountVerifyButton = findTypedView(Button.class, ActivityHelper.getIdResId("niuviewid_btn_get_register_account_verify_code"));
		registerAgreeCheckBox = findTypedView(CheckBox.class, ActivityHelper.getIdResId("niuviewid_mAgreeView_register_phone_chb2"));
		if (ActivityHelper.getMetaData(getContext(), "NNCHANNEL_ISHIDGUEST").equals("YES")) {
			findTypedView(LinearLayout.class, ActivityHelper.getIdResId("niuviewid_lin_choose_fast_game")).setVisibility(View.GONE);
		}
		// A delete key on masked text clears the whole field and maskedPhone, so a partly erased
		// mask is never sent as an account.
		accountInput.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DEL && accountInput.getText().toString().trim().contains("*")) {
					accountInput.setText("");
					maskedPhone = "";
				}
				return false;
			}
		});
		if (ActivityHelper.getMetaData(getContext(), "IS_MUST_BIND_TEL").toLowerCase().equals("yes")) {
			findTypedView(LinearLayout.class, ActivityHelper.getIdResId("niuviewid_lin_choose_fast_game")).setVisibility(View.GONE);
			findTypedView(TextView.class, ActivityHelper.getIdResId("niuviewid_txv_goto_register")).setVisibility(View.GONE);
			findTypedView(ImageButton.class, ActivityHelper.getIdResId("niuviewid_imb_goto_choose_page1")).setVisibility(View.GONE);
			findTypedView(ImageButton.class, ActivityHelper.getIdResId("niuviewid_imb_goto_choose_page2")).setVisibility(View.GONE);
			findTypedView(ImageButton.class, ActivityHelper.getIdResId("niuviewid_imb_goto_choose_page3")).setVisibility(View.GONE);
			findTypedView(TextView.class, ActivityHelper.getIdResId("niuviewid_txv_forget_pwd")).setClickable(false);
			findTypedView(TextView.class, ActivityHelper.getIdResId("niuviewid_txv_forget_pwd")).setText("客服QQ:" + ActivityHelper.getMetaData(getContext(), "NN_KEFU_QQORWX"));
			showPage(PAGE_ACCOUNT_LOGIN);
		}
		// Only the ids in this list are wired to onClick; a new button needs its id added here as
		// well as a branch there.
		bindClickListeners(this, new int[]{ActivityHelper.getIdResId("niuviewid_lin_choose_fast_game"), ActivityHelper.getIdResId("niuviewid_lin_choose_phone_login"), ActivityHelper.getIdResId("niuviewid_rel_choose_account_login"), ActivityHelper.getIdResId("niuviewid_imb_goto_choose_page1"), ActivityHelper.getIdResId("niuviewid_imb_goto_choose_page2"), ActivityHelper.getIdResId("niuviewid_imb_goto_choose_page3"), ActivityHelper.getIdResId("niuviewid_imb_goto_input_phone"), ActivityHelper.getIdResId("niuviewid_imb_goto_input_phone2"), ActivityHelper.getIdResId("niuviewid_imb_goto_account_login"), ActivityHelper.getIdResId("niuviewid_mAgreeView_register_fast_btn"), ActivityHelper.getIdResId("niuviewid_mAgreeView_register_phone_btn"), ActivityHelper.getIdResId("niuviewid_mAgreeView_register_phone_btn2"), ActivityHelper.getIdResId("niuviewid_btn_setpwd_nextstep"), ActivityHelper.getIdResId("niuviewid_btn_goto_bind"), ActivityHelper.getIdResId("niuviewid_btn_goto_game"), ActivityHelper.getIdResId("niuviewid_btn_input_phone_nextstep"), ActivityHelper.getIdResId("niuviewid_btn_register_and_login_phone"), ActivityHelper.getIdResId("niuviewid_btn_get_register_verify_code"), ActivityHelper.getIdResId("niuviewid_btn_login_phone"), ActivityHelper.getIdResId("niuviewid_txv_phone_login_with_verify"), ActivityHelper.getIdResId("niuviewid_txv_phone_login_with_pwd"), ActivityHelper.getIdResId("niuviewid_btn_get_login_verify_code"), ActivityHelper.getIdResId("niuviewid_btn_login_account"), ActivityHelper.getIdResId("niuviewid_txv_forget_pwd"), ActivityHelper.getIdResId("niuviewid_txv_goto_register"), ActivityHelper.getIdResId("niuviewid_act_login_menu_imb_showlist"), ActivityHelper.getIdResId("niuviewid_btn_register_and_login_account"), ActivityHelper.getIdResId("niuviewid_btn_get_register_account_verify_code")});
	}

	public static String getMenuFlag(LoginDialog loginDialog) {
		return loginDialog.dialogFlag;
	}

}
