/*
 * Reads fans wall messages and a module id from the launching intent, turns each message that has
 * coordinates into a pin, and shows the pins on a map with zoom controls. onCreate needs its
 * order: the messages are read and the hidden popup view is created before the overlay is built,
 * because the overlay receives that popup in its constructor. Pins go into the overlay before the
 * overlay joins the map's overlay list. From then on the overlay handles focus and the popup.
 */
package com.jalvonex.fanswall;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.javabean.FansWallMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows fans wall messages that carry coordinates as pins on a map. The messages arrive in the
 * intent extra "fanscontent", the module's id in "modId".
 */
public class GoogleMapActivity extends MapActivity {

	/**
	 * The map's own overlay list; adding to it is what puts the pins on screen.
	 */
	private List<Overlay> mapOverlays;
    private MapView mapView;
    private MapController mMapCtrl;
    private Drawable mFansDrawable;
    private MyItemizedOverlay itemizedoverlay;
    private View popView;
    private ArrayList<FansWallMessage> fansmessages;
    /**
     * Public because MyItemizedOverlay.clickPopView reads it by casting its context to this
     * activity.
     */
    public int modId;
    
	@Override
	protected boolean isRouteDisplayed() {
		// No route is drawn on this map, so false is reported.
		return false;
	}

	@Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.map_activity); 
        mapView = (MapView) findViewById(R.id.mapview);
        mapView.setBuiltInZoomControls(true);
        mapView.setClickable(true);
        mMapCtrl = mapView.getController();
        mFansDrawable = this.getResources().getDrawable(R.drawable.icon);
        
        mapOverlays = mapView.getOverlays();
        getFansMessages();
        initPopView();
        itemizedoverlay = new MyItemizedOverlay(mFansDrawable, this, mapView, popView, mMapCtrl);
        initFansGeo();
        mapOverlays.add(itemizedoverlay);
    }
	
	private void getFansMessages(){
		Intent i = getIntent();
		Bundle bundle = i.getExtras();
		fansmessages = new ArrayList<FansWallMessage>();
		// Replaces the empty list made on the line above with the list sent under "fanscontent".
		fansmessages = (ArrayList<FansWallMessage>)bundle.getSerializable("fanscontent");
		modId = bundle.getInt("modId");
	}
	
	private void initFansGeo(){
		for(int i = 0; i < fansmessages.size(); i++){
			// A message whose latitude or longitude holds the text "(null)", in any letter case,
			// gets no pin; any other text goes to Float.parseFloat.
			if(!fansmessages.get(i).latitude.equalsIgnoreCase("(null)")
					&& !fansmessages.get(i).longitude.equalsIgnoreCase("(null)")){
				float lat = Float.parseFloat(fansmessages.get(i).latitude);
				float lng = Float.parseFloat(fansmessages.get(i).longitude);
				
				// GeoPoint takes whole microdegrees, so a latitude of 31.2304 becomes about
				// 31230400.
				GeoPoint fansPoint = new GeoPoint((int)(lat*1E6F),(int)(lng*1E6F));
				CustOverLayItem overlayitem = new CustOverLayItem(this, fansPoint, fansmessages.get(i).author, fansmessages.get(i).message, fansmessages.get(i));
				itemizedoverlay.addOverlay(overlayitem);
			}
		}
	}
	
	private void initPopView() {
        // Guard so the popup is inflated and added to the map only once.
        if (popView == null) {
            popView = getLayoutInflater().inflate(R.layout.overlay_pop, null);
            // Added with no geo point; onFocusChanged in the overlay later sets the point and
            // offsets.
            mapView.addView(popView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, null, MapView.LayoutParams.BOTTOM_CENTER));
            // Hidden until a pin gains focus.
            popView.setVisibility(View.GONE);
        }
    }
	
	private EditText showScreenGeoPinned( MapView curMap, GeoPoint point,    String sText) {  
		MapView.LayoutParams geoLP = new   MapView.LayoutParams( MapView.LayoutParams.WRAP_CONTENT,    MapView.LayoutParams.WRAP_CONTENT, point,    MapView.LayoutParams.TOP_LEFT );  
		EditText t = new EditText( getApplicationContext() );  
		t.setText( sText ); 
		curMap.addView( t, geoLP );  
		return t;  
	}  
	

}
