/*
 * Opens the overlay settings activity inside the system settings app by explicit class name, in a
 * new task. If the device lacks it, the exception is only logged.
 */
package weltatra.superniu.android.sdk.floatpermission;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 360 ROM（Android 6.0 以下）打开本应用的悬浮窗权限设置页
 */
class Qihoo360Permission {

	static void requestOverlayPermission(Context context) {
		Intent intent = new Intent();
		intent.setClassName("com.android.settings", "com.android.settings.Settings$OverlaySettingsActivity");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			Log.e("FloatWindowManager", "ROM:360, " + Log.getStackTraceString(e));
		}
	}
}
