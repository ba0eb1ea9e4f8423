/*
 * Filled field by field by DeviceCollector.collectEquipment; screen sizes are pixels from
 * DisplayMetrics and sdkInt is Build.VERSION.SDK_INT.
 */
package com.weltatra.android.sdk.entity;

/**
 * 设备信息（由 Gson 序列化后上报）
 */
public class EquipmentPO {
    public String brand;
    public String model;
    public String manufacturer;
    public String osVersion;
    public int sdkInt;
    public String androidId;
    public String imei;
    public String mac;
    public int screenWidth;
    public int screenHeight;
    public String packageName;
    public String appVersion;
    public String lang;
}
