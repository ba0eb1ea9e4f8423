package com.weltatra.android.sdk.helper;

/**
 * 文件工具：与 ZipExtractor 为同一套方法
 */
public class FileUtils extends ZipExtractor {
}
