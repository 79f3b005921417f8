/*
 * Parses activity records into Travel objects with a SAX parse and returns them through
 * getListJourney. startElement tracks the current element in tagName and sets in_item for the
 * buffered children. characters either appends to sb or writes straight into the field named by
 * tagName. endElement stores and clears the buffer, and appends the activity at its end. Resetting
 * tagName at every end tag keeps whitespace between elements out of the directly set fields.
 */
package com.jalvonex.oularapp.handler;

import com.jalvonex.oularapp.javabean.Travel;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds one Travel per activity element. The days, contents, imglink and thumblink values are
 * buffered in sb; title and address join their chunks; all other fields are set from the current
 * chunk.
 */
public class SAXTravel extends DefaultHandler {

	private String tagName;
	private ArrayList<Travel> listJourney = new ArrayList<Travel>();
	private Travel journey = null;
	private StringBuffer sb = new StringBuffer();
	private boolean in_item = false;

	@Override
	public void startDocument() throws SAXException {
	}

	public ArrayList<Travel> getListJourney() {
		return listJourney;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName = localName;
		if (tagName.equals("activity")) {
			journey = new Travel();
			in_item = false;
		} else if (tagName.equals("days")) {
			in_item = true;
		} else if (tagName.equals("contents")) {
			in_item = true;
		} else if (tagName.equals("imglink")) {
			in_item = true;
		} else if (tagName.equals("thumblink")) {
			in_item = true;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (in_item) {
			sb.append(ch, start, length);
		} else if (tagName.equals("aid")) {
			journey.aid = new String(ch, start, length);
		} else if (tagName.equals("appid")) {
			journey.appid = new String(ch, start, length);
		} else if (tagName.equals("putime")) {
			// The element read here is putime; its text is stored in the pubtime field.
			journey.pubtime = new String(ch, start, length);
		} else if (tagName.equals("title")) {
			// title and address are joined rather than replaced: chunks Rome, a space and Tour
			// give Rome Tour. The null check starts the join from an empty string.
			journey.title = (journey.title == null ? "" : journey.title) + new String(ch, start, length);
		} else if (tagName.equals("address")) {
			journey.address = (journey.address == null ? "" : journey.address) + new String(ch, start, length);
		} else if (tagName.equals("longitude")) {
			journey.longitude = new String(ch, start, length);
		} else if (tagName.equals("latitude")) {
			journey.latitude = new String(ch, start, length);
		} else if (tagName.equals("registerable")) {
			journey.registerable = new String(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals("days")) {
			// sb is parsed untrimmed, so days must hold digits only: 3 gives 3, while a space or
			// line break around it makes parseInt throw NumberFormatException.
			journey.days = Integer.parseInt(sb.toString());
			in_item = false;
			sb.setLength(0);
		} else if (localName.equals("contents")) {
			journey.contents = sb.toString();
			in_item = false;
			sb.setLength(0);
		} else if (localName.equals("imglink")) {
			journey.imglink = sb.toString();
			in_item = false;
			sb.setLength(0);
		} else if (localName.equals("thumblink")) {
			journey.thumblink = sb.toString();
			in_item = false;
			sb.setLength(0);
		} else if (localName.equals("activity")) {
			listJourney.add(journey);
		}
		tagName = "";
	}

}
