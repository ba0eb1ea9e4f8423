/*
 * Downloads an APK from a URL with the FileDownloader library and hands the finished file to the
 * system package installer, reporting progress to a caller-supplied Handler. start stores the
 * context, handler and URL in static fields, configures the downloader, and then either installs a
 * file that is already present or restarts the download. The registered status listener then posts
 * progress messages with what 2 and a whole percentage, and on completion posts what 1 with 100
 * and calls installApk. All state is static, so start must run before any listener callback, and a
 * second start overwrites the fields that callbacks of an earlier download read.
 */
package com.weltatra.android.sdk.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import androidx.core.content.FileProvider;

import com.weltatra.android.sdk.util.ActivityHelper;

import java.io.File;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloadConfiguration;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener;
import org.wlf.filedownloader.listener.OnDownloadFileChangeListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.simple.OnSimpleFileDownloadStatusListener;

public class ApkDownloader {

    public static Context  appContext;
    public static Handler handler;
    public static String apkUrl = "";
    public static String downloadDir = "";

    public static Handler getHandler() {
        return handler;
    }

    public static void start(Context context, String aUrl, Handler progressHandler) {
        appContext = context;
        handler = progressHandler;
        downloadDir = appContext.getExternalFilesDir("niuniuapk").getPath().toString();
        apkUrl = aUrl;
        initDownloader();
        // The file name is the text after the last slash, so a URL ending in /dl/game.apk is saved
        // as game.apk inside downloadDir.
        String destination = downloadDir.concat( File.separator);
        String fileName = apkUrl.substring(apkUrl.lastIndexOf("/") + 1);
        File file = new File(destination.concat(fileName));
        Logger.debug("file=", "" + file.getAbsolutePath());
        // A file with that name counts as complete and is installed at once without any size or
        // content check; the what 1 / obj 100 message tells the handler the download is at 100%.
        if (file.exists()) {
            Logger.debug("file=1", "" + file.getAbsolutePath());
            installApk(file);
            Message msg = new Message();
            msg.what = 1;
            msg.obj = 100;
            handler.sendMessage(msg);
        } else {
            Logger.debug("file=2", "" + file.getAbsolutePath());
            // Progress, failure and completion for this URL arrive later through
            // downloadStatusListener, which initDownloader registered just above.
            FileDownloader.reStart(apkUrl);
        }
    }

    /**
     * 安装APK
     */
    public static  void installApk(File file) {
        Intent intent = new Intent();
        // 执行动作
        intent.setAction(Intent.ACTION_VIEW);
        // 执行的数据类型
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT>23) {
            Uri apkUri = FileProvider.getUriForFile(appContext, appContext.getPackageName() + ".file_provider", file);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            // 给目标应用一个临时授权
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        else{
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }

        // 存在可处理该Intent的界面时才启动安装
        if (appContext.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
            appContext.startActivity(intent);
        }

    }

    public static boolean setDownloading(boolean downloading) {
        return downloading;
    }
    public static String getApkUrl() {
        return apkUrl;
    }

    public static OnFileDownloadStatusListener downloadStatusListener//
            = new OnSimpleFileDownloadStatusListener() {

        /**
         * 等待下载 可更新UI提示用户
         */
        @Override
        public void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo) {
            setDownloading(false);
        }

        /**
         * 准备中 可更新UI提示用户
         */
        @Override
        public void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo) {
            setDownloading(false);
        }

        /**
         * 准备好了 可更新UI提示用户
         */
        @Override
        public void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo) {
            setDownloading(false);
        }

        /**
         * 正在下载 可更新UI提示用户
         *
         * @param downloadSpeed    单位KB/s
         * @param remainingTime    单位秒
         */
        @Override
        public void onFileDownloadStatusDownloading(DownloadFileInfo
                                                            downloadFileInfo, float downloadSpeed, long remainingTime) {
            String desc = "";
            float proce;
            Message msg1;
            // Sizes become megabytes rounded to two decimals via Math.round(x*100)/100. Example:
            // 5,242,880 of 10,485,760 bytes gives 5.0 and 10.0 MB, so proce = 5.0*100/10.0 = 50.0
            // and the handler receives what 2 with obj 50. With a total size of 0, the float
            // division yields NaN or Infinity, which the int cast turns into 0 or
            // Integer.MAX_VALUE.
            float curMB = (float) downloadFileInfo.getDownloadedSizeLong() / 1024 / 1024;
            float totalMB = (float) downloadFileInfo.getFileSizeLong() / 1024 / 1024;
            double p11 = curMB * 100.0;
            curMB = (float) (Math.round(p11) / 100F);
            double p12 = totalMB * 100.0;
            totalMB = (float) (Math.round(p12) / 100F);
            double curProgress = curMB * 100;
            // 百分比进度
            proce = (float) curProgress / totalMB;
            // desc is only written to the log; the handler receives just the integer percentage.
            desc = (int) proce + "%" + "   " + curMB + "M/" + totalMB + "M" + "    " + downloadSpeed + "KB/s";
            Logger.error("desc:", desc);
            msg1 = new Message();
            msg1.what = 2;
            msg1.obj = (int) proce;
            handler.sendMessage(msg1);
            setDownloading(false);
        }

        /**
         * 暂停了 可更新UI提示用户
         */
        @Override
        public void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo) {
            setDownloading(false);
        }

        /**
         * 下载失败了 可更新UI提示用户
         *
         * @param downloadUrl     下载地址，用户可用prepared接口，用此地址再次触发下载
         */
        @Override
        public void onFileDownloadStatusFailed(String downloadUrl,//
                                               DownloadFileInfo downloadFileInfo, FileDownloadStatusFailReason failReason) {
            String failType = failReason.getType(); // 下载失败的类型 例如：
            // FileDownloadStatusFailReason.TYPE_NETWORK_DENIED
            String failUrl = failReason.getUrl(); // 下载失败的地址
            Throwable failCause = failReason.getCause(); // 下载失败的错误详细信息
            // The toast shows the failing URL directly followed by the library's failure message.
            ActivityHelper.showToast(downloadUrl + failReason.getMessage());
            setDownloading(false);
        }

        /**
         * 该文件已经下载完成了 可更新UI提示用户
         */
        @Override
        public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
            // The 100% message goes out before the file check, so the handler can see 100 even
            // when the file turns out to be missing and the download starts again.
            Message msg111 = new Message();
            msg111.what = 1;
            msg111.obj = 100;
            getHandler().sendMessage(msg111);
            String fname = downloadFileInfo.getFilePath();
            Logger.error("apk:", fname);
            File file = new File(fname);
            if (file.exists()) {
                installApk(file);
                setDownloading(true);
            } else {
                // A missing file triggers both a delete of the download record and an immediate
                // restart; deleteListener restarts once more after the delete succeeds or fails.
                FileDownloader.delete(getApkUrl(), true, getDeleteListener());
                FileDownloader.reStart(getApkUrl());

            }
        }

        /**
         * 下载重试 可更新UI提示用户
         */
        @Override
        public void onFileDownloadStatusRetrying(DownloadFileInfo downloadFileInfo, int retryTimes) {
            setDownloading(false);
        }
    };

    /**
     * 非常重要：文件下载文件真实信息变化监听器
     */
    public static OnDownloadFileChangeListener downloadChangeListener = new OnDownloadFileChangeListener() {

        /**
         * 下载文件创建成功
         */
        @Override
        public void onDownloadFileCreated(DownloadFileInfo downloadFileInfo) {

        }

        /**
         * 下载文件更新
         *
         * @param type             更新类型
         */
        @Override
        public void onDownloadFileUpdated(DownloadFileInfo downloadFileInfo, Type type) {

        }

        /**
         * 下载文件删除
         */
        @Override
        public void onDownloadFileDeleted(DownloadFileInfo downloadFileInfo) {

        }
    };

    /**
     * 文件删除监听接口
     */
    public static OnDeleteDownloadFileListener deleteListener = new OnDeleteDownloadFileListener() {

        /**
         * 准备删除 可用于变更UI显示
         */
        @Override
        public void onDeleteDownloadFilePrepared(DownloadFileInfo
                                                         downloadFileInfo) {
            Logger.error("000000000000000000004", "准备删除中。。。");

        }

        /**
         * 删除成功
         */
        @Override
        public void onDeleteDownloadFileSuccess(DownloadFileInfo
                                                        downloadFileInfo) {
            // 只有这里删除成功之后，才允许对原file进行操作
            FileDownloader.reStart(getApkUrl());
            Logger.error("000000000000000000005", "删除成功。。。");

        }

        /**
         * 删除失败
         */
        @Override
        public void onDeleteDownloadFileFailed(DownloadFileInfo downloadFileInfo,//
                                               DeleteDownloadFileFailReason failReason) {
            // 不允许对原file进行操作
            FileDownloader.reStart(getApkUrl());
            // Success and failure of the delete both call reStart, so the download is retried
            // whatever happens to the old record.
            Logger.error("000000000000000000003", failReason.toString());
        }
    };

    public static OnDeleteDownloadFileListener getDeleteListener() {
        return deleteListener;
    }
    /**
     * Reads appContext and downloadDir, so it only works after start has set them; each start
     * rebuilds the configuration and registers the listeners again. It allows three parallel
     * tasks, two retries after a failure and a 25-second connect timeout.
     */
    public static void initDownloader() {
        FileDownloadConfiguration.Builder builder = new FileDownloadConfiguration.Builder(appContext);
        /**
         * 下载文件存储的根目录
         */
        builder.configFileDownloadDir(downloadDir);
        /**
         * 同时下载的数量
         */
        builder.configDownloadTaskSize(3);
        /**
         * 下载失败后，重试的次数
         */
        builder.configRetryDownloadTimes(2);

        /**
         * 连接超时时间
         */
        builder.configConnectTimeout(25000);// 25秒

        FileDownloader.init(builder.build());
        FileDownloader.registerDownloadStatusListener(downloadStatusListener);
        // 注册下载文件信息变化监听器
        FileDownloader.registerDownloadFileChangeListener(downloadChangeListener);
    }

}
