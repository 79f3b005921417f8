/*
 * Tests the music module: the album list, the MusicPlayer screen and MusicService, whose
 * MediaPlayer does the playing. Robolectric only records started services, so services drains
 * those intents and hands each one to a single MusicService built on first use. mp reads the
 * service's player by reflection, and source reads what that player is playing. setUp gives
 * ShadowMediaPlayer a duration for each test stream, songEnds fires the completion listener, and
 * phone sets the call state through the TelephonyManager shadow. The test server's recorded
 * requests show which lookups, play reports, favourites and comments the app sent.
 */
package com.jalvonex.oularapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.util.DataSource.toDataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalvonex.oularapp.account.AccountDBHelper;
import com.jalvonex.oularapp.account.UserInfo;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DataFav;
import com.jalvonex.oularapp.javabean.Data;
import com.jalvonex.oularapp.lyric.LyricView;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {
	private AppRun run;
	/**
	 * Null until services meets the first start intent, so mp and source work only after a tap has
	 * started the service.
	 */
	private ServiceController<MusicService> service;

	@Before
	public void setUp() {
		run = new AppRun();
		for (String song : new String[] { "song301.mp3", "song302.mp3", "song303.mp3" }) {
			// 200000 ms is 3 min 20 s, which is the "03:20" the player shows.
			ShadowMediaPlayer.addMediaInfo(toDataSource(stream(song)), new ShadowMediaPlayer.MediaInfo(200000, 0));
		}
		// The shadow tells a new call-state listener the state at once: in a call, the service's
		// player, which has no song yet, is not started.
		phone(TelephonyManager.CALL_STATE_OFFHOOK);
	}

	@After
	public void tearDown() {
		run.stop();
	}

	@Test
	public void playPauseSeekNotificationAndCalls() {
		MusicPlayer player = tap(music(), 0);
		assertEquals(toDataSource(stream("song301.mp3")), source());
		assertTrue(mp().isPlaying());
		assertEquals("晴天的约定", text(player.findViewById(R.id.songname1)));
		assertEquals("欧拉", text(player.findViewById(R.id.singer)));
		assertEquals("03:20", text(player.findViewById(R.id.duration)));
		assertEquals("晴天的约定", shadowOf(shadowOf(notifications()).getAllNotifications().get(0)).getContentTitle());

		player.findViewById(R.id.playButton).performClick();
		// Pause and play reach the player only as service starts, so each click must be followed
		// by services.
		services();
		assertFalse(mp().isPlaying());
		player.findViewById(R.id.playButton).performClick();
		services();
		assertTrue(mp().isPlaying());

		SeekBar seek = (SeekBar) player.findViewById(R.id.seekbar);
		// The listener calls run in the order of a real drag: start tracking, progress change from
		// the user, stop tracking.
		shadowOf(seek).getOnSeekBarChangeListener().onStartTrackingTouch(seek);
		seek.setProgress(60000);
		shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 60000, true);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		services();
		assertTrue(mp().isPlaying());
		assertTrue(mp().getCurrentPosition() >= 60000);

		// The call-state listener the service registered pauses playback while ringing and resumes
		// it when the phone goes idle.
		phone(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(mp().isPlaying());
		phone(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(mp().isPlaying());
	}

	@Test
	public void nextAndPrevious() throws Exception {
		// This overrides song302 with 1200000 ms, which the player shows as "20:00".
		ShadowMediaPlayer.addMediaInfo(toDataSource(stream("song302.mp3")), new ShadowMediaPlayer.MediaInfo(1200000, 0));
		MusicPlayer player = tap(music(), 0);
		player.findViewById(R.id.forwardButton).performClick();
		services();
		assertEquals(toDataSource(stream("song302.mp3")), source());
		assertEquals("夏日来信", text(player.findViewById(R.id.songname1)));
		assertEquals("20:00", text(player.findViewById(R.id.duration)));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Previous from 302 goes to 301, and previous from the album's first song wraps to its
		// last, 302.
		player.findViewById(R.id.rewindButton).performClick();
		services();
		assertEquals(toDataSource(stream("song301.mp3")), source());
		player.findViewById(R.id.rewindButton).performClick();
		services();
		assertEquals(toDataSource(stream("song302.mp3")), source());
		// A seek keeps the song: in repeat-one it plays again when it ends.
		SeekBar seek = (SeekBar) player.findViewById(R.id.seekbar);
		shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 600000, true);
		services();
		songEnds();
		assertEquals(toDataSource(stream("song302.mp3")), source());
	}

	@Test
	public void aPausedSongTappedAgainPlaysOn_aSongThatCannotPlayIsReported() throws Exception {
		MusicActivity music = music();
		MusicPlayer player = tap(music, 0);
		// As on a phone: preparing a prepared player, or one without a source, throws.
		shadowOf(mp()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		player.findViewById(R.id.playButton).performClick();
		services();
		assertFalse(mp().isPlaying());
		// Tapping the paused song again resumes it instead of preparing it afresh.
		tap(music, 0);
		assertTrue(mp().isPlaying());

		// Preparing song302 now fails with IOException. The app must show the toast, send no play
		// report for 302 and keep its process alive.
		ShadowMediaPlayer.addException(toDataSource(stream("song302.mp3")), new IOException("unreachable"));
		tap(music, 1);
		run.idle(Duration.ofSeconds(2));
		assertEquals("Sorry,此首歌不能正常播放,您可选择其他歌曲试听~~", ShadowToast.getTextOfLatestToast());
		// Three link lookups, one for each of the three taps.
		assertEquals(3, requests("a=baidump3").size());
		assertEquals(0, requests("actiontype=play&idtype=audioid&id=302").size());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void aSongThatEndsBeforeTheAlbumsShowIsMarkedInTheirList() throws Exception {
		MusicActivity music = music();
		tap(music, 1);
		// The module opened again: its screen is started but not yet drawn when the song ends.
		ActivityController<MusicActivity> again = Robolectric.buildActivity(MusicActivity.class, music.getIntent()).create().start();
		songEnds();
		again.resume().visible();
		run.idle(Duration.ofSeconds(1));
		ListView list = (ListView) again.get().findViewById(R.id.list_song);
		// The ended song's row must still get the highlight colour checked here once the list is
		// shown.
		assertEquals(0xFF19CCE7, ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.music_listitem_songName)).getCurrentTextColor());
	}

	@Test
	public void playModesPickTheSongAfterOneEnds() throws Exception {
		addBlueSky();
		// The album order, 301, 302, 304, is the order list loop follows.
		List<Object> album = Arrays.<Object> asList(toDataSource(stream("song301.mp3")), toDataSource(stream("song302.mp3")), toDataSource(stream("song304.mp3")));
		MusicActivity music = music();
		MusicPlayer player = tap(music, 1);
		View mode = player.findViewById(R.id.btn_title_right);
		// Shuffle plays every song of the album once, then starts a new round.
		mode.performClick();
		assertEquals("随机播放", ShadowToast.getTextOfLatestToast());
		// Three endings in shuffle must reach three different songs, so each is played once per
		// round.
		Set<Object> round = new HashSet<Object>(Arrays.asList(source()));
		songEnds();
		round.add(source());
		songEnds();
		round.add(source());
		assertEquals(3, round.size());
		Object last = source();
		songEnds();
		// The new round does not begin with the song the last round ended on.
		assertFalse(last.equals(source()));
		assertTrue(mp().isPlaying());

		mode.performClick();
		assertEquals("列表循环", ShadowToast.getTextOfLatestToast());
		// List loop goes to the next index modulo 3. For example, from 304 at index 2 it wraps to
		// index 0.
		int next = (album.indexOf(source()) + 1) % 3;
		songEnds();
		assertEquals(album.get(next), source());
		assertEquals(Data.dataArray.get(next).getAudioname(), text(player.findViewById(R.id.songname1)));
		List<String> plays = requests("actiontype=play");
		assertTrue(plays.get(plays.size() - 1).contains("&id=" + Data.dataArray.get(next).getAudioid() + "&"));

		mode.performClick();
		assertEquals("单曲循环", ShadowToast.getTextOfLatestToast());
		// Repeat one replays the same song and looks up its link once more.
		int links = requests("a=baidump3").size();
		songEnds();
		assertEquals(album.get(next), source());
		assertTrue(mp().isPlaying());
		assertEquals(links + 1, requests("a=baidump3").size());

		// In a one-song album shuffle stops at the end of the song.
		mode.performClick();
		music.findViewById(R.id.ib_ablum_right).performClick();
		run.idle(Duration.ofSeconds(1));
		MusicPlayer one = tap(music, 0);
		shadowOf(mp()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		one.findViewById(R.id.forwardButton).performClick();
		services();
		assertTrue(mp().isPlaying());
		// Forward in a one-song album keeps playing and shows the toast. When the song ends in
		// shuffle, playback stops.
		assertEquals("当前专辑只有一首歌哦~~~", ShadowToast.getTextOfLatestToast());
		songEnds();
		assertEquals(toDataSource(stream("song303.mp3")), source());
		assertFalse(mp().isPlaying());
	}

	@Test
	public void anotherAlbumsSongReplacesThePlayingOne() {
		MusicActivity music = music();
		tap(music, 0);
		// As on a phone, a new source for a player that is playing is refused.
		shadowOf(mp()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		music.findViewById(R.id.ib_ablum_right).performClick();
		run.idle(Duration.ofSeconds(1));
		MusicPlayer player = tap(music, 0);
		assertEquals(toDataSource(stream("song303.mp3")), source());
		assertEquals("远方", text(player.findViewById(R.id.songname1)));
	}

	@Test
	public void aTitleWithASpaceIsLookedUp() {
		addBlueSky();
		MusicPlayer player = tap(music(), 2);
		assertEquals(toDataSource(stream("song304.mp3")), source());
		assertEquals("Blue Sky", text(player.findViewById(R.id.songname1)));
		// The title and link go into the lookup request with their spaces as they are.
		assertTrue(requests("a=baidump3").get(0).contains("&title=Blue Sky&link=http://v.example/blue sky.mp3"));
	}

	@Test
	public void lyricAndCommentTabs() {
		MusicPlayer player = tap(music(), 0);
		ListView comments = (ListView) player.findViewById(R.id.list_musiccomment);
		assertEquals("单曲循环中", text(comments.getAdapter().getView(0, null, comments).findViewById(R.id.comment_content)));

		player.findViewById(R.id.select_btn_right).performClick();
		run.idle(Duration.ofSeconds(1));
		LyricView lyric = (LyricView) player.findViewById(R.id.lrc);
		assertEquals(View.VISIBLE, player.findViewById(R.id.linear_lyric).getVisibility());
		// The lyric view needs a size before it draws. The canvas shadow records each text draw,
		// and joining with "|" lets whole lines be matched.
		lyric.layout(0, 0, 480, 400);
		Canvas canvas = new Canvas();
		lyric.draw(canvas);
		String drawn = "";
		for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
			drawn += shadowOf(canvas).getDrawnTextEvent(i).text + "|";
		}
		assertTrue(drawn, drawn.contains("晴天的约定|") && drawn.contains("|风吹过夏天的窗|"));
	}

	@Test
	public void favCommentAndShare() {
		MusicActivity music = music();
		AccountDBHelper db = AccountDBHelper.getInstance(run.app);
		UserInfo user = db.retrieveDefaultUser();
		// A default user with a weibo token is set before the tap, so sharing to sina goes to
		// ShareSnsActivity.
		user.weiboStr = "sina-token";
		db.updateUserInfo(user);
		MusicPlayer player = tap(music, 0);
		player.findViewById(R.id.btn_desc_collect).performClick();
		run.idle(Duration.ofSeconds(2));
		assertEquals("m_301", DataFav.FavList.get(0).fav_id);
		assertEquals(1, requests("actiontype=fav&idtype=audioid&id=301").size());
		// The favourite is stored as m_301, reported once to the server, and the count shown
		// becomes 53.
		assertEquals("53", text(player.findViewById(R.id.comment_fav)));

		player.findViewById(R.id.btn_desc_comment).performClick();
		Comment comment = (Comment) run.next(player);
		((EditText) comment.findViewById(R.id.edit_comment)).setText("好听");
		comment.findViewById(R.id.btn_send).performClick();
		run.idle(Duration.ofSeconds(2));
		// The newest comment the server received must carry the text and the song's id and idtype.
		Map<String, String> sent = run.server.list("comment").get(run.server.list("comment").size() - 1);
		assertEquals("好听", sent.get("message"));
		assertEquals("301", sent.get("id"));
		assertEquals("audioid", sent.get("idtype"));

		player.findViewById(R.id.btn_desc_share).performClick();
		player.myView.findViewById(R.id.share_sina).performClick();
		Intent share = shadowOf(player).getNextStartedActivity();
		assertEquals(ShareSnsActivity.class.getName(), share.getComponent().getClassName());
		assertTrue(share.getStringExtra("text").contains("《晴天的约定》"));
	}

	/** A third song in the first album, with a space in its title and link. */
	private void addBlueSky() {
		// A copy of the second track keeps that track's album fields, so the new song joins the
		// first album.
		Map<String, String> song = new HashMap<String, String>(run.server.list("track").get(1));
		song.put("audioid", "304");
		song.put("audioname", "Blue Sky");
		song.put("audioplaylink", "http://v.example/blue sky.mp3");
		song.put("stream", stream("song304.mp3"));
		run.server.add("track", song);
		ShadowMediaPlayer.addMediaInfo(toDataSource(stream("song304.mp3")), new ShadowMediaPlayer.MediaInfo(200000, 0));
	}

	/** Lets the song end; fails rather than hangs when the service never comes back. */
	private void songEnds() throws InterruptedException {
		// The completion listener runs on its own daemon thread, so a hang fails after 5 s and
		// does not block the JVM's exit.
		Thread end = new Thread() {
			public void run() {
				shadowOf(mp()).invokeCompletionListener();
			}
		};
		end.setDaemon(true);
		end.start();
		end.join(5000);
		assertFalse("the service hangs when the song ends", end.isAlive());
		// Ending a song can start the service again, and services delivers that start.
		services();
	}

	private List<String> requests(String part) {
		List<String> found = new ArrayList<String>();
		for (String r : run.server.requests()) {
			if (r.contains(part)) {
				found.add(r);
			}
		}
		return found;
	}

	private MusicActivity music() {
		Home home = run.launch();
		GridView grid = (GridView) ((ViewGroup) home.findViewById(R.id.ScrollLayoutTest)).getChildAt(0);
		grid.performItemClick(null, 2, 2);
		MusicActivity music = (MusicActivity) run.next(home);
		run.idle(Duration.ofSeconds(2));
		return music;
	}

	private MusicPlayer tap(MusicActivity music, int song) {
		ListView list = (ListView) music.findViewById(R.id.list_song);
		list.performItemClick(null, song, song);
		MusicPlayer player = (MusicPlayer) run.next(music);
		services();
		return player;
	}

	/** Runs the service starts that the app asked for, as the system would. */
	private void services() {
		// Idling first lets pending work post its starts. The loop then repeats until none remain,
		// because handling one start can post another.
		run.idle(Duration.ofSeconds(2));
		Intent intent;
		while ((intent = shadowOf(run.app).getNextStartedService()) != null) {
			if (service == null) {
				service = Robolectric.buildService(MusicService.class, intent).create();
			}
			service.get().onStartCommand(intent, 0, 1);
			run.idle(Duration.ofSeconds(1));
		}
	}

	private MediaPlayer mp() {
		// The service exposes no getter, so the private field is read directly. It fails if
		// service is still null.
		return (MediaPlayer) ReflectionHelpers.getField(service.get(), "mp");
	}

	private Object source() {
		return shadowOf(mp()).getDataSource();
	}

	private String stream(String file) {
		// These urls are the data sources the player receives, so the shadow media info is keyed
		// by them.
		return "http://" + run.server.host() + "/files/" + file;
	}

	private void phone(int state) {
		// The shadow notifies listeners of the new state at once, which is how a call pauses or
		// resumes playback.
		shadowOf((TelephonyManager) run.app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
	}

	private NotificationManager notifications() {
		return (NotificationManager) run.app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
