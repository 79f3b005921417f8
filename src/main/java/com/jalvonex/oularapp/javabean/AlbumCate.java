/*
 * Category that owns a list of Album objects and a haveAlbum flag; toString appends each album
 * followed by " , " after the Category text.
 */
package com.jalvonex.oularapp.javabean;

import java.util.ArrayList;

/**
 * 相册的分类
 * 
 */
public class AlbumCate extends Category {
	public boolean haveAlbum;
	// 所有相册的组合
	public ArrayList<Album> listAlbums = new ArrayList<Album>();
	public AlbumCate albumCate;

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		for(Album album:listAlbums){
			sb.append(album+" , ");
		}
		return super.toString() + "，AlbumCate [" + ",albumCate=" + albumCate + ", haveAlbum="
				+ haveAlbum + ", listAlbums=" + sb.toString() + "]";
	}

}
