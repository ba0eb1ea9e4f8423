package com.weltatra.android.sdk.helper;

/**
 * 字符串编解码：与 StringCodec 为同一套方法
 */
public class StringUtils extends StringCodec {
}
