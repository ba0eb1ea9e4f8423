/*
 * Drives the account side of WeltatraSuper through one logged-in session against the StandIn
 * server, then through a login whose verification fails. The first test keeps a fixed order: init,
 * login, heartbeat, role report, real-name query, logout. It needs that order because each later
 * step reads the user that the login verified. Heartbeat reports are counted from debug log lines,
 * and they are timed by advancing the main looper's clock rather than by waiting.
 */
package weltatra.superniu.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.weltatra.android.sdk.WeltatraGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.StandIn;
import weltatra.superniu.android.niusdklib.config.SdkConfig;
import weltatra.superniu.android.sdk.open.NiuSuperSDKAuthListener;
import weltatra.superniu.android.sdk.open.NiuSuperUpLoadData;
import weltatra.superniu.android.sdk.open.NiuSuperUserInfo;
import weltatra.superniu.android.sdk.open.WeltatraSuper;

/** WeltatraSuper login / isLogined / submitExtendData / authentication / heartbeat / logout against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SuperAccountTest extends SuperTestBase {
	/** Heartbeat reports so far (NiuSuperRequest.reportGameTime only logs, with the debug log on). */
	private static int beats() {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NiuSuperRequest")) {
			// Counts every logged line of that tag whose text holds the report marker, so the
			// result only grows; callers compare against a count taken earlier, never against
			// zero.
			if (item.msg.contains("UpLoadGameTime")) n++;
		}
		return n;
	}

	@Test
	public void loginVerifiesRolesAndLogsOut() {
		// before init the channel refuses to log in, silently
		WeltatraSuper.getInstance().login(activity);
		// Runs the main looper and lets requests return for about 1.5 s, so a late callback from
		// this refused login would have reached calls before the check.
		settle();
		assertTrue(calls.isEmpty());

		initSdk("weltatrademokey1");
		// The debug log must be on before login starts the heartbeat, because beats() counts only
		// logged report lines.
		WeltatraSuper.getInstance().isDebug(true);
		assertFalse(WeltatraSuper.getInstance().isLogined());
		login("superacc1");
		waitCalled(66173000);
		assertTrue(WeltatraSuper.getInstance().isLogined());
		// the verified user is what signing, the reports and NiuSuperUserInfo read
		String uid = WeltatraGame.getInstance().getUserInfo().getUserId();
		assertEquals(uid, NiuSuperUserInfo.getInstance().getUserId());
		assertEquals(uid, SdkConfig.getInstance().getUserId());
		// The last request body is read only after at least one login report has arrived, so the
		// check never sees an empty history.
		waitFor(() -> StandIn.hits("/super/login") > 0);
		assertTrue(StandIn.last("/super/login").contains("ua.user_id=" + uid));
		// anti-addiction heartbeat: first report 30 s after the verify, then every 300 s while logged in
		int before = beats();
		// Worked timing: the first report is due 30 s after verification, so idling 31 s crosses
		// it once; a further 300 s brings the clock to 331 s, past the next report at 330 s, which
		// gives exactly two.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals(before + 1, beats());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
		assertEquals(before + 2, beats());

		// role report carries the role in its own slots
		NiuSuperUpLoadData role = new NiuSuperUpLoadData();
		role.setUploadType(2);
		role.setUserID(uid);
		role.setRoleId("r77");
		role.setRoleName("hero");
		role.setRoleLevel(50);
		role.setServerID("s9");
		role.setServerName("zone9");
		WeltatraSuper.getInstance().submitExtendData(activity, role);
		// Waits on the body's content, not on a hit count, so the assertions below read the
		// request that carries this role.
		waitFor(() -> StandIn.last("/super/role").contains("ua.role_id=r77"));
		String sent = StandIn.last("/super/role");
		assertTrue(sent, sent.contains("ua.role_name=hero") && sent.contains("ua.role_level=50")
				&& sent.contains("ua.server_id=s9") && sent.contains("ua.server_name=zone9"));

		// real-name query: the new account has no id card
		final List<String> auth = new ArrayList<>();
		WeltatraSuper.getInstance().authentication(new NiuSuperSDKAuthListener() {
			@Override
			public void onSuccess(int age) {
				auth.add("age " + age);
			}

			@Override
			public void onFailure(int code, String msg) {
				auth.add("fail " + code);
			}
		});
		// Checked without any wait, so the listener must already have been called before
		// authentication returned: exactly once, with failure code 1 and no success.
		assertEquals("[fail 1]", auth.toString());

		WeltatraSuper.getInstance().logout(activity);
		waitCalled(66173001);
		assertFalse(WeltatraSuper.getInstance().isLogined());
		waitFor(() -> StandIn.last("/super/logout").contains("ua.user_id=" + uid));
		// Logout also clears the user id that signing reads, not only the logged-in flag.
		assertEquals(null, SdkConfig.getInstance().getUserId());
		// heartbeat stops once logged out
		int last = beats();
		// 601 s covers two further 300 s periods, so a heartbeat that was still scheduled would
		// have added at least two reports.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(601));
		assertEquals(last, beats());
	}

	@Test
	public void failedVerifyEndsInMessage() {
		// a wrong app key: the account check's signature does not match
		initSdk("notthekey");
		// the game swaps its listener: later results go to the new one
		List<Integer> swapped = new ArrayList<>();
		// Swapped after init but before login, so the failing verification result goes only to
		// this lambda.
		WeltatraSuper.getInstance().setSDKListener((code, msg) -> swapped.add(code));
		login("superacc2");
		waitFor(() -> swapped.contains(66173009));
		assertEquals("签名错误", toast());
		assertFalse(swapped.contains(66173000));
		// The single entry is the init success from initSdk; nothing from the failed login reached
		// the first listener.
		assertEquals(1, calls.size());
		assertEquals(null, NiuSuperUserInfo.getInstance().getUserId());
	}
}
