/*
 * Handler that maps message codes to UI actions. 101 shows msg.obj as a toast, 102 and 104 show
 * AppContext's progress dialog, 103 dismisses it, and any other code goes to the listener. A
 * second check then handles 114, showing a static ProgressDialog on the Context carried in
 * msg.obj, and 115, dismissing it. Those two codes also reach the listener first.
 */
package weltatra.superniu.android.sdk.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import weltatra.superniu.android.sdk.util.AppContext;
import weltatra.superniu.android.sdk.util.CommonUtil;

public class ProgressHandler extends Handler {

    Context context;

    MessageCallback listener;

    public ProgressHandler(Context context, MessageCallback callback) {
        super();
        this.context = context;
        this.listener = callback;
    }

    /**
     * Static, so one dialog is shared by all ProgressHandler instances and keeps its Context until
     * dismissDialog clears it.
     */
    private static ProgressDialog dialog = null;

    /**
     * ProgressDialog.show displays the dialog at once. showDialog therefore dismisses it before
     * applying title and message, then shows it again.
     */
    private static ProgressDialog getDialog(Context context) {
        if (dialog == null) {
            dialog = ProgressDialog.show(context, "", "", false, true);
        }
        return dialog;
    }

    public static void dismissDialog() {
        try {
            if (CommonUtil.isNotNull(dialog)) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void showDialog(Context context, String title,
                                   String msg, boolean indeterminate, boolean cancelable, boolean autoRetry) {
        // Loops at most twice. A null context does nothing. On the first failure with autoRetry
        // true, the dialog is dropped and rebuilt; a second failure, or autoRetry false, stops the
        // loop.
        while (CommonUtil.isNotNull(context)) {
            try {
                getDialog(context).dismiss();
                getDialog(context).setTitle(title);
                getDialog(context).setMessage(msg);
                getDialog(context).setIndeterminate(indeterminate);
                getDialog(context).setCancelable(cancelable);
                getDialog(context).show();
                break;
            } catch (Exception e) {
                e.printStackTrace();
                dismissDialog();
                dialog = null;
                if (autoRetry) {
                    autoRetry = false;
                } else {
                    break;
                }
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        //toast
        if (101 == msg.what) {
            // msg.obj must be a String for code 101, or this cast throws.
            CharSequence content = (String) msg.obj;
            AppContext.showToast(content);
        } else if (102 == msg.what) {
            String title = "";
            String msgStr = AppContext.getString(AppContext.getStringId("niu_super_hint_progress_send_http_request"));
            AppContext.showProgressDialog(context, title, msgStr, false, false);
        } else if (104 == msg.what) {
            AppContext.showProgressDialog(context, AppContext.getStringId("niu_super_hint_progress_send_http_request"));
        } else if (103 == msg.what) {
            AppContext.dismissProgressDialog();
        } else if (null != listener) {
            listener.onMessage(msg);
        }

        //progress_dialog
        if (114 == msg.what) {
            // For 114, msg.obj must be a Context, which becomes the dialog's owner.
            Context con = (Context) msg.obj;
            String msgStr = AppContext.getString(AppContext.getStringId("niu_super_hint_progress_send_http_request"));
            showDialog(con, "", msgStr, false, false, true);
        } else if (115 == msg.what) {
            dismissDialog();
        }

    }

}
