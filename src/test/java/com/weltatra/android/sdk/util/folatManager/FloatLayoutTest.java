/*
 * Drives one FloatLayout, added to the activity's window, through a whole gesture cycle. The
 * checks cover its start position and a drag that moves params by the finger's travel. They also
 * cover the snap to an edge on release, with the side saved in the prefer_floating preferences,
 * then the half-hide, a tap, and the background chosen once UserSession has a kefu count. touch
 * dispatches synthetic events at the given coordinates, and settle advances the main looper's
 * clock by 2 s so the snap animation finishes.
 */
package com.weltatra.android.sdk.util.folatManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.weltatra.android.sdk.account.AccountTestBase;
import com.weltatra.android.sdk.model.UserSession;
import com.weltatra.android.sdk.ui.floating.AbstractClickListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The float ball: shown, dragged, snapped to an edge, tapped, half hidden. */
@RunWith(RobolectricTestRunner.class)
public class FloatLayoutTest extends AccountTestBase {
	private FloatLayout ball;
	private WindowManager.LayoutParams params;

	private void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		ball.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	private void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void shownDraggedSnappedHalfHiddenTapped() {
		params = new WindowManager.LayoutParams();
		// The 1000 passed here is the width that the later right-edge check measures against.
		ball = new FloatLayout(activity, params, activity.getWindowManager(), 1000);
		activity.getWindowManager().addView(ball, params);
		idle();
		assertEquals(0, params.x);
		assertEquals(100, params.y);
		final int[] taps = {0};
		ball.setNoDuplicateClickListener(new AbstractClickListener() {
			@Override
			public void onClick(View v) {
				taps[0]++;
			}
		});

		touch(MotionEvent.ACTION_DOWN, 100, 300);
		touch(MotionEvent.ACTION_MOVE, 700, 500);
		// The drag moves params by the finger's delta: from (100,300) to (700,500) is +600, +200
		// on top of the start (0,100).
		assertEquals(600, params.x);
		assertEquals(200, params.y);
		// Release at x 300 snaps the ball to the left edge (x 0), while release at 800 below snaps
		// it right, so the side follows where the finger leaves. A drag this long fires no click.
		touch(MotionEvent.ACTION_UP, 300, 500);
		settle();
		assertEquals(0, params.x);
		assertEquals(0, taps[0]);
		SharedPreferences prefs = activity.getSharedPreferences("prefer_floating", 0);
		assertFalse(prefs.getBoolean("is_right", true));

		touch(MotionEvent.ACTION_DOWN, 100, 300);
		touch(MotionEvent.ACTION_MOVE, 800, 300);
		touch(MotionEvent.ACTION_UP, 800, 300);
		settle();
		assertTrue(prefs.getBoolean("is_right", false));
		assertTrue(params.x >= 1000 - ball.getWidth());
		// 3 s after the snap the ball hides half of itself at the edge
		waitFor(ball::isHide);

		touch(MotionEvent.ACTION_DOWN, 900, 300);
		// A 2 px by 1 px movement between down and up still counts as a tap, unlike the drags
		// above.
		touch(MotionEvent.ACTION_UP, 902, 301);
		assertEquals(1, taps[0]);

		// setLeftRightResource reads the count set here, so it must run after setKefuNum.
		UserSession.getInstance().setKefuNum(1);
		ball.setLeftRightResource();
		assertTrue(ball.mainButton.getBackground() instanceof LayerDrawable);
	}
}
