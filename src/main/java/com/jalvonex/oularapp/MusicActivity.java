/*
 * Shows the music albums of one module in a Gallery and lists the songs of the selected album
 * below it. Data comes from the application-wide share when already loaded; otherwise
 * LoadMusicTask downloads it or reads saved copies, and then init() attaches the gallery.
 * Selecting an album copies its index, id and song list into static Data fields and builds a new
 * ListSongAdapter. Tapping a song broadcasts the album index and starts MusicPlayer. The update
 * broadcast receiver writes the playing position and album id into Data.
 */
package com.jalvonex.oularapp;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.jalvonex.oularapp.adapter.ListSongAdapter;
import com.jalvonex.oularapp.adapter.MusicActivityAdapter;
import com.jalvonex.oularapp.api.API;
import com.jalvonex.oularapp.api.AppProgressDialog;
import com.jalvonex.oularapp.api.MTApplication;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DT;
import com.jalvonex.oularapp.data.DataSet;
import com.jalvonex.oularapp.javabean.Data;
import com.jalvonex.oularapp.javabean.MusicAlbum;
import com.jalvonex.oularapp.javabean.SongAlbum;
import com.jalvonex.oularapp.views.BasicNaviableActivity;
import com.jalvonex.sax.SAXMain;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MusicActivity extends BasicNaviableActivity implements AdapterView.OnItemSelectedListener{
	private LinearLayout linear_viewBackground;
	private Gallery GalleryAlbumn;
	private TextView albumname;
	private ListView listview;
	private ImageButton ablumLeftBtn;
	private ImageButton ablumRightBtn;

	private ArrayList<MusicAlbum> musicAlbums = new ArrayList<MusicAlbum>();
	private ArrayList<SongAlbum> music_list = new ArrayList<SongAlbum>();
	/**
	 * Keyed by the album's index in musicAlbums (the loop's i), not by album id, so gallery
	 * positions look songs up directly.
	 */
	private HashMap<Integer, ArrayList<SongAlbum>> musicList = new HashMap<Integer, ArrayList<SongAlbum>>();
	private ConnectivityManager cm;
	ArrayList<SongAlbum> dataArray;
	ListSongAdapter adapter;
	public Context context;
	String currentFilePath = "";
	NotificationManager notificationManager;
	private boolean isDown = false;
	/**
	 * Stays -1 until the first album is selected; the arrow buttons step from it, so at -1 the
	 * right button targets position 0.
	 */
	private int ablumPos = -1;//相册位置
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		this.addContentView(R.layout.musicactivity);
		findViews();
		
		
		dataArray = new ArrayList<SongAlbum>();
		//判断是否正在使用移动网络
		cm =  (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if(mobileInfo != null && mobileInfo.getState()==(NetworkInfo.State.CONNECTED)){
			DT.showToast(MusicActivity.this, "您正在使用GPRS，播放在线音乐前请确保流量");
		}
		
		// When the album list is already shared, the song map stored beside it under the
		// list_music_ key is taken as well and no task runs.
		if (MTApplication.getShare("list_music_album_" + appId + "_" + modId) == null) {
			LoadMusicTask task = new LoadMusicTask();
			task.execute();

		} else {
			musicAlbums = (ArrayList<MusicAlbum>) MTApplication
					.getShare("list_music_album_" + appId + "_" + modId);
			musicList = (HashMap<Integer, ArrayList<SongAlbum>>) MTApplication
			.getShare("list_music_" + appId + "_" + modId);
			init();
		}
	}
	private void initViews() {
		linear_viewBackground.setBackgroundColor(Color.WHITE);
	}
	private void findViews() {
		linear_viewBackground = (LinearLayout) findViewById(R.id.musicactivity_viewBackground);
		GalleryAlbumn = (Gallery) findViewById(R.id.music_albumn);
		albumname = (TextView) findViewById(R.id.albumn_name);
		listview = (ListView) findViewById(R.id.list_song);
		ablumLeftBtn = (ImageButton) findViewById(R.id.ib_ablum_left);
		ablumRightBtn = (ImageButton) findViewById(R.id.ib_ablum_right);
		View.OnClickListener AblumBtnListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Counted from the gallery adapter, so it is 0 until init() has set one.
				int count = GalleryAlbumn.getCount();
				switch(v.getId()){
				case R.id.ib_ablum_left:
					// With ablumPos 2 this selects album 1; at 0 prePos is -1 and the click does
					// nothing. The new selection reaches onItemSelected, which redoes both
					// buttons' visibility.
					int prePos = ablumPos - 1;
					if(prePos >= 0){
						ablumRightBtn.setVisibility(View.VISIBLE);
						GalleryAlbumn.setSelection(prePos);
					}
					break;
				case R.id.ib_ablum_right:
					int nextPos = ablumPos + 1;
					if(nextPos < count){
						ablumLeftBtn.setVisibility(View.VISIBLE);
						GalleryAlbumn.setSelection(nextPos);
					}
					break;
				}
			}
		};
		ablumLeftBtn.setOnClickListener(AblumBtnListener);
		ablumRightBtn.setOnClickListener(AblumBtnListener);
	}
	protected void onStart() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jalvonex.oularapp.update");
		this.registerReceiver(changeItem, filter);
		super.onStart();
	}
	private BroadcastReceiver changeItem = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.jalvonex.oularapp.update")) {
				// Stored in static fields so the song list adapter can mark the item now playing.
				Data.pos = intent.getExtras().getInt("position");
				Data.albumid = intent.getExtras().getInt("albumid");
				// Before the first album is selected there is no song list adapter yet; the one
				// made then reads Data.pos and Data.albumid.
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		}

	};
	/**
	 * Hides the left arrow on the first album and the right arrow on the last; with count 3 and
	 * position 2 only the left shows, and with a single album both are hidden.
	 */
	public void onItemSelected(AdapterView<?> parent, final View view, int position,
			long id) {
		int count = GalleryAlbumn.getCount();
		ablumRightBtn.setVisibility(View.VISIBLE);
		ablumLeftBtn.setVisibility(View.VISIBLE);
		if(position == 0){
			ablumLeftBtn.setVisibility(View.GONE);
		}
		if(position == count - 1){
			ablumRightBtn.setVisibility(View.GONE);
		}
		Intent intent1 = new Intent();
		// Carries the gallery index under music_albumid, not the album's id.
		intent1.setAction("com.oularapp.jalvonex.albumid");
		intent1.putExtra("music_albumid", position);
		this.sendBroadcast(intent1);
		// Looks up by position, matching the index keys written in LoadMusicTask.
		dataArray = musicList.get(position);
		ablumPos = position;
		Data.dataArray = dataArray;
		
		Data.position = position;
		// Data.position holds the index, while Data.AlbumId holds the id from the album object.
		Data.AlbumId = musicAlbums.get(position).getAlbumid();
		
		Data.sumSong=Data.dataArray.size();
		albumname.setText(musicAlbums.get(position).getAlbumname());
		adapter = new ListSongAdapter(this,
				dataArray,mod.getStyle().getCellStyle());
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				playMusic(position);
			}
		});
		
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}
	/**
	 * position indexes the current album's song list; dataArray and Data.dataArray are the same
	 * list set in onItemSelected.
	 */
	private void playMusic(int position){
		Intent intent1 = new Intent();
		intent1.setAction("com.oularapp.jalvonex.albumid");
		intent1.putExtra("music_albumid", Data.position);
		this.sendBroadcast(intent1);

		Intent intent3 = new Intent(this, MusicPlayer.class);
		Bundle bundle = new Bundle();
		bundle.putString("fav_id", "m_"+dataArray.get(position).getAudioid());
		// The player reads the selected album's cover from this stored imageUrl value.
		dataAccess.saveString("imageUrl", musicAlbums.get(Data.position).getAlbumcover());
		bundle.putInt("id", position);
		bundle.putInt("type", DataSet.TYPE_MUSIC);
		bundle.putString("idtype", "audioid");

		String audioid = Data.dataArray.get(position).getAudioid();
		bundle.putString("playlink", Data.dataArray.get(position).getAudioplaylink());
		bundle.putString("audio_id", audioid);
		bundle.putInt("modId", modId);
		intent3.putExtras(bundle);
		startActivity(intent3);
	}
	/**
	 * Shows a progress dialog, fills musicAlbums and musicList in the background, and on the UI
	 * thread shares and saves whatever it got, then calls init().
	 */
	class LoadMusicTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AppProgressDialog.show(MusicActivity.this);
		}
		

		@Override
		protected Void doInBackground(Void... params) {
			File file = new File(dataAccess.getString("STORE")+ "List/list_music_album_" + appId + "_" + modId + ".oular");
			// No update is needed and a saved list exists, so both fields are nulled;
			// onPostExecute then falls back to the saved objects instead of the network.
			if (!isUpdate() && file.exists()) {
					musicAlbums = null;
					musicList = null;
			}else{		
			try {
				musicAlbums = SAXMain
						.readmusic(dataAccess.getString("MUSIC_ALBUM_URL")
								+ "&appModuleId=" + modId);
				// Each album's songs are fetched by its albumid and stored under its index i.
				for (int i = 0; i < musicAlbums.size(); i++) {
					music_list = SAXMain
							.readsong(dataAccess.getString("MUSIC_LIST_URL")
									+ musicAlbums.get(i).getAlbumid()
									+ "&appModuleId=" + modId);
					musicList.put(i, music_list);
					music_list = SAXMain
					.readsong(dataAccess.getString("MUSIC_LIST_URL")
							+ musicAlbums.get(i).getAlbumid()
							+ "&appModuleId=" + modId);
			musicList.put(i, music_list);
				}
				
			} catch (Exception e) {
				musicAlbums = null;
				musicList = null;
				return null;
			}
			
			MTApplication.putShare("list_music_album_" + appId + "_" + modId, musicAlbums);
			MTApplication.putShare("list_music_" + appId + "_" + modId, musicList);
			API.saveObject(MusicActivity.this, musicAlbums, "list_music_album_" + appId + "_" + modId);
			API.saveObject(MusicActivity.this, musicList, "list_music_" + appId + "_" + modId);
			
			// Only reached after every album has been fetched and saved.
			updateVer();
				}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			//提示
			if(!dataAccess.getBoolean("hasShow_music")&&(!isDown)){
				show();
			}
			if(musicAlbums != null && musicList != null){
				API.saveObject(MusicActivity.this, musicAlbums, "list_music_album_" + appId + "_" + modId);
				API.saveObject(MusicActivity.this, musicList, "list_music_" + appId + "_" + modId);
				MTApplication.putShare("list_music_album_" + appId + "_" + modId, musicAlbums);
				MTApplication.putShare("list_music_" + appId + "_" + modId, musicList);
				init();
			}else{
				// Fallback to the copies written by API.saveObject; if either is missing, init()
				// is not called and the gallery stays empty.
				musicAlbums = (ArrayList<MusicAlbum>) API.readObject(MusicActivity.this, "list_music_album_" + appId + "_" + modId);
				musicList = (HashMap<Integer, ArrayList<SongAlbum>>) API.readObject(MusicActivity.this, "list_music_" + appId + "_" + modId);
				if(musicAlbums != null && musicList != null){
					MTApplication.putShare("list_music_album_" + appId + "_" + modId, musicAlbums);
					MTApplication.putShare("list_music_" + appId + "_" + modId, musicList);
					init();
				}
			}
			// Cancelled on every path, whether or not data was found.
			AppProgressDialog.cancel();
		}

	}
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * Needs musicAlbums and musicList to be set first, since the adapter and onItemSelected read
	 * both.
	 */
	public void init(){
		initViews();
		GalleryAlbumn.setAdapter(new MusicActivityAdapter(this,musicAlbums,GalleryAlbumn));
		GalleryAlbumn.setOnItemSelectedListener(this);
		GalleryAlbumn.setHorizontalFadingEdgeEnabled(true);
		// Alpha 1 keeps unselected covers fully opaque, the same as the selected one.
		GalleryAlbumn.setUnselectedAlpha(1);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDown = true;
		unregisterReceiver(changeItem);
	}
	protected void onStop() {
		super.onStop();
	}
	
	protected void onResume()
	{		
		super.onResume();
		MobclickAgent.onResume(this);
	}
	//使用帮助提醒对话框显示
	public void show(){
		AlertDialog.Builder dialog_show_help = new AlertDialog.Builder(this);
		dialog_show_help.setTitle("提示");
		dialog_show_help.setMessage(getResources().getString(R.string.music_help));
		dialog_show_help.setPositiveButton("确定",new DialogInterface.OnClickListener(){
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dataAccess.saveBoolean("hasShow_music", true);
			}
			
		});
		dialog_show_help.show();
	}
}
