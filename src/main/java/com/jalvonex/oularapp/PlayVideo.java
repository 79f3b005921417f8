/*
 * Plays a video full screen and keeps a seek bar, elapsed time and play/pause button in step with
 * it. Playback starts in the prepared callback. That callback also sets the seek bar range to the
 * duration in milliseconds and starts updateProgress, a runnable that reposts itself every second
 * on the main-thread handler. Pause, completion, error and onPause each remove that runnable so
 * polling stops. The play count is reported at most once per activity instance, on a background
 * thread.
 */
package com.jalvonex.oularapp;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DT;
import com.jalvonex.oularapp.data.DataAccess;
import com.jalvonex.oularapp.views.VideoView;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 播放视频: 全屏VideoView, 底部是播放进度和播放/暂停按钮。开始播放时提交一次播放次数。
 */
public class PlayVideo extends Activity {

	private VideoView vv;
	private TextView has_played;
	private TextView duration;
	private SeekBar seekbar;
	private ImageButton playButton;
	private DataAccess dataAccess;
	private String videoid;
	/**
	 * Set on the first prepare so that a later prepare on the same instance does not report again.
	 */
	private boolean isReported = false;

	private Handler handler = new Handler();
	// 每秒刷新一次播放进度
	private Runnable updateProgress = new Runnable() {
		public void run() {
			int current = vv.getCurrentPosition();
			seekbar.setProgress(current);
			has_played.setText(toTime(current));
			// Reposting from inside run keeps the loop going until removeCallbacks is called.
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.playvideo);
		dataAccess = new DataAccess(this);
		Bundle bundle = getIntent().getExtras();
		videoid = bundle.getString("videoid");

		vv = (VideoView) findViewById(R.id.vv);
		has_played = (TextView) findViewById(R.id.has_played);
		duration = (TextView) findViewById(R.id.duration);
		seekbar = (SeekBar) findViewById(R.id.seekbar);
		playButton = (ImageButton) findViewById(R.id.button3);

		vv.setOnPreparedListener(new OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				// Progress and max are both in milliseconds, so seek bar positions can be passed
				// straight to seekTo.
				seekbar.setMax(vv.getDuration());
				duration.setText(toTime(vv.getDuration()));
				vv.start();
				playButton.setBackgroundResource(R.drawable.pause);
				// Removing before posting keeps only one copy of the runnable queued, even if
				// prepare fires again.
				handler.removeCallbacks(updateProgress);
				handler.post(updateProgress);
				if (!isReported) {
					isReported = true;
					addPlayCount();
				}
			}
		});
		vv.setOnCompletionListener(new OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				handler.removeCallbacks(updateProgress);
				seekbar.setProgress(seekbar.getMax());
				has_played.setText(toTime(seekbar.getMax()));
				playButton.setBackgroundResource(R.drawable.play);
			}
		});
		vv.setOnErrorListener(new OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				handler.removeCallbacks(updateProgress);
				DT.showToast(PlayVideo.this, "视频无法播放");
				finish();
				return true;
			}
		});
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// fromUser filters out the setProgress calls made by updateProgress, which would
				// otherwise seek to where playback already is.
				if (fromUser) {
					vv.seekTo(progress);
					has_played.setText(toTime(progress));
				}
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		playButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (vv.isPlaying()) {
					vv.pause();
					handler.removeCallbacks(updateProgress);
					playButton.setBackgroundResource(R.drawable.play);
				} else {
					vv.start();
					handler.removeCallbacks(updateProgress);
					handler.post(updateProgress);
					playButton.setBackgroundResource(R.drawable.pause);
				}
			}
		});

		vv.setVideoURI(Uri.parse(bundle.getString("videoURL")));
		vv.requestFocus();
	}

	// 提交播放次数
	private void addPlayCount() {
		new Thread(new Runnable() {
			public void run() {
				// The request URL is the configured ADD_PLAY_URL with the video id appended. A
				// failed request is only logged, and playback is not affected.
				String addplayvideo = dataAccess.getString("ADD_PLAY_URL")
						+ "videoid&id=" + videoid;
				try {
					new DefaultHttpClient().execute(new HttpGet(addplayvideo));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Converts milliseconds to mm:ss, dropping the leftover milliseconds. Example: 125400 gives
	 * 125 seconds, shown as 02:05. Minutes are not wrapped into hours, so 3725000 shows as 62:05.
	 */
	public String toTime(int time) {
		int i = time / 1000;
		int minute = i / 60;
		int second = i % 60;
		return String.format("%02d:%02d", minute, second);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		handler.removeCallbacks(updateProgress);
		// Playback is not resumed in onResume. The play icon set here tells the user to restart it
		// with the button.
		if (vv.isPlaying()) {
			vv.pause();
			playButton.setBackgroundResource(R.drawable.play);
		}
	}
}
