/*
 * Shows the default local account's profile: portrait, name, id, sex, emotion, age and signature.
 * It also links to the signature editor, the profile editor, social binding and account switching.
 * onCreate only finds views, sets listeners and loads the label arrays. onResume reloads the user
 * from AccountSys and refills the views each time the screen comes back, so edits made on the
 * other screens appear here. The portrait is taken from a local file if one exists, otherwise
 * downloaded from the user's icon, otherwise the default icon is used.
 */
package com.jalvonex.oularapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvonex.oularapp.account.AccountConfigActivity;
import com.jalvonex.oularapp.account.AccountIconLoader;
import com.jalvonex.oularapp.account.AccountSwitchActivity;
import com.jalvonex.oularapp.account.AccountSys;
import com.jalvonex.oularapp.account.SignatureActivity;
import com.jalvonex.oularapp.account.SnsBindActivity;
import com.jalvonex.oularapp.account.UserInfo;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DataSet;
import com.jalvonex.oularapp.views.BasicNaviableActivity;

import java.io.File;

public class AccountActivity extends BasicNaviableActivity implements View.OnClickListener {


	private Button perfectInfoBtn;
	private TextView name;
	private TextView sex;
	private TextView emotion;
	private TextView age;
	/**
	 * Label arrays indexed by the user's codes: sex and emotion codes start at 1, while age codes
	 * start at 0.
	 */
	private String[] sexStrs;
	private String[] emotionStrs;
	private String[] ageStrs;
	
	private TextView signature;
	
	private ImageButton signature_image;
	private ImageButton signature_iv;
	private AccountSys account;
	private ImageView portrait;
	private TextView id;
	private View bindRL;
	private View switchRL;
	/**
	 * Local file path of the user's portrait, built from the uid.
	 */
	private String captureImagePath;
	private UserInfo user;
	private ProgressBar downloadIconBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.z_newaccount_act);
		portrait = (ImageView) findViewById(R.id.icon_iv);
		name = (TextView) findViewById(R.id.new_account_name_tv);
		id = (TextView) findViewById(R.id.new_account_id_tv);
		sex = (TextView) findViewById(R.id.new_account_sex_tv);
		emotion = (TextView) findViewById(R.id.new_account_emotion_tv);
		age = (TextView) findViewById(R.id.new_account_age_tv);
		
		signature = (TextView) findViewById(R.id.new_account_signature_tv);
		signature_image = (ImageButton) findViewById(R.id.new_account_signature_ib);
		perfectInfoBtn = (Button) findViewById(R.id.perface_info_btn);
		perfectInfoBtn.setOnClickListener(this);
		bindRL = findViewById(R.id.account_bind_rl);
		bindRL.setOnClickListener(this);
		switchRL = findViewById(R.id.account_switch_rl);
		switchRL.setOnClickListener(this);

		signature.setOnClickListener(this);
		signature_image.setOnClickListener(this);
		downloadIconBar = (ProgressBar) findViewById(R.id.icon_loader_pbar);
		
		ageStrs = this.getResources().getStringArray(R.array.age_str);
		emotionStrs = this.getResources().getStringArray(R.array.emotion_str);
		sexStrs = this.getResources().getStringArray(R.array.sex_str);
		
		findViewById(R.id.Linear_basic_content).setBackgroundResource(R.drawable.bitmap_bg_repeat2);
	}
	
	private void getUserData(){
		account = AccountSys.getInstance(AccountActivity.this);
		user = account.getDefaultUserLocal();
		// Requires user to be set, so getUserData has to run before setViewData.
		captureImagePath = account.getIconLocation(user.uid);
		initPortrait();
	}
	
	private void setViewData(){
		if (user.name != null) {
			name.setText(user.name);
		} else {
			name.setText(R.string.profile_default_name);
		}
		
		id.setText(user.uid);
		// A sexType of "2" selects index 1, the second label; a code outside 1 to the array length
		// throws.
		sex.setText(sexStrs[Integer.valueOf(user.sexType) - 1]);
		emotion.setText(emotionStrs[Integer.valueOf(user.emotionType) -1]);
		// Age codes are used directly, so "0" selects the first label.
		age.setText(ageStrs[Integer.valueOf(user.ageType)]);
		
		// Cleared first, so a previous user's signature does not remain when the new one is empty.
		signature.setText("");
		
		// A non-empty signature is shown as text; otherwise the image button stands in for it.
		if ( (user.sign != null && !"".equals(user.sign)) ) {
			showSignatureText();
			signature.setText(user.sign);
		} else {
			showSignatureImage() ;
		}
	}
	private void initPortrait() {
		// Hidden until one of the three sources below supplies an image.
		portrait.setVisibility(View.GONE);
		File file = new File(captureImagePath);
		// A cached local file takes priority over downloading.
		if (file.exists()) {
			Bitmap bit = BitmapFactory.decodeFile(captureImagePath);
			portrait.setImageBitmap(bit);
			portrait.setVisibility(View.VISIBLE);
		} else if (user.icon != null && !user.icon.equals("")) {
			// The spinner stays visible until the download callback hides it.
			downloadIconBar.setVisibility(View.VISIBLE);
			AccountIconLoader accountLoader = new AccountIconLoader(user, this);
			accountLoader.loadDrawable(new AccountIconLoader.iconDownLoadCallBack() {

				@Override
				public void downLoadCallBack(Drawable drawable, int index) {
					portrait.setImageDrawable(drawable);
					downloadIconBar.setVisibility(View.GONE);
					portrait.setVisibility(View.VISIBLE);
				}

			});
		} else {
			// Fallback when there is neither a local file nor an icon to download.
			portrait.setImageResource(R.drawable.icon);
			portrait.setVisibility(View.VISIBLE);
		}
	}

	public void initBtn() {
		perfectInfoBtn = (Button) findViewById(R.id.perface_info_btn);
		perfectInfoBtn.setOnClickListener(this);
		signature_iv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// The image button and the text both open SignatureActivity with the current text trimmed,
		// and the result comes back under DataSet.USER_SIGNATURE.
		case R.id.new_account_signature_ib:
			intent = new Intent(this, SignatureActivity.class);
			intent.putExtra("signature", signature.getText().toString().trim());
			this.startActivityForResult(intent, DataSet.USER_SIGNATURE);
			break;
		case R.id.new_account_signature_tv:
			intent = new Intent(this, SignatureActivity.class);
			intent.putExtra("signature", signature.getText().toString().trim());
			this.startActivityForResult(intent, DataSet.USER_SIGNATURE);
			break;
		case R.id.perface_info_btn:
			intent = new Intent(this, AccountConfigActivity.class);
			this.startActivity(intent);
			break;
		case R.id.account_bind_rl:
			intent = new Intent(this, SnsBindActivity.class);
			this.startActivity(intent);
			break;
		case R.id.account_switch_rl:
			intent = new Intent(this, AccountSwitchActivity.class);
			this.startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result for the signature request, with data attached, updates the
		// view.
		if (resultCode == RESULT_OK && requestCode == DataSet.USER_SIGNATURE
				&& data != null) {
			showSignatureText();
			// The edited signature comes back in the "content" extra.
			signature.setText(data.getStringExtra("content"));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void showSignatureImage() {
		signature_image.setVisibility(View.VISIBLE);
		signature.setVisibility(View.GONE);
	}

	private void showSignatureText() {
		// Only the text is made visible; the image button's visibility is left as it is.
		signature.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onResume() {
	    // Runs on every return to this screen, not only the first, so changes made in the launched
	    // activities are picked up.
	    getUserData();
	    setViewData();
	    super.onResume();
	}
}
