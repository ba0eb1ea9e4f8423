/*
 * Builds a bar pinned to the top of an activity's window that shows a title, content text, an
 * optional remote icon and one button. create binds the activity, and the chained setters only
 * store values. show reads those values once to inflate and attach the view, so setters called
 * after show do not change a bar already on screen. hide detaches the bar and clears view, which
 * lets a later show attach a fresh copy.
 */
package com.weltatra.android.sdk.util.suspen;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.weltatra.android.sdk.helper.CommonUtils;
import com.weltatra.android.sdk.util.ActivityHelper;

/**
 * 悬浮在 Activity 顶部的应用推荐提示条
 */
public class Suspen {
    public Activity activity;
    /**
     * The attached bar, or null when nothing is on screen; show and hide use it as the shown flag.
     */
    public View view;
    public String apkPackName;
    public String icon;
    public String appName;
    public String url;
    public String title;
    public String content;
    public String buttonText;
    /**
     * Called with this Suspen when the button is tapped, so the callback can call hide on it.
     */
    public OnButtonClickListener listener;

    /**
     * Starts a chain; nothing is inflated until show runs.
     */
    public static Suspen create(Activity activity) {
        Suspen suspen = new Suspen();
        suspen.activity = activity;
        return suspen;
    }

    public Suspen setApkPackName(String apkPackName) {
        this.apkPackName = apkPackName;
        return this;
    }

    public Suspen setIcon(String icon) {
        this.icon = icon;
        return this;
    }

    public Suspen setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public Suspen setUrl(String url) {
        this.url = url;
        return this;
    }

    public Suspen setTitle(String title) {
        this.title = title;
        return this;
    }

    public Suspen setContent(String content) {
        this.content = content;
        return this;
    }

    /**
     * Stores the text and the listener together. A null listener leaves the button tappable but
     * doing nothing, and empty text keeps the layout's own label.
     */
    public Suspen setPositiveButton(String text, OnButtonClickListener listener) {
        this.buttonText = text;
        this.listener = listener;
        return this;
    }

    /**
     * 已显示时不重复添加
     */
    public Suspen show() {
        // Returns without work when a bar is already attached, so repeated calls do not stack
        // copies. It also returns when the activity is missing or finishing, so no view is added
        // to a dying window.
        if (view != null || activity == null || activity.isFinishing()) {
            return this;
        }
        // Inflated with a null parent; the layout params come from the addView call below instead.
        view = LayoutInflater.from(activity).inflate(ActivityHelper.getLayoutResId("niulayout_suspen"), null);
        ((TextView) view.findViewById(ActivityHelper.getIdResId("niuviewid_suspen_title"))).setText(title);
        ((TextView) view.findViewById(ActivityHelper.getIdResId("niuviewid_suspen_content"))).setText(content);
        ImageView iconView = view.findViewById(ActivityHelper.getIdResId("niuviewid_suspen_icon"));
        // Picasso loads the icon asynchronously into the view; with no icon the layout's default
        // image stays.
        if (CommonUtils.isNotEmpty(icon)) {
            Picasso.with(activity).load(icon).into(iconView);
        }
        Button button = view.findViewById(ActivityHelper.getIdResId("niuviewid_suspen_btn"));
        if (CommonUtils.isNotEmpty(buttonText)) {
            button.setText(buttonText);
        }
        // The listener field is read at tap time, so a listener set after show still takes effect.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(Suspen.this);
                }
            }
        });
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        return this;
    }

    public void hide() {
        // The parent check makes hide harmless when the bar was never shown or is already
        // detached. view is cleared either way, so a later show inflates anew.
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
    }

    public interface OnButtonClickListener {
        void onClick(Suspen suspen);
    }
}
