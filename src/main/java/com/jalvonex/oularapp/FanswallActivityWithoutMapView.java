/*
 * Shows a fan wall in three tabs: a paged list of fan messages, a web map of recent messages, and
 * a grid of fan photos. onCreate builds the tabs and loads page 1 of messages through
 * fanswallTask, which replaces the list and installs the list listeners. The first visit to tab 2
 * or tab 3 starts fansPhotoAndRecentMsgTask with code 17 or 18, and its onPostExecute builds the
 * map or the grid. Further pages load on a background thread that fills temp; the handler then
 * appends temp on the UI thread, with page and hasRun coordinating these requests. Map markers
 * report taps through JavaScript alerts whose text is an index into fansRecent.
 */
package com.jalvonex.oularapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.jalvonex.fanswall.FansWallSingleMsgActivity;
import com.jalvonex.oularapp.adapter.FansPhotoAdapter;
import com.jalvonex.oularapp.adapter.FansWallAdapter;
import com.jalvonex.oularapp.api.API;
import com.jalvonex.oularapp.api.AppProgressDialog;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DataSet;
import com.jalvonex.oularapp.javabean.FansWallMessage;
import com.jalvonex.oularapp.javabean.FansWallPhoto;
import com.jalvonex.oularapp.views.BasicNaviableActivity;
import com.jalvonex.sax.SAXMain;

import java.util.ArrayList;

/**
 * 无mapview情况下的Activity
 * 
 */
public class FanswallActivityWithoutMapView extends BasicNaviableActivity{

	/**
	 * Adapter for the photo grid, created in initPhoto once the photo feed has arrived.
	 */
	FansPhotoAdapter adapter;

	/**
	 * tabHost变量用于操作tabHost
	 */
	private TabHost tabHost;

	/**
	 * tab1,tab2,tab3标签控件
	 */
	private TextView tv_tab1, tv_tab2, tv_tab3;

	/**
	 * 上面的list_fanswords变量用来存粉丝留言的列表
	 */
	private ListView list_fanswords;
	/**
	 * 以下为存储粉丝各种信息的集合
	 */
	private FansWallAdapter fans_adapter;

	/**
	 * 显示粉丝留言的ArrayList
	 */
	private ArrayList<FansWallMessage> fansmessages = new ArrayList<FansWallMessage>();

	/**
	 * 用于显示最近几条粉丝留言的ArrayList
	 */
	private ArrayList<FansWallMessage> fansRecent = new ArrayList<FansWallMessage>();

	/**
	 * 用于显示粉丝所在地理位置webview
	 */
	private WebView mapWeb;
	/**
	 * 加载动画
	 */
	private ProgressBar webMapLoading;
	/**
	 * 底下出现的Refresh
	 */
	private View footer;
	/**
	 * Filled by the paging thread in setListListener; handler case 0 appends it to fansmessages on
	 * the UI thread.
	 */
	ArrayList<FansWallMessage> temp = new ArrayList<FansWallMessage>();
	/**
	 * 当前页数
	 */
	private String page = "1";

	/**
	 * Gate for paging: true lets the next scroll to the bottom request a page. It turns false
	 * while a request runs and stays false after an empty page, until fanswallTask sets it back to
	 * true.
	 */
	private boolean hasRun = true;

	private ArrayList<FansWallPhoto> fansphotos = new ArrayList<FansWallPhoto>();

	Boolean item_type = true;

	/**
	 * 0 until the photo task has been started for tab 3, then -1. It is set when the task starts,
	 * not when it succeeds, so a failed load is not retried.
	 */
	int PhotoFirstDownLoadFlag = 0;

	private JsResult jresult = null;
	/**
	 * Same role as PhotoFirstDownLoadFlag, for the map task started by tab 2.
	 */
	int MapFirstDownLoadFlag = 0;
	
	/**
	 * 地图上标注的jsalert的参数
	 */
	private int jsAlertID ;
	/**
	 * 地图的marker
	 */
	private Drawable marker, markerMyPos;	
	/**
	 * 我在地图上的定位
	 */
	private String myLon, myLat;

	
	/**
	 * 显示粉丝图片的网格
	 */
	public GridView gridview;

	private ImageView fill_iv;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		addContentView(R.layout.favwallactivity_without_mapview);
		
		// 取当前我的位置
		myLat = dataAccess.getString("lat", "39.5426");
		// Fixed coordinates are the fallback when nothing is stored under "lat" or "lon";
		// findLocation reads both keys again after API.getLocation.
		myLon = dataAccess.getString("lon", "116.2329");
		
		// 初始化tab
		initTab();
		// 初始化列表
		initList();
		// 设置tab变化时的监听器
		setTabListener();
		// 定位
		findLocation();		
	}

	/**
	 * 对位置进行定位
	 */
	protected void findLocation() {
		API.getLocation(this);
		// initFansGeo sends a fixed myPos with isMarkMyPos 0, so these values do not reach the map
		// page.
		myLat = dataAccess.getString("lat", "39.5426");
		myLon = dataAccess.getString("lon", "116.2329");
	}

	/**
	 * 初始化粉丝地图
	 * 
	 */
	private void initWebMap() {
		//初始化定位图标
		marker = getResources().getDrawable(R.drawable.marker_normal);
		markerMyPos = getResources().getDrawable(R.drawable.marker_my_position);

		//初始化加载动画
		webMapLoading=(ProgressBar) findViewById(R.id.web_map_loading);
		
		//引用fanswall_googlemap_webview文件
		mapWeb = (WebView) findViewById(R.id.fanswall_googlemap_webview);
        
		// JavaScript must be on because the page is driven through javascript: URLs and reports
		// marker taps through alert(); file access lets it load from the app assets.
		mapWeb.getSettings().setJavaScriptEnabled(true);
		mapWeb.getSettings().setAllowFileAccess(true);
		mapWeb.setVisibility(View.VISIBLE);
		mapWeb.loadUrl("file:///android_asset/webmap_res/yhgmap.html");

		// Callers only reach here when fansRecent is non-null, so this check always passes for
		// them.
		if (fansRecent != null) {
			mapWeb.setWebChromeClient(new WebChromeClient() {
				@Override
				public boolean onJsAlert(WebView view, String url,
						String message, JsResult result) {
					// The alert text must be an integer string, or Integer.valueOf throws
					// NumberFormatException. Confirming the result at once lets the page continue
					// without a native dialog.
					jsAlertID = Integer.valueOf(message);
					jresult = result;
					//通过留言后台返回的ID确定是哪一条的留言ID
					jresult.confirm();

					 // A negative value is taken as the page's signal to hide the loading spinner;
					 // any other value is a marker index.
					 if (jsAlertID < 0 ){
						 webMapLoading.setVisibility(View.GONE);
						 }
						else {
					// The index matches the 'msg' value written in initFansGeo; for example, alert
					// "2" shows the author and text of fansRecent.get(2).
					String msg = fansRecent.get(jsAlertID).author
							+ ":"
							+ fansRecent.get(jsAlertID).message;
					new AlertDialog.Builder(FanswallActivityWithoutMapView.this)
							.setTitle("Fans").setMessage(msg)
							.setPositiveButton(R.string.left_message,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The positive button opens the single-message screen
											// with the same message and this module's modId.
											Intent intent = new Intent(FanswallActivityWithoutMapView.this,
													FansWallSingleMsgActivity.class);
											Bundle bundle = new Bundle();
											bundle.putSerializable(
													"fansmessage",
													fansRecent.get(jsAlertID));
											bundle.putInt("modId", modId);
											intent.putExtras(bundle);
											FanswallActivityWithoutMapView.this
													.startActivity(intent);
										}
									})
							.setNegativeButton(android.R.string.cancel,
									null).create().show();
			    }
					// Returning true tells the WebView the alert was handled, so it shows no
					// dialog of its own.
					return true;
				}
			});	
			
			// init() is defined by the loaded page, so the marker data is sent only after the page
			// finishes loading.
			mapWeb.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					
					initFansGeo();
				}
			});

		}
	}

	/**
	 * 初始化geo地图，将粉丝渐渐地标注到地图上
	 */
	private void initFansGeo() {		
		// Builds a JavaScript object literal with single-quoted strings and trailing commas. For
		// example, two entries where the second has latitude "(null)" give
		// reqPos:[{'msg':'0','lat':'..','lon':'..'},].
		StringBuilder initJsonDataBuilder = new StringBuilder();
		initJsonDataBuilder.append("{");
		initJsonDataBuilder.append("'isMarkMyPos': 0,");
		initJsonDataBuilder.append("'reqPos':[");
		// 粉丝资料
		{
			for (int i = 0; i < fansRecent.size(); i++) {
				if(null!=fansRecent.get(i).latitude && null!=fansRecent.get(i).longitude)
				{
					if(!fansRecent.get(i).latitude.equalsIgnoreCase("(null)") && 
					   !fansRecent.get(i).longitude.equalsIgnoreCase("(null)")	)
					{
					float latitude = Float.parseFloat(fansRecent.get(i).latitude);
					float longitude = Float.parseFloat(fansRecent.get(i).longitude);
					// Only entries with both coordinates set and neither equal to "(null)" get a
					// marker, numbered by its index in fansRecent. A coordinate that is not
					// numeric makes parseFloat throw.
					initJsonDataBuilder.append("{'msg':'"+i+"',"+"'lat':'" + latitude + "',"
							+ "'lon':'" + longitude + "'},");
					}
				}
			}
		}
		// Zoom level is fixed and does not depend on how many markers are sent.
		int zoomRate=10;
		initJsonDataBuilder.append("],");
		initJsonDataBuilder.append("'zoomRate':" + zoomRate + ",");
		initJsonDataBuilder.append("'myPos': {'lat': '39.9742196','lon':'116.3450119'},");
		initJsonDataBuilder.append("}");
		// Calls the page's init function with the literal built above.
		mapWeb.loadUrl("javascript:init(" + initJsonDataBuilder.toString()
				+ ");"); 
		
	}
	
	private void initFansGeoTest() {		
		String json="javascript:init({'isMarkMyPos': 0,"
					+"'reqPos':[{'msg':'0','lat':'30','lon':'50'},"
					+			"{'msg':'1','lat':'40','lon':'70'},"
					+			"{'msg':'2','lat':'37.7858','lon':'-122.406'},"
					+			"],"
					+"'zoomRate':3,"
					+"'myPos': {'lat': '39.9742196','lon':'116.3450119'},"
					+"});";
		mapWeb.loadUrl(json); 
	}


	/**
	 * Builds three tabs from the same indicator layout. The tags "tab1" to "tab3" must match the
	 * ones checked in setTabListener and setTabTextColor.
	 */
	private void initTab() {

		tabHost = (TabHost) findViewById(R.id.no_mapview_tabs);
		tabHost.setup();
		RelativeLayout tab1 = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.travel_indicator, null);
		tv_tab1 = (TextView) tab1.findViewById(R.id.tab_label);
		tv_tab1.setText(getResources()
				.getString(R.string.favwall_tab1));
		RelativeLayout tab2 = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.travel_indicator, null);
		tv_tab2 = (TextView) tab2.findViewById(R.id.tab_label);
		tv_tab2.setText(getResources()
				.getString(R.string.favwall_tab2));
		RelativeLayout tab3 = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.travel_indicator, null);
		tv_tab3 = (TextView) tab3.findViewById(R.id.tab_label);
		tv_tab3.setText(getResources()
				.getString(R.string.favwall_tab3));
		tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(tab1)
				.setContent(R.id.fanswall_nomapview_tab1));
		tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(tab2)
				.setContent(R.id.fanswall_nomapview_tab2));
		tabHost.addTab(tabHost.newTabSpec("tab3").setIndicator(tab3)
				.setContent(R.id.fanswall_nomapview_tab3));
		// The tab listener is not registered yet, so the first tab's highlight is applied here
		// directly.
		setTabTextColor("tab1");
	}

	/**
	 * tab变化的监听器
	 */
	private void setTabListener() {

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				//改变tab的选中项的字体颜色
				setTabTextColor(tabId);
				
			
				// 点击tab2时是否进行过粉丝地理位置的加载
				if ("tab1".equals(tabId)) {

				// 当点击tab1时什么也不用做
				} else if ("tab2".equals(tabId)) {
					// Code 17 loads the recent messages that become map markers.
					if (MapFirstDownLoadFlag == 0) {
	                       new fansPhotoAndRecentMsgTask().execute(17);
							MapFirstDownLoadFlag = -1;
						}
				} else if ("tab3".equals(tabId)) {

					// Code 18 loads the photo feed for the grid.
					if (PhotoFirstDownLoadFlag == 0) {
	                       new fansPhotoAndRecentMsgTask().execute(18);
						PhotoFirstDownLoadFlag = -1;
					}
				}

			}
		});
	}

	/**
	 * 初始化粉丝留言列表 第一次加载时实现
	 */
	private void initList() {
		list_fanswords = (ListView) findViewById(R.id.list_nomapview_fanswords);
		// 获取页脚显示框的资源
		footer = ((LayoutInflater) getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.weibo_refresh, null);
		// 在这里去刷新列表
		list_fanswords.addFooterView(footer);
		// The footer is added before any adapter is set, because older ListView versions reject
		// footers added after setAdapter.
		initListData(page);
	}

	/**
	 * Each call starts a new task that shows the progress dialog and, on success, replaces the
	 * whole list.
	 */
	private void initListData(String page) {
		fanswallTask task = new fanswallTask();
		task.execute(page);
	}

	/**
	 * 设置list的监听类
	 */
	private void setListListener() {
		// Called after every successful fanswallTask, so the listeners always point at the current
		// list and adapter.
		list_fanswords.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The footer takes the position after the last message; a tap on it is ignored.
				if (position >= fansmessages.size()) {
					return;
				}
				Intent intent = new Intent(FanswallActivityWithoutMapView.this,
						FansWallSingleMsgActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("fansmessage",
						fansmessages.get(position));
				bundle.putInt("modId", modId);
				intent.putExtras(bundle);
				FanswallActivityWithoutMapView.this.startActivity(intent);
			}
		});

		list_fanswords.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// True once the last row, counting the footer, is on screen; for example,
				// firstVisibleItem 5 plus 6 visible rows with 11 rows in total meets the test. A
				// page is also requested only when the network check passes.
				if (firstVisibleItem + visibleItemCount >= totalItemCount
						&& API.checkNet(FanswallActivityWithoutMapView.this)) {

					// hasRun keeps repeated scroll callbacks from starting a second request before
					// the first one reports back.
					if (hasRun == true) {
						hasRun = false;
						footer.setVisibility(View.VISIBLE);
						// page is advanced before the fetch, for example from "1" to "2", and
						// stays advanced even if that page turns out empty.
						int PageInt = Integer.parseInt(page) + 1;
						page = Integer.toString(PageInt);
						// Network fetch and parsing run off the UI thread; the list and adapter
						// are touched only through handler messages.
						Thread thread = new Thread(new Runnable() {
							@Override
							public void run() {
								// 将应用和模块id放到url中，以请求xml数据
								temp = SAXMain
										.readFansMessage(dataAccess.getString("SHOW_FANS")
												+ page+"&appModuleId="+modId);
								// 如果无下一页留言则显示更新下一页的时候无数据了。
								if (temp == null || temp.size() == 0) {
									// Message 1 ends paging: the handler leaves hasRun false.
									handler.sendEmptyMessage(1);
								} else {
									// The list is filled and the adapter told about the change on
									// the UI thread, through message 0.
									handler.sendEmptyMessage(0);
								}
							}

						});
						thread.start();

					}
				}
			}
		});

	}

	/**
	 * Recomputes the flag over the whole list, even indices false and odd ones true, so rows keep
	 * alternating after pages are appended.
	 */
	private void setMessageType() {
		for (int i = 0; i < fansmessages.size(); i++) {
			if (i % 2 == 0) {

				fansmessages.get(i).type_flag = false;
			} else {
				fansmessages.get(i).type_flag = true;
			}

		}
	}

	/**
	 * Created in a field initializer of the activity on the main thread, so handleMessage runs on
	 * the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Appends the page the background thread stored in temp, then refreshes row types
				// and the adapter.
				fansmessages.addAll(temp);
				setMessageType();
				fans_adapter.notifyDataSetChanged();
				hasRun = true;
				footer.setVisibility(View.GONE);
				break;
			case 1:
				// Leaving hasRun false stops further paging until fanswallTask reloads the list.
				hasRun = false;
				footer.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		};

	};

	/**
	 * 初始化粉丝图片
	 */
	private void initPhoto() {

		// Runs only after the photo task has filled fansphotos.
		gridview = (GridView) findViewById(R.id.fanswall_nomapview_grid_photo);
		adapter = new FansPhotoAdapter(this,fansphotos,gridview);
		gridview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				  
				Intent intent = new Intent(
						FanswallActivityWithoutMapView.this,
						GalleryPhoto.class);
				Bundle bundle = new Bundle();
				// Passes the tapped photo's link with an "a_" prefix, plus the whole photo list
				// and the tapped position for the gallery screen.
				bundle.putString("fav_id", "a_" + fansphotos.get(position).imglink);
				bundle.putInt("type", DataSet.TYPE_ABLUM);
				
				bundle.putInt("photo_from", DataSet.TYPE_FANSWALL);
				
				bundle.putSerializable("fan_photos", fansphotos);
				bundle.putInt("id", position);
				bundle.putInt("modId", modId);
				intent.putExtras(bundle);

				startActivity(intent);
				
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK for request code 17 reloads the list, which then restarts from page 1.
		if ((requestCode == 17) && resultCode != RESULT_CANCELED) {
			if (resultCode == RESULT_OK) {
				// 相应的参数
				initListData("1");
			}
		}
	}

	/**
	 * 粉丝留言的异步类
	 * 
	 * 
	 */
	class fanswallTask extends AsyncTask<String, Void, ArrayList<FansWallMessage>> {

		@Override
		protected ArrayList<FansWallMessage> doInBackground(String... params) {

			// Local page shadows the field; the page number comes only from the execute argument.
			String page = params[0];
			// The parsed page may be null, and onPostExecute checks for that.
			return SAXMain.readFansMessage(dataAccess
					.getString("SHOW_FANS") + page+"&appModuleId="+modId);
		}

		@Override
		protected void onPreExecute() {
			AppProgressDialog.show(FanswallActivityWithoutMapView.this);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ArrayList<FansWallMessage> result) {
			AppProgressDialog.cancel();
			// A null page keeps the old list; otherwise the page replaces the whole list.
			if (result != null) {
				// The new page replaces the list. Resetting page to "1" and hasRun to true
				// restarts paging at page 2.
				fansmessages = result;

				// 设置粉丝留言的类型
				setMessageType();
				// A new adapter is built for each load, using the module's cell style.
				fans_adapter = new FansWallAdapter(
						FanswallActivityWithoutMapView.this, list_fanswords,
						fansmessages,mod.getStyle().getCellStyle());
				
				list_fanswords.setAdapter(fans_adapter);
				// A cache color hint of 0, which is transparent, keeps the rows from showing a
				// solid background while scrolling.
				list_fanswords.setCacheColorHint(0);
				hasRun = true;
				page = "1";
				setListListener();
				
			}
			super.onPostExecute(result);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Keeps the analytics session paired with the onResume call below.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * 用来设置tab变化时候的字体颜色
	 * @param tabId tab的ID
	 */
	private void setTabTextColor(String tabId) {
		// The selected tab's label turns black and the other two turn grey (0xFF575757); any other
		// tag leaves the colors unchanged.
		if ("tab1".equals(tabId)) {
			tv_tab1.setTextColor(Color.BLACK);
			tv_tab2.setTextColor(0xFF575757);
			tv_tab3.setTextColor(0xFF575757);

		} else if ("tab2".equals(tabId)) {
			tv_tab1.setTextColor(0xFF575757);
			tv_tab2.setTextColor(Color.BLACK);
			tv_tab3.setTextColor(0xFF575757);
		} else if ("tab3".equals(tabId)) {
			tv_tab1.setTextColor(0xFF575757);
			tv_tab2.setTextColor(0xFF575757);
			tv_tab3.setTextColor(Color.BLACK);
		}
	}

	/**
	 * 地图和图片数据更新的异步类
	 * 
	 * 
	 */
	class fansPhotoAndRecentMsgTask extends AsyncTask<Integer, Void, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			// The code chooses which feed to load and is returned so that onPostExecute knows
			// which view to build.
			Integer judge = params[0];
			if (judge == 17) {
				
				// fansRecent is replaced on the background thread and read on the UI thread in
				// onPostExecute.
				fansRecent = SAXMain.readFansRecentMessage(dataAccess.getString("SHOW_FANS_RECENT_WORDS")+"&appModuleId="+modId);
				
			} else if (judge == 18) {
				fansphotos = SAXMain.readFansPhoto(dataAccess
						.getString("SHOW_FANS_PHOTO")+"&appModuleId="+modId);
				// 这里是得到返回的fansphoto.xml文件数据
				// 要通过sax解析将其放置到ArrayList中
			}

			return judge;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Integer result) {

			// If the parse returned null, no map or grid is built, and since the flag is already
			// -1, that tab does not load again.
			if (result == 17) {

				if (fansRecent != null) {

					initWebMap();

				}

			} else if (result == 18) {

				if (fansphotos != null) {

					// 得到一个photo类型的list
					initPhoto();
				}
			}

		}
	}

}
