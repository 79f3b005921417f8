/*
 * Stand-in for the Google Maps v1 add-on: something a MapView draws above the map. The base
 * overlay draws nothing.
 */
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}
}
