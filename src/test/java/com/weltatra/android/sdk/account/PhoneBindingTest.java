/*
 * Exercises the bind and rebind phone dialogs reached from the account menu, with accounts seeded
 * in StandIn and SMS codes read back from it. Binding checks the number as it is typed and refuses
 * one already owned by another account. It then sends a code and commits with the password and
 * that code. Rebinding first verifies the old number with a code, then binds a new number through
 * the same fields and buttons. Two tests check that the send-code button becomes clickable again,
 * with its send label, when the window loses focus or the code request fails.
 */
package com.weltatra.android.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weltatra.android.sdk.WeltatraGameNavigator;
import com.weltatra.android.sdk.config.ApiUrls;
import com.weltatra.android.sdk.model.UserSession;
import com.weltatra.android.sdk.util.ActivityHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandIn;

/** Binding a phone and rebinding it, from the account menu. */
@RunWith(RobolectricTestRunner.class)
public class PhoneBindingTest extends AccountTestBase {

	/**
	 * Opens the account menu through the navigator with empty extra arguments, waits for it, and
	 * gives it window focus before any row is read.
	 */
	private AccountMenuDialog openMenu() {
		WeltatraGameNavigator.openAccountMenu(activity, "", "");
		AccountMenuDialog menu = waitShown(AccountMenuDialog.class);
		menu.onWindowFocusChanged(true);
		return menu;
	}

	@Test
	public void bindPhone_checkCodeAndCommit() {
		StandIn.addUser("bind01", "pw12345", null);
		// other01 owns 13600000009, so trying to bind that number to bind01 must be refused.
		StandIn.addUser("other01", "pw12345", "13600000009");
		loginByAccount("bind01", "pw12345");
		AccountMenuDialog menu = openMenu();
		// With no phone bound, the safe-phone row shows the update prompt, and clicking it opens
		// BindPhoneDialog.
		waitFor(() -> str("niustring_account_ensure_update").equals(text(menu, "niuviewid_txv_safe_phone_bind")));
		click(menu, "niuviewid_rel_safe_phone");
		BindPhoneDialog bind = waitShown(BindPhoneDialog.class);
		type(bind, "niuviewid_mAccountView_act_bind_safe_phone", "13600000009");
		// The taken number brings up the "already used" hint and leaves the commit button
		// unclickable.
		waitFor(() -> text(bind, "niuviewid_textview_retrivepassword_phone").startsWith(str("niustring_btn_goto_bind_usered_phone")));
		assertFalse(view(bind, "niuviewid_mCommitView_act_bind_safe_phone_confirm").isClickable());

		// A free number switches the hint to the "usable" message; the code is requested only
		// after that.
		type(bind, "niuviewid_mAccountView_act_bind_safe_phone", "13600000001");
		waitFor(() -> str("niustring_btn_goto_bind_useful_phone").equals(text(bind, "niuviewid_textview_retrivepassword_phone")));
		click(bind, "niuviewid_mMessageBtn_act_bind_safe_phone_request");
		waitFor(() -> !StandIn.smsCode("13600000001").isEmpty());
		type(bind, "niuviewid_mPasswordView_act_bind_safe_phone_password", "pw12345");
		type(bind, "niuviewid_mMessageView_act_bind_safe_phone_textmessage", StandIn.smsCode("13600000001"));
		click(bind, "niuviewid_mCommitView_act_bind_safe_phone_confirm");
		waitToast(str("niustring_text_bind_successed"));
		assertEquals("13600000001", UserSession.getInstance().getLastLoginUser().getMobile());
		// After binding, the last login user holds the new mobile and login type "1".
		assertEquals("1", UserSession.getInstance().getLastLoginUser().getLoginType());
	}

	@Test
	public void rebindPhone_verifyTheOldOneThenBindTheNewOne() {
		StandIn.addUser("rebind1", "pw12345", "13600000002");
		loginByAccount("rebind1", "pw12345");
		AccountMenuDialog menu = openMenu();
		// With a phone bound, the row shows the masked number and opens RebindPhoneDialog instead.
		waitFor(() -> ActivityHelper.maskPhone("13600000002").equals(text(menu, "niuviewid_txv_safe_phone_bind")));
		click(menu, "niuviewid_rel_safe_phone");
		RebindPhoneDialog rebind = waitShown(RebindPhoneDialog.class);
		assertTrue(visible(rebind, "niuviewid_rel_show_rebind_phone"));
		// Choosing to verify the old phone shows the phone pane with the new-number field hidden.
		// The same send button then sends the code to the old number.
		click(rebind, "niuviewid_btn_rebind_old_phone");
		assertTrue(visible(rebind, "niuviewid_lin_show_rebind_phone"));
		assertFalse(visible(rebind, "niuviewid_act_edt_rebind_phone"));
		click(rebind, "niuviewid_btn_rebind_phone");
		waitFor(() -> !StandIn.smsCode("13600000002").isEmpty());
		type(rebind, "niuviewid_mMessageView_act_retrieve_textmessage", StandIn.smsCode("13600000002"));
		click(rebind, "niuviewid_mSubmitView_act_retrieve_password");
		// The new-number field appears only after the old number's code is accepted.
		waitFor(() -> visible(rebind, "niuviewid_act_edt_rebind_phone"));

		type(rebind, "niuviewid_act_edt_rebind_phone", "13600000003");
		// The same send and submit buttons now act on the new number, and success closes the
		// dialog.
		click(rebind, "niuviewid_btn_rebind_phone");
		waitFor(() -> !StandIn.smsCode("13600000003").isEmpty());
		type(rebind, "niuviewid_mMessageView_act_retrieve_textmessage", StandIn.smsCode("13600000003"));
		click(rebind, "niuviewid_mSubmitView_act_retrieve_password");
		waitToast(str("niustring_text_bind_successed"));
		assertEquals("13600000003", UserSession.getInstance().getCurrentUser().getMobile());
		assertFalse(rebind.isShowing());
	}

	@Test
	public void codeButton_comesBackWhenFocusIsLostDuringTheCountdown() {
		StandIn.addUser("bind02", "pw12345", null);
		loginByAccount("bind02", "pw12345");
		click(openMenu(), "niuviewid_rel_safe_phone");
		BindPhoneDialog bind = waitShown(BindPhoneDialog.class);
		String bindButton = "niuviewid_mMessageBtn_act_bind_safe_phone_request";
		type(bind, "niuviewid_mAccountView_act_bind_safe_phone", "13600000011");
		waitFor(() -> str("niustring_btn_goto_bind_useful_phone").equals(text(bind, "niuviewid_textview_retrivepassword_phone")));
		click(bind, bindButton);
		// The countdown has started once the button is no longer clickable.
		waitFor(() -> !view(bind, bindButton).isClickable());
		bind.onWindowFocusChanged(false);   // e.g. the notification shade is pulled down
		// Losing focus stops the countdown: the button is clickable again and shows the send
		// label.
		assertTrue(view(bind, bindButton).isClickable());
		assertEquals(str("niustring_btn_send_message_verify"), text(bind, bindButton));
	}

	@Test
	public void codeButton_comesBackWhenTheCodeRequestFails() {
		StandIn.addUser("rebind2", "pw12345", "13600000012");
		loginByAccount("rebind2", "pw12345");
		click(openMenu(), "niuviewid_rel_safe_phone");
		RebindPhoneDialog rebind = waitShown(RebindPhoneDialog.class);
		click(rebind, "niuviewid_btn_rebind_old_phone");
		// The user host is saved so that the finally block can restore it whether or not the
		// assertions pass.
		String host = ApiUrls.getInstance().getUserUrl();
		ApiUrls.getInstance().setUserHost("http://127.0.0.1:1");   // the code request fails: nothing answers there
		try {
			click(rebind, "niuviewid_btn_rebind_phone");
			// The failed request shows the HTTP-failure hint in the tip view and resets the
			// button.
			waitFor(() -> str("niustring_hint_http_request_fail").equals(text(rebind, "niuviewid_act_txv_retrieve_pwd_tip")));
			assertTrue(view(rebind, "niuviewid_btn_rebind_phone").isClickable());
			assertEquals(str("niustring_btn_send_message_verify"), text(rebind, "niuviewid_btn_rebind_phone"));
		} finally {
			ApiUrls.getInstance().setUserHost(host);
		}
	}
}
