/*
 * Shows a local information item. The title and source go to text views, the publication-time view
 * is hidden, and the body is wrapped in an HTML page for the WebView. title, left, right and
 * content are fields held by DescBaseActivity.
 */
package com.jalvonex.oularapp;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.jalvonex.oularapp.app_10024.R;

/**
 * 本地资讯详细页面：标题、来源，大图和正文在WebView中显示。
 * 列表页把大图地址放在right中传来。
 */
public class InformationDesc extends DescBaseActivity {

	private TextView information_title;
	private TextView information_source;
	private TextView information_pubtime;
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		addContentView(R.layout.newscontent);
		findViews();
		init();
	}

	private void findViews() {
		information_title = (TextView) findViewById(R.id.news_title);
		information_source = (TextView) findViewById(R.id.news_desc);
		information_pubtime = (TextView) findViewById(R.id.news_pubtime);
		webview = (WebView) findViewById(R.id.webview_newscontent);
	}

	private void init() {
		information_title.setText(title);
		information_source.setText("来自:" + left);
		information_pubtime.setVisibility(View.GONE);
		String image = "";
		// Only an empty right is skipped. A null right is not equal to the empty string, so it
		// would be concatenated into the src attribute as the text null.
		if (!"".equals(right)) {
			image = "<p><img src=\"" + right + "\" width=\"100%\"/></p>";
		}
		webview.getSettings().setDefaultTextEncodingName("UTF-8");
		// content is inserted unescaped, so the WebView reads it as HTML markup after the optional
		// image paragraph.
		webview.loadDataWithBaseURL("", "<html><body>" + image + content + "</body></html>", "text/html", "utf-8", "");
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
