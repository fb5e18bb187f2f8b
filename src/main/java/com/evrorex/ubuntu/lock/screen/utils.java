package com.evrorex.ubuntu.lock.screen;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads and writes the default SharedPreferences, the file the settings screen's preferences
 * write, so a key such as ubuntu_hud_left reads what its checkbox stored.
 */
public class utils {

	public static boolean getCheckBoxPref(Context context, String key, boolean defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
	}

	public static void setCheckBoxPref(Context context, String key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
	}

	public static String getStringPref(Context context, String key, String defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
	}

	public static void setStringPref(Context context, String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}

	public static int getIntPref(Context context, String key, int defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defValue);
	}
}
