/*
 * Resolves a channel string in three steps: the static cache, then a stored preference, then the
 * caller's default, which is saved along with the app's version code. Once a non-empty value is
 * found it stays cached for the life of the process.
 */
package com.weltatra.android.sdk.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * 获取渠道号
 */
public class ChannelUtils {

	public static String channel;

	public static String getChannel(Context context) {
		return getChannel(context, "");
	}

	public static String getChannel(Context context, String defaultChanner) {
		if (!TextUtils.isEmpty(channel)) {
			return channel;
		}
		channel = FloatConfigStore.getString(context, "pref_key_channel", "");
		if (!TextUtils.isEmpty(channel)) {
			return channel;
		}
		// An empty default is saved but not cached, so every later call repeats the whole lookup.
		channel = defaultChanner;
		saveChannel(context, channel);
		Logger.error("getUserAgent1", ""+channel);
		return channel;
	}

	public static int getVersionCode(Context context) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// -1 marks a failed lookup of the app's own package.
			return -1;
		}
	}
	public static void saveChannel(Context context, String channelNew) {
		FloatConfigStore.putString(context, "pref_key_channel", channelNew);
		FloatConfigStore.putInt(context, "pref_key_channel_version", getVersionCode(context));
	}

}
