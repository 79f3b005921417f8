/*
 * Shows a module's videos as a list split into categories. Category names come from the shared
 * in-memory cache or, on a miss, from LoadCategory, which fetches them over the network or reads
 * the saved copy. Once listCategorys is set, addTitles fills titles and titles_hash, and init
 * builds a SlideView whose menu switches load one category each. Each category's video list is
 * cached under a key built from appId, modId and the category id, and LoadTask fills that cache on
 * a miss. Tapping an item opens VideoPlayer, which rebuilds the same key to read the list back, so
 * the key formats must stay in step.
 */
package com.jalvonex.oularapp;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mobclick.android.MobclickAgent;
import com.jalvonex.oularapp.adapter.VideoActivityAdapter;
import com.jalvonex.oularapp.api.API;
import com.jalvonex.oularapp.api.AppProgressDialog;
import com.jalvonex.oularapp.api.MTApplication;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DataSet;
import com.jalvonex.oularapp.javabean.Category;
import com.jalvonex.oularapp.javabean.SumVideo;
import com.jalvonex.oularapp.views.BasicNaviableActivity;
import com.jalvonex.oularapp.views.SlideView;
import com.jalvonex.sax.SAXMain;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class VideoActivity extends BasicNaviableActivity {

	private ListView listview;

	private ArrayList<SumVideo> videos;
	VideoActivityAdapter adapter;

	/**
	 * Replaced wholesale by LoadCategory or read from the cache; addTitles reads it, so it must be
	 * set before addTitles runs.
	 */
	private ArrayList<Category> listCategorys = new ArrayList<Category>();
	/**
	 * Maps category id to name; getHashMapKey searches it in reverse, from a name picked in the
	 * SlideView back to its id.
	 */
	HashMap<Integer, String> titles_hash = new HashMap<Integer, String>();
	// 标题
	ArrayList<String> titles = new ArrayList<String>();

	// 当前的类型id
	int curCategoryId;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		addContentView(R.layout.information);
		findViews();

		// 加载分类列表
		if (MTApplication.getShare("list_video_cate_" + appId + "_" + modId) == null) {
			// Cache miss: LoadCategory sets listCategorys and then calls addTitles and init itself
			// from onPostExecute.
			LoadCategory task = new LoadCategory();
			task.execute();
		} else {
			// Cache hit: the stored object is cast back to a category list without a type check,
			// so only a category list may be stored under this key.
			listCategorys = (ArrayList<Category>) MTApplication
					.getShare("list_video_cate_" + appId + "_" + modId);
			addTitles();
			init();
		}
	}

	private void findViews() {
		listview = (ListView) findViewById(R.id.informaiton_listview);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}


	private void init() {
		// With no categories, no SlideView is built and the list stays empty.
		if (titles.size() != 0) {
			new SlideView(this, titles, new SlideView.mSlideView() {

				@SuppressWarnings("unchecked")
				@Override
				public void onMenuChange(String menuTag) {
					// The menu tag is a category name; it is turned back into an id, and a name
					// not in titles_hash gives 0.
					curCategoryId = getHashMapKey(menuTag);
					if (MTApplication.getShare("list_video_" + appId + "_"
							+ modId + "_" + curCategoryId) == null) {
						// On a miss the list is fetched, and LoadTask caches it under this same
						// key, so the next switch to this category hits the cache.
						LoadTask task = new LoadTask();
						task.execute(dataAccess.getString("VIDEO_URL")
								+ "&appModuleId=" + modId + "&categoryid="
								+ curCategoryId);
					} else {
						videos = (ArrayList<SumVideo>) MTApplication
								.getShare("list_video_" + appId + "_" + modId
										+ "_" + curCategoryId);
						// A new click listener is set with each adapter so that it records the
						// curCategoryId of the list now shown.
						adapter = new VideoActivityAdapter(VideoActivity.this,
								videos, mod.getStyle().getCellStyle(), listview);
						listview.setAdapter(adapter);
						listview.setOnItemClickListener(new ListItemClickListener());
					}
				}
			});
		}
	}

	/**
	 * Fills both structures in listCategorys order; titles keeps that order for the menu, while
	 * titles_hash, keyed by id, keeps one name per id.
	 */
	private void addTitles() {
		for (Category info : listCategorys) {
			titles_hash.put(info.categoryId, info.categoryName);
			titles.add(info.categoryName);
		}
	}

	/**
	 * Scans the entries in order and returns the id of the first whose name equals value, or 0 if
	 * none does. If two categories share a name, HashMap iteration order decides which id comes
	 * back. value must not be null.
	 */
	public int getHashMapKey(String value) {
		for (Iterator<Map.Entry<Integer, String>> it = titles_hash.entrySet()
				.iterator(); it.hasNext();) {
			Map.Entry<Integer, String> entry = it.next();
			if (value.equals(entry.getValue())) {
				return entry.getKey().intValue();
			}
		}
		return 0;
	}

	// 列表下 载类型{id}下的内容
	class LoadTask extends
			AsyncTask<String, Integer, ArrayList<SumVideo>> {

		@Override
		protected ArrayList<SumVideo> doInBackground(
				String... params) {
			// The shown list changes only in onPostExecute, and only for a loaded list.
			return SAXMain.readvideo(params[0]);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AppProgressDialog.show(VideoActivity.this);
		}

		@Override
		protected void onPostExecute(
				ArrayList<SumVideo> result) {
			super.onPostExecute(result);
			// A null result skips the cache as well, so the next switch to this category fetches
			// again; the dialog is dismissed either way.
			if (result != null) {
				videos = result;
				// 缓存一下
				MTApplication.putShare("list_video_" + appId + "_" + modId
						+ "_" + curCategoryId, result);
				adapter = new VideoActivityAdapter(VideoActivity.this, videos,
						mod.getStyle().getCellStyle(), listview);
				listview.setAdapter(adapter);
				listview.setOnItemClickListener(new ListItemClickListener());
			}

			AppProgressDialog.cancel();
		}

	}

	// 下载类别
	class LoadCategory extends AsyncTask<Void, Void, ArrayList<Category>> {
		@Override
		protected ArrayList<Category> doInBackground(Void... params) {
			// Only this file's existence is checked here; when it exists and no update is pending,
			// its contents are read through API.readObject in onPostExecute.
			File list_cate = new File(dataAccess.getString("STORE")
					+ "List/list_video_cate_" + appId + "_" + modId + ".oular");

			ArrayList<Category> list = null;
			// Fetches when an update is pending or no saved file exists; otherwise list stays
			// null, which onPostExecute takes as the signal to use the saved copy.
			if (isUpdate() || !list_cate.exists()) {
				list = SAXMain.readCateList(dataAccess
						.getString("VIDEO_URL_CATE") + "&appModuleId=" + modId
						+ "&categoryid=" + 0);

			}
			return list;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AppProgressDialog.show(VideoActivity.this);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(ArrayList<Category> result) {
			super.onPostExecute(result);
			AppProgressDialog.cancel();
			if (result != null) {
				listCategorys = result;
				// Saved to disk for later starts of the app, and to the shared cache for later
				// openings of this screen within the process.
				API.saveObject(VideoActivity.this, listCategorys,
						"list_video_cate_" + appId + "_" + modId);// 保存分类
				MTApplication.putShare(
						"list_video_cate_" + appId + "_" + modId, listCategorys);
				// All of this app's notifications are cleared only when DataSet.updateList is
				// null.
				if (DataSet.updateList == null) {
					NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					notificationManager.cancelAll();
				}
				updateVer();
				addTitles();
				init();
			} else {
				// No fresh list: the saved copy is used instead, and if that is missing too, no
				// titles or menu are built.
				listCategorys = (ArrayList<Category>) API.readObject(
						VideoActivity.this, "list_video_cate_" + appId + "_"
								+ modId);
				if (listCategorys != null) {
					MTApplication.putShare("list_video_cate_" + appId + "_"
							+ modId, listCategorys);// 缓存一下
					addTitles();
					init();
				}
			}
		}
	}

	class ListItemClickListener implements AdapterView.OnItemClickListener {
		// The category of the list this listener is set with, while another one may be loading.
		int categoryId = curCategoryId;

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long id) {
			// Positions past the end of videos are ignored.
			if (position < videos.size()) {
				SumVideo video = videos.get(position);

				Intent intent = new Intent(VideoActivity.this,
						VideoPlayer.class);
				Bundle bundle = new Bundle();
				bundle.putString("fav_id", "v_" + video.getVideoid());
				bundle.putInt("type", DataSet.TYPE_VIDEO);

				// VideoPlayer rebuilds the cache key from this id, so it must name the category of
				// the list whose position is passed.
				bundle.putString("curCategoryId",
						String.valueOf(categoryId));// 当前的专区类别id
				bundle.putInt("id", position);
				bundle.putString("imageUrl", video.getVideoimagelink());// 图片地址
				bundle.putString("idtype", "videoid");
				bundle.putInt("modId", modId);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}

	}

}
