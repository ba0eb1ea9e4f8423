/*
 * Runs the activity-based account pages under Robolectric: safe-phone binding, guest upgrade,
 * retrieve and reset password, and blog binding. Some pages are started through the navigator and
 * picked up with startNext. Others are built directly with ActivityController, so a test can pass
 * extras such as APPAAME_flag or pause and resume the page. Pages are driven by view name with the
 * ActTestBase helpers and this file's own type, with SMS codes read from StandIn. Outcomes are
 * checked on UserSession, toasts, result codes and message broadcasts with code 33.
 */
package com.weltatra.android.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.weltatra.android.sdk.WeltatraGameNavigator;
import com.weltatra.android.sdk.account.AccountMenuDialog;
import com.weltatra.android.sdk.config.Urls;
import com.weltatra.android.sdk.helper.ParamCodec;
import com.weltatra.android.sdk.jslocalobj.WeltatraGameBindBlogJavascriptLocalObj;
import com.weltatra.android.sdk.model.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import server.StandIn;

/** Phone and password pages: bind safe phone, guest upgrade, retrieve and reset password, bind blog. */
@RunWith(RobolectricTestRunner.class)
public class AccountPagesActivityTest extends ActTestBase {

	/**
	 * Sets the text directly, then idles the main looper so any work posted in response runs
	 * before the next step.
	 */
	private static void type(Activity a, String name, String value) {
		((TextView) view(a, name)).setText(value);
		idle();
	}

	/**
	 * Builds an explicit intent for the page class in the test application, so extras can be added
	 * before the activity is built.
	 */
	private static Intent intent(Class<? extends Activity> type) {
		return new Intent(RuntimeEnvironment.getApplication(), type);
	}

	/** A guest upgrades from the grid menu: the number is checked, a code sent, and the phone bound. */
	@Test
	public void guestBindsSafePhoneFromGridMenu() {
		loginGuest("guest123");
		assertTrue(UserSession.getInstance().isGuestAccount());
		WeltatraGameNavigator.openGridMenu(game, "flag_menu");
		// The grid menu is started by the navigator, and startNext takes the next activity that
		// was started.
		WeltatraGameGridMenuActivity grid = startNext(WeltatraGameGridMenuActivity.class);
		click(grid, "niuviewid_menu_btn_goto_update_account");
		WeltatraGameBindSafePhoneActivity bind = startNext(WeltatraGameBindSafePhoneActivity.class);

		type(bind, "niuviewid_mAccountView_act_bind_safe_phone", "13800000011");
		waitFor(() -> str("niustring_btn_goto_bind_useful_phone").equals(text(bind, "niuviewid_textview_retrivepassword_phone")));
		click(bind, "niuviewid_mMessageBtn_act_bind_safe_phone_request");
		waitFor(() -> !StandIn.smsCode("13800000011").isEmpty());
		// The send button stays unclickable while the countdown runs.
		assertFalse(view(bind, "niuviewid_mMessageBtn_act_bind_safe_phone_request").isClickable());

		type(bind, "niuviewid_mPasswordView_act_bind_safe_phone_password", "12345"); // too short
		click(bind, "niuviewid_mCommitView_act_bind_safe_phone_confirm");
		// Password length is checked when committing, and the error shows in the hint view.
		assertEquals(str("niustring_hint_password_length"), text(bind, "niuviewid_textview_retrivepassword_phone"));

		type(bind, "niuviewid_mPasswordView_act_bind_safe_phone_password", "newpass1");
		type(bind, "niuviewid_mMessageView_act_bind_safe_phone_textmessage", StandIn.smsCode("13800000011"));
		click(bind, "niuviewid_mCommitView_act_bind_safe_phone_confirm");
		waitFor(() -> "13800000011".equals(UserSession.getInstance().getLastLoginUser().getMobile()));
		assertEquals(str("niustring_text_bind_successed"), toast());
		// A successful bind sends the message broadcast with code 33.
		assertNotNull(broadcast(messageAction(), 33));
	}

	/** Leaving mid-countdown gives the send button back; back on a page of the account menu tells the game (33). */
	@Test
	public void bindSafePhoneFromAccountMenu() {
		login("phone02", "pw123456", null);
		ActivityController<WeltatraGameBindSafePhoneActivity> c = Robolectric.buildActivity(WeltatraGameBindSafePhoneActivity.class,
				intent(WeltatraGameBindSafePhoneActivity.class).putExtra("APPAAME_flag", "flag_menu_account")).setup();
		WeltatraGameBindSafePhoneActivity bind = c.get();
		type(bind, "niuviewid_mAccountView_act_bind_safe_phone", "13800000014");
		waitFor(() -> str("niustring_btn_goto_bind_useful_phone").equals(text(bind, "niuviewid_textview_retrivepassword_phone")));
		click(bind, "niuviewid_mMessageBtn_act_bind_safe_phone_request");
		assertFalse(view(bind, "niuviewid_mMessageBtn_act_bind_safe_phone_request").isClickable());
		// Pausing and resuming the page stands for leaving it and coming back; this stops the
		// countdown.
		c.pause().resume();
		assertTrue(view(bind, "niuviewid_mMessageBtn_act_bind_safe_phone_request").isClickable());
		assertEquals(str("niustring_btn_send_message_verify"), text(bind, "niuviewid_mMessageBtn_act_bind_safe_phone_request"));

		// No code-33 message is sent until back is pressed.
		assertNull(broadcast(messageAction(), 33));
		bind.onBackPressed();
		assertNotNull(broadcast(messageAction(), 33));
	}

	@Test
	public void guestUpgradeShowsTheBoundPaneThenTheMenu() {
		loginGuest("guest123");
		String nickname = UserSession.getInstance().getCurrentUserName();
		ActivityController<WeltatraGameUpdateGuestActivity> upc = Robolectric.buildActivity(WeltatraGameUpdateGuestActivity.class,
				intent(WeltatraGameUpdateGuestActivity.class).putExtra("APPAAME_BACKSENDMESSAGE", "1").putExtra("APPAAME_flag", "")).setup();
		WeltatraGameUpdateGuestActivity up = upc.get();
		assertEquals(nickname, text(up, "niuviewid_txv_guest_nickname"));

		click(up, "niuviewid_mCommitView_act_bind_safe_phone_confirm");
		// An empty phone number is refused before anything is sent.
		assertEquals(str("niustring_hint_phone_num_not_empty"), text(up, "niuviewid_mTextView_act_bind_safe_phone_textview_tip"));

		type(up, "niuviewid_mAccountView_act_bind_safe_phone", "13800000012");
		click(up, "niuviewid_mMessageBtn_act_bind_safe_phone_request");
		waitFor(() -> !StandIn.smsCode("13800000012").isEmpty());
		assertFalse(view(up, "niuviewid_mMessageBtn_act_bind_safe_phone_request").isClickable());
		upc.pause().resume(); // leaving mid-countdown gives the button back
		assertTrue(view(up, "niuviewid_mMessageBtn_act_bind_safe_phone_request").isClickable());
		assertEquals(str("niustring_btn_send_message_verify"), text(up, "niuviewid_mMessageBtn_act_bind_safe_phone_request"));
		type(up, "niuviewid_mPasswordView_act_bind_safe_phone_password", "upgrade1");
		type(up, "niuviewid_mMessageView_act_bind_safe_phone_textmessage", StandIn.smsCode("13800000012"));
		click(up, "niuviewid_mCommitView_act_bind_safe_phone_confirm");
		waitFor(() -> visible(up, "niuviewid_lin_has_bind_phone"));
		assertFalse(visible(up, "niuviewid_lin_to_bind_phone"));
		// The bound pane shows the number masked as 138****0012.
		assertTrue(text(up, "niuviewid_mCommitView_act_bind_safe_phone_text").contains("138****0012"));
		assertEquals("13800000012", UserSession.getInstance().getCurrentUserMobile());
		assertFalse(UserSession.getInstance().isGuestAccount());

		ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS); // the 5 s countdown opens the account menu
		assertNotNull(shown(AccountMenuDialog.class));
		assertTrue(up.isFinishing());
	}

	/** Retrieve forwards to reset with the phone and title; reset checks the form and sets the new password. */
	@Test
	public void retrieveThenResetPassword() {
		StandIn.addUser("forget01", "oldpass1", "13800000013");
		String title = str("niustring_title_reset_password");
		WeltatraGameRetrievePasswordActivity retrieve = Robolectric.buildActivity(WeltatraGameRetrievePasswordActivity.class,
				intent(WeltatraGameRetrievePasswordActivity.class).putExtra("BIND_PHONE", "13800000013").putExtra("APPAAME_title", title))
				.setup().get();
		// Retrieve finishes at once and forwards the phone and title to the reset page.
		assertTrue(retrieve.isFinishing());
		WeltatraGameResetPasswordActivity reset = startNext(WeltatraGameResetPasswordActivity.class);
		// The title is the given title, a colon and the masked phone; the title bar's right view
		// is hidden.
		assertEquals(title + ":138****0013", text(reset, "niuviewid_mTextView_view_titlebar"));
		assertFalse(visible(reset, "niuviewid_mRightView_view_titlebar"));

		click(reset, "niuviewid_mMessageBtn_act_retrieve_textmessage");
		waitFor(() -> !StandIn.smsCode("13800000013").isEmpty());
		type(reset, "niuviewid_mNewPasswordView_act_reset_password", "newpass2");
		type(reset, "niuviewid_mNewPasswordView_act_sure_reset_password", "newpass3");
		type(reset, "niuviewid_mMessageView_act_retrieve_textmessage", StandIn.smsCode("13800000013"));
		click(reset, "niuviewid_mSubmitView_act_reset_password");
		// Differing passwords are refused with the mismatch hint before any reset.
		assertEquals(str("niustring_hint_password_new_no_equals_affirm"), text(reset, "niuviewid_textview_retrivepassword_phone"));

		type(reset, "niuviewid_mNewPasswordView_act_sure_reset_password", "newpass2");
		click(reset, "niuviewid_mSubmitView_act_reset_password");
		// A valid form finishes the page and shows the "log in after reset" toast.
		waitFor(reset::isFinishing);
		assertEquals(str("niustring_hint_please_login_afterresetpassword"), toast());

		// the back key leaves the page (it did nothing while the title-bar modes were swapped)
		WeltatraGameResetPasswordActivity again = Robolectric.buildActivity(WeltatraGameResetPasswordActivity.class,
				intent(WeltatraGameResetPasswordActivity.class).putExtra("mobile", "13800000013").putExtra("APPAAME_title", title)).setup().get();
		again.onBackPressed();
		assertTrue(again.isFinishing());
		// The back key finishes the page with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
	}

	@Test
	public void bindBlogHandsThePageResultBack() throws Exception {
		login("blog01", "pw123456", null);
		WeltatraGameBindBlogActivity blog = Robolectric.buildActivity(WeltatraGameBindBlogActivity.class,
				intent(WeltatraGameBindBlogActivity.class).putExtra("weibo_type", 1)).setup().get();
		assertEquals(str("niustring_hint_bindblog_sina"), text(blog, "niuviewid_mTextView_view_titlebar"));
		// weibo_type 1 gives the sina title and loads tertiaryUrl with bindtype=1.
		assertEquals(Urls.tertiaryUrl + "?v=3&mode=1&access=2&pid=1001&bindtype=1", shadowOf(blog.webView).getLastLoadedUrl());

		WeltatraGameBindBlogJavascriptLocalObj obj = (WeltatraGameBindBlogJavascriptLocalObj) shadowOf(blog.webView).getJavascriptInterface("local_obj");
		// the page's #hidResult / #hidMsg values are "0" + 3 random chars + Base64(JSON)
		String result = ParamCodec.encodeString("0", 3, "{\"status\":\"1\",\"msg\":\"\"}");
		String openId = ParamCodec.encodeString("0", 3, "{\"openid\":\"wb-1\"}");
		// While another host's page is loaded, handleReturnResult does nothing and the page stays
		// open.
		blog.webView.loadUrl("https://blog.example/oauth"); // another host's page gets no say
		obj.handleReturnResult(result, openId);
		idle();
		assertFalse(blog.isFinishing());
		blog.webView.loadUrl(Urls.tertiaryUrl + "?bindback=1");
		// The call is made from a separate thread, as the bridge would be. join and idle then run
		// whatever it posted to the main thread.
		Thread page = new Thread(() -> obj.handleReturnResult(result, openId));
		page.start();
		page.join();
		idle();
		assertTrue(blog.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(blog).getResultCode());
		// The decoded openid JSON is returned in the "json" extra of the result.
		assertTrue(shadowOf(blog).getResultIntent().getStringExtra("json").contains("wb-1"));

		WeltatraGameBindBlogActivity qq = Robolectric.buildActivity(WeltatraGameBindBlogActivity.class,
				intent(WeltatraGameBindBlogActivity.class).putExtra("weibo_type", 2)).setup().get();
		assertEquals(str("niustring_hint_bindblog_qq"), text(qq, "niuviewid_mTextView_view_titlebar"));
		// A status of -1 shows the message as a toast and finishes the page without a result
		// intent.
		qq.handleBindResult(ParamCodec.encodeString("0", 3, "{\"status\":\"-1\",\"msg\":\"授权失败\"}"), "");
		assertEquals("授权失败", toast());
		assertTrue(qq.isFinishing());
		assertNull(shadowOf(qq).getResultIntent());
	}
}
