/*
 * Plays one song from the list in Data.dataArray, picked by i_position, and shows its details,
 * lyrics and comments. Playback runs in MusicService. Play, pause, seek and track changes start it
 * with intents that carry an "op" code, and the service reports back through broadcasts for
 * current time, duration and track updates, which musicReceiver applies to the seek bar, clock and
 * lyric views. LoadTask resolves a song's play link off the main thread, then playnextlast gives
 * the service that link or a cached file. Worker threads fetch the song list and comments into
 * fields that handler1 then copies to the shared list and the screen, while UIUpdateThread scrolls
 * the lyrics as long as isMusicStart stays true.
 */
package com.jalvonex.oularapp;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.jalvonex.oularapp.adapter.ListCommentAdapter;
import com.jalvonex.oularapp.api.API;
import com.jalvonex.oularapp.api.AppProgressDialog;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DT;
import com.jalvonex.oularapp.data.DataSet;
import com.jalvonex.oularapp.javabean.CommentBean;
import com.jalvonex.oularapp.javabean.Data;
import com.jalvonex.oularapp.javabean.MusicUrl;
import com.jalvonex.oularapp.javabean.SongAlbum;
import com.jalvonex.oularapp.lyric.LyricView;
import com.jalvonex.oularapp.views.SelectView;
import com.jalvonex.sax.SAXMain;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MusicPlayer extends DescBaseActivity {
	/**
	 * Set to the newest player in onCreate; onDestroy leaves it in place.
	 */
	public static MusicPlayer curInstance = null;
	private String Singer;
	private ImageView albumcover;
	private String audioId;
	private ConnectivityManager cm;
	private TextView comment_favcount;
	private TextView comment_playcount;
	private TextView comment_textcount;
	private int countColor;
	/**
	 * Last playback time from the service, in milliseconds (toTime divides by 1000); it is also
	 * saved as MusicCurrentPosition for the lyric thread.
	 */
	public int currentPosition;
	/**
	 * Used as the seek bar maximum, so seek bar progress is in the same units as currentPosition.
	 */
	public int duration;// 歌曲时间总长度
	private TextView durationTime;
	private ImageButton forwardButton;
	private String imageUrl;
	private boolean isMusicResume;
	/**
	 * Keeps every UIUpdateThread loop running; the play button sets it false on pause, and each
	 * loop then ends at its next check.
	 */
	private boolean isMusicStart;
	/**
	 * Once true, UIUpdateThread takes the lyric position from the saved playback time instead of
	 * its own running count.
	 */
	private boolean isSeekMove;
	private LinearLayout linearLyric;
	private LinearLayout linearLyricTop;
	private LinearLayout linear_headView;
	private ListView listmusicComment;
	public LyricView lyricView;
	public LyricView lyricView2;
	MusicUrl musicurl;
	private ImageButton playButton;
	private String playlink;
	private TextView playtime;
	private ImageButton rewindButton;
	private String saveSongName;
	private SeekBar seekbar;
	private TextView singer;
	/**
	 * Delay returned by the last updateIndex call; -1 makes the lyric thread stop.
	 */
	private long sleeptime;
	private String songName;// 歌曲名
	private TextView songname;
	/**
	 * Comes from the update broadcast and forces one resync pass in UIUpdateThread, which then
	 * clears it.
	 */
	private boolean first_music;
	public int temp_pos;
	private TextView titleName;
	/**
	 * Remote play link filled in by music_url; while no cached copy exists, the service receives
	 * it as song_uri.
	 */
	private String SongPath = "";// 歌曲路径
	/**
	 * Index of the current song in Data.dataArray; every read of the list goes through it, so it
	 * must lie inside the list.
	 */
	public int i_position = 0;// 歌曲位置
	private String songlrc = null;
	String currentFilePath = "";
	ArrayList<CommentBean> listMusiccomment = new ArrayList<CommentBean>();
	ArrayList<SongAlbum> dataArray;
	HttpResponse httpResponse = null;
	/**
	 * 1 after play() and 2 after pause(); the play button toggles on this value.
	 */
	private int flag = 1;
	/**
	 * Starts at 0 and becomes 1 after any touch of the play button or the seek bar; it is sent
	 * with play, pause and seek intents.
	 */
	private int service_flag = 0; // 服务回调
	/**
	 * Static, so it is shared by all instances; an update broadcast sets it, and 2 triggers a
	 * play-count report.
	 */
	private static int isFirst=1;
	/**
	 * Stays false until the first LoadTask finishes, so on first entry onResume and the update
	 * receiver skip the comment fetch that music_url already does.
	 */
	private boolean isReturn = false;
	/**
	 * Read once in onCreate; it decides whether uncached songs are also downloaded in the
	 * background.
	 */
	private boolean isWifi = false;
	/**
	 * True while the lyric tab is shown; forward and rewind re-show the lyric views only in that
	 * case.
	 */
	private boolean isRight = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		curInstance = this;
		MobclickAgent.onError(this);
		addContentView(R.layout.musicplayer);
		cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		countColor = Color.parseColor("#575757");
		// The Wi-Fi state is sampled only here, so later network changes do not reach
		// playnextlast.
		if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
			isWifi = true;
		} else {
			isWifi = false;
		}
		// getExtras() returns null when the intent carries no extras, so getString throws; the
		// catch stops the service, clears all notifications, finishes and kills the process.
		try {
			audioId = getIntent().getExtras().getString("audio_id");
			playlink = getIntent().getExtras().getString("playlink");
		} catch (Exception e1) {
			Intent mI = new Intent(MusicPlayer.this, MusicService.class);
			stopService(mI);
			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			nm.cancelAll();
			finish();
			android.os.Process.killProcess(android.os.Process.myPid());

		}
		// init must find the views before loadClip fills them, and loadClip replaces the audio id
		// and play link from the intent with those of the list entry at i_position.
		init();
		loadClip();
		// The saved play mode is restored before any track change reads DataSet.loop_flag.
		DataSet.loop_flag = dataAccess.getInt("play_mode");

		linear_headView.setBackgroundColor(Color.parseColor(mod.getStyle().getCellStyle().getBackgroundColor2()));

		setListens();
		// Both receivers registered here are unregistered in onDestroy, so the two calls must stay
		// paired.
		register_boardcast();

		LoadTask tast = new LoadTask();
		tast.execute();

		btn_fav.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				collect_music_listen();
			}
		});
		// Touching the seek bar pauses through the service, each move by the user sends an op 4
		// seek, and releasing it resumes; setProgress calls from musicReceiver report fromUser
		// false, so they never send a seek.
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				service_flag = 1;
				play();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				service_flag = 1;
				pause();
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				if (fromUser) { // 用户操纵seekBar设置音乐播放位置
					seekbar_change(progress);
					isSeekMove = true;
				}

			}
		});
		// The cover comes from a cached file named after the last path segment of imageUrl, e.g.
		// ".../covers/a1.jpg" gives STORE + ".images/a1.jpg"; createFromPath returns null when it
		// cannot decode that file, and the current image is then kept.
		Drawable draw = Drawable.createFromPath(dataAccess.getString("STORE") + ".images/"
				+ imageUrl.substring(imageUrl.lastIndexOf("/") + 1));
		if (draw != null) {
			albumcover.setImageDrawable(draw);
		}
	}

	/**
	 * musicReceiver handles the time, duration and track-update actions, and resumeReceiver
	 * handles only the resume action.
	 */
	private void register_boardcast() {
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.jalvonex.oularapp.currentTime");
		mFilter.addAction("com.jalvonex.oularapp.duration");
		mFilter.addAction("com.jalvonex.oularapp.update");
		registerReceiver(musicReceiver, mFilter);

		IntentFilter mfilter = new IntentFilter();
		mfilter.addAction("com.jalvonex.oularapp.resumemusic");
		registerReceiver(resumeReceiver, mfilter);

	}

	/**
	 * Works only with a network connection; fav() runs first, and the request is sent only when
	 * isFav is false afterwards. The worker thread calls the add-favourite URL, reloads the album
	 * list and posts message 1, so handler1 shows the favourite count from the new list. The HTTP
	 * response is stored but not read here.
	 */
	private void collect_music_listen() {

		try {
			if (API.checkNet(this)) {
				fav(); // 判断音乐是否收藏
				if (!isFav != false) { // isfav=false
					Thread tt = new Thread(new Runnable() {

								@Override
								public void run() {
									String addfavaudio=dataAccess.getString("ADD_FAV_URL")+idtype+"&id="
											+audioId;
									HttpGet httpRequest=new HttpGet(addfavaudio);
									try{
										httpResponse = new DefaultHttpClient().execute(httpRequest);
									}catch(ClientProtocolException e){
										e.printStackTrace();
									}catch(IOException e){
										e.printStackTrace();
									}
									dataArray = SAXMain.readsong(dataAccess.getString("MUSIC_LIST_URL")
							 				+Data.AlbumId+"&appModuleId=" + modId);
									handler1.sendEmptyMessage(1);
								}

							});
					tt.start();

				}
			} else {
				DT.openDialog(this, getResources().getString(R.string.no_net));
			}
		} catch (Exception e) {
			DT.loge("unkown" + e.toString());
		}

	}

	/**
	 * All four buttons share the one listener, which switches on the view id.
	 */
	private void setListens() {
		btn_title_right.setOnClickListener(button);
		rewindButton.setOnClickListener(button);
		forwardButton.setOnClickListener(button);
		playButton.setOnClickListener(button);

	}

	private void init() {
		// The starting song index comes from the inherited id field.
		i_position = id;
		imageUrl = dataAccess.getString("imageUrl");
		titleName = text_title;
		linear_headView = (LinearLayout) findViewById(R.id.musicplayer_headerViewBackground);
		singer = (TextView) findViewById(R.id.singer);
		lyricView = (LyricView) findViewById(R.id.audio_lrc);
		lyricView2 = (LyricView) findViewById(R.id.lrc);

		songname = (TextView) findViewById(R.id.songname1);
		comment_playcount = (TextView) findViewById(R.id.comment_play);
		comment_favcount = (TextView) findViewById(R.id.comment_fav);
		comment_textcount = (TextView) findViewById(R.id.comment_text);
		linearLyric = (LinearLayout) findViewById(R.id.linear_lyric);
		linearLyricTop = (LinearLayout) findViewById(R.id.linearLyricTop);
		albumcover = (ImageView) findViewById(R.id.albumn_cover);
		seekbar = (SeekBar) findViewById(R.id.seekbar);
		playtime = (TextView) findViewById(R.id.playtime);
		durationTime = (TextView) findViewById(R.id.duration);
		playButton = (ImageButton) findViewById(R.id.playButton);
		rewindButton = (ImageButton) findViewById(R.id.rewindButton);
		forwardButton = (ImageButton) findViewById(R.id.forwardButton);
		listmusicComment = (ListView) findViewById(R.id.list_musiccomment);
		new SelectView(this, getResources().getString(R.string.desc_comment),
				getResources().getString(R.string.music_lyric),
				new SelectView.mSelectView() {

					@Override
					public void rightClicked(TextView tvRight) {
						// Right tab shows the lyrics. Each click starts one more lyric thread,
						// which runs until isMusicStart turns false or updateIndex returns -1.
						isRight = true;
						isMusicStart = true;
						isSeekMove=true;
						new Thread(new UIUpdateThread()).start();
						listmusicComment.setVisibility(View.GONE);
						linearLyricTop.setVisibility(View.INVISIBLE);
						linearLyric.setVisibility(View.VISIBLE);

					}

					@Override
					public void leftClicked(TextView tvLeft) {
						// Left tab shows the comments; the adapter gets whatever listMusiccomment
						// holds now, which is an empty list before the first fetch.
						isRight = false;
						listmusicComment.setVisibility(View.VISIBLE);
						listmusicComment.setAdapter(new ListCommentAdapter(MusicPlayer.this, listMusiccomment, mod
								.getStyle().getCellStyle()));
						linearLyricTop.setVisibility(View.VISIBLE);
						linearLyric.setVisibility(View.GONE);
						isSeekMove=true;
					}

				});

	}

	/**
	 * Resets the seek bar and clock, then fills every label from Data.dataArray[i_position] and
	 * sets the inherited id and fav_id; for example, audio id 57 gives fav_id "m_57".
	 */
	private void loadClip() {

		seekbar.setProgress(0);
		playtime.setText(toTime(0));
		id = i_position;

		SongAlbum album = Data.dataArray.get(i_position);
		audioId = album.getAudioid();
		fav_id = "m_" + audioId;
		songName = album.getAudioname(); // 设置歌曲名字
		Singer = album.getAudioartist(); // 设置歌手名字
		lyricView.setVisibility(View.GONE);
		lyricView2.setVisibility(View.VISIBLE);

		playlink = album.getAudioplaylink();
		songlrc = album.getAudiolrc();
		// Line breaks become spaces and "<br/>" tags are removed before both lyric views receive
		// the text.
		songlrc = songlrc.replace('\n', ' ');
		songlrc = songlrc.replaceAll("<br/>", "");
		lyricView.init(songName, Singer, songlrc);
		lyricView2.init(songName, Singer, songlrc);

		comment_playcount.setText(album.getAudioplaycount());
		comment_favcount.setText(album.getAudiofav());
		comment_textcount.setText(album.getAudiocomcount());
		comment_playcount.setTextColor(countColor);
		comment_favcount.setTextColor(countColor);
		comment_textcount.setTextColor(countColor);
		titleName.setText(songName);
		songname.setText(songName);
		singer.setText(Singer);
		songname.setTextColor(Color.parseColor(mod.getStyle().getCellStyle().getTitleColor()));
		singer.setTextColor(Color.parseColor(mod.getStyle().getCellStyle().getContentColor()));
	}

	/**
	 * Sends op 1 with the album position, the song index and the whole list, so the service can
	 * find the song without other state.
	 */
	public void play() {
		flag = 1;
		playButton.setBackgroundResource(R.drawable.pause); // 播放按钮变成暂停按钮
		Intent mIntent = new Intent(MusicPlayer.this, MusicService.class);
		mIntent.putExtra("service_flag", service_flag);
		mIntent.putExtra("albumid", Data.position);
		mIntent.putExtra("position", i_position);
		mIntent.putParcelableArrayListExtra("dataarray", Data.dataArray);
		mIntent.putExtra("op", 1);
		startService(mIntent);

	}

	/**
	 * Same extras as play() but op 2; flag 2 makes the next button press call play().
	 */
	public void pause() {
		flag = 2;
		playButton.setBackgroundResource(R.drawable.play); // 暂停按钮变成播放按钮
		Intent mIntent1 = new Intent(MusicPlayer.this, MusicService.class);
		mIntent1.putExtra("position", i_position);
		mIntent1.putExtra("albumid", Data.position);
		mIntent1.putParcelableArrayListExtra("dataarray", Data.dataArray);
		mIntent1.putExtra("service_flag", service_flag);
		mIntent1.putExtra("op", 2);
		startService(mIntent1);
	}

	/**
	 * Broadcasts the module id first, then starts the service with op 1. song_uri is the cached
	 * file STORE + "albumsong/" + audio id when API.checkFile reports it; otherwise it is the
	 * remote SongPath, and on Wi-Fi a background saveSong also stores the song for next time.
	 */
	private void playnextlast() {
		Intent intent_moid = new Intent();
		intent_moid.setAction("com.jalvonex.oularapp.music_modid");
		intent_moid.putExtra("mod_ID", modId);
		sendBroadcast(intent_moid);
		Intent intent = new Intent(MusicPlayer.this, MusicService.class);
		Bundle bundle = new Bundle();
		intent.putExtra("position", i_position);
		intent.putExtra("playMode", DataSet.loop_flag);
		intent.putExtra("albumid", Data.position);
		intent.putExtra("sumsong", Data.sumSong);
		bundle.putInt("modId", modId);

		intent.putParcelableArrayListExtra("dataarray", Data.dataArray);
		// The audio id kept here is also used by LoadTask as the share url field.
		saveSongName = Data.dataArray.get(i_position).getAudioid();
		if (API.checkFile(saveSongName)) {
			intent.putExtra("song_uri", dataAccess.getString("STORE") + "albumsong/"
					+ saveSongName);
		} else {
			intent.putExtra("song_uri", SongPath);
			if (isWifi) {
				Thread t = new Thread(new Runnable() {
					public void run() {
						try {
							saveSong(SongPath);
						} catch (Exception e) {
							e.printStackTrace();

						}
					}
				});
				t.start();
			}
		}
		intent.putExtra("op", 1);
		// putExtras merges the bundle's modId into the intent beside the extras set directly.
		intent.putExtras(bundle);
		startService(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(musicReceiver);
		unregisterReceiver(resumeReceiver);
	}

	/**
	 * A one-song list only shows a toast and restarts the service. Random mode (2) picks another
	 * index, and modes 0 and 1 move forward and wrap, e.g. sumSong 5 and i_position 4 gives 0. Any
	 * other mode keeps the index, and LoadTask reloads the result in every case.
	 */
	private void nextOne() {

		if (Data.sumSong == 1) {
			send_service();
		} else {
			if (DataSet.loop_flag == 2) {
				i_position = getRandomPos(Data.sumSong);// 计算随机数
			} else if (DataSet.loop_flag == 1 || DataSet.loop_flag == 0) {
				if (i_position == ((Data.sumSong) - 1)) {// 集合中的最后一个
					i_position = 0;
				} else {
					i_position = i_position + 1;
				}
			}
		}
		LoadTask tast = new LoadTask();
		tast.execute();

	}

	/**
	 * Math.random() is below 1, so the result lies between 0 and sumSong - 1. It retries until the
	 * index differs from the current one, e.g. sumSong 3 and i_position 1 returns 0 or 2. Callers
	 * reach it only when sumSong is not 1.
	 */
	private int getRandomPos(int sumSong) {
		temp_pos = (int) (sumSong * Math.random());
		if (temp_pos != sumSong && temp_pos != i_position) {
			return temp_pos;
		} else {
			return getRandomPos(sumSong);

		}

	}

	/**
	 * Mirror of nextOne: modes 0 and 1 step back, and index 0 wraps to sumSong - 1, e.g. 0 of 5
	 * gives 4.
	 */
	private void lastOne() {

		if (Data.sumSong == 1) {
			send_service();
		} else {
			if (DataSet.loop_flag == 2) {
				i_position = getRandomPos(Data.sumSong);// 计算随机数
			} else if (DataSet.loop_flag == 1 || DataSet.loop_flag == 0) {
				if (i_position == 0) {// 第一个，跳到最后一个
					i_position = ((Data.sumSong) - 1);
				} else if (i_position > 0) {
					i_position = i_position - 1;
				}
			}
		}
		LoadTask tast = new LoadTask();
		tast.execute();

	}

	/**
	 * The intent has no "op" extra, unlike play, pause and seek.
	 */
	private void send_service() {
		Toast.makeText(MusicPlayer.this, "当前专辑只有一首歌哦~~~", Toast.LENGTH_SHORT).show();
		Intent mIntent = new Intent(MusicPlayer.this, MusicService.class);
		mIntent.putExtra("position", i_position);
		mIntent.putExtra("albumid", Data.position);
		mIntent.putParcelableArrayListExtra("dataarray", Data.dataArray);
		startService(mIntent);
	}

	/**
	 * progress is in the seek bar's units, which match duration and currentPosition from the
	 * service.
	 */
	public void seekbar_change(int progress) {
		Intent mIntent1 = new Intent(MusicPlayer.this, MusicService.class);
		mIntent1.putExtra("op", 4);
		mIntent1.putExtra("service_flag", service_flag);
		mIntent1.putExtra("position", i_position);
		mIntent1.putExtra("albumid", Data.position);
		mIntent1.putParcelableArrayListExtra("dataarray", Data.dataArray);
		mIntent1.putExtra("progress", progress);
		startService(mIntent1);
	}

	protected BroadcastReceiver musicReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The saved position lets UIUpdateThread resync the lyrics after seeks, resumes and a
			// new song.
			if (action.equals("com.jalvonex.oularapp.currentTime")) {
				currentPosition = intent.getExtras().getInt("currentTime");
				dataAccess.saveInt("MusicCurrentPosition", currentPosition);
				playtime.setText(toTime(currentPosition));
				seekbar.setProgress(currentPosition);
				lyricView.invalidate();
				lyricView2.invalidate();
			} else if (action.equals("com.jalvonex.oularapp.duration")) {
				duration = intent.getExtras().getInt("duration");
				seekbar.setMax(duration);
				durationTime.setText(toTime(duration));
				// Closes the progress dialog that LoadTask.onPreExecute opened once the service
				// knows the length.
				AppProgressDialog.cancel();

			} else if (action.equals("com.jalvonex.oularapp.update")) {
				// The service changed track, so the screen takes its index and start flags.
				i_position = intent.getExtras().getInt("position");
				first_music = intent.getExtras().getBoolean("first_music");
				isMusicStart = intent.getExtras().getBoolean("start_music");
				isFirst=intent.getIntExtra("isFirst", 0);
				// An isFirst of 2 triggers a play-count report for the song at i_position, sent off
				// the main thread. It is reset to 0 below, so each update broadcast reports at most
				// once.
				if(isFirst==2){
					// Built before the thread starts and made final so the runnable can capture
					// it; it reads the list at the new index.
					final String addplaymusic=(dataAccess.getString("ADD_PLAY_URL")+idtype+"&id="+Data.dataArray.get(i_position).getAudioid()+"&appModuleId="+modId);
					new Thread(new Runnable() {

						@Override
						public void run() {
							try{
							HttpGet httpRequest=new HttpGet(addplaymusic);

							httpResponse = new DefaultHttpClient().execute(httpRequest);
							}catch(Exception e){
								e.getStackTrace();
							}
						}
					}).start();
				}
				// Comments are fetched only after the first load. The album list is reloaded, and
				// messages 0, 1 and 2 make handler1 refresh the play, favourite and comment counts
				// in turn.
				new Thread(new Runnable() {

					@Override
					public void run() {
						if (isReturn) {
							audioId = Data.dataArray.get(i_position)
									.getAudioid();
							String CommentlistUrl = dataAccess
									.getString("COMMENTLIST_URL")
									+ idtype
									+ "&page=1&id=" + audioId;
							listMusiccomment = SAXMain.readcomment(CommentlistUrl+"&appModuleId=" + modId);
						}
						dataArray = SAXMain.readsong(dataAccess
								.getString("MUSIC_LIST_URL")
								+ Data.AlbumId+"&appModuleId=" + modId);
						handler1.sendEmptyMessage(0);
						handler1.sendEmptyMessage(1);
						handler1.sendEmptyMessage(2);
					}
				}).start();
				;
				// Runs at once on the main thread with the new index while the worker thread is
				// still fetching.
				loadClip();
				// Reset so that a later broadcast reports again only if it carries isFirst 2
				// itself.
				isFirst=0;
				if (isMusicStart) {

					new Thread(new UIUpdateThread()).start();
				}

			}
		}
	};

	/**
	 * Starts a lyric thread when the service reports a resume; isMusicResume then keeps it
	 * resyncing from the saved position.
	 */
	private BroadcastReceiver resumeReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.jalvonex.oularapp.resumemusic")) {
				isMusicResume = intent.getExtras().getBoolean("resume_music");
				if (isMusicResume) {
					new Thread(new UIUpdateThread()).start();
				}
			}
		}
	};

	/**
	 * Created while the activity is built on the main thread, so posted runnables run there, where
	 * views may be changed.
	 */
	Handler mHandler = new Handler();

	/**
	 * Runnable that refreshes the lyric views; posted to the UI thread.
	 */
	Runnable mUpdateResults = new Runnable() {
		@Override
		public void run() {
			// Each view is hidden, shown again and invalidated, so both redraw with the index that
			// updateIndex set.
			lyricView.setVisibility(View.INVISIBLE);
			lyricView.setVisibility(View.VISIBLE);
			lyricView2.setVisibility(View.INVISIBLE);
			lyricView2.setVisibility(View.VISIBLE);
			lyricView.invalidate();
			lyricView2.invalidate();
		}
	};

	/**
	 * This thread updates the UI at exact times at which lrc should be changed
	 * to show proper text at proper time.
	 * 
	 */
	class UIUpdateThread implements Runnable {

		/**
		 * The thread's own lyric clock in milliseconds, starting at 10 and advanced by each sleep.
		 */
		long time = 10;

		public void run() {

			while (isMusicStart) {
				// Resync passes use the saved service position; other passes use the running
				// clock. Both views get the same position, and lyricView2's delay is the one kept.
				if (isSeekMove || isMusicResume||first_music) {
					sleeptime = lyricView
							.updateIndex(dataAccess.getInt("MusicCurrentPosition"));

					sleeptime = lyricView2
							.updateIndex(dataAccess.getInt("MusicCurrentPosition"));
					first_music=false;
				} else {
					sleeptime = lyricView.updateIndex(time);

					sleeptime = lyricView2.updateIndex(time);
					first_music=false;
				}

				// e.g. time 10 and sleeptime 2500 give 2510; a resync pass advances time but does
				// not set it to the saved position.
				time = time + sleeptime;

				mHandler.post(mUpdateResults);

				// One last redraw is posted before the loop ends on -1.
				if (sleeptime == -1) {
					break;
				}
				// An interrupt is only logged, and the loop carries on.
				try {
					Thread.sleep(sleeptime);
				} catch (InterruptedException e) {
					DT.log("歌词刷新失败");
				}
			}
		}
	}

	public String toTime(int time) { // 歌曲播放时间的格式

		// Milliseconds to "mm:ss", e.g. 754000 gives 754 s, shown as "12:34". Minutes are taken
		// modulo 60, so 3725000 gives 62 minutes, shown as "02:05".
		int i = time / 1000;
		int minute = i / 60;
		int second = i % 60;
		minute %= 60;
		return String.format("%02d:%02d", minute, second);
	}

	/**
	 * Saves the stream under the song's audio id in STORE + "albumsong/", the name playnextlast
	 * checks for a cached copy. The id is read from i_position when this starts, before the
	 * connection opens. A failed copy closes both streams and deletes the partial file.
	 */
	private void saveSong(String strPath) throws Exception {
		String fileName = Data.dataArray.get(i_position).getAudioid();
		URL myUrl = new URL(strPath);
		URLConnection conn = myUrl.openConnection();
		conn.connect();
		InputStream is = conn.getInputStream();
		if (is == null) {
			throw new RuntimeException("stream is null");
		}
		File myTempFile = new File(dataAccess.getString("STORE") + "albumsong/"
				+ fileName);

		// 创建新的临时文件
		try {
			// A failure here is ignored; the FileOutputStream below creates or truncates the file
			// in any case.
			myTempFile.createNewFile();
		} catch (IOException e) {
		}

		// 设置当前
		this.currentFilePath = myTempFile.getAbsolutePath();
		// 将网络资源写入到本地
		FileOutputStream fos = new FileOutputStream(myTempFile);
		// Copies 4096 bytes at a time until read returns -1 at end of stream; a return of 0 also
		// stops the copy.
		byte buf[] = new byte[4096];
		try {
			do {
				int numread = is.read(buf);
				if (numread <= 0) {
					break;
				}
				fos.write(buf, 0, numread);
			} while (true);
		} catch (IOException e) {
			fos.close();
			is.close();
			myTempFile.delete();
			throw e;
		}
		// Errors while closing after a full copy are ignored, so the file is kept.
		try {
			fos.close();
			is.close();
		} catch (Exception ex) {
		}
	}




	/**
	 * Runs on the main thread. When the fetch returned no list, the message is dropped, comments
	 * included. Otherwise the shared list is replaced first; then 0 sets the play count, 1 the
	 * favourite count, and 2 the comment count and the comment list.
	 */
	private Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (dataArray != null) {
				Data.dataArray = dataArray;
				switch (msg.what) {
					case 0:
						comment_playcount.setText(Data.dataArray.get(i_position)
							.getAudioplaycount());
						break;
					case 1:
						comment_favcount.setText(Data.dataArray.get(i_position)
							.getAudiofav());
						break ;
					case 2:	
						comment_textcount.setText(Data.dataArray.get(i_position)
							.getAudiocomcount());
						if (listMusiccomment != null) {
							listmusicComment.setAdapter(new ListCommentAdapter(MusicPlayer.this, listMusiccomment, mod
										.getStyle().getCellStyle()));
						}
						break;
				}
		}}
			
	};

	private View.OnClickListener button = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
				case R.id.btn_title_right: // 切换播放模式

					// The mode cycles LOOP_ONE to LOOP_RANDOM to LOOP_ALL and back; each choice is
					// saved, shown with its icon and broadcast below.
					switch (DataSet.loop_flag) { // DataSet.loop_flag判断当前播放模式    0单曲循环，1列表循环，2随机播放
						case DataSet.LOOP_ONE: // 单曲循环  切换到  随机播放
							DataSet.loop_flag = DataSet.LOOP_RANDOM; // 随机播放
							btn_title_right.setImageResource(R.drawable.play_random_sel);
							dataAccess.saveInt("play_mode", DataSet.LOOP_RANDOM);
							DT.showToast(MusicPlayer.this, "随机播放");
							break;
						case DataSet.LOOP_ALL: // 列表循环  切换到  单曲循环
							DataSet.loop_flag = DataSet.LOOP_ONE;
							btn_title_right.setImageResource(R.drawable.play_loop_spec);
							dataAccess.saveInt("play_mode", DataSet.LOOP_ONE);
							DT.showToast(MusicPlayer.this, "单曲循环");
							break;
						case DataSet.LOOP_RANDOM: // 随机播放  切换到  列表循环
							DataSet.loop_flag = DataSet.LOOP_ALL;
							dataAccess.saveInt("play_mode", DataSet.LOOP_ALL);
							btn_title_right.setImageResource(R.drawable.play_loop_sel);
							DT.showToast(MusicPlayer.this, "列表循环");
							break;
					}
					Intent intent = new Intent();

					intent.setAction("com.jalvonex.oularapp.music_play_mode");
					intent.putExtra("playmode", DataSet.loop_flag);
					sendBroadcast(intent);

					break;
				case R.id.rewindButton:
					if(isRight){
						linearLyric.setVisibility(View.VISIBLE);
						lyricView.setVisibility(View.VISIBLE);
					}

					// The length label shows 00:00 until the service broadcasts the new duration.
					durationTime.setText(toTime(0));
					lastOne();
					break;
				case R.id.playButton:
					// Pausing also stops the lyric thread. Playing sets isMusicStart but starts no
					// thread here; threads start from the lyric tab, update broadcasts with
					// start_music, and resume broadcasts.
					service_flag = 1;
					switch (flag) {
						case 1:
							pause(); // 闲置为播放的时候，按播放设置为暂停
							isMusicStart = false;
							break;
						case 2:
							play(); // 当暂停的时候，按播放设置为播放
							isMusicStart = true;
							break;
					}
					break;
				case R.id.forwardButton:
					if(isRight){
						linearLyric.setVisibility(View.VISIBLE);
						lyricView.setVisibility(View.VISIBLE);
					}
					durationTime.setText(toTime(0));
					nextOne();
					break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(MusicPlayer.this);
		// 重新返回播放页面时   获取最新的评论数据，更新评论信息。
		new Thread(new Runnable() {

			@Override
			public void run() {
				if(isReturn){ // 第一次进入不加载评论
					audioId = Data.dataArray.get(i_position).getAudioid();
					String CommentlistUrl = dataAccess.getString("COMMENTLIST_URL") + idtype
							+ "&page=1&id=" + audioId; // 当前音乐，评论列表的链接
					listMusiccomment = SAXMain.readcomment(CommentlistUrl+"&appModuleId=" + modId); // 调用SAX解析
				}	
				dataArray = SAXMain.readsong(dataAccess.getString("MUSIC_LIST_URL")
						+ Data.AlbumId+"&appModuleId=" + modId); // 专辑音乐列表
				handler1.sendEmptyMessage(2);
			}
		}).start();;
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(MusicPlayer.this);
	}
	/**
	 * onPreExecute shows the dialog and reloads the song fields; doInBackground asks MUSIC_LINK
	 * for the play address, trying the parse twice; onPostExecute fills the inherited share
	 * fields.
	 */
	class LoadTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			if (playlink == null) 
				playlink=" ";
			String music_url_url = dataAccess.getString("MUSIC_LINK")
					+ "&artist=" + Uri.encode(Singer) + "&title=" + Uri.encode(songName) + "&link="
					+ Uri.encode(playlink) + "&id=" + audioId;
			musicurl = SAXMain.readMusicUrl_url(music_url_url); //解析播放地址										

			if (musicurl != null) {
				// On success, music_url runs on this worker thread and hands the song to the
				// service.
				music_url();
			} else {
				musicurl = SAXMain.readMusicUrl_url(music_url_url);
				if (musicurl != null) {
					music_url();
				}
			}			
		return null;}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AppProgressDialog.show(MusicPlayer.this);
		loadClip();}

		@Override
		protected void onPostExecute(Void result) {		
			super.onPostExecute(result);
			
			if(musicurl == null)
				playnextlast();
			isReturn = true;
			id = i_position;
			fav_id = "m_" + audioId;
			type = DataSet.TYPE_MUSIC;
			SongAlbum album = Data.dataArray.get(i_position);
			
			// Same cached cover path as in onCreate.
			icon = dataAccess.getString("STORE") + ".images/" +imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
			title = album.getAudioname();
			left = album.getAudioartist();
			right = album.getAudioalbum();
			url = saveSongName;
			shareName = titleName.getText().toString();
			shareUrl = SongPath;
			playButton.setBackgroundResource(R.drawable.pause); // 播放按钮变成暂停按钮
			
		
		}
	}
	private void music_url(){
		// SongPath must be set before playnextlast reads it; the comment fetch that follows starts
		// only after the service has been started.
		SongPath = musicurl.audioplaylink; // 播放链接
		playnextlast();
		String CommentlistUrl = dataAccess.getString("COMMENTLIST_URL") + idtype
		+ "&page=1&id=" + audioId; // 当前音乐，评论列表的链接
		listMusiccomment = SAXMain.readcomment(CommentlistUrl+"&appModuleId=" + modId); // 调用SAX解析
		handler1.sendEmptyMessage(2);
	}
}
