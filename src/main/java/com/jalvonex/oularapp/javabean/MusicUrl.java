/*
 * Holds one play address. SAXMusicUrl creates one only when the address text is non-blank.
 */
package com.jalvonex.oularapp.javabean;

/**
 * 歌曲的播放地址
 */
public class MusicUrl {
	public String audioplaylink;
}
