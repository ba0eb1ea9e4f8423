/*
 * Null-tolerant wrappers around android.util.Base64.
 */
package com.weltatra.android.sdk.helper;

import android.util.Base64;

/**
 * Base64 编解码（不换行，结果用于请求头）
 */
public class Base64Util {

    public static String encode(byte[] bytes) {
        // null gives an empty string instead of an exception.
        if (bytes == null) {
            return "";
        }
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static byte[] decode(String str) {
        // null decodes to an empty array instead of an exception.
        if (str == null) {
            return new byte[0];
        }
        return Base64.decode(str, Base64.DEFAULT);
    }
}
