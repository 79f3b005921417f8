/*
 * Exercises SqliteDBUtil's message table in one pass. Three inserts return ids that drive the
 * later calls, followed by listing, unread counts, marking one message read, and deleting one
 * message and then several.
 */
package com.jalvonex.oularapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.jalvonex.smmeeting.db.Msg;
import com.jalvonex.smmeeting.db.SqliteDBUtil;

@RunWith(RobolectricTestRunner.class)
public class SqliteDBUtilTest {

	@Test
	public void messagesAreAddedListedMarkedReadAndDeleted() {
		SqliteDBUtil db = new SqliteDBUtil(RuntimeEnvironment.getApplication());
		int first = db.insertMsg(new Msg(0, "开会", "九点开会", "2011-09-01", false));
		int second = db.insertMsg(new Msg(0, "签到", "请签到", "2011-09-02", false));
		int third = db.insertMsg(new Msg(0, "晚宴", "七点晚宴", "2011-09-03", true));

		ArrayList<Msg> all = db.loadAllMsg();
		assertEquals(3, all.size());
		// loadAllMsg lists the last inserted message, which also has the latest date, first.
		assertEquals("晚宴", all.get(0).getTopic());
		assertEquals("开会", all.get(2).getTopic());
		// Two unread, since the third message was inserted already read.
		assertEquals(2, db.countUnread());

		db.ReadMsg(second);
		assertTrue(db.getMsgById(second).isRead());
		assertFalse(db.getMsgById(first).isRead());
		assertEquals(1, db.countUnread());

		db.deleteMsg(first);
		assertNull(db.getMsgById(first));
		// An empty id array deletes nothing, so two of the three messages remain.
		db.deleteMsgs(new int[0]);
		assertEquals(2, db.countAll());
		db.deleteMsgs(new int[] { second, third });
		assertEquals(0, db.countAll());
	}
}
