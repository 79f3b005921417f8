/*
 * Tests the news list. The app's news feed address is pointed at the test server, the news screen
 * is opened from the home grid, and the test checks the order of the list and the article screen
 * opened by a tap. openNews clears the app's cached data and saves the feed address before
 * launching, because the screen reads both as it starts. Two more tests feed the server edited
 * news lists, one to check sorting and one to check rows whose summary is mostly markup.
 */
package com.jalvonex.oularapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.jalvonex.oularapp.api.MTApplication;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DataAccess;
import com.jalvonex.oularapp.javabean.News;
import com.jalvonex.oularapp.views.ScrollLayout;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	@Test
	public void newsListNewestFirstAndTapOpensArticle() {
		AppRun run = new AppRun();
		try {
			NewsActivity news = openNews(run);
			ListAdapter list = news.listview.getAdapter();
			// The server's default list holds four items, and the newest one comes first.
			assertEquals(4, list.getCount());
			assertEquals("欧拉为公益活动献唱", ((News) list.getItem(0)).getTitle());
			assertEquals("欧拉新专辑《夏日来信》今日发行", ((News) list.getItem(3)).getTitle());
			// The request is the saved address with the search word appended after "w=".
			assertTrue(run.server.requests().contains("/rss?w=欧拉"));

			// Row 1 opens NewsDesc. Its share address is built from the test server's host and the
			// item's id, 3.
			news.listview.performItemClick(null, 1, 1);
			NewsDesc desc = (NewsDesc) run.next(news);
			assertEquals("欧拉全国巡回演唱会北京站开票", ((TextView) desc.findViewById(R.id.news_title)).getText().toString());
			assertEquals("来自:欧拉工作室", ((TextView) desc.findViewById(R.id.news_desc)).getText().toString());
			assertEquals("http://" + run.server.host() + "/news?id=3", desc.shareUrl);
			// The article body is loaded into the web view as data with a base URL, not by
			// address.
			assertTrue(shadowOf((WebView) desc.findViewById(R.id.webview_newscontent)).getLastLoadDataWithBaseURL().data.contains("门票今日起开售"));
		} finally {
			run.stop();
		}
	}

	/** Hours past noon sort by the 24-hour clock SAXNews writes, and many equal dates sort without breaking the comparator's contract. */
	@Test
	public void newsSortsAfternoonAndEqualDates() throws Exception {
		AppRun run = new AppRun();
		try {
			// Three distinct times, one of them past noon and one on the next day.
			String[] times = { "2011-08-20 08:00", "2011-08-20 12:30", "2011-08-21 09:00" };
			// 32 entries but only three distinct times: 7 use time 0, 14 use time 1 and 11 use
			// time 2. Newest first, time 2 fills rows 0 to 10, time 1 fills rows 11 to 24 and time
			// 0 fills rows 25 to 31, which is what the three assertions below check.
			int[] order = { 0, 1, 1, 0, 2, 1, 2, 1, 1, 1, 1, 1, 1, 0, 0, 1, 2, 0, 0, 2, 2, 2, 1, 2, 2, 2, 1, 2, 0, 2, 1, 1 };
			// Removes the default items so that only these 32 are listed.
			run.server.list("news").clear();
			for (int i = 0; i < order.length; i++) {
				Map<String, String> n = new HashMap<String, String>();
				n.put("id", String.valueOf(i));
				n.put("title", "欧拉" + i);
				// pubtime is sent as seconds since the epoch, parsed in the JVM's default time
				// zone.
				n.put("pubtime", String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(times[order[i]]).getTime() / 1000));
				run.server.add("news", n);
			}
			ListAdapter list = openNews(run).listview.getAdapter();
			assertEquals(32, list.getCount());
			assertEquals("08-21 09:00", ((News) list.getItem(0)).getPubDate());
			assertEquals("08-20 12:30", ((News) list.getItem(12)).getPubDate());
			assertEquals("08-20 08:00", ((News) list.getItem(31)).getPubDate());
		} finally {
			run.stop();
		}
	}

	/** A description that is mostly markup shows the text left of it. */
	@Test
	public void newsRowOfMostlyMarkup() {
		AppRun run = new AppRun();
		try {
			Map<String, String> n = new HashMap<String, String>();
			n.put("id", "9");
			n.put("title", "欧拉近照");
			n.put("summary", "<p>美</p>");
			n.put("pubtime", "1313400000");
			run.server.add("news", n);
			NewsActivity news = openNews(run);
			// The first on-screen row shows only the text inside the markup.
			assertEquals("美", ((TextView) news.listview.getChildAt(0).findViewById(R.id.news_content)).getText().toString());
		} finally {
			run.stop();
		}
	}

	/**
	 * The data is cleared and the feed address saved before launch, so the news screen reads the
	 * test server's address. The 2-second idle lets the feed load before the adapter is read.
	 */
	private NewsActivity openNews(AppRun run) {
		MTApplication.clearData();
		new DataAccess(run.app).saveString("NEWS_URL", "http://" + run.server.host() + "/rss?w=");
		Home home = run.launch();
		Activity news = open(run, home, 0);
		run.idle(Duration.ofSeconds(2));
		return (NewsActivity) news;
	}

	/**
	 * Each scroll page holds 8 grid items, so pos / 8 picks the page and pos % 8 the item on it;
	 * for example, pos 10 is item 2 on page 1. The 300 ms idle lets the snap settle before the
	 * tap.
	 */
	private Activity open(AppRun run, Home home, int pos) {
		ScrollLayout scroll = (ScrollLayout) home.findViewById(R.id.ScrollLayoutTest);
		scroll.snapToScreen(pos / 8);
		run.idle(Duration.ofMillis(300));
		((GridView) scroll.getChildAt(pos / 8)).performItemClick(null, pos % 8, pos % 8);
		return run.next(home);
	}
}
