/*
 * Adds a tap-to-clear icon at the right end of an EditText. The icon is the right compound
 * drawable set in XML if there is one, otherwise a packaged drawable. It shows only while the
 * field has focus and holds text, driven by the focus listener and text watcher the view registers
 * on itself. Releasing a touch over the right drawable area empties the text, which fires
 * onTextChanged and hides the icon again.
 */
package com.weltatra.android.sdk.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.weltatra.android.sdk.util.ActivityHelper;

/**
 * 类说明 带清除按钮的 EditText
 */
public class WeltatraGameClearEditText extends EditText implements
        View.OnFocusChangeListener, TextWatcher {

    /**
     * 删除按钮
     */
    public Drawable clearDrawable;
    /**
     * 控件是否有焦点
     */
    public boolean focused;

    public WeltatraGameClearEditText(Context context) {
        this(context, null);
    }

    public WeltatraGameClearEditText(Context context, AttributeSet attrs) {
        // Passing the platform editTextStyle as the default keeps normal EditText styling whether
        // the view comes from XML or from code.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public WeltatraGameClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initClearIcon();
    }

    /**
     * 初始化 删除按钮
     */
    public final void initClearIcon() {
        // Index 2 is the right drawable, in the left, top, right, bottom order returned by
        // getCompoundDrawables.
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = getResources().getDrawable(
                    ActivityHelper.getImageResId("niudraw_edit_btn_clear"));
        }
        // setCompoundDrawables draws nothing without bounds, unlike the WithIntrinsicBounds
        // variant, so the bounds are set once here to the intrinsic size.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(),
                clearDrawable.getIntrinsicHeight());
        setClearIconVisible(false);
        // The view is its own focus listener, so a caller that sets another OnFocusChangeListener
        // replaces it and the icon stops following focus.
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    /**
     * 当有文字输入时
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Without focus the icon is left as it is, and onFocusChange recomputes it when focus
        // arrives.
        if (focused) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * 焦点发生变化
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.focused = hasFocus;
        setClearIconVisible(hasFocus && getText().length() > 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 当手指抬起的位置在 clear 的 Drawable 的区域内
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2] != null) {
                // The hit area runs from where the drawable column starts, since the total right
                // padding includes the drawable and its padding, up to where the plain right
                // padding begins.
                boolean isInnerWidth = (event.getX() > (getWidth() - getTotalPaddingRight()))
                        && (event.getX() < (getWidth() - getPaddingRight()));
                if (isInnerWidth) {
                    setText("");
                }
            }
        }
        // The event still reaches EditText, so focus and cursor handling go on after clearing.
        return super.onTouchEvent(event);
    }

    public void setClearIconVisible(boolean visible) {
        // Passing null removes only the right drawable and keeps the other three as they were.
        Drawable right = visible ? clearDrawable : null;
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }
}
