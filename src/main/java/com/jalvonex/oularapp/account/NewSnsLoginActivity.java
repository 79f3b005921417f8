/*
 * Runs a social-network login in a WebView opened with the "url" extra and captures the server's
 * bind response. When a callback page finishes loading, injected JavaScript alerts the page's
 * HTML. onJsAlert receives it, and parseMsg turns it into XML and parses it with
 * BasicConnectHandler. The activity then toasts the outcome, saves the returned user on a
 * background thread and finishes. Session cookies are cleared on destroy, so the next login does
 * not reuse the old session.
 */
package com.jalvonex.oularapp.account;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvonex.oularapp.data.DT;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class NewSnsLoginActivity extends Activity {
	public static final String TAG = "NewSnsLoginActivity";
	WebView webview;
	public AccountSys account;
	String LoginUrl;
	UserInfo returnInfo = new UserInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 加载时在标题栏显示进度条
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setTitle("加载中...");
		LoginUrl = getIntent().getStringExtra("url");
		webview = new WebView(this);
		initWebView(LoginUrl);
		setContentView(webview);

	}

	public void initWebView(String url) {
		webview.setLayoutParams(new ViewGroup.LayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT)));
		WebSettings settings = webview.getSettings();
		// 将js打开
		settings.setJavaScriptEnabled(true);
		// Form data, passwords and cache are turned off, so each callback page is fetched fresh.
		settings.setSaveFormData(false);
		settings.setSavePassword(false);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setDefaultTextEncodingName("UTF-8");

		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				// 在当前WebView中加载链接，而不是启动新的Activity
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				webview.loadDataWithBaseURL("",
						"<html><body>网页加载失败，请检查网络</body></html>",
						"text/html", "utf-8", "");
				// 加载错误时显示自定义的提示页面
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// 页面加载结束时设置标题
				setTitle("登录微博");
				// The injected alert carries the whole page HTML to onJsAlert, which is the only
				// way the response text leaves the page.
				if (url.startsWith("http://app.example/index.php?")) {
					view.loadUrl("javascript:alert(document.documentElement.innerHTML);");
				}else if(isFromHost(url, "203.0.113.10")&&url.contains("code")&&url.contains("bindToRenRen")){
					view.loadUrl("javascript:alert(document.documentElement.innerHTML);");
				}
				  else {
					super.onPageFinished(view, url);
				}
			}
		});

		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				// Confirming and returning true means the page never shows a dialog for any alert.
				result.confirm();
				// This test is narrower than the one in onPageFinished: it also needs type= and
				// bindAccount. Only this path asks AccountSys to reload all user info before
				// closing.
				if (url.startsWith("http://app.example/index.php?")
						&& url.contains("type=") && url.contains("bindAccount")) {
					parseMsg(message);
					AccountSys.getInstance(NewSnsLoginActivity.this)
							.getAllUserInfoFromUrl();
					finish();
				}
				if(isFromHost(url, "203.0.113.10")&&url.contains("code")&&url.contains("bindToRenRen")){
					parseMsg(message);
					finish();
				}
				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// 当页面加载的过程中回调此方法
				NewSnsLoginActivity.this.setProgress(newProgress * 100);
			}
		});
		webview.loadUrl(LoginUrl);
	}

	/**
	 * Needs the http scheme and a host match that ignores case. For example, an https link to the
	 * same host, or a null url, returns false.
	 */
	private static boolean isFromHost(String url, String host) {
		if (url == null) {
			return false;
		}
		Uri uri = Uri.parse(url);
		return "http".equalsIgnoreCase(uri.getScheme())
				&& host.equalsIgnoreCase(uri.getHost());
	}

	/**
	 * 替换xml字符串，使其能够转化成服务器能够返回的格式字符串；
	 */
	public String handleStr(String message) {
		// Example: for "<html><head></head><body>..." the 13-character empty head is removed and
		// an XML declaration is put in front. With no empty head, indexOf gives -1 and delete
		// throws. The catch swallows it, and the text comes back unchanged, with no declaration.
		StringBuffer sbf = new StringBuffer(message);
		try {
			// 去掉头部并加上xml声明:
			String strHead = "<head></head>";
			int i = message.indexOf(strHead);
			sbf.delete(i, i + 13);

			sbf.insert(0, "<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		} catch (Exception e) {
		}
		return sbf.toString();
	}

	//解析并显示返回消息
	public void parseMsg(String message) {
		String s = handleStr(message);
		try {

			InputStream is = new ByteArrayInputStream(s.getBytes());
			BasicConnectHandler defaulthandler = new BasicConnectHandler();
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			parser.parse(is, defaulthandler);
			BasicConnectBean basicBean = defaulthandler.getFeedBackBean();
			UserInfo info = defaulthandler.getFeedBackBean().getUser();
			// A non-numeric err_code throws NumberFormatException, which the catch below prints.
			// Codes 0 and 2 store the returned user; 1 and 3 only toast; other codes do nothing.
			switch (Integer.parseInt(basicBean.getErr_code())) {
			case 0:
				DT.showToast("绑定成功");
				setAccountInfo(info);
				break;
			case 1:
				DT.showToast("绑定失败");
				break;
			case 2:
				DT.showToast("微博账号已绑定");
				setAccountInfo(info);
				break;
			case 3:
				DT.showToast("微博账号已经被" + info.uid + "绑定,请使用该账号登录");
				break;
			default:
				break;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearCache();
	}

	private void clearCache() {
		// CookieSyncManager needs createInstance before getInstance. Removing session cookies
		// drops the login session held by the WebView.
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().startSync();
		CookieManager.getInstance().removeSessionCookie();
	}

	//在后台线程中更新本地用户信息
	public void setAccountInfo(UserInfo info) {
		returnInfo = info;
		account = AccountSys.getInstance(NewSnsLoginActivity.this);
		// The write runs on its own thread, and the activity calls finish right after parseMsg, so
		// the activity may close before the database update completes.
		new Thread(new Runnable() {

			@Override
			public void run() {
				account.dbHelp.updateUserInfo(returnInfo);
			}
		}).start();
	}

}
