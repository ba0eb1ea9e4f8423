/*
 * Shows a blocking alert built on BaseDialog. showMessage first shows the dialog, which runs
 * onCreate and the view lookups, then fills in title, content and button text and binds the button
 * to hide the dialog and run the callback. Back presses are ignored and touches outside do not
 * cancel.
 */
package com.weltatra.android.sdk.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltatra.android.sdk.util.ActivityHelper;

public class MessageDialog extends BaseDialog {

    public TextView titleView;  //标题
    public TextView contentView; // 内容
    public TextView sureButton; // 确定按钮
    public MessageDialog (Context context) {
        super(context, ActivityHelper.getStyleResId("niuniustyle_dialog"));
    }

    public void showMessage(String title, String content, String buttonText, final ButtonCallback callback) {
        // Has to come before the setText calls: the views are only found in onCreate, which the
        // first show triggers.
        show();
        titleView.setText(title);
        contentView.setText(content);
        sureButton.setText(buttonText);
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // hide keeps the dialog alive and skips dismiss, so its BaseDialog record stays in
                // openDialogs and the receiver stays registered.
                MessageDialog.this.hide();
                // callback is not null-checked, so showMessage needs a non-null callback.
                callback.run();
            }
        });
    }

    @Override
    public String getLayoutName() {
        return "niulayout_view_alert_dialog_show";
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        titleView = (TextView) findViewById(ActivityHelper.getIdResId("tvNiuTitle"));
        contentView = (TextView) findViewById(ActivityHelper.getIdResId("tvNiuContent"));
        ImageView closeView = (ImageView) findViewById(ActivityHelper.getIdResId("imgNiuClose"));
        sureButton = (TextView) findViewById(ActivityHelper.getIdResId("tvNiuSure"));


    }
    @Override
    public void applyStatusBar() {
        // 空实现，不做刘海屏适配
    }
}
