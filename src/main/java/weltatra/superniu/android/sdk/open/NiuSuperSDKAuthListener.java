/*
 * Receives the real-name check result: the age on success, or a code and message on failure.
 */
package weltatra.superniu.android.sdk.open;

/**
 * 实名认证查询回调
 */
public interface NiuSuperSDKAuthListener {
    void onSuccess(int age);

    void onFailure(int code, String msg);
}
