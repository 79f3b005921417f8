/*
 * Opens a module's web page in a WebView with JavaScript, plugins and zoom enabled. The
 * WebViewClient keeps clicked links inside the view, shows the progress bar while a page loads and
 * replaces a failed page with a short message. The back button and the system back key both go
 * through onBackPressed, which steps back through page history before turning plugins off,
 * destroying the WebView and finishing.
 */
package com.jalvonex.oularapp;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.mobclick.android.MobclickAgent;
import com.jalvonex.oularapp.api.API;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.views.BasicNaviableActivity;

/**
 * “领队”模块自定义代码
 * 
 */
public class MainteamActivity extends BasicNaviableActivity {

	private WebView webview;
	private ProgressBar progressBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		addContentView(R.layout.introduction_activtity);
		if(!API.checkNet(this))
		{
		}
		btnBack.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				onBackPressed();
				}
		});
		linearBisic.setBackgroundColor(Color.parseColor("#000000"));
		progressBar = (ProgressBar) findViewById(R.id.progressbar_loading);
		webview = (WebView) findViewById(R.id.webview_user_introduction);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setVisibility(View.VISIBLE);
		webview.getSettings().setPluginState(WebSettings.PluginState.ON);
		webview.getSettings().setPluginsEnabled(true);
		webview.getSettings().setDefaultTextEncodingName("UTF-8");
		webview.getSettings().setBuiltInZoomControls(true);
		// Cached copies are used whenever present, even when stale; the network is used only on a
		// cache miss.
		webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webview.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Loading the URL here and returning true keeps navigation inside this WebView.
				view.loadUrl(url);         // 使目标web 仍在当前webview打开，而不使用系统自带的浏览器。
				return true ;
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
				
				// The failed page is replaced with a message asking the user to check the network.
				webview.loadDataWithBaseURL("", "<html><body>" + "网页加载失败，请检查网络" + "</body></html>",
						"text/html", "utf-8", "");
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progressBar.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				
				progressBar.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			
			}
			
		});
		
		webview.setWebChromeClient(new WebChromeClient()
		{ 
		     
		         @Override 
		         public void onProgressChanged(WebView view, int newProgress) { 
		        	 // Activity.setProgress takes 0 to 10000, so WebView's 0 to 100 is scaled by
		        	 // 100: 50 becomes 5000, half done.
		        	 setProgress(newProgress * 100);
		       }
		});
		webview.loadUrl(dataAccess.getString("MAIN_TEAM")+"&appModuleId="+modId);
		
	}

	@Override
    public void onBackPressed()
	{
        // History is walked first; only with none left are plugins turned off and the WebView
        // destroyed before the activity ends.
        if (webview.canGoBack()) 
        {
        	webview.goBack();		
        }else
        {
        	webview.getSettings().setPluginState(WebSettings.PluginState.OFF);
        	webview.getSettings().setPluginsEnabled(false);
            webview.destroy();
    		super.onBackPressed();	
    		finish();
        }
        // With no network the activity finishes even after a history step.
        if(!API.checkNet(this))
		{
			finish();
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
}
