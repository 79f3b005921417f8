/*
 * Typed get and save methods over the app's private SharedPreferences file. Each constructor call
 * replaces the static instance, so one must be created before getInstance is used. Gets without a
 * default return an empty string, false or 0.
 */
package com.jalvonex.oularapp.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in SharedPreferences.
 */
public class DataAccess {
	private static final String PREFS_NAME = "oularapp";
	private static DataAccess instance;
	private SharedPreferences prefs;

	public DataAccess(Context context) {
		// Holding the application context keeps any activity out of the preferences reference.
		prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		instance = this;
	}

	public static DataAccess getInstance() {
		return instance;
	}

	public String getString(String key) {
		return prefs.getString(key, "");
	}

	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public void saveString(String key, String value) {
		// commit writes synchronously and blocks the calling thread until the file is saved.
		prefs.edit().putString(key, value).commit();
	}

	public boolean getBoolean(String key) {
		return prefs.getBoolean(key, false);
	}

	public void saveBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	public int getInt(String key) {
		return prefs.getInt(key, 0);
	}

	public int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public void saveInt(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}
}
