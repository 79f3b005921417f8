/*
 * Shows a news list for the current module's sub name. On the first visit, a worker thread builds
 * a feed URL from NEWS_URL (or a built-in default) plus the GB2312-encoded sub name, parses it
 * with SAXMain and caches the list in MTApplication under list_news_<appId>_<modId>. Later visits
 * reuse the cache. Either way the list is sorted newest first and bound to listview, and tapping
 * an item opens NewsDesc with that item's fields.
 */
package com.jalvonex.oularapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.mobclick.android.MobclickAgent;
import com.jalvonex.oularapp.adapter.NewsAdapter;
import com.jalvonex.oularapp.api.AppProgressDialog;
import com.jalvonex.oularapp.api.MTApplication;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DT;
import com.jalvonex.oularapp.data.DataSet;
import com.jalvonex.oularapp.javabean.News;
import com.jalvonex.oularapp.views.BasicNaviableActivity;
import com.jalvonex.sax.SAXMain;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class NewsActivity extends BasicNaviableActivity {
	private String newsUrl;
	private ArrayList<News> news;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		// Without a sub name there is no search term, so the activity closes, and the return keeps
		// the rest of onCreate from running.
		if (mod.getSub_name() == null) {
			DT.showToast("news error");
			finish();
			return;
		}

		findViews();
		// A cached list skips the network fetch and binds at once.
		if (MTApplication.getShare("list_news_" + appId + "_" + modId) == null) {
			AppProgressDialog.show(this);
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						newsUrl = dataAccess.getString("NEWS_URL", "http://vdap.soso.com/rss?tag=1&src=-10&ofmt=xml&kd=n&full=1&w=")
								+ URLEncoder.encode(mod.getSub_name(),"gb2312");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					news = SAXMain.readNews(newsUrl);
					// The list is cached before the UI is told, so reopening the module reuses it.
					MTApplication.putShare("list_news_" + appId + "_" + modId,
							news);
					// Views may only be touched on the main thread, so binding is handed to h.
					h.sendEmptyMessage(0);
				}
			});
			t.start();
		} else {
			news = (ArrayList<News>) MTApplication.getShare("list_news_"
					+ appId + "_" + modId);
			// The sort works on the cached list itself, so the cache stays sorted.
			Collections.sort(news,new NewsComparator());
			listview.setAdapter(new NewsAdapter(this, news, mod.getStyle().getCellStyle()));
			setListeners();
		}

	}
	

	private Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Closes the progress dialog whether or not the fetch succeeded; a null list leaves
			// the view unbound.
			AppProgressDialog.cancel();
			if (news != null) {
				Collections.sort(news,new NewsComparator());
				listview.setAdapter(new NewsAdapter(NewsActivity.this, news, mod.getStyle().getCellStyle()));
				setListeners();
			}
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
	}

	private void findViews() {
		listview.setDivider(getResources()
				.getDrawable(R.drawable.news_list_divider));
	}

	private void setListeners() {
		listview.setOnItemClickListener(new ListItemClickListener());
	}

	class ListItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes the same sorted list the adapter was built from, so it picks the
			// tapped row.
			News ns = news.get(position);
			Intent intent = new Intent();
			intent.setClass(NewsActivity.this, NewsDesc.class);
			Bundle bundle = new Bundle();
			// The favorite key is n_ followed by the publication date.
			bundle.putString("fav_id", "n_" + ns.getPubDate());
			bundle.putInt("type", DataSet.TYPE_NEWS);
			bundle.putString("title", ns.getTitle());
			bundle.putString("content", ns.getDescription());
			bundle.putString("url", ns.getLink());
			bundle.putString("right", ns.getPubDate());
			bundle.putString("left", ns.getSource());
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

    // Sorts news by publication date, newest first
    public class NewsComparator implements Comparator<News> {
    	
        @Override
        public int compare(News object1, News object2) {
        	int returnValue=0;
        	SimpleDateFormat sd1 = new SimpleDateFormat("MM-dd HH:mm");
			try {
				Date date1 = sd1.parse(object1.getPubDate());
				Date date2 = sd1.parse(object2.getPubDate());
				// Comparing date2 to date1 reverses the natural order: with 05-02 10:00 and 05-01
				// 09:00 the result is negative, so the later item comes first.
				returnValue = date2.compareTo(date1);
			
			} catch (ParseException e) {
				// An unparseable date leaves returnValue at 0, so the pair compares as equal.
				e.printStackTrace();
			}
            return returnValue;
        }

    }   
    
}
