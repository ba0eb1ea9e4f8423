/*
 * Sets up the X5 web core and Bugly crash reporting through one shared instance. init starts the
 * X5 environment with callbacks that only log, applies the X5 loader settings and allows the core
 * to download on mobile data. It then builds a Bugly strategy that uploads only from the app's
 * main process, reads the Bugly app id from manifest meta-data, and starts Bugly only when that id
 * is present. The two private helpers supply the process name and the meta-data value.
 */
package weltatra.superniu.web.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

public class AppSetUtil {

    private static AppSetUtil instance;
    protected static final String TAG = "AppSetUtil";

    private AppSetUtil() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static AppSetUtil getInstance() {
        if (instance == null)
            instance = new AppSetUtil();
        return instance;
    }

    /**
     * Reads one value from the application's manifest meta-data. String.valueOf keeps a value
     * stored as a number usable, so an Integer 12345 comes back as "12345". A missing bundle, a
     * missing key or a failed package lookup all give "".
     */
    private String getMeta(Context app, String key) {
        ApplicationInfo appInfo = null;
        try {
            appInfo = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            Object value = appInfo.metaData == null ? null : appInfo.metaData.get(key);
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Reads the first line of /proc/<pid>/cmdline, where the process name ends in a NUL byte. trim
     * strips characters up to U+0020, which includes NUL, so "com.app\0" becomes "com.app". Any
     * read error is printed and yields null.
     */
    private static String getProcessName(int pid) {
        String result = null;
        BufferedReader reader = null;
        try {
            String line;
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            line = reader.readLine();
            if (!TextUtils.isEmpty(line)) {
                line = line.trim();
            }
            result = line;
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public void init(Context context, Boolean isDebug) {
        // The callbacks only log when the X5 core and view finish loading; init does not wait for
        // them and carries on straight away.
        QbSdk.initX5Environment(context, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
                LogUtil.getInstance().log(" onCoreInitFinished2 is ");
            }

            @Override
            public void onViewInitFinished(boolean b) {
                LogUtil.getInstance().log(" onViewInitFinished is " + b);
            }
        });
        // ---------------------x5-----------------------
        HashMap map = new HashMap();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);
        // Lets the X5 core download when the device is not on Wi-Fi.
        QbSdk.setDownloadWithoutWifi(true);
        // ---------------------bugly-----------------------
        String packageName = context.getPackageName();
        String processName = getProcessName(android.os.Process.myPid());
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // Uploads are allowed only when the process name equals the package name, or when it could
        // not be read. For example, "com.app:remote" differs from "com.app", so that process does
        // not upload.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        String appId = getMeta(context, "BUGLY_APPID");
        // A failed package lookup or a missing meta-data value makes getMeta return "", which lands
        // here and skips Bugly.
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        LogUtil.getInstance().log("BUGLY初始化:" + appId);
        CrashReport.initCrashReport(context, appId, isDebug, strategy);
    }
}
