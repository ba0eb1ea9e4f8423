/*
 * Hashes the UTF-8 bytes of a string with MD5 and writes each byte as two lowercase hex digits,
 * giving 32 characters.
 */
package com.weltatra.android.sdk.helper;

import java.security.MessageDigest;

/**
 * MD5 摘要（小写十六进制）
 */
public class Md5Util {

    public static String md5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x prints a negative byte as unsigned, so -1 becomes "ff", and always uses two
                // digits, so 5 becomes "05".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on any failure, including a null str, so callers get an empty string instead of
        // an exception.
        return "";
    }
}
