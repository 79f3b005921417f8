/*
 * Fills one Introduction from a userintroduction element. The appid, imglink and content children
 * gather their text in buf while isCDATA is set. Each of their end tags stores the trimmed text
 * and empties buf.
 */
package com.jalvonex.oularapp.handler;

import com.jalvonex.oularapp.javabean.Introduction;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析APP简介
 *
 */
public class SAXIntroduction extends DefaultHandler {
	private String tagName;
	private Introduction introduction;
	private StringBuffer buf = new StringBuffer();
	private boolean isCDATA;

	/**
	 * Returns null until a userintroduction start tag has been read.
	 */
	public Introduction getintroduction() {
		return introduction;
	}

	@Override
	public void startDocument() throws SAXException {

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName = localName;
		if (tagName.equals("userintroduction")) {
			introduction = new Introduction();
			isCDATA = false;
		} else if (tagName.equals("appid")) {
			isCDATA = true;
		} else if (tagName.equals("imglink")) {
			isCDATA = true;
		} else if (tagName.equals("content")) {
			isCDATA = true;
		}

	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (isCDATA) {
			// Text outside the three gathered children is dropped.
			buf.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		tagName = localName;
		if (tagName.equals("appid")) {
			// trim removes whitespace around the value, such as line breaks beside a CDATA
			// section.
			introduction.appid = buf.toString().trim();
			isCDATA = false;
			buf.setLength(0);
		} else if (tagName.equals("imglink")) {
			introduction.imglink = buf.toString().trim();
			isCDATA = false;
			buf.setLength(0);
		} else if (tagName.equals("content")) {
			introduction.content = buf.toString().trim();
			isCDATA = false;
			buf.setLength(0);
		}
		tagName = "";
	}

}
