/*
 * Lets init run with a notice switched on and catches the notice page it starts. It checks the URL
 * and header the page loads, that the back key does not close it, and that the close button ends
 * init with one more code 39 broadcast.
 */
package com.weltatra.android.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.config.ApiUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandIn;

/** The notice page (WeltatraGameNoticeActivity), which init opens when a notice is on and IS_SHOW_NOTICE_V2 is not "yes". */
@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest extends ActTestBase {

	@Override
	protected void beforeInit() {
		// Sets a notice on the server and IS_SHOW_NOTICE_V2 to no before init, so that init takes
		// the notice-page path.
		StandIn.notice("今日维护公告");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
				.applicationInfo.metaData.putString("IS_SHOW_NOTICE_V2", "no");
	}

	/**
	 * Counts the code 39 broadcasts on the init action; comparing two counts isolates the one the
	 * close button sends.
	 */
	private static int initReady() {
		int n = 0;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ((WeltatraGame.getPackageName() + "_GAMESDK_ACTION_INIT").equals(i.getAction()) && i.getIntExtra("APPAAME_CODE", -1) == 39) n++;
		}
		return n;
	}

	@Test
	public void noticeShowsThePageAndEndsInCode39() {
		Intent[] next = new Intent[1];
		// The notice page is started during init, so the test waits for it; the array carries the
		// intent out of the lambda.
		waitFor(() -> (next[0] = nextStarted(WeltatraGameNoticeActivity.class)) != null);
		WeltatraGameNoticeActivity notice = org.robolectric.Robolectric.buildActivity(WeltatraGameNoticeActivity.class, next[0]).setup().get();
		assertEquals(ApiUrls.getInstance().getNoticeUrl(), shadowOf(notice.getWebView()).getLastLoadedUrl());
		assertNotNull(shadowOf(notice.getWebView()).getLastAdditionalHttpHeaders().get("User-Agent1"));

		notice.onBackPressed();
		assertFalse(notice.isFinishing());
		int before = initReady();
		click(notice, "niuviewid_mCloseView_view_notice");
		assertEquals(before + 1, initReady());
		assertTrue(notice.isFinishing());
	}
}
