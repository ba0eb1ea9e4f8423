/*
 * Stand-in for the FileDownloader library's org.wlf.filedownloader.file_download.base.HttpFailReason (not that library; no registry serves it).
 * Part of a small working replacement: FileDownloader really downloads a URL over HTTP into the configured folder.
 */
package org.wlf.filedownloader.file_download.base;

/** 网络失败的类型，与 FileDownloadStatusFailReason.getType() 比较 */
public final class HttpFailReason {

    public static final String TYPE_NETWORK_DENIED = HttpFailReason.class.getName() + "_TYPE_NETWORK_DENIED";
    public static final String TYPE_NETWORK_TIMEOUT = HttpFailReason.class.getName() + "_TYPE_NETWORK_TIMEOUT";

    private HttpFailReason() {
    }
}
