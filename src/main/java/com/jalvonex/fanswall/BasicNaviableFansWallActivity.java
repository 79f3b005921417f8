/*
 * Base screen for one app module with a title bar. onCreate reads the "mod_id" extra, resolves it
 * to an AppModule from the application's module list, then fills the title, background and buttons
 * in that order. The module name decides whether the list or the content container is shown and
 * whether the right title button appears. For "fanswall", that button leads either to API.bind or
 * to FansWallCommentActivity. Subclasses place their layout in the content container through
 * addContentView.
 */
package com.jalvonex.fanswall;

import android.app.Activity;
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

import com.jalvonex.oularapp.api.API;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DataAccess;
import com.jalvonex.oularapp.data.DataSet;
import com.jalvonex.oularapp.lib.AppCustom;
import com.jalvonex.oularapp.lib.AppModule;
import com.jalvonex.oularapp.lib.utils.AppLog;

import java.util.ArrayList;

public class BasicNaviableFansWallActivity extends Activity {

	protected AppModule mod;
	public DataAccess dataAccess;
	public int modId;
	String modName;
	public ListView listview;
	public TextView titleText;
	public Button btnRight;
	private Button btnBack;
	public LinearLayout linearBisic;
	private LinearLayout viewContent;
	private String bgPath;
	public RelativeLayout navLayout;
	protected final int COMMENT_ACTIVITY = 18;
	/** 模块所有信息 **/
	public ArrayList<AppModule> listModules = new ArrayList<AppModule>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.basic_with_navi_layout);
		dataAccess = new DataAccess(this);
		// The starting Intent must carry extras. Without a "mod_id" key, getInt yields 0, which is
		// read as list position 0 below.
		modId = this.getIntent().getExtras().getInt("mod_id");
		AppLog.log("mod_id=" + modId);
		// A module id above 10000 is looked up in the branch below, not by position.
		if (modId <= 10000)
			mod = ((AppCustom) (getApplication())).getModules().get(modId);
		listModules = ((AppCustom) (getApplication())).getModules();
		// Values above 10000 are matched against each module's numeric id. If none matches, mod
		// stays null and initNavibar fails on it. Smaller values are list positions: 2 selects the
		// third module, and modId is then replaced by that module's own id.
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
		// Must be found before initButton, which toggles its visibility, and before any
		// addContentView call.
		viewContent = (LinearLayout) findViewById(R.id.Linear_basic_content);
		initNavibar(mod);
		initBackground();
		initButton();
	}

	/**
	 * Inflating with no parent drops the root layout parameters of the inflated file. Each call
	 * appends after earlier content.
	 */
	public void addContentView(int layout) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		viewContent.addView(inflater.inflate(layout, null));
	}

	private void initButton() {
		btnBack = (Button) findViewById(R.id.btn_basic_title_back);
		btnRight = (Button) findViewById(R.id.btn_basic_title_right);
		listview = (ListView) findViewById(R.id.content_list);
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
			// Only the fanswall case installs a right-button listener. In the collector case the
			// button shows with no handler set here.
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

	protected void handleButton(String key, int code) {
		// An absent key reads as "", so a missing or empty stored value routes to API.bind with
		// the given code instead of the comment screen.
		if (dataAccess.getString(key, "").equals("")) {
			API.bind(this, DataSet.TYPE_FANWALL_GOOGLE_MAP, code);
		} else {
			Intent it = new Intent(this, FansWallCommentActivity.class);
			it.putExtra("type", DataSet.TYPE_FANWALL_GOOGLE_MAP);
			// Passes the resolved module id, not the list position, since onCreate has already
			// rewritten modId.
			it.putExtra("modId", modId);
			startActivityForResult(it, 17);
		}
	}
}
