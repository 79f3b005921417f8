/*
 * Lists the travel module's activities and, at the top, the nearest one that has not started, with
 * its days left and date. The travel module id is looked up in listModules. The activity list is
 * read from a shared cache keyed by app id and that module id. On a cache miss,
 * SAXMain.readJourney fetches it on a worker thread and hands it back through the handler, which
 * stores it in the cache and fills the views on the main thread.
 */
package com.jalvonex.oularapp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.jalvonex.oularapp.adapter.RemindAdapter;
import com.jalvonex.oularapp.api.AppProgressDialog;
import com.jalvonex.oularapp.api.MTApplication;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.lib.AppModule;
import com.jalvonex.oularapp.javabean.Travel;
import com.jalvonex.oularapp.views.BasicNaviableActivity;
import com.jalvonex.sax.SAXMain;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 活动提醒, 列出各活动距今的天数, 顶部显示最近的一个活动
 */
public class RemindActivity extends BasicNaviableActivity {
	private ListView listRemind;
	private TextView remindTitle;
	private TextView remindDays;
	private TextView remindEnd;
	private ArrayList<Travel> listTravel = new ArrayList<Travel>();
	private String travelModId;

	/**
	 * Created with the activity, so it runs on the main thread. If readJourney returned null, only
	 * the progress dialog closes, and nothing is cached or shown.
	 */
	private Handler h = new Handler() {
		public void handleMessage(Message msg) {
			AppProgressDialog.cancel();
			if (listTravel != null) {
				MTApplication.putShare("list_travel_" + appId + "_" + travelModId, listTravel);
				showRemind();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		listview.setVisibility(View.GONE);
		viewContent.setVisibility(View.VISIBLE);
		addContentView(R.layout.activity_remind);
		listRemind = (ListView) findViewById(R.id.listview_remind);
		remindTitle = (TextView) findViewById(R.id.remind_title_text);
		remindDays = (TextView) findViewById(R.id.remind_title_days);
		remindEnd = (TextView) findViewById(R.id.remind_end_time);

		// 提醒列出活动模块的活动
		for (AppModule module : listModules) {
			if ("travel".equals(module.getModuleName())) {
				travelModId = module.getId();
			}
		}
		if (MTApplication.getShare("list_travel_" + appId + "_" + travelModId) == null) {
			AppProgressDialog.show(RemindActivity.this);
			Thread t = new Thread(new Runnable() {
				public void run() {
					listTravel = SAXMain.readJourney(dataAccess.getString("JOURNEY_URL") + 1 + "&appModuleId=" + travelModId);
					h.sendEmptyMessage(0);
				}
			});
			t.start();
		} else {
			listTravel = (ArrayList<Travel>) MTApplication.getShare("list_travel_" + appId + "_" + travelModId);
			showRemind();
		}
	}

	private void showRemind() {
		listRemind.setAdapter(new RemindAdapter(this, listTravel));
		// 顶部显示还未开始且最近的活动
		int now = (int) (System.currentTimeMillis() / 1000);
		Travel next = null;
		for (Travel travel : listTravel) {
			if (travel.days >= now && (next == null || travel.days < next.days)) {
				next = travel;
			}
		}
		// With no future activity, the header keeps the text from its layout.
		if (next != null) {
			remindTitle.setText(next.title);
			// Shows whole days left, rounded down. Example: a start 100000 seconds away shows 1.
			remindDays.setText("" + (next.days - now) / (60 * 60 * 24));
			remindEnd.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(next.days * 1000L)));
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
