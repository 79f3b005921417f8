/*
 * Item of string fields: uname, distance, lon, lat and tel; toString leaves out tel.
 */
package com.jalvonex.oularapp.javabean;

//附近 实体 BrowseItem
public class BrowseItem
{
	public String uname;
	public String distance;
	public String lon;
	public String lat;
	public String tel;
	@Override
	public String toString() {
		return "BrowseItem [ uname=" + uname + ", distance=" + distance
				+ ", lon=" + lon + ", lat=" + lat + "]";
	}
	
	
}
