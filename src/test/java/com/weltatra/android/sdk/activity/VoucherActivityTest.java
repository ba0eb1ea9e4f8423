/*
 * Drives the payment cashier end to end under Robolectric. openCashier logs in and goes through
 * WeltatraGame.enterPaymentCenter, reopen builds the activity from a captured intent and takes the
 * nsdk_obj bridge out of its WebView, and js calls one bridge method on a worker thread before
 * draining the main looper. Results are read in three ways: StandIn hit counters for server
 * requests, the voucher-centre broadcasts the game receives (orderResult), and the result screen
 * started afterwards (waitResultScreen, showResult). Every reopen replaces voucher and nsdk, so a
 * test reopens before it uses the bridge again once the cashier has handed over.
 */
package com.weltatra.android.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.ipaynow.plugin.view.IpaynowLoading;
import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.account.AccountMenuDialog;
import com.weltatra.android.sdk.account.WebViewDialog;
import com.weltatra.android.sdk.config.ApiUrls;
import com.weltatra.android.sdk.helper.ConfirmDialog;
import com.weltatra.android.sdk.jslocalobj.WeltatraGamePaymentInJavascriptLocalObj;
import com.weltatra.android.sdk.model.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

import server.StandIn;

/**
 * The payment centre (WeltatraGameVoucherActivity) as WeltatraGame.enterPaymentCenter opens it, each call of its
 * nsdk_obj bridge, and the result screen (WeltatraGameVoucherResultActivity) it hands over to. The stand-in
 * server keeps every order unpaid unless the test marks it paid; the ipaynow stand-in and Alipay's PayTask
 * (no Alipay app here) answer unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class VoucherActivityTest extends ActTestBase {
	/**
	 * The intent the SDK used to start the game cashier, kept so later steps can build a fresh
	 * cashier from it.
	 */
	private Intent cashierIntent;
	/**
	 * Reassigned by each reopen; bridge calls made through nsdk act on this instance.
	 */
	private WeltatraGameVoucherActivity voucher;
	private WeltatraGamePaymentInJavascriptLocalObj nsdk;

	/** Logs in and opens the cashier through the SDK's payment entry (goods, so the game cashier). */
	private void openCashier(String cpOrder) {
		// login comes from ActTestBase; enterPaymentCenter is called after it, and its empty
		// callback ignores the game-side result because the tests read order results from
		// broadcasts instead.
		login("payer01", "pw123456", null);
		WeltatraGame.getInstance().enterPaymentCenter(game, "goods1", cpOrder, 6, 1, (code, data) -> { });
		// nextStarted skips any other started activities, so a null here means the cashier was
		// never started.
		cashierIntent = nextStarted(WeltatraGameVoucherActivity.class);
		assertNotNull(cashierIntent);
		reopen(cashierIntent);
		// A goods payment opens the game cashier, with payType game_type and the game pay URL;
		// go_niu_pay later opens the coin cashier with nnb_type.
		assertEquals("game_type", voucher.payType);
		assertEquals(ApiUrls.getInstance().getPayUrl(), voucher.payUrl);
	}

	private void reopen(Intent intent) {
		// setup() runs create, start and resume, so the WebView and its bridge exist before the
		// interface is looked up.
		voucher = Robolectric.buildActivity(WeltatraGameVoucherActivity.class, intent).setup().get();
		// The WebView shadow keeps the objects registered through addJavascriptInterface under
		// their names, which is how the test reaches the page's bridge.
		nsdk = (WeltatraGamePaymentInJavascriptLocalObj) shadowOf(voucher.getWebView()).getJavascriptInterface("nsdk_obj");
		assertNotNull(nsdk);
		UserSession.getInstance().setLastClickTime(0L); // each bridge call is a fresh click, past the 3 s throttle
	}

	/** Runs a bridge call the way the page does (off the main thread), then lets the main thread handle it. */
	private void js(Runnable call) {
		// Cleared on every call as well, because one cashier may take several bridge calls without
		// being reopened.
		UserSession.getInstance().setLastClickTime(0L);
		// The call runs on a real thread and join waits until it returns; anything it posts to the
		// main looper runs only at idle() below.
		Thread t = new Thread(call);
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			// Turns an interrupt into a test failure instead of carrying on with a half-finished
			// call.
			throw new AssertionError(e);
		}
		idle();
	}

	private static String voucherAction() {
		// Built from the package name, so it matches only the voucher-centre broadcasts of this
		// app.
		return WeltatraGame.getPackageName() + "_GAMESDK_ACTION_VOUCHERCENTER";
	}

	/** The order result the game got: key_type 30 paid, 31 not paid, 27 web payment done; null if none. */
	private static Intent orderResult(int keyType) {
		Intent found = null;
		// Keeps the last match, so after several payments in one test the newest broadcast with
		// that key_type is returned; APPAAME_CODE 37 selects order results among the
		// voucher-centre broadcasts.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (voucherAction().equals(i.getAction()) && i.getIntExtra("APPAAME_CODE", -1) == 37
					&& i.getIntExtra(WeltatraGame.TPYE, -1) == keyType) found = i;
		}
		return found;
	}

	private static Intent waitResultScreen(long timeoutMs) {
		// A one-element array lets the lambda hand the intent out; each poll consumes started
		// activities that are not the result screen, and got stays null if timeoutMs passes first.
		Intent[] got = new Intent[1];
		StandIn.waitFor(() -> (got[0] = nextStarted(WeltatraGameVoucherResultActivity.class)) != null, timeoutMs);
		return got[0];
	}

	private static WeltatraGameVoucherResultActivity showResult(Intent intent) {
		// The result screen decides what to show from the intent's extras alone, so the intent
		// from the cashier is replayed as it was sent.
		return Robolectric.buildActivity(WeltatraGameVoucherResultActivity.class, intent).setup().get();
	}

	@Test
	public void alipayWithoutAlipayAppEndsUnpaid() {
		openCashier("cp-ali-1");
		// onpay is the Alipay path: it places one secure_order request, then the game hears
		// key_type 31 with the CP order code and never 30.
		js(() -> nsdk.onpay("goods1"));
		Intent result = waitResultScreen(90000); // PayTask answers "not paid" after its own waits
		assertEquals(1, StandIn.hits("/secure_order.php"));
		assertNotNull(orderResult(31));
		assertEquals("cp-ali-1", orderResult(31).getStringExtra("ordercode"));
		assertNull(orderResult(30));

		WeltatraGameVoucherResultActivity screen = showResult(result);
		// A failed payment shows the customer-service button and hides the go-to-game button.
		assertEquals(str("niustring_pay_result_failed"), text(screen, "niuviewid_mTitleView_view_pay_result"));
		assertTrue(visible(screen, "niuviewid_btn_pay_result_kefu"));
		assertFalse(visible(screen, "niuviewid_btn_pay_success_result_goto_game"));
		// customer service from the result screen opens the feedback page
		click(screen, "niuviewid_btn_pay_result_kefu");
		WebViewDialog kefu = shown(WebViewDialog.class);
		assertNotNull(kefu);
		// Opening the feedback dialog also finishes the result screen.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void weChatAndQqGoThroughIpaynowAndEndUnpaid() {
		openCashier("cp-wx-1");
		// Without a WeChat package installed, wx_pay stops at a toast before any pre-order request
		// reaches the server.
		js(() -> nsdk.wx_pay("goods1"));
		assertEquals(str("niustring_wxpay_need_wxapp"), toast());
		assertEquals(0, StandIn.hits("/xz_wx_pre_order.php"));

		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		// Registering com.tencent.mm with the shadow package manager lets the WeChat check pass on
		// the second try.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
		js(() -> nsdk.wx_pay("goods1"));
		Intent result = waitResultScreen(15000);
		// WeChat goes through xz_wx_sign and sets payChannelType 13; WELTATRA_TYPE 0 is the
		// not-paid status the result screen receives.
		assertEquals(1, StandIn.hits("/xz_wx_sign.php"));
		assertEquals("13", voucher.preSignUtil.payChannelType);
		assertEquals(0, result.getIntExtra("WELTATRA_TYPE", -1));
		assertNotNull(orderResult(31));

		// The old cashier has handed over to the result screen, so a new cashier and bridge are
		// built from the same intent for the QQ attempt.
		reopen(cashierIntent);
		js(() -> nsdk.qq_pay("goods1"));
		result = waitResultScreen(15000);
		// QQ uses xz_qpay_pre_order and payChannelType 25, and also ends not paid.
		assertEquals(1, StandIn.hits("/xz_qpay_pre_order.php"));
		assertEquals("25", voucher.preSignUtil.payChannelType);
		assertEquals(0, result.getIntExtra("WELTATRA_TYPE", -1));
		assertNull(orderResult(30));
	}

	/** A pre-sign request that fails on the network takes down the loading overlay with its error. */
	@Test
	public void failedPreSignTakesDownTheLoading() {
		openCashier("cp-wx-2");
		AtomicBoolean showing = new AtomicBoolean();
		// This IpaynowLoading subclass only records show and dismiss, so the test can tell whether
		// the overlay is still up.
		voucher.loadingView = new IpaynowLoading() {
			public void setLoadingMsg(String msg) { }
			public void show() { showing.set(true); }
			public void dismiss() { showing.set(false); }
		};
		// The base host is saved and pointed at a closed port, so the pre-sign request fails with
		// a connection error rather than a server answer.
		String base = ApiUrls.getInstance().baseHost;
		ApiUrls.getInstance().setBaseHost("http://127.0.0.1:1"); // nothing listens there
		try {
			voucher.showLoading();
			voucher.requestPreSignAndPay();
			// The error toast shows that the failure path ran before the overlay state is checked.
			waitFor(() -> str("niustring_hint_requestorderinfo_error").equals(toast()));
		} finally {
			// Restored in finally because ApiUrls is a shared instance that later tests build
			// their URLs from.
			ApiUrls.getInstance().setBaseHost(base);
		}
		assertFalse(showing.get());
	}

	/** nnb_pay / nd_pay confirm first; the coin order is paid only once the test marked it paid. */
	@Test
	public void coinPayConfirmsThenOrders() {
		openCashier("cp-coin-1");
		// The first confirm is declined, so no coin payment request reaches nnb_pay.php.
		js(() -> nsdk.nnb_pay("6", "payer01"));
		ConfirmDialog confirm = shown(ConfirmDialog.class);
		// The confirm text names the account passed to nnb_pay.
		assertTrue(((TextView) confirm.findViewById(id("niuviewid_dialog_text"))).getText().toString().contains("payer01"));
		confirm.findViewById(id("niuviewid_dialog_btn_sure")).performClick(); // "取消"
		idle();
		assertFalse(confirm.isShowing());
		assertEquals(0, StandIn.hits("/nnb_pay.php"));

		// The second confirm goes ahead; the unpaid order gives WELTATRA_TYPE 0 and a key_type 31
		// result.
		js(() -> nsdk.nnb_pay("6", "payer01"));
		shown(ConfirmDialog.class).findViewById(id("niuviewid_dialog_btn_cannel")).performClick(); // "确认支付"
		Intent result = waitResultScreen(15000);
		assertEquals(1, StandIn.hits("/nnb_pay.php"));
		assertEquals(0, result.getIntExtra("WELTATRA_TYPE", -1));
		assertNotNull(orderResult(31));
		WeltatraGameVoucherResultActivity screen = showResult(result);
		assertEquals("余额不足，支付失败", text(screen, "niuviewid_view_pay_result_desc"));

		// From here the StandIn server reports cp-coin-1 as paid, so the nd_pay attempt below
		// succeeds.
		StandIn.markPaid("cp-coin-1");
		reopen(cashierIntent);
		js(() -> nsdk.nd_pay("6", "payer01"));
		shown(ConfirmDialog.class).findViewById(id("niuviewid_dialog_btn_cannel")).performClick();
		result = waitResultScreen(15000);
		assertEquals(1, StandIn.hits("/nd_pay.php"));
		// Paid gives WELTATRA_TYPE 1 on the result screen and key_type 30 with the CP order code
		// to the game.
		assertEquals(1, result.getIntExtra("WELTATRA_TYPE", -1));
		assertEquals("cp-coin-1", orderResult(30).getStringExtra("ordercode"));
		screen = showResult(result);
		assertEquals(str("niustring_pay_result_success"), text(screen, "niuviewid_mTitleView_view_pay_result"));
		assertFalse(visible(screen, "niuviewid_btn_pay_result_kefu"));
		// Go-to-game from the success screen sends message code 33.
		click(screen, "niuviewid_btn_pay_success_result_goto_game");
		assertNotNull(broadcast(messageAction(), 33));
	}

	/** go_niu_pay opens the coin cashier; its wx_charge and nnb_charge top-ups end unpaid. */
	@Test
	public void coinTopUpFromTheCoinCashier() {
		openCashier("cp-niu-1");
		js(() -> nsdk.go_niu_pay());
		// go_niu_pay flags the game cashier to reload on restart and starts a second cashier for
		// coins.
		assertTrue(voucher.needReloadOnRestart);
		Intent niu = nextStarted(WeltatraGameVoucherActivity.class);
		reopen(niu);
		assertEquals("nnb_type", voucher.payType);
		assertEquals(ApiUrls.getInstance().getNiuPayUrl(), voucher.payUrl);

		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		// Installed again because the package manager shadow starts empty in each test.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
		// wx_charge orders through niu_wx_order.php and ends on a not-paid result screen.
		js(() -> nsdk.wx_charge("10", "10"));
		Intent result = waitResultScreen(15000);
		assertEquals(1, StandIn.hits("/niu_wx_order.php"));
		assertEquals(0, result.getIntExtra("WELTATRA_TYPE", -1));

		reopen(niu);
		// nnb_charge starts no result screen: it finishes by loading nnb_merchant.php in the
		// cashier's WebView with result=2, after one niu_secure_order request.
		js(() -> nsdk.nnb_charge("10", "10"));
		StandIn.waitFor(() -> String.valueOf(shadowOf(voucher.getWebView()).getLastLoadedUrl()).contains("nnb_merchant.php"), 90000);
		assertEquals(1, StandIn.hits("/niu_secure_order.php"));
		assertTrue(shadowOf(voucher.getWebView()).getLastLoadedUrl().contains("result=2"));
		assertNull(orderResult(30));
	}

	@Test
	public void pageActions() {
		openCashier("cp-page-1");
		// onpaywapcomplete hands the game a key_type 27 result carrying the order code given by
		// the page.
		js(() -> nsdk.onpaywapcomplete("SO1"));
		assertEquals("SO1", orderResult(27).getStringExtra("ordercode"));

		js(() -> nsdk.revoucher());
		js(() -> nsdk.goto_url("pay_list.php"));
		// revoucher and goto_url leave payFinished set, so the back press below sends no not-paid
		// result.
		assertTrue(voucher.payFinished);
		voucher.onBackPressed(); // a page the user went on to is no failed payment
		assertNull(orderResult(31));

		reopen(cashierIntent);
		voucher.onBackPressed(); // leaving the cashier unpaid tells the game "not paid"
		idle();
		assertNotNull(orderResult(31));
		assertTrue(voucher.isFinishing());

		reopen(cashierIntent);
		// goto_game sends message code 33 to the game.
		js(() -> nsdk.goto_game());
		assertNotNull(broadcast(messageAction(), 33));

		reopen(cashierIntent);
		// goupdateaccount opens the account menu and finishes the cashier.
		js(() -> nsdk.goupdateaccount());
		assertNotNull(shown(AccountMenuDialog.class));
		assertTrue(voucher.isFinishing());
	}

	/** What the result screen shows for each status the cashier hands it: 1 paid, 0 not paid, none unknown. */
	@Test
	public void resultScreenUnknownWithoutStatus() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeltatraGameVoucherResultActivity.class);
		// An empty flag and no status extra make the screen show the unknown state and the
		// parameter-error text.
		intent.putExtra("APPAAME_flag", "");
		WeltatraGameVoucherResultActivity screen = showResult(intent);
		assertEquals(str("niustring_pay_result_unknown"), text(screen, "niuviewid_mTitleView_view_pay_result"));
		assertEquals(str("niustring_pay_result_receive_parame_exception"), text(screen, "niuviewid_view_pay_result_desc"));
		assertTrue(visible(screen, "niuviewid_btn_pay_fail_result_goto_game"));
		// Back is ignored on this screen; it leaves only through its own buttons.
		screen.onBackPressed();
		assertFalse(screen.isFinishing());
		// The image go-to-game button also sends message code 33.
		click(screen, "niuviewid_btn_imv_goto_game");
		assertNotNull(broadcast(messageAction(), 33));
	}
}
