package com.jalvonex.oularapp.javabean;

/**
 * Plain holder with no toString, so printing shows Object's default form.
 */
public class MeetingPeople
{
	public String username;//姓名
	public String company;//单位
	public String job;//职位
}
