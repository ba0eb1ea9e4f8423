/*
 * Exercises the SDK's menu and lifecycle entry points after a saved-user login: the float menu
 * service, welcome toast and float layout, the grid menu, customer service and agreement dialogs,
 * the exit confirm, finish, message callbacks, lifecycle hooks, orientation and log settings. Each
 * test waits on StandIn requests, ShadowToast and dialogs, or on fields of ActivityLifecycleHelper
 * to see the effect.
 */
package com.weltatra.android.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.WeltatraGameNavigator;
import com.weltatra.android.sdk.account.WebViewDialog;
import com.weltatra.android.sdk.activity.WeltatraGameGridMenuActivity;
import com.weltatra.android.sdk.helper.ConfirmDialog;
import com.weltatra.android.sdk.helper.menu.ActivityLifecycleHelper;
import com.weltatra.android.sdk.listener.OnProcessListener;
import com.weltatra.android.sdk.model.UserSession;
import com.weltatra.android.sdk.service.WeltatraGameMenuService;
import com.weltatra.android.sdk.util.ActivityHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.StandIn;

/** Jobs 8-12: float menu and its service, welcome toast, customer service/agreement, exit, lifecycle and settings. */
@RunWith(RobolectricTestRunner.class)
public class WeltatraGameMenuTest extends CoreTestBase {

	@Test
	public void floatMenu_welcomeToast_hideAndOpenTheGrid() throws Exception {
		ServiceController<WeltatraGameMenuService> svc = Robolectric.buildService(WeltatraGameMenuService.class,
				new Intent().putExtra("APPAAME_PACKAGENAME", PKG)).create().startCommand(0, 1);
		try {
			loginSaved("coremenu");
			// The float layout is built after the login answer, so it is waited for.
			waitFor(() -> ActivityLifecycleHelper.getInstance().floatLayout != null);
			assertEquals("欢迎回来，coremenu", ShadowToast.getTextOfLatestToast());
			assertTrue(WeltatraGameMenuService.isMenuShowing());
			game().showLogoButton(activity);   // the float-window permission path (FloatWindowManager.init is empty)
			assertNotNull(ActivityLifecycleHelper.getInstance().floatLayout);

			game().hiddenLogoButton(activity);
			idle();
			// Hiding the logo removes the float layout once the main looper has run.
			assertNull(ActivityLifecycleHelper.getInstance().floatLayout);

			ShadowToast.reset();
			game().setShowWelcomeToast(false);
			game().login(activity, (c, d) -> { });   // already logged in: 35 again, no toast now
			idle();
			assertNull(ShadowToast.getTextOfLatestToast());

			game().showMenu(activity);
			Intent grid = nextStarted();
			// showMenu starts the grid menu activity with the manual-menu flag.
			assertEquals(WeltatraGameGridMenuActivity.class.getName(), grid.getComponent().getClassName());
			assertEquals("flag_manual_menu", grid.getStringExtra("APPAAME_flag"));
		} finally {
			// Destroyed in finally so the running service does not carry into later tests.
			svc.destroy();
		}
	}

	@Test
	public void customerService_agreement_exitDialog_finish() throws Exception {
		loginSaved("coreexit");
		game().showCustomerService(activity);
		WebViewDialog service = waitShown(WebViewDialog.class);
		// Customer service opens the feedback page in a WebViewDialog.
		assertTrue(service.homeUrl.endsWith("/feedback.php"));
		service.dismiss();
		WeltatraGameNavigator.openUserAgreement(activity);
		assertTrue(waitShown(WebViewDialog.class).homeUrl.endsWith("/agreement.php"));
		// Opening the agreement also posts an OpenUserAgree record to /buriedPoint.
		waitFor(() -> StandIn.last("/buriedPoint").contains("OpenUserAgree"));

		game().onBackPressed(activity);
		ConfirmDialog exit = waitShown(ConfirmDialog.class);
		// Back in the game opens an exit confirm whose message begins with the app name; the
		// cannel button closes it.
		assertTrue(exit.message.startsWith(ActivityHelper.getApplicationName()));
		click(exit, "niuviewid_dialog_btn_cannel");
		assertFalse(exit.isShowing());
		game().onExitNiuGame(activity);
		// onExitNiuGame opens the same exit confirm again.
		assertTrue(waitShown(ConfirmDialog.class).isShowing());

		// finish logs the player out and stops the menu service.
		game().finish(activity);
		assertFalse(game().isLogined());
		assertEquals(WeltatraGameMenuService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void lifecycle_messageCallback_orientation_log() throws Exception {
		List<Integer> messages = new CopyOnWriteArrayList<>();
		OnProcessListener cb = (code, data) -> messages.add(code);
		loginSaved("corelife");
		game().setMessageCallBack(cb);
		// The first menu logout sends 6 to the registered callback; the second, with nobody logged
		// in, sends 38.
		WeltatraGameNavigator.showLoginHintOrLogout(activity, "flag_menu", PKG, "");   // menu logout: 6 to the game
		waitFor(() -> messages.contains(6));
		WeltatraGameNavigator.showLoginHintOrLogout(activity, "flag_menu", PKG, "");   // not logged in now: 38
		waitFor(() -> messages.contains(38));
		game().removeMessageCallBack(cb);
		messages.clear();
		// After removeMessageCallBack the same call reaches the list no more.
		WeltatraGameNavigator.showLoginHintOrLogout(activity, "flag_menu", PKG, "");
		idle();
		assertTrue(messages.isEmpty());

		// The count is taken first because earlier steps may already have reached /android/device;
		// onResume adds exactly one request.
		int devices = StandIn.hits("/android/device");
		game().onCreate(activity);
		game().onResume(activity);
		waitFor(() -> StandIn.hits("/android/device") == devices + 1);
		game().onPause(activity);
		// onPause sends the menu-pause broadcast.
		assertNotNull(sentPlain(".NIUNIUGAME_ACTION_MENU_PAUSE_START_POSTFIX"));
		game().onStop(activity);
		game().onRestart(activity);
		// Stop and restart keep the session logged in.
		assertTrue(UserSession.getInstance().isLoggedIn());
		game().onStart(activity);
		game().onDestroy(activity);

		game().setScreenOrientation(WeltatraGame.SCREEN_ORIENTATION_LANDSCAPE);
		// Landscape is stored as sensor landscape, while portrait is stored unchanged.
		assertEquals(WeltatraGame.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, WeltatraGame.getScreen_orientation());
		game().setScreenOrientation(WeltatraGame.SCREEN_ORIENTATION_PORTRAIT);
		assertEquals(WeltatraGame.SCREEN_ORIENTATION_PORTRAIT, WeltatraGame.getScreen_orientation());
		game().setShowLog(true);
		assertTrue(UserSession.getInstance().isShowLog());
		assertEquals("6.0.0.1", game().getVersion());
	}

	private static Intent sentPlain(String actionSuffix) {
		List<Intent> all = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Returns the oldest broadcast with that action and checks no result code, unlike sent.
		for (Intent i : all) if ((PKG + actionSuffix).equals(i.getAction())) return i;
		return null;
	}
}
