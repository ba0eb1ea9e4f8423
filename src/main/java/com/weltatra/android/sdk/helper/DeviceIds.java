/*
 * Reads device identifiers (Android ID, IMEI and the wlan0 MAC address), each only when
 * AgreementHelper reports user consent and otherwise as an empty string. The MAC is cached in a
 * private SharedPreferences file through getPref and putPref, so later calls skip scanning the
 * network interfaces. Every method is static and uses the global application context from
 * ActivityHelper.
 */
package com.weltatra.android.sdk.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.weltatra.android.sdk.util.ActivityHelper;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class DeviceIds {

//  获取  androidid
    @SuppressLint({"HardwareIds"})
    public static String getAndroidId(){
        // Without consent the result is "", which callers can't tell apart from an unavailable id.
        boolean user_consented = AgreementHelper.getInstance().isAgreed();
        if (user_consented) {
            String ANDROID_ID = Settings.Secure.getString(ActivityHelper.getGlobalApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            return ANDROID_ID;
        } else {
            return "";
        }
    }
    public static String macCacheKey = "SDK_MAC_ADDRESS_VALUE";
    public static String getPref(String key) {
        SharedPreferences prefs = ActivityHelper.getGlobalApplicationContext().getSharedPreferences("SDK_DEVICE_INFO_NN", Context.MODE_PRIVATE);
        // Returns "" when the key has never been stored.
        return prefs.getString(key, "");
    }
    public static void putPref(String key, String content) {
        SharedPreferences prefs = ActivityHelper.getGlobalApplicationContext().getSharedPreferences("SDK_DEVICE_INFO_NN", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(key, content);
        // commit writes synchronously, so the calling thread waits for the disk write.
        edit.commit();
    }
    // 获取  imei
    public static String getImei() {

        boolean user_consented = AgreementHelper.getInstance().isAgreed();
        if (user_consented) {
            String deviceid = null;
            try {
                // Any exception, such as the SecurityException raised without phone-state
                // permission, and a null id both become "".
                TelephonyManager tm = (TelephonyManager) ActivityHelper.getGlobalApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                deviceid = tm.getDeviceId();
                if (deviceid == null) {
                    deviceid = "";
                }
            } catch (Exception xe) {
                deviceid = "";
            }
            return deviceid;
        } else {
            return "";
        }
    }

    // 	获取  mac 地址
    public static String getMacAddress() {
        boolean user_consented = AgreementHelper.getInstance().isAgreed();
        if (user_consented) {
            String cacheMac = getPref(macCacheKey);
            // The cached value is reused only when it is non-empty and lacks the ":00:00:00:00"
            // run; otherwise the interfaces are scanned again.
            if (CommonUtils.isNull(cacheMac) || CommonUtils.isEmpty(cacheMac) || cacheMac.contains(":00:00:00:00")) {
                try {
                    List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
                    for (NetworkInterface nif : all) {
                        if (nif.getName().equalsIgnoreCase("wlan0")) {
                            byte[] macBytes = nif.getHardwareAddress();
                            if (macBytes == null) {
                                return "";
                            }
                            // Each byte becomes two uppercase hex digits plus a colon, and the
                            // trailing colon is dropped, so bytes 0x0A, 0x1B give "0A:1B".
                            StringBuilder res1 = new StringBuilder();
                            for (byte b : macBytes) {
                                res1.append(String.format("%02X:", new Object[]{Byte.valueOf(b)}));
                            }
                            if (res1.length() > 0) {
                                res1.deleteCharAt(res1.length() - 1);
                            }
                            String def_mac = ":00:00:00:00";
                            // A result containing the zero run is still returned but not cached,
                            // so the next call scans again.
                            if (CommonUtils.isNotNull(res1) && CommonUtils.isNotEmpty(res1) && !res1.toString().contains(def_mac)) {
                                putPref(macCacheKey, res1.toString());
                            }
                            return res1.toString();
                        }
                    }
                } catch (Exception e) {
                    // 获取失败时返回空字符串
                }
            } else {
                return cacheMac;
            }
        }
        // Reached without consent, when no wlan0 interface exists, or when the scan threw.
        return "";
    }



}
