/*
 * Gives static access to the single NiuSuperSdkHelper, creating it on first use.
 */
package weltatra.superniu.android.sdk.helper;

public class SdkHelperProvider {
    public static NiuSuperSdkHelper getHelper() {
        return NiuSuperSdkHelper.getInstance();
    }
}
