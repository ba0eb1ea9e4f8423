package com.weltatra.android.sdk;

import androidx.core.content.FileProvider;

/**
 * 文件提供者类。
 * 继承自 FileProvider，用于在 Android 上提供安全的文件共享功能。
 */
public class NiuFileProvider extends FileProvider {
}
