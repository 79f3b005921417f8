/*
 * Wraps the trimmed text of an audioplaylink element in a MusicUrl. getMusicUrl returns null when
 * no such element had non-blank text. If several do, the last one wins.
 */
package com.jalvonex.oularapp.handler;

import com.jalvonex.oularapp.javabean.MusicUrl;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析歌曲的播放地址
 */
public class SAXMusicUrl extends DefaultHandler {

	private MusicUrl musicUrl;
	private boolean isLink = false;
	private StringBuffer sb = new StringBuffer();

	public MusicUrl getMusicUrl() {
		return musicUrl;
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("audioplaylink".equals(localName)) {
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
		if ("audioplaylink".equals(localName)) {
			isLink = false;
			String link = sb.toString().trim();
			// Blank text leaves musicUrl as it was, so callers can test it for null.
			if (link.length() > 0) {
				musicUrl = new MusicUrl();
				musicUrl.audioplaylink = link;
			}
		}
	}
}
