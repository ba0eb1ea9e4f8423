/*
 * Returns DeviceUuidFactory's UUID for the context, as a string.
 */
package com.weltatra.android.sdk.helper;

import android.content.Context;

/**
 * 设备唯一标识
 */
public class UdidHelper {

    public static String getUdid(Context context) {
        return new DeviceUuidFactory(context).getUuid().toString();
    }
}
