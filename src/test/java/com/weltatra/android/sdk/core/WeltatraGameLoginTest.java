/*
 * Covers login, session state and logout through WeltatraGame against the StandIn server, plus the
 * saved-user list kept by UserSession. Each test inits first and waits for code 39; login and
 * logout callbacks record into their own lists so their codes stay apart from init's.
 */
package com.weltatra.android.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.weltatra.android.sdk.account.LoginDialog;
import com.weltatra.android.sdk.model.UserInfo;
import com.weltatra.android.sdk.model.UserSession;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.StandIn;

/** Jobs 2-4: login (login dialog / saved user), isLogined + getUserInfo, logout; and the saved-user list. */
@RunWith(RobolectricTestRunner.class)
public class WeltatraGameLoginTest extends CoreTestBase {
	/**
	 * Separate lists because init, login and logout codes share numbers.
	 */
	final List<Integer> loginCodes = new CopyOnWriteArrayList<>();
	final List<Integer> logoutCodes = new CopyOnWriteArrayList<>();

	@Test
	public void noSavedUser_opensTheLoginDialog() {
		initOk();
		game().login(activity, (code, data) -> loginCodes.add(code));
		// With no saved user, login opens the dialog and the session stays empty until the player
		// signs in.
		assertNotNull(waitShown(LoginDialog.class));
		assertFalse(game().isLogined());
		assertNull(game().getUserInfo());
	}

	@Test
	public void savedUser_idLoginGives35_userInfo_thenLogoutGives6() throws Exception {
		String uid = newUser("coreplayer", null);
		initOk();
		// Saving the new user's id makes login take /user/idlogin, which answers with code 35 and
		// a token.
		UserSession.getInstance().saveLastLoginUser(new UserInfo(new JSONObject().put("userid", uid)));

		game().login(activity, (code, data) -> loginCodes.add(code));
		waitFor(() -> loginCodes.contains(35));
		assertEquals(1, StandIn.hits("/user/idlogin"));
		assertTrue(game().isLogined());
		assertEquals(uid, game().getUserInfo().getUserId());
		assertTrue(game().getUserInfo().getUserToken().length() > 0);

		game().logout(activity, (code, data) -> logoutCodes.add(code));
		waitFor(() -> logoutCodes.contains(6));
		assertFalse(game().isLogined());
		// Logout also forgets the saved last user.
		assertNull(UserSession.getInstance().getLastLoginUser());
		// The logout request may reach the server after the callback, so it is waited for.
		waitFor(() -> StandIn.hits("/user/logout") == 1);
	}

	@Test
	public void savedUserList_keepsMillisecondTimes_newestFirst_hidesRemoved() throws Exception {
		initOk();
		UserSession s = UserSession.getInstance();
		UserInfo a = new UserInfo(new JSONObject().put("userid", "1").put("usercode", "a"));
		UserInfo b = new UserInfo(new JSONObject().put("userid", "2").put("usercode", "b"));
		s.switchAccount(a);
		// The pause makes the two update times differ by at least a millisecond, so b sorts first.
		Thread.sleep(5);
		s.switchAccount(b);
		List<UserInfo> users = s.getSortedUsers();
		assertEquals(2, users.size());
		assertEquals("2", users.get(0).getUserId());
		assertEquals(b.getUpdateTime(), users.get(0).getUpdateTime());
		assertEquals("2", s.getLastLoginUser().getUserId());

		// Passing addUser the stored record of user 1 leaves only user 2 visible in getAllUsers
		// and findUser.
		s.addUser(s.findUser("1"));
		assertEquals(1, s.getAllUsers().size());
		assertNull(s.findUser("1"));
		assertEquals("b", s.findUser("2").getUserCode());
	}
}
