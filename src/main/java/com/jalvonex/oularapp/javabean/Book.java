/*
 * A Serializable record of one book with public fields: ids, catalogue data, rating text and int
 * counters. There are no getters and no checks, so callers read and write the fields directly.
 */
package com.jalvonex.oularapp.javabean;

import java.io.Serializable;

/**
 * 图书实体类
 */
public class Book implements Serializable {
	/**
	 * 序列化ID
	 */
	private static final long serialVersionUID = 1L;
	public int appid;
	public int bid;
	public int bookid;
	public String name;
	public String alternate;
	public String image;
	public String bimage;
	public String isbn10;
	public String isbn13;
	public String translator;
	public String author;
	public String price;
	public String publisher;
	public String pubdate;
	public String rating;
	public int raters;
	public int playcount;
	public int fav;
	public int up;
	public int down;
	public int comcount;
	public String summary;
}
