/*
 * Covers the password flows against the test server: resetting a forgotten password with an
 * e-mailed code, changing a password, and binding an e-mail and password to the device's account.
 * It also checks that a wrong old password, an unregistered e-mail and an e-mail already in use
 * are all refused. Each flow fills the row1 to row3 fields, presses the confirm button and idles
 * so the server request completes. The checks then read the toast or dialog text, the server's
 * user records through user(), and the recorded requests through last().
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvonex.oularapp.account.AccountConfigActivity;
import com.jalvonex.oularapp.account.AccountSys;
import com.jalvonex.oularapp.account.handleAccount.BindAccount;
import com.jalvonex.oularapp.account.handleAccount.ChangePwd;
import com.jalvonex.oularapp.account.handleAccount.ForgetPwd;
import com.jalvonex.oularapp.app_10024.R;

/** Forgotten and changed passwords, and binding an e-mail and password to the device's account. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
	/**
	 * JUnit makes a new instance for each test, so every test gets a fresh harness, which stop()
	 * shuts down afterwards.
	 */
	private final AppRun run = new AppRun();

	@After
	public void stop() {
		run.stop();
	}

	@Test
	public void forgottenPasswordIsResetWithTheMailedCode() {
		run.launch();
		ForgetPwd act = (ForgetPwd) run.start(new Intent(run.app, ForgetPwd.class));
		// row1 first takes the e-mail; once the code has been sent, the same field takes the code.
		type(act, R.id.row1_et, "xiaoou@example.com");
		act.findViewById(R.id.acquire_auth_code_btn).performClick();
		run.idle(Duration.ofSeconds(2));
		// A successful request shows a dialog and reveals the second and third rows for the new
		// password.
		assertEquals("验证码已经发送给邮箱,请注意查收", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(View.VISIBLE, act.findViewById(R.id.ll_row2).getVisibility());
		// The code is read from the server's stored auth codes, standing in for the mail the user
		// would read.
		String code = run.server.list("authcode").get(0).get("authcode");
		type(act, R.id.row1_et, code);
		// A password with & and + must reach the server unchanged, so it has to survive form
		// encoding.
		type(act, R.id.row2_et, "new&pass+1");
		type(act, R.id.row3_et, "new&pass+1");
		act.findViewById(R.id.sure_btn).performClick();
		run.idle(Duration.ofSeconds(2));
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("new&pass+1", user("1001").get("pass"));
		// The local account record keeps the user's name after the reset.
		assertEquals("小欧", AccountSys.getInstance(act).dbHelp.retrieveByUserUid("1001").name);
	}

	@Test
	public void passwordIsChanged() {
		run.link("1001", true);
		run.launch();
		ChangePwd act = (ChangePwd) run.start(new Intent(run.app, ChangePwd.class));
		// 123456 is the stored password for user 1001, as the refused change in a later test
		// confirms by leaving it unchanged.
		change(act, "123456", "76&54+321");
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("76&54+321", user("1001").get("pass"));
		// The update request names the account by its e-mail.
		assertTrue(last("a=updateUserPassword").contains("email=xiaoou@example.com"));
	}

	@Test
	public void emailAndPasswordAreBound() {
		run.launch();
		// Built through a controller so the test can pause and resume the same screen later.
		ActivityController<AccountConfigActivity> config = Robolectric.buildActivity(AccountConfigActivity.class,
				new Intent(run.app, AccountConfigActivity.class)).setup();
		// The uid is whatever the screen shows for the device's account; it is used to find that
		// user on the server.
		String uid = ((TextView) config.get().findViewById(R.id.account_config_id_tv)).getText().toString();
		config.get().findViewById(R.id.account_bind_email_btn).performClick();
		BindAccount bind = (BindAccount) run.next(config.get());
		bind(bind, "summer@example.com", "sum&mer+1");
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertEquals("sum&mer+1", user(uid).get("pass"));
		assertTrue(last("emailBindToUser").contains("&a=emailBindToUser&uid=" + uid));
		assertEquals("summer@example.com", user(uid).get("email"));
		// Pausing and resuming makes the screen show the newly bound e-mail and the password
		// button.
		config.pause().resume();
		assertEquals("summer@example.com", ((TextView) config.get().findViewById(R.id.account_show_email_tv)).getText().toString());
		assertEquals(View.VISIBLE, config.get().findViewById(R.id.account_handle_pwd_btn).getVisibility());
	}

	@Test
	public void wrongPasswordAndUnknownOrTakenEmailAreRefused() {
		run.link("1001", true);
		run.launch();
		// 1234567 does not match the stored 123456, so the change fails and the server's password
		// stays the same.
		change((ChangePwd) run.start(new Intent(run.app, ChangePwd.class)), "1234567", "7654321");
		assertEquals("修改失败", ShadowToast.getTextOfLatestToast());
		assertEquals("123456", user("1001").get("pass"));
		ForgetPwd forget = (ForgetPwd) run.start(new Intent(run.app, ForgetPwd.class));
		type(forget, R.id.row1_et, "nobody@example.com");
		forget.findViewById(R.id.acquire_auth_code_btn).performClick();
		run.idle(Duration.ofSeconds(2));
		// An unknown e-mail is refused with a toast, and the code rows stay hidden.
		assertEquals("验证码获取失败,请确认邮箱已经注册过", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, forget.findViewById(R.id.ll_row2).getVisibility());
		// This e-mail belongs to another user, so binding is refused, and the local account keeps
		// its own e-mail.
		bind((BindAccount) run.start(new Intent(run.app, BindAccount.class)), "qingtian@example.com", "summer1");
		assertEquals("该邮箱已被使用", ShadowToast.getTextOfLatestToast());
		assertEquals("xiaoou@example.com", AccountSys.getInstance(run.app).getDefaultUserLocal().email);
	}

	/**
	 * Types the old password into row1 and the new one twice, then idles 2 seconds for the
	 * server's answer.
	 */
	private void change(ChangePwd act, String old, String pwd) {
		type(act, R.id.row1_et, old);
		type(act, R.id.row2_et, pwd);
		type(act, R.id.row3_et, pwd);
		act.findViewById(R.id.sure_btn).performClick();
		run.idle(Duration.ofSeconds(2));
	}

	/**
	 * Same field layout as change: the e-mail in row1 and the password twice.
	 */
	private void bind(BindAccount act, String email, String pwd) {
		type(act, R.id.row1_et, email);
		type(act, R.id.row2_et, pwd);
		type(act, R.id.row3_et, pwd);
		act.findViewById(R.id.sure_btn).performClick();
		run.idle(Duration.ofSeconds(2));
	}

	/**
	 * Linear search of the server's users by uid; returns null if none matches.
	 */
	private Map<String, String> user(String uid) {
		for (Map<String, String> u : run.server.list("user")) {
			if (uid.equals(u.get("uid"))) {
				return u;
			}
		}
		return null;
	}

	/**
	 * Keeps the last matching request rather than the first, so a repeated action checks the
	 * newest call. It returns an empty string when nothing matches, so a contains check on it
	 * fails instead of throwing.
	 */
	private String last(String action) {
		String found = "";
		for (String r : run.server.requests()) {
			if (r.contains(action)) {
				found = r;
			}
		}
		return found;
	}

	private static void type(Activity act, int id, String text) {
		((EditText) act.findViewById(id)).setText(text);
	}
}
