/*
 * The wall is started directly with mod_id 12 after launch registers the device's account. Screens
 * move on through run.next, or through run.start with a saved intent, and each step idles so the
 * server's answers reach the views. Writing goes through FansWallCommentActivity, which is started
 * for a result. The test delivers camera and gallery results itself, writing a JPEG where the app
 * asked, then hands the writer's result code back to the wall, which reads its words again.
 * PhoneMediaStore is installed before each AppRun is made, and the server is stopped in tearDown.
 */
package com.jalvonex.oularapp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import host.PhoneMediaStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvonex.fanswall.FansWallCommentActivity;
import com.jalvonex.fanswall.FansWallSingleMsgActivity;
import com.jalvonex.oularapp.adapter.FansCommentAdapter;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DataAccess;
import com.jalvonex.oularapp.javabean.CommentBean;
import com.jalvonex.oularapp.javabean.FansWallMessage;
import com.jalvonex.oularapp.lib.AppCustom;
import com.jalvonex.sax.SAXMain;

/** The fans wall: the words and their pages, one fan's words with comments and replies, new words with a picture. */
@RunWith(RobolectricTestRunner.class)
public class FanswallTest {
	private AppRun run;
	private Home home;

	@Before
	public void setUp() throws Exception {
		PhoneMediaStore.install();
		run = new AppRun();
	}

	@After
	public void tearDown() {
		run.stop();
	}

	/** Starts the app; the device's account is user 1002, whom the server has bound to Sina, or else user 1001, bound to none. */
	private void launch(boolean bound) {
		// The chosen account is made the device's default before launch, since the app reads it
		// while starting.
		run.link(bound ? "1002" : "1001", true);
		home = run.launch();
		run.idle(Duration.ofSeconds(1));
	}

	private FanswallActivity openWall() {
		FanswallActivity wall = (FanswallActivity) run.start(new Intent(home, FanswallActivity.class).putExtra("mod_id", 12));
		run.idle(Duration.ofSeconds(2));
		return wall;
	}

	private FansWallMessage word(ListView list, int position) {
		return (FansWallMessage) list.getAdapter().getItem(position);
	}

	private void send(Activity screen, String text) {
		((EditText) screen.findViewById(R.id.editview_sns)).setText(text);
		// The title's right button sends the words; the two seconds let the request and its answer
		// finish.
		screen.findViewById(R.id.btn_basic_title_right).performClick();
		run.idle(Duration.ofSeconds(2));
	}

	/** Taps the fan's words at the position on the wall (newest first: 2 is mid 1, which has one comment). */
	private FansWallSingleMsgActivity openWords(FanswallActivity wall, int position) {
		wall.listview.performItemClick(null, position, position);
		FansWallSingleMsgActivity single = (FansWallSingleMsgActivity) run.next(wall);
		run.idle(Duration.ofSeconds(2));
		return single;
	}

	private ListView comments(Activity single) {
		return (ListView) single.findViewById(R.id.singlemsg_comment_list);
	}

	private String comment(ListView comments, int position) {
		// A fresh row is built for the position rather than read from the screen, so the check
		// does not depend on which rows are laid out.
		View row = comments.getAdapter().getView(position, null, comments);
		return ((TextView) row.findViewById(R.id.comment_msg_tv)).getText().toString();
	}

	/** Back on the words after sending: they are read again. */
	private FansWallSingleMsgActivity back(FansWallSingleMsgActivity single) {
		// Starting the same intent again gives a new instance, which loads the words and their
		// comments anew.
		FansWallSingleMsgActivity again = (FansWallSingleMsgActivity) run.start(single.getIntent());
		run.idle(Duration.ofSeconds(2));
		return again;
	}

	@Test
	public void wallShowsWordsAndNextPage() throws Exception {
		launch(false);
		// Ten words, mids 10 to 19, fill the first page. The newest is shown first, so 粉丝9 is row
		// 0 and 粉丝8 row 1, and one more row follows the ten.
		for (int i = 0; i < 10; i++) {
			Map<String, String> w = new LinkedHashMap<String, String>();
			w.put("appModuleId", "10013");
			w.put("mid", String.valueOf(10 + i));
			w.put("author", "粉丝" + i);
			w.put("putime", "2011-08-20 10:00");
			w.put("message", "留言" + i);
			run.server.add("fans", w);
		}
		ListView list = openWall().listview;
		assertEquals(10 + 1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("粉丝8:留言8", ((TextView) row.findViewById(R.id.fans_author_content)).getText().toString());
		// Selecting row 9 brings the end of the list into view; one pass of the looper lets the
		// list ask for page 2.
		list.setSelection(9);
		shadowOf(getMainLooper()).idle();
		waitFor("a=showFansWords&page=2");
		// the next page reaches the rows on the main thread, not while the list may be laid out
		assertEquals(10 + 1, list.getAdapter().getCount());
		run.idle(Duration.ofSeconds(2));
		// Once the main looper has run, the list also holds page 2's words, and row 12 is one of
		// them.
		assertEquals("新专辑听了一上午，每首都喜欢", word(list, 12).message);
		assertTrue(run.server.requests().toString().contains("a=showFansWords&page=2&appModuleId=10013"));
	}

	@Test
	public void tapShowsWordsWithCommentsAndCommentIsShownAfter() {
		launch(false);
		FansWallSingleMsgActivity single = openWords(openWall(), 2);
		assertEquals("新专辑听了一上午，每首都喜欢", ((TextView) single.findViewById(R.id.fanswall_singlemsg_comment_tv)).getText().toString());
		assertEquals("小欧", ((TextView) single.findViewById(R.id.fanswall_commentername_tv)).getText().toString());
		// mid 1 has one comment. After a new one is sent and the page is read again, the newest
		// comment comes first.
		assertEquals(1, comments(single).getAdapter().getCount());
		assertEquals("同感！", comment(comments(single), 0));

		single.findViewById(R.id.btn_title_right).performClick();
		Activity write = run.next(single);
		send(write, "我也是");
		assertTrue(write.isFinishing());
		ListView list = comments(back(single));
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("我也是", comment(list, 0));
	}

	@Test
	public void replyToCommentIsShownUnderTheWords() {
		launch(false);
		FansWallSingleMsgActivity single = openWords(openWall(), 2);
		// Tapping a comment opens the writer as a reply. The text goes out prefixed with @-, the
		// commenter's name and a colon, along with the words' id 1 and module 10013.
		comments(single).performItemClick(null, 0, 0);
		Activity write = run.next(single);
		send(write, "谢谢");
		assertTrue(run.server.requests().toString().contains("a=commentReply&comment=@-晴天:谢谢&id=1&modId=10013"));
		ListView list = comments(back(single));
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("@-晴天:谢谢", comment(list, 0));
	}

	@Test
	public void wordsShowTheirPictureAndEachCommentersAvatar() {
		// Two comments on mid 2: one with an avatar link and one without.
		comment("3", "远方的人", "http://{host}/files/user1003.png", "我也去了");
		comment("4", "路人", null, "求原图");
		launch(false);
		FanswallActivity wall = openWall();
		// the words' picture is not on the phone (the cache was cleared), so it is fetched
		new File(new DataAccess(wall).getString("STORE") + ".images/fans2_s.jpg").delete();
		// Row 1 on the wall is mid 2.
		FansWallSingleMsgActivity single = openWords(wall, 1);
		assertEquals(View.VISIBLE, single.findViewById(R.id.singlemsg_image).getVisibility());

		// rows bound before their avatars arrive, as the words' list binds them, each get their own commenter's
		ArrayList<CommentBean> read = SAXMain.readFansMsgcomment(new DataAccess(run.app).getString("SHOW_FANS_COMMENT") + "&appModuleId=10013&id=2");
		// A separate adapter over the same comments, built with module 12's cell style, so rows
		// can be bound and rebound at will.
		FansCommentAdapter adapter = new FansCommentAdapter(single, read, ((AppCustom) run.app).getModules().get(12).getStyle().getCellStyle());
		ListView list = comments(single);
		// Both rows are bound before the loads finish; each must still show its own loaded avatar,
		// not one meant for another row.
		View first = adapter.getView(1, null, list);
		View second = adapter.getView(2, null, list);
		run.idle(Duration.ofSeconds(1));
		assertEquals(-1, avatar(first));
		assertEquals(-1, avatar(second));
		// a row that showed an avatar, bound again to the comment without one
		assertEquals(R.drawable.icon, avatar(adapter.getView(0, first, list)));
	}

	private void comment(String cid, String author, String icon, String message) {
		Map<String, String> c = new LinkedHashMap<String, String>();
		c.put("cid", cid);
		c.put("id", "2");
		c.put("appModuleId", "10013");
		c.put("author", author);
		c.put("icon", icon);
		c.put("message", message);
		c.put("putime", "2011-08-11 09:00");
		run.server.add("fanscomment", c);
	}

	/** The resource that the row's avatar was made from, or -1 for a loaded picture. */
	private static int avatar(View row) {
		// getCreatedFromResId gives -1 when the drawable did not come from a resource.
		return shadowOf(((ImageView) row.findViewById(R.id.commenter_head_iv)).getDrawable()).getCreatedFromResId();
	}

	/** Waits, without running the main thread, until the server has the request and the reader is done with it. */
	private void waitFor(String request) throws InterruptedException {
		// Polls at most 100 times at 50 ms, five seconds in all, then waits 500 ms more whether or
		// not the request was seen. The main looper is never run here, so work posted to it stays
		// queued.
		for (int i = 0; i < 100 && !run.server.requests().toString().contains(request); i++) {
			Thread.sleep(50);
		}
		Thread.sleep(500);
	}

	@Test
	public void newWordsWithCameraPictureAreShownOnTheWall() throws Exception {
		launch(false);
		FanswallActivity wall = openWall();
		wall.btnRight.performClick();
		// The wall starts the writer for a result; the same record is used later to hand the
		// result back.
		ShadowActivity.IntentForResult forWall = shadowOf(wall).getNextStartedActivityForResult();
		FansWallCommentActivity write = (FansWallCommentActivity) run.start(forWall.intent);
		write.findViewById(R.id.btn_upload_image).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.take_photos).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(write).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The test writes a JPEG at the path that the camera intent names, then returns RESULT_OK
		// as the camera would.
		photo(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(write).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, write.findViewById(R.id.upload_thumbnail).getVisibility());

		send(write, "签售会现场");
		assertTrue(write.isFinishing());
		// The wall gets the writer's own result code and reads its words again; the new words come
		// first, with a picture link on the server.
		shadowOf(wall).receiveResult(forWall.intent, shadowOf(write).getResultCode(), null);
		run.idle(Duration.ofSeconds(2));
		FansWallMessage top = word(wall.listview, 0);
		assertEquals("签售会现场", top.message);
		assertTrue(top.thumblink.startsWith("http://" + run.server.host() + "/files/up"));
	}

	@Test
	public void aPictureStaysWhenALaterPickIsCancelledOrUnreadable() throws Exception {
		launch(false);
		FanswallActivity wall = openWall();
		wall.btnRight.performClick();
		ShadowActivity.IntentForResult forWall = shadowOf(wall).getNextStartedActivityForResult();
		FansWallCommentActivity write = (FansWallCommentActivity) run.start(forWall.intent);
		Intent camera = pick(write, R.id.take_photos);
		// A 1600×1200 photo: the thumbnail's width of 800 shows it was read at half size.
		photo(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 1600, 1200);
		shadowOf(write).receiveResult(camera, Activity.RESULT_OK, null);
		ImageView thumbnail = (ImageView) write.findViewById(R.id.upload_thumbnail);
		// a full-size photo is read sampled down
		assertEquals(800, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());

		Intent gallery = pick(write, R.id.find_albums);
		// The gallery result names a file that does not exist, and a later camera pick is
		// cancelled; neither replaces nor recycles the earlier bitmap.
		shadowOf(write).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(write.getCacheDir(), "gone.jpg"))));
		run.idle(Duration.ofSeconds(1));
		shadowOf(write).receiveResult(pick(write, R.id.take_photos), Activity.RESULT_CANCELED, null);
		assertFalse(((BitmapDrawable) thumbnail.getDrawable()).getBitmap().isRecycled());

		send(write, "签售会现场");
		shadowOf(wall).receiveResult(forWall.intent, shadowOf(write).getResultCode(), null);
		run.idle(Duration.ofSeconds(2));
		String picture = word(wall.listview, 0).thumblink;
		assertTrue(picture.startsWith("http://" + run.server.host() + "/files/up"));
		// The uploaded picture can be read back from the server and is not empty.
		assertTrue(AppRun.read(picture).length() > 0);
	}

	/**
	 * Opens the picture choice dialog, picks the given item and returns the intent that was
	 * started for its result.
	 */
	private static Intent pick(Activity write, int choice) {
		write.findViewById(R.id.btn_upload_image).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(choice).performClick();
		return shadowOf(write).getNextStartedActivityForResult().intent;
	}

	@Test
	public void wallKeepsItsWordsAndSendingSaysSoWhenTheServerIsGone() {
		launch(false);
		FanswallActivity wall = openWall();
		wall.btnRight.performClick();
		ShadowActivity.IntentForResult forWall = shadowOf(wall).getNextStartedActivityForResult();
		// Stopping the server before the wall reloads makes that reload fail; the wall keeps the
		// words it had, and they still open.
		run.server.stop();
		// back from new words, the wall is read again and the server does not answer
		shadowOf(wall).receiveResult(forWall.intent, Activity.RESULT_OK, null);
		run.idle(Duration.ofSeconds(2));
		wall.listview.performItemClick(null, 0, 0);
		Activity single = run.next(wall);
		run.idle(Duration.ofSeconds(2));
		assertEquals("北京站的票抢到了", ((TextView) single.findViewById(R.id.fanswall_singlemsg_comment_tv)).getText().toString());

		FansWallCommentActivity write = (FansWallCommentActivity) run.start(forWall.intent);
		send(write, "北京站见");
		// With no server, sending shows publish_fail, closes its progress dialog and still
		// finishes the writer.
		assertEquals(write.getString(R.string.publish_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(write.isFinishing());
	}

	@Test
	public void newWordsWithGalleryPictureAlsoGoToSina() throws Exception {
		// Account 1002 has a token on the server, which the forward below is sent with.
		launch(true);
		FanswallActivity wall = openWall();
		wall.btnRight.performClick();
		FansWallCommentActivity write = (FansWallCommentActivity) run.next(wall);
		write.findViewById(R.id.tv_sns_sina_forward).performClick();
		write.findViewById(R.id.btn_upload_image).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.find_albums).performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(write).getNextStartedActivityForResult();
		// The gallery is reached through a chooser intent; its result names a file that the test
		// wrote.
		assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());
		File picked = new File(write.getCacheDir(), "picked.jpg");
		photo(picked);
		shadowOf(write).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		send(write, "北京站见");
		// The server records the forward as a status holding the words, the account's token and a
		// link to the uploaded picture.
		List<Map<String, String>> statuses = run.server.list("status");
		Map<String, String> status = statuses.get(statuses.size() - 1);
		assertEquals("北京站见", status.get("content"));
		assertEquals("sina-token-1002", status.get("str"));
		assertTrue(status.get("picurl").startsWith("http://{host}/files/up"));
	}

	private static void photo(File file) throws Exception {
		// 64×48 is the default size for a test picture.
		photo(file, 64, 48);
	}

	private static void photo(File file, int width, int height) throws Exception {
		// Parent folders are made first, since the path the camera intent names may not exist yet;
		// the picture is saved as a JPEG at quality 90.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}
}
