/*
 * Stand-in for the Google Maps v1 add-on: one marked point with a title and a snippet, and its
 * own marker when one is set.
 */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

/**
 * Lacks the add-on's ITEM_STATE_* masks for getMarker.
 */
public class OverlayItem {
	private final GeoPoint point;
	private final String title;
	private final String snippet;
	private Drawable marker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	/**
	 * null when the item has no marker of its own; the state is not used.
	 */
	public Drawable getMarker(int stateBitset) {
		return marker;
	}

	public void setMarker(Drawable marker) {
		this.marker = marker;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}
}
