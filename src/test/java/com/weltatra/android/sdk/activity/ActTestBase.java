/*
 * Gives every activity test a fresh SDK start. resetState runs the subclass hook and clears the
 * session singleton and the dialogs. startSdk then initialises the SDK on the base's activity and
 * waits for its version check, and only after that can login or loginGuest drive the login dialog.
 * The static helpers find views by id name and fail the test with that name when one is missing,
 * build the next activity the SDK queued, and search the application's sent broadcasts for an
 * action and result code.
 */
package com.weltatra.android.sdk.activity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.account.LoginDialog;
import com.weltatra.android.sdk.core.CoreTestBase;
import com.weltatra.android.sdk.model.UserSession;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.StandIn;

/**
 * Set-up shared by the activity tests: the stand-in server, a game activity with the SDK initialised as a
 * game does it (WeltatraGame.init), a login through the SDK's login dialog, and helpers to start the next
 * activity the SDK asked for and to drive views by their id names.
 */
public abstract class ActTestBase extends CoreTestBase {
	protected Activity game;

	protected ActTestBase() {
		super(15000);
	}

	/**
	 * Calls beforeInit first, so a subclass's server toggles or meta-data are set during the
	 * reset. It then drops the UserSession singleton and open dialogs, so no account or dialog of
	 * an earlier test carries over.
	 */
	@Override
	protected void resetState() {
		beforeInit();
		UserSession.resetInstance();
		resetDialogs();
	}

	@Before
	public void startSdk() {
		// The base's activity serves as the game host for every login and navigator call made
		// here.
		game = activity;
		initAndWaitForVersionCheck();
	}

	/** Runs before WeltatraGame.init (server toggles, manifest meta-data). */
	protected void beforeInit() {
	}

	/** Creates the account on the stand-in server and logs in with it through the login dialog. */
	protected void login(String account, String password, String phone) {
		StandIn.addUser(account, password, phone);
		WeltatraGame.getInstance().login(game, (code, data) -> { });
		LoginDialog d = waitShown(LoginDialog.class);
		// The dialog does not always open on the account page, so it is switched there before the
		// fields are filled.
		if (d.findViewById(id("niuviewid_rel_login_account_page")).getVisibility() != View.VISIBLE) {
			d.findViewById(id("niuviewid_rel_choose_account_login")).performClick();
		}
		((TextView) d.findViewById(id("niuviewid_edt_account_login_account"))).setText(account);
		((TextView) d.findViewById(id("niuviewid_edt_account_login_pwd"))).setText(password);
		d.findViewById(id("niuviewid_btn_login_account")).performClick();
		// Login finishes off the test thread, and a current account in the session is the sign it
		// is done; idle then runs what it posted to the main thread.
		waitFor(() -> UserSession.getInstance().hasCurrentAccount());
		idle();
	}

	/** Registers a guest account through the login dialog's fast game and enters the game with it. */
	protected void loginGuest(String password) {
		WeltatraGame.getInstance().login(game, (code, data) -> { });
		LoginDialog d = waitShown(LoginDialog.class);
		d.findViewById(id("niuviewid_lin_choose_fast_game")).performClick();
		((TextView) d.findViewById(id("niuviewid_edt_register_fast_setpwd"))).setText(password);
		((android.widget.CheckBox) d.findViewById(id("niuviewid_mAgreeView_register_fast_chb"))).setChecked(true);
		d.findViewById(id("niuviewid_btn_setpwd_nextstep")).performClick();
		// The enter-game button only shows once the guest registration has come back, so it is not
		// clicked earlier.
		waitFor(() -> d.findViewById(id("niuviewid_btn_goto_game")).isShown());
		d.findViewById(id("niuviewid_btn_goto_game")).performClick();
		waitFor(() -> UserSession.getInstance().hasCurrentAccount());
		idle();
	}

	/** Starts, as Robolectric activity, the next activity of that class the SDK asked for. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T startNext(Class<T> type) {
		Intent next = nextStarted(type);
		assertNotNull("no start of " + type.getSimpleName(), next);
		// setup takes the new activity through create, start and resume, so its views exist when
		// it is returned.
		return Robolectric.buildActivity(type, next).setup().get();
	}

	protected static View view(Activity a, String name) {
		View v = a.findViewById(id(name));
		assertNotNull(name, v);
		return v;
	}

	protected static String text(Activity a, String name) {
		return ((TextView) view(a, name)).getText().toString();
	}

	protected static void click(Activity a, String name) {
		view(a, name).performClick();
		// idle lets anything the click posted to the main thread run before the caller checks the
		// outcome.
		idle();
	}

	protected static boolean visible(Activity a, String name) {
		return view(a, name).getVisibility() == View.VISIBLE;
	}

	/** The last broadcast with that action and code, or null. */
	protected static Intent broadcast(String action, int code) {
		Intent found = null;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			// Every match overwrites the one before, so the last one is returned. An intent
			// without the code extra reads as -1 and matches only when -1 is asked for.
			if (action.equals(i.getAction()) && i.getIntExtra("APPAAME_CODE", -1) == code) found = i;
		}
		return found;
	}

	protected static String messageAction() {
		return WeltatraGame.getPackageName() + "_GAMESDK_ACTION_MESSAGE_POSTFIX";
	}
}
