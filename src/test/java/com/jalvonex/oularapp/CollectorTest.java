/*
 * Checks favourites: the collect button on a book page, and the collector screen that lists saved
 * items, opens each kind's page and deletes items one by one or in edit mode. Favourites are
 * written to List/fav.xml under the app's STORE folder and kept in DataFav.FavList. launch empties
 * both the app's data and DataFav before starting, so each test begins with no favourites.
 */
package com.jalvonex.oularapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.jalvonex.oularapp.api.API;
import com.jalvonex.oularapp.api.MTApplication;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DataAccess;
import com.jalvonex.oularapp.data.DataFav;
import com.jalvonex.oularapp.javabean.Book;
import com.jalvonex.oularapp.views.ScrollLayout;

@RunWith(RobolectricTestRunner.class)
public class CollectorTest {

	@Test
	public void collectButtonAddsToFavXmlOnce() throws Exception {
		AppRun run = new AppRun();
		try {
			Home home = launch(run);
			Activity books = open(run, home, 5);
			((ListView) books.findViewById(R.id.content_list)).performItemClick(null, 1, 1);
			// Row 1 of the book list is the second book.
			BookDesc desc = (BookDesc) run.next(books);
			desc.findViewById(R.id.btn_desc_collect).performClick();
			assertEquals("收藏成功", message());
			// After the first tap, both the file and the in-memory list hold the favourite; the
			// second tap is refused and the count stays at 1.
			assertTrue(favXml(run).contains("b_2"));
			assertEquals(1, DataFav.FavList.size());
			desc.findViewById(R.id.btn_desc_collect).performClick();
			assertEquals("已经收藏过了", message());
			assertEquals(1, DataFav.FavList.size());
		} finally {
			run.stop();
		}
	}

	@Test
	public void collectorOpensEachKindAndDeletes() throws Exception {
		AppRun run = new AppRun();
		try {
			Home home = launch(run);
			// Opening books and movies, and closing travel (position 11, which is page 1, item 3),
			// fills the shared lists; the collector's book at index 2 then carries a bean with the
			// expected title.
			open(run, home, 5);
			open(run, home, 6);
			// the travel list reaches the shared store when its screen closes
			ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(open(run, home, 11));
			// Each pair is a favourite's type number and the screen that the collector must start
			// for it; mods gives the module id passed along for the same index.
			Object[][] kinds = { { 4375, NewsDesc.class }, { 4388, InformationDesc.class }, { 4385, BookDesc.class },
					{ 4386, MovieDesc.class }, { 4387, TravelDesc.class }, { 4376, WeiboDesc.class },
					{ 4374, ImageViewZoomActivity.class }, { 276, FavMusic.class }, { 277, VideoPlayer.class } };
			int[] mods = { 10001, 10002, 10006, 10007, 10012, 10014, 10005, 10003, 10004 };
			for (int i = 0; i < kinds.length; i++) {
				// Nine favourites, f_0 to f_8, are saved through the app's own API before the
				// collector opens.
				API.fav(home, "f_" + i, 1, (Integer) kinds[i][0], mods[i], "标题" + i, "左", "右", "内容", "http://x/" + i, "", "", "", "", "", "");
			}
			CollectorActivity collector = (CollectorActivity) open(run, home, 15);
			ListView list = collector.listview;
			assertEquals(9, list.getAdapter().getCount());
			for (int i = 0; i < kinds.length; i++) {
				list.performItemClick(null, i, i);
				Intent in = shadowOf(collector).getNextStartedActivity();
				assertEquals(((Class<?>) kinds[i][1]).getName(), in.getComponent().getClassName());
				assertEquals(4384, in.getIntExtra("from", 0));
				assertEquals(mods[i], in.getIntExtra("modId", 0));
			}
			list.performItemClick(null, 2, 2);
			Intent book = shadowOf(collector).getNextStartedActivity();
			assertEquals("在路上的歌", ((Book) book.getSerializableExtra("bean")).name);

			// A long press on row 0, then the dialog's first item, deletes f_0 from both the list
			// and the file.
			list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			assertEquals(8, list.getAdapter().getCount());
			assertFalse(favXml(run).contains("f_0"));

			collector.btnRight.performClick();
			assertEquals("完成", collector.btnRight.getText().toString());
			// With f_0 gone, rows 1 and 3 hold f_2 and f_4; ticking them and pressing the button
			// again deletes both, which leaves six.
			list.getAdapter().getView(1, null, list).findViewById(R.id.checkbox_fav_delete).performClick();
			list.getAdapter().getView(3, null, list).findViewById(R.id.checkbox_fav_delete).performClick();
			collector.btnRight.performClick();
			assertEquals(6, list.getAdapter().getCount());
			String xml = favXml(run);
			assertTrue(xml.contains("f_1") && !xml.contains("f_2") && xml.contains("f_3") && !xml.contains("f_4"));
		} finally {
			run.stop();
		}
	}

	private String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private String favXml(AppRun run) throws Exception {
		// Reads the file the app keeps favourites in, so checks see what was saved and not only
		// the in-memory list.
		return new String(Files.readAllBytes(new File(new DataAccess(run.app).getString("STORE") + "List/fav.xml").toPath()), "UTF-8");
	}

	private Home launch(AppRun run) {
		MTApplication.clearData();
		DataFav.clear();
		return run.launch();
	}

	private Activity open(AppRun run, Home home, int pos) {
		ScrollLayout scroll = (ScrollLayout) home.findViewById(R.id.ScrollLayoutTest);
		// pos / 8 is the grid page and pos % 8 the item on it; for example, 15 is page 1, item 7.
		// The screen is snapped and given 300 ms so that page's grid is in place before the click.
		scroll.snapToScreen(pos / 8);
		run.idle(Duration.ofMillis(300));
		((GridView) scroll.getChildAt(pos / 8)).performItemClick(null, pos % 8, pos % 8);
		Activity a = run.next(home);
		run.idle(Duration.ofSeconds(2));
		return a;
	}
}
