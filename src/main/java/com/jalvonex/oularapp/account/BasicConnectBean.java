/*
 * Holds one parsed answer of the account interface. Only the users list is created up front, and
 * it is never reassigned, so getUsers never returns null. The other fields stay null until their
 * setters run.
 */
package com.jalvonex.oularapp.account;

import java.util.ArrayList;

/**
 * 账号接口的返回结果: err_code, err_msg, the page of <body> and the <user> entries.
 * func is set by AccountSys to the request that produced it.
 */
public class BasicConnectBean {
	public int func;
	private String err_code;
	private String err_msg;
	private String page;
	private UserInfo user;
	private ArrayList<UserInfo> users = new ArrayList<UserInfo>();

	public String getErr_code() {
		return err_code;
	}

	public void setErr_code(String err_code) {
		this.err_code = err_code;
	}

	public String getErr_msg() {
		return err_msg;
	}

	public void setErr_msg(String err_msg) {
		this.err_msg = err_msg;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public UserInfo getUser() {
		return user;
	}

	public void setUser(UserInfo user) {
		this.user = user;
	}

	public ArrayList<UserInfo> getUsers() {
		return users;
	}
}
