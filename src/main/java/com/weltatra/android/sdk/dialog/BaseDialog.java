/*
 * Provides the shared base for the SDK's full-screen dialogs. onCreate inflates the subclass
 * layout, records the dialog class in the static openDialogs list, registers a close broadcast
 * receiver and derives both title-bar button actions from dialogFlag. Clicks go through onClick to
 * performLeftAction or sendDismissBroadcast, which broadcast and call the navigator. dismiss
 * undoes the onCreate bookkeeping: it removes the record, resets the ClickGuard entry and
 * unregisters the receiver. When no record remains and the user is logged in, it also starts the
 * menu.
 */
package com.weltatra.android.sdk.dialog;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.WeltatraGameNavigator;
import com.weltatra.android.sdk.format.DateFormatter;
import com.weltatra.android.sdk.helper.CommonUtils;
import com.weltatra.android.sdk.helper.NotchHelper;
import com.weltatra.android.sdk.util.ActivityHelper;

import java.util.ArrayList;

import static com.weltatra.android.sdk.activity.WeltatraGameBaseActivity.BTNSTATE_BACK_G;
import static com.weltatra.android.sdk.activity.WeltatraGameBaseActivity.BTNSTATE_BACK_SHOWSTART;
import static com.weltatra.android.sdk.activity.WeltatraGameBaseActivity.MENUSTATE_BACK_A;
import static com.weltatra.android.sdk.activity.WeltatraGameBaseActivity.MENUSTATE_BACK_G;
import static com.weltatra.android.sdk.activity.WeltatraGameBaseActivity.MENUSTATE_BACK_M;
import static com.weltatra.android.sdk.activity.WeltatraGameBaseActivity.MENUSTATE_CLOSE;

/**
 * Dialog的基类，集成了Activity的一些特性，如点击事件，隐藏虚拟按键
 * 初始化了窗口一些点击事件。
 */
public abstract class BaseDialog extends Dialog implements View.OnClickListener {
    public ImageView leftButton;//标题栏左侧按钮
    public Button  rightButton;//标题栏右侧按钮

    public BaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        // Both results are discarded, so only whatever these calls do on their own matters here.
        WeltatraGame.getInstance();
        WeltatraGame.getScreen_orientation();
    }

    public void onLayoutReady(){

    }

    /**
     * Shared by every BaseDialog instance and keyed by class name, not instance: two open dialogs
     * of one class add two equal entries, and each dismiss removes one of them.
     */
    public static ArrayList<String> openDialogs = new ArrayList<String>();//记录显示的Dialog
    public boolean dismissed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); // 必须要有
        ActivityHelper.hideBottomUIMenu(getWindow());
        // getLayoutName is abstract, so the subclass chooses the layout; the title-bar ids looked
        // up below are expected to be in it.
        setContentView(ActivityHelper.getLayoutResId(getLayoutName()));
        // Added once per onCreate; dismiss removes one entry, and an empty list after that
        // triggers the menu restart.
        openDialogs.add(getClass().getName());//记录显示的Dialog

        String tag = this.getClass().getSimpleName();
        DateFormatter.getInstance().report(DateFormatter.enterTag, "进入Dialog:  " + tag);

        //添加刘海屏屏幕显示适配
        NotchHelper.getInstance().enableCutoutForWindow(getContext(), getWindow());
        applyStatusBar();

        //Dialog注册一个关闭的广播
        closeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //收到带关闭标记的广播时关闭当前Dialog
                if (CommonUtils.isNotNull(intent)&&intent.hasExtra("APPAAME_CLOSEFLAG")) {
                    String closeFlag = intent.getStringExtra("APPAAME_CLOSEFLAG");
                    // A dialog without a flag, or a broadcast without a tag, closes; otherwise the
                    // tag must equal dialogFlag.
                    if (CommonUtils.isEmpty(dialogFlag) || CommonUtils.isEmpty(closeFlag)
                            || closeFlag.equals(dialogFlag)) {
                        dismiss();
                    }
                }
            }
        };
        // The action is the app package name plus a fixed suffix, so only broadcasts built the
        // same way match; for package name p the action is p_GAMESDK_ACTION_CLOSEACTIVITY_MENU.
        IntentFilter showFilter = new IntentFilter(WeltatraGame.getPackageName().concat("_GAMESDK_ACTION_CLOSEACTIVITY_MENU"));
        // This registration is paired with the unregister in dismiss. From API 33 the receiver is
        // registered as not exported: only the SDK's own broadcasts reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            getContext().registerReceiver(closeReceiver, showFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getContext().registerReceiver(closeReceiver, showFilter);
        }

        setCanceledOnTouchOutside(false);

        // findTypedView casts without checking, so a layout lacking these ids leaves the fields
        // null; rightButton is null-checked before each use below.
        leftButton = findTypedView(ImageView.class, ActivityHelper.getIdResId("niuviewid_mLeftView_view_titlebar"));
        rightButton = findTypedView(Button.class, ActivityHelper.getIdResId("niuviewid_mRightView_view_titlebar"));

        // dialogFlag is still its empty default here unless it was set before onCreate, and ""
        // gives MENUSTATE_BACK_M on the left and BTNSTATE_BACK_SHOWSTART on the right.
        leftAction = computeLeftAction();
        // Only MENUSTATE_BACK_G changes the view, by hiding the left button; the other states
        // leave it visible and differ only in performLeftAction.
        if (MENUSTATE_CLOSE == leftAction) {
        } else if (MENUSTATE_BACK_M == leftAction) {
        } else if (MENUSTATE_BACK_A == leftAction) {
        } else if (MENUSTATE_BACK_G == leftAction) {
            leftButton.setVisibility(View.GONE);
        }
        rightAction = computeRightAction();
        // BACK_G labels the right button for returning to the game, and SHOWSTART hides it, so its
        // click branch can only act in the BACK_G state.
        if (BTNSTATE_BACK_G == rightAction) {
            rightButton.setText(ActivityHelper.getStringResId("niustring_menu_btn_backgame"));
        } else if (BTNSTATE_BACK_SHOWSTART == rightAction) {
            if (null != rightButton) {
                rightButton.setVisibility(View.GONE);
            }
        }
        if (null != leftButton) {
            leftButton.setOnClickListener(this);
        }
        if (null != rightButton) {
            rightButton.setOnClickListener(this);
        }
    }

    /**
     * 计算左边的按钮显示的效果
     */
    public int computeLeftAction() {
        // Maps dialogFlag to a left action: the two menu flags close back to the grid menu, the
        // account flag takes the account path, and any other value, empty included, just
        // dismisses.
        if ("flag_menu".equals(dialogFlag)
                || "flag_manual_menu".equals(dialogFlag)) {//点击X关闭当前界面,并显示到Menu
            return MENUSTATE_CLOSE;
        } else if ("flag_menu_account".equals(dialogFlag)) {
            return MENUSTATE_BACK_A;
        }
        return MENUSTATE_BACK_M;
    }

    /**
     * 计算右边的按钮显示的效果
     */
    public int computeRightAction() {
        // Only the two menu flags get the back-to-game button; every other flag, the account flag
        // included, hides it.
        if ("flag_menu".equals(dialogFlag)
                || "flag_manual_menu".equals(dialogFlag)) {
            return BTNSTATE_BACK_G;
        }
        return BTNSTATE_BACK_SHOWSTART;
    }

    /**
     * dialog 关闭时候触发的事件
     */
    @Override
    public void dismiss() {
        // The base dismiss runs first, so the window closes even if the bookkeeping below throws;
        // such an exception is printed and swallowed.
        super.dismiss();
        try {
            DateFormatter.getInstance().report("BaseDialog", "移除:" + this.getClass().getName());
            openDialogs.remove(this.getClass().getName()); // 移除当前Dialog的记录
            ClickGuard.getInstance().resetClick(this.getClass().getName()); // 恢复点击设置
            // The receiver is created in onCreate, so a dialog dismissed before onCreate ran has
            // none and skips unregistering.
            if (CommonUtils.isNotNull(closeReceiver)) {
                getContext().unregisterReceiver(closeReceiver); // 注销
            }
            // The menu is restarted only when no recorded dialog is left and the user is logged
            // in.
            if (openDialogs.isEmpty()) { // 恢复按钮显示
                DateFormatter.getInstance().report("BaseDialog", "最后一个显示图标");
                if (WeltatraGame.getInstance().isLogined()) {
                    WeltatraGameNavigator.startMenu(getContext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show() {
        try {
            // The window is kept non-focusable while it is shown and the immersive flags are
            // applied, and focus is allowed again only afterwards.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            setImmersive(getWindow().getDecorView());
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 虚拟出导航栏后是否隐藏导航栏
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs each time the dialog regains focus, for example after the system bars were swiped
        // in, so they are hidden again.
        if (hasFocus) {
            ActivityHelper.hideBottomUIMenu(getWindow());
        }
    }


    public abstract String getLayoutName();

    public void applyStatusBar() {
        NotchHelper.getInstance().applyCutoutPadding(getWindow().getDecorView().getRootView(), getContext());
    }

    /**
     * Read by both compute methods, the close receiver and the click handlers; it has to be set
     * before onCreate for the button actions to reflect it.
     */
    public String dialogFlag = "";
    // 左侧按钮动作：11 关闭并返回菜单，12 仅关闭，13 关闭账号菜单，14 隐藏按钮
    public int leftAction = MENUSTATE_BACK_G;
    // 右侧按钮动作：21 显示返回游戏按钮，22 隐藏按钮
    public int rightAction = BTNSTATE_BACK_SHOWSTART;
    public BroadcastReceiver closeReceiver = null; // 广播接收器

    /**
     * 按钮点击事件调用
     */
    @Override
    public void onClick(View view) {

        // Ids are resolved by name on every click; a right-button click does nothing unless
        // rightAction is BTNSTATE_BACK_G.
        if (view.getId() == ActivityHelper.getIdResId("niuviewid_mLeftView_view_titlebar")) {//点击左边按钮
            performLeftAction();
        } else if (view.getId() == ActivityHelper.getIdResId("niuviewid_mRightView_view_titlebar")) {//点击右边按钮
            if (BTNSTATE_BACK_G == rightAction) {
                sendDismissBroadcast();
            }
        }

    }

    /**
     * 点左角按钮需要执行的操作
     */
    public void performLeftAction() {
        // MENUSTATE_BACK_G has no branch, so a click in that state does nothing.
        if (MENUSTATE_CLOSE == leftAction) {
            closeMenu();
        } else if (MENUSTATE_BACK_M == leftAction) {
            dismiss();
        } else if (MENUSTATE_BACK_A == leftAction) {
            // Unlike the other sendBroadcast calls, the first argument here is dialogFlag rather
            // than a package-based action; this branch does not call dismiss itself.
            ActivityHelper.sendBroadcast(dialogFlag, 33, getContext());
            WeltatraGameNavigator.closeMenuAndShowStart(getContext(), dialogFlag);
        }
    }

    /**
     * Dialog Close的时候，告知menu
     */
    public void closeMenu() {
        // Only the three menu flags reopen the grid menu and broadcast 26; every flag, recognised
        // or not, then ends in dismiss.
        if ("flag_menu".equals(dialogFlag) ||
                "flag_manual_menu".equals(dialogFlag) ||
                "flag_menu_account".equals(dialogFlag)) {
            WeltatraGameNavigator.openGridMenu(getContext(), dialogFlag);
            ActivityHelper.sendBroadcast(WeltatraGame.getPackageName().concat("_GAMESDK_ACTION_MESSAGE_POSTFIX"),
                    26, getContext());
        }
        dismiss();
    }

    /**
     * 右角按钮需要执行的操作
     */
    public void sendDismissBroadcast() {
        // Broadcasts 33 on the package message action, then has the navigator close the menu and
        // show start; this method does not call dismiss.
        ActivityHelper.sendBroadcast(WeltatraGame.getPackageName().concat("_GAMESDK_ACTION_MESSAGE_POSTFIX"),
                33, getContext());
        WeltatraGameNavigator.closeMenuAndShowStart(getContext(), dialogFlag);
    }

    /**
     * 内部接口和一些辅助方法
     */
    public interface ButtonCallback {
        void run();
    }

    @SuppressWarnings("unchecked")
    public final <T extends View> T findTypedView(Class<T> t, int id) {
        // The cast is unchecked: t only fixes the return type, so a view of another class fails
        // with ClassCastException where the result is assigned, and a missing id gives null.
        return (T) findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public final <T extends View> T findTypedViewByName(Class<T> t, String widgetName) {
        int id = ActivityHelper.getIdResId(widgetName);
        return (T) findViewById(id);
    }

    public static final void setClickListeners(Dialog dialog, View.OnClickListener listener, int... ids) {
        // Does nothing for a null listener or an empty id list; ids not found in the dialog are
        // skipped.
        if (CommonUtils.isNotNull(listener) && CommonUtils.isNotEmpty(ids)) {
            int length = ids.length;
            for (int i = 0; i < length; i++) {
                int id = ids[i];
                View view = dialog.findViewById(id);
                if (CommonUtils.isNotNull(view)) {
                    view.setOnClickListener(listener);
                }
            }
        }
    }

    public final void bindClickListeners(View.OnClickListener listener, int... ids) {
        setClickListeners(this, listener, ids);
    }

    public final void setTitleRes(int resId) {
        TextView titlebar = findTypedView(TextView.class, ActivityHelper.getIdResId("niuviewid_mTextView_view_titlebar"));
        if (CommonUtils.isNotNull(titlebar)) {
            titlebar.setText(resId);
        }
    }

    public final void setTitleText(String strTitle) {
        TextView titlebar = findTypedView(TextView.class, ActivityHelper.getIdResId("niuviewid_mTextView_view_titlebar"));
        if (CommonUtils.isNotNull(titlebar)) {
            titlebar.setText(strTitle);
        }
    }

    @NonNull
    public final String getStringById(@StringRes int resId) {
        Resources res = getContext().getResources();
        return res.getString(resId);
    }

    public final void setImmersive(View decorView) {
        // Applied only on API 19 and above; IMMERSIVE_STICKY lets bars that are swiped in hide
        // again on their own.
        if (Build.VERSION.SDK_INT >= 19) {
            int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN   //hide statusBar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN          //hide statusBar
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION     //hide navBar
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(flag);
        }
    }
}
