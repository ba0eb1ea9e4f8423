/*
 * A draggable floating-window view: it follows the finger while FloatWindowManager shows it, and
 * on release it either treats the gesture as a tap or slides the window to the nearer side. Touch
 * handling writes straight into the WindowManager.LayoutParams passed to setParams, so setParams
 * must be called before any touch arrives. A tap opens NiuSuperMenuAct and dismisses the window
 * when the session is valid, and starts login otherwise. The slide runs as a MoveAnimation posted
 * on the view, and all touch input is ignored while the animating flag is set.
 */
package weltatra.superniu.android.sdk.floatpermission;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import weltatra.superniu.android.sdk.activity.NiuSuperMenuAct;
import weltatra.superniu.android.sdk.helper.SdkHelperProvider;
import weltatra.superniu.android.sdk.open.WeltatraSuper;
import weltatra.superniu.android.sdk.util.AppContext;
import weltatra.superniu.android.sdk.util.Logger;

/**
 * 描述：通用型的悬浮窗View
 */
public class AVCallFloatView extends FrameLayout {


    /**
     * Finger position inside the view at ACTION_DOWN, subtracted from raw screen coordinates so
     * the same point of the window stays under the finger while dragging.
     */
    private float touchOffsetX;
    private float touchOffsetY;

    /**
     * Latest raw finger position, set on down and on each move, and compared with
     * downRawX/downRawY on release.
     */
    private float rawX;
    private float rawY;

    /**
     * True while a MoveAnimation runs; onTouchEvent skips every event until the animation clears
     * it.
     */
    private boolean animating = false;
    /**
     * Set by FloatWindowManager; while false, MoveAnimation neither updates the window nor reposts
     * itself.
     */
    private boolean showing = false;
    /**
     * Raw position at ACTION_DOWN, kept so a tap can be told from a drag on release.
     */
    private float downRawX;
    private float downRawY;

    private WindowManager windowManager = null;
    private WindowManager.LayoutParams layoutParams = null;

    public AVCallFloatView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        addView(LayoutInflater.from(getContext()).inflate(AppContext.getLayoutId("niu_super_float_window_layout"), null));
    }

    public void setParams(WindowManager.LayoutParams params) {
        layoutParams = params;
    }

    public WindowManager.LayoutParams getParams()
    {
        return layoutParams;
    }
    public void setIsShowing(boolean isShowing) {
        showing = isShowing;
    }

    /**
     * Returns true even for events skipped while animating, so the whole gesture keeps coming to
     * this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!animating)
        {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchOffsetX = event.getX();
                    touchOffsetY = event.getY();
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    rawX = event.getRawX();
                    rawY = event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    rawX = event.getRawX();
                    rawY = event.getRawY();
                    updatePosition();
                    break;
                case MotionEvent.ACTION_UP:
                    // A tap is a release within the scaled touch slop of the down point on both
                    // axes. With a 16 px slop, a finger that moved 10 px right and 5 px down
                    // counts as a tap. rawX/rawY come from the last MOVE or the DOWN, not from the
                    // UP event.
                    if (Math.abs(downRawX - rawX) <= ViewConfiguration.get(getContext()).getScaledTouchSlop() &&
                            Math.abs(downRawY - rawY) <= ViewConfiguration.get(getContext()).getScaledTouchSlop()){
                        if (SdkHelperProvider.getHelper().isSessionValid()) {
                            Intent activityIntent = new Intent(getContext(), NiuSuperMenuAct.class);
                            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getContext().startActivity(activityIntent);
                            // Goes through the singleton, so the saved position there is read from
                            // this view's params.
                            FloatWindowManager.getInstance().dismiss();
                        }else {
                            WeltatraSuper.getInstance().login(getContext());
                        }
                    } else {
                        snapToEdge();
                    }

                default:
                    break;
            }
        }

        return true;
    }

    /**
     * Works out a delta per axis and starts the slide. Horizontally, a center in the left half
     * goes to padding from the left edge, and any other center goes to padding from the right
     * edge. Vertically the window only moves if it is above padding, or if its bottom is within
     * padding of the screen bottom. Example: a screen 1080 wide, a view 150 wide, padding 45 px
     * (15 dp at density 3) and x = 600 give center 675 > 540, so destX = 1080 - 600 - 150 - 45 =
     * 285.
     */
    private void snapToEdge() {
        // Set before posting, so touches during the slide are ignored.
        animating = true;

        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);

        int screenWidth = size.x;
        int screenHeight = size.y;

        // destX and destY are offsets from the current position, not absolute coordinates.
        int centerX = layoutParams.x + getWidth() / 2;
        int destX = 0;
        int destY = 0;

        final int padding = dp2px(15);
        if (centerX <= getWidth() / 2 + padding) {//left edge
            destX = padding - layoutParams.x;
        } else if (centerX <= screenWidth / 2) {
            destX = padding - layoutParams.x;
        } else if (centerX >= screenWidth - getWidth() / 2 - dp2px(25)) {//right edge
            destX = screenWidth - layoutParams.x - getWidth() - padding;
        } else {
            destX = screenWidth - layoutParams.x - getWidth() - padding;
        }

        if (layoutParams.y < padding) {//top edge
            destY = padding - layoutParams.y;
        } else if (layoutParams.y + getHeight() + padding >= screenHeight) {// bottom edge.
            destY = screenHeight - padding - layoutParams.y - getHeight();
        }

        Logger.logDebug("AVCallFloatView","xDistance  "+destX+"   yDistance"+destY);
        int duration = 0;
        // The duration follows the longer delta, scaled so a full screen width takes 600 ms and a
        // full screen height takes 900 ms. In the example, 285 / 1080 * 600 gives 158 ms. The
        // Math.abs on posting drops the sign of leftward or upward moves.
        if (Math.abs(destX) > Math.abs(destY)) {
            duration = (int) ((float) destX / screenWidth * 600f);
        } else {
            duration = (int) ((float) destY / screenHeight * 900f);
        }
        post(new MoveAnimation(Math.abs(duration), destX, destY, System.currentTimeMillis()));
    }


    /**
     * Rounds to the nearest pixel: 15 dp at density 2.75 gives 41.25 + 0.5, which truncates to 41.
     */
    public int dp2px(float dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Puts the window's top-left corner at the finger minus the touch offset, which matches the
     * START|TOP gravity set by FloatWindowManager.
     */
    private void updatePosition() {
        layoutParams.x = (int) (rawX - touchOffsetX);
        layoutParams.y = (int) (rawY - touchOffsetY);
        windowManager.updateViewLayout(this, layoutParams);
    }

    /**
     * Moves the window from its start position by the delta scaled on an accelerate-decelerate
     * curve, one step about every 16 ms. Once the duration has passed, it puts the view at its
     * destination, stops and clears animating.
     */
    private class MoveAnimation implements Runnable {
        private Interpolator interpolator;
        private long startTime;
        private int duration;
        private int deltaX;
        private int deltaY;
        private int startX;
        private int startY;

        public MoveAnimation(int duration, int destX, int destY, long startTime) {
            this.duration = duration;
            this.startTime = startTime;
            interpolator = new AccelerateDecelerateInterpolator();
            this.deltaX = destX;
            this.deltaY = destY;
            // Taken when snapToEdge builds the animation; the deltas are added to this start.
            this.startX = layoutParams.x;
            this.startY = layoutParams.y;
        }

        @Override
        public void run() {
            // Once the duration has passed (at once for a zero duration, before the division below),
            // the view is put at its destination and the animation ends.
            if (System.currentTimeMillis() >= startTime + duration) {
                layoutParams.x = startX + deltaX;
                layoutParams.y = startY + deltaY;
                if (showing) {
                    windowManager.updateViewLayout(AVCallFloatView.this, layoutParams);
                }
                animating = false;
                return;
            }

            // The fraction stays below 1 here, because the branch above catches the end. At half
            // the duration AccelerateDecelerateInterpolator gives 0.5, so the window has moved
            // half of each delta.
            float interpolation = interpolator.getInterpolation(
                    ((float) (System.currentTimeMillis() - startTime)) / duration
            );

            // The casts truncate toward zero, so middle steps can lag by under a pixel, and the
            // final step sets the exact destination.
            int disX = (int) (deltaX * interpolation);
            int disY = (int) (deltaY * interpolation);

            layoutParams.x = startX + disX;
            layoutParams.y = startY + disY;

            if (showing) {
                windowManager.updateViewLayout(AVCallFloatView.this, layoutParams);
                // Reposts about every 16 ms, roughly one frame. Not reposting while hidden ends
                // the loop.
                postDelayed(this, 16);
            }
        }
    }
}
