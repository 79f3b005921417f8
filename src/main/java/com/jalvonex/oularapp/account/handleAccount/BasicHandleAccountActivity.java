/*
 * Shared base for the account screens: it inflates one form layout with up to three label/edit
 * rows, a title bar and confirm/cancel buttons, and exposes these views to subclasses. onCreate
 * fixes the call order: views are looked up first, the AccountSys singleton is fetched next, and
 * only then setViewData runs, so subclasses can use both inside it. Subclasses implement
 * handleAccount to validate the rows and pass two strings to a Funcs callback, whose meaning each
 * subclass chooses.
 */
package com.jalvonex.oularapp.account.handleAccount;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.oularapp.account.AccountSys;
import com.jalvonex.oularapp.account.UserInfo;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DT;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class BasicHandleAccountActivity extends Activity{
	
	protected TextView row1_tv, row2_tv, row3_tv;
	protected EditText row1_et, row2_et, row3_et;
	protected TextView title;
	protected Button title_left;
	protected Button title_right;
	protected Button btn_sure;
	protected Button btn_cancel;
	protected LinearLayout linear_row3;
	protected Funcs concreteFunc;
	protected AccountSys account;
	protected UserInfo user = new UserInfo();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bound_account);
		initView();
		account = AccountSys.getInstance(this);
		setViewData();
	}

    public void initView() {
        row1_tv = (TextView) findViewById(R.id.row1_tv);
        row2_tv = (TextView) findViewById(R.id.row2_tv);
        row3_tv = (TextView) findViewById(R.id.row3_tv);
        row1_et = (EditText) findViewById(R.id.row1_et);
        row2_et = (EditText) findViewById(R.id.row2_et);
        row3_et = (EditText) findViewById(R.id.row3_et);
        // The third row is always masked, so subclasses that show it use it for a password
        // confirmation.
        row3_et.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        title = (TextView)findViewById(R.id.title_text);
        title_left = (Button) findViewById(R.id.btn_basic_title_back);
        // Default back behaviour; setBtnListener replaces this listener with the subclass's shared
        // one.
        title_left.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
			}
        });
        title_right = (Button) findViewById(R.id.btn_basic_title_right);
        linear_row3 = (LinearLayout) findViewById(R.id.ll_row3);
        btn_sure = (Button) findViewById(R.id.sure_btn);
        btn_cancel = (Button) findViewById(R.id.cancel_btn);
    }
    
    public void addFocusChangeListener(){
    	 row2_et.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Warns only when focus leaves a view whose id is R.id.login_password and its text
				// is shorter than 6 characters, e.g. "abc".
				if(v.getId() == R.id.login_password && !hasFocus){
					String strName = row2_et.getText().toString(); 
					if(strName.length() < 6)
						DT.showToast(BasicHandleAccountActivity.this, "密码不得少于6位，请重新输入");
				}
			}

        });
    }
    
    public void setBtnListener(View.OnClickListener listener){
    	btn_sure.setOnClickListener(listener);
        btn_cancel.setOnClickListener(listener);
        // Overwrites the back listener set in initView, so the given listener must itself handle
        // btn_basic_title_back to close the screen.
        title_left.setOnClickListener(listener);
        title_right.setOnClickListener(listener);
    }
    public abstract void setViewData();
    public abstract void handleAccount(Funcs func);
    
    public static boolean getEmail(String line) {
        Pattern p = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
        Matcher m = p.matcher(line);
        return m.find();
    }
    
    public interface Funcs{
    	/**
    	 * AddAccount passes email and password, ChangePwd the old and new password, and ForgetPwd
    	 * the new password and the emailed code.
    	 */
    	public void handle(String str1, String str2);
    }
}
