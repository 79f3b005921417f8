/*
 * Runs the social-account login and binding screen. onCreate reads the uid, uname and resultCode
 * extras and picks one of three flows. Two flows load a server page in the WebView; when a URL
 * containing oauth_verifier finishes loading, they inject a script whose alert carries the
 * results, and onJsAlert stores them through DataAccess. The Sina flow may then open an email
 * dialog that registers an account through LoadRegisterAfterSinaTask. The form flow posts an email
 * and password on a worker thread, and mHandler brings the parsed SNS back to the main thread.
 * LoginURL, title and resultCode are shared with the callbacks, so each flow sets them before
 * loading.
 */
package com.jalvonex.oularapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.mobclick.android.MobclickAgent;
import com.jalvonex.oularapp.api.API;
import com.jalvonex.oularapp.api.AppProgressDialog;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DT;
import com.jalvonex.oularapp.data.DataAccess;
import com.jalvonex.oularapp.data.DataSet;
import com.jalvonex.oularapp.handler.SAXSNS;
import com.jalvonex.oularapp.javabean.Login;
import com.jalvonex.oularapp.javabean.SNS;
import com.jalvonex.sax.SAXMain;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

/**
 * Oular微博登录
 */
public class ShareLoginActivity extends Activity {
	/**
	 * Start URL of the active WebView flow; isLoginHost compares callback hosts against it, so it
	 * must be set before loadUrl.
	 */
	String LoginURL;
	private DataAccess dataAccess;
	public static final int SHARE_LOGIN_REQUEST_CODE = 0x4140;
	public static final int SHARE_LOGIN_RESULT_CODE_SINA = 0x4141;
	public static final int SHARE_LOGIN_RESULT_CODE_RENREN = 0x4142;
	public static final int SHARE_LOGIN_RESULT_CODE_QZONE = 0x4143;
	/**
	 * Missing uid or uname extras become empty strings, so they are never null when appended to
	 * LoginURL or compared with the stored nickname.
	 */
	private String uid;
	private String uname;
	final int RENREN_LOGIN_RESULT = 33569;
	/**
	 * Read once in onCreate; the QQ flow's onJsAlert reads it again to choose which key receives
	 * the result.
	 */
	private int resultCode;
	SNS sns = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		com.mobclick.android.MobclickAgent.onError(this);
		// Must come before setContentView, because window features cannot be requested after
		// content is set; it enables the title progress bar that onProgressChanged drives.
		this.requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.yh_share_login);
		dataAccess = new DataAccess(this);
		Intent in = getIntent();
		uid = (in.getStringExtra("uid") == null ? "" : in
				.getStringExtra("uid"));
		uname = in.getStringExtra("uname") == null ? "" : in
				.getStringExtra("uname");
		resultCode = in.getIntExtra("resultCode", 0x0000);
		// Zero (the default when the extra is absent) or a negative code closes the screen at
		// once. A positive code that matches none of the DataSet cases leaves the screen open with
		// nothing started.
		if (resultCode > 0) {
			switch (resultCode) {
			case DataSet.SHARE_LOGIN_RESULT_CODE_SINA:
				LoginSinaOAuth("sinalogin", "新浪微博");
				break;
			case DataSet.SHARE_LOGIN_RESULT_CODE_RENREN:
				renrenLogin();
				break;
			case DataSet.SHARE_LOGIN_RESULT_CODE_QZONE:
				LoginQQOAuth("qqlogin", "QQ微博");
				break;
			default:
				break;
			}
		} else {
			finish();
		}
	}

	/**
	 * Provider label shown in the title bar; set by each WebView flow and reread in
	 * onPageFinished.
	 */
	private String title = null;

	/**
	 * Accepts an alert only when its page host equals LoginURL's host, ignoring case. For example,
	 * a page on "API.host" matches a LoginURL on "api.host". If either URL is null or the page has
	 * no host, the result is false.
	 */
	private boolean isLoginHost(String url) {
		if (url == null || LoginURL == null) {
			return false;
		}
		String host = Uri.parse(url).getHost();
		String loginHost = Uri.parse(LoginURL).getHost();
		return host != null && host.equalsIgnoreCase(loginHost);
	}

	private void LoginSinaOAuth(String action, String title_type) {
		title = title_type;
		setTitle("登录" + title + "加载中...");
		webview = (WebView) findViewById(R.id.share_login_webView);
		webview.setVisibility(View.VISIBLE);
		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSaveFormData(false);
		settings.setSavePassword(false);
		settings.setDefaultTextEncodingName("UTF-8");
		// Builds the start URL from the stored BIND_SINA_URL, which must already hold a query
		// string, because the parameters are joined with "&".
		LoginURL = dataAccess.getString("BIND_SINA_URL") + "&action=newSinaLogin&appuid="
				+ uid;
		webview.setWebViewClient(new WebViewClient() {
			// Loads every navigated URL in this WebView instead of handing it to another app, so
			// the callback page stays where the injected script can read it.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				webview.loadDataWithBaseURL("",
						"<html><body>网页加载失败，请检查网络</body></html>", "text/html",
						"utf-8", "");
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				setTitle("登录" + title);
				// On the callback page, the script reads six tag values in a fixed order and joins
				// them with commas into one alert, which onJsAlert below splits back apart.
				if (url.contains("oauth_verifier")) {
					view.loadUrl("javascript:alert(document.getElementsByTagName(\"appuid\")[0].firstChild.nodeValue+\",\"+document.getElementsByTagName(\"suid\")[0].firstChild.nodeValue+\",\"+document.getElementsByTagName(\"uname\")[0].firstChild.nodeValue+\",\"+document.getElementsByTagName(\"email\")[0].firstChild.nodeValue+\",\"+document.getElementsByTagName(\"icon\")[0].firstChild.nodeValue+\",\"+document.getElementsByTagName(\"sinastr\")[0].firstChild.nodeValue);");
				} else {
					super.onPageFinished(view, url);
				}
			}

		});
		webview.setWebChromeClient(new WebChromeClient() {
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				// Handles only callback alerts from the login host; confirm() is called first so
				// the page script is released before the values are stored.
				if (url.contains("oauth_verifier") && isLoginHost(url)) {
					result.confirm();
					// Index order follows the injected script: 0 appuid, 1 suid, 2 uname, 3 email,
					// 4 icon, 5 sinastr.
					String[] msg = message.split(",");
					dataAccess.saveString("appuid", msg[0]);
					dataAccess.saveString("suid", msg[1]);
					// Replaces the nickname only while the stored one equals the uname extra. When
					// neither exists, both are empty strings, so the nickname is saved.
					if (dataAccess.getString("nickname", "").equals(uname)) {
						dataAccess.saveString("nickname", msg[2]);
					}
					dataAccess.saveString("icon", msg[4]);
					dataAccess.saveString("sinaupdate", msg[5]);
					DT.showToast(ShareLoginActivity.this, getResources()
							.getString(R.string.bind_success));
					dataAccess.saveBoolean("hasLogin", true);
					setTitle("新浪微博绑定成功");
					view.loadData(
							"<html><body>为什么要注册Oular帐号？拥有Oular帐号可以发表评论，与粉丝们互动。还等什么，快注册吧"
									+ "</body></html>", "text/html", "utf-8");
					// The literal text "null" means the server returned no email. The user is then
					// offered registration and the screen stays open; otherwise the email is saved
					// and the screen closes.
					if ("null".equals(msg[3])) {
						showBindOularDialog();
					} else {
						dataAccess.saveString("email", msg[3]);
						finish();
					}
					return true;
				}
				// 其他页面的提示框交给WebView自己显示并确认，页面的脚本才能继续
				return super.onJsAlert(view, url, message, result);
			}

			public void onProgressChanged(WebView view, int newProgress) {
				// WebView reports progress from 0 to 100, but the window progress bar runs from 0
				// to 10000, so 45 becomes 4500.
				ShareLoginActivity.this.setProgress(newProgress * 100);
			}
		});

		webview.loadUrl(LoginURL);
	}

	private String xml;

	/**
	 * 人人网登陆
	 */
	public SNS renrenLogin(String email, String pwd) {
		SAXParserFactory sf = SAXParserFactory.newInstance();
		try {
			String url = dataAccess.getString("SHARE_URL");
			HttpPost httpPost = new HttpPost(url);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("action", "rrlogin"));
			params.add(new BasicNameValuePair("oauth", "rr"));
			params.add(new BasicNameValuePair("email", email));
			params.add(new BasicNameValuePair("pwd", pwd));
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				xml = EntityUtils.toString(httpResponse.getEntity());
			} else {
				return null;
			}
			SAXParser sp = sf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// Turns off external general and parameter entities, so the parser does not fetch
			// outside resources named in the reply.
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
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

	private EditText emailForm;
	private EditText passwordForm;

	private void renrenLogin() {
		setTitle("登录人人网");
		(((LinearLayout) findViewById(R.id.share_login_form)))
				.setVisibility(View.VISIBLE);
		emailForm = (EditText) findViewById(R.id.share_login_email);
		passwordForm = (EditText) findViewById(R.id.share_login_password);
		Button submit = (Button) findViewById(R.id.share_login_submit);

		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The field text is read on the UI thread before the worker starts, because views
				// must not be touched from another thread.
				final String email = emailForm.getText().toString();
				final String pass = passwordForm.getText().toString();
				new Thread() {
					@Override
					public void run() {
						SNS sns = renrenLogin(email, pass);
						// Hands the SNS result, possibly null, to mHandler, which calls
						// postRenrenResultBack on the main thread.
						mHandler.obtainMessage(RENREN_LOGIN_RESULT, sns)
								.sendToTarget();
					}
				}.start();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.mobclick.android.MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.mobclick.android.MobclickAgent.onResume(this);
	}

	/**
	 * 验证邮箱是否和规则匹配
	 */
	private static boolean getEmail(String line) {
		Pattern p = Pattern
				.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
		Matcher m = p.matcher(line);
		// 查找符合规则的子串
		return m.find();
	}

	public void openSureDialog(String email, String pass) {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle("恭喜您注册成功");
		// Shows the email and password that the server returned; only the confirm button closes
		// the screen.
		ad.setMessage("您的邮箱：" + email + "\n您的密码：" + pass);
		ad.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		ad.show();
	}

	// 登录新浪微博注册
	public void showBindOularDialog() {
		final EditText edit = new EditText(this);
		edit.setHint("请输入您的邮箱");
		android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(
				this);
		dialog.setTitle("现在输入您的邮箱即可获得Oular帐号");
		dialog.setIcon(android.R.drawable.ic_dialog_info);
		dialog.setView(edit);
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// A valid email starts the registration task before the dialog closes; the task
				// shows its own progress dialog.
				if (getEmail(edit.getText().toString())) {
					LoadRegisterAfterSinaTask task = new LoadRegisterAfterSinaTask();
					task.execute(edit.getText().toString());
					Field field;
					try {
						field = dialog.getClass().getSuperclass()
								.getDeclaredField("mShowing");
						field.setAccessible(true);
						// 将mShowing变量设为true，允许对话框关闭
						field.set(dialog, true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Field field;
					try {
						field = dialog.getClass().getSuperclass()
								.getDeclaredField("mShowing");
						field.setAccessible(true);
						// 将mShowing变量设为false，使对话框保持显示
						field.set(dialog, false);
					} catch (Exception e) {
						e.printStackTrace();
					}
					DT.showToast(ShareLoginActivity.this, "邮箱格式不正确，请重新输入");
				}
			}
		});
		dialog.setNegativeButton("暂不", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		// 邮箱有误时对话框被强制保留，返回时也能关闭
		dialog.setOnCancelListener(DT.CLOSE_KEPT_DIALOG);
		dialog.show();
	}

	/**
	 * Registers an account for the email typed in the bind dialog. It shows a progress dialog
	 * while the request runs, then stores the returned profile or shows the error.
	 */
	class LoadRegisterAfterSinaTask extends AsyncTask<String, Void, Login> {

		@Override
		protected Login doInBackground(String... params) {
			return SAXMain
					.readLogin(dataAccess.getString("REGISTER_URL")
							+ "&email="
							+ URLEncoder.encode(params[0])
							+ "&deviceid="+ DataSet.deviceId+"&appuid="+dataAccess.getString("appuid","123456"));
		}

		protected void onPreExecute() {
			super.onPreExecute();
			AppProgressDialog.show(ShareLoginActivity.this);
		}

		protected void onPostExecute(Login result) {
			super.onPostExecute(result);
			AppProgressDialog.cancel();
			// A null Login is reported as a network problem. err_code 0 stores the profile,
			// including the password, and marks the user as logged in, and the confirmation dialog
			// then closes the screen. Any other code shows err_msg and leaves the screen open.
			if (result == null)
				API.ShowToastNoNet(ShareLoginActivity.this);
			else if (result.err_code == 0) {
				dataAccess.saveString("appuid", result.appuid);
				dataAccess.saveString("nickname", result.uname);
				dataAccess.saveString("icon", result.icon);
				dataAccess.saveString("sinaupdate", result.sinastr);
				dataAccess.saveString("email", result.email);
				dataAccess.saveString("pass", result.pass);
				dataAccess.saveBoolean("hasLogin", true);
				openSureDialog(result.email, result.pass);
			} else {
				DT.openDialog(ShareLoginActivity.this, result.err_msg);
			}
		}

	}

	private WebView webview;

	/**
	 * Created while the activity is constructed on the main thread, so it is bound to the main
	 * looper and handleMessage may touch views and call finish.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RENREN_LOGIN_RESULT:
				postRenrenResultBack(msg);
				break;

			default:
				break;
			}

		}
	};

	/**
	 * 登录QQ微博
	 */
	private void LoginQQOAuth(String action, String title_type) {
		title = title_type;
		setTitle("登录" + title + "加载中...");
		webview = (WebView) findViewById(R.id.share_login_webView);
		webview.setVisibility(View.VISIBLE);
		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSaveFormData(false);
		settings.setSavePassword(false);
		// Start URL is the stored SHARE_URL with the action as its first query parameter.
		LoginURL = dataAccess.getString("SHARE_URL") + "?action="
				+ action;
		webview.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				webview.loadDataWithBaseURL("",
						"<html><body>网页加载失败</body></html>", "text/html",
						"utf-8", "");
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				setTitle("登录" + title);
				if (url.contains("oauth_verifier")) {
					// On the callback page, the text of the first "string" element is passed out
					// through a JavaScript alert.
					view.loadUrl("javascript:alert(document.getElementsByTagName(\"string\")[0].firstChild.nodeValue);");
				} else {
					super.onPageFinished(view, url);
				}
			}

		});
		webview.setWebChromeClient(new WebChromeClient() {
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				if (url.contains("oauth_verifier") && isLoginHost(url)) {
					DT.openDialog(ShareLoginActivity.this,
							getResources().getString(R.string.bind_success));
					result.confirm();
					// The QQ flow is started only from onCreate's QZONE branch, and resultCode is
					// not changed afterwards, so the result is stored under "qqupdate".
					switch (resultCode) {
					case DataSet.SHARE_LOGIN_RESULT_CODE_SINA:
						dataAccess.saveString("sinaupdate", message);
						break;
					case DataSet.SHARE_LOGIN_RESULT_CODE_QZONE:
						dataAccess.saveString("qqupdate", message);
						break;

					default:
						break;
					}
					finish();
					return true;
				}
				// 其他页面的提示框交给WebView自己显示并确认，页面的脚本才能继续
				return super.onJsAlert(view, url, message, result);
			}

			public void onProgressChanged(WebView view, int newProgress) {
				ShareLoginActivity.this.setProgress(newProgress * 100);
			}
		});

		webview.loadUrl(LoginURL);
	}

	protected void postRenrenResultBack(Message msg) {
		// A null obj, from a non-200 reply or a failed request that parsed nothing, does nothing,
		// so the form stays up for another try. err_code "0" stores the result string under
		// "rrupdate" and closes the screen; other codes show err_msg as a toast.
		if (msg.obj != null) {
			SNS sns = (SNS) msg.obj;
			if (sns.getErr_code().equals("0")) {
				DT.showToast(getApplicationContext(), getResources().getString(
						R.string.bind_success));
				dataAccess.saveString("rrupdate", sns.getStr());
				finish();
			} else {
				DT.showToast(getApplicationContext(), sns.getErr_msg());
			}
		}
	}
}
