/*
 * Wraps one private SharedPreferences file by name. The getters return null or 0 for a missing
 * key. Every write uses commit, so it blocks until the file is written.
 */
package com.elnoren.email.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named SharedPreferences file.
 */
public class PrefStore {

	private final SharedPreferences prefs;

	public PrefStore(Context context, String name) {
		prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public String getString(String key) {
		return prefs.getString(key, null);
	}

	public int getInt(String key) {
		return prefs.getInt(key, 0);
	}

	public void put(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public void put(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	public void clear() {
		prefs.edit().clear().commit();
	}
}
