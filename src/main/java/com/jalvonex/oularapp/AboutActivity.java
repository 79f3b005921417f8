package com.jalvonex.oularapp;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.javabean.CopyRight;
import com.jalvonex.oularapp.lib.AppCustom;
import com.jalvonex.oularapp.lib.AppInfo;
import com.jalvonex.oularapp.views.BasicNaviableActivity;
import com.jalvonex.sax.SAXMain;

/**
 * 关于页面,显示应用信息和版权信息内容
 */
public class AboutActivity extends BasicNaviableActivity{
	
	private TextView appName;
	private TextView appVersion;
	private AppInfo appInfo;
	private WebView webview;
	private ProgressBar progressBar;
	private TextView appContent;
	private String copyRight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		addContentView(R.layout.about);
		linearBisic.setBackgroundColor(Color.parseColor("#000000"));
		// findViews later assigns this field to a different bar, and the task shows and hides that
		// later one.
		progressBar = ((ProgressBar)findViewById(R.id.progressbar_loading));
		titleText.setText(getResources().getString(R.string.setting_about));		
		appInfo = ((AppCustom)getApplication()).getInfo();
		findViews();
		init();
		
	}

	private void init() {
		appName.setText(appInfo.getAppName());
		appVersion.setText("V"+ appInfo.getAppVersion());
		// Cached text from the last successful fetch; it is empty if no fetch has succeeded yet.
		copyRight = dataAccess.getString("copyRight", "");
		LoadAboutTask task = new LoadAboutTask();
		task.execute(new Void[]{});	
		
	}
	
	private void findViews() {
		appName = (TextView) findViewById(R.id.about_appname);
		appVersion = (TextView) findViewById(R.id.about_version);
		appContent = (TextView) findViewById(R.id.about_content);
		progressBar = (ProgressBar) findViewById(R.id.about_progressBar);
	}

	private void loadWebview(String data) {
		webview = (WebView) findViewById(R.id.about_webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setDefaultTextEncodingName("UTF-8");
		// Made transparent first, and then given the background drawable.
		webview.setBackgroundColor(0);//为空白webview设置背景			
		webview.setBackgroundResource(R.drawable.weibo_unbind_background);
		// Links open inside this same WebView and do not start another app.
		webview.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
			
		});
		
		webview.loadDataWithBaseURL("", "<html><body>" + data + "</body></html>", "text/html", "utf-8", "");
	}

	class LoadAboutTask extends AsyncTask<Void, Void, CopyRight> {

		@Override
		protected CopyRight doInBackground(Void... params) {
			String url = dataAccess.getString("COPYRIGHT", "");
			// The stored URL must already contain a query string, because only "&appModuleId="
			// plus the id is appended; for example, module 7 adds "&appModuleId=7".
			url = url + "&appModuleId=" + modId;
			return SAXMain.readCopyRight(url);
		}
		
		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(CopyRight result) {
			progressBar.setVisibility(View.GONE);
			// A null result means the fetch failed, so the cached text is shown unchanged.
			if(result==null){
				loadWebview(copyRight);
			}else{
				// Missing content is stored as an empty string, so the cache never holds null.
				copyRight = result.content == null? "" : result.content;
				dataAccess.saveString("copyRight", copyRight);
				loadWebview(copyRight);
			}
			
			super.onPostExecute(result);
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the onResume call below so the analytics library sees each visit start and
		// end.
		MobclickAgent.onPause(this);
	}	

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}	
}
