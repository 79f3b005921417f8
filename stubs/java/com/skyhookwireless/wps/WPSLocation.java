/*
 * Stand-in for the Skyhook WPS SDK's location fix: latitude and longitude in degrees.
 */
package com.skyhookwireless.wps;

public class WPSLocation {
	private double latitude;
	private double longitude;

	WPSLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
