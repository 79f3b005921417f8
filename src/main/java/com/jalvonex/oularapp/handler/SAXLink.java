/*
 * Builds a list of Link: a link start tag creates an object, linkname and linkurl text fill it,
 * and the link end tag adds it.
 */
package com.jalvonex.oularapp.handler;

import com.jalvonex.oularapp.javabean.Link;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析友情链接列表：每个link节点含linkname和linkurl
 */
public class SAXLink extends DefaultHandler {

	private ArrayList<Link> list = new ArrayList<Link>();
	private Link link;
	private StringBuilder sb = new StringBuilder();
	/**
	 * Set only for linkname and linkurl, so text of other elements is never gathered.
	 */
	private boolean isText = false;

	public ArrayList<Link> getResult() {
		return list;
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("link".equals(localName)) {
			link = new Link();
		} else if ("linkname".equals(localName) || "linkurl".equals(localName)) {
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
		if ("link".equals(localName)) {
			// The next link start tag replaces the reference, so every added entry is a separate
			// object.
			list.add(link);
		} else if ("linkname".equals(localName)) {
			link.linkname = sb.toString().trim();
		} else if ("linkurl".equals(localName)) {
			link.linkurl = sb.toString().trim();
		}
		isText = false;
		sb.setLength(0);
	}
}
