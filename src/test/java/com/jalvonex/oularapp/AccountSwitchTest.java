/*
 * Drives the account switcher screen and its add-account screen end to end against the test server
 * held by AppRun. Each test links users to the device through open, which also launches the app
 * and builds the switcher, then acts on list rows found by index. Results are checked in three
 * places: the rows' texts, the requests the server recorded (last returns the newest), and the
 * local account store reached through AccountSys. The switcher controller is kept in a field so
 * tests can pause and resume it, which makes the list show accounts added from the add screen.
 */
package com.jalvonex.oularapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.HashMap;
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
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvonex.oularapp.account.AccountSwitchActivity;
import com.jalvonex.oularapp.account.AccountSys;
import com.jalvonex.oularapp.account.handleAccount.AddAccount;
import com.jalvonex.oularapp.app_10024.R;

/** The device's accounts: the list, switching, logging off and adding. */
@RunWith(RobolectricTestRunner.class)
public class AccountSwitchTest {
	/**
	 * A fresh runner for each test, since JUnit makes a new instance of the class per test method,
	 * so links and server records do not carry over between tests.
	 */
	private final AppRun run = new AppRun();
	/**
	 * Set by open; tests that add accounts pause and resume it to make the list reload.
	 */
	private ActivityController<AccountSwitchActivity> switcher;

	/**
	 * Runs after every test, whether it passed or failed.
	 */
	@After
	public void stop() {
		run.stop();
	}

	@Test
	public void switchesTheDefaultAccount() {
		AccountSwitchActivity act = open("1001", "1003");
		assertEquals("1001", row(act, 0, R.id.switchview_id_tv));
		assertEquals("当前账户", row(act, 0, R.id.current_account_btn));
		assertEquals("远方的人", row(act, 1, R.id.switchview_id_nickname));
		assertEquals("切换", row(act, 1, R.id.current_account_btn));
		// Row 1 is the non-default account 1003; clicking its switch button sends setDefaultUser,
		// and after the wait the list is redrawn with 1003 on top as the current account.
		list(act).getChildAt(1).findViewById(R.id.current_account_btn).performClick();
		run.idle(Duration.ofSeconds(2));
		assertTrue(last().contains("a=setDefaultUser&uid=1003"));
		assertEquals("1003", AccountSys.getInstance(act).getDefaultUserLocal().uid);
		assertEquals("1003", row(act, 0, R.id.switchview_id_tv));
		assertEquals("当前账户", row(act, 0, R.id.current_account_btn));
	}

	@Test
	public void reusedRowsActForTheAccountTheyShow() {
		AccountSwitchActivity act = open("1001", "1003", "1002");
		// the list hands row 0's view to row 1, and row 1's view to row 2
		ListView list = list(act);
		// getView(1, child 0) hands the default account's row view to a non-default account; the
		// clickable switch button and visible log-off button show that the adapter sets both for
		// each row instead of keeping what row 0 left.
		View reused = list.getAdapter().getView(1, list.getChildAt(0), list);
		assertTrue(reused.findViewById(R.id.current_account_btn).isClickable());
		assertEquals(View.VISIBLE, reused.findViewById(R.id.logoff_btn).getVisibility());
		reused = list.getAdapter().getView(2, list.getChildAt(1), list);
		// The uid is read from the reused view itself, so the click must act for the account the
		// view now shows, not the one it was first made for.
		String uid = ((TextView) reused.findViewById(R.id.switchview_id_tv)).getText().toString();
		reused.findViewById(R.id.current_account_btn).performClick();
		run.idle(Duration.ofSeconds(2));
		assertTrue(last().contains("a=setDefaultUser&uid=" + uid));
	}

	@Test
	public void logsAnAccountOff() {
		AccountSwitchActivity act = open("1001", "1003");
		// Logging off asks first; the positive button of the latest dialog is what sends
		// logoutFromDevice.
		list(act).getChildAt(1).findViewById(R.id.logoff_btn).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run.idle(Duration.ofSeconds(2));
		assertTrue(last().contains("a=logoutFromDevice&uid=1003"));
		assertEquals(1, list(act).getAdapter().getCount());
		// The lookup still returns an object here; its null uid is what shows the local record for
		// 1003 was removed.
		assertNull(AccountSys.getInstance(act).dbHelp.retrieveByUserUid("1003").uid);
		// The server's device list is left with a single entry after the log-off.
		assertEquals(1, run.server.list("device").size());
	}

	@Test
	public void addsAnAccountByEmailAndPassword() {
		AccountSwitchActivity act = open("1001");
		AddAccount add = openAdd(act);
		fill(add, "qingtian@example.com", "abcdef");
		run.idle(Duration.ofSeconds(2));
		assertEquals("帐户已添加", ShadowToast.getTextOfLatestToast());
		assertTrue(add.isFinishing());
		// Pausing and resuming the switcher reloads its list, so the added account appears as row
		// 1 while the default 1001 stays at row 0.
		switcher.pause().resume();
		run.idle(Duration.ofSeconds(1));
		assertEquals("晴天", row(act, 1, R.id.switchview_id_nickname));
		assertEquals("1001", row(act, 0, R.id.switchview_id_tv));
	}

	@Test
	public void addingChecksEmailAndPassword() {
		AccountSwitchActivity act = open("1001");
		AddAccount add = openAdd(act);
		// Counted before the invalid inputs; an equal count afterwards means neither the malformed
		// email nor the three-character password (six is the minimum) reached the server.
		int sent = run.server.requests().size();
		fill(add, "qingtian.example.com", "abcdef");
		assertEquals("邮箱格式不正确！请重新输入", ShadowToast.getTextOfLatestToast());
		fill(add, "qingtian@example.com", "abc");
		assertEquals("密码不能少于6位！", ShadowToast.getTextOfLatestToast());
		assertEquals(sent, run.server.requests().size());
		// A well-formed entry with a wrong password does reach the server; its error is shown, the
		// add screen stays open and nothing is stored locally, leaving just 1001.
		fill(add, "qingtian@example.com", "abcdefg");
		run.idle(Duration.ofSeconds(2));
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		assertEquals(1, AccountSys.getInstance(act).dbHelp.retrieveAllUser().size());
		// the server out of reach: the failure is shown as well
		run.stop();
		fill(add, "qingtian@example.com", "abcdef");
		run.idle(Duration.ofSeconds(2));
		assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unknownEmailIsCreatedWhenConfirmed() {
		AccountSwitchActivity act = open("1001");
		AddAccount add = openAdd(act);
		// The password holds & and +, which would split the query or turn into a space if sent
		// unescaped; the server's stored value must match it exactly.
		fill(add, "newfan@example.com", "se&cret+1");
		run.idle(Duration.ofSeconds(2));
		// An email the server does not know brings up a dialog; confirming it resends the login
		// with create=true.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run.idle(Duration.ofSeconds(2));
		assertTrue(last().contains("create=true"));
		// Index 3 is the fourth user record on the server, the one just created.
		assertEquals("se&cret+1", run.server.list("user").get(3).get("pass"));
		assertEquals("帐户已添加", ShadowToast.getTextOfLatestToast());
		switcher.pause().resume();
		run.idle(Duration.ofSeconds(1));
		assertEquals("newfan", row(act, 1, R.id.switchview_id_nickname));
	}

	@Test
	public void noMoreThanFiveAccounts() {
		// Adds users 2001 and 2002 to the server so that five accounts can be linked.
		for (int i = 1; i <= 2; i++) {
			Map<String, String> user = new HashMap<String, String>();
			user.put("uid", "200" + i);
			user.put("uname", "粉丝" + i);
			run.server.add("user", user);
		}
		AccountSwitchActivity act = open("1001", "1002", "1003", "2001", "2002");
		assertEquals(5, list(act).getAdapter().getCount());
		// With five accounts the add button shows a dialog instead of starting AddAccount, so no
		// activity is queued.
		act.findViewById(R.id.btn_basic_title_right).performClick();
		assertNull(shadowOf(act).getNextStartedActivity());
		assertEquals("抱歉，最多只能添加5个账户", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** Links the users to the device (the first is its default), starts the app and the switcher. */
	private AccountSwitchActivity open(String... uids) {
		for (int i = 0; i < uids.length; i++) {
			run.link(uids[i], i == 0);
		}
		run.launch();
		// setup runs create, start and resume and makes the views visible; the idle then lets the
		// list load.
		switcher = Robolectric.buildActivity(AccountSwitchActivity.class, new Intent(run.app, AccountSwitchActivity.class)).setup();
		run.idle(Duration.ofSeconds(1));
		return switcher.get();
	}

	private AddAccount openAdd(AccountSwitchActivity act) {
		act.findViewById(R.id.btn_basic_title_right).performClick();
		// run.next gives back the activity that the click started.
		return (AddAccount) run.next(act);
	}

	private void fill(AddAccount add, String email, String pwd) {
		((EditText) add.findViewById(R.id.row1_et)).setText(email);
		((EditText) add.findViewById(R.id.row2_et)).setText(pwd);
		// Callers idle after this only when a server reply is expected; the invalid inputs are
		// answered at once.
		add.findViewById(R.id.sure_btn).performClick();
	}

	private ListView list(Activity act) {
		return (ListView) act.findViewById(R.id.new_account_switcher_lv);
	}

	private String row(Activity act, int i, int id) {
		// getChildAt counts laid-out children, so i is a visible row index and is valid only while
		// the list shows that many rows.
		return ((TextView) list(act).getChildAt(i).findViewById(id)).getText().toString();
	}

	private String last() {
		// The newest recorded request; fails with an index error if none was recorded.
		return run.server.requests().get(run.server.requests().size() - 1);
	}
}
