package com.jalvonex.oularapp.handler;

import com.jalvonex.oularapp.javabean.Recommend;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds one Recommend per soft element. The name, icon, downurl and comment values are buffered
 * in sb, because a value can arrive in several chunks, and stored untrimmed on close.
 */
public class SAXRecommend extends DefaultHandler {
	private String tagName;
	private Recommend recommend;
	private ArrayList<Recommend> listRecommend = new ArrayList<Recommend>();
	private boolean isUrl;
	private StringBuffer sb = new StringBuffer();;

	public ArrayList<Recommend> getListRecommend() {
		return listRecommend;
	}

	@Override
	public void startDocument() throws SAXException {
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName = localName;
		if (tagName.equals("soft")) {
			recommend = new Recommend();
			isUrl = false;
		} else if (tagName.equals("name")) {
			isUrl = true;
		} else if (tagName.equals("icon")) {
			isUrl = true;
		} else if (tagName.equals("downurl")) {
			isUrl = true;
		} else if (tagName.equals("comment")) {
			isUrl = true;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// isUrl is true only inside those four children, so whitespace between elements is not
		// appended.
		if (isUrl) {
			sb.append(ch, start, length);

		}

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals("name")) {
			recommend.name = sb.toString();
			isUrl = false;
			sb.setLength(0);
		} else if (localName.equals("icon")) {
			recommend.icon = sb.toString();
			isUrl = false;
			sb.setLength(0);
		} else if (localName.equals("downurl")) {
			recommend.downurl = sb.toString();
			isUrl = false;
			sb.setLength(0);
		} else if (localName.equals("comment")) {
			recommend.comment = sb.toString();
			isUrl = false;
			sb.setLength(0);
		} else if (localName.equals("soft")) {
			// Each soft start creates a new Recommend, so entries already in the list are not
			// overwritten.
			listRecommend.add(recommend);
			isUrl = false;
			sb.setLength(0);
		}
		tagName = "";
	}

}
