/*
 * Covers how WeltatraSuper starts up. init shows the privacy dialog unless consent was given
 * earlier. Only after consent does the SDK check for updates, report the device, ask whether pay
 * is open and tell the game 66173005. requestData reaches the same end with no consent step.
 * Refusing consent, or a forced update, stops the chain before the init callback.
 */
package weltatra.superniu.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.weltatra.android.sdk.helper.AgreementHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandIn;
import weltatra.superniu.android.niusdklib.dialog.PrivacyDialog;
import weltatra.superniu.android.sdk.open.WeltatraSuper;

/** WeltatraSuper.init / requestData: privacy consent, update check, WeltatraGame init, 66173005. */
@RunWith(RobolectricTestRunner.class)
public class SuperInitTest extends SuperTestBase {

	@Test
	public void initAsksConsentThenInitsTheSdk() {
		WeltatraSuper.getInstance().init(activity, 1001, "weltatrademokey1", 1, listener);
		PrivacyDialog dialog = shown(PrivacyDialog.class);
		assertNotNull("privacy dialog", dialog);
		// agreeing needs the check box
		view(dialog, "niu_tongyi").performClick();
		// The dialog stays open and a toast prompts the player, because agreeing without the box
		// ticked is refused.
		assertTrue(dialog.isShowing());
		assertTrue(toast().startsWith("请勾选"));
		view(dialog, "niuRlCheck").performClick();
		// The tick shows as the check image turning visible; only then does the second press of
		// agree go through.
		assertEquals(View.VISIBLE, view(dialog, "niu_img_check").getVisibility());
		view(dialog, "niu_tongyi").performClick();
		assertFalse(dialog.isShowing());
		assertTrue(AgreementHelper.getInstance().isAgreed());
		waitCalled(66173005);
		// The first callback ever received is the init success, whose message comes from the
		// string resource looked up by name at run time.
		assertEquals("66173005:" + activity.getString(activity.getResources().getIdentifier("niu_super_toast_init_success", "string", activity.getPackageName())), calls.get(0));
		// trueInit reported the device and asked whether pay is open
		waitFor(() -> StandIn.hits("/super/device") > 0 && StandIn.hits("/super/is_pay") > 0);
		// Asserted without a wait, so the version check must already have happened by the time the
		// device and pay requests were seen.
		assertTrue(StandIn.hits("/s_version.php") > 0);
	}

	@Test
	public void refusalStopsInit() {
		WeltatraSuper.getInstance().init(activity, 1001, "weltatrademokey1", 1, listener);
		PrivacyDialog dialog = shown(PrivacyDialog.class);
		view(dialog, "niu_exit").performClick();
		assertFalse(dialog.isShowing());
		// Gives any request or callback 1.5 s to show up before asserting that none did.
		settle();
		assertTrue(calls.isEmpty());
		assertEquals(0, StandIn.hits("/s_version.php"));
		assertEquals(0, StandIn.hits("/super/device"));
		// Refusal leaves consent unrecorded, so a later init would show the dialog again.
		assertFalse(AgreementHelper.getInstance().isAgreed());
	}

	@Test
	public void earlierConsentSkipsTheDialog() {
		initSdk("weltatrademokey1");
		// initSdk records consent before init, so no privacy dialog is ever shown.
		assertNull(shown(PrivacyDialog.class));
		waitFor(() -> StandIn.hits("/super/device") > 0);
	}

	@Test
	public void requestDataInitsWithoutConsentStep() {
		// Takes the same arguments as init, with no onUserAgree call first, and still no dialog
		// appears.
		WeltatraSuper.getInstance().requestData(activity, 1001, "weltatrademokey1", 1, listener);
		assertNull(shown(PrivacyDialog.class));
		waitCalled(66173005);
		waitFor(() -> StandIn.hits("/super/device") > 0 && StandIn.hits("/super/is_pay") > 0);
	}

	@Test
	public void forcedUpdateBlocksInit() {
		StandIn.forceUpdate();
		// Consent is given first so the chain reaches the update check without the privacy dialog.
		WeltatraSuper.getInstance().onUserAgree(true);
		WeltatraSuper.getInstance().init(activity, 1001, "weltatrademokey1", 1, listener);
		waitFor(() -> shown(AlertDialog.class) != null);
		AlertDialog update = shown(AlertDialog.class);
		// its only button opens the download page and the dialog stays
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent view = shadowOf(activity).getNextStartedActivity();
		// The only button starts a view action on an .apk address.
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getDataString().endsWith(".apk"));
		settle();
		// After settle the dialog still shows and no init callback has come, so a forced update
		// keeps the game from starting.
		assertTrue(update.isShowing());
		assertFalse(called(66173005));
		// The "/version.php" path differs from the "/s_version.php" check and is never requested.
		assertEquals(0, StandIn.hits("/version.php"));
	}
}
