/*
 * ImageView-based slider puzzle whose piece position is pushed in from outside. FIT_XY stretches
 * the image over the view, and createCaptcha renders the drawable the same way into an offscreen
 * bitmap and cuts the piece out at the gap. onDraw then adds the gap mask and the piece at
 * swipeValue on top of the image. The caller sizes its slider with getMaxSwipeValue, feeds
 * setCurrentSwipeValue and calls matchCaptcha on release; pieceBitmap stays null until a size and
 * a drawable both exist.
 */
package com.weltatra.android.sdk.util.verifyImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Random;

/**
 * 滑动拼图验证图片：在图片上随机挖出一块缺口，拼图块随拖动值水平移动，
 * 拖动值与缺口位置相差不超过允许误差即为匹配成功。
 * 拖动值的单位是像素（0 到 getMaxSwipeValue()），由外部的 SeekBar 传入。
 */
public class SwipeCaptchaView extends ImageView {

    public int pieceSize;          // 拼图块边长
    public int captchaX;           // 缺口左边位置
    public int captchaY;           // 缺口上边位置
    public int swipeValue;         // 当前拖动值
    public int matchDeviation = 10; // 允许误差（像素）
    public Bitmap pieceBitmap;     // 从图片上切下的拼图块
    public Paint gapPaint;
    public Paint borderPaint;
    public Random random = new Random();
    public CaptchaMatchCallback matchCallback;

    public interface CaptchaMatchCallback {
        void matchSuccess(SwipeCaptchaView swipeCaptchaView);

        void matchFailed(SwipeCaptchaView swipeCaptchaView);
    }

    public SwipeCaptchaView(Context context) {
        this(context, null);
    }

    public SwipeCaptchaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FIT_XY makes the displayed image match the w by h rendering in createCaptcha, so the cut
        // piece lines up with the pixels under the gap.
        setScaleType(ScaleType.FIT_XY);
        gapPaint = ScrollVerifyView.gapPaint();
        borderPaint = ScrollVerifyView.borderPaint();
    }

    public void setOnCaptchaMatchCallback(CaptchaMatchCallback callback) {
        this.matchCallback = callback;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Only this setter and size changes rebuild the puzzle; other ways of setting the image
        // keep the old piece.
        createCaptcha();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        createCaptcha();
    }

    /**
     * 重新随机缺口位置，拼图块回到起点。缺口至少离起点一个拼图块宽度。
     */
    public void createCaptcha() {
        int w = getWidth();
        int h = getHeight();
        Drawable drawable = getDrawable();
        // Before layout or without an image, the previous puzzle is left unchanged.
        if (w <= 0 || h <= 0 || drawable == null) {
            return;
        }
        pieceSize = Math.max(1, Math.min(w, h) / 4);
        // Uses the same spacing as ScrollVerifyView. For a 400x300 view, pieceSize is 75, captchaX
        // is 75 to 324 and captchaY is 0 to 224, so the cut always stays inside the w by h bitmap.
        captchaX = pieceSize + random.nextInt(Math.max(1, w - 2 * pieceSize));
        captchaY = random.nextInt(Math.max(1, h - pieceSize));
        swipeValue = 0;

        // 按 FIT_XY 画出整张图，再切出缺口处的拼图块
        Bitmap full = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(full);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        // The piece is a copy of pixels from the full rendering, so a later image change does not
        // alter it until createCaptcha runs again.
        pieceBitmap = Bitmap.createBitmap(full, captchaX, captchaY, pieceSize, pieceSize);
        invalidate();
    }

    public int getMaxSwipeValue() {
        // Largest position that keeps the piece inside the view; while pieceSize is still 0 it
        // returns the full width.
        return Math.max(0, getWidth() - pieceSize);
    }

    public void setCurrentSwipeValue(int value) {
        // Clamped, so out-of-range slider values pin the piece to either edge.
        swipeValue = Math.max(0, Math.min(value, getMaxSwipeValue()));
        invalidate();
    }

    /**
     * 松手时校验拼图块是否对准缺口
     */
    public void matchCaptcha() {
        if (matchCallback == null || pieceBitmap == null) {
            return;
        }
        // A failed match leaves swipeValue in place; createCaptcha or setCurrentSwipeValue(0)
        // moves the piece back to the start.
        if (Math.abs(swipeValue - captchaX) <= matchDeviation) {
            matchCallback.matchSuccess(this);
        } else {
            matchCallback.matchFailed(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pieceBitmap == null) {
            return;
        }
        canvas.drawRect(captchaX, captchaY, captchaX + pieceSize, captchaY + pieceSize, gapPaint);
        canvas.drawBitmap(pieceBitmap, swipeValue, captchaY, null);
        canvas.drawRect(swipeValue, captchaY, swipeValue + pieceSize, captchaY + pieceSize, borderPaint);
    }
}
