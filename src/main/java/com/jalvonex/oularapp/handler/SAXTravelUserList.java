/*
 * Reads a response holding err_code, err_msg, aid, want and goto values, plus a list of joinrecord
 * entries, into one TravelUserList. startDocument creates that object and its user list, so
 * getTravelUserList returns null until a parse has begun. The top-level values are set in
 * characters according to tagName. The username and content of each joinrecord are buffered in sb
 * and stored at their end tags, and each finished TravelUser is appended at the end of joinrecord.
 */
package com.jalvonex.oularapp.handler;

import com.jalvonex.oularapp.javabean.TravelUser;
import com.jalvonex.oularapp.javabean.TravelUserList;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SAXTravelUserList extends DefaultHandler {
	private String tagName;
	private TravelUserList travelUserList;
	private TravelUser travelUser;
	private boolean isUrl;
	private StringBuffer sb = new StringBuffer();;

	public TravelUserList getTravelUserList() {
		return travelUserList;
	}

	@Override
	public void startDocument() throws SAXException {
		travelUserList = new TravelUserList();
		travelUserList.arrayListTravelUser = new ArrayList<TravelUser>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName = localName;
		if (tagName.equals("joinrecord")) {
			travelUser = new TravelUser();
			isUrl = false;
		} else if (tagName.equals("username")) {
			isUrl = true;
		} else if (tagName.equals("content")) {
			isUrl = true;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (isUrl) {
			sb.append(ch, start, length);
		} else if (tagName.equals("err_code")) {
			// The chunk is parsed as it stands, so text such as 0 gives 0, while surrounding
			// whitespace or non-digits make Integer.parseInt throw NumberFormatException.
			travelUserList.err_code = Integer
					.parseInt(new String(ch, start, length));
		} else if (tagName.equals("err_msg")) {
			travelUserList.err_msg = new String(ch, start, length);
		} else if (tagName.equals("aid")) {
			travelUserList.aid = new String(ch, start, length);
		} else if (tagName.equals("want")) {
			travelUserList.want = new String(ch, start, length);
		} else if (tagName.equals("goto")) {
			// The goto element is stored in the join field.
			travelUserList.join = new String(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals("username")) {
			travelUser.username = sb.toString();
			isUrl = false;
			sb.setLength(0);
		} else if (localName.equals("content")) {
			travelUser.content = sb.toString();
			isUrl = false;
			sb.setLength(0);
		} else if (localName.equals("joinrecord")) {
			travelUserList.arrayListTravelUser.add(travelUser);
			isUrl = false;
			sb.setLength(0);
		}
		tagName = "";
	}

}
