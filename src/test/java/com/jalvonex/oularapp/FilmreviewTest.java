package com.jalvonex.oularapp;

import static org.junit.Assert.assertEquals;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.widget.GridView;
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
			assertEquals(10, rows(films.listview));
			films.listview.setSelection(10);
			run.idle(Duration.ofSeconds(2));
			assertEquals(13, rows(films.listview));
			assertEquals("影评9", ((Filmreview) films.listview.getAdapter().getItem(12)).title);

			films.listview.performItemClick(null, 1, 1);
			Activity desc = run.next(films);
			assertEquals("音乐比故事更好", ((FilmreviewDesc) desc).text_title.getText().toString());
			assertEquals("老周看片", text(desc, R.id.filmreview_desc_author));
			assertEquals("2011-07-25", text(desc, R.id.filmreview_desc_time));
			assertEquals("<p>故事平淡，但原声音乐非常出色。推荐去听原声专辑。</p>", text(desc, R.id.filmreview_desc_message));
		} finally {
			run.stop();
		}
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private int rows(ListView list) {
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}
}
