package com.weltatra.sdk.demo.constant;

import android.content.pm.ActivityInfo;

/**
 * 示例应用的配置常量。
 */
public class DemoAppInfo {

	/** 示例界面的屏幕方向 */
	public static final int APP_SCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

	/** 游戏appId，与清单meta-data一致 */
	public static final int APP_ID = 1001;

	/** 游戏appKey，与清单meta-data一致 */
	public static final String APP_KEY = "weltatrademokey1";
}
