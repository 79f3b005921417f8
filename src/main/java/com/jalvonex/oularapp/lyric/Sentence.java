/*
 * The package-private fields let Lyric set toTime after construction; until then toTime is 0, so
 * getDuring returns minus fromTime.
 */
package com.jalvonex.oularapp.lyric;

/**
 * 一句歌词: 内容及其起止时间(毫秒)。
 */
public class Sentence {
	String content;
	long fromTime;
	long toTime;

	Sentence(String content, long fromTime) {
		this.content = content;
		this.fromTime = fromTime;
	}

	public String getContent() {
		return content;
	}

	/**
	 * 这句歌词显示的时长(毫秒)
	 */
	public long getDuring() {
		return toTime - fromTime;
	}
}
