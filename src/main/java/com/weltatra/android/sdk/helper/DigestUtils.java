/*
 * Single entry point for signing digests; it simply returns Md5Util.md5 of the input.
 */
package com.weltatra.android.sdk.helper;

/**
 * 签名摘要（MD5 十六进制）
 */
public class DigestUtils {

    public static String digest(String str) {
        return Md5Util.md5(str);
    }
}
