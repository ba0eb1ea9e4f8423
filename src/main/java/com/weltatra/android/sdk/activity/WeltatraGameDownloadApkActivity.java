/*
 * Downloads an APK from a URL passed in the launching intent, shows its progress and status on
 * screen, and hands the finished file to the system package installer. onCreate sets the download
 * directory, configures FileDownloader with it, binds the views, and then reads the extras and
 * calls reStart on the URL. This order matters because the configuration needs the directory and
 * the extras code writes to the views. The status listener updates the text, the button and the
 * progress bar for each downloader state. When the button is enabled, tapping it starts the
 * download again. If a completed file is missing on disk, the delete listener clears the record
 * and starts over.
 */
package com.weltatra.android.sdk.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.weltatra.android.sdk.helper.CommonUtils;
import com.weltatra.android.sdk.helper.FileUtils;
import com.weltatra.android.sdk.helper.Logger;
import com.weltatra.android.sdk.util.ActivityHelper;

import java.io.File;
import java.io.IOException;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloadConfiguration;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.file_download.base.HttpFailReason;
import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener;
import org.wlf.filedownloader.listener.OnDownloadFileChangeListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.simple.OnSimpleFileDownloadStatusListener;

public class WeltatraGameDownloadApkActivity extends WeltatraGameBaseActivity {
    public TextView titleView;
    public TextView descView;
    public Button gotoGameButton;

    public ProgressBar progressBar;

    /**
     * Set true only after a completed file is handed to the installer; every other status callback
     * resets it to false.
     */
    public boolean downloading;

    /**
     * When true, the activity closes itself once the installer has been launched; it is set from
     * the boolean extra read in loadIntentExtras.
     */
    public boolean finishOnComplete = false;

    /**
     * Download URL taken from the intent extra; it is also the key passed to FileDownloader for
     * start, reStart and delete.
     */
    public String url = "";
    public String downloadDir = "";//下载文件存放的目录

    public void installApk(File file) {
        Intent installApkIntent = new Intent();
        installApkIntent.setAction(Intent.ACTION_VIEW);
        installApkIntent.addCategory(Intent.CATEGORY_DEFAULT);
        installApkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT > 23) {
            Uri apkUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".file_provider", file);
            installApkIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            installApkIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            installApkIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        if (getPackageManager().queryIntentActivities(installApkIntent, 0).size() > 0) {
            startActivity(installApkIntent);
        }
    }

    /**
     * Maps each downloader state to the screen: the description text, whether the button is
     * clickable, and the progress bar. Only the failed, paused and completed states leave the
     * button enabled, so the user can resume by tapping it.
     */
    public OnFileDownloadStatusListener statusListener = new OnSimpleFileDownloadStatusListener() {

        @Override
        public void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo, FileDownloadStatusFailReason failReason) {
            // 下载失败
            String failType = failReason.getType();
            failReason.getUrl();

            // Enables the button so the user can resume; the reason-specific text below then
            // replaces the empty description set here.
            updateStatus("", true, "点击继续下载");

            if (FileDownloadStatusFailReason.TYPE_URL_ILLEGAL.equals(failType)) {
                descView.setText("下载地址出错...");
            } else if (FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_IS_FULL.equals(failType)) {
                descView.setText("本地存储空间不足...");
            } else if (HttpFailReason.TYPE_NETWORK_DENIED.equals(failType)) {
                descView.setText("无法访问网络...");
            } else if (HttpFailReason.TYPE_NETWORK_TIMEOUT.equals(failType)) {
                descView.setText("");
            }

            // 根据不同失败原因，可以提供给用户不同的提示（这里只是提示原因）
            failReason.getCause();
            // The toast shows the URL directly followed by the failure message, with no separator
            // between them.
            ActivityHelper.showToast(url + failReason.getMessage());

            downloading = false;
        }

        @Override
        public void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo) {
            // 准备中
            // update status of downloading
            updateStatus("正在连接资源", false, "");
            downloading = false;
        }

        @Override
        public void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo) {
            // 已准备好（即，已经连接到了下载的资源）
            // update status of downloading
            updateStatus("已经连接到了资源", false, "");
            downloading = false;
        }

        @Override
        public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime) {
            // 下载中
            // update progress and status

            float downloadedMb = downloadFileInfo.getDownloadedSizeLong() / 1024f / 1024f;
            float totalMb = downloadFileInfo.getFileSizeLong() / 1024f / 1024f;
            // Each size is rounded to two decimals: 1.23456 MB becomes round(123.456) = 123, then
            // 1.23.
            float downloadedSize = Math.round(100d * (downloadedMb)) / 100f;
            float totalSize = Math.round(100d * (totalMb)) / 100f;
            // Percent uses the rounded sizes, e.g. 5.0 of 20.0 MB gives (5.0 * 100) / 20.0 = 25.
            // With a total of 0 the float division yields NaN or infinity, and the int cast turns
            // these into 0 or Integer.MAX_VALUE.
            int percent = (int) ((downloadedSize * 100) / totalSize);
            progressBar.setProgress(percent);

            // The secondary bar runs ahead of the primary by a speed-based amount plus 1: with
            // downloadSpeed 512 and a total of 20.0, 512 * 100 / 1024 = 50, then / 20.0 = 2.5,
            // cast to 2, plus 1 gives 3, so the secondary progress is 25 + 3 = 28.
            int secondaryProgress = (int) (downloadSpeed * 100 / 1024f / totalSize) + 1;
            progressBar.setSecondaryProgress(percent + secondaryProgress);
            // The parts are joined with empty strings, so 25% of 5.0 of 20.0 at speed 512.0 reads
            // "25%   5.020.0512.0".
            String statusText = percent + "%   " + downloadedSize + "" + totalSize + "" + downloadSpeed;

            updateStatus(statusText, false, "紧张更新中，新版立马杀到");

            downloading = false;
        }

        @Override
        public void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo) {
            // 暂停下载
            // update status of downloading
            updateStatus("", true, "");

            downloading = false;
        }

        @Override
        public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
            // 下载完成
            // update status of downloading
            String path = downloadFileInfo.getFilePath();

            // Both chmod calls run in separate processes and are not awaited before installApk
            // below.
            chmod(downloadDir);
            chmod(path);
            progressBar.setProgress(100);
            updateStatus("", true, "");

            // Launches the installer only if the reported path still exists on disk.
            File file = new File(path);
            if (file.exists()) {
                installApk(file);
                downloading = true;

                if (finishOnComplete) {
                    finish();
                }
            } else {
                // 文件不存在时删除下载记录，删除结束后重新开始下载
                FileDownloader.delete(url, true, deleteListener);
            }
        }

        @Override
        public void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo) {
            // 等待下载
            // update status of downloading
            updateStatus("正在等待下载", false, "正在等待下载...");
            downloading = false;
        }

        @Override
        public void onFileDownloadStatusRetrying(DownloadFileInfo downloadFileInfo, int retryTimes) {
            // 失败了正在重试，retryTimes是已重试的次数
            updateStatus("正在重试下载", false, "正在重试下载...");
            downloading = false;
        }

    };

    /**
     * Registered and unregistered together with statusListener; every callback is empty, so
     * create, update and delete events change nothing here.
     */
    public OnDownloadFileChangeListener fileChangeListener = new OnDownloadFileChangeListener() {

        @Override
        public void onDownloadFileCreated(DownloadFileInfo downloadFileInfo) {
        }

        @Override
        public void onDownloadFileUpdated(DownloadFileInfo downloadFileInfo, Type type) {
        }

        @Override
        public void onDownloadFileDeleted(DownloadFileInfo downloadFileInfo) {
        }

    };

    /**
     * Used only by the completed branch when the downloaded file is missing. On both success and
     * failure it starts the download of url again, so a failed delete still leads to a new
     * download.
     */
    public OnDeleteDownloadFileListener deleteListener = new OnDeleteDownloadFileListener() {

        @Override
        public void onDeleteDownloadFilePrepared(DownloadFileInfo downloadFileInfo) {
            // 准备删除文件
            Log.e("", "准备删除中。。。");
        }

        @Override
        public void onDeleteDownloadFileSuccess(DownloadFileInfo downloadFileInfo) {
            // 成功删除文件
            FileDownloader.start(url);
            Log.e("", "删除成功。。。");
        }

        @Override
        public void onDeleteDownloadFileFailed(DownloadFileInfo downloadFileInfo, DeleteDownloadFileFailReason failReason) {
            // 删除失败
            FileDownloader.start(url);
            Log.e("", failReason.toString());
        }
    };

    /**
     * Shared by all status callbacks. It sets the description, enables or disables the button and
     * sets its label, and picks one of two background drawables by the enabled flag: the first for
     * disabled, the second for enabled. It must run after bindViews, since it dereferences
     * descView and gotoGameButton.
     */
    public final void updateStatus(String status, boolean gotoGameEnable, String button) {
        descView.setText(status);
        gotoGameButton.setEnabled(gotoGameEnable);
        gotoGameButton.setText(button);
        gotoGameButton.setBackgroundDrawable(ActivityHelper.getDrawableByName(!gotoGameEnable ? "niudraw_btn_get_verify_again_bg" : "niudraw_btn_red_color_off"));
    }

    // 将路径权限改为755：安装器可读，其他应用不可写
    public final void chmod(String path) {
        // Runs the system chmod binary. start() returns without waiting for the process, and a
        // launch failure is only printed, so callers cannot tell whether the mode changed.
        String[] command = {"chmod", "755", path};
        ProcessBuilder processBuilder = new ProcessBuilder(command);
        try {
            processBuilder.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void initTitleBar() {
        bindViews();
    }

    /**
     * Must run after downloadDir is set, because the directory is read into the configuration
     * here. It allows 3 concurrent tasks, 2 retries and a 25,000 ms connect timeout, then
     * registers both listeners, which onDestroy unregisters.
     */
    public final void initDownloader() {
        FileDownloadConfiguration.Builder builder = new FileDownloadConfiguration.Builder(this);
        builder.configFileDownloadDir(downloadDir);
        builder.configDownloadTaskSize(3);
        builder.configRetryDownloadTimes(2);
        builder.configConnectTimeout(25000);
        FileDownloader.init(builder.build());
        FileDownloader.registerDownloadStatusListener(statusListener);
        FileDownloader.registerDownloadFileChangeListener(fileChangeListener);
    }

    /**
     * Needs bindViews first, because it writes titleView and may call updateStatus. A null or
     * empty URL only disables the button with blank labels. reStart is still called with whatever
     * url holds, including the initial empty string when the extra is absent.
     */
    public final void loadIntentExtras() {
        Intent intent = getIntent();
        if (CommonUtils.isNotNull(intent)) {
            if (intent.hasExtra("APPAAME_title")) {
                titleView.setText(intent.getStringExtra("APPAAME_title"));
            }

            if (intent.hasExtra("")) {
                finishOnComplete = intent.getBooleanExtra("", false);
            }

            if (intent.hasExtra("APPAAME_url")) {
                url = intent.getStringExtra("APPAAME_url");

                if (CommonUtils.isNull(url) || CommonUtils.isEmpty(url)) {
                    updateStatus("", false, "");
                }
            }
        }

        FileDownloader.reStart(url);
    }

    public final void bindViews() {
        titleView = (TextView) findViewById(ActivityHelper.getIdResId("niuviewid_mTitleView_view_download_result"));
        descView = (TextView) findViewById(ActivityHelper.getIdResId("niuviewid_view_download_result_desc"));
        gotoGameButton = (Button) findViewById(ActivityHelper.getIdResId("niuviewid_btn_download_result_goto_game"));

        progressBar = (ProgressBar) findViewById(ActivityHelper.getIdResId("niuviewid_pgb_download"));

        // Only the button is wired here; onClick routes it by its id.
        setClickListeners(this
                , ActivityHelper.getIdResId("niuviewid_btn_download_result_goto_game"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ActivityHelper.getLayoutResId("niulayout_act_download_apk"));

        chmod(FileUtils.getCacheDirPath());
        // downloadDir must be assigned before initDownloader, which passes it to the
        // configuration.
        downloadDir = getExternalFilesDir("").getPath();
        Logger.error("", "======= " + downloadDir);
        initDownloader();
        initTitleBar();

        // Runs last, so the downloader is initialized and the views are bound before reStart and
        // any status updates.
        loadIntentExtras();
    }

    /**
     * Empty override: the back key does nothing, so the screen cannot be left with back while it
     * is shown.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        int viewId = view.getId();

        if (ActivityHelper.getIdResId("niuviewid_btn_download_result_goto_game") == viewId) {
            // The button is enabled only in the failed, paused and completed states, so a tap
            // resumes or restarts the download.
            FileDownloader.start(url);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes the listeners added in initDownloader, so later downloader events no longer
        // reach this activity's views.
        FileDownloader.unregisterDownloadStatusListener(statusListener);
        FileDownloader.unregisterDownloadFileChangeListener(fileChangeListener);
    }

}
