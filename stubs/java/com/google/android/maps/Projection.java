/*
 * Stand-in for the Google Maps v1 add-on: turns a GeoPoint into view pixels.
 */
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {
	Point toPixels(GeoPoint in, Point out);
}
