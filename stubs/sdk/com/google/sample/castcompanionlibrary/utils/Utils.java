// Stand-in for Cast Companion Library Utils (not served by any registry): values kept in the default shared preferences.
package com.google.sample.castcompanionlibrary.utils;

import android.content.Context;
import android.preference.PreferenceManager;

public class Utils {
	public static void saveFloatToPreference(Context context, String key, float value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat(key, value).apply();
	}

	public static float getFloatFromPreference(Context context, String key) {
		return PreferenceManager.getDefaultSharedPreferences(context).getFloat(key, Float.MIN_VALUE);
	}

	public static String getStringFromPreference(Context context, String key) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
	}
}
