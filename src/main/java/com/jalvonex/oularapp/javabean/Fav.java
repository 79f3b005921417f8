/*
 * Plain holder for one favourite. SAXFav sets fav_id from an attribute, parses the three int
 * fields and keeps the rest as raw text.
 */
package com.jalvonex.oularapp.javabean;

/**
 * 收藏实体类，对应fav.xml中的一个fav_id节点
 */
public class Fav {
	public String fav_id;
	public int id;
	public int type;
	public int mod_id;
	public String title;
	public String left;
	public String right;
	public String content;
	public String url;
	public String icon;
	public String small_image;
	public String middle_image;
	public String big_image;
	public String other;
	public String beitai;
}
