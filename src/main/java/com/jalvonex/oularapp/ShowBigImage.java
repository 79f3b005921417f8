/*
 * Shows one image or page full screen, chosen by the "from" extra. A web URL loads into the
 * WebView, a saved local photo goes into the ImageView, and a video page loads into the WebView
 * with JavaScript, plugins and zoom turned on. A WebViewClient keeps link navigation inside the
 * view, toggles the progress bar for each page and swaps in a short error page when loading fails.
 * Lifecycle methods pause and resume WebView timers and call the WebView's onPause and onResume by
 * reflection. Back navigation steps through the video page history before closing.
 */
package com.jalvonex.oularapp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.mobclick.android.MobclickAgent;
import com.jalvonex.oularapp.api.API;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DataAccess;
import com.jalvonex.oularapp.data.DataSet;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * 显示大图 网络加载用Web
 */
public class ShowBigImage extends Activity {

	private Button btn_back;
	private WebView webview;
	private int from;
	private ImageView show_fav_photo;
	private ArrayList<String> item = new ArrayList<String>();
	private DataAccess dataAccess;
	private ProgressBar progressBar;

	boolean isFirst = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		dataAccess = new DataAccess(this);
		setContentView(R.layout.show_big_image);
		findViews();

		// Returning true after loading the URL in this same view keeps links from being handed to
		// another app.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			  // 当加载错误时，加载html页面 
			  webview.loadData("<html><body>网页加载失败，请检查网络</body></html>", "text/html", "utf-8"); 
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
		
		Bundle bundle = getIntent().getExtras();
		from = bundle.getInt("from");

		if (from == DataSet.TYPE_WEIBO) {

			show_fav_photo.setVisibility(View.GONE);
			webview.loadUrl(bundle.getString("url"));

		}
		//本地
		else if (from == DataSet.TYPE_FAV) {
			// Lists the photoalbum folder under the STORE path and decodes the file at the "id"
			// index of that listing. The index is therefore a position in the order listFiles
			// returns now.
			webview.setVisibility(View.GONE);
			File photofile = new File(dataAccess.getString("STORE")
					+ "photoalbum");
			File[] files = photofile.listFiles();
			for (File currentFile : files) {
				String fileName = currentFile.getName();
				item.add(fileName);
			}
			int position = bundle.getInt("id");
			Bitmap originalImage = BitmapFactory.decodeFile(dataAccess
					.getString("STORE")
					+ "photoalbum/"
					+ item.get(position));
			show_fav_photo.setImageBitmap(originalImage);
		}
		else if (from == DataSet.TYPE_VIDEO) {
			show_fav_photo.setVisibility(View.GONE);
			// Starts zoomed out to 25% and sends the fixed user-agent string below in place of the
			// default.
			webview.setInitialScale(25);

			webview.getSettings().setJavaScriptEnabled(true);
			webview.setVisibility(View.VISIBLE);
			webview.getSettings().setPluginState(WebSettings.PluginState.ON);
			webview.getSettings().setPluginsEnabled(true);
			webview.getSettings().setDefaultTextEncodingName("UTF-8");
			webview.getSettings().setBuiltInZoomControls(true);
			webview.getSettings().setUserAgentString(
					"Mozilla/5.0 (iPhone Simulator; U; CPU iPhone OS 4_1 like Mac OS X; en-us) AppleWebKit/532.9 (KHTML, like Gecko) Mobile/8B117");

			webview.loadUrl(bundle.getString("url"));

		}

		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

	}

	private void findViews() {
		progressBar=(ProgressBar) findViewById(R.id.showbig_progressbar_loading);
		webview = (WebView) findViewById(R.id.webview_show_bigimage);
		btn_back = (Button) findViewById(R.id.btn_show_iamge_back);
		show_fav_photo = (ImageView) findViewById(R.id.imageview_show_fav_photo);

	}

	/**
	 * pauseTimers applies to every WebView in the process. When finishing, a blank page is loaded
	 * and the content view is replaced to release the displayed page.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		webview.pauseTimers();
		if (isFinishing()) {
			webview.loadUrl("about:blank");
			setContentView(new FrameLayout(this));
		}
		callHiddenWebViewMethod("onPause");
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		webview.resumeTimers();
		callHiddenWebViewMethod("onResume");
	}
	@Override
	public void onBackPressed() {
		// Without a network connection the activity is finished. For video, back first moves
		// through the WebView's history; only when none is left are plugins turned off and the
		// activity closed.
		if(!API.checkNet(this)){
			finish();
		}
		if(from==DataSet.TYPE_VIDEO){
			if (webview.canGoBack()) {

				webview.goBack();
			} else {
				webview.getSettings().setPluginState(WebSettings.PluginState.OFF);
				webview.getSettings().setPluginsEnabled(false);
				
				super.onBackPressed();
				finish();
			}
		}else{
			finish();
		}
		
	}

	/**
	 * Looks up a public no-argument WebView method by name and invokes it. Any lookup or
	 * invocation failure is ignored, so a method the platform lacks makes the call a no-op.
	 */
	private void callHiddenWebViewMethod(String name) {
		if (webview != null) {
			try {
				Method method = WebView.class.getMethod(name);
				method.invoke(webview);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}

}
