/*
 * Plain holder of three string fields for an introduction entry.
 */
package com.jalvonex.oularapp.javabean;

/**
 * 用户介绍实体类
 */
public class Introduction {
	public String appid;
	public String imglink;
	public String content;
}
