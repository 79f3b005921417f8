/*
 * Shows one video from a category list that VideoActivity has already cached. It finds that list
 * through the category id in the intent, takes the entry at i_position, and fills in the cover
 * image, counts and title. onResume reloads the list and the first page of comments on a
 * background thread, then posts to handle, which updates the views on the main thread. Play either
 * opens PlayVideo directly or, for link type 1, resolves a playable address in LoadVideoTask and
 * hands it to an installed external player, with a play-count report sent through handler after a
 * delay.
 */
package com.jalvonex.oularapp;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.jalvonex.oularapp.adapter.ListCommentAdapter;
import com.jalvonex.oularapp.adapter.VideoActivityAdapter;
import com.jalvonex.oularapp.api.API;
import com.jalvonex.oularapp.api.AppProgressDialog;
import com.jalvonex.oularapp.api.AsyncImageLoaderPhoto;
import com.jalvonex.oularapp.api.MTApplication;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DT;
import com.jalvonex.oularapp.data.DataSet;
import com.jalvonex.oularapp.javabean.CommentBean;
import com.jalvonex.oularapp.javabean.SumVideo;
import com.jalvonex.oularapp.javabean.VideoUrl;
import com.jalvonex.oularapp.views.SelectView;
import com.jalvonex.oularapp.views.VideoView;
import com.jalvonex.sax.SAXMain;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class VideoPlayer extends DescBaseActivity {
	private LinearLayout linear_viewBackground;
	private ImageButton playViedoButton;
	private TextView playcount;
	private TextView favcount;
	private TextView commentcount;
	private ListView listVideocomment;
	private AsyncImageLoaderPhoto asyncImageLoader;
	// 点击的了Item的位置
	public int i_position = 0;

	Bitmap photo1;

	private VideoView vv;

	private String videoWebUrl;
	private String imageUrl;
	private String playVideoUrl;
	private ArrayList<SumVideo> videos;
	private SumVideo videoBean;
	VideoUrl videourl;

	// 分类id
	private String curCategoryId;
	ArrayList<CommentBean> listcomment;
	VideoActivityAdapter adapter;

	private int videolinktype = 0;
	private String videoid1;
	/**
	 * Runs on the main thread. Message 0 refreshes the favorite count; message 1 refreshes the
	 * comment and play counts and the comment list. Both are dropped while videos or listcomment
	 * is null.
	 */
	private Handler handle = new Handler() {
		public void handleMessage(Message message) {
			if (videos != null && listcomment != null) {
				switch (message.what) {
				case 0:
					favcount.setText((videos.get(i_position).getVideofav()));
					break;
				case 1:
					commentcount.setText((videos.get(i_position)
							.getVideocomcount()));
					playcount.setText((videos.get(i_position).getVideoplaycount()));
					listVideocomment.setAdapter(new ListCommentAdapter(
							VideoPlayer.this, listcomment, mod.getStyle()
									.getCellStyle()));
					break;
				}
			}
		}
	};
	// 外部播放器启动后提交播放次数
	private Handler handler = new Handler() {
		public void handleMessage(Message message) {
			if (message.what == 0) {
				// The request runs off the main thread; a failed request is only logged and is not
				// retried.
				Thread t1 = new Thread(new Runnable() {
					public void run() {
						String addplayvideo = dataAccess
								.getString("ADD_PLAY_URL")
								+ "videoid&id=" + videoBean.getVideoid();
						HttpGet httpGet = new HttpGet(addplayvideo);
						try {
							httpResponse = new DefaultHttpClient()
									.execute(httpGet);
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
				t1.start();
			}
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		addContentView(R.layout.videoplayer);
		asyncImageLoader = new AsyncImageLoaderPhoto();
		i_position = id;// 获得该项位置,两个界面相联系的标识 ,之后更新该Item

		linear_viewBackground = (LinearLayout) findViewById(R.id.videoplayer_viewBackground);
		playcount = (TextView) findViewById(R.id.videoplayer_comment_play);
		favcount = (TextView) findViewById(R.id.videoplayer_comment_fav);
		commentcount = (TextView) findViewById(R.id.videoplayer_comment_text);
		playViedoButton = (ImageButton) findViewById(R.id.videoplayer_video_play);
		listVideocomment = (ListView) findViewById(R.id.list_videocomment);
		vv = (VideoView) findViewById(R.id.video_photo);
		// Read as a String because it was put into the extras as one; it forms the cache key
		// together with appId and modId.
		curCategoryId = getIntent().getExtras().getString("curCategoryId");

		beitai = curCategoryId;

		videos = (ArrayList<SumVideo>) MTApplication
				.getShare("list_video_" + appId + "_" + modId + "_"
						+ curCategoryId);
		// 缓存中没有视频列表时直接关闭
		if (videos == null) {
			DT.showToast("video list not load");
			finish();
		} else {
			// i_position indexes the cached list, so it must lie within the list that
			// VideoActivity showed.
			videoBean = videos.get(i_position);
			imageUrl = videoBean.videoimagelink;

			comment_id = videoBean.videoid;
			initViews();
			btn_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HandleExit();
				}
			});

			// loadDrawable returns a cached image at once or null; on null the app icon is shown
			// until the callback sets the downloaded image.
			Drawable cachedImage = asyncImageLoader.loadDrawable(this,
					imageUrl, new AsyncImageLoaderPhoto.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							if (imageDrawable != null) {
								vv.setBackgroundDrawable(imageDrawable);
							}
						}
					});
			if (cachedImage == null) {
				vv.setBackgroundResource(R.drawable.icon);
			} else {
				vv.setBackgroundDrawable(cachedImage);
			}

			if (videos == null) {
				NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				notificationManager.cancelAll();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
			title = videos.get(i_position).getVideotitle();
			playcount.setText(videoBean.getVideoplaycount());

			favcount.setText(videoBean.getVideofav());
			commentcount.setText(videoBean.getVideocomcount());

			text_title.setText(title);

			// init reads videoBean, imageUrl and title, so it must run after they are set.
			init();

			btn_fav.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (API.checkNet(VideoPlayer.this)) {
						if (from == 0) {
							fav();
							// The favorite is posted and the list reloaded only while isFav is
							// false after fav() returns.
							if (!isFav) {
								// 更新 listvideo里面的收藏 数据
								Thread t1 = new Thread(new Runnable() {
									public void run() {// 提交
										String videoId = videos.get(
												i_position).getVideoid();
										String addfavvideo = dataAccess
												.getString("ADD_FAV_URL")
												+ idtype + "&id=" + videoId;
										HttpGet httpGet = new HttpGet(
												addfavvideo);
										try {
											httpResponse = new DefaultHttpClient()
													.execute(httpGet);
										} catch (ClientProtocolException e) {
											e.printStackTrace();
										} catch (IOException e) {
											e.printStackTrace();
										}
										ArrayList<SumVideo> list = SAXMain.readvideo(dataAccess
												.getString("VIDEO_URL")
												+ "&appModuleId="
												+ modId
												+ "&categoryid="
												+ curCategoryId);
										// A failed reload keeps the list the screen shows.
										if (list != null)
											videos = list;
										// Message 0 updates only the favorite count, and only once
										// onResume has loaded listcomment.
										handle.sendEmptyMessage(0);
									}

								});
								t1.start();
							}
						} else {
							DT.openDialog(VideoPlayer.this,"您已收藏过");
						}
					} else {
						DT.openDialog(VideoPlayer.this, getResources()
								.getString(R.string.no_net));

					}

				}
			});

			playViedoButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					addplaycount();
				}
			});

		}
	}

	/**
	 * Removing the pending report before closing means leaving within the 20-second delay sends no
	 * play count.
	 */
	protected void HandleExit() {
		handler.removeMessages(0);
		finish();
	}

	private void initViews() {
		// Color.parseColor throws IllegalArgumentException if the style's color string is not a
		// valid color.
		linear_viewBackground.setBackgroundColor(Color.parseColor(mod
				.getStyle().getCellStyle().getBackgroundColor2()));
		new SelectView(this, getResources().getString(R.string.desc_comment),
				null, new SelectView.mSelectView() {
					@Override
					public void rightClicked(TextView tvRight) {
					}

					@Override
					public void leftClicked(TextView tvLeft) {
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// 重新更新一下列表 , 以便在列表中显示出来
		Thread t1 = new Thread(new Runnable() {
			// Runs on every resume, including the return from a player, so the counts shown
			// reflect the server.
			public void run() {
				if (videos != null) {
					String videoId = videoBean.getVideoid();
					ArrayList<SumVideo> list = SAXMain.readvideo(dataAccess.getString("VIDEO_URL")
							+ "&appModuleId=" + modId + "&categoryid="
							+ curCategoryId);
					// A failed reload keeps the list the screen shows.
					if (list != null)
						videos = list;
					// Only page 1 of the comments is requested.
					String commentVideoUrl = dataAccess
							.getString("COMMENTLIST_URL")
							+ idtype
							+ "&page=1&id="
							+ videoId
							+ "&appModuleId=" + modId;
					// A failed read leaves listcomment null, and handle then ignores message 1.
					listcomment = SAXMain.readcomment(commentVideoUrl);
					handle.sendEmptyMessage(1);
				}
			}
		});
		t1.start();
	}

	private void init() {
		type = DataSet.TYPE_VIDEO;
		url = videoBean.getVideoplaylink();
		// Local path of the cover image: STORE plus .images/ plus the last segment of the URL. For
		// example, an imageUrl ending in /a/b.jpg gives STORE + .images/b.jpg.
		icon = dataAccess.getString("STORE") + ".images/"
				+ imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
		shareName = title;
		shareUrl = videoBean.getVideoplaylink();

	}

	private void addplaycount() {
		// 停止负责播放音乐的服务
		Intent in = new Intent(VideoPlayer.this, MusicService.class);
		// Any music playback is stopped before a video starts.
		stopService(in);
		videolinktype = videoBean.getVideolinktype();
		// 类型为1时先请求真实地址,再用外部播放器播放
		if (videolinktype == 1) {
			LoadVideoTask task = new LoadVideoTask();
			task.execute();
		} else {
			// Other link types play in the app's own PlayVideo screen, using the link as stored.
			Intent intent = new Intent(VideoPlayer.this, PlayVideo.class);
			intent.putExtra("videoURL", videoBean.getVideoplaylink());
			intent.putExtra("position", i_position);
			intent.putExtra("modId", modId);
			intent.putExtra("videoid", videoBean.getVideoid());
			startActivity(intent);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void playWebVideo(String url) {
		Intent in = new Intent(VideoPlayer.this, ShowBigImage.class);
		Bundle bundle = new Bundle();
		bundle.putInt("from", DataSet.TYPE_VIDEO);
		bundle.putString("url", url);
		in.putExtras(bundle);
		startActivity(in);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Also clears a pending report when the activity ends by a path other than the back
		// button.
		handler.removeMessages(0);
		finish();
	}

	class LoadVideoTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				VideoUrl video = SAXMain.readVideoUrl(VideoPlayer.this,
						videos.get(i_position).videoid,
						videos.get(i_position).getVideoplaylink(), modId);
				playVideoUrl = video.videoplaylink;
			} catch (Exception e) {
				playVideoUrl = null;
				return null;
			}

			return playVideoUrl;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AppProgressDialog.show(VideoPlayer.this);
		}

		@Override
		protected void onPostExecute(String result) {
			AppProgressDialog.cancel();

			// Tests the field rather than result; doInBackground sets both to the same value.
			if (playVideoUrl != null) {
				// 查看当前系统中是否有这3个包
				String pckName = getPlayVideoPackage();
				if (pckName == null) {
					// 弹出 提示框,并提供下载地址
					showDownLoad();
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(playVideoUrl), "video/*");
					intent.setPackage(pckName);
					startActivity(intent);
				}
				// Schedules the play-count report 20000 ms later, whether a player opened or only
				// the download dialog appeared.
				handler.sendEmptyMessageDelayed(0, 20000);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Offers a download link for an external player; the negative button only closes the dialog.
	 */
	public void showDownLoad() {
		AlertDialog.Builder dialog_show_help = new AlertDialog.Builder(this);
		dialog_show_help.setTitle("提示");

		dialog_show_help.setMessage(getResources().getString(
				R.string.video_help));
		dialog_show_help.setPositiveButton("下载",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent in = new Intent(Intent.ACTION_VIEW);
						in.setData(Uri
								.parse("https://203.0.113.86/cdn.kascend.com/music/install/Kascend_Video_3.1.5.4681.apk"));
						startActivity(in);
					}

				});
		dialog_show_help.setNegativeButton("取消", null);
		dialog_show_help.show();
	}

	/**
	 * 获取用户手机上可以播放视频的包
	 * */
	public String getPlayVideoPackage() {
		String kaixun = "com.kascend.video";
		String tiantian = "com.tiantian.android.player";
		String vplayer = "me.abitno.vplayer.t";
		// Scans the launcher activities and returns the first of three fixed package names found,
		// in the order the system lists them, or null if none is installed.
		PackageManager manager = getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> apps = manager.queryIntentActivities(mainIntent, 0);
		for (ResolveInfo app : apps) {
			String pkg = app.activityInfo.packageName;
			if (pkg.equals(kaixun)) {
				return kaixun;
			}
			if (pkg.equals(tiantian)) {
				return tiantian;
			}
			if (pkg.equals(vplayer)) {
				return vplayer;
			}
		}
		return null;
	}

}
