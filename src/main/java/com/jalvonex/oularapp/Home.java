/*
 * Builds and runs the app's main screen as an activity group, choosing between two layouts from
 * the application's frame style. In TAB style, a five-icon bottom toolbar hosts one child activity
 * at a time inside a container through the local activity manager. Any other style shows a
 * background gallery above the modules: a single grid when there are four or fewer, or else
 * swipeable pages of eight with dot indicators driven by the handler `h`. The module list and the
 * index-to-class map both come from the `AppCustom` application, and each launched screen gets its
 * index as the "mod_id" extra. The back key and the menu lead to `sureExit`, which clears shared
 * state and kills the process.
 */
package com.jalvonex.oularapp;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.feedback.UMFeedbackService;
import com.mobclick.android.MobclickAgent;
import com.jalvonex.oularapp.adapter.AppAdapter;
import com.jalvonex.oularapp.adapter.HomeGalleryAdapter;
import com.jalvonex.oularapp.adapter.MainAdapter;
import com.jalvonex.oularapp.adapter.MyGallery;
import com.jalvonex.oularapp.api.MTApplication;
import com.jalvonex.oularapp.api.Util;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DataAccess;
import com.jalvonex.oularapp.data.DataFav;
import com.jalvonex.oularapp.javabean.Data;
import com.jalvonex.oularapp.lib.AppCustom;
import com.jalvonex.oularapp.lib.AppFrame;
import com.jalvonex.oularapp.lib.AppModule;
import com.jalvonex.oularapp.lib.style.AppFrameStyle;
import com.jalvonex.oularapp.views.ScrollLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *	主界面类.
 */
public class Home extends ActivityGroup {
	
	/**
	 * Static reference to the page handler `h`; it is set only in `loadNine` when the paged layout
	 * is built, and stays null for the tab and single-grid layouts.
	 */
	public static Handler handle = null;

	private Context context;

	private LinearLayout container;

	private ArrayList<AppModule> modules = null;

	/**
	 * Maps a module's position in `modules` to the activity class launched for it; grid positions
	 * and computed page locations are used directly as keys.
	 */
	private HashMap<Integer, Class> mods = null;

	/**
	 * Copy of `modules` without its first four entries, handed to the "More" tab.
	 */
	private ArrayList<AppModule> modules_more = null;

	private LayoutInflater inflater;

	private toolBarAdapter bottomAdapter;

	/**
	 * Tab currently hosted; `toolBarAdapter` draws this position with its highlighted icon.
	 */
	private int selectIndex;
	
	private String localAppVer;
	
	private String deviceid;

	private GridView gridview = null;

	private GridView toolBar;

	private int aboutModId;

	private int settingModId;

	public AlertDialog.Builder finishDialog;

	private DataAccess dataAccess;

	private int pageCounts;

	
	private ScrollLayout mScrollLayout;

	private LinearLayout NavigateLayout;

	private AppFrame appFrame = null;

	private int  location;

	/**
	 * Kept as a float so `modules.size() / APP_PAGE_SIZE` is not integer division; with 10 modules
	 * it gives 1.25, which `ceil` turns into 2 pages.
	 */
	private float APP_PAGE_SIZE = 8; // 每屏显示APP数量

	/**
	 * Page index last reported through `h`; it converts a page-relative grid position into an
	 * index in `modules`.
	 */
	private int currentPage; // 记录当前按的屏数
	
	private RelativeLayout linear;
	
	public  MyGallery gallery;

	private FrameLayout frame;

	private final int FINISH_DIALOG = 17;
	private final int ABOUT_DIALOG  = 34;
	private final int VERSION_CHECK_DONE	= 0x3384;
	final  int ENABLE_GPS = 0x8235;	


	/**
	 * Last toolbar position tapped.
	 */
	private int  pos = 0;

	Dialog dialog = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dataAccess = new DataAccess(this);
			MobclickAgent.onError(this);
			MobclickAgent.update(this);
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        // Frame, modules and class map must be loaded before `getModId` and the layout
	        // builders, since all of them read these fields.
	        appFrame = fetchFrame(this);
			modules = fetchModules(this);
			mods = fetchClass(this);
			getModId();
			// TAB style builds the bottom-toolbar layout; every other style builds the gallery
			// layout.
			if (appFrame.getStyleName() == AppFrameStyle.TAB) {
				loadTabLayout();
			} else {
				loadNine();
			}
	}

	/*  调用少于等于九宫格的模板 */
	private void loadNine() {
		setContentView(R.layout.home);
		gallery = (MyGallery) findViewById(R.id.homegallery);
		// The gallery adapter gets the number of backgrounds stored under "app_bg_num".
		HomeGalleryAdapter galleryAdapter = new HomeGalleryAdapter(this, dataAccess.getInt("app_bg_num")); 
		gallery.setAdapter(galleryAdapter);
		findViews();
		// More than four modules switches from the single grid to the paged grid inside the frame.
		if (modules.size() > 4) {
			gridview.setVisibility(View.GONE);
			frame.setVisibility(View.VISIBLE);
			  mScrollLayout = (ScrollLayout) findViewById(R.id.ScrollLayoutTest);
			  // The stored "isHigh" flag chooses a 300 or 165 pixel tall paging area.
			  if(dataAccess.getBoolean("isHigh")){
				  mScrollLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, 300));
			  }else{
				  mScrollLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, 165));
			  }

				pageCounts = (int) Math.ceil(modules.size() / APP_PAGE_SIZE);
				// `handle` is published and the dots are created before `initViews`, because
				// `initViews` immediately sends page 0 through `h`, which needs `NavigateLayout`.
				handle = h;
				initNavigateLayout(); // 创建引导栏的小图标
				initViews(); // 创建每屏的应用网格
		} else {
			gridview.setVisibility(View.VISIBLE);
			frame.setVisibility(View.GONE);
			gridview.setAdapter(new MainAdapter(this, modules));
			gridview.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					// The clicked position is both the key into `mods` and the "mod_id" sent to
					// the started activity.
					Intent intent = new Intent(Home.this, mods
							.get(position));
					Bundle bundle = new Bundle();
					bundle.putInt("mod_id", position);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
		}

	}

	/* 调用大于九宫格的模板 */
	private void loadTabLayout() {
		setContentView(R.layout.metting);
		// Requires at least four modules, since each `remove(0)` drops the head; with 7 modules
		// the copy keeps entries 4 to 6.
		modules_more = (ArrayList<AppModule>) modules.clone();
		for (int i = 0; i < 4; i++) {
			modules_more.remove(0);
		}
		context = this;
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		container = (LinearLayout) findViewById(R.id.ll_Container);

		// The toolbar is created before `switchActivity(0)` so the first tab is shown and
		// highlighted at start.
		initToolBar();
		/**Acty第一个标签跳转*/
		switchActivity(0);
	}

	private void findViews() {
		linear = (RelativeLayout) findViewById(R.id.Linear_main);
		gridview = (GridView) findViewById(R.id.gridView_home);
		frame = (FrameLayout) findViewById(R.id.framelayout_home);

	}

	private ArrayList<AppModule> fetchModules(Activity act) {
		AppCustom app = (AppCustom) act.getApplication();
		return app.getModules();
	}

	private HashMap<Integer, Class> fetchClass(Activity act) {
		AppCustom app = (AppCustom) act.getApplication();
		return app.getModulesMap();
	}

	/**
	 * Reads this package's version name from the package manager, returning null if the lookup
	 * fails.
	 */
	public String versionName() {
		
		PackageManager manager = this.getPackageManager(); 
		String versionName = null;
		try {
			PackageInfo info = manager.getPackageInfo(
			this.getPackageName(), 0); 
			versionName = info.versionName; 
			}
		catch (NameNotFoundException e) {
				
			}
		return versionName;
		 
	}
	
	/**
	 * Loads the application label through the package manager; null when the package lookup fails.
	 */
	public String appName() {

		PackageManager manager = this.getPackageManager();
		String appName = null;
		try {
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			appName = info.applicationInfo.loadLabel(getPackageManager()).toString();
			 
		} catch (NameNotFoundException e) {

		}
		return appName;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and replaced by the exit dialog instead of finishing the group.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回键
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void exit() {
		// Offers three choices: "exit" kills the process, "hide" sends the user to the home screen
		// and leaves the app running, and "cancel" just closes the dialog.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(this.getResources().getString(R.string.prompt));
		dialog.setMessage(this.getResources().getString(R.string.are_u_sure_exit));
		dialog.setPositiveButton(this.getResources().getString(R.string.exit), new OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				sureExit();
			}

		});
		dialog.setNeutralButton(this.getResources().getString(R.string.hide),	new OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent i = new Intent (Intent.ACTION_MAIN);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.addCategory(Intent.CATEGORY_HOME);
						startActivity(i);
					}
				});
		dialog.setNegativeButton(this.getResources().getString(R.string.cancel), new OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}});
	
		dialog.show();
	}

	/**
	 * 初始化小navigte小图标
	 */
	public void initNavigateLayout() {
		// Adds one grey dot per page, so the child index of a dot equals its page index.
		NavigateLayout = (LinearLayout) findViewById(R.id.navigateLayout);
		for (int i = 0; i < pageCounts; i++) {
			ImageView dot_grey = new ImageView(this);
			dot_grey.setImageResource(R.drawable.dot_grey);
			dot_grey.setPadding(5, 0, 0, 0);
			NavigateLayout.addView(dot_grey);
		}
	}

	/**
	 * 将所有小图标重置为灰色
	 */
	public boolean refreshNavigateLayout() {
		// Turns every dot grey so that `h` can then whiten only the current page's dot.
		int childCount = NavigateLayout.getChildCount();
		for (int i = 0;i < childCount;i++) {
			((ImageView) NavigateLayout.getChildAt(i)).setImageResource(R.drawable.dot_grey);
		}	
		return true;
	}

	public void initViews() {
		// Marks page 0 as current before the pages are added; this makes the first dot white and
		// `currentPage` zero.
		h.sendEmptyMessage(0);
		for (int i = 0; i < pageCounts; i++) {
			GridView appPage = new GridView(this);
			// Every page adapter receives the full module list together with its page index and
			// page size, and takes its own slice from them.
			appPage.setAdapter(new AppAdapter(this, modules, i,
					(int) APP_PAGE_SIZE, appFrame.getStyle().getNavibarBgStyle().getColor()));
			appPage.setNumColumns(4); // 一行4个
			appPage.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Converts to an absolute index: a tap at position 2 on page 1 gives 8 * 1 + 2
					// = 10.
					location = (int) APP_PAGE_SIZE * currentPage + position;
					Intent in = new Intent(Home.this, mods.get(location));
					Bundle bundle = new Bundle();
					bundle.putInt("mod_id", location);
					in.putExtras(bundle);
					startActivity(in);

				}

			});
			mScrollLayout.addView(appPage);
		}
	}

		//翻页时更新当前页和导航小图标
	private Handler h =  new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// `msg.what` carries the page index and must be below `pageCounts`, because it is
				// also used as the dot's child index.
				currentPage = msg.what;
				refreshNavigateLayout(); // 刷新
				((ImageView) NavigateLayout.getChildAt(msg.what))
						.setImageResource(R.drawable.dot_white);
			}
		};

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The first resumed activity is kept as `Util`'s shared context; later resumes leave it
		// unchanged.
		if (Util.m_context == null) {
			Util.m_context = this;
		}
	}

	private AppFrame fetchFrame(Activity act) {
		AppCustom app = (AppCustom) act.getApplication();
		return app.getFrame();
	}

	/* 初始化底部tab栏 */
	private void initToolBar() {
		toolBar = (GridView) findViewById(R.id.gv_Toolbar);
		// Five columns, matching the five fixed entries that `toolBarAdapter` reports.
		toolBar.setNumColumns(5);
		bottomAdapter = new toolBarAdapter();
		toolBar.setAdapter(bottomAdapter);

		toolBar.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// After switching, the adapter is notified so `getView` redraws the icons with the
				// new `selectIndex`.
				pos = position;
				switchActivity(position);
				bottomAdapter.notifyDataSetChanged();
			}

		});
	}

	/* 根据点击的tab，切换到指定的activity */
	private void switchActivity(int id) {
		// Only ids 0 to 4, the toolbar's positions, create an intent; `intent` is dereferenced
		// below the switch without a null check.
		boolean switchState = false;
		Intent intent = null;
		switch (id) {
		case 0:
			selectIndex = id;
			switchState = true;
			intent = new Intent(Home.this, TravelActivity.class);
			break;
		case 1:
			selectIndex = id;
			switchState = true;
			intent = new Intent(Home.this, RemindActivity.class);
			break;
		case 2:
			selectIndex = id;
			switchState = true;
			intent = new Intent(Home.this, SnsActivity.class);
			break;
		case 3:
			selectIndex = id;
			switchState = true;
			intent = new Intent(Home.this, IntroductionActivity.class);
			break;
		case 4:
			selectIndex = id;
			switchState = true;
			intent = new Intent(Home.this, MoreActivity.class);
			// The "More" tab gets the class map and the modules beyond the first four as extras.
			intent.putExtra("mods", mods);
			intent.putExtra("modules", modules_more);
			break;
		default:
			break;
		}
		Bundle bundle = new Bundle();
		bundle.putInt("mod_id", id);
		intent.putExtras(bundle);
		if (switchState) {
			// Every tab uses the same id "subActivity", so each switch replaces the hosted child;
			// the container is emptied first so only the new child's decor view fills it.
			container.removeAllViews();
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Window subActivity = getLocalActivityManager().startActivity(
					"subActivity", intent);
			container.addView(subActivity.getDecorView(),
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		}
	}

	private class toolBarAdapter extends BaseAdapter {
		/**
		 * Normal icons indexed by toolbar position; the selected position swaps in the matching
		 * "_click" drawable.
		 */
		int[] itemImage = new int[] { R.drawable.meeting_activity,
				R.drawable.meeting_remind, R.drawable.meeting_weibo,
				R.drawable.meeting_introduce, R.drawable.meeting_more };

		@Override
		public int getCount() {

			return 5;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new item view is inflated on every call and `convertView` is not reused.
			LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View item = mInflater.inflate(R.layout.m_cont_item_menu, null);
			ImageView iv = (ImageView) item.findViewById(R.id.item_image);
			iv.setImageResource(itemImage[position]);
			if (position == selectIndex) {
				switch (selectIndex) {
				case 0:
					iv.setImageResource(R.drawable.meeting_activity_click);
					break;
				case 1:
					iv.setImageResource(R.drawable.meeting_remind_click);
					break;
				case 2:
					iv.setImageResource(R.drawable.meeting_weibo_click);
					break;
				case 3:
					iv.setImageResource(R.drawable.meeting_introduce_click);
					break;
				case 4:
					iv.setImageResource(R.drawable.meeting_more_click);
					break;
				default:
					break;
				}
			}

			return item;
		}

	}

	/*-------------------------------------------主界面OptionMenu------------------------------------------*/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item ids 0 to 3 set here are the cases handled in `onOptionsItemSelected`.
		menu.add(0, 0, 0, "设置").setIcon(R.drawable.ic_menu_setting);
		menu.add(0, 1, 1, "意见反馈").setIcon(R.drawable.ic_menu_feedback);
		menu.add(0, 2, 2, "关于").setIcon(R.drawable.ic_menu_about);
		menu.add(0, 3, 3, "退出").setIcon(R.drawable.ic_menu_exit);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case 0:
			Intent in = new Intent(Home.this, SettingActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("mod_id", settingModId);
			in.putExtras(bundle);
			startActivity(in);
			break;
		case 1:
			UMFeedbackService.openUmengFeedbackSDK(this);
			break;
		case 2:
			Intent in2 = new Intent(Home.this, AboutActivity.class);
			Bundle bundle2 = new Bundle();
			bundle2.putInt("mod_id", aboutModId);
			in2.putExtras(bundle2);
			startActivity(in2);
			break;
		case 3:
			sureExit();
			break;
		default:
			break;
		}

		return true;
	}

	/**
	 * Finds the indexes of the "setting" and "about" modules; the last match wins, and both stay 0
	 * when no module has that name.
	 */
	private void getModId() {
		for (int i = 0; i < modules.size(); i++) {
			if ("setting".equals(modules.get(i).getModuleName())) {
				settingModId = i;
			} else if ("about".equals(modules.get(i).getModuleName())) {
				aboutModId = i;
			}
		}
	}
	
	private void sureExit() {
		// Stops the music service, cancels every notification and clears the static caches before
		// finishing; `killProcess` comes last because nothing after it runs.
		Intent intent = new Intent (Home.this, MusicService.class);
		stopService(intent);
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
		MTApplication.clearData();
		DataFav.FavList = null;
		Data.clearAll();
		System.gc();
		Home.this.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
		
	}

    /**
     * Returns true if any launcher activity on the device belongs to `packName`, logging each
     * package name as it scans and stopping at the first match.
     */
    public boolean checkPrograme(String packName)
    {
            boolean flag = false;
            PackageManager localPackageManager = getPackageManager();
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> m_ResolveInfo = localPackageManager
                            .queryIntentActivities(mainIntent, 0);
            for (ResolveInfo resolveInfo : m_ResolveInfo)
            {
                    String pkName = resolveInfo.activityInfo.packageName;
                    Log.v("TAG", "pkg  :" + pkName);
                    if (pkName.equals(packName))
                    {
                            flag = true;
                            break;
                    }
            }
            return flag;
    }


   /**
    * `toolBar` is assigned only in `initToolBar`, so these two methods are usable only in the tab
    * layout.
    */
   public void hideToolbar(){
	 toolBar.setVisibility(View.GONE);
   }
   
   public void showToolbar(){
	 toolBar.setVisibility(View.VISIBLE);
   }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
