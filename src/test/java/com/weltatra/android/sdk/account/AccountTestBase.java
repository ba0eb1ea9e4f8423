package com.weltatra.android.sdk.account;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.core.CoreTestBase;
import com.weltatra.android.sdk.dialog.ClickGuard;
import com.weltatra.android.sdk.model.UserSession;
import com.weltatra.android.sdk.util.ActivityHelper;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StandIn;

/**
 * Shared set-up of the account tests: the stand-in server, a game activity with the SDK initialised
 * as a game does it (WeltatraGame.init), and small helpers to drive the dialogs by their id names.
 */
public abstract class AccountTestBase extends CoreTestBase {

	@Before
	public void startSdk() {
		init();
		ActivityHelper.setTopActivity(activity);
		waitFor(() -> StandIn.hits("/version.php") > 0);
		idle();
	}

	protected static View view(Dialog d, String idName) {
		View v = d.findViewById(ActivityHelper.getIdResId(idName));
		assertNotNull(idName, v);
		return v;
	}

	protected static String text(Dialog d, String idName) {
		return ((TextView) view(d, idName)).getText().toString();
	}

	protected static boolean visible(Dialog d, String idName) {
		return view(d, idName).getVisibility() == View.VISIBLE;
	}

	protected static void type(Dialog d, String idName, String value) {
		((TextView) view(d, idName)).setText(value);
	}

	protected static String str(String name) {
		return ActivityHelper.getString(ActivityHelper.getStringResId(name));
	}

	protected static String toast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	protected static void waitToast(String expected) {
		waitFor(() -> expected.equals(toast()));
	}

	/** Whether the SDK sent a broadcast with that action and result code. */
	protected static boolean broadcast(String action, int code) {
		Application app = RuntimeEnvironment.getApplication();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction()) && i.getIntExtra("APPAAME_CODE", -1) == code) return true;
		}
		return false;
	}

	protected static String loginAction() {
		return WeltatraGame.getPackageName() + "_GAMESDK_ACTION_LOGIN";
	}

	/** Opens the login dialog the way a game does. */
	protected LoginDialog openLogin() {
		ClickGuard.lastClickTimes.clear();
		WeltatraGame.getInstance().login(activity, (code, data) -> { });
		return waitShown(LoginDialog.class);
	}

	/** Logs in by account and password on page 6 and waits for the login broadcast. */
	protected void loginByAccount(String account, String password) {
		LoginDialog d = openLogin();
		if (!visible(d, "niuviewid_rel_login_account_page")) click(d, "niuviewid_rel_choose_account_login");
		type(d, "niuviewid_edt_account_login_account", account);
		type(d, "niuviewid_edt_account_login_pwd", password);
		click(d, "niuviewid_btn_login_account");
		waitFor(() -> UserSession.getInstance().hasCurrentAccount());
	}
}
