/*
 * Builds one PhotoAlbum per img element during a SAX parse. imglink, thumblink and imgtitle are
 * buffered in sb while isCDATA is set and stored untrimmed at their end tags. The other known
 * fields are set in characters according to tagName, the name of the last started element.
 * endElement resets tagName to empty so that whitespace after a closing tag matches no field, and
 * finished photos collect in the list returned by getParseData.
 */
package com.jalvonex.oularapp.handler;

import com.jalvonex.oularapp.javabean.PhotoAlbum;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 功能描述：这是一个自定义的sax解析类
 */
public class SAXPhoto extends DefaultHandler {
	private ArrayList<PhotoAlbum> list = new ArrayList<PhotoAlbum>();
	private String tagName;
	private StringBuffer sb = new StringBuffer();;
	private boolean isCDATA;
	private PhotoAlbum photo;
	/**
	 * Holds the most recent chunk read while isCDATA is false; it serves only as a scratch value
	 * for the assignments in characters.
	 */
	String data;

	public ArrayList<PhotoAlbum> getParseData() {
		return list;
	}

	@Override
	public void startDocument() throws SAXException {/* 接收文档的开始的通知 */

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		/* 接收元素开始的通知 */
		tagName = localName;
		if (tagName.equals("img")) {
			photo = new PhotoAlbum();
			isCDATA = false;
		} else if (tagName.equals("imglink")) {
			isCDATA = true;
		} else if (tagName.equals("thumblink")) {
			isCDATA = true;
		} else if (tagName.equals("imgtitle")) {
			isCDATA = true;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		/* 接收字符数据的通知 */
		if (isCDATA) {
			sb.append(ch, start, length);
		} else {
			// Each chunk replaces the field rather than adding to it, so a value split over
			// several calls keeps only its last part.
			data = new String(ch, start, length);
			if (tagName.equals("appid")) {
				photo.appId = data;
			} else if (tagName.equals("appModuleId")) {
				photo.appModuleId = data;
			} else if (tagName.equals("albumid")) {
				photo.albumId = data;
			} else if (tagName.equals("imgid")) {
				photo.imgId = data;
			} else if (tagName.equals("imgsize")) {
				photo.imgSize = data;
			} else if (tagName.equals("imgpubdate")) {
				photo.imgPubdate = data;
			} else if (tagName.equals("imgalbum")) {
				photo.imgAlbum = data;
			} else if (tagName.equals("imgplaycount")) {
				photo.imgPlaycount = data;
			} else if (tagName.equals("imgfav")) {
				photo.imgFav = data;
			} else if (tagName.equals("imgup")) {
				photo.imgUp = data;
			} else if (tagName.equals("imgdown")) {
				photo.imgDown = data;
			} else if (tagName.equals("imgcommentcount")) {
				photo.imgCommentcount = data;
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		/* 接收元素结束的通知 */
		if (localName.equals("imglink")) {
			photo.imgLink = sb.toString();
			isCDATA = false;
			sb.setLength(0);
		} else if (localName.equals("thumblink")) {
			photo.thumbLink = sb.toString();
			sb.setLength(0);
			isCDATA = false;
		} else if (localName.equals("imgtitle")) {
			photo.imgTitle = sb.toString();
			isCDATA = false;
			sb.setLength(0);
		} else if (localName.equals("img")) {
			list.add(photo);
			isCDATA = false;
			sb.setLength(0);
		}
		// For example, after the imgid end tag, the line break before the next tag would otherwise
		// replace imgId.
		tagName = "";
	}

}
