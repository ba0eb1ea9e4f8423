package weltatra.superniu.android;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.account.LoginDialog;
import com.weltatra.android.sdk.dialog.BaseDialog;
import com.weltatra.android.sdk.dialog.ClickGuard;
import com.weltatra.android.sdk.model.UserSession;
import com.weltatra.android.sdk.util.ActivityHelper;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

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
public abstract class SuperTestBase {
	protected Activity activity;
	/** "code:message" of every listener callback, in order. */
	protected final List<String> calls = new CopyOnWriteArrayList<>();
	protected final NiuSuperSDKListener listener = new NiuSuperSDKListener() {
		@Override
		public void finishProcess(int code, Bundle msg) {
			calls.add(code + ":" + msg.getString("supersdkmsg"));
		}
	};

	@Before
	public void freshSdk() throws Exception {
		StandIn.start();
		for (Class<?> c : new Class<?>[]{WeltatraSuper.class, WeltatraChannelHelper.class, SdkConfig.class, PrivacyManager.class}) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		// what the application start put there
		SdkInitializer.init(RuntimeEnvironment.getApplication());
		UserSession.resetInstance();
		BaseDialog.openDialogs.clear();
		ClickGuard.lastClickTimes.clear();
		WeltatraGame.processReceivers.clear();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		ActivityHelper.setTopActivity(activity);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void waitFor(BooleanSupplier cond) {
		StandIn.waitFor(cond, 10000);
	}

	/** Lets the SDK's requests come back for a while (for checks that something did NOT happen). */
	protected static void settle() {
		long end = System.currentTimeMillis() + 1500;
		while (System.currentTimeMillis() < end) {
			idle();
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected boolean called(int code) {
		for (String c : calls) {
			if (c.startsWith(code + ":")) return true;
		}
		return false;
	}

	protected void waitCalled(int code) {
		waitFor(() -> called(code));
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

	protected static View view(Dialog d, String idName) {
		View v = d.findViewById(ActivityHelper.getIdResId(idName));
		assertNotNull(idName, v);
		return v;
	}

	protected static String toast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	/** WeltatraSuper.init as a game calls it, with consent given earlier (no privacy dialog), up to 66173005. */
	protected void initSdk(String appKey) {
		WeltatraSuper.getInstance().onUserAgree(true);
		WeltatraSuper.getInstance().init(activity, 1001, appKey, 1, listener);
		waitCalled(66173005);
	}

	/** WeltatraSuper.login as a game calls it, then the account login in WeltatraGame's login dialog. */
	protected void login(String account) {
		StandIn.addUser(account, "pass1234", null);
		ClickGuard.lastClickTimes.clear();
		WeltatraSuper.getInstance().login(activity);
		waitFor(() -> shown(LoginDialog.class) != null);
		LoginDialog d = shown(LoginDialog.class);
		if (!view(d, "niuviewid_rel_login_account_page").isShown()) view(d, "niuviewid_rel_choose_account_login").performClick();
		((TextView) view(d, "niuviewid_edt_account_login_account")).setText(account);
		((TextView) view(d, "niuviewid_edt_account_login_pwd")).setText("pass1234");
		ClickGuard.lastClickTimes.clear();
		view(d, "niuviewid_btn_login_account").performClick();
	}
}
