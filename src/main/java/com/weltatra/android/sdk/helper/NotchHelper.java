/*
 * Tracks the display cutout (notch) rectangles of an activity and turns them into a left padding
 * for views shown in landscape, through a shared singleton. On API 28 and above, when UserSession
 * reports an all-screen device, detectCutout posts work to the decor view. That work copies the
 * cutout bounding rects into cutoutRects, builds a mirrored copy in adjustedCutoutRects, and then
 * broadcasts screen init. reversedRotation remembers whether detection ran at 270° rotation, so
 * the getters can pick whichever list matches the current rotation. The two enableCutout methods
 * let a window, or its layout params, draw into the short-edge cutout area.
 */
package com.weltatra.android.sdk.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.blankj.utilcode.util.ScreenUtils;
import com.weltatra.android.sdk.WeltatraGameNavigator;
import com.weltatra.android.sdk.model.UserSession;

import java.util.ArrayList;
import java.util.List;

public class NotchHelper {
    public ArrayList<Rect> cutoutRects = new ArrayList<Rect>();
    public ArrayList<Rect> adjustedCutoutRects = new ArrayList<Rect>();
    public boolean supportsNotch = true;
    public Boolean reversedRotation = false;
    public boolean hasCutout;
    public static NotchHelper instance;

    public static NotchHelper getInstance() {
        if (instance == null) instance = new NotchHelper();
        return instance;
    }

    public String getBrand() {
        return android.os.Build.BRAND;

    }


    /**
     * Returns 0 when the rotation state is 0 or no rects have been recorded. It uses cutoutRects
     * when the current rotation matches the one seen at detection, and the mirrored list
     * otherwise. It then keeps the largest right edge among rects that end in the left half of the
     * screen. Example: width 2400 with right edges 120 and 2350 gives 120, because 2350 is not
     * below 1200.
     */
    public int getCutoutRightOffset(Context context) {
        int maxRight = 0;
        if (getRotationState(context) == 0 || cutoutRects.size() == 0) {
            Log.i("悬浮窗","right: "+maxRight);
            return maxRight;
        }

        List<Rect> rects = new ArrayList<>();
        // State 1 with reversedRotation false, or state 2 with it true, means the same orientation
        // as at detection, so the raw rects apply.
        if (getRotationState(context) == 1 ? !reversedRotation : reversedRotation) {
            rects = cutoutRects;
        } else {
            rects = adjustedCutoutRects;
        }

        for (Rect rect : rects) {
            if (rect.right > maxRight && rect.right < (ScreenUtils.getScreenWidth() / 2)) {
                //如果它的右侧宽度大于最大的刘海区宽度，取更大的那个值
                maxRight = rect.right;
            }
        }
        return maxRight;
    }

    /**
     * When not reversed, rotation states 0 and 1 return the raw rects and state 2 returns the
     * mirrored ones. When reversed, states 0 and 1 return the mirrored rects and state 2 keeps the
     * raw ones.
     */
    public ArrayList<Rect> getCutoutRects(Context context) {
        int currentOrientation = getRotationState(context);
        ArrayList<Rect> rects = cutoutRects;
        if (reversedRotation) {
            if (currentOrientation == 1 || currentOrientation == 0) {
                rects = adjustedCutoutRects;
            }
        } else if (currentOrientation == 1 || currentOrientation == 0) {
            rects = cutoutRects;
        } else {
            rects = adjustedCutoutRects;
        }
        return rects;
    }

    public void detectCutout(Activity wrapper) {

        // Both lists are emptied at once, so until the posted task runs, the getters see no rects
        // and the offset stays 0.
        cutoutRects.clear();
        adjustedCutoutRects.clear();

        supportsNotch = UserSession.getInstance().isAllScreen(wrapper);

        Logger.debug("悬浮窗","Brand:"+getBrand().toLowerCase());

        if (supportsNotch) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                final View decorView = wrapper.getWindow().getDecorView();
                // Posting defers the read until the decor view has been processed, because
                // getRootWindowInsets can return null before the view is attached.
                decorView.post(new Runnable() {
                    @Override
                    public void run() {
                        final WindowInsets rootWindowInsets = decorView.getRootWindowInsets();
                        if (rootWindowInsets != null) {
                            DisplayCutout cutout = rootWindowInsets.getDisplayCutout();
                            if (cutout != null) {

                                List<Rect> rects = cutout.getBoundingRects();
                                Log.i("悬浮窗","支持全面屏");
                                if (rects.size() > 0) {
                                    hasCutout = true;
                                    Log.i("悬浮窗","支持全面屏个数:"+rects.size());
                                    for (Rect rect : rects) {
                                        cutoutRects.add(rect);
                                    }
                                    // Set only when at least one cutout rect exists, so otherwise
                                    // the previous value remains.
                                    reversedRotation = getRotationState(wrapper) == 2;

                                    for (Rect rect : cutoutRects) {
                                        // 横屏状态顺时针旋转270°的Rect对象
                                        int top = ScreenUtils.getScreenHeight() - rect.bottom;
                                        int bottom = ScreenUtils.getScreenHeight() - rect.top;
                                        int left = ScreenUtils.getScreenWidth() - rect.right;
                                        int right = ScreenUtils.getScreenWidth() - rect.left;
                                        // Mirrors the rect through the screen centre. Example: on
                                        // a 2400x1080 screen, the rect left 0, top 400, right 100,
                                        // bottom 680 becomes left 2300, top 400, right 2400,
                                        // bottom 680.
                                        Rect adjustedRect = new Rect(left, top, right, bottom);
                                        adjustedCutoutRects.add(adjustedRect);

                                        Log.i("悬浮窗","屏幕宽度: "+ScreenUtils.getScreenWidth());
                                        Log.i("悬浮窗","屏幕高度: "+ScreenUtils.getScreenHeight());

                                        Log.i("悬浮窗",""+rect.top+" "+rect.bottom+" "+rect.left+" "+rect.right);
                                        Log.i("悬浮窗","翻转270: "+" "+""+adjustedRect.top+" "+adjustedRect.bottom+" "+adjustedRect.left+" "+adjustedRect.right);
                                    }
                                } else {
                                    hasCutout = false;
                                    Log.i("悬浮窗","孔为0个");
                                }
                            } else {
                                hasCutout = false;
                                Log.i("悬浮窗","cutout为null");
                            }
                        } else {
                            hasCutout = false;
                            Log.i("悬浮窗","不支持全面屏");
                        }
                        // Runs in every branch inside the task, even when no cutout is found, but
                        // never when supportsNotch is false or the API is below 28.
                        WeltatraGameNavigator.broadcastScreenInit(wrapper);
                    }
                });
            }
        }


    }


    /**
     * 横全面屏核心代码
     */
    public void enableCutoutForWindow(Context wrapper, Window window) {
        if (wrapper == null || window == null) return;

        // Overwrites the shared supportsNotch flag that detectCutout also sets.
        supportsNotch = UserSession.getInstance().isAllScreen(wrapper);
        if (supportsNotch) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams windowAttributes = window.getAttributes();
                // 设置内容延伸进刘海区里
                windowAttributes.layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                // The attributes object is changed locally, so it has to be set back on the window
                // to take effect.
                window.setAttributes(windowAttributes);
                // 设置内容全屏展示
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }

    }

    /**
     * 横全面屏核心代码
     */
    public void enableCutoutForParams(Context wrapper, WindowManager.LayoutParams p) {
        // Only the passed params object changes; it takes effect once the caller applies it to a
        // window.
        if (wrapper == null || p == null) return;

        supportsNotch = UserSession.getInstance().isAllScreen(wrapper);
        if (supportsNotch) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // 设置内容延伸进刘海区里
                p.layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
        }
    }

    public void applyCutoutPadding(View view, Context context) {
        int right = getCutoutRightOffset(context);
        // Replaces all existing padding: the left side gets the cutout offset and the other three
        // sides are set to zero.
        view.setPadding(right, 0, 0, 0);
        view.requestLayout();
    }

    /**
     * Maps 90° to 1 and 270° to 2; 0° and 180° both give 0, which the getters treat as no
     * landscape offset.
     */
    public int getRotationState(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int rotation = manager.getDefaultDisplay().getRotation();
        if (rotation == Surface.ROTATION_90) {
            return 1;
        } else if (rotation == Surface.ROTATION_270) {
            return 2;
        }
        return 0;
    }
}
