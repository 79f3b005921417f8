/*
 * Tests the older binding screens against AppRun's server, which holds two prepared accounts:
 * 1002, bound on the server to the sina type, and 1001, bound to none. setUp only builds AppRun
 * and a DataAccess over its settings. Each test calls launch itself, because run.link must choose
 * the account before Home starts. Sign-in pages are driven by calling the WebView's client and
 * chrome client directly, with onPageFinished and onJsAlert standing in for the page loading and
 * its script. The settings sinaupdate, qqupdate and rrupdate are read back through prefs to see
 * which token each screen kept.
 */
package com.jalvonex.oularapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.jalvonex.oularapp.account.NewSnsLoginActivity;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DataAccess;

/** The older weibo binding screens: BindWeiboActivity, WeiboUnbind and ShareLoginActivity. */
@RunWith(RobolectricTestRunner.class)
public class WeiboBindTest {
	private AppRun run;
	private Home home;
	private DataAccess prefs;

	@Before
	public void setUp() throws Exception {
		run = new AppRun();
		prefs = new DataAccess(run.app);
	}

	@After
	public void tearDown() {
		run.stop();
	}

	/** Starts the app; the device's account is user 1002, whom the server has bound to Sina, or else user 1001, bound to none. */
	private void launch(boolean bound) {
		run.link(bound ? "1002" : "1001", true);
		home = run.launch();
		// After one second the launch has finished, and a bound account's token is already in
		// settings.
		run.idle(Duration.ofSeconds(1));
	}

	/**
	 * Clicks a platform button, checks that the started intent targets NewSnsLoginActivity, and
	 * returns its url extra.
	 */
	private String signIn(Activity screen, int button) {
		screen.findViewById(button).performClick();
		Intent page = shadowOf(screen).getNextStartedActivity();
		assertEquals(NewSnsLoginActivity.class.getName(), page.getComponent().getClassName());
		return page.getStringExtra("url");
	}

	/**
	 * A JsResult with a receiver that does nothing, passed to onJsAlert wherever the web view
	 * would supply one.
	 */
	private final JsResult result = new JsResult(new JsResult.ResultReceiver() {
		public void onJsResultComplete(JsResult r) {
		}
	});

	@Test
	public void unboundPlatformsOpenTheirOwnSignIn() {
		launch(false);
		Activity bind = run.start(new Intent(home, BindWeiboActivity.class));
		// Each platform's address names the bind action, the unbound user 1001 and the platform's
		// type.
		assertTrue(signIn(bind, R.id.btn_sina).endsWith("&a=bindAccount&userid=1001&type=sina"));
		assertTrue(signIn(bind, R.id.btn_qq).endsWith("&a=bindAccount&userid=1001&type=qq"));
		assertTrue(signIn(bind, R.id.btn_rr).contains("bindToRenRen&userid=1001"));
	}

	@Test
	public void boundSinaOpensUnbindWhichForgetsTheToken() {
		launch(true);
		// The launch already stored the bound account's token.
		assertEquals("sina-token-1002", prefs.getString("sinaupdate"));
		Activity bind = run.start(new Intent(home, BindWeiboActivity.class));
		bind.findViewById(R.id.btn_sina).performClick();
		Activity unbind = run.next(bind);
		assertEquals(4369, unbind.getIntent().getIntExtra("type", 0));
		// Unbinding clears sinaupdate to the empty string and finishes the screen.
		unbind.findViewById(R.id.btn_weibo_unbind).performClick();
		assertEquals("", prefs.getString("sinaupdate"));
		assertTrue(unbind.isFinishing());
	}

	@Test
	public void nicknameIsEditedAndLogoutForgetsIt() {
		launch(false);
		Activity bind = run.start(new Intent(home, BindWeiboActivity.class));
		Button nickname = (Button) bind.findViewById(R.id.btn_nickname);
		// The label puts spaces between 昵称 and the nickname, and the assertion compares the whole
		// text.
		assertEquals("昵称       小欧", nickname.getText().toString());
		nickname.performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("小欧欧");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After 200 ms the new name shows on the button and is saved as nickname.
		run.idle(Duration.ofMillis(200));
		assertEquals("昵称       小欧欧", nickname.getText().toString());
		assertEquals("小欧欧", prefs.getString("nickname"));

		// hasLogin is set by hand so that logout has something to clear; logout also resets the
		// nickname to 匿名 and closes the screen.
		prefs.saveBoolean("hasLogin", true);
		bind.findViewById(R.id.btn_login_out).performClick();
		assertFalse(prefs.getBoolean("hasLogin"));
		assertEquals("匿名", prefs.getString("nickname"));
		assertTrue(bind.isFinishing());
	}

	@Test
	public void qqSignInPageKeepsTheTokenFromItsOwnHostOnly() {
		launch(false);
		// resultCode 0x1113 makes ShareLoginActivity load the server's qqlogin page.
		Activity login = run.start(new Intent(home, ShareLoginActivity.class).putExtra("resultCode", 0x1113));
		WebView web = (WebView) login.findViewById(R.id.share_login_webView);
		String page = "http://" + run.server.host() + "/lib/weibo/user.php?action=qqlogin";
		assertEquals(page, shadowOf(web).getLastLoadedUrl());

		// an alert of any other page is left to the web view, which shows and confirms it
		assertFalse(shadowOf(web).getWebChromeClient().onJsAlert(web, "http://other.example/?oauth_verifier=1", "qq-token-x", result));
		// onJsAlert returned false and qqupdate is still empty, so nothing was kept from the other
		// page.
		assertEquals("", prefs.getString("qqupdate", ""));
		// Finishing a page of the server's host that carries oauth_verifier makes the activity
		// load a javascript:alert URL, the script that would raise the alert carrying the token.
		shadowOf(web).getWebViewClient().onPageFinished(web, page + "&oauth_verifier=1");
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:alert("));
		// This alert comes from the server's own page, so its message is stored as qqupdate and
		// the screen closes.
		shadowOf(web).getWebChromeClient().onJsAlert(web, page + "&oauth_verifier=1", "qq-token-7", result);
		assertEquals("qq-token-7", prefs.getString("qqupdate"));
		assertTrue(login.isFinishing());
	}

	@Test
	public void sinaSignInGivesAnOularAccountWhosePasswordChanges() throws Exception {
		launch(false);
		// resultCode 0x1111 opens the sign-in page for the sina type on the server.
		Activity login = run.start(new Intent(home, ShareLoginActivity.class).putExtra("resultCode", 0x1111));
		WebView web = (WebView) login.findViewById(R.id.share_login_webView);
		String page = shadowOf(web).getLastLoadedUrl();
		assertTrue(page, page.startsWith("http://" + run.server.host() + "/lib/weibo/user.php?"));
		// the sign-in service shows its result page with the verifier, whose fields the page's alert hands on
		String html = AppRun.read(page);
		// An alert from the page before the verifier is not handled.
		assertFalse(shadowOf(web).getWebChromeClient().onJsAlert(web, page, "请先登录", result));
		StringBuilder fields = new StringBuilder();
		// The fields are joined with commas in this fixed order, each one the text between its tag
		// pair; for example, <uname>x</uname> gives x.
		for (String tag : new String[] { "appuid", "suid", "uname", "email", "icon", "sinastr" }) {
			fields.append(fields.length() == 0 ? "" : ",").append(html.replaceAll(".*<" + tag + ">([^<]*)</" + tag + ">.*", "$1"));
		}
		shadowOf(web).getWebViewClient().onPageFinished(web, page + "&oauth_verifier=1");
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:alert("));
		shadowOf(web).getWebChromeClient().onJsAlert(web, page + "&oauth_verifier=1", fields.toString(), result);
		// The fourth user on the server, index 3, is the account this sign-in created; its uid and
		// sinastr are what the screen saved.
		Map<String, String> fan = run.server.list("user").get(3);
		assertEquals(fan.get("uid"), prefs.getString("appuid"));
		assertEquals(fan.get("sinastr"), prefs.getString("sinaupdate"));

		// An email dialog follows. After it is sent, the answer shows the email and a new
		// password, which must match both settings and the server's record.
		AlertDialog email = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(email).getView()).setText("xinfan@example.com");
		email.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run.idle(Duration.ofSeconds(2));
		String pass = prefs.getString("pass");
		assertEquals("您的邮箱：xinfan@example.com\n您的密码：" + pass, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(pass, fan.get("pass"));

		Activity bind = run.start(new Intent(home, BindWeiboActivity.class));
		// A wrong old password is refused first; then the real one changes the password to 7+7&7,
		// and the + and & reach the server and settings unchanged.
		for (String[] change : new String[][] { { "000000", "修改失败:原密码错误" }, { pass, "修改成功" } }) {
			bind.findViewById(R.id.btn_change_password).performClick();
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			((EditText) dialog.findViewById(R.id.editview_old_password)).setText(change[0]);
			((EditText) dialog.findViewById(R.id.editview_new_password)).setText("7+7&7");
			((EditText) dialog.findViewById(R.id.editview_makesure_new_password)).setText("7+7&7");
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			run.idle(Duration.ofSeconds(2));
			assertEquals(change[1], ShadowToast.getTextOfLatestToast());
		}
		assertEquals("7+7&7", fan.get("pass"));
		assertEquals("7+7&7", prefs.getString("pass"));
	}

	@Test
	public void passwordDialogKeptOpenByAWrongEntryStillCloses() {
		launch(false);
		Activity bind = run.start(new Intent(home, BindWeiboActivity.class));
		// Runs twice with mismatched new passwords. The dialog stays up after the warning, then
		// closes once by its cancel button and once by Back.
		for (int i = 0; i < 2; i++) {
			bind.findViewById(R.id.btn_change_password).performClick();
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			((EditText) dialog.findViewById(R.id.editview_old_password)).setText("123456");
			((EditText) dialog.findViewById(R.id.editview_new_password)).setText("7777");
			((EditText) dialog.findViewById(R.id.editview_makesure_new_password)).setText("8888");
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			run.idle(Duration.ofMillis(300));
			assertEquals("两次新密码需一致！", ShadowToast.getTextOfLatestToast());
			assertTrue(dialog.getWindow().getDecorView().isShown());
			// the cancel button, then Back
			if (i == 0) {
				dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			} else {
				dialog.onBackPressed();
			}
			run.idle(Duration.ofMillis(300));
			assertFalse(dialog.getWindow().getDecorView().isShown());
		}
	}

	@Test
	public void renrenSignInFormKeepsTheTokenOrShowsTheError() {
		launch(false);
		Activity login = run.start(new Intent(home, ShareLoginActivity.class).putExtra("resultCode", 0x1112));
		// resultCode 0x1112 shows a form of its own instead of a web page.
		assertEquals(View.VISIBLE, login.findViewById(R.id.share_login_form).getVisibility());
		((EditText) login.findViewById(R.id.share_login_email)).setText("qingtian@example.com");
		((EditText) login.findViewById(R.id.share_login_password)).setText("wrong");
		// A wrong password shows the error toast and leaves the screen open.
		login.findViewById(R.id.share_login_submit).performClick();
		run.idle(Duration.ofSeconds(2));
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());

		((EditText) login.findViewById(R.id.share_login_password)).setText("abcdef");
		login.findViewById(R.id.share_login_submit).performClick();
		run.idle(Duration.ofSeconds(2));
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		// The saved rrupdate token starts with rr-token-1002-, although the device's account is
		// 1001.
		assertTrue(prefs.getString("rrupdate").startsWith("rr-token-1002-"));
		assertTrue(login.isFinishing());
	}
}
