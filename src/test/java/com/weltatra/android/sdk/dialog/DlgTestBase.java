package com.weltatra.android.sdk.dialog;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.account.LoginDialog;
import com.weltatra.android.sdk.extra.WeltatraGameInfo;
import com.weltatra.android.sdk.model.UserSession;
import com.weltatra.android.sdk.util.ActivityHelper;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;

import server.StandIn;

/**
 * Set-up of the dialog tests: the stand-in server, a game activity with the SDK initialised as a game does
 * it, a login through the SDK's login dialog, and helpers that drive dialogs by their id names.
 */
public abstract class DlgTestBase {
	protected Activity game;

	@Before
	public void startSdk() {
		StandIn.start();
		UserSession.resetInstance();
		BaseDialog.openDialogs.clear();
		ClickGuard.lastClickTimes.clear();
		WeltatraGame.processReceivers.clear();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		WeltatraGameInfo info = new WeltatraGameInfo();
		info.setCtx(game);
		info.setAppId(1001);
		info.setAppKey("weltatrademokey1");
		WeltatraGame.getInstance().init(info, (code, data) -> { });
		ActivityHelper.setTopActivity(game);
		waitFor(() -> StandIn.hits("/version.php") > 0);
		idle();
	}

	/** Creates the account on the stand-in server and logs in with it through the login dialog. */
	protected void login(String account, String password, String phone) {
		StandIn.addUser(account, password, phone);
		WeltatraGame.getInstance().login(game, (code, data) -> { });
		waitFor(() -> shown(LoginDialog.class) != null);
		LoginDialog d = shown(LoginDialog.class);
		if (d.findViewById(id("niuviewid_rel_login_account_page")).getVisibility() != View.VISIBLE) {
			click(d, "niuviewid_rel_choose_account_login");
		}
		type(d, "niuviewid_edt_account_login_account", account);
		type(d, "niuviewid_edt_account_login_pwd", password);
		click(d, "niuviewid_btn_login_account");
		waitFor(() -> UserSession.getInstance().hasCurrentAccount());
		idle();
	}

	protected static int id(String name) {
		return ActivityHelper.getIdResId(name);
	}

	protected static View view(Dialog d, String name) {
		View v = d.findViewById(id(name));
		assertNotNull(name, v);
		return v;
	}

	protected static String text(Dialog d, String name) {
		return ((TextView) view(d, name)).getText().toString();
	}

	protected static void type(Dialog d, String name, String value) {
		((TextView) view(d, name)).setText(value);
	}

	protected static boolean visible(Dialog d, String name) {
		return view(d, name).getVisibility() == View.VISIBLE;
	}

	protected static void click(Dialog d, String name) {
		ClickGuard.lastClickTimes.clear();
		view(d, name).performClick();
		idle();
	}

	protected static String str(String name) {
		return ActivityHelper.getString(ActivityHelper.getStringResId(name));
	}

	protected static String toast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	/** The newest dialog of that class still showing, or null. */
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

	/** The next started intent for that class (earlier starts of other classes are skipped), or null. */
	protected static Intent nextStarted(Class<? extends Activity> type) {
		idle();
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
			if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) return i;
		}
		return null;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void waitFor(BooleanSupplier cond) {
		StandIn.waitFor(cond, 30000);
	}
}
