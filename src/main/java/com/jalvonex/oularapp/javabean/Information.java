/*
 * Result for one news item with author, source, publish time, title, summary, content and two
 * image links; toString prints the fields in alphabetical order.
 */
package com.jalvonex.oularapp.javabean;

public class Information extends Result
{
	public String author;
	public String bigimage;
	public String pubtime;
	public String source;
	//新闻摘要
	public String summary;
	public String title;
	//详细
	public String content;
	//图片
	public String image;
	@Override
	public String toString() {
		return "Information [author=" + author + ", bigimage=" + bigimage
				+ ", content=" + content + ", image=" + image + ", pubtime="
				+ pubtime + ", source=" + source + ", summary=" + summary
				+ ", title=" + title + "]";
	}
	
}
