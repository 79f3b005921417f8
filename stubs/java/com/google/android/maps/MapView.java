/*
 * Stand-in for the Google Maps v1 add-on's map view: holds the overlays, the centre and the zoom
 * level, and draws no map. Its overlays are drawn on a blank view, and children added with
 * MapView.LayoutParams are placed at their GeoPoint through a plain equirectangular projection
 * (256 pixels for the whole world at zoom 0, doubled at each level) around the centre.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

	public static class LayoutParams extends FrameLayout.LayoutParams {
		public static final int TOP_LEFT = Gravity.TOP | Gravity.LEFT;
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		public int x;
		public int y;
		public GeoPoint point;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private GeoPoint mapCenter = new GeoPoint(0, 0);
	/**
	 * Unlike the add-on, nothing here can change the zoom level, so the projection always spans
	 * 360 degrees with 256 << 1 = 512 pixels.
	 */
	private int zoomLevel = 1;
	private boolean builtInZoomControls;

	private final Projection projection = new Projection() {
		public Point toPixels(GeoPoint in, Point out) {
			double pixelsPerDegree = (256 << zoomLevel) / 360.0;
			out.x = getWidth() / 2
					+ (int) Math.round((in.getLongitudeE6() - mapCenter.getLongitudeE6()) / 1E6 * pixelsPerDegree);
			out.y = getHeight() / 2
					- (int) Math.round((in.getLatitudeE6() - mapCenter.getLatitudeE6()) / 1E6 * pixelsPerDegree);
			return out;
		}
	};

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	/**
	 * The flag is only stored, so no zoom controls ever appear, unlike the add-on, which shows
	 * them when it is true.
	 */
	public void setBuiltInZoomControls(boolean on) {
		builtInZoomControls = on;
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	void setMapCenter(GeoPoint point) {
		mapCenter = point;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, true);
		}
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Point point = new Point();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE || !(child.getLayoutParams() instanceof LayoutParams)) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			if (lp.point != null) {
				projection.toPixels(lp.point, point);
			} else {
				point.set(0, 0);
			}
			int width = child.getMeasuredWidth();
			int height = child.getMeasuredHeight();
			int childLeft = point.x + lp.x;
			int childTop = point.y + lp.y;
			switch (lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK) {
			case Gravity.CENTER_HORIZONTAL:
				childLeft -= width / 2;
				break;
			case Gravity.RIGHT:
				childLeft -= width;
				break;
			default:
				break;
			}
			switch (lp.alignment & Gravity.VERTICAL_GRAVITY_MASK) {
			case Gravity.CENTER_VERTICAL:
				childTop -= height / 2;
				break;
			case Gravity.BOTTOM:
				childTop -= height;
				break;
			default:
				break;
			}
			child.layout(childLeft, childTop, childLeft + width, childTop + height);
		}
	}
}
