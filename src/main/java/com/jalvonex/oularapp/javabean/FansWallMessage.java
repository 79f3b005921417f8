/*
 * Serializable Result for one fan wall message with ids, author, icon, post time, text, thumbnail
 * link, a flag and coordinates; toString prints all of them except type_flag.
 */
package com.jalvonex.oularapp.javabean;

import java.io.Serializable;

public class FansWallMessage extends Result implements Serializable
{
	/**
	 * 序列化 id
	 */
	private static final long serialVersionUID = 1L;
	public String mid;
	public String appid;
	public String author;
	public String icon;
	public String puttime;
	public String message;
	public String thumblink;
	/**
	 * Boxed Boolean, so it is null until assigned.
	 */
	public Boolean type_flag;
	public String longitude;
	public String latitude;
	@Override
	public String toString()
	{
		return "FansWallMessage [mid=" + mid + ", appid=" + appid + ", author="
				+ author + ", icon=" + icon + ", puttime=" + puttime
				+ ", message=" + message + ", thumblink=" + thumblink
				+ ", longitude=" + longitude + ", latitude=" + latitude + "]";
	}
	
	
}
