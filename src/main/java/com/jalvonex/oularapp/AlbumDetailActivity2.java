/*
 * Shows the same category-to-album grid as a standalone Activity with its own back button and
 * DataAccess, and caches only in the in-memory share. onCreate collects the category's albums
 * through mAlbumPosArray and takes modId from the first album. It then either reuses the shared
 * lists or starts LoadPhotoTask, whose onPostExecute caches a complete result and always calls
 * load().
 */
package com.jalvonex.oularapp;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.mobclick.android.MobclickAgent;
import com.jalvonex.oularapp.adapter.AlbumAdapter2;
import com.jalvonex.oularapp.api.AppProgressDialog;
import com.jalvonex.oularapp.api.MTApplication;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DT;
import com.jalvonex.oularapp.data.DataAccess;
import com.jalvonex.oularapp.javabean.Album;
import com.jalvonex.oularapp.javabean.PhotoAlbum;
import com.jalvonex.oularapp.newalbumfunc.BasicAlbumElement;
import com.jalvonex.oularapp.newalbumfunc.Category;
import com.jalvonex.sax.SAXMain;

import java.util.ArrayList;
import java.util.HashMap;

public class AlbumDetailActivity2 extends Activity implements
		View.OnClickListener {
	public GridView gridview;
	int modId;
	String appId;
	Button backBtn;

	HashMap<Integer, ArrayList<PhotoAlbum>> photos_list;
	ArrayList<PhotoAlbum> photos;
	ArrayList<Album> albums;

	String url;
	DataAccess dataAccess;
	int pos;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.albumactivity);

		backBtn = (Button) findViewById(R.id.btn_albumdetailact2_back);
		backBtn.setOnClickListener(this);
		photos_list = new HashMap<Integer, ArrayList<PhotoAlbum>>();
		dataAccess = new DataAccess(this);
		appId = dataAccess.getString("appId");

		// 取得传过来的bundle
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// 获取item数组和当前所在position
		ArrayList<BasicAlbumElement> mItemsArray = (ArrayList<BasicAlbumElement>) bundle
				.getSerializable("itemArray");
		pos = bundle.getInt("catePos");
		// 从总的数组中挑出Category对象
		Category cate = (Category) mItemsArray.get(pos);
		albums = new ArrayList<Album>();
		photos = new ArrayList<PhotoAlbum>();
		// 根据AlbumPosArray中记录的，向另一个数组添加对应的item对象
		for (int i = 0; i < cate.mAlbumPosArray.size(); i++) {
			int index = cate.mAlbumPosArray.get(i).intValue();
			Album album = (Album) mItemsArray.get(index);
			albums.add(album);
		}
		// The category must contain at least one album, because modId is read from the first one
		// and reused in the share keys and the fetch URLs.
		modId = Integer.parseInt(albums.get(0).appModuleId);

		gridview = (GridView) findViewById(R.id.gridView);
		if (MTApplication.getShare("list_albums_" + appId + "_" + modId + "_"
				+ pos) != null
				&& MTApplication.getShare("photos_list_" + appId + "_" + modId
						+ "_" + pos) != null) {
			albums = (ArrayList<Album>) MTApplication.getShare("list_albums_"
					+ appId + "_" + modId + "_" + pos);
			photos_list = (HashMap<Integer, ArrayList<PhotoAlbum>>) MTApplication
					.getShare("photos_list_" + appId + "_" + modId + "_" + pos);
			load();
		} else {
			LoadPhotoTask photoTask = new LoadPhotoTask();
			photoTask.execute();
		}
	}

	/**
	 * Several albums give a clickable grid; otherwise the only album opens at once. After a failed
	 * fetch a position may map to a null photo list, which is passed on unchanged.
	 */
	protected void load() {
		if (albums.size() > 1) {
			gridview.setAdapter(new AlbumAdapter2(this, albums, gridview));

			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					Intent intent = new Intent();
					intent.setClass(AlbumDetailActivity2.this,
							AlbumActivity1.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("photos", photos_list.get(position));
					// Parsed again from the first album, so it gives the same number as the modId
					// field.
					String modIdStr = albums.get(0).appModuleId;
					int modId = Integer.parseInt(modIdStr);
					bundle.putInt("modId", modId);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
		} else {
			openSingleAlbum();
		}
	}

	/**
	 * Opens album 0's photos and finishes this screen so back returns past it; albums.get(0) in
	 * onCreate already requires at least one album.
	 */
	private void openSingleAlbum() {
		Intent intent = new Intent();
		intent.setClass(this, AlbumActivity1.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("photos", photos_list.get(0));
		String modIdStr = albums.get(0).appModuleId;
		int modId = Integer.parseInt(modIdStr);
		bundle.putInt("modId", modId);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public class LoadPhotoTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the UI thread; each URL is ALBUM_URL followed by the albumId and
			// "&appModuleId=" plus modId, and every result, null included, is stored under the
			// album's index.
			for (int i = 0; i < albums.size(); i++) {
				url = dataAccess.getString("ALBUM_URL") + albums.get(i).albumId
						+ "&appModuleId=" + modId;
				photos = new ArrayList<PhotoAlbum>();
				photos = SAXMain.readphoto(url);
				if (photos == null) {
				}
				photos_list.put(i, photos);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// An album whose photos could not be read keeps the category out of the share, so
			// the next visit asks again.
			if (!photos_list.containsValue(null)) {
				MTApplication.putShare("list_albums_" + appId + "_" + modId + "_"
						+ pos, albums);
				MTApplication.putShare("photos_list_" + appId + "_" + modId + "_"
						+ pos, photos_list);
			} else {
				DT.showToast(AlbumDetailActivity2.this, getResources().getString(R.string.no_net));
			}
			// load() runs even after a failure so the grid still appears; the progress dialog from
			// onPreExecute is closed only after that.
			load();
			AppProgressDialog.cancel();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AppProgressDialog.show(AlbumDetailActivity2.this);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_albumdetailact2_back:
			finish();
			break;

		default:
			break;
		}
	}
}
