/*
 * Shows a gift prompt with a title and a message. Tapping the gift area asks the navigator to open
 * the menu and then dismisses; the close button only dismisses. The latest constructor context is
 * kept in a static field, and the gift click reads it from there.
 */
package com.weltatra.android.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.weltatra.android.sdk.WeltatraGameNavigator;
import com.weltatra.android.sdk.util.ActivityHelper;

public class GiftDialog extends Dialog {

    public static Context appContext;
    public ImageView closeButton;
    public RelativeLayout giftLayout;
    public TextView messageText;
    public TextView titleText;
    public String message;
    public String title;
    public GiftDialog(@NonNull Context context, String name, String message) {
        super(context, ActivityHelper.getStyleResId("niuniustyle_dialog"));
        // Shared across instances, so the context of the last dialog constructed is the one the
        // gift click uses.
        GiftDialog.appContext = context;
        this.message = message;
        // The name argument becomes the title text shown in onCreate.
        this.title = name;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ActivityHelper.getLayoutResId("niulayout_getgift_dialog"));
        ActivityHelper.hideBottomUIMenu(getWindow());
        closeButton = (ImageView) findViewById(ActivityHelper.getIdResId("close_dialog"));
        giftLayout = (RelativeLayout) findViewById(ActivityHelper.getIdResId("niuviewid_rel_goto_gift"));
        messageText = (TextView) findViewById(ActivityHelper.getIdResId("niuviewid_txv_dialog"));
        titleText = (TextView) findViewById(ActivityHelper.getIdResId("niuviewid_txv_title"));
        // A null message or title shows as blank text.
        messageText.setText(message);
        titleText.setText(title);

        giftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the user centre (its gift entry) when logged in, else the login dialog,
                // then closes the prompt.
                WeltatraGameNavigator.openMenuIfLoggedIn(getAppContext(), "", getAppContext().getPackageName());
                dismiss();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

    }

}
