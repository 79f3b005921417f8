/*
 * Stand-in for the Skyhook XPS locator (a native Wi-Fi/cell/GPS positioning library): it answers
 * with the platform's last known location (GPS, else network) through
 * handleWPSPeriodicLocation, or handleError when there is none, then calls done().
 */
package com.skyhookwireless.wps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class XPS {
	private Context context;

	public XPS(Context context) {
		this.context = context;
	}

	/**
	 * timeout (seconds) and desiredAccuracy (metres) do not matter here: the last known
	 * location is answered at once, on the caller's thread.
	 */
	public void getXPSLocation(WPSAuthentication auth, int timeout, int desiredAccuracy,
			WPSPeriodicLocationCallback callback) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (location != null) {
			callback.handleWPSPeriodicLocation(new WPSLocation(location.getLatitude(), location.getLongitude()));
		} else {
			callback.handleError(WPSReturnCode.WPS_ERROR_NO_LOCATION);
		}
		callback.done();
	}
}
