package com.weltatra.android.sdk.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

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
	protected static final String PKG = "com.weltatra.sdk.demo";

	protected Activity activity;
	protected final List<Integer> codes = new CopyOnWriteArrayList<>();
	protected final List<Bundle> datas = new CopyOnWriteArrayList<>();

	@Before
	public void resetSdk() throws Exception {
		StandIn.start();
		WeltatraGame.instance = null;
		WeltatraGame.processReceivers.clear();
		WeltatraGame.messageListeners.clear();
		UserSession.instance = null;
		BaseDialog.openDialogs.clear();
		ClickGuard.lastClickTimes.clear();
		ActivityLifecycleHelper.instance = null;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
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
		game().init(info, (code, data) -> { codes.add(code); datas.add(data); });
	}

	protected void initOk() {
		init();
		waitFor(() -> codes.contains(39));
	}

	/** Creates an account (password pw123456) on the stand-in and returns its user id. */
	protected static String newUser(String account, String phone) throws Exception {
		String q = "account=" + account + "&password=pw123456" + (phone == null ? "" : "&phone=" + phone);
		try (InputStream in = new URL(StandInServer.BASE + "/__test/user?" + q).openStream()) {
			return new Scanner(in).next();
		}
	}

	/** init, then login() with a saved last user (the stand-in's /user/idlogin); returns the user id. */
	protected String loginSaved(String account) throws Exception {
		String uid = newUser(account, null);
		initOk();
		UserSession.getInstance().saveLastLoginUser(new UserInfo(new JSONObject().put("userid", uid)));
		game().login(activity, (code, data) -> codes.add(100 + code));
		waitFor(() -> codes.contains(135));
		return uid;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void waitFor(BooleanSupplier cond) {
		StandIn.waitFor(cond, 10000);
	}

	protected static <T extends Dialog> T shown(Class<T> type) {
		idle();
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (type.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) return type.cast(dialogs.get(i));
		}
		return null;
	}

	protected static <T extends Dialog> T waitShown(Class<T> type) {
		waitFor(() -> shown(type) != null);
		return shown(type);
	}

	protected static void click(Dialog d, String idName) {
		ClickGuard.lastClickTimes.clear();
		View v = d.findViewById(ActivityHelper.getIdResId(idName));
		v.performClick();
		idle();
	}

	/** Broadcasts the SDK sent with that action (suffix after the package) and result code. */
	protected static Intent sent(String actionSuffix, int code) {
		List<Intent> all = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		for (int i = all.size() - 1; i >= 0; i--) {
			Intent it = all.get(i);
			if ((PKG + actionSuffix).equals(it.getAction()) && it.getIntExtra("APPAAME_CODE", -1) == code) return it;
		}
		return null;
	}

	/** The next activity the SDK started (runtime-permission requests skipped), null if none. */
	protected static Intent nextStarted() {
		Intent i;
		do {
			i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		} while (i != null && i.getComponent() == null);
		return i;
	}
}
