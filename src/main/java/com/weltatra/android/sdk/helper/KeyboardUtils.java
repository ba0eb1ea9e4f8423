/*
 * Hides the soft keyboard, but only when the activity has a focused view whose window token can be
 * used and the input method manager reports itself active; otherwise the call does nothing.
 */
package com.weltatra.android.sdk.helper;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * EditText输入框软键盘帮助类
 */
public class KeyboardUtils {

    /** 隐藏软件盘 */
    public static void hideKeyboard(Activity activity) {
        if (activity.getCurrentFocus() != null) {
            InputMethodManager inputManager =
                    (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

            if (inputManager.isActive()) {
                inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

}
