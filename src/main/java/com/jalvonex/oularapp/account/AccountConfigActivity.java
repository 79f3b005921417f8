/*
 * Builds the screen where the signed-in user edits their nickname, sex, emotion and age codes and
 * portrait, and opens the screens for binding an email or changing the password. onResume loads
 * the default user from AccountSys into the base-class upload fields and the views, and the
 * spinner callbacks keep the three code fields in step with the selections. Submit shows a
 * progress dialog, sends the edited profile through AccountSys and posts the portrait file through
 * the inherited upload. onAccountComplete closes the dialog and shows the result. The typed
 * nickname is kept in the activity preferences across pause and resume.
 */
package com.jalvonex.oularapp.account;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.jalvonex.oularapp.account.handleAccount.BindAccount;
import com.jalvonex.oularapp.account.handleAccount.ChangePwd;
import com.jalvonex.oularapp.api.AppProgressDialog;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DT;

import java.io.File;
import java.io.FileInputStream;

public class AccountConfigActivity extends UploadImageFuncActivity implements AdapterView.OnItemSelectedListener,
		UploadImageFuncActivity.LoadIconListener, AccountSys.onAccountCompleteListener {
	private Button emailBtn;
	private Button handlePwdBtn;
	private TextView showEmailTv;
	private Button commitBtn;
	private Button returnBtn;
	private Spinner sexSp;
	private Spinner emotionSp;
	private Spinner ageSp;
	private Button changePortraitBtn;
	/**
	 * Codes sent on submit, taken from spinner positions in onItemSelected: sex and emotion are
	 * position + 1 and age is the position itself, so the second sex entry gives 2.
	 */
	private int sexType;
	private int ageType;
	private int emotionType;
	private String[] sexStrs;
	private String[] emotionStrs;
	private String[] ageStrs;

	ArrayAdapter<String> sexAdapter;
	ArrayAdapter<String> ageAdapter;
	ArrayAdapter<String> emotionAdapter;
	private EditText nickname;
	private UserInfo user;
	private AccountSys account;
	private TextView id;
	private ImageView portrait;
	/**
	 * One click listener is shared by the back, portrait, bind email, password and submit buttons,
	 * and it dispatches on the view id.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_basic_title_back:
				AccountConfigActivity.this.processBack();
				break;
			case R.id.account_config_portrait_change_btn:
				initChooseImageDialog();
				break;
			case R.id.account_bind_email_btn:
				Intent intent = new Intent(AccountConfigActivity.this, BindAccount.class);
				AccountConfigActivity.this.startActivity(intent);
				break;
			case R.id.account_handle_pwd_btn:
				Intent it = new Intent(AccountConfigActivity.this, ChangePwd.class);
				AccountConfigActivity.this.startActivity(it);
				break;
			case R.id.account_config_submit_btn:
				// The dialog is closed either by perfectUserInfo when the nickname is empty or by
				// onAccountComplete. uploadIcon runs whether or not the name check passed.
				AppProgressDialog.show(AccountConfigActivity.this);
				perfectUserInfo();
				uploadIcon();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Reused by onPause to save the draft and by onDestroy to remove it.
	 */
	SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.z_newaccount_config);
		account = AccountSys.getInstance(this);
		account.setOnAccountSysListener(this);

		id = (TextView) findViewById(R.id.account_config_id_tv);
		nickname = (EditText) findViewById(R.id.account_config_nickname_et);

		// Keep the keyboard hidden until the field is touched
		nickname.setInputType(InputType.TYPE_NULL);
		// The field starts with no input type, so the keyboard stays down until the field is
		// touched. The first touch switches it to text and forwards the event, and returning true
		// consumes the touch here.
		nickname.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				nickname.setInputType(InputType.TYPE_CLASS_TEXT);
				nickname.onTouchEvent(event);
				return true;
			}
		});

		emailBtn = (Button) findViewById(R.id.account_bind_email_btn);

		emailBtn.setOnClickListener(listener);
		handlePwdBtn = (Button) findViewById(R.id.account_handle_pwd_btn);
		showEmailTv = (TextView) findViewById(R.id.account_show_email_tv);
		portrait = (ImageView) findViewById(R.id.account_config_portrait_iv);
		commitBtn = (Button) findViewById(R.id.account_config_submit_btn);
		commitBtn.setOnClickListener(listener);
		changePortraitBtn = (Button) findViewById(R.id.account_config_portrait_change_btn);
		changePortraitBtn.setOnClickListener(listener);
		sexSp = (Spinner) findViewById(R.id.account_config_sex_sp);

		sexStrs = this.getResources().getStringArray(R.array.sex_str);

		sexAdapter = new ArrayAdapter<String>(this, R.layout.account_spinner, sexStrs);
		sexAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		sexSp.setAdapter(sexAdapter);

		sexSp.setSelection(0);

		sexSp.setOnItemSelectedListener(this);

		sexSp.setVisibility(Spinner.VISIBLE);

		emotionSp = (Spinner) findViewById(R.id.account_config_emotion_sp);
		emotionStrs = this.getResources().getStringArray(R.array.emotion_str);
		emotionAdapter = new ArrayAdapter<String>(this, R.layout.account_spinner, emotionStrs);
		emotionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		emotionSp.setAdapter(emotionAdapter);
		emotionSp.setOnItemSelectedListener(this);

		ageSp = (Spinner) findViewById(R.id.account_config_age_sp);

		ageStrs = this.getResources().getStringArray(R.array.age_str);
		ageAdapter = new ArrayAdapter<String>(this, R.layout.account_spinner, ageStrs);
		ageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ageSp.setAdapter(ageAdapter);
		ageSp.setOnItemSelectedListener(this);

		returnBtn = (Button) findViewById(R.id.btn_basic_title_back);
		returnBtn.setOnClickListener(listener);

		setLoadIconListener(this);
	}

	/**
	 * Fills the inherited upload fields (uid, url, action and image paths). initPortrait and
	 * uploadIcon read captureImagePath, so this must run first, which onResume does.
	 */
	private void getUserData() {
		user = account.getDefaultUserLocal();
		uid = user.uid;
		url = account.uploadImageUrl();
		action = "uploadUserIcon";
		captureImagePath = account.getIconLocation(uid);
		TempImagePath = account.getTempIconLocation(uid);
		captureImageFileName = account.captureImageFileName;

	}

	private void setViewData() {
		initPortrait();
		nickname.setText(user.name);
		if (user.name != null) {
			nickname.setSelection(user.name.length()); // 将光标移动到文字的末尾
		}
		id.setText(user.uid);

		// Only when an email is present is the password button shown and given its click listener.
		if (user.email != null && user.email != "") {
			emailBtn.setVisibility(Button.GONE);
			showEmailTv.setVisibility(TextView.VISIBLE);
			showEmailTv.setText(user.email);
			handlePwdBtn.setVisibility(Button.VISIBLE);
			handlePwdBtn.setOnClickListener(listener);
		}
		// Missing codes get defaults before parsing. Stored sex and emotion codes are 1-based, so
		// "3" selects position 2. Age is stored 0-based and selects its position directly.
		if (user.sexType == null) {
			user.sexType = "3";
		}

		sexSp.setSelection(Integer.parseInt(user.sexType) - 1, true);

		if (user.emotionType == null) {
			user.emotionType = "4";
		}

		emotionSp.setSelection(Integer.parseInt(user.emotionType) - 1, true);

		if (user.ageType == null) {
			user.ageType = "0";
		}
		ageSp.setSelection(Integer.valueOf(user.ageType), true);
	}

	/**
	 * Shows the saved portrait file if it exists, otherwise the default app icon.
	 */
	private void initPortrait() {
		File file = new File(captureImagePath);
		if (file.exists()) {

			Bitmap bit = BitmapFactory.decodeFile(captureImagePath);
			portrait.setImageBitmap(bit);
		} else {
			portrait.setImageResource(R.drawable.icon);
		}
	}

	/**
	 * Builds a new UserInfo holding only uid, the current nickname and the three codes. All other
	 * fields stay unset.
	 */
	private UserInfo composeUserInfo() {
		UserInfo perfectuser = new UserInfo();
		perfectuser.uid = user.uid;
		perfectuser.name = nickname.getText().toString();
		perfectuser.ageType = Integer.toString(ageType);
		perfectuser.emotionType = Integer.toString(emotionType);
		perfectuser.sexType = Integer.toString(sexType);
		return perfectuser;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.account_config_sex_sp:
			sexType = position + 1;
			break;

		case R.id.account_config_emotion_sp:
			emotionType = position + 1;
			break;

		case R.id.account_config_age_sp:
			ageType = position;
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	private void perfectUserInfo() {
		UserInfo user = composeUserInfo();
		// Rejects an empty nickname with a toast and closes the progress dialog. Otherwise the
		// profile is composed again from the same views and handed to AccountSys.
		if (user.name == null || user.name.equals("")) {
			AppProgressDialog.cancel();
			DT.showToast(this, "请输入用户名");
		} else {
			account.perfectUserInfo(composeUserInfo());
		}

	}

	private void uploadIcon() {
		File file = new File(captureImagePath);
		// Uploads nothing when no portrait file exists. Otherwise it posts a multipart request
		// with fields a, uid and upimg to the base-class url, then deletes TempImagePath. Any
		// exception, including a missing file between the check and the open, shows the failure
		// toast.
		if (file.exists()) {
			try {
				BitmapFactory.Options bfOptions = new BitmapFactory.Options();
				bfOptions.inDither = false;
				bfOptions.inPurgeable = true;
				bfOptions.inInputShareable = true;
				// Decoding uses a 32 KB scratch buffer and a purgeable, shareable, undithered
				// bitmap stored in the inherited bitMap field.
				bfOptions.inTempStorage = new byte[32 * 1024];
				bitMap = BitmapFactory.decodeFile(captureImagePath, bfOptions);
				RequestParams iconparams = new RequestParams();
				iconparams.put("a", action);
				iconparams.put("uid", uid);

				iconparams.put("upimg", new FileInputStream(captureImagePath), captureImageFileName);
				postContentToUrl(url, iconparams);
				deleteFile(TempImagePath);
			} catch (Exception e) {
				e.printStackTrace();
				DT.showToast(this, "上传图片失败");
			}
		}

	}

	@Override
	public void onloadIconFunc() {
		initPortrait();
	}

	@Override
	protected void onResume() {

		// User data is reloaded on every resume, so edits made in the bind or password screens
		// show up on return. A saved draft is restored only when the nickname is still empty, and
		// -1 marks a missing selection key.
		getUserData();
		setViewData();
		if (nickname.getText().toString() == null || nickname.getText().toString().equals("")) {
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			String restoredText = prefs.getString("text", null);
			if (restoredText != null) {
				nickname.setText(restoredText, TextView.BufferType.EDITABLE);
				int selectionStart = prefs.getInt("selection-start", -1);
				int selectionEnd = prefs.getInt("selection-end", -1);
				if (selectionStart != -1 && selectionEnd != -1) {
					nickname.setSelection(selectionStart, selectionEnd);
				}
			}
		}
		super.onResume();
	}

	@Override
	protected void onPause() {

		// Keep the typed nickname and its selection in the activity preferences
		super.onPause();

		// Saves the nickname text and selection under the keys that onResume reads.
		editor = getPreferences(MODE_PRIVATE).edit();
		editor.putString("text", nickname.getText().toString());
		editor.putInt("selection-start", nickname.getSelectionStart());
		editor.putInt("selection-end", nickname.getSelectionEnd());
		editor.commit();

	}

	@Override
	public void onAccountComplete(BasicConnectBean bean) {
		AppProgressDialog.cancel();
		// Success needs both the profile-update function code and error code "0". Any other
		// callback, including other AccountSys functions, shows the failure toast. The toasts are
		// posted with runOnUiThread so they appear on the main thread whichever thread delivers
		// the callback.
		if (bean.func == AccountSys.ACCOUNT_PERFECT_USER_INFO && bean.getErr_code().equals("0")) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					DT.showToast(AccountConfigActivity.this, "完善信息成功");
				}
			});
		} else {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					DT.showToast(AccountConfigActivity.this, "完善信息失败");
				}
			});
		}

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Only "text" is removed. onResume restores nothing without it, so the selection keys left
		// behind are ignored.
		editor = getPreferences(MODE_PRIVATE).edit();
		editor.remove("text");
		editor.commit();
	}

}
