/*
 * Resets a forgotten password in two steps on the shared form. First only the email row and the
 * acquire button are shown; handleAuth validates the email and runs GetAuthCodeTask, which fetches
 * and SAX-parses the response from account.getAuthUrl(email). On error code "0" setNewPwdView
 * reveals rows for the emailed code, the new password and its confirmation. Confirm then runs
 * handleAccount, whose Funcs calls account.resetUserPwd with a user holding the stored email and
 * new password, plus the code.
 */
package com.jalvonex.oularapp.account.handleAccount;

import android.os.AsyncTask;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalvonex.oularapp.account.BasicConnectBean;
import com.jalvonex.oularapp.account.BasicConnectHandler;
import com.jalvonex.oularapp.account.UserInfo;
import com.jalvonex.oularapp.api.API;
import com.jalvonex.oularapp.api.AppProgressDialog;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DT;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class ForgetPwd extends BasicHandleAccountActivity{
	
	private LinearLayout ll_row1, ll_row2;
	private Button acquireAuthBtn;
	
	private String url;
	private String email, newPwdStr, sure_newPwdStr, authCode;
	/**
	 * Starts true; while true the back button closes the screen instead of returning to the email
	 * step.
	 */
	private boolean authState = true;
	
	@Override
	public void setViewData() {
		setAuthView();
		setBtnListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.sure_btn:
					handleAccount(new Funcs() {
						
						@Override
						public void handle(String str1, String str2) {
							user = new UserInfo();
							// Uses the email field saved by handleAuth, because row one now holds
							// the verification code.
							user.email = email;
							user.password = str1;
							account.resetUserPwd(user, str2);
						}
					});
					break;
				case R.id.cancel_btn:
					finish();
					break;
				case R.id.btn_basic_title_back:
					if(authState)
						finish();
					else{
						authState = false;
						setAuthView();
					}
					break;
				default:
					break;
				}
			}
		});
	}
	
	private void setAuthView(){
		row1_tv.setHint(R.string.email);
		row1_et.setHint(R.string.hint_enter_email);
		// These rows are looked up here, so setAuthView must run before setNewPwdView touches
		// them; setViewData calls it first.
		ll_row1 = (LinearLayout) findViewById(R.id.ll_row1);
		ll_row2 = (LinearLayout) findViewById(R.id.ll_row2);
		ll_row2.setVisibility(View.GONE);
		linear_row3.setVisibility(View.GONE);
		row3_et.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		btn_sure.setVisibility(View.GONE);
		btn_cancel.setVisibility(View.GONE);
		
		acquireAuthBtn = (Button) findViewById(R.id.acquire_auth_code_btn);
		acquireAuthBtn.setVisibility(View.VISIBLE);
		acquireAuthBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				handleAuth();
			}
			
		});
	}
	
	private void setNewPwdView(){
		title.setText("修改密码");
		btn_sure.setText("确定");
		row1_tv.setText("验证码：");
		row1_et.setHint("请输入邮箱收到的验证码");
		// Clears the typed email so the code field starts empty; the email itself survives in the
		// email field.
		row1_et.setText("");
		ll_row1.setVisibility(View.VISIBLE);
		ll_row2.setVisibility(View.VISIBLE);
		linear_row3.setVisibility(View.VISIBLE);
		acquireAuthBtn.setVisibility(View.GONE);
		btn_sure.setVisibility(View.VISIBLE);
		btn_cancel.setVisibility(View.VISIBLE);
	}
	
	public void handleAuth(){
		email = row1_et.getText().toString();
		if(getEmail(email)){
			if(email.equals(""))
				DT.showToast(this, "邮箱不能为空");
			else if(API.checkNet(this)){
				GetAuthCodeTask getAuthCode = new GetAuthCodeTask();
				// The request URL is built from the validated email; account is set in onCreate
				// before this can run.
				url = account.getAuthUrl(email);
				getAuthCode.execute(new String[] { url });
			}else
				DT.showToast(this, getResources().getString(R.string.no_net));
		}else
			Toast.makeText(this, "邮箱格式不正确！请重新输入", Toast.LENGTH_LONG).show();
	}

	@Override
	public void handleAccount(Funcs func) {
		authCode = row1_et.getText().toString();
		newPwdStr = row2_et.getText().toString();
		sure_newPwdStr = row3_et.getText().toString();
		// Checked in order: empty code, then password mismatch, then network; only if all pass is
		// the new password sent along with the code.
		if (authCode.equals("") || authCode == null) {
			DT.showToast(this, "验证码不能为空");
		} else if (!newPwdStr.equals(sure_newPwdStr)) {
			DT.showToast(this, "两次密码需相同");
		} else if (API.checkNet(this)) {
			func.handle(newPwdStr, authCode);
		} else {
			DT.showToast(this, getResources().getString(R.string.no_net));
		}
	}
	
	/**
	 * 获取邮箱验证码
	 */
	public class GetAuthCodeTask extends
			AsyncTask<String, Void, BasicConnectBean> {

		@Override
		protected BasicConnectBean doInBackground(String... params) {

			String url = params[0];
			BasicConnectBean bean = null;
			BasicConnectHandler defaulthandler = new BasicConnectHandler();
			try {
				// Get a SAXParser from the SAXPArserFactory
				SAXParserFactory factory = SAXParserFactory.newInstance();
				try {
					// Disables external entity loading where the parser allows it; a parser that
					// rejects these features throws, and its defaults are kept.
					factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (Exception ignored) {
					// 解析器不支持这些特性时沿用默认设置
				}
				SAXParser parser = factory.newSAXParser();
				// parse with a String treats it as a URI, fetching the response and feeding it to
				// the handler, which builds the BasicConnectBean.
				parser.parse(url, defaulthandler);
			} catch (Exception e) {
				// Any network or parse failure returns null, which onPostExecute reports as a
				// failed request.
				return bean;
			}
			// Get the parsed data

			bean = defaulthandler.getFeedBackBean();

			return bean;
		}

		@Override
		protected void onPreExecute() {
			AppProgressDialog.show(ForgetPwd.this);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(BasicConnectBean result) {
			AppProgressDialog.cancel();
			// The null test comes first, so a failed fetch shows the failure toast instead of
			// reading an error code.
			if (result != null && result.getErr_code().equals("0")) {
				DT.openDialog(ForgetPwd.this, "验证码已经发送给邮箱,请注意查收");
				setNewPwdView();
			} else
				DT.showToast(ForgetPwd.this, "验证码获取失败,请确认邮箱已经注册过");
		}
	}
}
