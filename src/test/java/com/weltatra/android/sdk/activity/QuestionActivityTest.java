package com.weltatra.android.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Message;
import android.widget.EditText;

import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.config.ApiUrls;
import com.weltatra.android.sdk.helper.Md5Util;
import com.weltatra.android.sdk.model.UserSession;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import server.StandIn;

/** Security questions (WeltatraGameQuestionActivity) as a role report or the timed check opens them. */
@RunWith(RobolectricTestRunner.class)
public class QuestionActivityTest extends ActTestBase {

	/**
	 * The first role report fetches the questionnaire (levels 10, 20; the timed check after 30 s); a later
	 * report at a listed level opens it.
	 */
	private WeltatraGameQuestionActivity open() {
		StandIn.question("10,20", "30");
		login("asker01", "pw123456", null);
		// Level 9 is not listed, so this first report only fetches the questionnaire.
		WeltatraGame.getInstance().setPlayerAndServerInfo("role1", "勇士", 9, "s1", "一区");
		waitFor(() -> UserSession.getInstance().getQuestionInfo() != null);
		// Level 11 lies between the listed levels, so no page opens.
		WeltatraGame.getInstance().setPlayerAndServerInfo("role1", "勇士", 11, "s1", "一区");
		assertNull(nextStarted(WeltatraGameQuestionActivity.class));
		WeltatraGame.getInstance().setPlayerAndServerInfo("role1", "勇士", 20, "s1", "一区");
		WeltatraGameQuestionActivity q = startNext(WeltatraGameQuestionActivity.class);
		// Type "0" is the page a role report opens; the timed check opens it with "1".
		assertEquals("0", q.getIntent().getStringExtra("WELTATRA_TYPE"));
		waitFor(() -> q.question != null);
		assertEquals("请输入您的游戏账号", text(q, "niuviewid_txv_question"));
		assertTrue(UserSession.getInstance().isQuestionShowing());
		return q;
	}

	private static void answer(WeltatraGameQuestionActivity q, String text) {
		int before = StandIn.hits("/problems.php");
		((EditText) view(q, "niuviewid_edt_input_answer")).setText(text);
		click(q, "niuviewid_btn_submit_answer");
		// && binds before ||. The wait ends when the server saw a new answer and the field was
		// cleared, or when a right answer stopped the page showing a question.
		waitFor(() -> StandIn.hits("/problems.php") > before && ((EditText) view(q, "niuviewid_edt_input_answer")).length() == 0
				|| !UserSession.getInstance().isQuestionShowing());
	}

	@Test
	public void correctAnswerReturnsToGame() {
		WeltatraGameQuestionActivity q = open();
		answer(q, "asker01");
		assertFalse(UserSession.getInstance().isQuestionShowing());
		assertNotNull(broadcast(messageAction(), 33));

		// the timed check opens it again once its in-time delay has passed
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		assertEquals("1", nextStarted(WeltatraGameQuestionActivity.class).getStringExtra("WELTATRA_TYPE"));
	}

	@Test
	public void moreThanFiveWrongAnswersLockTheForm() {
		WeltatraGameQuestionActivity q = open();
		// Each of the first five wrong answers is counted in the toast and leaves the form open;
		// the sixth swaps the form for the error panel.
		for (int i = 1; i <= 5; i++) {
			answer(q, "wrong");
			assertEquals("答案错误，已错误" + i + "次", toast());
			assertTrue(visible(q, "niuviewid_lin_input_answer"));
		}
		answer(q, "wrong");
		assertFalse(visible(q, "niuviewid_lin_input_answer"));
		assertTrue(visible(q, "niuviewid_lin_input_answer_error"));
		assertTrue(UserSession.getInstance().isQuestionShowing());
	}

	/** The question reply counts only when signed and at most 60 s old (server time in seconds). */
	@Test
	public void questionReplyFreshnessWindow() throws Exception {
		WeltatraGameQuestionActivity q = open();
		long now = System.currentTimeMillis() / 1000;
		// 50 s old is inside the 60 s window, so the new question replaces the text and the retry
		// button stays hidden.
		deliver(q, now - 50, "新问题");
		assertEquals("新问题", text(q, "niuviewid_txv_question"));
		assertFalse(visible(q, "niuviewid_btn_get_question"));

		// 120 s old is past the window, so the page falls back to the no-data text and offers the
		// retry button.
		deliver(q, now - 120, "过期问题");
		assertEquals(str("niustring_account_noqa_data"), text(q, "niuviewid_txv_question"));
		assertTrue(visible(q, "niuviewid_btn_get_question"));
	}

	private static void deliver(WeltatraGameQuestionActivity q, long time, String problem) throws Exception {
		UserSession s = UserSession.getInstance();
		// Signs the reply the way the page checks it: the MD5 of session status, time string and
		// user id, in lower case.
		String sign = Md5Util.md5(s.getStatus() + String.valueOf(time) + s.getUserId()).toLowerCase();
		// Posts the reply straight to the page's handler without the server, so the time and sign
		// can be set freely.
		Message msg = q.handler.obtainMessage(142, new JSONObject().put("error", "0").put("time", String.valueOf(time))
				.put("sign", sign).put("problems", problem).put("id", "1"));
		q.handler.sendMessage(msg);
		idle();
	}

	/** A question request that fails offers the retry button; an answer sent before any question does nothing. */
	@Test
	public void failedQuestionRequestOffersRetry() {
		StandIn.question("10,20", "30");
		login("asker02", "pw123456", null);
		String host = ApiUrls.getInstance().getBaseUrl();
		// An unreachable host makes the page's own question request fail.
		ApiUrls.getInstance().setBaseHost("http://127.0.0.1:1");
		WeltatraGameQuestionActivity q = Robolectric.buildActivity(WeltatraGameQuestionActivity.class).setup().get();
		waitFor(() -> visible(q, "niuviewid_btn_get_question"));
		assertEquals(str("niustring_account_noqa_data"), text(q, "niuviewid_txv_question"));
		((EditText) view(q, "niuviewid_edt_input_answer")).setText("asker02");
		// With no question loaded, this submit does nothing.
		click(q, "niuviewid_btn_submit_answer");
		// The real host is restored before the retry so that the second request succeeds.
		ApiUrls.getInstance().setBaseHost(host);
		click(q, "niuviewid_btn_get_question");
		waitFor(() -> q.question != null);
		assertFalse(visible(q, "niuviewid_btn_get_question"));
	}
}
