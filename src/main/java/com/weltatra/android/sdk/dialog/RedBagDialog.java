/*
 * Displays a red-bag promotion with a caller-supplied title and content plus the host app's
 * launcher icon, and reports show and click events. The go button passes imageUrl and amount to
 * the red-bag activity through the navigator, then dismisses. The close icon only dismisses. Back
 * presses are swallowed, so these two buttons are the only way out.
 */
package com.weltatra.android.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.weltatra.android.sdk.GameRoleReporter;
import com.weltatra.android.sdk.WeltatraGameNavigator;
import com.weltatra.android.sdk.activity.WeltatraGameRedBagActivity;
import com.weltatra.android.sdk.util.ActivityHelper;

import java.util.HashMap;

public class RedBagDialog extends Dialog {
    public ImageView closeButton;
    public ImageView gotoRedBagButton;
    public TextView titleView;
    public TextView contentView;
    public ImageView iconView;
    public String title;
    public String content;
    /**
     * Static and overwritten by every constructor, so getAppContext returns the context of the
     * most recently built dialog, not necessarily this one.
     */
    public static Context appContext;
    /**
     * These default to empty strings, but the constructor assigns whatever is passed, including
     * null, and the go button forwards the values unchanged.
     */
    public String imageUrl = "";
    public String amount = "";

    public RedBagDialog(@NonNull Context context, String title, String content, String imageUrl, String amount) {
        super(context, ActivityHelper.getStyleResId("niuniustyle_dialog"));
        this.title = title;
        this.content = content;
        appContext = context;
        this.imageUrl = imageUrl;
        this.amount = amount;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void onBackPressed() {
        // The empty body means the back key neither cancels nor dismisses the dialog.
        ;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ActivityHelper.getLayoutResId("niulayout_dialog_redactivity"));
        ActivityHelper.hideBottomUIMenu(getWindow());



        closeButton = findViewById(ActivityHelper.getIdResId("niuviewid_img_close"));
        gotoRedBagButton = findViewById(ActivityHelper.getIdResId("niuviewid_imv_goto_redbag"));
        titleView = findViewById(ActivityHelper.getIdResId("niuviewid_txv_game_title"));
        contentView = findViewById(ActivityHelper.getIdResId("niuviewid_txv_game_content"));
        iconView = findViewById(ActivityHelper.getIdResId("niuviewid_imv_game_icon"));

        titleView.setText(title);
        contentView.setText(content);

        //点击跳转到红包活动页面
        gotoRedBagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameRoleReporter.reportRoleType("redbag_toActivity");

                HashMap<String, String> paramsMap = new HashMap<>();
                paramsMap.put("ImageUrl", imageUrl);
                paramsMap.put("amount", amount);
                // Launches through the shared static context, and dismisses only after the launch
                // call returns.
                WeltatraGameNavigator.startActivityWithFlag(getAppContext(), WeltatraGameRedBagActivity.class, "", paramsMap);
                dismiss();
            }
        });

        //点击关闭按钮直接隐藏该弹窗
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Loads the drawable named by the application's icon resource, so the dialog always shows
        // the host app icon. imageUrl is never displayed here; it is only forwarded on click.
        iconView.setImageDrawable(appContext.getResources().getDrawable(appContext.getApplicationInfo().icon));
        GameRoleReporter.reportRoleType("redbag_show");
    }

    @Override
    public void show() {
        // Each show re-centres the window by reading its attributes, changing gravity and writing
        // them back.
        super.show();

        Window mWindow = getWindow();
        WindowManager.LayoutParams mParams = mWindow.getAttributes();
        mParams.gravity = Gravity.CENTER;
        mWindow.setAttributes(mParams);
    }

    public static Context getAppContext() {
        return appContext;
    }

}
