/*
 * Drives the music screen end to end: a tap on the home grid opens MusicActivity, whose album
 * gallery and song list come from the test server, and a tap on a song opens MusicPlayer.
 * Robolectric records the services the app asks to start but does not run them, so the test builds
 * one MusicService itself and hands it every recorded intent. After that the song list is expected
 * to mark the playing row in colour. setUp registers the song's media with the shadow player and
 * puts the phone in a call before any of this runs.
 */
package com.jalvonex.oularapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.util.DataSource.toDataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvonex.oularapp.app_10024.R;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {
	/**
	 * One harness per test, created in setUp and stopped in tearDown.
	 */
	private AppRun run;
	/**
	 * Built from the first recorded start intent and reused for every later one, so all commands
	 * reach the same service instance.
	 */
	private MusicService service;

	@Before
	public void setUp() {
		run = new AppRun();
		// Tells the shadow player the length of the stream behind song id 302 (200000 ms, no
		// preparation delay), so the service can set it as a data source.
		ShadowMediaPlayer.addMediaInfo(toDataSource("http://" + run.server.host() + "/files/song302.mp3"), new ShadowMediaPlayer.MediaInfo(200000, 0));
		// In a call, the service's player, which has no song yet, is not started by the listener.
		shadowOf((TelephonyManager) run.app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
	}

	@After
	public void tearDown() {
		run.stop();
	}

	@Test
	public void albumsAndTheirSongs_aTapOpensThePlayer_thePlayingSongIsMarked() {
		Home home = run.launch();
		// The first child of the scroll layout is the grid of the first home page.
		GridView grid = (GridView) ((ViewGroup) home.findViewById(R.id.ScrollLayoutTest)).getChildAt(0);
		grid.performItemClick(null, 2, 2);
		MusicActivity music = (MusicActivity) run.next(home);
		// Gives the album and song requests to the test server time to answer before the gallery
		// and list are read.
		run.idle(Duration.ofSeconds(2));
		assertEquals(2, ((Gallery) music.findViewById(R.id.music_albumn)).getCount());
		assertEquals("夏日来信", text(music.findViewById(R.id.albumn_name)));
		assertEquals(Arrays.asList("01.晴天的约定", "02.夏日来信"), songs(music));
		// The right arrow moves to the next album, and the song list is rebuilt for it.
		music.findViewById(R.id.ib_ablum_right).performClick();
		run.idle(Duration.ofSeconds(1));
		assertEquals("远方", text(music.findViewById(R.id.albumn_name)));
		assertEquals(Arrays.asList("01.远方"), songs(music));
		// Returns to the first album so that the row tapped next belongs to it.
		music.findViewById(R.id.ib_ablum_left).performClick();
		run.idle(Duration.ofSeconds(1));

		ListView list = (ListView) music.findViewById(R.id.list_song);
		// Row 1 of the first album is the song whose id, 302, matches the media registered in
		// setUp.
		list.performItemClick(null, 1, 1);
		MusicPlayer player = (MusicPlayer) run.next(music);
		assertEquals("302", player.getIntent().getStringExtra("audio_id"));
		run.idle(Duration.ofSeconds(2));
		Intent intent;
		// Drains every service start the app has requested so far, including any made while an
		// earlier command was handled, and idles after each so the service's posted work runs.
		while ((intent = shadowOf(run.app).getNextStartedService()) != null) {
			if (service == null) {
				service = Robolectric.buildService(MusicService.class, intent).create().get();
			}
			service.onStartCommand(intent, 0, 1);
			run.idle(Duration.ofSeconds(1));
		}
		// The playing row, row 1, takes the marked colour and row 0 does not.
		assertEquals(0xFF19CCE7, name(list, 1).getCurrentTextColor());
		assertFalse(name(list, 0).getCurrentTextColor() == 0xFF19CCE7);
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/**
	 * Builds a fresh row view from the adapter instead of reading an on-screen child, so the
	 * result follows the adapter's current data whether or not the list has been laid out.
	 */
	private static TextView name(ListView list, int row) {
		return (TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.music_listitem_songName);
	}

	/**
	 * Returns the song names in adapter order; for the first album that is two names.
	 */
	private static List<String> songs(MusicActivity music) {
		ListView list = (ListView) music.findViewById(R.id.list_song);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(text(name(list, i)));
		}
		return names;
	}
}
