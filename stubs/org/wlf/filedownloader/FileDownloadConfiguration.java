/*
 * Stand-in for the FileDownloader library's org.wlf.filedownloader.FileDownloadConfiguration (not that library; no registry serves it).
 * Part of a small working replacement: FileDownloader really downloads a URL over HTTP into the configured folder.
 */
package org.wlf.filedownloader;

import android.content.Context;

public class FileDownloadConfiguration {

    final String fileDownloadDir;
    final int downloadTaskSize;
    final int retryDownloadTimes;
    final int connectTimeout;

    private FileDownloadConfiguration(Builder builder) {
        fileDownloadDir = builder.fileDownloadDir;
        downloadTaskSize = builder.downloadTaskSize;
        retryDownloadTimes = builder.retryDownloadTimes;
        connectTimeout = builder.connectTimeout;
    }

    public static class Builder {

        private String fileDownloadDir;
        private int downloadTaskSize = 2;
        private int retryDownloadTimes = 0;
        private int connectTimeout = 15000;

        public Builder(Context context) {
            fileDownloadDir = context.getFilesDir().getAbsolutePath();
        }

        /** 下载文件存储的根目录 */
        public Builder configFileDownloadDir(String dir) {
            fileDownloadDir = dir;
            return this;
        }

        /** 同时下载的数量 */
        public Builder configDownloadTaskSize(int size) {
            downloadTaskSize = Math.max(1, size);
            return this;
        }

        /** 下载失败后重试的次数 */
        public Builder configRetryDownloadTimes(int times) {
            retryDownloadTimes = Math.max(0, times);
            return this;
        }

        /** 连接超时（毫秒） */
        public Builder configConnectTimeout(int timeout) {
            connectTimeout = timeout;
            return this;
        }

        public FileDownloadConfiguration build() {
            return new FileDownloadConfiguration(this);
        }
    }
}
