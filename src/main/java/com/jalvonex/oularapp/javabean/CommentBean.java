/*
 * Plain holder for one comment, with every field a string, ids and post time included.
 */
package com.jalvonex.oularapp.javabean;

/**
 * 评论实体类
 */
public class CommentBean {
	public String cid;
	public String appid;
	public String appModuleId;
	public String authorid;
	public String id;
	public String idtype;
	public String putime;
	public String author;
	public String message;
	public String imglink;
	public String thumblink;
	public String iconUrl;
}
