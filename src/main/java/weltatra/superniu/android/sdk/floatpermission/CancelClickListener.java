/*
 * Negative-button handler for the permission dialog in FloatWindowManager.show: it reports a
 * refusal to the chosen PermissionCallback and then closes the dialog.
 */
package weltatra.superniu.android.sdk.floatpermission;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener
{
    final FloatWindowManager manager;
    final PermissionCallback callback;

    CancelClickListener(FloatWindowManager manager, PermissionCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.onResult(false);
        dialog.dismiss();
    }
}
