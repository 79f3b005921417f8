/*
 * Shows a tree of photo album categories as a drill-down list, one level at a time. When the
 * MTApplication share holds no list under the key built from appId and modId, LoadCategoryTask
 * fetches the flat list from the network, or falls back to the copy kept by API.readObject.
 * proccessItemArray then links each category to the positions of its children and albums, and the
 * result is saved and shared under that key. dir sets which category CatagoryAdapter lists and
 * records it in curIndex, while orderStack holds the categories above it so onBackPressed can
 * climb back. Tapping a category whose children are albums opens AlbumDetailActivity2 with the
 * whole array and that category's position.
 */
package com.jalvonex.oularapp;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvonex.oularapp.api.API;
import com.jalvonex.oularapp.api.AppProgressDialog;
import com.jalvonex.oularapp.api.AsyncImageLoaderPhoto;
import com.jalvonex.oularapp.api.MTApplication;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DT;
import com.jalvonex.oularapp.javabean.Album;
import com.jalvonex.oularapp.newalbumfunc.AlbumCategoryHandler;
import com.jalvonex.oularapp.newalbumfunc.BasicAlbumElement;
import com.jalvonex.oularapp.newalbumfunc.Category;
import com.jalvonex.oularapp.views.BasicNaviableActivity;
import com.jalvonex.sax.SAXMain;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Stack;

public class AlbumActivity extends BasicNaviableActivity {

	/**
	 * Flat list of categories and albums in the order left by proccessItemArray; every other
	 * structure refers to its elements by index, so it must not be reordered after processing.
	 */
	public ArrayList<BasicAlbumElement> mItemArray;
	public InputStream is;
	public Button backBtn;
	/**
	 * Indices of the categories entered above the current one, pushed on each step down and popped
	 * by onBackPressed.
	 */
	public Stack<Integer> orderStack;
	public final int root = 0;
	/**
	 * Index of the category now listed; -1 until the first dir call, which show makes before any
	 * click can arrive.
	 */
	public int curIndex = -1;
	public AlbumCategoryHandler mHandler;
	public CatagoryAdapter adapter;
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		titleText.setText("相册分类");
		orderStack = new Stack<Integer>();
		mItemArray = new ArrayList<BasicAlbumElement>();
		mHandler = new AlbumCategoryHandler();
		listview.setDivider(getResources().getDrawable(
				R.drawable.news_list_divider));
		// 查看该版本数据是否存在
		if (MTApplication.getShare("list_album_catelist_" + appId + "_" + modId) == null) {
			// No list is shared for this appId and modId yet, so one is loaded in the background
			// and show runs from onPostExecute.
			LoadCategoryTask mCategoryTask = new LoadCategoryTask();
			mCategoryTask.execute(new String[] { dataAccess
					.getString("ALBUM_LIST_CATE") + "&appModuleId=" + modId });
		} else {
			// The shared list was stored after proccessItemArray ran, so it is shown as is;
			// processing it again would reverse it and append duplicate positions.
			mItemArray = (ArrayList<BasicAlbumElement>) MTApplication
					.getShare("list_album_catelist_" + appId + "_" +modId);
			show();
		}

	}

	private void show() {
		// dir(root) casts element 0 to Category, so the processed list must start with the top
		// category.
		dir(root);
// 直接进入第一层
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				// curIndex is the category being listed, and the tapped position indexes its
				// mChildPosArray, the same list CatagoryAdapter counts rows from.
				BasicAlbumElement item = mItemArray.get(curIndex);
				if (item.mType.equals("category")) {
					Category cate = (Category) item;
					int childPos = cate.mChildPosArray.get(position);
					BasicAlbumElement childItem = mItemArray.get(childPos);
					if (childItem.mType.equals("category")) {
						Category childCate = (Category) childItem;
						// cateType comes from proccessItemArray: bottom_category means the last
						// direct child found is an album, normal_category that it is a category;
						// taps on album rows do nothing.
						if (childCate.cateType.equals("bottom_category")) {
							Bundle bundle = new Bundle();
							bundle.putSerializable("itemArray", mItemArray);
							bundle.putInt("catePos", childPos);
							Intent intent = new Intent(AlbumActivity.this,
									AlbumDetailActivity2.class);
							intent.putExtras(bundle);
							startActivity(intent);
						} else if (childCate.cateType
								.equals("normal_category")) {
							// The current index is pushed before dir overwrites curIndex, so Back
							// returns to this level.
							orderStack.add(curIndex);
							dir(childPos);
						}

					}

				}

			}
		});
	}

	// 使返回的时候能返回上一层list
	@Override
	public void onBackPressed() {
		// With no levels left to climb, Back closes the activity.
		if (orderStack.size() > 0) {
			curIndex = orderStack.pop();
			dir(curIndex);
		} else {
			this.finish();
		}
	}

	// 目录结构
	private void dir(int pos) {
		// A new adapter is built on every move because CatagoryAdapter fixes its row list in its
		// constructor.
		adapter = new CatagoryAdapter(mItemArray, pos);
		listview.setAdapter(adapter);
		curIndex = pos;
	}


	public class LoadCategoryTask extends AsyncTask<String, Integer, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			runOnUiThread(new Runnable() {// 数据请求开始
						public void run() {

							AppProgressDialog.show(AlbumActivity.this);

						}
					});
		}

		@Override
		protected Void doInBackground(String... params) {

			// Only this file's existence and isUpdate decide whether the network is used; the file
			// itself is not read here.
			File file = new File(dataAccess.getString("STORE")
					+ "List/"
					+ "list_album_catelist_"
					+ appId
					+ "_" + modId
					+ ".oular");
			// 有更新或本地文件不存在时从网络读取
			if (isUpdate() || !file.exists()) {
				mItemArray = SAXMain.readAblumCateList(params[0]);
			} else {

				// null tells onPostExecute to fall back to the copy kept by API.readObject.
				mItemArray = null;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (mItemArray != null)// 获得了数据
			{
				updateVer(); // 更新版本
				// The list is processed before it is saved and shared, so every stored copy
				// already holds the child and album positions.
				proccessItemArray(); // 处理视图项目数组
				API.saveObject(AlbumActivity.this, mItemArray,
						"list_album_catelist_" + appId + "_" + modId);
				MTApplication.putShare("list_album_catelist_" + appId  + "_" + modId,
						mItemArray);
				show();
			} else {
				// mItemArray为null时在不取网络判断是否有文件
				mItemArray = (ArrayList<BasicAlbumElement>) API.readObject(
						AlbumActivity.this, "list_album_catelist_" + appId
								+ "_" + modId);
				if (mItemArray == null) {
					// Neither the network nor the stored copy gave a list, so the screen stays
					// empty.
					DT.showToast("mItemArray NULL!");
				} else {
					MTApplication.putShare("list_album_catelist_" + appId + "_"
							+ modId, mItemArray);
					show();
				}

			}
			// 数据请求完毕
			runOnUiThread(new Runnable() {
				public void run() {

					AppProgressDialog.cancel();

				}
			});

		}

	}
	
	public class CatagoryAdapter extends BaseAdapter {

		public ArrayList<BasicAlbumElement> mItemArray = new ArrayList<BasicAlbumElement>();
		/**
		 * Positions within mItemArray of the rows shown; stays empty when index is past the end of
		 * the list, giving zero rows.
		 */
		public ArrayList<Integer> mChildPosArray = new ArrayList<Integer>();
		public int mIndex;
		public Category mCate;
		AsyncImageLoaderPhoto asyncImageLoader;

		public CatagoryAdapter(ArrayList<BasicAlbumElement> itemArray,
				int index) {
			mItemArray = itemArray;
			mIndex = index;
			asyncImageLoader = new AsyncImageLoaderPhoto();
			if (index < itemArray.size()) {
				mCate = (Category) itemArray.get(index);
				mChildPosArray = mCate.mChildPosArray;
			}
		}

		@Override
		public int getCount() {
			return mChildPosArray.size();
		}

		@Override
		public Object getItem(int position) {
			int childIndex = mChildPosArray.get(position);
			BasicAlbumElement child = mItemArray.get(childIndex);
			String name = "";
			if (child.mType.equals("album")) {
				name = ((Album) child).albumName;
			} else if (child.mType.equals("category")) {
				name = ((Category) child).name;
			}
			return child;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater factory = LayoutInflater.from(AlbumActivity.this);
			// A fresh row is inflated on every call and convertView is ignored, so each row's
			// views belong to it alone.
			final View view = factory.inflate(R.layout.album_category_item,
					null);
			final ImageView iv = (ImageView) view
					.findViewById(R.id.albumcategory_image_iv);
			TextView tv = (TextView) view
					.findViewById(R.id.albumcategory_name_tv);
			BasicAlbumElement child = (BasicAlbumElement) getItem(position);
			String name = "";
			if (child.mType.equals("album")) {
				name = ((Album) child).albumName;
			} else if (child.mType.equals("category")) {
				name = ((Category) child).name;
			}
			// Categories with no album anywhere below them are hidden, since there is nothing to
			// take a thumbnail from.
			if (child == null
					|| child.mType.equals("category") && ((Category) child).mAlbumPosArray.size() == 0) {
				view.setVisibility(View.GONE);
				return view;
			} else {
				// The thumbnail is an album's own, or the first album collected for a category in
				// mAlbumPosArray.
				Album firstAlum = child.mType.equals("album") ? (Album) child : (Album) mItemArray
						.get(((Category) child).mAlbumPosArray.get(0));
				String url = firstAlum.imageLink;
				if (url != null && !url.equals("")) {
					view.setVisibility(View.VISIBLE);
					// The URL tag lets the callback find this ImageView through
					// listview.findViewWithTag; if no row with that tag is in the list, the lookup
					// returns null and the image is dropped.
					iv.setTag(url);
					Drawable cachedImage = asyncImageLoader.loadDrawable(
							AlbumActivity.this, url, new AsyncImageLoaderPhoto.ImageCallback() {
								public void imageLoaded(Drawable imageDrawable,
										String url) {
									ImageView imageViewByTag = (ImageView) listview
											.findViewWithTag(url);
									if (imageViewByTag != null
											&& imageDrawable != null) {
										imageViewByTag
												.setImageDrawable(imageDrawable);
									}

								}
							});
					// A drawable comes back at once only when the loader already has one;
					// otherwise the app icon stands in until the callback sets the image.
					if (cachedImage == null) {
						iv.setImageResource(R.drawable.icon);
					} else
						iv.setImageDrawable(cachedImage);
				}
				tv.setText(name);
				// Rows alternate backgrounds by position: 0, 2 and 4 use the even drawable.
				if (position % 2 == 0) {
					view.setBackgroundResource(R.drawable.new_bg_even_postion);
				} else {
					view.setBackgroundResource(R.drawable.new_bg_odd_postion);
				}
				return view;
			}
		}

	}

	/**
	 * Fills each category's mChildPosArray with the positions of its direct children (mDeep one
	 * greater) and mAlbumPosArray with every album below it at any depth, relying on each subtree
	 * following its parent as one run of deeper elements in the reversed list. Example: reversed
	 * C0 (deep 0), C1 (1), A2 (2), C3 (1), A4 (2) gives C0 children [1,3] and albums [2,4] as
	 * normal_category, C1 children [2] and C3 children [4], both bottom_category.
	 */
	private void proccessItemArray() {
		Collections.reverse(mItemArray);// 反转顺序确保顺序
		// 如果子目录是相片则直接加到Album数组中
		for (int i = 0; i < mItemArray.size(); i++) {
			BasicAlbumElement node = mItemArray.get(i);
			for (int j = i + 1; j < mItemArray.size(); j++) {
				BasicAlbumElement child = mItemArray.get(j);
				// The first element no deeper than node ends its subtree, so the scan breaks
				// there.
				if (child.mDeep > node.mDeep) {
					// Each direct child overwrites cateType, so the last one found decides it.
					if (child.mDeep == node.mDeep + 1) {
						((Category) node).mChildPosArray.add(j);
						if (child.mType.equals("album")) {
							((Category) node).cateType = "bottom_category";
						} else {
							((Category) node).cateType = "normal_category";
						}
					}
					// Albums at any depth count, which is what lets a category's thumbnail come
					// from a nested album.
					if (node.mType.equals("category")
							&& child.mType.equals("album")) {
						((Category) node).mAlbumPosArray.add(j);
					}

				} else {
					break;
				}
			}
		}

		for (int i = 0; i < mItemArray.size(); i++) {
			BasicAlbumElement node = mItemArray.get(i);
			if (node.mType.equals("category")) {
				Category item = (Category) node;
				// Restores the children and albums to their pre-reversal order, e.g. [1,4] becomes [4,1].
				Collections.reverse(item.mChildPosArray);// 反转
				Collections.reverse(item.mAlbumPosArray);
			} else if (node.mType.equals("album")) {
				Album album = (Album) node;
			}

		}
	}


	private void startActivity(int childPos) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("itemArray", mItemArray);
		bundle.putInt("catePos", childPos);
		Intent intent = new Intent(AlbumActivity.this,
				AlbumDetailActivity2.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
