/*
 * Stand-in for the Google Maps v1 add-on: moves the centre of its MapView (no animation, no
 * tiles).
 */
package com.google.android.maps;

/**
 * Lacks the add-on controller's setCenter, setZoom, zoomIn and zoomOut.
 */
public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		mapView.setMapCenter(point);
	}
}
