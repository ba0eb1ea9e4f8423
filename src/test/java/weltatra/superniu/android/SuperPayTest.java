/*
 * Follows WeltatraSuper.pay through its paths. A gate refuses payment until the pay switch has
 * answered. The SDK's own voucher screen places the order and reports an unpaid result as
 * 66173013. On another path the order goes to WeltatraGame's cashier, and a paid order comes back
 * as 66173003. Started activities are rebuilt by hand from their intents, since Robolectric only
 * records them. The last test calls the channel listener directly with no pending order, reaching
 * private static state by reflection.
 */
package weltatra.superniu.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.weltatra.android.sdk.activity.WeltatraGameVoucherActivity;
import com.weltatra.android.sdk.helper.ConfirmDialog;
import com.weltatra.android.sdk.jslocalobj.WeltatraGamePaymentInJavascriptLocalObj;
import com.weltatra.android.sdk.listener.OnProcessListener;
import com.weltatra.android.sdk.model.UserSession;
import com.weltatra.android.sdk.util.ActivityHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import server.StandIn;
import weltatra.superniu.android.sdk.activity.NiuSuperVoucherActivity;
import weltatra.superniu.android.sdk.channel.WeltatraChannelHelper;
import weltatra.superniu.android.sdk.open.NiuSuperPayParams;
import weltatra.superniu.android.sdk.open.NiuSuperUserInfo;
import weltatra.superniu.android.sdk.open.WeltatraSuper;

/** WeltatraSuper.pay: the pay gate, the voucher screen (unpaid -> 66173013), the order request to the payment center (paid -> 66173003). */
@RunWith(RobolectricTestRunner.class)
public class SuperPayTest extends SuperTestBase {

	private static NiuSuperPayParams params() {
		NiuSuperPayParams p = new NiuSuperPayParams();
		p.setGameName("demo");
		// Reads the user at call time, so after login it is the verified user; before any login it
		// is whatever the user info holds.
		p.setUserId(NiuSuperUserInfo.getInstance().getUserId());
		p.setRoleId("r1");
		p.setRoleName("hero");
		p.setRoleLevel(3);
		p.setServerId("1");
		p.setServerName("zone1");
		p.setCurrencyName("gold");
		p.setGoodCode("goods_60");
		p.setPayAmount(600);
		p.setGoodCount(60);
		p.setGoodMultiple(1);
		// nanoTime makes each call's game-side order number distinct, so orders never repeat
		// across calls.
		p.setPayCPOrder("cp" + System.nanoTime());
		p.setOrderDesc("60 gold");
		p.setPayExpandData("x");
		return p;
	}

	/** The next activity of that class the screen started (others, like permission requests, are skipped). */
	private static Intent nextStarted(Activity screen, Class<?> type) {
		// Drains the recorded intents in order. Every skipped intent is consumed, and null is
		// returned once the queue is empty, which waitFor treats as "not yet".
		for (Intent i; (i = shadowOf(screen).getNextStartedActivity()) != null; ) {
			// Intents without a component, such as implicit ones, are skipped before their class
			// name is read.
			if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) return i;
		}
		return null;
	}

	@Test
	public void payGateIsClosedUntilThePaySwitchAnswers() {
		// no init: the is_pay check has not enabled payment
		WeltatraSuper.getInstance().pay(activity, params());
		// Lets the main looper post the toast before it is read.
		idle();
		assertEquals("支付未开启，快快联系客服~~", toast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		settle();
		// Nothing was started, and after settle no order request has reached the server.
		assertEquals(0, StandIn.hits("/super_pay.php"));
	}

	@Test
	public void loggedInPayOpensVoucherAndEndsUnknown() {
		initSdk("weltatrademokey1");
		login("superpay1");
		waitCalled(66173000);
		NiuSuperPayParams p = params();
		WeltatraSuper.getInstance().pay(activity, p);
		Intent voucher = shadowOf(activity).getNextStartedActivity();
		assertEquals(NiuSuperVoucherActivity.class.getName(), voucher.getComponent().getClassName());
		// The voucher screen gets the game's params as a serializable extra; the matching CP order
		// number shows it is this payment.
		assertEquals(p.getPayCPOrder(), ((NiuSuperPayParams) voucher.getSerializableExtra("VOUCHER_ORDER_DATA")).getPayCPOrder());
		// the cashier orders, reopens with the order id and tries to pay: the billing stand-in answers unpaid
		Activity screen = Robolectric.buildActivity(NiuSuperVoucherActivity.class, voucher).setup().get();
		// The pay button places the order; the screen then starts itself again with the order,
		// which nextStarted picks out from the other started intents.
		screen.findViewById(ActivityHelper.getIdResId("niusuper_viewid_voucher_pay")).performClick();
		// A one-slot array lets the lambda store the found intent, since a lambda can only capture
		// effectively final locals.
		Intent[] again = new Intent[1];
		waitFor(() -> (again[0] = nextStarted(screen, NiuSuperVoucherActivity.class)) != null);
		Robolectric.buildActivity(NiuSuperVoucherActivity.class, again[0]).setup();
		waitCalled(66173013);
		// The unpaid result's message is JSON text containing codetype 31.
		assertTrue(calls.toString(), calls.toString().contains("\"codetype\":31"));
		assertFalse(called(66173003));
	}

	@Test
	public void orderRequestLeadsToPaymentCenter() {
		initSdk("weltatrademokey1");
		login("superpay2");
		waitCalled(66173000);
		// the game initialises again (a new activity): the session is no longer marked verified
		WeltatraSuper.getInstance().init(activity, 1001, "weltatrademokey1", 1, listener);
		// Counting to two keeps the earlier init success from satisfying this wait.
		waitFor(() -> calls.stream().filter(c -> c.startsWith("66173005:")).count() == 2);
		NiuSuperPayParams p = params();
		WeltatraSuper.getInstance().pay(activity, p);
		// pay writes the order id back into the same params object the game passed in.
		waitFor(() -> p.getNiuOrderId() != null);
		// The id is the one the server issued last.
		assertEquals(StandIn.lastOrder(), p.getNiuOrderId());
		// WeltatraGame's cashier for that order
		Intent[] cashier = new Intent[1];
		waitFor(() -> (cashier[0] = nextStarted(activity, WeltatraGameVoucherActivity.class)) != null);
		// The cashier's extras, printed as a string, name the order.
		assertTrue(String.valueOf(cashier[0].getExtras()), String.valueOf(cashier[0].getExtras()).contains(p.getNiuOrderId()));
		// the test marks the order paid: the cashier's coin payment comes back to the game as 66173003
		StandIn.markPaid(p.getNiuOrderId());
		WeltatraGameVoucherActivity screen = Robolectric.buildActivity(WeltatraGameVoucherActivity.class, cashier[0]).setup().get();
		// Cleared before the JavaScript pay call so that a click time from earlier in the run does
		// not apply to it.
		UserSession.getInstance().setLastClickTime(0L);
		((WeltatraGamePaymentInJavascriptLocalObj) shadowOf(screen.getWebView()).getJavascriptInterface("nsdk_obj")).nd_pay("6", "superpay2");
		// The confirm dialog that appears after nd_pay is answered with the button of that id; the
		// order was already marked paid before the screen was built.
		shown(ConfirmDialog.class).findViewById(ActivityHelper.getIdResId("niuviewid_dialog_btn_cannel")).performClick();
		waitCalled(66173003);
		assertTrue(calls.toString(), calls.toString().contains("\"orderid\":\"" + p.getNiuOrderId()));
	}

	/** A repeated paid callback (no order of this process pending) still reaches the game, and nothing crashes. */
	@Test
	public void paidCallbackWithoutPendingOrderStillReachesTheGame() throws Exception {
		// The game's listener goes straight to the channel helper; no init or login happens in
		// this test.
		WeltatraChannelHelper.getInstance().setSDKListener(listener);
		Field pending = WeltatraChannelHelper.class.getDeclaredField("payParams");
		pending.setAccessible(true);
		// Both fields are static, hence the null targets; clearing payParams leaves no pending
		// order.
		pending.set(null, null);
		Field channel = WeltatraChannelHelper.class.getDeclaredField("processListener");
		channel.setAccessible(true);
		Bundle paid = new Bundle();
		paid.putInt("key_type", 30);
		// The bundle carries only a type and the order code, with no other payment detail.
		paid.putString("ordercode", "o1");
		((OnProcessListener) channel.get(null)).finishProcess(37, paid);
		// The game still hears of order o1, built from the bundle's order code alone.
		assertTrue(calls.toString(), calls.toString().contains("\"orderid\":\"o1\""));
	}
}
