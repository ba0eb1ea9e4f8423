/*
 * Works out the floating button's docking corner from its saved position and the screen height,
 * reading FloatPrefs afresh on every call.
 */
package com.weltatra.android.sdk.toast;

import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.ui.floating.FloatPrefs;
import com.weltatra.android.sdk.util.ActivityHelper;

/**
 * 悬浮按钮停靠位置
 */
public class ToastSettings {

    /**
     * 按悬浮按钮保存的位置返回停靠角：WeltatraGame.DUCKPOSITION_*
     */
    public static int getMaxCount() {
        FloatPrefs prefs = new FloatPrefs(ActivityHelper.getGlobalApplicationContext());
        // Top half means y is below half the screen height, using integer division. For example,
        // with a height of 1920, y 900 gives top and y 960 gives bottom.
        boolean top = prefs.getY() < ActivityHelper.getScreenSize()[1] / 2;
        if (prefs.isRight()) {
            return top ? WeltatraGame.DUCKPOSITION_RIGHTTOP : WeltatraGame.DUCKPOSITION_RIGHTBOTTOM;
        }
        return top ? WeltatraGame.DUCKPOSITION_LEFTTOP : WeltatraGame.DUCKPOSITION_LEFTBOTTOM;
    }
}
