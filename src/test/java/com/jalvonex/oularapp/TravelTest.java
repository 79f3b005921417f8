/*
 * Walks the travel module from Home to its list, into one activity's detail tabs and on to the
 * screens those tabs open, with AppRun's server answering every request. openList clears
 * MTApplication's data, launches Home, moves the ScrollLayout to screen 1 and taps its fourth
 * cell; openDesc then taps a list row and waits for TravelDesc. Results of started activities are
 * not delivered on their own here, so the tests take the next started intent and hand back a
 * result through receiveResult. Each test makes its own AppRun and stops it in finally.
 */
package com.jalvonex.oularapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import host.PhoneMediaStore;

import com.jalvonex.oularapp.account.NewSnsLoginActivity;
import com.jalvonex.oularapp.api.MTApplication;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DataAccess;
import com.jalvonex.oularapp.javabean.Travel;
import com.jalvonex.oularapp.views.ScrollLayout;

@RunWith(RobolectricTestRunner.class)
public class TravelTest {

	@Test
	public void travelListPagesAndDescShowsContents() {
		AppRun run = new AppRun();
		try {
			// Ten activities with aids 10 to 19; the last one, 活动9, gets no thumbnail.
			for (int i = 0; i < 10; i++) {
				Map<String, String> a = new HashMap<String, String>();
				a.put("appModuleId", "10012");
				a.put("aid", String.valueOf(10 + i));
				a.put("putime", "1316250000");
				a.put("title", "活动" + i);
				a.put("registerable", "0");
				if (i < 9) {
					a.put("thumblink", "http://{host}/files/act_t" + i + ".jpg");
				}
				run.server.add("activity", a);
			}
			TravelActivity list = openList(run);
			// The first page shows ten rows, not counting footers.
			assertEquals(10, rows(list.listview));
			// Selecting position 10, past the last row, makes the list load its next page.
			list.listview.setSelection(10);
			run.idle(Duration.ofSeconds(2));
			// Thirteen rows: the server's three activities and the ten added ones, so row 12 is
			// 活动9.
			assertEquals(13, rows(list.listview));
			assertEquals("活动9", ((Travel) list.listview.getAdapter().getItem(12)).title);
			// A row taken over by an activity without a thumbnail shows no other activity's picture.
			View last = list.listview.getChildAt(12 - list.listview.getFirstVisiblePosition());
			assertNull(((ImageView) last.findViewById(R.id.travel_image)).getDrawable());
			assertEquals("活动9", text(openDesc(run, list, 12), R.id.travel_title));

			TravelDesc desc = openDesc(run, list, 0);
			assertEquals("北京演唱会", text(desc, R.id.travel_title));
			assertEquals("北京市朝阳区工人体育馆", text(desc, R.id.travel_address));
			// The first tab's text is loaded as HTML data that links the asset stylesheet and
			// holds the activity's contents.
			String html = shadowOf((WebView) desc.findViewById(R.id.travel_tab1_contents)).getLastLoadDataWithBaseURL().data;
			assertTrue(html.contains("file:///android_asset/common.css") && html.contains("晚上七点半开始"));
			// Row 0 has no meeting entry.
			assertEquals(View.GONE, desc.findViewById(R.id.travel_desc_tab1_metting).getVisibility());

			desc.findViewById(R.id.travel_desc_tab1_show_map).performClick();
			Intent map = shadowOf(desc).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, map.getAction());
			// The map intent carries a geo URI with the activity's coordinates and its address as
			// the query.
			assertEquals("geo:39.930,116.447?q=北京市朝阳区工人体育馆", map.getData().toString());
			desc.findViewById(R.id.travel_desc_tab1_check_in).performClick();
			assertEquals(NewSnsLoginActivity.class.getName(), shadowOf(desc).getNextStartedActivity().getComponent().getClassName());
		} finally {
			run.stop();
		}
	}

	@Test
	public void travelMeetingRegistersThenShowsPeople() {
		AppRun run = new AppRun();
		try {
			// Row 1, aid 2, is the activity that offers a meeting sign-up.
			TravelDesc desc = openDesc(run, openList(run), 1);
			desc.findViewById(R.id.travel_desc_tab1_metting).performClick();
			Intent form = shadowOf(desc).getNextStartedActivity();
			MettingRegisterActivity register = (MettingRegisterActivity) run.start(form);
			register.findViewById(R.id.meeting_register_button).performClick();
			// Empty fields are refused with a toast.
			assertEquals("请将信息填写完整", ShadowToast.getTextOfLatestToast());
			((EditText) register.findViewById(R.id.meeting_register_name)).setText("李雷");
			((EditText) register.findViewById(R.id.meeting_register_company)).setText("某公司");
			((EditText) register.findViewById(R.id.meeting_register_phone)).setText("13900000000");
			((EditText) register.findViewById(R.id.meeting_register_email)).setText("lilei");
			register.findViewById(R.id.meeting_register_button).performClick();
			assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
			((EditText) register.findViewById(R.id.meeting_register_email)).setText("lilei@example.com");
			((CheckBox) register.findViewById(R.id.meeting_register_checkbox)).setChecked(true);
			// With a well-formed email and the box ticked, the form is sent.
			register.findViewById(R.id.meeting_register_button).performClick();
			run.idle(Duration.ofSeconds(2));
			assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
			assertTrue(register.isFinishing());
			List<Map<String, String>> meet = run.server.list("meet");
			assertEquals("李雷", meet.get(meet.size() - 1).get("username"));
			// The desc only learns of the sign-up through this result. Afterwards its label
			// changes and the meeting entry leads to the participant list.
			shadowOf(desc).receiveResult(form, Activity.RESULT_OK, null);
			assertEquals("已报名，查看参会人员", text(desc, R.id.travel_desc_tab1_textview_metting));

			desc.findViewById(R.id.travel_desc_tab1_metting).performClick();
			ShowMeetingPeopleActivity people = (ShowMeetingPeopleActivity) run.next(desc);
			run.idle(Duration.ofSeconds(2));
			assertEquals("活动", people.titleText.getText().toString());
			// Page 1 for aid 2 holds three participants.
			assertEquals(3, rows(people.listview));
			assertTrue(run.server.requests().toString().contains("a=showMeetparticipantsList&aid=2&page=1&appModuleId=10012"));
			// Page 2 is empty; the next visit to the list asks for it again.
			ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(people);
			desc.findViewById(R.id.travel_desc_tab1_metting).performClick();
			run.next(desc);
			run.idle(Duration.ofSeconds(2));
			// Splitting on the page-2 request and subtracting one counts how often it was sent,
			// which must total two after both visits.
			assertEquals(2, run.server.requests().toString().split("a=showMeetparticipantsList&aid=2&page=2&").length - 1);
		} finally {
			run.stop();
		}
	}

	@Test
	public void travelCommentsAndUsersWithJoin() {
		AppRun run = new AppRun();
		try {
			TravelDesc desc = openDesc(run, openList(run), 0);
			TabHost tabs = (TabHost) desc.findViewById(R.id.tabs);
			// Tab 1 loads the comments; tab 2 loads the interest and join counts and the list of
			// people.
			tabs.setCurrentTab(1);
			run.idle(Duration.ofSeconds(2));
			ListView comments = (ListView) desc.findViewById(R.id.list_travel_comment);
			assertEquals(1, comments.getAdapter().getCount());
			tabs.setCurrentTab(2);
			run.idle(Duration.ofSeconds(2));
			assertEquals("1人感兴趣", text(desc, R.id.textview_count_interest));
			assertEquals("2人参加", text(desc, R.id.textview_count_join));
			// Joining once raises the join count from 2 to 3 and the people list to 4 rows.
			desc.findViewById(R.id.button_travel_join).performClick();
			run.idle(Duration.ofSeconds(2));
			assertEquals("操作成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			assertEquals("3人参加", text(desc, R.id.textview_count_join));
			assertEquals(4, ((ListView) desc.findViewById(R.id.listview_travel_user)).getAdapter().getCount());
			// A second join only shows the already-submitted message.
			desc.findViewById(R.id.button_travel_join).performClick();
			run.idle(Duration.ofSeconds(2));
			assertEquals("您已经提交过了", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		} finally {
			run.stop();
		}
	}

	@Test
	public void travelPhotosLookAndUploadFromCameraAndGallery() throws Exception {
		AppRun run = new AppRun();
		try {
			PhoneMediaStore.install();
			TravelDesc desc = openDesc(run, openList(run), 0);
			((TabHost) desc.findViewById(R.id.tabs)).setCurrentTab(3);
			desc.findViewById(R.id.travel_desc_tab4_look_photos).performClick();
			Intent look = shadowOf(desc).getNextStartedActivity();
			assertEquals(4387, look.getIntExtra("type", 0));
			Activity album = run.start(look);
			run.idle(Duration.ofSeconds(2));
			// The album grid shows the two pictures the server holds for this activity.
			assertEquals(2, ((GridView) album.findViewById(R.id.albumactivity1_gridview)).getAdapter().getCount());

			// A picked file that can't be opened asks nothing.
			AlertDialog choose = pick(desc, new File(run.app.getCacheDir(), "gone.jpg"));
			// The chooser dialog is still the latest one, so picking the missing file opened no
			// confirm dialog.
			assertEquals(choose, ShadowAlertDialog.getLatestAlertDialog());

			desc.findViewById(R.id.travel_desc_tab4_add_photos).performClick();
			ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.take_photos).performClick();
			Intent camera = shadowOf(desc).getNextStartedActivity();
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
			// Stands in for the camera by writing a JPEG to the EXTRA_OUTPUT path before the OK
			// result, since the result itself carries no picture.
			writeImage(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
			shadowOf(desc).receiveResult(camera, Activity.RESULT_OK, null);
			upload(run, desc);
			List<Map<String, String>> pics = run.server.list("activitypic");
			// The server's two pictures plus the upload, which is filed under aid 1 of module
			// 10012.
			assertEquals(3, pics.size());
			assertEquals("1", pics.get(2).get("aid"));
			assertEquals("10012", pics.get(2).get("appModuleId"));

			// The pictures' folder has gone meanwhile.
			File images = new File(new DataAccess(desc).getString("STORE") + ".images");
			// The files go first, because File.delete removes only an empty directory.
			for (File f : images.listFiles()) {
				f.delete();
			}
			images.delete();
			desc.findViewById(R.id.travel_desc_tab4_add_photos).performClick();
			ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.find_albums).performClick();
			Intent chooser = shadowOf(desc).getNextStartedActivity();
			// The gallery intent comes wrapped in a chooser; the ACTION_GET_CONTENT intent is its
			// EXTRA_INTENT.
			assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
			File picked = new File(run.app.getCacheDir(), "picked.jpg");
			writeImage(picked);
			shadowOf(desc).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
			upload(run, desc);
			assertEquals(4, pics.size());

			// The network fails during an upload.
			pick(desc, picked);
			// The server stops after the confirm dialog is up and before it is accepted.
			run.server.stop();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			run.idle(Duration.ofSeconds(3));
			assertEquals("发布失败", ShadowToast.getTextOfLatestToast());
			// After the failure, the latest dialog is no longer showing.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			run.stop();
		}
	}

	/**
	 * Opens the add-photos dialog, chooses the gallery and returns file as the picked data. It
	 * returns the choose dialog so a caller can tell whether a later dialog followed.
	 */
	private AlertDialog pick(TravelDesc desc, File file) {
		desc.findViewById(R.id.travel_desc_tab4_add_photos).performClick();
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		choose.findViewById(R.id.find_albums).performClick();
		shadowOf(desc).receiveResult(shadowOf(desc).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		return choose;
	}

	/**
	 * Accepts the latest alert dialog, expected to be the upload confirm, waits three seconds and
	 * checks for the success toast.
	 */
	private void upload(AppRun run, TravelDesc desc) {
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run.idle(Duration.ofSeconds(3));
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * A 640 by 480 solid blue JPEG at quality 90, so the upload paths read a real image file.
	 */
	private void writeImage(File file) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The adapter count less the footer views, which the adapter also counts.
	 */
	private int rows(ListView list) {
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	/**
	 * Screen 1 of the ScrollLayout holds the grid whose fourth cell, position 3, opens
	 * TravelActivity; the list is idled two seconds before it is returned.
	 */
	private TravelActivity openList(AppRun run) {
		MTApplication.clearData();
		Home home = run.launch();
		ScrollLayout scroll = (ScrollLayout) home.findViewById(R.id.ScrollLayoutTest);
		scroll.snapToScreen(1);
		run.idle(Duration.ofMillis(300));
		((GridView) scroll.getChildAt(1)).performItemClick(null, 3, 3);
		Activity list = run.next(home);
		run.idle(Duration.ofSeconds(2));
		return (TravelActivity) list;
	}

	/**
	 * Taps the given row and waits two seconds for TravelDesc to load.
	 */
	private TravelDesc openDesc(AppRun run, TravelActivity list, int row) {
		list.listview.performItemClick(null, row, row);
		TravelDesc desc = (TravelDesc) run.next(list);
		run.idle(Duration.ofSeconds(2));
		return desc;
	}
}
