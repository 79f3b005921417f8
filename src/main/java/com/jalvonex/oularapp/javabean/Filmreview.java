/*
 * Serializable Result for a film review: vid, appid, authorid, author, publish time, title,
 * summary, content and icon, all strings, and toString prints each in declaration order.
 */
package com.jalvonex.oularapp.javabean;

import java.io.Serializable;

public class Filmreview extends Result implements Serializable
{
	/**
	 * 序列化id
	 */
	private static final long serialVersionUID = 1L;
	public String vid;
	public String appid;
	public String authorid;
	public String author;
	public String pubtime;
	public String title;
	public String summary;
	public String content;
	public String icon;
	@Override
	public String toString()
	{
		return "Filmreview [vid=" + vid + ", appid=" + appid + ", authorid="
				+ authorid + ", author=" + author + ", pubtime=" + pubtime
				+ ", title=" + title + ",summary=" + summary + ", content=" + content
				+ ", icon=" + icon + "]";
	}
	
}
