/*
 * Tests the introduction and team pages on the second page of the home grid. open snaps the
 * ScrollLayout to its second screen and waits for the scroll. It then taps cell pos - 8 of that
 * screen's grid, so pos is an index counted across both pages with 8 cells on the first.
 * introduction clears cached data before each visit and returns the HTML the WebView was given.
 */
package com.jalvonex.oularapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.GridView;

import com.jalvonex.oularapp.api.MTApplication;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.views.ScrollLayout;

@RunWith(RobolectricTestRunner.class)
public class IntroductionTeamTest {

	@Test
	public void introductionFromServerThenKeptForLater() {
		AppRun run = new AppRun();
		try {
			assertTrue(introduction(run).contains("一九八六年生于杭州"));
			// Changing the server's text after the first visit shows whether the second visit asks
			// again or uses the kept copy.
			run.server.list("introduction").get(0).put("content", "<p>新简介</p>");
			String kept = introduction(run);
			assertTrue(kept.contains("一九八六年生于杭州"));
			// Occurrences are counted as pieces minus one. The list's toString ends in a bracket,
			// so split drops no trailing empty piece. One request means the second visit read the
			// kept copy, even after clearData.
			assertEquals(1, run.server.requests().toString().split("a=showUserintroduction").length - 1);
		} finally {
			run.stop();
		}
	}

	@Test
	public void teamPageLoadsServerPage() {
		AppRun run = new AppRun();
		try {
			Activity team = open(run, 9);
			WebView web = (WebView) team.findViewById(R.id.webview_user_introduction);
			String url = shadowOf(web).getLastLoadedUrl();
			// The team page is a url on the test server for module 10010, loaded directly rather
			// than as HTML data.
			assertTrue(url.startsWith("http://" + run.server.host() + "/index.php?") && url.endsWith("a=showTeam&appModuleId=10010"));
			String link = "http://" + run.server.host() + "/news?id=1";
			// Links inside the page are taken by the WebViewClient, which returns true and loads
			// them in the same WebView.
			assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
			assertEquals(link, shadowOf(web).getLastLoadedUrl());
		} finally {
			run.stop();
		}
	}

	private String introduction(AppRun run) {
		MTApplication.clearData();
		Activity intro = open(run, 8);
		return shadowOf((WebView) intro.findViewById(R.id.webview_user_introduction)).getLastLoadDataWithBaseURL().data;
	}

	private Activity open(AppRun run, int pos) {
		Home home = run.launch();
		ScrollLayout scroll = (ScrollLayout) home.findViewById(R.id.ScrollLayoutTest);
		scroll.snapToScreen(1);
		run.idle(Duration.ofMillis(300));
		((GridView) scroll.getChildAt(1)).performItemClick(null, pos - 8, pos - 8);
		Activity a = run.next(home);
		run.idle(Duration.ofSeconds(2));
		return a;
	}
}
