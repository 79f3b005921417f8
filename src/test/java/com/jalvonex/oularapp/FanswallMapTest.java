/*
 * Each test makes an AppRun in setUp and stops it in tearDown, and calls launch to register the
 * device's account and reach Home before starting a screen directly with an intent. The tab screen
 * shows the words, a web map and a photo grid. Its map page receives a JavaScript init call with
 * each placed word's coordinates and reports taps back through alert; the test plays both sides by
 * calling the shadow's clients itself. The Google map screen takes the words as an extra, draws
 * them as an itemized overlay, and a tap on a marker shows a bubble that opens the words.
 */
package com.jalvonex.oularapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.jalvonex.fanswall.BasicNaviableFansWallActivity;
import com.jalvonex.fanswall.BasicNaviableWithMapActivity;
import com.jalvonex.fanswall.FansWallCommentActivity;
import com.jalvonex.fanswall.GoogleMapActivity;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DataAccess;
import com.jalvonex.oularapp.javabean.FansWallMessage;
import com.jalvonex.oularapp.javabean.FansWallPhoto;
import com.jalvonex.sax.SAXMain;

/** The fans wall screens that nothing starts yet: the tabbed wall with the map page and photos, and the map screens. */
@RunWith(RobolectricTestRunner.class)
public class FanswallMapTest {
	private AppRun run;
	private Home home;

	@Before
	public void setUp() throws Exception {
		run = new AppRun();
	}

	@After
	public void tearDown() {
		run.stop();
	}

	/**
	 * bound picks the account: 1002 when true, 1001 when false, made the device's default before
	 * launch.
	 */
	private void launch(boolean bound) {
		run.link(bound ? "1002" : "1001", true);
		home = run.launch();
		run.idle(Duration.ofSeconds(1));
	}

	private FanswallActivityWithoutMapView openTabs() {
		// Started with mod_id 12, the module's position, as Home would start it.
		FanswallActivityWithoutMapView tabs = (FanswallActivityWithoutMapView) run.start(
				new Intent(home, FanswallActivityWithoutMapView.class).putExtra("mod_id", 12));
		run.idle(Duration.ofSeconds(2));
		return tabs;
	}

	private String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void tabsWordsOpenOneFansWords() {
		launch(false);
		FanswallActivityWithoutMapView tabs = openTabs();
		ListView words = (ListView) tabs.findViewById(R.id.list_nomapview_fanswords);
		assertEquals(3 + 1, words.getAdapter().getCount());
		// the footer row after the words opens nothing
		words.performItemClick(null, 3, 3);
		// getNextStartedActivity gives null when nothing was started.
		assertNull(shadowOf(tabs).getNextStartedActivity());
		words.performItemClick(null, 0, 0);
		Activity single = run.next(tabs);
		run.idle(Duration.ofSeconds(2));
		assertEquals("北京站的票抢到了", text(single, R.id.fanswall_singlemsg_comment_tv));
		single.findViewById(R.id.btn_title_right).performClick();
		// The title's right button starts its screen with the wall's module id 10013.
		assertEquals(10013, shadowOf(single).getNextStartedActivity().getIntExtra("modId", 0));
	}

	@Test
	public void mapPageMarksFansPlacesAndAMarkerOpensTheirWords() {
		// A fourth word, mid 4, with no coordinates; it must be left out of the markers.
		Map<String, String> nowhere = new HashMap<String, String>();
		nowhere.put("appModuleId", "10013");
		nowhere.put("mid", "4");
		nowhere.put("author", "路人");
		nowhere.put("message", "没开定位");
		run.server.add("fans", nowhere);
		launch(false);
		FanswallActivityWithoutMapView tabs = openTabs();
		((TabHost) tabs.findViewById(R.id.no_mapview_tabs)).setCurrentTab(1);
		run.idle(Duration.ofSeconds(2));
		WebView map = (WebView) tabs.findViewById(R.id.fanswall_googlemap_webview);
		assertEquals("file:///android_asset/webmap_res/yhgmap.html", shadowOf(map).getLastLoadedUrl());
		// The page load is finished by hand, since the shadow web view runs no page; finishing it
		// is what sends the init call, which is then read back as the last loaded URL.
		shadowOf(map).getWebViewClient().onPageFinished(map, "file:///android_asset/webmap_res/yhgmap.html");
		String init = shadowOf(map).getLastLoadedUrl();
		// the newest words, first in the list, have no place: the markers keep the words' own numbers
		assertTrue(init, init.startsWith("javascript:init({'isMarkMyPos': 0,'reqPos':[{'msg':'1','lat':'39.9','lon':'116.4'},"));
		assertTrue(init, init.contains("{'msg':'2','lat':'31.23','lon':'121.47'}"));

		// A receiver that does nothing; it is needed only to build the JsResult that onJsAlert
		// takes.
		JsResult result = new JsResult(new JsResult.ResultReceiver() {
			public void onJsResultComplete(JsResult r) {
			}
		});
		// The alert's message "2" is a marker's msg number. The app answers with a dialog showing
		// the author and the words, and the dialog's positive button opens those words.
		shadowOf(map).getWebChromeClient().onJsAlert(map, "file:///android_asset/webmap_res/yhgmap.html", "2", result);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("晴天:这是我在签售会上拍的", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run.idle(Duration.ofMillis(200));
		Activity single = run.next(tabs);
		run.idle(Duration.ofSeconds(2));
		assertEquals("这是我在签售会上拍的", text(single, R.id.fanswall_singlemsg_comment_tv));
	}

	@Test
	public void photosTabOpensTheGallery() {
		launch(false);
		FanswallActivityWithoutMapView tabs = openTabs();
		((TabHost) tabs.findViewById(R.id.no_mapview_tabs)).setCurrentTab(2);
		run.idle(Duration.ofSeconds(2));
		// Tab 2 is the photo grid; its one photo's link is built on the server's host.
		AdapterView<?> grid = (AdapterView<?>) tabs.findViewById(R.id.fanswall_nomapview_grid_photo);
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		GalleryPhoto gallery = (GalleryPhoto) run.next(tabs);
		assertEquals(1, gallery.gallery.getAdapter().getCount());
		ArrayList<?> photos = (ArrayList<?>) gallery.getIntent().getSerializableExtra("fan_photos");
		assertEquals("http://" + run.server.host() + "/files/fans2.jpg", ((FansWallPhoto) photos.get(0)).imglink);
	}

	@Test
	public void tabsTakeTheLocationFromSkyhook() {
		launch(false);
		// A GPS fix reported before the tabs open is saved as the lat and lon strings.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.23);
		here.setLongitude(121.47);
		shadowOf((LocationManager) run.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		openTabs();
		DataAccess prefs = new DataAccess(run.app);
		assertEquals("31.23", prefs.getString("lat"));
		assertEquals("121.47", prefs.getString("lon"));
	}

	@Test
	public void googleMapMarksFansAndATapShowsTheBubble() {
		launch(false);
		// The words are read through the app's own parser from the SHOW_FANS address, page 1 of
		// module 10013, and passed in as the fanscontent extra.
		ArrayList<FansWallMessage> fans = SAXMain.readFansMessage(new DataAccess(run.app).getString("SHOW_FANS") + "1&appModuleId=10013");
		GoogleMapActivity screen = (GoogleMapActivity) run.start(new Intent(home, GoogleMapActivity.class).putExtra("fanscontent", fans).putExtra("modId", 10013));
		run.idle(Duration.ofSeconds(1));
		MapView map = (MapView) screen.findViewById(R.id.mapview);
		// GeoPoint takes micro-degrees, so the tap below uses 30.27 as 30270000 and 120.15 as
		// 120150000.
		ItemizedOverlay<?> overlay = (ItemizedOverlay<?>) map.getOverlays().get(0);
		assertEquals(3, overlay.size());
		View bubble = screen.findViewById(R.id.map_bubblebtn);
		assertEquals(View.GONE, bubble.getVisibility());

		// a tap on the topmost marker, the last fan's (mid 1, in Hangzhou)
		overlay.onTap(new GeoPoint((int) (30.27F * 1E6F), (int) (120.15F * 1E6F)), map);
		assertEquals(View.VISIBLE, bubble.getVisibility());
		assertEquals("小欧:", text(screen, R.id.map_bubbleTitle));
		// The bubble keeps a trailing space after the words, while the words page shows them
		// without it.
		assertEquals("新专辑听了一上午，每首都喜欢 ", text(screen, R.id.map_bubbleText));
		bubble.performClick();
		Activity single = run.next(screen);
		run.idle(Duration.ofSeconds(2));
		assertEquals("新专辑听了一上午，每首都喜欢", text(single, R.id.fanswall_singlemsg_comment_tv));
		// The words page asks the server for the comments on id 1 of module 10013.
		assertTrue(run.server.requests().toString().contains("a=showComments&page=&appModuleId=10013&id=1"));
	}

	@Test
	public void fansWallBasesOpenNewWordsWhenBound() {
		launch(true);
		// Both base screens must give the same title and the same write intent.
		for (Class<?> base : new Class<?>[] { BasicNaviableWithMapActivity.class, BasicNaviableFansWallActivity.class }) {
			// started by the module's id, then by its position as Home does
			assertEquals("粉丝墙", text(run.start(new Intent(home, base).putExtra("mod_id", 10013)), R.id.title_text));
			Activity screen = run.start(new Intent(home, base).putExtra("mod_id", 12));
			assertEquals("粉丝墙", text(screen, R.id.title_text));
			screen.findViewById(R.id.btn_basic_title_right).performClick();
			// The write screen is started for a result, with type 70401 and the wall's module id.
			Intent write = shadowOf(screen).getNextStartedActivityForResult().intent;
			assertEquals(FansWallCommentActivity.class.getName(), write.getComponent().getClassName());
			assertEquals(70401, write.getIntExtra("type", 0));
			assertEquals(10013, write.getIntExtra("modId", 0));
		}
	}
}
