/*
 * Opens the vendor system manager's overlay-monitor screen. If that component is missing on the
 * device, the launch exception is logged under "FloatWindowManager" and nothing else happens.
 */
package weltatra.superniu.android.sdk.floatpermission;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * huawei ROM（Android 6.0 以下）打开本应用的悬浮窗权限设置页
 */
class HuaweiPermission {

	static void requestOverlayPermission(Context context) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity"));
		// NEW_TASK lets a non-activity context, such as the application, start the screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			Log.e("FloatWindowManager", "ROM:huawei, " + Log.getStackTraceString(e));
		}
	}
}
