/*
 * Changes the password of the locally stored default user. Row one is relabelled and masked for
 * the old password, while rows two and three take the new password and its confirmation.
 * handleAccount requires the two new entries to match, both old and new to have at least 6
 * characters, and a network. It then passes the old and new password to the Funcs, which calls
 * updateUserPwd on the default user carrying the old password.
 */
package com.jalvonex.oularapp.account.handleAccount;

import android.text.InputType;
import android.view.View;

import com.jalvonex.oularapp.api.API;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DT;

public class ChangePwd extends BasicHandleAccountActivity {

	private String oldPwdStr, newPwdStr, sure_newPwdStr;


	@Override
	public void setViewData() {
		title.setText("修改密码");
		row1_tv.setText("原密码");
		row1_et.setHint("请输入原密码");
		row1_et.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		row2_tv.setText("新密码");
		row3_tv.setText("确认新密码");
		btn_sure.setText("确定");
		btn_cancel.setText("取消");
		setBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.sure_btn:
					handleAccount(new Funcs() {
						@Override
						public void handle(String str1, String str2) {
							user = account.getDefaultUserLocal();
							// The user's password field carries the old password; the new one
							// travels as the separate second argument.
							user.password = str1;
							account.updateUserPwd(user, str2);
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
		oldPwdStr = row1_et.getText().toString();
		newPwdStr = row2_et.getText().toString();
		sure_newPwdStr = row3_et.getText().toString();
		if (!newPwdStr.equals(sure_newPwdStr)) {
			DT.showToast(this, "两次密码需相同");
		} else if (newPwdStr.length() < 6 || oldPwdStr.length() < 6) {
			DT.showToast(this, "密码不能少于6位！");
		} else if (API.checkNet(this)) {
			func.handle(oldPwdStr, newPwdStr);
		} else {
			DT.showToast(this, getResources().getString(R.string.no_net));
		}

	}

}
