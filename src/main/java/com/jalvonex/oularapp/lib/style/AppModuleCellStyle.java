/*
 * Serializable set of eight colour strings for a module's list cells, each with a plain getter and
 * setter pair and no parsing or checking. Values stay as text, so whoever turns them into colours
 * must handle null or malformed entries. backgroundColor and backgroundColor2 are stored
 * independently; neither falls back to the other.
 */
package com.jalvonex.oularapp.lib.style;

import java.io.Serializable;

/**
 * The colours of a module's list cells, each "#RRGGBB".
 */
public class AppModuleCellStyle implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Every field starts null; no default colour is supplied here.
	 */
	private String titleColor;
	private String contentColor;
	private String timeColor;
	private String backgroundColor;
	private String backgroundColor2;
	private String userNameColor;
	private String userContentColor;
	private String otherContentColor;

	public String getTitleColor() {
		return titleColor;
	}

	public void setTitleColor(String titleColor) {
		this.titleColor = titleColor;
	}

	public String getContentColor() {
		return contentColor;
	}

	public void setContentColor(String contentColor) {
		this.contentColor = contentColor;
	}

	public String getTimeColor() {
		return timeColor;
	}

	public void setTimeColor(String timeColor) {
		this.timeColor = timeColor;
	}

	public String getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public String getBackgroundColor2() {
		return backgroundColor2;
	}

	public void setBackgroundColor2(String backgroundColor2) {
		this.backgroundColor2 = backgroundColor2;
	}

	public String getUserNameColor() {
		return userNameColor;
	}

	public void setUserNameColor(String userNameColor) {
		this.userNameColor = userNameColor;
	}

	public String getUserContentColor() {
		return userContentColor;
	}

	public void setUserContentColor(String userContentColor) {
		this.userContentColor = userContentColor;
	}

	public String getOtherContentColor() {
		return otherContentColor;
	}

	public void setOtherContentColor(String otherContentColor) {
		this.otherContentColor = otherContentColor;
	}
}
