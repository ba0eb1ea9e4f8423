/*
 * Base class for the account tests. Before each test it initialises the SDK and waits for the
 * version check. It also adds helpers that look for recorded broadcasts, open the login dialog as
 * a game would, and log in by account name and password.
 */
package com.weltatra.android.sdk.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.core.CoreTestBase;
import com.weltatra.android.sdk.dialog.ClickGuard;
import com.weltatra.android.sdk.model.UserSession;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;


/**
 * Shared set-up of the account tests: the stand-in server, a game activity with the SDK initialised
 * as a game does it (WeltatraGame.init), and small helpers to drive the dialogs by their id names.
 */
public abstract class AccountTestBase extends CoreTestBase {

	@Before
	public void startSdk() {
		initAndWaitForVersionCheck();
	}

	protected static void waitToast(String expected) {
		waitFor(() -> expected.equals(toast()));
	}

	/** Whether the SDK sent a broadcast with that action and result code. */
	protected static boolean broadcast(String action, int code) {
		Application app = RuntimeEnvironment.getApplication();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			// Scans every broadcast Robolectric recorded; an intent without the "APPAAME_CODE"
			// extra reads as -1, so it never matches a non-negative code.
			if (action.equals(i.getAction()) && i.getIntExtra("APPAAME_CODE", -1) == code) return true;
		}
		return false;
	}

	protected static String loginAction() {
		return WeltatraGame.getPackageName() + "_GAMESDK_ACTION_LOGIN";
	}

	/** Opens the login dialog the way a game does. */
	protected LoginDialog openLogin() {
		// Clearing the recorded click times first means clicks made during an earlier login in the
		// same test leave nothing behind for the new dialog.
		ClickGuard.lastClickTimes.clear();
		WeltatraGame.getInstance().login(activity, (code, data) -> { });
		return waitShown(LoginDialog.class);
	}

	/** Logs in by account and password on page 6 and waits for the login broadcast. */
	protected void loginByAccount(String account, String password) {
		LoginDialog d = openLogin();
		// After a previous login the dialog may already open on the account page (page 6); the
		// account choice is clicked only when it does not.
		if (!visible(d, "niuviewid_rel_login_account_page")) click(d, "niuviewid_rel_choose_account_login");
		type(d, "niuviewid_edt_account_login_account", account);
		type(d, "niuviewid_edt_account_login_pwd", password);
		click(d, "niuviewid_btn_login_account");
		// Waits only until the session holds an account, not for the broadcast; tests that need
		// the broadcast wait for it separately.
		waitFor(() -> UserSession.getInstance().hasCurrentAccount());
	}
}
