/*
 * Stand-in for the FileDownloader library's org.wlf.filedownloader.DownloadFileInfo (not that library; no registry serves it).
 * Part of a small working replacement: FileDownloader really downloads a URL over HTTP into the configured folder.
 */
package org.wlf.filedownloader;

/**
 * Only sizes and path are readable; the library also offers getUrl.
 */
public class DownloadFileInfo {

    final String url;
    final String filePath;
    volatile long fileSize;
    volatile long downloadedSize;

    DownloadFileInfo(String url, String filePath) {
        this.url = url;
        this.filePath = filePath;
    }

    public long getDownloadedSizeLong() {
        return downloadedSize;
    }

    public long getFileSizeLong() {
        return fileSize;
    }

    /** 下载完成后文件的完整路径 */
    public String getFilePath() {
        return filePath;
    }
}
