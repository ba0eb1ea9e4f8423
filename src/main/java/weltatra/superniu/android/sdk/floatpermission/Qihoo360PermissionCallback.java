/*
 * Permission callback chosen below Android 6.0 when the maker name contains "qiku" or "360".
 * Consent calls Qihoo360Permission.requestOverlayPermission with the stored context; refusal only
 * logs an error.
 */
package weltatra.superniu.android.sdk.floatpermission;

import android.content.Context;
import android.util.Log;

class Qihoo360PermissionCallback implements PermissionCallback {
	final FloatWindowManager manager;
	final Context context;

	Qihoo360PermissionCallback(FloatWindowManager manager, Context context) {
		this.manager = manager;
		this.context = context;
	}

	@Override
	public void onResult(boolean pmsOK) {
		if (pmsOK) {
			Qihoo360Permission.requestOverlayPermission(context);
		} else {
			Log.e("FloatWindowManager", "ROM:360, user manually refuse OVERLAY_PERMISSION");
		}
	}
}
