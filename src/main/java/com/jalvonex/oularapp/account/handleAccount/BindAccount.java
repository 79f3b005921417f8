/*
 * Binds an email and password to the locally stored default user. handleAccount compares the
 * password with its confirmation, then checks the email format, emptiness, a length of at least 6
 * and the network; only when all pass does it show the progress dialog and call the Funcs. That
 * callback copies the input onto getDefaultUserLocal() and calls bindEmailAndPwd. The result comes
 * back through onAccountComplete, which cancels the dialog and toasts either success or the
 * server's error message.
 */
package com.jalvonex.oularapp.account.handleAccount;

import android.view.View;
import android.widget.Toast;

import com.jalvonex.oularapp.account.AccountSys;
import com.jalvonex.oularapp.account.BasicConnectBean;
import com.jalvonex.oularapp.api.API;
import com.jalvonex.oularapp.api.AppProgressDialog;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DT;

public class BindAccount extends BasicHandleAccountActivity 
	implements AccountSys.onAccountCompleteListener{
	
	private String email;
	private String password;
	private String sure_password;
	
	@Override
	public void setViewData() {
		title.setText("账户绑定");
		title_right.setVisibility(View.GONE);
		btn_sure.setText("绑定");
		btn_cancel.setText("取消");
		// Registered before any request can be sent, so the bind result is delivered to this
		// screen.
		account.setOnAccountSysListener(this);
		setBtnListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.sure_btn:
					handleAccount(new Funcs() {
						
						@Override
						public void handle(String str1, String str2) {
							user = account.getDefaultUserLocal();
							user.email = str1;
							user.password = str2;
							account.bindEmailAndPwd(user);
						}
					});
					break;
				case R.id.btn_basic_title_back:
					finish();
					break;
				default:
					break;
				}
			}
			
		});
	}


	@Override
	public void handleAccount(Funcs func) {
		email = row1_et.getText().toString();
		password = row2_et.getText().toString();
		sure_password = row3_et.getText().toString();
		// The mismatch check runs first, so "abc123" against "abc124" is reported as a mismatch
		// even when the email is malformed.
		if(!password.equals(sure_password))
			DT.showToast(this, "两次密码需相同");
		else if(getEmail(email)){
			if(email.equals("") || password.equals(""))
				DT.showToast(this, "邮箱或密码不能为空");
			else if(password.length() < 6){
				DT.showToast(this, "密码不能少于6位！");
			}else if(API.checkNet(this)){
				// The progress dialog opens here, before the request, and is closed in
				// onAccountComplete.
				AppProgressDialog.show(BindAccount.this);
				func.handle(email, password);
			}else{
				DT.showToast(this, getResources().getString(R.string.no_net));
			}
		}else{
			Toast.makeText(this, "邮箱格式不正确！请重新输入", Toast.LENGTH_LONG).show();
		}
	}
    
	@Override
	public void onAccountComplete(BasicConnectBean bean) {
		// Cancelled for every callback, before the check on bean.func, so results of other
		// requests also close the dialog.
		AppProgressDialog.cancel();
		if(bean.func == AccountSys.ACCOUNT_BIND_EMAIL_AND_PWD)
			if(bean.getErr_code().equals("0")){
				//成功
				runOnUiThread(new Runnable(){

					@Override
					public void run() {
						DT.showToast(BindAccount.this, "绑定成功");	
					}
					
				});
				
			}else{
				//返回错误以及返回内容
				final String bindEmailErrorMsg = bean.getErr_msg();
				DT.showToast(this, bindEmailErrorMsg);
				runOnUiThread(new Runnable(){

					@Override
					public void run() {
						DT.showToast(BindAccount.this, bindEmailErrorMsg);	
					}
					
				});
				
			}
	}
}
