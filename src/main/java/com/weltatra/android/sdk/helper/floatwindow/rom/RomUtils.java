/*
 * Lowercases Build.MANUFACTURER and matches it against fixed substrings; a null manufacturer
 * becomes an empty string and returns false.
 */
package com.weltatra.android.sdk.helper.floatwindow.rom;

import android.os.Build;

/**
 * 判断是否为自带悬浮窗权限管理的定制 ROM（小米、魅族、华为、360）
 */
public class RomUtils {

    public static boolean isCustomRom() {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        return maker.contains("xiaomi") || maker.contains("meizu") || maker.contains("huawei")
                || maker.contains("qiku") || maker.contains("360");
    }
}
