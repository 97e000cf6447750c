/*
 * Static wrapper over the private SharedPreferences file "config"; init must run before getString
 * or putString, which otherwise read a null field.
 */
package com.drabenix.app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 持久化的键值配置
 */
public class PreferenceUtils {

	private static SharedPreferences sPreferences;

	public static void init(Context context) {
		// The application context is used so the static field does not hold on to an activity.
		sPreferences = context.getApplicationContext().getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	public static String getString(String key, String defValue) {
		return sPreferences.getString(key, defValue);
	}

	public static void putString(String key, String value) {
		sPreferences.edit().putString(key, value).apply();
	}
}
