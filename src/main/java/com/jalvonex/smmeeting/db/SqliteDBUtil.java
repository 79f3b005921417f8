/*
 * Stores and reads Msg records in the t_msg table through DatabaseHelper: inserting, listing,
 * lookup by id, counting, deleting, and marking a message as read. Each method builds its own
 * DatabaseHelper from the stored Context and closes the database before returning, so calls share
 * no open connection and need no set order. The read flag is kept as the text "true" or "false".
 * insertMsg writes it, ReadMsg sets it to "true", and the loaders and countUnread compare against
 * those exact strings.
 */
package com.jalvonex.smmeeting.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class SqliteDBUtil
{   
	/**
	 * Held only so each method can build a fresh DatabaseHelper.
	 */
	private Context context = null;
	
	public SqliteDBUtil(Context context)
	{
		this.context = context;		
	}
	
	/**
	 * 项数据库添加Msg消息
	 * @return 消息的id, -1表示失败
	 */
	public int insertMsg(Msg msg)
	{
		DatabaseHelper dh = new DatabaseHelper(context);
		SQLiteDatabase db = dh.getWritableDatabase();
		ContentValues values = new ContentValues();
		
		// 插入Msg数据
		values.put("topic", msg.getTopic());
		values.put("content", msg.getContent());
		values.put("date", msg.getDate());
		// Stored as text: true + "" gives "true" and false gives "false". loadAllMsg, getMsgById,
		// countUnread and ReadMsg all depend on these exact strings.
		values.put("isRead", msg.isRead() + "");	
		// db.insert returns the new row id as a long, or -1 on failure; the int cast keeps -1 but
		// narrows any id beyond int range.
		int rlt = (int)db.insert("t_msg", null, values);
		db.close();
		
		return rlt;
	}
	
	
	/**
	 * 载入所有消息列表（按Id降序）
	 * @return 返回Msg消息列表
	 */
	public ArrayList<Msg> loadAllMsg()
	{	
		// 获取查询列
		String[] msg_columns = { "id", "topic", "content", "date", "isRead" };
		ArrayList<Msg> msgs = new ArrayList<Msg>();
		DatabaseHelper dh = new DatabaseHelper(context);
		SQLiteDatabase db = dh.getReadableDatabase();
		// Rows come back from highest id to lowest; an empty table gives an empty list rather than
		// null.
		Cursor cursor = db.query("t_msg", msg_columns, null, null, null, null, "id desc");
		while(cursor.moveToNext())
		{
			int id = cursor.getInt(cursor.getColumnIndex("id"));
			String topic = cursor.getString(cursor.getColumnIndex("topic"));
			String content = cursor.getString(cursor.getColumnIndex("content"));
			String date = cursor.getString(cursor.getColumnIndex("date"));
			String strIsRead = cursor.getString(cursor.getColumnIndex("isRead"));
			// Any stored text other than exactly "true", such as "TRUE", is read as unread.
			boolean isRead = strIsRead.equals("true") ? true : false;			
			Msg msg = new Msg(id, topic, content, date, isRead);
			msgs.add(msg);
		}
		cursor.close();
		db.close();
		return msgs;
	}
	/**
	 * 根据Id获取消息(找不到返回null)
	 * @return Msg消息
	 */
	public Msg getMsgById(int byid)
	{	
		// 获取查询列
		String[] msg_columns = { "id", "topic", "content", "date", "isRead" };
		ArrayList<Msg> msgs = new ArrayList<Msg>();
		DatabaseHelper dh = new DatabaseHelper(context);
		SQLiteDatabase db = dh.getReadableDatabase();
		Cursor cursor = db.query("t_msg", msg_columns, "id=?", new String[]{byid + ""}, null, null, "id desc");
		Msg msg = null;
		// Only the first matching row is used; with no match msg stays null and null is returned.
		if(cursor.moveToNext())
		{
			int id = cursor.getInt(cursor.getColumnIndex("id"));
			String topic = cursor.getString(cursor.getColumnIndex("topic"));
			String content = cursor.getString(cursor.getColumnIndex("content"));
			String date = cursor.getString(cursor.getColumnIndex("date"));
			String strIsRead = cursor.getString(cursor.getColumnIndex("isRead"));
			boolean isRead = strIsRead.equals("true") ? true : false;			
			msgs.add(msg);
			msg = new Msg(id, topic, content, date, isRead);
		}
		cursor.close();
		db.close();
		return msg;
	}
	
	
	/**
	 * 读取未读消息数量
	 * @return 未读消息数量
	 */
	public int countUnread()
	{
		// 获取查询列
		DatabaseHelper dh = new DatabaseHelper(context);
		SQLiteDatabase db = dh.getReadableDatabase();
		// count(*) always yields exactly one row, so moveToNext is not checked and getInt(0) reads
		// that value, 0 when no row holds "false".
		Cursor cursor = db.query("t_msg", new String[]{"count(*) as count"}, "isRead=?", new String[]{"false"}, null, null, "id desc");
		cursor.moveToNext();
		int count = cursor.getInt(0);
		cursor.close();
		db.close();
		return count;
	}
	
	/**
	 * 读取全部消息数量
	 * @return 全部消息数量
	 */
	public int countAll()
	{
		// 获取查询列
		DatabaseHelper dh = new DatabaseHelper(context);
		SQLiteDatabase db = dh.getReadableDatabase();
		// Same single-row count(*) read as countUnread, with no filter.
		Cursor cursor = db.query("t_msg", new String[]{"count(*) as count"}, null, null, null, null, "id desc");
		cursor.moveToNext();
		int count = cursor.getInt(0);
		cursor.close();
		db.close();
		return count;
	}
	
	/**
	 * 删除指定Id消息
	 * @return 无
	 */
	public void deleteMsg(int id)
	{
		DatabaseHelper dh = new DatabaseHelper(context);
		SQLiteDatabase db = dh.getReadableDatabase();
		// An id with no matching row deletes nothing and raises no error.
		db.delete("t_msg", "id=?", new String[]{id + ""});
		db.close();
	}
	
	/**
	 * 删除多条指定Id消息
	 * @return 无
	 */
	public void deleteMsgs(int[] ids)
	{
		// A null or empty array deletes nothing.
		if(ids != null && ids.length != 0)
		{
			// One id reuses deleteMsg's bound-argument delete; two or more are joined into a
			// single IN list.
			if(ids.length == 1)
			{
				deleteMsg(ids[0]);
			}
			else
			{
				//构造sql
				String sql = "delete from t_msg where id in (" + ids[0];
				for(int i = 1; i < ids.length; i ++)
				{
					sql += ", " + ids[i];
				}
				sql += ");";
				DatabaseHelper dh = new DatabaseHelper(context);
				SQLiteDatabase db = dh.getWritableDatabase();
				db.execSQL(sql);
				db.close();
			}
		}
	}
	/**
	 * 标示消息已读
	 * @return 无
	 */
	public void ReadMsg(int id)
	{
		DatabaseHelper dh = new DatabaseHelper(context);
		SQLiteDatabase db = dh.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("isRead" , "true");
		// Writes the same "true" text the loaders compare against; an unknown id updates no rows.
		db.update("t_msg", values, "id=?", new String[]{id + ""});
		db.close();
	}
}
