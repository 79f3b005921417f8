/*
 * Single public field holding the playback link string for one video.
 */
package com.jalvonex.oularapp.javabean;

/**
 * 视频的播放地址
 */
public class VideoUrl {
	public String videoplaylink;
}
