/*
 * Permission callback chosen for Huawei devices below Android 6.0. Consent calls
 * HuaweiPermission.requestOverlayPermission with the stored context; refusal only logs an error.
 */
package weltatra.superniu.android.sdk.floatpermission;

import android.content.Context;
import android.util.Log;

class HuaweiPermissionCallback implements PermissionCallback {
	final FloatWindowManager manager;
	final Context context;

	HuaweiPermissionCallback(FloatWindowManager manager, Context context) {
		this.manager = manager;
		this.context = context;
	}

	@Override
	public void onResult(boolean pmsOK) {
		if (pmsOK) {
			HuaweiPermission.requestOverlayPermission(context);
		} else {
			Log.e("FloatWindowManager", "ROM:huawei, user manually refuse OVERLAY_PERMISSION");
		}
	}
}
