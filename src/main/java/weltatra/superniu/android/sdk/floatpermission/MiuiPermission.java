/*
 * Opens the vendor security center's app permission editor by its action and class, naming this
 * app in "extra_pkgname". A launch failure is caught and logged, never thrown.
 */
package weltatra.superniu.android.sdk.floatpermission;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * miui ROM（Android 6.0 以下）打开本应用的悬浮窗权限设置页
 */
class MiuiPermission {

	static void requestOverlayPermission(Context context) {
		Intent intent = new Intent();
		intent.setAction("miui.intent.action.APP_PERM_EDITOR");
		intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
		intent.putExtra("extra_pkgname", context.getPackageName());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			Log.e("FloatWindowManager", "ROM:miui, " + Log.getStackTraceString(e));
		}
	}
}
