/*
 * Runs the client-game demo activity with StandIn behind the SDK and presses its buttons as a
 * player would. The demo shows each SDK callback in demo_client_result with the result code on the
 * first line, so waitResult polls that text for a code prefix. open gives consent in advance,
 * waits for the init code and can log in through the SDK's login dialog. The tests then check the
 * cashier intent, StandIn hit counts, the session state or the dialog on screen.
 */
package com.weltatra.sdk.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.weltatra.android.sdk.helper.ConfirmDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StandIn;
import weltatra.superniu.android.niusdklib.dialog.PrivacyDialog;
import weltatra.superniu.android.niusdklib.dialog.WebDialog;
import weltatra.superniu.android.sdk.activity.NiuSuperVoucherActivity;
import weltatra.superniu.android.sdk.open.NiuSuperPayParams;
import weltatra.superniu.android.sdk.open.WeltatraSuper;

/** The client-game demo: each button pressed as a player would, up to what the SDK reports on screen. */
@RunWith(RobolectricTestRunner.class)
public class DemoClientGameMainActTest extends DemoTestBase {
	private DemoClientGameMainAct demo;

	private String shownResult() {
		idle();
		return ((TextView) demo.findViewById(R.id.demo_client_result)).getText().toString();
	}

	private void waitResult(int code) {
		// The newline after the code stops a code from matching a longer one that begins with the
		// same digits.
		waitFor(() -> shownResult().startsWith(code + "\n"));
	}

	private void press(int button) {
		demo.findViewById(button).performClick();
		idle();
	}

	/** Opens the demo with consent given earlier and waits for init. */
	private void open(boolean login) {
		// Consent is recorded before the activity starts; the init test gives it through the
		// privacy dialog instead.
		WeltatraSuper.getInstance().onUserAgree(true);
		demo = Robolectric.buildActivity(DemoClientGameMainAct.class).setup().get();
		waitResult(66173005);
		if (login) {
			press(R.id.demo_client_login);
			loginInDialog();
			waitResult(66173000);
		}
	}

	@Test
	public void init_reports66173005AfterConsent() {
		demo = Robolectric.buildActivity(DemoClientGameMainAct.class).setup().get();
		PrivacyDialog consent = shown(PrivacyDialog.class);
		// The checkbox is ticked first and then agree is pressed; init is awaited only after both.
		view(consent, "niuRlCheck").performClick();
		view(consent, "niu_tongyi").performClick();
		waitResult(66173005);
	}

	@Test
	public void login_reports66173000AfterTheLoginDialog() {
		open(true);
		assertTrue(WeltatraSuper.getInstance().isLogined());
	}

	@Test
	public void pay_opensTheCashierWithTheGoods() {
		open(true);
		press(R.id.demo_client_pay);
		// The cashier may start after a server reply, so the test waits until an intent is queued
		// before taking it.
		waitFor(() -> shadowOf(demo).peekNextStartedActivity() != null);
		Intent cashier = shadowOf(demo).getNextStartedActivity();
		assertEquals(NiuSuperVoucherActivity.class.getName(), cashier.getComponent().getClassName());
		// The order travels as a Serializable NiuSuperPayParams under VOUCHER_ORDER_DATA, and the
		// demo's goods code must arrive unchanged.
		assertEquals("demo_goods_60", ((NiuSuperPayParams) cashier.getSerializableExtra("VOUCHER_ORDER_DATA")).getGoodCode());
	}

	@Test
	public void roleData_isReported() {
		open(false);
		press(R.id.demo_client_role);
		// Role data is reported without a login here, and the report is counted on the server
		// side.
		waitFor(() -> StandIn.hits("/super/role") == 1);
	}

	@Test
	public void logout_reports66173001() {
		open(true);
		press(R.id.demo_client_logout);
		waitResult(66173001);
		assertFalse(WeltatraSuper.getInstance().isLogined());
	}

	@Test
	public void exit_showsTheExitDialog() {
		open(false);
		press(R.id.demo_client_exit);
		assertNotNull(shown(ConfirmDialog.class));
	}

	@Test
	public void privacyPolicy_opensTheWebDialog() {
		open(false);
		press(R.id.demo_client_privacy);
		WebDialog page = shown(WebDialog.class);
		assertEquals("隐私政策", ((TextView) view(page, "niu_title")).getText().toString());
	}
}
