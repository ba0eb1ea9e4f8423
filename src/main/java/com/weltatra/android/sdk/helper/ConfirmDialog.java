/*
 * Modal confirmation dialog showing an HTML-formatted message with a confirm and a cancel button.
 * Both buttons send their clicks to one OnConfirmListener, which tells them apart by the View it
 * receives. The layout, style, view ids and colours are looked up by resource name through
 * ActivityHelper at runtime, so renaming any of those resources breaks the lookup. onCreate binds
 * the views, fills the texts and applies the highlight; the back key and outside touches are
 * ignored, so the dialog closes only when listener code dismisses it.
 */
package com.weltatra.android.sdk.helper;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.weltatra.android.sdk.dialog.BaseDialog;
import com.weltatra.android.sdk.util.ActivityHelper;

public class ConfirmDialog extends BaseDialog implements View.OnClickListener {
    public String message;
    public String confirmText;
    public String cancelText;
    public Button cancelButton;
    public Button confirmButton;
    public TextView messageView;
    public OnConfirmListener listener;
    public int highlightIndex = 0;

    public ConfirmDialog(Context context, String message, String confirmText, String cancelText, int highlightIndex, OnConfirmListener listener) {
        super(context, ActivityHelper.getStyleResId("dialog_act"));
        this.listener = listener;
        this.message = message;
        this.cancelText = cancelText;
        this.confirmText = confirmText;
        this.highlightIndex = highlightIndex;
    }
    /**
     * Leaves highlightIndex at 0, so the buttons keep the colours from the layout.
     */
    public ConfirmDialog(Context context, String message, String confirmText, String cancelText, OnConfirmListener listener) {
        super(context, ActivityHelper.getStyleResId("dialog_act"));
        this.listener = listener;
        this.message = message;
        this.cancelText = cancelText;
        this.confirmText = confirmText;

    }

    @Override
    public String getLayoutName() {
        return "niulayout_view_dialog_show";
    }

    /**
     *
     * @param highlightIndex  1取消红色高亮，2确定红色高亮
     */
    public void highlightButton(int highlightIndex){
        // The buttons are null until onCreate has bound them, so calling this earlier with 1 or 2
        // throws. 1 gives confirm the title-bar colour and cancel gray, 2 swaps them, and 0 or any
        // other value changes nothing.
        switch (highlightIndex){
            case 0:

            break;
            case 1:
                //取消
                confirmButton.setTextColor(ActivityHelper.getColor(ActivityHelper.getColorResId("niucolor_title_bar_color")));
                cancelButton.setTextColor(ActivityHelper.getColor(ActivityHelper.getColorResId("niucolor_color_gray")));
            break;
            case 2:
                //确定
                cancelButton.setTextColor(ActivityHelper.getColor(ActivityHelper.getColorResId("niucolor_title_bar_color")));
                confirmButton.setTextColor(ActivityHelper.getColor(ActivityHelper.getColorResId("niucolor_color_gray")));
            break;
        }
    }

    @Override
    public void applyStatusBar() {

    }

    /**
     * The empty override swallows the back key, so the dialog can't be dismissed that way.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View view) {
        // The listener must be non-null; it receives the clicked button and is responsible for
        // dismissing the dialog.
        this.listener.onClick(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setCanceledOnTouchOutside(false);

        messageView = findViewById(ActivityHelper.getIdResId("niuviewid_dialog_text"));
        cancelButton = findViewById(ActivityHelper.getIdResId("niuviewid_dialog_btn_cannel"));
        confirmButton = findViewById(ActivityHelper.getIdResId("niuviewid_dialog_btn_sure"));
        // Html.fromHtml renders tags in the message; an empty or absent text keeps the layout's
        // default.
        if(CommonUtils.isNotEmpty(message)){
            messageView.setText(Html.fromHtml(message));
        }
        if(CommonUtils.isNotEmpty(confirmText)){
            confirmButton.setText(confirmText);
        }
        if(CommonUtils.isNotEmpty(cancelText)){
            cancelButton.setText(cancelText);
        }
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
      highlightButton(highlightIndex);
    }

    public interface OnConfirmListener {
        /**
         *  对话框所有的点击事件处理
         */
        void onClick(View view);
    }
}
