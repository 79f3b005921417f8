/*
 * Tests the information module, which is reached from the second cell of the home screen's first
 * grid page. openInformation clears the app's cached data, launches Home, taps that cell and waits
 * for the tabs and first list to load from the test server. Tests switch category by finding a tab
 * through its name used as a view tag, and they page by selecting past the last row. They then
 * check the rows shown and the request strings the server recorded. rows leaves out footer views,
 * which the adapter count includes.
 */
package com.jalvonex.oularapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvonex.oularapp.api.MTApplication;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DataAccess;
import com.jalvonex.oularapp.javabean.Information;
import com.jalvonex.oularapp.views.ScrollLayout;

@RunWith(RobolectricTestRunner.class)
public class InformationTest {

	@Test
	public void informationTabsListsAndTapOpensDesc() {
		AppRun run = new AppRun();
		try {
			Activity info = openInformation(run);
			ListView list = (ListView) info.findViewById(R.id.informaiton_listview);
			// The default server data gives the first category three rows, newest album item
			// first.
			assertEquals(3, rows(list));
			assertEquals("欧拉新专辑《夏日来信》今日发行", ((Information) list.getAdapter().getItem(0)).title);

			// Selecting the position just past the last row reaches the list's end, which makes
			// the list ask for a next page.
			list.setSelection(3);
			run.idle(Duration.ofSeconds(1));
			// Each tab carries its category name as its tag, so it can be found without knowing
			// the layout.
			info.getWindow().getDecorView().findViewWithTag("演出消息").performClick();
			run.idle(Duration.ofSeconds(2));
			assertEquals(2, rows(list));
			assertEquals("上海站演唱会加场", ((Information) list.getAdapter().getItem(1)).title);
			// Switching category fetches page 1 of categoryid 2, ten items per page.
			assertTrue(run.server.requests().toString().contains("a=newslist&count=10&page=1&appModuleId=10002&categoryid=2"));

			// Tapping row 1 starts InformationDesc, and run.next returns the activity that info
			// started.
			list.performItemClick(null, 1, 1);
			InformationDesc desc = (InformationDesc) run.next(info);
			assertEquals("上海站演唱会加场", ((TextView) desc.findViewById(R.id.news_title)).getText().toString());
			assertEquals("来自:东方娱乐", ((TextView) desc.findViewById(R.id.news_desc)).getText().toString());
			// The body is loaded as HTML through loadDataWithBaseURL, so the test reads the last
			// loaded data rather than a url.
			String html = shadowOf((WebView) desc.findViewById(R.id.webview_newscontent)).getLastLoadDataWithBaseURL().data;
			assertTrue(html.contains("news4_b.jpg") && html.contains("加演一场"));
		} finally {
			run.stop();
		}
	}

	@Test
	public void informationNextPageStaysInCategory() {
		AppRun run = new AppRun();
		try {
			// This adds ten items to category 1 and ten to category 2 on top of the defaults, so
			// category 1 has 13 and category 2 has 12.
			for (int i = 0; i < 20; i++) {
				Map<String, String> n = new HashMap<String, String>();
				n.put("appModuleId", "10002");
				n.put("categoryid", i < 10 ? "1" : "2");
				n.put("title", "动态" + i);
				n.put("pubtime", "1313300000");
				run.server.add("news", n);
			}
			Activity info = openInformation(run);
			ListView list = (ListView) info.findViewById(R.id.informaiton_listview);
			// Page 1 shows 10 of the 13 items, and reaching row 10 fetches page 2 with the last 3,
			// ending with 动态9.
			assertEquals(10, rows(list));
			list.setSelection(10);
			run.idle(Duration.ofSeconds(2));
			assertEquals(13, rows(list));
			assertEquals("动态9", ((Information) list.getAdapter().getItem(12)).title);

			// back in the category after another one, the end of the list asks for page 3, which is empty
			info.getWindow().getDecorView().findViewWithTag("演出消息").performClick();
			run.idle(Duration.ofSeconds(2));
			info.getWindow().getDecorView().findViewWithTag("最新动态").performClick();
			run.idle(Duration.ofSeconds(1));
			list.setSelection(13);
			run.idle(Duration.ofSeconds(2));
			assertEquals(13, rows(list));
			// The category's page count survives the switch away and back, so the next request is
			// page 3, which returns nothing and leaves 13 rows.
			assertTrue(run.server.requests().toString().contains("page=3&appModuleId=10002&categoryid=1"));

			// after that end, a category already shown gets its footer back and asks for its next page
			info.getWindow().getDecorView().findViewWithTag("演出消息").performClick();
			run.idle(Duration.ofSeconds(1));
			// Returning to the other category shows one footer again, so its remaining page can
			// still be requested: 10 rows, then page 2 brings the total to 12.
			assertEquals(1, list.getFooterViewsCount());
			list.setSelection(9);
			run.idle(Duration.ofSeconds(2));
			assertEquals(12, rows(list));
			assertTrue(run.server.requests().toString().contains("page=2&appModuleId=10002&categoryid=2"));
		} finally {
			run.stop();
		}
	}

	@Test
	public void aLongCategoryNameKeepsItsTabLitAndABrokenIconDownloadLeavesNoFile() throws Exception {
		AppRun run = new AppRun();
		try {
			Map<String, String> c = new HashMap<String, String>();
			c.put("categoryid", "3");
			c.put("categoryname", "演唱会现场报道");
			c.put("appModuleId", "10002");
			run.server.add("newscategory", c);
			Map<String, String> n = new HashMap<String, String>();
			n.put("appModuleId", "10002");
			n.put("categoryid", "3");
			n.put("title", "广州站现场");
			n.put("pubtime", "1313300000");
			// The row's icon url comes from BrokenDownload, and the last assertion checks that no
			// file for it remains under .images.
			n.put("image", BrokenDownload.url("live3_s.png"));
			run.server.add("news", n);
			Activity info = openInformation(run);
			View tab = info.getWindow().getDecorView().findViewWithTag("演唱会现场报道");
			tab.performClick();
			// Only the selected tab keeps a background, even when its name is longer than the
			// defaults.
			assertNotNull(tab.getBackground());
			assertNull(info.getWindow().getDecorView().findViewWithTag("最新动态").getBackground());
			run.idle(Duration.ofSeconds(2));
			ListView list = (ListView) info.findViewById(R.id.informaiton_listview);
			assertEquals("广州站现场", ((Information) list.getAdapter().getItem(0)).title);
			assertFalse(new File(new DataAccess(run.app).getString("STORE") + ".images/live3_s.png").exists());
		} finally {
			run.stop();
		}
	}

	@Test
	public void informationRowWithoutImageAndFailedFetches() {
		AppRun run = new AppRun();
		try {
			Map<String, String> n = new HashMap<String, String>();
			n.put("appModuleId", "10002");
			n.put("categoryid", "1");
			n.put("title", "无图动态");
			n.put("pubtime", "1313300000");
			run.server.add("news", n);
			Activity info = openInformation(run);
			ListView list = (ListView) info.findViewById(R.id.informaiton_listview);
			// the first row, bound again to the item without an image, drops its picture and url
			View row = list.getChildAt(0);
			ImageView image = (ImageView) row.findViewById(R.id.information_image);
			assertNotNull(image.getDrawable());
			list.getAdapter().getView(3, row, list);
			assertNull(image.getDrawable());
			assertNull(image.getTag());

			// a category whose fetch fails leaves the old rows, and a tap on one opens nothing
			run.server.stop();
			info.getWindow().getDecorView().findViewWithTag("演出消息").performClick();
			run.idle(Duration.ofSeconds(2));
			list.performItemClick(null, 0, 0);
			assertNull(shadowOf(info).getNextStartedActivity());

			// a category list that fails closes its progress dialog
			run.start(info.getIntent());
			run.idle(Duration.ofSeconds(2));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			run.stop();
		}
	}

	private int rows(ListView list) {
		// Without subtracting footers, a loading footer would count as a row.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private Activity openInformation(AppRun run) {
		// Clearing first forces the categories and lists to come from the server rather than from
		// an earlier test.
		MTApplication.clearData();
		Home home = run.launch();
		ScrollLayout scroll = (ScrollLayout) home.findViewById(R.id.ScrollLayoutTest);
		((GridView) scroll.getChildAt(0)).performItemClick(null, 1, 1);
		Activity info = run.next(home);
		run.idle(Duration.ofSeconds(2));
		return info;
	}
}
