/*
 * Map-capable base screen for one app module. onCreate reads the "mod_id" extra, resolves it to an
 * AppModule from the application's module list, then sets up title, background and buttons. The
 * module name chooses between the list and the content container and decides whether the right
 * title button shows. For "fanswall", that button calls API.bind or opens FansWallCommentActivity.
 * Extending MapActivity lets subclasses host a map view inside the container filled by
 * addContentView.
 */
package com.jalvonex.fanswall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.maps.MapActivity;
import com.jalvonex.oularapp.api.API;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DataAccess;
import com.jalvonex.oularapp.data.DataSet;
import com.jalvonex.oularapp.lib.AppCustom;
import com.jalvonex.oularapp.lib.AppModule;
import com.jalvonex.oularapp.lib.utils.AppLog;

import java.util.ArrayList;

/**
 * desc:带有地图的基础页面
 */
public class BasicNaviableWithMapActivity extends MapActivity {

	protected AppModule mod;
	public int modId;
	public DataAccess dataAccess;
	public ListView listview;
	public TextView titleText;
	public Button btnRight;
	private Button btnBack;
	public LinearLayout linearBisic;
	private LinearLayout viewContent;
	private String bgPath;
	public RelativeLayout navLayout;
	String modName;
	protected final int COMMENT_ACTIVITY = 18;
	/** 模块所有信息 **/
	public ArrayList<AppModule> listModules = new ArrayList<AppModule>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.basic_with_navi_layout);
		dataAccess = new DataAccess(this);
		// Extras are required. A missing "mod_id" gives 0, which is treated as list position 0.
		modId = this.getIntent().getExtras().getInt("mod_id");
		AppLog.log("mod_id=" + modId);
		modId = this.getIntent().getExtras().getInt("mod_id");
		listModules = ((AppCustom) (getApplication())).getModules();
		// Ids above 10000 are matched against each module's numeric id, and mod stays null when
		// none matches, so initNavibar then throws. Smaller values index the list: 0 picks the
		// first module, after which modId holds that module's own id.
		if (modId > 10000) {
			for (AppModule tmod : listModules) {
				if (modId == Integer.parseInt(tmod.getId())) {
					mod = tmod;
					break;
				}
			}
		} else {
			mod = listModules.get(modId);
			modId = Integer.parseInt(mod.getId());
		}
		// Looked up before initButton, which sets this container's visibility per module.
		viewContent = (LinearLayout) findViewById(R.id.Linear_basic_content);
		initNavibar(mod);
		initBackground();
		initButton();
	}

	public void addContentView(int layout) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// No parent is given, so the inflated root's layout parameters are not applied. Views
		// accumulate in call order.
		viewContent.addView(inflater.inflate(layout, null));
	}

	private void initButton() {
		btnBack = (Button) findViewById(R.id.btn_basic_title_back);
		btnRight = (Button) findViewById(R.id.btn_basic_title_right);
		listview = (ListView) findViewById(R.id.content_list);
		// The four-way branch below sets list, container and right-button visibility. Any module
		// name not listed falls to the list-only layout with the right button hidden.
		modName = mod.getModuleName();
		if ("collector".equals(modName)) {
			listview.setVisibility(View.VISIBLE);
			viewContent.setVisibility(View.GONE);
			btnRight.setVisibility(View.VISIBLE);
		} else if ("fanswall".equals(modName)) {
			listview.setVisibility(View.GONE);
			viewContent.setVisibility(View.VISIBLE);
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setText(R.string.left_message);
			btnRight.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					handleButton("sinaupdate", DataSet.SHARE_LOGIN_RESULT_CODE_SINA);
				}
			});
		} else if ("account".equals(modName) || "introduction".equals(modName) || "setting".equals(modName)
				|| "music".equals(modName) || "album".equals(modName) || "mainteam".equals(modName)
				|| "about".equals(modName)) {
			listview.setVisibility(View.GONE);
			viewContent.setVisibility(View.VISIBLE);
			btnRight.setVisibility(View.GONE);
		} else {
			listview.setVisibility(View.VISIBLE);
			viewContent.setVisibility(View.GONE);
			btnRight.setVisibility(View.GONE);
		}
		// Back finishes the screen. The shared listener ignores clicks from views with other ids.
		btnBack.setOnClickListener(button);
	}

	private View.OnClickListener button = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_basic_title_back:
				finish();
				break;
			}
		}
	};

	private void initBackground() {
		linearBisic = (LinearLayout) findViewById(R.id.linear_basic);
		linearBisic.setBackgroundResource(R.drawable.bg);
	}

	private void initNavibar(AppModule mod) {
		navLayout = (RelativeLayout) findViewById(R.id.navibar_layout);
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(mod.getName());
	}

	@Override
	protected boolean isRouteDisplayed() {
		// 必须的，有关地图信息可以在这里实现
		return false;
	}

	protected void handleButton(String key, int code) {
		// The stored value for key picks the path. Empty or absent calls API.bind with code.
		// Otherwise the comment screen opens with request code 17 and the resolved module id.
		if (dataAccess.getString(key, "").equals("")) {
			API.bind(this, DataSet.TYPE_FANWALL_GOOGLE_MAP, code);
		} else {
			Intent it = new Intent(this, FansWallCommentActivity.class);
			it.putExtra("type", DataSet.TYPE_FANWALL_GOOGLE_MAP);
			it.putExtra("modId", modId);
			startActivityForResult(it, 17);
		}
	}
}
