/*
 * Runs the H5 game activity under Robolectric and calls its JavaScript bridge object directly,
 * then checks what the activity loads into the WebView, starts or reports. Each test begins
 * through startGame, which records consent, builds the activity, sets test mode before setup and
 * waits for initialisation, leaving controller and game as the state all helpers read. Answers to
 * the page are observed as the last URL the shadow WebView loaded, because results come back as
 * javascript: URLs. loginFromPage runs the bridge login, the SDK's login dialog and the success
 * callback in order, so the logout and pay tests start from a logged-in player.
 */
package weltatra.superniu.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.weltatra.android.sdk.helper.ConfirmDialog;
import com.weltatra.android.sdk.model.UserSession;
import com.weltatra.sdk.demo.DemoH5GameMainAct;
import com.weltatra.sdk.demo.DemoTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import server.StandIn;
import weltatra.superniu.android.niusdklib.config.SdkConfig;
import weltatra.superniu.android.sdk.activity.NiuSuperVoucherActivity;
import weltatra.superniu.android.sdk.open.NiuSuperPayParams;
import weltatra.superniu.android.sdk.open.WeltatraSuper;
import weltatra.superniu.web.dialog.TestUrlDialog;
import weltatra.superniu.web.js.DemoH5GamJavascriptLocalObj;
import weltatra.superniu.web.utils.AppSetUtil;

/** The H5 shell (BaseSdkAct through DemoH5GameMainAct): the page's bridge "nngame_obj" is called as the page calls it. */
@RunWith(RobolectricTestRunner.class)
public class BaseSdkActTest extends DemoTestBase {
	/**
	 * Typed with a wildcard so the CameraGame subclass can be held too; the permission tests build
	 * that one themselves and assign controller and game directly.
	 */
	private ActivityController<? extends DemoH5GameMainAct> controller;
	private DemoH5GameMainAct game;

	/** Player agreed earlier; the shell starts, inits the SDK and loads the game. */
	private void startGame(Class<? extends DemoH5GameMainAct> type, boolean testMode) {
		WeltatraSuper.getInstance().onUserAgree(true);
		controller = Robolectric.buildActivity(type);
		// Called on the built but not yet created activity, because setup() runs onCreate and the
		// test-mode dialog is expected as soon as the activity starts.
		controller.get().setTestMode(testMode);
		game = controller.setup().get();
		// Both conditions are needed: isInit alone does not show that a URL was loaded, and page()
		// stays null until the WebView has loaded something.
		waitFor(() -> game.isInit && page() != null);
	}

	private void startGame() {
		startGame(DemoH5GameMainAct.class, false);
	}

	private WebView web() {
		// The platform WebView is needed because shadowOf, which gives the loaded URL and the
		// registered interfaces, works on that type.
		return (WebView) game.getWebView().getView();
	}

	private String page() {
		// Every answer to the page arrives as a javascript: URL on this WebView, so this holds
		// either the last game page or the latest callback.
		return shadowOf(web()).getLastLoadedUrl();
	}

	private DemoH5GamJavascriptLocalObj bridge() {
		// Gives null when nothing is registered under that name, which
		// startsInitsAndLoadsTheGame_orSaysThereIsNoNetwork rules out with assertNotNull.
		return (DemoH5GamJavascriptLocalObj) shadowOf(web()).getJavascriptInterface("nngame_obj");
	}

	private void loginFromPage() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)); // past doLogin's 5 s click guard
		bridge().sdkLogin();
		idle();
		loginInDialog();
		// '1' is the success code; polling for it keeps the helper from returning before the SDK
		// has answered the page.
		waitFor(() -> page().startsWith("javascript:sdkLoginResult('1'"));
	}

	@Test
	public void startsInitsAndLoadsTheGame_orSaysThereIsNoNetwork() {
		startGame();
		assertEquals(GAME_URL, page());
		assertNotNull(bridge());
		assertEquals("demo-bugly-id", OfflineCrashReport.inits.get(0)); // X5 + Bugly set up
		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, loadWeb is called again by hand, since the game was already
		// loaded while the network was still present.
		shadowOf(cm).setActiveNetworkInfo(null);
		game.loadWeb();
		// The message is compared character for character, so any change to the activity's
		// no-network text breaks this test.
		assertEquals("当前网络不可用，请确定是否连接可用的网络，并重新启动游戏",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void sdkLogin_logsInThenAnswersThePage() {
		startGame();
		loginFromPage();
		String uid = SdkConfig.getInstance().getUserId();
		// The uid and token are read back from SdkConfig, so the callback must carry the same
		// values the SDK stored; page() is the failure message so a failing run shows what the
		// page was told.
		assertTrue(page(), page().startsWith("javascript:sdkLoginResult('1','登录成功','" + uid + "','" + SdkConfig.getInstance().getToken() + "'"));
	}

	@Test
	public void sdkLogout_logsOutAndReloadsTheGame() {
		startGame();
		loginFromPage();
		bridge().sdkLogout();
		// Polled, and both must hold: the SDK reports logged out and the WebView is back on the
		// bare game URL.
		waitFor(() -> !WeltatraSuper.getInstance().isLogined() && GAME_URL.equals(page()));
	}

	@Test
	public void sdkPay_opensTheCashierWithThePagesOrder() {
		startGame();
		loginFromPage();
		bridge().sdkPay("1", "gold60", 600, 60, "r1");
		// peek does not take the intent off the queue, so the poll leaves it for
		// getNextStartedActivity below.
		waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
		Intent cashier = shadowOf(game).getNextStartedActivity();
		assertEquals(NiuSuperVoucherActivity.class.getName(), cashier.getComponent().getClassName());
		NiuSuperPayParams params = (NiuSuperPayParams) cashier.getSerializableExtra("VOUCHER_ORDER_DATA");
		assertEquals("1|gold60|600|60|r1", params.getServerId() + "|" + params.getGoodCode() + "|" + params.getPayAmount() + "|" + params.getGoodCount() + "|" + params.getRoleId());
	}

	/** sdkRoleInfo in its three forms: the arguments as BaseSdkAct reads them, each report sent. */
	@Test
	public void sdkRoleInfo_inItsThreeForms_isParsedAndReported() {
		startGame();
		// Five arguments are role id, name, level, server id and server name; the six-argument
		// form adds power, and the seven-argument form puts a create time before power.
		bridge().sdkRoleInfo("r1", "hero", "0", "s1", "zone1");
		idle();
		assertEquals(4, game.mNiuSuperUpLoadData.getUploadType()); // level 0: created
		bridge().sdkRoleInfo("r1", "hero", "5", "s1", "zone1", "1500");
		idle();
		assertEquals("1|5|1500|s1|zone1", report());                // first level: entered
		bridge().sdkRoleInfo("r1", "hero", "6", "s2", "zone2", "1700000000", "1600");
		idle();
		assertEquals("5|6|1600|s2|zone2", report());                // later level: level-up
		assertEquals("1700000000", game.mNiuSuperUpLoadData.getRoleCTime());
		// After this call the level still reads 6, so a skipped call leaves mNiuSuperUpLoadData as
		// the last report set it.
		bridge().sdkRoleInfo("r1", "", "7", "s1", "zone1");
		idle();
		assertEquals(6, game.mNiuSuperUpLoadData.getRoleLevel());    // no name: not reported
		// Empty level and power are read as 0, and level 0 gives upload type 4 as in the first
		// call, hence "4|0|0|s1|zone1".
		bridge().sdkRoleInfo("r1", "hero", "", "s1", "zone1", "");
		idle();
		assertEquals("4|0|0|s1|zone1", report());                   // no level or power yet: still reported
		bridge().sdkRoleInfo("r1", "hero", "8", "s1", "zone1", "1700000000", "");
		idle();
		assertEquals(8, game.mNiuSuperUpLoadData.getRoleLevel());
		// Six calls are made and only the one with an empty name is not sent, so the role path is
		// hit 5 times.
		waitFor(() -> StandIn.hits("/super/role") == 5);
	}

	private String report() {
		// Fields are joined as type|level|power|serverID|serverName, the order of the expected
		// strings above.
		return game.mNiuSuperUpLoadData.getUploadType() + "|" + game.mNiuSuperUpLoadData.getRoleLevel() + "|" + game.mNiuSuperUpLoadData.getPower()
				+ "|" + game.mNiuSuperUpLoadData.getServerID() + "|" + game.mNiuSuperUpLoadData.getServerName();
	}

	@Test
	public void sendLog_postsToBugly() {
		startGame();
		bridge().sendLog("TypeError: x is undefined");
		// An empty message is not posted, which is why exactly one entry is expected below.
		bridge().sendLog("");
		assertEquals(1, OfflineCrashReport.posted.size());
		assertEquals("TypeError: x is undefined", OfflineCrashReport.posted.get(0).getMessage());
	}

	@Test
	public void sdkExit_exitsTheGame() {
		startGame();
		bridge().sdkExit();
		// isFinishing is true straight after the call, so the bridge finishes the activity within
		// sdkExit itself.
		assertTrue(game.isFinishing());
	}

	@Test
	public void deepLink_loadsOnlyPagesOfTheGameSite() {
		startGame();
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(GAME_URL + "?room=7")).addCategory(Intent.CATEGORY_BROWSABLE);
		// The manifest must resolve a browsable VIEW intent for a game-site URL to this activity.
		assertEquals(DemoH5GameMainAct.class.getName(), game.getPackageManager().resolveActivity(link, 0).activityInfo.name);
		controller.newIntent(link);
		assertEquals(GAME_URL + "?room=7", page());
		// A URL on another host leaves the page as the previous link loaded it.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://elsewhere.example/x")));
		assertEquals(GAME_URL + "?room=7", page());
	}

	@Test
	public void testMode_asksForAnotherGameUrl() {
		startGame(DemoH5GameMainAct.class, true);
		// Present only because test mode was set before setup in startGame.
		TestUrlDialog dialog = shown(TestUrlDialog.class);
		assertNotNull(dialog);
		((EditText) find(dialog.getWindow().getDecorView(), EditText.class)).setText("http://127.0.0.1:18080/h5/game.html?test=1");
		// find is depth-first, so the first Button in the dialog's view tree is the one pressed; a
		// Button placed earlier in the layout would change which is clicked.
		find(dialog.getWindow().getDecorView(), android.widget.Button.class).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("http://127.0.0.1:18080/h5/game.html?test=1", page());
	}

	/**
	 * Depth-first pre-order search: the root itself is returned when it matches, children are
	 * searched in index order, and null comes back when nothing matches; the instanceof check in
	 * the loop ends the search at leaf views.
	 */
	private static View find(View v, Class<? extends View> type) {
		if (type.isInstance(v)) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) return found;
		}
		return null;
	}

	@Test
	public void lifecycle_isForwardedToTheSdk() {
		startGame();
		// Pausing is expected to clear UserSession's login and the full stop, restart, start and
		// resume cycle to restore it, so forwarding is checked in both directions.
		controller.pause();
		assertFalse(UserSession.getInstance().isLoggedIn());
		controller.stop().restart().start().resume();
		assertTrue(UserSession.getInstance().isLoggedIn());
		// Back does not finish the activity here; it is expected to show the SDK's exit
		// confirmation.
		game.onBackPressed();
		assertNotNull(shown(ConfirmDialog.class)); // the SDK's exit dialog
	}

	/** A build whose getPermissions asks for something (as the samsung builds do). */
	public static class CameraGame extends DemoH5GameMainAct {
		boolean failed;

		@Override
		public void requestPermissionsFail() {
			// Set before super so the flag is recorded whatever the parent's handling does.
			failed = true;
			super.requestPermissionsFail();
		}

		@Override
		public String[] getPermissions() {
			// A non-empty list makes the shell request permissions at setup, and the X5 and Bugly
			// setup then waits for the result, as the next test checks.
			return new String[]{Manifest.permission.CAMERA};
		}
	}

	@Test
	public void runtimePermissions_areRequestedAndTheirResultSetsUpX5AndBugly() {
		// Built without startGame and without waiting for isInit, because setup is held until the
		// permission result arrives.
		controller = Robolectric.buildActivity(CameraGame.class).setup();
		game = controller.get();
		assertEquals(Manifest.permission.CAMERA, shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
		assertTrue(OfflineCrashReport.inits.isEmpty());
		// A granted result is what lets the shell go on to record the Bugly id in inits.
		game.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
		assertEquals("demo-bugly-id", OfflineCrashReport.inits.get(0));
	}

	/** An interrupted request (empty arrays) is a failure; an app without meta-data still sets up X5, without Bugly. */
	@Test
	public void interruptedPermissionRequestFails_andMissingMetaDataSkipsBugly() {
		CameraGame camera = Robolectric.buildActivity(CameraGame.class).setup().get();
		// Empty arrays are what the platform passes when a request is interrupted; they must count
		// as a failure.
		camera.onRequestPermissionsResult(0, new String[0], new int[0]);
		assertTrue(camera.failed);
		// Removing the application's meta-data leaves AppSetUtil without a Bugly id.
		shadowOf(camera.getPackageManager()).getInternalMutablePackageInfo(camera.getPackageName()).applicationInfo.metaData = null;
		// Cleared so the check below sees only what this init call records.
		OfflineCrashReport.inits.clear();
		AppSetUtil.getInstance().init(camera, false);
		assertTrue(OfflineCrashReport.inits.isEmpty());
	}
}
