/*
 * Drives two small SDK dialogs under Robolectric: the about page reached from the account menu,
 * and the minor-age alert raised by UserSession.checkMinorAge. It also pins the rule by which a
 * close broadcast picks dialogs by their flag. Each test logs in or builds dialogs itself, then
 * uses the DlgTestBase helpers (login, waitShown, click, text, idle), which take view ids as
 * resource-name strings.
 */
package com.weltatra.android.sdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weltatra.android.sdk.WeltatraGameNavigator;
import com.weltatra.android.sdk.account.AccountMenuDialog;
import com.weltatra.android.sdk.model.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** About (from the account menu) and the alert (the minor-age notice). */
@RunWith(RobolectricTestRunner.class)
public class SmallDialogsTest extends DlgTestBase {

	@Test
	public void aboutFromAccountMenu() {
		login("about01", "pw123456", null);
		WeltatraGameNavigator.openAccountMenu(game, "", "");
		AccountMenuDialog menu = waitShown(AccountMenuDialog.class);
		click(menu, "niuviewid_rel_about_us");
		AboutDialog about = waitShown(AboutDialog.class);
		assertEquals(str("niustring_text_about_us"), text(about, "niuviewid_mTextView_view_titlebar"));
		assertEquals("v.6.0.0.1", text(about, "niuviewid_dialog_about_us_txv_ver"));
		// The title bar's left view closes only the about page, so the menu under it must still be
		// showing, unlike after the outside tap further down.
		click(about, "niuviewid_mLeftView_view_titlebar");
		assertFalse(about.isShowing());
		assertTrue(menu.isShowing());

		click(menu, "niuviewid_rel_about_us");
		about = waitShown(AboutDialog.class);
		click(about, "niuviewid_view_null");
		// a tap outside closes the page and, through the close broadcast, the menu under it
		assertFalse(about.isShowing());
		assertFalse(menu.isShowing());
	}

	@Test
	public void minorAgeAlertLogsOutOnItsButton() {
		login("minor01", "pw123456", null);
		// Age 12 makes checkMinorAge answer false and raise the alert as a side effect, so the
		// dialog is awaited here rather than built by the test.
		assertFalse(UserSession.getInstance().checkMinorAge(game, 12, true));
		MessageDialog alert = waitShown(MessageDialog.class);
		assertEquals("健康小贴士", text(alert, "tvNiuTitle"));
		assertTrue(text(alert, "tvNiuContent").contains("未成年人"));
		assertEquals("确定", text(alert, "tvNiuSure"));
		// Back is ignored and the alert stays up, leaving its button as the only way out; that
		// button ends the session asynchronously, hence the waitFor on hasCurrentAccount.
		alert.onBackPressed();
		assertTrue(alert.isShowing());
		click(alert, "tvNiuSure");
		assertFalse(alert.isShowing());
		waitFor(() -> !UserSession.getInstance().hasCurrentAccount());
	}

	/** A close broadcast closes the dialogs its tag names and those without a flag; untagged, it closes all. */
	@Test
	public void closeBroadcastMatchesTheDialogFlag() {
		AboutDialog menuPage = new AboutDialog(game, "flag_menu_account");
		// dialogFlag is set directly, so the matching below does not depend on what the
		// constructor stores.
		menuPage.dialogFlag = "flag_menu_account";
		AboutDialog plain = new AboutDialog(game, "");
		menuPage.show();
		plain.show();
		// "flag_menu" is a prefix of "flag_menu_account", not equal to it, so menuPage stays open
		// while plain, whose flag is empty, closes.
		WeltatraGameNavigator.broadcastCloseActivity(game, "flag_menu");
		idle();
		assertTrue(menuPage.isShowing());
		assertFalse(plain.isShowing());
		WeltatraGameNavigator.broadcastCloseActivity(game, "");
		// idle after each broadcast lets the receiver run on the main looper before isShowing is
		// read.
		idle();
		assertFalse(menuPage.isShowing());
	}
}
