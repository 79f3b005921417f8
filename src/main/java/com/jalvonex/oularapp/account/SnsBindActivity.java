/*
 * Lists the weibo, qq and rr bindings as three BindItem rows, all fed from the locally stored
 * default user. Rows are built and added in onCreate but first filled in onResume. onResume runs
 * again when NewSnsLoginActivity closes, so a new binding can show.
 */
package com.jalvonex.oularapp.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.oularapp.app_10024.R;

public class SnsBindActivity extends Activity {
	LinearLayout ll;
	BindItem weiboItem, rrItem, qqItem;

	public AccountSys account;
	public UserInfo user;
	TextView title;
	Button title_left;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.z_account_snsbind);
		ll = (LinearLayout) findViewById(R.id.ll_bind_frame);
		title = (TextView) findViewById(R.id.title_text);
		title.setText("我的绑定");
		title_left = (Button) findViewById(R.id.btn_basic_title_back);
		title_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SnsBindActivity.this.finish();
			}
		});
		getUserData();
		addView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		notifyData();
	}

	/**
	 * 获取用户信息;
	 */
	public void getUserData() {
		account = AccountSys.getInstance(SnsBindActivity.this);
		user = account.getDefaultUserLocal();

		weiboItem = new BindItem(this, user, "weibo");
		rrItem = new BindItem(this, user, "rr");
		qqItem = new BindItem(this, user, "qq");
		
	}

	/**
	 * 添加View;
	 */
	public void addView() {
		// Rows appear in this order: weibo, qq, rr.
		ll.addView(weiboItem.ll);
		ll.addView(qqItem.ll);
		ll.addView(rrItem.ll);
	}

	public void notifyData() {
		// Re-reads the stored user so that changes saved while another screen was open reach all
		// three rows.
		user = account.getDefaultUserLocal();
		weiboItem.notifyUserData(user);
		rrItem.notifyUserData(user);
		qqItem.notifyUserData(user);
	}
}
