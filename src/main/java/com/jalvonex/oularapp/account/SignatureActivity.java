/*
 * Edits the user's signature with a 50-character limit and a live count of the characters left,
 * then saves it through AccountSys. The text arrives in the "signature" extra. Save trims it,
 * fills in a default name if the user has none and sends the whole user with perfectUserInfo. When
 * onAccountComplete sees that call finish after a save, the activity returns the trimmed text as
 * "content" with RESULT_OK.
 */
package com.jalvonex.oularapp.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvonex.oularapp.api.API;
import com.jalvonex.oularapp.api.AppProgressDialog;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DT;

public class SignatureActivity extends Activity implements View.OnClickListener,AccountSys.onAccountCompleteListener {

	private TextView tv_title;
	private Button btn_back;
	private Button btn_right;
	private EditText et_cotent;//内容
	private TextView hasnumTV;//你还可以输入多少个字
	private TextView hasnum;

	
	/**
	 * Maximum signature length. The literal 50 is also written in onCreate and in the trimming
	 * delete, so all three must change together.
	 */
	int num = 50;
	AccountSys sys;
	UserInfo user;
	
	String mSign="";
	Boolean saveOperate=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sns);
		findViewById();
		initData();
		setListeners();
		et_cotent.setText(getIntent().getStringExtra("signature"));
		Editable etext = et_cotent.getText();
		// Puts the cursor at the end of the preloaded text; the label then shows what is left,
		// e.g. 12 characters leaves 38.
		Selection.setSelection(etext, etext.length());

		hasnumTV.setText(""+(50-et_cotent.length()));
		et_cotent.addTextChangedListener(new TextWatcher()
		{
		    private CharSequence temp;
		    private int selectionStart;
		    private int selectionEnd;
		
		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count,
		            int after) {
		    }
		
		    @Override
		    public void onTextChanged(CharSequence s, int start, int before,
		            int count) {
		        temp = s;
		    }
		
		    @Override
		    public void afterTextChanged(Editable s) {
		        /** 得到光标开始和结束位置 ,超过最大数后记录刚超出的数字索引进行控制 */
		        int number = num - s.length();
		        hasnumTV.setText("" + number);
		        selectionStart = et_cotent.getSelectionStart();
		        selectionEnd = et_cotent.getSelectionEnd();
		        try {
		
		            // Example: 48 characters plus a 5-character paste gives 53, so the label
		            // briefly shows -3. Characters from index 50 on are then deleted and the text
		            // is reset. That setText runs this watcher again, which now sees 50 and shows
		            // 0. Exceptions here are ignored.
		            if (temp.length() > num) {
		
		                s.delete(50, temp.length());
		                int tempSelection = selectionEnd;
		                et_cotent.setText(s);
		                et_cotent.setSelection(tempSelection);
		            }
		
		        } catch (Exception e) {
		
		        }
		    }
		});
}

	private void initData() {
		
		btn_right.setText("保存");
		tv_title.setText("设置签名");
		
		btn_right.setVisibility(View.VISIBLE);
		 sys = AccountSys.getInstance(this);
		// Registering here lets onAccountComplete receive the perfectUserInfo result.
		sys.setOnAccountSysListener(this);
		user=sys.getDefaultUserLocal();
	}


	private void setListeners() {
		btn_back.setOnClickListener(this);
		btn_right.setOnClickListener(this);
	}


	private void findViewById() {
		btn_back = (Button) findViewById(R.id.btn_basic_title_back);
		btn_right = (Button) findViewById(R.id.btn_basic_title_right);
		tv_title = (TextView) findViewById(R.id.title_text);
		et_cotent=(EditText)findViewById(R.id.editview_sns);
		hasnumTV=(TextView)findViewById(R.id.textview_show_nums);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_basic_title_back:
			finish();
			break;
		case R.id.btn_basic_title_right:
			//添加完成后保存
			user.sign=et_cotent.getText().toString().trim();
			mSign=user.sign;
			// A missing name is replaced with the default profile name, because the whole user
			// record is sent with the save.
			if(user.name==null||"".equals(user.name)){
				user.name=this.getResources().getString(R.string.profile_default_name);
			}
			if(API.checkNet(this)){
				AppProgressDialog.show(this);
				// Set only once the request is actually sent, so callbacks that arrive with no
				// save in progress are ignored.
				saveOperate=true;
				sys.perfectUserInfo(user);
			}
			else{
				DT.showToast(this,getResources().getString(R.string.no_net));
			}
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onAccountComplete(BasicConnectBean bean) {
		// Any other callback leaves the progress dialog and the activity as they are.
		if(bean.func==AccountSys.ACCOUNT_PERFECT_USER_INFO && saveOperate){
			AppProgressDialog.cancel();
			setResult(RESULT_OK, new Intent().putExtra("content",mSign));
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	

}
