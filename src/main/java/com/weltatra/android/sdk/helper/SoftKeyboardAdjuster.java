/*
 * Keeps a dialog's content above the soft keyboard by resizing the first child of its content
 * frame whenever the layout changes. The constructor registers a global layout listener that calls
 * adjustLayout, which compares the visible window frame with the root view's height. Because the
 * listener holds the instance, attach needs to keep no reference.
 */
package com.weltatra.android.sdk.helper;

import android.app.Dialog;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class SoftKeyboardAdjuster {
    public View contentView;
    public int lastVisibleHeight;
    public FrameLayout.LayoutParams layoutParams;

    public SoftKeyboardAdjuster(Dialog dialog) {
        FrameLayout container = (FrameLayout)dialog.findViewById(android.R.id.content);
        contentView = container.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {


            @Override
            public void onGlobalLayout() {
                adjustLayout();
            }
        });
        layoutParams = (FrameLayout.LayoutParams)contentView.getLayoutParams();
    }


    public static void attach(Dialog dialog) {
        new SoftKeyboardAdjuster(dialog);
    }

    public final int getVisibleHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }

    // 软键盘占据超过四分之一高度时，把内容高度缩到可见区域
    public final void adjustLayout() {
        int visibleHeight = getVisibleHeight();
        // lastVisibleHeight starts at 0, so the first layout pass always applies a height.
        if (visibleHeight != lastVisibleHeight) {
            int rootViewHeight = contentView.getRootView().getHeight();
            int heightDiff = rootViewHeight - visibleHeight;
            // Example: root 1920 and visible 1100 give a difference of 820, which is over 480, so
            // the height becomes 1100; a difference of 100 is under a quarter and restores the
            // full height.
            if (heightDiff > rootViewHeight / 4) {
                layoutParams.height = rootViewHeight - heightDiff;
            } else {
                layoutParams.height = rootViewHeight;
            }
            contentView.requestLayout();
            lastVisibleHeight = visibleHeight;
        }
    }

}
