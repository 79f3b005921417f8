/*
 * Builds one row of the account-binding screen for a single social network, chosen by tag, with
 * the network's name, its icon and a bind or unbind button. The owner adds ll to its layout and
 * must call notifyUserData or notifySelf before the row shows any state, because the constructor
 * only stores the user and tag. Bind opens NewSnsLoginActivity with a URL from AccountSys. Unbind
 * calls AccountSys directly and registers this row as listener. onAccountComplete then toasts the
 * result and redraws from the stored default user.
 */
package com.jalvonex.oularapp.account;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvonex.oularapp.api.API;
import com.jalvonex.oularapp.api.AppProgressDialog;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DT;

class BindItem implements AccountSys.onAccountCompleteListener {

	/**
	 * Inflated with a null parent, so it stays detached until the owner adds it to a layout.
	 */
	public View ll;
	/**
	 * Constant names must equal the tag strings, because setViewState maps the tag with
	 * Channel.valueOf.
	 */
	enum Channel {
		weibo, qq, rr
	}

	String url;
	Intent intent;
	public  String tag;
	private UserInfo user;
	private TextView nameTv;
	private Button bindFuncBtn;
	private ImageView iconIv;
	private AccountSys account;
	private Activity act;
	/**
	 * True after a bind click, false after an unbind click; onAccountComplete reads it to pick the
	 * success message. It stays null until a button is clicked.
	 */
	private Boolean checkBind;
	public BindItem(Activity act, UserInfo user, String tag) {
		ll = act.getLayoutInflater().inflate(R.layout.z_account_binditem, null);
		nameTv = (TextView) ll.findViewById(R.id.sns_bind_tv);
		iconIv = (ImageView) ll.findViewById(R.id.sns_bind_iv);
		bindFuncBtn = (Button) ll.findViewById(R.id.sns_bind_btn);

		account = AccountSys.getInstance(act);
		this.act = act;
		init(user, tag);
	}

	public void init(UserInfo user, String tag) {
		this.user = user;
		this.tag = tag;
	}

	public void notifySelf() {
		user = account.getDefaultUserLocal();
		setViewState();
	}

	public void notifyUserData(UserInfo user) {
		this.user = user;
		setViewState();
	}

	public void setViewState() {
		// A tag other than weibo, qq or rr makes valueOf throw IllegalArgumentException.
		Channel mChannel = Channel.valueOf(tag);
		String showSnsName;
		switch (mChannel) {
		case qq:
			showSnsName = "腾讯微博";
			// A non-empty nickname is added in parentheses; a null or empty one shows the network
			// name alone.
			if (user.qqName != null && !"".equals(user.qqName)) {
				showSnsName += "(" + user.qqName + ")";
			}
			nameTv.setText(showSnsName);
			iconIv.setImageResource(R.drawable.qq_sns_icon);

			// A non-empty token string means the account is bound, so the button offers unbind.
			// Every redraw replaces the click listener, so it matches the current state.
			if (user.qqStr != null && !"".equals(user.qqStr)) {
				bindFuncBtn.setText("解绑");
				bindFuncBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						checkBind=false;
						// Registered at click time so the result of the cancel call below reaches
						// this row's onAccountComplete.
						account.setOnAccountSysListener(BindItem.this);
						if (API.checkNet(act)) {
							AppProgressDialog.show(act);
							account.cancelQqBind(user);
						} else {
							DT.showToast("没网");
						}

					}
				});
			} else {

				bindFuncBtn.setText("绑定");
				bindFuncBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The bind itself completes in NewSnsLoginActivity; this row shows the
						// change only when its owner refreshes it.
						checkBind=true;
						url = account.getBindQqUrl(user);

						intent = new Intent();
						intent.setClass(act,
								NewSnsLoginActivity.class);
						intent.putExtra("url", url);
						act.startActivity(intent);
					}

				});
			}
			break;
		case weibo:
			showSnsName = "新浪微博";
			if (user.weiboName != null && !"".equals(user.weiboName)) {
				showSnsName += "(" + user.weiboName + ")";
			}
			nameTv.setText(showSnsName);
			iconIv.setImageResource(R.drawable.sina_sns_icon);

			if (user.weiboStr != null && !"".equals(user.weiboStr)) {
				bindFuncBtn.setText("解绑");
				bindFuncBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						checkBind=false;
						account.setOnAccountSysListener(BindItem.this);
						if (API.checkNet(act)) {
							AppProgressDialog.show(act);
							account.cancelWeiBoBind(user);
						} else {
							DT.showToast("没网");
						}

					}
				});
			} else {

				bindFuncBtn.setText("绑定");
				bindFuncBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						checkBind=true;
						url = account.getBindWeiBoUrl(user);
						Intent intent = new Intent();
						intent.setClass(act,
								NewSnsLoginActivity.class);
						intent.putExtra("url", url);
						act.startActivity(intent);

					}

				});
			}
			break;
		case rr:
			showSnsName = "人人网";
			if (user.rrName != null && !"".equals(user.rrName)) {
				showSnsName += "(" + user.rrName + ")";
			}
			nameTv.setText(showSnsName);
			iconIv.setImageResource(R.drawable.rr_sns_icon);

			if (user.rrStr != null && !"".equals(user.rrStr)) {
				bindFuncBtn.setText("解绑");
				bindFuncBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						checkBind=false;
						account.setOnAccountSysListener(BindItem.this);
						if (API.checkNet(act)) {
							AppProgressDialog.show(act);
							account.cancelRrBind(user);
						} else {
							DT.showToast("没网");
						}
					}
				});
			} else {

				bindFuncBtn.setText("绑定");
				bindFuncBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						checkBind=true;
						url = account.getBindRRUrl(user);

						Intent intent = new Intent();
						intent.setClass(act,
								NewSnsLoginActivity.class);
						intent.putExtra("url", url);
						act.startActivity(intent);
					}

				});
			}
			break;
		}
	}

	@Override
	public void onAccountComplete(BasicConnectBean bean) {
		// The dialog closes before the result is checked, so it closes on both success and
		// failure.
		AppProgressDialog.cancel();
		if (bean.getErr_code().equals("0")) {
			// The toast and redraw run on the main thread. notifySelf re-reads the default user,
			// so the button flips between bind and unbind.
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(checkBind){
						DT.showToast("绑定成功");
					}
					else if(!checkBind){
						DT.showToast("解绑成功");
					}
						notifySelf();
				}
			});
		} else {
			// err_code is compared as a string. Any value other than "0" shows this toast with the
			// server's err_msg appended and leaves the row unchanged.
			DT.showToast("操作失败" + bean.getErr_msg());
		}
	}
}
