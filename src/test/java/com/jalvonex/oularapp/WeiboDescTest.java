/*
 * Drives the app end to end under Robolectric against the fake server that AppRun holds, checking
 * the weibo post screen and the screens it leads to. Each test first calls launch with a device
 * account that is or is not bound to Sina. It then either opens SnsActivity on module 13 and taps
 * a row to reach WeiboDesc, or, for sharing, starts from Home through API.share. From there it
 * taps buttons, reaches each new screen through run.next, and sends text with send. Results are
 * read from views, from the intents the screens start, from toasts, and from the records and
 * request log the server keeps; every action is followed by run.idle so background loads and posts
 * finish before anything is checked.
 */
package com.jalvonex.oularapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvonex.oularapp.account.NewSnsLoginActivity;
import com.jalvonex.oularapp.api.API;
import com.jalvonex.oularapp.api.Util;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.javabean.CommentSina;

/** A weibo post: the post and the quoted one, comments, the comment list and replies, forwarding and sharing. */
@RunWith(RobolectricTestRunner.class)
public class WeiboDescTest {
	private AppRun run;
	private Home home;

	@Before
	public void setUp() throws Exception {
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
		// One second of idling lets the work the launch queued run before a test acts on Home.
		run.idle(Duration.ofSeconds(1));
	}

	/**
	 * Takes the arguments as key, value, key, value in order, so rec("id", "7001", "cid", "100")
	 * gives {id=7001, cid=100}; an odd count throws ArrayIndexOutOfBoundsException at the last
	 * key, and LinkedHashMap keeps the fields in the order given.
	 */
	private static Map<String, String> rec(String... kv) {
		Map<String, String> r = new LinkedHashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			r.put(kv[i], kv[i + 1]);
		}
		return r;
	}

	/** Taps the post at the position in the weibo module (0: 7003 with a quoted post, 2: 7001 with a picture). */
	private WeiboDesc openPost(int position) {
		// Three seconds of idling lets the list load first, since the tap below goes by position
		// in it.
		SnsActivity sns = (SnsActivity) run.start(new Intent(home, SnsActivity.class).putExtra("mod_id", 13));
		run.idle(Duration.ofSeconds(3));
		// The view is null, so only the position and the id, equal here, reach the list's click
		// listener.
		sns.listview.performItemClick(null, position, position);
		WeiboDesc desc = (WeiboDesc) run.next(sns);
		run.idle(Duration.ofSeconds(1));
		return desc;
	}

	/**
	 * The comment, reply and share screens all take their text in editview_sns and send with the
	 * title bar's right button, so one helper serves them; two seconds lets the request reach the
	 * server and its answer come back before anything is asserted.
	 */
	private void send(Activity screen, String text) {
		((EditText) screen.findViewById(R.id.editview_sns)).setText(text);
		screen.findViewById(R.id.btn_basic_title_right).performClick();
		run.idle(Duration.ofSeconds(2));
	}

	private String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void showsPostAndQuotedPost() {
		launch(false);
		WeiboDesc desc = openPost(0);
		assertEquals("欧拉", text(desc, R.id.weibo_desc_title));
		assertEquals("北京见！", text(desc, R.id.weibo_desc_content));
		// The quoted post shows as "@", its author's name, ":" and its text.
		assertEquals("@欧拉工作室:欧拉全国巡回演唱会北京站今天开票。", text(desc, R.id.textview_weibodesc_other));
		// The two buttons show the post's comment count and forward count as plain numbers.
		assertEquals("1", text(desc, R.id.btn_weibo_desc_comment));
		assertEquals("0", text(desc, R.id.btn_weibo_desc_redirect));
		desc.findViewById(R.id.imageview_weibodesc_other).performClick();
		Intent zoom = shadowOf(desc).getNextStartedActivity();
		// A tap on the quoted picture opens the zoom screen with the big image (_b), not the small
		// one shown in place.
		assertEquals("http://" + run.server.host() + "/files/weibo6001_b.jpg", zoom.getStringExtra("url"));
	}

	/** Whether an image view shows a downloaded picture (not the placeholder), and the file saved under the name is there. */
	private static boolean shows(View image, String saved) {
		// getCreatedFromResId is -1 when the drawable was not built from a resource, so the
		// placeholder has been replaced; the file check also requires that the download was
		// written to disk with some bytes.
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId() == -1 && new File(Util.getSavePhotoPath(saved)).length() > 0;
	}

	@Test
	public void postAndQuotedPostShowTheirOwnPictures() throws Exception {
		launch(false);
		// Row 0 of the list below is this post, whose quoted post is 6002.
		run.server.add("weibo", rec("type", "sina", "username", "oular", "aid", "7004", "name", "欧拉", "icon", "http://{host}/files/oular.png", "content", "转发", "time", "1313050000",
				"image", "http://{host}/files/weibo7004_s.jpg", "other_aid", "6002", "other_name", "欧拉工作室", "other_content", "海报",
				"other_image", "http://{host}/files/weibo6002_s.jpg", "other_bigimage", "http://{host}/files/weibo6002_b.jpg"));
		SnsActivity sns = (SnsActivity) run.start(new Intent(home, SnsActivity.class).putExtra("mod_id", 13));
		run.idle(Duration.ofSeconds(3));
		View row = sns.listview.getChildAt(0);
		// The list row saves the quoted picture under its aid, 6002, while the detail screen below
		// saves it as n_6002; both open the zoom screen with the name n_6002.jpg.
		assertTrue(shows(row.findViewById(R.id.imageview_weibo_other), "6002"));
		row.findViewById(R.id.imageview_weibo_other).performClick();
		assertEquals("n_6002.jpg", shadowOf(sns).getNextStartedActivity().getStringExtra("name"));

		// The first visit downloads into a missing file; the second meets the empty file written
		// at the end of the first and must still end up showing a picture with bytes on disk.
		for (int visit = 0; visit < 2; visit++) {
			sns.listview.performItemClick(null, 0, 0);
			WeiboDesc desc = (WeiboDesc) run.next(sns);
			run.idle(Duration.ofSeconds(2));
			assertTrue(shows(desc.findViewById(R.id.imageview_weibodesc_other), "n_6002"));
			desc.findViewById(R.id.imageview_weibodesc_other).performClick();
			assertEquals("n_6002.jpg", shadowOf(desc).getNextStartedActivity().getStringExtra("name"));
			// The next visit finds the quoted picture's file empty, as a failed download leaves it.
			new FileOutputStream(Util.getSavePhotoPath("n_6002")).close();
		}
	}

	@Test
	public void commentGoesToSinaWhenBound() {
		launch(true);
		WeiboDesc desc = openPost(2);
		// btn_desc_comment opens the comment writer, while btn_weibo_desc_comment, used in the
		// list test, opens the comment list.
		desc.findViewById(R.id.btn_desc_comment).performClick();
		Activity comment = run.next(desc);
		assertTrue(comment instanceof CommentSinaActivity);
		send(comment, "太好听了");
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		assertTrue(comment.isFinishing());
		List<Map<String, String>> comments = run.server.list("weibocomment");
		// The newest record is the last one, so the test reads the end of the list rather than
		// assuming the server held no comments before.
		Map<String, String> last = comments.get(comments.size() - 1);
		assertEquals("7001", last.get("id"));
		assertEquals("晴天", last.get("name"));
		assertEquals("太好听了", last.get("content"));
	}

	@Test
	public void commentWithoutBoundAccountOpensBinding() {
		launch(false);
		WeiboDesc desc = openPost(2);
		desc.findViewById(R.id.btn_desc_comment).performClick();
		Intent bind = shadowOf(desc).getNextStartedActivity();
		assertEquals(NewSnsLoginActivity.class.getName(), bind.getComponent().getClassName());
		// Only the bindAccount action and the trailing sina type are checked; the rest of the url
		// can change freely.
		assertTrue(bind.getStringExtra("url").contains("&a=bindAccount"));
		assertTrue(bind.getStringExtra("url").endsWith("&type=sina"));
	}

	@Test
	public void commentListPagesAndRepliesToOne() {
		launch(true);
		// Twenty comments on post 7001 with cids 100 to 119, written by 粉丝0 to 粉丝19, which is more
		// than the first page holds.
		for (int i = 0; i < 20; i++) {
			run.server.add("weibocomment", rec("id", "7001", "cid", String.valueOf(100 + i), "type", "sina", "name", "粉丝" + i,
					"content", "第" + i + "条评论", "time", "1312890000"));
		}
		WeiboDesc desc = openPost(2);
		desc.findViewById(R.id.btn_weibo_desc_comment).performClick();
		ShowListCommentActivity list = (ShowListCommentActivity) run.next(desc);
		run.idle(Duration.ofSeconds(2));
		ListView lv = list.listview;
		// Page one holds 20 comments, newest first, so row 0 is 粉丝19 with cid 119, and one row
		// more follows them.
		assertEquals(20 + 1, lv.getAdapter().getCount());
		// Selecting row 19, the last comment of page one, makes the list fetch page two, whose
		// rows start at 20; 晴天's comment lands at row 21.
		lv.setSelection(19);
		run.idle(Duration.ofSeconds(2));
		assertEquals("晴天", ((CommentSina) lv.getAdapter().getItem(21)).name);

		lv.performItemClick(null, 0, 0);
		// The first entry of the menu that the tap opens leads to the reply screen.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Activity reply = run.next(list);
		send(reply, "谢谢");
		// The reply carries the bound account's token, sina-token-1002, the text prefixed with "@"
		// and the tapped writer's name, and the post id 7001 with the tapped comment's cid 119.
		assertTrue(run.server.requests().toString().contains("a=accountReplyComments&type=sina&str=sina-token-1002&comment=@粉丝19:谢谢&id=7001&cid=119"));
		assertEquals("@粉丝19:谢谢", run.server.list("weibocomment").get(run.server.list("weibocomment").size() - 1).get("content"));

		// Back on the list, it starts again from page 1 and pages on from there.
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(list);
		run.idle(Duration.ofSeconds(2));
		assertEquals(20 + 1, lv.getAdapter().getCount());
		lv.setSelection(19);
		run.idle(Duration.ofSeconds(2));
		// The new reply now tops page one, so every older comment moves down one row: 粉丝0 from 19
		// to 20 and 晴天's from 21 to 22.
		assertEquals("粉丝0", ((CommentSina) lv.getAdapter().getItem(20)).name);
		assertEquals("晴天", ((CommentSina) lv.getAdapter().getItem(22)).name);
		// Offline, a return keeps the rows, and they still answer a tap.
		run.server.stop();
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(list);
		run.idle(Duration.ofSeconds(2));
		// Row 0 is now the reply just sent, by 晴天, so the reply screen's intent carries that name
		// even with the server stopped.
		lv.performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("晴天", shadowOf(list).getNextStartedActivity().getStringExtra("name"));
	}

	@Test
	public void forwardSendsThePostOn() {
		launch(true);
		WeiboDesc desc = openPost(2);
		desc.findViewById(R.id.btn_weibo_desc_redirect).performClick();
		Activity share = run.next(desc);
		assertTrue(share instanceof ShareSnsActivity);
		EditText text = (EditText) share.findViewById(R.id.editview_sns);
		// The forward text is "转发微博:" followed by the post's own text.
		assertEquals("转发微博:新专辑《夏日来信》今天发行啦，谢谢大家一直等我！", text.getText().toString());
		send(share, text.getText().toString());
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		List<Map<String, String>> forwards = run.server.list("forward");
		// The server keeps the forwarded post's id under the field faram.
		assertEquals("7001", forwards.get(forwards.size() - 1).get("faram"));
		assertEquals(2, forwards.size());
	}

	@Test
	public void shareChecksEmptyTextThenPostsTextAndPicture() {
		launch(true);
		String picture = "http://" + run.server.host() + "/files/pic1.jpg";
		// Opens the share screen straight from Home without a post, carrying the picture url that
		// the status record must keep.
		API.share(home, "sinaupdate", 4374, "签售会", picture);
		Activity share = run.next(home);
		send(share, "");
		assertEquals("请输入信息", ((EditText) share.findViewById(R.id.editview_sns)).getError().toString());
		// requests() holds every request of the run, so this shows the empty send made no update
		// call at all.
		assertFalse(run.server.requests().toString().contains("a=accountUpdate"));

		send(share, "签售会的照片");
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		List<Map<String, String>> statuses = run.server.list("status");
		Map<String, String> last = statuses.get(statuses.size() - 1);
		assertEquals("签售会的照片", last.get("content"));
		assertEquals(picture, last.get("picurl"));
		// uid is the bound device account that launch(true) set up.
		assertEquals("1002", last.get("uid"));
	}
}
