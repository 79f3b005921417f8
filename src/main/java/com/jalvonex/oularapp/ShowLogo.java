/*
 * Splash screen that prepares the app while a logo animation plays, then opens Home. onCreate
 * saves device and app details through init, and init's loadData starts a background check of
 * module update versions. On the UI thread, loadData then clears old folders, creates storage
 * folders, starts the account system and records the screen size. When the animation ends, the
 * handler loads cached module lists and favorites into memory, starts Home and finishes. The
 * update thread is not waited for, so Home can open before DataSet.updateList is set.
 */
package com.jalvonex.oularapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.mobclick.android.MobclickAgent;
import com.jalvonex.oularapp.account.AccountSys;
import com.jalvonex.oularapp.api.API;
import com.jalvonex.oularapp.api.MTApplication;
import com.jalvonex.oularapp.api.Util;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DT;
import com.jalvonex.oularapp.data.DataAccess;
import com.jalvonex.oularapp.data.DataFav;
import com.jalvonex.oularapp.data.DataSet;
import com.jalvonex.oularapp.handler.SAXFav;
import com.jalvonex.oularapp.javabean.Update;
import com.jalvonex.oularapp.lib.AppCustom;
import com.jalvonex.oularapp.lib.AppInfo;
import com.jalvonex.oularapp.lib.AppModule;
import com.jalvonex.sax.SAXMain;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class ShowLogo extends Activity {
	private ImageView image_logo;
	private Animation animLogo;
	private DataAccess dataAccess;
	private AppInfo appInfo;
	private Handler noNetHandler = new Handler() {  
        public void handleMessage(final Message msg) {  
        	DT.showToast(ShowLogo.this, getResources().getString(R.string.no_net));
        }  
	};  
	
	/**
	 * Runs on the UI thread once the logo animation ends. readFav completes before Home is
	 * started, so the shared lists and favorites are already in memory when Home opens.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			readFav();
			Intent in = new Intent(ShowLogo.this, Home.class);
			startActivity(in);
            // Build.VERSION.SDK is a numeric string. overridePendingTransition exists only from
            // API level 5, so older devices get the default transition.
            if (Integer.valueOf(Build.VERSION.SDK) >= 5) { 
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);  
            }
			ShowLogo.this.finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.m_context = getApplicationContext();
		MobclickAgent.onError(this);
		dataAccess = new DataAccess(this);
		setContentView(R.layout.show_logo);
		// appInfo must be fetched before init, which saves its version, id, name and background
		// count.
		appInfo = fetchInfo(this);
		showLoading();
		init();
	}

	private void showLoading() {
		image_logo = (ImageView) findViewById(R.id.imageview_logo);
		animLogo = AnimationUtils.loadAnimation(this, R.anim.anim_logo);
		animLogo.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
	
			}
	
			@Override
			public void onAnimationRepeat(Animation animation) {
	
			}
	
			@Override
			public void onAnimationEnd(Animation animation) {
				// The end of the animation is the only thing in this class that moves on to Home.
				handler.sendEmptyMessage(0);
			}
		});
		image_logo.startAnimation(animLogo); //开始播放动画
	}

	private void loadData() {
		new API(this);
		// Without a network the update check is skipped and DataSet.updateList is left as it was.
		// The local setup below still runs.
		if(API.checkNet(this)){
			Thread t = new Thread(new Runnable() {
				public void run() {
					loadItems();
				}
			});
			t.start();
		}else{
			DT.showToast(this, getResources().getString(R.string.no_net));
		}
		// Old folders are cleared before the new folders are created.
		clearBeforeFiles();
		createFiles();
		AccountSys sys = AccountSys.getInstance(this);
		sys.launchAccount();
		DisplayMetrics metric = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;
		DataSet.screenWidth = this.getWindow().getWindowManager().getDefaultDisplay().getWidth();
		DataSet.screenHeight = this.getWindow().getWindowManager().getDefaultDisplay().getHeight();
		// Uses the pixel width measured above. For example, a 320 px wide screen saves isHigh
		// false and a 480 px screen saves true.
		if (width > 330) {
			dataAccess.saveBoolean("isHigh", true);
		} else {
			dataAccess.saveBoolean("isHigh", false);
		}
	}

	/**
	 * 读取 travel、book、movie 模块的缓存数据以及收藏数据到内存
	 */
	private void readFav() {
		AppCustom app = (AppCustom) getApplication();
		ArrayList<AppModule> modules = app.getModules();

		ArrayList<String> travelModIds = new ArrayList<String>();
		ArrayList<Integer> videoModIds = new ArrayList<Integer>();
		ArrayList<String> bookModIds = new ArrayList<String>();
		ArrayList<String> movieModIds = new ArrayList<String>();

		// Modules are grouped by module name. Travel, book and movie modules contribute their ids,
		// and each id then selects one cache file below.
		for (int i = 0; i < modules.size(); i++) {
			String moduleName = modules.get(i).getModuleName();
			if ("travel".equals(moduleName)) {
				travelModIds.add(modules.get(i).getId());
			} else if ("video".equals(moduleName)) {
				videoModIds.add(i);
			} else if ("book".equals(moduleName)) {
				bookModIds.add(modules.get(i).getId());
			} else if ("movie".equals(moduleName)) {
				movieModIds.add(modules.get(i).getId());
			}
		}

		// 游记
		for (String travelModId : travelModIds) {
			// Cache paths follow STORE + "List/list_travel_" + appId + "_" + moduleId + ".oular".
			// For example, appId "A" and module "7" give "List/list_travel_A_7.oular". The same
			// name without ".oular" is both the readObject key and the shared-map key.
			File travelFile = new File(dataAccess.getString("STORE")
					+ "List/list_travel_" + dataAccess.getString("appId") + "_"
					+ travelModId + ".oular");
			if (travelFile.exists()) {
				// Travel modules also restore their saved page number under
				// "travel_page_<appId>_<moduleId>", next to the list.
				MTApplication.putShare("list_travel_"
						+ dataAccess.getString("appId") + "_" + travelModId,
						(ArrayList) API.readObject(this,
								"list_travel_" + dataAccess.getString("appId")
										+ "_" + travelModId));
				MTApplication.putShare("travel_page_"
						+ dataAccess.getString("appId") + "_" + travelModId,
						(Integer) API.readObject(this, "travel_page_"
								+ dataAccess.getString("appId") + "_"
								+ travelModId));
			}
		}

		// 图书
		for (String bookModId : bookModIds) {
			File bookFile = new File(dataAccess.getString("STORE")
					+ "List/list_books_" + dataAccess.getString("appId") + "_"
					+ bookModId + ".oular");
			if (bookFile.exists()) {
				// Book lists are cached like travel lists but without a page number.
				MTApplication.putShare("list_books_"
						+ dataAccess.getString("appId") + "_" + bookModId,
						(ArrayList) API.readObject(this, "list_books_"
								+ dataAccess.getString("appId") + "_"
								+ bookModId));
			}
		}

		// 电影
		for (String movieModId : movieModIds) {
			File movieFile = new File(dataAccess.getString("STORE")
					+ "List/list_movies_" + dataAccess.getString("appId") + "_"
					+ movieModId + ".oular");
			if (movieFile.exists()) {
				// Movie lists follow the same pattern, using the "list_movies_" prefix.
				MTApplication.putShare("list_movies_"
						+ dataAccess.getString("appId") + "_" + movieModId,
						(ArrayList) API.readObject(this, "list_movies_"
								+ dataAccess.getString("appId") + "_"
								+ movieModId));
			}
		}

		// 喜爱帐号对应的数据读取到内存
		File favFile = new File(dataAccess.getString("STORE")
				+ "List/fav.xml");
		// If fav.xml is missing, or parsing throws, DataFav.FavList is left unchanged and only a
		// stack trace is printed.
		if (favFile.exists()) { // 存在
			try {
				FileInputStream inStream = new FileInputStream(
						dataAccess.getString("STORE") + "List/fav.xml");

				/* 取得SAXParserFactory的实例 */
				SAXParserFactory saxParserFactory = SAXParserFactory
						.newInstance();
				/* 从factory取得SAXParser实例 */
				SAXParser saxParser = saxParserFactory.newSAXParser();
				/* 从parser中取得XMLReader. */
				XMLReader xmlReader = saxParser.getXMLReader();
				// 禁止解析外部实体，不支持时忽略
				try {
					// A reader that does not support these features throws SAXException. The
					// exception is ignored, so parsing continues with the reader's defaults.
					xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (SAXException ignored) {
				}
				// 自定义handler
				SAXFav favHandler = new SAXFav();
				// 设置handler.
				xmlReader.setContentHandler(favHandler);
				// 开始解析
				xmlReader.parse(new InputSource(inStream));
				// Only a parse that completes replaces the in-memory favorites list.
				DataFav.FavList = favHandler.getfavList();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}

		}

	}

	private void init() {
		// 获取机器上的deviceId
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// The device id from TelephonyManager is stored under "deviceId" for later use through
		// DataAccess.
		String id = tm.getDeviceId();
		DataSet.screenWidth = this.getWindow().getWindowManager().getDefaultDisplay().getWidth();
		DataSet.screenHeight = this.getWindow().getWindowManager().getDefaultDisplay().getHeight();
		dataAccess.saveString("deviceId", id);
		dataAccess.saveString("appVer", appInfo.getAppVersion());
		dataAccess.saveString("appId", appInfo.getAppId());
		dataAccess.saveString("appName", appInfo.getAppName());
		dataAccess.saveInt("app_bg_num",appInfo.getBgNum());
		// loadData runs last, after the app id has been saved, because readFav and the folder
		// paths build names from stored values such as "appId".
		loadData();
	}

	public void loadItems() {
		// Runs on a background thread. For each module, the server version is compared with the
		// stored "<moduleId>Ver". For example, stored "3" with server "3" gives isUpdate false,
		// while server "4" gives true.
		ArrayList<Update> updateList = SAXMain.readUpdate(dataAccess.getString("UPDATE_URL"));
		if (updateList != null) {
			for (Update update : updateList) {
				String AppModuleid = update.AppModuleId;
				String version = update.version;
				String oldVersion = dataAccess.getString(AppModuleid+"Ver","-1"); //本地没有该模块的版本记录时默认为"-1"，视为需要更新
				if(oldVersion.equals(version)){
					update.isUpdate = false;
				}else{
					update.isUpdate = true;
				}
			}
			// Published only when the fetch returned a list. A null result leaves any earlier
			// DataSet.updateList in place.
			DataSet.updateList = updateList;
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

	/**
	 * 获取application中指定的全局变量
	 */
	private AppInfo fetchInfo(Activity act) {
		AppCustom app = (AppCustom) act.getApplication();
		return app.getInfo();
	}

	/**
	 * 创建数据文件夹
	 */
	private void createFiles() {
		//音乐专辑文件夹
		File albumname = new File(dataAccess.getString("STORE")+"albumsong/");
		if (!albumname.exists()) {
			albumname.mkdirs();
		}
		
		//视频图片文件夹
		File videophoto = new File(dataAccess.getString("STORE")+".images/");
		// The .nomedia file is created only when the folder itself is newly made. If the folder
		// already exists without the file, no file is added.
		if (!videophoto.exists()) {
			videophoto.mkdirs();
			// 创建.nomedia文件
			File nomediaImage = new File(dataAccess.getString("STORE")+".images/"+".nomedia");
			if(!nomediaImage.exists()){
				try {
					nomediaImage.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		//db文件夹
		File db= new File(dataAccess.getString("DB_STOTRE") + "/.usr/");
		// Database and portrait folders live under the separate "DB_STOTRE" root, not under
		// "STORE".
		if(!db.exists()){
			db.mkdirs();
		}
		
		//user头像图片文件夹
		File headphoto = new File(dataAccess.getString("DB_STOTRE") + "/.portrait/");
		if (!headphoto.exists()) {
			headphoto.mkdirs();
			// 创建.nomedia文件
			File nomediaImage = new File(dataAccess.getString("DB_STOTRE") + "/.portrait/" + ".nomedia");
			if(!nomediaImage.exists()){
				try {
					nomediaImage.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		//musiclist文件夹
		File musiclist = new File(dataAccess.getString("STORE") + "List/");
		if (!musiclist.exists()) {
			musiclist.mkdirs();
		}
		
		//保存图片
		File oularSavePhoto = new File(dataAccess.getString("IMAGE_STORE"));
		if(!oularSavePhoto.exists()){
			oularSavePhoto.mkdirs();
		}
		
		//微博文件夹
		File weibo = new File(dataAccess.getString("STORE")+".weibo/");
		if (!weibo.exists()) {
			weibo.mkdirs();
			// 创建.nomedia文件
			File nomedia = new File(dataAccess.getString("STORE")+".weibo/"+".nomedia");
			if(!nomedia.exists()){
				try {
					nomedia.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 启动时清除旧文件夹及其中的文件
	 */
	private void clearBeforeFiles() {
		// These are the non-hidden "musicalbum/", "images/" and "weibo/" folders, which differ
		// from the "albumsong/", ".images/" and ".weibo/" folders that createFiles makes. Only
		// files directly inside are deleted, and File.delete fails on a directory that still has
		// contents, so a nested subfolder keeps its parent. Deleting a folder that does not exist
		// just returns false.
		File music= new File(dataAccess.getString("STORE") + "musicalbum/");
		if(music.exists()){
			File[] files = music.listFiles();
			for (File file : files) {
				file.delete();
			}
		}
		music.delete();
		
		File videophoto = new File(dataAccess.getString("STORE")+"images/");
		if (videophoto.exists()) {
			File[] files = videophoto.listFiles();
			for (File file : files) {
				file.delete();
			}
		}
		videophoto.delete();
		
		File weibo = new File(dataAccess.getString("STORE")+"weibo/");
		if (weibo.exists()) {
			File[] files = weibo.listFiles();
			for (File file : files) {
				file.delete();
			}
		}
		weibo.delete();
		
	}

}
