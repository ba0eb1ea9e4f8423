/*
 * Drives the SDK singleton from game() through payment entry with its real-name gate, role reports
 * with a server kick, and the real-name timer. Each test first logs in a saved account. It then
 * asserts on started intents, shown dialogs and toasts, and on the per-path request counts and
 * last bodies that StandIn records. Posted work only runs when idle(), waitFor() or the
 * ShadowLooper calls advance the main looper, so assertions always come after one of them.
 */
package com.weltatra.android.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.weltatra.android.sdk.WeltatraGameNavigator;
import com.weltatra.android.sdk.activity.WeltatraGameVoucherActivity;
import com.weltatra.android.sdk.dialog.IdVerifyDialog;
import com.weltatra.android.sdk.helper.ConfirmDialog;
import com.weltatra.android.sdk.model.UserSession;
import com.weltatra.android.sdk.util.ActivityHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.StandIn;

/** Jobs 5-7: payment entry and its real-name gate, role reporting with the kick, the real-name timer and dialogs. */
@RunWith(RobolectricTestRunner.class)
public class WeltatraGamePlayTest extends CoreTestBase {

	@Test
	public void paymentCenter_checksArgs_realNameGateThenVoucher() throws Exception {
		loginSaved("corepay");
		// An empty goods id is rejected before any screen opens: a toast from a string resource
		// and no started activity.
		game().enterPaymentCenter(activity, "", "cp1", 600, 1, (c, d) -> { });
		idle();
		assertEquals(ActivityHelper.getString(ActivityHelper.getStringResId("niustring_alipay_hint_check_goodid")), ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());

		// autonym "2": an unverified user must verify first
		UserSession.getInstance().setAuthType("2");
		// With auth type "2" the gate dialog comes up instead of the voucher screen, and
		// nextStarted() stays null until the bind succeeds.
		game().enterPaymentCenter(activity, "g1", "cp1", 600, 2, (c, d) -> { });
		IdVerifyDialog gate = waitShown(IdVerifyDialog.class);
		assertNull(nextStarted());
		((TextView) gate.findViewById(ActivityHelper.getIdResId("niuviewid_edt_input_name"))).setText("张三");
		((TextView) gate.findViewById(ActivityHelper.getIdResId("niuviewid_edt_input_idnumber"))).setText("11010519491231002X");
		((TextView) gate.findViewById(ActivityHelper.getIdResId("niuviewid_edt_input_verify_code"))).setText(gate.captchaGenerator.getCode());
		click(gate, "niuviewid_btn_goto_verify");
		// Waiting for both the bind request and the dialog closing matters, because the voucher
		// intent is only queued after that.
		waitFor(() -> StandIn.hits("/user/bindIdCard") == 1 && !gate.isShowing());
		Intent voucher = nextStarted();
		assertEquals(WeltatraGameVoucherActivity.class.getName(), voucher.getComponent().getClassName());
		assertEquals("g1", voucher.getStringExtra("goodsid"));
		assertEquals("cp1", voucher.getStringExtra("cp_order_id"));
		assertEquals("game_type", voucher.getStringExtra("WELTATRA_TYPE"));
		// The int price 600 reaches the voucher screen as the string "600".
		assertEquals("600", voucher.getStringExtra("GOOD_PRICE"));

		// verified now: straight to the voucher screen
		assertTrue(UserSession.getInstance().isAdultUser());
		// isAdultUser() is now true after the bind, so this call opens the voucher screen without
		// a gate.
		game().enterPaymentCenter(activity, "g2", "cp2", 600, 1, (c, d) -> { });
		assertEquals("g2", nextStarted().getStringExtra("goodsid"));
	}

	@Test
	public void roleReports_thenAKickLogsOut() throws Exception {
		loginSaved("corerole");
		// This sends one /android/role report whose body is key=value lines, so each contains()
		// check ends with "\n". For example, "ua.role_level=10\n" could not match a level of 100.
		game().setPlayerAndServerInfo("r1", "Hero", 10, "s1", "Server1");
		waitFor(() -> StandIn.hits("/android/role") == 1);
		String sent = StandIn.last("/android/role");
		assertTrue(sent, sent.contains("ua.role_id=r1\n") && sent.contains("ua.role_level=10\n") && sent.contains("ua.area_server_id=s1\n"));
		// A report is also followed by one /problems.php and one /api/roleActivity.php request,
		// and the test waits for both before arming the kick.
		waitFor(() -> StandIn.hits("/problems.php") == 1 && StandIn.hits("/api/roleActivity.php") == 1);

		// After kick(true), the split setPlayerInfo and setServerInfo calls together produce the
		// second role report. Its reply logs the user out, broadcasts _GAMESDK_ACTION_LOGOUT and
		// shows the forced-logout toast.
		StandIn.kick(true);
		game().setPlayerInfo("r1", "Hero", 11);
		game().setServerInfo("s1", "Server1");
		waitFor(() -> !game().isLogined());
		assertEquals(2, StandIn.hits("/android/role"));
		assertNotNull(sent("_GAMESDK_ACTION_LOGOUT", 6));
		assertEquals("您的账号已被强制下线", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void roleReport_keepsNamesWithAmpersandAndEquals() throws Exception {
		loginSaved("corenames");
		// The & and = characters reach the body unchanged, because every field sits on its own
		// line rather than in a query pair.
		game().setPlayerAndServerInfo("r2", "Tom&Jerry", 3, "s2", "Zone=2");
		waitFor(() -> StandIn.hits("/android/role") == 1);
		String sent = StandIn.last("/android/role");
		assertTrue(sent, sent.contains("ua.role_name=Tom&Jerry\n") && sent.contains("ua.area_server_name=Zone=2\n")
				&& sent.contains("ua.role_level=3\n"));
	}

	@Test
	public void realName_timerFromLoginThenDialog() throws Exception {
		StandIn.checkTime(30, 1);   // the version check: check_time 30 s, time_meter 1
		loginSaved("corereal");     // init, then a login that starts the timer
		idle();
		assertNull(shown(IdVerifyDialog.class));
		// At 29 s the 30 s check time has not passed, so no dialog is shown.
		ShadowLooper.idleMainLooper(29, java.util.concurrent.TimeUnit.SECONDS);
		assertNull(shown(IdVerifyDialog.class));
		// Two more seconds bring the total to 31 s, past check_time, so the timer shows the
		// dialog.
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		IdVerifyDialog timed = waitShown(IdVerifyDialog.class);
		// The dialog from the timer is the same object the game keeps in realNameDialog.
		assertTrue(timed == game().realNameDialog);

		click(timed, "niuviewid_btn_verify_id_nexttime");   // not cancellable: asks to switch account or verify
		ConfirmDialog ask = waitShown(ConfirmDialog.class);
		click(ask, "niuviewid_dialog_btn_sure");            // switch account = logout
		waitFor(() -> !game().isLogined());

		game().showRealNameDialog(true);   // logged out: nothing to ask
		// The field still holds the earlier dialog, which shows that no new dialog was built.
		assertTrue(game().realNameDialog == timed);
	}
}
