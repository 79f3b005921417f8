/*
 * Works out where the local user database lives: the app's private database directory for
 * userdata.db, and a full path made by joining that directory and the name with a slash.
 */
package com.jalvonex.oularapp.account;

import android.content.Context;

public class GlobalApp {
	private Context context;

	public GlobalApp(Context context) {
		this.context = context;
	}

	/**
	 * 获取数据库名称
	 */
	public String getDBName() {
		return"userdata.db";
	}

	/**
	 * 获取表名
	 */
	public String getTableName() {
		return "user";
	}

	/**
	 * 获取文件地址(数据库文件所在，应用私有的数据库目录)
	 */
	public String getFileDir() {
		return context.getDatabasePath(getDBName()).getParent();
		
	}

	/**
	 * 获取文件地址与数据库名称
	 */
	public  String getFilePath() {
		return getFileDir() + "/" + getDBName();
	}
}
