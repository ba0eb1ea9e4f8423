/*
 * Covers real-name verification offered after login, where UserSession's authType decides its
 * form, and verification started from the account menu. The login tests wait until code 39 is in
 * codes before setting authType, so the version reply cannot overwrite the value afterwards.
 * submitIdCard fills IdVerifyDialog with a name, ADULT_ID and the current CaptchaGenerator code,
 * then submits it. The login broadcast with code 35 is the sign that the player was let into the
 * game.
 */
package com.weltatra.android.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weltatra.android.sdk.WeltatraGameNavigator;
import com.weltatra.android.sdk.dialog.IdCardVerifyDialog;
import com.weltatra.android.sdk.dialog.IdVerifyDialog;
import com.weltatra.android.sdk.helper.CaptchaGenerator;
import com.weltatra.android.sdk.helper.ConfirmDialog;
import com.weltatra.android.sdk.model.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandIn;

/** Real-name verification after login (authType 1 and 2) and from the account menu. */
@RunWith(RobolectricTestRunner.class)
public class RealNameTest extends AccountTestBase {
	/**
	 * This number is checked later in the body of the last /user/bindIdCard request.
	 */
	private static final String ADULT_ID = "110101199003074514";

	private static void submitIdCard(IdVerifyDialog v) {
		type(v, "niuviewid_edt_input_name", "张三");
		type(v, "niuviewid_edt_input_idnumber", ADULT_ID);
		// The captcha typed is the code CaptchaGenerator holds at that moment.
		type(v, "niuviewid_edt_input_verify_code", CaptchaGenerator.getInstance().getCode());
		click(v, "niuviewid_btn_goto_verify");
	}

	@Test
	public void authType1_promptOffersTheCheck_passingItLogsIn() {
		StandIn.addUser("real01", "pass111", null);
		waitFor(() -> codes.contains(39));   // the version reply, which sets authType, is handled
		UserSession.getInstance().setAuthType("1");
		loginByAccount("real01", "pass111");
		ConfirmDialog prompt = waitShown(ConfirmDialog.class);
		// With authType 1, the prompt's confirm button enters the game and its cancel button
		// offers verification. No login broadcast has been sent yet.
		assertEquals(str("niustring_btn_get_into_game"), text(prompt, "niuviewid_dialog_btn_sure"));
		assertEquals(str("niustring_account_title_verify_id"), text(prompt, "niuviewid_dialog_btn_cannel"));
		assertFalse(broadcast(loginAction(), 35));

		// The cancel button is the verify option here.
		click(prompt, "niuviewid_dialog_btn_cannel");
		IdVerifyDialog verify = waitShown(IdVerifyDialog.class);
		submitIdCard(verify);
		// Passing the check sends the login broadcast and marks the current user as verified.
		waitFor(() -> broadcast(loginAction(), 35));
		assertTrue(UserSession.getInstance().getCurrentUser().isRealNameVerified());
		assertTrue(StandIn.last("/user/bindIdCard").contains(ADULT_ID));
	}

	@Test
	public void authType2_forcedCheck_nextTimeOffersOnlySwitchingAccount() {
		StandIn.addUser("real02", "pass222", null);
		waitFor(() -> codes.contains(39));   // the version reply, which sets authType, is handled
		UserSession.getInstance().setAuthType("2");
		loginByAccount("real02", "pass222");
		// With authType 2 the verify dialog opens directly, and skipping it offers only switching
		// account.
		IdVerifyDialog verify = waitShown(IdVerifyDialog.class);
		click(verify, "niuviewid_btn_verify_id_nexttime");
		ConfirmDialog choice = waitShown(ConfirmDialog.class);
		assertEquals(str("niustring_menu_text_changeaccount"), text(choice, "niuviewid_dialog_btn_sure"));
		click(choice, "niuviewid_dialog_btn_sure");
		// Switching account clears the session, and no login broadcast is sent.
		waitFor(() -> !UserSession.getInstance().hasCurrentAccount());
		assertFalse(broadcast(loginAction(), 35));
	}

	@Test
	public void fromTheMenu_verifyThenTheCardInfo() {
		StandIn.addUser("real03", "pass333", null);
		loginByAccount("real03", "pass333");
		WeltatraGameNavigator.openAccountMenu(activity, "", "");
		AccountMenuDialog menu = waitShown(AccountMenuDialog.class);
		// The menu tip reads "verify now" before the check and switches to "success" once it
		// passes.
		assertEquals(str("niustring_account_start_verify_id_now"), text(menu, "niuviewid_txv_verify_idcard_tip"));
		click(menu, "niuviewid_rel_verify_idcard");
		submitIdCard(waitShown(IdVerifyDialog.class));
		waitFor(() -> str("niustring_account_start_verify_id_success").equals(text(menu, "niuviewid_txv_verify_idcard_tip")));
		// After verification the same row opens IdCardVerifyDialog instead.
		click(menu, "niuviewid_rel_verify_idcard");
		waitShown(IdCardVerifyDialog.class);
	}
}
