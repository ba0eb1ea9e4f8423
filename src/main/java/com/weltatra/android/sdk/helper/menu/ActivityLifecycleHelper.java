/*
 * Keeps at most one floating menu button attached, through a lazily created singleton. showMenu
 * targets the current top Activity and returns early when the button is already there. Otherwise
 * it calls hideMenu to remove the old button before adding a new FloatLayout; tapping the button
 * opens the grid menu with "flag_menu". floatLayout and hostActivity are always set together and
 * cleared together, and the early return depends on that.
 */
package com.weltatra.android.sdk.helper.menu;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

import com.weltatra.android.sdk.WeltatraGameNavigator;
import com.weltatra.android.sdk.ui.floating.AbstractClickListener;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.util.folatManager.FloatLayout;

/**
 * 在当前顶层 Activity 上显示/移除悬浮菜单按钮
 */
public class ActivityLifecycleHelper {

    public static ActivityLifecycleHelper instance;
    public FloatLayout floatLayout;
    public Activity hostActivity;

    public static ActivityLifecycleHelper getInstance() {
        if (instance == null) {
            instance = new ActivityLifecycleHelper();
        }
        return instance;
    }

    public void showMenu() {
        Activity activity = ActivityHelper.getTopActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // A live layout on the same Activity means there is nothing to do; a different top
        // Activity causes the button to move.
        if (floatLayout != null && hostActivity == activity) {
            return;
        }
        hideMenu();
        try {
            WindowManager windowManager = activity.getWindowManager();
            floatLayout = new FloatLayout(activity, new WindowManager.LayoutParams(), windowManager, 0);
            floatLayout.setNoDuplicateClickListener(new AbstractClickListener() {
                @Override
                public void onClick(View view) {
                    WeltatraGameNavigator.openGridMenu(view.getContext(), "flag_menu");
                }
            });
            // Added with the layout's own layoutParams; if anything here throws, both fields are
            // reset so the next call tries again.
            windowManager.addView(floatLayout, floatLayout.layoutParams);
            hostActivity = activity;
        } catch (Exception e) {
            e.printStackTrace();
            floatLayout = null;
            hostActivity = null;
        }
    }

    public void hideMenu() {
        if (floatLayout != null) {
            // The layout's timer is cancelled before the view is removed.
            floatLayout.cancelTimerCount();
            try {
                // Removed through the window manager stored in the layout, which is the one it was
                // added to; failures are only printed.
                floatLayout.windowManager.removeView(floatLayout);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Cleared even when removal threw, so a failed removal is never retried.
        floatLayout = null;
        hostActivity = null;
    }
}
