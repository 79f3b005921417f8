/*
 * Keeps a single SQLite file with one account table, holding one row per uid with profile fields,
 * a password column, an isdefault flag stored as the text 'true' or 'false', and three groups of
 * linked third-party login columns. getInstance creates one shared helper whose init creates the
 * directory and file, opens it once and ensures the table exists. Each write and most reads reopen
 * the database through openDB, do their work and close it. Write methods report to one registered
 * onDBCompleteListener with an int code. Rows are written through getContentValues and read back
 * through getInfoFromCursor.
 */
package com.jalvonex.oularapp.account;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class AccountDBHelper {
	/**
	 * Shared helper created lazily by getInstance.
	 */
	private static AccountDBHelper instance;
	private SQLiteDatabase db;
	private Context context;
	private onDBCompleteListener listener;
	private File dbDir;
	private File dbFile;
	private String tableName = null;
	private GlobalApp myApp;
	private static final int DB_VERSION = 1;
	private static Object INSTANCE_LOCK = new Object();
	/**
	 * Codes passed to onDBComplete to tell the listener which operation finished.
	 */
	public static final int ADD_USER = 17;
	public static final int CHANGE_DEFAULT = 18;
	public static final int SET_DEFAULT_USER = 19;
	public static final int GET_DEFAULT_UID = 20;
	public static final int UPDATE_USER_INFO = 21;
	public static final int UPDATE_OR_ADD_ALL = 22;
	public static final int DEL_USER_BY_UID = 23;
	public static final int DEL_WEIBO_INFO = 24;
	public static final int DEL_QQ_INFO = 25;
	public static final int DEL_RR_INFO = 32;

	/**
	 * Double-checked creation under INSTANCE_LOCK. init runs only on calls that found no instance,
	 * and it gets the application context so no Activity is held by the singleton.
	 */
	public static AccountDBHelper getInstance(Context c) {
		if (instance == null) {
			synchronized (INSTANCE_LOCK) {
				if (instance == null) {
					instance = new AccountDBHelper();
				}
			}
			instance.init(c.getApplicationContext());
		}
		return instance;
	}

	public interface onDBCompleteListener {
		void onDBComplete(int type);
	}

	/**
	 * Paths and table name come from GlobalApp. The file must exist before setDB opens it, and
	 * setDB must assign db before createTable calls openDB, which calls isOpen on db.
	 */
	public void init(Context c) {
		this.context = c;
		myApp = new GlobalApp(c);
		dbDir = new File(myApp.getFileDir());
		dbFile = new File(myApp.getFilePath());
		tableName = myApp.getTableName();

		// 这三句一定不能调错顺序
		createDBFile();
		setDB();
		createTable();
	}

	public void SetOnDBCompleteListener(onDBCompleteListener listener) {
		this.listener = listener;
	}

	/**
	 * Creates the directory and an empty file when missing. The result is true even if creation
	 * threw, because the exception is only printed.
	 */
	public boolean createDBFile() {
		if (!dbDir.exists()) {
			dbDir.mkdirs();
		}
		if (!dbFile.exists()) {
			try {
				dbFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * All columns are text. "if not exists" makes running init again harmless.
	 */
	public void createTable() {

		openDB();
		// lastlogin依然是字符串形式。。。
		String sql = "create table if not exists "
				+ tableName
				+ " (uid varchar(50),name varchar(20),password varchar(30),sign varchar(30),email varchar(32),isdefault varchar(10),updatetime varchar(20),lastlogin varchar(30),icon varchar(100),micon varchar(200),bicon varchar(200),emotiontype varchar(5),agetype varchar(5),sextype varchar(5)," +
						"weibostr varchar(1000),weibouid varchar(50),weiboname varchar(50),weiboicon varchar(100),qqstr varchar(1000),qquid varchar(50),qqname varchar(50),qqicon varchar(100),rrstr varchar(1000),rruid varchar(50),rrname varchar(50),rricon varchar(100))";
		db.execSQL(sql);
		db.close();
	}

	public synchronized void addUser(UserInfo user) {
		// Inserts only when no row has this uid. retrieveByUserUid returns an empty UserInfo with
		// a null uid when nothing matches, which the second check detects. The listener is told
		// ADD_USER even when nothing was inserted.
		if (retrieveByUserUid(user.uid) == null || retrieveByUserUid(user.uid).uid == null) {
			ContentValues value = getContentValues(user);
			// 调用数据库操作类里的insert函数添加数据
			openDB();
			db.insert(tableName, null, value);
			db.close();
		}

		if (listener != null) {
			listener.onDBComplete(ADD_USER);
		}
	}

	public synchronized void changeDefault(String uid, String judge) {
		// Clears every row's flag first, then writes judge on the given uid. With "true" this
		// leaves exactly that uid as the default.
		openDB();
		String falseDefaultSql = "update " + tableName + " set isdefault='false'";
		db.execSQL(falseDefaultSql);
		String sql = "update " + tableName + " set isdefault=? where uid=?";
		db.execSQL(sql, new Object[] { String.valueOf(judge), String.valueOf(uid) });
		listener.onDBComplete(CHANGE_DEFAULT);
	}

	public synchronized String getDefaultUid() {
		// Falls back to "0" when no row is flagged default.
		String uid = retrieveDefaultUser().uid;
		if (uid == null) {
			uid = "0";
		}
		return uid;

	}

	public synchronized void delUserByUid(String uid) {
		openDB();
		db.delete(tableName, "uid=?", new String[] { String.valueOf(uid) });
		db.close();
		listener.onDBComplete(DEL_USER_BY_UID);

	}
	/***
	 * 更新用户信息
	 */
	public synchronized void updateUserInfo(UserInfo info) {
		
		// Only columns present in the ContentValues change, so blank fields keep their stored
		// values. The exceptions are the three type codes, which are reset to their defaults when
		// blank.
		ContentValues value = getContentValues(info);
		openDB();
		db.update(tableName, value, "uid= ?", new String[] { info.uid });
		db.close();
		listener.onDBComplete(UPDATE_USER_INFO);
	}
	/**
	 * Skips null or empty fields, except sign, which may be written as an empty string. The
	 * password is stored through encryptPwd. Blank type codes become sextype "3", agetype "0" and
	 * emotiontype "4", so a UserInfo with uid "5" and nothing else yields uid=5, sextype=3,
	 * agetype=0 and emotiontype=4.
	 */
	private ContentValues getContentValues(UserInfo info){
		ContentValues value = new ContentValues();
		if (info.uid != null && !info.uid.equals("")) {
			value.put("uid", info.uid);
		}
		if (info.name != null && !info.name.equals("")) {
			value.put("name", info.name);
		}
		if (info.sign != null) {
			value.put("sign", info.sign);
		}
		if (info.password != null && !info.password.equals("")) {
			value.put("password", info.encryptPwd());
		}

		
		if (info.email != null && !info.email.equals("")) {
			value.put("email", info.email);
		}

		if (info.isDefault != null && !info.isDefault.equals("")) {
			value.put("isdefault", info.isDefault);
		}
		if (info.updateTime != null && !info.updateTime.equals("")) {
			value.put("updatetime", info.updateTime);
		}

		if (info.lastLogin != null && !info.lastLogin.equals("")) {

			value.put("lastlogin", info.lastLogin);
		}


		if (info.icon != null && !info.icon.equals("")) {
			value.put("icon", info.icon);
		}

		if (info.m_icon != null && !info.m_icon.equals("")) {
			value.put("micon", info.m_icon);
		}

		if (info.b_icon != null && !info.b_icon.equals("")) {
			value.put("bicon", info.b_icon);
		}

		if (info.sexType != null && !info.sexType.equals("")) {
			value.put("sextype", info.sexType);
		} else {
			value.put("sextype", "3");
		}

		if (info.ageType != null && !info.ageType.equals("")) {
			value.put("agetype", info.ageType);
		} else {
			value.put("agetype", "0");
		}

		if (info.emotionType != null && !info.emotionType.equals("")) {
			value.put("emotiontype", info.emotionType);
		} else {
			value.put("emotiontype", "4");
		}
		if(info.weiboStr!=null && !info.weiboStr.equals("")){
			value.put("weibostr", info.weiboStr);
		}
		if(info.weiboUid!=null && !info.weiboUid.equals("")){
			value.put("weibouid", info.weiboUid);
		}
		if(info.weiboName!=null && !info.weiboName.equals("")){
			value.put("weiboname", info.weiboName);
		}
		if(info.weiboIcon!=null && !info.weiboIcon.equals("")){
			value.put("weiboicon", info.weiboIcon);
		}
		if(info.qqStr!=null && !info.qqStr.equals("")){
			value.put("qqstr", info.qqStr);
		}
		if(info.qqUid!=null && !info.qqUid.equals("")){
			value.put("qquid", info.qqUid);
		}
		if(info.qqName!=null && !info.qqName.equals("")){
			value.put("qqname", info.qqName);
		}
		if(info.qqIcon!=null && !info.qqIcon.equals("")){
			value.put("qqicon", info.qqIcon);
		}
		if(info.rrStr!=null && !info.rrStr.equals("")){
			value.put("rrstr", info.rrStr);
		}
		if(info.rrUid!=null && !info.rrUid.equals("")){
			value.put("rruid", info.rrUid);
		}
		if(info.rrName!=null && !info.rrName.equals("")){
			value.put("rrname", info.rrName);
		}
		if(info.rrIcon!=null && !info.rrIcon.equals("")){
			value.put("rricon", info.rrIcon);
		}
		return value;
	}

	/**
	 * Returns the matching row, or an empty UserInfo when none matches.
	 */
	public synchronized UserInfo retrieveByUserUid(String uid) {
		openDB();
		Cursor cur = db.query(tableName, null, "uid=?", new String[] { String.valueOf(uid) }, null, null, null);
		cur.getColumnNames();
		UserInfo info = retrieve(cur);
		cur.close();
		db.close();
		return info;
	}

	/**
	 * 查找该表中是否有该条记录的uid
	 */
	public synchronized boolean retrieveUid(String uid) {
		openDB();
		Cursor cur = db.query(tableName, null, "uid=?", new String[] { String.valueOf(uid) }, null, null, null);
		int num = cur.getCount();
		cur.close();
		if (num == 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * If several rows are flagged 'true', retrieve keeps the last one the cursor yields.
	 */
	public synchronized UserInfo retrieveDefaultUser() {
		openDB();
		Cursor cur = db.query(tableName, null, "isdefault='true'", null, null, null, null);
		UserInfo info = retrieve(cur);
		cur.close();
		db.close();
		return info;
	}

	public synchronized ArrayList<UserInfo> retrieveAllUser() {
		ArrayList<UserInfo> all = new ArrayList<UserInfo>();
		openDB();
		// Sorting the text flag descending puts 'true' rows before 'false' ones, so the default
		// account comes first.
		Cursor cur = db.query(tableName, null, null, null, null, null, "isdefault DESC");
		UserInfo info = new UserInfo();
		while (cur.moveToNext()) {
			info = getInfoFromCursor(cur);
			if (info != null) {
				all.add(info);
			}
		}
		cur.close();
		return all;
	}

	/**
	 * Walks the whole cursor and keeps the last row, or returns a new empty UserInfo when there
	 * are no rows. It closes the cursor itself.
	 */
	private UserInfo retrieve(Cursor cur) {

		UserInfo info = new UserInfo();
		while (cur.moveToNext()) {
			info = getInfoFromCursor(cur);
		}
		cur.close();
		return info;
	}

	/**
	 * Updates entries whose uid already exists and inserts the rest, skipping null entries. The
	 * listener gets UPDATE_USER_INFO or ADD_USER for each entry, then UPDATE_OR_ADD_ALL once at
	 * the end.
	 */
	public void updateOrAddAll(ArrayList<UserInfo> all) {

		for (UserInfo i : all) {
			if (i != null && retrieveUid(i.uid)) {
				updateUserInfo(i);
			} else if (i != null && !retrieveUid(i.uid)) {
				
				addUser(i);
			}
		}
		listener.onDBComplete(UPDATE_OR_ADD_ALL);
	}

	/**
	 * Copies every column except password into a new UserInfo. It returns null only for a null
	 * cursor.
	 */
	private UserInfo getInfoFromCursor(Cursor cur) {

		UserInfo info = new UserInfo();
		if (cur != null) {
			info.setUid(cur.getString(cur.getColumnIndex("uid")));
			info.setName(cur.getString(cur.getColumnIndex("name")));
			info.setSign(cur.getString(cur.getColumnIndex("sign")));
			info.setEmail(cur.getString(cur.getColumnIndex("email")));
			info.setIsDefault(cur.getString(cur.getColumnIndex("isdefault")));
			info.setLastLogin(cur.getString(cur.getColumnIndex("lastlogin")));
			info.setUpdateTime(cur.getString(cur.getColumnIndex("updatetime")));
			info.setIcon(cur.getString(cur.getColumnIndex("icon")));
			info.setM_icon(cur.getString(cur.getColumnIndex("micon")));
			info.setB_icon(cur.getString(cur.getColumnIndex("bicon")));
			info.setEmotionType(cur.getString(cur.getColumnIndex("emotiontype")));
			info.setSexType(cur.getString(cur.getColumnIndex("sextype")));
			info.setAgeType(cur.getString(cur.getColumnIndex("agetype")));
			info.setWeiboIcon(cur.getString(cur.getColumnIndex("weiboicon")));
			info.setWeiboName(cur.getString(cur.getColumnIndex("weiboname")));
			info.setWeiboStr(cur.getString(cur.getColumnIndex("weibostr")));
			info.setWeiboUid(cur.getString(cur.getColumnIndex("weibouid")));
			info.setQqIcon(cur.getString(cur.getColumnIndex("qqicon")));
			info.setQqName(cur.getString(cur.getColumnIndex("qqname")));
			info.setQqStr(cur.getString(cur.getColumnIndex("qqstr")));
			info.setQqUid(cur.getString(cur.getColumnIndex("qquid")));
			info.setRrIcon(cur.getString(cur.getColumnIndex("rricon")));
			info.setRrName(cur.getString(cur.getColumnIndex("rrname")));
			info.setRrStr(cur.getString(cur.getColumnIndex("rrstr")));
			info.setRrUid(cur.getString(cur.getColumnIndex("rruid")));
			
			

		} else {
			info = null;
		}
		return info;

	}

	/**
	 * Opening by File creates the database in the empty file. The handle is closed right away, and
	 * openDB replaces it on first use.
	 */
	public synchronized void setDB() {
		db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
		db.close();
	}

	public SQLiteDatabase getDB() {
		return db;
	}

	/**
	 * Reopens only when the current handle is closed, using the same path from GlobalApp.
	 */
	public synchronized void openDB() {
		if (!db.isOpen()) {
			db = context.openOrCreateDatabase(myApp.getFilePath(), Context.MODE_PRIVATE, null);
		}

	}
	
	/**
	 * Blanks the four Weibo columns to empty strings while keeping the account row. The Renren and
	 * QQ versions below do the same for their columns.
	 */
	public synchronized void delWeiboInfo(String uid){
		openDB();
		String sql = "update " + tableName + " set weiboicon='',weiboname='',weibostr='',weibouid='' where uid=?";
		db.execSQL(sql, new Object[] { String.valueOf(uid) });
		db.close();
		listener.onDBComplete(DEL_WEIBO_INFO);
	}
	public synchronized void delRrInfo(String uid){
		openDB();
		String sql = "update " + tableName + " set rricon='',rrname='',rrstr='',rruid='' where uid=?";
		db.execSQL(sql, new Object[] { String.valueOf(uid) });
		db.close();
		listener.onDBComplete(DEL_RR_INFO);
	}
	public synchronized void delQqInfo(String uid){
		openDB();
		String sql = "update " + tableName + " set qqicon='',qqname='',qqstr='',qquid='' where uid=?";
		db.execSQL(sql, new Object[] { String.valueOf(uid) });
		db.close();
		listener.onDBComplete(DEL_QQ_INFO);
	}

}
