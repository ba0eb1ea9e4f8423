/*
 * Converts dp to pixels using the system display density.
 */
package com.weltatra.android.sdk.helper.display;

import android.content.res.Resources;

/**
 * 尺寸换算工具
 */
public class DisplayUtil {

    /**
     * dp 转像素，按系统屏幕密度换算并四舍五入
     */
    public static int dpToPx(int dp) {
        // Example: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0, which truncates to 28 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
