/*
 * Lets the user comment on a weibo passed in the extras, within a 140-character limit. A
 * TextWatcher keeps the remaining-count label current and removes a character typed past the
 * limit. On send, a worker thread URL-encodes the text and prefixes "@name:" when a cid is
 * present. It then builds a request URL for the stored SNS type, fetches it through
 * SAXMain.readSinaForward and stores the reply in the sns field. The handler cancels the progress
 * dialog, shows a toast and always finishes the activity.
 */
package com.jalvonex.oularapp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.jalvonex.oularapp.api.AppProgressDialog;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DT;
import com.jalvonex.oularapp.data.DataAccess;
import com.jalvonex.oularapp.javabean.SNS;
import com.jalvonex.oularapp.javabean.Weibo;
import com.jalvonex.sax.SAXMain;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 微博评论
 *
 */
public class CommentSinaActivity extends Activity{
	
	private Button btn_back;
	private Button btn_send;
	private EditText edit_content;
	private DataAccess dataAccess;
	/**
	 * URL-encoded comment text, built on the worker thread.
	 */
	private String content;
	private String action;
	private SNS sns;
	private String cid;
	private String name;
	/**
	 * Supplies the aid sent as the id parameter.
	 */
	private Weibo weibo;
	private TextView hasnumTV;
	private TextView text_title;
	
	/** 最大文字数 */
	int num = 140;


	TextView hasnum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.sns);
		dataAccess = new DataAccess(this);
		findViews();
		setListeners();
		//软键盘自动弹出
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
		        InputMethodManager inputManager = (InputMethodManager)  
		        		edit_content.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
		        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);  
			}
		}, 100);
		this.text_title.setText("评论");
		Bundle bundle = getIntent().getExtras();
		// When there are no extras the activity toasts and calls finish(), but onCreate still runs
		// on to the end.
		if (bundle != null) {
			weibo = (Weibo) bundle.getSerializable("weibo");
			action = bundle.getString("action");
			// Null becomes "", so the later "".equals(cid) check works and no "null" reaches the
			// URL.
			cid = bundle.getString("cid") == null ? "" : bundle.getString("cid");
			name = bundle.getString("name") == null ? "" : bundle.getString("name");
		} else {
			DT.showToast(this, "数据异常");
			finish();
		}
		//剩余字数
		Editable etext = edit_content.getText();
		Selection.setSelection(etext, etext.length());
		// Empty text starts the label at 140.
		hasnumTV.setText((num - edit_content.length()) + "");
		
		//监听内容改变
		edit_content.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// At 141 characters the label first shows -1. The character before the cursor is then
			// deleted and the text is set back, which runs this watcher again and refreshes the
			// count.
			public void afterTextChanged(Editable s) {
				int number = num - s.length();
				hasnumTV.setText("" + number);
				
				selectionStart = edit_content.getSelectionStart();
				selectionEnd = edit_content.getSelectionEnd(); 
				if (temp.length() > num) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					edit_content.setText(s);
					edit_content.setSelection(tempSelection);
				}
				
			}
		});
	}
	
	/**
	 * Cancels the dialog for any message. Only message 0 picks a toast: success when err_code is
	 * "0", failure otherwise or when sns is null. Every message then finishes the activity.
	 */
	private Handler handle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			AppProgressDialog.cancel();
			switch (msg.what) {
			case 0:
				if (sns != null) {
					if (sns.getErr_code().equals("0")) {
						DT.showToast(CommentSinaActivity.this, "发送成功");
					} else {
						DT.showToast(CommentSinaActivity.this, "发送失败");
					}
				} else {
					DT.showToast(CommentSinaActivity.this, "发送失败");
				}
				break;
			default:
				break;
			}
			finish();
		};
	};
	
	private void findViews() {
		hasnumTV = (TextView) findViewById(R.id.textview_show_nums);
		this.text_title = (TextView)findViewById(R.id.title_text);
		btn_back = (Button) findViewById(R.id.btn_basic_title_back);
		btn_send = (Button) findViewById(R.id.btn_basic_title_right);
		edit_content = (EditText) findViewById(R.id.editview_sns);
		btn_send.setVisibility(Button.VISIBLE);
		btn_send.setText("评论");
	}
	
	private void setListeners() {
		btn_back.setOnClickListener(button);
		btn_send.setOnClickListener(button);
	}
	
	/**
	 * Both title buttons share this listener, which dispatches on the view id.
	 */
	private View.OnClickListener button = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_basic_title_back:
				CommentSinaActivity.this.finish();
				break;
			case R.id.btn_basic_title_right:
				// Text is not trimmed here, so whitespace alone is sent.
				if (edit_content.getText().toString().length() == 0) {
					edit_content.setError("请输入信息");
				} else {
					// The dialog is shown on the main thread before the worker starts and is
					// cancelled by the handler.
					AppProgressDialog.show(CommentSinaActivity.this, "发送中");
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							try{
								// Encoding keeps characters such as & and = in the text from
								// splitting the query; if encoding fails, content keeps its
								// previous value.
								content = URLEncoder.encode(edit_content.getText().toString(), "utf-8");
							}	
							catch(UnsupportedEncodingException e){
								e.printStackTrace();
							}
							
							if (!"".equals(cid)) {
								try {
									// Only the name is encoded, so name "ab" with text "hi" gives
									// "@ab:hi".
									content = "@" +  URLEncoder.encode(name, "utf-8") + ":" + content;
								} catch (UnsupportedEncodingException e) {
									content = "@" + name + ":" + content;
									e.printStackTrace();
								}
							}
							String url = "";
							
							// The stored type defaults to "sina". Sina and qq differ only in the
							// type value and the stored token key, sinaupdate or qqupdate. "rr" or
							// any other value leaves url empty.
							if ("sina".equals(dataAccess.getString("app_sns_type", "sina"))) {
								// Parameters are appended with "&" directly to the stored
								// SERVER_WEIBO_APPID string.
								url = dataAccess.getString("SERVER_WEIBO_APPID") + "&a=" + action
								+ "&type=sina&str=" + dataAccess.getString("sinaupdate", "") + "&comment=" + content
								+ "&id=" + weibo.getAid() + "&cid=" + cid;
							} else if ("qq".equals(dataAccess.getString("app_sns_type", "sina"))) {
								url = dataAccess.getString("SERVER_WEIBO_APPID") + "&a=" + action
								+ "&type=qq&str=" + dataAccess.getString("qqupdate", "") + "&comment=" + content
								+ "&id=" + weibo.getAid() + "&cid=" + cid;
							} else if ("rr".equals(dataAccess.getString("app_sns_type", "sina"))) {
								
							}
							// The reply goes into the shared sns field, and message 0 is sent
							// whatever it holds.
							sns = SAXMain.readSinaForward(url);
							handle.sendEmptyMessage(0);
						}
					});
					thread.start();
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pause and resume are both forwarded to MobclickAgent with this activity.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	

}
