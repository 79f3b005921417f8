/*
 * Tests sharing a book to Sina from the book detail screen. While the account is not bound, the
 * Sina choice starts the sign-in activity with a bind address. The test opens that address itself,
 * reloads the users from the server and resumes the screen, and then the same choice starts the
 * share screen with the book's text. Last, one Back key finishes the detail screen.
 */
package com.jalvonex.oularapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URL;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.PopupWindow;

import host.PhoneContentHandlerFactory;

import com.jalvonex.oularapp.account.AccountSys;
import com.jalvonex.oularapp.account.NewSnsLoginActivity;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.views.ScrollLayout;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	@BeforeClass
	public static void phone() {
		// Runs once before any test in the class, ahead of the URL opened during the test.
		PhoneContentHandlerFactory.install();
	}

	@Test
	public void shareBindsFirstThenOpensShareScreenWithBookText() throws Exception {
		AppRun run = new AppRun();
		try {
			Home home = run.launch();
			((GridView) ((ScrollLayout) home.findViewById(R.id.ScrollLayoutTest)).getChildAt(0)).performItemClick(null, 5, 5);
			BookActivity books = (BookActivity) run.next(home);
			run.idle(Duration.ofSeconds(2));
			books.listview.performItemClick(null, 1, 1);
			BookDesc desc = (BookDesc) run.next(books);
			run.idle(Duration.ofSeconds(2));

			Intent bind = shareSina(run, desc);
			assertEquals(NewSnsLoginActivity.class.getName(), bind.getComponent().getClassName());
			assertTrue(bind.getStringExtra("url").contains("a=bindAccount"));
			// the binding page binds the account on the server, then the app reloads its users
			new URL(bind.getStringExtra("url")).openStream().close();
			AccountSys.getInstance(desc).getAllUserInfoFromUrl();
			run.idle(Duration.ofSeconds(2));
			// Resuming makes the detail screen read the newly bound account before the next share.
			ShadowInstrumentation.getInstrumentation().callActivityOnResume(desc);

			Intent share = shareSina(run, desc);
			assertEquals(ShareSnsActivity.class.getName(), share.getComponent().getClassName());
			assertEquals("sinaupdate", share.getStringExtra("action"));
			// The text ends with the book title and the address of news item 2 on the test server.
			assertTrue(share.getStringExtra("text").endsWith(" 的书  《在路上的歌》  地址是\nhttp://" + run.server.host() + "/news?id=2"));

			// back from the share screen, one Back leaves the book
			ShadowInstrumentation.getInstrumentation().callActivityOnResume(desc);
			desc.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertTrue(desc.isFinishing());
		} finally {
			run.stop();
		}
	}

	/**
	 * Opens the share popup, requires it to be showing, taps Sina and returns the next activity
	 * intent the detail screen started.
	 */
	private Intent shareSina(AppRun run, DescBaseActivity desc) {
		desc.findViewById(R.id.btn_desc_share).performClick();
		PopupWindow pop = shadowOf(run.app).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(R.id.share_sina).performClick();
		return shadowOf(desc).getNextStartedActivity();
	}
}
