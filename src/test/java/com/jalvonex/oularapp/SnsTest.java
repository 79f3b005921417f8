/*
 * Drives the weibo screen (SnsActivity, opened with mod_id 13) through AppRun, whose server is
 * seeded with posts before the screen opens. setUp builds a fresh AppRun and Home for each test
 * and tearDown stops it, so posts added through run.server.add only live for one test. The server
 * already holds three posts of its own (aids in the 7000s), and the row counts below add those
 * three to whatever a test adds.
 */
package com.jalvonex.oularapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvonex.oularapp.api.Util;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.javabean.Weibo;

/** The weibo module: the timeline, its next page, a post and its picture. */
@RunWith(RobolectricTestRunner.class)
public class SnsTest {
	/**
	 * Shared by every test and rebuilt before each one.
	 */
	private AppRun run;
	private Home home;

	@Before
	public void setUp() throws Exception {
		run = new AppRun();
		home = run.launch();
	}

	@After
	public void tearDown() {
		run.stop();
	}

	/**
	 * Starts SnsActivity for the module and idles three seconds so the first page of the timeline
	 * has arrived before a test reads the list.
	 */
	private SnsActivity open() {
		SnsActivity sns = (SnsActivity) run.start(new Intent(home, SnsActivity.class).putExtra("mod_id", 13));
		run.idle(Duration.ofSeconds(3));
		return sns;
	}

	@Test
	public void timelineShowsPostsWithSmileysAndNextPage() {
		// Eleven posts, one more than the first page holds, so a second page is needed; aids run
		// 8000 to 8010.
		for (int i = 0; i < 11; i++) {
			Map<String, String> w = new LinkedHashMap<String, String>();
			w.put("type", "sina");
			w.put("username", "oular");
			w.put("aid", String.valueOf(8000 + i));
			w.put("name", "欧拉");
			w.put("icon", "http://{host}/files/oular.png");
			w.put("content", "第" + i + "条[呵呵]");
			w.put("time", "1313050000");
			run.server.add("weibo", w);
		}
		ListView list = open().listview;
		// Ten posts plus one extra row; the last added post, i = 10, comes first.
		assertEquals(10 + 1, list.getAdapter().getCount());
		TextView content = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.weibo_content);
		assertEquals("第10条[呵呵]", content.getText().toString());
		// The text still holds the [呵呵] tag, and a single ImageSpan over it draws the smiley.
		assertEquals(1, ((Spanned) content.getText()).getSpans(0, content.length(), ImageSpan.class).length);

		// Selecting row 9, the last post of the first page, makes the screen ask for page 2.
		list.setSelection(9);
		run.idle(Duration.ofSeconds(3));
		// Fourteen posts: the eleven added and the server's three. Row 10 is the first added post,
		// 第0条, and row 11 is the first of the server's own.
		assertEquals(14 + 1, list.getAdapter().getCount());
		assertEquals("北京见！", ((Weibo) list.getAdapter().getItem(11)).getContent());
		assertTrue(run.server.requests().toString().contains("a=accountViewUser&type=sina&username=oular&page=2&appModuleId=10014"));
	}

	@Test
	public void timelineLeftBeforeItLoadedLoadsOnReturnEvenWithoutTheIcon() {
		// The user leaves while the first page is still on its way.
		synchronized (run.server) {
			// The activity is built and destroyed while the server's monitor is held, so any
			// server code that synchronizes on it waits until the screen is already gone.
			Robolectric.buildActivity(SnsActivity.class, new Intent(home, SnsActivity.class).putExtra("mod_id", 13)).setup().destroy();
		}
		run.idle(Duration.ofSeconds(2));
		// The newest post's author icon can't be had.
		Map<String, String> w = new LinkedHashMap<String, String>();
		w.put("type", "sina");
		w.put("username", "oular");
		w.put("aid", "7004");
		w.put("name", "欧拉");
		w.put("icon", "http://{host}/files/oular");
		w.put("content", "彩排中");
		w.put("time", "1313050000");
		run.server.add("weibo", w);
		ListView list = open().listview;
		// Three server posts plus the new one; the unreachable icon does not keep the list from
		// filling.
		assertEquals(4 + 1, list.getAdapter().getCount());
		assertEquals("彩排中", ((Weibo) list.getAdapter().getItem(0)).getContent());
	}

	@Test
	public void tapOpensPostAndPictureOpensZoom() {
		SnsActivity sns = open();
		ListView list = sns.listview;
		// Row 2 is the server's post 7001. The started WeiboDesc gets the Weibo itself and a
		// fav_id made of n_ plus its aid.
		list.performItemClick(null, 2, 2);
		Intent desc = shadowOf(sns).getNextStartedActivity();
		assertEquals(WeiboDesc.class.getName(), desc.getComponent().getClassName());
		assertEquals("7001", ((Weibo) desc.getSerializableExtra("weibo")).getAid());
		assertEquals("n_7001", desc.getStringExtra("fav_id"));

		// A freshly built view for position 2; clicking its picture opens the zoom screen on the
		// _b picture of the same post.
		View row = list.getAdapter().getView(2, null, list);
		row.findViewById(R.id.imageview_weibo_image).performClick();
		Intent zoom = shadowOf(sns).getNextStartedActivity();
		assertEquals(ImageViewZoomActivity.class.getName(), zoom.getComponent().getClassName());
		assertEquals("http://" + run.server.host() + "/files/weibo7001_b.jpg", zoom.getStringExtra("url"));
	}

	@Test
	public void aBrokenPictureDownloadLeavesNoFile() throws Exception {
		Map<String, String> w = new LinkedHashMap<String, String>();
		w.put("type", "sina");
		w.put("username", "oular");
		w.put("aid", "8100");
		w.put("name", "欧拉");
		w.put("icon", "http://{host}/files/oular.png");
		w.put("content", "彩排照片");
		// The post's picture points at a download that breaks off.
		w.put("image", BrokenDownload.url("weibo8100_s.jpg"));
		w.put("time", "1313050000");
		run.server.add("weibo", w);
		ListView list = open().listview;
		assertEquals("8100", ((Weibo) list.getAdapter().getItem(0)).getAid());
		// Building the row starts the picture download. After a second, no file may exist at the
		// post's save path.
		list.getAdapter().getView(0, null, list);
		run.idle(Duration.ofSeconds(1));
		assertFalse(new File(Util.getSavePhotoPath("8100")).exists());
	}
}
