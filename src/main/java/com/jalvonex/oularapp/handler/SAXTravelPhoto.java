/*
 * Collects one TravelPhoto per img element during a SAX parse. username, imglink and thumblink are
 * buffered in sb while isUrl is set and stored untrimmed at their end tags. uploadtime is written
 * in characters straight into imgpubdate. At the end of img the object is added to the list
 * returned by getListJourneyPhoto.
 */
package com.jalvonex.oularapp.handler;

import com.jalvonex.oularapp.javabean.TravelPhoto;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SAXTravelPhoto extends DefaultHandler {
	private String tagName;
	private TravelPhoto journeyphoto;
	private ArrayList<TravelPhoto> listJourneyPhoto = new ArrayList<TravelPhoto>();
	private boolean isUrl;
	private StringBuffer sb = new StringBuffer();;

	public ArrayList<TravelPhoto> getListJourneyPhoto() {
		return listJourneyPhoto;
	}

	@Override
	public void startDocument() throws SAXException {
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName = localName;
		if (tagName.equals("img")) {
			journeyphoto = new TravelPhoto();
			isUrl = false;
		} else if (tagName.equals("username")) {
			isUrl = true;
		} else if (tagName.equals("imglink")) {
			isUrl = true;
		} else if (tagName.equals("thumblink")) {
			isUrl = true;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (isUrl) {
			sb.append(ch, start, length);
		} else if (tagName.equals("uploadtime")) {
			// Each chunk of uploadtime replaces imgpubdate, so only the last chunk remains when
			// the text arrives in parts.
			journeyphoto.imgpubdate = new String(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals("username")) {
			journeyphoto.username = sb.toString();
			isUrl = false;
			sb.setLength(0);
		} else if (localName.equals("imglink")) {
			journeyphoto.imglink = sb.toString();
			isUrl = false;
			sb.setLength(0);
		} else if (localName.equals("thumblink")) {
			journeyphoto.thumblink = sb.toString();
			isUrl = false;
			sb.setLength(0);
		} else if (localName.equals("img")) {
			listJourneyPhoto.add(journeyphoto);
			isUrl = false;
			sb.setLength(0);
		}
		// Clearing tagName keeps the whitespace after the uploadtime end tag from overwriting
		// imgpubdate.
		tagName = "";
	}

}
