/*
 * Lets the user edit and send a short text of at most 140 characters to a social service chosen by
 * intent extras. onCreate builds the starting text from those extras. A TextWatcher keeps a
 * remaining-count label current and trims input past the limit. Pressing send starts a background
 * thread that either calls a forward URL built from stored settings (weibo type with no action) or
 * posts a form through sendSNS. Both paths store the parsed result in the shared sns field and
 * signal the handler, which shows a toast on the UI thread and closes the activity.
 */
package com.jalvonex.oularapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.jalvonex.oularapp.account.AccountSys;
import com.jalvonex.oularapp.account.UserInfo;
import com.jalvonex.oularapp.api.AppProgressDialog;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DT;
import com.jalvonex.oularapp.data.DataAccess;
import com.jalvonex.oularapp.data.DataSet;
import com.jalvonex.oularapp.handler.SAXSNS;
import com.jalvonex.oularapp.javabean.SNS;
import com.jalvonex.sax.SAXMain;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class ShareSnsActivity extends Activity {

	private Button btn_back, btn_send;
	private String content;
	private String descContent;
	private EditText edit_content;
	/**
	 * The worker thread writes this result and the handler reads it after the message arrives.
	 */
	private SNS sns;
	/**
	 * Response body from sendSNS; it is set only when the reply status is 200.
	 */
	private String xml;
	private int type;
	private String aid;
	private DataAccess dataAccess;
	UserInfo user;
	AccountSys account;
	/**
	 * Character limit used by the watcher and by the weibo truncation; the other branches use the
	 * literal 140.
	 */
	int num = 140;
	TextView hasnum;
	private TextView text_title, hasnumTV;
	int sns_bind = 0;
	private String action;
	private boolean isSend;
	private String picUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.sns);
		dataAccess = new DataAccess(this);

		findViews();
		setListeners();
		account = AccountSys.getInstance(this);
		Intent in = getIntent();
		type = in.getIntExtra("type", 0);
		content = in.getStringExtra("text");
		picUrl = in.getStringExtra("picUrl");
		descContent = in.getStringExtra("desc_content");
		// For weibo, the title shows the original text and a description, when present, is
		// appended after a colon. Past 140 characters the result is cut to 137 plus "...", so 150
		// characters become 137 + 3 = 140.
		if (type == DataSet.TYPE_WEIBO) {
			aid = in.getStringExtra("aid");
			text_title.setText(content);
			if (descContent != null) {
				content = content + ":" + descContent;
				if (content.length() > num) {
					content = content.substring(0, num - 3) + "...";
				}
			}

		} else {
			// Other types read the target service key from "action" and keep only the first 140
			// characters of the text.
			action = in.getStringExtra("action");
			text_title.setText("分享");
			if (content.length() > 140) {
				content = content.substring(0, 140);
			}
		}
		edit_content.setText(content);
		Editable etext = edit_content.getText();
		// Places the cursor at the end of the prefilled text.
		android.text.Selection.setSelection(etext, etext.length());
		// Shows how many characters remain; 100 prefilled characters leave 40.
		hasnumTV.setText(140 - edit_content.length() + "");
		edit_content.addTextChangedListener(new TextWatcher() {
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
				// Updates the remaining count, then trims text that passed the limit by deleting
				// from index 140 on, re-setting the text and restoring the cursor to the selection
				// end from before the trim. Pasting up to 150 characters removes the last 10.
				// Re-setting the text re-enters this watcher, but at 140 characters nothing more
				// is cut. Any exception thrown while trimming is ignored.
				int number = num - s.length();
				hasnumTV.setText(number + "");
				selectionStart = edit_content.getSelectionStart();
				selectionEnd = edit_content.getSelectionEnd();
				try {
					if (temp.length() > num) {
						s.delete(140, temp.length());
						int tempSelection = selectionEnd;
						edit_content.setText(s);
						edit_content.setSelection(tempSelection);
					}
				} catch (Exception e) {

				}
			}
		});

	}

	/**
	 * Binds the views and turns the title bar's right button into a visible send button.
	 */
	private void findViews() {
		hasnumTV = ((TextView) findViewById(R.id.textview_show_nums));
		text_title = ((TextView) findViewById(R.id.title_text));
		btn_back = (Button) findViewById(R.id.btn_basic_title_back);
		btn_send = (Button) findViewById(R.id.btn_basic_title_right);
		btn_send.setVisibility(View.VISIBLE);
		btn_send.setText("发送");
		edit_content = (EditText) findViewById(R.id.editview_sns);
	}

	private void setListeners() {
		btn_back.setOnClickListener(button);
		btn_send.setOnClickListener(button);

	}

	/**
	 * Back finishes the activity. Send rejects empty text with an inline error, shows a progress
	 * dialog and does the network work on a new thread, off the UI thread.
	 */
	private View.OnClickListener button = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_basic_title_back:
				finish();
				break;
			case R.id.btn_basic_title_right:

				if (edit_content.getText().toString().length() == 0) {
					edit_content.setError("请输入信息");
					return;
				}

				AppProgressDialog.show(ShareSnsActivity.this, "发送中");

				Thread thread = new Thread(new Runnable() {
					public void run() {
						// The text is URL-encoded here because it is concatenated into a query
						// string; sendSNS instead passes it as a form parameter that the entity
						// encodes.
						if (type == DataSet.TYPE_WEIBO && action == null) {
							try {
								content = URLEncoder.encode(edit_content
										.getText().toString(), "utf-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							String url = "";
							// The service comes from the stored "app_sns_type" setting, which
							// defaults to "sina". The stored value for that service is passed as
							// str and aid as faram.
							if ("sina".equals(dataAccess.getString(
									"app_sns_type", "sina"))) {
								url = dataAccess.getString("SNS_FORWARD")
										+ "&str="
										+ dataAccess
												.getString("sinaupdate", "")
										+ "&comment=" + content + "&faram="
										+ aid + "&type=sina";
							} else if ("qq".equals(dataAccess.getString(
									"app_sns_type", "sina"))) {
								url = dataAccess.getString("SNS_FORWARD")
										+ "&str="
										+ dataAccess.getString("qqupdate", "")
										+ "&comment=" + content + "&faram="
										+ aid + "&type=qq";
							} else if ("rr".equals(dataAccess.getString(
									"app_sns_type", "sina"))) {
							}

							sns = SAXMain.readSinaForward(url);

							// Message 0 only wakes the handler; the result itself travels through
							// the sns field.
							handle.sendEmptyMessage(0);
						} else {
							// Posts the unencoded text and sends the stored value keyed by action
							// as str.
							sns = sendSNS(
									action,
									edit_content.getText().toString(),
									dataAccess.getString(action, ""), picUrl);
							handle.sendEmptyMessage(0);
						}
					}
				});
				thread.start();

				break;
			}
		}
	};
	/**
	 * Runs on the UI thread. It closes the dialog and reports success only when the parsed
	 * err_code equals "0". It finishes the activity in every case.
	 */
	private Handler handle = new Handler() {
		public void handleMessage(Message msg) {
			// 取消进度条
			AppProgressDialog.cancel();
			if (sns != null) {
				if (sns.getErr_code().equals("0")) {
					DT.showToast(ShareSnsActivity.this, "发送成功");
				} else {
					DT.showToast(ShareSnsActivity.this, "发送失败");

				}
			} else {
				DT.showToast(ShareSnsActivity.this, "发送失败");

			}
			finish();

		};
	};

	/**
	 * Maps an action key to a service type; unknown or null actions fall back to "sina".
	 */
	public String getSnstype(String action) {
		String snsType = "sina";
		if ("sinaupdate".equals(action)) {
			snsType = "sina";
		} else if ("qqupdate".equals(action)) {
			snsType = "qq";
		} else if ("rrupdate".equals(action)) {
			snsType = "rr";
		}
		return snsType;
	}

	/**
	 * Posts comment, str, type and, for any type except "qq", picurl as a UTF-8 form to the stored
	 * SNS_PUB_NEW URL. The XML reply is then SAX-parsed by SAXSNS into the sns field. Parser and
	 * I/O errors are printed, and the current sns value, possibly null, is returned.
	 */
	public SNS sendSNS(String action, String comment, String str,
			String picurl) {
		SAXParserFactory sf = SAXParserFactory.newInstance();
		try {
			String url = dataAccess.getString("SNS_PUB_NEW");
			HttpPost httpPost = new HttpPost(url);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("comment", comment));
			params.add(new BasicNameValuePair("str", str));
			params.add(new BasicNameValuePair("type", getSnstype(action)));
			if (!"qq".equals(getSnstype(action))) {
				params.add(new BasicNameValuePair("picurl", picurl));
			}
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpPost); // 执行POST方法
			if (httpResponse.getStatusLine().getStatusCode() == 200) { // 判断是否请求成功
				xml = EntityUtils.toString(httpResponse.getEntity());
			}
			// no response body to parse
			if (xml == null) {
				// With no body there is nothing to parse, so the existing sns value is returned.
				return sns;
			}

			SAXParser sp = sf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// keep the parser from loading external entities where supported
			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
			}
			SAXSNS xh = new SAXSNS();
			xr.setContentHandler(xh);
			xr.parse(new InputSource(new StringReader(xml)));
			sns = xh.getSns();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sns;
	}

	/**
	 * Pause and resume are reported to MobclickAgent.
	 */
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
