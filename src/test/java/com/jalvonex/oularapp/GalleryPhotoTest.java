/*
 * Exercises GalleryPhoto, the swipeable photo viewer, on photos reached three ways: an album's
 * photo grid, a list of fans-wall photos passed in the Intent, and a trip's photo grid. The
 * counter shows position/count, fav_id follows the photo on screen, and a tap toggles the title
 * bar. The tests also cover saving a photo to storage, collecting it as a favourite and sharing
 * it. Each test gets a fresh AppRun from setUp, which tearDown stops. swipe() makes a drag and
 * then pumps the main looper frame by frame, so the gallery's scroll has ended before assertions
 * read its state.
 */
package com.jalvonex.oularapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DataAccess;
import com.jalvonex.oularapp.data.DataFav;
import com.jalvonex.oularapp.javabean.Fav;
import com.jalvonex.oularapp.javabean.FansWallPhoto;

/** The picture gallery: album photos, fans-wall photos and trip photos. */
@RunWith(RobolectricTestRunner.class)
public class GalleryPhotoTest {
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
	public void gallerySwipesAlbumPhotosAndTogglesBarsOnTap() {
		GalleryPhoto gallery = openFirstPhotoOfConcert();
		assertEquals("1/2", text(gallery, R.id.gallery_photo_textview_descbase_title));
		assertEquals("开场", text(gallery, R.id.tv_gallery_photo_title));
		View bar = gallery.findViewById(R.id.gallery_photo_desc_title_bar);
		// The title bar starts hidden; only a tap shows it.
		assertEquals(View.GONE, bar.getVisibility());

		// The finger moves left from x 280 to 20, which advances to the next photo.
		swipe(gallery.gallery, 280, 20);
		assertEquals("2/2", text(gallery, R.id.gallery_photo_textview_descbase_title));
		assertEquals("谢幕", text(gallery, R.id.tv_gallery_photo_title));
		// fav_id follows the shown photo, from a_601 for the first to a_602 for the second.
		assertEquals("a_602", gallery.fav_id);

		// Equal start and end x make a tap, which shows both the title bar and the score area.
		swipe(gallery.gallery, 150, 150);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(View.VISIBLE, gallery.findViewById(R.id.gallery_photo_rl_score).getVisibility());
		// A second tap hides the bar again without moving off the photo, so the counter stays 2/2.
		swipe(gallery.gallery, 150, 150);
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals("2/2", text(gallery, R.id.gallery_photo_textview_descbase_title));
	}

	@Test
	public void gallerySavesFavsAndSharesThePhoto() {
		run.link("1002", true);
		GalleryPhoto gallery = openFirstPhotoOfConcert();
		DataAccess data = new DataAccess(gallery);
		// The right title-bar button saves the shown photo under IMAGE_STORE with its own file
		// name; its bytes must equal the cached copy under STORE/.images.
		gallery.findViewById(R.id.gallery_photo_btn_title_right_text).performClick();
		File saved = new File(data.getString("IMAGE_STORE") + "img601.jpg");
		assertEquals("图片保存成功：" + saved, ShadowToast.getTextOfLatestToast());
		assertArrayEquals(bytes(new File(data.getString("STORE") + ".images/img601.jpg")), bytes(saved));

		gallery.findViewById(R.id.gallery_photo_btn_desc_collect).performClick();
		// Collecting appends to DataFav.FavList, so the last entry is the new one; its icon is the
		// local cached path, not the server URL.
		Fav fav = DataFav.FavList.get(DataFav.FavList.size() - 1);
		assertEquals("a_601", fav.fav_id);
		assertEquals(4374, fav.type);
		assertEquals(data.getString("STORE") + ".images/img601.jpg", fav.icon);

		gallery.findViewById(R.id.gallery_photo_btn_desc_share).performClick();
		PopupWindow popup = shadowOf(run.app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// The share target starts ShareSnsActivity with the photo's server URL as picUrl, not the
		// local file.
		popup.getContentView().findViewById(R.id.share_sina).performClick();
		Intent share = shadowOf(gallery).getNextStartedActivity();
		assertEquals(ShareSnsActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("sinaupdate", share.getStringExtra("action"));
		assertEquals("http://" + run.server.host() + "/files/img601.jpg", share.getStringExtra("picUrl"));
	}

	@Test
	public void galleryShowsFansWallAndTripPhotos() {
		// Home is launched first; the gallery is then started straight from an Intent, skipping
		// the menus.
		run.launch();
		ArrayList<FansWallPhoto> fans = new ArrayList<FansWallPhoto>();
		fans.add(fansPhoto("2011-08-10 19:02", "fans2.jpg"));
		fans.add(fansPhoto("2011-08-12 08:45", "fans3.jpg"));
		Intent intent = new Intent(run.app, GalleryPhoto.class);
		intent.putExtra("fav_id", "a_2011-08-12 08:45");
		intent.putExtra("type", 4374);
		intent.putExtra("photo_from", 4390);
		intent.putExtra("fan_photos", fans);
		// id is a zero-based index into fan_photos: 1 selects the second of two photos, shown as
		// 2/2.
		intent.putExtra("id", 1);
		intent.putExtra("modId", 10013);
		GalleryPhoto gallery = (GalleryPhoto) run.start(intent);
		run.idle(Duration.ofSeconds(2));
		assertEquals("2/2", text(gallery, R.id.gallery_photo_textview_descbase_title));
		// A drag to the right, from x 20 to 280, goes back one photo.
		swipe(gallery.gallery, 20, 280);
		assertEquals("1/2", text(gallery, R.id.gallery_photo_textview_descbase_title));
		// For a fans-wall photo, fav_id is "a_" plus its imgpubdate, the same form as the fav_id
		// extra passed in.
		assertEquals("a_2011-08-10 19:02", gallery.fav_id);

		// A trip's photos, as the trip's page opens them.
		intent = new Intent(run.app, AlbumActivity1.class).putExtra("aid", "1").putExtra("type", 4387).putExtra("modId", 10012);
		AlbumActivity1 photos = (AlbumActivity1) run.start(intent);
		run.idle(Duration.ofSeconds(2));
		photos.gridview.performItemClick(null, 1, 1);
		gallery = (GalleryPhoto) run.next(photos);
		run.idle(Duration.ofSeconds(2));
		assertEquals("2/2", text(gallery, R.id.gallery_photo_textview_descbase_title));
		swipe(gallery.gallery, 20, 280);
		assertEquals("1/2", text(gallery, R.id.gallery_photo_textview_descbase_title));
		assertEquals("a_2011-09-10 22:03:45", gallery.fav_id);
	}

	@Test
	public void gallerySwipesToThe35thPhoto() {
		run.launch();
		ArrayList<FansWallPhoto> fans = new ArrayList<FansWallPhoto>();
		// i runs from 10 to 44, giving 35 photos whose times end in minutes 10 through 44.
		for (int i = 10; i < 45; i++) {
			fans.add(fansPhoto("2011-08-12 08:" + i, "fans2.jpg"));
		}
		Intent intent = new Intent(run.app, GalleryPhoto.class).putExtra("fav_id", "a_2011-08-12 08:43").putExtra("type", 4374)
				.putExtra("photo_from", 4390).putExtra("fan_photos", fans).putExtra("id", 33).putExtra("modId", 10013);
		GalleryPhoto gallery = (GalleryPhoto) run.start(intent);
		run.idle(Duration.ofSeconds(2));
		// Index 33 is the 34th photo; one forward swipe reaches index 34, the photo made with i =
		// 44.
		assertEquals("34/35", text(gallery, R.id.gallery_photo_textview_descbase_title));
		swipe(gallery.gallery, 280, 20);
		assertEquals("35/35", text(gallery, R.id.gallery_photo_textview_descbase_title));
		assertEquals("a_2011-08-12 08:44", gallery.fav_id);
		// Swipes never toggle the title bar, so it is still hidden after one.
		assertEquals(View.GONE, gallery.findViewById(R.id.gallery_photo_desc_title_bar).getVisibility());
	}

	/** Album module, first category, first album, first photo: as a user taps through. */
	private GalleryPhoto openFirstPhotoOfConcert() {
		Home home = run.launch();
		// Position 4 on Home's first page opens the album module; each later tap picks the first
		// category, album and photo in turn.
		GridView page = (GridView) ((ViewGroup) home.findViewById(R.id.ScrollLayoutTest)).getChildAt(0);
		page.performItemClick(null, 4, 4);
		AlbumActivity album = (AlbumActivity) run.next(home);
		run.idle(Duration.ofSeconds(2));
		album.listview.performItemClick(null, 0, 0);
		AlbumDetailActivity2 detail = (AlbumDetailActivity2) run.next(album);
		run.idle(Duration.ofSeconds(2));
		detail.gridview.performItemClick(null, 0, 0);
		AlbumActivity1 photos = (AlbumActivity1) run.next(detail);
		photos.gridview.performItemClick(null, 0, 0);
		GalleryPhoto gallery = (GalleryPhoto) run.next(photos);
		run.idle(Duration.ofSeconds(2));
		return gallery;
	}

	/** A finger from x to x2 across the middle of the view; the same x is a tap. */
	private void swipe(View view, int x, int x2) {
		// All events share one down time, as one gesture must, and y stays at half the view's
		// height.
		long down = SystemClock.uptimeMillis();
		int y = view.getHeight() / 2;
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 4; i++) {
			// Four moves at quarter steps, 40 ms apart; for 280 to 20 the finger passes 215, 150,
			// 85 and 20 before lifting at 200 ms.
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 40, MotionEvent.ACTION_MOVE, x + (x2 - x) * i / 4, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, x2, y, 0));
		// The gallery scrolls by posting itself until its scroller ends: one task a frame.
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Each pass runs one posted task and then moves the clock one 16 ms frame. The cap of 300
		// passes, about 4.8 s of virtual time, ends the loop even if the looper never goes idle.
		for (int i = 0; i < 300 && !looper.isIdle(); i++) {
			looper.runOneTask();
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
		}
		run.idle(Duration.ofSeconds(1));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private FansWallPhoto fansPhoto(String date, String file) {
		FansWallPhoto photo = new FansWallPhoto();
		photo.imgpubdate = date;
		photo.imglink = "http://" + run.server.host() + "/files/" + file;
		// replace changes every ".jpg", so fans2.jpg gets the thumbnail link fans2_s.jpg.
		photo.thumblink = photo.imglink.replace(".jpg", "_s.jpg");
		return photo;
	}

	private static byte[] bytes(File file) {
		try {
			// Any read failure is rethrown unchecked, so callers can compare contents inside an
			// assertion.
			return Files.readAllBytes(file.toPath());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
