/*
 * Serializable holder for one post. aid, comnum, rt and weiboOther are public and may be set
 * directly; aid also has an accessor pair, and both routes reach the same field. The other fields
 * are private: uid and link can only be written here, never read back, while the rest have getter
 * and setter pairs. weiboOther stays null until something assigns it.
 */
package com.jalvonex.oularapp.javabean;

import java.io.Serializable;

/**
 * 一条微博; page is the paging token of the list it came in, weiboOther the quoted post.
 */
public class Weibo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String aid;
	public String comnum;
	public String rt;
	public WeiboOther weiboOther;
	private String page;
	private String uid;
	private String name;
	private String icon;
	private String content;
	private String image;
	private String bigimage;
	private String time;
	private String link;

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	/**
	 * Reads bigimage; the accessor pair is spelled getBigimgae/setBigimgae, so callers must use
	 * that exact spelling.
	 */
	public String getBigimgae() {
		return bigimage;
	}

	public void setBigimgae(String bigimage) {
		this.bigimage = bigimage;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
