/*
 * Prompts the user to get another game. A click on install launches the target package if it is
 * installed; otherwise it starts ApkDownloader with progressHandler, whose messages update the
 * progress bar and text. The constructor stores its context in a static field that launchApp
 * reads, so every instance uses the context of the last dialog built. show centres the window once
 * it is visible.
 */
package com.weltatra.android.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.weltatra.android.sdk.helper.ApkDownloader;
import com.weltatra.android.sdk.util.ActivityHelper;

import java.util.List;

/**
 * 下载游戏界面
 */
public class DownloadDialog extends Dialog {

    public static Context appContext;
    public Button installButton;
    public ProgressBar progressBar;
    public ImageView closeButton;
    public TextView progressText;
    public TextView messageText;
    public String appName;
    public String targetPackage;
    public String downloadUrl;

    public DownloadDialog(@NonNull Context context, String appName, String packageName, String downloadUrl) {
        super(context, ActivityHelper.getStyleResId("niuniustyle_dialog"));
        this.appName = appName;
        this.targetPackage = packageName;
        // Overwrites the static context for every instance; launchApp uses whichever dialog was
        // constructed last.
        DownloadDialog.appContext = context;
        this.downloadUrl = downloadUrl;
        // requestWindowFeature has to come before any content is set, which only happens later in
        // onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }



    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Any failure is caught and ignored, such as a null launch intent for a package without a
     * launcher activity, so nothing happens.
     */
    public static void launchApp(String packageName) {
        try {
            Intent launchIntent = getAppContext().getPackageManager().getLaunchIntentForPackage(packageName);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getAppContext().startActivity(launchIntent);
        } catch (Exception e) {

        }

    }

    public static boolean isAppInstalled(Context context, String packagename) {
        boolean isInstalled = false;
        // Compares the name of every installed package with packagename; a null list reports not
        // installed.
        List<PackageInfo> pinfo = context.getPackageManager()
                .getInstalledPackages(0); // 获取所有已安装程序的包信息

        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                if (pinfo.get(i).packageName.equals(packagename)) {
                    isInstalled = true;
                }
            }
        }
        return isInstalled;
    }

    /**
     * Handler() binds to the looper of the thread that builds the dialog; obj is cast to int, so
     * the download messages are expected to carry an Integer percentage.
     */
    public Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what 1 sets the bar to the final value and swaps the progress views back for the
            // install button, while what 2 only updates bar and text; for what 2 with obj 42, the
            // text reads 42%.
            if(msg.what == 1) {
                progressBar.setProgress((int) msg.obj);
                progressText.setText(msg.obj + "%");
                installButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
            }
            if(msg.what == 2) {
                progressBar.setProgress((int) msg.obj);
                progressText.setText(msg.obj + "%");
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ActivityHelper.getLayoutResId("niulayout_downloadapp_dialog"));
        ActivityHelper.hideBottomUIMenu(getWindow());
        installButton = (Button) findViewById(ActivityHelper.getIdResId("niuviewid_btn_install"));
        progressBar = (ProgressBar) findViewById(ActivityHelper.getIdResId("niuviewid_prg_download"));
        closeButton = (ImageView) findViewById(ActivityHelper.getIdResId("close_dialog"));
        progressText = (TextView) findViewById(ActivityHelper.getIdResId("niuviewid_txv_downtext"));
        messageText = (TextView) findViewById(ActivityHelper.getIdResId("niuviewid_txv_dialog"));
        messageText.setText("未检测到" + appName + "游戏，需要进入游戏才能领取现金哦！");
        installButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);

        installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The progress views are shown before the install check; when the app is already
                // installed, the dialog is hidden straight away rather than dismissed.
                installButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.VISIBLE);

            if(isAppInstalled(getAppContext(), targetPackage)) {
                launchApp(targetPackage);
                hide();
            } else {
                ApkDownloader.start(getAppContext(),  downloadUrl, progressHandler);
            }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

    }
    @Override
    public void show() {
        super.show();

        // 窗口居中显示
        Window dialogWindow = getWindow();
        // Only the gravity attribute is changed, and it is applied to the window after it is
        // shown.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
    }
}
