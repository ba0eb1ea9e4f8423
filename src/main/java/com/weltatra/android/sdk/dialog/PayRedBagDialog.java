/*
 * Shows a payment red-bag reminder whose text includes the stored close_pay_num value, and records
 * in preferences that the tip was shown. All three clickable views share one onClick. The close
 * icon and the empty backdrop only dismiss and return to the start screen. The main button
 * notifies the caller, reports an event and opens the red-bag activity with type 3.
 */
package com.weltatra.android.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.weltatra.android.sdk.GameRoleReporter;
import com.weltatra.android.sdk.WeltatraGameNavigator;
import com.weltatra.android.sdk.activity.WeltatraGameRedBagActivity;
import com.weltatra.android.sdk.helper.PrefsHelper;
import com.weltatra.android.sdk.util.ActivityHelper;

import java.util.HashMap;

public class PayRedBagDialog extends Dialog  implements View.OnClickListener{
    public TextView contentView;
    public PayCloseListener closeListener;
    /**
     * This field is static, so each new instance replaces the context used by every instance,
     * including an older dialog still on screen.
     */
    public static Context context;

    public  static  interface  PayCloseListener{
        public void  onClose(String paramMap);
    }
    public PayRedBagDialog(@NonNull Context mcontext, PayCloseListener closeListener) {
        super(mcontext, ActivityHelper.getStyleResId("niuniustyle_nobg_dialog"));
        this.context = mcontext;
        this.closeListener=closeListener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Resource ids are resolved by name on every click, so the ids are compared with if/else
        // instead of a switch on constants.
        if (ActivityHelper.getIdResId("niuviewid_img_tixian_close") == id
                || ActivityHelper.getIdResId("niuviewid_view_null") == id) {
            dismiss();
            WeltatraGameNavigator.closeMenuAndShowStart(context, "");
        } else if (ActivityHelper.getIdResId("niuviewid_btn_close") == id) {
            // The listener fires after dismiss but before the navigator closes the menu and opens
            // the activity; a null listener is simply skipped.
            dismiss();
            if(null!=closeListener){
                closeListener.onClose("");
            }
            GameRoleReporter.reportRoleType("pay_toActivity");
            WeltatraGameNavigator.closeMenuAndShowStart(context, "");

            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("type", "3");
            WeltatraGameNavigator.startActivityWithFlag(context, WeltatraGameRedBagActivity.class, "", paramsMap);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ActivityHelper.getLayoutResId("niulayout_dialog_pay"));
        ActivityHelper.hideBottomUIMenu(getWindow());
        // Written every time the dialog is created, not when the user acts, so merely showing it
        // marks the tip as seen.
        PrefsHelper.getInstance().setString("isShowPayRedTip", "1");
        contentView = (TextView) findViewById(ActivityHelper.getIdResId("niuviewid_txv_content"));

        ImageView closeImg =  findViewById(ActivityHelper.getIdResId("niuviewid_img_tixian_close"));
        closeImg.setOnClickListener(this);

        View  nullView =  findViewById(ActivityHelper.getIdResId("niuviewid_view_null"));
        nullView.setOnClickListener(this);

        Button button =  findViewById(ActivityHelper.getIdResId("niuviewid_btn_close"));
        button.setOnClickListener(this);

        String text = ActivityHelper.getString(ActivityHelper.getStringResId("niustring_text_pay_myredbag"));
        // The stored count falls back to "0" when absent. The resource string must hold one format
        // slot that accepts a String, and the result may contain markup rendered by Html.fromHtml.
        String contentText = String.format(text, PrefsHelper.getInstance().getString("close_pay_num", "0"));
        contentView.setText(Html.fromHtml(contentText));
        GameRoleReporter.reportRoleType("pay_show");
    }
}
