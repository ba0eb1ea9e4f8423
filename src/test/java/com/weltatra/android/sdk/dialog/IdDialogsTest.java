/*
 * Tests IdVerifyDialog in its three modes, plus IdCardVerifyDialog and VerifyPhoneDialog, mostly
 * opened through AccountMenuDialog's real-name entry after a login. fill() types a name, an ID
 * number and the dialog's own captcha code, then submits. Mode 1 binds a card, mode 2 checks the
 * old card, and mode 3 binds a new one. Each step is checked by toasts, the dialog closing, the
 * session user and StandIn's request bodies.
 */
package com.weltatra.android.sdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import java.util.Calendar;

import com.weltatra.android.sdk.WeltatraGameNavigator;
import com.weltatra.android.sdk.account.AccountMenuDialog;
import com.weltatra.android.sdk.model.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandIn;

/** Real-name modes 1, 2 and 3, the ID-card info and the phone check, from the account menu's real-name entry. */
@RunWith(RobolectricTestRunner.class)
public class IdDialogsTest extends DlgTestBase {

	private static void fill(IdVerifyDialog d, String name, String idNumber) {
		type(d, "niuviewid_edt_input_name", name);
		type(d, "niuviewid_edt_input_idnumber", idNumber);
		// The code comes from the dialog's generator, so the local captcha check passes. A wrong
		// code is covered separately.
		type(d, "niuviewid_edt_input_verify_code", d.captchaGenerator.getCode());
		click(d, "niuviewid_btn_goto_verify");
	}

	private IdVerifyDialog openRealNameFromMenu() {
		WeltatraGameNavigator.openAccountMenu(game, "", "");
		click(waitShown(AccountMenuDialog.class), "niuviewid_rel_verify_idcard");
		return waitShown(IdVerifyDialog.class);
	}

	@Test
	public void bindBeforeThisYearsBirthday_givesTheAgeReached() {
		login("id03", "pw123456", null);
		IdVerifyDialog bind = openRealNameFromMenu();
		fill(bind, "张三", "110105199612310039");   // born 31 December 1996
		waitFor(() -> !bind.isShowing());
		// The expected age subtracts one more year on every day except 31 December. For example, a
		// current year 30 years after the birth year gives 29 before that day and 30 on it.
		Calendar now = Calendar.getInstance();
		boolean birthday = now.get(Calendar.MONTH) == Calendar.DECEMBER && now.get(Calendar.DAY_OF_MONTH) == 31;
		assertEquals(now.get(Calendar.YEAR) - 1996 - (birthday ? 0 : 1), UserSession.getInstance().getCurrentUser().getAge());
	}

	@Test
	public void bindThenChangeTheIdCard() {
		login("id01", "pw123456", null);
		IdVerifyDialog bind = openRealNameFromMenu();
		assertEquals(str("niustring_account_verify_id_tip"), text(bind, "niuviewid_act_txv_verify_id_tip"));

		// mode 1: a wrong captcha is refused and replaced, then the bind goes through
		String code = bind.captchaGenerator.getCode();
		type(bind, "niuviewid_edt_input_name", "张三");
		type(bind, "niuviewid_edt_input_idnumber", "110105199001011232");
		// A wrong code is refused locally: an error toast, an emptied code field and no
		// /user/bindIdCard request.
		type(bind, "niuviewid_edt_input_verify_code", code + "x");
		click(bind, "niuviewid_btn_goto_verify");
		assertEquals(str("niustring_btn_wrong_verify"), toast());
		assertEquals("", text(bind, "niuviewid_edt_input_verify_code"));
		assertEquals(0, StandIn.hits("/user/bindIdCard"));
		// A Latin-letter name with a fresh code is also refused locally, this time with the
		// name-or-ID error toast.
		type(bind, "niuviewid_edt_input_name", "Zhang");
		type(bind, "niuviewid_edt_input_verify_code", bind.captchaGenerator.getCode());
		click(bind, "niuviewid_btn_goto_verify");
		assertEquals(str("niustring_account_inupt_error_nameorid"), toast());
		fill(bind, "张三", "110105199001011232");
		waitFor(() -> !bind.isShowing());
		assertEquals("认证成功", toast());
		assertTrue(UserSession.getInstance().getCurrentUser().isIdCardVerified());

		// the info page of a verified account, then modes 2 (old card) and 3 (new card)
		WeltatraGameNavigator.openAccountMenu(game, "", "");
		click(waitShown(AccountMenuDialog.class), "niuviewid_rel_verify_idcard");
		IdCardVerifyDialog info = waitShown(IdCardVerifyDialog.class);
		// The card info is filled in asynchronously, so the test waits for the change link before
		// reading the fields.
		waitFor(() -> visible(info, "niuviewid_txv_change_verify_idnumber"));
		assertEquals("张三", text(info, "niuviewid_txv_verify_name"));
		assertEquals("110105199001011232", text(info, "niuviewid_txv_verify_idnumber"));
		// This account has no bound phone, so the change link closes the info page and goes
		// straight to mode 2.
		click(info, "niuviewid_txv_change_verify_idnumber");
		assertFalse(info.isShowing());
		IdVerifyDialog old = waitShown(IdVerifyDialog.class);
		assertEquals(2, old.mode);
		assertEquals(str("niustring_account_veriyf_old_idcard_name"), ((EditText) view(old, "niuviewid_edt_input_name")).getHint().toString());
		fill(old, "李四", "110105199001011232");
		// A name that does not match the old card gives a mismatch toast and leaves mode 2 open
		// for another try.
		waitFor(() -> "身份信息不一致".equals(toast()));
		assertTrue(old.isShowing());
		fill(old, "张三", "110105199001011232");
		waitFor(() -> !old.isShowing());
		// The matching old card closes mode 2 and opens mode 3 for the new card.
		IdVerifyDialog renew = waitShown(IdVerifyDialog.class);
		assertEquals(3, renew.mode);
		fill(renew, "王五", "440301198505056781");
		waitFor(() -> !renew.isShowing());
		assertEquals("认证成功", toast());
		// The last /web_account.php body carries the new card's number.
		assertTrue(StandIn.last("/web_account.php").contains("id_number=440301198505056781"));
	}

	@Test
	public void phoneCheckBeforeChangingTheIdCard() {
		login("id02", "pw123456", "13800000002");
		// IdCardVerifyDialog opens it when the account has a bound phone
		new VerifyPhoneDialog(game).show();
		VerifyPhoneDialog d = waitShown(VerifyPhoneDialog.class);
		// The bound phone is shown with its middle four digits starred.
		assertEquals("138****0002", text(d, "niuviewid_txv_verify_old_phone"));
		// A number that is not the bound phone only changes the tip to ask for the old phone, and
		// no code is sent.
		type(d, "niuviewid_mAccountView_act_verify_phone", "13800000009");
		click(d, "niuviewid_mMessageBtn_act_verify_phone_textmessage");
		assertEquals(str("niustring_account_verify_inupt_old_phone"), text(d, "niuviewid_act_txv_verify_phone_tip"));

		type(d, "niuviewid_mAccountView_act_verify_phone", "13800000002");
		click(d, "niuviewid_mMessageBtn_act_verify_phone_textmessage");
		waitFor(() -> "验证码已发送".equals(text(d, "niuviewid_act_txv_verify_phone_tip")));
		// After sending, the button is not clickable and its text changes away from the send
		// label.
		assertFalse(view(d, "niuviewid_mMessageBtn_act_verify_phone_textmessage").isClickable());
		assertNotEquals(str("niustring_btn_send_message_verify"), text(d, "niuviewid_mMessageBtn_act_verify_phone_textmessage"));

		type(d, "niuviewid_mMessageView_act_verify_phone_textmessage", "000000");
		click(d, "niuviewid_mSubmitView_act_verify_phone");
		waitFor(() -> "验证码错误".equals(text(d, "niuviewid_act_txv_verify_phone_tip")));
		// StandIn.smsCode returns the code it sent to that phone, so this submit passes.
		type(d, "niuviewid_mMessageView_act_verify_phone_textmessage", StandIn.smsCode("13800000002"));
		click(d, "niuviewid_mSubmitView_act_verify_phone");
		waitFor(() -> !d.isShowing());
		// A passed phone check leads on to mode 2, and the send button is clickable again.
		assertEquals(2, waitShown(IdVerifyDialog.class).mode);
		assertTrue(view(d, "niuviewid_mMessageBtn_act_verify_phone_textmessage").isClickable());
	}
}
