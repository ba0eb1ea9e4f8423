/*
 * Self-drawn slider puzzle: the bitmap is stretched over the whole view, a dark square marks a
 * random gap, and a copy of that square's pixels is drawn at blockX. resetBlock picks a new gap
 * whenever the bitmap or the size changes. onTouchEvent moves blockX along the gap's row and
 * judges the drop, and onDraw paints everything from these shared fields. Before the first layout
 * blockSize is 0, which makes both touch handling and drawing do nothing.
 */
package com.weltatra.android.sdk.util.verifyImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Random;

/**
 * 拖动拼图验证：图片上有一块缺口，用户按住拼图块向右拖动，松手时拼图块与缺口
 * 相差不超过允许误差则验证通过，否则验证失败（拼图块回到起点）。
 */
public class ScrollVerifyView extends View {

    public Bitmap bitmap;
    public int blockSize;          // 拼图块边长
    public int gapX;               // 缺口左边位置
    public int gapY;               // 缺口上边位置
    public int blockX;             // 拼图块当前左边位置
    /**
     * Half-width of the pass window: a drop passes when blockX is within this many pixels of gapX
     * on either side.
     */
    public int matchDeviation = 10; // 允许误差（像素）
    public float downX;
    /**
     * blockX at the moment of the press, so each move sets the position from the total finger
     * travel instead of adding up steps.
     */
    public int downBlockX;
    public boolean dragging;
    public Paint gapPaint;
    public Paint borderPaint;
    public Random random = new Random();
    public VerifyCallback verifyCallback;

    public interface VerifyCallback {
        void onVerifyPassed();

        void onVerifyFailed();
    }

    public ScrollVerifyView(Context context) {
        this(context, null);
    }

    public ScrollVerifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gapPaint = gapPaint();
        borderPaint = borderPaint();
    }

    /** 缺口的半透明遮罩画笔（SwipeCaptchaView 共用） */
    static Paint gapPaint() {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(0xAA000000);
        return p;
    }

    /** 拼图块的白色描边画笔（SwipeCaptchaView 共用） */
    static Paint borderPaint() {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(3);
        p.setColor(Color.WHITE);
        return p;
    }

    public void setOnVerifyListener(VerifyCallback callback) {
        this.verifyCallback = callback;
    }

    /**
     * 换一张图，并重新随机缺口位置
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        resetBlock();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetBlock();
    }

    public void resetBlock() {
        int w = getWidth();
        int h = getHeight();
        // With no size yet, the previous gap and blockSize are kept, which is 0 before any layout.
        if (w > 0 && h > 0) {
            // Example with a 400x200 view: blockSize is 200/4 = 50, gapX is 50 plus nextInt(300),
            // so 50 to 349, and gapY is nextInt(150), so 0 to 149. The gap therefore stays inside
            // the view and starts at least 50 px from the block's start at 0, outside the 10 px
            // window. The max(1, ...) guards keep nextInt from getting a zero or negative bound on
            // tiny views.
            blockSize = Math.max(1, Math.min(w, h) / 4);
            gapX = blockSize + random.nextInt(Math.max(1, w - 2 * blockSize));
            gapY = random.nextInt(Math.max(1, h - blockSize));
        }
        blockX = 0;
        dragging = false;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no bitmap or no layout yet, returning false leaves the whole gesture to other
        // views.
        if (bitmap == null || blockSize == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 只有按在拼图块所在的一行上才开始拖动
                dragging = event.getY() >= gapY && event.getY() <= gapY + blockSize;
                downX = event.getX();
                downBlockX = blockX;
                // Returning false for a press outside the gap's row means this view is not sent
                // the rest of the gesture. A press anywhere along the row, not only on the block,
                // starts a drag.
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Clamped to 0..width-blockSize. For example, starting from 0 with 150 px of
                    // finger travel on a 400 px view gives blockX 150, and any travel past 350
                    // stops at 350.
                    blockX = Math.max(0, Math.min(getWidth() - blockSize, downBlockX + (int) (event.getX() - downX)));
                    invalidate();
                }
                return dragging;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    // With gapX 120, a drop at 112 passes (8 px off) and a drop at 135 fails (15
                    // px off).
                    boolean passed = Math.abs(blockX - gapX) <= matchDeviation;
                    if (!passed) {
                        // On failure the block is sent back before the callback runs, so the
                        // callback sees the reset position; on success it stays on the gap.
                        blockX = 0;
                        invalidate();
                    }
                    if (verifyCallback != null) {
                        if (passed) {
                            verifyCallback.onVerifyPassed();
                        } else {
                            verifyCallback.onVerifyFailed();
                        }
                    }
                }
                // UP is consumed even when no drag was running.
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture is not judged and calls no callback; the block simply
                // returns to the start.
                dragging = false;
                blockX = 0;
                invalidate();
                return true;
            default:
                return dragging;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || blockSize == 0) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        // The whole bitmap is stretched to the view, which is the same scale the src rectangle
        // converts back from.
        canvas.drawBitmap(bitmap, null, new Rect(0, 0, w, h), null);
        // The mask is drawn before the piece, so where the piece overlaps the gap the piece is on
        // top.
        canvas.drawRect(gapX, gapY, gapX + blockSize, gapY + blockSize, gapPaint);
        // 拼图块取自缺口处的原图（按图片与控件的比例换算）
        Rect src = new Rect(gapX * bitmap.getWidth() / w, gapY * bitmap.getHeight() / h,
                (gapX + blockSize) * bitmap.getWidth() / w, (gapY + blockSize) * bitmap.getHeight() / h);
        // src maps the gap from view pixels to bitmap pixels, multiplying before dividing. For
        // example, an 800x400 bitmap in a 400x200 view turns gap x 120..170 into bitmap x
        // 240..340. dst places that copy at blockX on the gap's row, and it is outlined
        // afterwards.
        Rect dst = new Rect(blockX, gapY, blockX + blockSize, gapY + blockSize);
        canvas.drawBitmap(bitmap, src, dst, null);
        canvas.drawRect(dst, borderPaint);
    }
}
