/*
 * Plain public-field record of a user's profile; every count is kept as a String, so callers must
 * parse it before doing arithmetic.
 */
package com.jalvonex.oularapp.javabean;

/**
 * 微博用户资料
 */
public class User {
	public String id;
	public String name;
	public String province;
	public String city;
	public String location;
	public String icon;
	public String gender;
	public String followers_count;
	public String friends_count;
	public String statuses_count;
	public String favourites_count;
}
