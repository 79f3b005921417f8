package com.jalvonex.oularapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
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

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvonex.fanswall.FansWallCommentActivity;
import com.jalvonex.fanswall.FansWallSingleMsgActivity;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.javabean.FansWallMessage;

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
		View row = comments.getAdapter().getView(position, null, comments);
		return ((TextView) row.findViewById(R.id.comment_msg_tv)).getText().toString();
	}

	/** Back on the words after sending: they are read again. */
	private FansWallSingleMsgActivity back(FansWallSingleMsgActivity single) {
		FansWallSingleMsgActivity again = (FansWallSingleMsgActivity) run.start(single.getIntent());
		run.idle(Duration.ofSeconds(2));
		return again;
	}

	@Test
	public void wallShowsWordsAndNextPage() {
		launch(false);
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
		list.setSelection(9);
		run.idle(Duration.ofSeconds(2));
		assertEquals("新专辑听了一上午，每首都喜欢", word(list, 12).message);
		assertTrue(run.server.requests().toString().contains("a=showFansWords&page=2&appModuleId=10013"));
	}

	@Test
	public void tapShowsWordsWithCommentsAndCommentIsShownAfter() {
		launch(false);
		FansWallSingleMsgActivity single = openWords(openWall(), 2);
		assertEquals("新专辑听了一上午，每首都喜欢", ((TextView) single.findViewById(R.id.fanswall_singlemsg_comment_tv)).getText().toString());
		assertEquals("小欧", ((TextView) single.findViewById(R.id.fanswall_commentername_tv)).getText().toString());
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
		comments(single).performItemClick(null, 0, 0);
		Activity write = run.next(single);
		send(write, "谢谢");
		assertTrue(run.server.requests().toString().contains("a=commentReply&comment=@-晴天:谢谢&id=1&modId=10013"));
		ListView list = comments(back(single));
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("@-晴天:谢谢", comment(list, 0));
	}

	@Test
	public void newWordsWithCameraPictureAreShownOnTheWall() throws Exception {
		launch(false);
		FanswallActivity wall = openWall();
		wall.btnRight.performClick();
		ShadowActivity.IntentForResult forWall = shadowOf(wall).getNextStartedActivityForResult();
		FansWallCommentActivity write = (FansWallCommentActivity) run.start(forWall.intent);
		write.findViewById(R.id.btn_upload_image).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.take_photos).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(write).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		photo(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(write).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, write.findViewById(R.id.upload_thumbnail).getVisibility());

		send(write, "签售会现场");
		assertTrue(write.isFinishing());
		shadowOf(wall).receiveResult(forWall.intent, shadowOf(write).getResultCode(), null);
		run.idle(Duration.ofSeconds(2));
		FansWallMessage top = word(wall.listview, 0);
		assertEquals("签售会现场", top.message);
		assertTrue(top.thumblink.startsWith("http://" + run.server.host() + "/files/up"));
	}

	@Test
	public void newWordsWithGalleryPictureAlsoGoToSina() throws Exception {
		launch(true);
		FanswallActivity wall = openWall();
		wall.btnRight.performClick();
		FansWallCommentActivity write = (FansWallCommentActivity) run.next(wall);
		write.findViewById(R.id.tv_sns_sina_forward).performClick();
		write.findViewById(R.id.btn_upload_image).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.find_albums).performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(write).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());
		File picked = new File(write.getCacheDir(), "picked.jpg");
		photo(picked);
		shadowOf(write).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		send(write, "北京站见");
		List<Map<String, String>> statuses = run.server.list("status");
		Map<String, String> status = statuses.get(statuses.size() - 1);
		assertEquals("北京站见", status.get("content"));
		assertEquals("sina-token-1002", status.get("str"));
		assertTrue(status.get("picurl").startsWith("http://{host}/files/up"));
	}

	private static void photo(File file) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}
}
