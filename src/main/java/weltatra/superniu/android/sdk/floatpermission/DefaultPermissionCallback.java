/*
 * Fallback permission callback, used from Android 6.0 on and for makers not matched on older
 * versions. On consent it opens the system overlay-permission settings screen for this package; on
 * refusal it only logs.
 */
package weltatra.superniu.android.sdk.floatpermission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Field;

import weltatra.superniu.android.sdk.util.Logger;

class DefaultPermissionCallback implements PermissionCallback {
	final FloatWindowManager manager;
	final Context context;

	DefaultPermissionCallback(FloatWindowManager manager, Context context) {
		this.manager = manager;
		this.context = context;
	}

	@Override
	public void onResult(boolean pmsOK) {
		if (pmsOK) {
			try {
				// The action name is read by reflection, so if the constant is missing the lookup
				// throws and the failure is only logged.
				Field field = Settings.class.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");
				Intent intent = new Intent(field.get(null).toString());
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Uri uri = Uri.parse("package:" + context.getPackageName());
				intent.setData(uri);
				context.startActivity(intent);
			} catch (Exception e) {
				Log.e("FloatWindowManager", Log.getStackTraceString(e));
			}
		} else {
			Logger.logDebug("FloatWindowManager", "user manually refuse OVERLAY_PERMISSION");
		}
	}
}
