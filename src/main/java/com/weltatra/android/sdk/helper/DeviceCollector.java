/*
 * Builds one EquipmentPO snapshot from several sources: Build constants, DeviceIds identifiers,
 * the context's display metrics and package name, ActivityHelper's version name and AppUtils'
 * locale tag.
 */
package com.weltatra.android.sdk.helper;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.weltatra.android.sdk.entity.EquipmentPO;
import com.weltatra.android.sdk.util.ActivityHelper;

/**
 * 收集设备信息用于统计上报
 */
public class DeviceCollector {

    /**
     * Declared to throw Exception, so callers must catch it; context must be non-null because its
     * resources and package name are read directly.
     */
    public EquipmentPO collectEquipment(Context context) throws Exception {
        EquipmentPO po = new EquipmentPO();
        po.brand = Build.BRAND;
        po.model = Build.MODEL;
        po.manufacturer = Build.MANUFACTURER;
        po.osVersion = Build.VERSION.RELEASE;
        po.sdkInt = Build.VERSION.SDK_INT;
        po.androidId = DeviceIds.getAndroidId();
        po.imei = DeviceIds.getImei();
        po.mac = DeviceIds.getMacAddress();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // widthPixels and heightPixels follow the current orientation, so width and height swap
        // between portrait and landscape.
        po.screenWidth = dm.widthPixels;
        po.screenHeight = dm.heightPixels;
        po.packageName = context.getPackageName();
        po.appVersion = ActivityHelper.getCurrentVersionName();
        po.lang = AppUtils.getLocaleTag();
        return po;
    }
}
