/*
 * Keeps one shared progress dialog and routes Handler messages by their what code. Code 101 shows
 * the string in msg.obj as a toast, 103 dismisses ActivityHelper's dialog, and 102 and 104 are
 * ignored. Any other code reaches the MessageCallback if one is set. After that chain, 114 shows
 * the shared dialog for the Context in msg.obj and 115 dismisses it, so those two codes also reach
 * the callback first.
 */
package com.weltatra.android.sdk.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.weltatra.android.sdk.helper.CommonUtils;
import com.weltatra.android.sdk.util.ActivityHelper;

public class DialogHandler extends Handler {
    /**
     * Static, so every DialogHandler shares one dialog. dismissProgressDialog resets it to null,
     * so the next getProgressDialog call builds a new one.
     */
    public static ProgressDialog progressDialog = null;
    public MessageCallback callback;

    public DialogHandler(Context context, MessageCallback callback) {
        this.callback = callback;
    }

    public static ProgressDialog getProgressDialog(Context context) {
        // Created on first use with the given context. Later calls return the same dialog even
        // when passed a different context, until it is dismissed and cleared.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(context, "", "", false,
                    true);
        }
        return progressDialog;
    }

    public static void dismissProgressDialog() {
        try {
            if (CommonUtils.isNotNull(progressDialog)) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showProgressDialog(Context context, String title,
                                          String message, boolean indeterminate, boolean cancelable, boolean shouldRetry) {
        if (CommonUtils.isNotNull(context)) {
            try {
                // The existing dialog is dismissed, reconfigured and shown again, because every
                // getProgressDialog call returns the same object once it exists.
                getProgressDialog(context).dismiss();
                getProgressDialog(context).setTitle(title);
                getProgressDialog(context).setMessage(message);
                getProgressDialog(context).setIndeterminate(indeterminate);
                getProgressDialog(context).setCancelable(cancelable);
                getProgressDialog(context).show();
            } catch (Exception e) {
                // On failure the dialog is cleared and one more attempt runs with shouldRetry
                // false, so at most two attempts are made.
                e.printStackTrace();
                dismissProgressDialog();
                progressDialog = null;
                // retry
                if (shouldRetry)
                    showProgressDialog(context, title, message, indeterminate, cancelable,
                            false);
            }
        }
    }

    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (101 == msg.what) {
            String defaultMessage = (String) msg.obj;
            ActivityHelper.showToast(defaultMessage);
        } else if (102 == msg.what
                || 104 == msg.what) {
        } else if (103 == msg.what) {
            ActivityHelper.dismissProgressDialog();
        } else if (callback != null) {
            callback.onMessage(msg);
        }

        // For 114, msg.obj must be a Context; any other object makes the cast throw
        // ClassCastException.
        if (114 == msg.what) {
            showProgressDialog((Context) msg.obj, "", ActivityHelper.getString(ActivityHelper
                    .getStringResId("niustring_hint_progress_send_http_request")), false, false, true);
        } else if (115 == msg.what) {
            dismissProgressDialog();
        }
    }

    public interface MessageCallback {
        void onMessage(Message msg);
    }
}
