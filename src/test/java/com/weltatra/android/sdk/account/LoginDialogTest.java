package com.weltatra.android.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.dialog.MessageDialog;
import com.weltatra.android.sdk.dialog.ScrollVerifyDialog;
import com.weltatra.android.sdk.dialog.SwipeVerifyDialog;
import com.weltatra.android.sdk.helper.ApiParams;
import com.weltatra.android.sdk.helper.ConfirmDialog;
import com.weltatra.android.sdk.helper.StringCodec;
import com.weltatra.android.sdk.model.UserInfo;
import com.weltatra.android.sdk.model.UserSession;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.widget.WeltatraGameUserListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

import android.os.Environment;

import server.StandIn;

/** LoginDialog as WeltatraGame.login opens it: account, phone, registration, guest, saved accounts, errors. */
@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest extends AccountTestBase {

	/**
	 * The order fixes the page numbers: index 0 is page 1, the choice of login way, and index 7 is
	 * page 8, the guest result page.
	 */
	private static final String[] PAGES = {"niuviewid_lin_choose_login_way_page", "niuviewid_lin_login_game_fast_page",
			"niuviewid_lin_login_input_phone_page", "niuviewid_lin_login_phone_register_page",
			"niuviewid_lin_login_input_pwd_or_verifycode_page", "niuviewid_rel_login_account_page",
			"niuviewid_lin_register_account_page", "niuviewid_lin_register_fast_result_page"};

	/** The one page that is visible (1-8); fails when none or several are. */
	private static int page(LoginDialog d) {
		int shownPage = 0;
		for (int i = 0; i < PAGES.length; i++) {
			if (visible(d, PAGES[i])) {
				assertEquals("two pages visible", 0, shownPage);
				shownPage = i + 1;
			}
		}
		// When no page is visible this returns 0, so the caller's equality check fails rather than
		// this method.
		return shownPage;
	}

	private static UserInfo me() {
		return UserSession.getInstance().getCurrentUser();
	}

	/**
	 * Waiting for the session to empty and then idling lets the logout finish before the next
	 * openLogin.
	 */
	private void logout() {
		WeltatraGame.getInstance().logout(activity, (code, data) -> { });
		waitFor(() -> !UserSession.getInstance().hasCurrentAccount());
		idle();
	}

	/**
	 * Ticks the agreement checkbox directly instead of clicking it.
	 */
	private static void agree(LoginDialog d, String idName) {
		((CheckBox) view(d, idName)).setChecked(true);
	}

	@Test
	public void accountLogin_wrongPasswordShowsTheServersMessage() {
		StandIn.addUser("player01", "secret1", null);
		LoginDialog d = openLogin();
		// With no saved account, the dialog opens on page 1, the choice of login way.
		assertEquals(1, page(d));
		click(d, "niuviewid_rel_choose_account_login");
		assertEquals(6, page(d));
		type(d, "niuviewid_edt_account_login_account", "player01");
		// A five-character password is rejected on the device with the length hint, and no
		// /user/dologin request is sent; the seven-character passwords below do reach the server.
		type(d, "niuviewid_edt_account_login_pwd", "12345");
		click(d, "niuviewid_btn_login_account");
		assertEquals(str("niustring_hint_password_length"), toast());
		assertEquals(0, StandIn.hits("/user/dologin"));

		type(d, "niuviewid_edt_account_login_pwd", "wrong12");
		click(d, "niuviewid_btn_login_account");
		// The toast shows the server's own message for a wrong password, and no account becomes
		// current.
		waitToast("账号或密码错误");
		assertFalse(UserSession.getInstance().hasCurrentAccount());

		type(d, "niuviewid_edt_account_login_pwd", "secret1");
		click(d, "niuviewid_btn_login_account");
		waitFor(() -> UserSession.getInstance().hasCurrentAccount());
		assertEquals("player01", me().getLoginName());
		// the typed password reaches the saved account through the result Bundle
		assertEquals("secret1", StringCodec.decryptHexDefaultKey(me().getPassword()));
		// This first login broadcasts code 35, while the later entry in the guest test broadcasts
		// 36.
		waitFor(() -> broadcast(loginAction(), 35));
		// The dialog closes itself after a successful login.
		waitFor(() -> !d.isShowing());
	}

	@Test
	public void phoneLogin_byPasswordThenBySmsCode() {
		StandIn.addUser("13800000002", "pwd1234", "13800000002");
		LoginDialog d = openLogin();
		click(d, "niuviewid_lin_choose_phone_login");
		assertEquals(3, page(d));
		// Seven digits fail the local phone format check, so /phone/check is never called; the
		// eleven digits below pass.
		type(d, "niuviewid_edt_input_phone_num", "1380000");
		click(d, "niuviewid_btn_input_phone_nextstep");
		assertEquals(str("niustring_hint_phone_num_format"), toast());
		assertEquals(0, StandIn.hits("/phone/check"));

		type(d, "niuviewid_edt_input_phone_num", "13800000002");
		click(d, "niuviewid_btn_input_phone_nextstep");
		// A registered phone moves straight to page 5, the password-or-code page.
		waitFor(() -> page(d) == 5);
		// a phone with a password opens on the password tab
		assertTrue(visible(d, "niuviewid_lin_login_with_pwd"));
		assertFalse(visible(d, "niuviewid_lin_login_with_verifycode"));
		assertEquals("13800000002", text(d, "niuviewid_txv_login_phone_number"));
		type(d, "niuviewid_edt_input_phone_login_pwd", "pwd1234");
		click(d, "niuviewid_btn_login_phone");
		waitFor(() -> UserSession.getInstance().hasCurrentAccount());
		assertEquals("13800000002", me().getMobile());
		logout();

		LoginDialog d2 = openLogin();
		// With a saved account the dialog now opens on page 6, so the back button returns to page
		// 1 before phone login is chosen.
		assertEquals(6, page(d2));
		click(d2, "niuviewid_imb_goto_choose_page3");
		click(d2, "niuviewid_lin_choose_phone_login");
		type(d2, "niuviewid_edt_input_phone_num", "13800000002");
		click(d2, "niuviewid_btn_input_phone_nextstep");
		waitFor(() -> page(d2) == 5);
		click(d2, "niuviewid_txv_phone_login_with_verify");
		assertTrue(visible(d2, "niuviewid_lin_login_with_verifycode"));
		click(d2, "niuviewid_btn_get_login_verify_code");
		waitFor(() -> !StandIn.smsCode("13800000002").isEmpty());
		// The get-code button is disabled once the code has been requested.
		assertFalse(view(d2, "niuviewid_btn_get_login_verify_code").isEnabled());
		type(d2, "niuviewid_edt_input_verify_code_login", StandIn.smsCode("13800000002"));
		click(d2, "niuviewid_btn_login_phone");
		waitFor(() -> UserSession.getInstance().hasCurrentAccount());
		// The code the server sent must appear as the verifycode in the last login request.
		assertTrue(StandIn.last("/user/dologin").contains("verifycode=" + StandIn.smsCode("13800000002")));
	}

	@Test
	public void phoneRegistration_thenTheSmsTabForAPhoneWithoutPassword() {
		LoginDialog d = openLogin();
		click(d, "niuviewid_lin_choose_phone_login");
		type(d, "niuviewid_edt_input_phone_num", "13900000003");
		click(d, "niuviewid_btn_input_phone_nextstep");
		// An unknown phone goes to page 4, registration, instead of page 5.
		waitFor(() -> page(d) == 4);
		assertEquals("13900000003", text(d, "niuviewid_txv_phone_number"));
		click(d, "niuviewid_btn_get_register_verify_code");
		waitFor(() -> !StandIn.smsCode("13900000003").isEmpty());
		type(d, "niuviewid_edt_input_register_verify_code", StandIn.smsCode("13900000003"));
		click(d, "niuviewid_btn_register_and_login_phone");
		// Registering without ticking the agreement shows the clause hint; only the second click,
		// after agree, registers.
		assertEquals(str("niustring_hint_agree_clause"), toast());
		agree(d, "niuviewid_mAgreeView_register_phone_chb");
		click(d, "niuviewid_btn_register_and_login_phone");
		waitFor(() -> UserSession.getInstance().hasCurrentAccount());
		assertEquals("13900000003", me().getMobile());
		// A newly registered phone account has real-name status 0.
		assertEquals(0, UserSession.getInstance().getRealNameStatus());
		logout();

		LoginDialog d2 = openLogin();
		click(d2, "niuviewid_imb_goto_choose_page3");
		click(d2, "niuviewid_lin_choose_phone_login");
		type(d2, "niuviewid_edt_input_phone_num", "13900000003");
		click(d2, "niuviewid_btn_input_phone_nextstep");
		waitFor(() -> page(d2) == 5);
		// This phone has no password, so page 5 now opens on the code tab, the reverse of the
		// previous test.
		assertTrue(visible(d2, "niuviewid_lin_login_with_verifycode"));
		assertFalse(visible(d2, "niuviewid_lin_login_with_pwd"));
	}

	@Test
	public void accountRegistration_withPhoneCodeAndPassword() {
		StandIn.addUser("taken05", "pass555", "13900000005");
		LoginDialog d = openLogin();
		click(d, "niuviewid_rel_choose_account_login");
		click(d, "niuviewid_txv_goto_register");
		// Page 7, account registration, is reached from the account login page.
		assertEquals(7, page(d));
		type(d, "niuviewid_edt_account_register_phone", "13900000005");
		click(d, "niuviewid_btn_get_register_account_verify_code");
		// A phone that already belongs to an account (taken05's) is refused with the used-phone
		// toast.
		waitToast(str("niustring_btn_goto_register_usered_phone"));

		type(d, "niuviewid_edt_account_register_phone", "13900000004");
		click(d, "niuviewid_btn_get_register_account_verify_code");
		waitFor(() -> !StandIn.smsCode("13900000004").isEmpty());
		type(d, "niuviewid_edt_input_verify_code_register", StandIn.smsCode("13900000004"));
		type(d, "niuviewid_edt_phone_login_pwd", "abc1234");
		agree(d, "niuviewid_mAgreeView_register_phone_chb2");
		click(d, "niuviewid_btn_register_and_login_account");
		waitFor(() -> UserSession.getInstance().hasCurrentAccount());
		assertEquals("13900000004", me().getMobile());
		// The typed password is stored with the saved account and decrypts back to the same text.
		assertEquals("abc1234", StringCodec.decryptHexDefaultKey(me().getPassword()));
	}

	@Test
	public void guestRegistration_showsAccountAndPasswordAndSavesTheImage() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
		LoginDialog d = openLogin();
		click(d, "niuviewid_lin_choose_fast_game");
		// Page 2 is the guest setup page, where only a password is chosen.
		assertEquals(2, page(d));
		type(d, "niuviewid_edt_register_fast_setpwd", "guest123");
		agree(d, "niuviewid_mAgreeView_register_fast_chb");
		click(d, "niuviewid_btn_setpwd_nextstep");
		waitFor(() -> page(d) == 8);
		String account = me().getUserName();
		// Page 8 shows the generated account name and the chosen password, each after its Chinese
		// label.
		assertEquals("游戏账号：" + account, text(d, "niuviewid_edt_input_register_fast_account"));
		assertEquals("账号密码：guest123", text(d, "niuviewid_edt_register_fast_pwd"));
		// The saved image is named after the account and sits in a folder under external storage.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "账号信息/" + account + ".jpg").exists());
		// No login broadcast has been sent yet, although registering already made the account
		// current; the game hears nothing until the go-to-game button is pressed.
		assertFalse(broadcast(loginAction(), 35));

		click(d, "niuviewid_btn_goto_game");
		// the account is already current after registering, so the game hears 36 (switched)
		waitFor(() -> broadcast(loginAction(), 36));
		assertEquals("guest123", StringCodec.decryptHexDefaultKey(me().getPassword()));
	}

	@Test
	public void guestRegistration_imageNotSaved_saysNothingOfTheAlbum() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
		assertTrue(new File(Environment.getExternalStorageDirectory(), "账号信息").createNewFile());   // a file where the folder goes
		LoginDialog d = openLogin();
		click(d, "niuviewid_lin_choose_fast_game");
		type(d, "niuviewid_edt_register_fast_setpwd", "guest123");
		agree(d, "niuviewid_mAgreeView_register_fast_chb");
		click(d, "niuviewid_btn_setpwd_nextstep");
		waitFor(() -> page(d) == 8);
		// When the folder cannot be created, the dialog must not claim that the account was saved
		// to the album; the current toast is used as the failure message.
		assertFalse(toast(), "快速账号已保存到您的相册！".equals(toast()));
	}

	@Test
	public void autoGuest_underNnchannelIstg() throws Exception {
		PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
		// With this meta-data flag, openLogin registers a guest at once and lands on page 8
		// without any clicks.
		info.applicationInfo.metaData.putString("NNCHANNEL_ISTG", "YES");
		LoginDialog d = openLogin();
		waitFor(() -> page(d) == 8);
		// The generated password is the first eight characters of ApiParams.getSid(), and exactly
		// one /user/accountreg request is made.
		assertEquals("账号密码：" + ApiParams.getSid().substring(0, 8), text(d, "niuviewid_edt_register_fast_pwd"));
		assertEquals(1, StandIn.hits("/user/accountreg"));
	}

	@Test
	public void savedAccounts_newestFirst_switchAndRemove() {
		StandIn.addUser("first07", "pass111", null);
		StandIn.addUser("second07", "pass222", null);
		loginByAccount("first07", "pass111");
		logout();
		// Two logins in a row leave two saved accounts, with second07 the newest.
		loginByAccount("second07", "pass222");
		logout();

		LoginDialog d = openLogin();
		assertEquals(6, page(d));
		// Page 6 opens filled in with the newest saved account's password.
		assertEquals("pass222", text(d, "niuviewid_edt_account_login_pwd"));
		click(d, "niuviewid_act_login_menu_imb_showlist");
		assertTrue(visible(d, "niuviewid_mScrollerView_act_login_menu"));
		WeltatraGameUserListView list = (WeltatraGameUserListView) view(d, "niuviewid_mUserListView_act_login_menu");
		assertEquals(2, list.getChildCount());
		// Rows run newest first: second07 at index 0, first07 at index 1.
		assertEquals("second07", rowText(list, 0));
		assertEquals("first07", rowText(list, 1));

		// Picking a row closes the list and fills in that account's password.
		list.getChildAt(1).performClick();
		idle();
		assertFalse(visible(d, "niuviewid_mScrollerView_act_login_menu"));
		assertEquals("pass111", text(d, "niuviewid_edt_account_login_pwd"));

		click(d, "niuviewid_act_login_menu_imb_showlist");
		// Read before the delete, this is the name the confirm dialog must show for row 0.
		String secondName = UserSession.getInstance().getSortedUsers().get(0).getUserName();
		list.getChildAt(0).findViewById(ActivityHelper.getIdResId("niuviewid_mDeleteView_view_listitem")).performClick();
		ConfirmDialog confirm = waitShown(ConfirmDialog.class);
		assertTrue(text(confirm, "niuviewid_dialog_text").contains(secondName));
		click(confirm, "niuviewid_dialog_btn_sure");
		// After confirming, both the list and the stored accounts shrink to one entry, first07.
		assertEquals(1, list.getChildCount());
		ArrayList<UserInfo> saved = UserSession.getInstance().getSortedUsers();
		assertEquals(1, saved.size());
		assertEquals("first07", saved.get(0).getLoginName());

		// Logging in with the remaining filled-in account makes first07 current.
		click(d, "niuviewid_btn_login_account");
		waitFor(() -> UserSession.getInstance().hasCurrentAccount());
		assertEquals("first07", me().getLoginName());
	}

	private static String rowText(ViewGroup list, int i) {
		// Reads the account name shown in row i of the saved-account list.
		return ((TextView) list.getChildAt(i).findViewById(ActivityHelper.getIdResId("niuviewid_mContentView_view_listitem"))).getText().toString();
	}

	@Test
	public void captchaAfterResult2_minorBlockAfterResult10() throws Exception {
		StandIn.addUser("player08", "right12", null);
		LoginDialog d = openLogin();
		click(d, "niuviewid_rel_choose_account_login");
		type(d, "niuviewid_edt_account_login_account", "player08");
		type(d, "niuviewid_edt_account_login_pwd", "wrong12");
		// Three wrong passwords each reach /user/dologin and show the error toast; waiting for the
		// nth hit keeps each attempt in step with its reply.
		for (int i = 1; i <= 3; i++) {
			final int n = i;
			click(d, "niuviewid_btn_login_account");
			waitFor(() -> StandIn.hits("/user/dologin") == n && "账号或密码错误".equals(toast()));
		}
		// No verification dialog has appeared after three failures.
		assertNull(shown(SwipeVerifyDialog.class));
		assertNull(shown(ScrollVerifyDialog.class));
		click(d, "niuviewid_btn_login_account");
		// The fourth attempt brings up one of the two verification dialogs, either kind accepted,
		// and still logs no one in.
		waitFor(() -> shown(SwipeVerifyDialog.class) != null || shown(ScrollVerifyDialog.class) != null);
		assertFalse(UserSession.getInstance().hasCurrentAccount());

		// the stand-in server never answers 10 (minor): feed the dialog's handler the reply as the request does
		d.handler.sendMessage(d.handler.obtainMessage(106, new JSONObject("{\"result\":10,\"desc\":\"\"}")));
		// Message 106 with a result of 10, posted to the dialog's handler, makes it show a
		// MessageDialog and leaves no account current.
		MessageDialog minor = waitShown(MessageDialog.class);
		assertNotNull(minor);
		assertFalse(UserSession.getInstance().hasCurrentAccount());
	}

	@Test
	public void pagesSwitchOneAtATime_andTabsSwapColours() {
		LoginDialog d = openLogin();
		// Each pair is the view to click and the page number expected after the click, walking out
		// to each page and back to page 1.
		String[][] steps = {{"niuviewid_lin_choose_fast_game", "2"}, {"niuviewid_imb_goto_choose_page1", "1"},
				{"niuviewid_lin_choose_phone_login", "3"}, {"niuviewid_imb_goto_choose_page2", "1"},
				{"niuviewid_rel_choose_account_login", "6"}, {"niuviewid_txv_goto_register", "7"},
				{"niuviewid_imb_goto_account_login", "6"}, {"niuviewid_imb_goto_choose_page3", "1"}};
		for (String[] s : steps) {
			click(d, s[0]);
			assertEquals(s[0], Integer.parseInt(s[1]), page(d));
		}
		// Page 5 is shown directly through showPage to test its two tabs.
		d.showPage(d.PAGE_PWD_OR_VERIFY);
		TextView byCode = (TextView) view(d, "niuviewid_txv_phone_login_with_verify");
		TextView byPwd = (TextView) view(d, "niuviewid_txv_phone_login_with_pwd");
		int white = activity.getResources().getColor(ActivityHelper.getColorResId("niucolor_color_white"));
		int black = activity.getResources().getColor(ActivityHelper.getColorResId("niucolor_color_black"));
		click(d, "niuviewid_txv_phone_login_with_pwd");
		// The selected tab gets white text and a background, the other tab gets black text and no
		// background, and the other tab's panel is GONE.
		assertEquals(white, byPwd.getCurrentTextColor());
		assertEquals(black, byCode.getCurrentTextColor());
		assertNotNull(byPwd.getBackground());
		assertNull(byCode.getBackground());
		assertEquals(View.GONE, view(d, "niuviewid_lin_login_with_verifycode").getVisibility());
		click(d, "niuviewid_txv_phone_login_with_verify");
		assertEquals(white, byCode.getCurrentTextColor());
		assertNull(byPwd.getBackground());
		assertEquals(View.GONE, view(d, "niuviewid_lin_login_with_pwd").getVisibility());
		click(d, "niuviewid_imb_goto_input_phone2");
		// The back button on page 5 returns to page 3, phone entry.
		assertEquals(3, page(d));
	}
}
