/*
 * Shows the albums of one category as a grid, or opens the photos directly when the category holds
 * a single album. onCreate picks the category's albums out of the passed item array. It then takes
 * album and photo lists from the in-memory share, from a disk copy, or from the network on a
 * background thread that reports back to the Handler as message 0. Every cache key is built from
 * appId, modId and the category position, so each category of each module is stored separately.
 * load() needs gridview to be set first and runs again whenever the photo lists change.
 */
package com.jalvonex.oularapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.mobclick.android.MobclickAgent;
import com.jalvonex.oularapp.adapter.AlbumAdapter2;
import com.jalvonex.oularapp.api.API;
import com.jalvonex.oularapp.api.AppProgressDialog;
import com.jalvonex.oularapp.api.MTApplication;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DT;
import com.jalvonex.oularapp.javabean.Album;
import com.jalvonex.oularapp.javabean.PhotoAlbum;
import com.jalvonex.oularapp.newalbumfunc.BasicAlbumElement;
import com.jalvonex.oularapp.newalbumfunc.Category;
import com.jalvonex.oularapp.views.BasicNaviableActivity;
import com.jalvonex.sax.SAXMain;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class AlbumDetailActivity extends BasicNaviableActivity {
	public GridView gridview;
	/**
	 * Maps an album's index in albums to its photo list; a grid click uses the grid position as
	 * this key, so both orderings must stay aligned.
	 */
	HashMap<Integer, ArrayList<PhotoAlbum>> photos_list = new HashMap<Integer, ArrayList<PhotoAlbum>>();
	ArrayList<PhotoAlbum> photos = null;
	ArrayList<Album> albums = new ArrayList<Album>();
	int pos;

	Handler handle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// Message 0 arrives after the fetch thread ends, whether it succeeded or not. A fetch
			// counts as good only when both lists survived and no album's photo list is null; it
			// is then written to disk and to the share, and updateVer() records the version.
			case 0:
				AppProgressDialog.cancel();
				if (albums != null && photos_list != null && !photos_list.containsValue(null)) {
					API.saveObject(AlbumDetailActivity.this, albums, "albums_"
							+ appId + "_" + modId + "_" + pos);
					API.saveObject(AlbumDetailActivity.this, photos_list,
							"photos_list_" + appId + "_" + modId + "_" + pos);
					MTApplication.putShare("list_albums_" + appId + "_" + modId + "_" + pos,
							albums);
					MTApplication.putShare("photos_list_" + appId + "_" + modId + "_" + pos,
							photos_list);
					updateVer();
					load();
				} else {
					// On a failed fetch, fall back to the copies saved by an earlier good fetch
					// under the same keys; if either is missing, only a no-network toast appears.
					albums = (ArrayList<Album>) API.readObject(
							AlbumDetailActivity.this, "albums_" + appId + "_"
									+ modId + "_" + pos);
					photos_list = (HashMap<Integer, ArrayList<PhotoAlbum>>) API
							.readObject(AlbumDetailActivity.this,
									"photos_list_" + appId + "_" + modId + "_" + pos);
					if (albums != null && photos_list != null) {
						MTApplication.putShare("list_albums_" + appId + "_"
								+ modId + "_" + pos, albums);
						MTApplication.putShare("photos_list_" + appId + "_"
								+ modId + "_" + pos, photos_list);
						load();
					} else {
						DT.showToast(AlbumDetailActivity.this, getResources().getString(R.string.no_net));
					}
				}
				break;
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		addContentView(R.layout.albumactivity);
		// The album module is shown as a list; this screen shows its grid.
		listview.setVisibility(View.GONE);
		viewContent.setVisibility(View.VISIBLE);
		// 取得传过来的bundle
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// 获取item数组和当前所在position
		ArrayList<BasicAlbumElement> mItemsArray = (ArrayList<BasicAlbumElement>) bundle
				.getSerializable("itemArray");
		pos = bundle.getInt("catePos");
		// 从总的数组中挑出Category对象
		Category cate = (Category) mItemsArray.get(pos);

		// 根据ChildPosArray中记录的，向另一个数组添加对应的item对象
		for (int i = 0; i < cate.mChildPosArray.size(); i++) {
			// Each entry is an index into mItemsArray: indices 3 and 4 add the items at positions
			// 3 and 4, which must be Album objects for the cast to hold.
			int index = cate.mChildPosArray.get(i).intValue();
			Album album = (Album) mItemsArray.get(index);
			albums.add(album);
		}

		linearBisic.setBackgroundResource(R.drawable.album_texture_bg);

		gridview = (GridView) findViewById(R.id.gridView);
		// This first load only has the albums from the intent: with several albums the grid
		// appears at once, while with one album the still-empty photos_list keeps it from opening.
		load();
		if (MTApplication.getShare("list_albums_" + appId + "_" + modId + "_" + pos) != null
				&& MTApplication.getShare("photos_list_" + appId + "_" + modId + "_" + pos) != null) {
			albums = (ArrayList<Album>) MTApplication.getShare("list_albums_"
					+ appId + "_" + modId + "_" + pos);
			photos_list = (HashMap<Integer, ArrayList<PhotoAlbum>>) MTApplication
					.getShare("photos_list_" + appId + "_" + modId + "_" + pos);
			load();
		} else {
			// For appId "a", modId 5 and pos 2 the name ends in "List/photos_list_a_5_2.oular"; a
			// fresh fetch runs when isUpdate() reports a change or this file is absent.
			File file = new File(dataAccess.getString("STORE", "") + "List/"
					+ "photos_list_" + appId + "_" + modId + "_" + pos + ".oular");
			if (isUpdate() || !file.exists()) {

				AppProgressDialog.show(this);
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// Each album's photos are read in order and stored under its index;
							// any exception sets both lists to null, so the Handler takes its
							// fallback path.
							for (int i = 0; i < albums.size(); i++) {
								photos = SAXMain
										.readphoto(dataAccess.getString("ALBUM_URL")
												+ albums.get(i).albumId+"&appModuleId="+modId);
								photos_list.put(i, photos);
							}
						} catch (Exception e) {
							albums = null;
							photos_list = null;
						}
						handle.sendEmptyMessage(0);
					}
				});
				t.start();

			} else {
				// The albums stay as taken from the intent; only the photo lists come from disk,
				// and if that read fails the screen keeps what the first load() showed.
				photos_list = (HashMap<Integer, ArrayList<PhotoAlbum>>) API
						.readObject(AlbumDetailActivity.this, "photos_list_"
								+ appId + "_" + modId + "_" + pos);
				if (albums != null && photos_list != null) {
					MTApplication.putShare("list_albums_" + appId + "_" + modId + "_" + pos,
							albums);
					MTApplication.putShare("photos_list_" + appId + "_" + modId + "_" + pos,
							photos_list);
					load();
				}
			}
		}
	}

	protected void load() {
		if (albums.size() > 1) {
			gridview.setAdapter(new AlbumAdapter2(this, albums, gridview));

			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					// 照片未读到（读取失败）时不打开
					if (photos_list == null || photos_list.get(position) == null)
						return;
					Intent intent = new Intent();
					intent.setClass(AlbumDetailActivity.this,
							AlbumActivity1.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("photos", photos_list.get(position));
					bundle.putInt("modId", modId);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
		} else if (photos_list.get(0) != null) {
			// 只有一个相册时，照片读到后才打开它
			Intent intent = new Intent();
			intent.setClass(this, AlbumActivity1.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("photos", photos_list.get(0));
			bundle.putInt("modId", modId);
			intent.putExtras(bundle);
			startActivity(intent);
			// finish() drops this screen, so going back from the photos skips the category page.
			finish();
		}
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
}
