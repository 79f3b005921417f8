/*
 * Lets the user add another account by email and password on the shared form, with the third row
 * hidden. Pressing confirm runs handleAccount, which validates the fields and only then calls the
 * given Funcs to show the progress dialog and call account.addAnotherUser with "false". The result
 * returns through onAccountComplete: code "2" opens a dialog that, once confirmed, repeats the
 * request with "true"; code "0" closes the screen; code "1" shows the server's message. The email
 * and pwd fields carry the last validated input from handleAccount into that confirmation dialog.
 */
package com.jalvonex.oularapp.account.handleAccount;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.oularapp.account.AccountSys;
import com.jalvonex.oularapp.account.BasicConnectBean;
import com.jalvonex.oularapp.account.UserInfo;
import com.jalvonex.oularapp.api.API;
import com.jalvonex.oularapp.api.AppProgressDialog;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DT;

public class AddAccount extends BasicHandleAccountActivity 
	implements AccountSys.onAccountCompleteListener{

	private Button forgetPwdBtn;
	
	private String email;
	private String pwd;
	
	@Override
	public void setViewData() {
		// Registers this activity with the AccountSys singleton so that results of addAnotherUser
		// reach onAccountComplete.
		account.setOnAccountSysListener(this);
		
		title.setText("添加帐户");
		title_right.setVisibility(View.GONE);
		btn_sure.setText("确定");
		btn_cancel.setText("取消");
		linear_row3.setVisibility(View.GONE);
		
		forgetPwdBtn = (Button) findViewById(R.id.forget_pwd_btn);
		forgetPwdBtn.setVisibility(View.VISIBLE);
		forgetPwdBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddAccount.this, ForgetPwd.class);
				startActivity(intent);
			}
			
		});
		
		// The back button's own listener from initView is replaced by this shared listener, which
		// is why btn_basic_title_back must be handled in this switch to close the screen.
		setBtnListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.sure_btn:
					handleAccount(new Funcs() {
						
						@Override
						public void handle(String email, String pwd) {
							//验证邮箱格式正确之后再显示progressdialog
							AppProgressDialog.show(AddAccount.this);
							user = new UserInfo();
							user.email = email;
							user.password = pwd;
							account.addAnotherUser(user, "false");
						}
					});
					break;
				case R.id.cancel_btn:
					finish();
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
		// Kept in fields rather than locals because showCreateUserDialog later hands these same
		// values to the create-user request.
		email = row1_et.getText().toString();
		pwd = row2_et.getText().toString();
		if(getEmail(email)){
			// Reached only after the pattern matched, so the email is non-empty here and this
			// check in practice catches an empty password.
			if(email.equals("") || pwd.equals("")){
				DT.showToast(this, "邮箱或密码不能为空");
			}else if(pwd.length() < 6){
				DT.showToast(this, "密码不能少于6位！");
			}else if(API.checkNet(this)){
				func.handle(email, pwd);
			}else{
				DT.showToast(this, getResources().getString(R.string.no_net));
			}
		}else{
			Toast.makeText(this, "邮箱格式不正确！请重新输入", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onAccountComplete(BasicConnectBean bean) {
		if(bean.func == AccountSys.ACCOUNT_ADD_NEW_USER){
			final String errorMsg = bean.getErr_msg();
			String errorCode = bean.getErr_code();
			// The dialog is cancelled for every add-user result, including codes other than "0",
			// "1" and "2", which get no other feedback.
			AppProgressDialog.cancel();
			if(errorCode.equals("2")){
				//创建用户
				showCreateUserDialog(this, "提示",new Funcs(){

					@Override
					public void handle(String email, String pwd) {
						user = new UserInfo();
	    				user.email = email;
	    				user.password = pwd;
	    				AppProgressDialog.show(AddAccount.this);
	    				account.addAnotherUser(user, "true");
					}
					
				});
			}else if(errorCode.equals("0")){
				runOnUiThread(new Runnable(){

					@Override
					public void run() {
						Toast.makeText(AddAccount.this, "帐户已添加", Toast.LENGTH_LONG).show();
					}
					
				});
				finish();
			}else if(errorCode.equals("1")){
				runOnUiThread(new Runnable(){

					@Override
					public void run() {
						Toast.makeText(AddAccount.this, errorMsg, Toast.LENGTH_LONG).show();
					}
					
				});
			}
		}
	}
	public void showCreateUserDialog(Context con, String title, Funcs func){
    	// Stored in the shared concreteFunc field so the button listener below can reach it; a
    	// later call replaces the stored callback.
    	concreteFunc = func;
    	TextView tv = new TextView(con);
    	tv.setText("该用户不存在，是否创建新用户?");
    	AlertDialog.Builder dialog = new AlertDialog.Builder(con);
         dialog.setTitle(title);
         dialog.setIcon(android.R.drawable.ic_dialog_info);
         dialog.setView(tv);
         //添加确定按钮
         dialog.setPositiveButton("确定",new DialogInterface.OnClickListener()
         {
             public void onClick(DialogInterface paramDialogInterface, int paramInt)
             {
            	 // Sends the email and pwd from the last handleAccount call, since the dialog
            	 // itself holds only a message and no input fields.
            	 concreteFunc.handle(email, pwd);
             }
         });	
         dialog.show();
    }


}
