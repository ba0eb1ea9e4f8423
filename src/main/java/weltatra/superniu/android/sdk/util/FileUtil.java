/*
 * Reads and writes whole text files as bytes and prepares directories and files before writing.
 * saveToFile first calls ensureFileExists, then calls writeBytesToFile on localPath joined to
 * filename. The two are joined with no separator, so localPath must end in one, and
 * getFilesDirPath returns such a path for the app's private files directory. Failures are printed
 * or logged and end as an empty string or a no-op rather than being thrown.
 */
package weltatra.superniu.android.sdk.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileUtil {
    public static final String logTag = "g";

    public static String readFile(String path) {
        try {
            File file = new File(path);
            if (!file.exists() && !file.isFile() && !file.canRead()) {
                return "";
            } else {
                FileInputStream fis = new FileInputStream(file);
                // The buffer size comes from available() and is filled by a single read. The bytes
                // become text in the platform default charset, and any exception returns "".
                byte[] b = new byte[fis.available()];
                fis.read(b);
                fis.close();
                String s = new String(b);
                return s;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    public static String saveToFile(String dataString, String localPath, String filename) {
        ensureFileExists(localPath, filename);
        byte[] datas = dataString.getBytes();
        File file = new File(localPath + filename);
        writeBytesToFile(datas, file);
        return localPath + filename;
    }

    public static void writeBytesToFile(byte[] datas, File file) {
        // A byte array falls to isEmpty's toString branch, so only null skips the write. A
        // zero-length array still opens and truncates the file.
        if (CommonUtil.isNotEmpty(datas)) {
            OutputStream fos = null;

            try {
                fos = new FileOutputStream(file);
                fos.write(datas);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Logger.logError(logTag, "FileNotFoundException:" + e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
                Logger.logError(logTag, "IOException:" + e.getMessage());
            }

            if (CommonUtil.isNotNull(fos)) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger.logError(logTag, "写入文件出错" + e.getMessage());
                }
            }
        }

    }

    /**
     * Makes sure the directory exists and is writable, then creates the file if missing.
     * Returns true when the file did not exist before.
     */
    public static boolean ensureFileExists(String localPath, String filename) {
        boolean isNewFile = false;
        File f = new File(localPath);
        if (!f.exists()) {
            // If mkdirs fails, a garbage collection is requested and a single-level mkdir is tried
            // once more.
            if (!f.mkdirs()) {
                System.gc();
                f = new File(localPath);
                f.mkdir();
            }
        } else if (!f.canWrite()) {
            // An existing directory that is not writable is deleted and then recreated.
            f.delete();
            f = new File(localPath);
            f.mkdirs();
        }

        f = new File(localPath + filename);
        if (!f.exists() && !f.isFile()) {
            // The flag is set before createNewFile runs, so true is returned even if creation then
            // fails.
            isNewFile = true;

            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return isNewFile;
    }

    public static String getFilesDirPath() {
        StringBuffer sb = new StringBuffer();
        sb.append(AppContext.getContext().getFilesDir().getAbsolutePath());
        sb.append(File.separator);
        return sb.toString();
    }
}
