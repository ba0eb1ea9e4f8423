/*
 * Stand-in for the FileDownloader library's org.wlf.filedownloader.FileDownloader (not that library; no registry
 * serves it). A small working replacement: start/reStart download the URL over HTTP (HttpURLConnection) on a
 * background thread into the configured folder (file name = last path segment of the URL, written to a ".temp"
 * file and renamed when complete), retry as configured, and report status and progress to the registered
 * listeners on the main looper. delete removes the record and, if asked, the file.
 */
package org.wlf.filedownloader;

import android.os.Handler;
import android.os.Looper;

import org.wlf.filedownloader.file_download.base.HttpFailReason;
import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener;
import org.wlf.filedownloader.listener.OnDownloadFileChangeListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener.FileDownloadStatusFailReason;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class FileDownloader {

    private static FileDownloadConfiguration configuration;
    private static ExecutorService executor;
    private static final List<OnFileDownloadStatusListener> statusListeners = new CopyOnWriteArrayList<>();
    private static final List<OnDownloadFileChangeListener> changeListeners = new CopyOnWriteArrayList<>();
    /**
     * Records exist only in this map, so they are lost when the process ends; the library keeps
     * them in a database, so it still knows earlier downloads after a restart.
     */
    private static final Map<String, DownloadFileInfo> records = new ConcurrentHashMap<>();
    private static final Map<String, Task> running = new ConcurrentHashMap<>();

    private FileDownloader() {
    }

    public static synchronized void init(FileDownloadConfiguration config) {
        if (executor == null || config.downloadTaskSize != configuration.downloadTaskSize) {
            if (executor != null) {
                executor.shutdown();
            }
            executor = Executors.newFixedThreadPool(config.downloadTaskSize, r -> {
                Thread t = new Thread(r, "FileDownloader");
                t.setDaemon(true);
                return t;
            });
        }
        configuration = config;
    }

    public static void registerDownloadStatusListener(OnFileDownloadStatusListener listener) {
        if (!statusListeners.contains(listener)) {
            statusListeners.add(listener);
        }
    }

    public static void unregisterDownloadStatusListener(OnFileDownloadStatusListener listener) {
        statusListeners.remove(listener);
    }

    public static void registerDownloadFileChangeListener(OnDownloadFileChangeListener listener) {
        if (!changeListeners.contains(listener)) {
            changeListeners.add(listener);
        }
    }

    public static void unregisterDownloadFileChangeListener(OnDownloadFileChangeListener listener) {
        changeListeners.remove(listener);
    }

    /** 开始（或继续）下载；已下载完成的文件直接回调完成 */
    public static void start(String url) {
        checkInit();
        if (url != null && running.containsKey(url)) {
            return;
        }
        final DownloadFileInfo info = url == null ? null : record(url);
        if (info != null && new File(info.filePath).exists()) {
            onMain(() -> {
                for (OnFileDownloadStatusListener l : statusListeners) {
                    l.onFileDownloadStatusCompleted(info);
                }
            });
            return;
        }
        submit(url, info);
    }

    /** 丢掉已下载的内容，重新下载 */
    public static void reStart(String url) {
        checkInit();
        if (url != null) {
            Task old = running.remove(url);
            if (old != null) {
                old.cancelled = true;
            }
            DownloadFileInfo info = record(url);
            new File(info.filePath).delete();
            new File(info.filePath + ".temp").delete();
            info.downloadedSize = 0;
            submit(url, info);
        } else {
            submit(null, null);
        }
    }

    public static void delete(final String url, final boolean deleteDownloadedFile, final OnDeleteDownloadFileListener listener) {
        final DownloadFileInfo info = url == null ? null : records.get(url);
        onMain(() -> {
            if (listener != null) {
                listener.onDeleteDownloadFilePrepared(info);
            }
            Task task = url == null ? null : running.remove(url);
            if (task != null) {
                task.cancelled = true;
            }
            boolean ok = url != null;
            if (info != null) {
                new File(info.filePath + ".temp").delete();
                File file = new File(info.filePath);
                if (deleteDownloadedFile && file.exists()) {
                    ok = file.delete();
                }
                if (ok) {
                    records.remove(url);
                    for (OnDownloadFileChangeListener l : changeListeners) {
                        l.onDownloadFileDeleted(info);
                    }
                }
            }
            if (listener != null) {
                if (ok) {
                    listener.onDeleteDownloadFileSuccess(info);
                } else {
                    listener.onDeleteDownloadFileFailed(info, new OnDeleteDownloadFileListener.DeleteDownloadFileFailReason(
                            "cannot delete download file of " + url));
                }
            }
        });
    }

    private static void checkInit() {
        if (configuration == null) {
            throw new IllegalStateException("FileDownloader.init(FileDownloadConfiguration) was not called");
        }
    }

    private static DownloadFileInfo record(String url) {
        DownloadFileInfo info = records.get(url);
        if (info == null) {
            String name = url.substring(url.lastIndexOf("/") + 1);
            info = new DownloadFileInfo(url, new File(configuration.fileDownloadDir, name).getAbsolutePath());
            records.put(url, info);
            final DownloadFileInfo created = info;
            onMain(() -> {
                for (OnDownloadFileChangeListener l : changeListeners) {
                    l.onDownloadFileCreated(created);
                }
            });
        }
        return info;
    }

    private static void submit(final String url, final DownloadFileInfo info) {
        URL parsed = null;
        try {
            parsed = new URL(url);
        } catch (Exception ignored) {
        }
        if (parsed == null || !parsed.getProtocol().startsWith("http") || info == null) {
            fail(url, info, new FileDownloadStatusFailReason(url, "illegal url: " + url,
                    FileDownloadStatusFailReason.TYPE_URL_ILLEGAL, null));
            return;
        }
        Task task = new Task(parsed, info, configuration);
        running.put(url, task);
        onMain(() -> {
            for (OnFileDownloadStatusListener l : statusListeners) {
                l.onFileDownloadStatusWaiting(info);
            }
        });
        executor.execute(task);
    }

    private static void fail(final String url, final DownloadFileInfo info, final FileDownloadStatusFailReason reason) {
        onMain(() -> {
            for (OnFileDownloadStatusListener l : statusListeners) {
                l.onFileDownloadStatusFailed(url, info, reason);
            }
        });
    }

    private static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static final class Task implements Runnable {

        final URL url;
        final DownloadFileInfo info;
        final FileDownloadConfiguration config;
        volatile boolean cancelled;

        Task(URL url, DownloadFileInfo info, FileDownloadConfiguration config) {
            this.url = url;
            this.info = info;
            this.config = config;
        }

        @Override
        public void run() {
            FileDownloadStatusFailReason reason = null;
            for (int attempt = 0; attempt <= config.retryDownloadTimes && !cancelled; attempt++) {
                if (attempt > 0) {
                    final int times = attempt;
                    onMain(() -> {
                        for (OnFileDownloadStatusListener l : statusListeners) {
                            l.onFileDownloadStatusRetrying(info, times);
                        }
                    });
                }
                reason = download();
                if (reason == null || FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_IS_FULL.equals(reason.getType())) {
                    break;
                }
            }
            if (running.get(info.url) == this) {
                running.remove(info.url);
            }
            if (cancelled) {
                return;
            }
            if (reason != null) {
                fail(info.url, info, reason);
            } else {
                onMain(() -> {
                    for (OnFileDownloadStatusListener l : statusListeners) {
                        l.onFileDownloadStatusCompleted(info);
                    }
                });
            }
        }

        /** 一次下载；成功返回 null */
        private FileDownloadStatusFailReason download() {
            String u = info.url;
            onMain(() -> {
                for (OnFileDownloadStatusListener l : statusListeners) {
                    l.onFileDownloadStatusPreparing(info);
                }
            });
            HttpURLConnection conn = null;
            File temp = new File(info.filePath + ".temp");
            try {
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(config.connectTimeout);
                conn.setReadTimeout(config.connectTimeout);
                int code = conn.getResponseCode();
                if (code / 100 != 2) {
                    return new FileDownloadStatusFailReason(u, "HTTP " + code, FileDownloadStatusFailReason.TYPE_UNKNOWN, null);
                }
                info.fileSize = conn.getContentLengthLong();
                info.downloadedSize = 0;
                onMain(() -> {
                    for (OnFileDownloadStatusListener l : statusListeners) {
                        l.onFileDownloadStatusPrepared(info);
                    }
                });
                File dir = temp.getParentFile();
                dir.mkdirs();
                if (info.fileSize > 0 && dir.getUsableSpace() < info.fileSize) {
                    return new FileDownloadStatusFailReason(u, "storage space is full",
                            FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_IS_FULL, null);
                }
                long begin = System.currentTimeMillis();
                long lastReport = 0;
                // Each attempt reads the whole body from byte 0 and overwrites the .temp file,
                // since no Range header is sent; the library instead resumes an unfinished
                // download from where it stopped.
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        if (cancelled) {
                            return null;
                        }
                        out.write(buf, 0, n);
                        info.downloadedSize += n;
                        long now = System.currentTimeMillis();
                        if (now - lastReport >= 200) {
                            lastReport = now;
                            reportProgress(begin, now);
                        }
                    }
                }
                if (info.fileSize <= 0) {
                    info.fileSize = info.downloadedSize;
                }
                reportProgress(begin, System.currentTimeMillis());
                if (cancelled) {
                    return null;
                }
                File target = new File(info.filePath);
                target.delete();
                if (!temp.renameTo(target)) {
                    return new FileDownloadStatusFailReason(u, "cannot save " + target, FileDownloadStatusFailReason.TYPE_UNKNOWN, null);
                }
                return null;
            } catch (SocketTimeoutException e) {
                return new FileDownloadStatusFailReason(u, e.toString(), HttpFailReason.TYPE_NETWORK_TIMEOUT, e);
            } catch (IOException e) {
                String type = temp.getParentFile().getUsableSpace() == 0 ? FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_IS_FULL
                        : HttpFailReason.TYPE_NETWORK_DENIED;
                return new FileDownloadStatusFailReason(u, e.toString(), type, e);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        private void reportProgress(long begin, long now) {
            final long done = info.downloadedSize;
            final float speed = done / 1024f / Math.max(0.001f, (now - begin) / 1000f);
            final long remaining = info.fileSize > done && speed > 0 ? (long) ((info.fileSize - done) / 1024f / speed) : 0;
            onMain(() -> {
                for (OnFileDownloadStatusListener l : statusListeners) {
                    l.onFileDownloadStatusDownloading(info, speed, remaining);
                }
                for (OnDownloadFileChangeListener l : changeListeners) {
                    l.onDownloadFileUpdated(info, OnDownloadFileChangeListener.Type.DOWNLOADED_SIZE);
                }
            });
        }
    }
}
