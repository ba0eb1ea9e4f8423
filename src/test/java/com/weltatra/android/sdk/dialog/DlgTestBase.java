/*
 * Sets up every dialog test the same way: CoreTestBase gets 30000, each test starts with a fresh
 * UserSession and closed dialogs, and startSdk points game at the test activity and waits for the
 * SDK's version check. login() then registers the account with StandIn and types it into the SDK's
 * own LoginDialog.
 */
package com.weltatra.android.sdk.dialog;

import android.app.Activity;
import android.view.View;

import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.account.LoginDialog;
import com.weltatra.android.sdk.core.CoreTestBase;
import com.weltatra.android.sdk.model.UserSession;

import org.junit.Before;

import server.StandIn;

/**
 * Set-up of the dialog tests: the stand-in server, a game activity with the SDK initialised as a game does
 * it, a login through the SDK's login dialog, and helpers that drive dialogs by their id names.
 */
public abstract class DlgTestBase extends CoreTestBase {
	protected Activity game;

	protected DlgTestBase() {
		super(30000);
	}

	@Override
	protected void resetState() {
		UserSession.resetInstance();
		resetDialogs();
	}

	@Before
	public void startSdk() {
		game = activity;
		initAndWaitForVersionCheck();
	}

	/** Creates the account on the stand-in server and logs in with it through the login dialog. */
	protected void login(String account, String password, String phone) {
		StandIn.addUser(account, password, phone);
		WeltatraGame.getInstance().login(game, (code, data) -> { });
		LoginDialog d = waitShown(LoginDialog.class);
		// The login dialog may open on another page, so the choose-account-login entry switches it
		// to the account page before typing.
		if (d.findViewById(id("niuviewid_rel_login_account_page")).getVisibility() != View.VISIBLE) {
			click(d, "niuviewid_rel_choose_account_login");
		}
		type(d, "niuviewid_edt_account_login_account", account);
		type(d, "niuviewid_edt_account_login_pwd", password);
		click(d, "niuviewid_btn_login_account");
		// The wait ends once the session has an account, and idle() then runs the UI work the
		// login posted.
		waitFor(() -> UserSession.getInstance().hasCurrentAccount());
		idle();
	}
}
