/*
 * Stand-in for the Google Maps v1 add-on: something a MapView draws above the map. The base
 * overlay draws nothing and takes no taps.
 */
package com.google.android.maps;

import android.graphics.Canvas;

/**
 * Lacks the add-on Overlay's onTouchEvent and onKeyDown.
 */
public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/**
	 * What the map calls when the user taps the point p.
	 */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
