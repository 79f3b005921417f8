/*
 * Opens or creates a versioned SQLite file holding one message table. onCreate builds the table
 * with an auto-increment id; onUpgrade drops and recreates it, so any schema upgrade throws away
 * every stored message.
 */
package com.jalvonex.smmeeting.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 消息数据库, one table t_msg; isRead holds the text "true" or "false".
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "smmeeting.db";
	/**
	 * Raising this runs onUpgrade on existing databases.
	 */
	private static final int DB_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists t_msg (id INTEGER PRIMARY KEY AUTOINCREMENT, topic text, content text, date text, isRead text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists t_msg");
		onCreate(db);
	}
}
