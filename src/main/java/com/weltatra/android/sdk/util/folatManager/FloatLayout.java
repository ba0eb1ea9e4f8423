/*
 * Shows a draggable floating button as its own WindowManager window, restoring its side and
 * position from FloatPrefs and starting a 3-second timer that half-hides it at the edge. Touch
 * events move the window while dragging. On release, the window is slid toward the nearer screen
 * side: the main-thread handler moves it one step every 16 ms, and after the last step the hide
 * timer starts again. The hide timer runs on a Timer thread. It only posts message 1 to the
 * main-thread handler, which plays the half-hide animation. The touching and timerCancelled flags
 * let that timer thread skip the post.
 */
package com.weltatra.android.sdk.util.folatManager;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.weltatra.android.sdk.model.UserSession;
import com.weltatra.android.sdk.helper.Logger;
import com.weltatra.android.sdk.ui.floating.AbstractClickListener;
import com.weltatra.android.sdk.ui.floating.FloatPrefs;
import com.weltatra.android.sdk.util.ActivityHelper;

import java.util.Timer;
import java.util.TimerTask;

public class FloatLayout extends FrameLayout {
    public boolean hidden = false;

    public Timer countTimer;
    public AbstractClickListener clickListener;
    public boolean moved = false;

    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public View rootView;

    public Animation halfLeftAnimation;
    public Animation reLeftAnimation;
    public Animation halfRightAnimation;
    public LinearLayout mainButton;
    public boolean onRight = false;

    public int animationStep;
    /**
     * Signed distance from the slide's start x to its destination, so that start minus
     * slideDistance equals the destination.
     */
    public float slideDistance;
    /**
     * Window x where an edge slide begins. It is reset to 0 on every touch event.
     */
    public float targetX;
    /**
     * Raw x of the latest touch. After a drag is released, it is reused to hold the slide's
     * destination x.
     */
    public float rawTouchX;
    public float rawTouchY;
    public boolean settling;
    /**
     * Number of slide steps. It is recomputed on every step message from the distance and screen
     * width.
     */
    public int animSteps;
    /**
     * Scales how many steps a slide takes: 20 in landscape, 12 in portrait, and left at 0 for any
     * other orientation.
     */
    public int stepSize;
    public TimerTask countTask;
    /**
     * Set by cancelTimerCount and read on the Timer thread, so a task that is already running
     * returns without posting.
     */
    public boolean timerCancelled;
    public boolean touching = false;
    /**
     * False while an edge slide runs, so a tap during the slide does not reach clickListener.
     */
    public boolean clickable = true;
    public FloatPrefs positionCache = null;
    /**
     * Set when the button is half-hidden, so the next touch plays the re-show animation once.
     */
    public boolean needsReLeft = false;
    /**
     * Touch position inside the view at ACTION_DOWN. Subtracting it from the raw position keeps
     * the grabbed point under the finger.
     */
    public float touchDownX;
    public float touchDownY;

    // 1: half-hide at the edge, 2: one step of the edge slide, 3: refresh the background
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    FloatLayout.this.hidden = true;
                    if (FloatLayout.this.onRight) {
                        FloatLayout.this.needsReLeft = true;
                        mainButton.startAnimation(halfRightAnimation);
                    } else {
                        FloatLayout.this.needsReLeft = true;
                        mainButton.startAnimation(halfLeftAnimation);
                    }
                    break;
                case 2:
                    // This check uses the previous step count. The message that finds the counter
                    // one past the last step therefore re-enables clicks, then falls to the else
                    // branch.
                    if (animationStep == animSteps + 1) {
                        FloatLayout.this.clickable = true;
                    }
                    // Example: portrait (stepSize 12), a slide of 300 px on a 1080 px screen gives
                    // (int)(2*12*300/1080) = 6 steps.
                    animSteps = (int) (2 * stepSize * Math.abs(slideDistance) / FloatLayout.this.screenWidth);
                    if (animationStep <= animSteps) {
                        // x moves linearly from targetX to targetX - slideDistance. For targetX
                        // 300, slideDistance 300 and 6 steps, x is 300, 150 and 0 at steps 0, 3
                        // and 6.
                        layoutParams.x = (int) (targetX - animationStep * slideDistance / animSteps);
                        windowManager.updateViewLayout(dragView, layoutParams);
                        animationStep++;
                        // Re-posting after 16 ms gives roughly one step per frame until the
                        // counter passes animSteps.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                handler.sendEmptyMessage(2);
                            }
                        }, 16);
                    } else {
                        startTimerCount();
                    }
                    break;
                case 3:
                    setLeftRightResource();
                    break;
            }
        }
    };
    public int screenWidth = 0;
    public View dragView = this;

    public FloatLayout(Context context, final WindowManager.LayoutParams layoutParams, WindowManager windowManager, int screenWidth) {
        super(context);
        this.windowManager = windowManager;
        this.screenWidth = screenWidth;

        rootView = LayoutInflater.from(context).inflate(ActivityHelper.getLayoutResId("niulayout_float_window"), this);
        mainButton = rootView.findViewById(ActivityHelper.getIdResId("niuviewid_ll_float_main_btn"));

        positionCache = new FloatPrefs(context);
        this.layoutParams = layoutParams;
        this.moved = false;

        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.stepSize = 20;
        } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.stepSize = 12;
        }

        Logger.error("onResume screenWidth", "screenWidth = " + screenWidth );
        // A passed width of 0 falls back to the display's pixel width. The log above records the
        // value before this fallback.
        if (screenWidth == 0) {
            this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        }

        layoutParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_FULLSCREEN | layoutParams.flags;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.x = (int) positionCache.getX();
        layoutParams.y = (int) positionCache.getY();

        // A stored y of 0 is pushed down to 100.
        if (layoutParams.y == 0) {
            layoutParams.y = layoutParams.y + 100;
        }

        onRight = positionCache.isRight();

        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        halfLeftAnimation = AnimationUtils.loadAnimation(context, ActivityHelper.getAnimResId("weltatra_widget_half_left"));
        reLeftAnimation = AnimationUtils.loadAnimation(context, ActivityHelper.getAnimResId("weltatra_widget_re_half_left"));
        halfRightAnimation = AnimationUtils.loadAnimation(context, ActivityHelper.getAnimResId("weltatra_widget_half_right"));

        // The background must be chosen and the hide countdown started before any touch arrives.
        setLeftRightResource();
        startTimerCount();
    }

    public final void snapToEdge() {
        if (settling) {
            clickable = false;
            // After ACTION_UP, targetX is the current window x and rawTouchX is the edge
            // destination.
            slideDistance = targetX - rawTouchX;
            animationStep = 0;
            // The new y is only applied by the first step's updateViewLayout call.
            layoutParams.y = (int) (rawTouchY - touchDownY);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(2);
                }
            }, 16);
            return;
        }
        // Drag case: the window follows the finger directly. Example: raw x 400 touched 30 px into
        // the view gives window x 370.
        layoutParams.x = (int) (rawTouchX - touchDownX);
        layoutParams.y = (int) (rawTouchY - touchDownY);
        windowManager.updateViewLayout(this, layoutParams);
    }

    public void cancelTimerCount() {
        // The flag is set first, so a task that is already executing also skips its post.
        timerCancelled = true;
        if (countTimer != null) {
            countTimer.cancel();
            countTimer = null;
        }
        if (countTask != null) {
            countTask.cancel();
            countTask = null;
        }
    }

    public boolean isHide() {
        return hidden;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touching = true;
        // Any new event stops a pending settle: snapToEdge then takes the direct-follow path until
        // the next release.
        settling = false;
        targetX = 0.0f;
        rawTouchX = event.getRawX();
        rawTouchY = event.getRawY();

        if (needsReLeft) {
            needsReLeft = false;
            mainButton.startAnimation(reLeftAnimation);
        }

        // The midpoint decides which edge a released drag slides to.
        final int screenHalf = this.screenWidth / 2;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                touchDownX = event.getX();
                touchDownY = event.getY();
                // The hide countdown is cancelled while the finger is down.
                cancelTimerCount();
                break;
            case MotionEvent.ACTION_MOVE:
                final int DragLimit = 5;
                final int dx = Math.abs((int) (event.getX() - touchDownX));
                final int dy = Math.abs((int) (event.getY() - touchDownY));
                // Movement beyond 5 px in either axis from the down point counts as a drag, and a
                // drag suppresses the click on release.
                if (dx > DragLimit || dy > DragLimit) {
                    moved = true;
                    setHideNewPoint();
                    snapToEdge();
                }
                break;
            case MotionEvent.ACTION_UP:
                touching = false;
                if (moved) {
                    settling = true;
                    moved = false;
                    final float winWidth = (float) screenWidth;
                    final float downX = touchDownX;
                    final float upX = rawTouchX;
                    final float downY = touchDownY;
                    final float upY = rawTouchY;
                    // Example: on a 1080 px screen, a release at raw x 800 is past 540, so the
                    // button goes right with targetX 800.
                    if (upX <= screenHalf) {
                        targetX = upX - downX;
                        rawTouchX = 0.0f;
                        onRight = false;
                    } else {
                        targetX = upX;
                        // The right-side destination lies beyond the screen width by the down
                        // offset plus the view's width.
                        rawTouchX = winWidth + downX + (float) dragView.getWidth();
                        onRight = true;
                    }
                    // The saved x is the slide destination rather than the release point, so the
                    // next construction starts at the edge.
                    positionCache.setX(rawTouchX);
                    positionCache.setY(upY - downY);
                    positionCache.setRight(onRight);
                    // settling is true here, so this starts the stepped slide instead of a direct
                    // move.
                    snapToEdge();
                    setLeftRightResource();
                } else {
                    setLeftRightResource();
                    // A tap is ignored while a slide is still running, because clickable is then
                    // false.
                    if (clickListener != null && clickable) {
                        clickListener.onClick(this);
                    }
                }
                touchDownY = 0.0f;
                touchDownX = 0.0f;
                break;
        }
        // Every event is consumed, so this view receives the whole down/move/up sequence.
        return true;
    }

    public void setAllHideNewPoint() {

    }

    public void setHideNewPoint() {
        mainButton.setBackgroundResource(ActivityHelper.getImageResId("niudraw_menu_btn_menu"));
    }

    public void setLeftRightResource() {
        // A kefu message count above 0 selects the side-specific background; otherwise the generic one is
        // used.
        if (UserSession.getInstance().getKefuNum() > 0) {
            setShowNewPoint();
        } else {
            mainButton.setBackgroundResource(ActivityHelper.getImageResId("niudraw_menu_btn_menu"));
        }
    }

    public void setNoDuplicateClickListener(AbstractClickListener listener) {
        clickListener = listener;
    }

    public void setShowNewPoint() {
        // The side saved or chosen on the last release selects the left- or right-facing
        // background.
        if (onRight) {
            mainButton.setBackgroundResource(ActivityHelper.getImageResId("niudraw_menu_btn_right_msg"));
        } else {
            mainButton.setBackgroundResource(ActivityHelper.getImageResId("niudraw_menu_btn_left_msg"));
        }
    }

    public void startReLeftAnimation() {
        mainButton.startAnimation(reLeftAnimation);
    }

    public void startTimerCount() {
        timerCancelled = false;
        // A fresh Timer and task are created on every call. cancelTimerCount must be called first
        // to stop an earlier countdown.
        countTimer = new Timer();
        countTask = new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer thread, so it only reads the flags and hands the UI work
                // to the main-thread handler.
                if (touching || timerCancelled) {
                    return;
                }
                handler.sendEmptyMessage(1);
            }
        };
        countTimer.schedule(countTask, 3000L);
    }
}
