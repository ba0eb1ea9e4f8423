/*
 * Exercises WeltatraSuper's pass-through methods: activity lifecycle calls, back and exit
 * handling, simple queries, optional plug-in calls and the three privacy documents. Lifecycle
 * calls are made in normal activity order. Their effects are checked through logs, shown dialogs,
 * WeltatraGame's receiver list and the activity's finishing flag. The plug-in calls run with no
 * SDK init and must not call the game's listener.
 */
package weltatra.superniu.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.webkit.WebView;
import android.widget.TextView;

import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.helper.ConfirmDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import weltatra.superniu.android.niusdklib.dialog.WebDialog;
import weltatra.superniu.android.sdk.open.NiuSuperActionType;
import weltatra.superniu.android.sdk.open.WeltatraSuper;

/** WeltatraSuper's lifecycle, back / exit / finish, queries, plugin calls and the privacy documents. */
@RunWith(RobolectricTestRunner.class)
public class SuperMiscTest extends SuperTestBase {

	@Test
	public void lifecycleBackExitAndFinish() {
		initSdk("weltatrademokey1");
		WeltatraSuper sdk = WeltatraSuper.getInstance();
		sdk.onCreate(activity);
		sdk.onStart(activity);
		sdk.onResume(activity);
		// The start-app event has been logged by the time onResume returns; the check reads all
		// log lines of that tag as one string.
		assertTrue(ShadowLog.getLogsForTag("GDTAction(stand-in)").toString().contains("START_APP"));
		sdk.onPause(activity);
		sdk.onStop(activity);
		sdk.onRestart(activity);
		sdk.onActivityResult(1, 0, new Intent());
		sdk.onNewIntent(new Intent());
		sdk.onConfigurationChanged(new Configuration());
		sdk.onDestroy(activity);
		// back: WeltatraGame asks whether to leave
		sdk.onBackPressed(activity);
		// Back press opens a confirm dialog rather than finishing the activity.
		assertNotNull(shown(ConfirmDialog.class));
		// finish: WeltatraGame drops its receivers
		assertFalse(WeltatraGame.processReceivers.isEmpty());
		// Receivers existed after init; finish removes all of them.
		sdk.finish(activity);
		assertTrue(WeltatraGame.processReceivers.isEmpty());
		// exit game: SDK finish and the game's activity closes
		sdk.doExitGame(activity);
		// Exiting finishes the game's own activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void queriesAndPluginCalls() {
		WeltatraSuper sdk = WeltatraSuper.getInstance();
		assertEquals("1.2020.04.12", sdk.getSdkVersion());
		assertFalse(sdk.isFromGameCenter(activity));
		// the plug-in class is not present: nothing happens, a bad action gets "not supported"
		sdk.loginZCShop(activity);
		sdk.share(activity);
		sdk.reportInit(activity, 1001, "weltatrademokey1");
		sdk.reportAction(NiuSuperActionType.ACTION_10);
		idle();
		// A valid action type raises no "not supported" toast; the looper is idled first so that
		// any toast posted by the calls is shown.
		assertFalse(toast().equals("暂时不支持此方法"));
		// Only a null action gets that toast.
		sdk.reportAction(null);
		idle();
		assertEquals("暂时不支持此方法", toast());
		// No callbacks: the calls above never reach the listener, and no init ran in this test.
		assertTrue(calls.isEmpty());
	}

	@Test
	public void privacyDocuments() {
		initSdk("weltatrademokey1");
		WeltatraSuper sdk = WeltatraSuper.getInstance();
		String host = "http://127.0.0.1:18080/";
		// Each row pairs a URL with the title its dialog must show; the row order must match the
		// if chain below, index 0 to 2.
		String[][] docs = {{sdk.getPrivatePolicyUrl(), "隐私政策"}, {sdk.getUserAgreeUrl(), "用户协议"}, {sdk.getThirdSdkUrl(), "第三方SDK说明"}};
		for (int i = 0; i < docs.length; i++) {
			assertTrue(docs[i][0], docs[i][0].startsWith(host));
			if (i == 0) sdk.showPrivatePolicy();
			if (i == 1) sdk.showUserAgree();
			if (i == 2) sdk.showThirdSdk();
			WebDialog d = shown(WebDialog.class);
			assertEquals(docs[i][1], ((TextView) view(d, "niu_title")).getText().toString());
			// The dialog loads exactly the URL that the getter returned.
			assertEquals(docs[i][0], shadowOf((WebView) view(d, "niu_web")).getLastLoadedUrl());
			// The agree button only closes this dialog.
			view(d, "niu_tongyi").performClick();
			assertFalse(d.isShowing());
		}
	}
}
