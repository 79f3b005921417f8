/*
 * Song record set once by the constructor; only the name can be read back, and Lyric uses it as
 * the title sentence before the first line.
 */
package com.jalvonex.oularapp.lyric;

/**
 * 歌词所属的歌曲: 名称("歌手 - 歌名")、文件路径、时长(毫秒)和是否为本地文件。
 */
public class PlayListItem {
	private String name;
	private String location;
	private long duration;
	private boolean isFile;

	public PlayListItem(String name, String location, long duration, boolean isFile) {
		this.name = name;
		this.location = location;
		this.duration = duration;
		this.isFile = isFile;
	}

	public String getName() {
		return name;
	}
}
