/*
 * Shows a meeting sign-up form, checks it and sends it to the server. The form asks for name,
 * company, a position from a fixed list, phone, email and a choice about showing the details
 * publicly. onCreate binds the views and prefills four text fields from values saved by an earlier
 * successful sign-up. The register button validates the input, then register() appends the values
 * as query parameters to a stored URL and runs LoadMeetingRegisterTask. The task parses the reply
 * into a Result off the main thread. The fields name through isopen are written by the click
 * handler and read again in the task's onPostExecute, which saves them only when err_code is 0.
 */
package com.jalvonex.oularapp;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.mobclick.android.MobclickAgent;
import com.jalvonex.oularapp.api.API;
import com.jalvonex.oularapp.api.AppProgressDialog;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DT;
import com.jalvonex.oularapp.data.DataAccess;
import com.jalvonex.oularapp.javabean.Result;
import com.jalvonex.sax.SAXMain;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 填写信息
 * 
 */
public class MettingRegisterActivity extends Activity {

	private EditText editText_name;

	/**
	 * Meeting id taken from the launching Intent's "aid" extra; it is sent as a parameter and is
	 * part of the saved registered-flag key.
	 */
	private String aid;

	private EditText editText_company;

	private Spinner spinner_job;

	private EditText editText_phone;

	private EditText editText_email;

	private CheckBox checkBox;

	private Button btn_register;

	private Button btn_login;

	private DataAccess dataAccess;

	private String name, company, job, phone, email, isopen;

	/**
	 * Fixed positions backing the spinner; the selected entry is sent as the position parameter.
	 */
	String[] jobs = { "总理", "总统", "总监", "总裁" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		dataAccess = new DataAccess(this);
		setContentView(R.layout.meeting_register);
		aid = this.getIntent().getStringExtra("aid");
		findViews();
		initDatas();
		btn_register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Captures the form into fields so that onPostExecute can persist exactly the
				// values that were sent.
				name = editText_name.getText().toString().trim();
				company = editText_company.getText().toString().trim();
				job = spinner_job.getSelectedItem().toString();
				phone = editText_phone.getText().toString().trim();
				email = editText_email.getText().toString().trim();

				isopen = checkBox.isChecked() ? "1" : "0";// 是否公开信息:0-不公开,1-公开

				// Checks emptiness first, so the digit-only phone pattern, which also matches an
				// empty string, only ever sees non-empty input.
				if ("".equals(name) || "".equals(company) || "".equals(job) || "".equals(phone) || "".equals(email)) {
					DT.showToast(MettingRegisterActivity.this, "请将信息填写完整");
					return;
				}
				if (!getPhone(phone)) {
					DT.showToast(MettingRegisterActivity.this, "手机号格式不正确");
					return;
				}
				if (!getEmail(email)) {
					DT.showToast(MettingRegisterActivity.this, "邮箱格式不正确");
					return;
				}
				register();
			}
		});
		btn_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}

	private void initDatas() {
		// Prefills from keys written in onPostExecute after a success, so a first-time user sees
		// empty fields.
		editText_name.setText(dataAccess.getString("meeting_name", ""));
		editText_company.setText(dataAccess.getString("meeting_company", ""));
		editText_phone.setText(dataAccess.getString("meeting_phone", ""));
		editText_email.setText(dataAccess.getString("meeting_email", ""));
	}

	/**
	 * 注册
	 */
	protected void register() {
		String url = "";

		try {

			// aid, phone and isopen are appended unencoded; the phone already passed the
			// digits-only check and isopen is "0" or "1". The free-text fields are UTF-8
			// URL-encoded.
			url = dataAccess.getString("METTING_REGISTER_URL") + "&aid=" + aid + "&username=" + URLEncoder.encode(name, "utf-8") + "&company=" + URLEncoder.encode(company, "utf-8") + "&position=" + URLEncoder.encode(job, "utf-8") + "&mobilePhone=" + phone + "&email=" + URLEncoder.encode(email, "utf-8") + "&isopen=" + isopen;
		} catch (UnsupportedEncodingException e1) {
			// Every Java platform supports UTF-8, so this catch is not reached in practice.
			e1.printStackTrace();
		}
		LoadMeetingRegisterTask registerTask = new LoadMeetingRegisterTask();
		registerTask.execute(url);
	}

	private void findViews() {
		// 用户名
		editText_name = (EditText) findViewById(R.id.meeting_register_name);

		// 公司名
		editText_company = (EditText) findViewById(R.id.meeting_register_company);

		// 职称
		spinner_job = (Spinner) findViewById(R.id.meeting_register_job);
		// The adapter shows the jobs array in order, so a spinner position indexes jobs directly.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, jobs);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_job.setAdapter(adapter);
		spinner_job.setOnItemSelectedListener(jobSelectedListener);

		// 手机
		editText_phone = (EditText) findViewById(R.id.meeting_register_phone);

		// 邮箱
		editText_email = (EditText) findViewById(R.id.meeting_register_email);

		// 是否公开
		checkBox = (CheckBox) findViewById(R.id.meeting_register_checkbox);

		btn_register = (Button) findViewById(R.id.meeting_register_button);
		btn_login = (Button) findViewById(R.id.meeting_login_cancel);

	}

	private AdapterView.OnItemSelectedListener jobSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
			// Keeps job in step with the spinner; the click handler also re-reads the selected
			// item, so both paths yield the same string.
			job = jobs[position];
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {
		}
	};

	private boolean getEmail(String email) {
		// Uses find(), so the pattern may match anywhere inside the input rather than the whole
		// string.
		Pattern p = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
		Matcher m = p.matcher(email);
		return m.find();

	}

	private boolean getPhone(String phone) {
		// Anchored pattern that accepts digits only, of any length; for example "13800000000"
		// passes and "138-0000" fails.
		Pattern p = Pattern.compile("^[0-9]*$");
		Matcher m = p.matcher(phone);
		return m.find();
	}

	class LoadMeetingLoginTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AppProgressDialog.show(MettingRegisterActivity.this);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			AppProgressDialog.cancel();
		}
	}

	class LoadMeetingRegisterTask extends AsyncTask<String, Void, Result> {

		@Override
		protected Result doInBackground(String... params) {
			// Runs the request and parsing on the background thread; null comes back when nothing
			// could be read, which onPostExecute reports as no network.
			return SAXMain.readResults(params[0]);
		}

		@Override
		protected void onPreExecute() {
			AppProgressDialog.show(MettingRegisterActivity.this, "注册中");
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Result result) {
			// Dismisses the dialog before any branch, so it closes on success, on failure and on
			// null alike.
			AppProgressDialog.cancel();

			if (result == null) {
				API.ShowToastNoNet(MettingRegisterActivity.this);
			} else {
				if (result.err_code == 0) {
					DT.showToast(MettingRegisterActivity.this, "注册成功");
					dataAccess.saveString("meeting_name", name);
					dataAccess.saveString("meeting_company", company);
					dataAccess.saveString("meeting_job", job);
					dataAccess.saveString("meeting_phone", phone);
					dataAccess.saveString("meeting_email", email);

					// Marks this meeting as registered under a per-meeting key; for aid "12" the
					// key is "12_isRegister".
					dataAccess.saveBoolean(aid + "_isRegister", true);
					MettingRegisterActivity.this.setResult(RESULT_OK);
					finish();
				} else {
					DT.showToast(MettingRegisterActivity.this, "注册失败");
					// On failure the activity stays open so the user can edit the form and try
					// again.
					MettingRegisterActivity.this.setResult(RESULT_CANCELED);
				}
			}

			super.onPostExecute(result);
		}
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
}
