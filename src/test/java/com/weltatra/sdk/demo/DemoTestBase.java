/*
 * Adds to SuperTestBase what every demo screen test needs: Robolectric shadows that replace the X5
 * environment set-up and Bugly's init and exception upload, plus a login helper. The @Config on
 * this class installs the shadows for every subclass, and DemoStart repeats it because it does not
 * extend this class.
 */
package com.weltatra.sdk.demo;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.weltatra.android.sdk.model.UserSession;

import org.junit.Before;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

import server.StandIn;
import weltatra.superniu.android.SuperTestBase;

/**
 * Shared set-up of the demo screen tests (on top of the WeltatraSuper tests' fresh SDK state): the X5 core
 * download and the Bugly uploads stay offline (their calls are recorded), and a helper that logs in
 * through the SDK's login dialog with an account the stand-in server knows.
 */
@Config(shadows = {DemoTestBase.OfflineQbSdk.class, DemoTestBase.OfflineCrashReport.class})
public abstract class DemoTestBase extends SuperTestBase {
	public static final String GAME_URL = "http://127.0.0.1:18080/h5/game.html";

	@Before
	public void clearVendorCalls() {
		// The lists are static, so without this they would still hold calls from earlier tests.
		OfflineCrashReport.inits.clear();
		OfflineCrashReport.posted.clear();
	}

	/** Fills the login dialog WeltatraSuper.login opened and waits until the account is logged in. */
	protected static void loginInDialog() {
		// The account is created on StandIn first so that the server accepts the credentials;
		// login finishes asynchronously, hence the wait on hasCurrentAccount.
		StandIn.addUser("demoplayer", "demo123456", null);
		loginAccount("demoplayer", "demo123456");
		waitFor(() -> UserSession.getInstance().hasCurrentAccount());
	}

	@Implements(QbSdk.class)
	public static class OfflineQbSdk {
		/**
		 * The empty body means the X5 set-up never runs and its callback is never invoked.
		 */
		@Implementation
		protected static void initX5Environment(Context context, QbSdk.PreInitCallback callback) {
		}
	}

	@Implements(CrashReport.class)
	public static class OfflineCrashReport {
		/**
		 * App ids passed to initCrashReport, in call order; nothing else is done with them.
		 */
		public static final List<String> inits = new ArrayList<>();
		public static final List<Throwable> posted = new ArrayList<>();

		@Implementation
		protected static void initCrashReport(Context context, String appId, boolean isDebug, CrashReport.UserStrategy strategy) {
			inits.add(appId);
		}

		/**
		 * Reported exceptions are kept in posted instead of being uploaded, for tests to inspect.
		 */
		@Implementation
		protected static void postCatchedException(Throwable t) {
			posted.add(t);
		}
	}
}
