/*
 * Lists the favourites held in DataFav.FavList and lets the user open or delete them. The header's
 * right button switches FavAdapter into a checkbox mode through its static isCheck flag. Leaving
 * that mode removes the checked rows, resets the adapter's status array and writes the list back
 * to storage. A long press deletes a single item with the same save steps. A tap picks a detail
 * screen by the favourite's type and rebuilds its extras from the stored fields. For books, movies
 * and trips it takes the extras from the shared list cached under that module's key.
 */
package com.jalvonex.oularapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.mobclick.android.MobclickAgent;
import com.jalvonex.oularapp.adapter.FavAdapter;
import com.jalvonex.oularapp.api.API;
import com.jalvonex.oularapp.api.AppProgressDialog;
import com.jalvonex.oularapp.api.MTApplication;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DT;
import com.jalvonex.oularapp.data.DataFav;
import com.jalvonex.oularapp.data.DataSet;
import com.jalvonex.oularapp.javabean.Fav;
import com.jalvonex.oularapp.views.BasicNaviableActivity;

import java.io.Serializable;
import java.util.ArrayList;

/***
 * 收藏夹
 */
public class CollectorActivity extends BasicNaviableActivity {
	/** 删除按钮 */
	private Button btn_fav_del;
	private FavAdapter favadapter;
	protected static final ListView list = null;
	private Fav fav;
	// 判断是否可以进入
	private boolean isCanInto = false;
	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		// With no favourites, the list is hidden and the nodata layout is added, but the button,
		// the load task and the listeners below are still set up.
		if (DataFav.FavList == null || DataFav.FavList.size() == 0) {
			listview.setVisibility(View.GONE);
			viewContent.setVisibility(View.VISIBLE);
			addContentView(R.layout.nodata);


		} else {
			listview.setVisibility(View.VISIBLE);
			viewContent.setVisibility(View.GONE);
		}
		
		
		btn_fav_del = btnRight;
		btn_fav_del.setText("删除");

		// isCheck is static and outlives this screen, so it is reset here and the adapter starts
		// outside checkbox mode.
		FavAdapter.isCheck = false;

		btn_fav_del.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The button's own label holds the mode: the delete label means normal mode, and
				// the done label means checkbox mode is on.
				if ("删除".equals(btn_fav_del.getText())) {
					btn_fav_del.setText("完成");
					FavAdapter.isCheck = true;
					favadapter.notifyDataSetChanged();
				} else {
					btn_fav_del.setText("删除");
					FavAdapter.isCheck = false;
					// 删除勾选的数据
					int[] indexes = FavAdapter.getSelectedItemIndexes();
					// Removal runs from the end of the array toward the start. With ascending
					// indexes {1, 3}, removing 1 first would shift the item at 3 down to 2, and
					// the wrong entry would then be deleted.
					for (int i = indexes.length - 1; i > -1; i--) {
						DataFav.FavList.remove(indexes[i]);
					}
					// A new all-false array sized to the shortened list keeps the check states
					// lined up with the rows that remain.
					FavAdapter.itemStatus = new boolean[DataFav.FavList.size()];

					// 保存收藏数据
					DataFav.writeToXml(CollectorActivity.this,
							DataFav.writeToString(DataFav.FavList));
					// favadapter is created by loadTask, so this button relies on that task having
					// finished.
					favadapter.notifyDataSetChanged();

				}
			}
		});

		/** 加载数据 */
		loadTask task = new loadTask();
		task.execute();

		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Copied into a final local so the dialog's inner listener can use the tapped
				// position.
				final int pos = position;
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						CollectorActivity.this);
				dialog
						.setItems(new String[] { "删除" },
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										switch (which) {
										case 0:
											// Uses the same three steps as the bulk delete: remove
											// the item, resize the status array, then save the
											// list.
											DataFav.FavList.remove(pos);
											FavAdapter.itemStatus = new boolean[DataFav.FavList
													.size()];
											DataFav.writeToXml(
													CollectorActivity.this,
													DataFav
															.writeToString(DataFav.FavList));
											favadapter.notifyDataSetChanged();
										}
									}
								});
				dialog.show();

				return true;
			}
		});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				fav = DataFav.FavList.get(position);

				// Only these types may open without a network; video, trip and any other type show
				// the dialog instead when checkNet reports no connection.
				if (fav.type == DataSet.TYPE_NEWS
						|| fav.type == DataSet.TYPE_INFORMATION//本地资讯
						|| fav.type == DataSet.TYPE_WEIBO
						|| fav.type == DataSet.TYPE_ABLUM
						|| fav.type == DataSet.TYPE_MUSIC
						|| fav.type == DataSet.TYPE_BOOK//图书
						|| fav.type == DataSet.TYPE_MOVIE) {
					isCanInto = true;
				} else {
					isCanInto = false;
				}
				if (!API.checkNet(CollectorActivity.this) && !isCanInto) {//本地资讯不需要联网
					DT.openDialog(CollectorActivity.this, "该频道需联网才能查看");
				} else {
					Intent in = new Intent();
					Bundle bundle = new Bundle();
					// Each case sets the target screen and its own extras, while type, modId and
					// from are added to every intent after the switch; the default case sets no
					// target class.
					switch (fav.type) {
					// 视频
					case DataSet.TYPE_VIDEO:
						in.setClass(CollectorActivity.this, VideoPlayer.class);
						bundle.putInt("id", fav.id);
						bundle.putInt("type", DataSet.TYPE_VIDEO);
						bundle.putString("idtype", "videoid");
						bundle.putString("curCategoryId", fav.beitai);
						break;
					// 音频
					case DataSet.TYPE_MUSIC:
						in.setClass(CollectorActivity.this, FavMusic.class);

						Intent musicservice = new Intent(
								CollectorActivity.this, MusicService.class);

						CollectorActivity.this.stopService(musicservice);//停止播放

					
						bundle.putInt("id", fav.id);
						bundle.putInt("type", DataSet.TYPE_MUSIC);
						bundle.putString("title", fav.title);
						bundle.putString("idtype", "audioid");

						bundle.putString("url", fav.url);
						bundle.putString("left", fav.left);
						bundle.putString("icon", fav.icon);

						break;
					// 图片
					case DataSet.TYPE_ABLUM:
						in.setClass(CollectorActivity.this, ImageViewZoomActivity.class);
						bundle.putString("icon", fav.icon);
						
						break;
					// 资讯
					case DataSet.TYPE_NEWS:
						in.setClass(CollectorActivity.this, NewsDesc.class);
						bundle.putString("title", fav.title);
						bundle.putString("content", fav.content);
						bundle.putString("url", fav.url);
						bundle.putString("right", fav.right);
						bundle.putString("left", fav.left);
						break;
					// 微博
					case DataSet.TYPE_WEIBO:
						// The weibo fields are mapped by position: left becomes the title, title
						// becomes the content, and right becomes the date.
						in.setClass(CollectorActivity.this, WeiboDesc.class);
						bundle.putString("other", fav.other);
						bundle.putString("title", fav.left);
						bundle.putString("content", fav.title);
						bundle.putString("date", fav.right);
						bundle.putString("icon", fav.icon);
						bundle.putString("small_image", fav.small_image);
						bundle.putString("big_image", fav.big_image);
						
						break;// 本地资讯
					case DataSet.TYPE_INFORMATION:
						in.setClass(CollectorActivity.this, InformationDesc.class);
						bundle.putString("title", fav.title);
						bundle.putString("content", fav.content);
						bundle.putString("url", fav.url);
						bundle.putString("right", fav.right);
						bundle.putString("left", fav.left);
						break;
						
					case DataSet.TYPE_BOOK:
						in.setClass(CollectorActivity.this, BookDesc.class);
						// The book is fetched by using fav.id as an index into the shared list
						// stored under "list_books_" with the favourite's own mod_id. That list
						// must already be in the share in this process, as BookActivity leaves it
						// after loading.
						bundle.putSerializable(
								"bean",
								(Serializable) ((ArrayList) MTApplication.getShare("list_books_" + appId + "_" + fav.mod_id)).get(fav.id));
						bundle.putString("idtype", "bookid");
						break;
					case DataSet.TYPE_MOVIE:
						in.setClass(CollectorActivity.this, MovieDesc.class);
						// Looked up the same way as books, but under the "list_movies_" key.
						bundle.putSerializable(
								"bean",
								(Serializable) ((ArrayList) MTApplication.getShare("list_movies_" + appId + "_" + fav.mod_id)).get(fav.id));
						bundle.putString("idtype", "movieid");
						break;
					case DataSet.TYPE_TRAVEL:
						in.setClass(CollectorActivity.this, TravelDesc.class);
						bundle.putString("idtype", "activityid");
						// Looked up the same way as books, but under the "list_travel_" key.
						bundle.putSerializable(
								"bean",
								(Serializable) ((ArrayList) MTApplication.getShare("list_travel_" + appId + "_" + fav.mod_id)).get(fav.id));
						break;
					default:
						break;

					}
					bundle.putInt("type", fav.type);
					bundle.putInt("modId", fav.mod_id);
					bundle.putInt("from", DataSet.TYPE_FAV);
					in.putExtras(bundle);
					startActivity(in);
				}

			}

		});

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

	class loadTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// The adapter is built on the background thread but attached only in onPostExecute,
			// and favadapter stays null until then.
			favadapter = new FavAdapter(CollectorActivity.this,
					DataFav.FavList, mod.getStyle().getCellStyle());

			return null;
		}

		/** 处理完毕 */
		@Override
		protected void onPostExecute(Void result) {
			listview.setAdapter(favadapter);
			AppProgressDialog.cancel();
		}

		@Override
		protected void onPreExecute() {
			AppProgressDialog.show(CollectorActivity.this);
		}

	}

}
