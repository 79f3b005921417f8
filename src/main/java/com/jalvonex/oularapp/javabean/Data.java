/*
 * Static fields hold an album list and position indexes shared process-wide; clearAll empties
 * dataArray if it is set and leaves every other field unchanged.
 */
package com.jalvonex.oularapp.javabean;

import java.util.ArrayList;

public class Data
{
	//歌单列表
	public static ArrayList<SongAlbum>dataArray;
	//位置
	public static int position=-1;
	//歌曲路径
	public static String songpath;
	public static int sumSong;
	public static String AlbumId;
	
	public static int pos=-1;
	public static int albumid=-1;
	public static void clearAll(){
		if(dataArray!=null){
			dataArray.clear();
		}
	}
}
