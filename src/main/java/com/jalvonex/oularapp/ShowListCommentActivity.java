/*
 * Shows a paged list of comments for one post passed in through the intent's "weibo" extra, and
 * lets the user post a new comment or reply to an existing one. Each resume runs loadData on a
 * background thread, which builds the comment URL from the stored SNS type, fetches page 1 and
 * signals the handler with 0 or 999. Case 0 shows the list and installs the listeners. Scrolling
 * to the footer then fetches further pages into cache on other threads, and case 1 appends them.
 * Worker threads write their results into fields before sending the message, and the handler is
 * what updates the views.
 */
package com.jalvonex.oularapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.mobclick.android.MobclickAgent;
import com.jalvonex.oularapp.adapter.CommentSinaAdapter;
import com.jalvonex.oularapp.api.API;
import com.jalvonex.oularapp.api.AppProgressDialog;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DT;
import com.jalvonex.oularapp.javabean.CommentSina;
import com.jalvonex.oularapp.javabean.Weibo;
import com.jalvonex.oularapp.lib.AppModule;
import com.jalvonex.oularapp.views.BasicNaviableActivity;
import com.jalvonex.sax.SAXMain;

import java.util.ArrayList;

public class ShowListCommentActivity extends BasicNaviableActivity {
	/**
	 * Set to false just before a page request starts. It becomes true again only when a non-empty
	 * page arrives or the first page is shown again, so an empty or failed page stops paging until
	 * then.
	 */
	private boolean hasRun = true; // true: 还能加载  false :正在加载
	/**
	 * Number of the last page requested. It is incremented before each scroll request and reset to
	 * 1 whenever page 1 is shown again.
	 */
	private int page = 1; //加载当前的页数
	private ArrayList<CommentSina> listCommentSina = new ArrayList<CommentSina>();
	private CommentSinaAdapter commentSinaAdapter;
	private int pos; // 追加数据前的列表长度，用于定位
	private ArrayList<CommentSina> cache = new ArrayList<CommentSina>();  //缓存数据
	private LayoutInflater inflater;
	private View footer;
	private String id ;
	private AppModule mod;
	/**
	 * Prefix ending in "page=", built by loadData; each request appends a page number and the
	 * module id. Scroll loading therefore relies on loadData having set it first.
	 */
	String url = "";
	private Weibo weibo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MobclickAgent.onError(this);
		titleText.setText("评论");
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText("评论");

		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// The footer is added here, before the handler sets any adapter, so it sits below the
		// comment rows from the start.
		footer = inflater.inflate(R.layout.weibo_refresh, null);
		listview.addFooterView(footer);
		
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			mod = (AppModule) bundle.getSerializable("mod");
			weibo = (Weibo) bundle.getSerializable("weibo");
			// The post's aid, which loadData puts into the comment URL as "id".
			id = weibo.getAid();
		} else {
			DT.showToast(ShowListCommentActivity.this, "数据异常");
			this.finish();
		}
		// Posting a new comment opens CommentSinaActivity with action "accountPubComments".
		// Because onResume reloads page 1, the list refreshes when the user comes back.
		btnRight.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent in = new Intent(ShowListCommentActivity.this, CommentSinaActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("weibo",  weibo);
				bundle.putString("action", "accountPubComments"); //发表评论
				in.putExtras(bundle);
				startActivity(in);
			}
			
		});
	}

	/**
	 * Called from handler case 0 after every page-1 load, so both listeners are replaced each
	 * time.
	 */
	public void setListeners() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				// Positions at or past the list size belong to the footer row, so tapping it does
				// nothing. Replies are offered only when the SNS type is "sina", which is also the
				// default when none is stored.
				if (position < listCommentSina.size() && "sina".equals(dataAccess.getString("app_sns_type", "sina"))) { // 实际长度
					showPrompt(position);
				}
			}
		});
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
		
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Fires when the last visible row reaches the end of the list. For example, 10
				// comments plus the footer make 11 rows, and first 5 plus 6 visible gives 11 >=
				// 11, so page 2 is requested. The check totalItemCount > 1 keeps a list holding
				// only the footer from loading.
				if (totalItemCount > 1
						&& firstVisibleItem + visibleItemCount >= totalItemCount && API.checkNet(ShowListCommentActivity.this) && hasRun) {
					page++;
					// Cleared before the thread starts, so further scroll events cannot launch
					// overlapping requests for the same page.
					hasRun = false;
					footer.setVisibility(View.VISIBLE);
					
					Thread thread = new Thread(new Runnable() {
						public void run() {
							// The worker replaces cache with the fetched page, which may be null
							// or empty. Message 1 then lets the handler append it on the UI
							// thread.
							cache = SAXMain.readListCommentSina(url+page+"&appModuleId="+modId);
							handler.sendEmptyMessage(1);
						}
					});
					thread.start();
				}
			}
		});
	}

	/**
	 * 处理信息
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if(listCommentSina != null){
				switch (msg.what) {
				// 首页加载完成
				case 0:
					AppProgressDialog.cancel();
					for (CommentSina comment : listCommentSina) {
	
					}
					// A reload on resume starts paging again from page 1, with the footer back.
					page = 1;
					hasRun = true;
					if (listview.getFooterViewsCount() == 0) {
						listview.addFooterView(footer);
					}
					// The adapter is rebuilt because loadData may have replaced listCommentSina
					// with a new list object, which the old adapter would not see.
					commentSinaAdapter = new CommentSinaAdapter(
							ShowListCommentActivity.this, listCommentSina, mod
									.getStyle().getCellStyle());
					listview.setAdapter(commentSinaAdapter);
					setListeners();
					break;
	
				case 1:
					// For a non-empty page, pos keeps the old length and setSelection(pos) jumps
					// to the first new row. For example, 10 old plus 10 new gives pos 10. A null
					// or empty page removes the footer and leaves hasRun false, so paging stops
					// until page 1 is loaded again.
					if(cache != null && cache.size() != 0){
						// 缓存数据
						pos = listCommentSina.size();
						for (CommentSina comment : cache) {
							listCommentSina.add(comment);
						}
						commentSinaAdapter.notifyDataSetChanged();
						listview.setSelection(pos);
						hasRun = true;
					} else {
						//如果没有返回值  则移除footer
						listview.removeFooterView(footer);
					}
					footer.setVisibility(View.GONE); //不可见
					break;
					
				// Sent when the page-1 fetch returned null or threw. Only the progress dialog is
				// closed, and the previously shown list stays.
				case 999:
					AppProgressDialog.cancel();
					break;
				}
			} else {
				AppProgressDialog.cancel();
			}
		}
	};

	/**
	 * 弹出一个提示框
	 * 
	 * @param pos
	 */
	protected void showPrompt(final int pos) {
		// Offers "reply" or "cancel". Reply opens CommentSinaActivity with action
		// "accountReplyComments", passing the tapped comment's id as "cid" and its name as "name",
		// read from listCommentSina at the moment of the click.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("评论");
		dialog.setItems(new String[] { "回复评论" ,"取消"},
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case 0:
								Intent intent = new Intent(ShowListCommentActivity.this, CommentSinaActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("weibo", weibo);
								bundle.putString("action", "accountReplyComments"); //回复评论
								bundle.putString("cid",listCommentSina.get(pos).id);
								bundle.putString("name",listCommentSina.get(pos).name);
								intent.putExtras(bundle);
								startActivity(intent);
								dialog.dismiss();
								break;
							case 1:
								dialog.dismiss();
								break;
						}
					}
				});
		dialog.show();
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
		// Reloading on every resume is what refreshes the list after the user posts or replies in
		// CommentSinaActivity.
		loadData();
	}

	private void loadData() {
		AppProgressDialog.show(this);
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					// The stored SNS type selects the URL. For "sina" and "qq" it differs only in
					// the stored value used for "str" and in the type parameter. For "rr" or any
					// other value, url keeps its previous content, which starts out empty.
					if("sina".equals(dataAccess.getString("app_sns_type", "sina"))){
						url = dataAccess.getString("SHOW_SNS_COMMENT") + "&id="+id+"&str="+ dataAccess.getString("sinaupdate", "") +"&type=sina&page=";
					} else if ("qq".equals(dataAccess.getString("app_sns_type", "sina"))) {
						url = dataAccess.getString("SHOW_SNS_COMMENT") + "&id="+id+"&str="+ dataAccess.getString("qqupdate", "") +"&type=qq&page=";
					} else if ("rr".equals(dataAccess.getString("app_sns_type", "sina"))) {
						//人人网接口
						
					}
					// Page 1 is requested directly, giving the prefix + "1&appModuleId=" + modId.
					// Scroll requests later start counting from this page.
					ArrayList<CommentSina> list = SAXMain.readListCommentSina(url+1+"&appModuleId=" + modId);
					// A null result keeps the old list and sends 999 instead of 0.
					if (list != null) {
						listCommentSina = list;
					}
					handler.sendEmptyMessage(list != null ? 0 : 999);
				} catch (Exception e) {
					handler.sendEmptyMessage(999);
				}
			}
		});
		t.start();
	}

}
