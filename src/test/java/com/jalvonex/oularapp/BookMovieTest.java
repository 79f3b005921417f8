/*
 * Checks the book and movie screens reached from Home: their lists from the server, the book list
 * reused from a saved file, the detail pages with description and comment tabs, and the cover
 * popup. Each test builds its own AppRun and stops it in finally, and open relaunches the app for
 * each screen. PhoneContentHandlerFactory is installed once for the class, before any run is made.
 */
package com.jalvonex.oularapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import host.PhoneContentHandlerFactory;

import com.jalvonex.oularapp.api.MTApplication;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.javabean.Book;
import com.jalvonex.oularapp.javabean.CommentBean;
import com.jalvonex.oularapp.javabean.Movie;
import com.jalvonex.oularapp.views.ScrollLayout;

@RunWith(RobolectricTestRunner.class)
public class BookMovieTest {

	@BeforeClass
	public static void phone() {
		PhoneContentHandlerFactory.install();
	}

	@Test
	public void bookListFromServerThenFromSavedFile() {
		AppRun run = new AppRun();
		try {
			// Position 5 on Home's first grid page opens the book list; the two-second idle in
			// open lets the list arrive.
			BookActivity books = (BookActivity) open(run, 5);
			assertEquals(3, books.listview.getAdapter().getCount());
			// The server's first book is removed. A second launch still shows three books with the
			// first one unchanged, and the server saw only one booklist request, so the second
			// list came from the file the first one saved.
			run.server.list("book").remove(0);
			books = (BookActivity) open(run, 5);
			assertEquals(3, books.listview.getAdapter().getCount());
			assertEquals("夏日来信：欧拉的音乐手记", ((Book) books.listview.getAdapter().getItem(0)).name);
			int asked = 0;
			for (String r : run.server.requests()) {
				asked += r.contains("a=booklist") ? 1 : 0;
			}
			assertEquals(1, asked);
		} finally {
			run.stop();
		}
	}

	@Test
	public void bookDescShowsDetailsTabsAndCover() {
		AppRun run = new AppRun();
		try {
			BookActivity books = (BookActivity) open(run, 5);
			// Row 0 opens BookDesc for the first book.
			books.listview.performItemClick(null, 0, 0);
			BookDesc desc = (BookDesc) run.next(books);
			run.idle(Duration.ofSeconds(2));
			assertEquals("作者：欧拉", text(desc, R.id.textview_desc_author));
			assertEquals(4.3f, ((RatingBar) desc.findViewById(R.id.ratingbar_desc)).getRating(), 0.01f);
			ListView comments = (ListView) desc.findViewById(R.id.listview_desc_comment);
			// The comment list stays hidden until the right tab is chosen; choosing it also hides
			// the description text.
			assertEquals(View.GONE, comments.getVisibility());
			desc.findViewById(R.id.select_btn_right).performClick();
			assertEquals(View.VISIBLE, comments.getVisibility());
			assertEquals(View.GONE, desc.findViewById(R.id.textview_desc_look).getVisibility());
			assertEquals(2, comments.getAdapter().getCount());
			assertEquals("已经读了两遍。", ((CommentBean) comments.getAdapter().getItem(0)).message);

			// Tapping the small cover shows the big one in a popup whose view has the loaded
			// picture as its background.
			desc.findViewById(R.id.imageview_desc_small).performClick();
			PopupWindow pop = shadowOf(run.app).getLatestPopupWindow();
			assertTrue(pop.isShowing());
			assertNotNull(pop.getContentView().findViewById(R.id.view_bigphoto).getBackground());
		} finally {
			run.stop();
		}
	}

	@Test
	public void movieListAndDescShowsDetailsAndComments() {
		AppRun run = new AppRun();
		try {
			// Position 6 on the same grid page opens the movie list.
			MovieActivity movies = (MovieActivity) open(run, 6);
			assertEquals(3, movies.listview.getAdapter().getCount());
			assertEquals("晴天的约定", ((Movie) movies.listview.getAdapter().getItem(0)).name);
			movies.listview.performItemClick(null, 0, 0);
			MovieDesc desc = (MovieDesc) run.next(movies);
			run.idle(Duration.ofSeconds(2));
			assertEquals("晴天的约定", desc.text_title.getText().toString());
			assertTrue(text(desc, R.id.textview_moviedesc_director).endsWith("张远"));
			assertTrue(text(desc, R.id.textview_moviedesc_cast).endsWith("欧拉 / 王磊 / 刘佳"));
			desc.findViewById(R.id.select_btn_right).performClick();
			ListView comments = (ListView) desc.findViewById(R.id.listview_desc_comment);
			assertEquals(View.VISIBLE, comments.getVisibility());
			assertEquals("电影院里哭成泪人。", ((CommentBean) comments.getAdapter().getItem(0)).message);
			// The left tab brings the description back.
			desc.findViewById(R.id.select_btn_left).performClick();
			assertEquals(View.VISIBLE, desc.findViewById(R.id.textview_desc_look).getVisibility());

			desc.findViewById(R.id.imageview_desc_small).performClick();
			assertTrue(shadowOf(run.app).getLatestPopupWindow().isShowing());
		} finally {
			run.stop();
		}
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private Activity open(AppRun run, int pos) {
		// Clears MTApplication's data first, so each launch does not reuse what an earlier open
		// left behind.
		MTApplication.clearData();
		Home home = run.launch();
		// Only grid page 0 is used, so pos must be one of that page's items.
		ScrollLayout scroll = (ScrollLayout) home.findViewById(R.id.ScrollLayoutTest);
		((GridView) scroll.getChildAt(0)).performItemClick(null, pos, pos);
		Activity a = run.next(home);
		run.idle(Duration.ofSeconds(2));
		return a;
	}
}
