/*
 * Provides the account settings screen: it edits the local nickname, binds or unbinds three social
 * accounts, changes the password and logs out. A single click listener routes every button.
 * Binding goes through handleButton, which chooses between the bind web page and the unbind screen
 * from a stored value per service. The password dialog checks its three fields on the UI thread;
 * when they pass, ChangePasswordTask sends the request in the background and stores the new
 * password only on success.
 */
package com.jalvonex.oularapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mobclick.android.MobclickAgent;
import com.jalvonex.oularapp.account.AccountSys;
import com.jalvonex.oularapp.account.NewSnsLoginActivity;
import com.jalvonex.oularapp.account.UserInfo;
import com.jalvonex.oularapp.api.API;
import com.jalvonex.oularapp.api.AppProgressDialog;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DT;
import com.jalvonex.oularapp.data.DataAccess;
import com.jalvonex.oularapp.data.DataSet;
import com.jalvonex.oularapp.javabean.Result;
import com.jalvonex.sax.SAXMain;

import java.lang.reflect.Field;

public class BindWeiboActivity extends Activity {
	// 通用控件
	private Button backButton;

	/**
	 * Resolved once in onCreate; user is the locally stored default account for which the bind
	 * URLs are built.
	 */
	public AccountSys account;
	public UserInfo user;
	private Button sinaButton;
	private Button qqButton;
	private Button rrButton;
	private Button btn_nickname;
	private Button btn_change_password;
	private Button btn_login_out;

	DataAccess dataAccess;

	private String nickname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		dataAccess = new DataAccess(this);
		account = AccountSys.getInstance(this);
		user = account.getDefaultUserLocal();
		setContentView(R.layout.bindweiboactivity);
		findViews();
		setListeners();
		// The nickname lives in preferences, defaults to an empty string, and is shown after a
		// fixed label.
		nickname = dataAccess.getString("nickname", "");
		btn_nickname.setText("昵称       " + nickname);
	}

	private void setListeners() {
		sinaButton.setOnClickListener(button);
		backButton.setOnClickListener(button);
		qqButton.setOnClickListener(button);
		rrButton.setOnClickListener(button);
		btn_nickname.setOnClickListener(button);
		btn_change_password.setOnClickListener(button);
		btn_login_out.setOnClickListener(button);
	}

	private void findViews() {
		backButton = (Button) findViewById(R.id.btn_backaccount);
		sinaButton = (Button) findViewById(R.id.btn_sina);
		qqButton = (Button) findViewById(R.id.btn_qq);
		rrButton = (Button) findViewById(R.id.btn_rr);
		btn_nickname = (Button) findViewById(R.id.btn_nickname);
		btn_change_password = (Button) findViewById(R.id.btn_change_password);
		btn_login_out = (Button) findViewById(R.id.btn_login_out);
	}

	// 未绑定时打开绑定页面，已绑定时打开解绑页面
	private void handleButton(String update, int code) {
		// A service counts as bound when its stored value ("sinaupdate", "qqupdate" or "rrupdate")
		// is non-empty.
		String updateString = dataAccess.getString(update, "");
		if (updateString.equals("")) {
			Intent intent = new Intent(this, NewSnsLoginActivity.class);
			// The Sina bind URL is the default and is replaced for QQ or RenRen; any other code
			// keeps the Sina URL.
			String url = AccountSys.getInstance(this).getBindWeiBoUrl(user);
			if (code == DataSet.SHARE_LOGIN_RESULT_CODE_QZONE) {
				url = AccountSys.getInstance(this).getBindQqUrl(user);
			} else if (code == DataSet.SHARE_LOGIN_RESULT_CODE_RENREN) {
				url = AccountSys.getInstance(this).getBindRRUrl(user);
			}
			intent.putExtra("url", url);
			startActivity(intent);
		} else
			unbind_weibo(code);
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

	private void unbind_weibo(int code) {
		Intent in = new Intent(this, WeiboUnbind.class);
		in.putExtra("type", code);
		startActivity(in);
	}

	private View.OnClickListener button = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_backaccount:
				finish();
				break;
			case R.id.btn_nickname:
				DT.showEditDialog(BindWeiboActivity.this, "请输入昵称", nickname,
						new DT.EditDialogListener() {

							@Override
							public void onEditDown(String content) {
								btn_nickname.setText("昵称       " + content);
								// The entered text is saved as given, even when empty.
								dataAccess.saveString("nickname", content);
							}
						});

				break;

			case R.id.btn_sina:
				handleButton("sinaupdate", DataSet.SHARE_LOGIN_RESULT_CODE_SINA);
				break;
			case R.id.btn_qq:
				handleButton("qqupdate", DataSet.SHARE_LOGIN_RESULT_CODE_QZONE);
				break;
			case R.id.btn_rr:
				handleButton("rrupdate", DataSet.SHARE_LOGIN_RESULT_CODE_RENREN);
				break;
			case R.id.btn_change_password:
				showChangePasswordDialog();
				break;
			case R.id.btn_login_out:
				// Logging out only clears the local login flag and resets the nickname; the stored
				// email and password are kept.
				dataAccess.saveBoolean("hasLogin", false);
				dataAccess.saveString("nickname", "匿名");
				finish();
				break;

			}
		}
	};

	/**
	 * These are reassigned each time the dialog is built, so they always refer to the fields of
	 * the latest dialog.
	 */
	private EditText old_password;
	private EditText new_password;
	private EditText makesure_new_password;

	public void showChangePasswordDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(
				BindWeiboActivity.this);
		dialog.setTitle("修改密码");
		dialog.setIcon(android.R.drawable.ic_dialog_info);

		LayoutInflater aLayoutInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View aLoginPanel = aLayoutInflater.inflate(
				R.layout.change_password, null, false);

		old_password = (EditText) aLoginPanel
				.findViewById(R.id.editview_old_password);
		new_password = (EditText) aLoginPanel
				.findViewById(R.id.editview_new_password);
		makesure_new_password = (EditText) aLoginPanel
				.findViewById(R.id.editview_makesure_new_password);
		dialog.setView(aLoginPanel);
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The checks run in order. First, all three fields must be non-empty after
				// trimming. Next, the new password and its confirmation must match untrimmed.
				// Last, both need at least four characters, so "abc" fails and "abcd" passes.
				if (!"".equals(old_password.getText().toString().trim())
						&& !"".equals(new_password.getText().toString().trim())
						&& !"".equals(makesure_new_password.getText()
								.toString().trim())) {

					if (new_password
							.getText()
							.toString()
							.equals(makesure_new_password.getText().toString())) {
						if (new_password.getText().toString().length() > 3
								&& makesure_new_password.getText().toString()
										.length() > 3) {
							ChangePasswordTask changePasswordTask = new ChangePasswordTask();
							// The current email is sent as both email and newemail, so only the
							// password changes. Uri.encode percent-encodes each value, so
							// characters such as & or = in a password do not split the query.
							changePasswordTask.execute(
									dataAccess.getString("USER_PROFILE")
											+ "&appuid="
											+ dataAccess
													.getString("appuid", "0")
											+ "&email="
											+ Uri.encode(dataAccess.getString("email",
													"user@mail.example"))
											+ "&pass="
											+ Uri.encode(old_password.getText().toString())
											+ "&newemail="
											+ Uri.encode(dataAccess.getString("email",
													"user@mail.example"))
											+ "&newpass="
											+ Uri.encode(new_password.getText().toString()));

							// 将mShowing变量设为true，允许对话框关闭
							try {
								// Here dialog is the clicked Dialog. Its superclass's mShowing
								// field decides whether the automatic dismiss after a button click
								// takes effect; setting it true lets the dialog close once the
								// request is sent.
								Field field = dialog.getClass().getSuperclass()
										.getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dialog, true);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							// 这里强制不关闭对话框
							try {
								// Marking the dialog as not showing turns the following automatic
								// dismiss into a no-op, so it stays open with the user's input
								// ready to correct.
								Field field = dialog.getClass().getSuperclass()
										.getDeclaredField("mShowing");
								field.setAccessible(true);
								// 将mShowing变量设为false，表示对话框已关闭
								field.set(dialog, false);
							} catch (Exception e) {
								e.printStackTrace();
							}
							DT.showToast(BindWeiboActivity.this, "请输入长度大于4的新密码");
						}
					} else {
						// 这里强制不关闭对话框
						try {
							Field field = dialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							// 将mShowing变量设为false，表示对话框已关闭
							field.set(dialog, false);
						} catch (Exception e) {
							e.printStackTrace();
						}
						DT.showToast(BindWeiboActivity.this, "两次新密码需一致！");
					}
				} else {
					DT.showToast(BindWeiboActivity.this, "密码不能为空！");
					// 这里强制不关闭对话框
					try {
						Field field = dialog.getClass().getSuperclass()
								.getDeclaredField("mShowing");
						field.setAccessible(true);
						// 将mShowing变量设为false，表示对话框已关闭
						field.set(dialog, false);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		});
		dialog.setNegativeButton("暂不", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		// 输入有误时对话框被强制保留，取消或返回时也能关闭
		dialog.setOnCancelListener(DT.CLOSE_KEPT_DIALOG);
		dialog.show();
	}

	/**
	 * 修改密码任务
	 */
	class ChangePasswordTask extends AsyncTask<String, Void, Result> {

		@Override
		protected Result doInBackground(String... arg0) {
			// Fetches and parses the reply to the assembled URL; a null result is reported as no
			// network.
			return SAXMain.readResults(arg0[0]);
		}

		@Override
		protected void onPreExecute() {
			AppProgressDialog.show(BindWeiboActivity.this);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Result result) {
			AppProgressDialog.cancel();
			if (result == null) {
				API.ShowToastNoNet(BindWeiboActivity.this);
			} else {
				// err_code 0 means success. The new password is then stored locally, read from the
				// dialog field as it stands when the reply arrives.
				if (result.err_code == 0) {
					DT.showToast(BindWeiboActivity.this, "修改成功");
					dataAccess.saveString("pass", new_password.getText()
							.toString());
				} else {
					DT.showToast(BindWeiboActivity.this,
							"修改失败:" + result.err_msg);
				}
			}
			super.onPostExecute(result);
		}

	}
}
