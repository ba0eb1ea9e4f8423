/*
 * Tests the red-bag UI shaped by the role report's red-bag reply, which StandIn.redBag sets up.
 * Without a pop-up, the amount is stored under close_pay_num. A PayRedBagDialog then shows once,
 * when the back key leaves WeltatraGameVoucherActivity. With a pop-up, RedBagDialog opens and
 * leads to WeltatraGameRedBagActivity. openCashier builds the voucher activity from the intent
 * enterPaymentCenter queues.
 */
package com.weltatra.android.sdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;

import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.activity.WeltatraGameRedBagActivity;
import com.weltatra.android.sdk.activity.WeltatraGameVoucherActivity;
import com.weltatra.android.sdk.helper.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StandIn;
import server.StandInServer;

/** The red-bag tip on leaving the payment centre and the red-bag activity pop-up. */
@RunWith(RobolectricTestRunner.class)
public class RedBagDialogsTest extends DlgTestBase {

	private WeltatraGameVoucherActivity openCashier() {
		// enterPaymentCenter only queues the intent. setup() then builds the activity from it and
		// runs it through to resumed, so onBackPressed works on a live screen.
		WeltatraGame.getInstance().enterPaymentCenter(game, "goods1", "cp-1", 6, 1, (code, data) -> { });
		Intent start = nextStarted(WeltatraGameVoucherActivity.class);
		assertNotNull(start);
		return Robolectric.buildActivity(WeltatraGameVoucherActivity.class, start).setup().get();
	}

	/** The role report's red-bag reply, with close_pay_show "1" and no pop-up, arms the tip. */
	@Test
	public void leavePaymentTipShowsOnceAndLeadsToTheChargeTab() {
		StandIn.redBag(false, "8.88");
		login("tip01", "pw123456", null);
		WeltatraGame.getInstance().setPlayerAndServerInfo("role1", "勇士", 1, "s1", "一区");
		// The stored amount shows the reply was handled, and no RedBagDialog opens in this mode.
		waitFor(() -> "8.88".equals(PrefsHelper.getInstance().getString("close_pay_num", "")));
		assertNull(shown(RedBagDialog.class));

		WeltatraGameVoucherActivity cashier = openCashier();
		cashier.onBackPressed();
		PayRedBagDialog tip = waitShown(PayRedBagDialog.class);
		assertTrue(text(tip, "niuviewid_txv_content").contains("8.88元红包待领取"));
		// isShowPayRedTip is set to "1" when the tip shows. That flag is why the next back press
		// finishes the screen instead.
		assertEquals("1", PrefsHelper.getInstance().getString("isShowPayRedTip", ""));
		click(tip, "niuviewid_btn_close");
		assertFalse(tip.isShowing());
		Intent redBag = nextStarted(WeltatraGameRedBagActivity.class);
		// Closing the tip starts the red-bag activity with type "3".
		assertEquals("3", redBag.getStringExtra("type"));

		// the tip is shown once: the next back key leaves the payment centre
		cashier = openCashier();
		cashier.onBackPressed();
		assertNull(shown(PayRedBagDialog.class));
		assertTrue(cashier.isFinishing());
	}

	/** The role report's red-bag reply with open_window "1" opens the pop-up, once a day. */
	@Test
	public void redBagPopupOpensTheRedBagCentre() {
		StandIn.redBag(true, null);
		login("pop01", "pw123456", null);
		WeltatraGame.getInstance().setPlayerAndServerInfo("role1", "勇士", 1, "s1", "一区");
		RedBagDialog popup = waitShown(RedBagDialog.class);
		assertEquals("红包", text(popup, "niuviewid_txv_game_title"));
		assertEquals("完成任务领取现金红包", text(popup, "niuviewid_txv_game_content"));
		assertNotNull(((ImageView) view(popup, "niuviewid_imv_game_icon")).getDrawable());
		// The back key does not dismiss the pop-up.
		popup.onBackPressed();
		assertTrue(popup.isShowing());
		click(popup, "niuviewid_imv_goto_redbag");
		assertFalse(popup.isShowing());
		Intent redBag = nextStarted(WeltatraGameRedBagActivity.class);
		// The image URL is built on the server base, and the amount extra is "0.00".
		assertEquals(StandInServer.BASE + "/img/redbag.png", redBag.getStringExtra("ImageUrl"));
		assertEquals("0.00", redBag.getStringExtra("amount"));

		WeltatraGame.getInstance().setPlayerAndServerInfo("role2", "法师", 1, "s1", "一区");
		// The second role report reaches /android/role and /api/roleUp.php, but
		// /api/red_active.php keeps its single hit.
		waitFor(() -> StandIn.hits("/android/role") == 2 && StandIn.hits("/api/roleUp.php") == 2);
		assertEquals(1, StandIn.hits("/api/red_active.php"));

		// The close icon on a pop-up built by hand dismisses it without starting the red-bag
		// activity.
		new RedBagDialog(game, "红包活动", "", "", "0").show();
		popup = waitShown(RedBagDialog.class);
		click(popup, "niuviewid_img_close");
		assertFalse(popup.isShowing());
		assertNull(nextStarted(WeltatraGameRedBagActivity.class));
	}
}
