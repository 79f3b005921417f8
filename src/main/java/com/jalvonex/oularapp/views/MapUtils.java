/*
 * Static helpers: one asks the LocationManager whether the GPS provider is enabled, the other
 * opens the system location settings screen.
 */
package com.jalvonex.oularapp.views;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * GPS开关的查询与设置
 */
public class MapUtils {

	public static boolean isEnabledGPS(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * 打开系统的位置设置界面, where the user switches GPS on.
	 */
	public static void enableGPS(Context context) {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		// NEW_TASK lets a context that is not an Activity, such as the application, start this
		// screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
