/*
 * Tests binding the device's account to Sina and QQ weibo, and unbinding them and Renren, on the
 * binding settings screen. A bind button opens NewSnsLoginActivity, and signIn acts as the outside
 * sign-in service: it fetches the bind address from the test server and replays the page-finished
 * and alert callbacks the login screen relies on. Unbinding is one button press followed by a
 * server request. After each change the screen and the local user record are checked, and for
 * Renren so is the server's user map.
 */
package com.jalvonex.oularapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.oularapp.account.AccountSys;
import com.jalvonex.oularapp.account.NewSnsLoginActivity;
import com.jalvonex.oularapp.account.SnsBindActivity;
import com.jalvonex.oularapp.account.UserInfo;
import com.jalvonex.oularapp.app_10024.R;

/** Binding the device's account to Sina and QQ weibo through the sign-in page, and unbinding them and Renren. */
@RunWith(RobolectricTestRunner.class)
public class SnsBindTest {
	/**
	 * A new harness for each test instance, stopped after each test.
	 */
	private final AppRun run = new AppRun();

	@After
	public void stop() {
		run.stop();
	}

	@Test
	public void sinaAndQqAreBoundAndUnbound() throws Exception {
		run.launch();
		ActivityController<SnsBindActivity> bind = Robolectric.buildActivity(SnsBindActivity.class,
				new Intent(run.app, SnsBindActivity.class)).setup();
		LinearLayout rows = (LinearLayout) bind.get().findViewById(R.id.ll_bind_frame);
		// Three rows: Sina, QQ and Renren, in that order.
		assertEquals(3, rows.getChildCount());
		String[] names = { "新浪微博", "腾讯微博" };
		// Each of the first two rows starts unbound. After signing in, a pause and resume redraws
		// the row with the unbind label and the user's name.
		for (int i = 0; i < 2; i++) {
			View row = rows.getChildAt(i);
			assertEquals("绑定", ((Button) row.findViewById(R.id.sns_bind_btn)).getText().toString());
			row.findViewById(R.id.sns_bind_btn).performClick();
			signIn((NewSnsLoginActivity) run.next(bind.get()));
			assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
			bind.pause().resume();
			UserInfo user = AccountSys.getInstance(run.app).getDefaultUserLocal();
			assertEquals("解绑", ((Button) row.findViewById(R.id.sns_bind_btn)).getText().toString());
			assertEquals(names[i] + "(" + user.name + ")", ((TextView) row.findViewById(R.id.sns_bind_tv)).getText().toString());
		}
		UserInfo user = AccountSys.getInstance(run.app).getDefaultUserLocal();
		// Both tokens were stored on the local user by the two sign-ins.
		assertTrue(user.weiboStr.startsWith("sina-token-") && user.qqStr.startsWith("qq-token-"));
		// A press on a bound row unbinds at once through the server; the idle waits for that
		// request.
		for (int i = 0; i < 2; i++) {
			View row = rows.getChildAt(i);
			row.findViewById(R.id.sns_bind_btn).performClick();
			run.idle(Duration.ofSeconds(2));
			assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
			assertEquals("绑定", ((Button) row.findViewById(R.id.sns_bind_btn)).getText().toString());
			assertEquals(names[i], ((TextView) row.findViewById(R.id.sns_bind_tv)).getText().toString());
		}
		user = AccountSys.getInstance(run.app).getDefaultUserLocal();
		assertEquals("", user.weiboStr);
		assertEquals("", user.qqStr);
		// QQ is unbound last, so its cancel request is the last one recorded.
		assertTrue(run.server.requests().get(run.server.requests().size() - 1).contains("a=cancelBind&uid=" + user.uid + "&type=qq"));
	}

	@Test
	public void renrenIsUnboundThroughTheServerInTheSettings() {
		// Editing the server's first user map in place binds Renren before the device is linked
		// and the app launches; the same map is checked after unbinding.
		Map<String, String> xiaoou = run.server.list("user").get(0);
		xiaoou.put("rruid", "rr1001");
		xiaoou.put("rruname", "小欧");
		xiaoou.put("rrstr", "rr-token-1001");
		run.link("1001", true);
		run.launch();
		run.idle(Duration.ofSeconds(1));
		SnsBindActivity bind = Robolectric.buildActivity(SnsBindActivity.class, new Intent(run.app, SnsBindActivity.class)).setup().get();
		// Row 2 is the Renren row.
		View row = ((LinearLayout) bind.findViewById(R.id.ll_bind_frame)).getChildAt(2);
		assertEquals("人人网(小欧)", ((TextView) row.findViewById(R.id.sns_bind_tv)).getText().toString());
		row.findViewById(R.id.sns_bind_btn).performClick();
		run.idle(Duration.ofSeconds(2));
		assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
		assertEquals("绑定", ((Button) row.findViewById(R.id.sns_bind_btn)).getText().toString());
		// The server removed the token from the very map edited above.
		assertEquals(null, xiaoou.get("rrstr"));
		String last = run.server.requests().get(run.server.requests().size() - 1);
		assertTrue(last, last.startsWith("/lib/weibo/user.php?action=cancelBind&uid=1001&type=rr"));
	}

	/**
	 * Plays the sign-in service: the user signs in on the page that the bind address leads to,
	 * and the service sends the page to the app's callback address, whose result page (the
	 * server's answer, shown as HTML) the app reads out of the page through an alert.
	 */
	private void signIn(NewSnsLoginActivity login) throws Exception {
		// The login screen's web view is the first child of its content view.
		WebView web = (WebView) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
		ShadowWebView page = shadowOf(web);
		String address = page.getLastLoadedUrl();
		assertTrue(address, address.contains("a=bindAccount&userid="));
		// The server's answer to the bind address is the result page the sign-in service would
		// lead to.
		String result = AppRun.read(address);
		// The callback keeps the path and query from index.php? onward, placed on another host,
		// with a code parameter added.
		String callback = "http://app.example/" + address.substring(address.indexOf("index.php?")) + "&code=4f2a";
		// When the callback page finishes, the app is expected to load a javascript alert that
		// reports the page's HTML.
		page.getWebViewClient().onPageFinished(web, callback);
		assertEquals("javascript:alert(document.documentElement.innerHTML);", page.getLastLoadedUrl());
		// Hands over the body of the server's answer under an empty head, as the alert message.
		String html = "<head></head>" + result.substring(result.indexOf("<body"));
		// The receiver does nothing, because only the alert's message matters here.
		page.getWebChromeClient().onJsAlert(web, callback, html, new JsResult(new JsResult.ResultReceiver() {
			public void onJsResultComplete(JsResult result) {
			}
		}));
		// The login screen finishes once it has read the result. The idle lets the app's follow-up
		// work run before the toast is checked.
		assertTrue(login.isFinishing());
		run.idle(Duration.ofSeconds(2));
	}
}
