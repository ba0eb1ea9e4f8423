/*
 * Handles the positive button of the prompt built by UpdatePromptTask. If the advertised package
 * is installed it launches it; otherwise it opens a DownloadDialog with the app name, package and
 * URL. It then clears GameRoleReporter.taskRunning and hides the prompt, using the context held by
 * the task's RoleResultCallback.
 */
package com.weltatra.android.sdk;

import com.weltatra.android.sdk.dialog.DownloadDialog;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.util.suspen.Suspen;

public class UpdatePromptCallback implements Suspen.OnButtonClickListener {
    public final UpdatePromptTask task;

    public UpdatePromptCallback(UpdatePromptTask task) {
        this.task = task;
    }

    @Override
    public void onClick(Suspen suspen) {
        if (ActivityHelper.isInstall(task.roleResultCallback.context, task.adInfo.getApkPackName())) {
            ActivityHelper.startAPP(task.roleResultCallback.context, task.adInfo.getApkPackName());
        } else {
            new DownloadDialog(task.roleResultCallback.context, task.adInfo.getAppName(), task.adInfo.getApkPackName(), task.adInfo.getDownloadUrl()).show();
        }
        GameRoleReporter.taskRunning = false;
        suspen.hide();
    }
}
