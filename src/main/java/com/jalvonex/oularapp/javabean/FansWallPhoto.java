/*
 * Serializable Result with appid, image link, publish date and thumbnail link strings; toString
 * prints all four, listing imgpubdate before imglink.
 */
package com.jalvonex.oularapp.javabean;

import java.io.Serializable;

public class FansWallPhoto extends Result implements Serializable
{
	/**
	 * 序列化 id
	 */
	private static final long serialVersionUID = 1L;
	public String appid;
	public String imglink;
	public String imgpubdate;
	public String thumblink;
	@Override
	public String toString()
	{
		return "FansWallPhoto [appid=" + appid + ", imgpubdate=" + imgpubdate
				+ ", imglink=" + imglink + ", thumblink=" + thumblink + "]";
	}
	
	
	
	
	
}
