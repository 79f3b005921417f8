/*
 * Reads saved favourites. Each fav_id element starts a new Fav and takes fav_id from its
 * attribute. The text of each child element goes into the matching field when that child ends, and
 * the Fav is added to favList at the fav_id end tag.
 */
package com.jalvonex.oularapp.handler;

import com.jalvonex.oularapp.javabean.Fav;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析收藏文件fav.xml，格式与DataFav.writeToString写出的一致：
 * 每个fav_id节点带fav_id属性，子节点为各字段
 */
public class SAXFav extends DefaultHandler {

	private ArrayList<Fav> favList = new ArrayList<Fav>();
	private Fav fav;
	private StringBuilder sb = new StringBuilder();
	/**
	 * True only between the start and end of a child of an open Fav, so whitespace between
	 * elements is never gathered.
	 */
	private boolean isText = false;

	public ArrayList<Fav> getfavList() {
		return favList;
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("fav_id".equals(localName)) {
			fav = new Fav();
			fav.fav_id = attributes.getValue("fav_id");
		} else if (fav != null) {
			isText = true;
			sb.setLength(0);
		}
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (isText) {
			sb.append(ch, start, length);
		}
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		String text = sb.toString();
		if ("fav_id".equals(localName)) {
			favList.add(fav);
			fav = null;
		} else if ("id".equals(localName)) {
			// id, type and mod_id are parsed as ints. Empty or non-numeric text throws
			// NumberFormatException out of the parse.
			fav.id = Integer.parseInt(text.trim());
		} else if ("type".equals(localName)) {
			fav.type = Integer.parseInt(text.trim());
		} else if ("mod_id".equals(localName)) {
			fav.mod_id = Integer.parseInt(text.trim());
		} else if ("title".equals(localName)) {
			// String fields keep their text untrimmed, unlike the number fields.
			fav.title = text;
		} else if ("left".equals(localName)) {
			fav.left = text;
		} else if ("right".equals(localName)) {
			fav.right = text;
		} else if ("content".equals(localName)) {
			fav.content = text;
		} else if ("url".equals(localName)) {
			fav.url = text;
		} else if ("icon".equals(localName)) {
			fav.icon = text;
		} else if ("small_image".equals(localName)) {
			fav.small_image = text;
		} else if ("middle_image".equals(localName)) {
			fav.middle_image = text;
		} else if ("big_image".equals(localName)) {
			fav.big_image = text;
		} else if ("other".equals(localName)) {
			fav.other = text;
		} else if ("beitai".equals(localName)) {
			fav.beitai = text;
		}
		// Reset after every end tag, fav_id included, so the next element starts empty.
		isText = false;
		sb.setLength(0);
	}
}
