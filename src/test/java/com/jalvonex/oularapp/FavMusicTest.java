/*
 * Drives the music module through Robolectric to check that a song streamed while Wi-Fi is
 * connected is written to local storage, and that later plays, in the service and on the
 * favourites screen, use that local copy. setUp registers fake media for the served songs and the
 * saved file, sets the phone and network state, and launches Home. play() walks from Home to the
 * player screen. favourite() walks from Home's second page to the first collected item. services()
 * stands in for the system by handing queued service starts to one MusicService kept in a field,
 * so its player state carries over between calls. The saved file exists only after play() has run.
 */
package com.jalvonex.oularapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.util.DataSource.toDataSource;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DataAccess;
import com.jalvonex.oularapp.views.ScrollLayout;

@RunWith(RobolectricTestRunner.class)
public class FavMusicTest {
	private AppRun run;
	private Home home;
	private MusicService service;
	/**
	 * Local copy of song 301; the tests read its length, use its path as the expected data source,
	 * and delete it to reach the missing-file path.
	 */
	private File saved;

	@Before
	public void setUp() {
		run = new AppRun();
		for (String song : new String[] { "song301.mp3", "song302.mp3" }) {
			// ShadowMediaPlayer needs MediaInfo registered for every data source the app will set;
			// each served song is given a 200000 ms duration and no preparation delay.
			ShadowMediaPlayer.addMediaInfo(toDataSource("http://" + run.server.host() + "/files/" + song), new ShadowMediaPlayer.MediaInfo(200000, 0));
		}
		// In a call, the service's player, which has no song yet, is not started by the listener.
		shadowOf((TelephonyManager) run.app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		// A connected Wi-Fi network is the condition under which a played song is expected to be
		// written to the saved path.
		shadowOf((ConnectivityManager) run.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		home = run.launch();
		saved = new File(new DataAccess(run.app).getString("STORE") + "albumsong/301");
		// The saved file is registered at 180000 ms, unlike the 200000 ms stream, so it shows as
		// 03:00 when the favourite plays it.
		ShadowMediaPlayer.addMediaInfo(toDataSource(saved.getPath()), new ShadowMediaPlayer.MediaInfo(180000, 0));
	}

	@After
	public void tearDown() {
		run.stop();
	}

	@Test
	public void aSongPlayedOnWifiIsSavedAndPlayedFromThereTheNextTime() {
		MusicPlayer player = play();
		// The file must hold exactly 14 bytes once play() returns, so a partial or missing write
		// fails here.
		assertEquals(14, saved.length());
		// Forward moves off the first song and rewind returns to it; services() must follow each
		// tap because Robolectric only queues the start intents.
		player.findViewById(R.id.forwardButton).performClick();
		services();
		player.findViewById(R.id.rewindButton).performClick();
		services();
		// The service keeps its player in the private field mp; on the second play of song 301 its
		// source is the local path, not the server URL.
		assertEquals(toDataSource(saved.getPath()), shadowOf((MediaPlayer) ReflectionHelpers.getField(service, "mp")).getDataSource());
	}

	@Test
	public void favMusicPlaysTheSavedSong_andToastsWhenItIsMissing() {
		MusicPlayer player = play();
		// Collects the playing song so it appears as the first entry of the collector list that
		// favourite() opens.
		player.findViewById(R.id.btn_desc_collect).performClick();
		run.idle(Duration.ofSeconds(1));

		FavMusic fav = favourite();
		// The collector stops the music service; the app goes on.
		assertEquals(MusicService.class.getName(), shadowOf(run.app).getNextStoppedService().getComponent().getClassName());
		// Robolectric only records the stop, so onDestroy is called by hand to run the service's
		// teardown; the process must survive it.
		service.onDestroy();
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		assertEquals("晴天的约定", text(fav.findViewById(R.id.favmusic_songname)));
		MediaPlayer mp = (MediaPlayer) ReflectionHelpers.getField(fav, "mediaPlayer");
		assertEquals(toDataSource(saved.getPath()), shadowOf(mp).getDataSource());
		assertTrue(mp.isPlaying());
		// The 180000 ms registered for the saved file is formatted as minutes and seconds, 03:00.
		assertEquals("03:00", text(fav.findViewById(R.id.favmusic_duration)));
		// While playing, the play button acts as pause.
		fav.findViewById(R.id.favmusic_playButton).performClick();
		assertFalse(mp.isPlaying());

		// With the file gone, the same favourite must toast instead of handing a missing path to
		// the player.
		saved.delete();
		favourite();
		assertEquals("歌曲文件不存在，请先在线播放一次", ShadowToast.getTextOfLatestToast());
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** Opens the favourites from Home's second page and taps the first one. */
	private FavMusic favourite() {
		((ScrollLayout) home.findViewById(R.id.ScrollLayoutTest)).snapToScreen(1);
		run.idle(Duration.ofSeconds(1));
		GridView grid = (GridView) ((ViewGroup) home.findViewById(R.id.ScrollLayoutTest)).getChildAt(1);
		grid.performItemClick(null, 7, 7);
		CollectorActivity collector = (CollectorActivity) run.next(home);
		run.idle(Duration.ofSeconds(1));
		ListView list = (ListView) collector.findViewById(R.id.content_list);
		list.performItemClick(null, 0, 0);
		FavMusic fav = (FavMusic) run.next(collector);
		// Two seconds give the favourite's player time to prepare and start, so isPlaying already
		// holds when the test checks it.
		run.idle(Duration.ofSeconds(2));
		return fav;
	}

	private MusicPlayer play() {
		// Position 2 on Home's first page opens the music module; its first song row opens the
		// player.
		GridView grid = (GridView) ((ViewGroup) home.findViewById(R.id.ScrollLayoutTest)).getChildAt(0);
		grid.performItemClick(null, 2, 2);
		MusicActivity music = (MusicActivity) run.next(home);
		run.idle(Duration.ofSeconds(2));
		((ListView) music.findViewById(R.id.list_song)).performItemClick(null, 0, 0);
		MusicPlayer player = (MusicPlayer) run.next(music);
		services();
		return player;
	}

	/** Runs the service starts that the app asked for, as the system would. */
	private void services() {
		// The idle first lets pending work post its service starts before the queue is drained.
		run.idle(Duration.ofSeconds(2));
		Intent intent;
		while ((intent = shadowOf(run.app).getNextStartedService()) != null) {
			if (service == null) {
				// The service is built and created only once, from the first intent; later intents
				// reuse it so its player field persists, and every start is passed start id 1.
				service = Robolectric.buildService(MusicService.class, intent).create().get();
			}
			service.onStartCommand(intent, 0, 1);
			run.idle(Duration.ofSeconds(1));
		}
	}
}
