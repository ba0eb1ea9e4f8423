/*
 * Positive-button handler for the permission dialog in FloatWindowManager.show: it reports consent
 * to the chosen PermissionCallback and then closes the dialog.
 */
package weltatra.superniu.android.sdk.floatpermission;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener
{
    final FloatWindowManager manager;
    final PermissionCallback callback;

    ConfirmClickListener(FloatWindowManager manager, PermissionCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.onResult(true);
        dialog.dismiss();
    }
}
