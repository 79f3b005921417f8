/*
 * A Serializable record of one movie with public fields and no checks. Unlike Book, raters is a
 * String here and the counters are ints.
 */
package com.jalvonex.oularapp.javabean;

import java.io.Serializable;

/**
 * 电影实体类
 */
public class Movie implements Serializable {
	/**
	 * 序列化ID
	 */
	private static final long serialVersionUID = 1L;
	public int appid;
	public int mid;
	public int movieid;
	public String name;
	public String alternate;
	public String image;
	public String bimage;
	public String summary;
	public String director;
	public String movietype;
	public String writer;
	public String language;
	public String imdb;
	public String website;
	public String country;
	public String pubdate;
	public String cast;
	public String rating;
	public String raters;
	public int playcount;
	public int fav;
	public int up;
	public int down;
	public int comcount;
}
