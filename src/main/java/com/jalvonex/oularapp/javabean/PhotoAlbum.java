/*
 * Serializable Result with album, app and module ids plus img fields for id, title, image link,
 * size, publish date and up, down, fav, comment and play counts, and a thumbnail link, all kept as
 * strings. toString prints every field in declaration order, showing imgAlbum under the label
 * imageAlbum.
 */
package com.jalvonex.oularapp.javabean;

import java.io.Serializable;

public class PhotoAlbum extends Result implements Serializable
{
	/**
	 * 序列化ID
	 */
	private static final long serialVersionUID = 1L;
	public String albumId;
	public String appId;
	public String appModuleId;
	public String imgAlbum;
	public String imgCommentcount;
	public String imgDown;
	public String imgFav;
	public String imgId;
	public String imgLink;
	public String imgPlaycount;
	public String imgPubdate;
	public String imgSize;
	public String imgTitle;
	public String imgUp;
	public String thumbLink;
	@Override
	public String toString()
	{
		return "PhotoAlbum [albumId=" + albumId + ", appId=" + appId
				+ ", appModuleId=" + appModuleId + ", imageAlbum=" + imgAlbum
				+ ", imgCommentcount=" + imgCommentcount + ", imgDown="
				+ imgDown + ", imgFav=" + imgFav + ", imgId=" + imgId
				+ ", imgLink=" + imgLink + ", imgPlaycount=" + imgPlaycount
				+ ", imgPubdate=" + imgPubdate + ", imgSize=" + imgSize
				+ ", imgTitle=" + imgTitle + ", imgUp=" + imgUp
				+ ", thumbLink=" + thumbLink + "]";
	}
	
	
	
	
}
