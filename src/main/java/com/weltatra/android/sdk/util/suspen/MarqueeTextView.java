/*
 * A single-line TextView whose text scrolls as a marquee. It reports itself as always focused and
 * forwards focus changes as gained, so the scroll keeps running without real focus.
 */
package com.weltatra.android.sdk.util.suspen;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class    MarqueeTextView extends android.widget.TextView {

    public MarqueeTextView(Context context) {
        this(context, null);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSingleLine();//设置只有一行
        setEllipsize(TextUtils.TruncateAt.MARQUEE);//设置位MARQUEE模式，移动模式
    }

    @Override
    public boolean isFocused() {
        // TextView runs its marquee only for a focused view, so reporting true keeps the text
        // scrolling.
        return true;
    }

    @Override
    public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // The real focus state is replaced with true, so losing focus never stops the marquee.
        super.onFocusChanged(true, direction, previouslyFocusedRect);
    }

    /**
     * 该方法解决失去焦点之后跑马灯就不工作了的问题
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(true);
    }
}
