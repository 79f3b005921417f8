/*
 * Covers the video module. Before each test, setUp launches Home, taps the fourth cell of the
 * first ScrollLayout screen and waits for VideoActivity; tearDown stops the run. tap opens a row's
 * VideoPlayer, and titles rebuilds every row to read its caption. Videos 401 and 402 are the
 * server's first two entries in run.server.list("video"), where their play and comment counts are
 * read back.
 */
package com.jalvonex.oularapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvonex.oularapp.account.AccountDBHelper;
import com.jalvonex.oularapp.account.UserInfo;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DataFav;
import com.jalvonex.oularapp.views.VideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
	private AppRun run;
	private VideoActivity videos;

	@Before
	public void setUp() {
		run = new AppRun();
		Home home = run.launch();
		// Child 0 of the ScrollLayout is the first screen's grid.
		GridView grid = (GridView) ((ViewGroup) home.findViewById(R.id.ScrollLayoutTest)).getChildAt(0);
		grid.performItemClick(null, 3, 3);
		videos = (VideoActivity) run.next(home);
		run.idle(Duration.ofSeconds(2));
	}

	@After
	public void tearDown() {
		run.stop();
	}

	@Test
	public void categoryTabsAndTheirVideos() {
		// The first category shows two videos; tapping the tab tagged 演出现场 replaces them with that
		// category's one video.
		assertEquals(Arrays.asList("晴天的约定 MV", "远方 MV"), titles());
		videos.getWindow().getDecorView().findViewWithTag("演出现场").performClick();
		run.idle(Duration.ofSeconds(2));
		assertEquals(Arrays.asList("北京演唱会现场"), titles());
	}

	@Test
	public void aCategoryThatFailsToLoadLeavesTheShownVideosToTap() {
		// The network is gone when the next category is asked for.
		run.server.stop();
		// Loading this category fails, so the list keeps the first category's videos and row 0
		// still opens 晴天的约定 MV.
		videos.getWindow().getDecorView().findViewWithTag("演出现场").performClick();
		run.idle(Duration.ofSeconds(2));
		VideoPlayer player = tap(0);
		assertEquals("晴天的约定 MV", text(player.findViewById(R.id.textview_descbase_title)));
	}

	@Test
	public void aVideoShowsItsCommentsAndPlaysInTheApp() {
		VideoPlayer player = tap(0);
		// 4300 is the play count shown before playing.
		assertEquals("4300", text(player.findViewById(R.id.videoplayer_comment_play)));
		ListView comments = (ListView) player.findViewById(R.id.list_videocomment);
		assertEquals("现场版更好听", text(comments.getAdapter().getView(0, null, comments).findViewById(R.id.comment_content)));

		player.findViewById(R.id.videoplayer_video_play).performClick();
		PlayVideo play = (PlayVideo) run.next(player);
		ShadowVideoView vv = shadowOf((VideoView) play.findViewById(R.id.vv));
		assertEquals("http://" + run.server.host() + "/files/video401.mp4", vv.getVideoURIString());
		// Sets a 90000 ms duration and fires onPrepared by hand; 90 seconds shows as 01:30.
		vv.setDuration(90000);
		vv.getOnPreparedListener().onPrepared(null);
		run.idle(Duration.ofSeconds(1));
		assertEquals("01:30", text(play.findViewById(R.id.duration)));
		assertTrue(((VideoView) play.findViewById(R.id.vv)).isPlaying());
		// Playing raised the first video's play count on the server from 4300 to 4301.
		assertEquals("4301", run.server.list("video").get(0).get("videoplaycount"));
		// After button3 the view no longer plays.
		play.findViewById(R.id.button3).performClick();
		assertFalse(((VideoView) play.findViewById(R.id.vv)).isPlaying());
	}

	@Test
	public void aLinkedVideoOpensAnInstalledPlayerOrOffersTheDownload() {
		// Video 402 does not play in the app. With no matching player installed, a help dialog is
		// shown first.
		VideoPlayer player = tap(1);
		player.findViewById(R.id.videoplayer_video_play).performClick();
		run.idle(Duration.ofSeconds(2));
		assertEquals(player.getString(R.string.video_help), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Accepting the dialog opens an https address.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("https", shadowOf(player).getNextStartedActivity().getData().getScheme());
		// Twenty seconds of main-looper time pass before the count is checked, and the second
		// video's play count then reads 2101.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		run.idle(Duration.ofSeconds(1));
		assertEquals("2101", run.server.list("video").get(1).get("videoplaycount"));

		// Registers a launcher activity under the package the player looks for; the same tap now
		// hands the video URL straight to that package.
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = "com.kascend.video";
		app.activityInfo.name = "com.kascend.video.Main";
		shadowOf(run.app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), app);
		player.findViewById(R.id.videoplayer_video_play).performClick();
		run.idle(Duration.ofSeconds(2));
		Intent view = shadowOf(player).getNextStartedActivity();
		assertEquals("com.kascend.video", view.getPackage());
		assertEquals("http://" + run.server.host() + "/files/video402.mp4", view.getDataString());
	}

	@Test
	public void favCommentAndShareOfAVideo() {
		// The stored default user gets a weibo token before the player opens.
		AccountDBHelper db = AccountDBHelper.getInstance(run.app);
		UserInfo user = db.retrieveDefaultUser();
		user.weiboStr = "sina-token";
		db.updateUserInfo(user);
		VideoPlayer player = tap(0);
		player.findViewById(R.id.btn_desc_collect).performClick();
		run.idle(Duration.ofSeconds(2));
		// The favourite for video 401 comes first in DataFav.FavList, and the player's fav count
		// shows 67.
		assertEquals("v_401", DataFav.FavList.get(0).fav_id);
		assertEquals("67", text(player.findViewById(R.id.videoplayer_comment_fav)));

		player.findViewById(R.id.btn_desc_comment).performClick();
		Comment comment = (Comment) run.next(player);
		((EditText) comment.findViewById(R.id.edit_comment)).setText("好看");
		comment.findViewById(R.id.btn_send).performClick();
		run.idle(Duration.ofSeconds(2));
		// Sending the comment raises the server's comment count for video 401 to 2.
		assertEquals("2", run.server.list("video").get(0).get("videocomcount"));

		player.findViewById(R.id.btn_desc_share).performClick();
		// The share choices live in player.myView; the sina one opens ShareSnsActivity with the
		// video title in its text.
		player.myView.findViewById(R.id.share_sina).performClick();
		Intent share = shadowOf(player).getNextStartedActivity();
		assertEquals(ShareSnsActivity.class.getName(), share.getComponent().getClassName());
		assertTrue(share.getStringExtra("text").contains("晴天的约定 MV"));
	}

	/**
	 * Taps the row at position, waits two seconds and returns the opened player.
	 */
	private VideoPlayer tap(int position) {
		ListView list = (ListView) videos.findViewById(R.id.informaiton_listview);
		list.performItemClick(null, position, position);
		VideoPlayer player = (VideoPlayer) run.next(videos);
		run.idle(Duration.ofSeconds(2));
		return player;
	}

	/**
	 * Each row is built fresh with getView, so titles are read even for rows that are off screen.
	 */
	private List<String> titles() {
		ListView list = (ListView) videos.findViewById(R.id.informaiton_listview);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.add(text(list.getAdapter().getView(i, null, list).findViewById(R.id.videoadapter_desc)));
		}
		return titles;
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
