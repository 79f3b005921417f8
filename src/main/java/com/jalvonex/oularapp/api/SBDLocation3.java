/*
 * Gets the device location through the XPS library and saves latitude and longitude as strings
 * under "lat" and "lon" with DataAccess. findCurrentLocation must run first, because it sets the
 * context the callback uses and creates the XPS instance once. The first fix is saved and stops
 * the updates; done() then starts a thread that sends the coordinates to an offset service and,
 * when the reply is long enough, parses it and saves the returned values over the first ones.
 */
package com.jalvonex.oularapp.api;

import android.content.Context;

import com.jalvonex.oularapp.data.DataAccess;
import com.jalvonex.oularapp.views.MapUtils;
import com.skyhookwireless.wps.WPSAuthentication;
import com.skyhookwireless.wps.WPSContinuation;
import com.skyhookwireless.wps.WPSLocation;
import com.skyhookwireless.wps.WPSPeriodicLocationCallback;
import com.skyhookwireless.wps.WPSReturnCode;
import com.skyhookwireless.wps.XPS;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class SBDLocation3 {
	private Context context = null;
	private XPS _xps;
	private static final String USERNAME = "YOUR_SKYHOOK_USERNAME";
	private static final String REALM = "YOUR_SKYHOOK_REALM";
	private static final int TIME_OUT = 30;
	/**
	 * Shared between the XPS callback and the thread started in done(); still null if done() runs
	 * before any fix.
	 */
	String lat;
	String lon;
	private WPSAuthentication auth = new WPSAuthentication(USERNAME, REALM);
	private WPSPeriodicLocationCallback _xpscallback = new WPSPeriodicLocationCallback()
	{

		public void done()
		{
			Thread t = new Thread(new Runnable() {
				public void run() {
					String strUrl = "http://www.geo-offset.example/goffset/goffset1.php?lat="
							+ lat + "&lon=" + lon;
					MTHttpClient client = new MTHttpClient();

					// On failure the stream is null; inputStream2String then returns an empty
					// string, so the saved XPS values stay.
					InputStream is = client.getStreamFromUrl(strUrl);
					try {
						String text = inputStream2String(is);
						// For the reply "12.34567890123,45.678901234567" the comma is at 14, so
						// lat is "12.34567" (0 to 8) and lon is "45.67890" (15 to 23, the length
						// 30 minus 7). A reply without a comma makes substring throw, and the
						// catch ends the thread.
						int latEnd = text.indexOf(",")-6;
						int lonStart = text.indexOf(",") + 1;
						int lonEnd = text.length() - 7;
						// Replace the coordinates with the ones returned by the offset service
						if (text.length() > 11) {
							lat = text.substring(0, latEnd);
							lon = text.substring(lonStart, lonEnd);
							saveToSharedPreferance(context, lat, lon);
						}
						if(MapUtils.isEnabledGPS(context)){
							MapUtils.enableGPS(context);
						}
						is.close();
					} catch (Exception e) {
					}
				}
			});
			t.start();

		}

		public WPSContinuation handleError(WPSReturnCode wpserror)
		{
			return WPSContinuation.WPS_CONTINUE;
		}

		@Override
		public WPSContinuation handleWPSPeriodicLocation(WPSLocation location)
		{
			lat = String.valueOf(location.getLatitude());
			lon = String.valueOf(location.getLongitude());
			saveToSharedPreferance(context, lat, lon);
			// Stopping after the first fix, while errors continue, means exactly one location is
			// saved per findCurrentLocation call.
			return WPSContinuation.WPS_STOP;
		}
	};
	
	public void findCurrentLocation(Context context){
		this.context = context;
		if(_xps==null){
			_xps = new XPS(context);
		}
		_xps.getXPSLocation(auth, TIME_OUT, 250, _xpscallback);
	}
	
	/**
	 * Reads the system property "lat", not the value this class saves; absent or empty counts as
	 * no location.
	 */
	public static boolean isGotLocation(){
		String currentLat = System.getProperty("lat", "");
		if("".equals(currentLat)){
			return false;
		}
		return true;
	}
	public static void setDefaultLocation(Context context){
	}
	public static void saveToSharedPreferance(Context context, String lat,
			String lon) {
		DataAccess da=new DataAccess(context);
		da.saveString("lat", lat);
		da.saveString("lon", lon);
	}

	public String inputStream2String(InputStream is) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// Bytes are read one at a time, and toString decodes them with the platform default
			// charset; on an error it returns whatever was read so far.
			for (int i = -1; (i = is.read()) != -1;) {
				baos.write(i);
			}
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return baos.toString();
	}
}
