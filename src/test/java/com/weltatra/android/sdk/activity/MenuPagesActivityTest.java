/*
 * Drives the grid menu that WeltatraGameNavigator.openGridMenu starts, one button at a time, and
 * reopens it after each button that finishes it. It also loads the message centre straight from an
 * intent. The back key on the menu and the message centre's close button are checked by the
 * broadcast and the finish they cause.
 */
package com.weltatra.android.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.weltatra.android.sdk.WeltatraGameNavigator;
import com.weltatra.android.sdk.account.AccountMenuDialog;
import com.weltatra.android.sdk.account.WebViewDialog;
import com.weltatra.android.sdk.config.ApiUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

/** The grid menu (as WeltatraGameNavigator.openGridMenu opens it), customer service from it, and the message centre. */
@RunWith(RobolectricTestRunner.class)
public class MenuPagesActivityTest extends ActTestBase {

	/**
	 * Each call queues a new menu start and builds it, since the kefu and account buttons finish
	 * the previous menu.
	 */
	private WeltatraGameGridMenuActivity openGrid() {
		WeltatraGameNavigator.openGridMenu(game, "flag_menu");
		return startNext(WeltatraGameGridMenuActivity.class);
	}

	@Test
	public void gridMenuButtons() {
		login("menu01", "pw123456", null);
		WeltatraGameGridMenuActivity grid = openGrid();
		assertEquals(str("niustring_menugrid_ensure_update"), text(grid, "niuviewid_menu_btn_goto_update_account"));

		click(grid, "niuviewid_menu_btn_goto_update_account"); // a formal account needs no upgrade
		assertEquals(str("niustring_menu_showtoast_tip"), toast());
		// No bind-phone page is started for a formal account.
		assertEquals(null, nextStarted(WeltatraGameBindSafePhoneActivity.class));

		click(grid, "niuviewid_menu_btn_kefu"); // customer service
		WebViewDialog kefu = shown(WebViewDialog.class);
		assertNotNull(kefu);
		assertEquals(ApiUrls.getInstance().getFeedbackUrl(), kefu.homeUrl);
		// Opening customer service finishes the menu, as the account button does below.
		assertTrue(grid.isFinishing());
		kefu.dismiss();

		grid = openGrid();
		click(grid, "niuviewid_menu_btn_account");
		assertNotNull(shown(AccountMenuDialog.class));
		assertTrue(grid.isFinishing());

		grid = openGrid();
		grid.onBackPressed();
		// Leaving the menu by the back key sends code 33 on the message action.
		assertNotNull(broadcast(messageAction(), 33));
	}

	@Test
	public void messageCentreLoadsItsUrl() {
		login("menu02", "pw123456", null);
		String url = StandInServer.BASE + "/news.php?act=list";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeltatraGameMessageActivity.class).putExtra("APPAAME_url", url);
		WeltatraGameMessageActivity message = Robolectric.buildActivity(WeltatraGameMessageActivity.class, intent).setup().get();
		assertEquals(url, shadowOf(message.getWebView()).getLastLoadedUrl());
		// The URL is loaded with an extra User-Agent1 header set.
		assertNotNull(shadowOf(message.getWebView()).getLastAdditionalHttpHeaders().get("User-Agent1"));
		click(message, "niuviewid_mCloseView_view_notice");
		assertTrue(message.isFinishing());

		// With an empty URL, the page finishes as soon as it is set up.
		WeltatraGameMessageActivity empty = Robolectric.buildActivity(WeltatraGameMessageActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), WeltatraGameMessageActivity.class).putExtra("APPAAME_url", "")).setup().get();
		assertTrue(empty.isFinishing());
	}
}
