/*
 * Keeps one application Context in a static field, set by init, and uses it to look up resource
 * ids by name through CommonUtil, read strings and show toasts. It also owns at most one progress
 * dialog at a time. Every method that reads the static context throws NullPointerException until
 * init has run.
 */
package weltatra.superniu.android.sdk.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 全局 Context：按名称查资源、弹 toast、进度框。init 之前不可用。
 */
public class AppContext {
    private static Context context;
    private static ProgressDialog progressDialog;

    public static void init(Context ctx) {
        // The application context is stored rather than ctx itself, so the static field never
        // keeps an Activity alive.
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static String getString(int id) {
        return context.getString(id);
    }

    public static String getString(String resName) {
        return getString(getStringId(resName));
    }

    public static int getStringId(String name) {
        return CommonUtil.getStringId(context, context.getPackageName(), name);
    }

    public static int getStyleId(String name) {
        return CommonUtil.getStyleId(context, context.getPackageName(), name);
    }

    public static int getLayoutId(String name) {
        return CommonUtil.getLayoutId(context, context.getPackageName(), name);
    }

    public static int getViewId(String name) {
        return CommonUtil.getViewId(context, context.getPackageName(), name);
    }

    /** 任意线程可调用，在主线程弹出 */
    public static void showToast(final CharSequence text) {
        // Posting to the main looper lets any thread call this; the toast appears later, after
        // this method has returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showProgressDialog(Context ctx, String title, String msg, boolean indeterminate, boolean cancelable) {
        // Any dialog still open is closed first, because the single static field can track only
        // one and would otherwise lose the earlier dialog.
        dismissProgressDialog();
        progressDialog = ProgressDialog.show(ctx, title, msg, indeterminate, cancelable);
    }

    public static void showProgressDialog(Context ctx, int strId) {
        showProgressDialog(ctx, "", ctx.getString(strId), false, false);
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
