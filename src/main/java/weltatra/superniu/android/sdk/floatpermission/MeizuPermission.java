/*
 * Opens the vendor security app's per-app screen in a new task, passing this app's package name
 * under "packageName". A failed launch is only logged.
 */
package weltatra.superniu.android.sdk.floatpermission;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * meizu ROM（Android 6.0 以下）打开本应用的悬浮窗权限设置页
 */
class MeizuPermission {

	static void requestOverlayPermission(Context context) {
		Intent intent = new Intent();
		intent.setAction("com.meizu.safe.security.SHOW_APPSEC");
		intent.setClassName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity");
		intent.putExtra("packageName", context.getPackageName());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			Log.e("FloatWindowManager", "ROM:meizu, " + Log.getStackTraceString(e));
		}
	}
}
