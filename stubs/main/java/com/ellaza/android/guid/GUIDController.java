/*
 * Stand-in for the maker's GUID library (com.ellaza.android.guid), which is not served:
 * one random UUID, made on first use and kept in the app's preferences.
 */
package com.ellaza.android.guid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class GUIDController {
	private static final String PREFERENCE_NAME = "guid_preferences";
	private static final String GUID = "guid";

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static boolean isFirstUsed(Context context, String key) {
		return !preferences(context).getBoolean(key, false);
	}

	public static void firstUse(Context context, String key) {
		SharedPreferences.Editor editor = preferences(context).edit();
		if (!preferences(context).contains(GUID)) {
			editor.putString(GUID, UUID.randomUUID().toString());
		}
		editor.putBoolean(key, true).commit();
	}

	public static String getRandomGUID(Context context) {
		return preferences(context).getString(GUID, "");
	}
}
