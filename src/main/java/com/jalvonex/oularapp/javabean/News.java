/*
 * Plain bean for one news item with title, link, description, publish date and source, all kept as
 * strings.
 */
package com.jalvonex.oularapp.javabean;

/**
 * 资讯实体类，一条RSS新闻
 */
public class News {
	private String title;
	private String link;
	private String description;
	/**
	 * The publish date is kept as the text given, not parsed into a date.
	 */
	private String pubDate;
	private String source;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}
}
