/*
 * Path and file helpers for the app cache, the files directory and external storage. The write
 * methods chain three steps: ensureFileExists creates the target, readStreamToBytes buffers the
 * input, and writeBytesToFile writes it. Paths are joined by plain string concatenation, which is
 * why the directory getters append a separator. Most failures are printed or logged under
 * CACHE_TAG rather than thrown; readStreamToBytes is the exception and turns an IOException into
 * an IllegalStateException.
 */
package com.weltatra.android.sdk.helper;

import android.os.Environment;

import com.weltatra.android.sdk.util.ActivityHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具
 */
public class FileUtils {
    /**
     * Log tag for writeBytesToFile's error messages.
     */
    public static final String CACHE_TAG = "q";

    /**
     * The returned path ends with a separator, so a file name can be appended directly, e.g. cache
     * dir + "a.txt".
     */
    public static String getCacheDirPath() {
        // Needs ActivityHelper to hold a context already; MultiImageSelectorActivity runs
        // ActivityHelper.init when that context is null.
        return ActivityHelper.getGlobalApplicationContext().getCacheDir()
                .getAbsolutePath().concat(File.separator);
    }

    /**
     * targetPath must end with a separator because paths are joined by plain concatenation:
     * "/data/x" + "a.bin" gives "/data/xa.bin". The path is returned even if the write failed.
     */
    public static String writeStreamToFile(InputStream inputStream, String targetPath, String fileName) {
        // The file is created first, so it exists afterwards even when no bytes get written.
        ensureFileExists(targetPath, fileName);
        // The whole stream is read into memory here; if reading fails, the IllegalStateException
        // escapes and the empty file created above stays behind.
        byte[] data = readStreamToBytes(inputStream);
        File file = new File(targetPath + fileName);
        writeBytesToFile(data, file);
        return targetPath + fileName;
    }

    /**
     * Copies the stream to targetPath + fileName exactly as writeStreamToFile does; no archive is
     * unpacked.
     */
    public static String extract(InputStream inputStream, String targetPath, String fileName) {
        return writeStreamToFile(inputStream, targetPath, fileName);
    }

    /**
     * content must be non-null, since getBytes is called on it without a check.
     */
    public static String writeStringToFile(String content, String targetPath, String fileName) {
        ensureFileExists(targetPath, fileName);
        // getBytes uses the platform default charset, which is the same one readFileToString
        // decodes with.
        byte[] data = content.getBytes();
        File file = new File(targetPath + fileName);
        writeBytesToFile(data, file);
        return targetPath + fileName;
    }

    /**
     * Empties folderPath and then deletes it as well, because deleteRoot is passed as true.
     */
    public static void clearDirectory(String folderPath) {
        deleteDirectory(folderPath, true);
    }

    /**
     * Files go first, then subdirectories recursively. deleteRoot is also passed down, so with
     * false, nested directories are emptied but kept.
     */
    public static void deleteDirectory(String dirPathStr, boolean deleteRoot) {
        File dirPath = new File(dirPathStr);
        if (dirPath.exists()) {
            File[] file = dirPath.listFiles();
            for (File file2 : file) {
                if (file2.isFile()) {
                    // The delete result is ignored, so a file that cannot be removed stays without
                    // any report.
                    file2.delete();
                } else if (file2.isDirectory()) {
                    // Example: deleteDirectory("/c/x", false) on /c/x/a/b.txt deletes b.txt and
                    // keeps both /c/x/a and /c/x.
                    deleteDirectory(file2.getPath(), deleteRoot);
                }
            }
            // This runs last because File.delete fails on a non-empty directory.
            if (deleteRoot) {
                dirPath.delete();
            }
        }
    }

    /**
     * Writes only when CommonUtils.isNotEmpty(b) holds, otherwise the file is left as is. Errors
     * are logged, not thrown.
     */
    public static void writeBytesToFile(byte[] b, File file) {
        OutputStream output = null;
        if (CommonUtils.isNotEmpty(b)) {
            try {
                // FileOutputStream truncates an existing file, so the new bytes replace the old
                // contents rather than append.
                output = new FileOutputStream(file);
                output.write(b);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Logger.error(CACHE_TAG, "FileNotFoundException:" + e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
                Logger.error(CACHE_TAG, "IOException:" + e.getMessage());
            }
            // close sits outside the write try, so it also runs after a failed write.
            if (CommonUtils.isNotNull(output)) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger.error(CACHE_TAG, "写入文件出错" + e.getMessage());
                }
            }
        }
    }

    /**
     * Creates the directory and the file if needed; returns true when the file did not exist before.
     */
    public static boolean ensureFileExists(String filePath, String fileName) {
        File file;
        boolean resultbool = false;
        file = new File(filePath);
        // mkdirs creates missing parents. If it fails, the retry with mkdir creates only the last
        // level.
        if (!file.exists()) {
            boolean tempbool = file.mkdirs();
            if (!tempbool) {
                // A garbage collection is requested before the single-level retry; the result of
                // mkdir is not checked.
                System.gc();
                new File(filePath).mkdir();
            }
        } else {
            // An existing but unwritable path is deleted and recreated as a directory.
            if (!file.canWrite()) {
                file.delete();
                new File(filePath).mkdirs();
            }
        }
        // Joining filePath + fileName again relies on filePath ending in a separator.
        file = new File(filePath + fileName);
        // true means the file was absent on entry, whether or not createNewFile succeeded.
        if (!file.exists() && !file.isFile()) {
            try {
                file.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            resultbool = true;
        }
        return resultbool;

    }

    /**
     * Buffers the whole stream in memory, 1024 bytes per read. An IOException, such as a dropped
     * or timed-out download, is thrown on as an IllegalStateException, so no partial data is kept.
     */
    public static byte[] readStreamToBytes(InputStream in) {
        byte[] buf = new byte[1024];
        ByteArrayOutputStream ot = new ByteArrayOutputStream();
        try {
            int len;
            while ((len = in.read(buf)) != -1) {
                ot.write(buf, 0, len);
            }
            // Closing the input here means callers must not read from the stream afterwards.
            ot.close();
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }
        // toByteArray still works after close, because closing a ByteArrayOutputStream has no
        // effect.
        return ot.toByteArray();
    }

    /**
     * Same trailing-separator rule as getCacheDirPath, but for the app's private files directory.
     */
    public static String getFilesDirPath() {
        return ActivityHelper.getGlobalApplicationContext().getFilesDir()
                .getAbsolutePath().concat(File.separator);
    }

    /**
     * Returns an empty string when the file cannot be opened or read.
     */
    public static String readFileToString(String filePath) {
        String content = "";
        FileInputStream in = null;
        try {
            File f = new File(filePath);
            // Any one check passing is enough, so an existing directory also reaches
            // FileInputStream; its exception is caught and content stays empty.
            if (f.exists() || f.isFile() || f.canRead()) {
                in = new FileInputStream(f);
                // The buffer is sized by available(), which for a local file is the remaining
                // length; one read call is made into it.
                byte[] buffer = new byte[in.available()];
                in.read(buffer);
                content = new String(buffer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (CommonUtils.isNotNull(in)) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return content;
    }

    /**
     * Callers get an empty string, not null, when storage is not mounted.
     */
    public static String getExternalStoragePath() {
        String strExtDir;
        if (isExternalStorageMounted()) {
            // The separator is appended, as in the other path getters, so file names can be
            // concatenated directly.
            strExtDir = Environment.getExternalStorageDirectory()
                    .getAbsolutePath().concat(File.separator);
        } else {
            strExtDir = "";
        }
        return strExtDir;
    }

    public static boolean isExternalStorageMounted() {
        boolean blnIsMounted = false;
        // Only MEDIA_MOUNTED counts; a read-only mount (MEDIA_MOUNTED_READ_ONLY) returns false.
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            blnIsMounted = true;
        }
        return blnIsMounted;
    }
}
