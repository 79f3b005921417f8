/*
 * Stand-in for the Google Maps v1 add-on: an overlay of OverlayItems. It holds the items that
 * populate() reads through size() and createItem(), draws each item's marker (or the default
 * one) at its point; a tap on a marker focuses its item, tells the focus listener, then calls
 * onTap(index).
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	public interface OnFocusChangeListener {
		void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus);
	}

	private final Drawable defaultMarker;
	private final ArrayList<Item> items = new ArrayList<Item>();
	private OnFocusChangeListener onFocusChangeListener;

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/**
	 * Sets the bounds so that the bottom centre of the drawable sits on the point.
	 */
	protected static Drawable boundCenterBottom(Drawable balloon) {
		int width = balloon.getIntrinsicWidth();
		int height = balloon.getIntrinsicHeight();
		balloon.setBounds(-width / 2, -height, width - width / 2, 0);
		return balloon;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		items.clear();
		int size = size();
		for (int i = 0; i < size; i++) {
			items.add(createItem(i));
		}
	}

	protected boolean onTap(int index) {
		return false;
	}

	/**
	 * The topmost item whose marker covers the tapped point gets the focus; a tap on no marker
	 * clears it.
	 */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Point tap = mapView.getProjection().toPixels(p, new Point());
		Point at = new Point();
		for (int i = items.size() - 1; i >= 0; i--) {
			Drawable marker = items.get(i).getMarker(0) == null ? defaultMarker : items.get(i).getMarker(0);
			mapView.getProjection().toPixels(items.get(i).getPoint(), at);
			Rect bounds = marker.getBounds();
			int x = tap.x - at.x;
			int y = tap.y - at.y;
			// The hit test is written inline, so a subclass cannot change it, whereas the add-on
			// calls an overridable hitTest(item, marker, x, y) here.
			if (x >= bounds.left && x <= bounds.right && y >= bounds.top && y <= bounds.bottom) {
				if (onFocusChangeListener != null) {
					onFocusChangeListener.onFocusChanged(this, items.get(i));
				}
				return onTap(i);
			}
		}
		if (onFocusChangeListener != null) {
			onFocusChangeListener.onFocusChanged(this, null);
		}
		return false;
	}

	public void setOnFocusChangeListener(OnFocusChangeListener l) {
		onFocusChangeListener = l;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The shadow pass draws nothing here, whereas the add-on draws each marker's shadow in it.
		if (!shadow) {
			Projection projection = mapView.getProjection();
			Point point = new Point();
			for (Item item : items) {
				Drawable marker = item.getMarker(0);
				if (marker == null) {
					marker = defaultMarker;
				}
				projection.toPixels(item.getPoint(), point);
				canvas.save();
				canvas.translate(point.x, point.y);
				marker.draw(canvas);
				canvas.restore();
			}
		}
	}
}
