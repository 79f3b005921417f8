/*
 * Wraps the trimmed text of a videoplaylink element in a VideoUrl. getVideoUrl returns null when
 * no such element had non-blank text. If several do, the last one wins.
 */
package com.jalvonex.oularapp.handler;

import com.jalvonex.oularapp.javabean.VideoUrl;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析视频的播放地址
 */
public class SAXVideoUrl extends DefaultHandler {

	private VideoUrl videoUrl;
	private boolean isLink = false;
	private StringBuffer sb = new StringBuffer();

	public VideoUrl getVideoUrl() {
		return videoUrl;
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("videoplaylink".equals(localName)) {
			isLink = true;
			sb.setLength(0);
		}
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (isLink) {
			sb.append(ch, start, length);
		}
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("videoplaylink".equals(localName)) {
			isLink = false;
			String link = sb.toString().trim();
			// Blank text leaves videoUrl as it was, so callers can test it for null.
			if (link.length() > 0) {
				videoUrl = new VideoUrl();
				videoUrl.videoplaylink = link;
			}
		}
	}
}
