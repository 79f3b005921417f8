/*
 * Shows a module's news items grouped by category, with a category slider above a list that loads
 * further pages as the user scrolls to the bottom. onCreate takes the category list from
 * MTApplication's shared store when it is there, or reads it on a worker thread. Worker threads
 * never touch views; they set fields and post a code to handler h, which does the UI work on the
 * main thread. Choosing a category in the SlideView loads or restores that category's list and
 * page number, then setListeners arms the scroll loader. The fields page, hasRun, cache and
 * listInformation are shared between those threads and h.
 */
package com.jalvonex.oularapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mobclick.android.MobclickAgent;
import com.jalvonex.oularapp.adapter.InformationAdapter;
import com.jalvonex.oularapp.api.API;
import com.jalvonex.oularapp.api.AppProgressDialog;
import com.jalvonex.oularapp.api.MTApplication;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DT;
import com.jalvonex.oularapp.data.DataSet;
import com.jalvonex.oularapp.javabean.Category;
import com.jalvonex.oularapp.javabean.Information;
import com.jalvonex.oularapp.views.BasicNaviableActivity;
import com.jalvonex.oularapp.views.SlideView;
import com.jalvonex.sax.SAXMain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * “资讯”模块自定义代码
 * 
 */
public class InformationActivity extends BasicNaviableActivity {
	/**
	 * 栏目ID与名称的对应表
	 */
	static HashMap<Integer, String> titles_hash = new HashMap<Integer , String>();
	/*类别列表**/
	private ArrayList<Category>listCategorys=new ArrayList<Category>();
	/**当前类别ID*/
	int curCategoryId;
	/**资讯列表数据**/
	private ArrayList<Information> listInformation=new ArrayList<Information>();
	/**存放下一页数据**/
	private ArrayList<Information> cache=new ArrayList<Information>();
	/**页数**/
	private int page = 1;
	/**
	 * Gate for the scroll loader: onScroll starts a next-page fetch only while this is true and
	 * clears it first, so one scroll burst starts one thread; case 1 of h sets it back after
	 * appending.
	 */
	private boolean hasRun = true;
	/**模块列表*/
	private ListView listview;
	
	/**适配器*/
	private InformationAdapter information_adapter;
	
	private LayoutInflater inflater;
	/**
	 * Loading row inflated in findViews, made visible while a next page is read and hidden or
	 * removed when the read returns.
	 */
	private View footer;
	/**
	 * Index of the first appended item, so the list jumps to the start of the new page: with 20
	 * items shown and a page of 10 arriving, pos is 20.
	 */
	private int pos;
	/*标题*/
	ArrayList<String> titles = new ArrayList<String>();
	
	
	/**
	 * Created during construction on the main thread, so handleMessage runs there; messages posted
	 * from onCreate's thread arrive only after onCreate returns, by which time findViews has set
	 * listview and footer.
	 */
	private Handler h = new Handler(){
		@Override
		public void handleMessage(Message msg) 
		{	
			
			// Checked before the message code, so a null category list ends every message with the
			// dialog closed and a toast.
			if(listCategorys == null)
			{
				AppProgressDialog.cancel();
				DT.showToast("当前模块没有内容");
			}else 
			{
				// A failed category read assigns null straight into listInformation on its worker
				// thread, so every code stops here.
				if(listInformation == null)
				{
					AppProgressDialog.cancel();
					return;
				}
				
				switch(msg.what)
				{
					// Sent when a category read fails; only the dialog is dismissed.
					case 999:
						AppProgressDialog.cancel();
					break;
					// Category list has arrived from the worker started in onCreate; titles and
					// the slider need views, so they are built here.
					case 0:
						AppProgressDialog.cancel();
						addTitles();
						init();
					break;
					case 1:
						footer.setVisibility(View.GONE);
						// An empty next page means no more pages. The footer is removed and hasRun
						// stays false, so onScroll starts no other fetch until a category is chosen,
						// which brings both back.
						if(cache == null || cache.size() == 0)
						{
							listview.removeFooterView(footer);
							return;
						}else
						{
							pos = listInformation.size();
							for(Information news:cache)
							{
								listInformation.add(news);
							}
							information_adapter.notifyDataSetChanged();
							listview.setSelection(pos);
							// Stores the page reached per category, so reopening the category
							// later resumes paging from this number instead of 1.
							MTApplication.putShare("information_page_"+curCategoryId+"_"+appId+"_"+modId, page);
							hasRun = true;
						}
					break;
					case 2:
						AppProgressDialog.cancel();
						// Another category's end removed the footer; this one gets it back for its pages.
						if(listview.getFooterViewsCount() == 0)
							listview.addFooterView(footer);
						// A new adapter is built over the list of the category just read.
						information_adapter=new InformationAdapter(InformationActivity.this,listInformation,mod.getStyle().getCellStyle(),listview);
						listview.setAdapter(information_adapter);
						setListeners();
					break;
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		
		if(MTApplication.getShare("list_information_"+appId+"_"+modId) == null)
		{
			AppProgressDialog.show(this);
			
			Thread t = new Thread(new Runnable(){

				@Override
				public void run() 
				{
					// Runs off the main thread; the result is handed to h with code 0.
					listCategorys=SAXMain.readCateList(dataAccess.getString("INFORMATION_CATELIST_URL")+"&appModuleId="+modId+"&categoryid="+0);
					h.sendEmptyMessage(0);
				}
			});
			t.start();

		}else
		{	
			// Cached path builds titles and slider at once, without the progress dialog or a
			// worker thread.
			listCategorys=(ArrayList<Category>)MTApplication.getShare("list_information_"+appId+"_"+modId);
			addTitles();
			init();
		}
		// The layout must be in place before findViews looks up the list view.
		addContentView(R.layout.information);
		findViews();	
	}

	/**添加标题**/
	private void addTitles()
	{
		// Names are also put into the static titles_hash, which getHashMapKey searches to turn a
		// chosen name back into a category ID; a repeated name keeps only one ID in the map.
		for(Category c:listCategorys)
		{
			titles_hash.put(c.categoryId, c.categoryName);
			titles.add(c.categoryName);
		}
	}
	
	
	/**查找视图并添加列表底部加载视图**/
	private void findViews()
	{
		listview  =(ListView) findViewById(R.id.informaiton_listview);
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE); 
		footer=inflater.inflate(R.layout.weibo_refresh, null);
		// Added here, before any adapter is set, since older Android versions reject addFooterView
		// after setAdapter.
		listview.addFooterView(footer);
	}

	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}


	/**
	 * Called after every category load, replacing both listeners on the list view.
	 */
	private void setListeners(){
		listview.setOnItemClickListener(new ListItemClickListener());
		
		listview.setOnScrollListener(new AbsListView.OnScrollListener(){
			//没启用
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
					//当最后一个可视的item索引等于适配器的总数时，启动线程动态抓出更多
				if(totalItemCount>1 && firstVisibleItem+visibleItemCount>=totalItemCount && API.checkNet(InformationActivity.this) && hasRun){
					hasRun = false;
					// Incremented before the thread starts; the thread reads the field when it
					// runs.
					page++;
					footer.setVisibility(View.VISIBLE);
					Thread t=new Thread(new Runnable(){
							@Override
							public void run() 
							{		
								cache=SAXMain.readInformation(dataAccess.getString("INFORMATION_URL")+page+"&appModuleId="+modId+"&categoryid="+curCategoryId);
								h.sendEmptyMessage(1);
							}
					});
					t.start();	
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

	class ListItemClickListener implements AdapterView.OnItemClickListener{
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions at or past the data size belong to the footer row and are ignored, as are
			// the rows still shown after a failed category fetch left listInformation null.
			if(listInformation != null && position<listInformation.size()){
				// No header views are added, so the row position indexes listInformation directly.
				Information news=listInformation.get(position);
				Intent intent=new Intent();
				intent.setClass(InformationActivity.this, InformationDesc.class);
				Bundle bundle=new Bundle();
				bundle.putString("fav_id","n_"+news.pubtime);
				bundle.putInt("type", DataSet.TYPE_INFORMATION);
				bundle.putString("title",news.title);
				bundle.putString("content", news.content);
				bundle.putString("url", news.image);
				bundle.putString("right", news.bigimage);
				bundle.putString("left", news.source);
				intent.putExtras(bundle);
				
				startActivity(intent);
			}
		}
	}
	
	private void init()
	{
		// With no category names no slider is built, so no category is ever chosen.
		if(titles.size() == 0)return;
		new SlideView(this, titles, new SlideView.mSlideView()
		{
			public void onMenuChange(String menuTag)
			{
				// An unknown name maps to 0.
				curCategoryId = getHashMapKey(menuTag);
				// No stored list for this category: paging restarts at 1 and the first page is
				// read on a worker thread.
				if(MTApplication.getShare("list_information_"+curCategoryId+"_"+appId+"_"+modId) == null)
				{
					page = 1;
					hasRun = true;
					AppProgressDialog.show(InformationActivity.this);
					Thread t =new Thread(new Runnable(){
						public void run() {
			
							listInformation=SAXMain.readInformation(dataAccess.getString("INFORMATION_URL")+page+"&appModuleId="+modId+"&categoryid="+curCategoryId);
							if(listInformation != null)
							{
								// Only a non-null first page is stored, under a key holding
								// category, app and module IDs.
								MTApplication.putShare("list_information_"+curCategoryId+"_"+appId+"_"+modId, listInformation);
								h.sendEmptyMessage(2);
							}
							else{
								h.sendEmptyMessage(999);
								}
						}
					});
					t.start();
				
				}else
				{
						
						
						// Restores the page number saved by case 1 of h, or 1 when none was saved.
						if(MTApplication.getShare("information_page_"+curCategoryId+"_"+appId+"_"+modId) == null)
						{
							page = 1;
						}else
						{
							page = (Integer) MTApplication.getShare("information_page_"+curCategoryId+"_"+appId+"_"+modId);
						}
						hasRun = true;
						// Reuses the stored list, so items appended during earlier paging reappear
						// without a network read.
						listInformation=(ArrayList<Information>)MTApplication.getShare("list_information_"+curCategoryId+"_"+appId+"_"+modId);
						if(listview.getFooterViewsCount() == 0)
							listview.addFooterView(footer);
						information_adapter=new InformationAdapter(InformationActivity.this,listInformation,mod.getStyle().getCellStyle(),listview);
						listview.setAdapter(information_adapter);
					
					
					setListeners();
				}
			}
		});
		
	}
	
	/**
	 * Linear search of titles_hash for the first entry whose name equals value, returning its ID,
	 * or 0 when none matches; value must not be null.
	 */
	public static int getHashMapKey(String value) {
		for (Iterator<Map.Entry<Integer, String>> it = titles_hash.entrySet().iterator(); it.hasNext();) {
			Map.Entry<Integer, String> entry = it.next();
			if (value.equals(entry.getValue())) {
				return entry.getKey();
			}
		}
		return 0;
	}

}
