/*
 * Builds the common request parameter string from SdkConfig (obtained through
 * NiuSuperRequest.getInstance()), Build fields, and the current user and role. It then passes the
 * string through PayloadCodec.encode. getParams and getUserAgent both return that same encoded
 * form.
 */
package weltatra.superniu.android.sdk.util;

import android.os.Build;

import weltatra.superniu.android.niusdklib.config.SdkConfig;
import weltatra.superniu.android.sdk.net.NiuSuperRequest;

/**
 * 请求公共参数：应用、设备、用户与角色。明文串用于下单参数尾部，
 * "0"+Base64 编码后作为请求头 "User-Agent1" 随每个请求发出。
 */
public class RequestParams {

    public static String getQueryString() {
        SdkConfig r = NiuSuperRequest.getInstance();
        // Fields read through nz turn null into an empty value, so a missing role gives
        // "&role_id=&role_name=" rather than the text "null". app_id, orientation and the Build
        // fields are appended exactly as they are.
        return "app_id=" + r.getAppId()
                + "&game_id=" + nz(r.getGameId())
                + "&channel=" + nz(r.getChannelId())
                + "&sdk_type=" + nz(r.getProductCode())
                + "&orientation=" + r.getOrientation()
                + "&device_id=" + nz(r.getDeviceId())
                + "&mtype=" + Build.MANUFACTURER
                + "&device_model=" + Build.MODEL
                + "&osver=" + Build.VERSION.RELEASE
                + "&user_id=" + nz(r.getUserId())
                + "&token=" + nz(r.getToken())
                + "&user_name=" + nz(r.getUserName())
                + "&role_id=" + nz(r.getRoleId())
                + "&role_name=" + nz(r.getRoleName())
                + "&role_level=" + nz(r.getRoleLevel())
                + "&server_id=" + nz(r.getServerId())
                + "&server_name=" + nz(r.getServerName());
    }

    public static String getParams() {
        return PayloadCodec.encode(getQueryString());
    }

    public static String getUserAgent() {
        return getParams();
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
