/*
 * Lists the modules passed in the intent and opens the chosen one. modules holds only the rows
 * shown here. listModules from the base activity is the full list, and mods maps a position in
 * that full list to an activity class. A click finds the tapped row's full-list position by id and
 * starts that class with the position as mod_id. The base list view is hidden so the more layout
 * takes its place.
 */
package com.jalvonex.oularapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mobclick.android.MobclickAgent;
import com.jalvonex.oularapp.adapter.MoreAdapter;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.lib.AppModule;
import com.jalvonex.oularapp.views.BasicNaviableActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * “更多”标签, 列出其余模块, 点击进入对应模块
 */
public class MoreActivity extends BasicNaviableActivity {
	private ListView moreList;
	private ArrayList<AppModule> modules;
	private HashMap<Integer, Class> mods;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		listview.setVisibility(View.GONE);
		viewContent.setVisibility(View.VISIBLE);
		addContentView(R.layout.more);
		modules = (ArrayList<AppModule>) getIntent().getSerializableExtra("modules");
		mods = (HashMap<Integer, Class>) getIntent().getSerializableExtra("mods");
		moreList = (ListView) findViewById(R.id.more_listview);
		moreList.setAdapter(new MoreAdapter(this, modules));
		moreList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// mods is keyed by the module's place in the whole list
				int loc = 0;
				for (int i = 0; i < listModules.size(); i++) {
					if (listModules.get(i).getId().equals(modules.get(position).getId())) {
						loc = i;
						break;
					}
				}
				Intent in = new Intent(MoreActivity.this, mods.get(loc));
				Bundle bundle = new Bundle();
				bundle.putInt("mod_id", loc);
				in.putExtras(bundle);
				startActivity(in);
			}
		});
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
