/*
 * Value holder for one t_msg row; it takes isRead as a boolean while the table stores text, so
 * whoever builds it converts. The id is stored but has no getter.
 */
package com.jalvonex.smmeeting.db;

/**
 * 一条消息
 */
public class Msg {
	private int id;
	private String topic;
	private String content;
	private String date;
	private boolean isRead;

	public Msg(int id, String topic, String content, String date, boolean isRead) {
		this.id = id;
		this.topic = topic;
		this.content = content;
		this.date = date;
		this.isRead = isRead;
	}

	public String getTopic() {
		return topic;
	}

	public String getContent() {
		return content;
	}

	public String getDate() {
		return date;
	}

	public boolean isRead() {
		return isRead;
	}
}
