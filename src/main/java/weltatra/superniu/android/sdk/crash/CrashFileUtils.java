/*
 * Static helpers for crash logs: a storage-state check, deletion of the files a filter selects,
 * and conversion of a log file name into a day key that can be compared.
 */
package weltatra.superniu.android.sdk.crash;

import android.os.Environment;

import java.io.File;
import java.io.FilenameFilter;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 崩溃日志文件工具
 */
public class CrashFileUtils {

    /**
     * 外部存储可写（写内部目录时同样可用）
     */
    public static boolean isStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 删除目录下 filter 选中的文件
     */
    public static void deleteFiles(String dir, FilenameFilter filter) {
        // listFiles returns null when the path is not a readable directory, and that case is
        // skipped; failed deletes are ignored.
        File[] files = new File(dir).listFiles(filter);
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * 日志文件名 crash-yyyyMMdd-HH:mm:ss.log 的日期，写成 "crash-" + yyyy-MM-dd 以便与清理截止日比较；
     * 不是崩溃日志时返回文件名本身
     */
    public static String getLogDate(String fileName) {
        try {
            // A name shorter than fourteen characters, or eight characters that do not parse as
            // yyyyMMdd, ends in the catch, and the name is returned unchanged.
            String day = fileName.substring("crash-".length(), "crash-".length() + 8);
            return "crash-" + DateUtils.formatDay(new SimpleDateFormat("yyyyMMdd").parse(day));
        } catch (ParseException | RuntimeException e) {
            return fileName;
        }
    }
}
