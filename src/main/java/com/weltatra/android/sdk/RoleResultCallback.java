/*
 * Handles the reply to the task-level request sent by GameRoleReporter.reportTaskLevel. When both
 * result and isShow are "1", it posts an UpdatePromptTask to the main looper, and it logs every
 * reply. It passes itself to the task so that the prompt's button handler can reach the stored
 * context.
 */
package com.weltatra.android.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.weltatra.android.sdk.helper.Logger;
import com.weltatra.android.sdk.http.BaseRequest;
import com.weltatra.android.sdk.model.AppAdInfo;

import org.json.JSONObject;

public class RoleResultCallback implements BaseRequest.Listener {
    public final Context context;

    public RoleResultCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onSuccess(JSONObject json) {
        final AppAdInfo advertisement = new AppAdInfo(json);
        if (advertisement.getResult().equals("1") && advertisement.getIsShow().equals("1")) {
            new Handler(Looper.getMainLooper()).post(new UpdatePromptTask(this, advertisement));
        }
        Logger.info("", "roleResult: " + json.toString());
    }

    @Override
    public void onFailure() {

    }
}
