/*
 * Holds the map pins, paints a red circle under each one, and drives the single popup view passed
 * in by the activity. Items live in mOverlays and reach the base class through size and
 * createItem, and populate runs after each change so the base class rebuilds its item list. When
 * focus moves to a pin, the popup is placed above it and filled with the pin's title and snippet,
 * and the map pans there. Clicking the popup opens the detail screen for the pin's message; that
 * path requires the item to be a CustOverLayItem and the context to be GoogleMapActivity.
 */
package com.jalvonex.fanswall;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.javabean.FansWallMessage;

import java.util.ArrayList;

public class MyItemizedOverlay extends ItemizedOverlay<OverlayItem> implements
		ItemizedOverlay.OnFocusChangeListener, View.OnClickListener{
	
	/**
	 * Flags for canvas.save in draw, so the matrix and clip can be restored once the circles are
	 * painted.
	 */
	private static final int LAYER_FLAGS = Canvas.MATRIX_SAVE_FLAG |
			Canvas.CLIP_SAVE_FLAG |
			Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
			Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
			Canvas.CLIP_TO_LAYER_SAVE_FLAG;
	
	private GeoPoint point = null;
	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	/**
	 * Popup offsets from the pin in pixels; the constructor replaces these starting values with
	 * ones taken from the marker size.
	 */
	private int layout_x = 0;
	private int layout_y = -30;
	private Drawable itemDrawable;
	private Context mContext;
	private MapView mMapView;
	private View mPopView;
	private MapController mMapCtrl;
	private OverlayItem selectItem;

	public MyItemizedOverlay(Drawable defaultMarker, Context context,
			MapView mapView, View popView, MapController mapCtrl) {
		// boundCenterBottom sets the marker's bounds so that its bottom centre sits on the geo
		// point, and the offsets below are read from those bounds.
		super(boundCenterBottom(defaultMarker));
		this.itemDrawable = defaultMarker;
		mContext = context;

		// For a 48 by 48 marker the bounds become (-24, -48, 24, 0), so layout_x is 0 and layout_y
		// is -48, which puts the popup one marker height above the point.
		layout_x = itemDrawable.getBounds().centerX();
		layout_y = -itemDrawable.getBounds().height();

		mMapView = mapView;

		mPopView = popView;

		mMapCtrl = mapCtrl;
		
		setOnFocusChangeListener(this);
	    // Run once on the empty list so the base class starts in a consistent state before any
	    // item is added.
	    populate();    
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}

	public void addOverlay(OverlayItem overlay){
		mOverlays.add(overlay);
	    // Each add rebuilds the base class's item list, so adding n pins runs populate n times.
	    populate();
	}
	
	@Override
	protected boolean onTap(int index) {
		  OverlayItem item = mOverlays.get(index);
		  return true;
		}
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The circles are painted only in the non-shadow pass.
		if(!shadow){
			canvas.save(LAYER_FLAGS);
			Projection projection = mapView.getProjection();
			int size = mOverlays.size();
			Point point = new Point(); 
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			
		    for (int i = 0; i < size; i++) {
		    	OverlayItem overLayItem = mOverlays.get(i);
		    	Drawable marker = overLayItem.getMarker(0);
		    	
		    	// One Point object is reused for every item's pixel position.
		    	projection.toPixels(overLayItem.getPoint(), point);
		    	
		    	if (marker != null) {
					boundCenterBottom(marker);
				}
		    	
		    	paint.setColor(0xffff0000); //red		    	
		    	// A circle of radius 20 pixels centred on the pin's position; super.draw runs
		    	// after it, so the markers appear on top of the circles.
		    	canvas.drawCircle(point.x, point.y, 20f, paint);
		    }		   
		    // Restored before super.draw so that the base drawing sees the canvas state as it was
		    // before this pass.
		    canvas.restore();
		}
	    super.draw(canvas, mapView, shadow);
	}
	

	@Override
	public void onClick(View v) {
		int id = v.getId();
	}
	
	@Override
	public void onFocusChanged(ItemizedOverlay itemizedOverlay,
			OverlayItem overLayItem) {
		
			// A null item means no pin has focus any more, so the popup is hidden in the else
			// branch.
			if (overLayItem != null) {
			
			// The cast holds because GoogleMapActivity.initPopView added the popup to the map with
			// MapView.LayoutParams.
			MapView.LayoutParams geoLP = (MapView.LayoutParams) mPopView
					.getLayoutParams();
			geoLP.x = layout_x;
			geoLP.y = layout_y;
			point = overLayItem.getPoint();
			geoLP.point = point;
			
			mMapCtrl.animateTo(point);
			
			// Kept so the popup's click listener knows which message to open.
			selectItem = overLayItem;

			RelativeLayout button = (RelativeLayout) mPopView.findViewById(R.id.map_bubblebtn);
			button.setOnClickListener(this);

			TextView title_TextView = (TextView) mPopView
					.findViewById(R.id.map_bubbleTitle);
			// The title gets a trailing colon and the snippet a trailing space, for example "Ann:"
			// followed by "Hello ".
			title_TextView.setText(overLayItem.getTitle() + ":");
			title_TextView.setVisibility(View.VISIBLE);
			
			TextView desc_TextView = (TextView) mPopView
					.findViewById(R.id.map_bubbleText);
			desc_TextView.setText(overLayItem.getSnippet() + " ");
			desc_TextView.setVisibility(View.VISIBLE);

			// Applies the new point and offsets, so the popup moves to the focused pin.
			mMapView.updateViewLayout(mPopView, geoLP);
			mPopView.setVisibility(View.VISIBLE);
			
			// A new listener replaces the previous one on every focus change, and it reads
			// selectItem when it is clicked.
			mPopView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CustOverLayItem item = (CustOverLayItem) selectItem;
					clickPopView(mContext, item.getMessage());
				}
			});
			
			
		} else {
			mPopView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Opens the single-message screen with the message passed under "fansmessage" and the map's
	 * module id under "modId".
	 */
	public void clickPopView(Context context, FansWallMessage msg){
		Intent intent = new Intent(context, FansWallSingleMsgActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("fansmessage", msg);
		// The context must be a GoogleMapActivity, or this cast throws ClassCastException.
		bundle.putInt("modId", ((GoogleMapActivity) context).modId);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
}
