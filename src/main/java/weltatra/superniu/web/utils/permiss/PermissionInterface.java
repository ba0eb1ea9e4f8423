/*
 * An implementer supplies the permission names and the request code, and receives the success or
 * failure callback.
 */
package weltatra.superniu.web.utils.permiss;

/**
 * 动态权限申请的参数与结果
 */
public interface PermissionInterface {

    /** 全部权限已授予 */
    void requestPermissionsSuccess();

    /** 有权限被拒绝 */
    void requestPermissionsFail();

    int getPermissionsRequestCode();

    String[] getPermissions();
}
