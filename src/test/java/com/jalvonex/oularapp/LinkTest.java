/*
 * Opens the link list from the third cell on the home grid's second page and checks that its rows
 * come from the server. Tapping a row hands its url to the system as an ACTION_VIEW intent, rather
 * than loading it in the app.
 */
package com.jalvonex.oularapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.widget.GridView;

import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.javabean.Link;
import com.jalvonex.oularapp.views.ScrollLayout;

@RunWith(RobolectricTestRunner.class)
public class LinkTest {

	@Test
	public void linkListTapOpensBrowser() {
		AppRun run = new AppRun();
		try {
			Home home = run.launch();
			ScrollLayout scroll = (ScrollLayout) home.findViewById(R.id.ScrollLayoutTest);
			scroll.snapToScreen(1);
			run.idle(Duration.ofMillis(300));
			((GridView) scroll.getChildAt(1)).performItemClick(null, 2, 2);
			LinkActivity links = (LinkActivity) run.next(home);
			run.idle(Duration.ofSeconds(2));
			assertEquals(3, links.listview.getAdapter().getCount());
			assertEquals("欧拉工作室微博", ((Link) links.listview.getAdapter().getItem(1)).linkname);

			// Row 0 opens news?id=1 and row 2 opens news?id=3, so each row sends its own link.
			links.listview.performItemClick(null, 0, 0);
			Intent web = shadowOf(links).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, web.getAction());
			assertEquals("http://" + run.server.host() + "/news?id=1", web.getDataString());
			links.listview.performItemClick(null, 2, 2);
			assertEquals("http://" + run.server.host() + "/news?id=3", shadowOf(links).getNextStartedActivity().getDataString());
		} finally {
			run.stop();
		}
	}
}
