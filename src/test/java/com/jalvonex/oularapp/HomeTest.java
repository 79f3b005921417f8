/*
 * Checks Home, the start screen. Home lays the configured modules out as paged grids, as a single
 * grid or as a tab bar, and opens a module's activity with the module's index as mod_id. Tests
 * that need another layout rebuild the bundled custom.xml through config() and pass the file to
 * AppCustom.initXml before launch(). The remaining tests cover the options menu, the back key's
 * exit dialog and starting a module by index. The tab test also patches the system package manager
 * before launch, because hosting activities in tabs needs an answer Robolectric's package manager
 * does not give.
 */
package com.jalvonex.oularapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.feedback.UMFeedbackService;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DataFav;
import com.jalvonex.oularapp.lib.AppCustom;
import com.jalvonex.oularapp.views.ScrollLayout;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * JUnit creates a new instance for each test, so every test has its own run and can change the
	 * configuration before launch.
	 */
	private AppRun run = new AppRun();

	@After
	public void tearDown() {
		run.stop();
	}

	@Test
	public void moreThanFourModulesArePagedByEightAndATapOnALaterPageOpensThatModule() {
		Home home = run.launch();
		ScrollLayout pages = (ScrollLayout) home.findViewById(R.id.ScrollLayoutTest);
		LinearLayout dots = (LinearLayout) home.findViewById(R.id.navigateLayout);
		// The default configuration fills three pages, with one indicator dot per page.
		assertEquals(3, pages.getChildCount());
		assertEquals(3, dots.getChildCount());

		swipeLeft(pages);
		// After a left swipe, the second dot is drawn as dot_white, marking page 1 as current.
		assertEquals(R.drawable.dot_white, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
		GridView page = (GridView) pages.getChildAt(1);
		page.performItemClick(null, 2, 2);
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(LinkActivity.class.getName(), opened.getComponent().getClassName());
		// With eight modules to a page, position 2 on page 1 is module 1 × 8 + 2 = 10.
		assertEquals(10, opened.getIntExtra("mod_id", -1));
	}

	@Test
	public void fourModulesOrFewerStandInOneGrid() throws Exception {
		((AppCustom) run.app).initXml(config("grid", "news", "information", "music"));
		Home home = run.launch();
		GridView grid = (GridView) home.findViewById(R.id.gridView_home);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(3, grid.getAdapter().getCount());
		grid.performItemClick(null, 2, 2);
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(MusicActivity.class.getName(), opened.getComponent().getClassName());
		// Position 2 is the third module listed, music, so mod_id is 2.
		assertEquals(2, opened.getIntExtra("mod_id", -1));
	}

	@Test
	public void theOptionsMenuOpensSettingsFeedbackAboutAndExits() {
		Home home = run.launch();
		// Menu items 0 to 3 are settings, feedback, about and exit; settings and about carry
		// module ids 16 and 17.
		shadowOf(home).clickMenuItem(0);
		Intent settings = shadowOf(home).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
		assertEquals(16, settings.getIntExtra("mod_id", -1));
		shadowOf(home).clickMenuItem(1);
		assertTrue(UMFeedbackService.calls.contains("openUmengFeedbackSDK Home"));
		shadowOf(home).clickMenuItem(2);
		assertEquals(17, shadowOf(home).getNextStartedActivity().getIntExtra("mod_id", -1));
		shadowOf(home).clickMenuItem(3);
		assertTrue(home.isFinishing());
		// Exiting finishes Home and also clears the shared favourites list to null.
		assertNull(DataFav.FavList);
	}

	@Test
	public void backShowsTheExitDialogAndKeepsHome() {
		Home home = run.launch();
		// A full key press, down then up, reaches the back handling.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		run.idle(Duration.ofMillis(300));
		assertFalse(home.isFinishing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		run.idle(Duration.ofMillis(300));
		// The neutral button sends the user to the launcher with a CATEGORY_HOME intent, while
		// Home itself is not finished.
		assertTrue(shadowOf(home).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertFalse(home.isFinishing());
	}

	@Test
	public void theTabFrameHostsRemindWithTheDaysToGoAndMoreWithTheOtherModules() throws Exception {
		// A copy of the server's first activity record keeps all its other fields; only aid, title
		// and days are replaced.
		Map<String, String> trip = new HashMap<String, String>(run.server.list("activity").get(0));
		trip.put("aid", "9");
		trip.put("title", "秋季音乐节");
		// days is an epoch time in seconds, 3 × 86400 + 60 = 259260 s ahead. The extra minute
		// keeps the gap from falling below three whole days before the app reads it, so the page
		// shows "3".
		trip.put("days", "" + (System.currentTimeMillis() / 1000 + 3 * 86400 + 60));
		run.server.add("activity", trip);
		((AppCustom) run.app).initXml(
				config("tab", "travel", "remind", "sns", "introduction", "news", "book", "about"));
		// The package manager must be patched before launch creates the tab-hosted activities.
		hostActivitiesInTabs();
		Home home = run.launch();
		GridView toolbar = (GridView) home.findViewById(R.id.gv_Toolbar);
		// The More list below holds 3 of the 7 modules, so the toolbar's 5 entries are the first 4
		// modules plus the More entry.
		assertEquals(5, toolbar.getAdapter().getCount());
		// Toolbar position 1 hosts remind, the module at index 1.
		toolbar.performItemClick(null, 1, 1);
		run.idle(Duration.ofSeconds(2));
		Activity remind = home.getLocalActivityManager().getCurrentActivity();
		assertEquals("秋季音乐节", ((TextView) remind.findViewById(R.id.remind_title_text)).getText());
		assertEquals("3", ((TextView) remind.findViewById(R.id.remind_title_days)).getText());

		// Position 4 is the last toolbar entry, the More page, hosted in the same tab frame.
		toolbar.performItemClick(null, 4, 4);
		run.idle(Duration.ofMillis(500));
		Activity more = home.getLocalActivityManager().getCurrentActivity();
		ListView list = (ListView) more.findViewById(R.id.more_listview);
		assertEquals(3, list.getAdapter().getCount());
		list.performItemClick(null, 1, 1);
		Intent opened = shadowOf(more).getNextStartedActivity();
		assertEquals(BookActivity.class.getName(), opened.getComponent().getClassName());
		// The More list holds modules 4 to 6, so its position 1 is module 5, book.
		assertEquals(5, opened.getIntExtra("mod_id", -1));
	}

	@Test
	public void lauchModuleStartsTheModuleOfThatIndex() throws Exception {
		((AppCustom) run.app).lauchModule(5);
		Intent opened = shadowOf(run.app).getNextStartedActivity();
		assertEquals(BookActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(5, opened.getIntExtra("mod_id", -1));
	}

	/**
	 * Hosting an activity in a tab (LocalActivityManager) asks the activity thread for its system
	 * context and the package manager for the SDK sandbox's name, which a phone has and
	 * Robolectric's package manager does not answer: play the phone's part.
	 */
	private void hostActivitiesInTabs() {
		// The system context's package manager is a different object from the app's, so it is
		// reached through the activity thread.
		Context system = ReflectionHelpers.callInstanceMethod(RuntimeEnvironment.getActivityThread(), "getSystemContext");
		PackageManager manager = system.getPackageManager();
		final Object pm = ReflectionHelpers.getField(manager, "mPM");
		// The proxy implements the same binder interface as the wrapped mPM. It answers
		// getSdkSandboxPackageName itself and forwards every other call to the original object.
		Class<?> type = pm.getClass().getInterfaces()[0];
		ReflectionHelpers.setField(manager, "mPM", Proxy.newProxyInstance(type.getClassLoader(),
				new Class<?>[] { type }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if (method.getName().equals("getSdkSandboxPackageName")) {
							return "com.android.sdksandbox";
						}
						return method.invoke(pm, args);
					}
				}));
	}

	/** custom.xml with the given modules and frame class, written to a file; remind is a copy of travel. */
	private String config(String frameClass, String... classes) throws Exception {
		InputStream in = run.app.getAssets().open("custom.xml");
		// The \A delimiter makes Scanner return the whole stream as one token.
		String xml = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		// The head keeps everything before the first catalog, with the frame class swapped in; the
		// closing tags are appended at the end.
		String head = xml.substring(0, xml.indexOf("\t\t<app:catalog")).replace("class=\"grid\"", "class=\"" + frameClass + "\"");
		StringBuilder out = new StringBuilder(head);
		for (String cls : classes) {
			String from = cls.equals("remind") ? "travel" : cls;
			// Each module's catalog block is copied from the asset. The 14 added to its end index
			// is the length of "</app:catalog>", so the closing tag is kept.
			String catalog = xml.substring(xml.indexOf("<app:catalog class=\"" + from + "\""));
			catalog = catalog.substring(0, catalog.indexOf("</app:catalog>") + 14);
			// remind has no catalog of its own, so the travel block is copied with its class and
			// id replaced.
			out.append(cls.equals("remind") ? catalog.replace("\"travel\" id=\"10012\"", "\"remind\" id=\"10019\"") : catalog);
		}
		// Each frame class gets its own file under the app's files directory, whose path initXml
		// receives.
		File file = new File(run.app.getFilesDir(), "custom-" + frameClass + ".xml");
		FileWriter writer = new FileWriter(file);
		writer.write(out.append("</app:frame></app:config>").toString());
		writer.close();
		return file.getPath();
	}

	private void swipeLeft(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 50, 0));
		for (int i = 1; i <= 4; i++) {
			// Moves step 70 px left every 10 ms, through x 230, 160, 90 and 20, then the finger
			// lifts at 20 after 50 ms, a fast, long enough drag to turn the page.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 300 - 70 * i, 50, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, 50, 0));
		run.idle(Duration.ofSeconds(1));
	}
}
