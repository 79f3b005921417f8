/*
 * Checks the film review list. It covers paging through the test server's reviews as the list is
 * scrolled to its end, opening a review's detail page, leaving the list while a page is still
 * loading, rebinding recycled rows, and asking again for a page that first came back empty. Each
 * test builds its own AppRun, seeds the server's review list before launch, and stops the run in a
 * finally block. open() only taps the module, so the caller chooses when the load runs by idling.
 * rows() counts data rows, leaving out the list's footer.
 */
package com.jalvonex.oularapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.javabean.Filmreview;
import com.jalvonex.oularapp.views.ScrollLayout;

@RunWith(RobolectricTestRunner.class)
public class FilmreviewTest {

	@Test
	public void filmreviewListPagesAndTapOpensReview() {
		AppRun run = new AppRun();
		try {
			for (int i = 0; i < 10; i++) {
				Map<String, String> r = new HashMap<String, String>();
				r.put("appModuleId", "10008");
				r.put("rid", String.valueOf(10 + i));
				r.put("title", "影评" + i);
				r.put("author", "影迷");
				r.put("content", "内容");
				run.server.add("review", r);
			}
			Home home = run.launch();
			((GridView) ((ScrollLayout) home.findViewById(R.id.ScrollLayoutTest)).getChildAt(0)).performItemClick(null, 7, 7);
			FilmreviewActivity films = (FilmreviewActivity) run.next(home);
			run.idle(Duration.ofSeconds(2));
			// The first page shows ten data rows.
			assertEquals(10, rows(films.listview));
			// Position 10 lies one past the last data row, so selecting it brings the footer into
			// view and makes the list ask for the next page.
			films.listview.setSelection(10);
			run.idle(Duration.ofSeconds(2));
			assertEquals(13, rows(films.listview));
			// The second page adds three rows; the last of them, row 12, carries the title of the
			// review added with i = 9.
			assertEquals("影评9", ((Filmreview) films.listview.getAdapter().getItem(12)).title);

			films.listview.performItemClick(null, 1, 1);
			Activity desc = run.next(films);
			// These texts match none of the reviews added above, so the detail page does not just
			// copy the tapped list row.
			assertEquals("音乐比故事更好", ((FilmreviewDesc) desc).text_title.getText().toString());
			assertEquals("老周看片", text(desc, R.id.filmreview_desc_author));
			assertEquals("2011-07-25", text(desc, R.id.filmreview_desc_time));
			assertEquals("<p>故事平淡，但原声音乐非常出色。推荐去听原声专辑。</p>", text(desc, R.id.filmreview_desc_message));
		} finally {
			run.stop();
		}
	}

	@Test
	public void filmreviewReopenedAfterLeavingAndRecycledIcons() {
		AppRun run = new AppRun();
		try {
			for (int i = 0; i < 7; i++) {
				// Of the seven reviews, only rid 16 (i = 6) gets an icon URL; the rest have no
				// icon key.
				review(run, 10 + i, i == 6 ? "http://" + run.server.host() + "/files/reviewer9" : null);
			}
			Home home = run.launch();
			// the user leaves while the first page is still on its way
			synchronized (run.server) {
				// Holding run.server's monitor across the destroy makes any server code that
				// synchronizes on it wait until the first activity is gone.
				ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(open(run, home));
			}
			// The late answer then reaches a destroyed activity, which must not crash; the second
			// open below starts a fresh load.
			run.idle(Duration.ofSeconds(1));
			FilmreviewActivity films = open(run, home);
			run.idle(Duration.ofSeconds(2));
			assertEquals(10, rows(films.listview));

			// rows bound again to a review whose icon does not come, and to one with no icon
			View row = films.listview.getChildAt(0);
			// Passing row 0 as the convertView rebinds the same view to position 9, whose icon
			// request never completes, so the placeholder icon must show.
			films.listview.getAdapter().getView(9, row, films.listview);
			assertEquals(R.drawable.icon, shadowOf(((ImageView) row.findViewById(R.id.filmreview_image)).getDrawable()).getCreatedFromResId());
			row = films.listview.getChildAt(1);
			// Position 3 has no icon, so a recycled row's old image must be cleared rather than
			// left in place.
			films.listview.getAdapter().getView(3, row, films.listview);
			assertNull(((ImageView) row.findViewById(R.id.filmreview_image)).getDrawable());

			// page 2 was empty; reopened after two more reviews came, the list asks for page 2 again
			films.listview.setSelection(10);
			run.idle(Duration.ofSeconds(1));
			ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(films);
			review(run, 20, null);
			review(run, 21, null);
			films = open(run, home);
			films.listview.setSelection(10);
			run.idle(Duration.ofSeconds(2));
			// 10 + the 2 reviews added after the destroy = 12 rows, so the empty page 2 was not
			// remembered as the end of the list.
			assertEquals(12, rows(films.listview));
		} finally {
			run.stop();
		}
	}

	private void review(AppRun run, int rid, String icon) {
		Map<String, String> r = new HashMap<String, String>();
		r.put("appModuleId", "10008");
		r.put("rid", String.valueOf(rid));
		r.put("title", "影评" + rid);
		// Reviews without an icon are stored with no icon key at all; none of them gets an author
		// or content.
		if (icon != null) {
			r.put("icon", icon);
		}
		run.server.add("review", r);
	}

	private FilmreviewActivity open(AppRun run, Home home) {
		((GridView) ((ScrollLayout) home.findViewById(R.id.ScrollLayoutTest)).getChildAt(0)).performItemClick(null, 7, 7);
		// Returns without idling, so the page load is still pending when the caller gets the
		// activity.
		return (FilmreviewActivity) run.next(home);
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private int rows(ListView list) {
		// A ListView with footers wraps its adapter, so getCount includes the footer; subtracting
		// it leaves only data rows.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}
}
