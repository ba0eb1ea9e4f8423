/*
 * Stand-in for the FileDownloader library's org.wlf.filedownloader.listener.OnDownloadFileChangeListener (not that library; no registry serves it).
 * Part of a small working replacement: FileDownloader really downloads a URL over HTTP into the configured folder.
 */
package org.wlf.filedownloader.listener;

import org.wlf.filedownloader.DownloadFileInfo;

/** 下载文件记录变化监听，回调都在主线程 */
public interface OnDownloadFileChangeListener {

    void onDownloadFileCreated(DownloadFileInfo downloadFileInfo);

    void onDownloadFileUpdated(DownloadFileInfo downloadFileInfo, Type type);

    void onDownloadFileDeleted(DownloadFileInfo downloadFileInfo);

    enum Type {
        DOWNLOAD_STATUS, DOWNLOADED_SIZE
    }
}
