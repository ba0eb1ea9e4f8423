/*
 * Finds which requested permissions are not yet granted and asks for them. Below API 23 (Android
 * 6.0) both methods do nothing, because permissions there are granted at install.
 */
package weltatra.superniu.web.utils.permiss;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

    /**
     * 返回尚未授予的权限；6.0以下安装即授予，返回空数组
     */
    public static String[] getDeniedPermissions(Activity activity, String[] permissions) {
        List<String> denied = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                }
            }
        }
        return denied.toArray(new String[0]);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Below API 23 no request is made, so the Activity gets no onRequestPermissionsResult
            // callback and callers should not wait for one.
            activity.requestPermissions(permissions, requestCode);
        }
    }
}
