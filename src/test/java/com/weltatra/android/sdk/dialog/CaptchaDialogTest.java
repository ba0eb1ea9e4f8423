/*
 * Tests SwipeVerifyDialog and ScrollVerifyDialog by working their views the way a user would. drag
 * moves the SeekBar through its listener in steps of at most 5, and dragBlock sends down, move and
 * up touch events to ScrollVerifyView. miss picks a point a third of the range away from the gap.
 * A miss gives a toast and a reset with no server call. A match sends /problems.php, and the
 * server's answer either closes the dialog or hands the puzzle back.
 */
package com.weltatra.android.sdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.weltatra.android.sdk.model.UserSession;
import com.weltatra.android.sdk.util.verifyImage.ScrollVerifyView;
import com.weltatra.android.sdk.util.verifyImage.SwipeCaptchaView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandIn;

/** The two slider captchas LoginDialog.showRandomDialog opens: a miss gives a new puzzle, a match is checked by the server. */
@RunWith(RobolectricTestRunner.class)
public class CaptchaDialogTest extends DlgTestBase {

	/** Drags the seek bar the way a finger does: start, small steps, release. */
	private static void drag(SeekBar bar, int to) {
		// The listener comes from the Robolectric shadow so that the start and stop tracking
		// callbacks can be called directly. setProgress alone only reports progress changes.
		SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
		l.onStartTrackingTouch(bar);
		int p = bar.getProgress();
		while (p != to) {
			// Each step is clamped to the range -5..5. For example, going from 0 to 12 gives 5,
			// 10, 12, and the last step lands exactly on the target, so the loop ends.
			p += Math.max(-5, Math.min(5, to - p));
			bar.setProgress(p);
		}
		l.onStopTrackingTouch(bar);
		idle();
	}

	/**
	 * From a gap in the upper half it goes back max/3, otherwise forward max/3. With max 300, a
	 * gap of 200 gives 100 and a gap of 90 gives 190. The result always stays inside 0..max.
	 */
	private static int miss(int gap, int max) {
		return gap > max / 2 ? gap - max / 3 : gap + max / 3;
	}

	@Test
	public void swipeCaptchaRetriesOnMissAndPassesOnMatch() {
		SwipeVerifyDialog d = new SwipeVerifyDialog(game);
		d.show();
		idle();
		SwipeCaptchaView captcha = d.mSwipeCaptchaView;
		SeekBar bar = (SeekBar) view(d, "niuviewid_dragBar");
		assertTrue(captcha.getWidth() > 0 && captcha.pieceBitmap != null);

		drag(bar, miss(captcha.captchaX, captcha.getMaxSwipeValue()));
		assertEquals("验证失败，请重试！！！", toast());
		// After a miss the bar goes back to 15, not to 0.
		assertEquals(15, bar.getProgress());
		assertTrue(bar.isEnabled() && d.isShowing());
		assertEquals(0, StandIn.hits("/problems.php"));

		drag(bar, captcha.captchaX);
		// On a match the bar is disabled and the verify_rel overlay stays visible while the server
		// check runs.
		assertFalse(bar.isEnabled());
		assertTrue(visible(d, "niuviewid_verify_rel"));
		waitFor(() -> !d.isShowing());
		assertEquals("验证成功，请重新登录！！！", toast());
		assertTrue(StandIn.last("/problems.php").contains("sign="));
	}

	private static void touch(ScrollVerifyView v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
		idle();
	}

	private static void dragBlock(ScrollVerifyView v, int to) {
		// The touch starts at x 1, at the block's vertical centre (gapY plus half the block size),
		// so the down event lands on the block. It then moves right by `to` pixels in two steps.
		float y = v.gapY + v.blockSize / 2f;
		touch(v, MotionEvent.ACTION_DOWN, 1, y);
		touch(v, MotionEvent.ACTION_MOVE, 1 + to / 2f, y);
		touch(v, MotionEvent.ACTION_MOVE, 1 + to, y);
		touch(v, MotionEvent.ACTION_UP, 1 + to, y);
	}

	@Test
	public void scrollCaptchaRetriesOnMissAndPassesOnMatch() {
		ScrollVerifyDialog d = new ScrollVerifyDialog(game);
		d.show();
		idle();
		ScrollVerifyView captcha = d.scrollVerifyView;
		assertTrue(captcha.getWidth() > 0 && captcha.blockSize > 0);
		Bitmap first = captcha.bitmap;

		// The block's travel range is the view width minus the block size.
		dragBlock(captcha, miss(captcha.gapX, captcha.getWidth() - captcha.blockSize));
		assertEquals("验证失败，请重试", toast());
		// A new bitmap shows that the puzzle was regenerated after the miss, and the block is back
		// at x 0.
		assertNotSame(first, captcha.bitmap);
		assertEquals(0, captcha.blockX);
		assertEquals(0, StandIn.hits("/problems.php"));

		dragBlock(captcha, captcha.gapX);
		assertTrue(visible(d, "niuviewid_verify_rel"));
		waitFor(() -> !d.isShowing());
		assertEquals("验证成功,请重新登录！！！", toast());
	}

	/** A check the server refuses gives the puzzle back for another try instead of asking again by itself. */
	@Test
	public void refusedCheckGivesThePuzzleBack() {
		// For the user id "unsigned" the /problems.php check comes back refused in this test.
		UserSession.getInstance().setUserId("unsigned");
		SwipeVerifyDialog swipe = new SwipeVerifyDialog(game);
		swipe.show();
		idle();
		SeekBar bar = (SeekBar) view(swipe, "niuviewid_dragBar");
		drag(bar, swipe.mSwipeCaptchaView.captchaX);
		// A refusal hides the overlay, gives the failure toast and re-enables the bar without a
		// new request.
		waitFor(() -> !visible(swipe, "niuviewid_verify_rel"));
		assertEquals("验证失败，请重试！！！", toast());
		assertTrue(bar.isEnabled() && swipe.isShowing());
		swipe.dismiss();

		ScrollVerifyDialog scroll = new ScrollVerifyDialog(game);
		scroll.show();
		idle();
		dragBlock(scroll.scrollVerifyView, scroll.scrollVerifyView.gapX);
		waitFor(() -> !visible(scroll, "niuviewid_verify_rel"));
		assertEquals("验证失败，请重试", toast());
		idle();
		assertTrue(scroll.isShowing());
		// Two hits, one per dialog, show that neither dialog repeated the check on its own.
		assertEquals(2, StandIn.hits("/problems.php"));
	}
}
