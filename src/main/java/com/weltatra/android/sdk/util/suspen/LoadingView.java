/*
 * Draws a spinner of 12 radial ticks that fade around the circle, and rotates the whole view in
 * 30-degree jumps. An endless linear ValueAnimator drives the rotation. It is created on the first
 * attach, restarted on each attach, and cancelled on detach. Errors from the animator are caught
 * and printed rather than thrown.
 */
package com.weltatra.android.sdk.util.suspen;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.weltatra.android.sdk.helper.display.DisplayUtil;

/**
 * 一个可以自动旋转的小菊花
 */

public class LoadingView extends View {
    public Paint paint;
    public int color = Color.parseColor("#ffffff");
    /**
     * Read only when the animator is first built. Changing it after the first attach does not
     * alter the spin speed.
     */
    public long duration = 1000;
    public ValueAnimator rotateAnimator;

    public LoadingView(Context context) {
        super(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public LoadingView setLoadingColor(int color) {
        this.color = color;
        return this;
    }

    public LoadingView setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // The animator is built once and reused when the view is attached again.
            if (rotateAnimator == null) {
                rotateAnimator = ValueAnimator.ofFloat(0, 360.f);
                rotateAnimator.setDuration(duration);
                rotateAnimator.setInterpolator(new LinearInterpolator());
                rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
                rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        try{
                            // Truncating value/30 snaps the rotation to multiples of 30 degrees,
                            // one tick per jump. Example: 95 gives 3.16, which becomes 3, so the
                            // rotation is 90.
                            float cycleProgress = (Float) animation.getAnimatedValue() / 30;
                            LoadingView.this.setRotation(((int) cycleProgress) * 30);
                        } catch(Throwable t){
                            t.printStackTrace();
                        }
                    }
                });
            }
            rotateAnimator.start();
        } catch(Throwable st){
            st.printStackTrace();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            if (rotateAnimator != null) {
                rotateAnimator.cancel();
            }
        } catch(Throwable t){
            t.printStackTrace();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (paint == null) {
            // The paint is built lazily on the first draw and then reused.
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(DisplayUtil.dpToPx(2));
        }
        /**
         * 在12个angle时刻画一条线
         */

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // The layout preview draws at a fixed 36 dp size in gray.
        if (isInEditMode()) {
            width = DisplayUtil.dpToPx(36);
            height = DisplayUtil.dpToPx(36);
            color = 0xffcfcfcf;
        }

        int alpha = Color.alpha(color);

        int c = color;

        for (int i = 0; i < 12; i++) {
            // Opacity falls by 6.5% per tick. With alpha 255, tick 0 gets 255 and tick 11 gets
            // (int)(255*0.285) = 72.
            float currentAlpha = (float) alpha * (1 - i * 0.065f);
            int a = (int) currentAlpha;
            // 用新的alpha值来构建新的颜色
            paint.setColor(Color.argb(a, Color.red(c), Color.green(c), Color.blue(c)));
            // Each tick runs from 3 dp to 8 dp below the top edge, at the horizontal center.
            canvas.drawLine(width / 2, DisplayUtil.dpToPx(3), width / 2, DisplayUtil.dpToPx(8), paint);
            // Twelve 30-degree turns about the center total 360 degrees, so the canvas ends where
            // it began.
            canvas.rotate(30, width / 2, height / 2);
        }
    }
}
