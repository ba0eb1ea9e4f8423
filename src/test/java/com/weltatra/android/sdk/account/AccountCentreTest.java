package com.weltatra.android.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.WeltatraGameNavigator;
import com.weltatra.android.sdk.activity.WeltatraGameRedBagActivity;
import com.weltatra.android.sdk.dialog.AboutDialog;
import com.weltatra.android.sdk.model.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandIn;

/** The account centre (badges, red-bag block, rows) and the account menu (every row, logout). */
@RunWith(RobolectricTestRunner.class)
public class AccountCentreTest extends AccountTestBase {

	private static String messageAction() {
		// Action string built from the package name; the centre's close button sends it with code
		// 33.
		return WeltatraGame.getPackageName() + "_GAMESDK_ACTION_MESSAGE_POSTFIX";
	}

	@Test
	public void accountCentre_badgesRedBagAndRows() {
		StandIn.addUser("centre01", "pw12345", null);
		loginByAccount("centre01", "pw12345");
		// These counts cover each badge case: one unread message shows its dot, zero service
		// messages hides that dot, and three gifts appear as the text "3".
		UserSession.getInstance().setMsgNum(1);
		UserSession.getInstance().setKefuNum(0);
		UserSession.getInstance().setGiftNum(3);
		WeltatraGameNavigator.openMenuIfLoggedIn(activity, "", "");
		AccountCenterDialog centre = waitShown(AccountCenterDialog.class);
		assertEquals("centre01", text(centre, "niuviewid_txv_username"));
		assertTrue(visible(centre, "niuviewid_menu_imv_msg_point"));
		assertFalse(visible(centre, "niuviewid_menu_imv_kfmsg_point"));
		assertEquals("3", text(centre, "niuviewid_img_list_gift_count"));
		// The red-bag block stays hidden until onWindowFocusChanged(true) is called; after that
		// both red-bag views appear.
		assertFalse(visible(centre, "niuviewid_rel_redbag_info"));

		centre.onWindowFocusChanged(true);
		waitFor(() -> visible(centre, "niuviewid_rel_redbag_info") && visible(centre, "niuviewid_rel_redbag"));
		assertEquals("红包活动", text(centre, "niuviewid_txv_list_redbag_title"));
		assertEquals("0.00", text(centre, "niuviewid_txv_redbag_count"));

		click(centre, "niuviewid_lin_ac_message");
		// Opening the message list also resets the unread count to 0, and opening the gift list
		// does the same for gifts.
		assertTrue(waitShown(WebViewDialog.class).homeUrl.contains("news.php?act=list"));
		assertEquals(0, UserSession.getInstance().getMsgNum());
		waitShown(WebViewDialog.class).dismiss();
		click(centre, "niuviewid_rel_gift");
		assertTrue(waitShown(WebViewDialog.class).homeUrl.contains("gift_list.php"));
		assertEquals(0, UserSession.getInstance().getGiftNum());
		waitShown(WebViewDialog.class).dismiss();
		click(centre, "niuviewid_lin_ac_setting");
		waitShown(AccountMenuDialog.class).dismiss();

		click(centre, "niuviewid_rel_redbag");
		// Robolectric records started activities, so the red-bag screen is checked by its class
		// name and by its amount extra, "0.00", which matches the block's count.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WeltatraGameRedBagActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("0.00", started.getStringExtra("amount"));

		click(centre, "niuviewid_imv_close");
		assertTrue(broadcast(messageAction(), 33));
	}

	@Test
	public void accountMenu_everyRowAndLogout() {
		// The menu shows this phone masked as 135****0001, keeping the first three and last four
		// digits.
		StandIn.addUser("menu01", "pw12345", "13500000001");
		loginByAccount("menu01", "pw12345");
		WeltatraGameNavigator.openAccountMenu(activity, "", "");
		AccountMenuDialog menu = waitShown(AccountMenuDialog.class);
		menu.onWindowFocusChanged(true);
		// the /user/info reply fills the rows (its hidden colour must not stop the handler)
		waitFor(() -> "135****0001".equals(text(menu, "niuviewid_txv_safe_phone_bind")));
		assertEquals("menu01", text(menu, "niuviewid_txv_nickname"));
		assertEquals(str("niustring_text_change_password"), text(menu, "niuviewid_txv_change_password"));

		// Each pair is a row id and a fragment that the opened WebViewDialog's home URL must
		// contain.
		String[][] pages = {{"niuviewid_rel_payrecord", "pay_list.php"}, {"niuviewid_rel_niu_coin", "nnb_rechagre_list.php"}};
		for (String[] p : pages) {
			click(menu, p[0]);
			WebViewDialog web = waitShown(WebViewDialog.class);
			assertTrue(p[1], web.homeUrl.contains(p[1]));
			web.dismiss();
		}
		click(menu, "niuviewid_rel_about_us");
		waitShown(AboutDialog.class).dismiss();
		click(menu, "niuviewid_rel_change_password");
		waitShown(ChangePasswordDialog.class).dismiss();
		click(menu, "niuviewid_rel_safe_phone");
		waitShown(RebindPhoneDialog.class).dismiss();
		click(menu, "niuviewid_btn_niu_coin_to_voucher");
		// Only the end of the class name is checked, so the voucher activity's package is not
		// pinned down.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName().endsWith("VoucherActivity"));

		click(menu, "niuviewid_do_logout");
		// Logout first clears the session; the game then hears the logout action with code 6, and
		// the logout button stays visible afterwards.
		waitFor(() -> !UserSession.getInstance().hasCurrentAccount());
		waitFor(() -> broadcast(WeltatraGame.getPackageName() + "_GAMESDK_ACTION_LOGOUT", 6));
		assertEquals(View.VISIBLE, view(menu, "niuviewid_do_logout").getVisibility());
	}
}
