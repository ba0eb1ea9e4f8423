/*
 * Stand-in for the OAID library's com.github.gzuliyujiang.oaid.DeviceIdentifier (not that library; no registry
 * serves it). A small working replacement: the OAID is a phone maker's advertising id, given by the maker's id
 * service and not by the Android platform; this stand-in talks to no such service, so the OAID it reads is "".
 */
package com.github.gzuliyujiang.oaid;

import android.app.Application;
import android.content.Context;

public final class DeviceIdentifier {

    private DeviceIdentifier() {
    }

    /** 在 Application 中注册：没有厂商 id 服务，OAID 为空串。 */
    public static void register(Application application) {
    }

    /** 厂商广告 id；平台未给出时为空串。 */
    public static String getOAID(Context context) {
        return "";
    }
}
