/*
 * Answers whether the app may draw overlay windows. From API 23 it uses Settings.canDrawOverlays;
 * below that it calls AppOpsManager's hidden checkOp through reflection.
 */
package com.weltatra.android.sdk.helper.floatwindow.rom;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * 定制 ROM 的悬浮窗权限检查：6.0 及以上用 Settings.canDrawOverlays；
 * 以下这些 ROM 都把权限记在 AppOps 的 OP_SYSTEM_ALERT_WINDOW(24) 中。
 */
public class RomPermissionChecker {

    public static boolean checkPermission(Context context) {
        if (Build.VERSION.SDK_INT >= 23) {
            return Settings.canDrawOverlays(context);
        }
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Method method = AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class, String.class);
            // Outside a binder call, Binder.getCallingUid returns the app's own UID, so the app
            // checks its own op.
            return AppOpsManager.MODE_ALLOWED == (Integer) method.invoke(manager, 24, Binder.getCallingUid(), context.getPackageName());
        } catch (Exception e) {
            Log.e("RomPermissionChecker", Log.getStackTraceString(e));
            // Any reflection or invocation failure counts as no permission.
            return false;
        }
    }
}
