/*
 * Shows a news item from the fields DescBaseActivity holds: title with the &quot; entity removed,
 * left as the source, right as the publication time, and content as the HTML body of the WebView.
 */
package com.jalvonex.oularapp;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.jalvonex.oularapp.app_10024.R;

/**
 * 资讯详细页面：标题、来源、时间，正文在WebView中显示
 */
public class NewsDesc extends DescBaseActivity {

	private TextView news_title;
	private TextView news_source;
	private TextView news_pubtime;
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
		news_title = (TextView) findViewById(R.id.news_title);
		news_source = (TextView) findViewById(R.id.news_desc);
		news_pubtime = (TextView) findViewById(R.id.news_pubtime);
		webview = (WebView) findViewById(R.id.webview_newscontent);
	}

	private void init() {
		// Only the exact &quot; entity is stripped. Any other entity in the title shows as literal
		// text, because a TextView does not decode HTML.
		news_title.setText(title.replace("&quot;", ""));
		news_source.setText("来自:" + left);
		news_pubtime.setText(right);
		webview.getSettings().setDefaultTextEncodingName("UTF-8");
		// content is placed in the page unescaped, so it is read as markup.
		webview.loadDataWithBaseURL("", "<html><body>" + content + "</body></html>", "text/html", "utf-8", "");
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
