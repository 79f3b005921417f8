/*
 * Static debug logger; messages go to logcat only while AppCustom.debug is true and are dropped
 * otherwise.
 */
package com.jalvonex.oularapp.lib.utils;

import android.util.Log;

import com.jalvonex.oularapp.lib.AppCustom;

/**
 * Logs the frame's messages when the app is debuggable.
 */
public class AppLog {
	private static final String TAG = "AppCustom";

	public static void log(String msg) {
		if (AppCustom.debug) {
			Log.d(TAG, msg);
		}
	}
}
