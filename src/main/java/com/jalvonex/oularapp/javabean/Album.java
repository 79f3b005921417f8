/*
 * Album record with name, id, publish date, picture, fav and comment counts, description, image
 * link and a nested Album. toString also prints appId, appModuleId and categoryId, which are
 * inherited from BasicAlbumElement.
 */
package com.jalvonex.oularapp.javabean;

import com.jalvonex.oularapp.newalbumfunc.BasicAlbumElement;

public class Album extends BasicAlbumElement
{
	private static final long serialVersionUID = 1L;
	public String albumName;
	public String albumId;
	public String albumPubdate;
	public int picCount;
	public int fav;
	public int commentCount;
	public String desc;
	public String imageLink;
	public Album album;
	@Override
	public String toString()
	{
		return "Album [album=" + album + ", albumId=" + albumId
				+ ", albumName=" + albumName + ", albumPubdate=" + albumPubdate
				+ ", appId=" + appId + ", appModuleId=" + appModuleId
				+ ", categoryId=" + categoryId + ", commentCount="
				+ commentCount + ", desc=" + desc + ", fav=" + fav
				+ ", imageLink=" + imageLink + ", picCount=" + picCount + "]";
	}
	


	
}
