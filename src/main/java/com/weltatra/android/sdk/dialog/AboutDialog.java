/*
 * Shows the about screen on top of BaseDialog: the base onCreate inflates the layout named by
 * getLayoutName, then this class fills in the title and version text and wires two close paths.
 * The left title-bar view only dismisses. A second view also asks the navigator to close the menu
 * and show the start view for the stored tag.
 */
package com.weltatra.android.sdk.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltatra.android.sdk.WeltatraGameNavigator;
import com.weltatra.android.sdk.util.ActivityHelper;

public class AboutDialog extends BaseDialog {
    public TextView versionView;
    public TextView titleView;
    public ImageView closeView;//关闭
    public Context context;
    public String tag;

    public AboutDialog(Context context, String tag) {
        super(context, ActivityHelper.getStyleResId("niuniustyle_nobg_dialog"));
        this.context = context;
        this.tag = tag;
    }

    @Override
    public String getLayoutName() {
        return "niulayout_dialog_about_us";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView = findViewById(ActivityHelper.getIdResId("niuviewid_mTextView_view_titlebar"));
        versionView = findViewById(ActivityHelper.getIdResId("niuviewid_dialog_about_us_txv_ver"));
        versionView.setText("v.6.0.0.1");
        // This is the same left title-bar view that BaseDialog already gave a listener, so this
        // replaces it: a click here only dismisses and never reaches performLeftAction.
        closeView = findViewById(ActivityHelper.getIdResId("niuviewid_mLeftView_view_titlebar"));
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        titleView.setText(ActivityHelper.getStringResId("niustring_text_about_us"));
        ActivityHelper.hideBottomUIMenu(getWindow());
        setCanceledOnTouchOutside(false);

        findViewById(ActivityHelper.getIdResId("niuviewid_view_null")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // Runs after dismiss, so dismiss's own step of restarting the menu when no
                // recorded dialog remains happens before the navigator call.
                WeltatraGameNavigator.closeMenuAndShowStart(context,tag);
            }
        });
    }


}
