/*
 * Fetches the OAID through the DeviceIdentifier library and hands it to the callback given at
 * construction.
 */
package weltatra.superniu.android.niusdklib.utils;

import android.content.Context;

import com.github.gzuliyujiang.oaid.DeviceIdentifier;

/**
 * 取设备标识（OAID，MIIT 移动安全联盟 id），结果交给 IdsCallback
 */
public class DeviceIdFetcher {
    private final IdsCallback callback;

    public interface IdsCallback {
        void OnIdsAvalid(String ids);
    }

    public DeviceIdFetcher(IdsCallback callback) {
        this.callback = callback;
    }

    public void getDeviceIds(Context context) {
        // The callback runs synchronously, on the caller's thread, inside this call.
        callback.OnIdsAvalid(DeviceIdentifier.getOAID(context));
    }
}
