/*
 * Reads a list of soft elements into Recommend objects with a SAX parse, filling name, icon,
 * downurl and comment. startElement makes a new Recommend at each soft and raises isText for those
 * four children. characters buffers text in sb while the flag is up. endElement stores the
 * untrimmed buffer, clears it and lowers the flag, and at the end of soft appends the object to
 * the list from getListRecommend.
 */
package com.jalvonex.oularapp.handler;

import com.jalvonex.oularapp.javabean.Recommend;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SAXRecommend extends DefaultHandler {
	private String tagName;
	private Recommend recommend;
	private ArrayList<Recommend> listRecommend = new ArrayList<Recommend>();
	private boolean isText;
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
		// Each soft element begins a new object, so values from the previous entry are not carried
		// over.
		if (tagName.equals("soft")) {
			recommend = new Recommend();
			isText = false;
		} else if (tagName.equals("name")) {
			isText = true;
		} else if (tagName.equals("icon")) {
			isText = true;
		} else if (tagName.equals("downurl")) {
			isText = true;
		} else if (tagName.equals("comment")) {
			isText = true;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// isText is true only inside those four children, so whitespace between elements is not
		// appended.
		if (isText) {
			sb.append(ch, start, length);

		}

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals("name")) {
			recommend.name = sb.toString();
			isText = false;
			sb.setLength(0);
		} else if (localName.equals("icon")) {
			recommend.icon = sb.toString();
			isText = false;
			sb.setLength(0);
		} else if (localName.equals("downurl")) {
			recommend.downurl = sb.toString();
			isText = false;
			sb.setLength(0);
		} else if (localName.equals("comment")) {
			recommend.comment = sb.toString();
			isText = false;
			sb.setLength(0);
		} else if (localName.equals("soft")) {
			listRecommend.add(recommend);
			isText = false;
			// sb is cleared again at the end of each soft, so no text carries into the next entry.
			sb.setLength(0);
		}
		tagName = "";
	}

}
