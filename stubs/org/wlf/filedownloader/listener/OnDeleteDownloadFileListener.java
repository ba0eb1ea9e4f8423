/*
 * Stand-in for the FileDownloader library's org.wlf.filedownloader.listener.OnDeleteDownloadFileListener (not that library; no registry serves it).
 * Part of a small working replacement: FileDownloader really downloads a URL over HTTP into the configured folder.
 */
package org.wlf.filedownloader.listener;

import org.wlf.filedownloader.DownloadFileInfo;

/** 删除下载文件的监听，回调都在主线程 */
public interface OnDeleteDownloadFileListener {

    void onDeleteDownloadFilePrepared(DownloadFileInfo downloadFileInfo);

    void onDeleteDownloadFileSuccess(DownloadFileInfo downloadFileInfo);

    void onDeleteDownloadFileFailed(DownloadFileInfo downloadFileInfo, DeleteDownloadFileFailReason failReason);

    class DeleteDownloadFileFailReason extends Exception {

        public DeleteDownloadFileFailReason(String message) {
            super(message);
        }
    }
}
