/*
 * Tests the account module's screens reached from Home: the profile, the signature editor and the
 * details screen with its camera and gallery portrait paths, plus the XML readers behind them.
 * openAccount walks Home's pages to start the profile, openConfig and shoot open the details
 * screen and its portrait dialog, and crop plays the cropper the app starts, checking the result
 * on screen. Assertions read back the views, the requests recorded by the test server (last finds
 * the newest matching one, count those under a path) and the files and records kept by AccountSys.
 * Test pictures are single-color 320-pixel squares made by picture, so their width tells them
 * apart from the server's 16-pixel portraits.
 */
package com.jalvonex.oularapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.function.Supplier;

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
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvonex.oularapp.account.AccountConfigActivity;
import com.jalvonex.oularapp.account.AccountSys;
import com.jalvonex.oularapp.account.BasicConnectBean;
import com.jalvonex.oularapp.account.SignatureActivity;
import com.jalvonex.oularapp.account.UserInfo;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.javabean.Login;
import com.jalvonex.oularapp.views.ScrollLayout;
import com.jalvonex.sax.SAXMain;

import host.PhoneMediaStore;

/** The profile, the signature and the details screens of the account module. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private final AppRun run = new AppRun();
	/**
	 * Set by openAccount so tests can pause and resume the profile to make it redraw.
	 */
	private ActivityController<AccountActivity> profile;

	@After
	public void stop() {
		run.stop();
	}

	@Test
	public void profileShowsTheDefaultUser() {
		run.link("1001", true);
		AccountActivity act = openAccount();
		run.idle(Duration.ofSeconds(2));
		assertEquals("小欧", text(act, R.id.new_account_name_tv));
		assertEquals("1001", text(act, R.id.new_account_id_tv));
		assertEquals("女", text(act, R.id.new_account_sex_tv));
		assertEquals("单身", text(act, R.id.new_account_emotion_tv));
		assertEquals("18-24岁", text(act, R.id.new_account_age_tv));
		assertEquals("一直听欧拉的歌", text(act, R.id.new_account_signature_tv));
		// the accounts are kept in the app's own database folder, not on shared storage
		assertTrue(run.app.getDatabasePath("userdata.db").length() > 0);
		assertFalse(new File(Environment.getExternalStorageDirectory(), "oularapp/.usr/userdata.db").exists());
		// the portrait is fetched once, kept, and shown from the saved file afterwards
		assertTrue(new File(AccountSys.getInstance(act).getIconLocation("1001")).length() > 0);
		assertEquals(View.VISIBLE, act.findViewById(R.id.icon_iv).getVisibility());
		assertEquals(View.GONE, act.findViewById(R.id.icon_loader_pbar).getVisibility());
		// Width 16 means the shown picture is the server's portrait, not a local placeholder.
		assertEquals(16, portrait(act));
		// count matches request paths by prefix, so this counts fetches of user 1001's portrait
		// file only.
		assertEquals(1, count("/files/user1001_b.png"));
		profile.pause().resume();
		run.idle(Duration.ofSeconds(1));
		assertEquals(16, portrait(act));
		assertEquals(1, count("/files/user1001_b.png"));
	}

	@Test
	public void signatureIsSavedAndShownOnTheProfile() {
		AccountActivity act = openAccount();
		assertEquals(View.VISIBLE, act.findViewById(R.id.new_account_signature_ib).getVisibility());
		act.findViewById(R.id.new_account_signature_ib).performClick();
		// The signature button starts SignatureActivity; run.start launches that same intent so
		// its result can later be routed back to the profile.
		Intent edit = shadowOf(act).getNextStartedActivity();
		SignatureActivity sign = (SignatureActivity) run.start(edit);
		((EditText) sign.findViewById(R.id.editview_sns)).setText("北京见不散");
		sign.findViewById(R.id.btn_basic_title_right).performClick();
		run.idle(Duration.ofSeconds(2));
		assertTrue(sign.isFinishing());
		assertTrue(last("a=completeUserInfo").contains("sign=北京见不散"));
		// Robolectric does not deliver a finished activity's result by itself, so it is handed to
		// the profile before the resume that redraws it.
		shadowOf(act).receiveResult(edit, shadowOf(sign).getResultCode(), shadowOf(sign).getResultIntent());
		profile.pause().resume();
		assertEquals("北京见不散", text(act, R.id.new_account_signature_tv));
		assertEquals(View.VISIBLE, act.findViewById(R.id.new_account_signature_tv).getVisibility());
	}

	@Test
	public void signatureStopsAtFiftyCharacters() {
		run.launch();
		// Started with an empty "signature" extra, as if the user had none yet.
		SignatureActivity sign = (SignatureActivity) run.start(new Intent(run.app, SignatureActivity.class).putExtra("signature", ""));
		EditText et = (EditText) sign.findViewById(R.id.editview_sns);
		// Fifty-four characters, five runs of ten plus four more; the field keeps fifty and the
		// counter of characters left shows zero.
		et.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十多出来的");
		assertEquals(50, et.length());
		assertEquals("0", text(sign, R.id.textview_show_nums));
	}

	@Test
	public void detailsAndCameraPortraitAreSubmitted() throws Exception {
		AccountActivity act = openAccount();
		String uid = text(act, R.id.new_account_id_tv);
		AccountConfigActivity config = openConfig(act);
		((EditText) config.findViewById(R.id.account_config_nickname_et)).setText("夏日来信");
		((Spinner) config.findViewById(R.id.account_config_sex_sp)).setSelection(1);
		((Spinner) config.findViewById(R.id.account_config_emotion_sp)).setSelection(1);
		((Spinner) config.findViewById(R.id.account_config_age_sp)).setSelection(3);
		// The short idle lets the spinner selections take effect before the portrait dialog is
		// opened.
		run.idle(Duration.ofMillis(300));
		shoot(config, R.id.take_photos);
		Intent camera = shadowOf(config).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// the camera writes its picture where it was asked to
		save(picture(Color.RED), ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The result carries no data because the camera wrote the file itself; the app has to read
		// the picture from the path it asked for.
		shadowOf(config).receiveResult(camera, Activity.RESULT_OK, null);
		crop(config);
		// The cropped portrait is saved under the user's icon path before anything is submitted.
		File portrait = new File(AccountSys.getInstance(act).getIconLocation(uid));
		assertTrue(portrait.length() > 0);
		config.findViewById(R.id.account_config_submit_btn).performClick();
		run.idle(Duration.ofSeconds(3));
		assertEquals("完善信息成功", ShadowToast.getTextOfLatestToast());
		String sent = last("a=completeUserInfo");
		// The worked values: sex and emotion set to index 1 are sent as 2, and age set to index 3
		// is sent as 3; on failure the whole request is shown.
		assertTrue(sent, sent.contains("uname=夏日来信") && sent.contains("sextype=2") && sent.contains("emotiontype=2") && sent.contains("agetype=3"));
		Map<String, String> user = user(uid);
		assertEquals("夏日来信", user.get("uname"));
		// The server now points the user's icon at an uploaded file, and the upload request names
		// the same uid.
		assertTrue(user.get("icon").contains("/files/up"));
		assertTrue(last("a=uploadUserIcon").contains("uid=" + uid));
		// The local default record is updated as well, with the sex kept as the sent code "2".
		UserInfo stored = AccountSys.getInstance(act).getDefaultUserLocal();
		assertEquals("夏日来信", stored.name);
		assertEquals("2", stored.sexType);
	}

	@Test
	public void galleryPictureIsCroppedAndShown() throws Exception {
		AccountActivity act = openAccount();
		AccountConfigActivity config = openConfig(act);
		shoot(config, R.id.find_albums);
		Intent chooser = shadowOf(config).getNextStartedActivity();
		// The app starts a chooser; the actual pick request travels inside it as EXTRA_INTENT.
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		final File file = new File(run.app.getCacheDir(), "gallery.jpg");
		save(picture(Color.BLUE), file.getPath());
		// A content uri with no file behind it; the resolver supplier below serves the saved JPEG
		// for it.
		Uri uri = Uri.parse("content://media/external/images/media/7");
		// a phone whose cropper is not com.android.gallery's
		ComponentName cropper = new ComponentName("com.example.photos", "com.example.photos.Crop");
		// Registering this cropper with a CROP filter for images and turning on checkActivities
		// makes Robolectric fail any start that no installed activity handles, so the crop request
		// must resolve through the filter and not name a fixed package.
		shadowOf(run.app.getPackageManager()).addActivityIfNotPresent(cropper);
		IntentFilter filter = new IntentFilter("com.android.camera.action.CROP");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("image/*");
		shadowOf(run.app.getPackageManager()).addIntentFilterForActivity(cropper, filter);
		shadowOf(run.app).checkActivities(true);
		// Returns a fresh stream on every call, so each read of the uri starts at the beginning of
		// the file.
		shadowOf(run.app.getContentResolver()).registerInputStreamSupplier(uri, new Supplier<InputStream>() {
			public InputStream get() {
				try {
					return new FileInputStream(file);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		// The chooser's result carries the picked uri as its data, as a gallery would.
		shadowOf(config).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
		crop(config);
		assertTrue(new File(AccountSys.getInstance(act).getIconLocation(text(act, R.id.new_account_id_tv))).length() > 0);
	}

	@Test
	public void backWarnsOnceAboutAnUnsentPortrait() throws Exception {
		AccountActivity act = openAccount();
		AccountConfigActivity config = openConfig(act);
		shoot(config, R.id.take_photos);
		Intent camera = shadowOf(config).getNextStartedActivity();
		save(picture(Color.RED), ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shadowOf(config).receiveResult(camera, Activity.RESULT_OK, null);
		crop(config);
		File portrait = new File(AccountSys.getInstance(act).getIconLocation(text(act, R.id.new_account_id_tv)));
		// The first back press only warns because a cropped portrait is saved but not submitted;
		// the second closes the screen and the saved portrait file is deleted.
		config.onBackPressed();
		assertEquals("头像尚未提交，再次点击退出", ShadowToast.getTextOfLatestToast());
		assertFalse(config.isFinishing());
		config.onBackPressed();
		run.idle(Duration.ofMillis(300));
		assertTrue(config.isFinishing());
		assertFalse(portrait.exists());
	}

	@Test
	public void answerTextWithEntityReferencesIsReadWhole() throws Exception {
		// a parser hands "晴天&amp;雨天" over in three pieces
		File answer = new File(run.app.getCacheDir(), "answer.xml");
		Files.write(answer.toPath(), ("<?xml version=\"1.0\" encoding=\"utf-8\"?><body page=\"1\"><err_code>0</err_code><err_msg>A&amp;B</err_msg>"
				+ "<user isdefault=\"true\"><uid>1002</uid><uname>晴天&amp;雨天</uname><bicon>http://a.example/u.png?s=b&amp;v=2</bicon></user></body>").getBytes("UTF-8"));
		// Both readers take a URL string, so a file uri lets them parse a local answer without a
		// server.
		BasicConnectBean bean = AccountSys.basicConnection(answer.toURI().toString());
		// Every text holding &amp; must come out decoded and whole, including the query part of
		// the icon address.
		assertEquals("A&B", bean.getErr_msg());
		assertEquals("晴天&雨天", bean.getUser().name);
		assertEquals("http://a.example/u.png?s=b&v=2", bean.getUser().b_icon);
		// The login reader gets the same check on its own answer format, whose root is result
		// instead of body.
		Files.write(answer.toPath(), "<?xml version=\"1.0\" encoding=\"utf-8\"?><result><err_code>0</err_code><uname>新&amp;粉丝</uname></result>".getBytes("UTF-8"));
		Login login = SAXMain.readLogin(answer.toURI().toString());
		assertEquals("新&粉丝", login.uname);
	}

	/** The camera or gallery button of the portrait dialog. */
	private void shoot(AccountConfigActivity config, int button) {
		// Called before every use; the portrait button then opens a dialog whose camera or gallery
		// button is clicked by id.
		PhoneMediaStore.install();
		config.findViewById(R.id.account_config_portrait_change_btn).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.findViewById(button).performClick();
	}

	/** Plays the cropper: it answers the crop request with the cropped picture. */
	private void crop(AccountConfigActivity config) {
		// The crop request must carry the picture under "data", whether it came from the camera
		// file or the gallery uri.
		Intent crop = shadowOf(config).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertNotNull(crop.getParcelableExtra("data"));
		// The reply is a green 320-pixel bitmap under the same "data" key.
		shadowOf(config).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture(Color.GREEN)));
		// the cropped picture is shown in place of the app icon
		assertEquals(320, ((BitmapDrawable) ((ImageView) config.findViewById(R.id.account_config_portrait_iv)).getDrawable()).getBitmap().getWidth());
	}

	private AccountConfigActivity openConfig(AccountActivity act) {
		act.findViewById(R.id.perface_info_btn).performClick();
		return (AccountConfigActivity) run.next(act);
	}

	private static Bitmap picture(int color) {
		// One color at 320 by 320, so its width alone identifies it on screen.
		Bitmap bmp = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		return bmp;
	}

	private static void save(Bitmap bmp, String path) throws Exception {
		FileOutputStream out = new FileOutputStream(path);
		// Written as JPEG at quality 90 and closed before the app reads the file.
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	/** Starts the app and clicks the account module (page 2, cell 7) in Home. */
	private AccountActivity openAccount() {
		Home home = run.launch();
		ScrollLayout pages = (ScrollLayout) home.findViewById(R.id.ScrollLayoutTest);
		// snapToScreen takes a zero-based index; the idle lets the page change settle before its
		// grid is read.
		pages.snapToScreen(1);
		run.idle(Duration.ofMillis(300));
		GridView page = (GridView) pages.getChildAt(1);
		// The cell's view is made fresh from the adapter and passed with position and id 6.
		page.performItemClick(page.getAdapter().getView(6, null, page), 6, 6);
		// Home only queues the intent; the profile is built from it here and set up.
		profile = Robolectric.buildActivity(AccountActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		return profile.get();
	}

	private Map<String, String> user(String uid) {
		// A linear search of the server's user records; null when no record has that uid.
		for (Map<String, String> u : run.server.list("user")) {
			if (uid.equals(u.get("uid"))) {
				return u;
			}
		}
		return null;
	}

	private String last(String action) {
		// Keeps overwriting, so the latest matching request wins; fails with the action as message
		// if none matched.
		String found = null;
		for (String r : run.server.requests()) {
			if (r.contains(action)) {
				found = r;
			}
		}
		assertNotNull(action, found);
		return found;
	}

	private int count(String path) {
		int n = 0;
		for (String r : run.server.requests()) {
			// startsWith, not contains, so only requests for this path count, not ones that
			// mention it in a query.
			if (r.startsWith(path)) {
				n++;
			}
		}
		return n;
	}

	/** The width of the picture that the profile's portrait shows (the server's are 16 pixels). */
	private static int portrait(Activity act) {
		return ((BitmapDrawable) ((ImageView) act.findViewById(R.id.icon_iv)).getDrawable()).getBitmap().getWidth();
	}

	private static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}
}
