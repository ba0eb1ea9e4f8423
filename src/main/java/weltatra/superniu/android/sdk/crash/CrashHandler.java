/*
 * Captures the previous default handler and installs the one shared instance when init runs. On a
 * crash, a separate looper thread uploads the trace and shows a toast. Meanwhile the crashing
 * thread fills infoMap with package and Build data and writes the report to a timestamped file.
 * Any non-null throwable counts as handled, so the process is killed after two three-second waits
 * rather than passed to the captured handler. init must run before any crash, because
 * getCrashDirectory and collectDeviceInfo read the context it stores.
 */
package weltatra.superniu.android.sdk.crash;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import weltatra.superniu.android.niusdklib.stacktrace.StackTraceFormatter;
import weltatra.superniu.android.sdk.net.NiuSuperRequest;

/**
 * Process-wide singleton installed as the default uncaught-exception handler. It writes version
 * and device info plus the stack trace to a log file, uploads the trace, then kills the process.
 */
@SuppressLint("SimpleDateFormat")
public class CrashHandler implements
Thread.UncaughtExceptionHandler {
    public static String logTag = "MyCrash";


    // 系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler defaultHandler;
    // CrashHandler实例
    private static CrashHandler instance =new CrashHandler();

    // 程序的Context对象
    Context context;

    /** 用来保存设备信息 */
    private Map<String, String> infoMap =new HashMap<>();
    private DateFormat dateFormat =new SimpleDateFormat("yyyy-MM-dd");

    /** 保证只有一个CrashHandler实例 */
    private CrashHandler() {
    }

    /**
     * Names the file after the current time to the second, in the pattern
     * crash-yyyyMMdd-HH:mm:ss.log. The file is opened in append mode, so two reports in the same
     * second share one file. When storage is not writable, nothing is written but the name is
     * still returned.
     */
    private String writeCrashFile(String content) throws IOException {
        DateFormat time = new SimpleDateFormat("yyyyMMdd-HH:mm:ss");
        String file = "crash-" + time.format(new Date()) + ".log";
        if (CrashFileUtils.isStorageWritable()) {
            String path = getCrashDirectory();
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            FileOutputStream fos = new FileOutputStream(path+file, true);

            try {
                fos.write(content.getBytes());
                fos.flush();
            } finally {
                fos.close();
            }
        }
        return file;
    }

    /** 获取CrashHandler实例 ,单例模式 */
    public static CrashHandler getInstance() {
        return instance;
    }


    /**
     *
     * 功能描述：自定义错误处理,收集错误信息 发送错误报告等操作均在此完成.
     *
     * @param ex
     * @return true:如果处理了该异常信息;否则返回false.
     */
    private boolean handleException(Throwable ex) {
        // A null throwable is the only input that returns false, and only then can
        // uncaughtException hand off to the previous handler.
        if (ex ==null) {
            return false;
        }
        try {
            // Toast needs a thread with a Looper, and the crashing thread is about to block in
            // sleep. Looper.loop does not return, so this thread keeps running until the process
            // is killed.
            new Thread(){
                public void run() {
                    Looper.prepare();
                    // 上报崩溃信息（这个线程有 Looper，请求在其上回调）
                    NiuSuperRequest.uploadCrashInfo(StackTraceFormatter.getStackTraceString(ex));
                    Toast.makeText(context,"很抱歉,程序出现异常，正在收集异常,即将退出（您可以前往文件管理-内部存储-crash,将最新的崩溃日志发给技术人员哦~）", Toast.LENGTH_LONG).show();
                    Looper.loop();
                }

            }.start();
            // These run on the crashing thread at the same time as the upload thread, not after
            // it.
            collectDeviceInfo(context);
            saveCrashInfo(ex);


            // Gives the toast and upload time to proceed; uncaughtException then waits three more
            // seconds before killing the process.
            SystemClock.sleep(3000);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return true;
    }

    /**
     * Builds the report as a CRLF and timestamp line, then one key=value line per infoMap entry in
     * HashMap iteration order, then the stack traces, and returns the written file name.
     */
    private String saveCrashInfo(Throwable ex) throws IOException {

        StringBuffer sb =new StringBuffer();
        try {
            SimpleDateFormat sDateFormat =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String date = sDateFormat.format(new java.util.Date());
            sb.append("\r\n" + date +"\n");
            for (Map.Entry<String, String> entry : infoMap.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                sb.append(key +"=" + value +"\n");
            }

            StringWriter writer =new StringWriter();
            PrintWriter printWriter =new PrintWriter(writer);
            ex.printStackTrace(printWriter);
            Throwable cause = ex.getCause();
            // printStackTrace on ex already lists its causes; this loop then prints each cause's
            // own trace after it as well.
            while (cause != null) {
                cause.printStackTrace(printWriter);
                cause = cause.getCause();
            }
            printWriter.flush();
            printWriter.close();
            String result = writer.toString();
            sb.append(result);

            return writeCrashFile(sb.toString());
        } catch (Exception e) {
            // On failure, the partial text plus a note is written once more. An IOException from
            // that second write propagates to handleException; otherwise null is returned.
            Log.e(logTag, "an error occured while writing file...", e);
            writeCrashFile(sb.append(
                    "an error occured while writing file...\r\n")
                    .toString());
        }
        return null;
    }

    /**
     * 删除指定天数之前的日志文件
     */
    public void deleteOldLogs(final int days) {

            // A file is deleted when the string crash- plus the cutoff day sorts at or after the
            // date CrashFileUtils takes from its name. The sign of days is forced negative, so
            // both 5 and -5 give a cutoff five days before today, in yyyy-MM-dd form.
            CrashFileUtils.deleteFiles(getCrashDirectory(),new FilenameFilter() {

                @Override
                public boolean accept(File file, String name) {
                    boolean result = false;
                    String logDate = CrashFileUtils.getLogDate(name);
                    String previousDate = "crash-"
                            + (DateUtils.getDateAfterDays((days < 0 ? days
                            : -1 * days)));
                    if (previousDate.compareTo(logDate) >=0) {
                        result = true;
                    }
                    return result;
                }
            });

    }

    /**
     * 功能描述：初始化CrashHandler为程序的未捕获异常处理器
     *
     * @param context
     */
    public void init(Context context) {
        // Stored before deleteOldLogs runs, because getCrashDirectory reads it.
        this.context = context;
        //获取系统默认的UncaughtException处理器
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        //设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
        // 清理掉5天前的日志文件
        deleteOldLogs(5);
    }

    /**
     * On API 23 and higher without write permission, the app's private files directory is used;
     * otherwise the external storage root is used. Either way the result ends in crash plus a
     * separator, which writeCrashFile relies on when it appends the file name.
     */
    public String getCrashDirectory() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=PackageManager.PERMISSION_GRANTED){
                return new StringBuilder().append(context.getFilesDir()).append(File.separator)
                        .append("crash").append(File.separator).toString();
            }else {
                return new StringBuilder().append(Environment.getExternalStorageDirectory().getAbsolutePath())
                        .append(File.separator).append("crash").append(File.separator)
                        .toString();
            }

        }else {
            return new StringBuilder().append(Environment.getExternalStorageDirectory().getAbsolutePath())
                    .append(File.separator).append("crash").append(File.separator)
                    .toString();
        }
    }

    /**
     * 功能描述：收集设备参数信息
     *
     * @param ctx
     */
    public void collectDeviceInfo(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (pi !=null) {
                // A missing versionName is stored as the text null, so its report line is still
                // written.
                String versionName = pi.versionName ==null ?"null" : pi.versionName;
                String versionCode = pi.versionCode +"";
                infoMap.put("versionName", versionName);
                infoMap.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(logTag, "an error occured when collect package info", e);
        }

            // Without storage permission on API 23 and higher, the method stops here and infoMap
            // keeps only the two version entries. This check reads the stored context, not ctx.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                if (ContextCompat.checkSelfPermission(this.context, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=PackageManager.PERMISSION_GRANTED){
                    return;
                }
            }
            Field[] fields = Build.class.getDeclaredFields();
            for (Field field : fields) {
                try {
                    field.setAccessible(true);
                    // Build fields are static, so get(null) reads them. An exception from one
                    // field, such as toString on a null value, is logged and the loop moves on to
                    // the next field.
                    infoMap.put(field.getName() ,field.get(null).toString());
                } catch (Exception e) {
                    Log.e(logTag, "an error occured when collect crash info", e);
                }
            }

    }


    /**
     * 功能描述：当UncaughtException发生时会转入该重写的方法来处理
     *
     * @param t
     * @param e
     */
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // handleException returns true for any non-null throwable, so delegation happens only for
        // a null one with a captured handler. Every other case sleeps and kills the process.
        if (!handleException(e) && defaultHandler !=null) {
            // 如果用户没有处理则让系统默认的异常处理器来处理
            defaultHandler.uncaughtException(t, e);
        }else {

            //退出程序
            SystemClock.sleep(3000);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

}
