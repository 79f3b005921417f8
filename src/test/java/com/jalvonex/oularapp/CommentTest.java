/*
 * Posts a comment from a book's page. The comment screen rejects blank text, then sends the text,
 * shows a toast and closes, and the server stores the comment against the book. Resuming the book
 * page makes it read its comments again, so the new one appears in the list.
 */
package com.jalvonex.oularapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import host.PhoneContentHandlerFactory;

import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.javabean.CommentBean;
import com.jalvonex.oularapp.views.ScrollLayout;

@RunWith(RobolectricTestRunner.class)
public class CommentTest {

	@BeforeClass
	public static void phone() {
		PhoneContentHandlerFactory.install();
	}

	@Test
	public void commentFromBookIsPostedAndListed() {
		AppRun run = new AppRun();
		try {
			Home home = run.launch();
			((GridView) ((ScrollLayout) home.findViewById(R.id.ScrollLayoutTest)).getChildAt(0)).performItemClick(null, 5, 5);
			// Home's first grid page, item 5, is the book list; its row 1 is a book with no
			// comments yet.
			BookActivity books = (BookActivity) run.next(home);
			run.idle(Duration.ofSeconds(2));
			books.listview.performItemClick(null, 1, 1);
			BookDesc desc = (BookDesc) run.next(books);
			run.idle(Duration.ofSeconds(2));
			ListView comments = (ListView) desc.findViewById(R.id.listview_desc_comment);
			assertEquals(0, comments.getAdapter().getCount());

			desc.findViewById(R.id.btn_desc_comment).performClick();
			Comment comment = (Comment) run.next(desc);
			EditText edit = (EditText) comment.findViewById(R.id.edit_comment);
			// Text made only of spaces counts as empty: the field shows an error and nothing is
			// sent.
			edit.setText("  ");
			comment.findViewById(R.id.btn_send).performClick();
			assertEquals("评论内容不能为空", edit.getError().toString());
			edit.setText("值得一读");
			comment.findViewById(R.id.btn_send).performClick();
			run.idle(Duration.ofSeconds(2));
			assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
			assertTrue(comment.isFinishing());
			List<Map<String, String>> stored = run.server.list("comment");
			Map<String, String> last = stored.get(stored.size() - 1);
			// The stored record ties the message to the book's id, the idtype bookid and module
			// 10006.
			assertEquals("102|bookid|10006|值得一读", last.get("id") + "|" + last.get("idtype") + "|" + last.get("appModuleId") + "|" + last.get("message"));

			// Resume is called by hand, because nothing in the test brings the page back to the
			// front after the comment screen finishes.
			ShadowInstrumentation.getInstrumentation().callActivityOnResume(desc);
			run.idle(Duration.ofSeconds(2));
			assertEquals(1, comments.getAdapter().getCount());
			assertEquals("值得一读", ((CommentBean) comments.getAdapter().getItem(0)).message);
		} finally {
			run.stop();
		}
	}
}
