/*
 * Receives the user's answer to the overlay-permission dialog: true for consent, false for
 * refusal.
 */
package weltatra.superniu.android.sdk.floatpermission;

/**
 * 权限申请回调经是否含有悬浮窗权限的接口类
 */
interface PermissionCallback {
	void onResult(boolean pmsOK);
}
