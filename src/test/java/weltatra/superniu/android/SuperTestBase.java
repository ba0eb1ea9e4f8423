/*
 * Base class for the WeltatraSuper tests, built on CoreTestBase. resetState drops four singletons
 * by reflection, re-runs the SDK's application-start initializer, and resets the user session and
 * dialogs. Before each test the game activity is marked as the top one. Helpers record listener
 * callbacks as "code:message" strings, poll for a code, and drive init and the account login the
 * way a game and a player would. initSdk must come before login, and login itself waits for no
 * result; tests call waitCalled afterwards.
 */
package weltatra.superniu.android;

import android.os.Bundle;

import com.weltatra.android.sdk.account.LoginDialog;
import com.weltatra.android.sdk.core.CoreTestBase;
import com.weltatra.android.sdk.dialog.ClickGuard;
import com.weltatra.android.sdk.model.UserSession;
import com.weltatra.android.sdk.util.ActivityHelper;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.StandIn;
import weltatra.superniu.android.niusdklib.config.SdkConfig;
import weltatra.superniu.android.niusdklib.core.PrivacyManager;
import weltatra.superniu.android.niusdklib.core.SdkInitializer;
import weltatra.superniu.android.sdk.channel.WeltatraChannelHelper;
import weltatra.superniu.android.sdk.open.NiuSuperSDKListener;
import weltatra.superniu.android.sdk.open.WeltatraSuper;

/**
 * Shared set-up of the WeltatraSuper tests: the stand-in server, a fresh SDK state (the singletons a
 * previous test left behind are dropped), a game activity and a listener that records what it is told.
 */
public abstract class SuperTestBase extends CoreTestBase {
	/** "code:message" of every listener callback, in order. */
	protected final List<String> calls = new CopyOnWriteArrayList<>();
	protected final NiuSuperSDKListener listener = new NiuSuperSDKListener() {
		@Override
		public void finishProcess(int code, Bundle msg) {
			// Appending to a copy-on-write list means called() can iterate while a callback adds
			// an entry, without a ConcurrentModificationException.
			calls.add(code + ":" + msg.getString("supersdkmsg"));
		}
	};

	@Override
	protected void resetState() throws Exception {
		// Every class listed must declare a static field named instance; otherwise
		// getDeclaredField throws and the reset fails.
		for (Class<?> c : new Class<?>[]{WeltatraSuper.class, WeltatraChannelHelper.class, SdkConfig.class, PrivacyManager.class}) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		// what the application start put there
		SdkInitializer.init(RuntimeEnvironment.getApplication());
		// Runs after the clearing loop, so what it sets up is not dropped again.
		UserSession.resetInstance();
		resetDialogs();
	}

	@Before
	public void freshSdk() {
		ActivityHelper.setTopActivity(activity);
	}

	/** Lets the SDK's requests come back for a while (for checks that something did NOT happen). */
	protected static void settle() {
		// Worked timing: 1500 ms in rounds of one idle plus a 30 ms sleep is about 50 rounds, so
		// work posted from other threads gets many chances to reach the main looper.
		long end = System.currentTimeMillis() + 1500;
		while (System.currentTimeMillis() < end) {
			idle();
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				// An interrupt fails the test instead of silently cutting the wait short.
				throw new AssertionError(e);
			}
		}
	}

	protected boolean called(int code) {
		for (String c : calls) {
			// The colon keeps one code from matching a longer one: called(6617300) does not match
			// "66173005:...".
			if (c.startsWith(code + ":")) return true;
		}
		return false;
	}

	protected void waitCalled(int code) {
		waitFor(() -> called(code));
	}

	/** WeltatraSuper.init as a game calls it, with consent given earlier (no privacy dialog), up to 66173005. */
	protected void initSdk(String appKey) {
		// Consent is recorded first so that init skips the privacy dialog and the wait for
		// 66173005 can finish.
		WeltatraSuper.getInstance().onUserAgree(true);
		WeltatraSuper.getInstance().init(activity, 1001, appKey, 1, listener);
		waitCalled(66173005);
	}

	/** WeltatraSuper.login as a game calls it, then the account login in WeltatraGame's login dialog. */
	protected void login(String account) {
		// The account is created on the server before the dialog opens; the third argument is left
		// null.
		StandIn.addUser(account, "pass1234", null);
		// Emptied so that click times from earlier in the run do not apply to the login presses.
		ClickGuard.lastClickTimes.clear();
		WeltatraSuper.getInstance().login(activity);
		loginAccount(account, "pass1234");
	}

	/** Fills the account page of the login dialog that is opening and presses login. */
	protected static void loginAccount(String account, String password) {
		LoginDialog d = waitShown(LoginDialog.class);
		// If the dialog opened on another page, the choose-account entry switches to the account
		// page first.
		if (!view(d, "niuviewid_rel_login_account_page").isShown()) view(d, "niuviewid_rel_choose_account_login").performClick();
		type(d, "niuviewid_edt_account_login_account", account);
		type(d, "niuviewid_edt_account_login_pwd", password);
		// Emptied again because the switch click above may have recorded a time.
		ClickGuard.lastClickTimes.clear();
		view(d, "niuviewid_btn_login_account").performClick();
	}
}
