/*
 * Permission callback chosen for Xiaomi devices below Android 6.0. Consent calls
 * MiuiPermission.requestOverlayPermission with the stored context; refusal only logs an error.
 */
package weltatra.superniu.android.sdk.floatpermission;

import android.content.Context;

import weltatra.superniu.android.sdk.util.Logger;

class MiuiPermissionCallback implements PermissionCallback {
	final FloatWindowManager manager;
	final Context context;

	MiuiPermissionCallback(FloatWindowManager manager, Context context) {
		this.manager = manager;
		this.context = context;
	}

	@Override
	public void onResult(boolean pmsOK) {
		if (pmsOK) {
			MiuiPermission.requestOverlayPermission(context);
		} else {
			Logger.logError("FloatWindowManager", "ROM:miui, user manually refuse OVERLAY_PERMISSION");
		}
	}
}
