/*
 * Plain holder that SAXCommentSinaList fills, one per comment element.
 */
package com.jalvonex.oularapp.javabean;

/**
 * 微博的一条评论; time is in seconds.
 */
public class CommentSina {
	public String id;
	public String name;
	public String content;
	public String time;
}
