/*
 * Removes one stored social-network binding. The Intent's "type" extra picks both the icon shown
 * and which preference key the unbind button clears. Unbinding writes an empty string to
 * sinaupdate, rrupdate or qqupdate and then closes the screen, while back just closes it.
 */
package com.jalvonex.oularapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.mobclick.android.MobclickAgent;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DataAccess;
import com.jalvonex.oularapp.data.DataSet;

/**
 * 解除绑定
 */
public class WeiboUnbind extends Activity {
	private Button btn_unbind,btn_back;
	DataAccess dataAccess;
	// 4369: sina, 4370: renren, 4371: qq
	private int type;
	private ImageView imageview_icon;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		this.setContentView(R.layout.weibo_unbind);
		dataAccess = new DataAccess(this);
		// A missing extra falls back to the Sina code.
		type = getIntent().getIntExtra("type", DataSet.SHARE_LOGIN_RESULT_CODE_SINA);
		findViews();
		setListeners();
		if(type == DataSet.SHARE_LOGIN_RESULT_CODE_SINA){
			imageview_icon.setBackgroundResource(R.drawable.sina);
		}else if(type==DataSet.SHARE_LOGIN_RESULT_CODE_QZONE){
			imageview_icon.setBackgroundResource(R.drawable.qq);
		}else{
			imageview_icon.setBackgroundResource(R.drawable.renren);
		}
	}
	
	private void setListeners() {
		btn_back.setOnClickListener(button);
		btn_unbind.setOnClickListener(button);
	}
	private void findViews() {
		btn_unbind = (Button) findViewById(R.id.btn_weibo_unbind);
		btn_back= (Button) findViewById(R.id.btn_weibo_unbind_back);
		imageview_icon= (ImageView) findViewById(R.id.imageview_weibo_unbind_icon);
	}
	
	private View.OnClickListener button = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_weibo_unbind_back:
				WeiboUnbind.this.finish();
				break;
			case R.id.btn_weibo_unbind:
				// An unknown type clears nothing but still finishes.
				switch (type) {
				case DataSet.SHARE_LOGIN_RESULT_CODE_SINA:
					// An empty string is written; the key itself is not removed.
					dataAccess.saveString("sinaupdate", "");
					break;
				case DataSet.SHARE_LOGIN_RESULT_CODE_RENREN:
					dataAccess.saveString("rrupdate", "");
					break;
				case DataSet.SHARE_LOGIN_RESULT_CODE_QZONE:
					dataAccess.saveString("qqupdate", "");
					break;
				}
				WeiboUnbind.this.finish();
				break;
			}
		}
	};
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
