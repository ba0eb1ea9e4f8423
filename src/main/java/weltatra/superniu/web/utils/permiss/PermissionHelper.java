/*
 * Runs the runtime permission flow for one Activity. requestPermissions asks PermissionUtil which
 * of the interface's permissions are still denied. It requests only those, or reports success at
 * once when none are left. The result the Activity forwards is then turned into one success or
 * failure callback.
 */
package weltatra.superniu.web.utils.permiss;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

/**
 * 动态权限申请帮助类
 * Activity使用如下：
 *
 * private PermissionHelper mPermissionHelper;
 *
 * mPermissionHelper = new PermissionHelper(this, this);
 * mPermissionHelper.requestPermissions();
 *
 * @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
 *     super.onRequestPermissionsResult(requestCode, permissions, grantResults);
 *     mPermissionHelper.requestPermissionsResult(requestCode, permissions, grantResults);
 * }
 */

public class PermissionHelper {

    private Activity mActivity;
    private PermissionInterface mPermissionInterface;

    public PermissionHelper(@NonNull Activity activity, @NonNull PermissionInterface permissionInterface) {
        mActivity = activity;
        mPermissionInterface = permissionInterface;
    }

    public void requestPermissions() {
        // A null or empty result means everything is already granted, so success is reported
        // without showing a system dialog.
        String[] deniedPermissions = PermissionUtil.getDeniedPermissions(mActivity, mPermissionInterface.getPermissions());
        if (deniedPermissions != null && deniedPermissions.length > 0) {
            PermissionUtil.requestPermissions(mActivity, deniedPermissions, mPermissionInterface.getPermissionsRequestCode());
        } else {
            mPermissionInterface.requestPermissionsSuccess();
        }
    }

    /**
     * Returns false and does nothing for request codes that belong to someone else, so the
     * Activity can pass every result through here.
     */
    public boolean requestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == mPermissionInterface.getPermissionsRequestCode()) {
            // An interrupted request delivers empty arrays; that counts as a failure, not a grant.
            boolean isAllGranted = grantResults.length > 0;
            // A single denial fails the whole request; for example, {GRANTED, DENIED} leads to
            // requestPermissionsFail.
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    isAllGranted = false;
                    break;
                }
            }
            if (isAllGranted) {
                mPermissionInterface.requestPermissionsSuccess();
            } else {
                mPermissionInterface.requestPermissionsFail();
            }
            return true;
        } else {
            return false;
        }
    }
}
