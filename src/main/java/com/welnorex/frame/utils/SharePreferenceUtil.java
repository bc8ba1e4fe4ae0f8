/*
 * Keeps one private SharedPreferences file, chosen by name at construction. Strings and booleans
 * are read with caller defaults, and each write or removal commits its own edit synchronously.
 */
package com.welnorex.frame.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences存取工具类
 */
public class SharePreferenceUtil {
	private SharedPreferences sp;

	public SharePreferenceUtil(Context context, String name) {
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void setString(String key, String value) {
		// commit blocks until the value is written, and each setter opens a fresh editor, so every
		// key is saved as a separate write.
		sp.edit().putString(key, value).commit();
	}

	public Boolean getBoolean(String key, Boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void setBoolean(String key, Boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public void removeParam(String key) {
		sp.edit().remove(key).commit();
	}
}
