/*
 * Permission callback chosen for Meizu devices below Android 6.0. Consent calls
 * MeizuPermission.requestOverlayPermission with the stored context; refusal only logs an error.
 */
package weltatra.superniu.android.sdk.floatpermission;

import android.content.Context;
import android.util.Log;

class MeizuPermissionCallback implements PermissionCallback {
	final FloatWindowManager manager;
	final Context context;

	MeizuPermissionCallback(FloatWindowManager manager, Context context) {
		this.manager = manager;
		this.context = context;
	}

	@Override
	public void onResult(boolean pmsOK) {
		if (pmsOK) {
			MeizuPermission.requestOverlayPermission(context);
		} else {
			Log.e("FloatWindowManager", "ROM:meizu, user manually refuse OVERLAY_PERMISSION");
		}
	}

}
