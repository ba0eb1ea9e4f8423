/*
 * Drives the password dialogs end to end under Robolectric: forgotten password, reset by SMS,
 * change password and set password. Each test seeds an account with StandIn.addUser and then moves
 * through the dialogs by view-resource name, using the AccountTestBase helpers click, type,
 * waitShown and waitFor. Results are checked through hint text, toasts and whether UserSession
 * holds an account. resetBySms is shared by the forgotten-password and set-password paths, because
 * both end in a ResetPasswordDialog that needs an SMS code. The code must be requested, and must
 * appear in StandIn, before it can be typed.
 */
package com.weltatra.android.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weltatra.android.sdk.WeltatraGameNavigator;
import com.weltatra.android.sdk.model.UserSession;
import com.weltatra.android.sdk.util.ActivityHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandIn;

/** Forgotten password, reset / set by SMS, change password. */
@RunWith(RobolectricTestRunner.class)
public class PasswordDialogsTest extends AccountTestBase {

	/**
	 * Fills in and submits the reset form with the same password in both fields, so the mismatch
	 * check passes. The code is read from StandIn only after waitFor sees a non-empty value for
	 * this phone, which ensures the typed code is the one just sent.
	 */
	private static void resetBySms(ResetPasswordDialog reset, String phone, String password) {
		click(reset, "niuviewid_mMessageBtn_act_retrieve_textmessage");
		waitFor(() -> !StandIn.smsCode(phone).isEmpty());
		type(reset, "niuviewid_mNewPasswordView_act_reset_password", password);
		type(reset, "niuviewid_mNewPasswordView_act_sure_reset_password", password);
		type(reset, "niuviewid_mMessageView_act_retrieve_textmessage", StandIn.smsCode(phone));
		click(reset, "niuviewid_mSubmitView_act_reset_password");
	}

	@Test
	public void forgotPassword_resetBySms_thenTheNewPasswordLogsIn() {
		StandIn.addUser("forgot01", "oldpw11", "13700000001");
		LoginDialog login = openLogin();
		click(login, "niuviewid_rel_choose_account_login");
		click(login, "niuviewid_txv_forget_pwd");
		ForgetPasswordDialog forget = waitShown(ForgetPasswordDialog.class);
		type(forget, "niuviewid_forget_act_edt_input_phone_or_name", "forgot01");
		click(forget, "niuviewid_forget_act_btn_do_next_step");
		// Entering the account name does not move on: a toast asks for the bound phone number
		// instead, and the next step types that number into the same field.
		waitToast("请输入该账号所绑定的手机号进行重置密码");

		type(forget, "niuviewid_forget_act_edt_input_phone_or_name", "13700000001");
		click(forget, "niuviewid_forget_act_btn_do_next_step");
		ResetPasswordDialog reset = waitShown(ResetPasswordDialog.class);
		// The title is the reset-title string, a colon, and the phone as masked by
		// ActivityHelper.maskPhone.
		assertEquals(str("niustring_title_reset_password") + ":" + ActivityHelper.maskPhone("13700000001"),
				text(reset, "niuviewid_mTextView_view_titlebar"));
		// The two passwords differ and the code is made up. The expected hint is the mismatch
		// message, so the mismatch is what gets reported, not the wrong code.
		type(reset, "niuviewid_mNewPasswordView_act_reset_password", "newpw22");
		type(reset, "niuviewid_mNewPasswordView_act_sure_reset_password", "newpw23");
		type(reset, "niuviewid_mMessageView_act_retrieve_textmessage", "000000");
		click(reset, "niuviewid_mSubmitView_act_reset_password");
		assertEquals(str("niustring_hint_password_new_no_equals_affirm"), text(reset, "niuviewid_textview_retrivepassword_phone"));
		resetBySms(reset, "13700000001", "newpw22");
		waitToast(str("niustring_hint_please_login_afterresetpassword"));
		// A successful reset closes the dialog. The login dialog opened at the start of the test
		// then takes the new password.
		assertFalse(reset.isShowing());

		type(login, "niuviewid_edt_account_login_account", "forgot01");
		type(login, "niuviewid_edt_account_login_pwd", "newpw22");
		click(login, "niuviewid_btn_login_account");
		waitFor(() -> UserSession.getInstance().hasCurrentAccount());
	}

	@Test
	public void forgotPassword_accountWithoutPhone_leadsToCustomerService() {
		// A null phone leaves the account with no bound number, which sends the flow to the
		// customer-service branch.
		StandIn.addUser("nophone1", "pw12345", null);
		LoginDialog login = openLogin();
		click(login, "niuviewid_rel_choose_account_login");
		click(login, "niuviewid_txv_forget_pwd");
		ForgetPasswordDialog forget = waitShown(ForgetPasswordDialog.class);
		type(forget, "niuviewid_forget_act_edt_input_phone_or_name", "nophone1");
		click(forget, "niuviewid_forget_act_btn_do_next_step");
		// With no phone bound, the unbound pane shows in place of the verify pane. Its button
		// opens a WebViewDialog whose home URL carries act=account_retrieve.
		waitFor(() -> visible(forget, "niuviewid_forget_act_lin_nubind_account"));
		assertFalse(visible(forget, "niuviewid_forget_act_lin_verify_account"));
		click(forget, "niuviewid_forget_act_btn_to_kefu");
		assertTrue(waitShown(WebViewDialog.class).homeUrl.contains("act=account_retrieve"));
	}

	@Test
	public void changePassword_rulesThenForcedNewLogin() {
		StandIn.addUser("change01", "oldpw11", null);
		loginByAccount("change01", "oldpw11");
		WeltatraGameNavigator.openAccountMenu(activity, "", "");
		AccountMenuDialog menu = waitShown(AccountMenuDialog.class);
		// Window focus is handed to the menu directly, and the test then waits for the logged-in
		// nickname to appear.
		menu.onWindowFocusChanged(true);
		waitFor(() -> "change01".equals(text(menu, "niuviewid_txv_nickname")));
		click(menu, "niuviewid_rel_change_password");
		ChangePasswordDialog change = waitShown(ChangePasswordDialog.class);
		// Each row holds the old password, the new one, the confirmation and the expected hint
		// key. The rows cover a new password equal to the old one, a confirmation that differs, a
		// five-character password, and one containing Chinese characters.
		String[][] rules = {{"oldpw11", "oldpw11", "oldpw11", "niustring_hint_password_new_no_equals_old"},
				{"oldpw11", "new1234", "new1235", "niustring_hint_password_new_no_equals_affirm"},
				{"oldpw11", "new12", "new12", "niustring_hint_password_length"},
				{"oldpw11", "新密码1234", "新密码1234", "niustring_hint_password_unchinese"}};
		for (String[] r : rules) {
			type(change, "niuviewid_mNewPasswordView_act_old_password", r[0]);
			type(change, "niuviewid_mNewPasswordView_act_reset_password", r[1]);
			type(change, "niuviewid_mNewPasswordView_act_sure_reset_password", r[2]);
			click(change, "niuviewid_mSubmitView_act_reset_password");
			// The key is used as the assertion message, so a failing row names itself.
			assertEquals(r[3], str(r[3]), text(change, "niuviewid_textview_retrivepassword_phone"));
		}
		// None of the refused rows reached the server: /user/editpwd has no hits.
		assertEquals(0, StandIn.hits("/user/editpwd"));
		// The old-password field still holds oldpw11 from the last row, so only the new and
		// confirm fields are retyped.
		type(change, "niuviewid_mNewPasswordView_act_reset_password", "new1234");
		type(change, "niuviewid_mNewPasswordView_act_sure_reset_password", "new1234");
		click(change, "niuviewid_mSubmitView_act_reset_password");
		// A successful change clears the current account, and the next line proves the new
		// password logs in.
		waitFor(() -> !UserSession.getInstance().hasCurrentAccount());
		loginByAccount("change01", "new1234");
	}

	@Test
	public void setPassword_fromTheMenuForAnAccountWithoutOne() {
		// Registers a new account by phone and SMS code. The account has no password, so the
		// menu's password row offers "set" rather than "change".
		LoginDialog login = openLogin();
		click(login, "niuviewid_lin_choose_phone_login");
		type(login, "niuviewid_edt_input_phone_num", "13700000009");
		click(login, "niuviewid_btn_input_phone_nextstep");
		waitFor(() -> visible(login, "niuviewid_lin_login_phone_register_page"));
		click(login, "niuviewid_btn_get_register_verify_code");
		waitFor(() -> !StandIn.smsCode("13700000009").isEmpty());
		type(login, "niuviewid_edt_input_register_verify_code", StandIn.smsCode("13700000009"));
		((android.widget.CheckBox) view(login, "niuviewid_mAgreeView_register_phone_chb")).setChecked(true);
		// The agreement checkbox is ticked directly before submitting, since registration is
		// expected to go through.
		click(login, "niuviewid_btn_register_and_login_phone");
		waitFor(() -> UserSession.getInstance().hasCurrentAccount());

		WeltatraGameNavigator.openAccountMenu(activity, "", "");
		AccountMenuDialog menu = waitShown(AccountMenuDialog.class);
		menu.onWindowFocusChanged(true);
		// The row label switches to the set-password title once the menu knows the account has no
		// password.
		waitFor(() -> str("niustring_title_set_password").equals(text(menu, "niuviewid_txv_change_password")));
		click(menu, "niuviewid_rel_change_password");
		ResetPasswordDialog set = waitShown(ResetPasswordDialog.class);
		// startsWith is used because the masked phone follows the colon in the title.
		assertTrue(text(set, "niuviewid_mTextView_view_titlebar").startsWith(str("niustring_title_set_password") + ":"));
		resetBySms(set, "13700000009", "setpw99");
		// The set path ends with its own toast, which differs from the one shown after a reset.
		waitToast(str("niustring_hint_please_login_aftersetpassword"));
	}
}
