/*
 * Wraps SharedPreferences in one shared instance whose backing file can be switched by name.
 * getInstance(name) repoints that single instance, so a switch affects every holder, and
 * getInstance() switches back to the default preferences. Writes use commit and therefore complete
 * synchronously.
 */
package com.weltatra.android.sdk.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.weltatra.android.sdk.util.ActivityHelper;

@SuppressLint("CommitPrefEdits")
public class PrefsHelper {
	private static PrefsHelper sharedInstance = new PrefsHelper();
	static private String curPrefSpace = null;
	private SharedPreferences prefs = null;

	private static Context getContext()
	{
		return ActivityHelper.getGlobalApplicationContext();
	}

	public static PrefsHelper getInstance() {
		return getInstance(null);
	}

	public static PrefsHelper getInstance(String spacename) {
		if (sharedInstance == null)
			sharedInstance = new PrefsHelper();

		// The current prefs are reused only when CommonUtils.equalsWithCase matches the requested
		// name against the current one. Requests for the default space skip that shortcut and
		// reload the default preferences on every call.
		if (!CommonUtils.isNull(sharedInstance.prefs)) {
			if (CommonUtils.isEmpty(spacename)
					&& CommonUtils.isEmpty(curPrefSpace)) {

			} else if (CommonUtils.equalsWithCase(spacename, curPrefSpace, true)) {
				return sharedInstance;
			}
		}

		if (CommonUtils.isEmpty(spacename)) {
			sharedInstance.prefs = PreferenceManager
					.getDefaultSharedPreferences(getContext());
			// Stored as null so that an empty name and null both mean the default space.
			spacename = null;

		} else {
			sharedInstance.prefs = getContext().getSharedPreferences(spacename,
					Context.MODE_PRIVATE);
		}
		curPrefSpace = spacename;
		return sharedInstance;

	}

	public String getString(String key) {
		// Missing keys read as "".
		return prefs.getString(key, "");
	}

	public String getString(String key, String defaultVal) {
		return prefs.getString(key, defaultVal);
	}

	public void setInt(String key, int value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public void setLong(String key, long value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public boolean getBoolean(String key, boolean defaultVal) {
		return prefs.getBoolean(key, defaultVal);
	}

	public void setString(String key, String value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public void setBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

}
