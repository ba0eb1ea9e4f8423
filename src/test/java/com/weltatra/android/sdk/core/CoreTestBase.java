/*
 * Shared base for SDK-level tests. Before each test resetSdk starts the StandIn server, clears the
 * static SDK singletons and collections that would otherwise carry over between Robolectric tests,
 * then builds a plain Activity to play the game. Helpers run init and login against the server and
 * read the effects: codes and datas from callbacks, dialogs through ShadowDialog, toasts,
 * broadcasts and started activities through the application shadow. Background work is awaited
 * with waitFor, which polls for up to waitMs, while main-thread posts run only when idle() drains
 * the main looper.
 */
package com.weltatra.android.sdk.core;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.weltatra.android.sdk.GameRoleReporter;
import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.dialog.BaseDialog;
import com.weltatra.android.sdk.dialog.ClickGuard;
import com.weltatra.android.sdk.extra.WeltatraGameInfo;
import com.weltatra.android.sdk.helper.menu.ActivityLifecycleHelper;
import com.weltatra.android.sdk.model.UserInfo;
import com.weltatra.android.sdk.model.UserSession;
import com.weltatra.android.sdk.util.ActivityHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import server.StandIn;
import server.StandInServer;

/**
 * A game activity driving the SDK the way WeltatraChannelHelper does (WeltatraGame.getInstance()...),
 * against the stand-in server. codes/datas record what the init callback received.
 */
public abstract class CoreTestBase {
	/**
	 * sent and sentPlain build full action names from this, so it must equal the package the SDK
	 * uses in its broadcasts.
	 */
	protected static final String PKG = "com.weltatra.sdk.demo";

	protected Activity activity;
	/**
	 * Copy-on-write lists because callbacks may add from SDK threads while the test thread polls
	 * them.
	 */
	protected final List<Integer> codes = new CopyOnWriteArrayList<>();
	protected final List<Bundle> datas = new CopyOnWriteArrayList<>();
	/** How long waitFor waits; set by the constructor of each test. */
	private static long waitMs;

	protected CoreTestBase() {
		this(10000);
	}

	protected CoreTestBase(long waitMs) {
		// A subclass passes a longer wait to this constructor when its server round trips take
		// more time.
		CoreTestBase.waitMs = waitMs;
	}

	@Before
	public void resetSdk() throws Exception {
		StandIn.start();
		// Reset comes before the activity is built, so the activity's lifecycle never meets
		// singletons left by an earlier test.
		resetState();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Drops the SDK state earlier tests left behind; runs before the activity is built. */
	protected void resetState() throws Exception {
		// Nulling the singletons makes the next getInstance call build fresh ones.
		WeltatraGame.instance = null;
		WeltatraGame.messageListeners.clear();
		UserSession.instance = null;
		ActivityLifecycleHelper.instance = null;
		resetDialogs();
	}

	/** Clears the open dialogs, the role reporter's pop-up state, the click guard's times and the process receivers. */
	protected static void resetDialogs() {
		// These are static collections and flags the SDK keeps across instances, so they are
		// cleared by hand.
		BaseDialog.openDialogs.clear();
		GameRoleReporter.redBagDialog = null;
		GameRoleReporter.taskRunning = false;
		GameRoleReporter.lastRoleId = "";
		ClickGuard.lastClickTimes.clear();
		WeltatraGame.processReceivers.clear();
	}

	protected WeltatraGame game() {
		return WeltatraGame.getInstance();
	}

	/** WeltatraGame.init with the demo's app id/key; the callback records into codes. */
	protected void init() {
		WeltatraGameInfo info = new WeltatraGameInfo();
		info.setCtx(activity);
		info.setAppId(1001);
		info.setAppKey("weltatrademokey1");
		// Each callback adds code and data together, which keeps their indexes aligned for lookups
		// such as datas.get(codes.indexOf(3)).
		game().init(info, (code, data) -> { codes.add(code); datas.add(data); });
	}

	/** Inits the SDK on the test activity and waits until its version check has reached the server. */
	protected void initAndWaitForVersionCheck() {
		init();
		// Registers the test activity as the SDK's top activity before waiting.
		ActivityHelper.setTopActivity(activity);
		waitFor(() -> StandIn.hits("/version.php") > 0);
		// The server reply is handled off the main thread; idle() then runs whatever it posted
		// back.
		idle();
	}

	protected void initOk() {
		init();
		// 39 is the code init reports once the version check has finished.
		waitFor(() -> codes.contains(39));
	}

	/** Creates an account (password pw123456) on the stand-in and returns its user id. */
	protected static String newUser(String account, String phone) throws Exception {
		// The query is not URL-encoded, so account and phone must contain only URL-safe
		// characters.
		String q = "account=" + account + "&password=pw123456" + (phone == null ? "" : "&phone=" + phone);
		try (InputStream in = new URL(StandInServer.BASE + "/__test/user?" + q).openStream()) {
			// The /__test/user endpoint answers with the new user id as its first token.
			return new Scanner(in).next();
		}
	}

	/** init, then login() with a saved last user (the stand-in's /user/idlogin); returns the user id. */
	protected String loginSaved(String account) throws Exception {
		String uid = newUser(account, null);
		initOk();
		// A saved user with only a userid makes login take the /user/idlogin route instead of
		// opening the login dialog.
		UserSession.getInstance().saveLastLoginUser(new UserInfo(new JSONObject().put("userid", uid)));
		// Login codes are shifted by 100 into the shared list so they cannot collide with init
		// codes; 135 is login code 35.
		game().login(activity, (code, data) -> codes.add(100 + code));
		waitFor(() -> codes.contains(135));
		return uid;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void waitFor(BooleanSupplier cond) {
		StandIn.waitFor(cond, waitMs);
	}

	/** The newest dialog of that class still showing, or null. */
	protected static <T extends Dialog> T shown(Class<T> type) {
		// Idles first so pending show calls have run, then searches from the end of the list so
		// the newest matching dialog wins.
		idle();
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (type.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) return type.cast(dialogs.get(i));
		}
		return null;
	}

	protected static <T extends Dialog> T waitShown(Class<T> type) {
		waitFor(() -> shown(type) != null);
		// Asked again after the wait, because waitFor returns no value.
		return shown(type);
	}

	protected static int id(String name) {
		return ActivityHelper.getIdResId(name);
	}

	protected static View view(Dialog d, String idName) {
		View v = d.findViewById(id(idName));
		// Naming the id in the assertion message tells which view was missing.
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

	protected static void click(Dialog d, String idName) {
		// Clearing the guard's times keeps back-to-back clicks in one test from being swallowed as
		// double clicks.
		ClickGuard.lastClickTimes.clear();
		view(d, idName).performClick();
		idle();
	}

	protected static String str(String name) {
		return ActivityHelper.getString(ActivityHelper.getStringResId(name));
	}

	protected static String toast() {
		// String.valueOf turns a missing toast into the text null, so equals comparisons never
		// throw.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	/** Broadcasts the SDK sent with that action (suffix after the package) and result code. */
	protected static Intent sent(String actionSuffix, int code) {
		List<Intent> all = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Searches newest first and matches only the action and APPAAME_CODE, ignoring any other
		// extras.
		for (int i = all.size() - 1; i >= 0; i--) {
			Intent it = all.get(i);
			if ((PKG + actionSuffix).equals(it.getAction()) && it.getIntExtra("APPAAME_CODE", -1) == code) return it;
		}
		return null;
	}

	/** The next activity the SDK started (runtime-permission requests skipped), null if none. */
	protected static Intent nextStarted() {
		Intent i;
		// Intents without a component, such as runtime-permission requests, are consumed and
		// skipped.
		do {
			i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		} while (i != null && i.getComponent() == null);
		return i;
	}

	/** The next started intent for that class, or implicit one for null (other starts are skipped), or null. */
	protected static Intent nextStarted(Class<? extends Activity> type) {
		idle();
		// Everything skipped is consumed, so a later call will not see those starts; a null type
		// matches only implicit intents.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
			if (type == null ? i.getComponent() == null : i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) return i;
		}
		return null;
	}
}
