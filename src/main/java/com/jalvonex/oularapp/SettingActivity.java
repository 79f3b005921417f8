/*
 * Builds a settings screen whose rows open a store listing, a feedback screen, an about screen or
 * a capture screen, or wipe cached data after confirmation. onCreate adds the layout to the base
 * navigation activity. It then runs findViews before setListeners, because the listeners are
 * attached to the fields findViews fills. Every row click goes through the single onClick switch
 * on view id. A nested AsyncTask can parse recommendations from a string argument and show them in
 * the list view.
 */
package com.jalvonex.oularapp;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.feedback.NotificationType;
import com.feedback.UMFeedbackService;
import com.mobclick.android.MobclickAgent;
import com.jalvonex.oularapp.adapter.ListRecommendAdapter;
import com.jalvonex.oularapp.api.MTApplication;
import com.jalvonex.oularapp.api.Utility;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DT;
import com.jalvonex.oularapp.data.DataFav;
import com.jalvonex.oularapp.javabean.Recommend;
import com.jalvonex.oularapp.views.BasicNaviableActivity;
import com.jalvonex.sax.SAXMain;
import com.jalvonex.tools.qrcode.CaptureActivity;

import java.io.File;
import java.util.ArrayList;

public class SettingActivity extends BasicNaviableActivity implements View.OnClickListener{
	
	private RelativeLayout btn_manageaccount;
	private RelativeLayout btn_grade;
	private RelativeLayout btn_idea;
	private RelativeLayout btn_about;
	private RelativeLayout btn_clear;
	private RelativeLayout btn_get_more;
	private RelativeLayout btn_close_ad;
	private ListView listview_setting;

	/**
	 * Starts empty so the field is never null; LoadRecommendTask replaces it wholesale only when
	 * parsing returns a non-null list.
	 */
	private ArrayList<Recommend> listRecommend = new ArrayList<Recommend>();

	@Override
	protected void onCreate(Bundle arg0){
		super.onCreate(arg0);
		MobclickAgent.onError(this);
		
		// Feedback replies are set to surface as an alert dialog before any layout is added.
		UMFeedbackService.enableNewReplyNotification(this, NotificationType.AlertDialog);
		linearBisic.setBackgroundResource(R.drawable.weibo_unbind_background);
		// The views must be in place before findViews looks them up by id.
		addContentView(R.layout.setting);
		findViews();
		setListeners();
	}
	
	private void setListeners(){
		
		btn_manageaccount.setOnClickListener(this);
		btn_grade.setOnClickListener(this);
		btn_idea.setOnClickListener(this);
		btn_about.setOnClickListener(this);
		btn_clear.setOnClickListener(this);
		btn_close_ad.setOnClickListener(this);
		btn_get_more.setOnClickListener(this);
	}

	private void findViews() {
		btn_manageaccount = (RelativeLayout) findViewById(R.id.setting_manageaccount);
		btn_grade = (RelativeLayout) findViewById(R.id.setting_grade);
		btn_idea = (RelativeLayout) findViewById(R.id.setting_advice);
		btn_about = (RelativeLayout) findViewById(R.id.setting_about);
		btn_clear = (RelativeLayout) findViewById(R.id.setting_clear_cache);
		btn_close_ad = (RelativeLayout) findViewById(R.id.setting_close_ad);
		btn_get_more = (RelativeLayout) findViewById(R.id.setting_get_more);
		
		btn_close_ad.setBackgroundResource(R.drawable.background_down_circle);
		// The get-more row is hidden, so it gets no clicks even though setListeners attaches a
		// listener to it.
		btn_get_more.setVisibility(View.GONE);
		listview_setting = (ListView) findViewById(R.id.setting_list_recommend);

	}


	@Override
	public void onClick(View v) {
		// Clicks on the manage-account and get-more rows match no case and do nothing.
		switch (v.getId()) {
		case R.id.setting_grade: {
			Intent in = new Intent(Intent.ACTION_VIEW);
			in.setData(Uri.parse("market://details?id="+getPackageName()));
			try{
				startActivity(in);
			}catch(Exception e){
				DT.showToast(this, getResources().getString(R.string.setting_no_market));
			}
		}
	
			break;
		case R.id.setting_advice:
			
			UMFeedbackService.openUmengFeedbackSDK(this);
			break;
		case R.id.setting_about: {
			Intent in = new Intent(this, AboutActivity.class);
			
			Bundle b = new Bundle();
			// Passes the module id from the base activity to AboutActivity under the key "mod_id".
			b.putInt("mod_id", modId);
			in.putExtras(b);
			
			startActivity(in);
		}
			break;
		case R.id.setting_clear_cache:
			showAlertDelete();
			break;
		case R.id.setting_close_ad:
			// This row opens CaptureActivity with no extras.
			Intent in = new Intent(SettingActivity.this,CaptureActivity.class);
			startActivity(in);
			break;
		}
	}
	
	private void clearCache()
	{
		
		// Playback is stopped first, so the service is not running while its in-memory data and
		// cached files are removed.
		Intent intent = new Intent(this, MusicService.class);
		
		stopService(intent);
		
		MTApplication.clearData();
		
		DataFav.clear();
		
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
		
		// Each folder path is the stored "STORE" value with a suffix appended, so that value must
		// end with a separator; e.g. "/sdcard/app/" gives "/sdcard/app/.musicalbum/". Only the
		// folder's direct children are deleted, and File.delete fails on subfolders that still
		// hold files.
		File musicalbum = new File(dataAccess.getString("STORE")+".musicalbum/");
		if(musicalbum.exists()){
			File[] file = musicalbum.listFiles();
			for (File f: file){
				f.delete();
			}
		}
	
		File albumname = new File(dataAccess.getString("STORE")+"albumsong/");
		if(albumname.exists()){
			File[] file = albumname.listFiles();
			for (File f: file){
				f.delete();
			}
		}
		
		File videophoto = new File(dataAccess.getString("STORE")+".images/");
		if(videophoto.exists()){
			File[] file = videophoto.listFiles();
			for (File f: file){
				f.delete();
			}
		}
		
        File musiclist = new File(dataAccess.getString("STORE")+"List/");
		if(musiclist.exists()){
			File[] file = musiclist.listFiles();
			for (File f: file){
				f.delete();
			}
		}
			    
        File weibo = new File(dataAccess.getString("STORE")+".weibo/");
		if(weibo.exists()){
			File[] file = weibo.listFiles();
			for (File f: file){
				f.delete();
			}
		}
	}
	
	
	private void showAlertDelete(){
		AlertDialog.Builder dialog_show_help = new AlertDialog.Builder(this);
		dialog_show_help.setTitle("提示");
		dialog_show_help.setMessage(getResources().getString(R.string.clear_cache));
		// Only the positive button runs clearCache; the negative button just dismisses the dialog.
		dialog_show_help.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) 
			{
				clearCache();
			}
		});
		dialog_show_help.setNegativeButton("取消", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
			}
		});
		dialog_show_help.show();
	}
	
	protected boolean hasLogin() {
		// Reads the login flag from the same stored settings that supply the "STORE" path.
		return dataAccess.getBoolean("hasLogin");
	}
	/**
	 * doInBackground reads only params[0], so execute needs at least one argument. Parsing runs
	 * off the UI thread, and the result is applied on the UI thread in onPostExecute.
	 */
	class LoadRecommendTask extends AsyncTask<String, Void, ArrayList<Recommend>>{

		@Override
		protected ArrayList<Recommend> doInBackground(String... params) {
			return SAXMain.readRecommend(params[0]);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ArrayList<Recommend> result) {
			super.onPostExecute(result);
			// A null result leaves the existing list and adapter unchanged.
			if(result != null)
			{
				listRecommend = result;
				listview_setting.setAdapter(new ListRecommendAdapter(SettingActivity.this, listRecommend, listview_setting));
				// Sizes the list from its children, so it has to run after setAdapter.
				Utility.setListViewHeightBasedOnChildren(listview_setting);
			}
		}
		
	}
	
	protected void onPause() {
		super.onPause();
		// Each pause and resume is reported to the analytics agent as a pair.
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
