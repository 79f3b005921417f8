/*
 * Drives the album module from Home: the category list, where a tap goes one level deeper and back
 * goes up, the album grids of a category in the two detail screens, and the photo screen that
 * toggles between grid and list and opens the gallery. Tests add categories and albums to the test
 * server with record before anything starts, then read what is shown through names, which renders
 * each row from the adapter, and titles, which reads the photo items. Started activities are taken
 * through run.next and checked by class and extras.
 */
package com.jalvonex.oularapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DataAccess;
import com.jalvonex.oularapp.javabean.PhotoAlbum;
import com.jalvonex.oularapp.javabean.TravelPhoto;

/** The album module: category tree, the albums of a category, the photos of an album or a trip. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
	/**
	 * Made anew in setUp for each test and stopped in tearDown.
	 */
	private AppRun run;

	@Before
	public void setUp() {
		run = new AppRun();
	}

	@After
	public void tearDown() {
		run.stop();
	}

	@Test
	public void albumModuleShowsCategoryTreeDeeperOnTapAndBackUp() {
		// Category 4, with parent 1, appears in the top list; category 5 is its child and holds
		// album 4.
		run.server.add("albumcategory", record("categoryid", "4", "parentid", "1", "name", "写真", "appModuleId", "10005"));
		run.server.add("albumcategory", record("categoryid", "5", "parentid", "4", "name", "二〇一一", "appModuleId", "10005"));
		run.server.add("album", record("albumid", "4", "categoryid", "5", "albumname", "夏日写真", "imagelink", "http://{host}/files/palbum4.jpg",
				"fav", "0", "commentcount", "0", "appModuleId", "10005"));
		AlbumActivity album = openAlbumModule();
		// The category list is requested with the module id of Home's album cell.
		assertTrue(run.server.requests().toString().contains("a=albumCateList&appModuleId=10005"));
		assertEquals("[演出现场, 生活照, 写真]", names(album.listview, R.id.albumcategory_name_tv).toString());

		// Row 2 has a child category, so the tap replaces the list with that level instead of
		// starting an activity.
		click(album.listview, 2);
		assertEquals("[二〇一一]", names(album.listview, R.id.albumcategory_name_tv).toString());
		// Back from a deeper level returns to the top list and keeps the activity open; back at
		// the top finishes it.
		album.onBackPressed();
		assertEquals("[演出现场, 生活照, 写真]", names(album.listview, R.id.albumcategory_name_tv).toString());
		assertFalse(album.isFinishing());

		// Row 0 opens its albums in AlbumDetailActivity2 instead of going a level deeper.
		click(album.listview, 0);
		Intent detail = shadowOf(album).getNextStartedActivity();
		assertEquals(AlbumDetailActivity2.class.getName(), detail.getComponent().getClassName());
		album.onBackPressed();
		assertTrue(album.isFinishing());
	}

	@Test
	public void categoryShowsAnAlbumBesideItsCategoriesByItsWholeName() {
		run.server.add("albumcategory", record("categoryid", "4", "parentid", "1", "name", "写真", "appModuleId", "10005"));
		run.server.add("albumcategory", record("categoryid", "5", "parentid", "4", "name", "二〇一一", "appModuleId", "10005"));
		run.server.add("album", record("albumid", "4", "categoryid", "5", "albumname", "夏日写真", "imagelink", "http://{host}/files/palbum4.jpg",
				"fav", "0", "commentcount", "0", "appModuleId", "10005"));
		// Named on three lines, which the parser hands on in two pieces, and not counted yet.
		run.server.add("album", record("albumid", "5", "categoryid", "4", "albumname", "封面\n二〇一二\n夏", "imagelink", "http://{host}/files/palbum4.jpg",
				"fav", "", "commentcount", "", "appModuleId", "10005"));
		AlbumActivity album = openAlbumModule();
		click(album.listview, 2);
		// The album is listed after the subcategory with its newlines intact; its empty fav and
		// comment count do not keep it from showing.
		assertEquals("[二〇一一, 封面\n二〇一二\n夏]", names(album.listview, R.id.albumcategory_name_tv).toString());
	}

	@Test
	public void albumDetailShowsAlbumsOfCategoryAsGridOrGoesToTheOnlyOne() {
		AlbumActivity album = openAlbumModule();
		click(album.listview, 0);
		AlbumDetailActivity2 detail = (AlbumDetailActivity2) run.next(album);
		run.idle(Duration.ofSeconds(2));
		// Category 0 holds two albums, shown as a grid.
		assertEquals("[北京演唱会, 公益晚会]", names(detail.gridview, R.id.albumadapter_albumname_gridview).toString());

		click(detail.gridview, 1);
		Intent photos = shadowOf(detail).getNextStartedActivity();
		assertEquals(AlbumActivity1.class.getName(), photos.getComponent().getClassName());
		// The chosen album's photos travel in the intent, together with the module id as modId.
		assertEquals("献唱", ((ArrayList<PhotoAlbum>) photos.getSerializableExtra("photos")).get(0).imgTitle);
		assertEquals(10005, photos.getIntExtra("modId", 0));

		// A category of one album goes straight to its photos.
		click(album.listview, 1);
		detail = (AlbumDetailActivity2) run.next(album);
		run.idle(Duration.ofSeconds(2));
		// The detail screen finishes itself and starts the photo screen for the lone album.
		assertTrue(detail.isFinishing());
		assertEquals("[海边]", titles((AlbumActivity1) run.next(detail)).toString());
	}

	@Test
	public void albumPhotosToggleBetweenGridAndListAndOpenGallery() {
		AlbumActivity album = openAlbumModule();
		click(album.listview, 1);
		// Category 1's detail screen hands on to the photos of its one album.
		Activity detail = run.next(album);
		run.idle(Duration.ofSeconds(2));
		AlbumActivity1 photos = (AlbumActivity1) run.next(detail);
		ListView list = (ListView) photos.findViewById(R.id.albumactivity1_listview);
		assertEquals(1, photos.gridview.getAdapter().getCount());

		// The same button toggles both ways; back in grid mode the adapter still holds the one
		// photo.
		photos.findViewById(R.id.btn_change_layout_listview).performClick();
		assertEquals(View.GONE, photos.gridview.getVisibility());
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals("[海边]", names(list, R.id.tv_album_image).toString());
		photos.findViewById(R.id.btn_change_layout_listview).performClick();
		assertEquals(View.VISIBLE, photos.gridview.getVisibility());
		assertEquals(1, photos.gridview.getAdapter().getCount());

		click(photos.gridview, 0);
		Intent gallery = shadowOf(photos).getNextStartedActivity();
		assertEquals(GalleryPhoto.class.getName(), gallery.getComponent().getClassName());
		// The asserted gallery extras: the photo's fav_id, photo_from 4374 and the tapped index 0.
		assertEquals("a_604", gallery.getStringExtra("fav_id"));
		assertEquals(4374, gallery.getIntExtra("photo_from", 0));
		assertEquals(0, gallery.getIntExtra("id", -1));
	}

	@Test
	public void tripPhotosKeepThroughTheToggle() {
		run.launch();
		Intent intent = new Intent(run.app, AlbumActivity1.class);
		intent.putExtra("aid", "1");
		// Opened directly with a trip id, type and module id, the screen asks for the trip's
		// pictures through showActivityPics.
		intent.putExtra("type", 4387);
		intent.putExtra("modId", 10012);
		AlbumActivity1 photos = (AlbumActivity1) run.start(intent);
		run.idle(Duration.ofSeconds(2));
		assertTrue(run.server.requests().toString().contains("a=showActivityPics&aid=1&appModuleId=10012"));
		ListView list = (ListView) photos.findViewById(R.id.albumactivity1_listview);
		assertEquals(2, photos.gridview.getAdapter().getCount());

		photos.findViewById(R.id.btn_change_layout_listview).performClick();
		assertEquals(2, list.getAdapter().getCount());
		// Tapping list row 1 sends index 1 and the whole trip list under travels.
		click(list, 1);
		Intent gallery = shadowOf(photos).getNextStartedActivity();
		assertEquals(4387, gallery.getIntExtra("photo_from", 0));
		assertEquals("小欧", ((ArrayList<TravelPhoto>) gallery.getSerializableExtra("travels")).get(1).username);
		assertEquals(1, gallery.getIntExtra("id", -1));
		// Toggling back keeps both trip photos in the grid.
		photos.findViewById(R.id.btn_change_layout_listview).performClick();
		assertEquals(2, photos.gridview.getAdapter().getCount());
	}

	@Test
	public void oldAlbumDetailShowsAlbumsOfCategory() {
		AlbumActivity album = openAlbumModule();
		Intent intent = new Intent(run.app, AlbumDetailActivity.class);
		// The older screen takes the category items and a position from its caller instead of
		// loading them itself.
		intent.putExtra("itemArray", album.mItemArray);
		intent.putExtra("catePos", 3);
		intent.putExtra("mod_id", 4);
		AlbumDetailActivity detail = (AlbumDetailActivity) run.start(intent);
		run.idle(Duration.ofSeconds(2));
		assertTrue(detail.gridview.isShown());
		assertEquals("[北京演唱会, 公益晚会]", names(detail.gridview, R.id.albumadapter_albumname_gridview).toString());
		click(detail.gridview, 0);
		Intent photos = shadowOf(detail).getNextStartedActivity();
		assertEquals("开场", ((ArrayList<PhotoAlbum>) photos.getSerializableExtra("photos")).get(0).imgTitle);

		// Another category, of one album, goes to that album's photos once they are in, and only then.
		detail = (AlbumDetailActivity) run.start(intent.putExtra("catePos", 1));
		run.idle(Duration.ofSeconds(2));
		assertEquals("[海边]", titles((AlbumActivity1) run.next(detail)).toString());
		// run.next already took the single start, so null here shows that nothing more was
		// started.
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void albumDetailTellsOfUnreadPhotosAndReadsThemNextTime() {
		AlbumActivity album = openAlbumModule();
		DataAccess data = new DataAccess(album);
		String photosUrl = data.getString("ALBUM_URL");
		String noNet = album.getString(R.string.no_net);
		// The network fails while the photos of the category's albums are read.
		data.saveString("ALBUM_URL", photosUrl.replace(run.server.host(), "127.0.0.1:1"));
		click(album.listview, 0);
		run.next(album);
		run.idle(Duration.ofSeconds(2));
		assertEquals(noNet, ShadowToast.getTextOfLatestToast());
		Intent old = new Intent(run.app, AlbumDetailActivity.class).putExtra("itemArray", album.mItemArray).putExtra("catePos", 3).putExtra("mod_id", 4);
		// Cleared so the next toast can only come from the older screen.
		ShadowToast.reset();
		run.start(old);
		run.idle(Duration.ofSeconds(2));
		assertEquals(noNet, ShadowToast.getTextOfLatestToast());

		// With the address restored, both screens read the photos and hand them on, so the failure
		// is not remembered.
		data.saveString("ALBUM_URL", photosUrl);
		click(album.listview, 0);
		AlbumDetailActivity2 detail = (AlbumDetailActivity2) run.next(album);
		run.idle(Duration.ofSeconds(2));
		click(detail.gridview, 0);
		assertEquals("开场", ((ArrayList<PhotoAlbum>) shadowOf(detail).getNextStartedActivity().getSerializableExtra("photos")).get(0).imgTitle);
		AlbumDetailActivity oldDetail = (AlbumDetailActivity) run.start(old);
		run.idle(Duration.ofSeconds(2));
		click(oldDetail.gridview, 0);
		assertEquals("开场", ((ArrayList<PhotoAlbum>) shadowOf(oldDetail).getNextStartedActivity().getSerializableExtra("photos")).get(0).imgTitle);
	}

	private AlbumActivity openAlbumModule() {
		Home home = run.launch();
		GridView page = (GridView) ((ViewGroup) home.findViewById(R.id.ScrollLayoutTest)).getChildAt(0);
		// Position 4 of the first page is the album module; no view is passed with the click.
		page.performItemClick(null, 4, 4);
		// The idle lets the category list load before the activity is returned.
		AlbumActivity album = (AlbumActivity) run.next(home);
		run.idle(Duration.ofSeconds(2));
		return album;
	}

	private void click(AbsListView list, int position) {
		// A fresh row view is made for the click, and the short idle lets any load it starts run.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		run.idle(Duration.ofMillis(300));
	}

	/** The texts that the shown rows or cells hold in the given view. */
	private List<String> names(AbsListView list, int textId) {
		List<String> names = new ArrayList<String>();
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			// Only visible rows count, so rows the adapter hides are left out of the result.
			if (row.getVisibility() == View.VISIBLE) {
				names.add(((TextView) row.findViewById(textId)).getText().toString());
			}
		}
		return names;
	}

	private List<String> titles(AlbumActivity1 photos) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < photos.gridview.getAdapter().getCount(); i++) {
			// Reads the grid adapter's items directly, without drawing any cells.
			titles.add(((PhotoAlbum) photos.gridview.getAdapter().getItem(i)).imgTitle);
		}
		return titles;
	}

	private static Map<String, String> record(String... fields) {
		Map<String, String> r = new LinkedHashMap<String, String>();
		// Arguments pair up as key then value and keep their order; an odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < fields.length; i += 2) {
			r.put(fields[i], fields[i + 1]);
		}
		return r;
	}
}
