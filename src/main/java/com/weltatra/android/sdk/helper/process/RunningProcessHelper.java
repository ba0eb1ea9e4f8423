/*
 * Maps ActivityManager's running app processes to RunningProcessInfo. A process counts as
 * foreground only when its importance is exactly IMPORTANCE_FOREGROUND. A null list from the
 * system gives an empty list, never null.
 */
package com.weltatra.android.sdk.helper.process;

import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询本应用可见的运行中进程及其前后台状态
 */
public class RunningProcessHelper {

    public static List<RunningProcessInfo> getRunningProcesses(Context context) {
        List<RunningProcessInfo> list = new ArrayList<>();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo p : processes) {
                // Levels such as IMPORTANCE_VISIBLE or a foreground service are marked as not
                // foreground here.
                list.add(new RunningProcessInfo(p.processName,
                        p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND));
            }
        }
        return list;
    }
}
