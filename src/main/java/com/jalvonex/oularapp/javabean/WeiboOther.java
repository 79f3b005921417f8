/*
 * Public-field, Serializable copy of a post's fields, held by Weibo.weiboOther so it is written
 * and read together with its parent.
 */
package com.jalvonex.oularapp.javabean;

import java.io.Serializable;

/**
 * 被转发的原微博
 */
public class WeiboOther implements Serializable {
	private static final long serialVersionUID = 1L;
	public String aid;
	public String uid;
	public String name;
	public String icon;
	public String content;
	public String image;
	public String bigimage;
	public String time;
	public String link;
}
