/*
 * Pairs a process name with a foreground flag; filled by RunningProcessHelper, and only the name
 * has a getter.
 */
package com.weltatra.android.sdk.helper.process;

/**
 * 运行中的进程信息
 */
public class RunningProcessInfo {
    public String processName;
    public boolean foreground;

    public RunningProcessInfo(String processName, boolean foreground) {
        this.processName = processName;
        this.foreground = foreground;
    }

    public String getProcessName() {
        return processName;
    }
}
