package com.jalvonex.oularapp.account;

import android.os.Environment;

public class GlobalApp {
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
	 * 获取文件地址(数据库文件所在)
	 */
	public String getFileDir() {
		return Environment.getExternalStorageDirectory()+"/oularapp/.usr";
		
	}

	/**
	 * 获取文件地址与数据库名称
	 */
	public  String getFilePath() {
		return getFileDir() + "/" + getDBName();
	}
}
