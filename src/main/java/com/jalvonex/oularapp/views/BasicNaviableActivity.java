/*
 * Base activity that shows a title bar and a content area for one app module. onCreate reads the
 * mod_id extra, resolves it to an AppModule from the application's module list, and then sets up
 * the title, background and buttons. The module name decides whether the list view or the content
 * container is shown. Subclasses put their own layout in the container with addContentView.
 * isUpdate and updateVer look up the current module in DataSet.updateList by modId.
 */
package com.jalvonex.oularapp.views;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DataAccess;
import com.jalvonex.oularapp.data.DataSet;
import com.jalvonex.oularapp.javabean.Update;
import com.jalvonex.oularapp.lib.AppCustom;
import com.jalvonex.oularapp.lib.AppModule;

import java.util.ArrayList;

public class BasicNaviableActivity extends Activity {
	protected AppModule mod;
	public String appId;

	public RelativeLayout navLayout;
	public TextView titleText;
	public Button btnRight;
	public Button btnBack;
	public LinearLayout linearBisic;
	public LinearLayout viewContent;
	public ListView listview;
	public int modId;
	String modName;
	private String bgPath;
	public ArrayList<AppModule> listModules = new ArrayList<AppModule>();
	public DataAccess dataAccess;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basic_with_navi_layout);

		dataAccess = new DataAccess(this);
		Bundle bundle = getIntent().getExtras();
		// mod_id is either a module id or a list position; the branch below tells them apart.
		modId = bundle.getInt("mod_id");
		appId = dataAccess.getString("appId");
		listModules = ((AppCustom) getApplication()).getModules();

		// ids above 10000 are module ids, smaller values are list positions
		if (modId > 10000) {
			for (AppModule appMod : listModules) {
				// Stops at the first module whose numeric id matches.
				if (modId == Integer.parseInt(appMod.getId())) {
					mod = appMod;
					break;
				}
			}
		} else {
			// Example: mod_id 2 takes the third module, and modId is then replaced by that
			// module's real id, so isUpdate and updateVer compare ids.
			mod = listModules.get(modId);
			modId = Integer.parseInt(mod.getId());
		}

		// Must be looked up before initButton, which toggles its visibility.
		viewContent = (LinearLayout) findViewById(R.id.Linear_basic_content);

		// Runs after mod is resolved, because the title comes from it.
		initNavibar(mod);
		initBackground();
		initButton();
	}

	/** 设置模块的主界面 */
	public void addContentView(int ViewResId) {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null parent the inflated root's layout_* attributes are not applied.
		viewContent.addView(inflater.inflate(ViewResId, null));
	}

	private void initButton() {
		btnBack = (Button) findViewById(R.id.btn_basic_title_back);
		btnRight = (Button) findViewById(R.id.btn_basic_title_right);
		listview = (ListView) findViewById(R.id.content_list);
		modName = mod.getModuleName();
		// collector and fanswall show the list plus the right button; the named content modules
		// show the container; all others show the list only.
		if ("collector".equals(modName) || "fanswall".equals(modName)) {
			listview.setVisibility(View.VISIBLE);
			viewContent.setVisibility(View.GONE);
			btnRight.setVisibility(View.VISIBLE);
		} else if ("account".equals(modName) || "information".equals(modName) || "introduction".equals(modName) || "setting".equals(modName) 
				|| "music".equals(modName) || "mainteam".equals(modName) || "about".equals(modName) || "video".equals(modName) ) {
			listview.setVisibility(View.GONE);
			viewContent.setVisibility(View.VISIBLE);
			btnRight.setVisibility(View.GONE);
		} else {
			listview.setVisibility(View.VISIBLE);
			viewContent.setVisibility(View.GONE);
			btnRight.setVisibility(View.GONE);
		}
		// Only the back button gets a listener here.
		btnBack.setOnClickListener(button);
	}

	private View.OnClickListener button = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.btn_basic_title_back:
				finish();
				break;
			}

		}

	};

	private void initBackground() {
		/** 设置主背景 */
		linearBisic = (LinearLayout) findViewById(R.id.linear_basic);
		linearBisic.setBackgroundResource(R.drawable.bg);
	}

	/**
	 * 初始化导航栏
	 */
	private void initNavibar(AppModule mod) {

		navLayout = (RelativeLayout) findViewById(R.id.navibar_layout);
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(mod.getName());
	}

	/**
	 * 模块是否有更新
	 */
	public boolean isUpdate() {
		// Returns the isUpdate flag of the first matching entry, or false when the list is null or
		// has no match.
		boolean flag = false;
		if (DataSet.updateList != null) {
			for (Update up : DataSet.updateList) {
				if (String.valueOf(modId).equals(up.AppModuleId)) {
					flag = up.isUpdate;				
					break;
				}
			}
		}
		return flag;
	}

	/**
	 * 更新模块的版本号
	 */
	public void updateVer() {
		// No break here, so each matching entry is saved under the key module id plus "Ver" (e.g.
		// "10025Ver"), and the last one wins.
		if (DataSet.updateList != null) {
			for (Update up : DataSet.updateList) {
				if (String.valueOf(modId).equals(up.AppModuleId)) {
					dataAccess.saveString(up.AppModuleId + "Ver", up.version);
				}
			}
		}
	}
}
